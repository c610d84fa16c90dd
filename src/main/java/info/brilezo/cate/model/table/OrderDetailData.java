/*
 * Models one line item of a catering order: counts for ordered, delivered, cancelled, refunded and
 * printed units, the pieces of its unit price, and the options and package children attached to
 * it. A unit price is built as basePrice plus property, method and package surcharges, and
 * getAmountWithPrivilege then subtracts the discount and coupon amounts. That discounted unit
 * amount feeds setTrueAmount, getCancelAmount and saveDefaultPrice. Several name builders join
 * productName, option text and status markers into display strings. Some results read global
 * state: the subbranch settings, the order table, and the order detail table, where package
 * children are looked up by parent id once the item has a non-zero id.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.JSON;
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
import java.math.MathContext;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single order detail row. Instances sort by id through compareTo, and the class-wide reflection
 * descriptor is passed to the base constructor.
 */
public class OrderDetailData extends CateTableData implements Comparable<OrderDetailData> {
	
	/**
	 * Built once for the class and shared by every instance through the constructor's super call;
	 * the marker annotation keeps this field out of its own metadata.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(OrderDetailData.class);
	
	private long userId;// 用户id
	private long memberId;// 会员id
	private long packageId;// 套餐id
	private long productId;// 商品id
	private long categoryId;// 商品分类id
	private long productMakeId;// 自动制作单
	private long orderId;// 订单id
	private long parentId;// 父项id
	private long cancelReasonId;// 退菜理由的id
	private int isBooking;// 是否预定
	private int productType;// 商品类型
	private int count;// 商品数量
	private int deliverCount;// 送菜数量
	private int cancelCount;// 退菜数量
	/**
	 * Added to by plusRefundCount, and combined with count by getRealRefundCount when the line's
	 * order method is the cancel method.
	 */
	private int refundCount = 0;// 退货数量
	private int remindCount;// 催菜数量
	private int isSelfGift;// 是否独立赠送
	private int isOrderDiscount;// 是否使用整单折扣
	private int isSelfDiscount;// 是否使用本身折扣
	private int isSuperposedDiscount;// 是否与其他折扣叠加
	private int applyCancelCount;// 申请退菜数量
	private int isPackage;// 是否为套餐
	/**
	 * Compared against ORDER_METHOD_CANCEL in getRealCancelCount and getRealRefundCount; with that
	 * value, count is added to the cancelled or refunded count.
	 */
	private int orderMethod = 1;// 订单的点餐方式
	private int saleType = 1;// 销售方式
	/**
	 * Moved only through setPrintCount and the plus/minus helpers, none of which check bounds, so
	 * repeated decrements can drive it below zero.
	 */
	private int printCount = 0;// 打印数量，用于标记当前项打印的次数
	private int status = 1;// 菜品处于的状态
	/**
	 * When this equals PRODUCT_COUPON_TYPE_GIVE, getBaseCoupon returns the whole undiscounted unit
	 * amount, and the method and property price setters store zero instead of their argument.
	 */
	private int couponType = 1;// 优惠方式：1，默认为正常收费。2，为赠送。
	private int discountType = 1;// 折扣方式
	private int recommendType = 1;// 是否为推荐菜品
	private int star = 1;// 星级
	private int makeType = 1;// 制作类型
	private int packageType = 1;// 套餐类型
	/**
	 * Value 1 adds an approximate-weight marker to display names and keeps a zero-priced line from
	 * being labelled as a gift in getTotalOrderName.
	 */
	private int isPickProduct = 0;// 是否为称重点餐商品：0，不是。1，是。
	private int isCooking = 0;// 是否制作
	private int cookingTime;// 烹饪时间
	private int cookingFire;// 烹饪火候
	private int isCooked = 0;// 是否完成制作

	private String moduleKey = "";// 模块key
	private String priceTypeKey = "";// 价格体系key
	private String productName = "";// 商品名
	private String productCode = "";// 商品编码
	private String unit = "";// 单位
	private String weightUnit = "";// 称重单位
	private String propertyText = "";// 属性文本
	private String methodText = "";// 方法文本
	private String remark = "";// 备注
	private String cancelReasonText = "";// 退菜理由
	/**
	 * Holds the JSON snapshot written by saveDefaultPrice, with the keys baseCoupon, baseDiscount,
	 * truePrice and trueAmount.
	 */
	private String defaultPrice = "";// 默认价格信息
	
	private BigDecimal point = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 使用积分
	private BigDecimal cost = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 商品成本价
	private BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 基本价格
	private BigDecimal baseCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 基础赠送金额
	/**
	 * A multiplier where 1 means no discount; getDiscountPrivilege takes (1 - baseDiscount) of the
	 * discount base, so 0.8 removes 20% of that base.
	 */
	private BigDecimal baseDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 基础折扣
	private BigDecimal methodPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 方法添加或者减少价格
	private BigDecimal propertyPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 属性添加或者减少价格
	/**
	 * Created from "0.000", so it starts with a scale of three decimal places.
	 */
	private BigDecimal weight = BrilezoUtilsBigDecimal.getBigDecimal("0.000");// 重量
	private BigDecimal truePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 真实价格
	private BigDecimal trueAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 真实的总价格
	/**
	 * A value above zero makes the name builders append the price per weight unit and the total
	 * weight.
	 */
	private BigDecimal timePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 该项商品当前时价
	/**
	 * Included in getPlusAmountWithoutDiscount for this line; on a package child it is also the
	 * price that the parent's calculatePackagePrice spreads over packageDetailCount.
	 */
	private BigDecimal packagePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 套餐价格
	
