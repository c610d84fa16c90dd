/*
 * Table row for one credit entry, holding an amount, the credit user and branch ids, a linked
 * trade, an int isPay flag, a record type and a payment type string. compareTo orders rows newest
 * first, using creation time from CateTableData and then id.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class CreditRecordData extends CateTableData implements Comparable<CreditRecordData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(CreditRecordData.class);

	/**
	 * Starts at the shared zero; the sign of the amount is whatever the caller sets, with no check
	 * here.
	 */
	private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long creditUserId;
	/**
	 * isPay and recordType are plain ints starting at 0 with no range check.
	 */
	private int isPay;
	private String payType = "";
	private int recordType;
	private long subbranchId;
	private long tradeId;

	public CreditRecordData() {
		super(reflection);
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public long getCreditUserId() {
		return creditUserId;
	}

	public void setCreditUserId(long creditUserId) {
		this.creditUserId = creditUserId;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

	public long getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(long subbranchId) {
		this.subbranchId = subbranchId;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	/** 新记录在前 */
	@Override
	public int compareTo(CreditRecordData another) {
		if (another == this) {
			return 0;
		}
		int result = another.getCreateTime().compareTo(getCreateTime());
		return result != 0 ? result : Long.compare(another.getId(), getId());
	}

}
