/*
 * Shows a table type's name, how many numbers were taken and the number currently served. Because
 * initialize is empty, the two format templates are captured from the labels on the first initView
 * and reused on later calls. An empty current number is shown as "--".
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.data.LineupTableType;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LineupTableTypeCellController implements BrilezoListCellController<LineupTableType> {

    public static final String PANE_NAME = "listcell/lineup_table_type_list_cell";

    @FXML
    private Label labelTableType;
    @FXML
    private Label labelTableTypeTakeNo;
    @FXML
    private Label labelTableTypeCurrentTakeNo;
    private String labelTableTypeTakeNoText;
    private String labelTableTypeCurrentTakeNoText;

    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, LineupTableType item, boolean empty) {
        // The templates are read once from the labels' initial text. Each needs one placeholder for its
        // value.
        if (labelTableTypeTakeNoText == null) {
            labelTableTypeTakeNoText = labelTableTypeTakeNo.getText();
        }
        if (labelTableTypeCurrentTakeNoText == null) {
            labelTableTypeCurrentTakeNoText = labelTableTypeCurrentTakeNo.getText();
        }

        labelTableType.setText(item.getTableName());
        labelTableTypeTakeNo.setText(String.format(labelTableTypeTakeNoText, item.getCount()));
        // Only the empty string maps to "--"; a null current number is passed to String.format,
        // which prints "null".
        labelTableTypeCurrentTakeNo.setText(String.format(labelTableTypeCurrentTakeNoText, "".equals(item.getCurrentNo()) ? "--" : item.getCurrentNo()));
    }
}
