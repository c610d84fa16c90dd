/*
 * Groups a phone string, member data and a list of member addresses. addressList starts empty and
 * phone empty, but memberData stays null until set, so readers must check it before use.
 */
package info.brilezo.cate.model.data.server;

import info.brilezo.cate.model.table.MemberAddressData;
import info.brilezo.cate.model.table.MemberInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionLoadMemberInfoAddress implements Serializable {

	private ArrayList<MemberAddressData> addressList = new ArrayList<>();
	private MemberInfoData memberData;
	private String phone = "";

	public ArrayList<MemberAddressData> getAddressList() {
		return addressList;
	}

	public void setAddressList(ArrayList<MemberAddressData> addressList) {
		this.addressList = addressList;
	}

	public MemberInfoData getMemberData() {
		return memberData;
	}

	public void setMemberData(MemberInfoData memberData) {
		this.memberData = memberData;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
