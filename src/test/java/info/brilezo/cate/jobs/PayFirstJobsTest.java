/*
 * Drives the cashier program end to end in pay-first dine-in mode and checks the results in the
 * local database tables and in the captured ticket text. It presses buttons, fires controller
 * handlers by reflection and pushes cloud messages to the program. Each test builds its orders
 * through shared static helpers. placeOrder opens the eat-in pane, picks a table and dishes, and
 * stops on the checkout screen. payCash, back, selectOrder, reopen and openTableInfo then move
 * between the order list, checkout and table-info pages. UI work runs inside fx, and every state
 * change is awaited with waitFor polling, so the checks never depend on when handlers, printing or
 * database writes finish. All tests share one logged-in session and one database, so each finds
 * its own orders by id.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.TableOrderBackFoodController;
import info.brilezo.cate.controller.main.MainEatInController;
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.controller.main.child.EatInTableOrderController;
import info.brilezo.cate.controller.main.child.TableOrderInfomationController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Dine-in, pay first (shop setting onlineMethod 2): MainEatIn, its order lists and the table info page. */
class PayFirstJobsTest {

	/**
	 * The two printer addresses whose captured ticket text ticketsOf returns. Receipts on FRONT
	 * are found by their trade serial, and kitchen tickets on KITCHEN by their order id.
	 */
	static final String FRONT = "192.168.1.201", KITCHEN = "192.168.1.202";

	/**
	 * Runs once before the class. onlineMethod waits until the local setting holds 2, so no test
	 * starts in the other mode.
	 */
	@BeforeAll
	static void payFirst() {
		CateTestProgram.login("dianzhang", "123456");
		onlineMethod(2);
	}

