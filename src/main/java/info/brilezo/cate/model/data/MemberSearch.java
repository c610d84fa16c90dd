/*
 * Serializable set of member search inputs and results. The lookup keys are a card number, chip
 * number, member id, level id, number and phone, all kept as strings that start empty. The results
 * are the matching MemberInfoData, its MemberLevelData, and a list of MarketDiscountData. The
 * class only stores these values. It never decides which key is used or checks that the results
 * match the keys, so callers set and read them in whatever order their search needs.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import java.io.Serializable;
import java.util.ArrayList;

public class MemberSearch implements Serializable {

	private String cardNumber = "";
	private String chipNumber = "";
	/**
	 * A string rather than a boolean, empty until set, so callers compare text values.
	 */
	private String hasMoney = "";
	/**
	 * Also a string rather than a boolean, and it starts empty.
	 */
	private String isWxUser = "";
	/**
	 * Starts as an empty list, so it can be iterated without a null check unless the setter was
	 * given null.
	 */
	private ArrayList<MarketDiscountData> marketDiscountDatas = new ArrayList<>();
	/**
	 * Kept as text even though an id, so a numeric comparison needs parsing first.
	 */
	private String memberId = "";
	/**
	 * Null until set, as is memberLevelData below. Check both before dereferencing.
	 */
	private MemberInfoData memberInfoData;
	private MemberLevelData memberLevelData;
	private String memberLevelId = "";
	private String number = "";
	private String phone = "";
	/**
	 * Zero until set. The class attaches no meaning to its values.
	 */
	private int recordType;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getChipNumber() {
		return chipNumber;
	}

	public void setChipNumber(String chipNumber) {
		this.chipNumber = chipNumber;
	}

	public String getHasMoney() {
		return hasMoney;
	}

	public void setHasMoney(String hasMoney) {
		this.hasMoney = hasMoney;
	}

	public String getIsWxUser() {
		return isWxUser;
	}

	public void setIsWxUser(String isWxUser) {
		this.isWxUser = isWxUser;
	}

	public ArrayList<MarketDiscountData> getMarketDiscountDatas() {
		return marketDiscountDatas;
	}

	public void setMarketDiscountDatas(ArrayList<MarketDiscountData> marketDiscountDatas) {
		this.marketDiscountDatas = marketDiscountDatas;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public MemberInfoData getMemberInfoData() {
		return memberInfoData;
	}

	public void setMemberInfoData(MemberInfoData memberInfoData) {
		this.memberInfoData = memberInfoData;
	}

	public MemberLevelData getMemberLevelData() {
		return memberLevelData;
	}

	public void setMemberLevelData(MemberLevelData memberLevelData) {
		this.memberLevelData = memberLevelData;
	}

	public String getMemberLevelId() {
		return memberLevelId;
	}

	public void setMemberLevelId(String memberLevelId) {
		this.memberLevelId = memberLevelId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRecordType() {
		return recordType;
	}

	public void setRecordType(int recordType) {
		this.recordType = recordType;
	}

}
