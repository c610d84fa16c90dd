/*
 * Fetches the undeleted order_detail_property rows that belong to one order detail, pairing each
 * condition's placeholder with its value by position.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class OrderDetailPropertyTable extends CateBaseTable<OrderDetailPropertyData>
{

	public static final String TABLE_NAME = "order_detail_property";

	public OrderDetailPropertyTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, OrderDetailPropertyData.reflection, 2004, 2216);
	}

	/**
	 * The two conditions are passed as separate array entries, with the values in the same order
	 * and orderDetailId first, so editing one array means editing the other to match.
	 */
	public ArrayList<OrderDetailPropertyData> findDataByOrderDetailId(long orderDetailId)
	{
		return findDataListByKeyAndOperator(new String[] { "orderDetailId = ?", "isDelete = ?" }, new String[] { String.valueOf(orderDetailId), String.valueOf(CateTableData.FALSE) });
	}

}
