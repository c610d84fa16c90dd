/*
 * Binds PrinterTemplateData to the printer_template table and passes -1 and 2236 to the base
 * table, with no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.PrinterTemplateData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class PrinterTemplateTable extends CateBaseTable<PrinterTemplateData> {

	public final static String TABLE_NAME = "printer_template";

	public PrinterTemplateTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PrinterTemplateData.reflection, -1,
				2236);
	}

}
