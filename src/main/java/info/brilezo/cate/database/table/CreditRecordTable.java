/*
 * Reads member consumption records, as a list per member or as a single record per trade id; ids
 * are converted to strings for the base lookups.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

/**
 * 会员消费记录数据表操作类
 */
public class CreditRecordTable extends CateBaseTable<CreditRecordData>{

	/** 表名 */
	public static final String TABLE_NAME = "creditRecord";

	public CreditRecordTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, CreditRecordData.reflection, 2026, 2240);
	}

	/**
	 * 获取该会员的会员消费记录数据
	 * @param creditUserId 会员id
	 * @return 返回会员消费记录数据
	 */
	public ArrayList<CreditRecordData> findDataListByUserId(long creditUserId) {
		// Every record for the member is returned, found by an equality match on creditUserId.
		return findDataListByKey("creditUserId", String.valueOf(creditUserId));
	}

	/**
	 * 获取该会员消费记录订单id的会员消费记录数据
	 * @param tradeId 会员消费记录订单id
	 * @return 返回会员消费记录订单id的会员消费记录数据
	 */
	public CreditRecordData findDataByTradeId(long tradeId) {
		// Returns the one record the base lookup finds for this tradeId.
		return findDataByKey("tradeId", String.valueOf(tradeId));
	}

}
