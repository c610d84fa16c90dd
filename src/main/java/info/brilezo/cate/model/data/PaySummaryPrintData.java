/*
 * One summary row whose count and amount can grow after construction through plusCount and
 * plusAmount.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付方式汇总打印的一行：支付方式名称、笔数、金额
 */
public class PaySummaryPrintData implements Serializable {

	private String name;// 支付方式
	private int count;// 笔数
	private BigDecimal amount;// 金额

	public PaySummaryPrintData(String name, int count, BigDecimal amount) {
		this.name = name;
		this.count = count;
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void plusCount(int count) {
		this.count += count;
	}

	/**
	 * add returns a new BigDecimal, so the field is reassigned; a null amount, from the
	 * constructor or as the argument, throws NullPointerException here.
	 */
	public void plusAmount(BigDecimal amount) {
		this.amount = this.amount.add(amount);
	}

}
