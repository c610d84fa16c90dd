/*
 * Renders one settled trade in a list cell: income amount, trade number, number of ordered items,
 * checkout time, after-sale status, a free-order badge and icons for the payment types used.
 * initialize loads the resource bundle and both payment icons once; initView then only fills text
 * and toggles visibility for each trade. initView reads resourceBundle, so initialize has to run
 * first.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;

public class FastFoodOrderTradeCellController implements BrilezoListCellController<OrderTradeData> {
    public static final String PANE_NAME = "listcell/fast_food_order_trade_list_cell";

    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbTradeNumber;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbCreateTime;
    @FXML
    private Label lbIsFree;
    @FXML
    private Label lbReFundStatus;
    @FXML
    private ImageView imgIsWx;
    @FXML
    private ImageView imgIsAli;
    private ResourceBundle resourceBundle;

    @Override
    public void initView(int index, OrderTradeData currOrderTradeData, boolean empty) {
        lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
        lbTradeNumber.setText(String.format("流水号:%s", String.valueOf(currOrderTradeData.getId())));
        lbProductCount.setText(String.format("点餐数量:%s", currOrderTradeData.calculateOrderDetailCount()));
        lbCreateTime.setText(String.format("结账时间:%s", BrilezoUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));
        // A positive after-sale status is used directly as an index into
        // ApplicationConfig.AFTER_STATUS, so it must stay within that array's bounds; zero or
        // below hides the label.
        if (currOrderTradeData.getAfterSaleStatus() > 0) {
            lbReFundStatus.setVisible(true);
            lbReFundStatus.setManaged(true);
            lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
        } else {
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);
        }
        // The income amount is formatted with the bundle's format_income_amount pattern.
        lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), currOrderTradeData.getIncomeAmount()));
        // The free badge appears only when the order coupon type is 2.
        lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == 2);
        lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == 2);

        // Pay types arrive as one comma-separated string and must not be null. Only exact,
        // case-sensitive entries "wx" and "alipay" turn on an icon: "cash,wx" shows just the
        // WeChat icon, and an entry with surrounding spaces matches neither.
        String[] payList = currOrderTradeData.getPayTypeList().split(",");
        boolean hasWx = false;
        boolean hasAli = false;

        for (String payType : payList) {
            if (payType.contentEquals("wx")) {
                hasWx = true;
            }
            if (payType.contentEquals("alipay")) {
                hasAli = true;
            }
        }

        imgIsWx.setVisible(hasWx);
        imgIsWx.setManaged(hasWx);
        imgIsAli.setVisible(hasAli);
        imgIsAli.setManaged(hasAli);
    }

    /**
     * The bundle passed in is not used; the app manager's bundle is kept for initView.
     */
    public void initialize(URL location, ResourceBundle resources) {
        resourceBundle = CateAppManager.getInstance().getResourceBundle();
        imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
        imgIsAli.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));
    }
}
