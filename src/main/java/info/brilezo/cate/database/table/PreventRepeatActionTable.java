/*
 * Checks prevent_repeat_action for rows recorded under a given uuid and actionType. One lookup
 * returns every matching row and the other returns a single row.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class PreventRepeatActionTable extends
		CateBaseTable<PreventRepeatAction> {

	public final static String TABLE_NAME = "prevent_repeat_action";

	public PreventRepeatActionTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, PreventRepeatAction.reflection);
	}

	/**
	 * Both keys must match, and actionType is turned into its decimal string for the comparison.
	 * Rows of any other actionType with the same uuid are left out.
	 */
	public ArrayList<PreventRepeatAction> isExist(String uuid, int actionType) {
		return findDataListByKey(new String[] { "uuid", "actionType" },
				new String[] { uuid, String.valueOf(actionType) });
	}

	/**
	 * Uses the same two-key filter as isExist but returns one record. When nothing matches, the
	 * result is null, the same null that getPayName checks for.
	 */
	public PreventRepeatAction isExistFromServer(String uuid, int actionType) {
		return findDataByKey(new String[] { "uuid", "actionType" },
				new String[] { uuid, String.valueOf(actionType) });
	}

}
