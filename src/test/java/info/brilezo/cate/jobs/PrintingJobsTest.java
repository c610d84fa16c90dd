/*
 * Checks that tickets, the customer pole display and the scale reach their devices while the shop
 * runs tables-first. Before all tests the cashier logs in and the mode is set to 1, and the
 * previous mode is restored afterwards; before each test dialogs are closed and the main screen
 * shown. Orders come from a handset client or the cashier screens. Results are read back from
 * printed ticket text, the print cache rows, the cloud's received requests, and the files where
 * the display and scale write and read their data.
 */
package info.brilezo.cate.jobs;

import static info.brilezo.cate.CateTestProgram.db;
import static info.brilezo.cate.CateTestProgram.ticketsOf;
import static info.brilezo.cate.CateTestProgram.waitFor;
import static info.brilezo.cate.jobs.CloudJobsTest.console;
import static info.brilezo.cate.jobs.HandsetJobsTest.FRONT;
import static info.brilezo.cate.jobs.HandsetJobsTest.KITCHEN;
import static info.brilezo.cate.jobs.HandsetJobsTest.dish;
import static info.brilezo.cate.jobs.HandsetJobsTest.freeTables;
import static info.brilezo.cate.jobs.HandsetJobsTest.printed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.jobs.HandsetJobsTest.Handset;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.stubs.cloud.CloudHttp;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.InputWeighInfoController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.core.BrilezoController;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

/**
 * Printing and devices (R1…R4): tickets the jobs print go through the print cache and the print worker
 * to the printer stand-in's files, to the backup printer, or to a cloud printer through the cloud.
 */
class PrintingJobsTest {

	private static int onlineMethod;

	/** the handset and cloud paths here are those of a tables-first shop */
	@BeforeAll
	static void program() {
		CateTestProgram.login("shouyin", "111111");
		onlineMethod = TablesJobsTest.setOnlineMethod(1);
	}

	@AfterAll
	static void back() {
		TablesJobsTest.setOnlineMethod(onlineMethod);
	}

	/** the cashier starts on the main screen, with no dialog left open */
	@BeforeEach
	void mainScreen() {
		CateTestProgram.closeDialogs();
		CateTestProgram.fx(() -> CateAppManager.getInstance().go2MainPane());
	}

