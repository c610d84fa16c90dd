/*
 * Binds ProductMakeData to the product_make table through the base table, with no queries of its
 * own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class ProductMakeTable extends CateBaseTable<ProductMakeData> {

	public final static String TABLE_NAME = "product_make";

	public ProductMakeTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, ProductMakeData.reflection);
	}
}
