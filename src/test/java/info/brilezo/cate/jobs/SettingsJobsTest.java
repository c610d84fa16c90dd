/*
 * Drives the running point-of-sale program through its settings panes, always starting from the
 * home screen, and checks two things for each switch: the value stored in the user config, and the
 * effect where that value is read. The effects are tickets in the simulated printer logs, order
 * status in the local database, files standing in for serial ports, and fields in the simulated
 * cloud shop. Every UI step runs on the JavaFX thread through fx, and asynchronous effects are
 * polled with waitFor. login snapshots the touched config keys before any test, and putBack
 * restores them afterwards, so tests may leave switches changed when they fail.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.fx;
import static info.brilezo.cate.CateTestProgram.node;
import static info.brilezo.cate.CateTestProgram.shop;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.CheckShortcutController;
import info.brilezo.cate.controller.dialog.ChooseShortcutController;
import info.brilezo.cate.controller.dialog.DirectPreferentialController;
import info.brilezo.cate.controller.dialog.DiscountSettingController;
import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PrintProductLabelController;
import info.brilezo.cate.controller.dialog.SwitchOrderUIController;
import info.brilezo.cate.controller.dialog.UpdateStateController;
import info.brilezo.cate.controller.main.MainEatInFirstNewController;
import info.brilezo.cate.controller.main.MainHomeNewController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.controller.setting.CustomerDisplaySettingController;
import info.brilezo.cate.controller.setting.EatFirstSettingPaneNewController;
import info.brilezo.cate.controller.setting.EatInSettingPaneNewController;
import info.brilezo.cate.controller.setting.FastFoodSettingPaneController;
import info.brilezo.cate.controller.setting.PrinterSettingController;
import info.brilezo.cate.controller.setting.ProductManageNewController;
import info.brilezo.cate.controller.setting.SelftakeSettingPaneNewController;
import info.brilezo.cate.controller.setting.TakeoutSettingPaneNewController;
import info.brilezo.cate.controller.setting.UpdateSettingController;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.core.socket.ClientMessageReader4Internet;
import info.brilezo.cate.model.data.CustomerDisplayData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * E1 settings reached from the home screen: each pane stores its switches where the code that reads
 * them looks, and the change takes effect there.
 */
class SettingsJobsTest {

	/**
	 * Printer addresses that key the simulated ticket logs read with ticketsOf: front counter,
	 * kitchen and label printer. The backup-printer test also counts the kitchen address as text
	 * inside the front log.
	 */
	private static final String FRONT = "192.168.1.201", KITCHEN = "192.168.1.202", LABEL = "192.168.1.203";

	/** the settings these tests change, with the value the code reads when the key is missing */
	private static final String[][] KEYS = { { "switch_un_print", "false" }, { "switch_order_model", "false" },
			{ "switch_customer_display", "false" }, { "customer_display_name", "" }, { "electronic_scale_com_name", "" },
			{ "electronic_scale_p_com_name", "" }, { "platform_scale_com_name", "" }, { "switch_union_pay", "false" },
			{ "switch_shortcut_key", "false" }, { "S", "" }, { "shortcut_key_go_product_manage", "" },
			{ "switch_take_number_starting", "false" }, { "take_number_starting", "0" }, { "switch_un_check_print", "false" },
			{ "switch_print_customer_order", "true" }, { "switch_goto_order_dish", "false" },
			{ "switch_auto_receive_takeout", "false" }, { "switch_not_print_takeout", "false" },
			{ "switch_selftake_order_cash", "false" }, { "switch_selftake_order_wechat", "true" },
			{ "switch_use_backup_printer", "false" }, { "electronic_weight", "" }, { "electronic_unit_price", "" },
			{ "electronic_total_price", "" } };

	/**
	 * Snapshot of the KEYS values taken in login and written back in putBack. Insertion order
	 * keeps the restore in the same order as KEYS.
	 */
	private static final Map<String, String> saved = new LinkedHashMap<>();

	/**
	 * Logs in as the manager account, then records each key's current value. A missing key is
	 * recorded as its KEYS default, so putBack writes it explicitly rather than leaving it absent.
	 */
	@BeforeAll
	static void login() {
		CateTestProgram.login("dianzhang", "123456");
		for (String[] key : KEYS)
			saved.put(key[0], CateXmlConfig.getUserConfig().getString(key[0], key[1]));
	}