	@Test
	void r1TicketsReachTheirPrintersTheBackupPrinterAndCloudPrinters() throws Exception {
		Handset waiter = new Handset();
		try {
			assertTrue(waiter.send(1009, HandsetJobsTest.login("fuwu01", "222222")).getBooleanValue("logined"));
			SubbranchTableData table = freeTables(1).get(0);
			assertTrue(waiter.send(2101, HandsetJobsTest.openTable(table, 2, waiter.send(1010, null).getLongValue("id"))).getBooleanValue("opened"));

			// the kitchen printer is off: its ticket goes to its backup, the front printer, when the setting says so
			File off = new File("data/cache/printer-out/" + KITCHEN + ".off");
			off.createNewFile();
			CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", true);
			// Output lengths before the order, so later checks look only at new text.
			int kitchen = ticketsOf(KITCHEN).length(), front = ticketsOf(FRONT).length();
			try {
				assertTrue(waiter.send(2102, HandsetJobsTest.order(table, dish(1008, 1))).getBooleanValue("ordered"));
				assertTrue(printed(FRONT, front, "分单").contains("扬州炒饭"));
			} finally {
				off.delete();
				CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", false);
			}
			// The kitchen output did not grow: the split ticket went only to the front printer.
			assertEquals(kitchen, ticketsOf(KITCHEN).length());
			// The cache row for this order's split ticket records the front printer as its target,
			// showing the reroute was stored.
			PrinterCacheData split = db().getPrinterCacheTable().findDataByTypeNameKey("split_order", String.valueOf(table.getOrderId()));
			assertEquals(FRONT, split.getIp());
			waitFor(() -> db().getPrinterCacheTable().findDataById(split.getId()).getPrinted() == 1);
			// every ticket of the order is printed, none waits in the cache
			assertTrue(db().getPrinterCacheTable().findPrintingCacheListByIp(FRONT).isEmpty());
			// Frees the table so other tests can take it.
			CateTestProgram.fx(() -> CateAppManager.getInstance().getRestaurantWorker().clearTable(table, false, true));
		} finally {
			waiter.close();
		}

		// a cloud printer the cloud adds prints through the cloud's print address
		CateXmlConfig.getUserConfig().setValue("print_url", CateXmlConfig.getUserConfig().getString("server_url", "") + "/Rest/Print/printBill");
		// The same device is pushed twice, with isDelete 0 to add it and 1 to delete it, filled in
		// through %d.
		String cloudPrinter = "{\"id\":9001,\"name\":\"云打印机\",\"ip\":\"MXCP0001\",\"printType\":1,\"inType\":1,\"status\":1,\"isDelete\":%d,"
				+ "\"createTime\":\"2024-06-01 09:00:00\",\"updateTime\":\"2024-06-01 09:00:00\"}";
		console("push 4012 {\"syncList\":[" + String.format(cloudPrinter, 0) + "]}");
		waitFor(() -> db().getPrinterDeviceTable().findDataByIp("MXCP0001") != null);
		PrinterDeviceData device = db().getPrinterDeviceTable().findDataByIp("MXCP0001");
		CateAppManager.getInstance().getCatePrinterManager().devicePrintTest(device);
		waitFor(() -> {
			// Reads the received map under its own lock.
			synchronized (CloudHttp.received) {
				return CloudHttp.received.containsKey("/Rest/Print/printBill");
			}
		});
		JSONObject form = new JSONObject();
		// Parses the posted form: the key is the text before the first "=", the value everything
		// after it, both URL-decoded as UTF-8.
		for (String pair : new String(CloudHttp.received.get("/Rest/Print/printBill"), StandardCharsets.UTF_8).split("&"))
			form.put(URLDecoder.decode(pair.split("=")[0], StandardCharsets.UTF_8), URLDecoder.decode(pair.split("=", 2)[1], StandardCharsets.UTF_8));
		assertEquals("MXCP0001", form.getString("sn"));
		// The content field is Base64 text; decoded, it must carry the printer test's text.
		assertTrue(new String(Base64.getDecoder().decode(form.getString("content")), StandardCharsets.UTF_8).contains("打印测试"));
		console("push 4012 {\"syncList\":[" + String.format(cloudPrinter, 1) + "]}");
		waitFor(() -> db().getPrinterDeviceTable().findDataByIp("MXCP0001") == null);
		// A deleted cloud printer leaves no local output file.
		assertFalse(new File("data/cache/printer-out/MXCP0001.txt").exists());
	}

	@Test
	void r2PoleDisplayShowsPriceTotalAndChange() throws Exception {
		Path display = Paths.get("data/cache/com/COM2.display.txt");
		Files.deleteIfExists(display);
		// Turns the display on at COM2, whose text is written to the file read below; the finally
		// block turns it off.
		CateXmlConfig.getUserConfig().setValue("switch_customer_display", true).setValue("customer_display_name", "COM2");
		Handset waiter = new Handset();
		try {
			assertTrue(waiter.send(1009, HandsetJobsTest.login("fuwu01", "222222")).getBooleanValue("logined"));
			SubbranchTableData table = HandsetJobsTest.openWithDishes(waiter, dish(1003, 1));
			// the cashier picks the table's dish in the order pane: its price shows
			TablesJobsTest.select(table);
			TablesJobsTest.goOrder();
			CateTestProgram.fx(() -> {
				@SuppressWarnings("unchecked")
				ListView<OrderDetailData> lines = (ListView<OrderDetailData>) BrilezoController
						.loadPane(info.brilezo.cate.controller.order.OrderEatFirstController.PANE_NAME).lookup("#listViewOrderInfo");
				lines.getSelectionModel().clearSelection();
				// Clears the selection first so choosing the first line is a change even if it was
				// already selected; the display then shows its 48.00 price.
				lines.getSelectionModel().select(0);
			});
			waitFor(() -> read(display).contains("price 48.00"));
			CateTestProgram.fx(() -> TablesJobsTest.order().go2back());
			TablesJobsTest.select(table);
			CateTestProgram.fx(() -> TablesJobsTest.eatIn().onCheckOut());
			waitFor(() -> TablesJobsTest.root() instanceof CheckoutController);
			waitFor(() -> read(display).contains("total 48.00"));
			// Full cash payment on 48.00 leaves 0.00 change on the display.
			TablesJobsTest.payCash();
			waitFor(() -> read(display).contains("change 0.00"));
		} finally {
			waiter.close();
			CateXmlConfig.getUserConfig().setValue("switch_customer_display", false).setValue("customer_display_name", "");
		}
	}