	/**
	 * Puts the shop back in mode 1 and returns the UI to the home screen once every test has run.
	 */
	@AfterAll
	static void tablesFirst() {
		onlineMethod(1);
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			BrilezoController.getController(MainPaneController.class).goHome();
		});
	}

	@Test
	void newOrderOnAChosenTableIsStoredAndGoesToTheCashier() {
		OrderInfoData order = placeOrder("大厅02", "红烧排骨", "拍黄瓜");
		// placeOrder ends on the checkout screen without paying, so the root controller is still
		// CheckoutController.
		assertTrue(root() instanceof CheckoutController);
		OrderInfoData stored = db().getOrderInfoTable().findDataById(order.getId());
		assertEquals("大厅02", stored.getTableName());
		// A trade id of 0 means no payment has been recorded yet; tradeOf waits for this value to
		// become non-zero.
		assertEquals(0L, stored.getTradeId());
		assertEquals(2, db().getOrderDetailTable().findDataListByOrderId(order.getId()).size());
		// 红烧排骨 costs 48.00, as the cash test shows, so 拍黄瓜 makes up the other 12.00 of the 60.00.
		assertEquals("60.00", money(stored.getProductAmount()));
		// an unpaid order is not yet printed for the kitchen
		assertFalse(ticketsOf(KITCHEN).contains("单号：" + order.getId()));
		back();
		// a second new order starts empty: nothing of the first one comes along
		handle(MainEatInController.class, "buttonOrder");
		waitFor(() -> root() instanceof OrderPayEatController);
		// The order pane's list of chosen dishes must be empty, so no dish from the earlier order
		// is carried over.
		assertEquals(0, fx(() -> ((ListView<?>) node("listViewOrderInfo")).getItems().size()));
		fx(() -> BrilezoController.getController(OrderPayEatController.class).go2back(null));
	}

	@Test
	void dishesAreAddedToAnUnpaidOrder() {
		OrderInfoData order = placeOrder("大厅03", "红烧排骨");
		back();
		selectOrder(order.getId());
		// The order list's add-dishes button is used; adding 米饭 at 2.00 to the 48.00 dish gives
		// two lines and 50.00.
		addAndCheckout("btnGoOnOrder", "米饭");
		assertEquals(2, db().getOrderDetailTable().findDataListByOrderId(order.getId()).size());
		assertEquals("50.00", money(db().getOrderInfoTable().findDataById(order.getId()).getProductAmount()));
		back();
	}

	@Test
	void anOrderIsCheckedOutFromTheListAndPrinted() {
		OrderInfoData order = placeOrder("大厅04", "红烧排骨");
		back();
		selectOrder(order.getId());
		pressNode("btnCashier");
		waitFor(() -> root() instanceof CheckoutController);
		// Paying 100 on a 48.00 order records 48.00 as income and 52.00 as change.
		payCash("100");
		OrderTradeData trade = tradeOf(order.getId());
		assertEquals("48.00", money(trade.getIncomeAmount()));
		assertEquals("52.00", money(trade.getChangeAmount()));
		// With a single cash payment, the pay type list is stored as the plain string "cash".
		assertEquals("cash", trade.getPayTypeList());
		// The receipt is matched on FRONT by its trade serial, and the kitchen ticket only appears
		// after payment.
		waitFor(() -> ticketsOf(FRONT).contains("流水号：" + trade.getId()));
		// after payment the order goes to the kitchen
		waitFor(() -> ticketsOf(KITCHEN).contains("单号：" + order.getId()));
	}

	@Test
	void anAppOrderIsAcceptedOrRefused() {
		// "-" places the app order without a table; the item string is passed through to the cloud
		// stub unchanged.
		long accepted = pushAppOrder("-", "1005x2");
		selectOrder(accepted);
		pressNode("btnConfirmOrder");
		// Waiting for the status to leave 1 before asserting 2 makes a wrong end state fail the
		// test instead of timing it out.
		waitFor(() -> db().getOrderInfoTable().findDataById(accepted).getDeliverStatus() != 1);
		assertEquals(2, db().getOrderInfoTable().findDataById(accepted).getDeliverStatus());
		// accepted but unpaid: not complete
		assertEquals(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE, db().getOrderInfoTable().findDataById(accepted).getOrderStatus());

		long refused = pushAppOrder("-", "1006x1");
		selectOrder(refused);
		pressNode("btnRefuseOrder");
		// Refusing asks for confirmation first, so the dialog's OK has to be pressed before the
		// status can reach 3.
		answer(ButtonType.OK);
		waitFor(() -> db().getOrderInfoTable().findDataById(refused).getDeliverStatus() == 3);
	}

	@Test
	void anUnpaidOrderIsCancelled() {
		OrderInfoData order = placeOrder("牡丹厅", "红烧排骨");
		back();
		selectOrder(order.getId());
		pressNode("btnCancelOrder");
		// Cancelling also goes through a confirmation dialog; the order's deliver status then
		// becomes 5.
		answer(ButtonType.OK);
		waitFor(() -> db().getOrderInfoTable().findDataById(order.getId()).getDeliverStatus() == 5);
	}

	@Test
	void anOrderMovesToAnotherTable() {
		OrderInfoData order = placeOrder("芙蓉厅", "红烧排骨");
		back();
		selectOrder(order.getId());
		pressNode("btnChangeTable");
		// The change-table button opens the same table chooser as a new order, so chooseTable
		// picks the target table.
		chooseTable("兰花厅");
		waitFor(() -> "兰花厅".equals(db().getOrderInfoTable().findDataById(order.getId()).getTableName()));
	}

	@Test
	void aPaidOrderIsReCheckedOut() {
		OrderInfoData order = placeOrder("大厅05", "凉拌木耳");
		// An empty amount pays the exact total through the full-amount key.
		payCash("");
		waitFor(() -> ticketsOf(KITCHEN).contains("单号：" + order.getId()));
		// Counts the kitchen tickets for this order after the first payment, so a second print can
		// be detected later.
		int kitchen = count(ticketsOf(KITCHEN), "单号：" + order.getId());
		// re-checkout reopens the paid order for the cashier
		reopen(order.getId());
		// After 反结账 the order is flagged for re-checkout with 1; paying again must clear the flag
		// to 0.
		assertEquals(1, db().getOrderInfoTable().findDataById(order.getId()).getIsReCheckout());
		selectOrder(order.getId());
		pressNode("btnCashier");
		waitFor(() -> root() instanceof CheckoutController);
		payCash("");
		// The re-checkout trade carries the full 16.00 of the single dish.
		assertEquals("16.00", money(tradeOf(order.getId()).getIncomeAmount()));
		// paid again: the order is done, the kitchen does not get its dishes twice, and it may be re-checked out again
		assertEquals(0, db().getOrderInfoTable().findDataById(order.getId()).getIsReCheckout());
		// The wait for the kitchen printer's pending cache to empty means any second ticket would
		// already be counted before the comparison.
		waitFor(() -> db().getPrinterCacheTable().findPrintingCacheListByIp(KITCHEN).isEmpty());
		assertEquals(kitchen, count(ticketsOf(KITCHEN), "单号：" + order.getId()));
		// A second reopen must still succeed, which shows the cleared flag allows another
		// re-checkout.
		reopen(order.getId());
	}

	@Test
	void dishesAddedToAReopenedOrderKeepItsTable() {
		OrderInfoData order = placeOrder("大厅01", "米饭");
		payCash("");
		// An unpaid order on another table is left open, so the table chosen most recently on the
		// order pane differs from the reopened order's table.
		placeOrder("大厅03", "米饭");
		back();
		reopen(order.getId());
		selectOrder(order.getId());
		addAndCheckout("btnGoOnOrder", "米饭");
		assertTrue(fx(() -> ((Label) node("labelTableName")).getText()).contains("大厅01"));
		payCash("");
		assertEquals("大厅01", db().getOrderInfoTable().findDataById(order.getId()).getTableName());
		String ticket = "流水号：" + tradeOf(order.getId()).getId();
		waitFor(() -> ticketsOf(FRONT).contains(ticket));
		// head is the front ticket text before the latest receipt's serial, so its last 桌台： line
		// belongs to that receipt.
		String head = ticketsOf(FRONT).substring(0, ticketsOf(FRONT).lastIndexOf(ticket));
		assertTrue(head.substring(head.lastIndexOf("桌台：")).startsWith("桌台：大厅01"));
	}

	@Test
	void aReopenedPaidOrderCountsOnItsTableAndIsPaidAgainFromItsDetail() {
		OrderInfoData order = placeOrder("大厅04", "米饭");
		payCash("");
		reopen(order.getId());
		// its table's tile counts it as an order to finish again
		fx(() -> ((javafx.scene.control.RadioButton) node("rbTableOrder")).setSelected(true));
		// The reopened paid order makes its table tile read 待完成 again.
		waitFor(() -> fx(() -> ((Pane) node("flowContent")).getChildren().stream().anyMatch(t -> "大厅04".equals(
				property(property(t.getUserData(), "getItem"), "getTableName")) && "待完成".equals(((Label) t.lookup("#labelStatus")).getText()))));
		openTableInfo("大厅04", order.getId());
		// shown checks the whole parent chain, so both buttons must actually be visible on the
		// detail page.
		assertTrue(fx(() -> shown(node("buttonOrderAgain")) && shown(node("buttonCheckout"))));
		addAndCheckout("buttonOrderAgain", "米饭");
		payCash("");
		// The re-payment covers the whole order: two 米饭 at 2.00 each give 4.00.
		assertEquals("4.00", money(tradeOf(order.getId()).getIncomeAmount()));
	}

	@Test
	void aPaidOrderIsReprinted() {
		OrderInfoData order = placeOrder("牡丹厅", "米饭");
		payCash("");
		long tradeId = tradeOf(order.getId()).getId();
		selectOrder(order.getId());
		// The count is taken before the press, so the wait requires exactly one new receipt for
		// this trade.
		int printed = count(ticketsOf(FRONT), "流水号：" + tradeId);
		pressNode("buttonPrintOrder");
		waitFor(() -> count(ticketsOf(FRONT), "流水号：" + tradeId) == printed + 1);
	}

	@Test
	void tableInfoDiscountsPrintsAndChecksOut() {
		OrderInfoData order = placeOrder("大厅06", "扬州炒饭", "米饭");
		back();
		openTableInfo("大厅06", order.getId());

		// 80 % off every dish, then 1 yuan off every dish
		selectAllLines();
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onDiscount());
		// At 80 % the two dishes come to 19.20, which puts their undiscounted total at 24.00.
		enter(ProductDiscountDialogController.class, "80");
		List<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(order.getId());
		assertEquals("19.20", money(OrderInfoData.getAllAmountWithPrivilege(lines)));
		// The lines are ticked again before the coupon dialog, so it applies to both of them.
		selectAllLines();
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onConpon());
		enter(ProductCouponDialogController.class, "1");
		lines = db().getOrderDetailTable().findDataListByOrderId(order.getId());
		// One yuan off each of the two lines takes 19.20 down to 17.20, and checkout must charge
		// that figure.
		assertEquals("17.20", money(OrderInfoData.getAllAmountWithPrivilege(lines)));

		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).goCheckout());
		waitFor(() -> root() instanceof CheckoutController);
		payCash("");
		long tradeId = tradeOf(order.getId()).getId();
		assertEquals("17.20", money(tradeOf(order.getId()).getIncomeAmount()));

		// the receipt is printed again from the table info page
		openTableInfo("大厅06", order.getId());
		int printed = count(ticketsOf(FRONT), "流水号：" + tradeId);
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onPrint());
		waitFor(() -> count(ticketsOf(FRONT), "流水号：" + tradeId) == printed + 1);
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).go2back());
	}

	@Test
	void aPaidOrdersDetailShowsItsAmountsAndReprints() {
		OrderInfoData order = placeOrder("大厅04", "米饭");
		// Paying 10 for 米饭 at 2.00 leaves 8.00 change, which the detail page must show.
		payCash("10");
		long tradeId = tradeOf(order.getId()).getId();
		openTableInfo("大厅04", order.getId());
		assertTrue(fx(() -> shown(node("lbChangeAmount")) && ((Label) node("lbChangeAmount")).getText().endsWith("8.00")));
		assertTrue(fx(() -> shown(node("buttonPrint"))));
		int printed = count(ticketsOf(FRONT), "流水号：" + tradeId);
		pressNode("buttonPrint");
		waitFor(() -> count(ticketsOf(FRONT), "流水号：" + tradeId) == printed + 1);
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).go2back());
	}

	@Test
	void aDatePickedInTheShiftListIsTotalledByThatDate() {
		OrderInfoData order = placeOrder("牡丹厅", "米饭");
		payCash("");
		openEatIn();
		@SuppressWarnings("unchecked")
		ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("listviewEatInOrder");
		Label count = (Label) node("lbEatOrderCount");
		// the shift's list (当班, the toggle it opens on) is in and totalled
		waitFor(() -> fx(() -> list.getItems().stream().anyMatch(o -> o.getId() == order.getId())
				&& ("订单数：" + list.getItems().size()).equals(count.getText())));
		// today picked in the date field: the list and its order count are today's
		fx(() -> {
			// The label is cleared first, so the wait below only passes once the list has been
			// totalled again for the picked date.
			count.setText("");
			((javafx.scene.control.DatePicker) node("dpEatIn")).setValue(java.time.LocalDate.now());
		});
		waitFor(() -> !fx(() -> count.getText()).isEmpty());
		assertEquals(fx(() -> "订单数：" + list.getItems().size()), fx(() -> count.getText()));
		assertTrue(fx(() -> list.getItems().stream().anyMatch(o -> o.getId() == order.getId())));
		// Clearing the date and refreshing returns the process list to the shift view for the
		// tests that follow.
		fx(() -> ((javafx.scene.control.DatePicker) node("dpEatIn")).setValue(null));
		fx(() -> BrilezoController.getController(EatInProcessOrderController.class).refresh());
	}

	/** the node and every pane around it are visible */
	static boolean shown(Node node) {
		// Walks from the node up through its parents until getParent gives null; allMatch stops at
		// the first hidden node.
		return java.util.stream.Stream.iterate(node, n -> n != null, Node::getParent).allMatch(Node::isVisible);
	}

	@Test
	void anAcceptedAppOrderIsDiscounted() {
		long app = acceptedAppOrder();
		selectAllLines();
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onDiscount());
		enter(ProductDiscountDialogController.class, "80");
		// 红烧排骨 at 48.00 times 0.80 gives 38.40 for the order.
		assertEquals("38.40", money(OrderInfoData.getAllAmountWithPrivilege(db().getOrderDetailTable().findDataListByOrderId(app))));
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).goCheckout());
		waitFor(() -> root() instanceof CheckoutController);
		payCash("");
		assertEquals("38.40", money(tradeOf(app).getIncomeAmount()));
		String ticket = "流水号：" + tradeOf(app).getId();
		waitFor(() -> ticketsOf(FRONT).contains(ticket));
		// Only the text from the latest copy of this receipt onward is searched, so an older
		// receipt cannot satisfy the check.
		assertTrue(ticketsOf(FRONT).substring(ticketsOf(FRONT).lastIndexOf(ticket)).contains("应收金额：38.40"));
		// the ticket's dish line is at its discounted figure
		assertTrue(ticketsOf(FRONT).substring(ticketsOf(FRONT).lastIndexOf(ticket)).matches("(?s)" + ticket + "[^号]*红烧排骨\\s+x1\\s+38\\.40.*"));
	}

	/** an app order for 红烧排骨 at 大厅06, accepted and opened on the table info page */
	private static long acceptedAppOrder() {
		// Table code A06 places the app order at 大厅06, which openTableInfo later looks up by name.
		long app = pushAppOrder("A06", "1003x1");
		selectOrder(app);
		pressNode("btnConfirmOrder");
		// The order is only opened on the table info page once it has been accepted.
		waitFor(() -> db().getOrderInfoTable().findDataById(app).getDeliverStatus() == 2);
		openTableInfo("大厅06", app);
		return app;
	}

	@Test
	void aReturnKeepsTheLineDiscount() {
		OrderInfoData order = placeOrder("大厅05", "红烧排骨", "红烧排骨", "米饭");
		back();
		openTableInfo("大厅05", order.getId());
		// Ticks only one 红烧排骨 row through its row button, so only that line gets the discount
		// below.
		fx(() -> ((Button) CheckoutJobsTest.returnRow((ListView<OrderDetailData>) node("listviewEatOrderDetail"), "红烧排骨")
				.lookup("#buttonIsselected")).fire());
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onDiscount());
		enter(ProductDiscountDialogController.class, "80");
		// Two 红烧排骨 at 48.00 times 0.80 give 76.80, plus 米饭 at 2.00, for 78.80.
		assertTrue(fx(() -> ((Label) node("lbTotalAmount")).getText()).endsWith("78.80"));
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onFoodBack());
		CheckoutJobsTest.returnOne(fx(() -> (ListView<OrderDetailData>) CateDialogHelper.getInstance()
				.loadDialogDataUrl(TableOrderBackFoodController.PANE_NAME).getScene().lookup("#listViewOrder")), "红烧排骨");
		handle(TableOrderBackFoodController.class, "onConfirm");
		// Returning one 红烧排骨 leaves 38.40 plus 2.00, which is 40.40.
		assertTrue(fx(() -> ((Label) node("lbTotalAmount")).getText()).endsWith("40.40"));
		OrderDetailData line = db().getOrderDetailTable().findDataListByOrderId(order.getId()).stream()
				.filter(d -> "红烧排骨".equals(d.getProductName())).findFirst().get();
		// The line that is left still carries the discounted 38.40, not the full 48.00.
		assertEquals("38.40", money(line.getTrueAmount()));
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).go2back());
	}

	@Test
	void anAcceptedAppOrderTakesTheWholeOrderDiscount() {
		long app = acceptedAppOrder();
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).goCheckout());
		waitFor(() -> root() instanceof CheckoutController);
		// 48.00 at 90 % of the whole order
		fx(() -> BrilezoController.getController(CheckoutController.class).onConponDiscount());
		fx(() -> {
			((TextField) node("lfDiscount")).setText("90");
			BrilezoController.getController(CheckoutDiscountCouponController.class).onSure();
		});
		payCash("");
		// 48.00 at 90 % gives 43.20 charged and 4.80 recorded as the order discount.
		assertEquals("43.20", money(tradeOf(app).getIncomeAmount()));
		assertEquals("4.80", money(tradeOf(app).getOrderDiscountAmount()));
		String ticket = "流水号：" + tradeOf(app).getId();
		waitFor(() -> ticketsOf(FRONT).contains(ticket));
		assertTrue(ticketsOf(FRONT).substring(ticketsOf(FRONT).lastIndexOf(ticket)).contains("应收金额：43.20"));
	}

	@Test
	void tableInfoFollowsAReturnAndARowIsTickedByItsBox() {
		// the window where the screen shows its rows' boxes, no dialog over it
		CateTestProgram.closeDialogs();
		fx(() -> CateAppManager.getInstance().getMainStage().setX(0));
		OrderInfoData order = placeOrder("大厅02", "红烧排骨", "红烧排骨", "拍黄瓜");
		back();
		openTableInfo("大厅02", order.getId());
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).onFoodBack());
		CheckoutJobsTest.returnOne(fx(() -> (ListView<OrderDetailData>) CateDialogHelper.getInstance()
				.loadDialogDataUrl(TableOrderBackFoodController.PANE_NAME).getScene().lookup("#listViewOrder")), "红烧排骨");
		handle(TableOrderBackFoodController.class, "onConfirm");
		// After one 红烧排骨 is returned, 48.00 plus 12.00 for 拍黄瓜 leaves 60.00.
		assertTrue(fx(() -> ((Label) node("lbTotalAmount")).getText()).endsWith("60.00"));
		// a click on a row's box, where the cashier's pointer puts it: row and box ticked
		CheckBox box = fx(() -> (CheckBox) node("listviewEatOrderDetail").lookup(".check-box"));
		fx(() -> {
			// Converts the box's bounds to screen coordinates, so the robot's real pointer click
			// goes through the normal input path instead of fire.
			javafx.geometry.Bounds at = box.localToScreen(box.getBoundsInLocal());
			javafx.scene.robot.Robot robot = new javafx.scene.robot.Robot();
			robot.mouseMove(at.getCenterX(), at.getCenterY());
			robot.mouseClick(MouseButton.PRIMARY);
		});
		// Both the controller's selection and the checkbox itself must show exactly one ticked
		// row.
		waitFor(() -> fx(() -> BrilezoController.getController(TableOrderInfomationController.class).getSelectedDatas().size() == 1 && box.isSelected()));
		fx(() -> BrilezoController.getController(TableOrderInfomationController.class).go2back());
	}

	@Test
	void theListIsFilteredByStaff() {
		OrderInfoData mine = placeOrder("大厅01", "米饭");
		back();
		long app = pushAppOrder("-", "1007x1");
		openEatIn();
		fx(() -> BrilezoController.getController(MainEatInController.class).onFilter());
		// The staff filter keeps only that staff member's orders, so the order placed here stays
		// and the app order is hidden.
		chooseFilter("王店长");
		ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("listviewEatInOrder");
		waitFor(() -> fx(() -> list.getItems().stream().anyMatch(o -> o.getId() == mine.getId())
				&& list.getItems().stream().noneMatch(o -> o.getId() == app)));
		assertEquals("王店长", fx(() -> ((Button) node("btnFilter")).getText()));
		fx(() -> BrilezoController.getController(MainEatInController.class).onFilter());
		// 全部订单 removes the filter, so the app order appears again.
		chooseFilter("全部订单");
		waitFor(() -> fx(() -> list.getItems().stream().anyMatch(o -> o.getId() == app)));
	}

	// ------------------------------------------------------------ the cashier's steps

	/** the cloud pushes the shop setting (4027) as it does when the shop changes its mode */
	static void onlineMethod(int method) {
		// Takes the stub shop's subbranchSetting record 1, changes onlineMethod, and sends it back
		// in a syncList under action 4027.
		JSONObject setting = CateTestProgram.shop().find("subbranchSetting", 1);
		setting.put("onlineMethod", method);
		push(4027, new JSONObject().fluentPut("syncList", new JSONArray().fluentAdd(setting)));
		// Returns only once the local setting reads the new method.
		waitFor(() -> CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == method);
	}

	static void push(int action, JSONObject data) {
		// Sends to every connected client worker whose level is above 0.
		for (BrilezoServerWorker worker : CateTestProgram.cloud().getAllClients())
			if (worker.getLevel() > 0)
				worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(action).setData(data));
	}

	/** an order a customer placed on the phone (the cloud console's "order", pushed as 4001), waiting to be accepted; "-" for no table */
	static long pushAppOrder(String tableCode, String items) {
		JSONObject data = fx(() -> {
			// Calls the stub cloud's static onlineOrder by reflection with the arguments the
			// console would take, and receives the sync payload it builds.
			java.lang.reflect.Method order = Class.forName("info.brilezo.stubs.cloud.CloudServer")
					.getDeclaredMethod("onlineOrder", info.brilezo.stubs.cloud.CloudShop.class, String[].class);
			order.setAccessible(true);
			return (JSONObject) order.invoke(null, CateTestProgram.shop(), new String[] {"order", "eatIn", tableCode, items});
		});
		// The new order's id is read from the payload's first syncList entry before the payload is
		// pushed.
		long id = ((JSONObject) data.getJSONArray("syncList").get(0)).getJSONObject("order").getLongValue("id");
		push(4001, data);
		// Returns only once the order is stored locally, so callers can select it right away.
		waitFor(() -> db().getOrderInfoTable().findDataById(id) != null);
		return id;
	}

	/** MainEatIn, the side bar's eat-in pane in pay-first mode, with the process list */
	static void openEatIn() {
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			// Loads the main pane and swaps its center for MainEatIn, then switches the pane to
			// the process-order list.
			BorderPane main = (BorderPane) BrilezoController.loadPane(MainPaneController.PANE_NAME);
			CateAppManager.getInstance().changePane(MainEatInController.PANE_NAME, main::setCenter);
			((javafx.scene.control.RadioButton) node("rbProcessOrder")).setSelected(true);
		});
		// The process list controller exists only after the pane has loaded, so helpers that use
		// it wait for it.
		waitFor(() -> BrilezoController.getController(EatInProcessOrderController.class) != null);
	}

	/** new order on a table: MainEatIn.buttonOrder, choose table, dishes, cashier; ends on the checkout screen */
	static OrderInfoData placeOrder(String table, String... dishes) {
		openEatIn();
		handle(MainEatInController.class, "buttonOrder");
		waitFor(() -> root() instanceof OrderPayEatController);
		fx(() -> BrilezoController.getController(OrderPayEatController.class).onChooseTable());
		chooseTable(table);
		for (String dish : dishes)
			dish(dish);
		fx(() -> BrilezoController.getController(OrderPayEatController.class).onCheckout());
		waitFor(() -> root() instanceof CheckoutController);
		// The returned order is read from the checkout screen itself, before anything is paid.
		return checkoutOrder();
	}

	/** the order the checkout screen shows */
	@SuppressWarnings("unchecked")
	static OrderInfoData checkoutOrder() {
		// Reads the checkout controller's private order list and takes its first entry.
		return fx(() -> ((List<OrderInfoData>) field(BrilezoController.getController(CheckoutController.class), "currOrderInfoDataList")).get(0));
	}

	/** the table list of MainEatIn: the table, its order, the order info button */
	static void openTableInfo(String table, long orderId) {
		openEatIn();
		fx(() -> ((javafx.scene.control.RadioButton) node("rbTableOrder")).setSelected(true));
		waitFor(() -> BrilezoController.getController(EatInTableOrderController.class) != null);
		// Clicks the tile whose item has the table's name, which fills listViewOrderInfo with that
		// table's orders.
		clickCell("flowContent", t -> table.equals(property(t, "getTableName")));
		@SuppressWarnings("unchecked")
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("listViewOrderInfo");
		waitFor(() -> fx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == orderId)));
		// Selects the wanted order by id, because the table may hold orders left over from earlier
		// tests.
		fx(() -> orders.getSelectionModel().select(orders.getItems().stream().filter(o -> o.getId() == orderId).findFirst().get()));
		pressNode("btnOrderInfo");
		waitFor(() -> root() instanceof TableOrderInfomationController);
	}

	/** leaves the checkout screen unpaid */
	static void back() {
		// Uses the checkout controller's back handler under its own name, and waits for the main
		// pane.
		fx(() -> BrilezoController.getController(CheckoutController.class).onBcak());
		waitFor(() -> root() instanceof MainPaneController);
	}

	/** cash by keypad ("" = the full amount), checkout key, confirm; ends on the main pane */
	static void payCash(String amount) {
		// Picks the cash payment cell, whose item reports the pay type "cash".
		clickCell("flowPanePayment", p -> "cash".equals(property(p, "getPayType")));
		if (amount.isEmpty()) {
			pressNode("btnFull");
		} else {
			// The keypad is a composite control, so the amount is set on the text field it
			// exposes.
			fx(() -> ((TextField) property(node("lfPayment"), "getTextField")).setText(amount));
		}
		checkoutKey();
		confirmCheckout();
	}

	/** the keypad's checkout key (it takes one press in three seconds) */
	static void checkoutKey() {
		// Presses again until the confirmation dialog is showing, since a press inside the key's
		// three-second window has no effect.
		waitFor(() -> {
			pressNode("btnCheckout");
			return fx(() -> BrilezoController.getController(CheckoutInfoConfirmController.class) != null
					&& BrilezoController.getController(CheckoutInfoConfirmController.class).getBrilezoDialog().isShowing());
		});
	}

	/** the confirmation's OK (it takes one press in five seconds) */
	static void confirmCheckout() {
		// Calls onConfirm repeatedly until the dialog closes, then waits for the program to leave
		// the checkout screen.
		waitFor(() -> fx(() -> {
			BrilezoController.getController(CheckoutInfoConfirmController.class).onConfirm();
			return !BrilezoController.getController(CheckoutInfoConfirmController.class).getBrilezoDialog().isShowing();
		}));
		waitFor(() -> !(root() instanceof CheckoutController));
	}

	/** selects the order in the process list, as a click on its row */
	static void selectOrder(long orderId) {
		openEatIn();
		// Refreshes so that orders stored since the list was last loaded appear in it.
		fx(() -> BrilezoController.getController(EatInProcessOrderController.class).refresh());
		ListView<OrderInfoData> list = (ListView<OrderInfoData>) node("listviewEatInOrder");
		waitFor(() -> fx(() -> list.getItems().stream().anyMatch(o -> o.getId() == orderId)));
		fx(() -> {
			// Clearing the current order and the selection first means the select below is always
			// a change, even when the same order was selected before.
			BrilezoController.getController(MainEatInController.class).setCurrOrderInfoData(null);
			list.getSelectionModel().clearSelection();
			list.getSelectionModel().select(list.getItems().stream().filter(o -> o.getId() == orderId).findFirst().get());
		});
		waitFor(() -> fx(() -> {
			// Waits on the controller's private current order, so the selection has reached the
			// controller before any button is pressed.
			OrderInfoData current = (OrderInfoData) field(BrilezoController.getController(MainEatInController.class), "currOrderInfoData");
			return current != null && current.getId() == orderId;
		}));
	}

	static OrderTradeData tradeOf(long orderId) {
		// Waits until a trade is linked, then loads that trade by the order's trade id.
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getTradeId() != 0);
		return db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(orderId).getTradeId());
	}

	static Object root() {
		return CateAppManager.getInstance().getRootController();
	}

	/** what the view's onAction does: the controller's handler */
	static void handle(Class<? extends BrilezoController> type, String handler) {
		fx(() -> {
			try {
				// getDeclaredMethod finds only a no-argument method declared on that exact class,
				// whatever its access.
				java.lang.reflect.Method method = type.getDeclaredMethod(handler);
				method.setAccessible(true);
				method.invoke(BrilezoController.getController(type));
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The handler's own exception is unwrapped, so a failure shows its real cause.
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** 反结账 of a paid order in the list */
	static void reopen(long orderId) {
		// The trade id is taken before reopening, and the wait checks that trade's status becoming
		// 4.
		long tradeId = tradeOf(orderId).getId();
		selectOrder(orderId);
		pressNode("btnUntiChecking");
		answer(ButtonType.OK);
		waitFor(() -> db().getOrderTradeTable().findDataById(tradeId).getTradeStatus() == 4);
	}

	/** 加菜 through the button (the order list's or 订单详情's), then 结账 */
	static void addAndCheckout(String button, String dishName) {
		pressNode(button);
		waitFor(() -> root() instanceof OrderPayEatController);
		dish(dishName);
		fx(() -> BrilezoController.getController(OrderPayEatController.class).onCheckout());
		waitFor(() -> root() instanceof CheckoutController);
	}

	static void pressNode(String fxId) {
		// Waits for the node to be present, since the pane may still be loading.
		waitFor(() -> node(fxId) != null);
		fx(() -> ((ButtonBase) node(fxId)).fire());
	}

	/** answers the open confirmation */
	static void answer(ButtonType type) {
		waitFor(() -> fx(() -> {
			// Fires the given button on the first showing window whose scene root is a DialogPane,
			// and keeps polling until such a dialog appears.
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
					((Button) ((DialogPane) window.getScene().getRoot()).lookupButton(type)).fire();
					return true;
				}
			return false;
		}));
	}

	/** the table info page's select-all button, until every line is ticked */
	static void selectAllLines() {
		// Presses select-all again until the controller reports ticked lines, so a press before
		// the lines load is retried.
		TableOrderInfomationController info = BrilezoController.getController(TableOrderInfomationController.class);
		waitFor(() -> {
			pressNode("buttonAllSelect");
			return fx(() -> !info.getSelectedDatas().isEmpty());
		});
	}

	/** types into the open keypad dialog and confirms it */
	static void enter(Class<? extends BrilezoController> dialog, String value) {
		// Sets the dialog's private text field and then calls its sure handler, as the keypad's
		// own confirm would.
		fx(() -> ((TextField) field(BrilezoController.getController(dialog), "textField")).setText(value));
		handle(dialog, "sure");
	}

	static void chooseTable(String tableName) {
		fx(() -> {
			ListView<?> floors = (ListView<?>) node("listviewFloor");
			// Selects each floor in turn and looks through that floor's table buttons; the first
			// name match is selected and confirmed.
			for (int i = 0; i < floors.getItems().size(); i++) {
				floors.getSelectionModel().select(i);
				for (Node n : ((Pane) node("flowpaneTable")).getChildren())
					if (tableName.equals(((ToggleButton) n).getText())) {
						((ToggleButton) n).setSelected(true);
						((Button) node("buttonConfirm")).fire();
						return;
					}
			}
			// Reaching this point means no floor had the table, which fails the test.
			throw new AssertionError("no table " + tableName);
		});
	}

	static void chooseFilter(String name) {
		// If no filter button has that text, nothing is selected and nothing fails.
		fx(() -> ((Pane) node("vboxCh")).getChildren().stream().filter(n -> name.equals(((ToggleButton) n).getText()))
				.findFirst().ifPresent(n -> ((ToggleButton) n).setSelected(true)));
	}

	/** a dish's cell on the order pane, under its category's button */
	static void dish(String dishName) {
		// The dish's category comes from the product table; get() throws if no undeleted product
		// has that name.
		long category = db().getProductTable().getAllDataListNotDelete().stream().filter(p -> dishName.equals(p.getName()))
				.findFirst().get().getCategoryId();
		// Fires the category button only when it is not already selected, so an open category is
		// not toggled off.
		fx(() -> ((Pane) node("hboxStairCategory")).getChildren().stream()
				.filter(b -> ((info.brilezo.cate.model.table.ProductCategoryData) b.getUserData()).getId() == category
						&& !((ToggleButton) b).isSelected())
				.findFirst().ifPresent(b -> ((ToggleButton) b).fire()));
		clickCell("flowContent", p -> dishName.equals(name(p)));
	}

	/** clicks the first cell of that flow pane whose item matches */
	static void clickCell(String flowPane, Predicate<Object> item) {
		// Fires a synthetic single primary MOUSE_CLICKED on the first matching cell, retrying
		// until the pane holds such a cell.
		waitFor(() -> fx(() -> {
			for (Node cell : ((Pane) node(flowPane)).getChildren()) {
				if (item.test(property(cell.getUserData(), "getItem"))) {
					cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false,
							false, false, true, false, false, true, false, false, null));
					return true;
				}
			}
			return false;
		}));
	}

	static String name(Object product) {
		return (String) property(product, "getName");
	}

	static String money(BigDecimal amount) {
		// Rounds half up to two places and avoids exponent notation: 43.2 becomes "43.20", and
		// 2.005 becomes "2.01".
		return amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
	}

	static int count(String text, String part) {
		// The -1 limit keeps trailing empty pieces, so "a#b#" split on "#" gives three pieces,
		// which means two occurrences.
		return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
	}

	static Object property(Object o, String getter) {
		try {
			// getMethod finds public methods, including inherited ones; setAccessible lets them be
			// called on non-public classes.
			java.lang.reflect.Method method = o.getClass().getMethod(getter);
			method.setAccessible(true);
			return method.invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static Object field(Object o, String name) {
		try {
			// getDeclaredField searches only the runtime class itself, not its superclasses.
			java.lang.reflect.Field field = o.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
