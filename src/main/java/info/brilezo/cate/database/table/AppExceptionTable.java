/*
 * Binds the app_exception table to its record model through the base table and passes the two
 * extra integer settings the base constructor accepts; it adds no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.AppExceptionData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 应用程序异常记录表操作类
 */
public class AppExceptionTable extends CateBaseTable<AppExceptionData>{

	/** 表名 */
	public static final String TABLE_NAME = "app_exception";

	public AppExceptionTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, AppExceptionData.reflection, 10, -1);
	}

}
