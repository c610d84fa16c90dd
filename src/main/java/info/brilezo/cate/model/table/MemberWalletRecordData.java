/*
 * Records one wallet movement with base, gift and paid cash amounts, an integer source type and a
 * trade id. Records sort by creation time, then by id. The ordering reads getCreateTime and getId
 * from CateTableData, so both must be filled in before a list is sorted.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class MemberWalletRecordData extends CateTableData implements Comparable<MemberWalletRecordData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MemberWalletRecordData.class);

	private BigDecimal baseCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int fromType;
	private BigDecimal giftCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal payCash = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long tradeId;

	public MemberWalletRecordData() {
		super(reflection);
	}

	public BigDecimal getBaseCash() {
		return baseCash;
	}

	public void setBaseCash(BigDecimal baseCash) {
		this.baseCash = baseCash;
	}

	public int getFromType() {
		return fromType;
	}

	public void setFromType(int fromType) {
		this.fromType = fromType;
	}

	public BigDecimal getGiftCash() {
		return giftCash;
	}

	public void setGiftCash(BigDecimal giftCash) {
		this.giftCash = giftCash;
	}

	public BigDecimal getPayCash() {
		return payCash;
	}

	public void setPayCash(BigDecimal payCash) {
		this.payCash = payCash;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	/** 新记录在前 */
	@Override
	public int compareTo(MemberWalletRecordData another) {
		if (another == this) {
			return 0;
		}
		// The arguments are reversed so that later times sort first, and equal times fall back to
		// the larger id first. Example: two records with the same createTime and ids 5 and 7 give
		// Long.compare(7, 5) = 1 for the id-5 record, so id 7 sorts ahead.
		int result = another.getCreateTime().compareTo(getCreateTime());
		return result != 0 ? result : Long.compare(another.getId(), getId());
	}

}
