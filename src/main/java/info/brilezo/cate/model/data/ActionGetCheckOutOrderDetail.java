/*
 * Serializable result holding an OrderInfoData and its OrderDetailData list with a success flag,
 * and no message field. The list starts empty, the order null and success false. success carries
 * no link to whether the order is set, and the getter returns the live list, not a copy.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetCheckOutOrderDetail implements Serializable {

	private ArrayList<OrderDetailData> orderDetailDataList = new ArrayList<>();
	private OrderInfoData orderInfoData;
	private boolean success;

	public ArrayList<OrderDetailData> getOrderDetailDataList() {
		return orderDetailDataList;
	}

	public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
		this.orderDetailDataList = orderDetailDataList;
	}

	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
