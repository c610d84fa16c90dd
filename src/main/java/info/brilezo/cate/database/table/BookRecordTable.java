/*
 * Queries booking rows for the booking screens, and every query requires isDelete to equal
 * CateTableData.FALSE. Four list methods take a day string and choose one of three shapes. For
 * "%", they return rows created after the current work record's start. For the day two days from
 * now, they return every booking from that midnight onward. For any other day, they bound bookTime
 * to 00:00:00 through 23:59:59 of that day. The count and conflict checks run raw count(*) selects
 * through databaseManager and close the result set themselves.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 预订记录表操作类
 */
public class BookRecordTable extends CateBaseTable<BookRecordData>{

	/** 表名 */
	public static final String TABLE_NAME = "book_record";

	public BookRecordTable(BrilezoDatabaseManager databaseManager) {
		super(databaseManager, TABLE_NAME, BookRecordData.reflection, 2025, -1);
		// The bookings table has its own observable instance, installed after the base
		// constructor.
		setTableObservable(new BrilezoDataObservable());
	}

	/**
	 * 获取该日期的预订数据
	 * @param bookTime		日期
	 * @return				返回该日期的预订数据
	 */
	public ArrayList<BookRecordData> getBookRecordDataByBookTime(String bookTime) {
		// 两天后的日期
		String date = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 172800000L, "yyyy-MM-dd");

