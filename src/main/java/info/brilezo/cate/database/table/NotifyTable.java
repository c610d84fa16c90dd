/*
 * Binds the notify table to NotifyData with the three-argument base constructor and defines no
 * queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class NotifyTable extends CateBaseTable<NotifyData>
{

	public static final String TABLE_NAME = "notify";

	public NotifyTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, NotifyData.reflection);
	}

}
