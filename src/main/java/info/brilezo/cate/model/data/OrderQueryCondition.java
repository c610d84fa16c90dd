/*
 * Serializable set of order query conditions: a count, an order status, a delivery status, start,
 * end and statistic end times, a table id, a work record id and a staff account. Times and ids are
 * kept as strings that start empty, so callers format and parse them. The class never checks that
 * start comes before end or that an id is numeric.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.StaffAccountData;
import java.io.Serializable;

public class OrderQueryCondition implements Serializable {

	/**
	 * Zero until set. Nothing here limits its range.
	 */
	private int count;
	private String delieverStatus = "";
	private String endTime = "";
	/**
	 * An int, while delieverStatus is a string, so the two are compared differently.
	 */
	private int orderStatus;
	/**
	 * The only non-string object condition, and it is null until set, so check it before reading
	 * from it.
	 */
	private StaffAccountData staffAccountData;
	private String startTime = "";
	/**
	 * Separate from endTime; the class neither derives one from the other nor compares them.
	 */
	private String statisticEndTime = "";
	private String tableId = "";
	private String workRecordId = "";

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDelieverStatus() {
		return delieverStatus;
	}

	public void setDelieverStatus(String delieverStatus) {
		this.delieverStatus = delieverStatus;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public StaffAccountData getStaffAccountData() {
		return staffAccountData;
	}

	public void setStaffAccountData(StaffAccountData staffAccountData) {
		this.staffAccountData = staffAccountData;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatisticEndTime() {
		return statisticEndTime;
	}

	public void setStatisticEndTime(String statisticEndTime) {
		this.statisticEndTime = statisticEndTime;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(String workRecordId) {
		this.workRecordId = workRecordId;
	}

}
