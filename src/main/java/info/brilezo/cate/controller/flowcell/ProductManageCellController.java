/*
 * Renders one product tile in product management with its name, current price and sale-status
 * text, plus a radio icon showing whether the product is in the selection list held by
 * ProductManageNewController. initView fills the labels and reads that shared list, and select
 * toggles the product in the same list and redraws the icon. The list owns the selection state,
 * not the cell, so a cell that is rebuilt or reused still shows the right mark.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.setting.ProductManageNewController;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

/**
 * 商品管理中的商品格子：名称、现价、售卖状态；点击在商品管理的选中列表中加入或移除。
 */
public class ProductManageCellController implements BrilezoFlowCellController<ProductData> {

    public final static String PANE_NAME = "flowcell/product_manage_flow_cell";

    @FXML
    private Label labelName;
    @FXML
    private Label labelPrice;
    @FXML
    private Label labelStatus;
    @FXML
    private ImageView ivIsSelected;

    /**
     * Set by initView; select and getItem read it, so they only make sense after initView has run.
     */
    private ProductData item;

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, ProductData item, Object... objects) {
        this.item = item;
        labelName.setText(item.getName());
        // Uses whatever price ProductData.getRealPrice picks and inserts it after the yuan sign
        // through %s.
        labelPrice.setText(String.format("￥%s", ProductData.getRealPrice(item)));
        // 1在售 2售罄 3下架
        switch (item.getStatus()) {
            case 1:
                labelStatus.setText("在售");
                break;
            case 2:
                labelStatus.setText("售罄");
                break;
            // Any status other than 1 or 2, including unknown codes, is shown as off-shelf.
            default:
                labelStatus.setText("下架");
                break;
        }
        // Membership goes through the list's contains, so it relies on ProductData equality, not
        // identity.
        showSelected(getSelectedDatas().contains(item));
    }

    public void select() {
        ArrayList<ProductData> selectedDatas = getSelectedDatas();
        // A click on a selected product removes it and a click on an unselected one adds it.
        if (selectedDatas.contains(item)) {
            selectedDatas.remove(item);
        } else {
            selectedDatas.add(item);
        }
        showSelected(selectedDatas.contains(item));
    }

    /**
     * Looks the list up on every call instead of caching it, so it always uses the list of the
     * registered controller instance.
     */
    private ArrayList<ProductData> getSelectedDatas() {
        return BrilezoController.getController(ProductManageNewController.class).getSelectedDatas();
    }

    private void showSelected(boolean selected) {
        ivIsSelected.setImage(BrilezoResourcesManager.getInstance()
                .getDataImage(selected ? "yes_radio_icon.png" : "no_radio_icon.png"));
    }

    public ProductData getItem() {
        return this.item;
    }
}
