/*
 * Binds market_second_kill_activity to its data class with the three-argument base constructor and
 * attaches a new BrilezoDataObservable to each instance; it defines no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MarketSecondKillActivityTable extends CateBaseTable<MarketSecondKillActivityData>
{
	
	public static final String TABLE_NAME = "market_second_kill_activity";

	public MarketSecondKillActivityTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME,	MarketSecondKillActivityData.reflection);
		this.setTableObservable(new BrilezoDataObservable());
	}

}
