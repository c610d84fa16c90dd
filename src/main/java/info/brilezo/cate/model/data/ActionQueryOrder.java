/*
 * Holds order query filters (a module key and start and end times as strings) alongside an
 * OrderInfoData list and a success flag.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import java.io.Serializable;
import java.util.ArrayList;

public class ActionQueryOrder implements Serializable {

	private String moduleKey = "";// 查询模块，空为全部
	private String startTime = "";// 开始时间 yyyy-MM-dd HH:mm:ss，空为不限
	private String endTime = "";// 结束时间，空为不限

	/**
	 * Starts empty and its getter returns the live list. The filters above are only stored;
	 * nothing here checks that startTime precedes endTime or that either matches the stated
	 * format.
	 */
	private ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
	private boolean success;

	public ArrayList<OrderInfoData> getOrderInfoDatas() {
		return orderInfoDatas;
	}

	public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
		this.orderInfoDatas = orderInfoDatas;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

}
