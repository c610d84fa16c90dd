/*
 * Holds member number, module key, name and phone as strings, each defaulting to empty; setters
 * store values unchecked, so null passes straight through to readers.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class UnionPaidInfoData implements Serializable {

	private String memberNum = "";
	private String moduleKey = "";
	private String name = "";
	private String phone = "";

	public String getMemberNum() {
		return memberNum;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
