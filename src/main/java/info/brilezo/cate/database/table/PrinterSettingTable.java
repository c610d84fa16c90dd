/*
 * Lists the printer_setting rows that are not deleted for a given typeName.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PrinterSettingTable extends CateBaseTable<PrinterSettingData> {

	public final static String TABLE_NAME = "printer_setting";

	public PrinterSettingTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PrinterSettingData.reflection);
	}

	/**
	 * The tableName argument is matched against the typeName column, and only rows with isDelete
	 * "0" are kept.
	 */
	public ArrayList<PrinterSettingData> findDataListByTypeName(String tableName) {
		return findDataListByKey(new String[] { "typeName", "isDelete" },
				new String[] { tableName, "0" });

	}
}
