/*
 * Maps the dict_reason table and fetches its rows by reason type, turning the int into the string
 * form the base list finder takes.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class DictReasonTable extends CateBaseTable<DictReasonData>
{

	public static final String TABLE_NAME = "dict_reason";

	public DictReasonTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, DictReasonData.reflection, -1, 2232);
	}

    public ArrayList<DictReasonData> findDataByReasonType(int reasonType)
    {
    	return findDataListByKey("reasonType", String.valueOf(reasonType));
    }
}
