/*
 * Models a product row: pricing, stock and cooking settings, package groups, sellable modules and
 * properties. It also has three client-only lookup maps kept out of the reflection descriptor and
 * out of JSON output. createOrderDetailPropertyData fills the property map from properties.
 * createOrderDetailPackage fills the two package maps from groupList, looking up each member
 * product through CateSerializableManager. Both clear their maps first, so they can be rerun after
 * the product changes, and the static getRealPrice derives a sale price from the three price
 * fields.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductData extends CateTableData implements Comparable<ProductData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ProductData.class);

	private String barCode = "";
	private BigDecimal baseCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * The discount defaults to 1, a multiplier that leaves the base price unchanged in
	 * getRealPrice. The coupon defaults to 0, so a new product's computed price equals its base
	 * price.
	 */
	private BigDecimal baseDiscount = BrilezoUtilsBigDecimal.getBigDecimal("1");
	private BigDecimal basePrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long categoryId;
	private String code = "";
	private int cookingFire;
	private int cookingTime;
	private String introduction = "";
	private int isCirculation;
	private int isCooking;
	private int isPackage;
	private int isStock;
	private String name = "";
	private String offerTime = "";
	private String productVideoUrl = "";
	private String pyCode = "";
	private BigDecimal realPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int saleNum;
	private String shelfLife = "";
	private int status;
	private int stockNum;
	private String thumbnail = "";
	private int type;
	private int videoVersionCode;
	private BigDecimal weightPer = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String weightUnit = "";
	private List<PackageGroupData> groupList = new ArrayList<>();// 套餐组
	private List<String> moduleList = new ArrayList<>();// 可售模块
	private List<ProductPropertyData> properties = new ArrayList<>();// 属性

	//---------------------------------Client params----------------------------------------
	/** 属性选项id -> 点单属性 */
	@BrilezoNotReflection
	private HashMap<Long, OrderDetailPropertyData> orderDetailPropertyDataMap = new HashMap<>();
	/** 套餐详情id -> 套餐子项模板 */
	@BrilezoNotReflection
	private HashMap<Long, OrderDetailData> packageOrderDetailMap = new HashMap<>();
	/** 固定套餐组id -> 默认子项 */
	@BrilezoNotReflection
	private HashMap<Long, ArrayList<OrderDetailData>> defaultPackageOrderDetailsMap = new HashMap<>();

	public ProductData() {
		super(reflection);
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public BigDecimal getBaseCoupon() {
		return baseCoupon;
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

	public BigDecimal getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(BigDecimal basePrice) {
		this.basePrice = basePrice;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCookingFire() {
		return cookingFire;
	}

	public void setCookingFire(int cookingFire) {
		this.cookingFire = cookingFire;
	}

	public int getCookingTime() {
		return cookingTime;
	}

	public void setCookingTime(int cookingTime) {
		this.cookingTime = cookingTime;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getIsCirculation() {
		return isCirculation;
	}

	public void setIsCirculation(int isCirculation) {
		this.isCirculation = isCirculation;
	}

	public int getIsCooking() {
		return isCooking;
	}

	public void setIsCooking(int isCooking) {
		this.isCooking = isCooking;
	}

	public int getIsPackage() {
		return isPackage;
	}

	public void setIsPackage(int isPackage) {
		this.isPackage = isPackage;
	}

	public int getIsStock() {
		return isStock;
	}

	public void setIsStock(int isStock) {
		this.isStock = isStock;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOfferTime() {
		return offerTime;
	}

	public void setOfferTime(String offerTime) {
		this.offerTime = offerTime;
	}

	public String getProductVideoUrl() {
		return productVideoUrl;
	}

	public void setProductVideoUrl(String productVideoUrl) {
		this.productVideoUrl = productVideoUrl;
	}

	public String getPyCode() {
		return pyCode;
	}

	public void setPyCode(String pyCode) {
		this.pyCode = pyCode;
	}

	public BigDecimal getRealPrice() {
		return realPrice;
	}

	public void setRealPrice(BigDecimal realPrice) {
		this.realPrice = realPrice;
	}

	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public String getShelfLife() {
		return shelfLife;
	}

	public void setShelfLife(String shelfLife) {
		this.shelfLife = shelfLife;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStockNum() {
		return stockNum;
	}

	public void setStockNum(int stockNum) {
		this.stockNum = stockNum;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideoVersionCode() {
		return videoVersionCode;
	}

	public void setVideoVersionCode(int videoVersionCode) {
		this.videoVersionCode = videoVersionCode;
	}

	public BigDecimal getWeightPer() {
		return weightPer;
	}

	public void setWeightPer(BigDecimal weightPer) {
		this.weightPer = weightPer;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * Excluded from fastjson output, so this derived map never appears in the product's JSON. The
	 * map is returned directly, so changes made through it change this product's own state.
	 */
	@JSONField(serialize = false)
	public HashMap<Long, ArrayList<OrderDetailData>> getDefaultPackageOrderDetailsMap() {
		return defaultPackageOrderDetailsMap;
	}

	public List<PackageGroupData> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<PackageGroupData> groupList) {
		this.groupList = groupList;
	}

	public List<String> getModuleList() {
		return moduleList;
	}

	public void setModuleList(List<String> moduleList) {
		this.moduleList = moduleList;
	}

	/**
	 * Also excluded from serialization; entries are keyed by package detail id and filled only by
	 * createOrderDetailPackage.
	 */
	@JSONField(serialize = false)
	public HashMap<Long, OrderDetailData> getPackageOrderDetailMap() {
		return packageOrderDetailMap;
	}

	public List<ProductPropertyData> getProperties() {
		return properties;
	}

	public void setProperties(List<ProductPropertyData> properties) {
		this.properties = properties;
	}

	/** 按id先后 */
	@Override
	public int compareTo(ProductData another) {
		// Orders by id alone, so two distinct objects with the same id compare as equal.
		return another == this ? 0 : Long.compare(getId(), another.getId());
	}

	/**
	 * 创建套餐子项模板：每个套餐详情按其商品生成一个点单项（价格为套餐加价），固定组的子项即默认子项。
	 * 需在所有商品创建属性数据后调用。
	 */
	public void createOrderDetailPackage() {
		// Both maps are cleared first so a rerun leaves no entries from groups or details removed
		// since the last call. A product that is no longer a package also ends with empty maps.
		packageOrderDetailMap.clear();
		defaultPackageOrderDetailsMap.clear();
		// Only a product whose isPackage equals CateTableData.TRUE builds templates, and a null
		// groupList counts as having no groups.
		if (isPackage != CateTableData.TRUE || groupList == null) {
			return;
		}
		for (PackageGroupData groupData : groupList) {
			// Each group gets a fresh list, stored even when empty. Every group of a package
			// therefore has a map entry, and a non-fixed group maps to an empty list.
			ArrayList<OrderDetailData> defaultDatas = new ArrayList<>();
			if (groupData.getDetailList() != null) {
				for (PackageDetailData detailData : groupData.getDetailList()) {
					// The member product comes from the shared CateSerializableManager. A detail
					// whose product cannot be found yields no template and is left out of the
					// group's defaults.
					ProductData productData = CateSerializableManager.getInstance().findProductData(detailData.getProductId());
					if (productData == null) {
						continue;
					}
					OrderDetailData orderDetailData = new OrderDetailData();
					// The choose id is the package detail id, the same key used in
					// packageOrderDetailMap, and the package id is this product's own id, linking
					// the template back to its package.
					orderDetailData.setChooseId(detailData.getId());
					orderDetailData.setPackageId(getId());
					orderDetailData.setProductId(productData.getId());
					orderDetailData.setCategoryId(productData.getCategoryId());
					orderDetailData.setProductName(productData.getName());
					orderDetailData.setProductCode(productData.getCode());
					orderDetailData.setProductType(productData.getType());
					orderDetailData.setWeightUnit(productData.getWeightUnit());
					// Count and package price come from the package detail, not the member
					// product, so the member's own base price plays no part in the template.
					orderDetailData.setCount(detailData.getCount());
					orderDetailData.setPackagePrice(detailData.getPackagePrice());
					// A detail id seen twice, even across different groups, keeps only the later
					// template.
					packageOrderDetailMap.put(detailData.getId(), orderDetailData);
					// In a fixed group the same OrderDetailData object is both the map template
					// and a default entry, so changing one changes the other. Example: a fixed
					// group with details 11 and 12 ends with templates keyed 11 and 12 and a
					// default list holding those same two objects.
					if (groupData.getType() == ApplicationConfig.PACKAGE_GROUP_TYPE_FIXED) {
						defaultDatas.add(orderDetailData);
					}
				}
			}
			// If two groups share an id, the later group's list replaces the earlier one.
			defaultPackageOrderDetailsMap.put(groupData.getId(), defaultDatas);
		}
	}

	/** 由商品属性创建点单属性，按选项id保存 */
	public void createOrderDetailPropertyData() {
		// Cleared first so options removed since the last call leave no stale entries.
		orderDetailPropertyDataMap.clear();
		if (properties == null) {
			return;
		}
		for (ProductPropertyData propertyData : properties) {
			// A property with a null choose list adds nothing. One with an empty list adds nothing
			// either, because the inner loop never runs.
			if (propertyData.getChooseList() == null) {
				continue;
			}
			for (ProductPropertyChooseData chooseData : propertyData.getChooseList()) {
				OrderDetailPropertyData orderDetailPropertyData = new OrderDetailPropertyData();
				// Each entry copies the property name together with the option's name and plus
				// price. A later lookup by option id then yields both names and the price without
				// going back to the property list.
				orderDetailPropertyData.setPropertyName(propertyData.getName());
				orderDetailPropertyData.setChooseName(chooseData.getChooseName());
				orderDetailPropertyData.setPlusPrice(chooseData.getPlusPrice());
				// Keyed by option id alone, so if two properties share an option id the later
				// property's entry wins.
				orderDetailPropertyDataMap.put(chooseData.getChooseId(), orderDetailPropertyData);
			}
		}
	}

	/** 按属性选项id取点单属性，没有为 null */
	public OrderDetailPropertyData findOrderDetailPropertyData(long chooseId) {
		// Reflects the last createOrderDetailPropertyData call, so it returns null for every id
		// until that method has run.
		return orderDetailPropertyDataMap.get(chooseId);
	}

	/** 商品实际售价：基本价格 × 折扣 - 优惠，保留两位小数（向下取） */
	public static BigDecimal getRealPrice(ProductData productData) {
		// Example: base price 12.99, discount 0.9 and coupon 0 give 11.691, which becomes 11.69.
		// This method neither reads nor stores the realPrice field, so callers who want the result
		// kept must pass it to setRealPrice.
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(
				productData.getBasePrice().multiply(productData.getBaseDiscount()).subtract(productData.getBaseCoupon()));
	}

}
