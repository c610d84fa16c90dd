/*
 * Binds the buyer_account table to its account model through the base table, with no queries of
 * its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.BuyerAccountData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 买家帐户表操作类
 */
public class BuyerAccountTable extends CateBaseTable<BuyerAccountData>{

	/** 表名 */
	public static final String TABLE_NAME = "buyer_account";

	public BuyerAccountTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, BuyerAccountData.reflection);
	}

}
