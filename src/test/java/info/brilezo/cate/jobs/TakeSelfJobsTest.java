/*
 * Drives the cashier's take-self screen end to end through its controllers and dialogs, then
 * checks the stored orders, trades, refunds and printer tickets. Helpers build each scenario:
 * submitted() stores an order directly through the restaurant worker, select() opens the screen
 * and selects that order in today's list, paid() checks it out, and cancelledWithCashRefund()
 * accepts and cancels an online one. Each test then calls a controller handler and reads the rows
 * back by id through stored(). A single login is shared by all tests, and dialogs are closed after
 * each test so the next one starts from the screen alone.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.DateTimePickerController;
import info.brilezo.cate.controller.dialog.InputTakeselfInfoController;
import info.brilezo.cate.controller.dialog.TakeselfFoundTheOrderController;
import info.brilezo.cate.controller.dialog.TakeselfRefundMethodsController;
import info.brilezo.cate.controller.dialog.TakeselfScanFoundOrderController;
import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.controller.main.MainTakeSelfController;
import info.brilezo.cate.controller.order.TakeselfOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** L1–L7: take-self orders on the cashier's take-self screen. */
@SuppressWarnings("unchecked")
class TakeSelfJobsTest {

	/**
	 * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000; the long suffix on the last factor
	 * keeps the product from being computed in int.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	/** An hour from now, but no later than the end of today, so the order stays in today's list. */
	private static long inAnHourToday() {
		// The upper bound is one second before the next local midnight, so at 23:30 the result is
		// 23:59:59 today instead of 00:30 tomorrow; earlier in the day now plus 3,600,000 ms wins.
		return Math.min(System.currentTimeMillis() + 3600000,
				LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli() - 1000);
	}

	/**
	 * Runs once before any test, so every test acts as the same logged-in staff account.
	 */
	@BeforeAll
	static void login() {
		CateTestProgram.login("dianzhang", "123456");
	}

	/**
	 * Returns to the home screen once all tests have finished.
	 */
	@AfterAll
	static void home() {
		CateTestProgram.home();
	}

	/**
	 * Leftover dialogs from a failed or partial test would otherwise stay open and catch the
	 * clicks and lookups of the next test.
	 */
	@AfterEach
	void closeDialogs() {
		CateTestProgram.closeDialogs();
	}

