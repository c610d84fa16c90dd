/*
 * Serializable summary of member recharges. It holds base, gift and remaining totals as strings,
 * plus a list of RechargeDetial entries.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MemberRechargeData implements Serializable {

	/**
	 * Held as a string that starts empty. No arithmetic on it happens here, and it is not checked
	 * against the list entries.
	 */
	private String baseTotal = "";
	private String giftTotal = "";
	/**
	 * Starts as an empty list. The setter stores the caller's list itself, so later changes to
	 * that list show here.
	 */
	private ArrayList<RechargeDetial> rechargeDetialList = new ArrayList<>();
	private String remainTotal = "";

	public String getBaseTotal() {
		return baseTotal;
	}

	public void setBaseTotal(String baseTotal) {
		this.baseTotal = baseTotal;
	}

	public String getGiftTotal() {
		return giftTotal;
	}

	public void setGiftTotal(String giftTotal) {
		this.giftTotal = giftTotal;
	}

	public ArrayList<RechargeDetial> getRechargeDetialList() {
		return rechargeDetialList;
	}

	public void setRechargeDetialList(ArrayList<RechargeDetial> rechargeDetialList) {
		this.rechargeDetialList = rechargeDetialList;
	}

	public String getRemainTotal() {
		return remainTotal;
	}

	public void setRemainTotal(String remainTotal) {
		this.remainTotal = remainTotal;
	}

}
