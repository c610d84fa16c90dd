/*
 * Carries a page of OrderInfoData results together with the current page, total size, order
 * status, table id and success flag that travel with it. Every member is a plain field with a
 * getter and setter. No method depends on another, so the setters may be called in any order.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetFastOrder implements Serializable {

	private int currentPage;
	/**
	 * Starts as an empty list, not null. The getter hands out this same list, so adding to what it
	 * returns changes this object. The setter stores the caller's list without copying it.
	 */
	private ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
	private int orderStatus;
	private String someBody = "";
	private boolean success;
	private long tableId;
	private int totalSize;

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
		return orderInfoDataArrayList;
	}

	public void setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
		this.orderInfoDataArrayList = orderInfoDataArrayList;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getSomeBody() {
		return someBody;
	}

	public void setSomeBody(String someBody) {
		this.someBody = someBody;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

}
