/*
 * Loads one shift's takings into a JavaFX pane and shows them split by order channel and payment
 * method, plus member top-ups and credit repayments. initWorkRecordData shows a progress dialog
 * and does the heavy work on a cached worker thread. That thread fills the per-channel maps and
 * detail records, then posts every UI change through Platform.runLater, which runs them in the
 * order posted. An open shift is computed live; a handed-over shift is read back from stored
 * records. The expand, other-pay and navigation handlers later read the fields that the last load
 * left behind.
 */
package info.brilezo.cate.controller;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.BusinessCheckDetailController;
import info.brilezo.cate.controller.dialog.OtherPayDetailController;
import info.brilezo.cate.controller.main.MainOffDutyController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.ActionStatisticMember;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

/**
 * FXML controller for the business summary pane; the fields below are the shared state between the
 * worker thread in initWorkRecordData and the UI handlers.
 */
public class BusinessPaneController implements Initializable {

	/**
	 * Format text with one %s slot, read from the "label_unit_rmb" resource key in init; every
	 * money label is filled through it.
	 */
	private String formatRMB;

	private ResourceBundle rb;


	/**
	 * Listener for the previous/next buttons; it is set by whoever owns this pane and is called
	 * directly by buttonNext and buttonLast.
	 */
	private BusinessActionListener BusinessActionListener;

	@FXML
	private Label labelAllIncome, labelOrderIncome, labelTopUpIncome, labelHangRepayment;
	@FXML
	private Label lbMemberRemainTotal;
	@FXML
	private Label lbCreditRefundTotal;
	@FXML
	private GridPane gdIncomeRight;
	@FXML
	private Button lbExpandIncome, lbExpandTopUp, lbExpandCredit;
	@FXML
	private Label lbIncomeTitle, lbOrderTotalAmount;
	@FXML
	private GridPane gdOrderIncomeDetail, gdEatDetail, gdTakeoutDetail, gdTakeSelfDetail, gdBookDetail, gdTotalDetail;
	@FXML
	private Label lbCashEat, lbUnionEat, lbFreeEat, lbWalletEat, lbCreditEat, lbWxEat, lbAliEat, lbOtherEat,
			lbTotalEat;
	@FXML
	private Label lbCashTakeout, lbUnionTakeout, lbFreeTakeout, lbWalletTakeout, lbCreditTakeout, lbWxTakeout,
			lbAliTakeout, lbOtherTakeout, lbTotalTakeout;
	@FXML
	private Label lbCashTakeSelf, lbUnionTakeSelf, lbFreeTakeSelf, lbWalletTakeSelf, lbCreditTakeSelf, lbWxTakeSelf,
			lbAliTakeSelf, lbOtherTakeSelf, lbTotalTakeSelf;
	@FXML
	private Label lbCashBook, lbUnionBook, lbFreeBook, lbWalletBook, lbCreditBook, lbWxBook, lbAliBook, lbOtherBook,
			lbTotalBook;
	@FXML
	private Label lbCashTotal, lbUnionTotal, lbFreeTotal, lbWalletTotal, lbCreditTotal, lbWxTotal, lbAliTotal,
			lbOtherTotal, lbTotalTotal;
	@FXML
	private Label lbTopupIncomeTitle, lbTopupTotalAmount;
	@FXML
	private GridPane gdWalletTopupDetail;
	@FXML
	private Label lbCashTopup, lbUnionTopup, lbAliTopup, lbWxTopup;
	@FXML
	private Label lbCreditIncomeTitle, lbCreditTotalAmount;
	@FXML
	private GridPane gdCreditDetail;
	@FXML
	private Label lbCashCredit, lbUnionCredit, lbAliCredit, lbWxCredit, lbWalletCredit, lbOnDutyMan, lbBackCash;
	@FXML
	private Label labelOnDutyTime;
	@FXML
	Button btnRePrint, btnLast, btnNext;

	/**
	 * The record last passed to initWorkRecordData; onRePrint uses its id, and the final UI
	 * runnable reads its recharge and credit totals.
	 */
	private WorkRecordData workRecordData;
	/**
	 * Detail record the headline figures and the detail dialog use; after each load it always
	 * points at the all-channel (subbranch) record.
	 */
	private WorkRecordDetailData curWorkRecordDetailData;
	private WorkRecordDetailData subbranchWorkRecordDetailData;// 总
	private WorkRecordDetailData eatInWorkRecordDetailData;// 餐厅收银
	private WorkRecordDetailData takeOutWorkRecordDetailData;// 外卖
	private WorkRecordDetailData selfTakeWorkRecordDetailData;// 自取
	private WorkRecordDetailData bookWorkRecordDetailData;// 预约
	/**
	 * Maps keyed by a string and filled by the restaurant worker with the amounts of payment types
	 * not covered by the fixed columns. They are cleared and refilled on each load, and their
	 * values become the matching *PayTypeAmounts lists.
	 */
	private HashMap<String, PayTypeAmount> subbranchHashMap;
	private HashMap<String, PayTypeAmount> eatInHashMap;
	private HashMap<String, PayTypeAmount> takeOutHashMap;
	private HashMap<String, PayTypeAmount> selfTakeHashMap;
	private HashMap<String, PayTypeAmount> bookHashMap;
	/**
	 * Sum of the amounts in curPayTypeAmounts, recomputed from zero by initOtherAmount before each
	 * use.
	 */
	private BigDecimal otherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Snapshots of the maps' values taken after each load; the other-pay click handlers open a
	 * dialog only when the matching list is non-empty.
	 */
	private ArrayList<PayTypeAmount> curPayTypeAmounts, subbranchPayTypeAmounts, eatInPayTypeAmounts,
			takeOutPayTypeAmounts, selfTakePayTypeAmounts, bookPayTypeAmounts;


