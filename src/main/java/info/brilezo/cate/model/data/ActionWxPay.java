/*
 * Gathers, in one object, the amounts, privilege values, member and order records, trade records,
 * pay type, flags and ids used around a payment. Amounts are split between String fields and
 * BigDecimal fields, so code moving numbers between them must convert. Every member is a field
 * with plain accessors and no checks, so the caller keeps related fields consistent, such as
 * orderInfoData with orderInfoDatas and tradeId with orderTradeData.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionWxPay implements Serializable {

	private String account = "";
	private String activeCode = "";
	/**
	 * The allAmount, changeAmount, paidAmount and shouldAmount fields are Strings defaulting to
	 * empty. Calling new BigDecimal on that empty default throws NumberFormatException, so parse
	 * them only after they are set.
	 */
	private String allAmount = "";
	private String changeAmount = "";
	private String code = "";
	/**
	 * The couponPrivilege, discountPrivilege and maLingPrivilege fields are Strings with empty
	 * defaults, kept apart from the BigDecimal fields.
	 */
	private String couponPrivilege = "";
	private CreditRecordData creditRecordData;
	/**
	 * Defaults to a BigDecimal built from the string "100" through
	 * BrilezoUtilsBigDecimal.getBigDecimal, unlike memberRemainAmount, which starts at zero. A
	 * caller that reads it without setting it gets that 100, not zero.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	private String discountPrivilege = "";
	private boolean hybridPay;
	private String ip = "";
	private String maLingPrivilege = "";
	/**
	 * A long that is 0 until set, while memberInfoData is a separate object that starts null;
	 * nothing ties the two together.
	 */
	private long memberId;
	private MemberInfoData memberInfoData;
	/**
	 * Starts at the shared BIG_DECIMAL_ZERO. BigDecimal is immutable, so changing the balance
	 * means storing a new value through the setter.
	 */
	private BigDecimal memberRemainAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String message = "";
	/**
	 * A CopyOnWriteArrayList, unlike the other lists here. Each add or remove copies the backing
	 * array and iterators see a snapshot, so the list can be walked while another thread changes
	 * it without ConcurrentModificationException, at the cost of a copy per write.
	 */
	private CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = new CopyOnWriteArrayList<>();
	private OrderInfoData orderInfoData;
	/**
	 * A list of OrderInfoData kept next to the single orderInfoData field. The two start in
	 * different states: this list is empty, while the single field is null.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
	private OrderTradeData orderTradeData;
	private String paidAmount = "";
	private PaidInfoData paidInfoData;
	private String payType = "";
	private boolean receipt;
	private String shouldAmount = "";
	private boolean success;
	/**
	 * Starts empty and is returned live, so callers add trade detail records to it in place.
	 */
	private ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<>();
	/**
	 * The tradeId and workRecordId fields are longs that read 0 until set.
	 */
	private long tradeId;
	private long workRecordId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getActiveCode() {
		return activeCode;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public String getAllAmount() {
		return allAmount;
	}

	public void setAllAmount(String allAmount) {
		this.allAmount = allAmount;
	}

	public String getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(String changeAmount) {
		this.changeAmount = changeAmount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCouponPrivilege() {
		return couponPrivilege;
	}

	public void setCouponPrivilege(String couponPrivilege) {
		this.couponPrivilege = couponPrivilege;
	}

	public CreditRecordData getCreditRecordData() {
		return creditRecordData;
	}

	public void setCreditRecordData(CreditRecordData creditRecordData) {
		this.creditRecordData = creditRecordData;
	}

	public BigDecimal getCurDiscount() {
		return curDiscount;
	}

	public void setCurDiscount(BigDecimal curDiscount) {
		this.curDiscount = curDiscount;
	}

	public String getDiscountPrivilege() {
		return discountPrivilege;
	}

	public void setDiscountPrivilege(String discountPrivilege) {
		this.discountPrivilege = discountPrivilege;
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

	public String getMaLingPrivilege() {
		return maLingPrivilege;
	}

	public void setMaLingPrivilege(String maLingPrivilege) {
		this.maLingPrivilege = maLingPrivilege;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public MemberInfoData getMemberInfoData() {
		return memberInfoData;
	}

	public void setMemberInfoData(MemberInfoData memberInfoData) {
		this.memberInfoData = memberInfoData;
	}

	public BigDecimal getMemberRemainAmount() {
		return memberRemainAmount;
	}

	public void setMemberRemainAmount(BigDecimal memberRemainAmount) {
		this.memberRemainAmount = memberRemainAmount;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDataArrayList() {
		return orderDetailDataArrayList;
	}

	/**
	 * Takes a CopyOnWriteArrayList, so a caller holding an ArrayList of details must wrap it
	 * first; the passed list is stored without copying.
	 */
	public void setOrderDetailDataArrayList(CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList) {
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

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public PaidInfoData getPaidInfoData() {
		return paidInfoData;
	}

	public void setPaidInfoData(PaidInfoData paidInfoData) {
		this.paidInfoData = paidInfoData;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public boolean isReceipt() {
		return receipt;
	}

	public void setReceipt(boolean receipt) {
		this.receipt = receipt;
	}

	public String getShouldAmount() {
		return shouldAmount;
	}

	public void setShouldAmount(String shouldAmount) {
		this.shouldAmount = shouldAmount;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ArrayList<OrderTradeDetailData> getTradeDetailList() {
		return tradeDetailList;
	}

	public void setTradeDetailList(ArrayList<OrderTradeDetailData> tradeDetailList) {
		this.tradeDetailList = tradeDetailList;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

}
