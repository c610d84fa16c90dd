/*
 * Groups the fields of a member payment: member id, module key, payment amount, remaining amount,
 * trade id, user account and username, and an error code and message.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.Serializable;
import java.math.BigDecimal;

public class ActionMemberPay implements Serializable {

	/**
	 * errCode defaults to 0 and errMsg to empty text; this class gives neither value a meaning.
	 */
	private int errCode;
	private String errMsg = "";
	private long memberId;
	private String moduleKey = "";
	/**
	 * payAmount is text while remainAmount is a BigDecimal, so callers must parse payAmount before
	 * any arithmetic with remainAmount.
	 */
	private String payAmount = "";
	private BigDecimal remainAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	/**
	 * tradeId and memberId default to 0 until set.
	 */
	private long tradeId;
	private String userAccount = "";
	private String username = "";

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public BigDecimal getRemainAmount() {
		return remainAmount;
	}

	public void setRemainAmount(BigDecimal remainAmount) {
		this.remainAmount = remainAmount;
	}

	public long getTradeId() {
		return tradeId;
	}

	public void setTradeId(long tradeId) {
		this.tradeId = tradeId;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
