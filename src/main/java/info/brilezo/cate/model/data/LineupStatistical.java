/*
 * One row of queue statistics per day.
 */
package info.brilezo.cate.model.data;

/**
 * 排队统计列表项（每天一行）
 */
public class LineupStatistical {

	private int code;// 序号
	private String time;// 日期
	private int takeNoCount;// 取号数
	private int diningCount;// 就餐数
	private String diningRate;// 就餐率
	private int weachatCount;// 微信取号数
	private int pcCount;// 收银台取号数
	private int phoneCount;// 手机取号数

	/**
	 * This is the only place fields are set, and there are no setters, so a row is fixed once
	 * built. diningRate arrives as a ready string and is never computed here from diningCount and
	 * takeNoCount. The per-channel counts (weachatCount, pcCount, phoneCount) are not checked to
	 * add up to takeNoCount.
	 */
	public LineupStatistical(int code, String time, int takeNoCount, int diningCount, String diningRate,
			int weachatCount, int pcCount, int phoneCount) {
		this.code = code;
		this.time = time;
		this.takeNoCount = takeNoCount;
		this.diningCount = diningCount;
		this.diningRate = diningRate;
		this.weachatCount = weachatCount;
		this.pcCount = pcCount;
		this.phoneCount = phoneCount;
	}

	public int getCode() {
		return code;
	}

	public String getTime() {
		return time;
	}

	public int getTakeNoCount() {
		return takeNoCount;
	}

	public int getDiningCount() {
		return diningCount;
	}

	public String getDiningRate() {
		return diningRate;
	}

	public int getWeachatCount() {
		return weachatCount;
	}

	public int getPcCount() {
		return pcCount;
	}

	public int getPhoneCount() {
		return phoneCount;
	}

}
