/*
 * Serializable batch wrapper holding an int recordId and a list of ActionCreateWxTradeSyncData
 * entries, each of which carries only an order id. The list starts empty and non-null, and the
 * getter returns it live, not as a copy.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionCreateWxTrade implements Serializable {

	private int recordId;
	private ArrayList<ActionCreateWxTradeSyncData> syncList = new ArrayList<>();

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public ArrayList<ActionCreateWxTradeSyncData> getSyncList() {
		return syncList;
	}

	public void setSyncList(ArrayList<ActionCreateWxTradeSyncData> syncList) {
		this.syncList = syncList;
	}

}
