/*
 * Drives the cashier's takeout screen the way a cashier would and checks orders, trades, order
 * details and printed tickets. Orders come in two ways: submitted() keys one in through the
 * restaurant worker, which accepts it at once, while pushedOnline() has the stub cloud build an
 * online order and pushes it to the connected clients, where it waits to be accepted. press()
 * selects an order and fires a screen button in one FX call, and answerOk() confirms the alert
 * that some buttons raise. pushedOnline, press, returnOne, cancel and answerOk are package-visible
 * so other job tests can reuse them; TakeSelfJobsTest uses pushedOnline.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.ConfirmTakeoutOrderDialog;
import info.brilezo.cate.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.cate.controller.dialog.TakeoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.WebViewDialogController;
import info.brilezo.cate.controller.flowcell.ProductCellController;
import info.brilezo.cate.controller.main.MainTakeoutController;
import info.brilezo.cate.controller.order.TakeoutOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;
import info.brilezo.stubs.cloud.CloudShop;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** K1–K6: takeout orders on the cashier's takeout screen. */
@SuppressWarnings("unchecked")
class TakeoutJobsTest {

	@BeforeAll
	static void login() {
		CateTestProgram.login("dianzhang", "123456");
	}

	@AfterAll
	static void home() {
		CateTestProgram.home();
	}

	@AfterEach
	void closeDialogs() {
		CateTestProgram.closeDialogs();
	}

