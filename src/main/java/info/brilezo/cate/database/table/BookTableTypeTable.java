/*
 * Binds the booking table-type table to its model through the base table and gives it its own
 * observable instance; no queries are added.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.BookTableTypeData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 预订桌台类别操作类
 */
public class BookTableTypeTable extends CateBaseTable<BookTableTypeData>{

	/** 表名 */
	public static final String TABLE_NAME = "book_table_type";

	public BookTableTypeTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, BookTableTypeData.reflection);
		setTableObservable(new BrilezoDataObservable());
	}

}
