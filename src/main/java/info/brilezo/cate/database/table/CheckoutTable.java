/*
 * Looks up checkout records by order id or by the newTradeId column, through the base table's
 * single-key and key-array lookups.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 结帐记录表操作类
 */
public class CheckoutTable extends CateBaseTable<CheckoutData> {

	/** 表名 */
	public static final String TABLE_NAME = "checkout";

	public CheckoutTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, CheckoutData.reflection);
	}

	/** 通过订单Id进行查询 */
	public CheckoutData findDataByOrderId(long orderId) {
		return findDataByKey("orderId", orderId);
	}

	/** 通过newTradeId进行查询 */
	public CheckoutData findDataByNewTradeId(long newTradeId) {
		return findDataByKey("newTradeId", newTradeId);
	}

	/** 通过tardeId进行查询 */
	public CheckoutData findDataByTradeId(String tradeId) {
		// Despite the parameter name, this matches the newTradeId column against the string
		// tradeId.
		return findDataByKey("newTradeId", tradeId);
	}

	/** 通过tardeId进行查询 */
	public CheckoutData findDataByTradeIdIncludeDelete(String tradeId) {
		// Same newTradeId match as above, but through the key-array overload of findDataByKey.
		return findDataByKey(new String[]{"newTradeId"}, new String[]{tradeId});
	}

}
