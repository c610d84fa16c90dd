/*
 * Holds one order: its reflected fields (table, member, amounts, statuses, times, counters) plus
 * working state marked @BrilezoNotReflection, which covers the detail lines, the coupon detail
 * lines, the applied coupon and a list of used coupon ids. Instance totals such as getAllTruePrice
 * read the detail lines through getLoadedOrderDetailDatas. When the order holds no lines, that
 * method loads them from the order-detail table by order id. The static helpers compute totals
 * over any detail list and count only top-level lines (parentId 0). The plus methods keep separate
 * running counters.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderInfoData extends CateTableData implements Comparable<OrderInfoData> {

	/**
	 * One descriptor for the class, handed to CateTableData on every construction. The instance
	 * fields marked the same way, from realGet onward, are the working state used by the totals
	 * and coupon helpers.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderInfoData.class);

	private String address = "";
	/**
	 * Stays zero until a caller sets it; nothing in this class fills it in.
	 */
	private BigDecimal beforeFirstRecheckoutAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal bookingAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * compareTo reads the booking time, so it must stay non-null; the DEFAULT_TIME default meets
	 * that.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp bookingTime = CateTableData.DEFAULT_TIME;
	/**
	 * checkoutCoupon, checkoutDiscount and checkoutZeroAmount are kept as strings, so this class
	 * never does arithmetic on them.
	 */
	private String checkoutCoupon = "";
	private String checkoutDiscount = "";
	private String checkoutZeroAmount = "";
	private int clearStatus;
	private String couponCardInfo = "";
	private String dailySerialNumber = "";
	private int deliverStatus;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = CateTableData.DEFAULT_TIME;
	private String extras = "";
	/**
	 * getAllTruePrice adds freight once per order, together with packageAmount.
	 */
	private BigDecimal freight = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int holdCount;
	private BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int isReCheckout;
	private BigDecimal lowestDifference = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long memberId;
	private String moduleKey = "";
	private String nickname = "";
	/**
	 * A separate field from tableId; setting tableId leaves it unchanged.
	 */
	private long oldTableId;
	/**
	 * Raised one at a time by plusOrderCount; the setter overwrites it.
	 */
	private int orderCount;
	private int orderFrom;
	private int orderStatus;
	private int outOfRange;
	private BigDecimal packageAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String paidInfo = "";
	private int payStatus;
	private int peopleCount;
	private int printCount;
	/**
	 * productAmount, productCount, productCouponAmount and productDiscountAmount are running
	 * totals grown by the plus methods. They are separate from the values the static helpers
	 * compute from the detail lines, and nothing here keeps the two in step.
	 */
	private BigDecimal productAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int productCount;
	private BigDecimal productCouponAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal productDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String productDiscountBase = "";
	private int recheckoutCount;
	private String remark = "";
	private BigDecimal serverAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long subbranchFloorId;
	private long tableId;
	private String tableName = "";
	private String takeNumber = "";
	private String telephone = "";
	private long tradeId;
	private long userId;
	private String username = "";
	private long workRecordId;
	@BrilezoNotReflection
	private BigDecimal realGet = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 实收金额（发给手机显示）
	/**
	 * Copy-on-write: iteration sees a snapshot and never throws ConcurrentModificationException,
	 * but every write copies the backing array.
	 */
	@BrilezoNotReflection
	private CopyOnWriteArrayList<OrderDetailData> couponOrderDetailDatas = new CopyOnWriteArrayList<>();
	/**
	 * The only instance field without a default, so it is null until set.
	 */
	@BrilezoNotReflection
	private CouponsData couponsData;
	/**
	 * The detail lines that the totals read. When this list is empty and the order has an id,
	 * getLoadedOrderDetailDatas ignores it and loads the lines from the table. An emptied
	 * in-memory list therefore does not give zero totals for an order that has an id.
	 */
	@BrilezoNotReflection
	private CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = new CopyOnWriteArrayList<>();
	/**
	 * Holds one entry per use, so a coupon used twice appears twice, and getUsedCouponCountById
	 * counts those repeats. Unlike the detail lists, it is a plain ArrayList.
	 */
	@BrilezoNotReflection
	private ArrayList<Long> usedCouponIdList = new ArrayList<>();

	public OrderInfoData() {
		super(reflection);
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** 订单应收：菜品优惠后金额 + 打包费 + 运费（详情未载入时从数据库读取） */
	@JSONField(serialize = false)
	public BigDecimal getAllTruePrice() {
		// Child lines are skipped by the helper. Example: top-level lines of 20.00×2 and 15.00×1
		// give 55.00, and with packageAmount 2.00 and freight 5.00 the result is 62.00. Because
		// the getter is excluded from JSON, serializing an order never triggers the detail lookup.
		return getAllAmountWithPrivilege(getLoadedOrderDetailDatas()).add(packageAmount).add(freight);
	}

	public BigDecimal getBeforeFirstRecheckoutAmount() {
		return beforeFirstRecheckoutAmount;
	}

	public void setBeforeFirstRecheckoutAmount(BigDecimal beforeFirstRecheckoutAmount) {
		this.beforeFirstRecheckoutAmount = beforeFirstRecheckoutAmount;
	}

	public BigDecimal getBookingAmount() {
		return bookingAmount;
	}

	public void setBookingAmount(BigDecimal bookingAmount) {
		this.bookingAmount = bookingAmount;
	}

	public Timestamp getBookingTime() {
		return bookingTime;
	}

	public void setBookingTime(Timestamp bookingTime) {
		this.bookingTime = bookingTime;
	}

	public String getCheckoutCoupon() {
		return checkoutCoupon;
	}

	public void setCheckoutCoupon(String checkoutCoupon) {
		this.checkoutCoupon = checkoutCoupon;
	}

	public String getCheckoutDiscount() {
		return checkoutDiscount;
	}

	public void setCheckoutDiscount(String checkoutDiscount) {
		this.checkoutDiscount = checkoutDiscount;
	}

	public String getCheckoutZeroAmount() {
		return checkoutZeroAmount;
	}

	public void setCheckoutZeroAmount(String checkoutZeroAmount) {
		this.checkoutZeroAmount = checkoutZeroAmount;
	}

	public int getClearStatus() {
		return clearStatus;
	}

	public void setClearStatus(int clearStatus) {
		this.clearStatus = clearStatus;
	}

	public String getCouponCardInfo() {
		return couponCardInfo;
	}

	public void setCouponCardInfo(String couponCardInfo) {
		this.couponCardInfo = couponCardInfo;
	}

	public String getDailySerialNumber() {
		return dailySerialNumber;
	}

	public void setDailySerialNumber(String dailySerialNumber) {
		this.dailySerialNumber = dailySerialNumber;
	}

	public int getDeliverStatus() {
		return deliverStatus;
	}

	public void setDeliverStatus(int deliverStatus) {
		this.deliverStatus = deliverStatus;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public String getExtras() {
		return extras;
	}

	public void setExtras(String extras) {
		this.extras = extras;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public int getHoldCount() {
		return holdCount;
	}

	public void setHoldCount(int holdCount) {
		this.holdCount = holdCount;
	}

	public BigDecimal getIncomeAmount() {
		return incomeAmount;
	}

	public void setIncomeAmount(BigDecimal incomeAmount) {
		this.incomeAmount = incomeAmount;
	}

	public int getIsReCheckout() {
		return isReCheckout;
	}

	public void setIsReCheckout(int isReCheckout) {
		this.isReCheckout = isReCheckout;
	}

	public BigDecimal getLowestDifference() {
		return lowestDifference;
	}

	public void setLowestDifference(BigDecimal lowestDifference) {
		this.lowestDifference = lowestDifference;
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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public long getOldTableId() {
		return oldTableId;
	}

	public void setOldTableId(long oldTableId) {
		this.oldTableId = oldTableId;
	}

	public int getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(int orderCount) {
		this.orderCount = orderCount;
	}

	/** 整单折扣基数：参与整单折扣的菜品优惠后金额 */
	@JSONField(serialize = false)
	public BigDecimal getOrderDiscountBaseAmount() {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : getLoadedOrderDetailDatas()) {
			// Only top-level lines flagged IS_ORDER_DISCOUNT count, each adding its
			// after-privilege unit amount times its count. Example: a flagged line of 30.00×2 and
			// an unflagged line of 10.00×1 give 60.00.
			if (data.getParentId() == 0 && data.getIsOrderDiscount() == ApplicationConfig.IS_ORDER_DISCOUNT) {
				amount = amount.add(data.getAmountWithPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 已载入的详情，没有则按订单id从数据库读取 */
	private List<OrderDetailData> getLoadedOrderDetailDatas() {
		// Loads only when no lines are held and the order has an id, so an order with id 0 and no
		// lines yields an empty list and zero totals. The loaded list is not stored in
		// orderDetailDatas, so every call repeats the lookup.
		if ((orderDetailDatas == null || orderDetailDatas.isEmpty()) && getId() != 0) {
			return CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderIdCOW(getId());
		}
		// A null list is replaced by a new empty list, so callers can always iterate the result.
		return orderDetailDatas == null ? new ArrayList<OrderDetailData>() : orderDetailDatas;
	}

	public int getOrderFrom() {
		return orderFrom;
	}

	public void setOrderFrom(int orderFrom) {
		this.orderFrom = orderFrom;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	public int getOutOfRange() {
		return outOfRange;
	}

	public void setOutOfRange(int outOfRange) {
		this.outOfRange = outOfRange;
	}

	public BigDecimal getPackageAmount() {
		return packageAmount;
	}

	public void setPackageAmount(BigDecimal packageAmount) {
		this.packageAmount = packageAmount;
	}

	public String getPaidInfo() {
		return paidInfo;
	}

	public void setPaidInfo(String paidInfo) {
		this.paidInfo = paidInfo;
	}

	public int getPayStatus() {
		return payStatus;
	}

	public void setPayStatus(int payStatus) {
		this.payStatus = payStatus;
	}

	public int getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}

	public int getPrintCount() {
		return printCount;
	}

	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}

	public BigDecimal getProductAmount() {
		return productAmount;
	}

	public void setProductAmount(BigDecimal productAmount) {
		this.productAmount = productAmount;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public BigDecimal getProductCouponAmount() {
		return productCouponAmount;
	}

	public void setProductCouponAmount(BigDecimal productCouponAmount) {
		this.productCouponAmount = productCouponAmount;
	}

	public BigDecimal getProductDiscountAmount() {
		return productDiscountAmount;
	}

	public void setProductDiscountAmount(BigDecimal productDiscountAmount) {
		this.productDiscountAmount = productDiscountAmount;
	}

	public String getProductDiscountBase() {
		return productDiscountBase;
	}

	public void setProductDiscountBase(String productDiscountBase) {
		this.productDiscountBase = productDiscountBase;
	}

	public BigDecimal getRealGet() {
		return realGet;
	}

	public void setRealGet(BigDecimal realGet) {
		this.realGet = realGet;
	}

	public int getRecheckoutCount() {
		return recheckoutCount;
	}

	public void setRecheckoutCount(int recheckoutCount) {
		this.recheckoutCount = recheckoutCount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public BigDecimal getServerAmount() {
		return serverAmount;
	}

	public void setServerAmount(BigDecimal serverAmount) {
		this.serverAmount = serverAmount;
	}

	public long getSubbranchFloorId() {
		return subbranchFloorId;
	}

	public void setSubbranchFloorId(long subbranchFloorId) {
		this.subbranchFloorId = subbranchFloorId;
	}

	public long getTableId() {
		return tableId;
	}

	public void setTableId(long tableId) {
		this.tableId = tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTakeNumber() {
		return takeNumber;
	}

	public void setTakeNumber(String takeNumber) {
		this.takeNumber = takeNumber;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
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

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

	public CopyOnWriteArrayList<OrderDetailData> getCouponOrderDetailDatas() {
		return couponOrderDetailDatas;
	}

	public void setCouponOrderDetailDatas(CopyOnWriteArrayList<OrderDetailData> couponOrderDetailDatas) {
		this.couponOrderDetailDatas = couponOrderDetailDatas;
	}

	public CouponsData getCouponsData() {
		return couponsData;
	}

	public void setCouponsData(CouponsData couponsData) {
		this.couponsData = couponsData;
	}

	/**
	 * Returns the held list itself, not a copy, so adding to it changes what the totals read.
	 */
	public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	/**
	 * Even after an empty list is set here, an order with an id still has its lines loaded from
	 * the table by getLoadedOrderDetailDatas.
	 */
	public void setOrderDetailDatas(CopyOnWriteArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	public ArrayList<Long> getUsedCouponIdList() {
		return usedCouponIdList;
	}

	public void setUsedCouponIdList(ArrayList<Long> usedCouponIdList) {
		this.usedCouponIdList = usedCouponIdList;
	}

	/** 按预约时间先后，时间相同按id */
	@Override
	public int compareTo(OrderInfoData another) {
		if (another == this) {
			return 0;
		}
		// Example: equal booking times with ids 12 and 9 give Long.compare(12, 9) = 1 for order
		// 12, so order 9 sorts first. Unlike the wallet-record ordering, this one puts the
		// earliest first.
		int result = bookingTime.compareTo(another.getBookingTime());
		return result != 0 ? result : Long.compare(getId(), another.getId());
	}

	/** 菜品优惠后总金额（只计顶层详情，套餐子项已含在套餐中） */
	public static BigDecimal getAllAmountWithPrivilege(List<OrderDetailData> dataList) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : dataList) {
			// Each top-level line adds its after-privilege unit amount times its count. Example:
			// lines of 18.00×2 and 6.00×3 give 36.00 + 18.00 = 54.00, and an empty list gives
			// zero.
			if (data.getParentId() == 0) {
				amount = amount.add(data.getAmountWithPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 菜品优惠前总金额 */
	public static BigDecimal getAllAmountWithoutPrivilege(List<OrderDetailData> dataList) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : dataList) {
			// The same walk as getAllAmountWithPrivilege, but over each line's before-privilege
			// unit amount.
			if (data.getParentId() == 0) {
				amount = amount.add(data.getAmountWithoutPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 退菜总数 */
	public static int getAllCancelCount(List<OrderDetailData> dataList) {
		int count = 0;
		for (OrderDetailData data : dataList) {
			// Adds each top-level line's cancel count as it is, without multiplying by the line's
			// count.
			if (data.getParentId() == 0) {
				count += data.getCancelCount();
			}
		}
		return count;
	}

	/** 菜品总数 */
	public static int getAllCount(List<OrderDetailData> dataList) {
		int count = 0;
		for (OrderDetailData data : dataList) {
			// Sums top-level counts only, so a parent line with two child lines counts once, at
			// its own count.
			if (data.getParentId() == 0) {
				count += data.getCount();
			}
		}
		return count;
	}

	/** 单品优惠总金额 */
	public static BigDecimal getAllCouponAmount(List<OrderDetailData> dataList) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : dataList) {
			// Adds the per-unit coupon privilege times the count for each top-level line; 3.00 off
			// on a line with count 2 adds 6.00.
			if (data.getParentId() == 0) {
				amount = amount.add(data.getCouponPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 单品折扣总金额 */
	public static BigDecimal getAllDiscountAmount(List<OrderDetailData> dataList) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : dataList) {
			// The same as the coupon total, but over each line's per-unit discount privilege.
			if (data.getParentId() == 0) {
				amount = amount.add(data.getDiscountPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 赠送菜品总数 */
	public static int getAllGiveCount(List<OrderDetailData> dataList) {
		int count = 0;
		for (OrderDetailData data : dataList) {
			// Counts units, not lines: a top-level line with count 3 and coupon type
			// PRODUCT_COUPON_TYPE_GIVE adds 3.
			if (data.getParentId() == 0 && data.getCouponType() == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
				count += data.getCount();
			}
		}
		return count;
	}

	/** 单品优惠（折扣+优惠）总金额 */
	public static BigDecimal getAllPrivilege(List<OrderDetailData> dataList) {
		// Walks the list twice, once for each helper; for example, 6.00 coupon plus 4.50 discount
		// gives 10.50.
		return getAllCouponAmount(dataList).add(getAllDiscountAmount(dataList));
	}

	/** 未完成的订单数 */
	public static int getOndutyByTableIdAndWait(List<OrderInfoData> orderInfoDatas) {
		int count = 0;
		for (OrderInfoData data : orderInfoDatas) {
			// Counts orders whose status equals ORDER_STATUS_NOT_COMPLETE; the list is used as
			// given, with no filtering by table.
			if (data.getOrderStatus() == ApplicationConfig.ORDER_STATUS_NOT_COMPLETE) {
				count++;
			}
		}
		return count;
	}

	/** 实际服务费：(订单菜品总金额 - 茶位费 - 优惠) × 门店服务费率，保留两位小数 */
	public static BigDecimal getRealServerAmount(BigDecimal allAmount, BigDecimal teaSeatAmount, BigDecimal privilege) {
		SubbranchSettingData settingData = CateSerializableManager.getInstance().getCurSubbranchSettingData();
		// With no current subbranch settings there is no rate, so the fee is zero rather than an
		// error.
		if (settingData == null) {
			return BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		BigDecimal base = allAmount.subtract(teaSeatAmount).subtract(privilege);
		// A base at or below zero, as happens when the tea-seat amount and the privilege together
		// reach the total, gives zero instead of a negative fee.
		if (base.signum() <= 0) {
			return BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		}
		// Example: a 120.00 total, a 10.00 tea seat and 10.00 privilege give a base of 100.00, and
		// at a rate of 0.10 the fee is 10.00. HALF_UP rounding to cents turns 33.33 × 0.15 =
		// 4.9995 into 5.00.
		return base.multiply(settingData.getServerRate()).setScale(2, RoundingMode.HALF_UP);
	}

	/** 茶位费：茶席商品的优惠后金额 */
	public static BigDecimal getTeaSeatAmount(List<OrderDetailData> dataList) {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailData data : dataList) {
			// Only top-level lines whose product type is PRODUCT_TYPE_TEA_SEAT add their amount
			// times their count.
			if (data.getParentId() == 0 && data.getProductType() == ApplicationConfig.PRODUCT_TYPE_TEA_SEAT) {
				amount = amount.add(data.getAmountWithPrivilege().multiply(BigDecimal.valueOf(data.getCount())));
			}
		}
		return amount;
	}

	/** 该卡券已使用的次数 */
	public int getUsedCouponCountById(long couponId) {
		int count = 0;
		for (Long id : usedCouponIdList) {
			// The Long is unboxed to compare with the primitive couponId, so ids compare by value;
			// for the list [3, 5, 3] and couponId 3 the result is 2.
			if (id == couponId) {
				count++;
			}
		}
		return count;
	}

	public void plusOrderCount() {
		this.orderCount++;
	}

	public void plusProductAmount(BigDecimal value) {
		// BigDecimal is immutable, so the sum is assigned back; passing a negative value lowers
		// the total.
		this.productAmount = this.productAmount.add(value);
	}

	public void plusProductCount(int value) {
		this.productCount += value;
	}

	public void plusProductCouponAmount(BigDecimal value) {
		this.productCouponAmount = this.productCouponAmount.add(value);
	}

	public void plusProductDiscountAmount(BigDecimal value) {
		this.productDiscountAmount = this.productDiscountAmount.add(value);
	}

	public void plusRecheckoutCount() {
		this.recheckoutCount++;
	}

}
