/*
 * Binds log_confirm_pay_record to LogConfirmPayRecordData and adds no queries of its own, so
 * callers use only the inherited CateBaseTable methods.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class LogConfirmPayRecordTable extends CateBaseTable<LogConfirmPayRecordData>
{
	
	public static final String TABLE_NAME = "log_confirm_pay_record";

	public LogConfirmPayRecordTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, LogConfirmPayRecordData.reflection, 2031, -1);
	}

}
