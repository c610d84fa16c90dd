/*
 * Holds an int action code, an open flag and three strings (info, message key and title), each
 * string defaulting to empty.
 */
package info.brilezo.cate.model.data;

import java.io.Serializable;

public class ActionUpdateSettingData implements Serializable {

	/**
	 * A plain int with no range check. It is 0 until set, so a caller cannot distinguish an unset
	 * code from 0.
	 */
	private int actionCode;
	private String info = "";
	private String messageKey = "";
	private boolean open;
	private String title = "";

	public int getActionCode() {
		return actionCode;
	}

	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public void setMessageKey(String messageKey) {
		this.messageKey = messageKey;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
