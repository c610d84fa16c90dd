/*
 * Table row for a chat message: a message type, a file name, the receivers and optional sound
 * bytes. Only fileName and messageType are plain fields; the receiver list and the byte array
 * carry @BrilezoNotReflection, as the shared descriptor does, setting them apart from the plain
 * fields.
 */
package info.brilezo.cate.model.table;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import java.util.ArrayList;

public class ChatData extends CateTableData {

	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection
		= BrilezoClassParser.getClassReflection(ChatData.class);

	private String fileName = "";
	private int messageType;
	/**
	 * Starts as an empty list; the getter returns this same list, so callers add ChatIsReceive
	 * rows to it directly.
	 */
	@BrilezoNotReflection
	private ArrayList<ChatIsReceive> allReceiver = new ArrayList<>();
	/**
	 * Null until set; getter and setter pass the same array reference, so changing the bytes
	 * outside also changes them here.
	 */
	@BrilezoNotReflection
	private byte[] soundsFile;

	public ChatData() {
		super(reflection);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public ArrayList<ChatIsReceive> getAllReceiver() {
		return allReceiver;
	}

	public void setAllReceiver(ArrayList<ChatIsReceive> allReceiver) {
		this.allReceiver = allReceiver;
	}

	public byte[] getSoundsFile() {
		return soundsFile;
	}

	public void setSoundsFile(byte[] soundsFile) {
		this.soundsFile = soundsFile;
	}

}
