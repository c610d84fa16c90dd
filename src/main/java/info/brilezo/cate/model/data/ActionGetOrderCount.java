/*
 * Holds a module key with two int counts, todayCount and unDealWithCount, both zero until set. The
 * key defaults to an empty string.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionGetOrderCount implements Serializable {

	private String moduleKey = "";
	/**
	 * A plain int, so a count that was never set cannot be told apart from a real zero.
	 */
	private int todayCount;
	private int unDealWithCount;

	public String getModuleKey() {
		return moduleKey;
	}

	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}

	public int getTodayCount() {
		return todayCount;
	}

	public void setTodayCount(int todayCount) {
		this.todayCount = todayCount;
	}

	public int getUnDealWithCount() {
		return unDealWithCount;
	}

	public void setUnDealWithCount(int unDealWithCount) {
		this.unDealWithCount = unDealWithCount;
	}

}
