/*
 * Holds two maps keyed by Long, both starting empty: one maps a key to an OrderInfoData, and the
 * other maps a key to a nested map of OrderDetailData.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.HashMap;

public class ActionGetKitchenOrder implements Serializable {

	/**
	 * A two-level map. An outer key may have no inner map, so get on the outer map can return
	 * null, and each inner map has to be created and put in before details are added to it.
	 */
	private HashMap<Long, HashMap<Long, OrderDetailData>> orderDetailHashMap = new HashMap<>();
	private HashMap<Long, OrderInfoData> orderInfoDataHashMap = new HashMap<>();

	public HashMap<Long, HashMap<Long, OrderDetailData>> getOrderDetailHashMap() {
		return orderDetailHashMap;
	}

	public void setOrderDetailHashMap(HashMap<Long, HashMap<Long, OrderDetailData>> orderDetailHashMap) {
		this.orderDetailHashMap = orderDetailHashMap;
	}

	public HashMap<Long, OrderInfoData> getOrderInfoDataHashMap() {
		return orderInfoDataHashMap;
	}

	public void setOrderInfoDataHashMap(HashMap<Long, OrderInfoData> orderInfoDataHashMap) {
		this.orderInfoDataHashMap = orderInfoDataHashMap;
	}

}
