/*
 * Fills one row of queue statistics: code, date, numbers taken and dined, dining rate, and counts
 * for WeChat, PC and phone. Numeric values become text by concatenation with an empty string,
 * while the date and rate are shown exactly as the item's strings. initialize does nothing and no
 * fields are kept, so each call depends only on the item passed in.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.data.LineupStatistical;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupStatisticalCellController implements BrilezoListCellController<LineupStatistical> {

    public static final String PANE_NAME = "listcell/lineup_statistical_list_cell";

    @FXML
    private Label labelLineupStatisticalListCode;
    @FXML
    private Label labelLineupStatisticalListDate;
    @FXML
    private Label labelLineupStatisticalListTakeNoCount;
    @FXML
    private Label labelLineupStatisticalListDiningCount;
    @FXML
    private Label labelLineupStatisticalListDiningRate;
    @FXML
    private Label labelLineupStatisticalListWeachat;
    @FXML
    private Label labelLineupStatisticalListPC;
    @FXML
    private Label labelLineupStatisticalListPhone;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, LineupStatistical item, boolean empty) {
        labelLineupStatisticalListCode.setText("" + item.getCode());
        labelLineupStatisticalListDate.setText(item.getTime());
        labelLineupStatisticalListTakeNoCount.setText("" + item.getTakeNoCount());
        labelLineupStatisticalListDiningCount.setText("" + item.getDiningCount());
        labelLineupStatisticalListDiningRate.setText(item.getDiningRate());
        labelLineupStatisticalListWeachat.setText("" + item.getWeachatCount());
        labelLineupStatisticalListPC.setText("" + item.getPcCount());
        labelLineupStatisticalListPhone.setText("" + item.getPhoneCount());
    }
}
