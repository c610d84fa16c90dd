/*
 * Serializable bundle of orders with their detail lines, and trades with their detail lines, each
 * detail set kept in its own Long-keyed map. It also carries a date string and an int timeType.
 * All collections start empty and the strings start empty. No method combines or validates the
 * values, so keeping the maps aligned with the lists is up to the code that fills them.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadTakeSelfOrderData implements Serializable {

	/**
	 * Kept as plain text; the class never parses or checks its format.
	 */
	private String date = "";
	private HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<>();
	private ArrayList<OrderInfoData> orderlist = new ArrayList<>();
	/**
	 * Zero until set. The class gives its values no meaning.
	 */
	private int timeType;
	/**
	 * A separate map from detailMapList, holding trade details rather than order details, so the
	 * two must not be mixed up when filling or reading them.
	 */
	private HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList = new HashMap<>();
	private ArrayList<OrderTradeData> tradeList = new ArrayList<>();

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public HashMap<Long, ArrayList<OrderDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

	public ArrayList<OrderInfoData> getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(ArrayList<OrderInfoData> orderlist) {
		this.orderlist = orderlist;
	}

	public int getTimeType() {
		return timeType;
	}

	public void setTimeType(int timeType) {
		this.timeType = timeType;
	}

	public HashMap<Long, ArrayList<OrderTradeDetailData>> getTradeDetailMapList() {
		return tradeDetailMapList;
	}

	public void setTradeDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList) {
		this.tradeDetailMapList = tradeDetailMapList;
	}

	public ArrayList<OrderTradeData> getTradeList() {
		return tradeList;
	}

	public void setTradeList(ArrayList<OrderTradeData> tradeList) {
		this.tradeList = tradeList;
	}

}
