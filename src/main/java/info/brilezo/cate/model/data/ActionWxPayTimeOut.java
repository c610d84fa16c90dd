/*
 * Serializable record of a trade id, username, ip, message and success flag, with no logic beyond
 * plain getters and setters. The three strings start empty rather than null, so they can be read
 * without a null check until a setter is handed null. The setters store whatever they receive.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionWxPayTimeOut implements Serializable {

	private String ip = "";
	private String message = "";
	/**
	 * False until setSuccess is called.
	 */
	private boolean success;
	private long tradeId;
	private String username = "";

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

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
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

}
