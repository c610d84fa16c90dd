/*
 * Holds a module key, an order id, a pay type and a username together with a list of
 * PayRecordData, which starts empty and is returned live.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.PayRecordData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryPayRecord implements Serializable {

	private String moduleKey = "";
	/**
	 * A long defaulting to 0, so an unset order id reads as 0. ActionVerifyCard in this package
	 * keeps its order id as a String instead.
	 */
	private long orderId;
	private String payType = "";
	private ArrayList<PayRecordData> recordList = new ArrayList<>();
	private String username = "";

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public long getOrderId() {
		return orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public ArrayList<PayRecordData> getRecordList() {
		return recordList;
	}

	public void setRecordList(ArrayList<PayRecordData> recordList) {
		this.recordList = recordList;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

}
