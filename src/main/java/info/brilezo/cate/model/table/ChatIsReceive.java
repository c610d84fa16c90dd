/*
 * Table row for one receiver of a chat message, holding a chatDataId, a receiver string and an int
 * isReceive flag, each 0 or "" until set. ChatData keeps rows of this type in its allReceiver
 * list.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;

public class ChatIsReceive extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ChatIsReceive.class);

	/**
	 * Stored as a plain long; nothing here checks that a ChatData with this id exists.
	 */
	private long chatDataId;
	private int isReceive;
	private String receiver = "";

	public ChatIsReceive() {
		super(reflection);
	}

	public long getChatDataId() {
		return chatDataId;
	}

	public void setChatDataId(long chatDataId) {
		this.chatDataId = chatDataId;
	}

	public int getIsReceive() {
		return isReceive;
	}

	public void setIsReceive(int isReceive) {
		this.isReceive = isReceive;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

}
