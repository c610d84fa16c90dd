/*
 * Tracks, per receiver, whether a chat message has been received. Its single query lists the rows
 * a given account has not yet received.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.ChatIsReceive;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

/**
 * 消息是否接收数据表操作类 ChatIsReceiveTable
 */
public class ChatIsReceiveTable extends CateBaseTable<ChatIsReceive>{

	/** 表名 */
	public static final String TABLE_NAME = "chat_is_receive";

	public ChatIsReceiveTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, ChatIsReceive.reflection);
	}

	/**
	 * 查找还未接收的聊天数据
	 * @param account 接收账号
	 * @return 返回还未接收的聊天数据
	 */
	public ArrayList<ChatIsReceive> findNotReceiveData(String account) {
		// Both columns are matched by equality on aligned key and value arrays; isReceive 0 marks
		// rows not yet received.
		return findDataListByKey(new String[]{"receiver", "isReceive"}, new String[]{account, String.valueOf(0)});
	}

}
