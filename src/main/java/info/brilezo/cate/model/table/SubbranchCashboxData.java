/*
 * Holds one row pairing a device IP string with a user id, defaulting to empty and zero. The
 * static class reflection is built once at class initialization and passed to the CateTableData
 * constructor by every instance.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class SubbranchCashboxData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchCashboxData.class);

	private String deviceIp = "";
	private long userId;

	public SubbranchCashboxData() {
		super(reflection);
	}

	public String getDeviceIp() {
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp) {
		this.deviceIp = deviceIp;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
