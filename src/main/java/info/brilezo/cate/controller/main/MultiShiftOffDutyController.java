/*
 * Shows the takings summary for one whole-store shift and runs the store-wide handover that closes
 * that shift. The shift is loaded when the shared refresh flag is set, and it is recounted
 * whenever the order-trade or work-record tables change. A recount runs the restaurant worker's
 * multi-shift step on a background thread. All label and grid updates then happen on the JavaFX
 * thread, and two flags there keep at most one recount running with at most one queued. Handover
 * first closes every still-open cashier record and the main record, then stamps and saves the
 * shift, clears the session and logs out.
 */
package info.brilezo.cate.controller.main;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.BusinessPrintController;
import info.brilezo.cate.controller.dialog.MultiShiftProductSumarryController;
import info.brilezo.cate.controller.dialog.PayMethodSumarryController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.controller.dialog.WorkerSumarryController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.ActionStatisticMember;
import info.brilezo.cate.model.data.MakeSumarryData;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

/**
 * Controller lifecycle as used here: onCreate caches the singletons and the currency format,
 * onStartRepeat decides whether to reload the latest shift, and onControl wires the table
 * observers. Every path that changes curWorkDutyTime then calls initWorkRecordData with it.
 */
public class MultiShiftOffDutyController extends BrilezoController {

	/**
	 * Passed to the base controller in the constructor; the dialog controllers opened below are
	 * located the same way through their own PANE_NAME constants.
	 */
	public static final String PANE_NAME = "main/multi_shift_off_duty";

	// 信息
	@FXML
	private Label lbDate;
	@FXML
	private Label lbDuration;
	@FXML
	private Label lbWorker;

	/**
	 * Its first six children are treated as the fixed header row; initWorkRecordData removes
	 * everything after them and rebuilds one row per work record below.
	 */
	@FXML
	private GridPane gdWorkerSumarry; // 员工交班汇总信息

	// 数据
	private WorkDutyTimeData curWorkDutyTime;

	private CateDatabaseManager db;
	private CateSerializableManager cateSM;
	private String formatRMB;
	/**
	 * Kept as a field because initMemberRechargeData reads the currency pattern from it again
	 * instead of using formatRMB.
	 */
	private ResourceBundle rb;