	/**
	 * The main pane comes first, then the takeout page, then buttonOnDuty, each in its own FX
	 * call, and the controller is fetched after all three.
	 */
	static MainTakeoutController showTakeout() {
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> BrilezoController.getController(MainPaneController.class).initTakeout());
		fx(() -> BrilezoController.getController(MainTakeoutController.class).buttonOnDuty());
		return BrilezoController.getController(MainTakeoutController.class);
	}

	/** a takeout order the cashier keyed in, as the order screen's confirm dialog submits it (accepted at once) */
	static OrderInfoData submitted(String name, String... dishes) {
		RestaurantWorker worker = CateAppManager.getInstance().getRestaurantWorker();
		// The phone and address are fixed here, so orders from this helper can be told apart from
		// the ones other tests key in only by nickname.
		OrderInfoData order = worker.createOrderInfoData("takeOut");
		order.setNickname(name);
		order.setTelephone("13800001111");
		order.setAddress("人民路 18 号");
		CopyOnWriteArrayList<OrderDetailData> details = new CopyOnWriteArrayList<>();
		for (String dish : dishes) {
			// the same dish again is one more of its line
			OrderDetailData same = details.stream().filter(d -> d.getProductName().equals(dish)).findFirst().orElse(null);
			if (same != null) {
				// A repeated dish raises the count on its existing line and recomputes that line's
				// amount, so ("米饭", "米饭") gives one line of count 2.
				same.plusCount();
				same.setTrueAmount();
				continue;
			}
			// A dish name missing from the takeOut product list makes get() throw
			// NoSuchElementException.
			details.add(worker.createOrderDetailDataByProduct(CateSerializableManager.getInstance().findProductList("takeOut").stream()
					.filter(p -> p.getName().equals(dish)).findFirst().get(), "takeOut", 1));
		}
		// The empty last argument is passed through to takeoutOrderSubmit unchanged.
		fx(() -> worker.takeoutOrderSubmit(order, details, CateSerializableManager.getInstance().getCurStaffAccountData(), ""));
		return order;
	}

	/** a takeout order a customer placed and paid online, as the cloud pushes it (4001), waiting to be accepted */
	static OrderInfoData pushedOnline(String moduleKey, String items) {
		// wanted in 30 minutes, but still today, so that the order is in today's list
		long minutes = Math.min(30, java.time.Duration.between(java.time.LocalDateTime.now(), java.time.LocalDate.now().plusDays(1).atStartOfDay()).toMinutes() - 1);
		JSONObject data = fx(() -> {
			// onlineOrder is a private static method of the stub cloud server, reached by
			// reflection and called with the shop and the same arguments a command line would give
			// it.
			java.lang.reflect.Method order = Class.forName("info.brilezo.stubs.cloud.CloudServer")
					.getDeclaredMethod("onlineOrder", CloudShop.class, String[].class);
			order.setAccessible(true);
			return (JSONObject) order.invoke(null, CateTestProgram.shop(), new String[] {"order", moduleKey, "-", items, String.valueOf(minutes)});
		});
		// The first sync-list entry of the returned data holds the order, whose id the client will
		// store it under.
		JSONObject order = data.getJSONArray("syncList").getJSONObject(0).getJSONObject("order");
		// Only clients with a level above zero receive the 4001 push of the whole data.
		for (BrilezoServerWorker worker : CateTestProgram.cloud().getAllClients())
			if (worker.getLevel() > 0)
				worker.writeJsonDataSafe(new BrilezoSocketData<JSONObject>().setAction(4001).setData(data));
		// The client stores the order asynchronously, so this polls until the row exists and then
		// returns the stored row.
		waitFor(() -> db().getOrderInfoTable().findDataById(order.getLongValue("id")) != null);
		return db().getOrderInfoTable().findDataById(order.getLongValue("id"));
	}

	/** selects the order in the takeout list and presses the button in one go: each change of an order reloads the list */
	static void press(OrderInfoData order, String fxId) {
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("lvTakoutOrder");
		// The order may reach the list only after a reload, so selection waits until its id
		// appears.
		waitFor(() -> fx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == order.getId())));
		fx(() -> {
			// Selection and button press share one FX call, so no list reload can drop the
			// selection in between.
			orders.getSelectionModel().select(orders.getItems().stream().filter(o -> o.getId() == order.getId()).findFirst().get());
			((Button) node(fxId)).fire();
		});
	}

	private static OrderInfoData stored(OrderInfoData order) {
		// This is a fresh database read, so assertions see the state after the last press.
		return db().getOrderInfoTable().findDataById(order.getId());
	}

	private static DialogPane alert() {
		// This returns the first showing window whose scene holds a dialog pane, or null when none
		// is open yet; answerOk() polls until it is non-null.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window.getScene() != null && window.getScene().lookup(".dialog-pane") instanceof DialogPane)
				return (DialogPane) window.getScene().lookup(".dialog-pane");
		}
		return null;
	}

	/** 退菜: one of the dish returned through the order's return dialog */
	static void returnOne(OrderInfoData order, String dishName) {
		press(order, "buttonReturn");
		// The dialog's order list and the dish name go to the checkout tests' helper, and the
		// return is then confirmed in the takeout return dialog.
		CheckoutJobsTest.returnOne((ListView<OrderDetailData>) inDialog(TakeoutOrderFoodBackController.PANE_NAME, "listViewOrder"), dishName);
		fx(() -> BrilezoController.getController(TakeoutOrderFoodBackController.class).onConfirm());
	}

	/** 取消订单, confirmed */
	static void cancel(OrderInfoData order) {
		press(order, "buttonCancel");
		answerOk();
		// The cancellation is stored asynchronously, so this waits for deliver status 5, the same
		// status the take-self refund test waits for.
		waitFor(() -> stored(order).getDeliverStatus() == 5);
	}

	static void answerOk() {
		waitFor(() -> fx(() -> alert() != null));
		// The OK button is fired directly, as a click would.
		fx(() -> ((Button) alert().lookupButton(ButtonType.OK)).fire());
	}

	private static Node inDialog(String paneName, String fxId) {
		return fx(() -> CateDialogHelper.getInstance().loadDialogDataUrl(paneName).getScene().lookup("#" + fxId));
	}

	private static int count(String text, String part) {
		// split with limit -1 keeps trailing empty pieces, so the length minus one is exactly the
		// number of matches: "aXbX" on "X" gives 3 pieces and a count of 2; part is read as a
		// regular expression.
		return text.split(part, -1).length - 1;
	}

	@Test
	void newTakeoutOrder() {
		showTakeout();
		// The new-order button is found among the main stage's buttons by its text from the
		// resource bundle, so the search follows the current locale.
		fx(() -> ((Button) CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".button").stream()
				.filter(n -> n instanceof Button && ((Button) n).getText().equals(
						CateAppManager.getInstance().getResourceBundle().getString("button_new_takeout_order")))
				.findFirst().get()).fire());
		fx(() -> {
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiCustomerPhone")).getTextField().setText("13800002222");
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiShippingFee")).getTextField().setText("5");
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiCustomerName")).getTextField().setText("外卖张先生");
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiShippingAddress")).getTextField().setText("解放路 9 号");
			// Phone, fee, name and address are all set before confirm runs in the same FX call.
			BrilezoController.getController(InputTakeoutInfoDialog.class).onConfirm();
		});
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof TakeoutOrderController);
		// the customer entered first stays on the order
		assertEquals("外卖张先生:13800002222", fx(() -> ((Label) node("lbCustomerAndPhone")).getText()));
		waitFor(() -> fx(() -> node("flowContent") != null && ((Pane) node("flowContent")).getChildren().size() > 0));
		fx(() -> {
			for (Node cell : ((Pane) node("flowContent")).getChildren()) {
				if (((ProductCellController) cell.getUserData()).getItem().getName().equals("红烧排骨"))
					cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false,
							false, false, true, false, false, true, false, false, null));
			}
		});
		// One click on the dish cell puts exactly one line on the order being built.
		assertEquals(1, fx(() -> ((ListView<?>) node("listViewOrderInfo")).getItems().size()));
		// Checkout opens the confirmation dialog, and confirming it submits the order and returns
		// to the main pane.
		fx(() -> BrilezoController.getController(TakeoutOrderController.class).onCheckout(null));
		fx(() -> BrilezoController.getController(ConfirmTakeoutOrderDialog.class).onConfirm());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof MainPaneController);
		OrderInfoData order = db().getOrderInfoTable().getAllDataList().stream()
				.filter(o -> "13800002222".equals(o.getTelephone())).findFirst().get();
		assertEquals("takeOut", order.getModuleKey());
		assertEquals("外卖张先生", order.getNickname());
		// A keyed-in order is accepted at once, with deliver status 2, where a pushed one starts
		// at 1.
		assertEquals(2, order.getDeliverStatus());
		OrderTradeData trade = db().getOrderTradeTable().findDataById(order.getTradeId());
		// The trade's payable amount includes the shipping fee typed into the dialog, and the test
		// later expects the list detail to show the same 53.00.
		assertEquals(0, trade.getPayableAmount().compareTo(new java.math.BigDecimal("53")));
		assertEquals(1, db().getOrderDetailTable().findDataListByOrderId(order.getId()).size());
		// The printed ticket naming the customer arrives asynchronously, so the test polls for it.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("外卖张先生"));
		// the takeout list's detail shows the total the confirmation showed
		showTakeout();
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("lvTakoutOrder");
		waitFor(() -> fx(() -> orders.getItems().stream().anyMatch(o -> o.getId() == order.getId())));
		fx(() -> orders.getSelectionModel().select(orders.getItems().stream().filter(o -> o.getId() == order.getId()).findFirst().get()));
		// The total label shows two decimals.
		assertEquals("53.00", fx(() -> ((Label) node("lbTotalPrice")).getText()));
	}

	@Test
	void acceptPrintAndReprint() {
		OrderInfoData order = pushedOnline("takeOut", "1001x1");
		assertEquals(1, order.getDeliverStatus());
		showTakeout();
		// The receipt's number line joins a fixed label with the order id, so counting it finds
		// only this order's tickets.
		String number = "单号：" + order.getId();
		int printed = count(CateTestProgram.ticketsOf("192.168.1.201"), number);
		// On a waiting order the left button accepts it, which sets deliver status 2 and prints a
		// takeout ticket.
		press(order, "btnTakeoutLeft");
		assertEquals(2, stored(order).getDeliverStatus());
		waitFor(() -> count(CateTestProgram.ticketsOf("192.168.1.201"), number) > printed);
		assertTrue(CateTestProgram.ticketsOf("192.168.1.201").contains("外卖单"));
		int again = count(CateTestProgram.ticketsOf("192.168.1.201"), number);
		// On an order already accepted, the same button prints again, so the count must grow past
		// its value just before.
		press(order, "btnTakeoutLeft");
		waitFor(() -> count(CateTestProgram.ticketsOf("192.168.1.201"), number) > again);
	}

	@Test
	void deliverAndFinish() {
		OrderInfoData order = submitted("配送王先生", "米饭");
		showTakeout();
		// Starting delivery sets deliver status 6, and the centre button then finishes the order
		// with status 4 and a complete order status.
		press(order, "btnTakeoutStartDelivery");
		assertEquals(6, stored(order).getDeliverStatus());
		press(order, "btnTakeoutCenter");
		assertEquals(4, stored(order).getDeliverStatus());
		assertEquals(ApplicationConfig.ORDER_STATUS_COMPLETE, stored(order).getOrderStatus());
	}

	@Test
	void rejectAndCancel() {
		OrderInfoData waiting = pushedOnline("takeOut", "1007x1");
		OrderInfoData accepted = submitted("取消钱女士", "米饭");
		showTakeout();
		// The right button rejects a waiting online order only after the alert is confirmed,
		// giving deliver status 3, a cancelled order and a refused trade.
		press(waiting, "btnTakeoutRight");
		answerOk();
		waitFor(() -> stored(waiting).getDeliverStatus() == 3);
		assertEquals(ApplicationConfig.ORDER_STATUS_CANCEL, stored(waiting).getOrderStatus());
		assertEquals(ApplicationConfig.TRADE_STATUS_REFUSE, db().getOrderTradeTable().findDataById(waiting.getTradeId()).getTradeStatus());
		// Cancelling an accepted order cancels its trade instead of marking it refused.
		cancel(accepted);
		assertEquals(ApplicationConfig.TRADE_STATUS_CANCEL,
				db().getOrderTradeTable().findDataById(accepted.getTradeId()).getTradeStatus());
		// neither order sold its dishes: they are booked as returned, as a take-self refund books them
		for (OrderInfoData order : new OrderInfoData[] {waiting, accepted})
			assertTrue(db().getOrderDetailTable().findDataListByOrderId(order.getId()).stream().allMatch(d -> d.getCount() == 0 && d.getCancelCount() == 1));
	}

	@Test
	void returnDishes() {
		// one of two on a one-line order
		OrderInfoData order = submitted("退菜孙先生", "米饭", "米饭");
		showTakeout();
		returnOne(order, "米饭");
		OrderDetailData rice = db().getOrderDetailTable().findDataListByOrderId(order.getId()).stream()
				.filter(d -> d.getProductName().equals("米饭")).findFirst().get();
		// Returning one of the two leaves count 1 and cancel count 1 on the same line rather than
		// splitting it.
		assertEquals(1, rice.getCount());
		assertEquals(1, rice.getCancelCount());
		// the unpaid trade and the order's 合计 follow
		assertEquals(0, new java.math.BigDecimal("2").compareTo(db().getOrderTradeTable().findDataById(order.getTradeId()).getIncomeAmount()));
		ListView<OrderInfoData> orders = (ListView<OrderInfoData>) node("lvTakoutOrder");
		// The list reloaded after the return, so the order is selected again before its total is
		// read.
		fx(() -> orders.getSelectionModel().select(orders.getItems().stream().filter(o -> o.getId() == order.getId()).findFirst().get()));
		assertEquals("2.00", fx(() -> ((Label) node("lbTotalPrice")).getText()));
	}

	@Test
	void platformPage() {
		showTakeout();
		fx(() -> BrilezoController.getController(MainTakeoutController.class).onMt());
		WebView page = (WebView) inDialog(WebViewDialogController.PANE_NAME, "wvContent");
		// The page counts as ready only when it has loaded from that path and its script has
		// defined window.mtOperator; receiveOrder fails before then.
		waitFor(() -> fx(() -> page.getEngine().getLocation().endsWith("data/html/takeout.html")
				&& "object".equals(page.getEngine().executeScript("typeof window.mtOperator"))));
		// the frame shows the platform's page at the address the cloud hands over
		waitFor(() -> fx(() -> page.getEngine().executeScript("myIframe.contentWindow.location.href").toString())
				.endsWith(new java.io.File("data/html/takeout.html").getAbsolutePath()));
		// an order the platform's page hands over: stored as an accepted takeout order and printed
		fx(() -> page.getEngine().executeScript("mtOperator.receiveOrder('{\"orderId\":8800123,\"total\":40,\"shippingFee\":4,"
				+ "\"payType\":2,\"dinnersNumber\":1,\"caution\":\"\",\"recipientName\":\"平台周女士\",\"recipientPhone\":\"13800003333\","
				+ "\"recipientAddress\":\"中山路 1 号\",\"detail\":[{\"app_food_code\":\"1003\",\"sku_id\":\"\",\"food_name\":\"红烧排骨\","
				+ "\"quantity\":1,\"price\":36,\"box_price\":0,\"box_num\":0,\"unit\":\"份\",\"food_property\":\"\"}]}')"));
		OrderInfoData order = db().getOrderInfoTable().findDataByMTOrderId(8800123);
		assertEquals("平台周女士", order.getNickname());
		// A platform order is stored already accepted, with deliver status 2, and printed on the
		// receipt printer.
		assertEquals(2, order.getDeliverStatus());
		assertEquals("红烧排骨", db().getOrderDetailTable().findDataListByOrderId(order.getId()).get(0).getProductName());
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains("平台周女士"));
		// Back closes the web view dialog so later tests start from the takeout page.
		fx(() -> BrilezoController.getController(WebViewDialogController.class).onBack());
	}

	/** the customer's phone must be a mobile number: the dialog stays open and no order is started */
	@Test
	void customerPhoneChecked() {
		showTakeout();
		// The current takeout order is cleared first, so the null check at the end shows that
		// confirming started no order.
		fx(() -> CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null));
		// The info dialog is shown directly rather than through the new-order button.
		fx(() -> CateDialogHelper.getInstance().loadDialogDataUrl("dialog/input_takeout_info").show());
		fx(() -> {
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiCustomerPhone")).getTextField().setText("12345678901");
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiCustomerName")).getTextField().setText("号码错");
			((BrilezoLabelField) inDialog("dialog/input_takeout_info", "lfiShippingAddress")).getTextField().setText("解放路 9 号");
			BrilezoController.getController(InputTakeoutInfoDialog.class).onConfirm();
		});
		assertTrue(fx(() -> BrilezoController.getController(InputTakeoutInfoDialog.class).getBrilezoDialog().isShowing()));
		assertEquals(null, CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData());
	}
}
