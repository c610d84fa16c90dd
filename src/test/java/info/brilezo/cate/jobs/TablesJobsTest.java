/*
 * Dine-in tests run from the table overview with the shop's online method set to 1, which the
 * class puts back afterwards. Each test opens real free tables, orders through the order pane and
 * checks database rows, table status and printed tickets. As these tests use it, table status 1 is
 * free, 2 opened and 3 ordered. The helpers at the bottom select a floor and tap a table cell, add
 * dishes by category, find nodes in dialog scenes, fire synthetic mouse and key events and call
 * controller handlers by reflection. Every table freeTable hands out is kept in used, and tidy
 * clears those tables after each test so the next one finds free tables.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.BookingQueueJobsTest.toast;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChangeTableController;
import info.brilezo.cate.controller.dialog.CheckoutInfoConfirmController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceCancelController;
import info.brilezo.cate.controller.dialog.ClearTableConfirmController;
import info.brilezo.cate.controller.dialog.CombineTableCheckboxController;
import info.brilezo.cate.controller.dialog.EatinFirstTableOperationController;
import info.brilezo.cate.controller.dialog.InputProductTimePriceController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.controller.dialog.InputWeighPreController;
import info.brilezo.cate.controller.dialog.OrderDetailActionController;
import info.brilezo.cate.controller.dialog.OrderDetailChooseController;
import info.brilezo.cate.controller.dialog.OrderDetailReturnController;
import info.brilezo.cate.controller.dialog.PackagePaneController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PreCheckOutConfirmController;
import info.brilezo.cate.controller.dialog.PreCheckoutOrderController;
import info.brilezo.cate.controller.dialog.ProductChangePriceDialogController;
import info.brilezo.cate.controller.dialog.ProductCountDialogController;
import info.brilezo.cate.controller.dialog.ProductCouponDialogController;
import info.brilezo.cate.controller.dialog.ProductDiscountDialogController;
import info.brilezo.cate.controller.dialog.ProductGiveDialogController;
import info.brilezo.cate.controller.dialog.ProductTurnTableController;
import info.brilezo.cate.controller.dialog.ScanCodeFindProductController;
import info.brilezo.cate.controller.dialog.ShareTableController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.controller.dialog.SplitTableController;
import info.brilezo.cate.controller.dialog.TableNotifyController;
import info.brilezo.cate.controller.dialog.TempProductController;
import info.brilezo.cate.controller.flowcell.TableCellController;
import info.brilezo.cate.controller.main.MainEatInFirstNewController;
import info.brilezo.cate.controller.main.child.BusinessController;
import info.brilezo.cate.controller.main.child.OrderDetailController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.controller.order.PropertyMethodNewController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Window;


import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** T1–T20: dine-in, tables first (shop setting onlineMethod 1), from the table overview MainEatInFirstNew. */
class TablesJobsTest {

	/**
	 * Tickets for orders, checkouts, returns and table moves are read from FRONT; dish tickets for
	 * the kitchen from KITCHEN.
	 */
	static final String FRONT = "192.168.1.201";
	static final String KITCHEN = "192.168.1.202";

	/**
	 * The shop's online method before the class changed it, put back by back().
	 */
	private static int onlineMethod;

	/**
	 * Logs in and sets online method 1 before any test; setOnlineMethod answers the old value,
	 * which is kept for back().
	 */
	@BeforeAll
	static void tablesFirstShop() {
		CateTestProgram.login("dianzhang", "123456");
		onlineMethod = setOnlineMethod(1);
	}

	/** the tables a test opened */
	private static final ArrayList<SubbranchTableData> used = new ArrayList<>();

