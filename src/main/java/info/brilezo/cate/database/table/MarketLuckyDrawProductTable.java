/*
 * Binds market_lucky_draw_product to its data class with the three-argument base constructor and
 * attaches a new BrilezoDataObservable to each instance; it defines no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MarketLuckyDrawProductData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MarketLuckyDrawProductTable extends CateBaseTable<MarketLuckyDrawProductData>
{
	
	public static final String TABLE_NAME = "market_lucky_draw_product";

	public MarketLuckyDrawProductTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MarketLuckyDrawProductData.reflection);
		this.setTableObservable(new BrilezoDataObservable());
	}

}
