/*
 * Drives the till program's shift work end to end through its JavaFX controllers. It switches
 * multi-shift mode by a simulated cloud push, runs the multi-shift reports and off-duty, and
 * checks that online payments, refunds and the staff summaries reach the hand-over screen. It then
 * hands the shift over with cash and opens a new one from the daily report at the next login. The
 * tests run in @Order sequence and share the program's singletons and database. Later tests read
 * the shift that earlier ones filled, and the order 4 hand-over is what order 5 finds as the last
 * shift.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.answer;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.ctl;
import static info.brilezo.cate.jobs.MemberJobsTest.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.DailyReportControllerNew;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.BusinessOrderCollectControllerOld;
import info.brilezo.cate.controller.dialog.BusinessSettingController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.MarketingFoundTheOrderController;
import info.brilezo.cate.controller.dialog.MultiShiftProductSumarryController;
import info.brilezo.cate.controller.dialog.PayMethodSumarryController;
import info.brilezo.cate.controller.dialog.RepaymentController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.controller.dialog.ShowInfoOnlyConfirmController;
import info.brilezo.cate.controller.dialog.WorkerSumarryController;
import info.brilezo.cate.controller.listcell.CreditUserCellController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.controller.main.MainOffDutyController;
import info.brilezo.cate.controller.main.MultiShiftOffDutyController;
import info.brilezo.cate.controller.main.child.DebtorDisplayController;
import info.brilezo.cate.controller.offduty.CommoditySalesController;
import info.brilezo.cate.controller.offduty.StaffOrderSummaryController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.WorkerOrderSumarry;
import info.brilezo.cate.model.data.WorkerSumarryDetail;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.view.ImageComboboxPane;
import info.brilezo.cate.view.ImagePassTextFieldPane;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The shift: multi-shift reports and off-duty (MultiShiftOffDuty), handing over (MainOffDuty), and
 * the daily report at the next login (DailyReportControllerNew), in that order.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShiftJobsTest {

	/**
	 * Logs in once before the tests so they start from a signed-in session; tests that end on the
	 * login screen log in again themselves.
	 */
	@BeforeAll
	static void login() {
		CateTestProgram.login("dianzhang", "123456");
	}

	/**
	 * Turns multi-shift mode off again if it is still on, so the job classes that run afterwards
	 * see the single-shift setting, then logs in so they start from a signed-in session.
	 */
	@AfterAll
	static void onDutyAgain() {
		if (CateSerializableManager.getInstance().isMultiShif())
			multiShift(0);
		CateTestProgram.login("dianzhang", "123456");
	}

	@Test
	@Order(1)
	void multiShiftReportsAndOffDuty() {
		// Mode on first: the login below must see it to go down the multi-shift path, which is why
		// multiShift waits until the serialised setting has changed.
		multiShift(1);
		// Logs in through the login screen itself rather than CateTestProgram.login, so the
		// program's own login path opens the multi-shift duty.
		logIn("dianzhang", "123456");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MainPaneController);
		WorkDutyTimeData duty = CateSerializableManager.getInstance().getWorkDutyTimeData();
		// In multi-shift mode the duty record points at a main work record, and the session's
		// current work record must be that one.
		assertEquals(duty.getMainWorkRecordId(), CateSerializableManager.getInstance().getWorkRecordDataId());
		// A confirm-only info dialog is open after this login and is closed before the pane is
		// driven.
		fx(() -> ctl(ShowInfoOnlyConfirmController.class).getBrilezoDialog().close());

		// A cash repayment of 20 is business of the shift, so the off-duty pane opened below has a
		// known figure to show.
		repay("20");
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			// The refresh flag is raised before changePane loads the multi-shift pane, so both
			// steps stay in this one FX turn and in this order.
			CateSerializableManager.getInstance().setNeedRefreshMulti(true);
			BorderPane main = (BorderPane) BrilezoController.loadPane(MainPaneController.PANE_NAME);
			CateAppManager.getInstance().changePane(MultiShiftOffDutyController.PANE_NAME, main::setCenter);
		});
		// Polls until both labels show the 20: the hang repayment label carries the currency sign
		// and two decimals, the cash credit label only the two decimals.
		waitFor(() -> "￥20.00".equals(text("labelHangRepayment")) && "20.00".equals(text("lbCashCredit")));
		assertTrue(text("labelAllIncome").startsWith("￥"));

		// Each summary dialog is opened by its handler and closed again with closeDialog, which
		// first waits until that dialog is really showing.
		fx(() -> ctl(MultiShiftOffDutyController.class).onWorkDetail());
		closeDialog(WorkerSumarryController.class);
		fx(() -> ctl(MultiShiftOffDutyController.class).onPaySumarry());
		closeDialog(PayMethodSumarryController.class);
		fx(() -> ctl(MultiShiftOffDutyController.class).onProductSaleSumarry());
		closeDialog(MultiShiftProductSumarryController.class);

		fx(() -> {
			// printDaySumarry asks for confirmation first; sure() in the same FX turn accepts it.
			ctl(MultiShiftOffDutyController.class).printDaySumarry();
			ctl(ShowAndConfirmInfoController.class).sure();
		});
		// One print of the day summary must raise the duty row's print count to exactly 1; a
		// second print here would make it 2.
		assertEquals(1, db().getWorkDutyTimeTable().findDataById(duty.getId()).getPrintCount());
		// The ticket is printed asynchronously, so its title is polled for on the printers'
		// recorded tickets.
		waitFor(() -> printed("营业日结单"));

		// the mode goes back while a shift is open (the cloud's syncs wait for one); the screen stays until a restart
		multiShift(0);
		fx(() -> {
			// Goes off duty with the screen still loaded, then confirms.
			ctl(MultiShiftOffDutyController.class).onOffDuty();
			ctl(ShowAndConfirmInfoController.class).sure();
		});
		// Off duty ends on the login screen; the checks below read the rows the off-duty wrote.
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LoginController);
		WorkDutyTimeData closed = db().getWorkDutyTimeTable().findDataById(duty.getId());
		// The staff member who went off duty is recorded as the hand-over user of the duty row.
		assertEquals(CateSerializableManager.getInstance().getCurStaffAccountData().getId(), closed.getHandoverUserId());
		// Handover status 2 marks a handed-over record; shiftIsHandedOver and
		// dailyReportShowsTheLastShiftThenGoesOnDuty check the same value.
		assertEquals(2, db().getWorkRecordTable().findDataById(duty.getMainWorkRecordId()).getHandoverStatus());
		// The session no longer holds a duty record after off-duty.
		assertEquals(null, CateSerializableManager.getInstance().getWorkDutyTimeData());
		waitFor(() -> printed("员工交班单"));
		// pushed now, with no shift open, the setting is dropped unconfirmed: the cloud sends it again once one is (shiftIsHandedOver)
		CloudJobsTest.console("sync 4027 subbranchSetting 1");
	}

	@Test
	@Order(2)
	void theShiftPaneShowsAndHidesItsPartsOnTheFxThread() {
		// Starts a fresh session, so the shift pane loads the shift that is open now.
		CateTestProgram.login("dianzhang", "123456");
		openOffDuty();
		// the open shift hides 重打印 and shows the right-hand income grid again on each load
		List<String> offThread = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records the bean of any visibility change of the watched nodes that runs off the FX
		// application thread; the list must stay empty.
		javafx.beans.value.ChangeListener<Boolean> watch = (o, was, is) -> {
			// Platform.isFxApplicationThread tells whether the listener fired on the FX thread;
			// any other thread counts as a failure.
			if (!Platform.isFxApplicationThread())
				offThread.add(String.valueOf(((javafx.beans.property.ReadOnlyProperty<?>) o).getBean()));
		};
		fx(() -> {
			// The listeners are added and later removed on the FX thread, so they attach to the
			// nodes of the pane openOffDuty loaded.
			node("btnRePrint").visibleProperty().addListener(watch);
			node("gdIncomeRight").visibleProperty().addListener(watch);
		});
		// buttonCurrent reloads the open shift, which is when the pane sets these visibilities.
		fx(() -> ctl(MainOffDutyController.class).buttonCurrent());
		// Waits for work started by the button to settle before the listeners come off, so late
		// changes are still watched.
		CateTestProgram.settled();
		fx(() -> {
			// Removing the listeners keeps later tests' changes out of offThread.
			node("btnRePrint").visibleProperty().removeListener(watch);
			node("gdIncomeRight").visibleProperty().removeListener(watch);
		});
		// With a shift open, the reprint button ends hidden.
		assertFalse(fx(() -> node("btnRePrint").isVisible()));
		assertEquals(List.of(), offThread);
	}

	@Test
	@Order(2)
	@SuppressWarnings("unchecked")
	void onlinePaymentsAreInTheShift() {
		// Fresh session, then the hand-over screen is opened to take the baseline WeChat amounts.
		CateTestProgram.login("dianzhang", "123456");
		openOffDuty();
		// wx answers zero for a hidden row, so the baseline holds even if no takeout or take-self
		// money was taken in this shift yet.
		BigDecimal takeout = wx("gdTakeoutDetail", "lbWxTakeout"), takeSelf = wx("gdTakeSelfDetail", "lbWxTakeSelf");
		// The cloud console pushes one takeout and one self-take order.
		CloudJobsTest.console("order takeOut - 1003x1");
		CloudJobsTest.console("order selfTake - 1005x1");
		// the program confirms a push before it has saved it: the screen is opened again until both are counted
		waitFor(() -> {
			// Reopening the screen re-reads the shift's figures on each poll.
			openOffDuty();
			// The takeout row must grow by exactly 48 and the take-self row by 12; compareTo is
			// used because it ignores scale, so 48 and 48.00 compare equal.
			return takeout.add(new BigDecimal("48")).compareTo(wx("gdTakeoutDetail", "lbWxTakeout")) == 0
					&& takeSelf.add(new BigDecimal("12")).compareTo(wx("gdTakeSelfDetail", "lbWxTakeSelf")) == 0;
		});
		// Closes the dialogs left by the pushes before the eat-in part.
		CateTestProgram.closeDialogs();

		// a table the cashier checks out: the staff order summary's online-orders row (no staff member) leaves it out
		TablesJobsTest.showEatIn();
		// The order id is read now, while the table still holds its order; payCash then checks the
		// table out.
		long staffOrder = TablesJobsTest.orderedTable("米饭").getOrderId();
		fx(() -> TablesJobsTest.eatIn().onCheckOut());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CheckoutController);
		TablesJobsTest.payCash();
		openOffDuty();
		press("button_staff_order_summary");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof StaffOrderSummaryController);
		TableView<WorkerOrderSumarry> rows = (TableView<WorkerOrderSumarry>) node("tableViewOrderCollect");
		// Selects the summary row whose user id is 0, the row of no staff member; get() fails the
		// test if there is no such row.
		fx(() -> rows.getSelectionModel().select(rows.getItems().stream().filter(r -> r.getUserId() == 0).findFirst().get()));
		// The selection fills the detail table with that row's orders; their ids are read on the
		// FX thread.
		List<Long> online = fx(() -> ((TableView<WorkerSumarryDetail>) node("tableViewOrderInfo")).getItems().stream().map(WorkerSumarryDetail::getOrderId).toList());
		assertFalse(online.isEmpty());
		// The table the cashier checked out belongs to the cashier's row, so it must be missing
		// from the online row.
		assertFalse(online.contains(staffOrder));
		// Returns from the summary to the main pane for the next test.
		fx(() -> ctl(StaffOrderSummaryController.class).onBack());
	}

	@Test
	@Order(3)
	void refundsComeOffTheShift() {
		CateTestProgram.login("dianzhang", "123456");
		// The baselines are taken from a freshly loaded screen: WeChat on the takeout row, order
		// income and the cash to hand in.
		openOffDuty();
		// amount strips the currency sign and any other non-numeric characters before parsing, so
		// "￥58.00" reads as 58.00.
		BigDecimal takeout = wx("gdTakeoutDetail", "lbWxTakeout"), income = amount(text("labelOrderIncome")), cash = amount(text("labelTotalReserveAcount"));
		// duty() computes the figures straight from the last work record, in the order shop,
		// eat-in, takeout, take-self, booking.
		WorkRecordDetailData[] before = duty();
		// takeouts paid by WeChat: 28 of the first (58) is returned, the second (34) is cancelled, the third (34) refused;
		// a till takeout (28) not yet paid has 12 returned and is then cancelled: it adds nothing to the shift
		OrderInfoData first = TakeoutJobsTest.pushedOnline("takeOut", "1002x1,1008x1,1009x1"), second = TakeoutJobsTest.pushedOnline("takeOut", "1005x1,1008x1"),
				third = TakeoutJobsTest.pushedOnline("takeOut", "1005x1,1008x1"), unpaid = TakeoutJobsTest.submitted("未付款取消", "拍黄瓜", "凉拌木耳");
		TakeoutJobsTest.showTakeout();
		// The third order is refused with the right-hand button and confirmed; the test waits for
		// deliver status 3 before touching the others.
		TakeoutJobsTest.press(third, "btnTakeoutRight");
		TakeoutJobsTest.answerOk();
		waitFor(() -> db().getOrderInfoTable().findDataById(third.getId()).getDeliverStatus() == 3);
		// The first two are accepted with the left-hand button before any return or cancel.
		TakeoutJobsTest.press(first, "btnTakeoutLeft");
		TakeoutJobsTest.press(second, "btnTakeoutLeft");
		TakeoutJobsTest.returnOne(first, "鱼香肉丝");
		// The unpaid till takeout has its dish returned too, and is cancelled in the loop below.
		TakeoutJobsTest.returnOne(unpaid, "拍黄瓜");
		// the first is then cancelled too: only what its return left is refunded
		for (OrderInfoData order : new OrderInfoData[] {second, first, unpaid})
			TakeoutJobsTest.cancel(order);
		// a flash-sale code paid online is refunded in cash
		long code = MarketingJobsTest.pushFlashSaleOrder(), codeTrade = db().getOrderInfoTable().findDataById(code).getTradeId();
		MarketingJobsTest.openMarketing();
		MarketingJobsTest.search(String.valueOf(code));
		// The first option of vbMethod is the cash refund; the choice and the confirm run in the
		// same FX turn as the refund dialog.
		fx(() -> {
			ctl(MarketingFoundTheOrderController.class).onRefound();
			((RadioButton) ((Pane) node("vbMethod")).getChildren().get(0)).setSelected(true);
			ctl(ChooseRefundMethod.class).onConfirm();
		});
		// The refund is done once the order carries a trade id other than the one read before it.
		waitFor(() -> db().getOrderInfoTable().findDataById(code).getTradeId() != codeTrade);

		// the refunds come off WeChat and the cash to hand in, and are the returns (退菜) of the takeouts and of the shop
		openOffDuty();
		// The WeChat takeout amount is back to its baseline: every WeChat takeout pushed here was
		// refunded in full or refused.
		assertEquals(0, takeout.compareTo(wx("gdTakeoutDetail", "lbWxTakeout")));
		// The same 19.90 comes off both the order income and the cash to hand in.
		assertEquals(0, income.subtract(new BigDecimal("19.90")).compareTo(amount(text("labelOrderIncome"))));
		assertEquals(0, cash.subtract(new BigDecimal("19.90")).compareTo(amount(text("labelTotalReserveAcount"))));
		// 明细 of the shop and of takeouts: 点餐总额 (order + returns) 126, 退菜 126, 应收 (what the returns left) 0; the flash-sale refund is no return
		WorkRecordDetailData[] after = duty();
		// Index 0 is the shop and index 2 the takeouts, by duty()'s order.
		for (int i : new int[] {0, 2}) {
			// The three pushed WeChat takeouts add three orders to each of these two rows.
			assertEquals(before[i].getOrderCount() + 3, after[i].getOrderCount());
			// Their cancel amount grows by 126, that is 58 + 34 + 34 of the three WeChat takeouts.
			assertEquals(0, new BigDecimal("126").compareTo(after[i].getCancelAmount().subtract(before[i].getCancelAmount())));
			// The order amount, what the returns left, stays as before: everything ordered here
			// was returned, cancelled or refused.
			assertEquals(0, before[i].getOrderAmount().compareTo(after[i].getOrderAmount()));
		}
		CateTestProgram.closeDialogs();
	}

	@Test
	@Order(3)
	@SuppressWarnings("unchecked")
	void staffOrderSummaryShowsEachOrderWithItsRefunds() {
		// Fresh session; the takeouts below are pushed into the shift this login opened.
		CateTestProgram.login("dianzhang", "123456");
		// three online takeouts of 40 paid by WeChat; the first has 鱼香肉丝 (28) returned, then is cancelled (12 more)
		OrderInfoData[] orders = new OrderInfoData[3];
		// Each order is 1002x1,1005x1, two items, the 40 named in the comment above.
		for (int i = 0; i < orders.length; i++)
			orders[i] = TakeoutJobsTest.pushedOnline("takeOut", "1002x1,1005x1");
		TakeoutJobsTest.showTakeout();
		TakeoutJobsTest.press(orders[0], "btnTakeoutLeft");
		TakeoutJobsTest.returnOne(orders[0], "鱼香肉丝");
		// Return first, then cancel: the row must show both parts of the refund.
		TakeoutJobsTest.cancel(orders[0]);

		openOffDuty();
		press("button_staff_order_summary");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof StaffOrderSummaryController);
		// the returns are counted for the staff member who made them (the cashier's checked-out table of onlinePaymentsAreInTheShift gives the row)
		TableView<WorkerOrderSumarry> staff = (TableView<WorkerOrderSumarry>) node("tableViewOrderCollect");
		// Column 3 of the staff table is cast to Integer: at least one staff row must count a
		// return above zero.
		assertTrue(fx(() -> staff.getItems().stream().anyMatch(r -> ((Integer) staff.getColumns().get(3).getCellData(r)) > 0)));
		// each online order has one row with its 商品数, and the first its refunds (28 + 12) on that row
		fx(() -> staff.getSelectionModel().select(staff.getItems().stream().filter(r -> r.getUserId() == 0).findFirst().get()));
		// List.copyOf takes the rows on the FX thread, so the checks below read a copy that a
		// later refresh can't change.
		List<WorkerSumarryDetail> rows = fx(() -> List.copyOf(((TableView<WorkerSumarryDetail>) node("tableViewOrderInfo")).getItems()));
		for (OrderInfoData order : orders)
			assertEquals(List.of("2"), rows.stream().filter(r -> r.getOrderId() == order.getId()).map(WorkerSumarryDetail::getProductCount).toList());
		// The first order's row shows 28 + 12 = 40 as its cancel amount, formatted with the
		// currency sign.
		assertEquals("￥40.00", rows.stream().filter(r -> r.getOrderId() == orders[0].getId()).findFirst().get().getCancelAmount());
		fx(() -> ctl(StaffOrderSummaryController.class).onBack());
	}

	@Test
	@Order(3)
	@SuppressWarnings("unchecked")
	void theOldCashierSummaryShowsTheDishesOfTheSelectedRefundOnly() {
		CateTestProgram.login("dianzhang", "123456");
		// the cashier checks out a table (the cashier's row) and returns 鱼香肉丝 of an online takeout (the row of no staff member)
		TablesJobsTest.showEatIn();
		// The cashier checks out a table with 米饭, giving the cashier's row in the summary.
		TablesJobsTest.orderedTable("米饭");
		fx(() -> TablesJobsTest.eatIn().onCheckOut());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CheckoutController);
		TablesJobsTest.payCash();
		OrderInfoData takeout = TakeoutJobsTest.pushedOnline("takeOut", "1002x1,1005x1");
		TakeoutJobsTest.showTakeout();
		TakeoutJobsTest.press(takeout, "btnTakeoutLeft");
		TakeoutJobsTest.returnOne(takeout, "鱼香肉丝");
		// The trade id after the return picks out this takeout's refund among the refund rows.
		long trade = db().getOrderInfoTable().findDataById(takeout.getId()).getTradeId();
		// The cashier's account id picks the cashier's row among the summary rows.
		long cashier = CateSerializableManager.getInstance().getCurStaffAccountData().getId();

		WorkRecordData shift = CateSerializableManager.getInstance().getWorkRecordData();
		fx(() -> {
			// The old collect dialog is shown and given the open work record in one FX turn, so it
			// loads this shift.
			CateDialogHelper.getInstance().loadDialogDataUrl(BusinessOrderCollectControllerOld.PANE_NAME).show();
			ctl(BusinessOrderCollectControllerOld.class).initData(shift);
		});
		// The tables are looked up by #id in the dialog's own scene.
		javafx.scene.Scene dialog = ctl(BusinessOrderCollectControllerOld.class).getBrilezoDialog().getScene();
		TableView<WorkerOrderSumarry> cashiers = (TableView<WorkerOrderSumarry>) fx(() -> dialog.lookup("#tableViewOrderCollect"));
		TableView<OrderRefundData> refunds = (TableView<OrderRefundData>) fx(() -> dialog.lookup("#tableViewFoodBackInfo"));
		TableView<OrderDetailData> dishes = (TableView<OrderDetailData>) fx(() -> dialog.lookup("#tableViewRefundOrderDetail"));
		// the cashier's row and the takeout's refund: its returned dish
		fx(() -> {
			// The cashier's row is selected before the refund, and the dish table must then list
			// the returned dish.
			cashiers.getSelectionModel().select(cashiers.getItems().stream().filter(r -> r.getUserId() == cashier).findFirst().get());
			refunds.getSelectionModel().select(refunds.getItems().stream().filter(r -> r.getTradeId() == trade).findFirst().get());
		});
		assertFalse(fx(() -> dishes.getItems().isEmpty()));
		// the row of no staff member: none of its refunds is selected, so no dish shows
		fx(() -> cashiers.getSelectionModel().select(cashiers.getItems().stream().filter(r -> r.getUserId() == 0).findFirst().get()));
		// After the row of no staff member is selected, no refund is selected, so the dish table
		// must be empty.
		assertEquals(List.of(), fx(() -> List.copyOf(dishes.getItems())));
		// Closes the dialog so it doesn't stay open for the next test.
		fx(() -> ctl(BusinessOrderCollectControllerOld.class).close());
	}

	@Test
	@Order(4)
	void shiftIsHandedOver() {
		// The session's work record is kept to look its row up after the hand-over.
		CateTestProgram.login("dianzhang", "123456");
		WorkRecordData shift = CateSerializableManager.getInstance().getWorkRecordData();
		openOffDuty();
		// Waits for a currency-prefixed value before reading, because text() answers an empty
		// string while the label isn't loaded.
		waitFor(() -> text("labelHangRepayment").startsWith("￥"));
		// Baseline of the repaid total, whatever earlier tests repaid in this shift.
		BigDecimal repaid = amount(text("labelHangRepayment"));
		repay("30");
		openOffDuty();
		// After a repayment of 30 the total must be exactly the baseline plus 30.
		waitFor(() -> repaid.add(new BigDecimal("30")).compareTo(amount(text("labelHangRepayment"))) == 0);
		// Waits until the pending list of HandsetJobsTest's cloud reader is empty before the
		// reports are walked.
		waitFor(() -> HandsetJobsTest.cloudReader().pending.isEmpty());

		press("button_commodity_sales");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CommoditySalesController);
		// The commodity sales pane must have loaded a data list, even an empty one.
		assertTrue(ctl(CommoditySalesController.class).getDataList() != null);
		fx(() -> ctl(CommoditySalesController.class).onBack());
		press("button_staff_order_summary");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof StaffOrderSummaryController);
		fx(() -> ctl(StaffOrderSummaryController.class).onBack());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MainPaneController);
		// printSettring opens the settings dialog, which closeDialog waits for and closes.
		fx(() -> ctl(MainOffDutyController.class).printSettring());
		closeDialog(BusinessSettingController.class);

		// Reopens the hand-over screen after the reports and waits for its figures again.
		openOffDuty();
		waitFor(() -> text("labelHangRepayment").startsWith("￥"));
		// the 交班单 prints the 明细's 点餐总额 as 营业额 and the screen's 点餐实收 as 实收
		press("button_income_detail");
		// Builds the two lines the hand-over ticket must contain: the detail dialog's lbTwoTwo as
		// 营业额 and the screen's order income as 实收, each set to two decimals, so 126 reads 126.00.
		String sales = "营业额：" + amount(text("lbTwoTwo")).setScale(2) + "\n实收：" + amount(text("labelOrderIncome")).setScale(2);
		CateTestProgram.closeDialogs();
		// Types a hand-in of 300 and confirms the hand-over in the same FX turn.
		fx(() -> {
			((TextFieldLabelPane) node("textFieldPayment")).getTextField().setText("300");
			ctl(MainOffDutyController.class).confirmHandOver();
		});
		// open orders left by the other jobs are handed over as they are
		if (fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)))
			answer(javafx.scene.control.ButtonType.OK);
		// The hand-over ends on the login screen; the rows below are then final.
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof LoginController);
		WorkRecordData handed = db().getWorkRecordTable().findDataById(shift.getId());
		// The work record is handed over (status 2), keeps the 300 typed and has detail rows.
		assertEquals(2, handed.getHandoverStatus());
		assertEquals(0, new BigDecimal("300").compareTo(handed.getHandInAmount()));
		assertFalse(db().getWorkRecordDetailTable().findDataListByWorkRecordId(shift.getId()).isEmpty());
		// The ticket must show the record's credit repayment with two decimals, followed by the
		// cash-to-hand-in line.
		waitFor(() -> printed("挂账还款：" + handed.getCreditBack().setScale(2) + "\n应交现金"));
		assertTrue(printed(sales), sales);
		// Waits for the cloud's copy of the work record, looked up first for null, to show the
		// handed-over status too.
		waitFor(() -> shop().find("workRecordList", shift.getId()) != null
				&& shop().find("workRecordList", shift.getId()).getIntValue("handoverStatus") == 2);
	}

	@Test
	@Order(5)
	void dailyReportShowsTheLastShiftThenGoesOnDuty() {
		// The last work record must be the shift the order 4 test handed over.
		WorkRecordData last = db().getWorkRecordTable().findServerPadLastData();
		assertEquals(2, last.getHandoverStatus());
		// The daily report shows only through the login screen, so any session still open is
		// logged out first.
		if (!(CateAppManager.getInstance().getRootController() instanceof LoginController))
			fx(() -> CateAppManager.getInstance().logout());
		logIn("dianzhang", "123456");
		// With no shift open, this login leads to the daily report.
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof DailyReportControllerNew);
		assertEquals("上一次交班情况", text("lbMainTitle"));
		// the pane fills in from a worker over what it showed before: wait until it shows this shift
		String start = last.getStartTime().toString().substring(0, 16);
		// The credit repayment shown must equal the handed-over record's, compared by value.
		waitFor(() -> text("labelOnDutyTime").contains(start + " 至 ") && text("labelHangRepayment").startsWith("￥")
				&& last.getCreditBack().compareTo(amount(text("labelHangRepayment"))) == 0);

		// the empty opening cash is refused
		onDuty("");
		// An empty opening cash raises an alert whose content is 请输入金额; the test polls every
		// showing DialogPane window for it.
		waitFor(() -> fx(() -> Window.getWindows().stream().anyMatch(w -> w.isShowing() && w.getScene() != null
				&& w.getScene().getRoot() instanceof DialogPane && "请输入金额".equals(((DialogPane) w.getScene().getRoot()).getContentText()))));
		// Dismisses the alert so the next presses reach the report.
		answer(javafx.scene.control.ButtonType.OK);

		// The report's commodity sales button leads to its pane, and back returns to the daily
		// report.
		press("button_commodity_sales");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CommoditySalesController);
		fx(() -> ctl(CommoditySalesController.class).onBack());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof DailyReportControllerNew);

		// A valid opening cash of 150 goes on duty and leads to the main pane.
		onDuty("150");
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MainPaneController);
		WorkRecordData shift = CateSerializableManager.getInstance().getWorkRecordData();
		// A new work record is opened, not the handed-over one reused.
		assertNotEquals(last.getId(), shift.getId());
		// The new record is open, with status 1, and keeps the 150 as its backup amount.
		assertEquals(1, shift.getHandoverStatus());
		assertEquals(0, new BigDecimal("150").compareTo(shift.getBackupAmount()));
	}

	// ------------------------------------------------------------ the cashier's hands

	private static int pushes;

	/** the cloud pushes the shop setting (4027) with multi-shift mode on (1) or off (0) */
	static void multiShift(int on) {
		// The cloud's own shop setting row, so the push carries every other field unchanged.
		JSONObject setting = shop().find("subbranchSetting", 1);
		setting.put("isMultiShift", on);
		JSONObject data = new JSONObject();
		data.put("syncList", new JSONArray().fluentAdd(setting));
		// The record id differs for every push in a run: the first push with mode on gives 27101,
		// a second with mode off 27110, a third on 27121.
		data.put("recordId", 27100 + on + 10 * pushes++);
		// Waits for at least one connected client with a level above 0, then sends the sync
		// (action 4027) to each such client.
		waitFor(() -> java.util.Arrays.stream(CateTestProgram.cloud().getAllClients()).anyMatch(w -> w.getLevel() > 0));
		for (BrilezoServerWorker worker : CateTestProgram.cloud().getAllClients())
			if (worker.getLevel() > 0)
				worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(4027).setData(data));
		// Returns once the program's serialised setting shows the new mode.
		waitFor(() -> CateSerializableManager.getInstance().isMultiShif() == (on == 1));
	}

	/** logs in on the login screen by account and password, as the cashier does */
	static void logIn(String account, String password) {
		// The login screen must be showing for its fields to be found, so an open session is
		// logged out first.
		if (!(CateAppManager.getInstance().getRootController() instanceof LoginController))
			fx(() -> CateAppManager.getInstance().logout());
		fx(() -> {
			@SuppressWarnings("unchecked")
			ImageComboboxPane<StaffAccountData> users = (ImageComboboxPane<StaffAccountData>) node("userCombobox");
			// Selects the account in the user combobox if it is listed; if not, the selection
			// stays as it was.
			users.getCombobox().getItems().stream().filter(s -> account.equals(s.getAccount())).findFirst()
					.ifPresent(s -> users.getCombobox().getSelectionModel().select(s));
			((ImagePassTextFieldPane) node("passTextField")).getTextField().setText(password);
			// Logs in with the selected account and the typed password, as the screen's button
			// would.
			ctl(LoginController.class).go2login(null);
		});
	}

	/** types the opening cash and presses the on-duty button (it ignores a press within a second of the last) */
	static void onDuty(String cash) {
		// The field is looked up inside ondutyInfoPane by #textFieldPayment.
		fx(() -> ((TextFieldLabelPane) node("ondutyInfoPane").lookup("#textFieldPayment")).getTextField().setText(cash));
		// CateTestProgram.onOffDuty presses the on-duty button.
		CateTestProgram.onOffDuty();
	}

	/**
	 * Opens the hand-over screen from the main pane's home, waits for its controller and labels,
	 * reloads the open shift with buttonCurrent and waits for the program to settle. Calling it
	 * again re-reads the figures, which is how the polls above see new business.
	 */
	static void openOffDuty() {
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> ctl(MainPaneController.class).goHome());
		fx(() -> ctl(MainPaneController.class).initOffDuty());
		waitFor(() -> ctl(MainOffDutyController.class) != null && node("labelHangRepayment") != null);
		fx(() -> ctl(MainOffDutyController.class).buttonCurrent());
		CateTestProgram.settled();
	}

	/** a debtor repays in cash: business of the shift */
	static void repay(String amount) {
		// The member pane is loaded into the main pane's centre, then its credit query leads to
		// the debtor display.
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> {
			BorderPane main = (BorderPane) BrilezoController.loadPane(MainPaneController.PANE_NAME);
			CateAppManager.getInstance().changePane(MainMemberManageController.PANE_NAME, main::setCenter);
		});
		fx(() -> ctl(MainMemberManageController.class).CreditQuery());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof DebtorDisplayController);
		// The debtors list is read once the debtor display is the root.
		ListView<CreditUserData> debtors = (ListView<CreditUserData>) node("lvDebtor");
		// Finds the debtor's cell by user name, opens its repayment dialog, types the amount,
		// confirms and leaves the debtor display, all in one FX turn.
		fx(() -> {
			((CreditUserCellController) cell(debtors, d -> "市建设局办公室".equals(((CreditUserData) d).getUsername()))).repayment();
			((BrilezoLabelFieldDecimal) node("lfPayAmount")).getTextField().setText(amount);
			ctl(RepaymentController.class).onSure();
			ctl(DebtorDisplayController.class).takeoutBack();
		});
	}

	/** the shift's figures the hand-over screen shows: the shop, then eat-in, takeout, take-self and booking */
	static WorkRecordDetailData[] duty() {
		// Five empty detail objects that newOffDuty fills in place, in the order shop, eat-in,
		// takeout, take-self, booking.
		WorkRecordDetailData[] details = {new WorkRecordDetailData(), new WorkRecordDetailData(), new WorkRecordDetailData(), new WorkRecordDetailData(),
				new WorkRecordDetailData()};
		// The five maps it is given are discarded; only the detail objects are read.
		CateAppManager.getInstance().getRestaurantWorker().newOffDuty(db().getWorkRecordTable().findServerPadLastData(), details[0], details[1],
				details[2], details[3], details[4], new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
		return details;
	}

	static void closeDialog(Class<? extends BrilezoDialogController> type) {
		// Waits until the dialog's controller exists and its dialog is showing before closing it.
		waitFor(() -> ctl(type) != null && ctl(type).getBrilezoDialog() != null && ctl(type).getBrilezoDialog().isShowing());
		fx(() -> ctl(type).getBrilezoDialog().close());
	}

	static String text(String fxId) {
		return fx(() -> {
			Label label = (Label) node(fxId);
			// Answers an empty string when no label with that id is loaded.
			return label == null ? "" : label.getText();
		});
	}

	/** WeChat's amount on a business's row of the hand-over screen, which shows only businesses that took money */
	static BigDecimal wx(String row, String label) {
		// A hidden row counts as zero, since the screen shows only businesses that took money.
		return fx(() -> node(row).isVisible()) ? amount(text(label)) : BigDecimal.ZERO;
	}

	static BigDecimal amount(String text) {
		// Keeps only digits, dot and minus, so "￥-19.90" parses as -19.90.
		return new BigDecimal(text.replaceAll("[^0-9.\\-]", ""));
	}

	static boolean printed(String title) {
		// True when the text is among the tickets recorded for either of the two printers.
		return CateTestProgram.ticketsOf("192.168.1.201").contains(title) || CateTestProgram.ticketsOf("192.168.1.202").contains(title);
	}

	/** fires the visible button showing that text of the bundle */
	static void press(String key) {
		// The button is found by the text the resource bundle gives for the key, not by id.
		String label = CateAppManager.getInstance().getResourceBundle().getString(key);
		fx(() -> {
			// Fires the first visible button with that text in any showing window and stops there.
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getScene() != null)
					for (javafx.scene.Node n : window.getScene().getRoot().lookupAll(".button"))
						if (n instanceof javafx.scene.control.Button && label.equals(((javafx.scene.control.Button) n).getText()) && n.isVisible()) {
							((javafx.scene.control.Button) n).fire();
							return;
						}
			// Thrown inside the FX task when no showing window has such a visible button.
			throw new AssertionError("no button " + label);
		});
	}
}
