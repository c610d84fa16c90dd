/*
 * Reads printer_switch rows grouped by actionName.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PrinterSwitchTable extends CateBaseTable<PrinterSwitchData> {

	public final static String TABLE_NAME = "printer_switch";

	public PrinterSwitchTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PrinterSwitchData.reflection);
	}

	/**
	 * Filters on actionName alone, with no isDelete condition, so deleted rows are returned as
	 * well.
	 */
	public ArrayList<PrinterSwitchData> findDataListByActionName(String actionName) {
		return findDataListByKey("actionName", actionName);
	}

}
