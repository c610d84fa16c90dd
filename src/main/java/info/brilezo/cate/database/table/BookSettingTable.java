/*
 * Binds the book_setting table to its settings model through the base table, with no queries of
 * its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.BookSettingData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 预订设置表操作类
 */
public class BookSettingTable extends CateBaseTable<BookSettingData>{

	/** 表名 */
	public static final String TABLE_NAME = "book_setting";

	public BookSettingTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, BookSettingData.reflection);
	}

}
