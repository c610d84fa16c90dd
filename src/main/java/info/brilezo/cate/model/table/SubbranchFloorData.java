/*
 * Holds one row with a floor name, a device id and an int sort key. Rows order by sort key and
 * then by the inherited id, so floors with equal sort numbers still get a fixed, repeatable order.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class SubbranchFloorData extends CateTableData implements Comparable<SubbranchFloorData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchFloorData.class);

	private long deviceId;
	private String floorName = "";
	private int sort;

	public SubbranchFloorData() {
		super(reflection);
	}

	public long getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/** 按排序号，相同按id */
	@Override
	public int compareTo(SubbranchFloorData another) {
		if (another == this) {
			return 0;
		}
		// Integer.compare and Long.compare avoid the overflow a subtraction could hit; sort 2
		// against 5 gives -1, and equal sorts with ids 9 and 4 give 1.
		return sort != another.getSort() ? Integer.compare(sort, another.getSort()) : Long.compare(getId(), another.getId());
	}

}
