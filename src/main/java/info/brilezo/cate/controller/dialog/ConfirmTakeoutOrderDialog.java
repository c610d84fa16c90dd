/*
 * Shows a read-only summary of the pending takeout order kept in CateSerializableManager, then
 * submits that order when the user confirms. onCreate keeps the amount label's initial text as a
 * format template and sets the list cell layout. onStartRepeat refills the labels and the dish
 * list from the shared order and detail list each time the dialog opens, and stores the order in
 * orderInfoData. onConfirm uses that stored order to submit, returns to the main pane, clears the
 * shared takeout state and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.concurrent.CopyOnWriteArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class ConfirmTakeoutOrderDialog extends BrilezoDialogController {
    private BrilezoDialog BrilezoDialog;
    @FXML
    ListView<OrderDetailData> lvTakeoutOrderDetail;
    @FXML
    Label lbCreateTime;
    @FXML
    Label lbDeliveryTime;
    @FXML
    Label OrderAmount;
    @FXML
    Label lbTel;
    @FXML
    Label lbRemark;
    @FXML
    Label lbAddress;


    /**
     * Holds the amount label's original text, read once in onCreate, for use as a String.format
     * template; the label's own text is overwritten on every show.
     */
    private String OrderAmountText;

    private ObservableList<OrderDetailData> orderDetailDataList;
    private OrderInfoData orderInfoData;

    @Override
    protected void onCreate() {
        super.onCreate();
        // Read before any setText so the template with its placeholder survives repeated showings.
        OrderAmountText = OrderAmount.getText();

        // 菜品列表
        lvTakeoutOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // Re-read on every show; if the order is null or its detail list is empty, the labels and
        // list keep whatever they showed before.
        orderInfoData = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
        if (orderInfoData != null) {
            CopyOnWriteArrayList<OrderDetailData> currOrderDetailList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
            if (currOrderDetailList != null && currOrderDetailList.size() > 0) {
                 // The creation time shown is the clock time when the dialog opens, not a value
                 // stored on the order.
                 lbCreateTime.setText(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                 // Keeps the first 16 characters of the booking time's text, so a "yyyy-MM-dd
                 // HH:mm:ss" value is shown to the minute; the text must be at least 16 characters
                 // long.
                 lbDeliveryTime.setText(orderInfoData.getBookingTime().toString().substring(0, 16));
                 lbTel.setText(String.format("%s(%s)", orderInfoData.getTelephone(), orderInfoData.getNickname()));
                 OrderInfoData takeoutOrder = CateSerializableManager.getInstance().getCurrTakeoutOrderInfoData();
                 // Total equals the detail lines' privileged amount plus freight plus packaging,
                 // formatted to two decimals into the template; for example, 50 + 5 + 2 is shown
                 // as 57.00.
                 OrderAmount.setText(String.format(OrderAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(currOrderDetailList).add(takeoutOrder.getFreight()).add(takeoutOrder.getPackageAmount()))));
                 lbRemark.setText(orderInfoData.getRemark());
                 lbAddress.setText(orderInfoData.getAddress());
                 
                // The observable list holds a copy of the shared list's elements, so later changes
                // to the shared list do not reach the ListView.
                orderDetailDataList = FXCollections.observableArrayList(currOrderDetailList);
                lvTakeoutOrderDetail.setItems(orderDetailDataList);
            }
        }
    }

    @FXML
    public void onConfirm() {
        if (orderInfoData != null) {
            // Details are fetched again at confirm time rather than taken from the displayed copy.
            CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = CateSerializableManager.getInstance().getCurTakeoutOrderDetailList();
            // The printer address comes from the user config and defaults to an empty string when
            // it is not set.
            CateAppManager.getInstance().getRestaurantWorker().takeoutOrderSubmit(orderInfoData, orderDetailDataArrayList, CateSerializableManager.getInstance().getCurStaffAccountData(), CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

            // 回到主界面
            CateAppManager.getInstance().go2MainPane();

            // 初始化数据
            CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
            // Both shared values are cleared after submit, so the next takeout order starts empty.
            CateSerializableManager.getInstance().setCurTakeoutOrderDetailList(null);

            // The dialog closes only when an order was loaded; otherwise confirm has no effect.
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        BrilezoDialog.close();
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }
}
