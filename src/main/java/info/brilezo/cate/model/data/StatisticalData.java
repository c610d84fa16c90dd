/*
 * Holds a count plus coupon, order and trade totals; each total starts at the shared zero constant
 * and count at 0, and the setters overwrite rather than add, so any accumulation is up to the
 * caller.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class StatisticalData implements Serializable {

	/**
	 * count is an int set on its own; nothing here ties it to how many amounts went into the
	 * totals.
	 */
	private int count;
	private BigDecimal couponTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal orderTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal tradeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getCouponTotal() {
		return couponTotal;
	}

	public void setCouponTotal(BigDecimal couponTotal) {
		this.couponTotal = couponTotal;
	}

	public BigDecimal getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(BigDecimal orderTotal) {
		this.orderTotal = orderTotal;
	}

	public BigDecimal getTradeTotal() {
		return tradeTotal;
	}

	public void setTradeTotal(BigDecimal tradeTotal) {
		this.tradeTotal = tradeTotal;
	}

}
