/*
 * Serializable batch wrapper with an int recordId and a list of ActionDownloadWxOrderSyncData
 * entries, each bundling an order with its table, member, trade and detail rows. The list starts
 * empty and non-null.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionDownloadWxOrder implements Serializable {

	private int recordId;
	private ArrayList<ActionDownloadWxOrderSyncData> syncList = new ArrayList<>();

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public ArrayList<ActionDownloadWxOrderSyncData> getSyncList() {
		return syncList;
	}

	public void setSyncList(ArrayList<ActionDownloadWxOrderSyncData> syncList) {
		this.syncList = syncList;
	}

}
