/*
 * Serializable holder grouping credit-user name and phone strings, a list of CreditUserData in
 * queryDataList, a single creditUser record, and two outcome flags, addSuccess and updateSuccess,
 * which share one message string.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CreditUserData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionCreditUser implements Serializable {

	/**
	 * addSuccess and updateSuccess are independent and both start false, so a caller must read the
	 * one matching the operation it ran.
	 */
	private boolean addSuccess;
	private CreditUserData creditUser;
	private String message = "";
	private String name = "";
	private String phone = "";
	/**
	 * Starts empty and non-null, so an instance whose list was never set reads as zero matches
	 * rather than null.
	 */
	private ArrayList<CreditUserData> queryDataList = new ArrayList<>();
	private boolean updateSuccess;

	public boolean isAddSuccess() {
		return addSuccess;
	}

	public void setAddSuccess(boolean addSuccess) {
		this.addSuccess = addSuccess;
	}

	public CreditUserData getCreditUser() {
		return creditUser;
	}

	public void setCreditUser(CreditUserData creditUser) {
		this.creditUser = creditUser;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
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

	public ArrayList<CreditUserData> getQueryDataList() {
		return queryDataList;
	}

	public void setQueryDataList(ArrayList<CreditUserData> queryDataList) {
		this.queryDataList = queryDataList;
	}

	public boolean isUpdateSuccess() {
		return updateSuccess;
	}

	public void setUpdateSuccess(boolean updateSuccess) {
		this.updateSuccess = updateSuccess;
	}

}
