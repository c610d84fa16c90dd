/*
 * Maps member_point_log and fetches a single log row by trade id, which is passed to the base
 * finder as a string.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberPointLogTable extends CateBaseTable<MemberPointLog>
{
	
	public static final String TABLE_NAME = "member_point_log";

	public MemberPointLogTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MemberPointLog.reflection, 2030, -1);
	}
	
	public MemberPointLog findDataByTradeId(long tradeId)
	{
		return findDataByKey("tradeId", String.valueOf(tradeId));
	}

}
