/*
 * Stores chat messages and, when one is stored, also creates a delivery row for each receiver. The
 * message is then pushed over the "cate" socket server to any receiver with a live worker.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.table.ChatData;
import info.brilezo.cate.model.table.ChatIsReceive;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.util.ArrayList;

/**
 * 聊天数据表操作类 ChatTable<br>
 * 应用局域网内聊天数据持久化
 */
public class ChatTable extends CateBaseTable<ChatData>{

	/** 表名 */
	public static final String TABLE_NAME = "chat_data";

	public ChatTable(BrilezoDatabaseManager databaseHelper) {
		super(databaseHelper, TABLE_NAME, ChatData.reflection);
	}

	@Override
	public void initData(ChatData data) {
		// The message row is stored before the per-receiver rows and socket pushes, so each pushed
		// message already exists in this table.
		super.initData(data);
		ArrayList<ChatIsReceive> isReceive = data.getAllReceiver();
		for (ChatIsReceive chatIsReceive : isReceive) {
			// A delivery row is written for every receiver, even when no worker is connected, so
			// findNotReceiveData can return it later.
			CateAppManager.getInstance().getCateTableManager().getChatIsReceiveTable().initData(chatIsReceive);
			BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
			if (server != null) {
				// Workers are looked up by the receiver account as their unique key. A null server
				// or worker skips only the push for that receiver.
				BrilezoServerWorker worker = server.findWorkerByUniqueKey(chatIsReceive.getReceiver());
				if (worker != null) {
					worker.writeJsonData(new BrilezoSocketData().setData(data).setAction(SocketAction4Android.ACTION_CHAT_DATA_SUBMIT));
				}
			}
		}
	}
}
