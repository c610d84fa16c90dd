/*
 * Serializable query condition made of an id and start and end times held as plain strings. The
 * times default to "" and are never parsed or compared here.
 */
package info.brilezo.cate.model.socket4server;

import java.io.Serializable;

public class DownLoadDataCondition implements Serializable {

	/**
	 * The time bounds stay strings, so this class never checks that endTime comes after startTime.
	 */
	private String endTime = "";
	private long id;
	private String startTime = "";

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public long getId() {
		return id;
	}

	/**
	 * Unlike the other setters, returns this so calls can be chained, e.g. new
	 * DownLoadDataCondition().setId(5).
	 */
	public DownLoadDataCondition setId(long id) {
		this.id = id;
		return this;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

}
