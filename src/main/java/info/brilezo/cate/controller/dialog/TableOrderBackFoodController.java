/*
 * Lists every dish row of the current orders so the user can mark quantities to return, then hands
 * the marked rows to the restaurant worker. onCreate makes the backing list and onControl installs
 * the cell layout and binds the list to the view. onStartRepeat refills the list on each opening
 * from the orders held by the serializable manager. Confirming cancels the marked rows and resyncs
 * the current control; cancelling reloads each order's details from the detail table, which leaves
 * the marks behind.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class TableOrderBackFoodController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/table_order_back_food";

    private BrilezoDialog dialog;
    @FXML
    private ListView<OrderDetailData> listViewOrder;
    /**
     * Flat list of rows across all orders; the ListView shows it directly, so changes here update
     * the view.
     */
    private ObservableList<OrderDetailData> orderDetailDatas;
    private ArrayList<OrderInfoData> orderInforDataList;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
    }

    @Override
    public void onStartRepeat() {
        // The same order objects are kept for use by onConfirm and onCancel.
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        orderDetailDatas.clear();
        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
        // Makes the cells re-render even when the list holds the same row objects as before.
        listViewOrder.refresh();
    }

    @Override
    protected void onControl() {
        listViewOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        // Relies on onCreate having created the list first.
        listViewOrder.setItems(orderDetailDatas);
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                // Only rows with a positive apply-cancel count are sent, but the worker is called
                // even when there are none.
                if (orderDetailData.getApplyCancelCount() > 0) {
                    cancelDetailDataList.add(orderDetailData);
                }
            }
            CateAppManager.getInstance().getRestaurantWorker().mainCancelProduct(orderInforDataList, cancelDetailDataList, "", false);
            dialog.close();
            // Called after the dialog closes so the current control is refreshed after the cancel
            // request.
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            orderInforDataList.forEach(new Consumer<OrderInfoData>() {
                @Override
                public void accept(OrderInfoData orderInfoData) {
                    // Replaces each order's in-memory details with a fresh lookup by order id, so
                    // apply-cancel counts set on the listed rows are left behind.
                    orderInfoData.setOrderDetailDatas(CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().findDataListByOrderIdCOW(orderInfoData.getId()));
                }
            });
            dialog.close();
        }
    }
}
