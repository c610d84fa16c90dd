/*
 * Holds one trade record as CateTableData: money fields as BigDecimal, counts and status codes as
 * ints, ids as longs, plus a list of OrderInfoData kept beside the stored fields. Two helpers read
 * the order-info table through the CateAppManager singleton, keyed by this record's getId(). They
 * only see orders whose trade id equals this record's id, and they reflect the table's state at
 * call time. getId() and getCreateTime() come from CateTableData; the rest is unchecked get and
 * set.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderTradeData extends CateTableData {

	/**
	 * Built once at class initialization from this class and passed to CateTableData by the
	 * constructor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderTradeData.class);

	private int afterSaleStatus;
	/**
	 * Every amount starts at the shared zero constant, so a fresh record reads as zero money
	 * without null checks; the setters accept null and would undo that.
	 */
	private BigDecimal changeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal freight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long memberId;
	private String moduleKey = "";
	private long oldTradeId;
	private BigDecimal orderCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int orderCouponType;
	/**
	 * Unlike every other BigDecimal field this one starts at 1, so a fresh record does not carry
	 * zero here.
	 */
	private BigDecimal orderDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal orderDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal orderZeroAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal paidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int payStatus;
	private String payTypeList = "";
	private BigDecimal payableAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int peopleCount;
	private BigDecimal privilege = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int productCount;
	private BigDecimal productRealAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal receiveAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String tableName = "";
	private int tradeStatus;
	private long userId;
	private String userName = "";
	private long workRecordId;
	/**
	 * Carries the same BrilezoNotReflection marker as the static descriptor, which sets it apart
	 * from the plain fields above. It starts empty, the getter returns this same list, and the
	 * setter stores the caller's list without copying, so changes made on either side are shared.
	 */
	@BrilezoNotReflection
	private ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();

	public OrderTradeData() {
		super(reflection);
	}

	public int getAfterSaleStatus() {
		return afterSaleStatus;
	}

	public void setAfterSaleStatus(int afterSaleStatus) {
		this.afterSaleStatus = afterSaleStatus;
	}

	public BigDecimal getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(BigDecimal changeAmount) {
		this.changeAmount = changeAmount;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}

	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public long getOldTradeId() {
		return oldTradeId;
	}

	public void setOldTradeId(long oldTradeId) {
		this.oldTradeId = oldTradeId;
	}

	public BigDecimal getOrderCouponAmount() {
		return orderCouponAmount;
	}

	public void setOrderCouponAmount(BigDecimal orderCouponAmount) {
		this.orderCouponAmount = orderCouponAmount;
	}

	public int getOrderCouponType() {
		return orderCouponType;
	}

	public void setOrderCouponType(int orderCouponType) {
		this.orderCouponType = orderCouponType;
	}

	public BigDecimal getOrderDiscount() {
		return orderDiscount;
	}

	public void setOrderDiscount(BigDecimal orderDiscount) {
		this.orderDiscount = orderDiscount;
	}

	public BigDecimal getOrderDiscountAmount() {
		return orderDiscountAmount;
	}

	public void setOrderDiscountAmount(BigDecimal orderDiscountAmount) {
		this.orderDiscountAmount = orderDiscountAmount;
	}

	public BigDecimal getOrderZeroAmount() {
		return orderZeroAmount;
	}

	public void setOrderZeroAmount(BigDecimal orderZeroAmount) {
		this.orderZeroAmount = orderZeroAmount;
	}

	public BigDecimal getPackageAmount() {
		return packageAmount;
	}

	public void setPackageAmount(BigDecimal packageAmount) {
		this.packageAmount = packageAmount;
	}

	public BigDecimal getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(BigDecimal paidAmount) {
		this.paidAmount = paidAmount;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public String getPayTypeList() {
		return payTypeList;
	}

	public void setPayTypeList(String payTypeList) {
		this.payTypeList = payTypeList;
	}

	public BigDecimal getPayableAmount() {
		return payableAmount;
	}

	public void setPayableAmount(BigDecimal payableAmount) {
		this.payableAmount = payableAmount;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public BigDecimal getPrivilege() {
		return privilege;
	}

	public void setPrivilege(BigDecimal privilege) {
		this.privilege = privilege;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public BigDecimal getProductRealAmount() {
		return productRealAmount;
	}

	public void setProductRealAmount(BigDecimal productRealAmount) {
		this.productRealAmount = productRealAmount;
	}

	public BigDecimal getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(BigDecimal receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public BigDecimal getServerAmount() {
		return serverAmount;
	}

	public void setServerAmount(BigDecimal serverAmount) {
		this.serverAmount = serverAmount;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

	public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
		return orderInfoDataArrayList;
	}

	public void setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
		this.orderInfoDataArrayList = orderInfoDataArrayList;
	}

	/** 就餐时长：从订单创建到结账（本流水创建） */
	public String calculateDurationTime() {
		// Looks up a single order by this record's id; when none is found, the method returns the
		// zero-minutes text instead of failing.
		OrderInfoData order = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataByTradeId(getId());
		if (order == null) {
			return "0分钟";
		}
		// Milliseconds from the order's creation to this record's creation.
		long duration = getCreateTime().getTime() - order.getCreateTime().getTime();
		// 24*60*60*1000 is 86,400,000 ms, or 24 hours; the product fits in an int and is widened
		// for the comparison. Exactly 24 hours is not greater, so it still formats as 24 hours, 0
		// minutes, 0 seconds.
		if (duration > (24 * 60 * 60 * 1000)) {
			return "大于24小时";
		}
		// Integer division drops leftover milliseconds, so 1,999 ms counts as 1 second.
		duration = duration / 1000;
		// Splits whole seconds into hours, minutes and seconds: 5,025,000 ms becomes 5025 s,
		// giving 5025/3600 = 1 hour, (5025 % 3600)/60 = 23 minutes and 5025 % 60 = 45 seconds.
		return String.format("%s小时%s分钟%s秒", duration / 3600, (duration % 3600) / 60, duration % 60);
	}

	/** 本流水所有订单的商品数量之和 */
	public int calculateOrderDetailCount() {
		// Sums getProductCount over every order returned for this record's id, and an empty result
		// leaves 0. Nothing is cached, so each call queries the table again.
		int count = 0;
		for (OrderInfoData order : CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataListByTradeId(getId())) {
			count += order.getProductCount();
		}
		return count;
	}

}
