/*
 * Serializable batch carrying two independent lists, OrderDetailData and SubbranchTableData,
 * alongside the fistData, lastId and more paging markers. The class only stores these values. It
 * does not check that the two lists match each other or the markers, and it leaves all of that to
 * whoever fills and reads them.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;
import java.io.Serializable;
import java.util.ArrayList;

public class GetTableData implements Serializable {

	private boolean fistData;
	/**
	 * A plain long, zero until set.
	 */
	private long lastId;
	private boolean more;
	/**
	 * Starts as an empty list. The setter replaces the reference outright, so later changes to the
	 * caller's list show through here.
	 */
	private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
	/**
	 * Kept apart from the order detail list above, and may be filled or left empty on its own.
	 */
	private ArrayList<SubbranchTableData> subbranchTableDataArrayList = new ArrayList<>();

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

	public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
		return orderDetailDataArrayList;
	}

	public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		this.orderDetailDataArrayList = orderDetailDataArrayList;
	}

	public ArrayList<SubbranchTableData> getSubbranchTableDataArrayList() {
		return subbranchTableDataArrayList;
	}

	public void setSubbranchTableDataArrayList(ArrayList<SubbranchTableData> subbranchTableDataArrayList) {
		this.subbranchTableDataArrayList = subbranchTableDataArrayList;
	}

}
