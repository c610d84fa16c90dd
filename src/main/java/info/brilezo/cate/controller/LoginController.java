/*
 * Runs the login screen: staff log in either by choosing an account and typing a password, whose
 * MD5 digest is checked against the stored one, or by swiping a card whose 10-character code is
 * looked up. Both paths end in loginVerifivationSuccess. That method creates the print manager
 * once, with a worker that drains each printer's job cache and can fail over to a backup printer.
 * It then stores the current staff member and resumes or opens a shift before leaving the screen.
 * onCreate builds the toggle group and loads staff, and onControl builds the listeners.
 * onStartRepeat attaches those listeners each time the pane is shown, and a successful login
 * detaches them.
 */
package info.brilezo.cate.controller;

import com.weifrom.print.BrilezoPrintManager;
import com.weifrom.print.core.BrilezoPrintWorker;
import com.weifrom.print.data.BrilezoPrintData;

import info.brilezo.cate.controller.dialog.ShowInfoOnlyConfirmController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.PrintCacheHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.database.table.PrinterCacheTable;
import info.brilezo.cate.database.table.PrinterDeviceTable;
import info.brilezo.cate.database.table.StaffAccountTable;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.ImageComboboxPane;
import info.brilezo.cate.view.ImagePassTextFieldPane;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.ArrayList;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

public class LoginController extends BrilezoController {

	public static String PANE_NAME = "login_new";

	/**
	 * Assigned in initStaffData; loginAction and loginVerifivationSuccess read it, so they depend
	 * on onCreate having run initStaffData first.
	 */
	private StaffAccountTable staffAccountTable;

	/**
	 * 资源文件
	 */
	private ResourceBundle rb;

	/**
	 * 应用管理器，单例对象
	 */
	private CateAppManager app;

	/**
	 * 用户选择框面板
	 */
	@FXML
	private ImageComboboxPane<StaffAccountData> userCombobox;

	/**
	 * 密码输入框面板
	 */
	@FXML
	private ImagePassTextFieldPane passTextField;

	/**
	 * 标题
	 */
	@FXML
	private Label title;

	/**
	 * 刷卡输入框
	 */
	@FXML
	private TextField textFieldCode;

	/**
	 * Makes the account and card toggles mutually exclusive; groupChangeListenner then stops the
	 * user from leaving both unselected.
	 */
	private ToggleGroup loginGroup;

	/**
	 * 密码登录按钮
	 */
	@FXML
	private ToggleButton tbLoginByAccount;

	/**
	 * 刷卡登录按钮
	 */
	@FXML
	private ToggleButton tbLoginByCard;

	@FXML
	private Button buttonManualSelect;

	@FXML
	private Button buttonNetworkSelect;

	/**
	 * 密码登录面板
	 */
	@FXML
	private VBox vbLoginByAccount;
	/**
	 * 刷卡登录面板
	 */

	@FXML
	private VBox vbLoginByCard;

	/**
	 * Replaced wholesale by the table's list on every refresh rather than edited in place.
	 */
	private ArrayList<StaffAccountData> staffAccountDatas;

	/**
	 * SerializableManager单例对象
	 */
	private CateSerializableManager cateSM;

	/**
	 * 数据库对象
	 */
	private CateDatabaseManager db;

	@FXML
	private Button btnDel;

	@FXML
	private Button btnClear;

	/**
	 * Scratch value for the on-screen keypad, rebuilt from the password field on every click.
	 */
	private String keyboardValue = "";

	/**
	 * Kept in fields so the very same instances can be added in onStartRepeat and removed again in
	 * loginVerifivationSuccess.
	 */
	private ChangeListener<String> textFieldChangeListener;
	private ChangeListener<Toggle> groupChangeListenner;

