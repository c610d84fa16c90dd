/*
 * Serializable pair of an int isSync flag and an int recordId, both 0 until set, with no rule
 * tying their values together.
 */
package info.brilezo.cate.model.socket4server;

import java.io.Serializable;

public class ActionSyncResult implements Serializable {

	private int isSync;
	private int recordId;

	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}

}
