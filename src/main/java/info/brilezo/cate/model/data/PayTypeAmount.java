/*
 * Accumulates a count and an amount for one type label; amount starts at the shared zero and count
 * at 0, so plusAmount and plusCount work on a fresh instance without setup.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class PayTypeAmount implements Serializable {

	private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int count;
	private String type = "";

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void plusAmount(BigDecimal value) {
		this.amount = this.amount.add(value);
	}

	/**
	 * int addition wraps silently past Integer.MAX_VALUE.
	 */
	public void plusCount(int value) {
		this.count += value;
	}

}
