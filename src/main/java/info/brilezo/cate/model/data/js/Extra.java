/*
 * Describes an extra with a type code, a reduce_fee amount, order ids and a day sequence, and can
 * nest further Extra entries through extras, forming a tree.
 */
package info.brilezo.cate.model.data.js;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Extra implements Serializable {

	private String daySeq = "";
	/**
	 * Each instance starts with its own empty list, so a recursive walk stops at leaves without a
	 * null check; a list holding an ancestor would make such a walk endless.
	 */
	private ArrayList<Extra> extras = new ArrayList<>();
	private long orderId;
	private String orderIdView = "";
	private BigDecimal reduce_fee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private int type;

	public String getDaySeq() {
		return daySeq;
	}

	public void setDaySeq(String daySeq) {
		this.daySeq = daySeq;
	}

	public ArrayList<Extra> getExtras() {
		return extras;
	}

	public void setExtras(ArrayList<Extra> extras) {
		this.extras = extras;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getOrderIdView() {
		return orderIdView;
	}

	public void setOrderIdView(String orderIdView) {
		this.orderIdView = orderIdView;
	}

	public BigDecimal getReduce_fee() {
		return reduce_fee;
	}

	public void setReduce_fee(BigDecimal reduce_fee) {
		this.reduce_fee = reduce_fee;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
