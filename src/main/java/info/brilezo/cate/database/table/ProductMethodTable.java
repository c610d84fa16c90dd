/*
 * Binds ProductMethodData to the product_method table and passes -1 and 2204 to the base table.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class ProductMethodTable extends CateBaseTable<ProductMethodData> {

	public final static String TABLE_NAME = "product_method";

	public ProductMethodTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, ProductMethodData.reflection, -1,
				2204);
		// A plain observable lets other code be told of changes to method rows.
		setTableObservable(new BrilezoDataObservable<ProductMethodData>());
	}
}
