/*
 * Wraps a record id with a list whose element type is ActionMemberRecharge whatever T is bound to;
 * the record id starts at 0 and the list starts empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncMemberRechargeData<T> implements Serializable {

	private int recordId;
	/**
	 * getSyncList hands out this same ArrayList, so callers adding to it change this object's
	 * content.
	 */
	private List<ActionMemberRecharge> syncList = new ArrayList<>();

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

	public List<ActionMemberRecharge> getSyncList() {
		return syncList;
	}

	public void setSyncList(List<ActionMemberRecharge> syncList) {
		this.syncList = syncList;
	}

}
