/*
 * Table row for a table booking: booking time, status and type, contact details, party size, the
 * table it is for, and a linked order id. Rows can be sorted by booking time through compareTo,
 * which uses the row id from CateTableData to break ties. bookTime starts at
 * CateTableData.DEFAULT_TIME rather than null, so a freshly built row can be compared without
 * setting a time first. fastjson writes bookTime as a formatted date-time string rather than a
 * number, because of the JSONField pattern.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import java.sql.Timestamp;

public class BookRecordData extends CateTableData implements Comparable<BookRecordData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(BookRecordData.class);

	private int bookStatus;
	/**
	 * fastjson uses this pattern when reading and writing the field, e.g. a booking is written as
	 * "2000-01-01 18:30:00".
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp bookTime = CateTableData.DEFAULT_TIME;
	private int bookType;
	private String cellphone = "";
	private String contacts = "";
	/**
	 * Stays 0 until an order is linked; no check ties it to any stored order.
	 */
	private long orderId;
	/**
	 * Plain int with no range check, so 0 or negative party sizes are stored as given.
	 */
	private int peopleNum;
	private String remark = "";
	/**
	 * tableId is stored alongside tableName and tableTypeName, and nothing here keeps the three in
	 * step.
	 */
	private long tableId;
	private String tableName = "";
	private String tableTypeName = "";

	public BookRecordData() {
		super(reflection);
	}

	public int getBookStatus() {
		return bookStatus;
	}

	public void setBookStatus(int bookStatus) {
		this.bookStatus = bookStatus;
	}

	public Timestamp getBookTime() {
		return bookTime;
	}

	public void setBookTime(Timestamp bookTime) {
		this.bookTime = bookTime;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public int getPeopleNum() {
		return peopleNum;
	}

	public void setPeopleNum(int peopleNum) {
		this.peopleNum = peopleNum;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableTypeName() {
		return tableTypeName;
	}

	public void setTableTypeName(String tableTypeName) {
		this.tableTypeName = tableTypeName;
	}

	/** 按预定时间先后，相同按id */
	@Override
	public int compareTo(BookRecordData another) {
		if (another == this) {
			return 0;
		}
		int result = bookTime.compareTo(another.getBookTime());
		return result != 0 ? result : Long.compare(getId(), another.getId());
	}

}
