/*
 * Reads and writes aphorism rows through the shared base table: one method picks a random row by
 * offsetting from the first id, the other chooses between insert and update by id.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.AphorismData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

/**
 * 名言警句表操作类
 */
public class AphorismTable extends CateBaseTable<AphorismData>{

	/** 表名 */
	public static final String TABLE_NAME = "aphorism";

	public AphorismTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, AphorismData.reflection);
	}

	/** 随机查找一条名言警句 */
	public String getOneAphorismByRand() {
		String aphorism = "";
		AphorismData firstData = getFirstData();
		AphorismData lastData = getLastData();
		if (firstData == null || lastData == null) {
			return aphorism;
		}
		// The pick spans the gap between the first and last ids. With ids 5 and 15, allCount is
		// 10, and Math.random() of 0.37 gives addId 3, so id 8 is read. If no row has that id, the
		// empty string is returned.
		long allCount = lastData.getId() - firstData.getId();
		long addId = (long) (allCount * Math.random());
		AphorismData data = findDataById(firstData.getId() + addId);
		if (data != null) {
			aphorism = data.getAphorismDetail();
		}
		return aphorism;
	}

	/** 添加或更新 */
	public void justAddOrUpdate(AphorismData data){
		// Update when a row with this id is already present, otherwise insert; data must be
		// non-null.
		if (isExit(data.getId())){
			justUpdate(data);
		}else {
			justAdd(data);
		}
	}

}
