/*
 * Shows one ordered dish in the dish-transfer dialog with its name (with property and method text)
 * and count, plus a radio icon that reflects membership in ProductTurnTableController's selected
 * list. select toggles the dish in that shared list and redraws the icon, so the dialog reads the
 * dishes to transfer from the list rather than from the cells.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.ProductTurnTableController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 转菜对话框中的已点商品格子，点击在待转商品中加入或移除该商品。
 */
public class ProductTurnCellController implements BrilezoFlowCellController<OrderDetailData> {

    public final static String PANE_NAME = "flowcell/product_turn_flow_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelCount;
    @FXML
    private ImageView ivIsSelected;

    private OrderDetailData item;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, OrderDetailData item, Object... objects) {
        this.item = item;
        labelName.setText(item.getNamePropertyMethod());
        // The count goes through %s, so a count of 3 shows as "x3".
        labelCount.setText(String.format("x%s", item.getCount()));
        showSelected(getSelectedDatas().contains(item));
    }

    public void select() {
        // The list is a CopyOnWriteArrayList, so each add or remove copies the backing array, and
        // code iterating it at the same time keeps working on its own snapshot.
        CopyOnWriteArrayList<OrderDetailData> selectedDatas = getSelectedDatas();
        if (selectedDatas.contains(item)) {
            selectedDatas.remove(item);
        } else {
            selectedDatas.add(item);
        }
        // The icon is taken from the list after the change rather than from the branch taken, so
        // it always matches the stored state.
        showSelected(selectedDatas.contains(item));
    }

    /**
     * Resolves the dialog controller on each call, so it is never bound to a stale instance.
     */
    private CopyOnWriteArrayList<OrderDetailData> getSelectedDatas() {
        return BrilezoController.getController(ProductTurnTableController.class).getSelectedDatas();
    }

    private void showSelected(boolean selected) {
        ivIsSelected.setImage(BrilezoResourcesManager.getInstance()
                .getDataImage(selected ? "yes_radio_icon.png" : "no_radio_icon.png"));
    }

    public OrderDetailData getItem() {
        return this.item;
    }
}
