/*
 * Bundles one instance each of seven order-related table types: OrderInfoData, address, trade,
 * trade detail, detail, detail method and detail property. None has a default, so every field is
 * null until its setter runs, and a reader must check each one. No accessor touches another field,
 * so the setters may be called in any order.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderAddressData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;

public class ActionGetLastOrder implements Serializable {

	/**
	 * Only one record of each kind is held, not a list. A caller wanting every detail line of an
	 * order needs a type with a list, such as ActionGetOrderDetail.
	 */
	private OrderInfoData order;
	private OrderAddressData orderAddress;
	/**
	 * Holds an OrderTradeDetailData whose accessors are getOrderCashDetail and setOrderCashDetail,
	 * so search by that name rather than by the type.
	 */
	private OrderTradeDetailData orderCashDetail;
	private OrderDetailData orderDetail;
	private OrderDetailMethodData orderDetailMethod;
	private OrderDetailPropertyData orderDetailProperty;
	private OrderTradeData orderTrade;

	public OrderInfoData getOrder() {
		return order;
	}

	public void setOrder(OrderInfoData order) {
		this.order = order;
	}

	public OrderAddressData getOrderAddress() {
		return orderAddress;
	}

	public void setOrderAddress(OrderAddressData orderAddress) {
		this.orderAddress = orderAddress;
	}

	public OrderTradeDetailData getOrderCashDetail() {
		return orderCashDetail;
	}

	public void setOrderCashDetail(OrderTradeDetailData orderCashDetail) {
		this.orderCashDetail = orderCashDetail;
	}

	public OrderDetailData getOrderDetail() {
		return orderDetail;
	}

	public void setOrderDetail(OrderDetailData orderDetail) {
		this.orderDetail = orderDetail;
	}

	public OrderDetailMethodData getOrderDetailMethod() {
		return orderDetailMethod;
	}

	public void setOrderDetailMethod(OrderDetailMethodData orderDetailMethod) {
		this.orderDetailMethod = orderDetailMethod;
	}

	public OrderDetailPropertyData getOrderDetailProperty() {
		return orderDetailProperty;
	}

	public void setOrderDetailProperty(OrderDetailPropertyData orderDetailProperty) {
		this.orderDetailProperty = orderDetailProperty;
	}

	public OrderTradeData getOrderTrade() {
		return orderTrade;
	}

	public void setOrderTrade(OrderTradeData orderTrade) {
		this.orderTrade = orderTrade;
	}

}
