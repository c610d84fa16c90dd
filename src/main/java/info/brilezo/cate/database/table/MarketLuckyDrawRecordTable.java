/*
 * Reads lucky-draw records for one activity, either every row with that activityId or only
 * undeleted rows, narrowed further by optional status and win filters. A BrilezoDataObservable is
 * attached at construction.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class MarketLuckyDrawRecordTable extends CateBaseTable<MarketLuckyDrawRecordData>
{
	
	public static final String TABLE_NAME = "market_lucky_draw_record";

	public MarketLuckyDrawRecordTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MarketLuckyDrawRecordData.reflection, 2024, -1);
		this.setTableObservable(new BrilezoDataObservable());
	}
	
	public ArrayList<MarketLuckyDrawRecordData> findRecordDataByActicityId(long activityId)
	{
		return findDataListByKey("activityId", String.valueOf(activityId));
	}
	
	/**
	 * Builds one WHERE fragment and a comma-joined value string side by side, with each added
	 * condition bringing one placeholder and one value, then splits the string back into the value
	 * array. Splitting on commas works because every value is numeric. A status or isWin of zero
	 * or less drops that filter; e.g. activityId 7, status 2, isWin 0 gives conditions on
	 * isDelete, activityId and status with the values FALSE, "7", "2".
	 */
	public ArrayList<MarketLuckyDrawRecordData> findRecordDataByCondition(long activityId, int status, int isWin)
	{
		StringBuilder keyBuilder = new StringBuilder();
		StringBuilder valueBuilder = new StringBuilder();
		
		keyBuilder.append("isDelete = ? and activityId = ? ");
		valueBuilder.append(String.format("%s", String.valueOf(CateTableData.FALSE)));
		valueBuilder.append(String.format(",%s", String.valueOf(activityId)));
		
		if(status > 0)
		{
			keyBuilder.append(" and status = ? ");
			valueBuilder.append(String.format(",%s", status));
		}
		
		if(isWin > 0)
		{
			keyBuilder.append(" and isWin = ? ");
			valueBuilder.append(String.format(",%s", isWin));
		}
		
		return findDataListByKeyAndOperator(new String[] {keyBuilder.toString()}, valueBuilder.toString().split(","));
	}

}
