/*
 * Holds one amount line tied to a trade id as CateTableData: an amount, a cash type, a member id,
 * a module key and a pay type. plusAmount lets callers build up the amount step by step rather
 * than setting the total once.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class OrderTradeDetailData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderTradeDetailData.class);

	private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int cashType;
	private long memberId;
	private String moduleKey = "";
	private String payType = "";
	private long tradeId;

	public OrderTradeDetailData() {
		super(reflection);
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getCashType() {
		return cashType;
	}

	public void setCashType(int cashType) {
		this.cashType = cashType;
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

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	/**
	 * BigDecimal is immutable, so the sum is reassigned; the result keeps the larger scale, e.g.
	 * 12.50 plus 3.5 gives 16.00. A null value, or an amount earlier set to null, makes add throw
	 * NullPointerException.
	 */
	public void plusAmount(BigDecimal value) {
		this.amount = this.amount.add(value);
	}

}
