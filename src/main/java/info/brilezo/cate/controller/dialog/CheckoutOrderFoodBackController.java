/*
 * Lists the dish lines of the current orders so the user can set return counts, then submits the
 * return through the restaurant worker and passes the returned lines to a listener. onStartRepeat,
 * which reads the current orders from the serializable manager, and setOrderData both flatten
 * every order's detail lines into the one observable list that the ListView shows. Only lines with
 * an apply-cancel count above zero are submitted. Cancel adds those counts back to the lines and
 * sets them to zero.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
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

public class CheckoutOrderFoodBackController  extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/checkout_order_food_back";

    /**
     * javafx控件相关
     */
    private BrilezoDialog dialog;

    @FXML
    private ListView<OrderDetailData> listViewOrder;

    /**
     * 非javafx控件相关
     */
    private ObservableList<OrderDetailData> orderDetailDatas;

    /**
     * 退菜的订单数据
     */
    private ArrayList<OrderInfoData> orderInforDataList;

    /**
     * 接收父容器相关
     */
    private FoodBackListenner listenner;

    /**
     * 是否退款
     */
    private boolean isNeedRefund = false;

    @Override
    protected void onCreate() {

        // Created once and bound to the ListView. Later loads clear and refill this same list, so
        // the binding stays in place.
        orderDetailDatas = FXCollections.observableArrayList();
        listViewOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);

    }

    @Override
    public void onStartRepeat() {

        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
        // The refund flag comes from the first order only. The list must not be empty, since
        // get(0) throws on an empty list.
        isNeedRefund = orderInforDataList.get(0).getIsReCheckout() == 1;

        orderDetailDatas.clear();

        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
    }

    /**
     * 设置退菜数据
     */
    public void setOrderData(ArrayList<OrderInfoData> orderInforDataList) {

        // Same loading as onStartRepeat, but with the caller's list.
        this.orderInforDataList = orderInforDataList;
        isNeedRefund = orderInforDataList.get(0).getIsReCheckout() == 1;

        orderDetailDatas.clear();

        orderInforDataList.forEach(new Consumer<OrderInfoData>() {
            @Override
            public void accept(OrderInfoData orderInfoData) {
                orderDetailDatas.addAll(orderInfoData.getOrderDetailDatas());
            }
        });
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
        if (null != dialog) {

            ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
            // Collects lines with an apply-cancel count above zero. If there are none, a toast is
            // shown and the dialog stays open.
            for (OrderDetailData orderDetailData : orderDetailDatas){
                if (orderDetailData.getApplyCancelCount()>0){
                    cancelDetailDataList.add(orderDetailData);
                }
            }

            if (cancelDetailDataList.size()>0){

                // 提交退菜，再把已退的明细复制为退菜记录返回
                CateAppManager.getInstance().getRestaurantWorker().mainCancelProduct(orderInforDataList, cancelDetailDataList, "", isNeedRefund);
                // This local list shadows the orderDetailDatas field; from here on the name refers
                // to the copies returned to the listener.
                ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
                for (OrderDetailData orderDetailData : cancelDetailDataList){
                    // Copies only lines whose count and cancel count are both above zero at this
                    // point. Each clone is marked as a back-temp record with count 0. If cloning
                    // fails, the stack trace is printed and the line is skipped.
                    if (orderDetailData.getCount()>0 && orderDetailData.getCancelCount() >0){
                        try {
                            OrderDetailData cancelData = orderDetailData.clone();
                            cancelData.setBackTemp(true);
                            cancelData.setCount(0);
                            orderDetailDatas.add(cancelData);
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                    }
                }


                // The listener receives the copies, possibly an empty list, and the dialog closes
                // either way.
                if (null != listenner) {
                    listenner.onConfirm(orderDetailDatas);
                }

                dialog.close();
            }else {
                CateDialogHelper.getInstance().showToastDialog("\u8bf7\u8bbe\u7f6e\u9000\u83dc\u6570\u91cf!",1);
            }


        }
    }

    @FXML
    public void onCancel() {
        if(null != dialog) {
            // Cancel gives the requested counts back to the dishes, so they do not carry over into
            // the next showing.
            for (OrderDetailData orderDetailData : orderDetailDatas){
                if (orderDetailData.getApplyCancelCount()>0){
                    orderDetailData.plusCount(orderDetailData.getApplyCancelCount());
                    // Runs after plusCount, so it sees the restored count.
                    orderDetailData.setTrueAmount();
                    orderDetailData.setApplyCancelCount(0);
                }
            }
            dialog.close();
        }
    }

    public void setFoodBackListenner(FoodBackListenner listenner){
        this.listenner = listenner;
    }

    public interface FoodBackListenner{
        void onConfirm(ArrayList<OrderDetailData> orderDetailData);
    }
}
