/*
 * Stores a lucky-draw activity's name and an integer status code. This class gives the status
 * values no meaning; it only stores them and returns them.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MarketLuckyDrawActivityData extends CateTableData {

	/**
	 * Shared per-class descriptor, passed to the CateTableData constructor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MarketLuckyDrawActivityData.class);

	private String activityName = "";
	/**
	 * No range is enforced, so any int passes through the setter.
	 */
	private int status;

	public MarketLuckyDrawActivityData() {
		super(reflection);
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