	/**
	 * Writes every snapshot value back and saves the config once. Then, on the FX thread, it
	 * restarts the scale server now that its port key is restored, resets the online method that
	 * several tests switch, and returns to home.
	 */
	@AfterAll
	static void putBack() {
		saved.forEach((key, value) -> CateXmlConfig.getUserConfig().setValue(key, value));
		CateXmlConfig.getUserConfig().saveConfig();
		fx(() -> {
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
			CateSerializableManager.getInstance().getCurSubbranchSettingData().setOnlineMethod(1);
			CateAppManager.getInstance().go2MainPane();
			BrilezoController.getController(MainPaneController.class).goHome();
		});
	}

	// ------------------------------------------------------------------ jobs

	@Test
	void dineInSettings() {
		// Under online method 1 (restored by putBack and by the tests that change it), the eat-in
		// handler opens the pay-later pane.
		open(() -> home().onEatInSetting(), EatFirstSettingPaneNewController.class);
		// page 1: no printing at all
		setSwitch("tbNoPrint", true);
		assertTrue(config("switch_un_print"));
		// Opens the first free table as an order, so that printWholeOrder has an order to reprint.
		SubbranchTableData table = emptyTable();
		fx(() -> CateAppManager.getInstance().getRestaurantWorker().founding(table, 2, 1, false, "",
				CateSerializableManager.getInstance().getWorkRecordDataId(), CateSerializableManager.getInstance().getUserId()));
		// The baseline is taken before any reprint. The reprint made while printing is off must
		// add nothing, and the one made after must add exactly one. If the first reprint had
		// printed, the count would sit at printed + 2, never equal printed + 1, and the wait would
		// time out.
		int printed = count(ticketsOf(FRONT), "总单(补打)");
		printWholeOrder(table);
		setSwitch("tbNoPrint", false);
		printWholeOrder(table);
		waitFor(() -> count(ticketsOf(FRONT), "总单(补打)") == printed + 1);

		// the order screen in big text
		fx(() -> ((Button) node("btnEatinUI")).fire());
		fx(() -> {
			((ToggleButton) node("tbBigFont")).setSelected(true);
			BrilezoController.getController(SwitchOrderUIController.class).sure();
		});
		assertTrue(config("switch_order_model"));
		assertEquals("大字体", ((Button) node("btnEatinUI")).getText());
		// Goes back to the eat-in main screen and waits until its table flow exists before
		// clicking a table.
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			BrilezoController.getController(MainPaneController.class).initEat();
		});
		waitFor(() -> BrilezoController.getController(MainEatInFirstNewController.class) != null && node("flowTable") != null);
		fx(() -> {
			// Selects the opened table's cell and starts ordering. The large order pane becoming
			// root is the proof that the switch took effect.
			click(cell((Pane) node("flowTable"), t -> ((SubbranchTableData) t).getId() == table.getId()));
			BrilezoController.getController(MainEatInFirstNewController.class).onOrder();
		});
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof OrderEatFirstLargePaneController);
		// Clears the table so that a later emptyTable call can find it free again.
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			CateAppManager.getInstance().getRestaurantWorker().clearTable(table, true, false);
			BrilezoController.getController(MainPaneController.class).goHome();
		});
	}

	@Test
	void payFirstSettings() {
		// Online method 2 makes the same eat-in handler open EatInSettingPaneNewController
		// instead.
		fx(() -> CateSerializableManager.getInstance().getCurSubbranchSettingData().setOnlineMethod(2));
		open(() -> home().onEatInSetting(), EatInSettingPaneNewController.class);
		// page 1: unpaid orders print, but without the customer ticket
		setSwitch("tbNotInvoicingPrint", true);
		setSwitch("tbPrintCustomerOrder", false);
		assertFalse(CateXmlConfig.getUserConfig().getBoolean("switch_print_customer_order", true));
		setSwitch("tbTakeNoStarting", true);
		// Typing into the field stores the value at once, with no save step, which the next line
		// checks.
		fx(() -> ((BrilezoLabelFieldInteger) node("lfTakeNoStarting")).getTextField().setText("101"));
		assertEquals("101", CateXmlConfig.getUserConfig().getString("take_number_starting", ""));
		RestaurantWorker worker = CateAppManager.getInstance().getRestaurantWorker();
		// Baselines for the three ticket kinds that one unpaid order can produce.
		int customer = count(ticketsOf(FRONT), "客单"), total = count(ticketsOf(FRONT), "总单"), split = count(ticketsOf(KITCHEN), "拍黄瓜");
		// Submits one unpaid item of product 1005 and takes the first current order as the one
		// just created.
		OrderInfoData order = fx(() -> {
			worker.fastOrderSubmit(null, true, new CopyOnWriteArrayList<>(List.of(worker.createOrderDetailDataByProduct(
					CateSerializableManager.getInstance().findProductData(1005), "eatIn", 1))), 0, null,
					CateSerializableManager.getInstance().getUserId(), 2, true);
			return CateSerializableManager.getInstance().getCurOrderInfoDatas().get(0);
		});
		// The total ticket and the kitchen item both print. The customer ticket count stays at its
		// baseline because tbPrintCustomerOrder is off.
		waitFor(() -> count(ticketsOf(FRONT), "总单") == total + 1 && count(ticketsOf(KITCHEN), "拍黄瓜") == split + 1);
		assertEquals(customer, count(ticketsOf(FRONT), "客单"));
		// Cancels the order so that it does not stay open, then turns both switches back.
		fx(() -> worker.cancelOrder(order, CateSerializableManager.getInstance().getCurStaffAccountData()));
		setSwitch("tbPrintCustomerOrder", true);
		setSwitch("tbNotInvoicingPrint", false);

		// page 2: pay first goes straight on to ordering after checkout (CheckoutController reads the switch)
		fx(() -> click(node("vboxRight")));
		// Only the stored value is checked on this page.
		setSwitch("tbGotoOrderDish", true);
		assertTrue(CateXmlConfig.getUserConfig().getBoolean("switch_goto_order_dish", false));
		setSwitch("tbGotoOrderDish", false);
		// Restores online method 1 for the following tests. If an assertion fails earlier, putBack
		// still restores it.
		fx(() -> CateSerializableManager.getInstance().getCurSubbranchSettingData().setOnlineMethod(1));
	}

	@Test
	void takeoutAndTakeSelfSettings() {
		open(() -> home().onTakeoutSetting(), TakeoutSettingPaneNewController.class);
		// online takeout orders are accepted by themselves, printed only while printing is allowed
		setSwitch("tbAutoReceiveTakeout", true);
		setSwitch("tbNotPrintTakeout", true);
		int printed = count(ticketsOf(FRONT), "外卖单");
		// Each pushOrder returns the new order id. deliverStatus becomes 2 once the program has
		// accepted the order by itself.
		long quiet = pushOrder("takeOut", "wx");
		waitFor(() -> deliverStatus(quiet) == 2);
		setSwitch("tbNotPrintTakeout", false);
		long loud = pushOrder("takeOut", "wx");
		waitFor(() -> deliverStatus(loud) == 2);
		// Both orders are accepted by now. A ticket from the quiet order would make the count
		// printed + 2, so reaching exactly printed + 1 shows that only the second order printed.
		waitFor(() -> count(ticketsOf(FRONT), "外卖单") == printed + 1);
		setSwitch("tbAutoReceiveTakeout", false);

		// take-self orders are accepted by themselves, and their bill printed, for the pay types switched on
		open(() -> home().onSelfTakeSetting(), SelftakeSettingPaneNewController.class);
		setSwitch("tbWeChatOrder", false);
		setSwitch("tbCashOrder", true);
		int bills = count(ticketsOf(FRONT), "自取结账单");
		// The WeChat-paid order is pushed while WeChat is off. The cash order (null pay type, so
		// no trade) is pushed while cash is on.
		long waiting = pushOrder("selfTake", "wx");
		long cash = pushOrder("selfTake", null);
		waitFor(() -> deliverStatus(cash) == 2);
		// The WeChat order keeps the deliverStatus it was pushed with, so it was not accepted
		// automatically.
		assertEquals(1, deliverStatus(waiting));
		setSwitch("tbWeChatOrder", true);
		// With WeChat on, a new paid order is accepted. The bill count rises by two (the cash
		// order and this one), which excludes the earlier waiting order.
		long wx = pushOrder("selfTake", "wx");
		waitFor(() -> deliverStatus(wx) == 2);
		waitFor(() -> count(ticketsOf(FRONT), "自取结账单") == bills + 2);
		setSwitch("tbCashOrder", false);
	}

	@Test
	void fastFoodSettings() throws Exception {
		// Online method 3 makes the eat-in handler open the fast-food pane.
		fx(() -> CateSerializableManager.getInstance().getCurSubbranchSettingData().setOnlineMethod(3));
		open(() -> home().onEatInSetting(), FastFoodSettingPaneController.class);
		// customer display: on, port chosen and saved; what the program shows goes to that port
		setSwitch("tbCustomerDisplay", true);
		assertTrue(node("buttonCustomerDisplay").isVisible());
		// Opens the customer display pane and waits until it becomes root.
		fx(() -> ((Button) node("buttonCustomerDisplay")).fire());
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof CustomerDisplaySettingController);
		fx(() -> {
			// Picks the COM2 entry by the CustomerDisplayData behind its cell, then saves.
			click(cell((Pane) node("flowContent"), d -> "COM2".equals(((CustomerDisplayData) d).getName())));
			BrilezoController.getController(CustomerDisplaySettingController.class).onSave();
		});
		assertEquals("COM2", CateXmlConfig.getUserConfig().getString("customer_display_name", ""));
		// Writing to the display lands in a file under data/cache/com named after the chosen port,
		// which the test reads back.
		CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(3, "18.76");
		assertTrue(Files.readString(new File("data/cache/com/COM2.display.txt").toPath()).contains("total 18.76"));

		// scale: port chosen in the dialog; readings then reach the program
		open(() -> home().onEatInSetting(), FastFoodSettingPaneController.class);
		fx(() -> ((Button) node("btnElectronicScale")).fire());
		fx(() -> {
			((RadioButton) node("rbElectronicScale")).setSelected(true);
			((ComboBox<?>) node("cbboxList")).getSelectionModel().select(2);
			BrilezoController.getController(ElectronicScaleSettingController.class).sure();
		});
		assertEquals("COM3", CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", ""));
		File scale = new File("data/cache/com/COM3.scale.txt");
		// A reading written to the port's file is picked up by the program, which stores the
		// weight under electronic_weight. The file is deleted even on timeout, so later runs do
		// not start with a stale reading.
		Files.writeString(scale.toPath(), "1.357 20.00", StandardCharsets.UTF_8);
		try {
			waitFor(() -> "1.357".equals(CateXmlConfig.getUserConfig().getString("electronic_weight", "")));
		} finally {
			scale.delete();
		}

		// card terminal: with no union type the bank-card payment is hidden
		setSwitch("tbUnionPay", true);
		assertTrue(config("switch_union_pay"));
		// The stored switch is on, yet the payment stays hidden.
		assertFalse(CateSerializableManager.getInstance().getUnionShow());
		setSwitch("tbUnionPay", false);
		fx(() -> CateSerializableManager.getInstance().getCurSubbranchSettingData().setOnlineMethod(1));
	}

	@Test
	void shortcutKeys() {
		open(() -> home().onEatInSetting(), EatFirstSettingPaneNewController.class);
		fx(() -> click(node("vboxRight")));
		// Turning the switch on is what makes the check button visible.
		setSwitch("tbShortcutKey", true);
		assertTrue(node("btnCheckShortcutKey").isVisible());
		// Opens the shortcut check dialog, enters edit mode and picks the S key, which opens the
		// chooser.
		fx(() -> ((Button) node("btnCheckShortcutKey")).fire());
		fx(() -> ((Button) node("btnEdit")).fire());
		fx(() -> ((Button) node("btnS")).fire());
		fx(() -> {
			// Each radio's userData is an action key. Only the product-manage action is left
			// selected, so saving binds exactly that one action to S.
			for (Node radio : ((Pane) node("gdChoose")).getChildren())
				((RadioButton) radio).setSelected("shortcut_key_go_product_manage".equals(radio.getUserData()));
			BrilezoController.getController(ChooseShortcutController.class).onSave();
		});
		assertEquals("shortcut_key_go_product_manage", CateXmlConfig.getUserConfig().getString("S", ""));
		assertTrue(((Label) node("lbS")).getText().contains(CateAppManager.getInstance().getResourceBundle().getString("shortcut_key_go_product_manage")));
		// the action has left its default key
		assertEquals("", CateAppManager.getInstance().getRestaurantWorker().findKeyAction("F5"));
		// Closes the dialog, returns to the main pane and presses S at the scene root. Product
		// management becoming root shows that the new binding is live.
		fx(() -> {
			BrilezoController.getController(CheckShortcutController.class).onClose();
			CateAppManager.getInstance().go2MainPane();
			Event.fireEvent(CateAppManager.getInstance().getMainStage().getScene().getRoot(),
					new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.S, false, false, false, false));
		});
		waitFor(() -> CateAppManager.getInstance().getRootController() instanceof ProductManageNewController);
		fx(() -> BrilezoController.getController(ProductManageNewController.class).onBackTo());
	}

	@Test
	void productManagement() {
		open(() -> home().onProductManege(), ProductManageNewController.class);
		ProductManageNewController manage = BrilezoController.getController(ProductManageNewController.class);
		ProductData gongbao = CateSerializableManager.getInstance().findProductData(1001);
		ProductData yuxiang = CateSerializableManager.getInstance().findProductData(1002);

		// Both selected products are marked sold out. The test checks one product in the local
		// table and the other in the cloud shop, so both stores are covered.
		select(gongbao, yuxiang);
		fx(() -> manage.buttonChangeState(null));
		fx(() -> BrilezoController.getController(UpdateStateController.class).buttonSoldOut());
		assertEquals(2, db().getProductTable().findDataById(1001L).getStatus());
		waitFor(() -> shop().find("productList", 1002).getIntValue("status") == 2);

		select(gongbao, yuxiang);
		fx(() -> manage.buttonDiscountSet());
		// A discount typed as 85 is stored as 0.85. compareTo ignores scale, so 0.85 and 0.850
		// both count as equal.
		fx(() -> {
			((TextField) node("textFieldDiscount")).setText("85");
			BrilezoController.getController(DiscountSettingController.class).onConfirm();
		});
		assertEquals(0, new BigDecimal("0.85").compareTo(db().getProductTable().findDataById(1002L).getBaseDiscount()));
		waitFor(() -> new BigDecimal("0.85").compareTo(shop().find("productList", 1001).getBigDecimal("baseDiscount")) == 0);

		select(gongbao);
		fx(() -> manage.buttonDirectPreferential());
		fx(() -> {
			((TextField) node("textFieldAmount")).setText("5");
			BrilezoController.getController(DirectPreferentialController.class).onConfirm();
		});
		assertEquals(0, new BigDecimal("5").compareTo(db().getProductTable().findDataById(1001L).getBaseCoupon()));

		// Labels go to the label printer's log, and the count rises by one per confirmed label.
		int labels = count(ticketsOf(LABEL), "宫保鸡丁");
		select(gongbao);
		fx(() -> manage.onPrintProductLabel());
		fx(() -> {
			((TextField) node("tfShelfLife")).setText("3天");
			BrilezoController.getController(PrintProductLabelController.class).onConfirm();
		});
		waitFor(() -> count(ticketsOf(LABEL), "宫保鸡丁") == labels + 1);

		// reset puts both back on sale at full price
		select(gongbao, yuxiang);
		// Reset is checked locally for both products, and in the cloud by status only.
		fx(() -> manage.buttonResetDishes());
		for (long id : new long[] { 1001, 1002 }) {
			ProductData stored = db().getProductTable().findDataById(id);
			assertEquals(1, stored.getStatus());
			assertEquals(0, BigDecimal.ONE.compareTo(stored.getBaseDiscount()));
			assertEquals(0, stored.getBaseCoupon().signum());
		}
		// The cloud copy catches up asynchronously, hence the wait.
		waitFor(() -> shop().find("productList", 1001).getIntValue("status") == 1);
		fx(() -> manage.onBackTo());
	}

	@Test
	void printers() throws Exception {
		File off = new File("data/cache/printer-out/" + KITCHEN + ".off");
		off.getParentFile().mkdirs();
		try {
			off.createNewFile();
			open(() -> home().onPrintSetting(), PrinterSettingController.class);
			// 3 printers: 2 online, 0 out of paper, 1 offline
			waitFor(() -> ((Label) node("labelPrinterStatus")).getText().matches("\\D*3\\D+2\\D+0\\D+1\\D*"));

			// with the backup printer on, what the offline kitchen printer cannot print goes to its backup
			fx(() -> ((CheckBox) node("chbUserBackup")).setSelected(true));
			assertTrue(config("switch_use_backup_printer"));
			int backed = count(ticketsOf(FRONT), KITCHEN);
			String kitchen = ticketsOf(KITCHEN);
			printTest(KITCHEN);
			waitFor(() -> count(ticketsOf(FRONT), KITCHEN) == backed + 1);
			assertEquals(kitchen, ticketsOf(KITCHEN));
			fx(() -> ((CheckBox) node("chbUserBackup")).setSelected(false));
		} finally {
			off.delete();
		}
		int tests = count(ticketsOf(FRONT), "打印测试");
		printTest(FRONT);
		waitFor(() -> count(ticketsOf(FRONT), "打印测试") == tests + 1);

		// the print cache lists the test page and prints it again
		fx(() -> ((Button) node("buttonPrintSetting")).fire());
		@SuppressWarnings("unchecked")
		TableView<PrinterCacheData> cache = (TableView<PrinterCacheData>) node("tableviewPlaySingle");
		fx(() -> {
			PrinterCacheData row = cache.getItems().stream()
					.filter(c -> "print_test".equals(c.getTypeName()) && FRONT.equals(c.getIp())).reduce((a, b) -> b).get();
			cache.getSelectionModel().select(row);
		});
		fx(() -> ((Button) node("buttonPrintAgain")).fire());
		waitFor(() -> count(ticketsOf(FRONT), "打印测试") == tests + 2);
		fx(() -> {
			((Button) node("buttonPrintSetting")).fire();
			BrilezoController.getController(PrinterSettingController.class).buttonBack();
		});
	}

	@Test
	void refreshFromCloud() {
		open(() -> home().onUpdateData(), UpdateSettingController.class);
		// Renames level 2 in the cloud shop only, so a local match proves that the pull fetched
		// it.
		shop().find("memberLevelList", 2).put("levelName", "钻石会员");
		try {
			Button pull = pullButton("会员等级数据");
			fx(() -> pull.fire());
			waitFor(() -> "钻石会员".equals(levelName(2)));
		} finally {
			// Puts the cloud name back even if the pull times out.
			shop().find("memberLevelList", 2).put("levelName", "金卡会员");
		}
		// Requests the member levels again through the internet reader, so that the restored name
		// also comes back locally.
		fx(() -> ClientMessageReader4Internet.getInstance().getDataFromInternet(1039, "get_member_level"));
		waitFor(() -> "金卡会员".equals(levelName(2)));
		fx(() -> BrilezoController.getController(UpdateSettingController.class).buttonBack());
	}

	// ------------------------------------------------------------------ rules

	/** a cashier needs a manager to change products; the manager's limits and the dish's price bound the change */
	@Test
	void productChangesNeedPermissionAndStayInLimits() {
		// Works as the cashier. The finally block logs the manager back in even on failure,
		// because the other tests expect that account.
		CateTestProgram.login("shouyin", "111111");
		try {
			open(() -> home().onProductManege(), ProductManageNewController.class);
			ProductManageNewController manage = BrilezoController.getController(ProductManageNewController.class);
			ProductData cucumber = CateSerializableManager.getInstance().findProductData(1005);
			select(cucumber);
			// The cashier gets a permission dialog instead of the state dialog. Confirming with
			// the cashier's own account still does not open it.
			fx(() -> manage.buttonChangeState(null));
			assertFalse(showing(UpdateStateController.class));
			confirmAs("shouyin", "111111");
			assertFalse(showing(UpdateStateController.class));

			fx(() -> manage.buttonDiscountSet());
			// With the manager's confirmation the discount dialog opens, but 40 is refused. The
			// dialog still showing is how the test sees the refusal.
			confirmAs("dianzhang", "123456");
			fx(() -> {
				((TextField) node("textFieldDiscount")).setText("40");
				BrilezoController.getController(DiscountSettingController.class).onConfirm();
			});
			assertTrue(showing(DiscountSettingController.class));
			fx(() -> BrilezoController.getController(DiscountSettingController.class).onCancel());

			fx(() -> manage.buttonDirectPreferential());
			confirmAs("dianzhang", "123456");
			fx(() -> {
				((TextField) node("textFieldAmount")).setText("15");
				BrilezoController.getController(DirectPreferentialController.class).onConfirm();
			});
			assertTrue(showing(DirectPreferentialController.class));
			fx(() -> BrilezoController.getController(DirectPreferentialController.class).onCancel());

			// Nothing was stored: the product is still on sale, with discount 1 and no coupon.
			ProductData stored = db().getProductTable().findDataById(1005L);
			assertEquals(1, stored.getStatus());
			assertEquals(0, BigDecimal.ONE.compareTo(stored.getBaseDiscount()));
			assertEquals(0, stored.getBaseCoupon().signum());
			fx(() -> manage.onBackTo());
		} finally {
			CateTestProgram.login("dianzhang", "123456");
		}
	}

	// ------------------------------------------------------------------ helpers

	private static boolean showing(Class<? extends BrilezoDialogController> dialog) {
		// Runs on the FX thread. A controller that was never created counts as not showing, which
		// avoids a null dereference.
		return fx(() -> BrilezoController.getController(dialog) != null && BrilezoController.getController(dialog).getBrilezoDialog().isShowing());
	}

	/** a staff member confirms in the permission dialog with account and password */
	private static void confirmAs(String account, String password) {
		// Fails at once if the permission dialog is not up. get() throws when the combo box has no
		// account with that name.
		assertTrue(showing(PermissionVerificationByCheckoutController.class));
		fx(() -> {
			@SuppressWarnings("unchecked")
			ComboBox<StaffAccountData> accounts = (ComboBox<StaffAccountData>) node("comboboxAccount");
			accounts.getSelectionModel().select(accounts.getItems().stream().filter(s -> account.equals(s.getAccount())).findFirst().get());
			((PasswordField) node("pwdField")).setText(password);
			BrilezoController.getController(PermissionVerificationByCheckoutController.class).onConfirm();
		});
	}

	/**
	 * The home controller; open makes sure it is the current screen first.
	 */
	private static MainHomeNewController home() {
		return BrilezoController.getController(MainHomeNewController.class);
	}

	/**
	 * Always resets to the main pane and home before running the handler, so it works from
	 * whatever screen the previous step left. It returns only once the wanted pane class is root.
	 */
	private static void open(Runnable handler, Class<? extends BrilezoController> pane) {
		fx(() -> {
			CateAppManager.getInstance().go2MainPane();
			BrilezoController.getController(MainPaneController.class).goHome();
			handler.run();
		});
		waitFor(() -> pane.isInstance(CateAppManager.getInstance().getRootController()));
	}

	/**
	 * The first table with status 1. get() throws if every table is in use.
	 */
	private static SubbranchTableData emptyTable() {
		return fx(() -> CateSerializableManager.getInstance().getSubbranchTableDataMap().values().stream()
				.filter(t -> t.getStatus() == 1).findFirst().get());
	}

	/** an order a customer placed online (cloud 4001), with its trade when paid online; its id */
	private static long pushOrder(String moduleKey, String payType) {
		// Builds one order with a single detail line for product 1007, priced at its cloud
		// realPrice. A trade is added only for a non-null pay type, which also marks the order
		// paid.
		JSONObject product = shop().find("productList", 1007);
		long orderId = shop().newId();
		JSONObject order = new JSONObject();
		order.put("id", orderId);
		order.put("moduleKey", moduleKey);
		order.put("orderFrom", 1);
		order.put("orderStatus", 1);
		order.put("deliverStatus", 1);
		order.put("outOfRange", 1);
		order.put("peopleCount", 1);
		order.put("nickname", "线上顾客");
		order.put("telephone", "13800000000");
		order.put("productCount", 1);
		order.put("productAmount", product.get("realPrice"));
		JSONObject detail = new JSONObject();
		detail.put("id", shop().newId());
		detail.put("orderId", orderId);
		detail.put("productId", 1007);
		detail.put("categoryId", product.get("categoryId"));
		detail.put("productName", product.get("name"));
		detail.put("moduleKey", moduleKey);
		detail.put("count", 1);
		detail.put("basePrice", product.get("realPrice"));
		detail.put("truePrice", product.get("realPrice"));
		detail.put("trueAmount", product.get("realPrice"));
		JSONObject sync = new JSONObject();
		sync.put("order", order);
		sync.put("orderDetail", List.of(detail));
		if (payType != null) {
			JSONObject trade = new JSONObject();
			trade.put("id", shop().newId());
			trade.put("moduleKey", moduleKey);
			trade.put("payTypeList", payType);
			trade.put("tradeStatus", 1);
			trade.put("payStatus", 3);
			trade.put("payableAmount", product.get("realPrice"));
			trade.put("paidAmount", product.get("realPrice"));
			order.put("tradeId", trade.get("id"));
			order.put("payStatus", 3);
			sync.put("orderTrade", trade);
		}
		JSONObject data = new JSONObject();
		// Keeps the low 30 bits, so the int cast is never negative; for example, 0x40000005
		// becomes 5.
		data.put("recordId", (int) (orderId & 0x3fffffff));
		data.put("syncList", List.of(sync));
		// Sends cloud action 4001 to every connected client whose level is above 0.
		for (BrilezoServerWorker client : CateTestProgram.cloud().getAllClients()) {
			if (client.getLevel() > 0)
				client.writeJsonData(new BrilezoSocketData<JSONObject>().setAction(4001).setData(data));
		}
		return orderId;
	}

	/**
	 * Returns 0 while the order has not reached the local table yet, so waitFor keeps polling
	 * instead of throwing.
	 */
	private static int deliverStatus(long orderId) {
		OrderInfoData order = db().getOrderInfoTable().findDataById(orderId);
		return order == null ? 0 : order.getDeliverStatus();
	}

	/**
	 * A missing key reads as false.
	 */
	private static boolean config(String key) {
		return CateXmlConfig.getUserConfig().getBoolean(key, false);
	}

	/** clicks the switch when it is not in the wanted state */
	private static void setSwitch(String fxId, boolean on) {
		// Uses fire() rather than setSelected, so the switch's action handler runs and stores the
		// value. A switch already in the wanted state is left untouched, and nothing is written.
		fx(() -> {
			ToggleButton button = (ToggleButton) node(fxId);
			if (button.isSelected() != on)
				button.fire();
		});
	}

	/**
	 * A synthetic primary-button single click at the origin, delivered straight to the node's
	 * handlers.
	 */
	private static void click(Node node) {
		Event.fireEvent(node, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false,
				false, true, false, false, true, false, true, null));
	}

	/** the flow cell showing the item that matches */
	private static Node cell(Pane flow, Predicate<Object> item) {
		// Each cell's userData is a controller exposing getItem, called by reflection. Reflection
		// failures become IllegalStateException, and no match becomes AssertionError.
		for (Node cell : flow.getChildren()) {
			Object controller = cell.getUserData();
			try {
				if (item.test(controller.getClass().getMethod("getItem").invoke(controller)))
					return cell;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("no such cell");
	}

	/** the products, all of one category, ticked on the product management page */
	private static void select(ProductData... products) {
		// Waits for the product page, clicks the category of the first product, and then, in a
		// second FX call run after that click, ticks each product's cell. Products from another
		// category would not be found.
		waitFor(() -> node("flowPane") != null);
		fx(() -> {
			for (Node label : ((Parent) node("flowPaneCategory")).lookupAll("#labelCategoryName")) {
				if (((ProductCategoryData) label.getUserData()).getId() == products[0].getCategoryId())
					click(label);
			}
		});
		fx(() -> {
			for (ProductData product : products)
				click(cell((Pane) node("flowPane"), p -> ((ProductData) p).getId() == product.getId()));
		});
	}

	private static String levelName(long id) {
		MemberLevelData level = db().getMemberLevelTable().findDataById(id);
		return level == null ? null : level.getLevelName();
	}

	private static void printWholeOrder(SubbranchTableData table) {
		// Reprints the table's single order as a list of one.
		ArrayList<OrderInfoData> orders = new ArrayList<>(List.of(table.getOrderInfoData()));
		CateAppManager.getInstance().getCatePrinterManager().printOrderAgain(orders, "");
	}

	/** the pull button in the row of that title, once the list shows it */
	private static Button pullButton(String title) {
		// A one-element array lets the lambda hand the button out. waitFor repeats the lookup
		// until the row with that title is listed.
		Button[] found = new Button[1];
		waitFor(() -> fx(() -> {
			for (Node label : ((Parent) node("listviewUpdateData")).lookupAll("#labelUpdateDataTitle")) {
				if (title.equals(((Label) label).getText()))
					found[0] = (Button) label.getParent().lookup("#buttonPullData");
			}
			return found[0] != null;
		}));
		return found[0];
	}

	/** the printer status page's test button of that printer */
	private static void printTest(String ip) {
		// Finds the label holding the address and presses the button in the same parent whose text
		// is the localized print-test caption.
		fx(() -> {
			for (Node label : ((Parent) node("flowPaneContent")).lookupAll("#labelPrinterIP")) {
				if (ip.equals(((Label) label).getText()))
					button(label.getParent(), CateAppManager.getInstance().getResourceBundle().getString("on_print_test")).fire();
			}
		});
	}

	private static Button button(Parent parent, String text) {
		// get() throws if no button in the parent has that text.
		return (Button) parent.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get();
	}

	private static int count(String text, String what) {
		// Counts overlapping occurrences, because the search restarts one past each match; for
		// example, "aa" in "aaa" counts 2.
		int n = 0;
		for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1))
			n++;
		return n;
	}
}
