/*
 * Holds an error code and message; errCode starts at 0 and errMsg empty, so an untouched instance
 * carries no message.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class SocketDetailData implements Serializable {

	private int errCode;
	private String errMsg = "";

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

}
