/*
 * Lists recharge settings for a member level by merging two sets of undeleted rows, and attaches a
 * BrilezoDataObservable to each instance at construction.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class MemberRechargeSettingTable extends CateBaseTable<MemberRechargeSettingData>
{
	
	public static final String TABLE_NAME = "member_recharge_setting";

	public MemberRechargeSettingTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MemberRechargeSettingData.reflection, -1, 2238);
		this.setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * Runs two queries and joins their results. It first takes undeleted rows whose memberLevelId
	 * column holds the CateTableData.FALSE value, then adds undeleted rows for the given level, so
	 * the first group always leads the result. The rows are neither sorted nor deduplicated.
	 */
	public ArrayList<MemberRechargeSettingData> findDataByMemberLevelId(long memberLevelId)
	{
		ArrayList<MemberRechargeSettingData> data = new ArrayList<>();
		ArrayList<MemberRechargeSettingData> defaultData = findDataListByKey(new String[]
			{"isDelete", "memberLevelId" }, new String[] { String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
		if(defaultData.size() > 0)
		{
			data.addAll(defaultData);
		}
		ArrayList<MemberRechargeSettingData> levelData = findDataListByKey(new String[]
			{"isDelete", "memberLevelId" }, new String[] { String.valueOf(CateTableData.FALSE), String.valueOf(memberLevelId)});
		if(levelData.size() > 0)
		{
			data.addAll(levelData);
		}
		return data;
	}
	
}
