/*
 * Carries master data values: an int limit version code plus the master type, master version code
 * and subbranch id as strings, each string defaulting to empty rather than null.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionGetMasterData implements Serializable {

	private int limitVersionCode;
	private String masterType = "";
	/**
	 * Kept as a String while limitVersionCode is an int, so comparing the two needs a conversion
	 * by the caller.
	 */
	private String masterVersionCode = "";
	private String subbranchId = "";

	public int getLimitVersionCode() {
		return limitVersionCode;
	}

	public void setLimitVersionCode(int limitVersionCode) {
		this.limitVersionCode = limitVersionCode;
	}

	public String getMasterType() {
		return masterType;
	}

	public void setMasterType(String masterType) {
		this.masterType = masterType;
	}

	public String getMasterVersionCode() {
		return masterVersionCode;
	}

	public void setMasterVersionCode(String masterVersionCode) {
		this.masterVersionCode = masterVersionCode;
	}

	public String getSubbranchId() {
		return subbranchId;
	}

	public void setSubbranchId(String subbranchId) {
		this.subbranchId = subbranchId;
	}

}
