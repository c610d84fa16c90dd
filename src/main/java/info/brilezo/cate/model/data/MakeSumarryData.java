/*
 * Accumulates a count and an amount for one make id and name. Callers add to the totals with
 * plusCount and plusAmount instead of overwriting them.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 交班时按出品区域（制作部门）汇总的数量和金额，以 JSON 保存在班次的 makeSumarryDetail
 */
public class MakeSumarryData implements Serializable {

	private long makeId;// 出品区域id
	private String makeName = "";// 出品区域名称
	private int count;// 数量
	/**
	 * Starting at BIG_DECIMAL_ZERO lets plusAmount add straight away, without first checking for
	 * null.
	 */
	private BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;// 金额

	public long getMakeId() {
		return makeId;
	}

	public void setMakeId(long makeId) {
		this.makeId = makeId;
	}

	public String getMakeName() {
		return makeName;
	}

	public void setMakeName(String makeName) {
		this.makeName = makeName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	/**
	 * Adds to the running total, so 3 then 2 gives 5. Plain int arithmetic wraps around on
	 * overflow.
	 */
	public void plusCount(int count) {
		this.count += count;
	}

	/**
	 * BigDecimal is immutable, so the result of add must be stored back. A null argument, or a
	 * null amount stored through setAmount, throws NullPointerException.
	 */
	public void plusAmount(BigDecimal amount) {
		this.amount = this.amount.add(amount);
	}

}
