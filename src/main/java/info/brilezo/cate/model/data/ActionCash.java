/*
 * Serializable state bag for one cash operation, carrying inputs such as account, ip, member, pay
 * model, table, discount and privilege amounts, and results such as success, message, change and
 * refund amounts, and the trade objects, between whatever code fills it and whatever code reads
 * it. It does no arithmetic: every amount is stored exactly as a setter receives it, so totals
 * such as allPayAmount or changeAmount agree with one another only if the caller computes them
 * that way. Strings start empty, amounts start at the BIG_DECIMAL_ZERO constant, lists start as
 * empty ArrayLists, and every table object starts null, so readers must null-check those objects.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class ActionCash implements Serializable {

	private String account = "";
	/**
	 * All monetary fields share the BIG_DECIMAL_ZERO instance as their starting value. Sharing it
	 * is harmless because BigDecimal is immutable, and each setter replaces the reference rather
	 * than changing the shared value.
	 */
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int couponType;
	private CreditRecordData creditRecordData;
	private long creditUrderId;
	/**
	 * Unlike the other amounts, curDiscount starts at 100 rather than zero, so a caller that never
	 * sets it reads 100, not 0.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	private DictReasonData dictReasonData;
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String ip = "";
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long memberId;
	private String message = "";
	/**
	 * The three list fields start non-null and empty, so a fresh instance can be iterated or
	 * appended to without a null check.
	 */
	private ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();
	private OrderInfoData orderInfoData;
	private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
	private OrderTradeData orderTradeData;
	private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = new ArrayList<>();
	private PaidInfoData paidInfoData;
	private MemberInfoData payMember;
	private PayModelData payModelData;
	/**
	 * printCheckout and receipt are independent flags; nothing here ties one to the other or to
	 * success.
	 */
	private boolean printCheckout;
	private boolean receipt;
	private BigDecimal refundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Primitive fields start at false or zero. A tradeId or workRecordId of 0 therefore cannot be
	 * told apart from one that was never set, since the class keeps no separate flag.
	 */
	private boolean success;
	private SubbranchTableData tableData;
	private long tradeId;
	private UnionRecordData unionRecordData;
	private long workRecordId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public BigDecimal getAllAmount() {
		return allAmount;
	}

	public void setAllAmount(BigDecimal allAmount) {
		this.allAmount = allAmount;
	}

	public BigDecimal getAllPayAmount() {
		return allPayAmount;
	}

	public void setAllPayAmount(BigDecimal allPayAmount) {
		this.allPayAmount = allPayAmount;
	}

	public BigDecimal getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(BigDecimal changeAmount) {
		this.changeAmount = changeAmount;
	}

	public BigDecimal getCouponPrivilege() {
		return couponPrivilege;
	}

	public void setCouponPrivilege(BigDecimal couponPrivilege) {
		this.couponPrivilege = couponPrivilege;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public CreditRecordData getCreditRecordData() {
		return creditRecordData;
	}

	public void setCreditRecordData(CreditRecordData creditRecordData) {
		this.creditRecordData = creditRecordData;
	}

	public long getCreditUrderId() {
		return creditUrderId;
	}

	/**
	 * creditUrderId is a plain long with no link to creditRecordData; setting one leaves the other
	 * unchanged.
	 */
	public void setCreditUrderId(long creditUrderId) {
		this.creditUrderId = creditUrderId;
	}

	public BigDecimal getCurDiscount() {
		return curDiscount;
	}

	public void setCurDiscount(BigDecimal curDiscount) {
		this.curDiscount = curDiscount;
	}

	public DictReasonData getDictReasonData() {
		return dictReasonData;
	}

	public void setDictReasonData(DictReasonData dictReasonData) {
		this.dictReasonData = dictReasonData;
	}

	public BigDecimal getDiscountPrivilege() {
		return discountPrivilege;
	}

	public void setDiscountPrivilege(BigDecimal discountPrivilege) {
		this.discountPrivilege = discountPrivilege;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public BigDecimal getMaLingPrivilege() {
		return maLingPrivilege;
	}

	public void setMaLingPrivilege(BigDecimal maLingPrivilege) {
		this.maLingPrivilege = maLingPrivilege;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Returns the live list rather than a copy, so adding or removing details through the result
	 * changes this object's state.
	 */
	public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
		return orderDetailDataArrayList;
	}

	/**
	 * Stores the given reference as is. Passing null replaces the empty default and leaves later
	 * getter callers responsible for null checks.
	 */
	public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
		this.orderDetailDataArrayList = orderDetailDataArrayList;
	}

	public OrderInfoData getOrderInfoData() {
		return orderInfoData;
	}

	public void setOrderInfoData(OrderInfoData orderInfoData) {
		this.orderInfoData = orderInfoData;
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

	public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
		return orderTradeDetailDataArrayList;
	}

	public void setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
		this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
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

	public PayModelData getPayModelData() {
		return payModelData;
	}

	public void setPayModelData(PayModelData payModelData) {
		this.payModelData = payModelData;
	}

	public boolean isPrintCheckout() {
		return printCheckout;
	}

	public void setPrintCheckout(boolean printCheckout) {
		this.printCheckout = printCheckout;
	}

	public boolean isReceipt() {
		return receipt;
	}

	public void setReceipt(boolean receipt) {
		this.receipt = receipt;
	}

	public BigDecimal getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(BigDecimal refundAmount) {
		this.refundAmount = refundAmount;
	}

	public BigDecimal getShouldAmount() {
		return shouldAmount;
	}

	/**
	 * Stored without any comparison to allAmount or the privilege fields. shouldAmount is whatever
	 * the caller computed, with no check that it is non-negative.
	 */
	public void setShouldAmount(BigDecimal shouldAmount) {
		this.shouldAmount = shouldAmount;
	}

	public boolean isSuccess() {
		return success;
	}

	/**
	 * Unlike the other setters, this one returns the same instance, so a caller can set the flag
	 * and hand back the object in one expression, for example return action.setSuccess(false).
	 */
	public ActionCash setSuccess(boolean success) {
		this.success = success;
		return this;
	}

	public SubbranchTableData getTableData() {
		return tableData;
	}

	public void setTableData(SubbranchTableData tableData) {
		this.tableData = tableData;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public UnionRecordData getUnionRecordData() {
		return unionRecordData;
	}

	public void setUnionRecordData(UnionRecordData unionRecordData) {
		this.unionRecordData = unionRecordData;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

}
