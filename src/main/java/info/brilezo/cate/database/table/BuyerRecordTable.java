/*
 * Binds the buyer_record table to its model and passes two extra integer settings to the base
 * constructor; no queries are added.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.BuyerRecordData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 买家记录表操作类
 */
public class BuyerRecordTable extends CateBaseTable<BuyerRecordData> {

	/** 表名 */
	public static final String TABLE_NAME = "buyer_record";

	public BuyerRecordTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, BuyerRecordData.reflection, 2010, -1);
	}

}