	/**
	 * Callback pair through which the owner of this pane moves to another record; the pane itself
	 * never changes workRecordData on these clicks.
	 */
	public interface BusinessActionListener {
		public void buttonNext();

		public void buttonLast();
	}

	/**
	 * Notified once per successful load with the cash total of the shift, as computed in the final
	 * UI runnable.
	 */
	public interface InitWorkRecordDataCallBack {
		public void callBack(BigDecimal cashRefund);
	}

	/**
	 * Builds the five maps once here; initWorkRecordData only clears them, so it relies on this
	 * having run first.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The bundle comes from the application manager, not from the resources argument FXML
		// passes in.
		rb = CateAppManager.getInstance().getResourceBundle();
		init();
		subbranchHashMap = new HashMap<>();
		eatInHashMap = new HashMap<>();
		takeOutHashMap = new HashMap<>();
		selfTakeHashMap = new HashMap<>();
		bookHashMap = new HashMap<>();
	}

	private void init() {
		formatRMB = rb.getString("label_unit_rmb");

	}


	/**
	 * Entry point for showing a record. A null record only shows a message; otherwise it shows the
	 * per-record controls, clears the maps and starts the worker thread, which ends by closing the
	 * progress dialog.
	 */
	public void initWorkRecordData(WorkRecordData workRecordDataTemp) {
		if (workRecordDataTemp != null) {
			btnLast.setVisible(true);
			btnNext.setVisible(true);
			btnRePrint.setVisible(true);
			lbOnDutyMan.setVisible(true);
			lbBackCash.setVisible(true);
			labelOnDutyTime.setVisible(true);

			// Clearing here, on the calling thread and before the worker starts, keeps amounts
			// from a previously shown record out of the new totals.
			subbranchHashMap.clear();
			eatInHashMap.clear();
			takeOutHashMap.clear();
			selfTakeHashMap.clear();
			bookHashMap.clear();

			// Once this dialog is pushed, every path of the worker must reach
			// BrilezoDialog.popCloseDialog, or the progress indicator stays on screen.
			BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
			BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
			progressBarDialog.showDialog();
			// Work below runs off the UI thread, so every control change inside is wrapped in
			// Platform.runLater.
			BrilezoThreadManager.getInstance().executeCached(new Runnable() {
				@Override
				public void run() {
					// Fresh, empty detail records are made on every run; in the handed-over branch
					// they are replaced by the records read from the table.
					workRecordData = workRecordDataTemp;
					subbranchWorkRecordDetailData = new WorkRecordDetailData();
					eatInWorkRecordDetailData = new WorkRecordDetailData();
					takeOutWorkRecordDetailData = new WorkRecordDetailData();
					selfTakeWorkRecordDetailData = new WorkRecordDetailData();
					bookWorkRecordDetailData = new WorkRecordDetailData();

					// Statistic payload; it gets a start and end time here, but it is sent over
					// the socket only in the open-shift branch.
					ActionStatisticMember actionStatisticMember = new ActionStatisticMember();// 统计
					actionStatisticMember.setStartTime(
							BrilezoUtilsDateTime.date2String(BusinessPaneController.this.workRecordData.getStartTime()));

					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// Both texts use values known before any statistics run, so they are
							// posted first and appear while the worker is still busy.
							lbOnDutyMan.setText(String.format("当班人:%s",
									CateSerializableManager.getInstance().getCurStaffAccountData().getRealName()));
							lbBackCash.setText(String.format("备用金:￥%s", workRecordData.getBackupAmount()));
						}
					});

					// An open shift (not yet handed over) is computed live up to now; any other
					// status means a closed shift whose stored records are shown.
					if (BusinessPaneController.this.workRecordData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT) {// 当班，今天的营收

						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								btnRePrint.setVisible(false);
								gdIncomeRight.setVisible(true);
								gdIncomeRight.setManaged(true);
								labelOnDutyTime
										.setText(String.format("当班时间:%s 至今",
												workRecordData.getStartTime().toString()
														.substring(0, 16)));
							}
						});
						// For a live shift the statistic window ends at the current time, in
						// "yyyy-MM-dd HH:mm:ss" form.
						actionStatisticMember.setEndTime(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss"));

						// This call fills the five detail records and the five maps passed in; the
						// lines after read the maps back, so it must finish first.
						CateAppManager.getInstance().getRestaurantWorker().newOffDuty(workRecordData,
								subbranchWorkRecordDetailData, eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
								selfTakeWorkRecordDetailData, bookWorkRecordDetailData, subbranchHashMap,
								eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap);

						// The lists are copies of the map values at this point, so later changes
						// to the maps do not change them.
						subbranchPayTypeAmounts = new ArrayList<PayTypeAmount>(subbranchHashMap.values());
						eatInPayTypeAmounts = new ArrayList<PayTypeAmount>(eatInHashMap.values());
						takeOutPayTypeAmounts = new ArrayList<PayTypeAmount>(takeOutHashMap.values());
						selfTakePayTypeAmounts = new ArrayList<PayTypeAmount>(selfTakeHashMap.values());
						bookPayTypeAmounts = new ArrayList<PayTypeAmount>(bookHashMap.values());

						// Each record keeps the other-pay list twice: as JSON text in its
						// otherAmount field and as the list itself below.
						subbranchWorkRecordDetailData.setOtherAmount(JSON.toJSONString(subbranchPayTypeAmounts));
						eatInWorkRecordDetailData.setOtherAmount(JSON.toJSONString(eatInPayTypeAmounts));
						takeOutWorkRecordDetailData.setOtherAmount(JSON.toJSONString(takeOutPayTypeAmounts));
						selfTakeWorkRecordDetailData.setOtherAmount(JSON.toJSONString(selfTakePayTypeAmounts));
						bookWorkRecordDetailData.setOtherAmount(JSON.toJSONString(bookPayTypeAmounts));

						subbranchWorkRecordDetailData.setPayTypeAmounts(subbranchPayTypeAmounts);
						eatInWorkRecordDetailData.setPayTypeAmounts(eatInPayTypeAmounts);
						takeOutWorkRecordDetailData.setPayTypeAmounts(takeOutPayTypeAmounts);
						selfTakeWorkRecordDetailData.setPayTypeAmounts(selfTakePayTypeAmounts);
						bookWorkRecordDetailData.setPayTypeAmounts(bookPayTypeAmounts);
						// 更新下班和日结信息
						if (CateSerializableManager.getInstance().getOffDutyFlag() == 1
								&& BrilezoController.getController(MainOffDutyController.class) != null) {
							// Flag 1 sends the same five records to the off-duty screen, but only
							// if that controller currently exists.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									BrilezoController.getController(MainOffDutyController.class)
											.initHandOverInfo(workRecordData, subbranchWorkRecordDetailData,
													eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
													selfTakeWorkRecordDetailData, bookWorkRecordDetailData);
								}
							});
						}

						// Flag 0 sends them to the daily report screen instead, under the same
						// rule; any other flag value updates neither.
						if (CateSerializableManager.getInstance().getOffDutyFlag() == 0
								&& BrilezoController.getController(DailyReportControllerNew.class) != null) {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									BrilezoController.getController(DailyReportControllerNew.class)
											.initHandOverInfo(workRecordData, subbranchWorkRecordDetailData,
													eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
													selfTakeWorkRecordDetailData, bookWorkRecordDetailData);
								}
							});
						}

						// The statistic message with action 6015 is written only when the "cate"
						// socket client has a worker.
						if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
							BrilezoSocketMain.getInstance().getClient("cate").getWorker()
									.writeJsonData(new BrilezoSocketData().setAction(6015).setData(actionStatisticMember));
						}
					} else {// 流水

						// For a closed shift the reprint button is shown and the right-hand income
						// grid is hidden and taken out of layout.
						Platform.runLater(new Runnable() {
							@Override
							public void run() {
								btnRePrint.setVisible(true);
								gdIncomeRight.setVisible(false);
								gdIncomeRight.setManaged(false);
								labelOnDutyTime.setText(
										String.format("当班时间:%s 至 %s", workRecordData.getStartTime().toString().substring(0, 16),
												workRecordData.getEndTime().toString().substring(0, 16)));
							}
						});

						// A closed shift's statistic window ends at its stored end time rather
						// than now.
						actionStatisticMember.setEndTime(
								BrilezoUtilsDateTime.date2String(BusinessPaneController.this.workRecordData.getEndTime()));

						// This fills only the five maps; the detail records themselves come from
						// the work record detail table below, keyed by channel name and record id.
						CateAppManager.getInstance().getRestaurantWorker().statisticDutyData(workRecordData,
								subbranchHashMap, eatInHashMap, takeOutHashMap, selfTakeHashMap, bookHashMap);
						// The "%" key is the one whose result is used as the all-channel total.
						subbranchWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
								.getWorkRecordDetailTable().findData("%", workRecordData.getId());
						eatInWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
								.getWorkRecordDetailTable().findData("eatIn", workRecordData.getId());
						takeOutWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
								.getWorkRecordDetailTable().findData("takeOut", workRecordData.getId());
						selfTakeWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
								.getWorkRecordDetailTable().findData("selfTake", workRecordData.getId());
						bookWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
								.getWorkRecordDetailTable().findData("appoint", workRecordData.getId());
						// When no "appoint" row exists for this record, a "book" row is tried as a
						// fallback before the book record is used.
						if (bookWorkRecordDetailData == null) {
							bookWorkRecordDetailData = CateAppManager.getInstance().getCateTableManager()
									.getWorkRecordDetailTable().findData("book", workRecordData.getId());
						}

						subbranchPayTypeAmounts = new ArrayList<PayTypeAmount>(subbranchHashMap.values());
						eatInPayTypeAmounts = new ArrayList<PayTypeAmount>(eatInHashMap.values());
						takeOutPayTypeAmounts = new ArrayList<PayTypeAmount>(takeOutHashMap.values());
						selfTakePayTypeAmounts = new ArrayList<PayTypeAmount>(selfTakeHashMap.values());
						bookPayTypeAmounts = new ArrayList<PayTypeAmount>(bookHashMap.values());
						// Without an all-channel record nothing can be shown, so the worker closes
						// the progress dialog itself and stops; the labels keep their previous
						// values.
						if (subbranchWorkRecordDetailData == null) {
							BrilezoDialog.popCloseDialog();
							return;
						}
						subbranchWorkRecordDetailData.setOtherAmount(JSON.toJSONString(subbranchPayTypeAmounts));
						eatInWorkRecordDetailData.setOtherAmount(JSON.toJSONString(eatInPayTypeAmounts));
						takeOutWorkRecordDetailData.setOtherAmount(JSON.toJSONString(takeOutPayTypeAmounts));
						selfTakeWorkRecordDetailData.setOtherAmount(JSON.toJSONString(selfTakePayTypeAmounts));
						bookWorkRecordDetailData.setOtherAmount(JSON.toJSONString(bookPayTypeAmounts));

						subbranchWorkRecordDetailData.setPayTypeAmounts(subbranchPayTypeAmounts);
						eatInWorkRecordDetailData.setPayTypeAmounts(eatInPayTypeAmounts);
						takeOutWorkRecordDetailData.setPayTypeAmounts(takeOutPayTypeAmounts);
						selfTakeWorkRecordDetailData.setPayTypeAmounts(selfTakePayTypeAmounts);
						bookWorkRecordDetailData.setPayTypeAmounts(bookPayTypeAmounts);
						// 更新下班和日结信息
						if (CateSerializableManager.getInstance().getOffDutyFlag() == 1
								&& BrilezoController.getController(MainOffDutyController.class) != null) {
							// Same routing by off-duty flag as in the open-shift branch, here with
							// the records read from the table.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									BrilezoController.getController(MainOffDutyController.class)
											.initHandOverInfo(workRecordData, subbranchWorkRecordDetailData,
													eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
													selfTakeWorkRecordDetailData, bookWorkRecordDetailData);
								}
							});
						}

						if (CateSerializableManager.getInstance().getOffDutyFlag() == 0
								&& BrilezoController.getController(DailyReportControllerNew.class) != null) {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									BrilezoController.getController(DailyReportControllerNew.class)
											.initHandOverInfo(workRecordData, subbranchWorkRecordDetailData,
													eatInWorkRecordDetailData, takeOutWorkRecordDetailData,
													selfTakeWorkRecordDetailData, bookWorkRecordDetailData);
								}
							});
						}
					}
					// Posted last, so it runs after the earlier UI runnables. It reads the fields
					// the worker has just set, fills every money label, and closes the progress
					// dialog.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							// The headline figures always use the all-channel record and its
							// other-pay list; the per-channel records feed only the detail grids.
							curWorkRecordDetailData = subbranchWorkRecordDetailData;
							curPayTypeAmounts = subbranchPayTypeAmounts;
							// 初始化餐费明细
							initOrderPayDetail(subbranchWorkRecordDetailData, eatInWorkRecordDetailData,
									takeOutWorkRecordDetailData, selfTakeWorkRecordDetailData, bookWorkRecordDetailData,
									subbranchPayTypeAmounts, eatInPayTypeAmounts, takeOutPayTypeAmounts,
									selfTakePayTypeAmounts, bookPayTypeAmounts);
							// 初始化其它收银额
							initOtherAmount(curPayTypeAmounts);
							// 点餐实收
							orderIncomeAmount = curWorkRecordDetailData.getCashAmount()
									.add(curWorkRecordDetailData.getUnionAmount())
									.add(curWorkRecordDetailData.getWxPayAmount())
									.add(curWorkRecordDetailData.getAlipayAmount()).add(otherAmount);
							// orderIncomeAmount, summed just above, counts money actually taken:
							// cash, union, WeChat, Alipay and other pay. For example 100 + 50 + 30
							// + 20 + 10 gives 210.00.
							lbIncomeTitle.setText(
									String.format("点餐实收：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
							// The order total adds free, member-wallet and credit amounts to the
							// order income. Continuing the example with 5, 40 and 15, it gives
							// 270.00.
							BigDecimal orderTotal = curWorkRecordDetailData.getCashAmount()
									.add(curWorkRecordDetailData.getUnionAmount())
									.add(curWorkRecordDetailData.getWxPayAmount())
									.add(curWorkRecordDetailData.getAlipayAmount()).add(otherAmount)
									.add(curWorkRecordDetailData.getFreeAmount())
									.add(curWorkRecordDetailData.getMemberAmount())
									.add(curWorkRecordDetailData.getCreditAmount());
							lbOrderTotalAmount
									.setText(String.format("点餐收银：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTotal)));

							// The overall total is the order income plus this record's recharge
							// income plus its credit repayments. For example 210 + 80 + 25 gives
							// 315.00.
							String allTotal = BrilezoUtilsBigDecimal
									.bigDecimal2String_2(orderIncomeAmount.add(workRecordData.getRechargeIncome())
											.add(workRecordData.getCreditBack()));
							labelAllIncome.setText(String.format(formatRMB, allTotal));
							labelOrderIncome.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
							labelTopUpIncome.setText(
									String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
							labelHangRepayment.setText(
									String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));
							lbCreditRefundTotal.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditRefunddingAmount())));

							// The owner receives the cash taken in three ways: order cash, credit
							// repayments paid in cash, and recharges paid in cash.
							if (onInitWorkRecordDataCallBack != null) {
								onInitWorkRecordDataCallBack.callBack(
										curWorkRecordDetailData.getCashAmount().add(workRecordData.getCreditCashAmount())
												.add(workRecordData.getRechargeCashAmount()));
							}

							// 初始化会员充值数据
							lbTopupIncomeTitle.setText(String.format("会员充值实收：￥%s",
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
							// This total reuses the recharge income, so the "actual" and "total"
							// top-up lines always show the same number.
							lbTopupTotalAmount.setText(String.format("会员充值合计：￥%s",
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeIncome())));
							lbCashTopup.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeCashAmount())));
							lbUnionTopup.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeUnionAmount())));
							lbAliTopup.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeOtherAmount())));
							lbWxTopup.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getRechargeWxpayAmount())));


							// 初始化挂账还款数据
							lbCreditIncomeTitle.setText(String.format("挂账还款实收：￥%s",
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditBack())));
							// The credit total is the repayment figure plus the credit "other"
							// amount, which is also shown on its own in lbWalletCredit.
							lbCreditTotalAmount
									.setText(String.format("挂账还款合计：￥%s", BrilezoUtilsBigDecimal
											.bigDecimal2String_2(workRecordData.getCreditBack().add(workRecordData.getCreditOtherAmount()))));
							lbCashCredit.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditCashAmount())));
							lbUnionCredit.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditUnionAmount())));
							lbAliCredit.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditAliAmount())));
							lbWxCredit.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditWxpayAmount())));
							lbWalletCredit.setText(String.format(formatRMB,
									BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getCreditOtherAmount())));

							// Closes the progress dialog pushed in initWorkRecordData; this is the
							// normal end of a successful load.
							BrilezoDialog.popCloseDialog();
						}

						// Fills the four channel grids and the total row. Each channel grid is
						// shown only when its total plus its other-pay sum is positive; otherwise
						// it is hidden and taken out of layout.
						private void initOrderPayDetail(WorkRecordDetailData subbranchWorkRecordDetailData,
														WorkRecordDetailData eatInWorkRecordDetailData, WorkRecordDetailData takeOutWorkRecordDetailData,
														WorkRecordDetailData selfTakeWorkRecordDetailData, WorkRecordDetailData bookWorkRecordDetailData,
														ArrayList<PayTypeAmount> subbranchPayTypeAmounts, ArrayList<PayTypeAmount> eatInPayTypeAmounts,
														ArrayList<PayTypeAmount> takeOutPayTypeAmounts, ArrayList<PayTypeAmount> selfTakePayTypeAmounts,
														ArrayList<PayTypeAmount> bookPayTypeAmounts) {
							// The other-pay sum for a channel is the plain sum of its list
							// amounts; an empty list gives zero.
							BigDecimal curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
							for (PayTypeAmount payTypeAmount : eatInPayTypeAmounts) {
								curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
							}
							// One icon node made per call; each channel passes it to its "other"
							// label, where it is attached only when that amount is positive.
							ImageView redTips = new ImageView(
									BrilezoResourcesManager.getInstance().getDataImage("tips_red18_icon.png"));
							// compareTo returning 1 means strictly greater than zero. A channel
							// whose sum is exactly zero is hidden, and so is one that is negative.
							if (eatInWorkRecordDetailData.getTotalAmount().add(curOtherAmount)
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								gdEatDetail.setVisible(true);
								gdEatDetail.setManaged(true);
								initUnitValue(lbCashEat, eatInWorkRecordDetailData.getCashAmount(), null);
								initUnitValue(lbUnionEat, eatInWorkRecordDetailData.getUnionAmount(), null);
								initUnitValue(lbFreeEat, eatInWorkRecordDetailData.getFreeAmount(), null);
								initUnitValue(lbWalletEat, eatInWorkRecordDetailData.getMemberAmount(), null);
								initUnitValue(lbCreditEat, eatInWorkRecordDetailData.getCreditAmount(), null);
								initUnitValue(lbWxEat, eatInWorkRecordDetailData.getWxPayAmount(), null);
								initUnitValue(lbAliEat, eatInWorkRecordDetailData.getAlipayAmount(), null);
								initUnitValue(lbOtherEat, curOtherAmount, redTips);
								initUnitValue(lbTotalEat, eatInWorkRecordDetailData.getTotalAmount().add(curOtherAmount), null);
							} else {
								gdEatDetail.setVisible(false);
								gdEatDetail.setManaged(false);
							}
							// takeOut
							curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
							// The sum is reset to zero above before each channel, so one channel's
							// other-pay amounts never add into the next.
							for (PayTypeAmount payTypeAmount : takeOutPayTypeAmounts) {
								curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
							}
							if (takeOutWorkRecordDetailData.getTotalAmount().add(curOtherAmount)
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								gdTakeoutDetail.setVisible(true);
								gdTakeoutDetail.setManaged(true);
								initUnitValue(lbCashTakeout, takeOutWorkRecordDetailData.getCashAmount(), null);
								initUnitValue(lbUnionTakeout, takeOutWorkRecordDetailData.getUnionAmount(), null);
								initUnitValue(lbFreeTakeout, takeOutWorkRecordDetailData.getFreeAmount(), null);
								initUnitValue(lbWalletTakeout, takeOutWorkRecordDetailData.getMemberAmount(), null);
								initUnitValue(lbCreditTakeout, takeOutWorkRecordDetailData.getCreditAmount(), null);
								initUnitValue(lbWxTakeout, takeOutWorkRecordDetailData.getWxPayAmount(), null);
								initUnitValue(lbAliTakeout, takeOutWorkRecordDetailData.getAlipayAmount(), null);

								initUnitValue(lbOtherTakeout, curOtherAmount, redTips);
								initUnitValue(lbTotalTakeout, takeOutWorkRecordDetailData.getTotalAmount().add(curOtherAmount), null);
							} else {
								gdTakeoutDetail.setVisible(false);
								gdTakeoutDetail.setManaged(false);
							}
							// selfTake
							curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
							for (PayTypeAmount payTypeAmount : selfTakePayTypeAmounts) {
								curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
							}
							if (selfTakeWorkRecordDetailData.getTotalAmount().add(curOtherAmount)
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								gdTakeSelfDetail.setVisible(true);
								gdTakeSelfDetail.setManaged(true);
								initUnitValue(lbCashTakeSelf, selfTakeWorkRecordDetailData.getCashAmount(), null);
								initUnitValue(lbUnionTakeSelf, selfTakeWorkRecordDetailData.getUnionAmount(), null);
								initUnitValue(lbFreeTakeSelf, selfTakeWorkRecordDetailData.getFreeAmount(), null);
								initUnitValue(lbWalletTakeSelf, selfTakeWorkRecordDetailData.getMemberAmount(), null);
								initUnitValue(lbCreditTakeSelf, selfTakeWorkRecordDetailData.getCreditAmount(), null);
								initUnitValue(lbWxTakeSelf, selfTakeWorkRecordDetailData.getWxPayAmount(), null);
								initUnitValue(lbAliTakeSelf, selfTakeWorkRecordDetailData.getAlipayAmount(), null);
								initUnitValue(lbOtherTakeSelf, curOtherAmount, redTips);
								initUnitValue(lbTotalTakeSelf, selfTakeWorkRecordDetailData.getTotalAmount().add(curOtherAmount),
										null);
							} else {
								gdTakeSelfDetail.setVisible(false);
								gdTakeSelfDetail.setManaged(false);
							}
							// book
							curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
							for (PayTypeAmount payTypeAmount : bookPayTypeAmounts) {
								curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
							}
							if (bookWorkRecordDetailData.getTotalAmount().add(curOtherAmount)
									.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
								gdBookDetail.setVisible(true);
								gdBookDetail.setManaged(true);
								initUnitValue(lbCashBook, bookWorkRecordDetailData.getCashAmount(), null);
								initUnitValue(lbUnionBook, bookWorkRecordDetailData.getUnionAmount(), null);
								initUnitValue(lbFreeBook, bookWorkRecordDetailData.getFreeAmount(), null);
								initUnitValue(lbWalletBook, bookWorkRecordDetailData.getMemberAmount(), null);
								initUnitValue(lbCreditBook, bookWorkRecordDetailData.getCreditAmount(), null);
								initUnitValue(lbWxBook, bookWorkRecordDetailData.getWxPayAmount(), null);
								initUnitValue(lbAliBook, bookWorkRecordDetailData.getAlipayAmount(), null);
								initUnitValue(lbOtherBook, curOtherAmount, redTips);
								initUnitValue(lbTotalBook, bookWorkRecordDetailData.getTotalAmount().add(curOtherAmount), null);

							} else {
								gdBookDetail.setVisible(false);
								gdBookDetail.setManaged(false);
							}
							// total
							curOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
							// The total row has no visibility check; it is always filled, even
							// when every amount is zero.
							for (PayTypeAmount payTypeAmount : subbranchPayTypeAmounts) {
								curOtherAmount = curOtherAmount.add(payTypeAmount.getAmount());
							}
							// The total row uses initSetValue, which sets text only and never
							// changes colour or icon.
							initSetValue(lbCashTotal, subbranchWorkRecordDetailData.getCashAmount());
							initSetValue(lbUnionTotal, subbranchWorkRecordDetailData.getUnionAmount());
							initSetValue(lbFreeTotal, subbranchWorkRecordDetailData.getFreeAmount());
							initSetValue(lbWalletTotal, subbranchWorkRecordDetailData.getMemberAmount());
							initSetValue(lbCreditTotal, subbranchWorkRecordDetailData.getCreditAmount());
							initSetValue(lbWxTotal, subbranchWorkRecordDetailData.getWxPayAmount());
							initSetValue(lbAliTotal, subbranchWorkRecordDetailData.getAlipayAmount());
							initSetValue(lbOtherTotal, curOtherAmount);
							initSetValue(lbTotalTotal, subbranchWorkRecordDetailData.getTotalAmount().add(curOtherAmount));

						}

						// Writes one amount as money text and, where an icon is passed, marks a
						// positive amount as clickable.
						private void initUnitValue(Label label, BigDecimal amount, ImageView image) {
							label.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
							// The icon shows only for a positive amount; zero or a negative amount
							// clears the graphic.
							label.setGraphic(amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? image : null);
							// Plain cells are black when positive and gray otherwise. Icon cells
							// turn blue with a hand cursor only when positive; if not, their style
							// is left as it was.
							if (image == null) {
								label.setStyle(amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1 ? "-fx-text-fill: black;"
										: "-fx-text-fill: gray;");
							} else {
								if (amount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
									label.setStyle("-fx-text-fill: blue;-fx-cursor: hand ;");
								}

							}
						}

						// Formats the amount like the other money labels; the grand-total label is
						// then overwritten with its own two-line text.
						private void initSetValue(Label label, BigDecimal amount) {
							label.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
							if (lbTotalTotal == label) {
								label.setText(String.format("￥%s\n(点餐收银)", BrilezoUtilsBigDecimal.bigDecimal2String_2(amount)));
							}

						}
					});
				}
			});
		} else {
			// Shown when a null record is passed, which is how stepping past the last record is
			// reported to the user.
			CateDialogHelper.getInstance().showInformationDialog("已经没有更多的记录了");
		}

	}

	/**
	 * Set by the final UI runnable of each load and passed to the detail dialog in
	 * orderDetailIncomeDetail; until the first load finishes it is zero.
	 */
	private BigDecimal orderIncomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	/**
	 * Resets to zero and adds every amount in the list, so calling it twice with the same list
	 * gives the same result. For amounts 4 and 6 it gives 10.
	 */
	private void initOtherAmount(ArrayList<PayTypeAmount> curPayTypeAmounts) {
		otherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (PayTypeAmount payTypeAmount : curPayTypeAmounts) {
			otherAmount = otherAmount.add(payTypeAmount.getAmount());
		}
	}

	private InitWorkRecordDataCallBack onInitWorkRecordDataCallBack;

	/**
	 * Only one callback is kept; a later call replaces an earlier one, and null turns the
	 * notification off.
	 */
	public void setOnInitWorkRecordDataCallBack(InitWorkRecordDataCallBack onInitWorkRecordDataCallBack) {
		this.onInitWorkRecordDataCallBack = onInitWorkRecordDataCallBack;
	}

	@FXML
	public void onRePrint() {
		// Does nothing until a record has been loaded; the reprint is requested by the record id
		// as text.
		if (workRecordData != null) {
			CateAppManager.getInstance().getCatePrinterManager().printOffDutyAgain(String.valueOf(workRecordData.getId()),
					"");
		}
	}

	@FXML
	public void expandIncome() {
		// Visible and managed are flipped separately, so they stay in step only if the grid starts
		// with both equal. The button then shows collapse or expand to match.
		gdOrderIncomeDetail.setVisible(!gdOrderIncomeDetail.isVisible());
		gdOrderIncomeDetail.setManaged(!gdOrderIncomeDetail.isManaged());
		if (gdOrderIncomeDetail.isVisible()) {
			lbExpandIncome.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("close_tip_icon.png")));
			lbExpandIncome.setText("收起");
		} else {
			lbExpandIncome.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("open_tip_icon.png")));
			lbExpandIncome.setText("展开");
		}
	}

	@FXML
	public void expandTopup() {
		// Same toggle as expandIncome, applied to the top-up detail grid and its button.
		gdWalletTopupDetail.setVisible(!gdWalletTopupDetail.isVisible());
		gdWalletTopupDetail.setManaged(!gdWalletTopupDetail.isManaged());
		if (gdWalletTopupDetail.isVisible()) {
			lbExpandTopUp.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("close_tip_icon.png")));
			lbExpandTopUp.setText("收起");
		} else {
			lbExpandTopUp.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("open_tip_icon.png")));
			lbExpandTopUp.setText("展开");
		}

	}

	@FXML
	public void expandCredit() {
		// Same toggle as expandIncome, applied to the credit repayment grid and its button.
		gdCreditDetail.setVisible(!gdCreditDetail.isVisible());
		gdCreditDetail.setManaged(!gdCreditDetail.isManaged());
		if (gdCreditDetail.isVisible()) {
			lbExpandCredit.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("close_tip_icon.png")));
			lbExpandCredit.setText("收起");
		} else {
			lbExpandCredit.setGraphic(
					new ImageView(BrilezoResourcesManager.getInstance().getDataImage("open_tip_icon.png")));
			lbExpandCredit.setText("展开");
		}
	}

	@FXML
	public void orderDetailIncomeDetail() {// 弹窗详情
		// The dialog is loaded and shown first, and then its controller, found by class, gets the
		// current all-channel record and order income.
		CateDialogHelper.getInstance().loadDialogDataUrl(BusinessCheckDetailController.PANE_NAME).show();
		BrilezoController.getController(BusinessCheckDetailController.class).initdata(curWorkRecordDetailData,
				orderIncomeAmount);
	}

	@FXML
	public void eatOther() {
		// With no other-pay entries for dine-in there is nothing to list, so no dialog opens.
		if (eatInPayTypeAmounts.size() == 0) {
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OtherPayDetailController.PANE_NAME).show();
		BrilezoController.getController(OtherPayDetailController.class).initdata("堂食收银", eatInPayTypeAmounts);
	}

	@FXML
	public void takeoutOther() {
		// Same guard and dialog as eatOther, using the takeout list and title.
		if (takeOutPayTypeAmounts.size() == 0) {
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OtherPayDetailController.PANE_NAME).show();
		BrilezoController.getController(OtherPayDetailController.class).initdata("外卖收银", takeOutPayTypeAmounts);
	}

	@FXML
	public void takeselfOther() {
		// Same guard and dialog as eatOther, using the self-pickup list and title.
		if (selfTakePayTypeAmounts.size() == 0) {
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OtherPayDetailController.PANE_NAME).show();
		BrilezoController.getController(OtherPayDetailController.class).initdata("自取收银", selfTakePayTypeAmounts);
	}

	@FXML
	public void bookOther() {
		// Same guard and dialog as eatOther, using the booking list and title.
		if (bookPayTypeAmounts.size() == 0) {
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(OtherPayDetailController.PANE_NAME).show();
		BrilezoController.getController(OtherPayDetailController.class).initdata("预约收银", bookPayTypeAmounts);
	}

	/**
	 * Re-reads the same resource key as init rather than using formatRMB; the value passed in is
	 * inserted as already formatted text.
	 */
	public void initMemberRechargeData(String remainTotal) {
		lbMemberRemainTotal.setText(String.format(rb.getString("label_unit_rmb"), remainTotal));
	}


	@FXML
	public void buttonNext() {
		// The listener must be set first through setBusinessActionListener; the click is only
		// forwarded.
		BusinessActionListener.buttonNext();
	}

	@FXML
	public void buttonLast() {
		BusinessActionListener.buttonLast();
	}

	/**
	 * The field shares the interface's name, so "this." is what makes the assignment go to the
	 * field.
	 */
	public void setBusinessActionListener(BusinessActionListener businessActionListener) {
		this.BusinessActionListener = businessActionListener;
	}

	public BusinessActionListener getBusinessActionListener() {
		return BusinessActionListener;
	}

	/**
	 * Hides the per-record controls for the state before any record is shown; initWorkRecordData
	 * makes them visible again when given a non-null record.
	 */
	public void initFirstIn() {
		btnLast.setVisible(false);
		btnNext.setVisible(false);
		btnRePrint.setVisible(false);
		lbOnDutyMan.setVisible(false);
		lbBackCash.setVisible(false);
		labelOnDutyTime.setVisible(false);
	}
}
