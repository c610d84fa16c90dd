/*
 * Holds a base cash total, a gift cash total and a payList string; nothing here combines the two
 * totals, so any grand total is computed by callers.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class RechargeDetial implements Serializable {

	private BigDecimal baseCashTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal giftCashTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * payList is plain text, not a collection; its format is decided by whoever fills it.
	 */
	private String payList = "";

	public BigDecimal getBaseCashTotal() {
		return baseCashTotal;
	}

	public void setBaseCashTotal(BigDecimal baseCashTotal) {
		this.baseCashTotal = baseCashTotal;
	}

	public BigDecimal getGiftCashTotal() {
		return giftCashTotal;
	}

	public void setGiftCashTotal(BigDecimal giftCashTotal) {
		this.giftCashTotal = giftCashTotal;
	}

	public String getPayList() {
		return payList;
	}

	public void setPayList(String payList) {
		this.payList = payList;
	}

}
