/*
 * Binds member_point_rule to MemberPointRule, passing -1 for both integer constructor arguments,
 * and adds no queries beyond those inherited from CateBaseTable.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberPointRuleTable extends CateBaseTable<MemberPointRule>
{
	
	public static final String TABLE_NAME = "member_point_rule";

	public MemberPointRuleTable(BrilezoDatabaseManager databaseManager)
	{
		super(databaseManager, TABLE_NAME, MemberPointRule.reflection, -1, -1);
	}

}
