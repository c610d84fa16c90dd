/*
 * Tests the fast-food screen (shop setting onlineMethod 3) end to end: adding dishes, editing
 * lines, property dialogs, coupons and discounts, cash, member and credit payment, the order
 * records with reprint and re-checkout, and dish returns. The shop setting is switched to 3 before
 * all tests and restored afterwards. Leftover fast-food orders are cancelled first so the screen
 * opens on a new order. Each test opens the screen with showFastFood, drives it through the
 * controller methods and dialog nodes, and checks the stored order, trade and ticket data. pay()
 * carries out the checkout, working around the checkout key's and the confirmation's press limits.
 * Dialogs left open by a failed test are closed after each test.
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
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.flowcell.ProductFastFoodCellController;
import info.brilezo.cate.controller.flowcell.PropertyMethodDialogCellNewController;
import info.brilezo.cate.controller.dialog.CheckoutDiscountCouponController;
import info.brilezo.cate.controller.dialog.CheckoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.ChooseRefundMethod;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.FindDebtorController;
import info.brilezo.cate.controller.dialog.CouponPaperController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.FastFoodWeighProductController;
import info.brilezo.cate.controller.dialog.MemberPayController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneController;
import info.brilezo.cate.controller.dialog.PropertyMethodPaneNewController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.controller.flowcell.CouponCellController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductPropertyData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.view.LabelTextFieldLabelPane;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** F1–F7: the fast-food screen (shop setting onlineMethod 3) from adding dishes to the order records. */
@SuppressWarnings("unchecked")
class FastFoodJobsTest {

	/**
	 * The shop's setting before this class ran; setOnlineMethod puts it back after the last test
	 * and during closedPropertyDialogsLeaveLines.
	 */
	private static int onlineMethod;

	@BeforeAll
	static void fastFoodShop() {
		// The manager account is logged in for every test of this class.
		CateTestProgram.login("dianzhang", "123456");
		onlineMethod = setOnlineMethod(3);
		// fast-food orders other classes left unpaid are not this class's to check out
		for (OrderInfoData order : db().getOrderInfoTable().findDataByFastFood()) {
			// Leftover fast-food orders are cancelled and re-checkout flags cleared, so
			// showFastFood does not open one of them.
			order.setOrderStatus(ApplicationConfig.ORDER_STATUS_CANCEL);
			db().getOrderInfoTable().update(order);
		}
		for (OrderInfoData order : db().getOrderInfoTable().findDataByFastFoodRecheckout()) {
			order.setIsReCheckout(CateTableData.FALSE);
			db().getOrderInfoTable().update(order);
		}
	}

	@AfterAll
	static void back() {
		// Restores the shop setting and returns the program to its home screen for the classes
		// that run after this one.
		setOnlineMethod(onlineMethod);
		CateTestProgram.home();
	}

	/** closes what a failed test left open */
	@AfterEach
	void closeDialogs() {
		CateTestProgram.closeDialogs();
	}

	/** the shop setting as a cloud sync stores and reads it; answers the value it replaced */
	private static int setOnlineMethod(int method) {
		// Writes the setting both to the table and to the in-memory copy the program reads, so the
		// change takes effect without a sync; returns the old value.
		SubbranchSettingData setting = db().getSubbranchSettingTable().getFirstData();
		int old = setting.getOnlineMethod();
		setting.setOnlineMethod(method);
		db().getSubbranchSettingTable().initOrUpdate(setting);
		CateSerializableManager.getInstance().setCurSubbranchSettingData(setting);
		return old;
	}

	/** the eat button's pane for onlineMethod 3, shown in the main pane as its side navigation shows it */
	private static MainFastFoodController showFastFood() {
		// Goes to the main pane, sets it up for eat-in, and puts the fast-food pane in its centre
		// as the side navigation would.
		fx(() -> CateAppManager.getInstance().go2MainPane());
		fx(() -> BrilezoController.getController(MainPaneController.class).initEat());
		// a new order each time: what the last test left unpaid is not kept
		CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
		fx(() -> CateAppManager.getInstance().changePane(MainFastFoodController.PANE_NAME,
				pane -> ((BorderPane) BrilezoController.loadPane(MainPaneController.PANE_NAME)).setCenter(pane)));
		MainFastFoodController controller = BrilezoController.getController(MainFastFoodController.class);
		// Ready once the order number label shows digits and the product grid has cells; both are
		// filled after the pane loads.
		waitFor(() -> fx(() -> orderNumber() != 0 && ((Pane) node("flowProduct")).getChildren().size() > 0));
		return controller;
	}

	@SuppressWarnings("unchecked")
	private static ListView<OrderDetailData> lines() {
		return (ListView<OrderDetailData>) node("lvProduct");
	}

	private static long orderNumber() {
		// Keeps only the digits of the label; a label with none gives 0, which showFastFood treats
		// as not loaded yet.
		String text = ((Label) node("lbOrderNum")).getText().replaceAll("\\D", "");
		return text.isEmpty() ? 0 : Long.parseLong(text);
	}

