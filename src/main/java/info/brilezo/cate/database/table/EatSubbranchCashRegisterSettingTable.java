/*
 * Binds the eat_subbranch_cash_register_setting table to its data class through the base
 * constructor and adds no queries, so all access goes through inherited CateBaseTable methods.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class EatSubbranchCashRegisterSettingTable extends CateBaseTable<EatSubbranchCashRegisterSettingData>
{

	public static final String TABLE_NAME = "eat_subbranch_cash_register_setting";

	public EatSubbranchCashRegisterSettingTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, EatSubbranchCashRegisterSettingData.reflection, -1, 24017);
	}

}
