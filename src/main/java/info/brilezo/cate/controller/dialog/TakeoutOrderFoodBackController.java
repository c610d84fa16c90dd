/*
 * Lists every detail row of the current orders and works out how much money the marked returns
 * give back. It then passes the marked rows, that amount and the main printer address to the
 * restaurant worker. Returning every dish is refused with a toast, and confirming with nothing
 * marked shows another toast; in both cases the dialog stays open. Cancelling puts the marked
 * counts back onto the dishes and notifies a listener set through setFoodBackCancelListenner.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.function.Consumer;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class TakeoutOrderFoodBackController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/takeout_order_food_back";

    private BrilezoDialog dialog;
    @FXML
    private ListView<OrderDetailData> listViewOrder;
    private ObservableList<OrderDetailData> orderDetailDatas;
    private ArrayList<OrderInfoData> orderInforDataList;
    private FoodBackCancelListenner listenner;

    @Override
    protected void onCreate() {
        orderDetailDatas = FXCollections.observableArrayList();
        // The cell factory and binding are installed once here, and later openings only refill
        // orderDetailDatas.
        listViewOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/checkout_food_back_list_cell"));
        listViewOrder.setItems(orderDetailDatas);
    }

    @Override
    public void onStartRepeat() {
        // onConfirm reads the first order's trade id, so this list must hold at least one order
        // before confirming.
        orderInforDataList = CateSerializableManager.getInstance().getCurOrderInfoDatas();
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
        if (dialog != null) {
            // Starts true and is cleared inside the loop; it is checked only after the refund
            // total is built.
            boolean maybeAllCancel = true;
            ArrayList<OrderDetailData> cancelDetailDataList = new ArrayList<>();
            BigDecimal backAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
            OrderTradeData oldTrde = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
                    .findDataById(orderInforDataList.get(0).getTradeId());
            // A missing trade gives a discount factor of 1, so every marked row adds its full
            // amount.
            BigDecimal disCount = oldTrde == null ? BrilezoUtilsBigDecimal.getBigDecimal("1") : oldTrde.getOrderDiscount();
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                // Any row with dishes left after the return clears the flag. An empty detail list
                // leaves the flag true.
                if (orderDetailData.getCount() > 0) {
                    maybeAllCancel = false;
                }
                if (orderDetailData.getApplyCancelCount() > 0) {
                    cancelDetailDataList.add(orderDetailData);
                    // Refund for the row is the apply-cancel count times the true price, for
                    // example 2 × 15.00 = 30.00.
                    BigDecimal amount = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getApplyCancelCount())).multiply(orderDetailData.getTruePrice());
                    // Stays true for rows outside the order discount and for rows that carry their
                    // own discount or coupon.
                    boolean isOrderDiscount = true;
                    //不参与整单折扣
                    if (orderDetailData.getIsOrderDiscount() == 0) {
                        isOrderDiscount = true;
                        //与整单折扣叠加的菜品
                    } else if (orderDetailData.getIsSuperposedDiscount() == 1) {
                        isOrderDiscount = false;
                        //没有单品折扣和抵用券
                    } else if (orderDetailData.getBaseDiscount().compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1")) == 0 &&
                            orderDetailData.getBaseCoupon().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 0) {
                        isOrderDiscount = false;
                    }
                    // Rows that take part in the order discount and are superposed, or have base
                    // discount 1 with a zero coupon, get multiplied by the trade's order discount.
                    // For example, 30.00 × 0.8 adds 24.00. All other rows add their full amount.
                    if (!isOrderDiscount) {
                        backAmount = backAmount.add(amount.multiply(disCount));
                    } else {
                        backAmount = backAmount.add(amount);
                    }
                }
            }
            // The refusal comes before any worker call, so no row is cancelled and the dialog
            // stays open.
            if (maybeAllCancel) {
                CateDialogHelper.getInstance().showToastDialog("想要全部退掉，请取消订单!", 2);
                return;
            }
            if (cancelDetailDataList.size() > 0) {
                // The printer address is read from the user config key main_printer_device_ip and
                // is empty when unset.
                CateAppManager.getInstance().getRestaurantWorker().takeoutCancelProduct(orderInforDataList, cancelDetailDataList, "", backAmount, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                dialog.close();
            } else {
                // Reached when no row has a positive apply-cancel count; the dialog stays open.
                CateDialogHelper.getInstance().showToastDialog("请设置退菜数量!", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        // Cancel does nothing until a listener is set. Counts go back to the dishes so the listed
        // details carry no pending return into the next opening.
        if (dialog != null && listenner != null) {
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                if (orderDetailData.getApplyCancelCount() > 0) {
                    orderDetailData.plusCount(orderDetailData.getApplyCancelCount());
                    // Refreshes the row's amount after its count is restored.
                    orderDetailData.setTrueAmount();
                    orderDetailData.setApplyCancelCount(0);
                }
            }
            // The listener is notified after the counts are restored, so it sees the rows as they
            // were before marking.
            listenner.onCancel();
            dialog.close();
        }
    }

    public void setFoodBackCancelListenner(FoodBackCancelListenner listenner) {
        this.listenner = listenner;
    }

    /**
     * Callback invoked from onCancel after the counts are put back and before the dialog closes.
     */
    public interface FoodBackCancelListenner {
        void onCancel();
    }
}
