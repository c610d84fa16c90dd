/*
 * Groups a trade id, a username, trade data, order data and a list of order detail rows.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryMemberComsume implements Serializable {

	/**
	 * orderData and tradeData stay null until set, while orderDetailList starts empty, so an
	 * unfilled instance reads as having no detail rows rather than throwing on iteration.
	 */
	private OrderInfoData orderData;
	/**
	 * getOrderDetailList returns the live list; rows added through it change this object.
	 */
	private ArrayList<OrderDetailData> orderDetailList = new ArrayList<>();
	private OrderTradeData tradeData;
	private long tradeId;
	private String username = "";

	public OrderInfoData getOrderData() {
		return orderData;
	}

	public void setOrderData(OrderInfoData orderData) {
		this.orderData = orderData;
	}

	public ArrayList<OrderDetailData> getOrderDetailList() {
		return orderDetailList;
	}

	public void setOrderDetailList(ArrayList<OrderDetailData> orderDetailList) {
		this.orderDetailList = orderDetailList;
	}

	public OrderTradeData getTradeData() {
		return tradeData;
	}

	public void setTradeData(OrderTradeData tradeData) {
		this.tradeData = tradeData;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