	@Test
	void r3TheScaleFeedsTheWeightIntoAWeighedDish() throws Exception {
		Path scale = Paths.get("data/cache/com/COM4.scale.txt");
		Files.createDirectories(scale.getParent());
		// The scale reading comes from this file; the server is started after the config names
		// COM4 with auto-weighing on.
		Files.writeString(scale, "0.500");
		CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "COM4").setValue("auto_weigh_switch", true);
		CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
		SubbranchTableData table = TablesJobsTest.openTable(2);
		try {
			TablesJobsTest.goOrder();
			TablesJobsTest.addDish("称重大虾");
			waitFor(() -> TablesJobsTest.showing(InputWeighInfoController.class));
			TextField weight = (TextField) TablesJobsTest.lookup(InputWeighInfoController.class, n -> "tfWeigh".equals(n.getId()));
			// The weight field takes the scale's 0.500 without any typing.
			waitFor(() -> "0.500".equals(CateTestProgram.fx(() -> weight.getText())));
			// the dish is put on the scale again: the dialog follows the scale
			Files.writeString(scale, "0.750");
			waitFor(() -> "0.750".equals(CateTestProgram.fx(() -> weight.getText())));
			CateTestProgram.fx(() -> BrilezoController.getController(InputWeighInfoController.class).onConfirm());
			@SuppressWarnings("unchecked")
			ListView<OrderDetailData> lines = (ListView<OrderDetailData>) CateTestProgram.fx(() -> BrilezoController
					.loadPane(info.brilezo.cate.controller.order.OrderEatFirstController.PANE_NAME).lookup("#listViewOrderInfo"));
			waitFor(() -> CateTestProgram.fx(() -> !lines.getItems().isEmpty()));
			OrderDetailData prawn = CateTestProgram.fx(() -> lines.getItems().get(0));
			assertEquals("称重大虾", prawn.getProductName());
			// compareTo ignores scale, so 0.750 and 0.75 count as equal.
			assertEquals(0, new BigDecimal("0.75").compareTo(prawn.getWeight()));
			// The line's amount with privilege times its count must total 45.
			assertEquals(0, new BigDecimal("45").compareTo(prawn.getAmountWithPrivilege().multiply(BigDecimal.valueOf(prawn.getCount()))));
		} finally {
			Files.deleteIfExists(scale);
			CateXmlConfig.getUserConfig().setValue("electronic_scale_com_name", "").setValue("auto_weigh_switch", false);
			// Restarts the scale server after the config is cleared, so it stops reading COM4.
			CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
			CateTestProgram.fx(() -> {
				TablesJobsTest.order().go2back();
				CateAppManager.getInstance().getRestaurantWorker().clearTable(table, false, true);
			});
		}
	}

	private static String read(Path file) {
		try {
			// A missing file reads as empty, so a wait on it keeps polling instead of throwing.
			return Files.exists(file) ? Files.readString(file) : "";
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