	private static void click(Node node) {
		// A synthetic primary single click, as the product and coupon cells expect.
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false,
				false, false, true, false, false, true, false, false, null));
	}

	/** taps the product's cell */
	private static void addProduct(String name) {
		fx(() -> {
			for (Node cell : ((Pane) node("flowProduct")).getChildren()) {
				// Each cell's user data is its controller; the first cell whose product name
				// matches is clicked, and no match fails the test.
				if (((ProductFastFoodCellController) cell.getUserData()).getItem().getName().equals(name)) {
					click(cell);
					return;
				}
			}
			throw new AssertionError("no cell for " + name);
		});
	}

	private static void pay(String amount) {
		pay(amount, false);
	}

	/** enters the amount, presses checkout and confirms, each until taken (the key takes one press in 3 s, its confirmation one in 5 s); a refund goes back in cash */
	private static void pay(String amount, boolean refund) {
		// Sets the amount and fires checkout, repeating until the confirmation dialog is open,
		// then confirms until it closes.
		waitFor(() -> fx(() -> {
			((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText(amount);
			((Button) node("btnCheckout")).fire();
			return BrilezoController.getController(CheckoutInfoConfirmController.class) != null
					&& BrilezoController.getController(CheckoutInfoConfirmController.class).getBrilezoDialog().isShowing();
		}));
		waitFor(() -> fx(() -> {
			BrilezoController.getController(CheckoutInfoConfirmController.class).onConfirm();
			return !BrilezoController.getController(CheckoutInfoConfirmController.class).getBrilezoDialog().isShowing();
		}));
		if (refund)
			fx(() -> BrilezoController.getController(ChooseRefundMethod.class).onConfirm());
		// after a checkout the screen goes back to the main pane and starts a new order
		waitFor(() -> CateSerializableManager.getInstance().isNeedRefreshCheckout());
		fx(() -> null);
	}

	/** the node with that fx:id in the named dialog */
	private static Node inDialog(String paneName, String fxId) {
		// Looks up a node by fx:id in the named dialog's scene.
		return fx(() -> CateDialogHelper.getInstance().loadDialogDataUrl(paneName).getScene().lookup("#" + fxId));
	}

	/** types into the search field and presses Enter, as a scanner does */
	private static void search(String text) {
		fx(() -> {
			// Enter on the search field adds the product whose code matches, as a barcode scanner
			// would.
			TextField search = (TextField) node("tfProductSearch");
			search.setText(text);
			search.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
		});
	}

	private static OrderDetailData line(String name) {
		// Lines marked back-temp are skipped; a missing name fails the test.
		return fx(() -> lines().getItems().stream().filter(l -> l.getProductName().equals(name) && !l.isBackTemp())
				.findFirst().orElseThrow(() -> new AssertionError("no line " + name)));
	}

	/** the open alert or text-input dialog, or null */
	private static DialogPane alert() {
		// Looks through all open windows for one whose scene holds a dialog pane; returns null
		// when none is open.
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && window.getScene() != null && window.getScene().lookup(".dialog-pane") instanceof DialogPane)
				return (DialogPane) window.getScene().lookup(".dialog-pane");
		}
		return null;
	}

	/** waits for the alert, types the text into it when it asks for one, and presses OK */
	private static void answer(String text) {
		// With a null text only OK is pressed, for alerts that ask nothing.
		waitFor(() -> fx(() -> alert() != null));
		fx(() -> {
			DialogPane pane = alert();
			if (text != null)
				((TextField) pane.lookup(".text-field")).setText(text);
			((Button) pane.lookupButton(ButtonType.OK)).fire();
		});
	}

	private static void assertMoney(String expected, BigDecimal actual) {
		// Expected is given two decimals and actual is rounded half-up to two, so 76 matches
		// 76.0000 and equals does not fail on scale.
		assertEquals(new BigDecimal(expected).setScale(2), actual.setScale(2, java.math.RoundingMode.HALF_UP));
	}

	/** presses the main window's button that shows this text of the bundle */
	private static void press(String key) {
		// The button's text comes from the resource bundle key, so the test works in whatever
		// language the bundle holds.
		String text = CateAppManager.getInstance().getResourceBundle().getString(key);
		fx(() -> ((Button) CateAppManager.getInstance().getMainStage().getScene().getRoot().lookupAll(".button").stream()
				.filter(n -> n instanceof Button && text.equals(((Button) n).getText())).findFirst().get()).fire());
	}

	/** checks out a new order of these dishes in cash, answers its trade */
	private static OrderTradeData paidOrder(String... dishes) throws Exception {
		// Pays 100 in cash and waits until the order has a trade; IncludeDelete still finds the
		// order once it is no longer current.
		showFastFood();
		long orderId = fx(() -> orderNumber());
		for (String dish : dishes)
			addProduct(dish);
		pay("100");
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		return db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
	}

	/** opens the order records from the fast-food screen and puts the trade back for checkout */
	@SuppressWarnings("unchecked")
	private static void reCheckout(OrderTradeData trade) {
		// Opens the records, waits for the trade to be listed, selects it, presses re-checkout and
		// answers the alert with OK; status 4 shows the trade was reopened.
		fx(() -> BrilezoController.getController(MainFastFoodController.class).onAllOrder());
		ListView<OrderTradeData> trades = (ListView<OrderTradeData>) node("listviewEatInTrade");
		waitFor(() -> fx(() -> trades.getItems().stream().anyMatch(t -> t.getId() == trade.getId())));
		fx(() -> trades.getSelectionModel().select(trades.getItems().stream().filter(t -> t.getId() == trade.getId()).findFirst().get()));
		press("re_checkout");
		answer(null);
		waitFor(() -> db().getOrderTradeTable().findDataById(trade.getId()).getTradeStatus() == 4);
	}

	private static BigDecimal money(String value) {
		return new BigDecimal(value);
	}

	@Test
	void payAndCheckOut() throws Exception {
		showFastFood();
		long orderId = fx(() -> orderNumber());
		addProduct("宫保鸡丁");
		addProduct("扬州炒饭");
		addProduct("扬州炒饭");
		// The second 扬州炒饭 adds to its line, so three dishes make two lines.
		assertEquals(2, fx(() -> lines().getItems().size()));
		pay("100");
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		OrderInfoData order = db().getOrderInfoTable().findDataByIdIncludeDelete(orderId);
		assertEquals(CateTableData.FALSE, order.getIsDelete());
		assertEquals(3, order.getProductCount());
		OrderTradeData trade = db().getOrderTradeTable().findDataById(order.getTradeId());
		// 32 for 宫保鸡丁 plus 2 × 22 is 76, and 100 paid gives 24 change.
		assertMoney("76", trade.getIncomeAmount());
		assertMoney("24", trade.getChangeAmount());
		ArrayList<OrderTradeDetailData> details = db().getOrderTradeDetailTable().findDataByTradeId(trade.getId());
		assertEquals("cash", details.get(0).getPayType());
		assertMoney("76", details.get(0).getAmount());
		assertEquals(2, db().getOrderDetailTable().findDataListByOrderId(orderId).size());
		// The checkout ticket is polled for the order number, since printing follows the save.
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").contains(String.valueOf(orderId)));
		assertTrue(CateTestProgram.ticketsOf("192.168.1.201").contains("结账单"));
		// the next order is a fresh one
		showFastFood();
		// showFastFood requests a refresh, so the number shown now must belong to another order.
		assertTrue(fx(() -> orderNumber()) != orderId);
	}

	@Test
	void addProducts() throws Exception {
		showFastFood();
		// search by code, Enter adds the one product found
		search("YXRS");
		assertEquals(1, fx(() -> lines().getItems().size()));
		// time-priced: the price is asked for
		search("SJXY");
		fx(() -> {
			((TextField) inDialog(InputProductTimePriceController.PANE_NAME, "tfPrice")).setText("88.5");
			BrilezoController.getController(InputProductTimePriceController.class).onConfirm();
		});
		assertMoney("88.50", line("时价鲜鱼").getAmountWithPrivilege());
		// weighed: the scale's reading comes into the weighing dialog
		CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "COM3").saveConfig();
		CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
		java.nio.file.Path scale = java.nio.file.Paths.get("data/cache/com/COM3.scale.txt");
		java.nio.file.Files.createDirectories(scale.getParent());
		// The reading the weighing dialog is expected to show.
		java.nio.file.Files.write(scale, "0.75".getBytes());
		try {
			search("CZDX");
			waitFor(() -> fx(() -> ((Label) inDialog(FastFoodWeighProductController.PANE_NAME, "lbWeigh")).getText().startsWith("0.75")));
			fx(() -> BrilezoController.getController(FastFoodWeighProductController.class).onSure());
		} finally {
			java.nio.file.Files.delete(scale);
			CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").saveConfig();
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
		}
		// 45.00 for 0.75 kg works out to 60 per kilogram.
		assertMoney("45.00", line("称重大虾").getAmountWithPrivilege());
		assertEquals("千克", line("称重大虾").getWeightUnit()); // the scale reads kilograms
		// a package comes with its fixed dishes
		search("SRTC");
		// The package line carries its two fixed dishes as sub-lines.
		assertEquals(2, line("双人套餐").getOrderDetailDatas().size());
		// a second tap on a cell adds to its line
		addProduct("鱼香肉丝");
		assertEquals(2, line("鱼香肉丝").getCount());
		long orderId = fx(() -> orderNumber());
		pay("300");
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		ArrayList<OrderDetailData> stored = db().getOrderDetailTable().findDataListByOrderId(orderId);
		// compareTo ignores scale on the stored weight.
		assertTrue(stored.stream().anyMatch(d -> d.getProductName().equals("称重大虾") && d.getWeight().compareTo(money("0.75")) == 0));
		// A package id other than 0 shows the package's dishes were stored with it.
		assertTrue(stored.stream().anyMatch(d -> d.getPackageId() != 0));
	}

	@Test
	void editLines() throws Exception {
		MainFastFoodController ff = showFastFood();
		addProduct("宫保鸡丁");
		// onAdd adds one to the selected line, then the count dialog sets it to 3 and the discount
		// dialog to 80 %.
		fx(() -> ff.onAdd());
		assertEquals(2, line("宫保鸡丁").getCount());
		fx(() -> ff.onChangeCount());
		fx(() -> {
			((TextField) inDialog(ProductCountDialogController.PANE_NAME, "textField")).setText("3");
			BrilezoController.getController(ProductCountDialogController.class).sure();
		});
		fx(() -> ff.onDiscount());
		fx(() -> {
			((TextField) inDialog(ProductDiscountDialogController.PANE_NAME, "textField")).setText("80");
			BrilezoController.getController(ProductDiscountDialogController.class).sure();
		});
		// 32 at 80 % is 25.60.
		assertMoney("25.60", line("宫保鸡丁").getAmountWithPrivilege());
		fx(() -> ff.onRemark());
		// The remark is typed into a text input alert.
		answer("少放辣");
		// a dish taken away again
		addProduct("米饭");
		// onMinus on a single rice removes the line, leaving one line.
		fx(() -> ff.onMinus());
		assertEquals(1, fx(() -> lines().getItems().size()));
		// a dish the menu doesn't have, then its price changed
		fx(() -> ff.onTemp());
		fx(() -> {
			((TextField) inDialog(TempProductController.PANE_NAME, "tfTempName")).setText("加份青菜");
			((TextFieldLabelPane) inDialog(TempProductController.PANE_NAME, "flPrice")).getTextField().setText("6");
			BrilezoController.getController(TempProductController.class).onConfirm();
		});
		fx(() -> ff.onChangePrice());
		fx(() -> {
			((TextField) inDialog(ProductChangePriceDialogController.PANE_NAME, "textField")).setText("8");
			BrilezoController.getController(ProductChangePriceDialogController.class).sure();
		});
		assertMoney("8", line("加份青菜").getAmountWithPrivilege());
		long orderId = fx(() -> orderNumber());
		// Three at 25.60 is 76.80, plus 8 is 84.80, paid exactly.
		pay("84.80");
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		ArrayList<OrderDetailData> stored = db().getOrderDetailTable().findDataListByOrderId(orderId);
		assertEquals(2, stored.size());
		OrderDetailData chicken = stored.stream().filter(d -> d.getProductName().equals("宫保鸡丁")).findFirst().get();
		assertEquals(3, chicken.getCount());
		assertEquals("少放辣", chicken.getRemark());
		// The stored base discount of 0.80 is the 80 % entered above.
		assertMoney("0.80", chicken.getBaseDiscount());
	}

	/** the older property/method dialog shown, with a listener that does nothing (on the FX thread) */
	private static PropertyMethodPaneController showOldPropertyDialog() {
		// Shows the dialog and sets a listener that does nothing, so confirm and cancel leave the
		// screen alone; must be called on the FX thread.
		CateDialogHelper.getInstance().loadDialogDataUrl(PropertyMethodPaneController.PANE_NAME).show();
		PropertyMethodPaneController pane = BrilezoController.getController(PropertyMethodPaneController.class);
		pane.setPropertyMothedListener(new PropertyMethodPaneController.PropertyMothedListener() {
			@Override
			public void onPropertyMothedConfrim() {
			}

			@Override
			public void onPropertyMothedCancel() {
			}
		});
		return pane;
	}

	/**
	 * the older property/method dialog (PropertyMethodPaneController; no screen opens it, this screen
	 * opens its successor) on this screen's lines: on the property tab, a temporary dish and a dish
	 * without properties only get their toast
	 */
	@Test
	void propertyDialogOnTemporaryDish() throws Exception {
		MainFastFoodController ff = showFastFood();
		addProduct("宫保鸡丁");
		addProduct("红烧排骨");
		fx(() -> ff.onTemp());
		fx(() -> {
			((TextField) inDialog(TempProductController.PANE_NAME, "tfTempName")).setText("加份青菜");
			((TextFieldLabelPane) inDialog(TempProductController.PANE_NAME, "flPrice")).getTextField().setText("6");
			BrilezoController.getController(TempProductController.class).onConfirm();
		});
		OrderDetailData dish = line("宫保鸡丁");
		OrderDetailData temp = line("加份青菜");
		OrderDetailData plain = line("红烧排骨");
		// Collects exceptions from the dialog's calls; they reach the thread's uncaught handler
		// rather than the caller.
		ArrayList<Throwable> thrown = new ArrayList<>();
		fx(() -> {
			PropertyMethodPaneController pane = showOldPropertyDialog();
			// a tab listener's exception goes to the thread's handler
			Thread thread = Thread.currentThread();
			Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
			// The FX thread's handler is swapped only around the three calls and restored in
			// finally, so other tests' errors still reach the original.
			thread.setUncaughtExceptionHandler((t, e) -> thrown.add(e));
			try {
				pane.setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, dish);
				pane.setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, temp);
				pane.setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, plain);
			} finally {
				thread.setUncaughtExceptionHandler(handler);
			}
		});
		// Comparing with an empty list makes a failure print what was thrown.
		assertEquals(new ArrayList<Throwable>(), thrown);
	}

	/**
	 * the same dialog on a dish with 17 property groups: the left grid's second page fills its rows
	 * 0–2 and is the last of two
	 */
	@Test
	void propertyDialogPagesGroups() throws Exception {
		showFastFood();
		addProduct("宫保鸡丁");
		OrderDetailData dish = line("宫保鸡丁");
		ProductData product = dish.getProductData();
		// The product's real groups are kept and set back in finally; the dish is cached, so the
		// change would otherwise reach later tests.
		List<ProductPropertyData> kept = product.getProperties();
		ArrayList<ProductPropertyData> groups = new ArrayList<>();
		// Seventeen groups, ids 101 to 117, each borrowing the first real group's choices.
		for (int i = 1; i <= 17; i++) {
			ProductPropertyData group = new ProductPropertyData();
			group.setId(100 + i);
			group.setPropertyName("口味" + i);
			group.setMax(1);
			group.setChooseList(kept.get(0).getChooseList());
			groups.add(group);
		}
		try {
			product.setProperties(groups);
			// with "全部" first, 18 buttons: the second page is 9 of them
			ArrayList<Integer> rows = fx(() -> {
				PropertyMethodPaneController pane = showOldPropertyDialog();
				pane.setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, dish);
				// onLeftRight moves the left grid to its next page.
				pane.onLeftRight();
				ArrayList<Integer> found = new ArrayList<>();
				for (Node button : ((GridPane) inDialog(PropertyMethodPaneController.PANE_NAME, "gdLeft")).getChildren())
					found.add(GridPane.getRowIndex(button));
				return found;
			});
			// Three buttons to a row: 18 less the first page's 9 leaves 9, in rows 0 to 2.
			assertEquals(Arrays.asList(0, 0, 0, 1, 1, 1, 2, 2, 2), rows);
			assertEquals("2/2", fx(() -> ((Label) inDialog(PropertyMethodPaneController.PANE_NAME, "labelLeftPages")).getText()));
			// The right arrow is disabled on the last page.
			assertTrue(fx(() -> inDialog(PropertyMethodPaneController.PANE_NAME, "btnRight").isDisabled()));
		} finally {
			product.setProperties(kept);
		}
	}

	/**
	 * a dish's size chosen in the property dialog and confirmed, the older dialog also closed on it,
	 * then the dish taken off the menu: neither closed dialog touches the line
	 */
	@Test
	void closedPropertyDialogsLeaveLines() throws Exception {
		MainFastFoodController ff = showFastFood();
		addProduct("宫保鸡丁");
		OrderDetailData dish = line("宫保鸡丁");
		// The older dialog is confirmed on the line first; its no-op listener passes nothing on.
		fx(() -> {
			PropertyMethodPaneController pane = showOldPropertyDialog();
			pane.setProductDetails(PropertyMethodPaneController.TYPE_PROPERTY, dish);
			pane.onConfirm();
		});
		fx(() -> ff.onProperty());
		fx(() -> {
			// Selects the 份量 group in the newer dialog's left grid, then clicks the 小份 choice
			// among its cells.
			for (Node group : ((GridPane) inDialog(PropertyMethodPaneNewController.PANE_NAME, "gdLeft")).getChildren())
				if ("份量".equals(((ProductPropertyData) group.getUserData()).getPropertyName()))
					((javafx.scene.control.ToggleButton) group).fire();
			// The cells are copied first, because clicking may change the pane's children.
			for (Node cell : new ArrayList<>(((Pane) inDialog(PropertyMethodPaneNewController.PANE_NAME, "flowContent")).getChildren()))
				if ("小份".equals(((OrderDetailPropertyData) ((PropertyMethodDialogCellNewController) cell.getUserData()).getData()).getChooseName()))
					click(cell);
			BrilezoController.getController(PropertyMethodPaneNewController.class).onConfirm();
		});
		// A copy of the chosen properties, to compare after the product is deleted.
		ArrayList<OrderDetailPropertyData> chosen = fx(() -> new ArrayList<>(dish.getPropertyDataList()));
		assertTrue(chosen.stream().anyMatch(p -> p.getChooseName().equals("小份")));
		// cached is the product held by the line, stored the row from the table; they need not be
		// the same object, so both are restored in finally.
		ProductData cached = dish.getProductData();
		ProductData stored = db().getProductTable().findDataById(dish.getProductId());
		// the order panes other classes built count their dishes by the shop's own mode
		setOnlineMethod(onlineMethod);
		try {
			fx(() -> {
				// Marking the product deleted must not alter the line's properties.
				stored.setIsDelete(CateTableData.TRUE);
				db().getProductTable().update(stored);
			});
			assertEquals(chosen, fx(() -> new ArrayList<>(dish.getPropertyDataList())));
		} finally {
			fx(() -> {
				stored.setIsDelete(CateTableData.FALSE);
				db().getProductTable().update(stored);
				cached.setIsDelete(CateTableData.FALSE);
			});
			// Back to 3 for the rest of this class.
			setOnlineMethod(3);
		}
	}

	@Test
	void coupons() throws Exception {
		// 2 × 48 + 15 for 鲜榨橙汁 is 111; less the 10 coupon is 101, less 5.50 is 95.50, and the
		// round-off leaves 95.00.
		MainFastFoodController ff = showFastFood();
		addProduct("红烧排骨");
		addProduct("红烧排骨");
		addProduct("鲜榨橙汁");
		// the paper coupon handed in: 10 off from 50
		fx(() -> {
			for (Node cell : ((Pane) node("flowPaneCoupon")).getChildren()) {
				// The paper coupon cell with id 3, then its dialog's confirm and the follow-up
				// alert.
				if (((CouponCellController) cell.getUserData()).getItem().getId() == 3)
					click(cell);
			}
		});
		fx(() -> BrilezoController.getController(CouponPaperController.class).onConfirm());
		answer(null);
		// 5.50 off the whole order, then the odd cents rounded off
		fx(() -> ff.onConponDiscount());
		fx(() -> {
			((TextField) inDialog(CheckoutDiscountCouponController.PANE_NAME, "lfCoupon")).setText("5.5");
			BrilezoController.getController(CheckoutDiscountCouponController.class).onSure();
		});
		fx(() -> ff.onMoLing());
		assertEquals("应收：￥95.00", fx(() -> ((Label) node("labelPayableAmount")).getText()));
		long orderId = fx(() -> orderNumber());
		pay("95");
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		OrderTradeData trade = db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
		assertMoney("95", trade.getIncomeAmount());
		// The trade keeps the full dish amount and each reduction separately: 111 less 10, 5.50
		// and 0.50 is 95.
		assertMoney("111", trade.getProductRealAmount());
		assertMoney("10", trade.getOrderDiscountAmount());
		assertMoney("5.50", trade.getOrderCouponAmount());
		assertMoney("0.50", trade.getOrderZeroAmount());
	}

	@Test
	void allOrdersReprintAndReCheckout() throws Exception {
		OrderTradeData trade = paidOrder("鱼香肉丝", "鱼香肉丝");
		assertMoney("56", trade.getIncomeAmount());
		long orderId = db().getOrderInfoTable().findDataByTradeId(trade.getId()).getId();
		// Counting pieces with limit -1 gives the number of 结账单 printed so far plus one.
		int printed = CateTestProgram.ticketsOf("192.168.1.201").split("结账单", -1).length;
		reCheckout(trade);
		// the records' reprint: the checkout ticket once more
		fx(() -> BrilezoController.getController(MainFastFoodController.class).onAllOrder());
		// The first listed trade is reprinted; the check only needs the ticket count to grow.
		fx(() -> ((ListView<?>) node("listviewEatInTrade")).getSelectionModel().select(0));
		press("print_again");
		waitFor(() -> CateTestProgram.ticketsOf("192.168.1.201").split("结账单", -1).length > printed);
		// back on the fast-food screen the paid order waits with what was paid
		showFastFood();
		// The two fish of the reopened order are one line, and the amount already paid is shown.
		assertEquals(1, fx(() -> lines().getItems().size()));
		assertTrue(fx(() -> ((Label) node("labelPaidAmount")).getText().contains("56.00")));
		addProduct("米饭");
		// 2 more for 米饭 makes 58 on a new trade, which points back to the old one.
		pay("2");
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getTradeId() != trade.getId());
		OrderTradeData newTrade = db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(orderId).getTradeId());
		assertMoney("58", newTrade.getIncomeAmount());
		assertEquals(trade.getId(), newTrade.getOldTradeId());
	}

	/** a re-checkout the cashier answers with Cancel leaves the trade's member points booked */
	@Test
	@SuppressWarnings("unchecked")
	void cancelledReCheckoutKeepsMemberPoints() throws Exception {
		OrderTradeData trade = paidOrder("米饭");
		// A point log row for the trade, and a point rule if the table has none, so the
		// re-checkout has points to handle.
		MemberPointLog log = new MemberPointLog();
		log.setTradeId(trade.getId());
		db().getMemberPointLogTable().addData(log);
		if (db().getMemberPointRuleTable().getFirstData() == null)
			db().getMemberPointRuleTable().addData(new MemberPointRule());
		fx(() -> BrilezoController.getController(MainFastFoodController.class).onAllOrder());
		ListView<OrderTradeData> trades = (ListView<OrderTradeData>) node("listviewEatInTrade");
		waitFor(() -> fx(() -> trades.getItems().stream().anyMatch(t -> t.getId() == trade.getId())));
		fx(() -> trades.getSelectionModel().select(trades.getItems().stream().filter(t -> t.getId() == trade.getId()).findFirst().get()));
		press("re_checkout");
		waitFor(() -> fx(() -> alert() != null));
		// Cancel answers the re-checkout alert, so nothing happens to the trade or its points.
		fx(() -> ((Button) alert().lookupButton(ButtonType.CANCEL)).fire());
		// a deleted log is not found any more
		assertTrue(db().getMemberPointLogTable().findDataByTradeId(trade.getId()) != null);
	}

	/** a debtor's checkout left at the printer choice charges the debtor nothing */
	@Test
	@SuppressWarnings("unchecked")
	void debtorChargedOnlyByTheCheckout() throws Exception {
		showFastFood();
		long orderId = fx(() -> orderNumber());
		addProduct("米饭");
		BigDecimal before = db().getCreditUserTable().findDataById(2).getCreditPayAmount();
		// With printer choice on, a printer dialog comes after the debtor is chosen; the finally
		// block turns the option off again.
		CateXmlConfig.getUserConfig().setValue("switch_choose_printer", true);
		try {
			CheckoutJobsTest.payType("credit");
			waitFor(() -> CheckoutJobsTest.showing(FindDebtorController.class));
			// Searches the debtor's name and confirms the first result, as CheckoutJobsTest's
			// payByDebtor does.
			fx(() -> {
				((TextField) PayFirstJobsTest.property(node("lfName"), "getTextField")).setText("张老板");
				BrilezoController.getController(FindDebtorController.class).onFindOrSave();
			});
			ListView<CreditUserData> debtors = (ListView<CreditUserData>) node("lvDebtor");
			waitFor(() -> fx(() -> !debtors.getItems().isEmpty()));
			fx(() -> {
				debtors.getSelectionModel().select(0);
				BrilezoController.getController(FindDebtorController.class).onSure();
			});
			waitFor(() -> CheckoutJobsTest.showing(ChoosePrinterDeviceController.class));
		} finally {
			CateXmlConfig.getUserConfig().setValue("switch_choose_printer", false);
		}
		// Closing the printer dialog without a choice must leave the order unpaid and the debtor's
		// balance unchanged.
		fx(() -> BrilezoController.getController(ChoosePrinterDeviceController.class).getBrilezoDialog().close());
		assertEquals(0, db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
		assertMoney(before.toPlainString(), db().getCreditUserTable().findDataById(2).getCreditPayAmount());
	}

	@Test
	void returnDishes() throws Exception {
		// 28 + 28 + 2 = 58.
		OrderTradeData trade = paidOrder("鱼香肉丝", "鱼香肉丝", "米饭");
		OrderInfoData order = db().getOrderInfoTable().findDataByTradeId(trade.getId());
		reCheckout(trade);
		MainFastFoodController ff = showFastFood();
		fx(() -> ff.onBackFood());
		// The return dialog's list is passed to CheckoutJobsTest.returnOne, which adds one fish to
		// return.
		CheckoutJobsTest.returnOne((ListView<OrderDetailData>) inDialog(CheckoutOrderFoodBackController.PANE_NAME, "listViewOrder"), "鱼香肉丝");
		fx(() -> BrilezoController.getController(CheckoutOrderFoodBackController.class).onConfirm());
		assertEquals(1, line("鱼香肉丝").getCount());
		// the returned dish is paid back in cash
		pay("", true);
		waitFor(() -> db().getOrderInfoTable().findDataById(order.getId()).getTradeId() != trade.getId());
		// 58 less one 28 fish is 30.
		assertMoney("30", db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(order.getId()).getTradeId()).getIncomeAmount());
		OrderDetailData fish = db().getOrderDetailTable().findDataListByOrderId(order.getId()).stream()
				.filter(d -> d.getProductName().equals("鱼香肉丝")).findFirst().get();
		assertEquals(1, fish.getCancelCount());
	}

	/** the back-food dialog lists submitted dishes only; what is due still counts the dishes not yet submitted */
	@Test
	void returnDishesKeepsUnsubmittedDue() throws Exception {
		// nothing submitted: back food only tells so
		MainFastFoodController ff = showFastFood();
		addProduct("红烧排骨");
		String due = fx(() -> ((Label) node("labelPayableAmount")).getText());
		// With no submitted dishes back food shows only a message; typing 100 as payment must not
		// change what is due.
		fx(() -> ff.onBackFood());
		fx(() -> ((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText("100"));
		assertEquals(due, fx(() -> ((Label) node("labelPayableAmount")).getText()));
		fx(() -> ((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText(""));
		// a re-checkout with a dish added: the dialog is cancelled
		OrderTradeData trade = paidOrder("鱼香肉丝");
		reCheckout(trade);
		showFastFood();
		addProduct("红烧排骨");
		String addedDue = fx(() -> ((Label) node("labelPayableAmount")).getText());
		fx(() -> ff.onBackFood());
		// Only the submitted fish is listed, not the 红烧排骨 just added.
		assertEquals(1, fx(() -> ((ListView<OrderDetailData>) inDialog(CheckoutOrderFoodBackController.PANE_NAME, "listViewOrder")).getItems().size()));
		fx(() -> BrilezoController.getController(CheckoutOrderFoodBackController.class).onCancel());
		fx(() -> ((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText("100"));
		// The amount due must still include the added dish after cancelling.
		assertEquals(addedDue, fx(() -> ((Label) node("labelPayableAmount")).getText()));
		// the re-checkout is not left for the next test
		long orderId = db().getOrderInfoTable().findDataByTradeId(trade.getId()).getId();
		// Paying here checks out the reopened order so it does not remain for the next test.
		pay("100");
		waitFor(() -> db().getOrderInfoTable().findDataById(orderId).getTradeId() != trade.getId());
	}

	@Test
	void memberPays() throws Exception {
		MainFastFoodController ff = showFastFood();
		long orderId = fx(() -> orderNumber());
		addProduct("宫保鸡丁");
		// Read before paying so the debit can be checked as a difference.
		BigDecimal balance = CateTestProgram.shop().find("memberList", 30001).getBigDecimal("remainAmount");
		// the member found by phone through the cloud
		fx(() -> ff.onCheckMember());
		fx(() -> {
			((TextField) inDialog(FastFoodMemberPayController.PANE_NAME, "tfPhone")).setText("13900001111");
			BrilezoController.getController(FastFoodMemberPayController.class).onSearch();
		});
		waitFor(() -> fx(() -> ((Label) inDialog(FastFoodMemberPayController.PANE_NAME, "lbName")).getText().contains("陈小明")));
		// the wallet pays after the member's password; the gold level takes 10 % off
		fx(() -> {
			// onPay opens the wallet password dialog; after confirming, the success alert is
			// answered.
			BrilezoController.getController(FastFoodMemberPayController.class).onPay();
			((PasswordField) inDialog(MemberPayController.PANE_NAME, "pfPayPwd")).setText("123456");
			BrilezoController.getController(MemberPayController.class).onConfirm();
		});
		answer(null);
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		OrderTradeData trade = db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(orderId).getTradeId());
		assertEquals("member_wallet", trade.getPayTypeList());
		assertEquals(30001, trade.getMemberId());
		// 32 at 10 % off is 28.80.
		assertMoney("28.80", trade.getIncomeAmount());
		assertMoney(balance.subtract(money("28.80")).toPlainString(),
				CateTestProgram.shop().find("memberList", 30001).getBigDecimal("remainAmount"));
		// Waits until the screen asks for a new order, after the checkout completes.
		waitFor(() -> CateSerializableManager.getInstance().isNeedRefreshCheckout());
	}

	/** with mixed payment ticked the wallet's payment waits on the screen until the cashier checks out */
	@Test
	void memberWalletInMixedPayment() throws Exception {
		MainFastFoodController ff = showFastFood();
		long orderId = fx(() -> orderNumber());
		addProduct("鱼香肉丝");
		// With mixed payment ticked the wallet's payment is kept in the screen's paid map and
		// nothing is checked out yet.
		fx(() -> ((javafx.scene.control.CheckBox) node("checkBoxPay")).setSelected(true));
		fx(() -> ff.onCheckMember());
		fx(() -> {
			((TextField) inDialog(FastFoodMemberPayController.PANE_NAME, "tfPhone")).setText("13900001111");
			BrilezoController.getController(FastFoodMemberPayController.class).onSearch();
		});
		waitFor(() -> fx(() -> ((Label) inDialog(FastFoodMemberPayController.PANE_NAME, "lbName")).getText().contains("陈小明")));
		fx(() -> {
			BrilezoController.getController(FastFoodMemberPayController.class).onPay();
			((PasswordField) inDialog(MemberPayController.PANE_NAME, "pfPayPwd")).setText("123456");
			BrilezoController.getController(MemberPayController.class).onConfirm();
		});
		waitFor(() -> fx(() -> ff.getPaidDataMap().containsKey("member_wallet")));
		assertEquals(0, db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
		// Checkout with no cash typed completes the order with the wallet's payment alone.
		pay("");
		OrderTradeData trade = db().getOrderTradeTable().findDataById(db().getOrderInfoTable().findDataById(orderId).getTradeId());
		assertEquals("member_wallet", trade.getPayTypeList());
		// 鱼香肉丝 is 28.
		assertMoney("28", trade.getIncomeAmount());
	}

	/** checkout asks for a payment, and cash must cover what is due */
	@Test
	void checkoutNeedsEnoughPayment() throws Exception {
		showFastFood();
		long orderId = fx(() -> orderNumber());
		addProduct("红烧排骨");
		// An empty amount, then 40 against 48 due: neither may open the confirmation dialog.
		for (String amount : new String[] {"", "40"}) {
			// Waits out the checkout key's three-second limit so each press is really taken.
			Thread.sleep(3100);// the key takes one press in three seconds
			fx(() -> {
				((LabelTextFieldLabelPane) node("lfPayment")).getTextField().setText(amount);
				((Button) node("btnCheckout")).fire();
			});
			assertTrue(fx(() -> BrilezoController.getController(CheckoutInfoConfirmController.class) == null
					|| !BrilezoController.getController(CheckoutInfoConfirmController.class).getBrilezoDialog().isShowing()));
		}
		// Refused checkouts leave no trade and keep the line on screen.
		assertEquals(0, db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
		assertEquals(1, fx(() -> lines().getItems().size()));
	}
}
