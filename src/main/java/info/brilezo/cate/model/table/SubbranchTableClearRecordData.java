/*
 * Holds one record of a table being cleared: who authorized it, the reason, the time, the floor
 * and table by id and name, the people count and a product amount. Values are only stored and
 * returned, and fastjson writes the clear time in the pattern named on its field.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class SubbranchTableClearRecordData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchTableClearRecordData.class);

	private String authorizedPerson = "";
	private String clearReason = "";
	/**
	 * Starts as the shared CateTableData.DEFAULT_TIME object, so every record whose time was never
	 * set returns that same instance; changing it in place, rather than through setClearTime,
	 * would alter it for all such records.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp clearTime = CateTableData.DEFAULT_TIME;
	private long floorId;
	private int peopleCount;
	/**
	 * Starts as the shared zero constant; BigDecimal values can't be changed in place, so records
	 * can share it.
	 */
	private BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String subNickname = "";
	private long tableId;
	private String tableName = "";

	public SubbranchTableClearRecordData() {
		super(reflection);
	}

	public String getAuthorizedPerson() {
		return authorizedPerson;
	}

	public void setAuthorizedPerson(String authorizedPerson) {
		this.authorizedPerson = authorizedPerson;
	}

	public String getClearReason() {
		return clearReason;
	}

	public void setClearReason(String clearReason) {
		this.clearReason = clearReason;
	}

	public Timestamp getClearTime() {
		return clearTime;
	}

	public void setClearTime(Timestamp clearTime) {
		this.clearTime = clearTime;
	}

	public long getFloorId() {
		return floorId;
	}

	public void setFloorId(long floorId) {
		this.floorId = floorId;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public BigDecimal getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(BigDecimal productAmount) {
		this.productAmount = productAmount;
	}

	public String getSubNickname() {
		return subNickname;
	}

	public void setSubNickname(String subNickname) {
		this.subNickname = subNickname;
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

}
