/*
 * Binds the first page of the settings toggles and buttons to the user config file. onCreate
 * fetches the shared RestaurantWorker, and both later hooks depend on it. onStartRepeat restores
 * each toggle from its config key, using either a default-true or a default-false variant per key.
 * It also sets the customer-display button's visibility and the dine-in layout label. onControl
 * attaches the listeners that persist changes and open the sub-dialogs, and it runs a countdown
 * that starts a scale service after the electronic scale dialog is confirmed.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.SwitchOrderUIController;
import info.brilezo.cate.controller.setting.CustomerDisplaySettingController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

/**
 * 吃货-设置
 */
public class EatFirstSettingPaneView1Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/eat_first_setting_pane_view1";
	
	/* ***** PAGE 1 ***** */
	@FXML
	private ToggleButton tbNoPrint, tbPhoneCashier,tbSplitOrderInOne;
	/** 语音开关 */
	@FXML
	private ToggleButton tbVoice;
	/** 打印语音开关 */
	@FXML
	private ToggleButton tbPrintVoice;
	
	/** 副屏显示 */
	@FXML
	private ToggleButton tbCustomerDisplay;
	/** 加菜打印 */
	@FXML
	private ToggleButton tbPrintNewProduct;
	/** 续台结账 */
	@FXML
	private ToggleButton tbExtentionCheckout;
	/**反结账并单，默认打开**/
	@FXML
	private ToggleButton tbCombineOrder;
	/** 结账后返回首页 */
	@FXML
	private ToggleButton tbSubmitThenBack;
	/** 属性方式:弹选(默认关闭)*/
	@FXML
	private ToggleButton tbMethodPopup;
	/** 属性详情*/
	@FXML
	private ToggleButton tbPropertyPopup;
	/**不自动打印合单**/
	@FXML
	private ToggleButton tbNoAutoPrintTotalOrder;
	/** 堂食界面 */
	@FXML
	private Button btnEatinUI;
	
	/** 副屏幕设置 */
	@FXML
	private Button buttonCustomerDisplay;
	
	/**
	 * 电子秤设置
	 */
	@FXML
	private Button btnElectronicScale;
	
	/**
	 * Assigned in onCreate; both onStartRepeat and onControl dereference it, so onCreate must run
	 * before either of them.
	 */
	private RestaurantWorker restaurantWorker;
	
	/**
	 * Countdown ticks left before a scale service starts. It is written by the confirm handler and
	 * the Timer thread and read on the FX thread.
	 */
	private int count = 3;

	/**
	 * Kept in a field so that a later confirm, or the final tick, can cancel the running
	 * countdown. Only one countdown can be live at a time.
	 */
	private Timer countTimer;

	@Override
	protected void onCreate() {
		
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
		
	}
	
	@Override
	protected void onStartRepeat() {
		// Each toggle is passed with its config key; the DefaultTrue or DefaultFalse variant is
		// chosen per key. The same key strings must match the ones passed to switchButtonListener
		// in onControl.
		restaurantWorker.switchButtonReapeatDefaultFalse(tbNoAutoPrintTotalOrder, 
				"switch_auto_print_total_order");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbVoice,
				"switch_voice");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbNoPrint,
				"switch_un_print");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPrintVoice,
				"switch_print_voice");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbSubmitThenBack,
				"switch_submit_back");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbCustomerDisplay,
				"switch_customer_display");
		
		restaurantWorker.switchButtonReapeatDefaultFalse(tbSplitOrderInOne,
				"switch_split_order_in_one");
		
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPrintNewProduct,
				"switch_total_print_new_product");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbExtentionCheckout,
				"switch_extention_checkout");
		
		restaurantWorker.switchButtonReapeatDefaultFalse(tbMethodPopup,
				"switch_perporty_method_auto_show");
		
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPropertyPopup,
				"switch_perporty_auto_show");
		
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPhoneCashier,
				"switch_checkout_authority");
		
		restaurantWorker.switchButtonReapeatDefaultTrue(tbCombineOrder,
				"switch_combine_order_print_split_order");

		// The settings button follows the stored customer-display switch, which defaults to false.
		// The tbCustomerDisplay listener in onControl keeps it in step afterwards.
		buttonCustomerDisplay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_customer_display", false));
		// A stored true shows "大字体" and false or missing shows "缩略图". The confirm handler below
		// repeats this mapping.
		btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
		
	}

	

	@Override
	protected void onControl() {
		restaurantWorker.switchButtonListener(tbNoAutoPrintTotalOrder,
				"switch_auto_print_total_order", false, null);
		restaurantWorker.switchButtonListener(tbVoice,
				"switch_voice", false, null);
		restaurantWorker.switchButtonListener(tbNoPrint,
				"switch_un_print", false, null);
		restaurantWorker.switchButtonListener(tbPrintVoice,
				"switch_print_voice", false, null);
		restaurantWorker.switchButtonListener(tbSubmitThenBack,
				"switch_submit_back", false, null);
		restaurantWorker.switchButtonListener(tbCustomerDisplay,
				"switch_customer_display", false, null);
		restaurantWorker.switchButtonListener(tbSplitOrderInOne,
				"switch_split_order_in_one", false, null);
		// Only this toggle passes a resource-bundle message; every other toggle here passes null.
		restaurantWorker.switchButtonListener(tbPhoneCashier,
				"switch_checkout_authority", true, 
				CateAppManager.getInstance().getResourceBundle().getString("phone_cashier"));
		restaurantWorker.switchButtonListener(tbPrintNewProduct,
				"switch_total_print_new_product", true, null);
		restaurantWorker.switchButtonListener(tbExtentionCheckout,
				"switch_extention_checkout", true, null);
		
		restaurantWorker.switchButtonListener(tbMethodPopup,
				"switch_perporty_method_auto_show", false, null);
		
		restaurantWorker.switchButtonListener(tbPropertyPopup,
				"switch_perporty_auto_show", false, null);
		
		restaurantWorker.switchButtonListener(tbCombineOrder,
				"switch_combine_order_print_split_order", false, null);
		
		// Replaces the root pane with the customer display settings page rather than opening a
		// dialog.
		buttonCustomerDisplay.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);
			}
		});
		
		btnEatinUI.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The dialog is loaded and shown first. Its controller is then looked up by class
				// to attach the confirm listener.
				CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
				BrilezoController.getController(SwitchOrderUIController.class)
				.setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
					@Override
					public void onOrderUIConfrim(boolean model) {
						// The chosen model is saved to disk, then re-read so the button text
						// always reflects what was persisted.
						CateXmlConfig.getUserConfig().setValue("switch_order_model", Boolean.valueOf(model));
						CateXmlConfig.getUserConfig().saveConfig();
						btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
					}
				});
			}
		});
		
		tbPrintVoice.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Pushes the new value into the app manager at once, alongside the persisted
				// switch_print_voice key handled by switchButtonListener.
				CateAppManager.getInstance().setUsePrintVoice(newValue);
			}
		});
		
		// Shows the customer display settings button only while the toggle is selected.
		tbCustomerDisplay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				if (newValue) {
					buttonCustomerDisplay.setVisible(true);
				} else {
					buttonCustomerDisplay.setVisible(false);
				}
			}
		});
		
		btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME).show();
				// On confirm, a countdown is started; when it reaches zero, the first scale whose
				// COM name is configured is started.
				BrilezoController.getController(ElectronicScaleSettingController.class).setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
					
					@Override
					public void onConfirm() {
						// 倒计时结束后按已配置的串口启动对应的秤服务
						count =3;
						BrilezoThreadManager.getInstance().executeCached(new Runnable() {
							
							@Override
							public void run() {
								// A previous countdown from an earlier confirm is cancelled so
								// that two timers never decrement the shared count.
								if(countTimer != null) {
									countTimer.cancel();
								}
								
								countTimer = new Timer();
								// Delay 0 with period 1000 ms makes the first tick fire
								// immediately. Count goes 3→2 at about 0 s, 2→1 at 1 s and 1→0 at
								// 2 s, so the service starts about two seconds after confirm.
								countTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										count--;
										// The check and the service start are posted to the FX
										// thread, while the decrement itself happens on the Timer
										// thread.
										Platform.runLater(new Runnable() {
											
											@Override
											public void run() {
												if(count == 0) {
													if(countTimer != null) {
														countTimer.cancel();
													}
													// The checks run in priority order: electronic
													// scale, then the p variant, then the platform
													// scale. Only the first non-empty COM name starts a
													// service, and none starts if all three are empty.
													if(!CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()) {
														CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
													}else if(!CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
														CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
														
													}else if(!CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
														CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
													}
												}
												
											}
										});
										
									}
								},0,1000);
								try {
									TimeUnit.SECONDS.sleep(count);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
						
							
						
					}
				});
			}
		});
	}

	
}
