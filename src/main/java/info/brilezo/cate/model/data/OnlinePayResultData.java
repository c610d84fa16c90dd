/*
 * Serializable result of an online payment. It echoes the module key, trade id and username, and
 * adds an error code and message.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class OnlinePayResultData implements Serializable {

	/**
	 * An int here, unlike the string errCode in BaseActionData, so values move between the two
	 * only through conversion. Zero until set.
	 */
	private int errCode;
	private String errMsg = "";
	private String moduleKey = "";
	private long tradeId;
	private String username = "";

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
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
