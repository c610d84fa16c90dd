/*
 * Serializable bundle for one order: the OrderInfoData with its table, member, trade record, and
 * the related detail, method, property and cash-detail rows. The class keeps no link between the
 * rows and the order, so matching them is the caller's job. Single objects start null and every
 * list starts empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionDownloadWxOrderSyncData implements Serializable {

	private MemberInfoData memberData;
	private OrderInfoData order;
	/**
	 * orderCashDetail holds OrderTradeDetailData rows, the same type the trade-detail lists in the
	 * cash carriers hold.
	 */
	private ArrayList<OrderTradeDetailData> orderCashDetail = new ArrayList<>();
	/**
	 * Only orderDetail is a CopyOnWriteArrayList. Its iterators see a snapshot, so the list can be
	 * changed while another loop walks it without a ConcurrentModificationException; the cost is a
	 * copy of the backing array on every add or remove.
	 */
	private CopyOnWriteArrayList<OrderDetailData> orderDetail = new CopyOnWriteArrayList<>();
	private ArrayList<OrderDetailMethodData> orderDetailMethod = new ArrayList<>();
	private ArrayList<OrderDetailPropertyData> orderDetailProperty = new ArrayList<>();
	private OrderTradeData orderTrade;
	private SubbranchTableData table;

	public MemberInfoData getMemberData() {
		return memberData;
	}

	public void setMemberData(MemberInfoData memberData) {
		this.memberData = memberData;
	}

	public OrderInfoData getOrder() {
		return order;
	}

	public void setOrder(OrderInfoData order) {
		this.order = order;
	}

	public ArrayList<OrderTradeDetailData> getOrderCashDetail() {
		return orderCashDetail;
	}

	public void setOrderCashDetail(ArrayList<OrderTradeDetailData> orderCashDetail) {
		this.orderCashDetail = orderCashDetail;
	}

	public CopyOnWriteArrayList<OrderDetailData> getOrderDetail() {
		return orderDetail;
	}

	/**
	 * The setter accepts only a CopyOnWriteArrayList, so a caller holding a plain ArrayList must
	 * wrap it first, for example new CopyOnWriteArrayList<>(list).
	 */
	public void setOrderDetail(CopyOnWriteArrayList<OrderDetailData> orderDetail) {
		this.orderDetail = orderDetail;
	}

	public ArrayList<OrderDetailMethodData> getOrderDetailMethod() {
		return orderDetailMethod;
	}

	public void setOrderDetailMethod(ArrayList<OrderDetailMethodData> orderDetailMethod) {
		this.orderDetailMethod = orderDetailMethod;
	}

	public ArrayList<OrderDetailPropertyData> getOrderDetailProperty() {
		return orderDetailProperty;
	}

	public void setOrderDetailProperty(ArrayList<OrderDetailPropertyData> orderDetailProperty) {
		this.orderDetailProperty = orderDetailProperty;
	}

	public OrderTradeData getOrderTrade() {
		return orderTrade;
	}

	public void setOrderTrade(OrderTradeData orderTrade) {
		this.orderTrade = orderTrade;
	}

	public SubbranchTableData getTable() {
		return table;
	}

	public void setTable(SubbranchTableData table) {
		this.table = table;
	}

}
