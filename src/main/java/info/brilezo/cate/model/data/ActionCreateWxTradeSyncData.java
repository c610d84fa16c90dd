/*
 * Serializable entry holding one long orderId, which reads 0 until set.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionCreateWxTradeSyncData implements Serializable {

	private long orderId;

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

}
