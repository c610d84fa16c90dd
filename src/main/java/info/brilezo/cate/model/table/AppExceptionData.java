/*
 * Table row that pairs an exception text with package, version and build strings. All six fields
 * start as "", and each setter stores its argument unchecked, so a null passed in is what the
 * getter later returns. The shared reflection descriptor is built once per class and handed to
 * CateTableData by the constructor.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class AppExceptionData extends CateTableData {

	/**
	 * One descriptor for the whole class, created at class load from AppExceptionData.class and
	 * reused by every row.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(AppExceptionData.class);

	private String buildData = "";
	private String buildVersion = "";
	private String exceptionDetail = "";
	private String packageName = "";
	/**
	 * versionCode is held as a String, not a number, so nothing in this class can order two rows
	 * by version.
	 */
	private String versionCode = "";
	private String versionName = "";

	public AppExceptionData() {
		super(reflection);
	}

	public String getBuildData() {
		return buildData;
	}

	public void setBuildData(String buildData) {
		this.buildData = buildData;
	}

	public String getBuildVersion() {
		return buildVersion;
	}

	public void setBuildVersion(String buildVersion) {
		this.buildVersion = buildVersion;
	}

	public String getExceptionDetail() {
		return exceptionDetail;
	}

	public void setExceptionDetail(String exceptionDetail) {
		this.exceptionDetail = exceptionDetail;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
