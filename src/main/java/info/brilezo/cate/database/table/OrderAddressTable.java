/*
 * Binds order_address to OrderAddressData with the three-argument base constructor; all access
 * goes through inherited CateBaseTable methods.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.OrderAddressData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class OrderAddressTable extends CateBaseTable<OrderAddressData>
{

	public static final String TABLE_NAME = "order_address";

	public OrderAddressTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, OrderAddressData.reflection);
	}

}
