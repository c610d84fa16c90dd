/*
 * Serializable pair of a trade list and a map from a Long key to lists of OrderTradeDetailData.
 * Both start empty, and the class does not check that the map keys correspond to the trades.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadOrderTradeData implements Serializable {

	/**
	 * Looking up a key that is absent returns null, not an empty list.
	 */
	private HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList = new HashMap<>();
	private ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();

	public HashMap<Long, ArrayList<OrderTradeDetailData>> getDetailMapList() {
		return detailMapList;
	}

	public void setDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList) {
		this.detailMapList = detailMapList;
	}

	public ArrayList<OrderTradeData> getTradeDatas() {
		return tradeDatas;
	}

	public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
		this.tradeDatas = tradeDatas;
	}

}
