/*
 * Fills one takeout order detail row with a one-based position, the property-method name, the
 * amount after privilege with a "￥" prefix, and the count.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ShowTakeoutOrderDetailCellController implements BrilezoListCellController<OrderDetailData>{
    
    public static final String PANE_NAME = "listcell/show_takeout_order_detail_list_cell";

    @FXML
    private Label labelIndex;

    @FXML
    private Label labelName;

    @FXML
    private Label labelPrice;

    @FXML
    private Label labelCount;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        
    }

    @Override
    public void initView(int index, OrderDetailData item, boolean empty) {
        
        // The list index is zero-based, so the first row shows "1".
        labelIndex.setText(String.valueOf(index + 1));
        labelName.setText(item.getPropertyMethodName());
        labelPrice.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(item.getAmountWithPrivilege())));
        labelCount.setText(String.valueOf(item.getCount()));
        
    }
    
}
