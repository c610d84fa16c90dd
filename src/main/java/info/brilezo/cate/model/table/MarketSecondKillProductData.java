/*
 * Describes one product offered in a second-kill activity: its kill and original prices, a start
 * and end time, the stock, two counters and an is-use flag. Prices are exact BigDecimal values
 * that start at zero, and both times start at DEFAULT_TIME. Nothing in this class orders the two
 * times, checks stock against the counters or compares killPrice with originPrice. Any such rule
 * belongs to the callers.
 */
package info.brilezo.cate.model.table;

import com.alibaba.fastjson.annotation.JSONField;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;
import java.sql.Timestamp;

public class MarketSecondKillProductData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MarketSecondKillProductData.class);

	private long activityId;
	/**
	 * Both timestamps use the same fastjson pattern, so they serialize to the second and come back
	 * from JSON in that text form.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp endTime = CateTableData.DEFAULT_TIME;
	/**
	 * getNum, stock and verifiedNum are independent ints. The setters overwrite them, so a caller
	 * that wants to increment one must read it, add, and write it back.
	 */
	private int getNum;
	/**
	 * isUse is an int flag, and no value is interpreted here.
	 */
	private int isUse;
	private BigDecimal killPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal originPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long productId;
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp startTime = CateTableData.DEFAULT_TIME;
	private int stock;
	private int verifiedNum;

	public MarketSecondKillProductData() {
		super(reflection);
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}

	public int getGetNum() {
		return getNum;
	}

	public void setGetNum(int getNum) {
		this.getNum = getNum;
	}

	public int getIsUse() {
		return isUse;
	}

	public void setIsUse(int isUse) {
		this.isUse = isUse;
	}

	public BigDecimal getKillPrice() {
		return killPrice;
	}

	public void setKillPrice(BigDecimal killPrice) {
		this.killPrice = killPrice;
	}

	public BigDecimal getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(BigDecimal originPrice) {
		this.originPrice = originPrice;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp startTime) {
		this.startTime = startTime;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getVerifiedNum() {
		return verifiedNum;
	}

	public void setVerifiedNum(int verifiedNum) {
		this.verifiedNum = verifiedNum;
	}

}
