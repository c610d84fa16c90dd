/*
 * Holds the OrderDetailData lines for one order id together with an OrderTradeData, a trade id and
 * a success flag, all as independent fields with getters and setters.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderTradeData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionGetFastOrderDetail implements Serializable {

	/**
	 * Begins empty rather than null. The setter stores the caller's list itself, so later edits to
	 * that list show up here.
	 */
	private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
	private long orderId;
	/**
	 * Stays null until set, unlike the list field above it.
	 */
	private OrderTradeData orderTradeData;
	private boolean success;
	private long tradeId;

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

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

}
