/*
 * Fills one notice row with an icon and state text for read or unread, the title, the time, and
 * either an unhandled prompt or the name of the staff member who handled it. Clicking the action
 * button on an unhandled notice marks it read, records the current staff account as handler, saves
 * it to the notice table and redraws the row. Icons are loaded in initialize, which must run
 * before initView.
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

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class NoticeCellController implements BrilezoListCellController<AppNoticeData> {

	public static final String PANE_NAME = "listcell/notice_list_cell";

	@FXML
	private ImageView imageIcon;

	@FXML
	private Label labelDetails;

	@FXML
	private Label labelState;

	@FXML
	private Label labelTime;

	@FXML
	private Label labelActionState;

	@FXML
	private Button buttonNoticeAction;

	/**
	 * Icons shared by every initView call on this controller, loaded once rather than per row.
	 */
	private Image flagImage;

	private Image newImage;

	@Override
	public void initView(final int index, final AppNoticeData item, boolean empty) {
		// 初始化ui显示
		if (item.getIsRead() == CateTableData.TRUE) {
			imageIcon.setImage(flagImage);
		} else {
			imageIcon.setImage(newImage);
		}
		labelDetails.setText(new StringBuilder().append(item.getTitle())
				.append(CateAppManager.getInstance().getResourceBundle()
						.getString("label_new_order")).toString());
		labelState.setText(item.getIsRead() == CateTableData.TRUE ? CateAppManager
				.getInstance().getResourceBundle()
				.getString("togglebutton_readed")
				: CateAppManager
						.getInstance()
						.getResourceBundle()
						.getString("togglebutton_unreaded"));
		labelTime.setText(BrilezoUtilsDateTime.date2String(item.getCreateTime()
				.getTime(), "yyyy-MM-dd HH:mm:ss"));
		// A userId of 0 means nobody has handled the notice yet.
		if (item.getUserId() == 0l) {
			labelActionState.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("label_untreated"));
			buttonNoticeAction.setStyle("-fx-base:rgb(68,149,224);");
			buttonNoticeAction.setText(CateAppManager.getInstance()
					.getResourceBundle()
					.getString("button_notice_untreated"));
		} else {
			buttonNoticeAction.setStyle("-fx-background-color: rgb(175,175,175);");
			buttonNoticeAction.setText(CateAppManager.getInstance()
					.getResourceBundle().getString("button_notice_processed"));
			labelActionState.setText(CateAppManager.getInstance()
					.getCateTableManager().getStaffAccountTable()
					.findNameById(item.getUserId()));
		}

		// 监听按钮的点击事件，未处理时标记为已处理
		buttonNoticeAction.setOnMouseClicked(new EventHandler<Event>() {
					@Override
					public void handle(Event event) {
						// This check makes clicks on an already handled notice do nothing.
						if (item.getUserId() == 0l) {
							item.setIsRead(CateTableData.TRUE);
							item.setUserId(CateSerializableManager
									.getInstance().getCurStaffAccountData()
									.getId());
							item.setUserName(CateSerializableManager
									.getInstance().getCurStaffAccountData()
									.getRealName());
							// The notice is saved before the redraw, which then reads the new
							// userId and shows the handler's name. The redraw also reinstalls this
							// handler.
							CateAppManager.getInstance().getCateTableManager()
									.getAppNoticeTable().update(item);
							initView(index, item, empty);
						}
					}
				});
	}

	public void initialize(URL location, ResourceBundle resources) {
		// 读取资源图片
		flagImage = BrilezoResourcesManager.getInstance().getDataImage(
				"notice_flag_icon.png");
		newImage = BrilezoResourcesManager.getInstance().getDataImage(
				"notice_new_icon.png");
	}
}
