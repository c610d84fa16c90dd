/*
 * Fetches the undeleted order_detail_method rows that belong to one order detail, pairing each
 * condition's placeholder with its value by position.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class OrderDetailMethodTable extends CateBaseTable<OrderDetailMethodData>
{

	public static final String TABLE_NAME = "order_detail_method";

	public OrderDetailMethodTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, OrderDetailMethodData.reflection, 2003, 2215);
	}

	/**
	 * The two conditions are passed as separate array entries, with the values in the same order
	 * and orderDetailId first, so both arrays must change together.
	 */
	public ArrayList<OrderDetailMethodData> findDataByOrderDetailId(long orderDetailId)
	{
		return findDataListByKeyAndOperator(new String[] { "orderDetailId = ?", "isDelete = ?" }, new String[] { String.valueOf(orderDetailId), String.valueOf(CateTableData.FALSE) });
	}

}
