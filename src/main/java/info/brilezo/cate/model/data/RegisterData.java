/*
 * Groups registration fields: a device key, a register code, an app id and secret, and an error
 * code.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class RegisterData implements Serializable {

	private String appId = "";
	private String appSecret = "";
	private String deviceUniqueKey = "";
	/**
	 * errCode defaults to 0 until set.
	 */
	private int errCode;
	private String registerCode = "";

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getDeviceUniqueKey() {
		return deviceUniqueKey;
	}

	/**
	 * Only setDeviceUniqueKey and setRegisterCode return this, so new
	 * RegisterData().setDeviceUniqueKey(k).setRegisterCode(c) chains, while the other setters
	 * return void and end a chain.
	 */
	public RegisterData setDeviceUniqueKey(String deviceUniqueKey) {
		this.deviceUniqueKey = deviceUniqueKey;
		return this;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getRegisterCode() {
		return registerCode;
	}

	public RegisterData setRegisterCode(String registerCode) {
		this.registerCode = registerCode;
		return this;
	}

}
