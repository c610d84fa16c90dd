/*
 * Groups the fields of a member recharge: member id and data, recharge setting id and data,
 * received amount as text, a payment type, trade data, union record data and trade detail rows, an
 * ip string, the user id, account and name, and an error code and message. Text starts empty,
 * numbers at 0 and the list empty, while memberInfoData, rechargeSettingData, tradeData,
 * unionRecordData and payType stay null until set.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.UnionRecordData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionMemberRecharge implements Serializable {

	private ArrayList<OrderTradeDetailData> cashDetailList = new ArrayList<>();
	private int errCode;
	private String errMsg = "";
	private String ip = "";
	private long memberId;
	private MemberInfoData memberInfoData;
	/**
	 * memberRechargeSettingId and rechargeSettingData are set separately; nothing here keeps them
	 * consistent.
	 */
	private long memberRechargeSettingId;
	/**
	 * payType is declared as Object, so any value can be stored and readers must check its runtime
	 * type before casting; for Java serialization of this object to succeed the stored value must
	 * itself be Serializable.
	 */
	private Object payType;
	/**
	 * receiveAmount is kept as text and needs parsing before arithmetic.
	 */
	private String receiveAmount = "";
	private MemberRechargeSettingData rechargeSettingData;
	private OrderTradeData tradeData;
	private UnionRecordData unionRecordData;
	private String userAccount = "";
	private long userId;
	private String username = "";

	public ArrayList<OrderTradeDetailData> getCashDetailList() {
		return cashDetailList;
	}

	public void setCashDetailList(ArrayList<OrderTradeDetailData> cashDetailList) {
		this.cashDetailList = cashDetailList;
	}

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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public MemberInfoData getMemberInfoData() {
		return memberInfoData;
	}

	public void setMemberInfoData(MemberInfoData memberInfoData) {
		this.memberInfoData = memberInfoData;
	}

	public long getMemberRechargeSettingId() {
		return memberRechargeSettingId;
	}

	public void setMemberRechargeSettingId(long memberRechargeSettingId) {
		this.memberRechargeSettingId = memberRechargeSettingId;
	}

	public Object getPayType() {
		return payType;
	}

	public void setPayType(Object payType) {
		this.payType = payType;
	}

	public String getReceiveAmount() {
		return receiveAmount;
	}

	public void setReceiveAmount(String receiveAmount) {
		this.receiveAmount = receiveAmount;
	}

	public MemberRechargeSettingData getRechargeSettingData() {
		return rechargeSettingData;
	}

	public void setRechargeSettingData(MemberRechargeSettingData rechargeSettingData) {
		this.rechargeSettingData = rechargeSettingData;
	}

	public OrderTradeData getTradeData() {
		return tradeData;
	}

	public void setTradeData(OrderTradeData tradeData) {
		this.tradeData = tradeData;
	}

	public UnionRecordData getUnionRecordData() {
		return unionRecordData;
	}

	public void setUnionRecordData(UnionRecordData unionRecordData) {
		this.unionRecordData = unionRecordData;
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
