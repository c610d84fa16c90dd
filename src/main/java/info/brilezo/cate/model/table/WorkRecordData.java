/*
 * Holds one shift record. It keeps dozens of BigDecimal totals, order and product counts, user and
 * handover ids and names, start and end timestamps and a handover status that starts at 1. Beside
 * these it keeps fields marked BrilezoNotReflection: four WorkRecordDetailData breakdowns built
 * eagerly, an optional MemberRechargeData and a selection flag. Every value is only stored and
 * returned.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.sql.Timestamp;

/**
 * Only getters and setters follow; no method derives one total from another, so any rule such as a
 * total equalling the sum of its parts must be kept by callers.
 */
public class WorkRecordData extends CateTableData {

	/**
	 * Built once at class initialization from WorkRecordData.class and shared by every instance;
	 * the constructor hands it to CateTableData, and static initialization guarantees it exists
	 * before the first instance.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(WorkRecordData.class);

	/**
	 * Every BigDecimal total starts as the same shared zero constant and is replaced, never
	 * changed in place, because BigDecimal values are immutable; a setter given null leaves that
	 * total null for later readers.
	 */
	private BigDecimal backupAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal bookCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal cancelAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Counts are plain ints starting at 0; nothing here bounds them or keeps them in step with the
	 * matching amounts.
	 */
	private int cancelCount;
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal couponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditAliAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditBack = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditRefunddingAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditUnionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal creditWxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal eatInCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal eatIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal eatWaitAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * fastjson writes this Timestamp as a text date in the named pattern rather than as epoch
	 * milliseconds.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = CateTableData.DEFAULT_TIME;
	private BigDecimal errorAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal escapeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal handInAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	// 1 当班未交班（新开的班次），2 已交班
	private int handoverStatus = 1;
	/**
	 * Kept apart from userId and username below, so one record can hold two different user ids;
	 * both ids default to 0 and both names to empty strings.
	 */
	private long handoverUserId;
	private String handoverUsername = "";
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal memberAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal memberPointAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal memberWalletAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String offDutyFrom = "";
	private BigDecimal operatingExpenses = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * orderCount and productCount are separate ints; the orderCount inside each detail object is
	 * not summed into this one here.
	 */
	private int orderCount;
	/**
	 * A plain long defaulting to 0, like the unset subbranchId, userId and workDutyTimeId, so 0
	 * can't be told apart from an id that was never set.
	 */
	private long originalWorkRecordId;
	private BigDecimal otherWaitAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int productCount;
	private BigDecimal rechargeCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal rechargeIncome = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal rechargeOtherAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal rechargeUnionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal rechargeWxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String remark = "";
	private BigDecimal selfTakeCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Unlike the neighbouring amounts this is a String, starting empty, so arithmetic with the
	 * BigDecimal totals needs a conversion first.
	 */
	private String shouldHandCashAmount = "";
	/**
	 * Same format and shared default as endTime; until both are set, startTime and endTime are the
	 * same DEFAULT_TIME object, so a duration computed from them is zero.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = CateTableData.DEFAULT_TIME;
	/**
	 * subbranchId sits on the record itself; each detail object carries its own workRecordId,
	 * which nothing here sets from this record's id.
	 */
	private long subbranchId;
	private BigDecimal takeOutCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal thirdCashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal tradeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal unionAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long userId;
	private String username = "";
	private long workDutyTimeId;
	private BigDecimal wxpayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal zeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Each breakdown is created eagerly, so its getter never returns null until a setter passes
	 * null; building one WorkRecordData thus builds four detail objects, each with its own empty
	 * payTypeAmounts list.
	 */
	@BrilezoNotReflection
	private WorkRecordDetailData eatInWorkRecordDetailData = new WorkRecordDetailData();
	/**
	 * The only object field left null by default; callers of getMemberRechargeData must handle
	 * null.
	 */
	@BrilezoNotReflection
	private MemberRechargeData memberRechargeData;
	/**
	 * A false-by-default flag with the same BrilezoNotReflection mark; no logic in this class
	 * reads it.
	 */
	@BrilezoNotReflection
	private boolean selected;
	/**
	 * The self-take breakdown is a separate instance from the eat-in one, so totals added to one
	 * never appear in the other.
	 */
	@BrilezoNotReflection
	private WorkRecordDetailData selfTakeWorkRecordDetailData = new WorkRecordDetailData();
	@BrilezoNotReflection
	private WorkRecordDetailData subbranchWorkRecordDetailData = new WorkRecordDetailData();
	/**
	 * Last of the four breakdowns; the four are independent objects and this class never merges
	 * them into the record-level totals above.
	 */
	@BrilezoNotReflection
	private WorkRecordDetailData takeOutWorkRecordDetailData = new WorkRecordDetailData();