	/**
	 * fastjson writes this timestamp, and parses it back, with the given date-time pattern instead
	 * of a numeric epoch value.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp remindLastTime = DEFAULT_TIME;// 上次催菜时间

	@BrilezoNotReflection
	private long chooseId;
	
	@BrilezoNotReflection
	private String packageFirstName = "";// 套餐名，用于列表简单显示和处理套餐显示
	
	@BrilezoNotReflection
	private String mtOrderNumber = "";// 美团订单号
	
	@BrilezoNotReflection
	private BigDecimal baseDiscountTmp = BrilezoUtilsBigDecimal.getBigDecimal("1");// 临时基础折扣
	
	@BrilezoNotReflection
	private BigDecimal baseCouponTmp = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 临时基础赠送

	@BrilezoNotReflection
	private ArrayList<OrderDetailPropertyData> propertyDataList = null;// 属性数据链表
	
	@BrilezoNotReflection
	private ArrayList<OrderDetailMethodData> methodDataList = null;// 方法数据链表
	
	/**
	 * Children of a package line. They are read by calculatePackagePrice, by the surcharge totals,
	 * and by the package name builders while this line's id is still zero.
	 */
	@BrilezoNotReflection
	private CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = null;// 套餐拥有详情数据链表。
	
	/**
	 * When false, the name builders add a "no preparation" marker (免做, or 【免做】 in the bracketed
	 * forms).
	 */
	@BrilezoNotReflection
	private boolean printSplitOrder = true;
	
	@BrilezoNotReflection
	private OrderInfoData orderInfoData;
	
	@BrilezoNotReflection
	private int giveCount = 0;// 非数据库字段
	
	/**
	 * Kept apart from trueAmount; only setTotalAmount and plusTotalAmount change it, and
	 * getProductTotalAmount formats it as text.
	 */
	@BrilezoNotReflection
	private BigDecimal totalAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 总售价。界面显示辅助
	
	@BrilezoNotReflection
	private boolean isSelected = false;// 是否被选中
	
	@BrilezoNotReflection
	private boolean packageReSelect = false;// 是否为重新选择套餐
	
	@BrilezoNotReflection
	private int max = 0;// 允许的最大数量
	
	@BrilezoNotReflection
	private int min = 0;// 允许的最小数量
	
	/**
	 * Used as the divisor in the parent's calculatePackagePrice, so a child whose value is zero
	 * makes that division throw ArithmeticException.
	 */
	@BrilezoNotReflection
	private int packageDetailCount = 1;// 套餐详情单位份数
	
	@BrilezoNotReflection
	private ArrayList<OrderDetailData> detailDatas = null;// 详情数据链表
	
	@BrilezoNotReflection
	private boolean isBackTemp = false;// 是否临时退回
	
	@BrilezoNotReflection
	private String takeOutTitle = "";// 外卖相关标题信息
	
	/**
	 * Its sign decides the suffix text chosen by getCancelCountDetail, and getRefundFeeDetail
	 * formats it as currency.
	 */
	@BrilezoNotReflection
	private BigDecimal refundFeeDetail = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 取消菜品退款详情
	
	@BrilezoNotReflection
	private int cancelCountDetail = 0;// 取消菜品退货详情
	
