/*
 * Binds the member_address table to MemberAddressData with the three-argument base constructor;
 * all access goes through inherited CateBaseTable methods.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberAddressData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberAddressTable extends CateBaseTable<MemberAddressData>
{

	public static final String TABLE_NAME = "member_address";

	public MemberAddressTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MemberAddressData.reflection);
	}

}
