/*
 * Holds a list of Integer dates with int start and end times; unlike the table classes it extends
 * nothing, only marks itself Serializable, and each instance starts with its own empty date list.
 */
package info.brilezo.cate.model.table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UseTimeData implements Serializable {

	private List<Integer> date = new ArrayList<>();
	private int endTime;
	private int startTime;

	public List<Integer> getDate() {
		return date;
	}

	public void setDate(List<Integer> date) {
		this.date = date;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

}
