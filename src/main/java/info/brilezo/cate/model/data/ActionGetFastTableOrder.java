/*
 * Pairs a list of OrderInfoData with a success flag. The list starts empty and its getter returns
 * the live list, so callers can fill it in place.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetFastTableOrder implements Serializable {

	private ArrayList<OrderInfoData> orderInfoListOfTable = new ArrayList<>();
	private boolean success;

	public ArrayList<OrderInfoData> getOrderInfoListOfTable() {
		return orderInfoListOfTable;
	}

	public void setOrderInfoListOfTable(ArrayList<OrderInfoData> orderInfoListOfTable) {
		this.orderInfoListOfTable = orderInfoListOfTable;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
