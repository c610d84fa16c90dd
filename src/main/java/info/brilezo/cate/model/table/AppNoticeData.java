/*
 * Table row for a notice aimed at one user, holding a title, an int isRead flag and both the
 * user's id and name. Fields start at 0 or "", and setters store values as given.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class AppNoticeData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(AppNoticeData.class);

	/**
	 * Plain int with default 0; nothing here restricts it to 0 and 1.
	 */
	private int isRead;
	private String title = "";
	/**
	 * userId and userName are set separately, and nothing here keeps the two consistent.
	 */
	private long userId;
	private String userName = "";

	public AppNoticeData() {
		super(reflection);
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
