/*
 * Holds one refund row as a CateTableData record: ids for the trade, user and work record, text
 * keys for module, order and pay type, two BigDecimal fees and two int codes. The static
 * descriptor is built from this class once and passed up by the constructor. Everything else is
 * plain get and set with no checks.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.math.BigDecimal;

public class OrderRefundData extends CateTableData {

	/**
	 * Created once at class initialization from OrderRefundData.class and shared by every instance
	 * through the constructor.
	 */
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(OrderRefundData.class);

	private int afterSaleStatus;
	private String moduleKey = "";
	private String orderId = "";
	private String payType = "";
	/**
	 * Both fees start at the shared zero constant and are set separately; nothing here derives
	 * refundFee from productRefundFee or checks that either is non-null or non-negative.
	 */
	private BigDecimal productRefundFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private BigDecimal refundFee = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * Numeric ids default to 0 until set, while orderId is kept as text.
	 */
	private long tradeId;
	private int type;
	private long userId;
	private long workRecordId;

	public OrderRefundData() {
		super(reflection);
	}

	public int getAfterSaleStatus() {
		return afterSaleStatus;
	}

	public void setAfterSaleStatus(int afterSaleStatus) {
		this.afterSaleStatus = afterSaleStatus;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public BigDecimal getProductRefundFee() {
		return productRefundFee;
	}

	public void setProductRefundFee(BigDecimal productRefundFee) {
		this.productRefundFee = productRefundFee;
	}

	public BigDecimal getRefundFee() {
		return refundFee;
	}

	public void setRefundFee(BigDecimal refundFee) {
		this.refundFee = refundFee;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(long workRecordId) {
		this.workRecordId = workRecordId;
	}

}
