/*
 * Serializable batch of orders. It holds a list of OrderInfoData, a map from a Long key to lists
 * of OrderDetailData, a workrecordId, and the fistData, lastId and more paging markers. The class
 * has no logic, so it is up to the caller to fill the list and the map consistently.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderData implements Serializable {

	/**
	 * Starts as an empty HashMap. Keys are boxed Long values, so a lookup must use a long or Long,
	 * not an int. A missing key returns null from get rather than an empty list.
	 */
	private HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<>();
	private boolean fistData;
	private long lastId;
	private boolean more;
	/**
	 * Starts as an empty list. Nothing here ensures that each order has a matching entry in
	 * detailMapList.
	 */
	private ArrayList<OrderInfoData> orderlist = new ArrayList<>();
	/**
	 * A plain long, zero until set.
	 */
	private long workrecordId;

	public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

	public boolean isFistData() {
		return fistData;
	}

	public void setFistData(boolean fistData) {
		this.fistData = fistData;
	}

	public long getLastId() {
		return lastId;
	}

	public void setLastId(long lastId) {
		this.lastId = lastId;
	}

	public boolean isMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public ArrayList<OrderInfoData> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<OrderInfoData> orderlist) {
		this.orderlist = orderlist;
	}

	public long getWorkrecordId() {
		return workrecordId;
	}

	public void setWorkrecordId(long workrecordId) {
		this.workrecordId = workrecordId;
	}

}
