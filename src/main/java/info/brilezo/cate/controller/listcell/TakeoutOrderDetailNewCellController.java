/*
 * Renders one order-detail row with its count, full name and a line total built from the
 * discounted unit amount and the quantity. Nothing is prepared in initialize. initView sets all
 * three labels each time without checking the empty flag, so it expects a non-null item.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeoutOrderDetailNewCellController implements BrilezoListCellController<OrderDetailData> {
    public final static String PANE_NAME="listcell/takeout_order_detail_new_list_cell";
    @FXML
    private Label lbTakeoutDetailCount;
    @FXML
    private Label lbTakeoutDetailName;
    @FXML
    private Label lbTakeoutDetailPrice;

    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }

    @Override
    public void initView(int index, OrderDetailData data, boolean empty) {
        lbTakeoutDetailCount.setText(String.valueOf(data.getCount()));
        lbTakeoutDetailName.setText(data.getAllName());
        // The quantity becomes a BigDecimal through its string form, so the multiply stays in
        // exact decimal arithmetic: 8.80 × 2 yields 17.60 before bigDecimal2String_2 formats it.
        lbTakeoutDetailPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmountWithPrivilege().multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(data.getCount())))));
    }



}
