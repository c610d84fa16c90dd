/*
 * Dropdown entry whose toString returns text for display while getPrinted gives the numeric code
 * behind it.
 */
package info.brilezo.cate.model.data;

/**
 * 打印状态下拉框选项：printed 0 未打印，1 已打印，2 全部
 */
public class StateCombobox {

	private int printed;
	private String text;

	public StateCombobox(int printed, String text) {
		this.printed = printed;
		this.text = text;
	}

	public int getPrinted() {
		return printed;
	}

	@Override
	public String toString() {
		return text;
	}

}