	public LoginController() {

		super();
		app = CateAppManager.getInstance();

		// 首次运行时记录数据库版本
		BrilezoXmlConfig userconfig = CateXmlConfig.getUserConfig();
		// A missing key reads as the empty default, so the database version is written only on the
		// first run and never overwritten here.
		if (userconfig.getString("database_version", "").isEmpty()) {
			userconfig.setValue("database_version", app.getDatabaseVersion()).saveConfig();
		}
	}

	@Override
	protected void onCreate() {

		// The group is created here because the FXML only declares the two toggle buttons.
		loginGroup = new ToggleGroup();
		tbLoginByAccount.setToggleGroup(loginGroup);
		tbLoginByCard.setToggleGroup(loginGroup);
		db = app.getCateTableManager();
		cateSM = CateSerializableManager.getInstance();
		staffAccountDatas = new ArrayList<>();
		rb = app.getResourceBundle();

		// Assumes the subbranch table has a first record; its business name becomes the window
		// title.
		title.setText(db.getSubbranchTable().getFirstData().getBusinessName());
		title.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("login_dashboard_icon.png")));

		// 初始化员工信息
		initStaffData();

		CateSerializableManager.getInstance().initialize();
		db.initialize();
		// On a background thread, copies the machine's current local address into the current
		// subbranch setting when it differs, then closes the open dialog whether or not anything
		// changed.
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override

			public void run() {
				SubbranchSettingData settingData = CateSerializableManager.getInstance().getCurSubbranchSettingData();
				if (settingData != null) {
					if (!settingData.getIp().contentEquals(BrilezoUtilsNetwork.getLocalHostAddress())) {

						settingData.setIp(BrilezoUtilsNetwork.getLocalHostAddress());
						db.getSubbranchSettingTable().update(settingData);
					}
				}

				BrilezoDialog.popCloseDialog();
			}
		});
		
		// In multi-shift mode, any open "dual_panel_state" stage is closed when the login pane is
		// created.
		if (CateSerializableManager.getInstance().isMultiShif()) {
			Stage stage = app.getStateManager().findStage("dual_panel_state");
			if (stage != null && stage.isShowing()) {
				stage.close();
			}
			
		}

	}

	/**
	 * 设置员工信息列表
	 */
	private void initStaffData() {

		// Both the combobox items and the list are cleared first, so refreshes triggered by the
		// table observer never duplicate entries.
		userCombobox.getCombobox().getItems().clear();
		staffAccountDatas.clear();

		staffAccountTable = db.getStaffAccountTable();
		// Only accounts the table returns as allowed to log in are offered.
		staffAccountDatas = staffAccountTable.getAllDataListCanLoginServer();
		staffAccountDatas.forEach(new Consumer<StaffAccountData>() {

			@Override
			public void accept(StaffAccountData t) {
				userCombobox.getCombobox().getItems().add(t);
			}
		});

	}

	@Override
	protected void onControl() {
		super.onControl();

		// 监听刷卡框变化
		textFieldChangeListener = new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Fires only when the text is exactly 10 characters long; a longer value never
				// triggers it. The 1000 ms Timeline then calls cardLogin with the captured value
				// on the FX thread.
				if (!newValue.isEmpty() && newValue.length() == 10) {
					new Timeline(new KeyFrame(Duration.millis(1000), event -> cardLogin(newValue))).play();
				}
			}
		};

		// 监听登录方式变化
		groupChangeListenner = new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

				// Clicking the already-selected toggle deselects it and delivers null here;
				// re-selecting oldValue keeps one login mode active at all times.
				if (newValue != null) {

					// Setting managed to false also removes the hidden panel and button from
					// layout. Account mode shows the password panel and the manual button. Card
					// mode shows the card panel and the network button, and empties the code field
					// so the next swipe starts clean.
					if (newValue == tbLoginByAccount) {
						vbLoginByAccount.setVisible(true);
						vbLoginByAccount.setManaged(true);
						vbLoginByCard.setVisible(false);
						vbLoginByCard.setManaged(false);
						buttonManualSelect.setManaged(true);
						buttonNetworkSelect.setManaged(false);
						buttonManualSelect.setVisible(true);
						buttonNetworkSelect.setVisible(false);
						passTextField.requestFocus();

					} else {
						vbLoginByAccount.setVisible(false);
						vbLoginByAccount.setManaged(false);
						vbLoginByCard.setVisible(true);
						vbLoginByCard.setManaged(true);
						buttonManualSelect.setManaged(false);
						buttonNetworkSelect.setManaged(true);
						buttonManualSelect.setVisible(false);
						buttonNetworkSelect.setVisible(true);
						textFieldCode.setText("");
						textFieldCode.requestFocus();

					}
				} else {
					oldValue.setSelected(true);
				}

			}
		};

		// 设置密码框的回车登录
		passTextField.setOnKeyPressed(new EventHandler<KeyEvent>() {

			@Override
			public void handle(KeyEvent event) {
				// Enter in the password field logs in the same way as the login button.
				if (event.getCode() == KeyCode.ENTER) {
					loginAction();

				}

			}

		});

		// Any add, update or delete on the staff table reloads the list and selects the first
		// account, which discards the user's current choice.
		BrilezoDataObservable<StaffAccountData> observable = db.getStaffAccountTable().getTableObservable();
		observable.addObserver(new BrilezoDataObserver<StaffAccountData>() {

			@Override
			protected void dataUpdate(ArrayList<StaffAccountData> dataList) {
				initStaffData();
				userCombobox.getCombobox().getSelectionModel().selectFirst();
			}

			@Override
			protected void dataDelete(ArrayList<StaffAccountData> dataList) {
				initStaffData();
				userCombobox.getCombobox().getSelectionModel().selectFirst();
			}

			@Override
			protected void dataAdd(ArrayList<StaffAccountData> dataList) {
				initStaffData();
				userCombobox.getCombobox().getSelectionModel().selectFirst();

			}
		});

		addObservable(observable);
	}

	/**
	 * 刷卡登录
	 * 
	 * @param cardCode
	 */
	private void cardLogin(String cardCode) {

		// Clearing fires the text listener with an empty value, which it ignores because the
		// length is not 10.
		textFieldCode.clear();

		StaffAccountData staffAccountData = db.getStaffAccountTable().findStaffAccountByCard(cardCode);

		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				if (staffAccountData != null) {
					// A card match continues with the card owner's account name, so the rest of
					// the login is identical to the password path.
					loginVerifivationSuccess(staffAccountData.getAccount());
				} else {
					textFieldCode.setText("");
					textFieldCode.requestFocus();
					CateDialogHelper.getInstance().showErrorDialog("登录失败，请检查员工卡是否正常。", null);
				}
			}
		});

	}

	@Override
	protected void onStart() {

		// Preselects the first staff account so that loginAction has an account to check.
		userCombobox.getCombobox().getSelectionModel().selectFirst();
		passTextField.getTextField().requestFocus();
	}

	@Override
	protected void onStartRepeat() {

		// Listeners are added before the account toggle is selected so the resulting change lays
		// out the account panel. If that toggle is already selected, no change fires and the
		// panels keep their current state.
		loginGroup.selectedToggleProperty().addListener(groupChangeListenner);
		textFieldCode.textProperty().addListener(textFieldChangeListener);
		tbLoginByAccount.setSelected(true);
		CateSerializableManager.getInstance().setGetData(true);

		// Closing the main window exits the whole application.
		app.getMainStage().setOnCloseRequest(new EventHandler<javafx.stage.WindowEvent>() {

			@Override
			public void handle(WindowEvent event) {
				app.exit();
			}
		});
		passTextField.getTextField().requestFocus();

	}

	/**
	 * 获取MD5密钥
	 *
	 * @return
	 */
	private String getMD5Key() {

		// 密钥，加密之用，用于增强安全性
		return "#&%@##%%^^&@$#%@$#^%&";
	}

	/**
	 * 登录按钮事件处理函数
	 *
	 * @param event
	 */
	@FXML
	public void go2login(ActionEvent event) {
		loginAction();

	}

	/**
	 * 登录操作
	 */
	private void loginAction() {
		// Does nothing when no account is selected.
		if (userCombobox.getCombobox().getSelectionModel().getSelectedItem() != null) {
			String username = userCombobox.getCombobox().getSelectionModel().getSelectedItem().getAccount();
			String password = passTextField.getTextField().getText().trim();
			String passwordMd5 = "";

			if (password.isEmpty()) {
				CateDialogHelper.getInstance().showWaringDialog(app.getResourceBundle().getString("dialog_pwd_not_null") );
			} else {
				// 计算密码Md5摘要
				passwordMd5 = BrilezoUtilsMD5.getMD5Code(password + getMD5Key());
				// The typed text is trimmed, the fixed key string is appended, and the MD5 digest
				// of the result must equal the stored password for the account. For example,
				// typing " 1234 " hashes "1234" followed by the key.
				if (passwordMd5.contentEquals(staffAccountTable.findPasswordByAccount(username))) {
					loginVerifivationSuccess(username);

				} else {
					CateDialogHelper.getInstance().showErrorDialog(app.getResourceBundle().getString("dialog_pwd_error") , null);
					// A wrong password empties the field so the next attempt starts blank.
					passTextField.getTextField().setText("");
				}
			}
		}
	}

	/**
	 * 登录成功业务
	 */
	private void loginVerifivationSuccess(String username) {

		// Detached so that card input and mode switches cannot start another login while the
		// screen is being left.
		textFieldCode.textProperty().removeListener(textFieldChangeListener);
		loginGroup.selectedToggleProperty().removeListener(groupChangeListenner);

		// The print manager is built only on the first successful login; later logins reuse it.
		if (BrilezoPrintManager.getInstance() == null) {
			PrinterDeviceTable printDeviceDAO = db.getPrinterDeviceTable();

			PrinterCacheTable printCacheDAO = db.getPrinterCacheTable();

			// Created before the worker because nextPrintCacheData builds its jobs through
			// PrintCacheHelper.
			PrintCacheHelper.createInstance();
			final BrilezoPrintManager printManager = BrilezoPrintManager.setInstance(new BrilezoPrintWorker() {

				private PrinterCacheTable cacheTable;

				{
					cacheTable = db.getPrinterCacheTable();
				}

				@Override
				public void onPrintResult(boolean success, Object key) {

					// A null key means the job has no cache record, so nothing is updated.
					if (key == null) {
						return;
					}

					if (success) {
						printCacheDAO.updatePrinted((Long) key, true);
						// On success the job's record of already-tried addresses is dropped.
						cateSM.getPrintCacheIpMap().remove((Long) key);
					} else {
						long id = (Long) key;
						// Per cache id, the map stores a comma-separated list of the addresses
						// already tried. Example: job 7 fails on A, whose backup is B, so the map
						// holds "A", the job moves to B and B is started. If B fails, the map
						// holds "A,B"; if B's backup is A, which is already in the list, the job
						// is reset to A, set to status 2, and its list removed.
						if (CateXmlConfig.getUserConfig().getBoolean("switch_use_backup_printer",false)) {
							PrinterCacheData failureCache = printCacheDAO.findDataById(id);

							String ip = failureCache.getIp();
							if (cateSM.getPrintCacheIpMap().containsKey(id)) {

								String ipList = cateSM.getPrintCacheIpMap().get(id);
								ipList = String.format("%s,%s", ipList, ip);
								cateSM.getPrintCacheIpMap().put(id, ipList);

							} else {
								cateSM.getPrintCacheIpMap().put(id, ip);
							}

							String curIpList = cateSM.getPrintCacheIpMap().get(id);

							PrinterDeviceData curDevice = printDeviceDAO.findDataByIp(ip);

							// 未找到对应的数据
							if (curDevice == null) {

								// With no device known for the address, the job goes back to the
								// first address tried and gets status 2.
								failureCache.setIp(curIpList.split(",")[0]);
								failureCache.setPrinted(2);
								printCacheDAO.justUpdateOnly(failureCache);
								cateSM.getPrintCacheIpMap().remove(id);

							} else {

								// 获取备份打印机
								PrinterDeviceData backDevice = printDeviceDAO.findDataById(curDevice.getBackId());

								// 备份打印机未设置，或者根据ID查询失败。
								if (backDevice == null) {

									failureCache.setIp(curIpList.split(",")[0]);
									failureCache.setPrinted(2);
									printCacheDAO.justUpdateOnly(failureCache);
									cateSM.getPrintCacheIpMap().remove(id);

								} else {
									// 备份IP
									String backIp = backDevice.getIp();

									if (curIpList.contains(backIp)) {
										failureCache.setIp(curIpList.split(",")[0]);
										failureCache.setPrinted(2);
										printCacheDAO.justUpdateOnly(failureCache);
										cateSM.getPrintCacheIpMap().remove(id);
									} else {
										// The job is moved to the backup address, and printing is
										// started on it so the job is picked up there.
										failureCache.setIp(backIp);
										printCacheDAO.justUpdateOnly(failureCache);

										if (BrilezoPrintManager.getInstance() != null) {
											BrilezoPrintManager.getInstance().startPrint(backIp);
										}
									}

								}
							}
						} else {

							// With the backup switch off, the failure is recorded directly on the
							// cache row.
							printCacheDAO.updatePrintedFailure(id);
						}

					}

				}

				@Override
				public BrilezoPrintData nextPrintCacheData(String ip) {

					// Pending jobs for this address are served first. Only when none are left are
					// failed jobs reset to pending, after which the address is re-read.
					PrinterCacheData cacheData = cacheTable.findFirstPrintingCacheByIp(ip);

					if (cacheData == null) {
						cacheData = cacheTable.findFirstFailureCacheByIp(ip);
						if (cacheData != null) {
							// 将该打印机所有失败的缓存重新置为待打印
							ArrayList<PrinterCacheData> cacheDatas = cacheTable.findPrintFailureCacheListByIp(ip);
							for (PrinterCacheData data : cacheDatas) {
								cacheTable.updatePrinted(data.getId(), false);
							}
							String printerName = cacheData.getPrinterName();
							try {
								Platform.runLater(new Runnable() {

									@Override
									public void run() {

										CateDialogHelper.getInstance().showToastDialog(String.format(rb.getString("format_printer_device_err"), printerName), 2);
									}
								});
								// Blocks the caller for 60 seconds after the toast, so a failing
								// printer's jobs are retried about once a minute. On interruption
								// the trace is printed and the re-read still happens.
								Thread.sleep(60000l);
							} catch (InterruptedException e) {
								 e.printStackTrace();
							}

						}
						cacheData = cacheTable.findFirstPrintingCacheByIp(ip);
					}

					if (cacheData != null) {

						return PrintCacheHelper.getInstance().createPrintCacheData(cacheData);
					}
					return null;
				}

				@Override
				public boolean printData(String ip, BrilezoPrintData brilezoPrintData) {
					// Addresses with this prefix get the Base64 of the job's XML sent through the
					// restaurant worker, with the cache id attached. True is reported immediately.
					if (ip.startsWith("MXCP")) {
						String md5Content = Base64.getEncoder().encodeToString(brilezoPrintData.getXmlContent().getBytes());

						app.getRestaurantWorker().sendPrintContent(md5Content, ip, (Long) brilezoPrintData.getAttachment());
						return true;
					} else {
						// Every other address is printed through the print manager's own printData
						// using the job's translator.
						return BrilezoPrintManager.getInstance().printData(ip, brilezoPrintData.getTranslator());
					}

				}

			});

			// Every known device address is opened first, and then printing is started on each.
			printManager.open(printDeviceDAO.getAllDeviceIp());
			for (String ip : printDeviceDAO.getAllDeviceIp()) {
				printManager.startPrint(ip);
			}

		}

		// 保存当前登录员工
		cateSM.setCurStaffAccountData(staffAccountTable.findDataByAccount(username));

		// The multi-shift path resumes the last duty record while its handover user id is 0;
		// otherwise, or when no record exists, a new shift starts. A duty started more than
		// 86400000 ms (24 h) ago asks whether to go off duty. For example, after 25 h, OK opens
		// the main pane and starts off-duty handling.
		if (cateSM.isMultiShif()) {
			WorkDutyTimeData workDutyTimeData = db.getWorkDutyTimeTable().findServerLastData();

			if (workDutyTimeData == null) {
				multiShiftOnDuty();
			} else {
				if (workDutyTimeData.getHandoverUserId() == 0) {
					cateSM.setWorkDutyTimeData(workDutyTimeData);

					WorkRecordData mainWorkRecordData = db.getWorkRecordTable().findDataById(workDutyTimeData.getMainWorkRecordId());
					cateSM.setWorkRecordData(mainWorkRecordData);
					if (System.currentTimeMillis() - workDutyTimeData.getStartTime().getTime() > 86400000l) {
						CateDialogHelper.getInstance().showConfirmDialog(app.getResourceBundle().getString("dialog_timeout_not_off_duty_multi_shift"), new Consumer<ButtonType>() {

							@Override
							public void accept(ButtonType t) {
								if (t == ButtonType.OK) {
									app.go2MainPane();
									getController(MainPaneController.class).initOffDuty();
								} else {
									app.go2MainPane();
								}
							}
						});
					} else {
						app.go2MainPane();
					}

				} else {
					multiShiftOnDuty();

				}
			}
			// startService is deferred to a later FX pulse so that the pane switch happens first.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					app.startService();
				}
			});

		} else {

			// With no work record at all, the daily report opens and startService is not called
			// here.
			WorkRecordData lastData = db.getWorkRecordTable().findServerPadLastData();
			if (lastData == null) {
				// 进入日报表

				app.initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);

			} else {
				// Only the same user's record that has not been handed over is resumed. After 24
				// h, OK goes to the daily report and any other answer resumes the record.
				if (lastData.getUserId() == CateSerializableManager.getInstance().getCurStaffAccountData().getId() && lastData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT) {

					if (System.currentTimeMillis() - lastData.getStartTime().getTime() > 86400000l) {
						CateDialogHelper.getInstance().showConfirmDialog(app.getResourceBundle().getString("dialog_timeout_not_off_duty"), new Consumer<ButtonType>() {

							@Override
							public void accept(ButtonType t) {
								if (t == ButtonType.OK) {
									app.initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);
								} else {
									CateSerializableManager.getInstance().setWorkRecordData(lastData);
									app.go2MainPane();
								}
							}
						});
					} else {
						CateSerializableManager.getInstance().setWorkRecordData(lastData);
						app.go2MainPane();
					}

				} else {
					// 进入日报表
					app.initRootPaneByFxmlName(DailyReportControllerNew.PANE_NAME);

				}
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						app.startService();
					}
				});
			}

		}

		// 同一账号在其他客户端登录时将其强制下线
		BrilezoServerWorker[] workers = BrilezoSocketMain.getInstance().getServer("cate").getAllClients();

		// Only the first client whose unique key equals this username is demoted to level 0 and
		// sent a logged-out message with action 4.
		for (BrilezoServerWorker worker : workers) {
			if (worker.getUniqueKey().equals(username)) {
				worker.setLevel(0);
				worker.writeJsonData(new BrilezoSocketData().setAction(4).setData(new ActionMessageLogin().setUsername(username).setLogined(false).setMessage(app.getResourceBundle().getString("dialog_constraint_offline"))));
				break;
			}
		}
		// Once the access token arrives, the stored token is used to request the UI SDK URL.
		app.getRestaurantWorker().getAccessToken(new RestaurantWorker.AccessTokenListener() {

			@Override
			public void accessTokenGetSuccess() {
				app.getRestaurantWorker().getUISDKUrl(CateSerializableManager.getInstance().getMtAccessTokenData().getAccessToken());
			}
		});

		// 弹出Toast，显示登陆成功
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				CateDialogHelper.getInstance().showToastDialog("系统登录成功！", 1);

			}
		});

	}

	/**
	 * 有多个账号，都参与上班操作。
	 */
	private void multiShiftOnDuty() {

		// The duty record is inserted first so that its id can be stored on the main work record.
		// The code relies on addData filling in the generated id.
		WorkDutyTimeData onDutyData = new WorkDutyTimeData();
		onDutyData.setUserId(cateSM.getCurStaffAccountData().getId());
		onDutyData.setUsername(cateSM.getCurStaffAccountData().getRealName());
		onDutyData.setStartTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		db.getWorkDutyTimeTable().addData(onDutyData);
		cateSM.setWorkDutyTimeData(onDutyData);

		WorkRecordData mainWorkRecordData = new WorkRecordData();
		mainWorkRecordData.setUserId(onDutyData.getUserId());
		mainWorkRecordData.setUsername(onDutyData.getUsername());
		mainWorkRecordData.setStartTime(onDutyData.getStartTime());
		mainWorkRecordData.setWorkDutyTimeId(onDutyData.getId());
		db.getWorkRecordTable().addData(mainWorkRecordData);

		// An id still at 0 means the insert failed. A toast is shown and the method returns,
		// leaving the duty record saved without a main record id, and the user stays on the
		// current screen.
		if (mainWorkRecordData.getId() == 0) {
			// 上班异常
			CateDialogHelper.getInstance().showToastDialog("上班异常，2秒后请重试", 1);
			return;
		}
		cateSM.setWorkRecordData(mainWorkRecordData);

		// Links the duty record back to its main work record and saves the link.
		onDutyData.setMainWorkRecordId(mainWorkRecordData.getId());
		db.getWorkDutyTimeTable().update(onDutyData);

		// Opens the main pane and calls initEat on its controller, then shows a notice with the
		// start time in yyyy-MM-dd HH:mm form and the staff member's real name.
		app.go2MainPane();
		getController(MainPaneController.class).initEat();

		CateDialogHelper.getInstance().loadDialogDataUrl(ShowInfoOnlyConfirmController.PANE_NAME).show();
		getController(ShowInfoOnlyConfirmController.class).showInfo("上班提示", String.format("上班时间：%s\n上班员工：%s\n开始上班！", BrilezoUtilsDateTime.date2String(onDutyData.getStartTime().getTime(), "yyyy-MM-dd HH:mm"), cateSM.getCurStaffAccountData().getRealName()), "好的");

	}

	@FXML
	public void onClick(ActionEvent btn) {
		// Each press rebuilds from the field's trimmed text. Del removes the last character, Clear
		// empties it, and any other button appends its label. Example: with "12" in the field, "3"
		// gives "123", and Del then gives "12".
		keyboardValue = passTextField.getTextField().getText().trim();

		Button button = (Button) btn.getSource();

		StringBuilder sb = new StringBuilder(keyboardValue);

		if (button == btnDel) {

			if (keyboardValue.length() > 0) {

				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		} else if (button == btnClear) {
			keyboardValue = "";
		} else {
			keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
		}
		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		// Moves the caret to the end so the next key press appends after the last character.
		passTextField.getTextField().selectEnd();

	}

}
