/*
 * Plain serializable card or coupon description, not a CateTableData row, holding amounts,
 * discount, minimum spend, a stacking flag and gift and product limits. Money fields are
 * BigDecimal and start at the shared zero constant, which is harmless to share because BigDecimal
 * is immutable. Setters store references unchecked, so a null amount passed in stays null.
 */
package info.brilezo.cate.model.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class CardInfoData implements Serializable {

	private String title = "";// 卡券标题
	/**
	 * Shares the BrilezoUtilsBigDecimal zero instance; replace it through the setter rather than
	 * expecting a per-object value.
	 */
	private BigDecimal cashAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 代金券金额
	/**
	 * Defaults to 1, while CouponData.discount starts at 0 and CheckoutData.curDiscount at 100, so
	 * check which scale a caller expects before copying values between these classes.
	 */
	private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("1");// 折扣
	private BigDecimal limitLeastCost = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 最低消费
	/**
	 * Default 0, which by the rule above is not 1 and so means not stackable.
	 */
	private int limitSuperposed;// 可否叠加：1 可叠加
	/**
	 * Kept as raw JSON text; this class never parses it, and an empty string is the default.
	 */
	private String giftProductList = "";// 赠送商品id（JSON）

	private String cardType = "";
	private long couponRelationId;
	/**
	 * limitProduct is also a raw string, stored and returned as given with no parsing.
	 */
	private String limitProduct = "";
	private long memberId;

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public long getCouponRelationId() {
		return couponRelationId;
	}

	public void setCouponRelationId(long couponRelationId) {
		this.couponRelationId = couponRelationId;
	}

	public String getLimitProduct() {
		return limitProduct;
	}

	public void setLimitProduct(String limitProduct) {
		this.limitProduct = limitProduct;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public BigDecimal getCashAmount() {
		return cashAmount;
	}

	public void setCashAmount(BigDecimal cashAmount) {
		this.cashAmount = cashAmount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getLimitLeastCost() {
		return limitLeastCost;
	}

	public void setLimitLeastCost(BigDecimal limitLeastCost) {
		this.limitLeastCost = limitLeastCost;
	}

	public int getLimitSuperposed() {
		return limitSuperposed;
	}

	public void setLimitSuperposed(int limitSuperposed) {
		this.limitSuperposed = limitSuperposed;
	}

	public String getGiftProductList() {
		return giftProductList;
	}

	public void setGiftProductList(String giftProductList) {
		this.giftProductList = giftProductList;
	}

}
