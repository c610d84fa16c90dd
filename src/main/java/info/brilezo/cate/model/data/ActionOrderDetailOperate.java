/*
 * Wraps one OrderDetailData with a message and a success flag. The detail is null until set, the
 * message starts empty and success starts false, so an unfilled instance reads as not successful.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import java.io.Serializable;

public class ActionOrderDetailOperate implements Serializable {

	private String message = "";
	private OrderDetailData orderDetailData;
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public OrderDetailData getOrderDetailData() {
		return orderDetailData;
	}

	public void setOrderDetailData(OrderDetailData orderDetailData) {
		this.orderDetailData = orderDetailData;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
