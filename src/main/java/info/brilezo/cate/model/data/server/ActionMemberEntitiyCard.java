/*
 * Groups a card number, chip number, member id, member data, username and an error message. String
 * fields default to empty and memberId to 0, while memberData stays null until set, so readers
 * must check it.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.table.MemberInfoData;
import java.io.Serializable;

public class ActionMemberEntitiyCard implements Serializable {

	private String cardNumber = "";
	private String chipNumber = "";
	/**
	 * errMsg starts empty and nothing here fills it, so any non-empty text comes from a setErrMsg
	 * call.
	 */
	private String errMsg = "";
	private MemberInfoData memberData;
	private long memberId;
	private String username = "";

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

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public MemberInfoData getMemberData() {
		return memberData;
	}

	public void setMemberData(MemberInfoData memberData) {
		this.memberData = memberData;
	}

	public long getMemberId() {
		return memberId;
	}

	public void setMemberId(long memberId) {
		this.memberId = memberId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
