/*
 * Holds a start and end time, a user id and a list of OrderTradeDetailData that starts empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryTradeDetail implements Serializable {

	/**
	 * The times are Strings defaulting to empty; nothing here orders or parses them.
	 */
	private String endTime = "";
	private ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
	private String startTime = "";
	/**
	 * A long that is 0 until set, so this class alone cannot tell 0 from a missing user id.
	 */
	private long userId;

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public ArrayList<OrderTradeDetailData> getOrderTradeDetailDatas() {
		return orderTradeDetailDatas;
	}

	public void setOrderTradeDetailDatas(ArrayList<OrderTradeDetailData> orderTradeDetailDatas) {
		this.orderTradeDetailDatas = orderTradeDetailDatas;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

}
