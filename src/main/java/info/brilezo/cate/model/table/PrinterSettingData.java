/*
 * Holds one printer-setting row as a CateTableData entity built around the class-wide reflection
 * descriptor. deviceId and templateId are long values defaulting to 0. floorIdList is kept as one
 * string rather than a list, and isPublic is stored as an int rather than a boolean.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class PrinterSettingData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(PrinterSettingData.class);

	private long deviceId;
	/**
	 * Stored as a single string and never parsed here, so any splitting into ids happens in the
	 * code that reads it. An unset value is "" rather than null.
	 */
	private String floorIdList = "";
	private int isPublic;
	private String settingName = "";
	private long templateId;
	private String typeName = "";

	public PrinterSettingData() {
		super(reflection);
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getFloorIdList() {
		return floorIdList;
	}

	public void setFloorIdList(String floorIdList) {
		this.floorIdList = floorIdList;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public String getSettingName() {
		return settingName;
	}

	public void setSettingName(String settingName) {
		this.settingName = settingName;
	}

	public long getTemplateId() {
		return templateId;
	}

	public void setTemplateId(long templateId) {
		this.templateId = templateId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