	/**
	 * Field initializers run only after super(reflection) returns, so any superclass constructor
	 * code that read these fields through reflection would see null and 0 rather than the zero
	 * constants, DEFAULT_TIME and detail objects.
	 */
	public WorkRecordData() {
		super(reflection);
	}

	public BigDecimal getBackupAmount() {
		return backupAmount;
	}

	public void setBackupAmount(BigDecimal backupAmount) {
		this.backupAmount = backupAmount;
	}

	public BigDecimal getBookCashAmount() {
		return bookCashAmount;
	}

	public void setBookCashAmount(BigDecimal bookCashAmount) {
		this.bookCashAmount = bookCashAmount;
	}

	public BigDecimal getCancelAmount() {
		return cancelAmount;
	}

	public void setCancelAmount(BigDecimal cancelAmount) {
		this.cancelAmount = cancelAmount;
	}

	public int getCancelCount() {
		return cancelCount;
	}

	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}

	/**
	 * Returns the shared zero constant until setCashAmount runs; compare totals with compareTo,
	 * since BigDecimal equals treats 0 and 0.00 as different.
	 */
	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public BigDecimal getCouponAmount() {
		return couponAmount;
	}

	public void setCouponAmount(BigDecimal couponAmount) {
		this.couponAmount = couponAmount;
	}

	public BigDecimal getCreditAliAmount() {
		return creditAliAmount;
	}

	public void setCreditAliAmount(BigDecimal creditAliAmount) {
		this.creditAliAmount = creditAliAmount;
	}

	public BigDecimal getCreditAmount() {
		return creditAmount;
	}

	public void setCreditAmount(BigDecimal creditAmount) {
		this.creditAmount = creditAmount;
	}

	public BigDecimal getCreditBack() {
		return creditBack;
	}

	public void setCreditBack(BigDecimal creditBack) {
		this.creditBack = creditBack;
	}

	public BigDecimal getCreditCashAmount() {
		return creditCashAmount;
	}

	public void setCreditCashAmount(BigDecimal creditCashAmount) {
		this.creditCashAmount = creditCashAmount;
	}

	public BigDecimal getCreditOtherAmount() {
		return creditOtherAmount;
	}

	public void setCreditOtherAmount(BigDecimal creditOtherAmount) {
		this.creditOtherAmount = creditOtherAmount;
	}

	public BigDecimal getCreditRefunddingAmount() {
		return creditRefunddingAmount;
	}

	public void setCreditRefunddingAmount(BigDecimal creditRefunddingAmount) {
		this.creditRefunddingAmount = creditRefunddingAmount;
	}

	public BigDecimal getCreditUnionAmount() {
		return creditUnionAmount;
	}

	public void setCreditUnionAmount(BigDecimal creditUnionAmount) {
		this.creditUnionAmount = creditUnionAmount;
	}

	public BigDecimal getCreditWxpayAmount() {
		return creditWxpayAmount;
	}

	public void setCreditWxpayAmount(BigDecimal creditWxpayAmount) {
		this.creditWxpayAmount = creditWxpayAmount;
	}

	public BigDecimal getEatInCashAmount() {
		return eatInCashAmount;
	}

	public void setEatInCashAmount(BigDecimal eatInCashAmount) {
		this.eatInCashAmount = eatInCashAmount;
	}

	public BigDecimal getEatIncome() {
		return eatIncome;
	}

	public void setEatIncome(BigDecimal eatIncome) {
		this.eatIncome = eatIncome;
	}

	public BigDecimal getEatWaitAmount() {
		return eatWaitAmount;
	}

	public void setEatWaitAmount(BigDecimal eatWaitAmount) {
		this.eatWaitAmount = eatWaitAmount;
	}

	/**
	 * Returns the shared DEFAULT_TIME object until setEndTime runs, so an unset end time is that
	 * instance itself and can be detected by identity.
	 */
	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public BigDecimal getErrorAmount() {
		return errorAmount;
	}

	public void setErrorAmount(BigDecimal errorAmount) {
		this.errorAmount = errorAmount;
	}

	public BigDecimal getEscapeAmount() {
		return escapeAmount;
	}

	public void setEscapeAmount(BigDecimal escapeAmount) {
		this.escapeAmount = escapeAmount;
	}

	public BigDecimal getHandInAmount() {
		return handInAmount;
	}

	public void setHandInAmount(BigDecimal handInAmount) {
		this.handInAmount = handInAmount;
	}

	/**
	 * Returns 1 for any record built here and not changed; the setter takes any int, so values
	 * other than 1 and 2 are stored unchecked.
	 */
	public int getHandoverStatus() {
		return handoverStatus;
	}

	public void setHandoverStatus(int handoverStatus) {
		this.handoverStatus = handoverStatus;
	}

	public long getHandoverUserId() {
		return handoverUserId;
	}

	public void setHandoverUserId(long handoverUserId) {
		this.handoverUserId = handoverUserId;
	}

	public String getHandoverUsername() {
		return handoverUsername;
	}

	public void setHandoverUsername(String handoverUsername) {
		this.handoverUsername = handoverUsername;
	}

	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}

	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	public BigDecimal getMemberAmount() {
		return memberAmount;
	}

	public void setMemberAmount(BigDecimal memberAmount) {
		this.memberAmount = memberAmount;
	}

	public BigDecimal getMemberPointAmount() {
		return memberPointAmount;
	}

	public void setMemberPointAmount(BigDecimal memberPointAmount) {
		this.memberPointAmount = memberPointAmount;
	}

	public BigDecimal getMemberWalletAmount() {
		return memberWalletAmount;
	}

	public void setMemberWalletAmount(BigDecimal memberWalletAmount) {
		this.memberWalletAmount = memberWalletAmount;
	}

	public String getOffDutyFrom() {
		return offDutyFrom;
	}

	public void setOffDutyFrom(String offDutyFrom) {
		this.offDutyFrom = offDutyFrom;
	}

	public BigDecimal getOperatingExpenses() {
		return operatingExpenses;
	}

	public void setOperatingExpenses(BigDecimal operatingExpenses) {
		this.operatingExpenses = operatingExpenses;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	public long getOriginalWorkRecordId() {
		return originalWorkRecordId;
	}

	public void setOriginalWorkRecordId(long originalWorkRecordId) {
		this.originalWorkRecordId = originalWorkRecordId;
	}

	public BigDecimal getOtherWaitAmount() {
		return otherWaitAmount;
	}

	public void setOtherWaitAmount(BigDecimal otherWaitAmount) {
		this.otherWaitAmount = otherWaitAmount;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public BigDecimal getRechargeCashAmount() {
		return rechargeCashAmount;
	}

	public void setRechargeCashAmount(BigDecimal rechargeCashAmount) {
		this.rechargeCashAmount = rechargeCashAmount;
	}

	public BigDecimal getRechargeIncome() {
		return rechargeIncome;
	}

	public void setRechargeIncome(BigDecimal rechargeIncome) {
		this.rechargeIncome = rechargeIncome;
	}

	public BigDecimal getRechargeOtherAmount() {
		return rechargeOtherAmount;
	}

	public void setRechargeOtherAmount(BigDecimal rechargeOtherAmount) {
		this.rechargeOtherAmount = rechargeOtherAmount;
	}

	public BigDecimal getRechargeUnionAmount() {
		return rechargeUnionAmount;
	}

	public void setRechargeUnionAmount(BigDecimal rechargeUnionAmount) {
		this.rechargeUnionAmount = rechargeUnionAmount;
	}

	public BigDecimal getRechargeWxpayAmount() {
		return rechargeWxpayAmount;
	}

	public void setRechargeWxpayAmount(BigDecimal rechargeWxpayAmount) {
		this.rechargeWxpayAmount = rechargeWxpayAmount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getSelfTakeCashAmount() {
		return selfTakeCashAmount;
	}

	public void setSelfTakeCashAmount(BigDecimal selfTakeCashAmount) {
		this.selfTakeCashAmount = selfTakeCashAmount;
	}

	public String getShouldHandCashAmount() {
		return shouldHandCashAmount;
	}

	public void setShouldHandCashAmount(String shouldHandCashAmount) {
		this.shouldHandCashAmount = shouldHandCashAmount;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public BigDecimal getTakeOutCashAmount() {
		return takeOutCashAmount;
	}

	public void setTakeOutCashAmount(BigDecimal takeOutCashAmount) {
		this.takeOutCashAmount = takeOutCashAmount;
	}

	public BigDecimal getThirdCashAmount() {
		return thirdCashAmount;
	}

	public void setThirdCashAmount(BigDecimal thirdCashAmount) {
		this.thirdCashAmount = thirdCashAmount;
	}

	public BigDecimal getTradeAmount() {
		return tradeAmount;
	}

	public void setTradeAmount(BigDecimal tradeAmount) {
		this.tradeAmount = tradeAmount;
	}

	public BigDecimal getUnionAmount() {
		return unionAmount;
	}

	public void setUnionAmount(BigDecimal unionAmount) {
		this.unionAmount = unionAmount;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getWorkDutyTimeId() {
		return workDutyTimeId;
	}

	public void setWorkDutyTimeId(long workDutyTimeId) {
		this.workDutyTimeId = workDutyTimeId;
	}

	public BigDecimal getWxpayAmount() {
		return wxpayAmount;
	}

	public void setWxpayAmount(BigDecimal wxpayAmount) {
		this.wxpayAmount = wxpayAmount;
	}

	public BigDecimal getZeroAmount() {
		return zeroAmount;
	}

	public void setZeroAmount(BigDecimal zeroAmount) {
		this.zeroAmount = zeroAmount;
	}

	/**
	 * Returns the live detail object, so plus calls on it change this record's breakdown directly
	 * without a setter.
	 */
	public WorkRecordDetailData getEatInWorkRecordDetailData() {
		return eatInWorkRecordDetailData;
	}

	/**
	 * Replaces the whole breakdown by reference; passing null makes later getters return null.
	 */
	public void setEatInWorkRecordDetailData(WorkRecordDetailData eatInWorkRecordDetailData) {
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
	}

	public MemberRechargeData getMemberRechargeData() {
		return memberRechargeData;
	}

	public void setMemberRechargeData(MemberRechargeData memberRechargeData) {
		this.memberRechargeData = memberRechargeData;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Like the eat-in getter, hands out the stored detail object itself rather than a copy.
	 */
	public WorkRecordDetailData getSelfTakeWorkRecordDetailData() {
		return selfTakeWorkRecordDetailData;
	}

	public void setSelfTakeWorkRecordDetailData(WorkRecordDetailData selfTakeWorkRecordDetailData) {
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
	}

	public WorkRecordDetailData getSubbranchWorkRecordDetailData() {
		return subbranchWorkRecordDetailData;
	}

	public void setSubbranchWorkRecordDetailData(WorkRecordDetailData subbranchWorkRecordDetailData) {
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
	}

	public WorkRecordDetailData getTakeOutWorkRecordDetailData() {
		return takeOutWorkRecordDetailData;
	}

	public void setTakeOutWorkRecordDetailData(WorkRecordDetailData takeOutWorkRecordDetailData) {
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
	}

}
