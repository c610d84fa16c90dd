/*
 * Fills one row of the trade list from an OrderTradeData. initialize loads the app-wide resource
 * bundle and sets the wx and alipay icon images once. initView then sets, per row, the title from
 * the module key, the income amount, trade number, item count, duration and checkout time, and
 * toggles the refund status, free badge and the two payment icons.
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

public class OrderTradeCellController implements BrilezoListCellController<OrderTradeData> {

    public static final String PANE_NAME = "listcell/order_trade_list_cell";
    @FXML
    private Label lbPayableAmount;
    @FXML
    private Label lbTradeNumber;
    @FXML
    private Label lbProductCount;
    @FXML
    private Label lbEatDuration;
    @FXML
    private Label lbTableName;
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
    /**
     * Taken in initialize from CateAppManager, not from the bundle passed in. initView needs it
     * for the format_income_amount pattern.
     */
    private ResourceBundle resourceBundle;


    @Override
    public void initView(int index, OrderTradeData currOrderTradeData, boolean arg1) {
        // member, takeOut and selfTake get fixed titles and eatIn shows the table name. Any other
        // key leaves the label's existing text untouched.
        switch (currOrderTradeData.getModuleKey()) {
            case "member":
                lbTableName.setText("钱包流水");
                break;
            case "takeOut":
                lbTableName.setText("外卖流水");
                break;
            case "selfTake":
                lbTableName.setText("自取流水");
                break;
            case "eatIn":
                lbTableName.setText(currOrderTradeData.getTableName());
                break;
            default:
                break;
        }
        lbPayableAmount.setText(currOrderTradeData.getIncomeAmount().toString());
        lbTradeNumber.setText(String.format("流水号:%s", String.valueOf(currOrderTradeData.getId())));
        lbProductCount.setText(String.format("点餐数量:%s", currOrderTradeData.calculateOrderDetailCount()));
        lbEatDuration.setText(String.format("就餐时长:%s", currOrderTradeData.calculateDurationTime()));
        lbCreateTime.setText(String.format("结账时间:%s", BrilezoUtilsDateTime.date2String(currOrderTradeData.getCreateTime())));

        // A positive after-sale status is shown as the AFTER_STATUS entry at that index, so the
        // status must lie within that array's bounds. Zero or below hides the label.
        if (currOrderTradeData.getAfterSaleStatus() > 0) {
            lbReFundStatus.setVisible(true);
            lbReFundStatus.setManaged(true);
            lbReFundStatus.setText(ApplicationConfig.AFTER_STATUS[currOrderTradeData.getAfterSaleStatus()]);
        } else {
            lbReFundStatus.setVisible(false);
            lbReFundStatus.setManaged(false);
        }

        // The income amount is formatted through the bundle pattern, replacing the plain text set
        // above.
        lbPayableAmount.setText(String.format(resourceBundle.getString("format_income_amount"), currOrderTradeData.getIncomeAmount()));

        // Only order coupon type 2 shows the free badge.
        lbIsFree.setVisible(currOrderTradeData.getOrderCouponType() == 2);
        lbIsFree.setManaged(currOrderTradeData.getOrderCouponType() == 2);

        // Pay types come as a comma-separated list, and only the exact tokens "wx" and "alipay"
        // turn their icons on. For example, "cash,wx" shows only the wx icon. Tokens are not
        // trimmed, so " wx" does not match.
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
     * The images are the same for every row, so they are set once here, and initView only toggles
     * their visibility.
     */
    public void initialize(URL location, ResourceBundle resources) {
        resourceBundle = CateAppManager.getInstance().getResourceBundle();
        imgIsWx.setImage(BrilezoResourcesManager.getInstance().getDataImage("wechat_icon.png"));
        imgIsAli.setImage(BrilezoResourcesManager.getInstance().getDataImage("alipay_icon.png"));


    }
}
