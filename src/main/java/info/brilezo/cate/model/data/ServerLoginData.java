/*
 * Collects the login fields app id, secret, app type, device uuid and version name; every setter
 * returns this, so an instance can be built in one chained expression.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ServerLoginData implements Serializable {

	private String appId = "";
	private String appSecret = "";
	private String appType = "";
	private String deviceUuid = "";
	private String versionName = "";

	public String getAppId() {
		return appId;
	}

	/**
	 * Example: new ServerLoginData().setAppId(id).setAppSecret(secret).setVersionName(v); fields
	 * left out stay empty strings, not null.
	 */
	public ServerLoginData setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public ServerLoginData setAppSecret(String appSecret) {
		this.appSecret = appSecret;
		return this;
	}

	public String getAppType() {
		return appType;
	}

	public ServerLoginData setAppType(String appType) {
		this.appType = appType;
		return this;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public ServerLoginData setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
		return this;
	}

	public String getVersionName() {
		return versionName;
	}

	public ServerLoginData setVersionName(String versionName) {
		this.versionName = versionName;
		return this;
	}

}
