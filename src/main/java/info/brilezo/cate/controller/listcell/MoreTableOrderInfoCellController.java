/*
 * Fills one row of an order list with position, order id, creation time, amount and a status word.
 * Both the amount and the status depend on whether the order has a trade and is not a re-checkout.
 * The trade is looked up in the trade table, and the branch's online method setting picks which
 * set of status words applies.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MoreTableOrderInfoCellController implements BrilezoListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/more_table_order_list_cell";

    @FXML
    private Label lbIndex;

    @FXML
    private Label lbNumber;

    @FXML
    private Label lbOrderTime;

    @FXML
    private Label lbAmount;

    @FXML
    private Label lbStatus;

    private OrderInfoData orderInfoData;

    @Override
    public void initView(int index, OrderInfoData data, boolean empty) {
        this.orderInfoData = data;
        lbIndex.setText(String.valueOf(index + 1));
        lbNumber.setText(String.valueOf(orderInfoData.getId()));
        lbOrderTime.setText(BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime()));
        BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        // In the settled case, tradeId is non-zero and isReCheckout is not 1, and the row shows
        // the trade's income amount. That amount stays zero if no trade has that id. Otherwise the
        // order's own total true price is shown.
        if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) {
            OrderTradeData trade = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
            if (trade != null)
                amount = trade.getIncomeAmount();
        } else {
            amount = orderInfoData.getAllTruePrice();
        }
        lbAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
        String status = "";
        // Online method 1 uses only the settled test to choose between a done word and a pending
        // word, and ignores delivery status.
        if(CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 1){
            status = (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) ? "已完成" : "待完成";
        }else {
            if (orderInfoData.getDeliverStatus() == 2 || orderInfoData.getDeliverStatus() == 4) {
                status = (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != 1) ? "已收银" : "待收银";
            } else {
                // Other delivery statuses index ORDER_STATUS from one, so status 3 reads entry 2.
                status = ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1];
            }
        }
        lbStatus.setText(status);
    }

    @FXML
    public void checkDetail() {
    }

    public void initialize(URL location, ResourceBundle resources) {

    }
}
