/*
 * Serializable holder pairing a pay type and amount with a tips text and a trade id. It is not a
 * CateTableData record, and tradeId is a plain long with no lookup behind it.
 */
package info.brilezo.cate.model.table;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class PayRecordData implements Serializable {

	/**
	 * The amount starts at the shared zero constant and the strings start empty, so an unfilled
	 * record holds no nulls.
	 */
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String payType = "";
	private String tipsStr = "";
	private long tradeId;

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

	public String getTipsStr() {
		return tipsStr;
	}

	public void setTipsStr(String tipsStr) {
		this.tipsStr = tipsStr;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

}
