/*
 * Shows one takeout order row with its position, arrival and creation times, delivery status,
 * total, item count, and payment or after-sale status. The total and the payment details are read
 * from the database tables obtained in initialize on each render, so initialize must run before
 * initView.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class TakeoutOrderCellController implements BrilezoListCellController<OrderInfoData> {

    public static final String PANE_NAME = "listcell/takeout_order_list_cell";

    @FXML
    private Label lbTakeoutIndex;

    @FXML
    private Label lbTakeoutArriveTime;

    @FXML
    private Label lbTakeoutOrderStatus;

    @FXML
    private Label lbTakeoutafterStatus;

    @FXML
    private Label lbTakeoutTotal;

    @FXML
    private Label lbTakeoutCount;

    @FXML
    private Label lbTakeoutPayMethod;

    @FXML
    private Label lbTakeoutCreateTime;
    
    private CateDatabaseManager cateTable;

    @Override
    public void initView(int index, OrderInfoData data, boolean arg1) {
        lbTakeoutIndex.setText(String.valueOf(index + 1));
        // Keeps only the first 16 characters of the time's text form.
        lbTakeoutArriveTime.setText(data.getBookingTime().toString().substring(0, 16));
        // The delivery status is used directly as an index into the status label array.
        lbTakeoutOrderStatus.setText(ApplicationConfig.TAKEOUT_ORDER_STATUS[data.getDeliverStatus()]);
        // The total is the summed privilege amounts of the order's real details plus the package
        // amount plus the freight; for example 30.00 + 2.00 + 5.00 gives 37.00.
        lbTakeoutTotal.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(cateTable.getOrderDetailTable().getRealOrderDetailByOrderId(data.getId())).add(data.getPackageAmount().add(data.getFreight())))));
        lbTakeoutCount.setText(String.valueOf(data.getProductCount()));
        lbTakeoutCreateTime.setText(data.getCreateTime().toString().substring(0, 16));
        // Trade id 0 means no trade yet, so the unpaid label is shown and pay method stays
        // empty.
        lbTakeoutPayMethod.setText("");
        // Both labels are reset first, because a reused cell could otherwise keep the previous
        // order's text.
        lbTakeoutafterStatus.setText("");
        if (data.getTradeId() == 0) {
            lbTakeoutafterStatus.setText("未支付");
        } else {
            OrderTradeData tradeData = cateTable.getOrderTradeTable().findDataById(data.getTradeId());
            if (tradeData != null) {
                // After-sale status 0 shows "支付完成". Any other value indexes the after-sale label
                // array.
                lbTakeoutafterStatus.setText(tradeData.getAfterSaleStatus() == 0 ? "支付完成" : ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS[tradeData.getAfterSaleStatus()]);
                if (!tradeData.getPayTypeList().trim().isEmpty()) {
                    // The trade holds comma-separated pay type codes. Each is mapped to its pay
                    // name, and the names are joined with commas after the trailing one is
                    // removed, so "1,3" becomes "nameOf1,nameOf3".
                    String[] list = tradeData.getPayTypeList().split(",");
                    StringBuilder payMethod = new StringBuilder();
                    for (String type : list) {
                        payMethod.append(String.format("%s,", cateTable.getPayModelTable().getPayName(type)));
                    }
                    if (payMethod.length()>0) {
                        payMethod.deleteCharAt(payMethod.length()-1);
                    }
                    lbTakeoutPayMethod.setText(payMethod.toString());
                }
            }
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        cateTable = CateAppManager.getInstance().getCateTableManager();
    }

}
