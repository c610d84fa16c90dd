/*
 * Serializable pairing of an order id with a lock timestamp.
 */
package info.brilezo.cate.model.data;

import com.alibaba.fastjson.annotation.JSONField;
import java.io.Serializable;
import java.sql.Timestamp;

public class OrderLockTime implements Serializable {

	/**
	 * fastjson writes and reads this field as year-month-day hour:minute:second text instead of a
	 * millisecond number. Seconds are the finest unit kept, so any fraction is lost on a round
	 * trip. Null until set.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp lockTime;
	private long orderId;

	public Timestamp getLockTime() {
		return lockTime;
	}

	public void setLockTime(Timestamp lockTime) {
		this.lockTime = lockTime;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

}
