/*
 * Shows one recharge record: the pay method names, the base amount and the gift amount. The amount
 * labels use localized format patterns from the application resource bundle.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.RechargeDetial;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class RechargePayCellController implements BrilezoListCellController<RechargeDetial> {

    public static final String PANE_NAME = "listcell/recharge_pay_list_cell";

    private ResourceBundle rb;

    @FXML
    private Label lbPayName;

    @FXML
    private Label lbBaseAmount;

    @FXML
    private Label lbGiftAmount;

    public RechargePayCellController() {

    }

    @Override
    public void initView(int index, RechargeDetial data, boolean empty) {
        // An empty pay list shows a blank name instead of being passed to the pay model table
        // lookup.
        if (data.getPayList().isEmpty()) {
            lbPayName.setText("");
        } else {
            lbPayName.setText(CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getPayList()));
        }

        // The bundle entry is used as a format pattern, and the total is turned into text by
        // bigDecimal2String_2 before it is inserted.
        lbBaseAmount.setText(String.format(
                rb.getString("label_recharge_rmb_unit"),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getBaseCashTotal())
        ));

        lbGiftAmount.setText(String.format(
                rb.getString("label_gift_rmb_unit"),
                BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getGiftCashTotal())
        ));
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The bundle is loaded here, so initialize must run before initView or rb is still null.
        rb = CateAppManager.getInstance().getResourceBundle();
    }

}
