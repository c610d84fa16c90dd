/*
 * Serializable carrier for a repeat print of an OrderTradeData, holding an ip string alongside the
 * trade and reporting through succeed and message. Strings start empty, the trade starts null and
 * succeed starts false, so the instance reads as failed until set.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderTradeData;
import java.io.Serializable;

public class ActionEatinFirstPrintAgain implements Serializable {

	private String ip = "";
	private String message = "";
	private OrderTradeData orderTradeData;
	private boolean succeed;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public boolean isSucceed() {
		return succeed;
	}

	public void setSucceed(boolean succeed) {
		this.succeed = succeed;
	}

}
