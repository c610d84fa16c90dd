/*
 * Carries values for a queue entry: two int counts, a current table type, an ip, a phone, a print
 * flag and one QueueOrderData.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.QueueOrderData;
import java.io.Serializable;

public class ActionStartQueue implements Serializable {

	/**
	 * The count and waitCount fields are separate ints with no link enforced between them; both
	 * are 0 until set.
	 */
	private int count;
	private String curTableType = "";
	private String ip = "";
	private String phone = "";
	private boolean print;
	/**
	 * The only object field, null until set, while every String field starts empty.
	 */
	private QueueOrderData queueOrderData;
	private int waitCount;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCurTableType() {
		return curTableType;
	}

	public void setCurTableType(String curTableType) {
		this.curTableType = curTableType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	public QueueOrderData getQueueOrderData() {
		return queueOrderData;
	}

	public void setQueueOrderData(QueueOrderData queueOrderData) {
		this.queueOrderData = queueOrderData;
	}

	public int getWaitCount() {
		return waitCount;
	}

	public void setWaitCount(int waitCount) {
		this.waitCount = waitCount;
	}

}
