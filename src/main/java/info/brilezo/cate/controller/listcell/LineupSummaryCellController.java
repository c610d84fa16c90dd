/*
 * Renders one queue ticket: position, prefixed ticket number, source icon, table type, status
 * text, people count, phone, minutes waited and the time the number was taken. initialize saves
 * the people-count and wait-time templates from the labels' FXML text, and initView formats into
 * them, so initialize must come first. The three source icons and the date format are created once
 * per controller and reused for every item it renders.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class LineupSummaryCellController implements BrilezoListCellController<QueueOrderData> {

    public static final String PANE_NAME = "listcell/lineup_summary_list_cell";

    @FXML
    private Label labelLineupSummaryListCode;
    @FXML
    private Label labelLineupSummaryListNo;
    @FXML
    private Label labelLineupSummaryTableName;
    @FXML
    private Label labelLineupSummaryListStatus;
    @FXML
    private Label labelLineupSummaryListPeopleCount;
    @FXML
    private Label labelLineupSummaryListPhone;
    @FXML
    private Label labelLineupSummaryListWaitTime;
    @FXML
    private Label labelLineupSummaryListTakeNoTime;
    @FXML
    private ImageView imageViewTakeNo;
    private String labelLineupSummaryListPeopleCountText;
    private String labelLineupSummaryListWaitTimeText;
    /**
     * Icons are loaded when the controller is constructed; from type 1 selects pcImage, 2 selects
     * mbImage and any other value wechatImage.
     */
    private Image pcImage = BrilezoResourcesManager.getInstance().getDataImage("pc_icon.png");
    private Image mbImage = BrilezoResourcesManager.getInstance().getDataImage("mb_icon.png");
    private Image wechatImage = BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png");
    /**
     * The pattern includes a newline, so the date and the time appear on separate lines of the
     * label.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss");

    public void initialize(URL location, ResourceBundle resources) {
        labelLineupSummaryListPeopleCountText = labelLineupSummaryListPeopleCount.getText();
        labelLineupSummaryListWaitTimeText = labelLineupSummaryListWaitTime.getText();
    }

    @Override
    public void initView(int index, QueueOrderData item, boolean empty) {
        labelLineupSummaryListCode.setText("" + item.getIndex());
        labelLineupSummaryListNo.setText("" + item.getCodePrefix() + item.getCode());
        imageViewTakeNo.setImage(item.getFromType() == 1 ? pcImage :
                item.getFromType() == 2 ? mbImage : wechatImage);
        //抬头
        labelLineupSummaryTableName.setText(item.getTableType());
        //状态
        labelLineupSummaryListStatus.setText(ApplicationConfig.QUEUE_STATUS[item.getStatus() - 1]);
        labelLineupSummaryListPeopleCount.setText(String.format(labelLineupSummaryListPeopleCountText, item.getPeopleCount()));
        labelLineupSummaryListPhone.setText(item.getPhone());
        // The wait time is the number of whole minutes from the ticket's create time to the moment
        // this cell renders.
        labelLineupSummaryListWaitTime.setText(String.format(labelLineupSummaryListWaitTimeText, waitTime(item.getCreateTime())));
        //取号时间
        labelLineupSummaryListTakeNoTime.setText(df.format(item.getCreateTime()));

    }

    /**
     * Integer division truncates toward zero: a 125000 ms difference gives 2. A create time later
     * than now yields zero or a negative value.
     */
    private long waitTime(Timestamp createTime) {
        Date currentDate = new Date();
        long diff = currentDate.getTime() - createTime.getTime();
        return diff / (1 * 60 * 1000);
    }
}