		// bookTime must be non-null. The "%" branch reads the work record from
		// CateSerializableManager, which must be set, and formats its start to seconds.
		if (bookTime.equals("%")) {
			return findDataListByKeyAndOperator(new String[]{"createTime > ?", "isDelete = ?"},
					new String[]{BrilezoUtilsDateTime.date2String(CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss"), String.valueOf(CateTableData.FALSE)});
		}else {
			// 172800000 ms is 2 × 24 × 3600 × 1000, so date is the calendar day two days after
			// now. For that day only, no upper bound is applied, so later bookings are included
			// too.
			if (bookTime.equals(date)){
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.valueOf(CateTableData.FALSE)});
			}else{
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime), String.valueOf(CateTableData.FALSE)});
			}
		}

	}

	/**
	 * 获取该日期的预订数据
	 * @param createTime		日期
	 * @return				返回该日期的预订数据
	 */
	public ArrayList<BookRecordData> getDataByCreateTime(String createTime) {
		// Same-day window on createTime instead of bookTime; createTime must be in yyyy-MM-dd form
		// so the appended times make full timestamps.
		return findDataListByKeyAndOperator(new String[]{"createTime >= ?", "createTime <= ?", " isDelete=?"}, new String[]{String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime), String.valueOf(CateTableData.FALSE)});
	}

	/**
	 * 获取该日期和预订状态的预订数据
	 * @param bookTime		日期
	 * @param bookStatus	预订状态
	 * @return				返回该日期和预订状态的预订数据
	 */
	public ArrayList<BookRecordData> getBookRecordDataByBookTimeAndStatus(String bookTime, int bookStatus) {
		// Same two-days-ahead day string as in getBookRecordDataByBookTime, used to choose the
		// open-ended branch.
		String date = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 172800000L, "yyyy-MM-dd");

		// Same three branches as getBookRecordDataByBookTime, with a bookStatus equality added at
		// the matching position in both arrays.
		if (bookTime.equals("%")) {
			return findDataListByKeyAndOperator(new String[]{"createTime > ?", "bookStatus = ?", "isDelete = ?"},
					new String[]{BrilezoUtilsDateTime.date2String(CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss"),String.valueOf(bookStatus), String.valueOf(CateTableData.FALSE)});
		}else {
			if (bookTime.equals(date)){
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookStatus = ?", " isDelete=?"}, new String[]{String.format("%s 00:00:00", date), String.valueOf(bookStatus), String.valueOf(CateTableData.FALSE)});
			}else{
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", "bookStatus = ?", " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime), String.valueOf(bookStatus), String.valueOf(CateTableData.FALSE)});
			}
		}
	}

	/**
	 * 获取该日期和在线订单的预订数据
	 * @param bookTime		日期
	 * @param isOrder		订单类型，true 为在线订单，false 为非在线订单
	 * @return				返回该日期和在线订单的预订数据
	 */
	public ArrayList<BookRecordData> getBookRecordDataByBookTimeAndOrderId(String bookTime, boolean isOrder) {
		String date = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 172800000L, "yyyy-MM-dd");

		// The key compares OrderId with the string value of CateTableData.FALSE: isOrder true
		// keeps rows whose OrderId differs from it, false keeps rows equal to it.
		String key = isOrder ? "OrderId <> ?" : "OrderId = ?";
		if (bookTime.equals("%")) {
			// The value array supplies CateTableData.FALSE twice: first for the OrderId key, then
			// for isDelete.
			return findDataListByKeyAndOperator(new String[]{"createTime > ?", key, "isDelete = ?"},
					new String[]{BrilezoUtilsDateTime.date2String(CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss"), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
		}else {
			if (bookTime.equals(date)){
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", key, " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
			}else{
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", key, " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
			}
		}
	}

	/**
	 * 获取该日期和桌台的预订数据
	 * @param bookTime		日期
	 * @param isAllocation	桌台类型，true 为已经分配桌号的预定，false 为未分配桌号
	 * @return				返回该日期和桌台的预订数据
	 */
	public ArrayList<BookRecordData> getBookRecordDataByBookTimeAndAllocationTable(String bookTime, boolean isAllocation) {
		String date = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 172800000L, "yyyy-MM-dd");

		// Same pattern as the order query: isAllocation true keeps rows whose tableId differs from
		// CateTableData.FALSE's value, false keeps rows equal to it.
		String key = isAllocation ? "tableId <> ?" : "tableId = ?";
		if (bookTime.equals("%")) {
			return findDataListByKeyAndOperator(new String[]{"createTime > ?", key, "isDelete = ?"},
					new String[]{BrilezoUtilsDateTime.date2String(CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss"), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
		}else {
			if (bookTime.equals(date)){
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", key, " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
			}else{
				return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", key, " isDelete=?"}, new String[]{String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime), String.valueOf(CateTableData.FALSE), String.valueOf(CateTableData.FALSE)});
			}
		}
	}

	/**
	 * 获取该手机号代表的顾客的就餐数据
	 * @param phone			手机号码
	 * @return				获取该手机号代表的顾客的就餐数据
	 */
	public ArrayList<BookRecordData> getBookRecordDataByPhone(String phone) {
		// LOCATE(?, cellphone) > 0 matches when phone occurs anywhere in the stored number, so a
		// partial number such as the last four digits also matches.
		return findDataListByKeyAndOperator(new String[]{"LOCATE(?, cellphone) > 0", "isDelete = ?"},
				new String[]{phone, String.valueOf(CateTableData.FALSE)});
	}

	/**
	 * 获取该日期该桌台的预定预订数量
	 * @param bookTime		日期
	 * @param tableId		桌台id
	 * @return				获取该日期该桌台的预定预订数量
	 */
	public synchronized int getBookRecordCountByTableIdAndBookTime(String bookTime, long tableId) {
		// Synchronized on this table instance. The count covers one whole day for one table; a
		// SQLException or empty result leaves it at 0, and the result is closed afterward.
		ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)",
				"bookTime >= ? and bookTime <= ? and isDelete=? and tableId = ?",
				new String[]{String.format("%s 00:00:00", bookTime), String.format("%s 23:59:59", bookTime), String.valueOf(CateTableData.FALSE), String.valueOf(tableId)}, null, null, null);
		int count = 0;
		try {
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
	 * 获取该日期该桌台的预定预订数据
	 * @param bookTime		日期
	 * @param startTime		日期
	 * @param endTime		日期
	 * @param tableId		桌台id
	 * @return				获取该日期该桌台的预定预订数据
	 */
	public ArrayList<BookRecordData> getDataByTableIdAndBookTime(String bookTime,String startTime,String endTime, long tableId) {
		// startTime and endTime are time-of-day strings appended to the day after a space. With
		// 11:00:00 and 14:00:00, the range is 11:00:00 to 14:00:00 of that day, both ends
		// inclusive.
		return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", "tableId = ?", "isDelete = ?"},
				new String[]{String.format("%s %s", bookTime, startTime), String.format("%s %s", bookTime, endTime), String.valueOf(tableId), String.valueOf(CateTableData.FALSE)});
	}

	/**
	 * 查询该预订时间是否存在预订数据
	 * @param bookTime		预定时间
	 * @param periodTime	预定占位周期
	 * @param tableId		桌台id
	 * @return				存在预订数据则返回true，否则返回false
	 */
	public boolean isExistConflictBookTime(Timestamp bookTime, int periodTime, long tableId) {
		boolean isExist = false;
		String normalBookTime = BrilezoUtilsDateTime.date2String(bookTime.getTime(), "yyyy-MM-dd HH:mm:ss");
		// periodTime is in minutes; periodTime * 60 * 1000 is evaluated in int arithmetic before
		// being applied to the long epoch value.
		String startBookTime = BrilezoUtilsDateTime.date2String(bookTime.getTime() - periodTime * 60 * 1000, "yyyy-MM-dd HH:mm:ss");
		String endBookTime = BrilezoUtilsDateTime.date2String(bookTime.getTime() + periodTime * 60 * 1000, "yyyy-MM-dd HH:mm:ss");
		// With bookTime 18:00:00 and periodTime 90, the window runs from 16:30:00 to 19:30:00. Any
		// live booking on this table in that span counts, and one at exactly 18:00 is still one
		// row.
		ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)",
				"((bookTime >= ? and bookTime <= ?) or (bookTime >= ? and bookTime <= ?)) and isDelete=? and tableId = ?",
				new String[]{startBookTime, normalBookTime, normalBookTime, endBookTime, String.valueOf(CateTableData.FALSE), String.valueOf(tableId)}, null, null, null);
		int count = 0;
		try {
			if (resultSet != null && resultSet.next()) {
				count = resultSet.getInt(1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		databaseManager.closeResult(resultSet);
		if (count > 0) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * 通过参数进行预定高级查询
	 * @param tableId			桌台id
	 * @param createTime		预订创建时间
	 * @param bookTime			预定时间
	 * @param startTime			预定的开始时间
	 * @param endTime			预定的结束时间
	 * @param contacts			联系人
	 * @param cellphone			手机号码
	 * @return					根据条件返回预订数据
	 */
	public ArrayList<BookRecordData> getDataByAdvancedQuery(long tableId, String createTime, String bookTime, String startTime, String endTime, String contacts, String cellphone) {
		// tableId 0 turns off the table filter. contacts and cellphone must be non-null, since
		// isEmpty() is called on them; empty strings turn off their filters.
		boolean hasTable = tableId != 0;
		boolean hasContacts = !contacts.isEmpty();
		boolean hasCellPhone = !cellphone.isEmpty();
		// When a filter is off, both arrays hold "" in the same slot, keeping keys and values
		// aligned by position. The bookTime range comes from bookTime plus startTime and endTime,
		// and the createTime range covers that whole day.
		return findDataListByKeyAndOperator(new String[]{"bookTime >= ?", "bookTime <= ?", "createTime >= ?", "createTime <= ?", hasTable ? "tableId = ?" : "",
						hasContacts ? "LOCATE(?, contacts) > 0" : "", hasCellPhone ? "LOCATE(?, cellphone) > 0" : "", "isDelete = ?"},
				new String[]{String.format("%s %s", bookTime, startTime), String.format("%s %s", bookTime, endTime), String.format("%s 00:00:00", createTime), String.format("%s 23:59:59", createTime),
						hasTable ? String.valueOf(tableId) : "", hasContacts ? contacts : "", hasCellPhone ? cellphone : "", String.valueOf(CateTableData.FALSE)});
	}

}
