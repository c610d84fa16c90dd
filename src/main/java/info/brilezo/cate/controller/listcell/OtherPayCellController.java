/*
 * Shows one payment type and its amount in a list row. The type code is mapped to a display name
 * through the pay model table, and the amount, formatted by bigDecimal2String_2, is placed into
 * the bundle's label_unit_rmb pattern.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class OtherPayCellController implements BrilezoListCellController<PayTypeAmount> {

    public static final String PANE_NAME = "listcell/other_pay_list_cell";
    private ResourceBundle rb;
    @FXML private Label lbOtherPayName;
    @FXML private Label lbOtherPayAmount;

    @Override
    public void initView(int index, PayTypeAmount data, boolean arg1) {
        lbOtherPayName.setText(CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getType()));
        lbOtherPayAmount.setText(String.format(rb.getString("label_unit_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
    }

    public void initialize(URL location, ResourceBundle resources) {
        // Must run before initView, which formats the amount with this bundle.
        rb = CateAppManager.getInstance().getResourceBundle();
    }
}
