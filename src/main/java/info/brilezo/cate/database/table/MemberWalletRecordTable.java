/*
 * Binds member_wallet_record to MemberWalletRecordData through the five-argument base constructor;
 * it adds no queries, so reads and writes use inherited methods.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberWalletRecordTable extends CateBaseTable<MemberWalletRecordData>
{
	
	public static final String TABLE_NAME = "member_wallet_record";

	public MemberWalletRecordTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MemberWalletRecordData.reflection, 2013, -1);
	}

}
