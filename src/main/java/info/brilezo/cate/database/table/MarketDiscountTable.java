/*
 * Maps market_discount rows and finds them by member level, either one row for a level or all of
 * that level's rows; each instance gets its own BrilezoDataObservable when it is built.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class MarketDiscountTable extends CateBaseTable<MarketDiscountData>
{
	
	public static final String TABLE_NAME = "market_discount";

	public MarketDiscountTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MarketDiscountData.reflection, -1, 2234);

		this.setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * Passes the level id as a long, while the list finder below converts it to a string first.
	 */
	public MarketDiscountData findDataByLevelId(long memberLevelId)
	{
		return findDataByKey("memberLevelId", memberLevelId);
	}

	public ArrayList<MarketDiscountData> findDataListByLevelId(long memberLevelId)
	{
		return findDataListByKey("memberLevelId", String.valueOf(memberLevelId));
	}

}