	/**
	 * All four lists start empty rather than null, so the loops in the calculate, create and name
	 * methods can run on a fresh instance without a null check.
	 */
	public OrderDetailData() {
		super(reflection);
		propertyDataList = new ArrayList<OrderDetailPropertyData>();
    	methodDataList = new ArrayList<OrderDetailMethodData>();
    	orderDetailDatas = new CopyOnWriteArrayList<OrderDetailData>();
		detailDatas = new ArrayList<OrderDetailData>();
    }

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public long getPackageId() {
		return packageId;
	}

	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}

	public void setIsCooked(int isCooked) {
		this.isCooked = isCooked;
	}
	
	public int getIsCooked() {
		return isCooked;
	}
	
	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public long getProductMakeId() {
		return productMakeId;
	}

	public void setProductMakeId(long productMakeId) {
		this.productMakeId = productMakeId;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public void setPoint(BigDecimal point) {
		this.point = point;
	}
	
	public BigDecimal getPoint() {
		return point;
	}
	
	public int getIsBooking() {
		return isBooking;
	}
	
	public void setIsBooking(int isBooking) {
		this.isBooking = isBooking;
	}
	
	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDeliverCount() {
		return deliverCount;
	}

	public void setDeliverCount(int deliverCount) {
		this.deliverCount = deliverCount;
	}

	public int getCancelCount() {
		return cancelCount;
	}

	public void setCancelCount(int cancelCount) {
		this.cancelCount = cancelCount;
	}

	public int getRemindCount() {
		return remindCount;
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	public int getIsSelfGift() {
		return isSelfGift;
	}

	public void setIsSelfGift(int isSelfGift) {
		this.isSelfGift = isSelfGift;
	}

	public int getIsCooking() {
		return isCooking;
	}

	public void setIsCooking(int isCooking) {
		this.isCooking = isCooking;
	}

	public int getCookingTime() {
		return cookingTime;
	}

	public void setCookingTime(int cookingTime) {
		this.cookingTime = cookingTime;
	}

	public int getCookingFire() {
		return cookingFire;
	}

	public void setCookingFire(int cookingFire) {
		this.cookingFire = cookingFire;
	}
	
	public int getIsOrderDiscount() {
		return isOrderDiscount;
	}

	public void setIsOrderDiscount(int isOrderDiscount) {
		this.isOrderDiscount = isOrderDiscount;
	}

	public int getIsSelfDiscount() {
		return isSelfDiscount;
	}

	public void setIsSelfDiscount(int isSelfDiscount) {
		this.isSelfDiscount = isSelfDiscount;
	}

	public int getIsSuperposedDiscount() {
		return isSuperposedDiscount;
	}

	public void setIsSuperposedDiscount(int isSuperposedDiscount) {
		this.isSuperposedDiscount = isSuperposedDiscount;
	}

	public int getApplyCancelCount() {
		return applyCancelCount;
	}

	public void setApplyCancelCount(int applyCancelCount) {
		this.applyCancelCount = applyCancelCount;
	}
	
	public int getIsPackage() {
		return isPackage;
	}

	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}

	public int getOrderMethod() {
		return orderMethod;
	}

	public void setOrderMethod(int orderMethod) {
		this.orderMethod = orderMethod;
	}

	public int getSaleType() {
		return saleType;
	}

	public void setSaleType(int saleType) {
		this.saleType = saleType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public int getDiscountType() {
		return discountType;
	}

	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}

	public int getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(int recommendType) {
		this.recommendType = recommendType;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public int getMakeType() {
		return makeType;
	}

	public void setMakeType(int makeType) {
		this.makeType = makeType;
	}
	
	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getPriceTypeKey() {
		return priceTypeKey;
	}

	public void setPriceTypeKey(String priceTypeKey) {
		this.priceTypeKey = priceTypeKey;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getPropertyText() {
		return propertyText;
	}

	public void setPropertyText(String propertyText) {
		this.propertyText = propertyText;
	}

	public String getMethodText() {
		return methodText;
	}

	public void setMethodText(String methodText) {
		this.methodText = methodText;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public BigDecimal getCost() {
		return cost;
	}

	public void setCost(BigDecimal cost) {
		this.cost = cost;
	}

	public BigDecimal getBasePrice() {
		return basePrice;
	}
	
	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}
	
	/** 赠送的菜品改了属性、做法后仍全免 */
	public BigDecimal getBaseCoupon() {
		// For a gift line the coupon equals base + property + method + package price, so the whole
		// amount is waived. For example, base 20 and property 3 with baseDiscount 1 give a coupon
		// of 23 and a discounted amount of 0, even after options are added.
		return couponType == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE ? getAmountWithoutPrivilege() : baseCoupon;
	}
	
	public void setBaseCoupon(BigDecimal baseCoupon) {
		this.baseCoupon = baseCoupon;
	}
	
	public BigDecimal getBaseDiscount() {
		return baseDiscount;
	}
	
	public void setBaseDiscount(BigDecimal baseDiscount) {
		this.baseDiscount = baseDiscount;
	}
	
	public BigDecimal getMethodPrice() {
		return methodPrice;
	}
	
	public void setMethodPrice(BigDecimal methodPrice) {
		// couponType must already be set when this runs; switching a line to gift afterwards
		// leaves any method surcharge stored earlier in place.
		this.methodPrice = couponType == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : methodPrice;
	}
	
	public BigDecimal getPropertyPrice() {
		return propertyPrice;
	}
	
	public void setPropertyPrice(BigDecimal propertyPrice) {
		// Same ordering rule as setMethodPrice: the surcharge is forced to zero only if the line
		// is already a gift when the value is assigned.
		this.propertyPrice = couponType == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : propertyPrice;
	}
	
	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal weight) {
		this.weight = weight;
	}

	public BigDecimal getTruePrice() {
		return truePrice;
	}
	
	public void setTruePrice(BigDecimal truePrice) {
		this.truePrice = truePrice;
	}
	
	@JSONField(serialize = false)
	public void setMtOrderNumber(String mtOrderNumber) {
		this.mtOrderNumber = mtOrderNumber;
	}
	
	@JSONField(serialize = false)
	public String getMtOrderNumber() {
		return mtOrderNumber;
	}
	
	public BigDecimal getTrueAmount() {
		return trueAmount;
	}
	
	/** 获取退菜金额 */
	@JSONField(serialize = false)
	public BigDecimal getCancelAmount() {
		// Multiplies the discounted unit amount by cancelCount, passed through a string to build
		// the BigDecimal; a unit amount of 12.50 with 2 cancelled gives 25.00.
		return getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(getCancelCount())));
	}
	
	public void setTrueAmount() {
		// Recomputes the stored total from the current prices and count. It has to be called again
		// after either changes, because trueAmount is a field, not a derived value.
		this.trueAmount = getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(getCount())));
	}
	
	public void setTrueAmount(BigDecimal trueAmount) {
		this.trueAmount = trueAmount;
	}
	
	public void plusTrueAmount(BigDecimal amount) {
		// Adds to the stored total without any rounding; a negative amount lowers it.
		this.trueAmount = trueAmount.add(amount);
	}
	
	public Timestamp getRemindLastTime() {
		return remindLastTime;
	}
	
	public void setRemindLastTime(Timestamp remindLastTime) {
		this.remindLastTime = remindLastTime;
	}

	public long getCancelReasonId() {
		return cancelReasonId;
	}

	public void setCancelReasonId(long cancelReasonId) {
		this.cancelReasonId = cancelReasonId;
	}

	public String getCancelReasonText() {
		return cancelReasonText;
	}

	public void setCancelReasonText(String cancelReasonText) {
		this.cancelReasonText = cancelReasonText;
	}
	
	public String getDefaultPrice() {
		return defaultPrice;
	}

	public void setDefaultPrice(String defaultPrice) {
		this.defaultPrice = defaultPrice;
	}

	@JSONField(serialize = false)
	public ArrayList<OrderDetailPropertyData> getPropertyDataList() {
		return propertyDataList;
	}

	@JSONField(serialize = false)
	public void setPropertyDataList(ArrayList<OrderDetailPropertyData> propertyDataList) {
		this.propertyDataList = propertyDataList;
	}

	@JSONField(serialize = false)
	public ArrayList<OrderDetailMethodData> getMethodDataList() {
		return methodDataList;
	}

	@JSONField(serialize = false)
	public void setMethodDataList(ArrayList<OrderDetailMethodData> methodDataList) {
		this.methodDataList = methodDataList;
	}

	public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDatas() {
		return orderDetailDatas;
	}

	public void setOrderDetailDatas(CopyOnWriteArrayList<OrderDetailData> orderDetailDatas) {
		this.orderDetailDatas = orderDetailDatas;
	}

	@JSONField(serialize = false)
	public ArrayList<OrderDetailData> getDetailDatas() {
		return detailDatas;
	}

	@JSONField(serialize = false)
	public void setDetailDatas(ArrayList<OrderDetailData> detailDatas) {
		this.detailDatas = detailDatas;
	}
	
	@JSONField(serialize = false)
	public boolean isBackTemp() {
		return isBackTemp;
	}
	
	@JSONField(serialize = false)
	public void setBackTemp(boolean isBackTemp) {
		this.isBackTemp = isBackTemp;
	}
	@JSONField(serialize = false)
	public boolean isPrintSplitOrder() {
		return printSplitOrder;
	}
	
	@JSONField(serialize = false)
	public void setPrintSplitOrder(boolean printSplitOrder) {
		this.printSplitOrder = printSplitOrder;
	}
	
	/** 获取单位价格 */
	@JSONField(serialize = false)
	public BigDecimal getUnitPrice() {
		return BrilezoUtilsBigDecimal.getBigDecimal("1");
	}
	
	/** 计算属性加价 */
	@JSONField(serialize = false)
	public BigDecimal calculatePropertyPrice() {
		// Sums the plus price of each chosen property, then adds each package child's stored
		// propertyPrice, and passes the total through bigDecimalFloor_2. Options of +2 and +1.5
		// plus one child at 1 give 4.5.
		BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			allPlusPrice = allPlusPrice.add(propertyData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getPropertyPrice());
		}
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}
	
	/** 计算方法加价 */
	@JSONField(serialize = false)
	public BigDecimal calculateMethodPrice() {
		// Same pattern as calculatePropertyPrice, using the chosen methods and each child's stored
		// methodPrice.
		BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		for (OrderDetailMethodData methodData : methodDataList) {
			allPlusPrice = allPlusPrice.add(methodData.getPlusPrice());
		}
		for (OrderDetailData childDetail : orderDetailDatas) {
			allPlusPrice = allPlusPrice.add(childDetail.getMethodPrice());
		}
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
	}

	/** 计算套餐价格 */
	@JSONField(serialize = false)
	public BigDecimal calculatePackagePrice() {
    	BigDecimal allPlusPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    	for (OrderDetailData orderDetailData : orderDetailDatas) {
			// Each child adds packagePrice × count ÷ packageDetailCount. Dividing under DECIMAL64
			// precision means a quotient that never terminates, such as 10 ÷ 3, is rounded instead
			// of throwing. A child at 30 with count 2 and packageDetailCount 3 adds 20.
			allPlusPrice = allPlusPrice.add(orderDetailData.getPackagePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))).divide(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.packageDetailCount)), MathContext.DECIMAL64));
		}
    	
    	return BrilezoUtilsBigDecimal.bigDecimalFloor_2(allPlusPrice);
    }
	
	/** 增加份数 */
	@JSONField(serialize = false)
	public int plusCount() {
		// Pre-increment, so the returned value is the new count.
		return ++count;
	}
	
	/** 增加打印份数 */
	@JSONField(serialize = false)
	public int plusPrintCount() {
		return ++printCount;
	}
	
	/** 增加份数 */
	@JSONField(serialize = false)
	public int plusCount(int count) {
		// Returns the updated count. The argument is not checked, so a negative value lowers the
		// count.
		return this.count += count;
	}
	/** 增加退菜份数 */
	@JSONField(serialize = false)
	public int plusCancelCount(int cancelCount) {
		return this.cancelCount += cancelCount;
	}
	
	/** 申请退菜数量 */
	@JSONField(serialize = false)
	public int plusApplyCancelCount(int applyCancelCount) {
		return this.applyCancelCount += applyCancelCount;
	}
	
	/** 设置选择项id */
	@JSONField(serialize = false)
	public void setChooseId(long chooseId) {
		this.chooseId = chooseId;
	}
	
	/** 获取选择项id */
	@JSONField(serialize = false)
	public long getChooseId() {
		return chooseId;
	}
	
	/** 增加打印份数 */
	@JSONField(serialize = false)
	public int plusPrintCount(int count) {
		this.printCount += count;		
		
		return printCount;
	}
	
	/** 减少份数 */
	@JSONField(serialize = false)
	public int minusCount() {
		// No lower bound is enforced, so decrementing at zero yields -1.
		return --count;
	}
	
	/** 删减打印份数 */
	@JSONField(serialize = false)
	public int minusPrintCount() {
		return --printCount;
	}
	
	/** 删减打印份数 */
	@JSONField(serialize = false)
	public int minusPrintCount(int count) {
		this.printCount -= count;		
		
		return printCount;
	}
	
	/** 删减份数 */
	@JSONField(serialize = false)
	public int minusCount(int amount) {
		// Subtracts without a bound check and returns the new count; minusCount(3) on a count of 2
		// returns -1.
		count -= amount;
		
		return count;
	}
	
	/** 获取套餐首商品名 */
	@JSONField(serialize = false)
	public String getPackageFirstName() {
		return packageFirstName;
	}

	/** 设置套餐首商品名 */
	@JSONField(serialize = false)
	public void setPackageFirstName(String packageFirstName) {
		this.packageFirstName = packageFirstName;
	}
	
	/** 无优惠金额 */
	@JSONField(serialize = false)
	public BigDecimal getAmountWithoutPrivilege() {
		// The unit amount before any discount or coupon: base price plus property, method and
		// package surcharges, for example 20 + 3 + 2 + 0 = 25.
		return basePrice.add(getPlusAmountWithoutDiscount());
	}
	
	/** 产品折扣折扣基本金额 */
	@JSONField(serialize = false)
	public BigDecimal getProductDiscountBaseAmount() {
		BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		String productDiscountBase;
		// With no order id the subbranch setting decides which price parts are discountable.
		// Otherwise the order row is looked up, and the code falls back to the same setting when
		// that row is not found.
		if (orderId == 0) {
			productDiscountBase = CateSerializableManager.getInstance().getCurSubbranchSettingData().getProductDiscountBase();
		} else {
			OrderInfoData curOrder = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(orderId);
			if (curOrder == null) {
				productDiscountBase = CateSerializableManager.getInstance().getCurSubbranchSettingData().getProductDiscountBase();
			} else {
				productDiscountBase = curOrder.getProductDiscountBase();
			}
		}
		// 每一位对应：0，基本价格；1，属性加价；2，方法加价
		char[] chars = productDiscountBase.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '1' ){
				switch (i) {
				case 0:
					amount = amount.add(basePrice);
					break;
				case 1:
					amount = amount.add(propertyPrice);
					break;
				case 2:
					amount = amount.add(methodPrice);
					break;
				}
			}
		}
		
		return amount;
	}
	
	/** 获取不包含折扣的加价 */
	@JSONField(serialize = false)
	public BigDecimal getPlusAmountWithoutDiscount() {
		// The package price is counted here as well, so getAmountWithoutPrivilege includes it even
		// though the discount base never does.
		return propertyPrice.add(methodPrice).add(packagePrice);
	}
	
	/** 赠送金额 */
	@JSONField(serialize = false)
	public BigDecimal getCouponPrivilege() {
		return getBaseCoupon();
	}
	
	/** 折扣金额 */
	@JSONField(serialize = false)
	public BigDecimal getDiscountPrivilege() {
		// A discount base of 50 with baseDiscount 0.9 gives 50 × 0.1 = 5; with the default
		// baseDiscount of 1 the result is 0.
		return getProductDiscountBaseAmount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(baseDiscount));
	}
	
	/** 有优惠金额 */
	@JSONField(serialize = false)
	public BigDecimal getAmountWithPrivilege() {
		// The undiscounted unit amount minus discount and coupon, passed through
		// bigDecimalFloor_2. With 25 undiscounted, 5 discount and 0 coupon the result is 20.
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(getAmountWithoutPrivilege().subtract(getPrivilege()));
	}
	
	/** 获取优惠金额 */
	@JSONField(serialize = false)
	public BigDecimal getPrivilege() {
		// Discount plus coupon; for a gift line the coupon alone already equals the undiscounted
		// amount.
		return getDiscountPrivilege().add(getCouponPrivilege());
	}
	
	/** 获取所有名字 */
	@JSONField(serialize = false)
	public String getTotalOrderTrueName() {
		StringBuilder dishName = new StringBuilder();
		// 叫起
		if (getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP) {
			dishName.append("叫起");
		}
		
		// 免做
		if (!isPrintSplitOrder()) {
			dishName.append("免做");
		}
		
		// 优惠 - 送
		return getTotalOrderName(dishName);
	}
	
	/** 获取所有名字 */
	@JSONField(serialize = false)
	public String getSplitOrderTrueName() {
		StringBuilder dishName = new StringBuilder();
		// 叫起
		if (getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP) {
			// Unlike getTotalOrderTrueName, this builder adds only the hang-up marker and never
			// the no-preparation or gift markers.
			dishName.append("叫起");
		}
		
		return getSplitOrderName(dishName);
	}

	/** 获取所有名字 */
	@JSONField(serialize = false)
	private String getTotalOrderName(StringBuilder dishName) {
		// 优惠 - 送
		if (getAmountWithPrivilege().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0 && getIsPickProduct() == 0 && getProductType() != ApplicationConfig.PRODUCT_TYPE_MORE_METHOD) {
			if (dishName.toString().trim().isEmpty()) {
				dishName.append("送");
			} else {
				dishName.append(",送");
			}
		}
		
		return getSplitOrderName(dishName);
	}

	/** 获取所有名字 */
	@JSONField(serialize = false)
	private String getSplitOrderName(StringBuilder dishName) {
		// 标记用方括号括起
		if (!dishName.toString().trim().isEmpty()) {
			// Markers are bracketed only when present. With productName "Fish", markers "叫起",
			// methodText "spicy" and an empty propertyText, the result is "Fish[叫起](spicy)". The
			// stored text fields are used here, not the option lists.
			dishName.insert(0, "[").append("]");
		}
		String methodAndPropertyText = getMethodAndPropertyText(methodText, propertyText);
		if (methodAndPropertyText.isEmpty()) {
			return dishName.insert(0, productName).toString().trim();
		}
		return dishName.insert(0, productName).append("(").append(methodAndPropertyText).append(")").toString().trim();
	}
	
	/** 创建属性文本 */
	@JSONField(serialize = false)
	public String createPropertyText() {
		// Null entries and entries with a null chosen name are skipped, and the trailing comma is
		// removed, so the names "Large" and "Hot" give "Large,Hot" and an empty list gives "".
		StringBuilder propertyText = new StringBuilder();
		for (OrderDetailPropertyData propertyData : propertyDataList) {
			if (propertyData != null && propertyData.getChooseName() != null) {
				propertyText.append(propertyData.getChooseName()).append(",");
			}
		}
		if (propertyText.length() > 0) {
			propertyText.deleteCharAt(propertyText.length() - 1);
		}
		propertyText.trimToSize();
		
		return propertyText.toString();
	}
	
	/** 创建方法文本 */
	@JSONField(serialize = false)
	public String createMethodText() {
		// Built the same way as createPropertyText, from the chosen names in methodDataList.
		StringBuilder methodText = new StringBuilder();
		for (OrderDetailMethodData methodData : methodDataList) {
			if (methodData != null && methodData.getChooseName() != null) {
				methodText.append(methodData.getChooseName()).append(",");
			}
		}
		if (methodText.length() > 0) {
			methodText.deleteCharAt(methodText.length() - 1);
		}
		methodText.trimToSize();
		
		return methodText.toString();
	}
	
	/** 获取属性和方法名 */
	@JSONField(serialize = false)
	public String getPropertyMethodName() {
		StringBuilder allName = new StringBuilder();
		
		// 属于套餐
		if (packageId != 0) {
			// A non-zero packageId marks the line as part of a package, so the package's first
			// name is put in front in 【】 brackets.
			allName.append(String.format("【%s】", getPackageFirstName()));
		}
		
		String finalName;
		// Here the option text is rebuilt from the current lists, whereas getAllName reads the
		// stored methodText and propertyText fields.
		if (propertyDataList.size() <= 0 && methodDataList.size() <= 0) {
			finalName = productName;
		} else {
			finalName = String.format("%s\n(%s)", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}
		allName.append(finalName);
		// 优惠 - 赠
		if (getCouponType() == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
			allName.append(" 【送】");
		}
		// 叫起
		if (getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP) {
			allName.append(" 【叫】");
		}
		// 免做
		if (!isPrintSplitOrder()) {
			allName.append(" 【免做】");
		}
		if (getIsPackage() == ProductData.TRUE) {
			allName.append(" 【套】");
		}
		if (getProductType() == ApplicationConfig.PRODUCT_TYPE_TEMP_PRICE) {
			allName.append(" 【临】");
		}
		// BigDecimal.compareTo returns 1 only when the time price is above zero; the price and
		// total weight are formatted to two decimals next to the weight unit.
		if (getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(getTimePrice()), getWeightUnit(), BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		// 称重
		if (getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		// 备注
		if (getRemark() != null && !getRemark().isEmpty()) {
			allName.append(String.format("【备注:%s】", getRemark()));
		}
		return allName.toString();
	}
	
	/** 获取属性和方法名 */
	@JSONField(serialize = false)
	public String getNamePropertyMethod() {
		String finalName;
		// Produces "name:options", for example "Fish:spicy,Large", or the bare product name when
		// both option lists are empty.
		if (propertyDataList.size() <= 0 && methodDataList.size() <= 0) {
			finalName = productName;
		} else {
			finalName = String.format("%s:%s", productName, getMethodAndPropertyText(createMethodText(), createPropertyText()));
		}
		return finalName;
	}
	
	/** 获取属性和方法名 */
	@JSONField(serialize = false)
	public String getPropertyMethodNameA() {
		StringBuilder allName = new StringBuilder();
		
		allName.append(getPropertyMethodName());
		
		allName.append("song");

		return allName.toString();
	}
	
	/** 获取商品名和数量 */
	@JSONField(serialize = false)
	public String getPackageName() {
		// Produces text such as "Fish x 2" from the product name and the current count.
		return String.format("%s x %d", productName, count);
	}
	
	/** 获取商品数据 */
	@JSONField(serialize = false)
	public ProductData getProductData() {
		// Looks the product up in the cached data by productId on each call; nothing is stored on
		// this object.
		return CateSerializableManager.getInstance().findProductData(productId);
	}
	
    @JSONField(serialize = false)
    @Override
    public OrderDetailData clone() throws CloneNotSupportedException {
        // The clone gets its own property, method and package lists, so options chosen on one
        // line leave the other alone.
        OrderDetailData data = (OrderDetailData) super.clone();
        data.propertyDataList = new ArrayList<OrderDetailPropertyData>(propertyDataList);
        data.methodDataList = new ArrayList<OrderDetailMethodData>(methodDataList);
        data.orderDetailDatas = new CopyOnWriteArrayList<OrderDetailData>();
        // Each package child is copied through this same method, so nested children get fresh
        // lists at every level. The new property and method lists hold the same element objects as
        // the source lists.
        for (OrderDetailData detail : orderDetailDatas) {
            data.orderDetailDatas.add(detail.clone());
        }
        return data;
    }
    
    /** 获取方法和属性文本产物 */
    @JSONField(serialize = false)
    public static String getMethodAndPropertyText(String methodText, String propertyText) {
    	// Method text comes first and a comma joins the two parts only when both are non-empty.
    	// ("", "Large") gives "Large", ("Spicy", "Large") gives "Spicy,Large", and ("Spicy", "")
    	// gives "Spicy". Neither argument may be null, because isEmpty is called on both.
    	if (methodText.isEmpty()) {
			methodText = propertyText;
    	} else if (!propertyText.isEmpty()) {
    		methodText = String.format("%s,%s", methodText, propertyText);
    	}
    	
    	return methodText;
    }
    
    /** 获取订单数据信息 */
    @JSONField(serialize = false)
    public OrderInfoData getOrderInfoData() {
    	return orderInfoData;
    }
    
    /** 设置订单数据信息 */
    @JSONField(serialize = false)
    public void setOrderInfoData(OrderInfoData orderInfoData) {
    	this.orderInfoData = orderInfoData;
    }
    
    /** 获取赠送数量 */
    @JSONField(serialize = false)
    public int getGiveCount() {
        return giveCount;
    }

    /** 设置赠送数量 */
    @JSONField(serialize = false)
    public void setGiveCount(int giveCount) {
        this.giveCount = giveCount;
    }
	
    /** 获取叫起菜品名 */
	public String getSplitOrderCallName() {
		StringBuilder dishName = new StringBuilder();
		// The "call up" marker (起菜) is never empty, so this name is always bracketed, as in
		// "Fish[起菜](spicy)".
		dishName.append("起菜");
		return getSplitOrderName(dishName);
	}

	/** 增加送菜数量 */
	public void plusDeliverCount(int addCount) {
		this.deliverCount += addCount;
		// The status switches to complete only when deliveries match count exactly; overshooting
		// count leaves the status as it was.
		if (deliverCount == count) {
			status = ApplicationConfig.ORDER_DETAIL_STATUS_COMPLETE;
		}
	}
	
	/** 设置总售价 */
	public void setTotalAmount(BigDecimal totalAmount) {
		this.totalAmount = totalAmount;
	}
	
	/** 获取商品总售价 */
	public String getProductTotalAmount() {
		return BrilezoUtilsBigDecimal.bigDecimal2String_2(totalAmount);
	}
	
	/** 获取商品总售价 */
	public BigDecimal getTotalAmount() {
		return totalAmount;
	}
	
	/** 增加总售价 */
	public void plusTotalAmount(BigDecimal amount) {
		totalAmount = totalAmount.add(amount);
	}
	
	/** 获取真正的退菜数量 */
	@JSONField(serialize = false)
	public int getRealCancelCount() {
		// With the cancel order method the count itself is added: count 2 and cancelCount 1 give
		// 3; otherwise only cancelCount is returned.
		return orderMethod == ApplicationConfig.ORDER_METHOD_CANCEL ? count + cancelCount : cancelCount;
	}
	
	/** 是否被选中 */
	@JSONField(serialize = false)
	public boolean isSelected() {
		return isSelected;
	}
	
	/** 设置是否选中 */
	@JSONField(serialize = false)
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	/** 设置临时折扣 */
	@JSONField(serialize = false)
	public void setBaseDiscountTmp(BigDecimal baseDiscountTmp) {
		this.baseDiscountTmp = baseDiscountTmp;
	}
	
	/** 获取临时折扣 */
	@JSONField(serialize = false)
	public BigDecimal getBaseDiscountTmp() {
		return baseDiscountTmp;
	}
	
	/** 设置临时赠送 */
	@JSONField(serialize = false)
	public void setBaseCouponTmp(BigDecimal baseCouponTmp) {
		this.baseCouponTmp = baseCouponTmp;
	}
	
	/** 获取临时赠送 */
	@JSONField(serialize = false)
	public BigDecimal getBaseCouponTmp() {
		return baseCouponTmp;
	}
	
	/** 设置打印份数 */
	public void setPrintCount(int printCount) {
		this.printCount = printCount;
	}
	
	/** 获取打印份数 */
	public int getPrintCount() {
		return printCount;
	}
	/** 获取商品是否为称重商品 */
	public int getIsPickProduct() {
		return isPickProduct;
	}

	/** 设置商品是否为称重商品 */
	public void setIsPickProduct(int isPickProduct) {
		this.isPickProduct = isPickProduct;
	}
	
	/** 获取所有名字 */
	@JSONField(serialize = false)
	public String getAllName() {
		StringBuilder allName = new StringBuilder();
		
		String finalName;
		// Both stored text fields must be empty to show the bare name; otherwise they are joined
		// with the method text first.
		if (getMethodText().toString().isEmpty() && getPropertyText().toString().isEmpty()) {
			finalName = productName;
		} else {
			String methodAndPropertyText = getMethodAndPropertyText(getMethodText(), getPropertyText());
			// A trailing comma is trimmed and any literal "null" text is removed before the
			// options are wrapped in parentheses on a new line.
			if (methodAndPropertyText.endsWith(",")) {
				methodAndPropertyText = methodAndPropertyText.substring(0, methodAndPropertyText.length() - 1);
			}
			finalName = String.format("%s\n(%s)", productName, methodAndPropertyText.replace("null", ""));
		}
		allName.append(finalName);
		
		// 优惠 - 赠
		if (getCouponType() == ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE) {
			allName.append(" 【送】");
		}
		// 叫起
		if (getStatus() == ApplicationConfig.ORDER_DETAIL_STATUS_HANG_UP) {
			allName.append(" 【叫】");
		}
		// 免做
		if (!isPrintSplitOrder()) {
			allName.append(" 【免做】");
		}
		
		if (getIsPackage() == ProductData.TRUE) {
			StringBuilder packageDetail = new StringBuilder();
			// An id of zero uses the in-memory children; any other id reads the child rows stored
			// under this id as their parent id from the order detail table.
			if (getId() == 0) {
				for (OrderDetailData packageOrderDetailData : getOrderDetailDatas()) {
					if (packageOrderDetailData != null) {
						packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
					}
				}
			} else {
				for (OrderDetailData packageOrderDetailData : CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByParentId(getId())) {
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			if (packageDetail.toString().endsWith(",")) {
				packageDetail.deleteCharAt(packageDetail.length() - 1);
			}
			// When the child list text is longer than 20 characters, a line break is inserted at
			// index 20 to wrap it.
			allName.append(String.format(" 【套】\n(%s)", packageDetail.length() > 20 ? packageDetail.insert(20, "\n") : packageDetail));
		}
		
		if (getTimePrice().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			allName.append(String.format("【%s元/%s】【共%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(getTimePrice()), getWeightUnit(), BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}
		// 称重
		if (getIsPickProduct() == 1) {
			allName.append(String.format("【约%s%s】", BrilezoUtilsBigDecimal.bigDecimal2String_2(getWeight()), getWeightUnit()));
		}

		return allName.toString();
	}
	
	/** 获取套餐详情名 */
	@JSONField(serialize = false)
	public String getPackageDetailName() {
		StringBuilder packageDetail = new StringBuilder();
		
		if (getIsPackage() == ProductData.TRUE) {
			if (getId() == 0) {
				for (OrderDetailData packageOrderDetailData : getOrderDetailDatas()) {
					if (packageOrderDetailData != null) {
						packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
					}
				}
			} else {
				for (OrderDetailData packageOrderDetailData : CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByParentId(getId())) {
					packageDetail.append(String.format("%sx%d,", packageOrderDetailData.getProductName(), packageOrderDetailData.getCount()));
				}
			}
			if (packageDetail.toString().endsWith(",")) {
				packageDetail.deleteCharAt(packageDetail.length() - 1);
			}
		}
		// If no child names were collected, which includes every line that is not a package, the
		// result is only the name with the package marker and no parentheses.
		return packageDetail.toString().isEmpty() ? String.format(" %s【套】", getProductName()) : String.format(" %s【套】\n(%s)", getProductName(), packageDetail);
	}
	
	/** 减少申请退菜份数 */
	public void minusApplyCancelCount() {
		applyCancelCount--;
	}
	
	/** 增加申请退菜份数 */
	public void plusApplyCancelCount() {
		applyCancelCount++;
	}
	
	/** 是否重新选择套餐 */
	public boolean isPackageReSelect() {
		return packageReSelect;
	}
	
	/** 设置是否重新选择套餐 */
	public void setPackageReSelect(boolean packageReSelect) {
		this.packageReSelect = packageReSelect;
	}
	
	/** 获取菜品允许的最大数量 */
	public int getMax() {
		return max;
	}
	
	/** 设置菜品允许的最大数量 */
	public void setMax(int max) {
		this.max = max;
	}
	
	/** 获取菜品允许的最小数量 */
	public int getMin() {
		return min;
	}
	
	/** 设置菜品允许的最小数量 */
	public void setMin(int min) {
		this.min = min;
	}
	
	/** 获取套餐份数 */
	public int getPackageDetailCount() {
		return packageDetailCount;
	}
	
	/** 设置套餐份数 */
	public void setPackageDetailCount(int packageDetailCount) {
		this.packageDetailCount = packageDetailCount;
	}
	
	/** 设置当前商品时价 */
	public void setTimePrice(BigDecimal timePrice) {
		this.timePrice = timePrice;
	}
	
	/** 获取当前商品时价 */
	public BigDecimal getTimePrice() {
		return timePrice;
	}
	
	/** 设置退货数量 */
	public void setRefundCount(int refundCount) {
		this.refundCount = refundCount;
	}
	
	/** 获取退货数量 */
	public int getRefundCount() {
		return refundCount;
	}
	
	/** 增加退货数量 */
	public void plusRefundCount(int count) {
		this.refundCount += count;
	}
	
	/** 减少送菜数量 */
	@JSONField(serialize = false)
	public void minusDeliverCount(int minusCount) {
		deliverCount -= minusCount;
		// Any shortfall below count puts the line back into the in-progress status, even if it was
		// complete before.
		if (deliverCount < count) {
			status = ApplicationConfig.ORDER_DETAIL_STATUS_HAND_MAKING;
		}
	}
	
	/** 设置套餐价格 */
	public void setPackagePrice(BigDecimal packagePrice) {
		this.packagePrice = packagePrice;
	}
	
	/** 获取套餐价格 */
	public BigDecimal getPackagePrice() {
		return packagePrice;
	}

	@Override
	public int compareTo(OrderDetailData another) {
		if (another == this) {
            return 0;
        }
		
		// The difference of the two ids decides the order, so the line with the lower id comes
		// first when sorted.
		long id = another.getId() - getId();
		if (id > 0) {
			return -1;
		}
		
		return 1;
	}
	
	/** 保存默认价格 */
	public void saveDefaultPrice() {
		String defaultPrice = getDefaultPrice();
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		// Takes a snapshot with each value formatted to two decimals. truePrice is the discounted
		// unit amount and trueAmount is that amount × count, but neither field of this object is
		// updated here.
		hashMap.put("baseCoupon", BrilezoUtilsBigDecimal.bigDecimal2String_2(getBaseCoupon()));
		hashMap.put("baseDiscount", BrilezoUtilsBigDecimal.bigDecimal2String_2(getBaseDiscount()));
		hashMap.put("truePrice", BrilezoUtilsBigDecimal.bigDecimal2String_2(getAmountWithPrivilege()));
		hashMap.put("trueAmount", BrilezoUtilsBigDecimal.bigDecimal2String_2(getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(getCount())))));
		defaultPrice = JSON.toJSONString(hashMap);
		// Stores an empty string instead of null if the serializer returns null.
		setDefaultPrice(defaultPrice != null ? defaultPrice : "");
	}
	

	/** 获取真正的退货数量 */
	public int getRealRefundCount() {
		// Mirrors getRealCancelCount for refunds: with the cancel order method, count 1 and
		// refundCount 2 give 3.
		return orderMethod == ApplicationConfig.ORDER_METHOD_CANCEL ? count + refundCount : refundCount;
	}
	
	/** 设置外卖相关标题信息 */
	public void setTakeOutTitle(String takeOutTitle) {
		this.takeOutTitle = takeOutTitle;
	}
	
	/** 获取外卖相关标题信息 */
	public String getTakeOutTitle() {
		return takeOutTitle;
	}
	
	/** 设置退款详情 */
	@JSONField(serialize = false)
	public void setRefundFeeDetail(BigDecimal refundFeeDetail) {
		this.refundFeeDetail = refundFeeDetail;
	}
	
	/** 获取退款详情 */
	@JSONField(serialize = false)
	public String getRefundFeeDetail() {
		// The value is formatted to two decimals after a yuan sign, for example "￥10.00".
		return String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(refundFeeDetail));
	}
	
	/** 设置退货数量详情 */
	@JSONField(serialize = false)
	public void setCancelCountDetail(int cancelCountDetail) {
		this.cancelCountDetail = cancelCountDetail;
	}
	
	/** 获取退货数量详情 */
	@JSONField(serialize = false)
	public String getCancelCountDetail() {
		// A refund above zero labels the count as returned and refunded (退货退款), so 2 with a refund
		// of 10 gives "2 (退货退款)"; otherwise the count is labelled return only (仅退货).
		if (refundFeeDetail.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			return String.format("%s (退货退款)", cancelCountDetail);
		}
		return String.format("%s (仅退货)", cancelCountDetail);
	}
}
