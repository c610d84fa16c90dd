/*
 * Rebuilds a printable ticket from a printer_cache row. The row's content is used as a file path,
 * that file's UTF-8 text becomes the ticket XML, and the row id rides along. createInstance must
 * run first; until then getInstance returns null.
 */
package info.brilezo.cate.core;

import com.weifrom.print.data.BrilezoPrintData;

import info.brilezo.cate.model.table.PrinterCacheData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Turns a printer_cache row back into print data for the print worker: the ticket XML from the
 * file the row's content names, with the row id as attachment. Exists once printing has started
 * (at login).
 */
public class PrintCacheHelper {

	private static PrintCacheHelper instance;

	public static void createInstance() {
		instance = new PrintCacheHelper();
	}

	public static PrintCacheHelper getInstance() {
		return instance;
	}

	/**
	 * A ticket file that is gone prints as a notice, so the printer's later tickets still print.
	 */
	public BrilezoPrintData createPrintCacheData(PrinterCacheData cacheData) {
		String xml;
		try {
			xml = new String(Files.readAllBytes(Paths.get(cacheData.getContent())), StandardCharsets.UTF_8);
		} catch (IOException e) {
			e.printStackTrace();
			// The notice still carries the row's id, so a missing file still yields data tied to
			// the same cache row.
			xml = "<print><text>打印缓存已删除，无法重打</text></print>";
		}
		return new BrilezoPrintData(xml, cacheData.getId());
	}
}
