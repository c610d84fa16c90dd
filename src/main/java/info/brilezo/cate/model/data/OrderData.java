/*
 * Serializable bundle of four lists: orders, order detail lines, trades and trade cash detail
 * lines. Unlike the map-based bundles, it keeps details as flat lists, so a reader must match
 * detail rows to their parent by a field on each row. Every list starts empty and is replaced by
 * reference through its setter.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;

public class OrderData implements Serializable {

	private ArrayList<OrderInfoData> order = new ArrayList<>();
	/**
	 * Holds OrderTradeDetailData despite its name.
	 */
	private ArrayList<OrderTradeDetailData> orderCashDetail = new ArrayList<>();
	/**
	 * Holds OrderDetailData rows for all the orders together, not grouped per order.
	 */
	private ArrayList<OrderDetailData> orderDetail = new ArrayList<>();
	private ArrayList<OrderTradeData> orderTrade = new ArrayList<>();

	public ArrayList<OrderInfoData> getOrder() {
		return order;
	}

	public void setOrder(ArrayList<OrderInfoData> order) {
		this.order = order;
	}

	public ArrayList<OrderTradeDetailData> getOrderCashDetail() {
		return orderCashDetail;
	}

	public void setOrderCashDetail(ArrayList<OrderTradeDetailData> orderCashDetail) {
		this.orderCashDetail = orderCashDetail;
	}

	public ArrayList<OrderDetailData> getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(ArrayList<OrderDetailData> orderDetail) {
		this.orderDetail = orderDetail;
	}

	public ArrayList<OrderTradeData> getOrderTrade() {
		return orderTrade;
	}

	public void setOrderTrade(ArrayList<OrderTradeData> orderTrade) {
		this.orderTrade = orderTrade;
	}

}
