/*
 * Fills one notice row styled through CSS classes. Read notices drop the unread class from status
 * and title, unread ones gain it, and the icon button gets a background image chosen by read
 * state. An unhandled notice hides the handler name and shows the untreated prompt, while a
 * handled one adds a class to the action button and shows the handler's name. Pressing the button
 * on an unhandled notice records the current staff account, saves the notice and redraws the row.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class NoticeNewCellController implements BrilezoListCellController<AppNoticeData> {

	public static final String PANE_NAME = "listcell/notice_new_list_cell";

	@FXML
	private Button btnIcon;

	@FXML
	private Button buttonNoticeAction;

	@FXML
	private Label labelStatus;

	@FXML
	private Label labelDetails;

	@FXML
	private Label labelTime;

	@FXML
	private Label labelActionName;

	@Override
	public void initView(final int index, final AppNoticeData item, boolean empty) {
		// 初始化ui显示
		if (item.getIsRead() == CateTableData.TRUE) {
			// removeAll drops every copy of the class, so a reused cell that showed an unread
			// notice loses the highlight.
			labelStatus.getStyleClass().removeAll("label-unread");
			labelDetails.getStyleClass().removeAll("label-unread");
			btnIcon.setStyle(String.format(
					"-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("unread_icon.png").toExternalForm()));
		} else {
			btnIcon.setStyle(String.format(
					"-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("read_icon.png").toExternalForm()));
			// add appends without checking, so the class can be listed more than once, and the
			// removeAll calls still clear every copy.
			labelStatus.getStyleClass().add("label-unread");
			labelDetails.getStyleClass().add("label-unread");
		}
		labelDetails.setText(item.getTitle());
		labelStatus.setText(item.getIsRead() == CateTableData.TRUE
				? CateAppManager.getInstance().getResourceBundle().getString("togglebutton_readed")
				: CateAppManager.getInstance().getResourceBundle().getString("togglebutton_unreaded"));
		labelTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));

		if (item.getUserId() == 0l) {
			buttonNoticeAction.getStyleClass().removeAll("button-yse-deal");
			// With managed and visible both false, the name label leaves no gap in the row.
			labelActionName.setManaged(false);
			labelActionName.setVisible(false);
			buttonNoticeAction.setText(CateAppManager.getInstance().getResourceBundle()
					.getString("button_notice_untreated"));
		} else {
			buttonNoticeAction.getStyleClass().add("button-yse-deal");
			labelActionName.setManaged(true);
			labelActionName.setVisible(true);
			labelActionName.setText(CateAppManager.getInstance().getCateTableManager().getStaffAccountTable()
					.findNameById(item.getUserId()));
			buttonNoticeAction.setText(CateAppManager.getInstance().getResourceBundle()
					.getString("button_notice_processed"));
		}

		// 监听按钮的动作事件，未处理时标记为已处理
		buttonNoticeAction.setOnAction(new EventHandler<ActionEvent>() {
					@Override
					public void handle(ActionEvent event) {
						// Only an unhandled notice is claimed, and saving followed by the redraw
						// makes the new handler name appear.
						if (item.getUserId() == 0l) {
							item.setIsRead(CateTableData.TRUE);
							item.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
							item.setUserName(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
							CateAppManager.getInstance().getCateTableManager().getAppNoticeTable().update(item);
							initView(index, item, empty);
						}
					}
				});
	}

	public void initialize(URL location, ResourceBundle resources) {

	}
}
