/*
 * Holds a start and end time, a list of RechargeDetial entries and a remaining-amount total kept
 * as a String.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionStatisticMember implements Serializable {

	private String endTime = "";
	private ArrayList<RechargeDetial> rechargeTotal = new ArrayList<>();
	/**
	 * Stored as text, not BigDecimal, so a caller summing or comparing it must parse it first and
	 * handle the empty default.
	 */
	private String remainAmountTotal = "";
	private String startTime = "";

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ArrayList<RechargeDetial> getRechargeTotal() {
		return rechargeTotal;
	}

	public void setRechargeTotal(ArrayList<RechargeDetial> rechargeTotal) {
		this.rechargeTotal = rechargeTotal;
	}

	public String getRemainAmountTotal() {
		return remainAmountTotal;
	}

	public void setRemainAmountTotal(String remainAmountTotal) {
		this.remainAmountTotal = remainAmountTotal;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
