/*
 * Holds the OrderDetailData list for one order id plus its OrderInfoData and a success flag. Its
 * shape matches ActionGetFastOrderDetail, except that it carries OrderInfoData where that class
 * carries trade data.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetOrderDetail implements Serializable {

	private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
	private long orderId;
	/**
	 * Null until set, while the list beside it is never null unless a caller passes null to its
	 * setter.
	 */
	private OrderInfoData orderInfoData;
	private boolean success;

	public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
		return orderDetailDataArrayList;
	}

	public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		this.orderDetailDataArrayList = orderDetailDataArrayList;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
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