	/** closes what the test left open and frees its tables for the next test */
	@AfterEach
	void tidy() {
		// Dialogs are closed first so the main pane can take over before tables are cleared.
		CateTestProgram.closeDialogs();
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			// For each table a test used, the shared tables other than itself are cleared first,
			// then the table unless it is already free (status 1).
			for (SubbranchTableData table : used) {
				// The share list is copied first, so clearing a share table doesn't change the
				// list being looped over.
				for (SubbranchTableData share : new ArrayList<>(table.getShareTableDataList()))
					if (share != table)
						CateAppManager.getInstance().getRestaurantWorker().clearTable(share, true, false);
				if (table.getStatus() != 1)
					CateAppManager.getInstance().getRestaurantWorker().clearTable(table, true, false);
			}
		});
		// The list is emptied so the next test starts with none of these tables recorded.
		used.clear();
	}

	@AfterAll
	static void back() {
		// Puts the shop's online method back and returns to the home screen for the other job
		// classes.
		setOnlineMethod(onlineMethod);
		CateTestProgram.home();
	}

	// ------------------------------------------------------------ T1, T2: open, order

	@Test
	void openTableWithGuests() {
		// Opens a free table for 3 guests; the table must reach status 2 and show the result
		// dialog, and its order must hold 3 guests and the table id.
		SubbranchTableData table = freeTable();
		select(table);
		fx(() -> {
			((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText("3");
			eatIn().onOpenTable();
		});
		waitFor(() -> table.getStatus() == 2 && showing(ShowAndConfirmInfoController.class));
		OrderInfoData order = db().getOrderInfoTable().findDataById(table.getOrderId());
		assertEquals(3, order.getPeopleCount());
		assertEquals(table.getId(), order.getTableId());
		// The database row of the table is checked too, not only the table object in memory.
		assertEquals(2, db().getSubbranchTableTable().findDataById(table.getId()).getStatus());
	}

	/**
	 * Confirming the open-table result dialog with sure() leads straight to the order pane, where
	 * openTable cancels it to stay on the overview.
	 */
	@Test
	void goOrderFromTheOpenedTableDialog() {
		SubbranchTableData table = freeTable();
		select(table);
		fx(() -> {
			((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText("2");
			eatIn().onOpenTable();
		});
		waitFor(() -> showing(ShowAndConfirmInfoController.class));
		fx(() -> BrilezoController.getController(ShowAndConfirmInfoController.class).sure());
		waitFor(() -> root() instanceof OrderEatFirstController);
	}

	/**
	 * Typing 9 guests is expected to leave the table's seat count in the field; 0 guests must be
	 * refused, so the table stays free (status 1).
	 */
	@Test
	void guestCountIsCappedAtTheSeatsAndZeroIsRefused() {
		SubbranchTableData table = freeTable();
		select(table);
		// set and read in one FX turn: a table refresh in between clears the field
		assertEquals(String.valueOf(table.getNum()), fx(() -> {
			((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText("9");
			// Read back in the same FX turn as the setText, for the reason given above.
			return ((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().getText();
		}));
		fx(() -> {
			((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText("0");
			eatIn().onOpenTable();
		});
		// Status 1 means the open was refused and no order was made.
		assertEquals(1, table.getStatus());
	}

	@Test
	void orderDishesAndSubmit() {
		// Two 米饭 taps must merge into one line of count 2, so two lines in all.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("红烧排骨");
		addDish("米饭");
		addDish("米饭");
		// The kitchen's ticket length is taken before the submit, so substring searches only
		// tickets printed after it.
		int printed = ticketsOf(KITCHEN).length();
		submit(table);
		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId());
		assertEquals(2, lines.size());
		assertEquals(2, line(lines, "米饭").getCount());
		// Status 3 is the table with dishes submitted.
		assertEquals(3, table.getStatus());
		// a kitchen ticket for each dish
		waitFor(() -> ticketsOf(KITCHEN).substring(printed).contains("米饭"));
		assertTrue(ticketsOf(KITCHEN).substring(printed).contains("红烧排骨"));
		// The kitchen tickets also carry the order id.
		assertTrue(ticketsOf(KITCHEN).substring(printed).contains(String.valueOf(table.getOrderId())));
	}

	/**
	 * The user setting switches the order screen to the large pane; the finally block switches it
	 * back so later tests get the normal pane.
	 */
	@Test
	void orderDishesOnTheLargePane() {
		CateXmlConfig.getUserConfig().setValue("switch_order_model", true).saveConfig();
		try {
			SubbranchTableData table = openTable(2);
			fx(() -> eatIn().onOrder());
			waitFor(() -> root() instanceof OrderEatFirstLargePaneController);
			addDish("扬州炒饭");
			fx(() -> BrilezoController.getController(OrderEatFirstLargePaneController.class).onSubmit());
			waitFor(() -> table.getStatus() == 3);
			// The single line stored must be the dish ordered on the large pane.
			assertEquals("扬州炒饭", db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).get(0).getProductName());
			// Leaves the large pane before the setting is switched back.
			fx(() -> BrilezoController.getController(OrderEatFirstLargePaneController.class).go2back());
		} finally {
			CateXmlConfig.getUserConfig().setValue("switch_order_model", false).saveConfig();
		}
	}

	/**
	 * on the large pane a package confirmed in its dialog, another dish added, then the package taken
	 * off the menu: the closed package dialog leaves the order's lines
	 */
	@Test
	@SuppressWarnings("unchecked")
	void aClosedPackageDialogLeavesTheLines() {
		// The package's product in the program's eat-in list and its stored row, the one marked
		// deleted below.
		ProductData set = CateSerializableManager.getInstance().findProductList("eatIn").stream()
				.filter(p -> p.getName().equals("双人套餐")).findFirst().get();
		ProductData stored = db().getProductTable().findDataById(set.getId());
		CateXmlConfig.getUserConfig().setValue("switch_order_model", true).saveConfig();
		try {
			openTable(2);
			fx(() -> eatIn().onOrder());
			waitFor(() -> root() instanceof OrderEatFirstLargePaneController);
			// A package opens its own dialog, which is confirmed before the next dish is added.
			addDish("双人套餐");
			waitFor(() -> showing(PackagePaneController.class));
			fx(() -> BrilezoController.getController(PackagePaneController.class).onConfirm());
			addDish("米饭");
			ListView<OrderDetailData> lines = (ListView<OrderDetailData>) node("listViewOrderInfo");
			// The order's list view must show 米饭 after the package dialog has been confirmed and
			// closed.
			assertTrue(fx(() -> lines.getItems().stream().anyMatch(l -> l.getProductName().equals("米饭"))));
			fx(() -> {
				// The stored row is marked deleted and updated through the product table on the FX
				// thread, as a menu change would.
				stored.setIsDelete(ProductData.TRUE);
				db().getProductTable().update(stored);
			});
			// The 米饭 line must still be listed after the package leaves the menu.
			assertTrue(fx(() -> lines.getItems().stream().anyMatch(l -> l.getProductName().equals("米饭"))));
		} finally {
			fx(() -> {
				// Both the stored row and the in-memory product are restored, so later tests can
				// order the package again.
				stored.setIsDelete(ProductData.FALSE);
				db().getProductTable().update(stored);
				set.setIsDelete(ProductData.FALSE);
			});
			CateXmlConfig.getUserConfig().setValue("switch_order_model", false).saveConfig();
		}
	}

	// ------------------------------------------------------------ T3, T4, T5: lines while ordering

	@Test
	void editLinesWhileOrdering() {
		// Each edit acts on the dish added just before it: count 2 and 80 off on 红烧排骨, price 20 on
		// 扬州炒饭, coupon 2 on 拍黄瓜, 米饭 as a gift, then a temporary 加汤 at 5.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("红烧排骨");
		fx(() -> order().onChangeCount());
		// dialogText waits until the count dialog shows its field, then types into it.
		dialogText(ProductCountDialogController.class, "textField", "2");
		fx(() -> BrilezoController.getController(ProductCountDialogController.class).sure());
		fx(() -> order().onDiscount());
		dialogText(ProductDiscountDialogController.class, "textField", "80");
		fx(() -> BrilezoController.getController(ProductDiscountDialogController.class).sure());
		addDish("扬州炒饭");
		fx(() -> order().onChangePrice(null));
		dialogText(ProductChangePriceDialogController.class, "textField", "20");
		fx(() -> BrilezoController.getController(ProductChangePriceDialogController.class).sure());
		addDish("拍黄瓜");
		fx(() -> order().onPrivilege());
		dialogText(ProductCouponDialogController.class, "textField", "2");
		fx(() -> BrilezoController.getController(ProductCouponDialogController.class).sure());
		addDish("米饭");
		fx(() -> order().onGive());
		dialogText(ProductGiveDialogController.class, "textField", "1");
		fx(() -> BrilezoController.getController(ProductGiveDialogController.class).sure());
		fx(() -> order().onTemp());
		dialogText(TempProductController.class, "tfTempName", "加汤");
		dialogText(TempProductController.class, "flPrice", "5");
		fx(() -> BrilezoController.getController(TempProductController.class).onConfirm());
		// submit waits until the lines are stored, so the database reads below see them.
		submit(table);

		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId());
		OrderDetailData ribs = line(lines, "红烧排骨");
		assertEquals(2, ribs.getCount());
		// A discount typed as 80 is stored as the factor 0.80.
		assertEquals(0, new BigDecimal("0.80").compareTo(ribs.getBaseDiscount()));
		assertEquals(0, new BigDecimal("20").compareTo(line(lines, "扬州炒饭").getBasePrice()));
		assertEquals(0, new BigDecimal("2").compareTo(line(lines, "拍黄瓜").getBaseCoupon()));
		// Coupon type 2 marks the gifted line, as the other tests here use it.
		assertEquals(2, line(lines, "米饭").getCouponType());
		// The temporary dish is stored as a line of its own at its typed price.
		assertEquals(0, new BigDecimal("5").compareTo(line(lines, "加汤").getBasePrice()));
		// 48 × 2 × 0.8 + 20 + (12 − 2) + 0 (gift) + 5
		assertEquals(0, new BigDecimal("111.80").compareTo(OrderInfoData.getAllAmountWithPrivilege(table.getOrderInfoData().getOrderDetailDatas())));
	}

	@Test
	void aGiftedPartKeepsItsOwnOptionsAndStaysFree() {
		// Two 宫保鸡丁 with 微辣 and 大份, then one of them given away, which splits the line; the gift's
		// size is then changed to 小份.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("宫保鸡丁");
		fx(() -> order().onChangeCount());
		dialogText(ProductCountDialogController.class, "textField", "2");
		fx(() -> BrilezoController.getController(ProductCountDialogController.class).sure());
		fx(() -> order().onProperty());
		// option picks the category tab by index, 0 for 辣度 and 1 for 份量, then the choice within
		// it.
		option(0, "微辣");
		option(1, "大份");
		fx(() -> order().goOnOrder());
		fx(() -> order().onGive());
		dialogText(ProductGiveDialogController.class, "textField", "1");
		fx(() -> BrilezoController.getController(ProductGiveDialogController.class).sure());
		fx(() -> order().onProperty());
		option(1, "小份");
		fx(() -> order().goOnOrder());
		@SuppressWarnings("unchecked")
		ListView<OrderDetailData> lines = (ListView<OrderDetailData>) node("listViewOrderInfo");
		// The paid part is the line whose coupon type isn't 2; it must keep count 1 and its own
		// 微辣.
		OrderDetailData paid = fx(() -> lines.getItems().stream().filter(d -> d.getCouponType() != 2).findFirst().get());
		assertEquals(1, paid.getCount());
		assertEquals("微辣", paid.getPropertyDataList().get(0).getChooseName());
		// the gift stays free in its new size: the bill is the paid 大份 alone, 32 + 6
		submit(table);
		// The gifted line stays at zero after its size changed.
		assertEquals(0, BigDecimal.ZERO.compareTo(db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).stream()
				.filter(d -> d.getCouponType() == 2).findFirst().get().getTrueAmount()));
		assertEquals(0, new BigDecimal("38").compareTo(OrderInfoData.getAllAmountWithPrivilege(table.getOrderInfoData().getOrderDetailDatas())));
	}

	@Test
	void temporaryDishListsItsAreasByName() {
		// The temporary dish dialog must list the production area by its name; lookup polls until
		// the label appears, so the test fails only when the wait gives up.
		openTable(2);
		goOrder();
		fx(() -> order().onTemp());
		lookup(TempProductController.class, n -> n instanceof Labeled && "热菜出品".equals(((Labeled) n).getText()));
	}

	@Test
	void propertyMethodAndPackageLinesAreStored() {
		// 宫保鸡丁 has required properties, so the first submit must store nothing.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("宫保鸡丁");
		// a required property is missing: the submit is refused
		fx(() -> order().onSubmit(null));
		assertEquals(0, db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).size());
		fx(() -> order().onProperty());
		option(0, "微辣");
		option(1, "大份");
		fx(() -> order().onMethod());
		// Picks the first choice of the first product method the program holds.
		chooseCell(PropertyMethodNewController.class, firstMethodChoice());
		fx(() -> order().goOnOrder());
		addDish("双人套餐");
		submit(table);

		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId());
		OrderDetailData chicken = line(lines, "宫保鸡丁");
		// Two property rows (辣度 and 份量) and one method row are stored for the dish.
		assertEquals(2, db().getOrderDetailPropertyTable().findDataByOrderDetailId(chicken.getId()).size());
		assertEquals(1, db().getOrderDetailMethodTable().findDataByOrderDetailId(chicken.getId()).size());
		OrderDetailData set = line(lines, "双人套餐");
		// The package line carries its two parts as child lines, found by parent id.
		assertEquals(2, db().getOrderDetailTable().findDataListByParentId(set.getId()).size());
	}

	@Test
	void scannedWeighedAndTimePricedItems() {
		// A scanned time-priced fish at 88, weighed prawns of 1.5 kg, and 牛肉串 whose weight 0.125
		// is turned into a count of 5.
		SubbranchTableData table = openTable(2);
		goOrder();
		fx(() -> order().onScanFind());
		// scan types the code as key events on the dialog window, ending with a carriage return.
		scan(ScanCodeFindProductController.class, "6900001011");
		dialogText(InputProductTimePriceController.class, "tfPrice", "88");
		fx(() -> BrilezoController.getController(InputProductTimePriceController.class).onConfirm());
		addDish("称重大虾");
		dialogText(InputWeighInfoController.class, "tfWeigh", "1.5");
		fx(() -> BrilezoController.getController(InputWeighInfoController.class).onConfirm());
		addDish("牛肉串");
		dialogText(InputWeighPreController.class, "tfWeigh", "0.125");
		fx(() -> BrilezoController.getController(InputWeighPreController.class).onConfirm());
		submit(table);

		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId());
		assertEquals(0, new BigDecimal("88").compareTo(line(lines, "时价鲜鱼").getAmountWithPrivilege()));
		// 1.5 kg at 60 a kilo is 90, as the weighed ticket line below also shows.
		assertEquals(0, new BigDecimal("90").compareTo(line(lines, "称重大虾").getAmountWithPrivilege()));
		assertEquals(5, line(lines, "牛肉串").getCount());
		// 190.50 = 88 + 90 + 12.50, so the five 牛肉串 come to 12.50.
		assertEquals(0, new BigDecimal("190.50").compareTo(OrderInfoData.getAllAmountWithPrivilege(table.getOrderInfoData().getOrderDetailDatas())));
		// the weighed dish prints with its weight, on the order and in the kitchen
		waitFor(() -> ticketsOf(FRONT).contains("称重大虾【60.00元/千克】【共1.50千克】") && ticketsOf(KITCHEN).contains("称重大虾【60.00元/千克】【共1.50千克】"));
	}

	@Test
	void aScannedPieceDishAsksForItsWeight() {
		// With scan ordering on, the search field takes a code and the piece dish asks for its
		// weight.
		SubbranchTableData table = openTable(2);
		goOrder();
		javafx.scene.control.CheckBox scanOrder = (javafx.scene.control.CheckBox) node("checkBoxSearchOrder");
		try {
			fx(() -> {
				// Two setText calls give the field two changes, the last one holding the whole
				// code.
				scanOrder.setSelected(true);
				((TextInputControl) node("textFieldSearch")).setText("6");
				((TextInputControl) node("textFieldSearch")).setText("6900001013");
			});
			dialogText(InputWeighPreController.class, "tfWeigh", "0.125");
			fx(() -> BrilezoController.getController(InputWeighPreController.class).onConfirm());
			submit(table);
			assertEquals(5, line(db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()), "牛肉串").getCount());
		} finally {
			// The checkbox is switched off again even when the test fails.
			fx(() -> scanOrder.setSelected(false));
		}
	}

	@Test
	void holdDishesThenCallThemUp() {
		// One 扬州炒饭 is held with call-up before the submit, then called in from the detail page.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("扬州炒饭");
		int printed = ticketsOf(KITCHEN).length();
		fx(() -> order().onCallUp(null));
		chooseCell(OrderDetailChooseController.class, "扬州炒饭");
		fx(() -> BrilezoController.getController(OrderDetailChooseController.class).onConfirm());
		submit(table);
		OrderDetailData rice = line(db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()), "扬州炒饭");
		// Status 3 on a detail line marks the dish as held.
		assertEquals(3, rice.getStatus());
		// the kitchen gets the held dish marked as held
		waitFor(() -> ticketsOf(KITCHEN).substring(printed).contains("扬州炒饭[叫起]"));
		// The ticket length after the held ticket marks where the call-in ticket starts.
		int held = ticketsOf(KITCHEN).length();

		fx(() -> order().go2back());
		select(table);
		fx(() -> eatIn().onProductOperation());
		waitFor(() -> root() instanceof OrderDetailController);
		// callIn is a handler bound in the view, so handle calls it by reflection.
		handle(OrderDetailController.class, "callIn");
		chooseCell(OrderDetailChooseController.class, "扬州炒饭");
		fx(() -> BrilezoController.getController(OrderDetailChooseController.class).onConfirm());
		// The called-in dish prints again without the held mark, and its line is no longer held.
		waitFor(() -> ticketsOf(KITCHEN).substring(held).contains("扬州炒饭"));
		assertFalse(ticketsOf(KITCHEN).substring(held).contains("[叫起]"));
		assertNotEquals(3, db().getOrderDetailTable().findDataById(rice.getId()).getStatus());
	}

	// ------------------------------------------------------------ T6: checkout

	@Test
	void checkOutTableAfterAManagerApproves() {
		// The checkout permission is taken off the current staff member, so the checkout asks a
		// manager to approve.
		SubbranchTableData table = orderedTable("红烧排骨");
		long orderId = table.getOrderId();
		// withoutPermission answers the full permission list, which the finally block puts back
		// even if the test fails.
		String permissions = withoutPermission("eat_checkout");
		try {
			fx(() -> eatIn().onCheckOut());
			assertTrue(showing(PermissionVerificationController.class));
			// A wrong password leaves the permission dialog showing; the right one lets the
			// checkout through.
			verify("dianzhang", "000000");
			assertTrue(showing(PermissionVerificationController.class));
			verify("dianzhang", "123456");
		} finally {
			CateSerializableManager.getInstance().getCurStaffAccountData().setPermissionList(permissions);
		}
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		// The order is read including deleted rows, as checkout may mark it so; a trade id other
		// than 0 means it is paid.
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		OrderInfoData order = db().getOrderInfoTable().findDataByIdIncludeDelete(orderId);
		OrderTradeData trade = db().getOrderTradeTable().findDataById(order.getTradeId());
		assertEquals(0, new BigDecimal("48").compareTo(trade.getIncomeAmount()));
		// The trade takes the whole 48 in cash, and the table is free again (status 1).
		assertEquals("cash", trade.getPayTypeList());
		assertEquals(1, table.getStatus());
		waitFor(() -> ticketsOf(FRONT).contains("结账单"));
	}

	@Test
	void dishOptionsOutlastSwitchingTheCheckoutLists() {
		// Orders 宫保鸡丁 with both options, goes back to the table overview and keeps that overview's
		// line list to compare.
		SubbranchTableData table = openTable(2);
		goOrder();
		addDish("宫保鸡丁");
		fx(() -> order().onProperty());
		// the property pane keeps its category for the next dish: 辣度 is left chosen
		option(1, "大份");
		option(0, "微辣");
		fx(() -> order().goOnOrder());
		submit(table);
		fx(() -> order().go2back());
		select(table);
		ListView<?> overview = (ListView<?>) node("listViewOrderDetail");
		// Waits until the overview's line cells show their property label before going to the
		// checkout.
		waitFor(() -> node("lbProperty") != null);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		ListView<?> lines = (ListView<?>) node("listViewProduct");
		// the table overview behind shows the very lines the checkout read back
		waitFor(() -> fx(() -> overview.getItems().contains(lines.getItems().get(0))));
		// Showing the cancelled lines and then the ordered lines again rebuilds the checkout list.
		fx(() -> ((ToggleButton) node("tbCanceledProduct")).setSelected(true));
		fx(() -> ((ToggleButton) node("tbOrderedProduct")).setSelected(true));
		// layout() creates the list cells, so the lookup below finds the property label.
		fx(() -> lines.layout());
		// Both options survive the switch, 份量 first.
		assertEquals("规格：大份,微辣", fx(() -> ((Labeled) lines.lookup("#lbProperty")).getText()));
		int front = ticketsOf(FRONT).length();
		payCash();
		waitFor(() -> ticketsOf(FRONT).substring(front).contains("结账单"));
		// The checkout ticket prints the dish with its options in brackets.
		assertTrue(ticketsOf(FRONT).substring(front).contains("宫保鸡丁(大份,微辣)"));
	}

	@Test
	void combinedTablesAreCheckedOutTogether() {
		// 米饭 on one table and 拍黄瓜 on another, joined, then checked out from the joined table.
		SubbranchTableData main = orderedTable("米饭");
		SubbranchTableData other = orderedTable("拍黄瓜");
		long mainOrder = main.getOrderId();
		long otherOrder = other.getOrderId();
		combine(main, other);
		select(other);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(otherOrder).getTradeId() != 0);
		long tradeId = db().getOrderInfoTable().findDataByIdIncludeDelete(mainOrder).getTradeId();
		// Both orders end on one trade.
		assertEquals(tradeId, db().getOrderInfoTable().findDataByIdIncludeDelete(otherOrder).getTradeId());
		// The trade takes 14 for both tables, so 米饭 is 2 next to 拍黄瓜's 12.
		assertEquals(0, new BigDecimal("14").compareTo(db().getOrderTradeTable().findDataById(tradeId).getIncomeAmount()));
		assertEquals(1, main.getStatus());
		assertEquals(1, other.getStatus());
	}

	@Test
	void tablesNotOpenOrNotOrderedRefuseTheirOperations() {
		// On a free table, ordering and checkout do nothing (the root stays the main pane) and no
		// notify dialog opens.
		SubbranchTableData free = freeTable();
		select(free);
		fx(() -> eatIn().onOrder());
		fx(() -> eatIn().onCheckOut());
		assertTrue(root() instanceof MainPaneController);
		tableOperation(free, EatinFirstTableOperationController.TABLE_OPERATION_MARK_NOTIFY);
		assertFalse(showing(TableNotifyController.class));
		// just opened, nothing ordered: no checkout, no table change
		SubbranchTableData opened = openTable(2);
		fx(() -> eatIn().onCheckOut());
		assertTrue(root() instanceof MainPaneController);
		tableOperation(opened, EatinFirstTableOperationController.TABLE_OPERATION_COMBINE_TABLE);
		assertTrue(showing(CombineTableCheckboxController.class));
		fx(() -> BrilezoController.getController(CombineTableCheckboxController.class).onCancel());
		tableOperation(opened, EatinFirstTableOperationController.TABLE_OPERATION_SPLIT_TABLE);
		assertFalse(showing(SplitTableController.class));
	}

	@Test
	void aRefusalOutlivesTheOperationsDialog() {
		// The refusal of a split shows as a toast with the bundle's text; the test waits for that
		// toast.
		SubbranchTableData opened = openTable(2);
		tableOperation(opened, EatinFirstTableOperationController.TABLE_OPERATION_SPLIT_TABLE);
		toast(CateAppManager.getInstance().getResourceBundle().getString("tips_the_table_can_not_split"));
	}

	@Test
	void clearingAJustOpenedTableDeletesItsOrder() {
		// Clearing a table that was only opened needs no reason: the table is free again and its
		// order is deleted with order status 3.
		SubbranchTableData table = openTable(2);
		long orderId = table.getOrderId();
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_CLEAR_TABLE);
		waitFor(() -> table.getStatus() == 1);
		OrderInfoData order = db().getOrderInfoTable().findDataByIdIncludeDelete(orderId);
		assertEquals(1, order.getIsDelete());
		assertEquals(3, order.getOrderStatus());
		assertFalse(showing(ClearTableConfirmController.class));
	}

	// ------------------------------------------------------------ T7, T8, T9: the detail page

	@Test
	void giftCancelDiscountAndCouponOnPlacedItems() {
		// Three 红烧排骨, then one given, one returned, 扬州炒饭 at 50 off and 2 off 拍黄瓜, all from the
		// detail page.
		SubbranchTableData table = orderedTable("红烧排骨", "红烧排骨", "红烧排骨", "扬州炒饭", "拍黄瓜");
		// The front ticket length before the actions marks where the return ticket starts.
		int printed = ticketsOf(FRONT).length();
		openDetail(table);
		handle(OrderDetailController.class, "goGift");
		action(OrderDetailActionController.class, "红烧排骨", "1");
		handle(OrderDetailController.class, "goCancelDish");
		// buttonAdd in the return dialog adds one dish to the return.
		ButtonBase add = (ButtonBase) lookup(OrderDetailReturnController.class, n -> "buttonAdd".equals(n.getId()));
		fx(() -> add.fire());
		fx(() -> BrilezoController.getController(OrderDetailReturnController.class).onConfirm());
		handle(OrderDetailController.class, "goDiscount");
		action(OrderDetailActionController.class, "扬州炒饭", "50");
		handle(OrderDetailController.class, "goCoupon");
		action(OrderDetailActionController.class, "拍黄瓜", "2");

		ArrayList<OrderDetailData> lines = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId());
		// The gifted 红烧排骨 lines must hold one dish in all.
		assertEquals(1, lines.stream().filter(d -> d.getProductName().equals("红烧排骨") && d.getCouponType() == 2)
				.mapToInt(OrderDetailData::getCount).sum());
		// One dish is returned across all lines.
		assertEquals(1, lines.stream().mapToInt(OrderDetailData::getCancelCount).sum());
		assertEquals(0, new BigDecimal("0.50").compareTo(line(lines, "扬州炒饭").getBaseDiscount()));
		assertEquals(0, new BigDecimal("2").compareTo(line(lines, "拍黄瓜").getBaseCoupon()));
		// A return prints a 退菜单 ticket.
		waitFor(() -> ticketsOf(FRONT).substring(printed).contains("退菜单"));
	}

	@Test
	void aFullyReturnedDishLeavesTheTickets() {
		// Two dishes; one is returned until its count is 0, and which one it was is read from the
		// database.
		SubbranchTableData table = orderedTable("米饭", "凉拌木耳");
		int printed = ticketsOf(FRONT).length();
		openDetail(table);
		handle(OrderDetailController.class, "goCancelDish");
		ButtonBase add = (ButtonBase) lookup(OrderDetailReturnController.class, n -> "buttonAdd".equals(n.getId()));
		fx(() -> add.fire());
		fx(() -> BrilezoController.getController(OrderDetailReturnController.class).onConfirm());
		waitFor(() -> ticketsOf(FRONT).substring(printed).contains("退菜单"));
		// The fully returned line stays stored with count 0.
		String gone = db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).stream().filter(d -> d.getCount() == 0)
				.findFirst().get().getProductName();
		int returned = ticketsOf(FRONT).length();
		select(table);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> ticketsOf(FRONT).substring(returned).contains("结账单"));
		// The checkout ticket must leave out the fully returned dish.
		assertFalse(ticketsOf(FRONT).substring(returned).contains(gone));
	}

	@Test
	void theDetailPageShowsItsOwnActions() {
		// After one of two 红烧排骨 is given away, payable is 70.00, so 扬州炒饭 accounts for the other
		// 22.
		SubbranchTableData table = orderedTable("红烧排骨", "红烧排骨", "扬州炒饭");
		openDetail(table);
		handle(OrderDetailController.class, "goGift");
		action(OrderDetailActionController.class, "红烧排骨", "1");
		// The gift count label is polled, as the page refreshes after the dialog closes.
		waitFor(() -> fx(() -> "1".equals(((Labeled) node("giftCount")).getText())));
		assertEquals("70.00", fx(() -> ((Labeled) node("payableAmount")).getText()));
		// a dish put to return, then 取消: the page shows it again
		handle(OrderDetailController.class, "goCancelDish");
		ButtonBase add = (ButtonBase) lookup(OrderDetailReturnController.class, n -> "buttonAdd".equals(n.getId()));
		fx(() -> add.fire());
		// While a dish is put to return, payable changes; cancelling the return brings back 70.00.
		assertNotEquals("70.00", fx(() -> ((Labeled) node("payableAmount")).getText()));
		fx(() -> BrilezoController.getController(OrderDetailReturnController.class).onCancel());
		assertEquals("70.00", fx(() -> ((Labeled) node("payableAmount")).getText()));
	}

	@Test
	void moveDishesToAnotherTable() {
		// 扬州炒饭 is moved to a table with 米饭; that table then holds two lines and the first keeps
		// only 红烧排骨.
		SubbranchTableData from = orderedTable("红烧排骨", "扬州炒饭");
		SubbranchTableData to = orderedTable("米饭");
		openDetail(from);
		fx(() -> BrilezoController.getController(OrderDetailController.class).goTurnTable());
		chooseCell(ProductTurnTableController.class, "扬州炒饭");
		chooseCell(ProductTurnTableController.class, to.getTableName());
		fx(() -> BrilezoController.getController(ProductTurnTableController.class).onConfirm());
		waitFor(() -> db().getOrderDetailTable().findDataListByOrderId(to.getOrderId()).size() == 2);
		ArrayList<OrderDetailData> left = db().getOrderDetailTable().findDataListByOrderId(from.getOrderId());
		assertEquals(1, left.size());
		assertEquals("红烧排骨", left.get(0).getProductName());
	}

	@Test
	void aTargetTableChosenThenCancelledIsNotKeptForTheNextMove() {
		// A target chosen and then cancelled must not be kept: the next move with only the dish
		// chosen stays in the dialog and moves nothing.
		SubbranchTableData from = orderedTable("红烧排骨", "扬州炒饭");
		SubbranchTableData to = orderedTable("米饭");
		openDetail(from);
		fx(() -> BrilezoController.getController(OrderDetailController.class).goTurnTable());
		chooseCell(ProductTurnTableController.class, to.getTableName());
		fx(() -> BrilezoController.getController(ProductTurnTableController.class).onCancel());
		fx(() -> BrilezoController.getController(OrderDetailController.class).goTurnTable());
		chooseCell(ProductTurnTableController.class, "扬州炒饭");
		fx(() -> BrilezoController.getController(ProductTurnTableController.class).onConfirm());
		// no table chosen this time: nothing moves and the dialog stays
		assertTrue(showing(ProductTurnTableController.class));
		assertEquals(2, db().getOrderDetailTable().findDataListByOrderId(from.getOrderId()).size());
		assertEquals(1, db().getOrderDetailTable().findDataListByOrderId(to.getOrderId()).size());
	}

	@Test
	void moveDishesToAFreeTablePrintsAndKeepsTheGuests() {
		SubbranchTableData from = orderedTable("红烧排骨", "扬州炒饭");
		// The target is a free table other than the source.
		SubbranchTableData to = freeTable(from);
		int printed = ticketsOf(FRONT).length();
		openDetail(from);
		fx(() -> BrilezoController.getController(OrderDetailController.class).goTurnTable());
		chooseCell(ProductTurnTableController.class, "扬州炒饭");
		chooseCell(ProductTurnTableController.class, to.getTableName());
		fx(() -> BrilezoController.getController(ProductTurnTableController.class).onConfirm());
		// The free target becomes an ordered table (status 3) holding the source's guest count of
		// 2, and a 转台单 ticket prints.
		waitFor(() -> to.getStatus() == 3);
		assertEquals(2, db().getOrderInfoTable().findDataById(to.getOrderId()).getPeopleCount());
		waitFor(() -> ticketsOf(FRONT).substring(printed).contains("转台单"));
	}

	@Test
	void addDishesAndCheckOutFromTheDetailPage() {
		// From the detail page: add 米饭 through its order button, then check out through its
		// checkout button.
		SubbranchTableData table = orderedTable("红烧排骨");
		long orderId = table.getOrderId();
		openDetail(table);
		handle(OrderDetailController.class, "goOrder");
		waitFor(() -> root() instanceof OrderEatFirstController);
		addDish("米饭");
		submit(table);
		// The order now holds two lines.
		assertEquals(2, db().getOrderDetailTable().findDataListByOrderId(table.getOrderId()).size());
		fx(() -> order().go2back());
		openDetail(table);
		handle(OrderDetailController.class, "goCheckout");
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
	}

	// ------------------------------------------------------------ T10–T17: table operations

	@Test
	void printTheWholeOrder() {
		// The whole order printed on the front printer must contain the dish and the table's name.
		SubbranchTableData table = orderedTable("凉拌木耳");
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_PRINT_ALL_ORDER);
		chooseCell(ChoosePrinterDeviceCancelController.class, "前台打印机");
		// Length taken after choosing the printer and before confirming, so only this print is
		// searched.
		int before = ticketsOf(FRONT).length();
		fx(() -> BrilezoController.getController(ChoosePrinterDeviceCancelController.class).sure());
		waitFor(() -> ticketsOf(FRONT).length() > before && ticketsOf(FRONT).substring(before).contains("凉拌木耳"));
		assertTrue(ticketsOf(FRONT).substring(before).contains(table.getTableName()));
	}

	@Test
	void printTheWholeOrderOfCombinedTables() {
		// Printing the whole order of a joined table must show the dishes of both tables.
		SubbranchTableData main = orderedTable("米饭");
		SubbranchTableData other = orderedTable("拍黄瓜");
		combine(main, other);
		tableOperation(main, EatinFirstTableOperationController.TABLE_OPERATION_PRINT_ALL_ORDER);
		chooseCell(ChoosePrinterDeviceCancelController.class, "前台打印机");
		int before = ticketsOf(FRONT).length();
		fx(() -> BrilezoController.getController(ChoosePrinterDeviceCancelController.class).sure());
		waitFor(() -> ticketsOf(FRONT).substring(before).contains("米饭") && ticketsOf(FRONT).substring(before).contains("拍黄瓜"));
	}

	@Test
	void sendAnUrgeNotice() {
		// Sends the first stored notice to the kitchen; the combined ticket text must grow and
		// contain the notice.
		SubbranchTableData table = orderedTable("扬州炒饭");
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_MARK_NOTIFY);
		// The notice is read from the database, and chooseCell then picks it in the dialog by that
		// text.
		String notice = db().getNotifyTable().getAllDataListNotDelete().get(0).getContent();
		chooseCell(TableNotifyController.class, notice);
		String before = ticketsOf(KITCHEN) + ticketsOf(FRONT);
		fx(() -> BrilezoController.getController(TableNotifyController.class).onConfirm());
		waitFor(() -> (ticketsOf(KITCHEN) + ticketsOf(FRONT)).length() > before.length());
		assertTrue((ticketsOf(KITCHEN) + ticketsOf(FRONT)).contains(notice));
	}

	@Test
	void clearAnOrderedTable() {
		// Clearing an ordered table asks for a reason: the table is freed, the order status is
		// then not 2, and a clear record keeps the reason.
		SubbranchTableData table = orderedTable("红烧排骨");
		long orderId = table.getOrderId();
		int printed = ticketsOf(FRONT).length();
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_CLEAR_TABLE);
		dialogText(ClearTableConfirmController.class, "taClearReason", "客人离开");
		fx(() -> BrilezoController.getController(ClearTableConfirmController.class).onConfirm());
		waitFor(() -> table.getStatus() == 1);
		assertEquals(1, db().getSubbranchTableTable().findDataById(table.getId()).getStatus());
		assertNotEquals(2, db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getOrderStatus());
		assertTrue(db().getSubbranchTableClearRecordTable().getAllDataListNotDelete().stream()
				.anyMatch(r -> r.getTableId() == table.getId() && "客人离开".equals(r.getClearReason())));
		// Clearing an ordered table prints a 退菜单 for its dishes.
		waitFor(() -> ticketsOf(FRONT).substring(printed).contains("退菜单"));
	}

	@Test
	void cancelAPreCheckout() {
		// While the table is pre-checked-out, ordering opens the pre-checkout dialog instead;
		// cancelling the pre-checkout resets the flag to 0 in memory and in the database.
		SubbranchTableData table = orderedTable("拍黄瓜");
		preCheckout(table);
		// ordering is held while the table is pre-checked-out
		select(table);
		fx(() -> eatIn().onOrder());
		assertTrue(showing(PreCheckoutOrderController.class));
		fx(() -> BrilezoController.getController(PreCheckoutOrderController.class).onClose());
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_CANCEL_RECHECKOUT);
		assertEquals(0, table.getHasPreCheckout());
		assertEquals(0, db().getSubbranchTableTable().findDataById(table.getId()).getHasPreCheckout());
	}

	@Test
	void changeTable() {
		// The order moves to the free table, which becomes ordered (status 3), while the old table
		// is freed.
		SubbranchTableData from = orderedTable("米饭");
		long orderId = from.getOrderId();
		SubbranchTableData to = freeTable(from);
		tableOperation(from, EatinFirstTableOperationController.TABLE_OPERATION_CHANGE_TABLE);
		chooseCell(ChangeTableController.class, to.getTableName());
		fx(() -> BrilezoController.getController(ChangeTableController.class).onConfirm());
		// Waits until the target table object holds the order.
		waitFor(() -> to.getOrderId() == orderId);
		assertEquals(1, from.getStatus());
		assertEquals(to.getId(), db().getOrderInfoTable().findDataById(orderId).getTableId());
		assertEquals(3, db().getSubbranchTableTable().findDataById(to.getId()).getStatus());
	}

	@Test
	void shareATable() {
		// Sharing makes a second opened table (status 2) for 2 guests, linked to the first by its
		// share id.
		SubbranchTableData table = orderedTable("米饭");
		SubbranchTableData shared = share(table);
		assertEquals(2, shared.getStatus());
		assertEquals(table.getId(), shared.getShareId());
		assertEquals(2, db().getOrderInfoTable().findDataById(shared.getOrderId()).getPeopleCount());
	}

	@Test
	void combineThenSplitTables() {
		// After joining, the main table lists both tables and the other's stored combine id is the
		// main's id; splitting resets it to 0 and leaves the other still ordered.
		SubbranchTableData main = orderedTable("米饭");
		SubbranchTableData other = orderedTable("拍黄瓜");
		combine(main, other);
		assertEquals(2, main.getCombineTableDataList().size());
		assertEquals(main.getId(), db().getSubbranchTableTable().findDataById(other.getId()).getCombineId());

		tableOperation(main, EatinFirstTableOperationController.TABLE_OPERATION_SPLIT_TABLE);
		chooseCell(SplitTableController.class, other.getTableName());
		fx(() -> BrilezoController.getController(SplitTableController.class).onConfirm());
		waitFor(() -> other.getCombineId() == 0);
		assertEquals(0, db().getSubbranchTableTable().findDataById(other.getId()).getCombineId());
		assertEquals(3, other.getStatus());
	}

	@Test
	void tilesShowPreCheckoutCombinedAndShared() {
		// The tiles must show 已预结 and 并台 on the joined main table, 并台 on the other and 拼台 on the
		// shared table.
		SubbranchTableData main = orderedTable("米饭");
		SubbranchTableData other = orderedTable("拍黄瓜");
		combine(main, other);
		preCheckout(main);
		SubbranchTableData shared = share(orderedTable("米饭"));
		waitFor(() -> tile(main).contains("已预结") && tile(main).contains("并台") && tile(other).contains("并台")
				&& tile(shared).contains("拼台"));
	}

	// ------------------------------------------------------------ T18–T20

	@Test
	void reprintAndReCheckoutFromBusinessRecords() {
		// Checks out a table, reprints its trade from the business records and re-checks it out.
		SubbranchTableData table = orderedTable("凉拌木耳");
		long orderId = table.getOrderId();
		select(table);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		long tradeId = db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId();

		showEatIn();
		fx(() -> eatIn().goBusiness());
		waitFor(() -> root() instanceof BusinessController);
		selectTrade(tradeId);
		int before = ticketsOf(FRONT).length();
		// printAgain and reCheckout are view handlers called by reflection; reCheckout asks for
		// confirmation.
		handle(BusinessController.class, "printAgain");
		waitFor(() -> ticketsOf(FRONT).length() > before && ticketsOf(FRONT).substring(before).contains("凉拌木耳"));
		handle(BusinessController.class, "reCheckout");
		answer(ButtonType.OK);
		// Trade status 4 marks the re-checked-out trade.
		waitFor(() -> db().getOrderTradeTable().findDataById(tradeId).getTradeStatus() == 4);
		OrderInfoData order = db().getOrderInfoTable().findDataById(orderId);
		// The order now sits on a table of the re-checkout floor, ordered again (status 3).
		SubbranchTableData again = CateSerializableManager.getInstance().getSubbranchTableDataMap().get(order.getTableId());
		assertEquals(CateSerializableManager.getInstance().getRecheckoutFloorId(), again.getFloorId());
		assertEquals(3, again.getStatus());
		// checked out again from the re-checkout floor: a new trade, and the re-checkout table goes
		select(again);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		// The second checkout gives a new trade id.
		assertNotEquals(tradeId, db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId());
		// After that checkout, the re-checkout table is gone from its floor.
		assertFalse(CateSerializableManager.getInstance().getTableListByFloorId(again.getFloorId()).contains(again));
	}

	@Test
	void aCancelledReCheckoutKeepsTheMemberPoints() {
		// Checks out a table, then gives the trade member points: a point rule is added only if
		// the shop has none, plus a point log for the trade.
		SubbranchTableData table = orderedTable("米饭");
		long orderId = table.getOrderId();
		select(table);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		payCash();
		waitFor(() -> db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId() != 0);
		long tradeId = db().getOrderInfoTable().findDataByIdIncludeDelete(orderId).getTradeId();
		// the shop gives points, and the member got them for this trade
		if (db().getMemberPointRuleTable().getFirstData() == null)
			db().getMemberPointRuleTable().addData(new MemberPointRule());
		MemberPointLog points = new MemberPointLog();
		points.setTradeId(tradeId);
		db().getMemberPointLogTable().addData(points);

		showEatIn();
		fx(() -> eatIn().goBusiness());
		waitFor(() -> root() instanceof BusinessController);
		selectTrade(tradeId);
		handle(BusinessController.class, "reCheckout");
		// Cancelling the re-checkout confirmation must leave the trade's point log in place.
		answer(ButtonType.CANCEL);
		assertNotNull(db().getMemberPointLogTable().findDataByTradeId(tradeId));
	}

	@Test
	void openTheCashBox() {
		// Opening the cash box is seen as a new front ticket.
		int before = ticketsOf(FRONT).length();
		showEatIn();
		fx(() -> eatIn().onOpenCashBox());
		waitFor(() -> ticketsOf(FRONT).length() > before);
	}

	// ------------------------------------------------------------ the cashier's hands

	/** the shop setting as a cloud sync stores and reads it; answers the value it replaced */
	static int setOnlineMethod(int method) {
		// Writes the setting to the database and to the program's current setting, and answers the
		// value it replaced.
		SubbranchSettingData setting = db().getSubbranchSettingTable().getFirstData();
		int old = setting.getOnlineMethod();
		setting.setOnlineMethod(method);
		db().getSubbranchSettingTable().initOrUpdate(setting);
		CateSerializableManager.getInstance().setCurSubbranchSettingData(setting);
		return old;
	}

	static Object root() {
		return CateAppManager.getInstance().getRootController();
	}

	static MainEatInFirstNewController eatIn() {
		return BrilezoController.getController(MainEatInFirstNewController.class);
	}

	static OrderEatFirstController order() {
		return BrilezoController.getController(OrderEatFirstController.class);
	}

	/** the eat button of the side bar */
	static void showEatIn() {
		fx(() -> {
			// Goes to the main pane only if it isn't the root, then home and the eat-in pane.
			if (!(root() instanceof MainPaneController))
				CateAppManager.getInstance().go2MainPane();
			MainPaneController main = BrilezoController.getController(MainPaneController.class);
			main.goHome();
			main.initEat();
		});
		// Ready once the floor bar has at least one floor button.
		waitFor(() -> eatIn() != null && node("hbFloor") != null && fx(() -> ((Pane) node("hbFloor")).getChildren().size() > 0));
	}

	/** a free, real table, other than those given */
	static SubbranchTableData freeTable(SubbranchTableData... not) {
		// Searches floors 1 and 2 only for a free (status 1), non-virtual table that isn't one of
		// those given, and records it in used for tidy.
		for (long floor : new long[] { 1, 2 })
			for (SubbranchTableData table : CateSerializableManager.getInstance().getTableListByFloorId(floor))
				if (table.getStatus() == 1 && table.getIsVirtual() == 0 && !java.util.Arrays.asList(not).contains(table)) {
					used.add(table);
					return table;
				}
		// Thrown when those two floors have no such table.
		throw new AssertionError("no free table");
	}

	/** picks the table's floor, then taps the table's cell */
	static void select(SubbranchTableData table) {
		showEatIn();
		fx(() -> {
			// Selects the floor toggle whose user data is the table's floor.
			for (Node pane : ((Pane) node("hbFloor")).getChildren())
				for (Node n : ((Pane) pane).getChildren())
					if (n instanceof ToggleButton && ((SubbranchFloorData) n.getUserData()).getId() == table.getFloorId())
						((ToggleButton) n).setSelected(true);
		});
		// Polls until the table's cell is loaded in flowTable, and clicks it in the same FX turn
		// that found it.
		waitFor(() -> fx(() -> {
			for (Node cell : ((Pane) node("flowTable")).getChildren()) {
				if (((TableCellController) cell.getUserData()).getItem().getId() == table.getId()) {
					click(cell);
					return true;
				}
			}
			return false;
		}));
	}

	/** the texts of the table's tile on the table overview */
	static String tile(SubbranchTableData table) {
		select(table);
		// Joins the texts of the cell's direct labelled children with spaces; answers an empty
		// string if the cell isn't found.
		return fx(() -> {
			for (Node cell : ((Pane) node("flowTable")).getChildren())
				if (((TableCellController) cell.getUserData()).getItem().getId() == table.getId())
					return ((Pane) cell).getChildren().stream().filter(n -> n instanceof Labeled).map(n -> ((Labeled) n).getText())
							.collect(java.util.stream.Collectors.joining(" "));
			return "";
		});
	}

	/** opens a free table for that many guests, closes the result dialog and keeps the table selected */
	static SubbranchTableData openTable(int people) {
		SubbranchTableData table = freeTable();
		select(table);
		fx(() -> {
			((BrilezoLabelFieldInteger) node("lfPeopleCount")).getTextField().setText(String.valueOf(people));
			eatIn().onOpenTable();
		});
		// Waits for status 2 and the result dialog; cancel() closes the dialog and stays on the
		// overview.
		waitFor(() -> table.getStatus() == 2 && showing(ShowAndConfirmInfoController.class));
		fx(() -> BrilezoController.getController(ShowAndConfirmInfoController.class).cancel());
		// Selects the table again, so the next action works on it.
		select(table);
		return table;
	}

	/** a table opened for two with these dishes ordered, back on the table overview */
	static SubbranchTableData orderedTable(String... dishes) {
		SubbranchTableData table = openTable(2);
		goOrder();
		for (String dish : dishes)
			addDish(dish);
		submit(table);
		// Leaves the order pane and selects the table again on the overview.
		fx(() -> order().go2back());
		select(table);
		return table;
	}

	static void goOrder() {
		fx(() -> eatIn().onOrder());
		waitFor(() -> root() instanceof OrderEatFirstController);
	}

	static void submit(SubbranchTableData table) {
		// The line count before the submit; the wait needs more lines than this.
		int before = table.getOrderInfoData().getOrderDetailDatas().size();
		fx(() -> order().onSubmit(null));
		// Ready when the table is ordered (status 3), holds more lines and no loading dialog
		// shows.
		waitFor(() -> table.getStatus() == 3 && table.getOrderInfoData().getOrderDetailDatas().size() > before
				&& !showing(info.brilezo.cate.controller.dialog.LoadingDialogController.class));
	}

	/** taps the dish's cell in the order pane (normal or large), choosing its category first */
	static void addDish(String name) {
		// The dish's category comes from the program's eat-in product list; get() fails if no dish
		// has that name.
		long category = CateSerializableManager.getInstance().findProductList("eatIn").stream()
				.filter(p -> p.getName().equals(name)).findFirst().get().getCategoryId();
		waitFor(() -> node("flowContent") != null);
		fx(() -> {
			// The normal pane's category bar is hboxStairCategory, the large pane's gpCategory;
			// the first one present is used.
			Node categories = node("hboxStairCategory") != null ? node("hboxStairCategory") : node("gpCategory");
			for (Node n : ((Pane) categories).getChildren())
				if (n.getUserData() instanceof ProductCategoryData && ((ProductCategoryData) n.getUserData()).getId() == category)
					((ToggleButton) n).setSelected(true);
		});
		waitFor(() -> fx(() -> {
			for (Node cell : ((Pane) node("flowContent")).getChildren()) {
				// The cell's controller is read by reflection through getItem, as the two panes
				// use different cell types.
				if (((ProductData) property(cell.getUserData(), "getItem")).getName().equals(name)) {
					click(cell);
					return true;
				}
			}
			return false;
		}));
	}

	/** the table's operations button, then the operation's button in the dialog */
	static void tableOperation(SubbranchTableData table, int operation) {
		select(table);
		fx(() -> eatIn().onOtherOperation());
		// Finds the button whose user data equals the operation code; Integer.valueOf is needed
		// because user data is compared with equals.
		ButtonBase button = (ButtonBase) lookup(EatinFirstTableOperationController.class,
				n -> n instanceof ButtonBase && Integer.valueOf(operation).equals(n.getUserData()));
		fx(() -> button.fire());
	}

	/** 并台: joins other to main */
	private static void combine(SubbranchTableData main, SubbranchTableData other) {
		tableOperation(main, EatinFirstTableOperationController.TABLE_OPERATION_COMBINE_TABLE);
		chooseCell(CombineTableCheckboxController.class, other.getTableName());
		fx(() -> BrilezoController.getController(CombineTableCheckboxController.class).onConfirm());
		// Waits until the other table's combine id is the main table's.
		waitFor(() -> other.getCombineId() == main.getId());
	}

	/** 拼台 for 2 guests; answers the new table */
	private static SubbranchTableData share(SubbranchTableData table) {
		tableOperation(table, EatinFirstTableOperationController.TABLE_OPERATION_SHARE_TABLE);
		// Chooses the 2-guest option of the share dialog.
		chooseCell(ShareTableController.class, "2 人");
		fx(() -> BrilezoController.getController(ShareTableController.class).onConfirm());
		waitFor(() -> table.getShareTableDataList().size() > 1);
		// The new table is the last in the share list.
		return table.getShareTableDataList().get(table.getShareTableDataList().size() - 1);
	}

	/** 预结 from the checkout screen, back on the table screen */
	private static void preCheckout(SubbranchTableData table) {
		select(table);
		fx(() -> eatIn().onCheckOut());
		waitFor(() -> root() instanceof CheckoutController);
		// Pre-checks-out from the checkout screen and confirms; the flag turns 1 and the main pane
		// comes back.
		fx(() -> BrilezoController.getController(CheckoutController.class).onPreCheckout());
		fx(() -> BrilezoController.getController(PreCheckOutConfirmController.class).onConfirm());
		waitFor(() -> table.getHasPreCheckout() == 1 && root() instanceof MainPaneController);
	}

	static void openDetail(SubbranchTableData table) {
		select(table);
		fx(() -> eatIn().onProductOperation());
		waitFor(() -> root() instanceof OrderDetailController);
	}

	/** picks the line in an action dialog, types the value and confirms */
	static void action(Class<? extends BrilezoDialogController> dialog, String product, String value) {
		chooseCell(dialog, product);
		dialogText(dialog, "inputValue", value);
		// The dialog's controller is cast to the shared action controller to confirm.
		fx(() -> ((OrderDetailActionController) BrilezoController.getController(dialog)).onConfirm());
	}

	static void payCash() {
		pay("cash");
	}

	/** that pay type for the full amount, then the checkout button and its confirmation */
	static void pay(String payType) {
		// Polls until a payment cell whose item's pay type matches appears, and clicks it.
		waitFor(() -> fx(() -> {
			for (Node cell : ((Pane) node("flowPanePayment")).getChildren()) {
				Object item = cell.getUserData() == null ? null : property(cell.getUserData(), "getItem");
				if (item != null && payType.equals(property(item, "getPayType"))) {
					click(cell);
					return true;
				}
			}
			return false;
		}));
		// btnFull fills in the full amount.
		fx(() -> ((ButtonBase) node("btnFull")).fire());
		// the checkout key takes one press in three seconds, its confirmation one in five: press until taken
		waitFor(() -> {
			fx(() -> ((ButtonBase) node("btnCheckout")).fire());
			return showing(CheckoutInfoConfirmController.class);
		});
		waitFor(() -> {
			// Confirms until the confirmation dialog stops showing.
			fx(() -> BrilezoController.getController(CheckoutInfoConfirmController.class).onConfirm());
			return !showing(CheckoutInfoConfirmController.class);
		});
		// A finished checkout returns to the main pane.
		waitFor(() -> root() instanceof MainPaneController);
	}

	static void selectTrade(long tradeId) {
		// Polls until the trade shows in the business list, then selects it.
		waitFor(() -> fx(() -> {
			@SuppressWarnings("unchecked")
			javafx.scene.control.ListView<OrderTradeData> list = (javafx.scene.control.ListView<OrderTradeData>) node("listviewEatInTrade");
			for (OrderTradeData trade : list.getItems())
				if (trade.getId() == tradeId) {
					list.getSelectionModel().select(trade);
					return true;
				}
			return false;
		}));
	}

	/** the permission dialog: picks the account and types the password */
	static void verify(String account, String password) {
		@SuppressWarnings("unchecked")
		javafx.scene.control.ComboBox<info.brilezo.cate.model.table.StaffAccountData> accounts = (javafx.scene.control.ComboBox<info.brilezo.cate.model.table.StaffAccountData>) lookup(
				PermissionVerificationController.class, n -> "comboboxAccount".equals(n.getId()));
		TextInputControl pwd = (TextInputControl) lookup(PermissionVerificationController.class, n -> "pwdField".equals(n.getId()));
		fx(() -> {
			accounts.getItems().stream().filter(s -> account.equals(s.getAccount())).findFirst()
					.ifPresent(s -> accounts.getSelectionModel().select(s));
			pwd.setText(password);
			// Chooses the account, types the password and confirms in one FX turn.
			BrilezoController.getController(PermissionVerificationController.class).onConfirm();
		});
		fx(() -> {
			// Hides every showing window whose root is a DialogPane, so an alert from this attempt
			// doesn't block the next step.
			for (Window window : new ArrayList<>(Window.getWindows()))
				if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane)
					window.hide();
		});
	}

	/** the current staff without that permission (a waiter's account); answers the full list to put back */
	static String withoutPermission(String permission) {
		String permissions = CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList();
		// String.replace turns each occurrence of the permission's text into "none".
		CateSerializableManager.getInstance().getCurStaffAccountData().setPermissionList(permissions.replace(permission, "none"));
		return permissions;
	}

	static String firstMethodChoice() {
		// The first choice of the first product method the program holds.
		return CateSerializableManager.getInstance().getProductMethodDatas().get(0).getChooseList().get(0).getChooseName();
	}

	static OrderDetailData line(ArrayList<OrderDetailData> lines, String name) {
		// When no line has the name, the message lists all the lines.
		return lines.stream().filter(d -> d.getProductName().equals(name)).findFirst()
				.orElseThrow(() -> new AssertionError("no line " + name + " in " + lines));
	}

	static void click(Node node) {
		// A single primary-button click fired straight at the node, so its handlers run without a
		// real pointer over it.
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false,
				false, true, false, false, true, false, false, null));
	}

	/** what a handler bound in the view does */
	static void handle(Class<? extends BrilezoController> type, String handler) {
		fx(() -> {
			try {
				// Finds a no-argument method declared on that class, private ones too, and calls
				// it on the current controller.
				java.lang.reflect.Method method = type.getDeclaredMethod(handler);
				method.setAccessible(true);
				method.invoke(BrilezoController.getController(type));
			} catch (java.lang.reflect.InvocationTargetException e) {
				// The handler's own exception is unwrapped, so it shows in the failure.
				throw new IllegalStateException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static boolean showing(Class<? extends BrilezoController> type) {
		return fx(() -> {
			BrilezoController controller = BrilezoController.getController(type);
			// True only for a dialog controller whose dialog exists and is showing.
			return controller instanceof BrilezoDialogController && ((BrilezoDialogController) controller).getBrilezoDialog() != null
					&& ((BrilezoDialogController) controller).getBrilezoDialog().isShowing();
		});
	}

	/** the first node of the dialog's scene that matches, once the dialog shows it (call it off the FX thread) */
	static Node lookup(Class<? extends BrilezoController> dialog, Predicate<Node> match) {
		// One-element array, since the lambda can't assign a local.
		Node[] found = new Node[1];
		// Polls until the dialog shows and a matching node is found in its scene.
		waitFor(() -> showing(dialog) && (found[0] = fx(() -> find(((BrilezoDialogController) BrilezoController.getController(dialog))
				.getBrilezoDialog().getScene().getRoot(), match))) != null);
		return found[0];
	}

	static Node find(Node node, Predicate<Node> match) {
		// Depth-first search that tests a node before its children and answers the first match.
		if (match.test(node))
			return node;
		if (node instanceof javafx.scene.Parent)
			for (Node child : ((javafx.scene.Parent) node).getChildrenUnmodifiable()) {
				Node found = find(child, match);
				if (found != null)
					return found;
			}
		return null;
	}

	/** types into the dialog's field (a text field, or the field of a labelled pane) */
	static void dialogText(Class<? extends BrilezoController> dialog, String fxId, String text) {
		Node field = lookup(dialog, n -> fxId.equals(n.getId()));
		fx(() -> {
			// The field found by id may itself be the input or a pane holding one; the pane's
			// first text input is used.
			TextInputControl input = field instanceof TextInputControl ? (TextInputControl) field
					: (TextInputControl) find(field, n -> n instanceof TextInputControl);
			input.setText(text);
		});
	}

	/** in the dine-in property pane, picks the option of that category (0 辣度, 1 份量) */
	private static void option(int category, String text) {
		// The category toggle is picked by its index in hboxCategory.
		fx(() -> ((ToggleButton) ((Pane) node("hboxCategory")).getChildren().get(category)).setSelected(true));
		chooseCell(PropertyMethodNewController.class, text);
	}

	/** taps the cell, toggle or button of the dialog (or pane) that shows that text */
	static void chooseCell(Class<? extends BrilezoController> dialog, String text) {
		waitFor(() -> fx(() -> {
			// The dialog's scene for a dialog controller, else the main stage's scene.
			Node root = BrilezoController.getController(dialog) instanceof BrilezoDialogController
					? ((BrilezoDialogController) BrilezoController.getController(dialog)).getBrilezoDialog().getScene().getRoot()
					: CateAppManager.getInstance().getMainStage().getScene().getRoot();
			// The text is matched against trimmed, visible labels.
			Node label = find(root, n -> n instanceof Labeled && n.isVisible() && ((Labeled) n).getText() != null
					&& text.equals(((Labeled) n).getText().trim()));
			if (label == null)
				return false;
			if (label instanceof ToggleButton) {
				((ToggleButton) label).setSelected(true);
				return true;
			}
			// the cell holding the label: its root carries the cell controller; a cell already ticked stays so
			Node cell = label;
			while (cell.getParent() != null && cell.getUserData() == null)
				cell = cell.getParent();
			Node tick = find(cell, n -> n instanceof ToggleButton);
			// Clicks only when the cell has no toggle or its toggle is unticked, so a chosen cell
			// isn't unticked.
			if (tick == null || !((ToggleButton) tick).isSelected())
				click(cell);
			return true;
		}));
	}

	/** a scanner typing the code into the dialog */
	static void scan(Class<? extends BrilezoDialogController> dialog, String code) {
		waitFor(() -> showing(dialog));
		fx(() -> {
			Window window = ((BrilezoDialogController) BrilezoController.getController(dialog)).getBrilezoDialog();
			// Each character, then a carriage return, is fired at the window as a KEY_TYPED event.
			for (char c : (code + "\r").toCharArray())
				Event.fireEvent(window, new KeyEvent(KeyEvent.KEY_TYPED, String.valueOf(c), "", KeyCode.UNDEFINED, false, false, false, false));
		});
	}

	/** answers the open confirmation */
	static void answer(ButtonType type) {
		// Polls until a DialogPane window is showing, then fires its button of that type.
		waitFor(() -> fx(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && window.getScene() != null && window.getScene().getRoot() instanceof DialogPane) {
					((ButtonBase) ((DialogPane) window.getScene().getRoot()).lookupButton(type)).fire();
					return true;
				}
			return false;
		}));
	}

	static Object property(Object o, String getter) {
		try {
			// getMethod finds public getters only, inherited ones included.
			return o.getClass().getMethod(getter).invoke(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
