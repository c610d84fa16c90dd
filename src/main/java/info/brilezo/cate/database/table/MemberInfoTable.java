/*
 * Binds member_info to MemberInfoData with the five-argument base constructor and attaches a new
 * BrilezoDataObservable to each instance; it defines no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberInfoTable extends CateBaseTable<MemberInfoData>
{
	
	public static final String TABLE_NAME = "member_info";

	public MemberInfoTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MemberInfoData.reflection, 2014, 2218);
		this.setTableObservable(new BrilezoDataObservable());
	}

}
