/*
 * Binds ProductPriceData to the product_price table and passes -1 and 2233 to the base table, with
 * no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class ProductPriceTable extends CateBaseTable<ProductPriceData> {

	public final static String TABLE_NAME = "product_price";

	public ProductPriceTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, ProductPriceData.reflection, -1,
				2233);
	}

}
