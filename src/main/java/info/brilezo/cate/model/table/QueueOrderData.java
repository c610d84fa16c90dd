/*
 * Holds one queue-ticket row: a numeric code with a separate text prefix, the source type, an
 * index, party size, phone, table type and status. Status starts at 1 rather than 0, so a freshly
 * built ticket already carries that state without a setter call. Strings start empty and the other
 * ints at 0.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class QueueOrderData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(QueueOrderData.class);

	/**
	 * The code is an int, so leading zeros are not kept; any padding, and joining with codePrefix,
	 * has to happen where the ticket is formatted.
	 */
	private int code;
	private String codePrefix = "";
	private int fromType;
	private int index;
	private int peopleCount;
	private String phone = "";
	private int status = 1;// 新取的号为排队中
	private String tableType = "";

	public QueueOrderData() {
		super(reflection);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getCodePrefix() {
		return codePrefix;
	}

	public void setCodePrefix(String codePrefix) {
		this.codePrefix = codePrefix;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTableType() {
		return tableType;
	}

	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

}
