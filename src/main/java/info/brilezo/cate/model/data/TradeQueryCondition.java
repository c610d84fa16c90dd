/*
 * Holds trade query bounds as text: a start time, an end time, a separate statistic end time and a
 * work record id. All four default to empty strings and are never parsed here, so their format is
 * set by the code that reads them.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class TradeQueryCondition implements Serializable {

	private String endTime = "";
	private String startTime = "";
	private String statisticEndTime = "";
	private String workRecordId = "";

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStatisticEndTime() {
		return statisticEndTime;
	}

	public void setStatisticEndTime(String statisticEndTime) {
		this.statisticEndTime = statisticEndTime;
	}

	public String getWorkRecordId() {
		return workRecordId;
	}

	public void setWorkRecordId(String workRecordId) {
		this.workRecordId = workRecordId;
	}

}
