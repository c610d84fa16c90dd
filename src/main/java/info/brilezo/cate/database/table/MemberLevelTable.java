/*
 * Maps member_level rows and turns a level id into the level's name through the inherited lookup
 * by id.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class MemberLevelTable extends CateBaseTable<MemberLevelData>
{
	
	public static final String TABLE_NAME = "member_level";

	public MemberLevelTable(BrilezoDatabaseManager databaseHelper)
	{
		super(databaseHelper, TABLE_NAME, MemberLevelData.reflection, -1, 24020);
	}
	
	/**
	 * Returns an empty string rather than null when no row has that id.
	 */
	public String findLevelNameById(long id)
	{
		MemberLevelData levelData = findDataById(id);
		return levelData == null ? "" :  levelData.getLevelName();
	}
	
}
