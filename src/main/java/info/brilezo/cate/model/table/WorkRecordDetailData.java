/*
 * Holds one breakdown of amounts and counts, keyed by a module string and linked to a work record
 * by workRecordId, with a list of PayTypeAmount entries marked BrilezoNotReflection. Besides plain
 * getters and setters it offers plus methods that add into fields, so a fresh instance, all zeros,
 * can be built up by repeated plus calls and then read back. Nothing here checks that totalAmount
 * or the counts agree with their parts.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;

public class WorkRecordDetailData extends CateTableData {

	/**
	 * Built once at class initialization and shared by every instance; each constructor passes it
	 * to CateTableData.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(WorkRecordDetailData.class);

	/**
	 * Counts are ints starting at 0; pairs such as aliCount and alipayAmount are updated by
	 * separate methods, so they agree only if callers call both.
	 */
	private int aliCount;
	/**
	 * All BigDecimal amounts start as the shared zero constant, which the plus methods never
	 * mutate: add returns a new value that replaces the field.
	 */
	private BigDecimal alipayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int cashCount;
	private BigDecimal couponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int creditCount;
	private BigDecimal freeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int freeCount;
	private BigDecimal giftAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int giftCount;
	private BigDecimal memberAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String moduleKey = "";
	private BigDecimal onlyCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int onlyCouponCount;
	private BigDecimal onlyDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int onlyDiscountCount;
	private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int orderCount;
	/**
	 * otherAmount is a String starting empty, not a BigDecimal like the other amounts, so it can't
	 * be added to them without conversion.
	 */
	private String otherAmount = "";
	private BigDecimal realCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int realCouponCount;
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int serverCount;
	/**
	 * totalAmount is only ever set, never computed from the other amounts inside this class.
	 */
	private BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal unionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int unionCount;
	private int walletCount;
	/**
	 * Defaults to 0 and is only written through setWorkRecordId; creating a detail inside
	 * WorkRecordData does not set it.
	 */
	private long workRecordId;
	private int wxCount;
	private BigDecimal wxPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal zeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int zeroCount;
	/**
	 * Each instance has its own list; getPayTypeAmounts returns it directly, so callers add
	 * entries in place.
	 */
	@BrilezoNotReflection
	private ArrayList<PayTypeAmount> payTypeAmounts = new ArrayList<>();

	/**
	 * A new instance starts with all amounts at zero, counts at 0, moduleKey empty and
	 * payTypeAmounts empty, which is the starting point the plus methods build on.
	 */
	public WorkRecordDetailData() {
		super(reflection);
	}

	public int getAliCount() {
		return aliCount;
	}

	public void setAliCount(int aliCount) {
		this.aliCount = aliCount;
	}

	public BigDecimal getAlipayAmount() {
		return alipayAmount;
	}

	public void setAlipayAmount(BigDecimal alipayAmount) {
		this.alipayAmount = alipayAmount;
	}

	public BigDecimal getCancelAmount() {
		return cancelAmount;
	}

	public void setCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = cancelAmount;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public int getCashCount() {
		return cashCount;
	}

	public void setCashCount(int cashCount) {
		this.cashCount = cashCount;
	}

	public BigDecimal getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}

	public BigDecimal getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(BigDecimal creditAmount) {
		this.creditAmount = creditAmount;
	}

	public int getCreditCount() {
		return creditCount;
	}

	public void setCreditCount(int creditCount) {
		this.creditCount = creditCount;
	}

	public BigDecimal getFreeAmount() {
		return freeAmount;
	}

	public void setFreeAmount(BigDecimal freeAmount) {
		this.freeAmount = freeAmount;
	}

	public int getFreeCount() {
		return freeCount;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public BigDecimal getGiftAmount() {
		return giftAmount;
	}

	public void setGiftAmount(BigDecimal giftAmount) {
		this.giftAmount = giftAmount;
	}

	public int getGiftCount() {
		return giftCount;
	}

	public void setGiftCount(int giftCount) {
		this.giftCount = giftCount;
	}

	public BigDecimal getMemberAmount() {
		return memberAmount;
	}

	public void setMemberAmount(BigDecimal memberAmount) {
		this.memberAmount = memberAmount;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public BigDecimal getOnlyCouponAmount() {
		return onlyCouponAmount;
	}

	public void setOnlyCouponAmount(BigDecimal onlyCouponAmount) {
		this.onlyCouponAmount = onlyCouponAmount;
	}

	public int getOnlyCouponCount() {
		return onlyCouponCount;
	}

	public void setOnlyCouponCount(int onlyCouponCount) {
		this.onlyCouponCount = onlyCouponCount;
	}

	public BigDecimal getOnlyDiscountAmount() {
		return onlyDiscountAmount;
	}

	public void setOnlyDiscountAmount(BigDecimal onlyDiscountAmount) {
		this.onlyDiscountAmount = onlyDiscountAmount;
	}

	public int getOnlyDiscountCount() {
		return onlyDiscountCount;
	}

	public void setOnlyDiscountCount(int onlyDiscountCount) {
		this.onlyDiscountCount = onlyDiscountCount;
	}

	public BigDecimal getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(BigDecimal orderAmount) {
		this.orderAmount = orderAmount;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public String getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public BigDecimal getRealCouponAmount() {
		return realCouponAmount;
	}

	public void setRealCouponAmount(BigDecimal realCouponAmount) {
		this.realCouponAmount = realCouponAmount;
	}

	public int getRealCouponCount() {
		return realCouponCount;
	}

	public void setRealCouponCount(int realCouponCount) {
		this.realCouponCount = realCouponCount;
	}

	public BigDecimal getServerAmount() {
		return serverAmount;
	}

	public void setServerAmount(BigDecimal serverAmount) {
		this.serverAmount = serverAmount;
	}

	public int getServerCount() {
		return serverCount;
	}

	public void setServerCount(int serverCount) {
		this.serverCount = serverCount;
	}

	public BigDecimal getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}

	public BigDecimal getUnionAmount() {
		return unionAmount;
	}

	public void setUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = unionAmount;
	}

	public int getUnionCount() {
		return unionCount;
	}

	public void setUnionCount(int unionCount) {
		this.unionCount = unionCount;
	}

	public int getWalletCount() {
		return walletCount;
	}

	public void setWalletCount(int walletCount) {
		this.walletCount = walletCount;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

	public int getWxCount() {
		return wxCount;
	}

	public void setWxCount(int wxCount) {
		this.wxCount = wxCount;
	}

	public BigDecimal getWxPayAmount() {
		return wxPayAmount;
	}

	public void setWxPayAmount(BigDecimal wxPayAmount) {
		this.wxPayAmount = wxPayAmount;
	}

	public BigDecimal getZeroAmount() {
		return zeroAmount;
	}

	public void setZeroAmount(BigDecimal zeroAmount) {
		this.zeroAmount = zeroAmount;
	}

	public int getZeroCount() {
		return zeroCount;
	}

	public void setZeroCount(int zeroCount) {
		this.zeroCount = zeroCount;
	}

	public ArrayList<PayTypeAmount> getPayTypeAmounts() {
		return payTypeAmounts;
	}

	/**
	 * Stores the given list by reference, so later changes to the caller's list show here; null is
	 * kept as is.
	 */
	public void setPayTypeAmounts(ArrayList<PayTypeAmount> payTypeAmounts) {
		this.payTypeAmounts = payTypeAmounts;
	}

	/**
	 * Int addition wraps on overflow: 2147483647 plus 1 gives -2147483648 with no error; the same
	 * holds for every int plus method.
	 */
	public void plusAliCount(int value) {
		this.aliCount += value;
	}

	/**
	 * BigDecimal.add keeps the larger scale: 12.50 plus 3.5 stores 16.00. A null argument, or a
	 * field set to null through its setter, makes add throw NullPointerException; this holds for
	 * every BigDecimal plus method.
	 */
	public void plusAlipayAmount(BigDecimal value) {
		this.alipayAmount = this.alipayAmount.add(value);
	}

	/**
	 * Negative values subtract, e.g. 10.00 plus -2.5 leaves 7.50; nothing rejects them.
	 */
	public void plusCancelAmount(BigDecimal value) {
		this.cancelAmount = this.cancelAmount.add(value);
	}

	public void plusCashAmount(BigDecimal value) {
		this.cashAmount = this.cashAmount.add(value);
	}

	public void plusCashCount(int value) {
		this.cashCount += value;
	}

	public void plusCouponAmount(BigDecimal value) {
		this.couponAmount = this.couponAmount.add(value);
	}

	public void plusCreditAmount(BigDecimal value) {
		this.creditAmount = this.creditAmount.add(value);
	}

	public void plusCreditCount(int value) {
		this.creditCount += value;
	}

	public void plusFreeAmount(BigDecimal value) {
		this.freeAmount = this.freeAmount.add(value);
	}

	public void plusFreeCount(int value) {
		this.freeCount += value;
	}

	public void plusGiftAmount(BigDecimal value) {
		this.giftAmount = this.giftAmount.add(value);
	}

	public void plusMemberAmount(BigDecimal value) {
		this.memberAmount = this.memberAmount.add(value);
	}

	public void plusOnlyCouponAmount(BigDecimal value) {
		this.onlyCouponAmount = this.onlyCouponAmount.add(value);
	}

	public void plusOnlyDiscountAmount(BigDecimal value) {
		this.onlyDiscountAmount = this.onlyDiscountAmount.add(value);
	}

	/**
	 * orderAmount and orderCount move independently; calling plusOrderAmount without
	 * plusOrderCount leaves the count unchanged.
	 */
	public void plusOrderAmount(BigDecimal value) {
		this.orderAmount = this.orderAmount.add(value);
	}

	public void plusOrderCount(int value) {
		this.orderCount += value;
	}

	/**
	 * realCouponAmount, couponAmount and onlyCouponAmount are separate fields; adding to one
	 * leaves the others unchanged.
	 */
	public void plusRealCouponAmount(BigDecimal value) {
		this.realCouponAmount = this.realCouponAmount.add(value);
	}

	public void plusServerAmount(BigDecimal value) {
		this.serverAmount = this.serverAmount.add(value);
	}

	public void plusUnionAmount(BigDecimal value) {
		this.unionAmount = this.unionAmount.add(value);
	}

	public void plusUnionCount(int value) {
		this.unionCount += value;
	}

	public void plusWalletCount(int value) {
		this.walletCount += value;
	}

	/**
	 * Adds to the wxPayAmount field even though the method name says WxAmount; getWxPayAmount
	 * reads the result.
	 */
	public void plusWxAmount(BigDecimal value) {
		this.wxPayAmount = this.wxPayAmount.add(value);
	}

	public void plusZeroAmount(BigDecimal value) {
		this.zeroAmount = this.zeroAmount.add(value);
	}

	/**
	 * Adds to wxCount, read back by getWxCount; callers use the name with its lower-case w.
	 */
	public void pluswxCount(int value) {
		this.wxCount += value;
	}

}
