/*
 * Serializable result holding a message, a success flag and an int code named what.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class CallBackResult implements Serializable {

	private String message = "";
	private boolean success;
	/**
	 * Zero until setWhat is called; nothing here limits its range.
	 */
	private int what;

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

	public int getWhat() {
		return what;
	}

	public void setWhat(int what) {
		this.what = what;
	}

}
