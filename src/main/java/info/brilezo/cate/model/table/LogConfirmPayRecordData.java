/*
 * Records one pay confirmation: the order and trade ids it belongs to, the amount and pay type, a
 * user id and name, and the confirm time. Every field starts from a non-null default: an empty
 * string, BIG_DECIMAL_ZERO, DEFAULT_TIME, or 0 for ids. The setters store whatever they are given
 * without checks.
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

public class LogConfirmPayRecordData extends CateTableData {

	/**
	 * Parsed once for the class and passed to CateTableData by the constructor, so all instances
	 * share one descriptor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(LogConfirmPayRecordData.class);

	/**
	 * fastjson writes and parses this timestamp in the given to-the-second pattern instead of its
	 * default form.
	 */
	@JSONField(format = "yyyy-MM-dd HH:mm:ss")
	private Timestamp confirmTime = CateTableData.DEFAULT_TIME;
	private long orderId;
	/**
	 * BigDecimal keeps amounts exact, and the shared zero constant can be reused safely because
	 * BigDecimal is immutable.
	 */
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String payType = "";
	private long tradeId;
	private long userId;
	private String username = "";

	public LogConfirmPayRecordData() {
		super(reflection);
	}

	public Timestamp getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(Timestamp confirmTime) {
		this.confirmTime = confirmTime;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public BigDecimal getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(BigDecimal payAmount) {
		this.payAmount = payAmount;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
