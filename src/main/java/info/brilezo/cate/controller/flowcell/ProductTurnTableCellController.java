/*
 * Shows one candidate target table in the dish-transfer dialog with its name and a radio icon. The
 * mark comes from the table's own turn-selected flag, and initView is the only place that sets it,
 * so code that changes the flag must re-run initView (refresh the view) for the icon to change.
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
 * 转菜目标餐桌格子，选中标记取自餐桌的转菜选中状态。
 */
public class ProductTurnTableCellController implements BrilezoFlowCellController<SubbranchTableData> {

    public final static String PANE_NAME = "flowcell/product_turn_table_flow_cell";

    @FXML
    private Label labelTableName;
    @FXML
    private ImageView ivIsSelected;

    private SubbranchTableData item;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, SubbranchTableData item, Object... objects) {
        this.item = item;
        labelTableName.setText(item.getTableName());
        // Reads isTurnIsSelected, not the isSelected flag that TableCellController shows, so
        // choosing a transfer target does not change the table selection on the main table grid.
        ivIsSelected.setImage(BrilezoResourcesManager.getInstance()
                .getDataImage(item.isTurnIsSelected() ? "yes_radio_icon.png" : "no_radio_icon.png"));
    }

    public SubbranchTableData getItem() {
        return this.item;
    }
}
