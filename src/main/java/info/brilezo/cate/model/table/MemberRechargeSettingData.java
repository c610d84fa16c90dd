/*
 * Holds one recharge tier for a member level: the base cash to pay, the gift cash granted, and a
 * discount. All are exact BigDecimal values that start at zero. Nothing here calculates with these
 * values; toString renders the tier as a short label.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class MemberRechargeSettingData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberRechargeSettingData.class);

	private BigDecimal baseCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal discount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal giftCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long memberLevelId;

	public MemberRechargeSettingData() {
		super(reflection);
	}

	public BigDecimal getBaseCash() {
		return baseCash;
	}

	public void setBaseCash(BigDecimal baseCash) {
		this.baseCash = baseCash;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getGiftCash() {
		return giftCash;
	}

	public void setGiftCash(BigDecimal giftCash) {
		this.giftCash = giftCash;
	}

	public long getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(long memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	/**
	 * %s uses BigDecimal.toString, so a base of 100 and a gift of 20 give 充100送20, while values
	 * with a scale of two give 充100.00送20.00.
	 */
	@Override
	public String toString() {
		return String.format("充%s送%s", baseCash, giftCash);
	}

}
