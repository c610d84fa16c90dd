/*
 * Drives the shift start and handover screen. When the screen is shown, onStartRepeat loads the
 * newest work record and shows either the handover pane (that record is not yet handed over) or
 * the go-on-duty pane. The main button then ends or starts a shift on a worker thread. Ending a
 * shift checks for unfinished orders, then goHandOver stores the five detail records that
 * initHandOverInfo supplied earlier, closes the record, prints it and rebuilds the screen;
 * starting one inserts a new record and opens the main pane. The re-handover button reopens the
 * last record and leaves behind a deleted copy, which findTrueWorkRecord skips when the business
 * pane pages through records. The workRecordData field is shared by all of these paths and by the
 * two report sub-panes.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.controller.offduty.CommoditySalesController;
import info.brilezo.cate.controller.offduty.StaffOrderSummaryController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.view.BusinessPane;
import info.brilezo.cate.view.OffdutyInfoPane;
import info.brilezo.cate.view.OndutyInfoPane;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.stage.WindowEvent;

public class DailyReportControllerNew extends BrilezoController {

	/**
	 * Passed to the base constructor, and reused by both report sub-panes to switch the root back
	 * to this screen.
	 */
	public static String PANE_NAME = "daily_report_pane_new";

	@FXML
	private Label labelOperator; // 操作员
	@FXML
	private BusinessPane businessPane; // 营业情况
	private BusinessPaneController businessPaneController;
	/**
	 * The record on display: set from the newest record in onStartRepeat and offDutyAgain, moved
	 * by the business pane's next and last buttons, closed by goHandOver, and handed to the sales
	 * and order-summary panes.
	 */
	private WorkRecordData workRecordData;
	/**
	 * True while the newest record has handover status NOT. It picks the handover path in the
	 * button handler and in initHandOverInfo, and goHandOver clears it.
	 */
	private boolean isNeedOffDuty; // 是否需要下班
	/**
	 * Set on the FX thread when a click is accepted and cleared in the worker's finally block, so
	 * further clicks are ignored until the task ends. It is volatile because both threads share
	 * it.
	 */
	private volatile boolean isDailyReportRunning;
	@FXML
	private Button buttonDailyReport; // 按钮 上班/下班
	/**
	 * Set to true each time onStartRepeat runs; otherwise read and written only through the public
	 * accessors.
	 */
	private boolean isFirstGoWork;

	/**
	 * The five detail records passed to initHandOverInfo. goHandOver inserts them and passes them
	 * to the printer, so initHandOverInfo has to run before a handover.
	 */
	private WorkRecordDetailData subbranchWorkRecordDetailData;
	private WorkRecordDetailData eatInWorkRecordDetailData;
	private WorkRecordDetailData takeOutWorkRecordDetailData;
	private WorkRecordDetailData selfTakeWorkRecordDetailData;
	private WorkRecordDetailData bookWorkRecordDetailData;

	@FXML
	private OffdutyInfoPane offdutyInfoPane; // 下班请查看面板
	private OffdutyInfoPaneController offdutyInfoPaneController;
	@FXML
	private OndutyInfoPane ondutyInfoPane; // 上班请接钱面板
	private OndutyInfoPaneController ondutyInfoPaneController;
	@FXML
	private Label lbMainTitle;

	private CateAppManager cateAppManager;

	private ResourceBundle rb;

	public DailyReportControllerNew() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		cateAppManager = CateAppManager.getInstance();
		rb = cateAppManager.getResourceBundle();
		// The sub-controllers are fetched once here. onControl and onStartRepeat use them without
		// null checks, so this must run before either.
		businessPaneController = businessPane.getController();

		offdutyInfoPaneController = offdutyInfoPane.getController();
		ondutyInfoPaneController = ondutyInfoPane.getController();
	}

	@FXML
	private Button btnOffDutyAgain;

	@Override
	protected void onControl() {
		buttonDailyReport.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				// A click is accepted only if no task is running and more than 1000 ms have passed
				// since the last stamped click.
				if (!isDailyReportRunning && (buttonDailyReport.getUserData() == null
						|| System.currentTimeMillis() - (long) buttonDailyReport.getUserData() > 1000)) {
					isDailyReportRunning = true;
					// 开启线程去完成任务
					BrilezoThreadManager.getInstance().executeCached(new Runnable() {

						@Override
						public void run() {
							try {
							if (isNeedOffDuty) {
								// Only emptiness is checked here. The text itself is parsed with
								// new BigDecimal later, in goHandOver or goDuty.
								if (offdutyInfoPaneController.getTextFieldPaymentText().isEmpty()) {
									Platform.runLater(new Runnable() {

										@Override
										public void run() {
											CateDialogHelper.getInstance().showWaringDialog("请输入金额");
										}
									});
								} else {
									offDuty();
								}
							} else {
								if (ondutyInfoPaneController.getTextFieldPaymentText().isEmpty()) {
									Platform.runLater(new Runnable() {

										@Override
										public void run() {
											CateDialogHelper.getInstance().showWaringDialog("请输入金额");
										}
									});
								} else {
									goDuty();
								}
							}
							} finally {
								isDailyReportRunning = false;
							}
						}
					});

				}

				// The time is stamped on every click, accepted or not, so a burst of clicks keeps
				// pushing the window back. With clicks at 0, 800 and 1600 ms, only the first runs:
				// each gap is 800 ms, which is not over 1000.
				buttonDailyReport.setUserData(System.currentTimeMillis());
			}
		});

		btnOffDutyAgain.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// Re-handover goes ahead only for the staff member who handed over the newest
				// record. When no record exists, the click does nothing.
				WorkRecordData lastWorkRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
				if (lastWorkRecordData != null) {
					if (CateSerializableManager.getInstance().getCurStaffAccountData()
							.getId() == lastWorkRecordData.getHandoverUserId()) {
						CateDialogHelper.getInstance().showConfirmDialog("选择重新交班将会恢复上一班未交班状态，是否进行重新交班？",
								new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										if (t == ButtonType.OK) {
											offDutyAgain();
										}
									}
								});
					} else {
						CateDialogHelper.getInstance()
								.showWaringDialog(String.format("当前登陆的账号为【%s】,上一班交班的用户为【%s】，请切换账号为上一班交班用户再进行【重新交班】",
										CateSerializableManager.getInstance().getCurStaffAccountData().getRealName(),
										lastWorkRecordData.getHandoverUsername()));
					}
				}
			}
		});

		// Paging fetches the neighbouring id, including deleted rows, and lets findTrueWorkRecord
		// skip copies. The pane is refreshed even with null, but workRecordData moves only when a
		// record is found.
		businessPaneController.setBusinessActionListener(new BusinessPaneController.BusinessActionListener() {

			@Override
			public void buttonNext() {
				WorkRecordData data = findTrueWorkRecord(
						cateAppManager.getCateTableManager().getWorkRecordTable()
								.findDataByIdIncludeDelete(workRecordData.getId() + 1),
						true);
				businessPaneController.initWorkRecordData(data);
				// 已是最新数据
				if (data == null)
					return;
				workRecordData = data;
			}

			@Override
			public void buttonLast() {
				WorkRecordData data = findTrueWorkRecord(
						cateAppManager.getCateTableManager().getWorkRecordTable()
								.findDataByIdIncludeDelete(workRecordData.getId() - 1), false);

				businessPaneController.initWorkRecordData(data);

				// 已是最旧数据
				if (data == null)
					return;
				workRecordData = data;
			}

		});

	}

	/**
	 * Runs from the confirm dialog's callback. The newest record is read twice: one result is
	 * stored as a deleted copy, and the other is reopened and reset.
	 */
	private void offDutyAgain() {
		workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
		// 插入一条已被删除的数据,交接状态改成上班状态
		WorkRecordData reWorkRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.findServerPadLastData();
		// The copy is flagged deleted and keeps the id it came from. findTrueWorkRecord uses a
		// non-zero original id to step past such rows while paging.
		reWorkRecordData.setIsDelete(CateTableData.TRUE);
		reWorkRecordData.setOriginalWorkRecordId(reWorkRecordData.getId());
		cateAppManager.getCateTableManager().getWorkRecordTable().addData(reWorkRecordData);

		// 恢复操作
		// 1.恢复 营业统计
		{
			// Every detail row filed under the newest record's id is given reWorkRecordData's id
			// as it stands after addData, then written back in one batch update.
			ArrayList<WorkRecordDetailData> recordDetailDatas = cateAppManager.getCateTableManager()
					.getWorkRecordDetailTable().findDataListByWorkRecordId(workRecordData.getId());
			// 对查出来的数据做处理,修改workRecordId
			for (WorkRecordDetailData data : recordDetailDatas) {
				data.setWorkRecordId(reWorkRecordData.getId());
			}
			// 批量更新数据
			cateAppManager.getCateTableManager().getWorkRecordDetailTable().update(recordDetailDatas);
		}

		// 2.恢复当班下班数据
		workRecordData.setHandoverUserId(0);
		workRecordData.setHandoverUsername("");
		workRecordData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_NOT);
		workRecordData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		{
			workRecordData.setTradeAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCouponAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setZeroAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setUnionAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setMemberAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setWxpayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setThirdCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setHandInAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setOperatingExpenses(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setErrorAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setRemark("");
			workRecordData.setMemberWalletAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setMemberPointAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setEscapeAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCancelAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setEatIncome(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setRechargeIncome(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditBack(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setEatWaitAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setOtherWaitAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);

			workRecordData.setRechargeCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setRechargeUnionAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setRechargeWxpayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setRechargeOtherAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);

			workRecordData.setCreditCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditAliAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditWxpayAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditOtherAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);

			workRecordData.setEatInCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setTakeOutCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setSelfTakeCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setBookCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
			workRecordData.setCreditCashAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}

		// Both the session copy and the table row are updated before the main pane opens.
		CateSerializableManager.getInstance().setWorkRecordData(workRecordData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().update(workRecordData);

		// The on-duty flags of the current staff member are set on the FX thread, just as goDuty
		// does.
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				CateSerializableManager.getInstance().getCurStaffAccountData().setOndutyEatIn(true);
				CateSerializableManager.getInstance().getCurStaffAccountData().setOndutyTakeOut(true);
				cateAppManager.go2MainPane();
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		// Each time the screen is shown, it clears the off-duty flag, reloads the newest record,
		// and rebuilds which pane, title and buttons appear.
		CateSerializableManager.getInstance().setOffDutyFlag(0);
		isFirstGoWork = true;
		workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
		labelOperator
				.setText(new StringBuilder(String.valueOf(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName()))
						.append("\n").append(CateSerializableManager.getInstance().getCurStaffAccountData().getPostName()).toString());

		// With no record at all, only going on duty is possible, so the handover pane and the
		// re-handover button are hidden.
		if (workRecordData == null) {
			isNeedOffDuty = false;
			offdutyInfoPane.setVisible(false);
			offdutyInfoPane.setManaged(false);
			ondutyInfoPane.setVisible(true);
			ondutyInfoPane.setManaged(true);

			btnOffDutyAgain.setVisible(false);
			
			lbMainTitle.setText(String.format("欢迎使用本餐饮软件,今天是%s", BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy年MM月dd日")));
			businessPaneController.initFirstIn();
		} else {
			businessPaneController.initWorkRecordData(workRecordData);
			// A NOT status means the shift is still open, so the handover pane is shown. Any other
			// status shows the go-on-duty pane.
			if (workRecordData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT) {
				isNeedOffDuty = true;
				offdutyInfoPane.setVisible(true);
				offdutyInfoPane.setManaged(true);
				ondutyInfoPane.setVisible(false);
				ondutyInfoPane.setManaged(false);
			} else {
				isNeedOffDuty = false;
				offdutyInfoPane.setVisible(false);
				offdutyInfoPane.setManaged(false);
				ondutyInfoPane.setVisible(true);
				ondutyInfoPane.setManaged(true);

				// The amount field is cleared. The callback fills the on-duty pane with the
				// previous record's backup amount and operating expenses, plus the cash amount the
				// business pane reports.
				ondutyInfoPaneController.setTextFieldPaymentText("");
				businessPaneController.setOnInitWorkRecordDataCallBack(new BusinessPaneController.InitWorkRecordDataCallBack() {

					@Override
					public void callBack(BigDecimal cashAmount) {
						ondutyInfoPaneController.initData(workRecordData.getBackupAmount(),cashAmount,workRecordData.getOperatingExpenses());
					}
				});
			}
			
			lbMainTitle.setText(isNeedOffDuty?"发现未交班记录":"上一次交班情况");
			// 不需要下班情况，显示重新交班按钮
			if(isNeedOffDuty){
				btnOffDutyAgain.setVisible(false);
			}else{
				btnOffDutyAgain.setVisible(true);
			}
		}

		buttonDailyReport.setText(isNeedOffDuty ? "下班" : "上班");
		// Closing the main window from this screen exits the whole application through
		// CateAppManager.
		CateAppManager.getInstance().getMainStage().setOnCloseRequest(new EventHandler<WindowEvent>() {
			@Override
			public void handle(WindowEvent event) {
				CateAppManager.getInstance().exit();
			}
		});
	}

	/**
	 * The workRecordData parameter hides the field, so it only feeds the handover pane's display
	 * and the field stays unchanged. The pane is filled only while a handover is pending, but the
	 * five detail records are stored in every case, for goHandOver.
	 */
	public void initHandOverInfo(WorkRecordData workRecordData, WorkRecordDetailData subbranchWorkRecordDetailData,
			WorkRecordDetailData eatInWorkRecordDetailData, WorkRecordDetailData takeOutWorkRecordDetailData,
			WorkRecordDetailData selfTakeWorkRecordDetailData, WorkRecordDetailData bookWorkRecordDetailData) {
		if (isNeedOffDuty) {
			offdutyInfoPaneController.initData(workRecordData.getEatInCashAmount(),
					workRecordData.getTakeOutCashAmount(), workRecordData.getSelfTakeCashAmount(),
					workRecordData.getBookCashAmount(), workRecordData.getRechargeCashAmount(),
					workRecordData.getCreditCashAmount(), workRecordData.getBackupAmount(),
					workRecordData.getShouldHandCashAmount(), workRecordData.getShouldHandCashAmount());
		}
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
		this.bookWorkRecordDetailData = bookWorkRecordDetailData;
	}

	@Override
	protected void onStart() {
		// Only when no work record exists is the dialog for DutyCourse1Controller's pane loaded
		// and shown.
		if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.findServerPadLastData() == null) {
			CateDialogHelper.getInstance().loadDialogDataUrl(DutyCourse1Controller.PANE_NAME).show();
		}
	}

	/**
	 * Counts unfinished eat-in, takeout and take-self orders. With none, goHandOver runs at once
	 * on the worker thread; otherwise a confirm dialog lets the user hand over anyway or go deal
	 * with the orders.
	 */
	private void offDuty() {
		// 检查是否有未处理完的订单,如果有提示
		final int takeOutCount = cateAppManager.getCateTableManager().getOrderInfoTable()
				.findCountOfTakeoutOrderNotComplete();
		final int eatInCount = cateAppManager.getCateTableManager().getOrderInfoTable()
				.findCountOfEatInOrderNotComplete();
		final int takeSelfCount = cateAppManager.getCateTableManager().getOrderInfoTable()
				.findCountOfTakeSelfOrderNotComplete();

		// The message is built from resource bundle keys, and is built even when every count is
		// zero and it goes unused.
		final StringBuilder message = new StringBuilder(rb.getString("message_exist_noe_deal"));
		if (eatInCount > 0)
			message.append(rb.getString("message_eat_in"));
		if (takeOutCount > 0)
			message.append(rb.getString("message_takeout"));
		if (takeSelfCount > 0)
			message.append(rb.getString("message_takeself"));

		// Removes the final character of whichever fragment was appended last: the opening text
		// alone if no count is positive, otherwise the last order type added.
		message.deleteCharAt(message.length() - 1); // 删除标点

		message.append(rb.getString("message_order"));
		message.append(rb.getString("dialog_alerm_off_duty"));
		message.append(rb.getString("dialog_cancel_to_deal"));

		if (eatInCount <= 0 && takeOutCount <= 0 && takeSelfCount <= 0) {
			goHandOver();
		} else {
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					CateDialogHelper.getInstance().showConfirmDialog(message.toString(),
							new Consumer<ButtonType>() {

								@Override
								public void accept(ButtonType t) {
									// OK hands over from the FX thread. Cancel opens the main pane
									// on the first kind that has pending orders, checked in the
									// order eat-in, takeout, take-self.
									if (t == ButtonType.OK) {
										goHandOver();
									} else if (t == ButtonType.CANCEL) {
										CateAppManager.getInstance().go2MainPane();
										if (eatInCount > 0) {
											BrilezoController.getController(MainPaneController.class).initEat();
										} else if (takeOutCount > 0) {
											BrilezoController.getController(MainPaneController.class).initTakeout();
										} else {
											BrilezoController.getController(MainPaneController.class).initTakeSelf();
										}
									}
								}
							});
				}
			});
		}
	}

	/**
	 * Runs on the worker thread, or on the FX thread after the confirm dialog. It inserts the five
	 * stored detail records, then closes workRecordData with the hand-in amount parsed from the
	 * handover field and the current staff member as the one handing over.
	 */
	private void goHandOver() {
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(subbranchWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(eatInWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(takeOutWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(selfTakeWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager().getWorkRecordDetailTable()
				.addData(bookWorkRecordDetailData);
		StaffAccountData staffAccountData = CateSerializableManager
				.getInstance().getCurStaffAccountData();
		workRecordData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		workRecordData.setHandInAmount(new BigDecimal(offdutyInfoPaneController.getTextFieldPaymentText()));
		workRecordData
				.setHandoverUserId(staffAccountData.getId());
		workRecordData
				.setHandoverUsername(staffAccountData.getRealName());
		// The status is HAVE when the staff member who opened the shift hands it over, and
		// OTHER_HAVE otherwise. For example, if user 3 opened the shift and user 5 hands it over,
		// the status is OTHER_HAVE.
		if (workRecordData.getUserId() == staffAccountData.getId()) {
			workRecordData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_HAVE);
		} else {
			workRecordData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_OTHER_HAVE);
		}
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.update(workRecordData);

		// Printing comes after the row update, so the printed slip uses the stored end time,
		// hand-in amount and handover user.
		CateAppManager
				.getInstance()
				.getCatePrinterManager()
				.printOffDuty(
						workRecordData,
						subbranchWorkRecordDetailData,
						eatInWorkRecordDetailData,
						takeOutWorkRecordDetailData,
						selfTakeWorkRecordDetailData,
						bookWorkRecordDetailData);

		// The session record is cleared and the screen is rebuilt on the FX thread. onStartRepeat
		// then reloads the newest record, which now carries a handed-over status.
		isNeedOffDuty = false;
		CateSerializableManager.getInstance().setWorkRecordData(null);
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				onStartRepeat();
			}
		});
	}

	private void goDuty() {
		// The newest record is read before the insert, so data is null only when no record existed
		// before this shift. In that case the service is started once the main pane is open.
		final WorkRecordData data = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.findServerPadLastData();
		// This local hides the field: the new record goes to the table and the session manager,
		// not to workRecordData.
		WorkRecordData workRecordData = new WorkRecordData();
		workRecordData.setBackupAmount(new BigDecimal(ondutyInfoPaneController.getTextFieldPaymentText()));
		workRecordData.setStartTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		workRecordData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
		workRecordData.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		workRecordData.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
		workRecordData.setOffDutyFrom("server_pad");
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().addData(workRecordData);

		CateSerializableManager.getInstance().setWorkRecordData(workRecordData);
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				CateSerializableManager.getInstance().getCurStaffAccountData().setOndutyEatIn(true);
				CateSerializableManager.getInstance().getCurStaffAccountData().setOndutyTakeOut(true);
				CateAppManager.getInstance().go2MainPane();
				// Posted as a further runLater, so it runs after the current FX task has opened
				// the main pane.
				if (data == null)
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							CateAppManager.getInstance().startService();

						}
					});
			}
		});

	}

	@FXML
	public void changeLoginAccount() {
		CateAppManager.getInstance().logout();
	}

	public boolean isFirstGoWork() {
		return isFirstGoWork;
	}

	public void setFirstGoWork(boolean isFirstGoWork) {
		this.isFirstGoWork = isFirstGoWork;
	}

	/**
	 * Triggers the same handler as a real click, including the running-flag check and the
	 * one-second check.
	 */
	public void onduty() {
		buttonDailyReport.fire();
	}

	/**
	 * memberRechargeData must not be null, because its remaining total is read even when no record
	 * is loaded. It is attached to workRecordData only when a record exists.
	 */
	public void intMemberRechargeData(MemberRechargeData memberRechargeData) {
		if (workRecordData != null) {
			workRecordData.setMemberRechargeData(memberRechargeData);
		}
		businessPaneController.initMemberRechargeData(memberRechargeData.getRemainTotal());
	}

	@FXML
	private void showProductConsumption() {
		// Switches the root to the sales pane and gives it the record on display. Its back
		// listener switches the root back to this screen by name.
		cateAppManager.initRootPaneByFxmlName(CommoditySalesController.PANE_NAME);
		BrilezoController.getController(CommoditySalesController.class)
				.initData(workRecordData);
		BrilezoController.getController(CommoditySalesController.class)
				.setBackListenner(new CommoditySalesController.BackListenner() {

					@Override
					public void onBack() {
						cateAppManager.initRootPaneByFxmlName(PANE_NAME);
					}
				});

	}

	@FXML
	private void showConsumptionDetail() {
		// Same pattern as showProductConsumption, for the staff order summary pane.
		cateAppManager.initRootPaneByFxmlName(StaffOrderSummaryController.PANE_NAME);
		BrilezoController.getController(StaffOrderSummaryController.class)
				.initData(workRecordData);

		BrilezoController.getController(StaffOrderSummaryController.class)
				.setBackListenner(new StaffOrderSummaryController.BackListenner() {

					@Override
					public void onBack() {
						cateAppManager.initRootPaneByFxmlName(PANE_NAME);
					}
				});
	}

	/**
	 * 在数据库里查找真实交班记录
	 * 
	 * @param operator
	 *            true：下一条，false：上一条
	 */
	private WorkRecordData findTrueWorkRecord(WorkRecordData data, boolean operator) {
		// Steps one id at a time in the given direction past deleted copies (those with a non-zero
		// original id). A missing row, or a deleted row without an original id, ends the search
		// with null. Example: paging forward from 5 fetches 6, a copy of 5, so 7 is fetched and
		// returned if it is not deleted.
		if(data == null) return null;
		long id = 0;
		if (operator) {
			id = data.getId() + 1;
		} else {
			id = data.getId() - 1;
		}
		
		if (data.getIsDelete() == CateTableData.TRUE) {
			if (data.getOriginalWorkRecordId() != 0) {
				data = cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(id);
				return findTrueWorkRecord(data, operator);
			} else {
				return null;
			}
		} else {
			return data;
		}
	}
}
