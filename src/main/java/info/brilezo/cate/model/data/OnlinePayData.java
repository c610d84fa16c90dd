/*
 * Serializable request describing one online payment: module key, order id, trade id, username, a
 * pay type string and a payment total string. Strings start empty and ids start at zero.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class OnlinePayData implements Serializable {

	private String moduleKey = "";
	private long orderId;
	private String payType = "";
	private long tradeId;
	private String username = "";
	/**
	 * The amount is kept as text, and nothing here parses or validates it.
	 */
	private String wxPayTotal = "";

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getWxPayTotal() {
		return wxPayTotal;
	}

	public void setWxPayTotal(String wxPayTotal) {
		this.wxPayTotal = wxPayTotal;
	}

}
