/*
 * Table row for a coupon: type, amounts, discount, validity times as strings, usage limits and
 * gift products. Plain fields mirror stored values, while the five fields marked
 * @BrilezoNotReflection hold working state: a parsed gift list, branch limits, display text for
 * use times, a selection flag and a per-order use count. The list fields start as empty lists and
 * their getters return the live lists, so callers fill them in place. Setters store values as
 * given, so nulls and out-of-range numbers pass straight through.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CouponData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(CouponData.class);

	private String cardType = "";
	/**
	 * Shares the immutable zero constant until a real amount is set.
	 */
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Start and expire times are strings, "" by default, and are never parsed or compared here.
	 */
	private String couponExpireTime = "";
	private String couponStartTime = "";
	private int couponType;
	/**
	 * Defaults to 0 here, while CardInfoData's discount starts at 1; a row whose discount was
	 * never set reads as 0.
	 */
	private BigDecimal discount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Raw string form of the gifts; giftList holds GiftProduct objects, and this class does
	 * nothing to keep the two in step.
	 */
	private String giftProductList = "";
	private int isThrow;
	private BigDecimal limitLeastCost = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String limitProduct = "";
	/**
	 * Plain int, 0 by default, with no check that it is 0 or 1.
	 */
	private int limitSuperposed;
	private String limitUseTime = "";
	private String moduleKey = "";
	private String systemType = "";
	private String title = "";
	/**
	 * Empty on a new row and filled by callers through the live list from getGiftList.
	 */
	@BrilezoNotReflection
	private ArrayList<GiftProduct> giftList = new ArrayList<>();
	@BrilezoNotReflection
	private List<String> limitSubbranch = new ArrayList<>();
	@BrilezoNotReflection
	private ArrayList<String> limitUseTimeText = new ArrayList<>();
	/**
	 * UI-style flag, false by default; it is not one of the plain fields.
	 */
	@BrilezoNotReflection
	private boolean selected;
	/**
	 * Starts at 0 for every new row and is never changed here except through setUseCount, so it
	 * resets whenever a fresh row is built.
	 */
	@BrilezoNotReflection
	private int useCount;// 本单已使用次数

	public CouponData() {
		super(reflection);
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public String getCouponExpireTime() {
		return couponExpireTime;
	}

	public void setCouponExpireTime(String couponExpireTime) {
		this.couponExpireTime = couponExpireTime;
	}

	public String getCouponStartTime() {
		return couponStartTime;
	}

	public void setCouponStartTime(String couponStartTime) {
		this.couponStartTime = couponStartTime;
	}

	public int getCouponType() {
		return couponType;
	}

	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public String getGiftProductList() {
		return giftProductList;
	}

	public void setGiftProductList(String giftProductList) {
		this.giftProductList = giftProductList;
	}

	public int getIsThrow() {
		return isThrow;
	}

	public void setIsThrow(int isThrow) {
		this.isThrow = isThrow;
	}

	public BigDecimal getLimitLeastCost() {
		return limitLeastCost;
	}

	public void setLimitLeastCost(BigDecimal limitLeastCost) {
		this.limitLeastCost = limitLeastCost;
	}

	public String getLimitProduct() {
		return limitProduct;
	}

	public void setLimitProduct(String limitProduct) {
		this.limitProduct = limitProduct;
	}

	public int getLimitSuperposed() {
		return limitSuperposed;
	}

	public void setLimitSuperposed(int limitSuperposed) {
		this.limitSuperposed = limitSuperposed;
	}

	public String getLimitUseTime() {
		return limitUseTime;
	}

	public void setLimitUseTime(String limitUseTime) {
		this.limitUseTime = limitUseTime;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getSystemType() {
		return systemType;
	}

	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUseCount() {
		return useCount;
	}

	public void setUseCount(int useCount) {
		this.useCount = useCount;
	}

	public ArrayList<GiftProduct> getGiftList() {
		return giftList;
	}

	public void setGiftList(ArrayList<GiftProduct> giftList) {
		this.giftList = giftList;
	}

	public List<String> getLimitSubbranch() {
		return limitSubbranch;
	}

	public void setLimitSubbranch(List<String> limitSubbranch) {
		this.limitSubbranch = limitSubbranch;
	}

	public ArrayList<String> getLimitUseTimeText() {
		return limitUseTimeText;
	}

	public void setLimitUseTimeText(ArrayList<String> limitUseTimeText) {
		this.limitUseTimeText = limitUseTimeText;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
