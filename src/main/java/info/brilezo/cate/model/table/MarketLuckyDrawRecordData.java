/*
 * Records one draw in a lucky-draw activity: the activity id, a win flag, a product id and name,
 * and a status code, all stored without validation.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class MarketLuckyDrawRecordData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MarketLuckyDrawRecordData.class);

	private long activityId;
	/**
	 * The win flag is an int rather than a boolean, so any integer is accepted, and this class
	 * attaches no meaning to particular values.
	 */
	private int isWin;
	private long productId;
	/**
	 * The product name is held on the record beside productId, so it can be read without a product
	 * lookup.
	 */
	private String productName = "";
	private int status;

	public MarketLuckyDrawRecordData() {
		super(reflection);
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public int getIsWin() {
		return isWin;
	}

	public void setIsWin(int isWin) {
		this.isWin = isWin;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
