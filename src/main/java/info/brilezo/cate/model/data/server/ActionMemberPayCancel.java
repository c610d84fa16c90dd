/*
 * Groups the fields of a member payment cancel: trade id and trade data, a record id, member data,
 * pay and gift cash as text, a list of trade detail rows, the user id, account and name, and an
 * error message. Scalars default to 0 and text to empty, but memberInfoData and tradeData stay
 * null until set, so readers must check them.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionMemberPayCancel implements Serializable {

	/**
	 * cashDetailList starts as an empty ArrayList; getCashDetailList returns it directly, so
	 * appended rows become part of this object.
	 */
	private ArrayList<OrderTradeDetailData> cashDetailList = new ArrayList<>();
	private String errMsg = "";
	/**
	 * giftCash and payCash are strings, not BigDecimal, so any sum or comparison needs parsing
	 * first.
	 */
	private String giftCash = "";
	private MemberInfoData memberInfoData;
	private String payCash = "";
	private long recordId;
	private OrderTradeData tradeData;
	private long tradeId;
	private String userAccount = "";
	private long userId;
	private String username = "";

	public ArrayList<OrderTradeDetailData> getCashDetailList() {
		return cashDetailList;
	}

	public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
		this.cashDetailList = cashDetailList;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getGiftCash() {
		return giftCash;
	}

	public void setGiftCash(String giftCash) {
		this.giftCash = giftCash;
	}

	public MemberInfoData getMemberInfoData() {
		return memberInfoData;
	}

	public void setMemberInfoData(MemberInfoData memberInfoData) {
		this.memberInfoData = memberInfoData;
	}

	public String getPayCash() {
		return payCash;
	}

	public void setPayCash(String payCash) {
		this.payCash = payCash;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public OrderTradeData getTradeData() {
		return tradeData;
	}

	public void setTradeData(OrderTradeData tradeData) {
		this.tradeData = tradeData;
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
