/*
 * Holds one discount rule tied to a member level: a discount value, a minimum cost and a realised
 * discount amount. All are exact BigDecimal values that start at BIG_DECIMAL_ZERO. Nothing here
 * applies the rule; the class only stores the values and returns them.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class MarketDiscountData extends CateTableData {

	/**
	 * One descriptor per class, handed to CateTableData on every construction.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MarketDiscountData.class);

	private BigDecimal discount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal limitLeastCost = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Stays 0 until set; the class does not check it against any existing level.
	 */
	private long memberLevelId;
	private BigDecimal realDiscountAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public MarketDiscountData() {
		super(reflection);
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

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public BigDecimal getRealDiscountAmount() {
		return realDiscountAmount;
	}

	public void setRealDiscountAmount(BigDecimal realDiscountAmount) {
		this.realDiscountAmount = realDiscountAmount;
	}

}
