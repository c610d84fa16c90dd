/*
 * Checks the backup-printer path end to end on the shared program. Two printer devices are added,
 * with the one at OFF naming the one at BACKUP as its backup. An .off file is created for OFF's
 * address, and the backup setting is switched on before login. A print test sent to OFF must then
 * be cached as printed with BACKUP's address, and its text must appear in BACKUP's output file.
 * cleanUp removes the devices and the marker and saves the setting as off.
 */
package info.brilezo.cate.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.cate.CateTestProgram;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Printing after login: the print worker that LoginController starts prints each cached ticket on
 * its printer (the printer stand-in's file) and, with the backup setting on, moves a ticket for a
 * printer that is off to that printer's backup printer.
 */
class LoginPrintWorkerTest {

	private static final String OFF = "127.0.0.21", BACKUP = "127.0.0.22";

	private final File offMark = new File("data/cache/printer-out/" + OFF + ".off");

	private PrinterDeviceData backup, off;

	@AfterEach
	void cleanUp() {
		// the shared program keeps no printers of this test
		CateTestProgram.db().getPrinterDeviceTable().delete(off);
		CateTestProgram.db().getPrinterDeviceTable().delete(backup);
		offMark.delete();
		CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", false).saveConfig();
	}

	@Test
	void ticketForAnOffPrinterGoesToItsBackup() throws Exception {
		CateTestProgram.start();
		CateDatabaseManager db = CateTestProgram.db();
		backup = device(db, "吧台", BACKUP, 0);
		// The backup device is stored first so that this device can take its id as backId.
		off = device(db, "厨房", OFF, backup.getId());
		// Changed in memory only, without saving, before login starts the print worker; cleanUp
		// saves it as false.
		CateXmlConfig.getUserConfig().setValue("switch_use_backup_printer", true);
		offMark.getParentFile().mkdirs();
		offMark.createNewFile();
		File backupOut = new File("data/cache/printer-out/" + BACKUP + ".txt");
		// Old output is removed so the contains check sees only this run's text.
		backupOut.delete();

		CateTestProgram.login("shouyin", "111111");
		// Sent after login, once the print worker has been started.
		CateAppManager.getInstance().getCatePrinterManager().devicePrintTest(off);

		PrinterCacheData row = null;
		// Polls up to 100 times at 100 ms intervals, about 10 s, until the cache row exists and is
		// marked printed. The asserts below then judge the last row that was read.
		for (int i = 0; i < 100 && (row == null || row.getPrinted() != 1); i++) {
			Thread.sleep(100);
			row = db.getPrinterCacheTable().findDataByTypeNameKey("print_test", String.valueOf(off.getId()));
		}
		assertEquals(BACKUP, row.getIp());
		assertEquals(1, row.getPrinted());
		assertTrue(new String(Files.readAllBytes(backupOut.toPath()), StandardCharsets.UTF_8).contains("打印测试"));
	}

	private static PrinterDeviceData device(CateDatabaseManager db, String name, String ip, long backId) {
		PrinterDeviceData device = new PrinterDeviceData();
		device.setName(name);
		device.setIp(ip);
		device.setPrintType(1);
		device.setBackId(backId);
		db.getPrinterDeviceTable().justAdd(device);
		return device;
	}
}
