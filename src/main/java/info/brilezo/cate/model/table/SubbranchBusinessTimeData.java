/*
 * Holds one named time range per row, with start and end kept as strings, plus a module key and an
 * int type, on top of CateTableData. Instances sort by start time and then by the inherited id, so
 * sorted collections get a stable order.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class SubbranchBusinessTimeData extends CateTableData implements Comparable<SubbranchBusinessTimeData> {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(SubbranchBusinessTimeData.class);

	private String endTime = "";
	private String moduleKey = "";
	private String name = "";
	private String startTime = "";
	private int type;

	public SubbranchBusinessTimeData() {
		super(reflection);
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** 按开始时间（HH:mm）先后 */
	@Override
	public int compareTo(SubbranchBusinessTimeData another) {
		if (another == this) {
			return 0;
		}
		// Plain String order, so times must be zero-padded: "09:30" sorts before "10:00", but
		// "9:30" sorts after "10:00" because '9' > '1'. A null startTime from setStartTime(null)
		// makes this throw NullPointerException.
		int result = startTime.compareTo(another.getStartTime());
		return result != 0 ? result : Long.compare(getId(), another.getId());
	}

}
