/*
 * A dialog listing order details with the return-cell layout. setDataList fills it, confirm calls
 * the listener and closes, and cancel gives each item's entered return count back to its count
 * before closing.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class OrderDetailReturnController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_return";

    @FXML
    private Button buttonConfirm;

    @FXML
    private ListView<OrderDetailData> lvOrderDetail;

    private ObservableList<OrderDetailData> orderDetailDatas;

    private BrilezoDialog BrilezoDialog = null;

    private ArrayList<OrderDetailData> dataList;

    private ConfirmListener confirmListener;

    @Override
    protected void onCreate() {
        lvOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_return_cell"));
        // An empty list is attached at creation, so the view has items even before setDataList
        // runs.
        orderDetailDatas = FXCollections.observableArrayList();
        lvOrderDetail.setItems(orderDetailDatas);
    }

    private void initData() {
        // A new observable list built from dataList. It holds the same item objects, so onCancel
        // restores the very items shown.
        orderDetailDatas = FXCollections.observableArrayList(dataList);
        lvOrderDetail.setItems(orderDetailDatas);
        lvOrderDetail.refresh();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            // The listener must be set. The return counts are left as entered for it to use.
            confirmListener.onConfirm();
            BrilezoDialog.close();
        }
    }

    /**
     * Cancelling gives every item's applyCancelCount back to its count and sets it to 0,
     * discarding entered return counts. Confirming leaves them for the listener.
     */
    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            for (OrderDetailData orderDetailData : dataList) {
                // The return count is added back before it is zeroed; in the reverse order, zero
                // would be added.
                orderDetailData.plusCount(orderDetailData.getApplyCancelCount());
                // The true amount is recomputed after the count changes, so it matches the
                // restored count.
                orderDetailData.setTrueAmount();
                orderDetailData.setApplyCancelCount(0);
            }
            BrilezoDialog.close();
            // Runs after closing, so the current screen picks up the restored counts and amounts.
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    public void setDataList(ArrayList<OrderDetailData> dataList) {
        this.dataList = dataList;
        initData();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {

        void onConfirm();
    }
}
