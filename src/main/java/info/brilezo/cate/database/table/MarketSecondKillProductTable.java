/*
 * Queries market_second_kill_product for an activity's undeleted products whose isUse is 1, or for
 * a single undeleted product by its id and activity. An observable is attached at construction.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class MarketSecondKillProductTable extends CateBaseTable<MarketSecondKillProductData>
{
	
	public static final String TABLE_NAME = "market_second_kill_product";

	public MarketSecondKillProductTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MarketSecondKillProductData.reflection, 2023, -1);
		this.setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * The three conditions pair with the three values by position, so reordering one array without
	 * the other would match the wrong column with the wrong value.
	 */
	public ArrayList<MarketSecondKillProductData> getKillProductDatasByActivityId(long activityId)
	{
		return findDataListByKeyAndOperator(new String[] { "activityId = ?", "isUse = ?", "isDelete = ?" }, new String[] { String.valueOf(activityId), String.valueOf(1), String.valueOf(CateTableData.FALSE) });
	}
	
	/**
	 * Uses the array form of findDataByKey, in which killId is compared with the id column, so it
	 * must be the product row's own id.
	 */
	public MarketSecondKillProductData getMarketSecondKillProductDataByKidAid(long killId , long activityId)
	{
		return findDataByKey(new String[] { "id","activityId","isDelete" }, new String[] { String.valueOf(killId), String.valueOf(activityId), String.valueOf(CateTableData.FALSE) });
	}

}
