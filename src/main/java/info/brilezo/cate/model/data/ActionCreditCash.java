/*
 * Serializable carrier for a credit cash operation, grouping a CreditRecordData, a CreditUserData,
 * an OrderTradeData and its OrderTradeDetailData list with a success flag and message. The class
 * links none of these together: the detail list is not tied to orderTradeData, and the credit
 * record is not tied to the user. Whoever fills it must therefore keep them matching.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionCreditCash implements Serializable {

	private CreditRecordData creditRecordData;
	private CreditUserData creditUserData;
	private String message = "";
	private OrderTradeData orderTradeData;
	/**
	 * Starts as an empty ArrayList. The getter returns this same list, so callers can append
	 * details to it directly instead of calling the setter.
	 */
	private ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
	private boolean success;

	public CreditRecordData getCreditRecordData() {
		return creditRecordData;
	}

	public void setCreditRecordData(CreditRecordData creditRecordData) {
		this.creditRecordData = creditRecordData;
	}

	public CreditUserData getCreditUserData() {
		return creditUserData;
	}

	public void setCreditUserData(CreditUserData creditUserData) {
		this.creditUserData = creditUserData;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public OrderTradeData getOrderTradeData() {
		return orderTradeData;
	}

	public void setOrderTradeData(OrderTradeData orderTradeData) {
		this.orderTradeData = orderTradeData;
	}

	public ArrayList<OrderTradeDetailData> getOrderTradeDetailDatas() {
		return orderTradeDetailDatas;
	}

	public void setOrderTradeDetailDatas(ArrayList<OrderTradeDetailData> orderTradeDetailDatas) {
		this.orderTradeDetailDatas = orderTradeDetailDatas;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
