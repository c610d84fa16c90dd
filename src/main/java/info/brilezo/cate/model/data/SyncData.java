/*
 * Wraps a record id with a list of items of type T; the list starts empty, and getSyncList returns
 * the live list, so adding to it changes this object.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncData<T> implements Serializable {

	private int recordId;
	private List<T> syncList = new ArrayList<>();

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public List<T> getSyncList() {
		return syncList;
	}

	public void setSyncList(List<T> syncList) {
		this.syncList = syncList;
	}

}
