/*
 * Table row for one checkout, holding the amounts involved (total, payable, paid, change, refund
 * and several kinds of privilege), the discount, the payment type and links to trade, order,
 * credit record and staff. Every BigDecimal starts at the shared zero except curDiscount, which
 * starts at 100; ints and ids start at 0 and strings at "". No method here computes one amount
 * from another, so callers must keep totals, privileges and paid amounts consistent themselves.
 * itSelf is the only field marked @BrilezoNotReflection and is null until set.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class CheckoutData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(CheckoutData.class);

	/**
	 * Zero defaults share one immutable BigDecimal instance, so a new row reads as zero without
	 * any setter call.
	 */
	private BigDecimal allAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal couponPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int couponType;
	private long creditRecordId;
	/**
	 * Starts at 100, not 1 or 0; CardInfoData and CouponData use other defaults for their discount
	 * fields, so confirm the scale before mixing them.
	 */
	private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");
	private BigDecimal discountPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String ip = "";
	/**
	 * isHybridPay, isQueried and isReceipt are plain ints starting at 0 with no range check.
	 */
	private int isHybridPay;
	private int isQueried;
	private int isReceipt;
	private BigDecimal maLingPrivilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * newTradeId and tradeId are separate longs, both 0 until set; nothing here relates them.
	 */
	private long newTradeId;
	private long orderId;
	private BigDecimal paidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Free-form string, "" by default; no list of allowed values is checked here.
	 */
	private String payType = "";
	private BigDecimal refundAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal shouldAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Name kept as spelled; it is a plain long that starts at 0.
	 */
	private long staffAcountId;
	private long tradeId;
	@BrilezoNotReflection
	private VoidCheckoutData itSelf;

	public CheckoutData() {
		super(reflection);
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

	public long getCreditRecordId() {
		return creditRecordId;
	}

	public void setCreditRecordId(long creditRecordId) {
		this.creditRecordId = creditRecordId;
	}

	public BigDecimal getCurDiscount() {
		return curDiscount;
	}

	public void setCurDiscount(BigDecimal curDiscount) {
		this.curDiscount = curDiscount;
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

	public int getIsHybridPay() {
		return isHybridPay;
	}

	public void setIsHybridPay(int isHybridPay) {
		this.isHybridPay = isHybridPay;
	}

	public int getIsQueried() {
		return isQueried;
	}

	public void setIsQueried(int isQueried) {
		this.isQueried = isQueried;
	}

	public int getIsReceipt() {
		return isReceipt;
	}

	public void setIsReceipt(int isReceipt) {
		this.isReceipt = isReceipt;
	}

	public BigDecimal getMaLingPrivilege() {
		return maLingPrivilege;
	}

	public void setMaLingPrivilege(BigDecimal maLingPrivilege) {
		this.maLingPrivilege = maLingPrivilege;
	}

	public long getNewTradeId() {
		return newTradeId;
	}

	public void setNewTradeId(long newTradeId) {
		this.newTradeId = newTradeId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public BigDecimal getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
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

	public void setShouldAmount(BigDecimal shouldAmount) {
		this.shouldAmount = shouldAmount;
	}

	public long getStaffAcountId() {
		return staffAcountId;
	}

	public void setStaffAcountId(long staffAcountId) {
		this.staffAcountId = staffAcountId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public VoidCheckoutData getItSelf() {
		return itSelf;
	}

	public void setItSelf(VoidCheckoutData itSelf) {
		this.itSelf = itSelf;
	}

}
