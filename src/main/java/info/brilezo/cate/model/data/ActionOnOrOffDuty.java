/*
 * Carries an ip string, a message, a success flag and one WorkRecordData. The record stays null
 * until set, while the strings start empty.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.WorkRecordData;
import java.io.Serializable;

public class ActionOnOrOffDuty implements Serializable {

	private String ip = "";
	private String message = "";
	private boolean success;
	/**
	 * Held as a single record, so only one work record travels with each instance.
	 */
	private WorkRecordData workRecordData;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public WorkRecordData getWorkRecordData() {
		return workRecordData;
	}

	public void setWorkRecordData(WorkRecordData workRecordData) {
		this.workRecordData = workRecordData;
	}

}
