/*
 * Shows one member consumption: order id and table from the stored order, checkout time, user name
 * and the payable, discount and paid amounts from the stored trade, and the line items in a list.
 * Everything is read from CateSerializableManager each time the page starts, so the order, trade
 * and detail list must be stored there before navigating here.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

/**
 * 会员消费详情：显示云端返回的一笔消费对应的订单、结账和商品明细。
 */
public class MemberConsumptionDetailController extends BrilezoController {

    public static String PANE_NAME = "member/member_consumption_detail";

    @FXML private Label labelOrderId;
    @FXML private Label labelTableName;
    @FXML private Label labelCheckoutTime;
    @FXML private Label labelUserName;
    @FXML private Label labelPayableAmount;
    @FXML private Label labelPrivilege;
    @FXML private Label labelPaidAmount;
    @FXML private ListView<OrderDetailData> listViewDetail;

    public MemberConsumptionDetailController() {
        super(PANE_NAME);
    }

    @Override
    protected void onControl() {
        listViewDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/member_consumption_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        CateSerializableManager cateSM = CateSerializableManager.getInstance();
        OrderInfoData order = cateSM.getMemberOrder();
        OrderTradeData trade = cateSM.getMemberTrade();
        // A missing order shows "--" for both the order id and the table.
        labelOrderId.setText(order == null ? "--" : String.valueOf(order.getId()));
        labelTableName.setText(order == null ? "--" : order.getTableName());
        // Without a trade the time and amount labels are not touched, so they keep whatever text
        // they already had.
        if (trade != null) {
            // The trade's create time is turned into milliseconds and shown as year-month-day
            // hours:minutes:seconds.
            labelCheckoutTime.setText(BrilezoUtilsDateTime.date2String(trade.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
            labelUserName.setText(trade.getUserName());
            labelPayableAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(trade.getPayableAmount())));
            labelPrivilege.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(trade.getPrivilege())));
            labelPaidAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(trade.getPaidAmount())));
        }
        // setAll replaces the whole list in one step, so no rows from an earlier visit remain.
        listViewDetail.getItems().setAll(cateSM.getMemberOrderDeitalList());
    }

    @FXML
    public void onBack() {
        // 从会员详情的消费记录进入，返回会员详情
        CateAppManager.getInstance().initRootPaneByFxmlName(MemberInformationController.PANE_NAME);
    }
}
