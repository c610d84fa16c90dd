/*
 * Shows one data-update action as a title, a message and a pull button. Clicking the button asks
 * ClientMessageReader4Internet to fetch data for the action code and message key that initView
 * last stored. Clicks are rate-limited by a timestamp that the handler keeps in the controller,
 * and a closed action disables the button.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.socket.ClientMessageReader4Internet;
import info.brilezo.cate.model.data.ActionUpdateSettingData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class UpdateSettingCellController implements BrilezoListCellController<ActionUpdateSettingData> {

	public final static String PANE_NAME = "listcell/update_data_list_cell";

	@FXML
	private Label labelUpdateDataTitle;

	@FXML
	private Label labelUpdateDataMessage;

	@FXML
	private Button buttonPullData;

	/** 之前的时间 */
	private long currentTime = 0L;

	/**
	 * Holds the action code of the bound item for the click handler; it stays -1 until a non-empty
	 * item is bound.
	 */
	private int actionCode = -1;

	private String messageKey;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		buttonPullData.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// A click is ignored unless 3000 ms have passed since the last accepted one: after
				// a click accepted at 10000, a click at 12000 is dropped and one at 13000 goes
				// through. currentTime starts at 0, so the first click always passes, and it
				// advances only on accepted clicks.
				long currTime = System.currentTimeMillis();
				if (currTime - currentTime >= 3000L) {
					// actionCode and messageKey are read at click time, so the request uses
					// whichever item this cell was last bound to.
					ClientMessageReader4Internet.getInstance().getDataFromInternet(actionCode, messageKey);
					currentTime = currTime;
				}

			}
		});
	}

	@Override
	public void initView(int index, ActionUpdateSettingData item, boolean empty) {
		// An empty cell leaves the labels, the button and the stored keys as they were.
		if (!empty) {
			labelUpdateDataTitle.setText(item.getTitle());
			labelUpdateDataMessage.setText(item.getInfo());
			if (item.isOpen()) {
				// The button text comes from the shared resource bundle by key.
				buttonPullData.setText(CateAppManager.getInstance().getResourceBundle().getString("button_pull_data"));
				buttonPullData.setDisable(false);
			} else {
				buttonPullData
						.setText(CateAppManager.getInstance().getResourceBundle().getString("button_not_open"));
				buttonPullData.setDisable(true);
			}
			this.actionCode = item.getActionCode();
			this.messageKey = item.getMessageKey();
		}
	}
}
