/*
 * Records one second-kill entry: an activity id and a killId, an order id, kill and original
 * prices, a product name, a verify flag, a verify time and a status code. Each field has a
 * non-null default and the setters accept anything. A record that has never been verified
 * therefore keeps isVerify at 0 and verifyTime at DEFAULT_TIME.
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

public class MarketSecondKillRecordData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(MarketSecondKillRecordData.class);

	private long activityId;
	private int isVerify;
	/**
	 * killId is a plain long; this class enforces no link to any other record.
	 */
	private long killId;
	/**
	 * The prices are stored on the record itself, so they do not follow later changes to any
	 * product's prices.
	 */
	private BigDecimal killPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private long orderId;
	private BigDecimal originPrice = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String productName = "";
	private int status;
	/**
	 * Serialized by fastjson with the same to-the-second pattern as the other timestamps in these
	 * records.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp verifyTime = CateTableData.DEFAULT_TIME;

	public MarketSecondKillRecordData() {
		super(reflection);
	}

	public long getActivityId() {
		return activityId;
	}

	public void setActivityId(long activityId) {
		this.activityId = activityId;
	}

	public int getIsVerify() {
		return isVerify;
	}

	public void setIsVerify(int isVerify) {
		this.isVerify = isVerify;
	}

	public long getKillId() {
		return killId;
	}

	public void setKillId(long killId) {
		this.killId = killId;
	}

	public BigDecimal getKillPrice() {
		return killPrice;
	}

	public void setKillPrice(BigDecimal killPrice) {
		this.killPrice = killPrice;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public BigDecimal getOriginPrice() {
		return originPrice;
	}

	public void setOriginPrice(BigDecimal originPrice) {
		this.originPrice = originPrice;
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

	public Timestamp getVerifyTime() {
		return verifyTime;
	}

	public void setVerifyTime(Timestamp verifyTime) {
		this.verifyTime = verifyTime;
	}

}
