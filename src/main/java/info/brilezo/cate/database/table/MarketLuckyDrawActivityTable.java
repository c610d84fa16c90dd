/*
 * Binds market_lucky_draw_activity to its data class with the three-argument base constructor and
 * attaches a new BrilezoDataObservable to each instance; it defines no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MarketLuckyDrawActivityTable extends CateBaseTable<MarketLuckyDrawActivityData>
{
	
	public static final String TABLE_NAME = "market_lucky_draw_activity";

	public MarketLuckyDrawActivityTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MarketLuckyDrawActivityData.reflection);
		this.setTableObservable(new BrilezoDataObservable());
	}
	
}
