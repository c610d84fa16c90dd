/*
 * Serializable holder for the new-version details the update server returns, filled and read only
 * through plain getters and setters. String fields start as empty strings and the two int fields
 * start at 0, so an object nobody has filled still reads as having no apkName and no version.
 */
package info.brilezo.cate.update;

import java.io.Serializable;

/**
 * 更新服务器返回的新版本信息，apkName 为空表示没有新版本
 */
public class UpdateProgramData implements Serializable {

	/**
	 * Starts empty, but the setter stores whatever it is given, null included, so a check for "no
	 * new version" may need to handle both.
	 */
	private String apkName = "";
	private String versionName = "";
	private int versionCode;
	private String description = "";
	private int updateLevel;
	private String downloadUrl = "";

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getUpdateLevel() {
		return updateLevel;
	}

	public void setUpdateLevel(int updateLevel) {
		this.updateLevel = updateLevel;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
