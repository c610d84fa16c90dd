/*
 * Serializable carrier for a coupon lookup, holding the strings couponQrcode and username, the
 * CardInfoData couponData and MemberInfoData memberData, and an errCode with errMsg in place of a
 * success boolean.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CardInfoData;
import info.brilezo.cate.model.table.MemberInfoData;
import java.io.Serializable;

public class ActionGetCoupons implements Serializable {

	private CardInfoData couponData;
	private String couponQrcode = "";
	/**
	 * errCode starts at 0 and errMsg starts empty. The class defines no code values, so what 0 or
	 * any other number means is decided by whoever fills it.
	 */
	private int errCode;
	private String errMsg = "";
	private MemberInfoData memberData;
	private String username = "";

	public CardInfoData getCouponData() {
		return couponData;
	}

	public void setCouponData(CardInfoData couponData) {
		this.couponData = couponData;
	}

	public String getCouponQrcode() {
		return couponQrcode;
	}

	public void setCouponQrcode(String couponQrcode) {
		this.couponQrcode = couponQrcode;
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

	public MemberInfoData getMemberData() {
		return memberData;
	}

	public void setMemberData(MemberInfoData memberData) {
		this.memberData = memberData;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