	public MultiShiftOffDutyController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		cateSM = CateSerializableManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		rb = CateAppManager.getInstance().getResourceBundle();
		// formatRMB is a format pattern; every use passes it exactly one already-formatted amount
		// string through String.format.
		formatRMB = rb.getString("label_unit_rmb");
	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// The flag is cleared before reloading, so another return to this screen does not reload
		// again unless something sets the flag once more.
		if (cateSM.isNeedRefreshMulti()) {
			cateSM.setNeedRefreshMulti(false);
			// The latest shift replaces whatever shift the user had browsed to with onLast or
			// onNext; if the table returns null, initWorkRecordData returns early and the labels
			// keep their old text.
			curWorkDutyTime = db.getWorkDutyTimeTable().findServerLastData();
			CateAppManager.getInstance().showLoadingDialogOnUIThread("统计中...");
			// The loading dialog opened just above is closed at the start of the UI-thread step
			// inside initWorkRecordData, not here.
			initWorkRecordData(curWorkDutyTime);
		}
	}

	@Override
	protected void onControl() {
		super.onControl();
		BrilezoDataObservable<OrderTradeData> tradeObservable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.getTableObservable();
		// Any add, delete or update of order trades triggers a full recount of the shown shift;
		// before a shift is loaded curWorkDutyTime is null and the events are ignored.
		tradeObservable.addObserver(new BrilezoDataObserver<OrderTradeData>() {

			@Override
			public void dataAdd(ArrayList<OrderTradeData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}

			@Override
			public void dataDelete(ArrayList<OrderTradeData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}

			@Override
			public void dataUpdate(ArrayList<OrderTradeData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}
		});
		// Both observables are handed to the base controller through addObservable after their
		// observer is attached; the work-record observer below follows the same pattern as this
		// one.
		addObservable(tradeObservable);
		BrilezoDataObservable<WorkRecordData> workRecordObservable = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.getTableObservable();
		workRecordObservable.addObserver(new BrilezoDataObserver<WorkRecordData>() {

			@Override
			public void dataAdd(ArrayList<WorkRecordData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}

			@Override
			public void dataDelete(ArrayList<WorkRecordData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}

			@Override
			public void dataUpdate(ArrayList<WorkRecordData> list) {
				if (curWorkDutyTime != null) {
					initWorkRecordData(curWorkDutyTime);
				}
			}
		});
		addObservable(workRecordObservable);
	}

	@FXML
	private Label labelAllIncome;// 本班次收款
	@FXML
	private Label labelOrderIncome;// 点单营业
	@FXML
	private Label labelTopUpIncome;// 会员充值
	@FXML
	private Label labelHangRepayment;// 挂账还款
	@FXML
	private Label lbMemberRemainTotal;// 会员余额合计
	@FXML
	private Label lbCreditRefundTotal;// 当前挂账合计

	@FXML
	private Label lbIncomeEat;// 堂食收入
	@FXML
	private Label lbOrderAmountEat;// 堂食销售额
	@FXML
	private Label lbCouponAmountEat;// 堂食优惠
	@FXML
	private Label lbCancelAmountEat;// 堂食退单
	@FXML
	private Label lbZeroAmountEat;// 堂食抹零
	@FXML
	private Label lbFreeAmountEat;// 堂食赠送
	@FXML
	private Label lbCreditAmountEat;// 堂食挂账
	@FXML
	private Label lbWalletAmountEat;// 堂食会员消费

	@FXML
	private GridPane gdIncomeRight;// 第二个tab

	@FXML
	private Label lbIncomeTakeout;// 外卖
	@FXML
	private Label lbOrderAmountTakeout;
	@FXML
	private Label lbCouponAmountTakeout;
	@FXML
	private Label lbCancelAmountTakeout;
	@FXML
	private Label lbZeroAmountTakeout;
	@FXML
	private Label lbFreeAmountTakeout;
	@FXML
	private Label lbCreditAmountTakeout;
	@FXML
	private Label lbWalletAmountTakeout;

	@FXML
	private Label lbIncomeTakeSelf;// 自取
	@FXML
	private Label lbOrderAmountTakeSelf;
	@FXML
	private Label lbCouponAmountTakeSelf;
	@FXML
	private Label lbCancelAmountTakeSelf;
	@FXML
	private Label lbZeroAmountTakeSelf;
	@FXML
	private Label lbFreeAmountTakeSelf;
	@FXML
	private Label lbCreditAmountTakeSelf;
	@FXML
	private Label lbWalletAmountTakeSelf;

	@FXML
	private Label lbIncomeTotal;// 合计
	@FXML
	private Label lbOrderAmountTotal;
	@FXML
	private Label lbCouponAmountTotal;
	@FXML
	private Label lbCancelAmountTotal;
	@FXML
	private Label lbZeroAmountTotal;
	@FXML
	private Label lbFreeAmountTotal;
	@FXML
	private Label lbCreditAmountTotal;
	@FXML
	private Label lbWalletAmountTotal;

	// 充值
	@FXML
	private Label lbCashTopup;
	@FXML
	private Label lbUnionTopup;
	@FXML
	private Label lbWxTopup;
	@FXML
	private Label lbAliTopup;
	@FXML
	private Label lbOtherTopup;

	// 挂账还款
	@FXML
	private Label lbCashCredit;
	@FXML
	private Label lbUnionCredit;
	@FXML
	private Label lbWxCredit;
	@FXML
	private Label lbAliCredit;
	@FXML
	private Label lbOtherCredit;

	/**
	 * Written only by offDuty: true when at least one non-main work record still has handover
	 * status 1.
	 */
	boolean isContainNotHandover = false;

	/**
	 * True from the start of a recount until the end of its UI-thread step; initWorkRecordData
	 * reads it to refuse overlapping runs.
	 */
	boolean isSumarring = false;

	/**
	 * Set by calls that arrive during a running recount; several such calls collapse into a single
	 * rerun, which then uses whatever curWorkDutyTime holds at that moment.
	 */
	boolean isPendingSumarry = false;

	/**
	 * 统计工单数据
	 * 
	 * @param workDutyTimeData
	 */
	private void initWorkRecordData(WorkDutyTimeData workDutyTimeData) {
		// A call that arrives while a summary is running is not run at once; one rerun for the
		// current shift follows. The flag is cleared only at the end of the UI-thread step below.
		if (isSumarring) {
			isPendingSumarry = true;
			return;
		}
		// A null shift is ignored before isSumarring is set, so it never leaves the flag stuck on.
		if (workDutyTimeData == null) {
			return;
		}
		// From here on the flag is cleared only by the UI-thread step at the end; if the
		// background work throws before reaching Platform.runLater, later calls would only set
		// isPendingSumarry.
		isSumarring = true;
		// The heading always shows today's date, even when an older shift is browsed with onLast.
		lbDate.setText(String.format("交班(%s)", BrilezoUtilsDateTime.getCurrentDate()));

		String duration = "";
		String start = BrilezoUtilsDateTime.date2String(workDutyTimeData.getStartTime().getTime(), "yyyy-MM-dd HH:mm");
		String end = "";
		// A nonzero handover user id marks the shift as closed, so its stored end time is used;
		// otherwise the span runs to the current time and the end text is a fixed word.
		if (workDutyTimeData.getHandoverUserId() != 0) {
			// Integer division truncates to whole hours. For example, a shift from 09:00 to 14:45
			// is 20,700,000 ms, and dividing by 3,600,000 gives 5.
			duration = String.valueOf((workDutyTimeData.getEndTime().getTime() - workDutyTimeData.getStartTime().getTime()) / (1000 * 3600));
			end = BrilezoUtilsDateTime.date2String(workDutyTimeData.getEndTime().getTime(), "yyyy-MM-dd HH:mm");
		} else {
			duration = String.valueOf((System.currentTimeMillis() - workDutyTimeData.getStartTime().getTime()) / (1000 * 3600));
			end = "现在";
		}

		lbDuration.setText(String.format("上班时长:%s小时(%s — %s)", duration, start, end));
		lbWorker.setText(String.format("上班员工:%s", workDutyTimeData.getUsername()));

		// 后台线程统计，完成后回到UI线程刷新界面
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {

			@Override
			public void run() {
				// Runs on a cached pool thread. Every read of the shift's work records below
				// happens afterwards in Platform.runLater, so that reading follows this call.
				CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDuty(workDutyTimeData);
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						// Closes the dialog opened by onStartRepeat, onLast or onNext;
						// observer-triggered recounts open no dialog of their own.
						CateAppManager.getInstance().closeLoadingDialogOnUIThread();

						// 未交班时请求会员统计并显示右侧区域
						if (workDutyTimeData.getHandoverUserId() == 0) {
							ActionStatisticMember actionStatisticMember = new ActionStatisticMember();
							actionStatisticMember.setStartTime(BrilezoUtilsDateTime.date2String(workDutyTimeData.getStartTime()));
							// The statistics request is written only when the "cate" socket client
							// has a worker; otherwise nothing is sent and the member-balance label
							// keeps its previous text.
							if (BrilezoSocketMain.getInstance().getClient("cate").getWorker() != null) {
								BrilezoSocketMain.getInstance().getClient("cate").getWorker()
										.writeJsonData(new BrilezoSocketData().setAction(6015).setData(actionStatisticMember));
							}
							// Visibility and managed are set together, so a hidden right-hand grid
							// also gives up its layout space; it is shown only for a shift that is
							// still open.
							gdIncomeRight.setVisible(true);
							gdIncomeRight.setManaged(true);
						} else {
							gdIncomeRight.setVisible(false);
							gdIncomeRight.setManaged(false);
						}

						// 总收入
						String allTotal = "";
						// 点单收入
						BigDecimal orderIncomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						// 人工充值收入(会员充值)
						BigDecimal rechargeIncomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						// 挂账还款收入
						BigDecimal creditIncomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						// 当前挂账金额
						BigDecimal creditRefundingAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						// Outstanding credit is taken over all non-deleted credit users, not just
						// this shift. For example, users owing 300 − 120 and 50 − 50 give 180 + 0
						// = 180.
						for (CreditUserData creditUserData : db.getCreditUserTable().getAllDataListNotDelete()) {
							creditRefundingAmount = creditRefundingAmount.add(creditUserData.getCreditPayAmount().subtract(creditUserData.getCreditBackAmount()));
						}

						BigDecimal inconmeEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal orderEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal couponEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal cancelEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal zeroEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal freeEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal creditEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal memberEat = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						BigDecimal inconmeTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal orderTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal couponTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal cancelTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal zeroTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal freeTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal creditTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal memberTakeout = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						BigDecimal inconmeTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal orderTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal couponTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal cancelTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal zeroTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal freeTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal creditTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal memberTakeself = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						BigDecimal inconmeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal orderTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal couponTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal cancelTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal zeroTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal freeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal creditTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal memberTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						BigDecimal cashTopup = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal unionTopup = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal wxTopup = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal aliTopup = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						BigDecimal cashcredit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal unioncredit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal wxcredit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal alicredit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
						BigDecimal othercredit = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

						// The removal after this line needs the grid to hold at least six header
						// nodes; with fewer, the index range would be invalid.
						int workRecordSize = workDutyTimeData.getWorkRecordDatas().size();

						// 保留表头的6个节点，清除之前的数据行
						gdWorkerSumarry.getChildren().remove(6, gdWorkerSumarry.getChildren().size());

						// With no work records, all sums stay zero and one placeholder label spans
						// all six columns of row 1 instead of data rows.
						if (workRecordSize != 0) {
							for (WorkRecordData workRecordData : workDutyTimeData.getWorkRecordDatas()) {
								BigDecimal workIncomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
								// Row takings are cash + union + WeChat + Alipay + every other pay
								// type, plus recharge income and credit repayment. For example, 50
								// + 0 + 30 + 0 + 20 gives 100 for orders, and adding 10 recharge
								// and 5 repayment gives 115 in the row.
								BigDecimal otherAmount = initOtherAmount(workRecordData.getSubbranchWorkRecordDetailData().getPayTypeAmounts());
								workIncomeAmount = workRecordData.getSubbranchWorkRecordDetailData().getCashAmount()
										.add(workRecordData.getSubbranchWorkRecordDetailData().getUnionAmount())
										.add(workRecordData.getSubbranchWorkRecordDetailData().getWxPayAmount())
										.add(workRecordData.getSubbranchWorkRecordDetailData().getAlipayAmount()).add(otherAmount);
								// 点单营业
								orderIncomeAmount = orderIncomeAmount.add(workIncomeAmount);
								// 冲值营业与挂账
								rechargeIncomeAmount = rechargeIncomeAmount.add(workRecordData.getRechargeIncome());
								// Recharge and repayment are added to the row figure only after
								// orderIncomeAmount has taken the order part, so the order takings
								// total excludes them.
								workIncomeAmount = workIncomeAmount.add(workRecordData.getRechargeIncome());
								creditIncomeAmount = creditIncomeAmount.add(workRecordData.getCreditBack());
								workIncomeAmount = workIncomeAmount.add(workRecordData.getCreditBack());
								// Each sales figure is order amount plus cancel amount. Because
								// the cancel amount is subtracted again in the income formula,
								// income nets out to the order amount less the other deductions.
								orderEat = orderEat.add(workRecordData.getEatInWorkRecordDetailData().getOrderAmount()
										.add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount()));
								orderTakeout = orderTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getOrderAmount()
										.add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount()));
								orderTakeself = orderTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getOrderAmount()
										.add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount()));
								orderTotal = orderTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getOrderAmount()
										.add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount()));
								couponEat = couponEat.add(workRecordData.getEatInWorkRecordDetailData().getCouponAmount());
								couponTakeout = couponTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCouponAmount());
								couponTakeself = couponTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCouponAmount());
								couponTotal = couponTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCouponAmount());
								cancelEat = cancelEat.add(workRecordData.getEatInWorkRecordDetailData().getCancelAmount());
								cancelTakeout = cancelTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCancelAmount());
								cancelTakeself = cancelTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCancelAmount());
								cancelTotal = cancelTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCancelAmount());
								zeroEat = zeroEat.add(workRecordData.getEatInWorkRecordDetailData().getZeroAmount());
								zeroTakeout = zeroTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getZeroAmount());
								zeroTakeself = zeroTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getZeroAmount());
								zeroTotal = zeroTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getZeroAmount());
								freeEat = freeEat.add(workRecordData.getEatInWorkRecordDetailData().getFreeAmount());
								freeTakeout = freeTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getFreeAmount());
								freeTakeself = freeTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getFreeAmount());
								freeTotal = freeTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getFreeAmount());
								creditEat = creditEat.add(workRecordData.getEatInWorkRecordDetailData().getCreditAmount());
								creditTakeout = creditTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getCreditAmount());
								creditTakeself = creditTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getCreditAmount());
								creditTotal = creditTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getCreditAmount());
								memberEat = memberEat.add(workRecordData.getEatInWorkRecordDetailData().getMemberAmount());
								memberTakeout = memberTakeout.add(workRecordData.getTakeOutWorkRecordDetailData().getMemberAmount());
								memberTakeself = memberTakeself.add(workRecordData.getSelfTakeWorkRecordDetailData().getMemberAmount());
								memberTotal = memberTotal.add(workRecordData.getSubbranchWorkRecordDetailData().getMemberAmount());
								// Recomputed on every iteration from the running totals, so after
								// the loop it reflects all records. For example, order 100 and
								// cancel 20 show sales of 120; with coupon 10 and member 15,
								// income is 120 − 10 − 20 − 0 − 0 − 0 − 15 = 75.
								inconmeEat = orderEat.subtract(couponEat).subtract(cancelEat).subtract(zeroEat).subtract(freeEat).subtract(creditEat)
										.subtract(memberEat);
								inconmeTakeout = orderTakeout.subtract(couponTakeout).subtract(cancelTakeout).subtract(zeroTakeout).subtract(freeTakeout)
										.subtract(creditTakeout).subtract(memberTakeout);
								inconmeTakeself = orderTakeself.subtract(couponTakeself).subtract(cancelTakeself).subtract(zeroTakeself)
										.subtract(freeTakeself).subtract(creditTakeself).subtract(memberTakeself);
								inconmeTotal = orderTotal.subtract(couponTotal).subtract(cancelTotal).subtract(zeroTotal).subtract(freeTotal)
										.subtract(creditTotal).subtract(memberTotal);

								// The topup and repayment breakdown is summed by payment channel
								// across all work records of the shift.
								cashTopup = cashTopup.add(workRecordData.getRechargeCashAmount());
								unionTopup = unionTopup.add(workRecordData.getRechargeUnionAmount());
								wxTopup = wxTopup.add(workRecordData.getRechargeWxpayAmount());
								aliTopup = aliTopup.add(workRecordData.getRechargeOtherAmount());
								cashcredit = cashcredit.add(workRecordData.getCreditCashAmount());
								unioncredit = unioncredit.add(workRecordData.getCreditUnionAmount());
								wxcredit = wxcredit.add(workRecordData.getCreditWxpayAmount());
								alicredit = alicredit.add(workRecordData.getCreditAliAmount());
								othercredit = othercredit.add(workRecordData.getCreditOtherAmount());

								// wk_name
								StringBuilder name = new StringBuilder(workRecordData.getUsername());
								// Id equality with the shift's main record id marks the main
								// register; every other row shows the plain username.
								if (workRecordData.getId() == workDutyTimeData.getMainWorkRecordId()) {
									name.append("(主机)");
								}
								Label lbName = new Label(name.toString());
								// wk_start_time
								Label lbStartTime = new Label(BrilezoUtilsDateTime.date2String(workRecordData.getStartTime()));
								// wk_end_time
								String endTime = "";
								// Handover status 1 means the record is still open, so a fixed
								// text replaces the end time.
								if (workRecordData.getHandoverStatus() == 1) {
									endTime = "还没下班";
								} else {
									endTime = BrilezoUtilsDateTime.date2String(workRecordData.getEndTime());
								}
								Label lbEndTime = new Label(endTime);
								// wk_total_amount
								Label lbIncomeAmount = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(workIncomeAmount));
								// order_count
								Label lbOrderCount = new Label(String.valueOf(workRecordData.getOrderCount()));
								// cancel_count
								Label lbCancelCount = new Label(String.valueOf(workRecordData.getCancelCount()));

								lbStartTime.getStyleClass().add("lb_set");
								lbEndTime.getStyleClass().add("lb_set");
								lbIncomeAmount.getStyleClass().add("lb_set");
								lbOrderCount.getStyleClass().add("lb_set");
								lbCancelCount.getStyleClass().add("lb_set");

								// indexOf gives the list position, and adding 1 skips the header
								// row. The record equal to the last list element gets the
								// bottom-corner styles on its first and last cells.
								int rowIndex = workDutyTimeData.getWorkRecordDatas().indexOf(workRecordData) + 1;
								if (rowIndex == workRecordSize) {
									lbName.getStyleClass().add("lb_set_left_bottom");
									lbCancelCount.getStyleClass().add("lb_set_right_bottom");
								} else {
									lbName.getStyleClass().add("lb_set");
									lbCancelCount.getStyleClass().add("lb_set");
								}

								Node[] workers = { lbName, lbStartTime, lbEndTime, lbIncomeAmount, lbOrderCount, lbCancelCount };
								// Each row holds exactly six cells, matching the six header nodes
								// kept above.
								gdWorkerSumarry.addRow(rowIndex, workers);
							}
						} else {
							Label lbEmpty = new Label("暂无员工交班数据");
							lbEmpty.getStyleClass().add("lb_set_bottom");
							gdWorkerSumarry.add(lbEmpty, 0, 1, 6, 1);
						}

						// The grand total is order takings plus recharge plus repayment. For
						// example, 100 + 10 + 5 = 115, which equals the sum of the row figures.
						allTotal = BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount.add(rechargeIncomeAmount).add(creditIncomeAmount));
						labelAllIncome.setText(String.format(formatRMB, allTotal));
						labelOrderIncome.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(orderIncomeAmount)));
						labelTopUpIncome.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeIncomeAmount)));
						labelHangRepayment.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(creditIncomeAmount)));
						lbCreditRefundTotal.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(creditRefundingAmount)));
						// 堂食
						lbIncomeEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(inconmeEat));
						lbOrderAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderEat));
						lbCouponAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponEat));
						lbCancelAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cancelEat));
						lbZeroAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(zeroEat));
						lbFreeAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(freeEat));
						lbCreditAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(creditEat));
						lbWalletAmountEat.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberEat));
						// 外卖
						lbIncomeTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(inconmeTakeout));
						lbOrderAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTakeout));
						lbCouponAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponTakeout));
						lbCancelAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cancelTakeout));
						lbZeroAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(zeroTakeout));
						lbFreeAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(freeTakeout));
						lbCreditAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(creditTakeout));
						lbWalletAmountTakeout.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberTakeout));
						// 自取
						lbIncomeTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(inconmeTakeself));
						lbOrderAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTakeself));
						lbCouponAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponTakeself));
						lbCancelAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cancelTakeself));
						lbZeroAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(zeroTakeself));
						lbFreeAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(freeTakeself));
						lbCreditAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(creditTakeself));
						lbWalletAmountTakeSelf.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberTakeself));
						// 合计
						lbIncomeTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(inconmeTotal));
						lbOrderAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderTotal));
						lbCouponAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(couponTotal));
						lbCancelAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cancelTotal));
						lbZeroAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(zeroTotal));
						lbFreeAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(freeTotal));
						lbCreditAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(creditTotal));
						lbWalletAmountTotal.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberTotal));

						// 充值
						lbCashTopup.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cashTopup));
						lbUnionTopup.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(unionTopup));
						lbWxTopup.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(wxTopup));
						lbAliTopup.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(aliTopup));
						lbOtherTopup.setText("0.00");// 暂无
						// 还款
						lbCashCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cashcredit));
						lbUnionCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(unioncredit));
						lbWxCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(wxcredit));
						lbAliCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(alicredit));
						lbOtherCredit.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(othercredit));

						// Clearing the flag before the pending check lets the rerun below pass the
						// isSumarring guard instead of queuing itself again.
						isSumarring = false;
						if (isPendingSumarry) {
							isPendingSumarry = false;
							// The rerun uses the field, not the captured argument, so a shift
							// chosen meanwhile with onLast or onNext is the one recounted.
							initWorkRecordData(curWorkDutyTime);
						}
					}
				});

			}
		});
	}

	/**
	 * 处理其它支付方式
	 */
	private BigDecimal initOtherAmount(ArrayList<PayTypeAmount> curPayTypeAmounts) {
		// Adds every pay-type amount with no filtering; an empty list yields zero.
		BigDecimal otherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (PayTypeAmount payTypeAmount : curPayTypeAmounts) {
			otherAmount = otherAmount.add(payTypeAmount.getAmount());
		}
		return otherAmount;

	}

	/**
	 * 设置会员充值数据并显示会员余额合计
	 */
	public void initMemberRechargeData(MemberRechargeData memberRechargeData) {
		// The recharge data is attached only when a shift is loaded, but the label is updated
		// either way; the argument itself must not be null.
		if (curWorkDutyTime != null) {
			curWorkDutyTime.setMemberRechargeData(memberRechargeData);
		}
		lbMemberRemainTotal.setText(String.format(rb.getString("label_unit_rmb"), memberRechargeData.getRemainTotal()));
	}

	// 跳转工单详情dialog
	@FXML
	public void onWorkDetail() {
		// The dialog is loaded and shown before its controller is fetched, so getController
		// returns the instance created by this load; the other dialog openers follow the same
		// order.
		CateDialogHelper.getInstance().loadDialogDataUrl(WorkerSumarryController.PANE_NAME).show();
		BrilezoController.getController(WorkerSumarryController.class).initData(curWorkDutyTime);
	}

	// 营业报表打印
	@FXML
	public void printBusiness() {
		CateDialogHelper.getInstance().loadDialogDataUrl(BusinessPrintController.PANE_NAME).show();
		BrilezoController.getController(BusinessPrintController.class).initData(curWorkDutyTime);
	}

	/**
	 * 上个班次
	 */
	@FXML
	public void onLast() {
		// With no shift loaded, the button does nothing and shows no message.
		if (curWorkDutyTime != null) {
			// The neighbour is looked up by the current shift's id; a null result leaves
			// curWorkDutyTime unchanged and only shows a toast.
			WorkDutyTimeData data = db.getWorkDutyTimeTable().findPreviousData(curWorkDutyTime.getId());
			if (data == null) {
				CateDialogHelper.getInstance().showToastDialog("没有更多记录了", 1);
				return;
			} else {
				// If a recount is already running, initWorkRecordData only queues a rerun, and
				// that rerun picks up this new shift.
				curWorkDutyTime = data;
				CateAppManager.getInstance().showLoadingDialogOnUIThread("统计中...");
				initWorkRecordData(curWorkDutyTime);
			}
		}

	}

	/**
	 * 下个班次
	 */
	@FXML
	public void onNext() {
		if (curWorkDutyTime != null) {
			WorkDutyTimeData data = db.getWorkDutyTimeTable().findNextData(curWorkDutyTime.getId());
			if (data == null) {
				CateDialogHelper.getInstance().showToastDialog("没有更多记录了", 1);
				return;
			} else {
				curWorkDutyTime = data;
				CateAppManager.getInstance().showLoadingDialogOnUIThread("统计中...");
				initWorkRecordData(curWorkDutyTime);
			}
		}
	}

	// 支付方式汇总
	@FXML
	public void onPaySumarry() {
		CateDialogHelper.getInstance().loadDialogDataUrl(PayMethodSumarryController.PANE_NAME).show();
		BrilezoController.getController(PayMethodSumarryController.class).initPayMethod(curWorkDutyTime);
	}

	// 商品销售统计
	@FXML
	public void onProductSaleSumarry() {
		CateDialogHelper.getInstance().loadDialogDataUrl(MultiShiftProductSumarryController.PANE_NAME).show();
		// The same dialog serves all three product views; only the first argument, 1, 2 or 3,
		// differs between them.
		BrilezoController.getController(MultiShiftProductSumarryController.class).initData(1, curWorkDutyTime);
	}

	// 商品分类销售统计
	@FXML
	public void onProductCateSumarry() {
		CateDialogHelper.getInstance().loadDialogDataUrl(MultiShiftProductSumarryController.PANE_NAME).show();
		BrilezoController.getController(MultiShiftProductSumarryController.class).initData(2, curWorkDutyTime);
	}

	/**
	 * Time of the last accepted print click; starting at 0 means the first click is always
	 * accepted.
	 */
	private long clickTimeMillis = 0;

	// 商品退单统计
	@FXML
	public void onProductCancelSumarry() {
		CateDialogHelper.getInstance().loadDialogDataUrl(MultiShiftProductSumarryController.PANE_NAME).show();
		BrilezoController.getController(MultiShiftProductSumarryController.class).initData(3, curWorkDutyTime);
	}

	// 本日-门店日结单
	@FXML
	public void printDaySumarry() {
		// Clicks less than 4000 ms after the last accepted one are refused with a toast and do not
		// reset the timer.
		if (System.currentTimeMillis() - clickTimeMillis < 4000) {
			CateDialogHelper.getInstance().showToastDialog("您点得太快了", 1);
			return;
		}
		clickTimeMillis = System.currentTimeMillis();

		CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
		BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("打印门店日结单", "", "是否打印门店日结单？", "马上打单",
				"先不打单");
		BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

			@Override
			public void onConfirm() {
				// The print count is raised and saved before printing. onOffDuty reads this count
				// to decide whether to warn that the daily statement was never printed.
				curWorkDutyTime.plusPrintCount();
				db.getWorkDutyTimeTable().update(curWorkDutyTime);
				CateAppManager.getInstance().getCatePrinterManager().printMSDailyStatement(curWorkDutyTime);
			}

			@Override
			public void onCancel() {

			}
		});
	}

	@FXML
	public void onOffDuty() {
		if (curWorkDutyTime != null) {
			// Both branches lead to the same offDuty call on confirm; they differ only in the
			// warning text.
			if (curWorkDutyTime.getPrintCount() == 0) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
				BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("全店交班", "", "当前班次还没打印门店日结单，是否确认交班?",
						"马上交班", "先不交班");
				BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

					@Override
					public void onConfirm() {
						offDuty();
					}

					@Override
					public void onCancel() {

					}
				});
			} else {
				CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
				BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("全店交班", "", "是否进行全店交班？", "马上交班",
						"先不交班");
				BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

					@Override
					public void onConfirm() {
						offDuty();
					}

					@Override
					public void onCancel() {

					}
				});
			}

		}

	}

	/**
	 * 下班处理
	 */
	protected void offDuty() {
		// 检查是否存在还没交班的工单记录
		isContainNotHandover = false;
		// Collects the records to close: the main record always, plus any other record still at
		// handover status 1. Records already handed over are left untouched.
		ArrayList<WorkRecordData> notHandoverLlist = new ArrayList<WorkRecordData>();
		for (WorkRecordData data : curWorkDutyTime.getWorkRecordDatas()) {
			// 判断是否是主机
			if (data.getId() == curWorkDutyTime.getMainWorkRecordId()) {
				// The main record is added without checking its status and does not set
				// isContainNotHandover, so an open main register alone never triggers the extra
				// prompt.
				notHandoverLlist.add(data);
				continue;
			}
			if (data.getHandoverStatus() == 1) {
				notHandoverLlist.add(data);
				isContainNotHandover = true;
			}
		}

		// With no open cashier records, the main record is closed through clientOffDuty and then
		// the shift is closed, with no further prompt.
		if (!isContainNotHandover) {// 副机均已交班
			// 进行交班
			for (WorkRecordData data : notHandoverLlist) {
				clientOffDuty(data);
			}

			mianOffDuty();
			return;
		} else {
			// A second confirmation is shown only when other registers are still open; cancelling
			// leaves every record and the shift unchanged.
			CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
			BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("全店交班", "", "发现未交班的收银机，是否进行全店下班操作？",
					"马上交班", "先不交班");
			BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

				@Override
				public void onConfirm() {
					// Same order as the no-prompt path: every collected record is closed first,
					// then mianOffDuty ends the session.
					for (WorkRecordData data : notHandoverLlist) {
						clientOffDuty(data);
					}
					mianOffDuty();
				}

				@Override
				public void onCancel() {

				}
			});
		}

	}

	/**
	 * 副机交班
	 */
	protected void clientOffDuty(WorkRecordData data) {
		// 构建下班数据
		data.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_HAVE);
		// Each closed record is stamped with the current time and credited to the shift's user as
		// the handover person, whoever is logged in.
		data.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		data.setHandoverUserId(curWorkDutyTime.getUserId());
		data.setHandoverUsername(curWorkDutyTime.getUsername());
		// The hand-in amount is set to the should-hand cash value, converted through
		// getBigDecimal.
		data.setHandInAmount(BrilezoUtilsBigDecimal.getBigDecimal(data.getShouldHandCashAmount()));
		// The product count is computed by the restaurant worker before printing, so the printed
		// slip and the saved row carry the same value.
		data.setProductCount(CateAppManager.getInstance().getRestaurantWorker().caculateProductCount(data));
		// 打印下班凭证
		CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDuty(data, "");
		// 修改数据库
		db.getWorkRecordTable().update(data);
		// After the record row is updated, its four detail objects (all branches, eat-in, takeout,
		// self-pickup) are each written with addData.
		db.getWorkRecordDetailTable().addData(data.getSubbranchWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getEatInWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getTakeOutWorkRecordDetailData());
		db.getWorkRecordDetailTable().addData(data.getSelfTakeWorkRecordDetailData());
	}

	/**
	 * 主机交班
	 */
	protected void mianOffDuty() {
		// 交班操作
		curWorkDutyTime.setHandoverUserId(cateSM.getCurStaffAccountData().getId());
		// The shift is stamped with the logged-in staff account's id and real name, which can
		// differ from the shift user set on each record in clientOffDuty.
		curWorkDutyTime.setHandoverUsername(cateSM.getCurStaffAccountData().getRealName());
		curWorkDutyTime.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		// The production-area summary is built from the stamped shift and stored as a JSON string
		// in the shift's make-summary detail before the single database update.
		ArrayList<MakeSumarryData> dataList = CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetProArea(curWorkDutyTime);
		curWorkDutyTime.setMakeSumarryDetail(JSON.toJSONString(dataList));
		// 修改数据库
		db.getWorkDutyTimeTable().update(curWorkDutyTime);
		// 清空当前班次工单信息
		cateSM.setWorkDutyTimeData(null);
		// Both the shift and the work record are cleared from the serializable manager only after
		// the database write, and logout comes last.
		cateSM.setWorkRecordData(null);
		// 切换到主页面(登录界面)
		CateAppManager.getInstance().logout();
	}
}
