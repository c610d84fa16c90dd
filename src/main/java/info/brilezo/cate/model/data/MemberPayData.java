/*
 * Serializable bundle that gathers everything one member payment involves. It holds the
 * ActionMemberPay request object, the orders and their detail lines, the trade with its detail
 * lines, the paid info, the paying member, a checkout record, an ip, a refund amount string, and
 * hybridPay and succeed flags. The class holds no logic, so filling and reading these in a
 * consistent order is the caller's job. Some fields start non-null and others start null, as noted
 * on each field, so readers must check before use.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemberPayData implements Serializable {

	/**
	 * Starts as a fresh ActionMemberPay, so the getter is never null unless the setter is given
	 * null.
	 */
	private ActionMemberPay actionMemberPay = new ActionMemberPay();
	/**
	 * Null until set, like orderTradeData, paidInfoData and payMember.
	 */
	private VoidCheckoutData checkoutData;
	private boolean hybridPay;
	private String ip = "";
	/**
	 * Unlike the ArrayList fields, this has no initial value, so the getter returns null until
	 * setOrderDetailDatas is called. It is a CopyOnWriteArrayList, so iterating over it while
	 * another thread adds lines does not throw ConcurrentModificationException.
	 */
	private CopyOnWriteArrayList<OrderDetailData> orderDetailDatas;
	private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
	private OrderTradeData orderTradeData;
	private PaidInfoData paidInfoData;
	private MemberInfoData payMember;
	/**
	 * Kept as a string, empty until set. The class never parses it as a number.
	 */
	private String refundAmount = "";
	/**
	 * False until setSucceed is called.
	 */
	private boolean succeed;
	/**
	 * Starts as an empty list. The setter replaces the reference rather than copying it.
	 */
	private ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<>();

	public ActionMemberPay getActionMemberPay() {
		return actionMemberPay;
	}

	public void setActionMemberPay(ActionMemberPay actionMemberPay) {
		this.actionMemberPay = actionMemberPay;
	}

	public VoidCheckoutData getCheckoutData() {
		return checkoutData;
	}

	public void setCheckoutData(VoidCheckoutData checkoutData) {
		this.checkoutData = checkoutData;
	}

	public boolean isHybridPay() {
		return hybridPay;
	}

	public void setHybridPay(boolean hybridPay) {
		this.hybridPay = hybridPay;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	public void setOrderDetailDatas(CopyOnWriteArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	public ArrayList<OrderInfoData> getOrderInfoDatas() {
		return orderInfoDatas;
	}

	public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
		this.orderInfoDatas = orderInfoDatas;
	}

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public PaidInfoData getPaidInfoData() {
		return paidInfoData;
	}

	public void setPaidInfoData(PaidInfoData paidInfoData) {
		this.paidInfoData = paidInfoData;
	}

	public MemberInfoData getPayMember() {
		return payMember;
	}

	public void setPayMember(MemberInfoData payMember) {
		this.payMember = payMember;
	}

	public String getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

	public ArrayList<OrderTradeDetailData> getTradeDetailList() {
		return tradeDetailList;
	}

	public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
		this.tradeDetailList = tradeDetailList;
	}

}
