/*
 * Queries undeleted market_second_kill_record rows for an activity and killId, optionally narrowed
 * by a verify flag, a fixed status or a partial order id, and fetches one record by exact order
 * id. Each finder pairs its condition strings with values in placeholder order.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class MarketSecondKillRecordTable extends CateBaseTable<MarketSecondKillRecordData>
{
	
	public static final String TABLE_NAME = "market_second_kill_record";

	public MarketSecondKillRecordTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MarketSecondKillRecordData.reflection, 2022, -1);
		this.setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * The productId argument is compared with the killId column.
	 */
	public ArrayList<MarketSecondKillRecordData> getDataByAidAndPid(long activityId, long productId)
	{
		return findDataListByKeyAndOperator(new String[] { "activityId=?", "killId=?", "isDelete=?" }, new String[] { String.valueOf(activityId), String.valueOf(productId), String.valueOf(CateTableData.FALSE) });
	}

	public ArrayList<MarketSecondKillRecordData> getMarketSecondKillRecordDataByVerify(long activityId,long productId,String isVerify)
	{
		return findDataListByKeyAndOperator(new String[] { "activityId=?", "killId=?", "isVerify=?", "isDelete=?" }, new String[] {String.valueOf(activityId), String.valueOf(productId), isVerify, String.valueOf(CateTableData.FALSE) });
	}
	
	/**
	 * The status test is written inline with no placeholder, so three values serve four conditions
	 * and the isDelete value comes straight after killId.
	 */
	public ArrayList<MarketSecondKillRecordData> getMarketRecordDataByStatus(long activityId, long productId)
	{
		return findDataListByKeyAndOperator(new String[] { "activityId=?", "killId=?", "status=3", "isDelete=?" }, new String[] { String.valueOf(activityId), String.valueOf(productId), String.valueOf(CateTableData.FALSE)});
	}
	
	/**
	 * The order id is matched as a substring of the column cast to CHAR(20), so a partial id such
	 * as "1024" returns every record for that activity and product whose order id contains it.
	 */
	public ArrayList<MarketSecondKillRecordData> getMarketRecordDatasByOrderId(long activityId, long productId,String orderId)
	{
		return findDataListByKeyAndOperator(new String[] { "activityId=?", "killId=?", "LOCATE(?, CAST(orderId AS CHAR(20))) > 0", "isDelete=?" }, new String[] { String.valueOf(activityId), String.valueOf(productId),orderId, String.valueOf(CateTableData.FALSE)});
	}
	
	public MarketSecondKillRecordData getMarketSecondKillRecordDataByOrderId(String orderId)
	{
		return findDataByKey("orderId", orderId);
	}

	
}
