/*
 * Drives CatePrinterManager against a Derby test database and checks the printer_cache rows its
 * print calls leave behind. Before each test the four printer tables are emptied and three devices
 * are added. Front and kitchen get printer_setting routes, and each routed ticket type gets a live
 * printer_switch row. The bar device has no route at all. Each test makes one print call, reads
 * the cache rows by id and opens the XML file a row's content points to. The subbranch setting and
 * the user config switches live outside the database, so they are put back after every test.
 */
package info.brilezo.cate.core.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestDatabase;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.utils.CateXmlConfig;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tickets and their routing, on a real Derby database: each print call writes its ticket XML and
 * adds one printer_cache row per printer that printer_switch and printer_setting route it to.
 */
class CatePrinterManagerTest {

	/**
	 * Addresses given to the three devices; assertions compare row IPs against them, so each must
	 * be distinct.
	 */
	private static final String FRONT = "127.0.0.12", KITCHEN = "127.0.0.11", BAR = "127.0.0.13";

	private CateDatabaseManager db;

	private final CatePrinterManager printer = new CatePrinterManager();

	/**
	 * Ids that justAdd wrote back for the front and kitchen devices, kept so that route calls,
	 * including those inside tests, can point settings at them.
	 */
	private long front, kitchen;

	/**
	 * True only when this class installed the blank subbranch setting, so resetSettings clears a
	 * setting it created and leaves one set elsewhere in place.
	 */
	private boolean ownSetting;

	@BeforeEach
	void printers() throws Exception {
		db = CateTestDatabase.open();
		// A blank setting is supplied only when none is present, and ownSetting records that it
		// was.
		if (CateSerializableManager.getInstance().getCurSubbranchSettingData() == null) {
			ownSetting = true;
			CateSerializableManager.getInstance().setCurSubbranchSettingData(new SubbranchSettingData());
		}
		// Emptying all four tables lets each test count rows from zero and keeps devices and
		// routes of an earlier test out of the routing.
		db.execute("DELETE FROM printer_cache", "DELETE FROM printer_device", "DELETE FROM printer_setting", "DELETE FROM printer_switch");
		front = device("前台", FRONT);
		kitchen = device("厨房", KITCHEN);
		device("吧台", BAR);
		// Only total_order is routed as public (1), which mainPrinterTakesPublicTotalOrder depends
		// on; split_order alone goes to the kitchen, every other type to the front.
		route("customer_order", front, 0);
		route("total_order", front, 1);
		route("split_order", kitchen, 0);
		route("checkout", front, 0);
		route("off_duty", front, 0);
	}

	@AfterEach
	void resetSettings() {
		if (ownSetting) {
			CateSerializableManager.getInstance().setCurSubbranchSettingData(null);
		}
		// Switches that tests turn on without saving are set back to false and saved, so later
		// tests start with them off.
		CateXmlConfig.getUserConfig().setValue("switch_split_order_in_one", false).setValue("switch_print_module_take_out", false)
				.setValue("switch_print_module_eat", false).saveConfig();
	}

	@Test
	void kitchenTicketsInOneWhenSplitOrderInOne() throws Exception {
		// With split orders combined, one cache row is expected in all, holding both dishes
		// flagged for the split ticket.
		CateXmlConfig.getUserConfig().setValue("switch_split_order_in_one", true);
		printer.printOrder(order(), dishes(), false, "");

		List<PrinterCacheData> rows = rows();
		assertEquals(1, rows.size());
		assertTrue(xml(rows.get(0)).contains("宫保鸡丁") && xml(rows.get(0)).contains("米饭"));
	}

	/** A ticket type prints only while printer_switch has a live row for it. */
	@Test
	void switchedOffTypePrintsNothing() {
		// Flagging the switch row as deleted, rather than removing it, is enough to stop checkout
		// tickets; get(0) works because route adds one switch per type.
		PrinterSwitchData off = db.getPrinterSwitchTable().findDataListByActionName("checkout").get(0);
		off.setIsDelete(1);
		db.getPrinterSwitchTable().justUpdateOnly(off);

		printer.printCheckout(trade(), order(), "");

		assertTrue(rows().isEmpty());
	}

	/** A given printer takes the ticket alone; a handset printing itself ("local_printer") gets none here. */
	@Test
	void givenPrinterTakesTheTicket() {
		// BAR has no printer_setting route yet still receives the ticket named for it, while the
		// "local_printer" call adds no row, leaving BAR's row as the only one, named after its
		// device.
		printer.printCheckout(trade(), order(), BAR);
		printer.printCheckout(trade(), order(), "local_printer");

		List<PrinterCacheData> rows = rows();
		assertEquals(1, rows.size());
		assertEquals(BAR, rows.get(0).getIp());
		assertEquals("吧台", rows.get(0).getPrinterName());
	}