	/**
	 * Goes to the main pane first and only then switches it to the take-self page, so the returned
	 * controller belongs to the page now on screen.
	 */
	private static MainTakeSelfController showTakeSelf() {
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> BrilezoController.getController(MainPaneController.class).initTakeSelf());
		return BrilezoController.getController(MainTakeSelfController.class);
	}

	/** a take-self order as the take-self order screen submits it, to be picked up at that time */
	private static OrderInfoData submitted(String name, long bookingTime, String... dishes) {
		// The worker both builds the order with the take-self module key and submits it, so the
		// row is stored the same way the order screen would store it.
		RestaurantWorker worker = CateAppManager.getInstance().getRestaurantWorker();
		OrderInfoData order = worker.createOrderInfoData("selfTake");
		order.setNickname(name);
		order.setTelephone("13900005555");
		order.setBookingTime(new Timestamp(bookingTime));
		CopyOnWriteArrayList<OrderDetailData> details = new CopyOnWriteArrayList<>();
		for (String dish : dishes) {
			// Each dish name must match a product in the take-self product list exactly;
			// findFirst().get() throws NoSuchElementException otherwise, failing the test. Each
			// dish becomes one detail with a count of 1.
			details.add(worker.createOrderDetailDataByProduct(CateSerializableManager.getInstance().findProductList("selfTake").stream()
					.filter(p -> p.getName().equals(dish)).findFirst().get(), "selfTake", 1));
		}
		// Submits under the current staff account, which comes from the login done before the
		// tests.
		fx(() -> worker.takeselfOrderSubmit(order, details, CateSerializableManager.getInstance().getCurStaffAccountData()));
		return order;
	}

	/** selects the order in today's list */
	private static MainTakeSelfController select(OrderInfoData order) {
		// Selecting the today toggle makes the list show today's orders; the order must therefore
		// be booked for today, which inAnHourToday() ensures.
		MainTakeSelfController controller = showTakeSelf();
		fx(() -> ((ToggleButton) node("tbToday")).setSelected(true));
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("listViewTakeSelfOrder");
		// The list fills after the toggle changes, so the test polls until an item with the
		// order's id is present before selecting.
		waitFor(() -> fx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == order.getId())));
		// Matches by id and selects the list's own item, since the object passed in need not be
		// the same instance the list holds.
		fx(() -> orders.getSelectionModel().select(orders.getItems().stream().filter(o -> o.getId() == order.getId()).findFirst().get()));
		return controller;
	}

	/**
	 * Reads the order again by id, so assertions see what handlers wrote and not the in-memory
	 * copy from the test.
	 */
	private static OrderInfoData stored(OrderInfoData order) {
		return db().getOrderInfoTable().findDataById(order.getId());
	}

	private static Node inDialog(String paneName, String fxId) {
		// Looks up a node by its fx:id in the scene of the dialog that the helper returns for that
		// pane name.
		return fx(() -> CateDialogHelper.getInstance().loadDialogDataUrl(paneName).getScene().lookup("#" + fxId));
	}

	/** picks this day and time in the open date-time picker */
	private static void pick(LocalDate date, int hour, int minute) {
		// All three fields are set before onConfirm, so the confirmed value combines the chosen
		// date with that hour and minute.
		fx(() -> {
			((DatePicker) inDialog(DateTimePickerController.PANE_NAME, "datePicker")).setValue(date);
			((Spinner<Integer>) inDialog(DateTimePickerController.PANE_NAME, "spinnerHour")).getValueFactory().setValue(hour);
			((Spinner<Integer>) inDialog(DateTimePickerController.PANE_NAME, "spinnerMinute")).getValueFactory().setValue(minute);
			BrilezoController.getController(DateTimePickerController.class).onConfirm();
		});
	}

	/**
	 * The center button on an unpaid selected order pays it; the wait ends once the stored pay
	 * status is complete, and the re-read row returned carries the trade id later tests use.
	 */
	private static OrderInfoData paid(OrderInfoData order) {
		MainTakeSelfController controller = select(order);
		fx(() -> controller.onButtonCenter());
		waitFor(() -> stored(order).getPayStatus() == ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
		return stored(order);
	}

	@Test
	void newTakeSelfOrder() {
		// Placing a new order starts from the info dialog opened by onOrder, not from submitted().
		MainTakeSelfController controller = showTakeSelf();
		fx(() -> controller.onOrder());
		fx(() -> {
			((TextField) inDialog(InputTakeselfInfoController.PANE_NAME, "textFieldName")).setText("自取周先生");
			((TextField) inDialog(InputTakeselfInfoController.PANE_NAME, "textFieldPhone")).setText("13900006666");
			// Clicking the time field opens the date-time picker that pick() then fills.
			inDialog(InputTakeselfInfoController.PANE_NAME, "textFieldTime").fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0,
					MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null));
		});
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		pick(tomorrow, 12, 30);
		fx(() -> BrilezoController.getController(InputTakeselfInfoController.class).onConfirm());
		// Confirming the info dialog opens the take-self order screen; the product cells are
		// filled afterwards, hence the second wait.
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof TakeselfOrderController);
		waitFor(() -> fx(() -> node("flowContent") != null && ((Pane) node("flowContent")).getChildren().size() > 0));
		fx(() -> {
			for (Node cell : ((Pane) node("flowContent")).getChildren()) {
				// Each product cell keeps its controller as user data; only the cell whose product
				// is named as shown is clicked, adding one line to the order.
				if (((ProductCellController) cell.getUserData()).getItem().getName().equals("红烧排骨"))
					cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false,
							false, false, true, false, false, true, false, false, null));
			}
		});
		fx(() -> BrilezoController.getController(TakeselfOrderController.class).onCommit());
		// Committing returns to the main pane; the new order is then found by the phone number
		// typed into the dialog.
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MainPaneController);
		OrderInfoData order = db().getOrderInfoTable().getAllDataList().stream()
				.filter(o -> "13900006666".equals(o.getTelephone())).findFirst().get();
		assertEquals("selfTake", order.getModuleKey());
		assertEquals("自取周先生", order.getNickname());
		assertEquals(tomorrow + " 12:30", BrilezoUtilsDateTime.date2String(order.getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
		// Exactly one detail row is expected, as only one product cell was clicked.
		assertEquals(1, db().getOrderDetailTable().findDataListByOrderId(order.getId()).size());
		// the screen turns to the day of pickup, where the order waits
		assertTrue(fx(() -> ((ToggleButton) node("tbTomorrow")).isSelected()));
		assertTrue(fx(() -> ((ListView<OrderInfoData>) node("listViewTakeSelfOrder")).getItems().stream()
				.anyMatch(o -> o.getId() == order.getId())));
		// The dish name must show up in the tickets recorded for that printer after the commit.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.202").contains("红烧排骨"));
	}

	@Test
	void checkOutAndReCheckout() {
		OrderInfoData order = submitted("收银吴女士", inAnHourToday(), "红烧排骨", "米饭");
		// Paying the two dishes is expected to store one cash trade whose income is 50.
		OrderInfoData paid = paid(order);
		OrderTradeData trade = db().getOrderTradeTable().findDataById(paid.getTradeId());
		assertEquals("cash", trade.getPayTypeList());
		assertEquals(0, trade.getIncomeAmount().compareTo(new java.math.BigDecimal("50")));
		// a paid order goes to the checkout screen again
		MainTakeSelfController controller = select(order);
		// Pressing the center button again on the now paid order opens the checkout screen with
		// that order first in the current order list.
		fx(() -> controller.onButtonCenter());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CheckoutController);
		assertEquals(order.getId(), CateSerializableManager.getInstance().getCurOrderInfoDatas().get(0).getId());
	}

	@Test
	void pickedUpAndPrinted() {
		OrderInfoData order = paid(submitted("取餐郑先生", inAnHourToday(), "鱼香肉丝"));
		MainTakeSelfController controller = select(order);
		// split with limit -1 keeps trailing empty pieces, so n occurrences of the dish name give
		// n + 1 pieces; the count before printing is compared later.
		int printed = CateTestProgram.ticketsOf("192.168.1.202").split("鱼香肉丝", -1).length;
		fx(() -> controller.onButtonRight());
		// The print count must rise by exactly one over the copy that paid() returned.
		assertEquals(1, stored(order).getPrintCount() - order.getPrintCount());
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.202").split("鱼香肉丝", -1).length > printed);
		// The checkout receipt, recognised by the trade id, is expected in the tickets of a second
		// printer.
		fx(() -> controller.printerChectOutOrder());
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains(String.valueOf(order.getTradeId())));
		// The order is selected again before the left button so that handler acts on it.
		select(order);
		fx(() -> controller.onButtonLeft());
		// After the left button the stored deliver status must be 4 and the order's trade
		// complete.
		assertEquals(4, stored(order).getDeliverStatus());
		assertEquals(ApplicationConfig.TRADE_STATUS_COMPLETE, db().getOrderTradeTable().findDataById(order.getTradeId()).getTradeStatus());
	}

	/** an order placed and paid online, accepted, then cancelled: the money and its dish go back */
	@Test
	void cancelAndRefund() {
		// Passing null keeps the amount the refund dialog offers, which here is the full 32.
		OrderInfoData order = cancelledWithCashRefund(null);
		// The refund completes after the confirm, so the test waits for deliver status 5 and order
		// status 3.
		waitFor(() -> stored(order).getDeliverStatus() == 5 && stored(order).getOrderStatus() == 3);
		assertTrue(db().getOrderRefundTable().getAllDataList().stream()
				.anyMatch(r -> r.getPayType().equals("cash") && r.getRefundFee().compareTo(new java.math.BigDecimal("32")) == 0));
		OrderDetailData dish = db().getOrderDetailTable().findDataListByOrderId(order.getId()).get(0);
		// The cancelled dish keeps its row with count 0 and a cancel count of 1.
		assertEquals(0, dish.getCount());
		assertEquals(1, dish.getCancelCount());
	}

	/** the cashier gives back less than was paid: that amount is refunded and the rest stays taken */
	@Test
	void cancelWithPartRefund() {
		OrderInfoData order = cancelledWithCashRefund("10");
		waitFor(() -> stored(order).getDeliverStatus() == 5 && stored(order).getOrderStatus() == 3);
		// The order's trade id now points at a new trade linked back to the original through
		// oldTradeId.
		OrderTradeData refund = db().getOrderTradeTable().findDataById(stored(order).getTradeId());
		assertEquals(order.getTradeId(), refund.getOldTradeId());
		// Of 32 paid and 10 given back, 22 stays as income on the new trade; the refund row for 10
		// is tied to that trade id.
		assertEquals(0, refund.getIncomeAmount().compareTo(new java.math.BigDecimal("22")));
		assertTrue(db().getOrderRefundTable().getAllDataList().stream()
				.anyMatch(r -> r.getTradeId() == refund.getId() && r.getPayType().equals("cash") && r.getRefundFee().compareTo(new java.math.BigDecimal("10")) == 0));
	}

	/** an order placed and paid online, accepted, then cancelled with a cash refund of the amount typed (null: the amount offered) */
	static OrderInfoData cancelledWithCashRefund(String amount) {
		// The left button first accepts the online order, then onCancelOrder opens the refund
		// dialog.
		OrderInfoData order = TakeoutJobsTest.pushedOnline("selfTake", "1001x1");
		MainTakeSelfController controller = select(order);
		fx(() -> controller.onButtonLeft());
		fx(() -> controller.onCancelOrder());
		fx(() -> {
			((ToggleButton) inDialog("dialog/takeself_refund_methods", "tbCashRefund")).setSelected(true);
			if (amount != null)
				((TextFieldLabelPane) inDialog("dialog/takeself_refund_methods", "flAmount")).getTextField().setText(amount);
			// Returns without waiting; callers wait for the statuses the refund sets.
			BrilezoController.getController(TakeselfRefundMethodsController.class).onConfirm();
		});
		return order;
	}

	@Test
	void findByScan() {
		OrderInfoData order = paid(submitted("扫码陈先生", inAnHourToday(), "米饭"));
		MainTakeSelfController controller = showTakeSelf();
		fx(() -> controller.scanFound());
		// the scanner types the order number and ends it with Enter
		fx(() -> {
			javafx.scene.Scene scene = CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfScanFoundOrderController.PANE_NAME).getScene();
			// The order id is sent one character at a time as typed keys, ending with a carriage
			// return, all fired at the scan dialog's root.
			for (char c : (order.getId() + "\r").toCharArray())
				javafx.event.Event.fireEvent(scene.getRoot(), new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED,
						false, false, false, false));
		});
		// The found-order dialog appears after the scan is handled, so the test waits until its
		// controller exists and its dialog is showing.
		waitFor(() -> fx(() -> BrilezoController.getController(TakeselfFoundTheOrderController.class) != null
				&& BrilezoController.getController(TakeselfFoundTheOrderController.class).getBrilezoDialog().isShowing()));
		fx(() -> BrilezoController.getController(TakeselfFoundTheOrderController.class).onConfirmTake());
		// Confirming pickup from the found-order dialog stores the same deliver status 4 as the
		// left button does.
		assertEquals(4, stored(order).getDeliverStatus());
	}

	@Test
	void extendPickupTime() {
		OrderInfoData order = submitted("延期褚先生", inAnHourToday(), "米饭");
		MainTakeSelfController controller = select(order);
		// Extension opens the date-time picker; the picked day and time become the new booking
		// time.
		fx(() -> controller.onExtension());
		LocalDate later = LocalDate.now().plusDays(2);
		pick(later, 18, 0);
		assertEquals(later + " 18:00", BrilezoUtilsDateTime.date2String(stored(order).getBookingTime().getTime(), "yyyy-MM-dd HH:mm"));
	}

	/** with no order chosen the page offers no order actions; choosing an order brings its actions back */
	@Test
	void noOrderChosen() {
		OrderInfoData order = submitted("空选杨先生", inAnHourToday(), "米饭");
		showTakeSelf();
		// A date thirty days ahead has no orders, so the list empties and the right-hand area
		// holds no left action button.
		fx(() -> ((DatePicker) node("datePickerOrder")).setValue(LocalDate.now().plusDays(30)));
		assertTrue(fx(() -> ((ListView<?>) node("listViewTakeSelfOrder")).getItems().isEmpty()));
		assertNull(fx(() -> ((Parent) node("vboxRight")).lookup("#buttonTakeSelfLeft")));
		// off today's toggle, so that select() turning to today reloads the list
		fx(() -> ((ToggleButton) node("tbTomorrow")).setSelected(true));
		select(order);
		Button left = (Button) fx(() -> ((Parent) node("vboxRight")).lookup("#buttonTakeSelfLeft"));
		assertTrue(fx(() -> left.isVisible()));
		assertEquals("确认取餐", fx(() -> left.getText()));
	}

	@Test
	void futureOrders() {
		// Booked three days ahead, which puts the order under the three-days toggle and out of
		// today's list.
		OrderInfoData order = submitted("预订卫女士", System.currentTimeMillis() + 3 * DAY, "米饭");
		showTakeSelf();
		fx(() -> ((ToggleButton) node("tbThreeDaysFromNow")).setSelected(true));
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("listViewTakeSelfOrder");
		waitFor(() -> fx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == order.getId())));
		// The label tied to the three-days toggle must be visible while that toggle is selected.
		assertTrue(fx(() -> ((Label) node("labelThreeDaysFromNow")).isVisible()));
		fx(() -> ((ToggleButton) node("tbToday")).setSelected(true));
		// Switching back to today drops the order from the list.
		assertTrue(fx(() -> orders.getItems().stream().noneMatch(o -> o.getId() == order.getId())));
	}

	/** an unpaid order can't be picked up, and a cancelled one can't be put off */
	@Test
	void pickupNeedsPayment() {
		OrderInfoData order = submitted("未付蒋先生", inAnHourToday(), "米饭");
		MainTakeSelfController controller = select(order);
		// On an unpaid order the left button leaves the deliver status at 2.
		fx(() -> controller.onButtonLeft());
		assertEquals(2, stored(order).getDeliverStatus());
		long booked = stored(order).getBookingTime().getTime();
		// Cancels the stored order directly through the worker, with null as its second argument,
		// rather than through the screen.
		fx(() -> CateAppManager.getInstance().getRestaurantWorker().cancelOrder(stored(order), null));
		select(order);
		fx(() -> controller.onExtension());
		// For the cancelled order, extension must not open the picker, and the booking time saved
		// before stays unchanged.
		assertTrue(fx(() -> BrilezoController.getController(DateTimePickerController.class) == null
				|| !BrilezoController.getController(DateTimePickerController.class).getBrilezoDialog().isShowing()));
		assertEquals(booked, stored(order).getBookingTime().getTime());
	}
}
