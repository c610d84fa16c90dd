/*
 * Renders one table tile for order-first-pay-later mode: table name, status text, people count,
 * combine and share markers, and a radio icon from the table's own selected flag. Every value
 * comes from the SubbranchTableData given to initView, and only that item is kept. A free table
 * shows its capacity, e.g. "4人桌", while any other status shows diners over capacity, e.g. "3/4人".
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 先点后付模式的餐桌格子：桌名、状态、人数和选中标记。
 */
public class TableCellController implements BrilezoFlowCellController<SubbranchTableData> {

    public final static String PANE_NAME = "flowcell/table_flow_cell";

    @FXML
    private Label labelTableName;
    @FXML
    private Label labelStatus;
    @FXML
    private Label labelPeople;
    @FXML
    private Label labelCombine;
    @FXML
    private ImageView ivIsSelected;

    private SubbranchTableData item;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, SubbranchTableData item, Object... objects) {
        this.item = item;
        labelTableName.setText(item.getTableName());
        // 1空闲 2已开台 3已点单 4已预结 5已结账；预结账的餐台显示已预结
        switch (item.getHasPreCheckout() == 1 ? 4 : item.getStatus()) {
            case 1:
                labelStatus.setText("空闲");
                break;
            case 2:
                labelStatus.setText("已开台");
                break;
            case 3:
                labelStatus.setText("已点单");
                break;
            // A pre-checkout flag of 1 overrides the stored status, so a table with status 3 and
            // the flag set shows as pre-settled.
            case 4:
                labelStatus.setText("已预结");
                break;
            case 5:
                labelStatus.setText("已结账");
                break;
            // Status codes outside 1 to 5 leave the status label blank.
            default:
                labelStatus.setText("");
                break;
        }
        // 空闲时显示可容纳人数，开台后显示就餐人数/可容纳人数
        labelPeople.setText(item.getStatus() == 1 ? String.format("%s人桌", item.getNum())
                : String.format("%s/%s人", item.getPeopleCount(), item.getNum()));
        // 并台显示主台名，拼台（主台和拼出的餐台）显示拼台
        SubbranchTableData main = item.getCombineId() != 0 && item.getParentData() != null ? item.getParentData() : item;
        // A table merged into another (combineId not 0) shows its parent's name when the parent is
        // loaded, otherwise its own; both markers can appear together, e.g. "并台:A1 拼台".
        labelCombine.setText(((item.getCombineId() != 0 || item.getCombineTableDataList().size() > 1) ? "并台:" + main.getTableName() + " " : "")
                + (item.getShareId() != 0 || item.getShareTableDataList().size() > 1 ? "拼台" : ""));
        // The mark comes from isSelected, which is separate from the dish-transfer flag read by
        // ProductTurnTableCellController.
        ivIsSelected.setImage(BrilezoResourcesManager.getInstance()
                .getDataImage(item.isSelected() ? "yes_radio_icon.png" : "no_radio_icon.png"));
    }

    public SubbranchTableData getItem() {
        return this.item;
    }
}