	/** In main printer mode the total order of a public setting goes to the main printer; others stay. */
	@Test
	void mainPrinterTakesPublicTotalOrder() {
		// Adds a private (0) total_order route to the kitchen next to the public one to the front,
		// so only one of the two routes is public.
		route("total_order", kitchen, 0);

		// BAR, the third argument, is expected to take the public route's ticket while the kitchen
		// keeps its own, giving BAR then KITCHEN in cache-row id order.
		printer.printOrder(order(), dishes(), BAR, "", false, true);

		List<String> ips = rows().stream().filter(row -> row.getTypeName().equals("total_order")).map(PrinterCacheData::getIp)
				.collect(Collectors.toList());
		assertEquals(List.of(BAR, KITCHEN), ips);
	}

	/** The off-duty ticket shows the modules whose print switch is on. */
	@Test
	void offDutyTicketShowsTheChosenModules() throws Exception {
		CateXmlConfig.getUserConfig().setValue("switch_print_module_eat", true).setValue("switch_print_module_take_out", false);
		WorkRecordData work = new WorkRecordData();
		work.setId(77);
		work.setUsername("张三");

		// Empty detail records and null for the last two arguments are enough here; the ticket is
		// checked only for the worker line and the module titles.
		printer.printOffDuty(work, new WorkRecordDetailData(), new WorkRecordDetailData(), new WorkRecordDetailData(), null, null);

		String ticket = xml(rows().get(0));
		assertTrue(ticket.contains("上班人：张三"));
		assertTrue(ticket.contains("商户") && ticket.contains("堂食"));
		assertFalse(ticket.contains("外卖"));
	}

	/** The daily statement of a shift still open prints it open, with no end time of its own. */
	@Test
	void openShiftStatementPrintsTheShiftOpen() throws Exception {
		WorkDutyTimeData duty = new WorkDutyTimeData();
		// Only a start time and a name are set; with no end time or closer, the ticket must print
		// the not-closed placeholder in both places.
		duty.setStartTime(new Timestamp(System.currentTimeMillis()));
		duty.setUsername("张三");

		printer.printMSDailyStatement(duty);

		String ticket = xml(rows().get(0));
		assertTrue(ticket.contains("结束时间：未结班") && ticket.contains("结班人：未结班"), ticket);
	}

	/**
	 * Adds a device with printType 1 and returns the id that justAdd set on the object.
	 */
	private long device(String name, String ip) {
		PrinterDeviceData device = new PrinterDeviceData();
		device.setName(name);
		device.setIp(ip);
		device.setPrintType(1);
		db.getPrinterDeviceTable().justAdd(device);
		return device.getId();
	}

	/**
	 * Adds a setting row and, only the first time a type is seen, one live switch row; routing
	 * total_order twice therefore still leaves a single switch for it.
	 */
	private void route(String type, long deviceId, int isPublic) {
		PrinterSettingData setting = new PrinterSettingData();
		setting.setTypeName(type);
		setting.setDeviceId(deviceId);
		setting.setIsPublic(isPublic);
		db.getPrinterSettingTable().justAdd(setting);
		if (db.getPrinterSwitchTable().findDataListByActionName(type).isEmpty()) {
			PrinterSwitchData on = new PrinterSwitchData();
			on.setActionName(type);
			db.getPrinterSwitchTable().justAdd(on);
		}
	}

	private static OrderInfoData order() {
		OrderInfoData order = new OrderInfoData();
		order.setId(5001);
		order.setTableName("A8");
		order.setPeopleCount(3);
		return order;
	}

	/**
	 * Two dishes flagged for the split ticket and one not, so a kitchen ticket should carry only
	 * the first two.
	 */
	private static ArrayList<OrderDetailData> dishes() {
		ArrayList<OrderDetailData> dishes = new ArrayList<>();
		dishes.add(dish("宫保鸡丁", 2, "56.00", true));
		dishes.add(dish("米饭", 1, "2.00", true));
		dishes.add(dish("酸梅汤", 1, "10.00", false));
		return dishes;
	}

	private static OrderDetailData dish(String name, int count, String amount, boolean kitchen) {
		OrderDetailData dish = new OrderDetailData();
		dish.setProductName(name);
		dish.setCount(count);
		dish.setTrueAmount(new BigDecimal(amount));
		dish.setPrintSplitOrder(kitchen);
		return dish;
	}

	private static OrderTradeData trade() {
		OrderTradeData trade = new OrderTradeData();
		trade.setId(9001);
		trade.setTableName("A8");
		trade.setProductRealAmount(new BigDecimal("60.00"));
		trade.setPayableAmount(new BigDecimal("60.00"));
		trade.setReceiveAmount(new BigDecimal("100.00"));
		trade.setChangeAmount(new BigDecimal("40.00"));
		trade.setPayTypeList("cash");
		return trade;
	}

	/**
	 * All cache rows, sorted by the id column.
	 */
	private List<PrinterCacheData> rows() {
		return db.getPrinterCacheTable().getAllDataList("id");
	}

	/**
	 * A cache row holds a file path in content rather than the XML; the file is read as UTF-8 so
	 * the Chinese text compares correctly.
	 */
	private static String xml(PrinterCacheData row) throws Exception {
		return new String(Files.readAllBytes(Paths.get(row.getContent())), StandardCharsets.UTF_8);
	}
}
