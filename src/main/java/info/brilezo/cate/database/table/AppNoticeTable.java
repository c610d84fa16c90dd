/*
 * Reads application notices, filtered by read state and a lower bound on createTime. The time
 * bound comes either from a caller's Timestamp or from the start time of a work record or duty
 * period. List queries go through findDataListByKeyAndOperator, whose condition and value arrays
 * pair up by position. The unread count runs its own count(*) select on databaseManager and closes
 * that result itself.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 应用通知表操作类
 */
public class AppNoticeTable extends CateBaseTable<AppNoticeData>{

	/** 表名 */
	public static final String TABLE_NAME = "app_notice";

	public AppNoticeTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, AppNoticeData.reflection, 2018, 2222);
		// Each notice table gets its own observable instance, set right after the base constructor
		// runs.
		setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * 依据阅读状态获取数据集合
	 * @param isRead		阅读状态
	 * @param startTime		起始时间
	 * @return				返回数据集合
	 */
	public ArrayList<AppNoticeData> getDataByReadStatus(int isRead, Timestamp startTime) {
		// Timestamp.toString() yields the JDBC form with fractional seconds, so createTime is
		// compared against that text. startTime must be non-null.
		return findDataListByKeyAndOperator(new String[]{"isRead = ?", "createTime >= ?"}, new String[]{String.valueOf(isRead), startTime.toString()});
	}

	/**
	 * 查找未阅读状态的记录个数
	 * @param startTime		起始时间
	 * @return				返回查询到的个数
	 */
	public int findNotReadCOunt(Timestamp startTime) {
		int count = 0;
		// The condition hard-codes isRead 0 and requires isDelete to equal CateTableData.FALSE, so
		// only live, unread notices created at or after startTime are counted.
		ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "isRead = ? and isDelete = ? and createTime >= ?",
				new String[]{"0", String.valueOf(CateTableData.FALSE), startTime.toString()}, null, null, null);
		try {
			// On an empty or null result, or when next() or getInt() throws SQLException, count
			// stays 0. The result is closed after the try block in every case.
			if (resultSet != null && resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
		return count;
	}

	/**
	 * 依据工作时段数据获取对应时间段内的应用通知
	 * @param data 工作时段数据
	 * @return 返回应用通知数据
	 */
	public ArrayList<AppNoticeData> getDataListOnduty(WorkRecordData data) {
		ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
		// A null record yields an empty list, not null. Only a lower bound on createTime is
		// applied, so this includes notices up to now.
		if (data != null) {
			appNoticeDatas.addAll(findDataListByKeyAndOperator(new String[]{"createTime >= ?"}, new String[]{data.getStartTime().toString()}));
		}
		return appNoticeDatas;
	}

	/**
	 * 依据工作时段数据获取对应时间段内的应用通知
	 * @param workDutyTimeData 工作时段数据
	 * @return 返回应用通知数据
	 */
	public ArrayList<AppNoticeData> getDataListOnduty(WorkDutyTimeData workDutyTimeData) {
		ArrayList<AppNoticeData> appNoticeDatas = new ArrayList<>();
		if (workDutyTimeData != null) {
			appNoticeDatas.addAll(findDataListByKeyAndOperator(new String[]{"createTime >= ?"}, new String[]{workDutyTimeData.getStartTime().toString()}));
		}
		return appNoticeDatas;
	}

}
