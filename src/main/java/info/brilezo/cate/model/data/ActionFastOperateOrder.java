/*
 * Serializable carrier for an order operation: an OrderInfoData, its OrderDetailData list, a
 * refund flag, and a success flag with a message. refund and success are separate booleans, both
 * false by default, and the detail list starts empty and is returned live by its getter.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionFastOperateOrder implements Serializable {

	private String message = "";
	private ArrayList<OrderDetailData> orderDetailDataList = new ArrayList<>();
	private OrderInfoData orderInfoData;
	private boolean refund;
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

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

	public boolean isRefund() {
		return refund;
	}

	public void setRefund(boolean refund) {
		this.refund = refund;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Returns this, so a caller can set the flag and return the object in one step, as in return
	 * result.setSuccess(true). The other setters return void and cannot be chained.
	 */
	public ActionFastOperateOrder setSuccess(boolean success) {
		this.success = success;
		return this;
	}

}
