/*
 * Shows the orders of the current dining table, or of every table combined with it, in a list with
 * totals, and opens dialogs that gift, cancel, discount, reduce, call up or move dishes.
 * onStartRepeat rebuilds orderInfoDatas and the detail list from shared CateSerializableManager
 * state. Each action method filters those details into orderDetailDatas_selected before handing
 * them to a dialog, whose listener passes the choice to the restaurant worker together with
 * orderInfoDatas. An observer on the order table rebuilds the page on updates while it is the root
 * pane. goOrder and goCheckout copy the loaded orders into the shared current-order list before
 * switching panes.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChooseCombineTableController;
import info.brilezo.cate.controller.dialog.OrderDetailActionController;
import info.brilezo.cate.controller.dialog.OrderDetailChooseController;
import info.brilezo.cate.controller.dialog.OrderDetailReturnController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ProductTurnTableController;
import info.brilezo.cate.controller.dialog.TableNotifyController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

/**
 * Controller for the order detail pane; every list field below is created once in onCreate and
 * then cleared and refilled, so the same instances live as long as the controller.
 */
public class OrderDetailController extends BrilezoController {

    /**
     * Pane path handed to the base constructor and used by other code to load this pane.
     */
    public static String PANE_NAME = "main/child/order_detail_control";
    @FXML
    private ListView<OrderInfoData> listviewEatOrder;
    @FXML
    private VBox vbRight;
    @FXML
    private HBox hbCenter;
    @FXML
    private HBox hbBottomRight;
    @FXML
    private Button btnNotify;
    @FXML
    private Button btnPrint;
    @FXML
    private Button btnCallUp;
    @FXML
    private Label tableName;
    @FXML
    private Label cancelCount;
    @FXML
    private Label giftCount;
    @FXML
    private Label payableAmount;

    /**
     * One order per table in the combined group, in the order getCombineTableDataList returns
     * them; rebuilt on every onStartRepeat.
     */
    private ArrayList<OrderInfoData> orderInfoDatas;
    /**
     * Details from all loaded orders whose count is above zero; the action methods filter from
     * this list, never from the raw order details.
     */
    private ArrayList<OrderDetailData> orderDetailDatas;
    /**
     * Scratch selection shared by gift, cancelDish, discount, privilege and goTurnTable; each
     * clears it first, so only the most recent action's selection survives.
     */
    private ArrayList<OrderDetailData> orderDetailDatas_selected;
    /**
     * Subset of the cancel selection whose applyCancelCount is above zero, rebuilt on each confirm
     * of the return dialog.
     */
    private ArrayList<OrderDetailData> orderDetailDatas_cancel;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    /**
     * The table being shown; for a combined table this is the parent table, not the one the user
     * tapped.
     */
    private SubbranchTableData tableData;
    private ResourceBundle rb;

    public OrderDetailController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        orderInfoDatas = new ArrayList<>();
        orderDetailDatas = new ArrayList<>();
        orderDetailDatas_selected = new ArrayList<>();
        orderDetailDatas_cancel = new ArrayList<>();
        rb = cateApp.getResourceBundle();

        // Cells are built from the named list-cell layout, one per OrderInfoData.
        listviewEatOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/real_order_info_list_cell"));
    }

    @Override
    protected void onStartRepeat() {
        // The lists are cleared rather than replaced, so any reference to them taken earlier by a
        // dialog listener sees the new contents.
        super.onStartRepeat();
        orderInfoDatas.clear();
        orderDetailDatas.clear();
        
        // The current table comes from shared state set elsewhere; a non-zero combineId switches
        // to the parent so that every combined table is gathered from one place.
        tableData = cateSM.getCurSubbranchTableData();
        if (tableData.getCombineId() != 0) {
            tableData = tableData.getParentData();
        }
        // Each table in the combined list contributes its own order, so two combined tables give
        // two entries in orderInfoDatas.
        for (SubbranchTableData data : tableData.getCombineTableDataList()) {
            OrderInfoData orderInfoData = data.getOrderInfoData();
            orderInfoDatas.add(orderInfoData);
            for (OrderDetailData orderDetailData : orderInfoData.getOrderDetailDatas()) {
                // Details with a count of zero are kept out of the action list but still reach the
                // totals, because initBottom reads the orders' full detail lists.
                if (orderDetailData.getCount() > 0) {
                    orderDetailDatas.add(orderDetailData);
                }
            }
        }
        // The ListView gets a fresh observable copy, so later changes to orderInfoDatas do not
        // show until this runs again; refresh then redraws cells whose data objects changed in
        // place.
        listviewEatOrder.setItems(FXCollections.observableArrayList(orderInfoDatas));
        listviewEatOrder.refresh();
        initBottom();

        // For status 5 the right-hand column and the action buttons are hidden.
        if (tableData.getStatus() == 5) {
            // vbRight is removed from hbCenter as well as hidden, because an invisible node still
            // takes up layout space in an HBox; the contains check keeps a second pass from
            // failing.
            if (hbCenter.getChildren().contains(vbRight)) {
                hbCenter.getChildren().remove(vbRight);
            }
            btnNotify.setVisible(false);
            btnPrint.setVisible(false);
            btnCallUp.setVisible(false);
            hbBottomRight.setVisible(false);
            vbRight.setVisible(false);
        } else {
            // The contains check matters here, because JavaFX rejects adding a node that is
            // already a child of the same parent.
            if (!hbCenter.getChildren().contains(vbRight)) {
                hbCenter.getChildren().add(vbRight);
            }
            btnNotify.setVisible(true);
            btnPrint.setVisible(true);
            btnCallUp.setVisible(true);
            hbBottomRight.setVisible(true);
            vbRight.setVisible(true);
        }
    }

    /**
     * Fills the bottom bar: the joined table names, the payable amount after privileges, and the
     * cancel and gift counts over every detail of every loaded order, including those with a count
     * of zero.
     */
    private void initBottom() {
        // A local list that shadows the field of the same name, so the totals do not depend on the
        // count filter applied in onStartRepeat.
        CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = new CopyOnWriteArrayList<>();
        StringBuilder sb = new StringBuilder();

        for (OrderInfoData data : orderInfoDatas) {
            orderDetailDatas.addAll(data.getOrderDetailDatas());
            // Each name is prefixed with "_" and the first character is dropped below, e.g. tables
            // A and B give "_A_B" and then "A_B"; with no orders the label is set to an empty
            // string.
            sb.append("_").append(data.getTableName());
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        sb.trimToSize();
        tableName.setText(sb.toString());

        // The three totals are computed by static helpers on OrderInfoData over the combined
        // detail list; the amount is formatted through bigDecimal2String_2.
        payableAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(orderDetailDatas)));
        cancelCount.setText(String.valueOf(OrderInfoData.getAllCancelCount(orderDetailDatas)));
        giftCount.setText(String.valueOf(OrderInfoData.getAllGiveCount(orderDetailDatas)));
    }

    @Override
    protected void onControl() {
        // Observes the shared order table; only dataUpdate reacts, while adds and deletes are
        // ignored.
        BrilezoDataObservable<OrderInfoData> orderObservable = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable();
        orderObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {
            @Override
            public void dataAdd(ArrayList<OrderInfoData> dataList) {
            }

            @Override
            public void dataDelete(ArrayList<OrderInfoData> dataList) {

            }

            @Override
            public void dataUpdate(ArrayList<OrderInfoData> dataList) {
                // 页面打开时按当前餐台重建；等保存订单的操作用完本页的列表后再重建
                Platform.runLater(() -> {
                    // The rebuild is queued onto the FX thread, and it only runs if this
                    // controller is still the root pane when the queued task executes, so updates
                    // arriving after leaving the page are dropped.
                    if (cateApp.getRootController() == OrderDetailController.this) {
                        onStartRepeat();
                    }
                });
            }
        });
        // Registers the observable with the base controller along with the observer attached
        // above.
        addObservable(orderObservable);
    }

    @FXML
    private void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    @FXML
    private void goNotify() {
        // Needs a loaded table; with none, a prompt asks the user to choose one.
        if (null != tableData) {
            // Status 1 blocks notifying; any other status sets the current table id to tableData's
            // id, which is the parent for a combined table, and then opens the notify dialog.
            if (tableData.getStatus() != 1) {
                cateSM.setCurSubbranchTableId(tableData.getId());
                CateDialogHelper.getInstance().loadDialogDataUrl(TableNotifyController.PANE_NAME).show();
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_can_not_notify"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    private void printAgain() {
        // Reprints all loaded orders through printTotalOrderWithoutCache; does nothing when none
        // are loaded.
        if (orderInfoDatas.size() > 0) {
            cateApp.getCatePrinterManager().printTotalOrderWithoutCache(orderInfoDatas);
        }
    }

    @FXML
    private void callIn() {
        // Does nothing when no orders are loaded; otherwise offers only details with status 3, and
        // shows a toast when there are none.
        if (orderInfoDatas.size() > 0) {
            ArrayList<OrderDetailData> handUpOrDownDetailDataList = new ArrayList<>();
            for (OrderDetailData orderDetailData : orderDetailDatas) {
                if (orderDetailData.getStatus() == 3) {
                    handUpOrDownDetailDataList.add(orderDetailData);
                }
            }
            if (handUpOrDownDetailDataList.size() > 0) {
                CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailChooseController.PANE_NAME).show();
                // The chooser controller is fetched only after its dialog has been loaded and
                // shown, and then receives the list and the listener.
                BrilezoController.getController(OrderDetailChooseController.class).setDataList(handUpOrDownDetailDataList);
                BrilezoController.getController(OrderDetailChooseController.class).setDataChooseListener(new OrderDetailChooseController.DataChooseListener() {
                    @Override
                    public void onChooseListenner(ArrayList<OrderDetailData> dataList) {
                        // The chosen details go to callUpDish; the list cells are then redrawn,
                        // and every loaded order is written back through updateList on the same
                        // order table this page observes in onControl.
                        CateAppManager.getInstance().getRestaurantWorker().callUpDish(dataList);

                        listviewEatOrder.refresh();
                        CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().updateList(orderInfoDatas);
                    }
                });
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_call_up"), 1);
            }
        }
    }

    @FXML
    private void goGift() {
        // Goes straight to gift when the logged-in staff's permission list contains the gift key;
        // otherwise a verification dialog runs gift only if the permission string it returns
        // contains that key, matched as a substring.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_gift")) {
            gift();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_gift")) {
                        gift();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                    }
                }
            });
        }
    }

    private void gift() {
        // Gift candidates are all count-positive details whose couponType is not 2.
        orderDetailDatas_selected.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCouponType() != 2) {
                orderDetailDatas_selected.add(orderDetailData);
            }
        }
        if (orderDetailDatas_selected.size() > 0) {
            // Sets action code 1 in shared state and passes the same code to the dialog.
            cateSM.setActionCode(1);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailActionController.class).setDataList(orderDetailDatas_selected, 1);//1代表赠送
            BrilezoController.getController(OrderDetailActionController.class).setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                @Override
                public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                    // actionValue must print as a whole number, e.g. 3; parseInt throws
                    // NumberFormatException on a string such as "3.0".
                    int giveCount = Integer.parseInt(actionValue.toString());
                    StaffAccountData curStaffAccountData = cateSM.getCurStaffAccountData();
                    // The staff's maximum gift total is checked first, over all loaded orders, and
                    // only then the per-line count; a line with count 2 and a request for 3 passes
                    // the first check but fails the second.
                    if (cateApp.getRestaurantWorker().isOverMaxGiftCount(giveCount, curStaffAccountData, orderInfoDatas, null)) {
                        CateDialogHelper.getInstance().showToastDialog(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s", curStaffAccountData.getMaxGiftCount()), 2);
                    } else {
                        if (selectedData.getCount() < giveCount) {
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_give_can_not_more_than_count"), 1);
                        } else {
                            // The give count is set on the detail before giveOrder is called, so
                            // the worker receives the line already carrying the requested amount.
                            selectedData.setGiveCount(giveCount);
                            cateApp.getRestaurantWorker().giveOrder(orderInfoDatas, selectedData, curStaffAccountData);
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_gift_success"), 1);
                        }
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_gift"), 1);
        }
    }

    @FXML
    private void goCancelDish() {
        // Same permission gate as goGift, keyed on the cancel permission.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_cancel")) {
            cancelDish();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_cancel")) {
                        cancelDish();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有退菜权限！", 1);
                    }
                }
            });
        }
    }

    private void cancelDish() {
        // Every entry in orderDetailDatas already has a count above zero, so this selection holds
        // all of them.
        orderDetailDatas_selected.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > 0) {
                orderDetailDatas_selected.add(orderDetailData);
            }
        }
        // The existing comment gives code 4 for returns; the return dialog gets the selection and
        // a confirm listener.
        if (orderDetailDatas_selected.size() > 0) {
            cateSM.setActionCode(4);//退菜是4

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailReturnController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailReturnController.class).setDataList(orderDetailDatas_selected);
            BrilezoController.getController(OrderDetailReturnController.class).setConfirmListener(new OrderDetailReturnController.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Only lines for which the dialog left an applyCancelCount above zero are
                    // cancelled; when none are left, confirming does nothing and shows no toast.
                    orderDetailDatas_cancel.clear();
                    for (OrderDetailData orderDetailData : orderDetailDatas_selected) {
                        if (orderDetailData.getApplyCancelCount() > 0) {
                            orderDetailDatas_cancel.add(orderDetailData);
                        }
                    }
                    if (orderDetailDatas_cancel.size() > 0) {
                        // All qualifying lines go to cancelProduct in one call, together with
                        // every loaded order.
                        cateApp.getRestaurantWorker().cancelProduct(orderInfoDatas, orderDetailDatas_cancel, true, "", false);
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_return_success"), 1);
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_emty_to_return"), 1);
        }
    }

    @FXML
    private void goDiscount() {

        // Same permission gate as goGift, keyed on the discount permission, which goCoupon shares.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            discount();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_discount")) {
                        discount();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    private void discount() {
        // Discount candidates must have a count above zero and a couponType other than 2; the same
        // filter is used by privilege and goTurnTable.
        orderDetailDatas_selected.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                orderDetailDatas_selected.add(orderDetailData);
            }
        }
        if (orderDetailDatas_selected.size() > 0) {
            // Action code 2 is set in shared state and passed to the dialog, matching the listener
            // below.
            cateSM.setActionCode(2);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailActionController.class).setDataList(orderDetailDatas_selected, 2);
            BrilezoController.getController(OrderDetailActionController.class).setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                @Override
                public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                    // The entered percentage becomes a rate with two decimals, rounded half up,
                    // e.g. 85 gives 0.85; it is stored as a tmp value so a rejected rate does not
                    // replace baseDiscount.
                    selectedData.setBaseDiscountTmp(actionValue.divide(BrilezoUtilsBigDecimal.getBigDecimal("100"), 2, BigDecimal.ROUND_HALF_UP));
                    // Example: basePrice 20 at rate 0.85 gives 17.00; with a baseCoupon of 18 the
                    // result is below it, so the rate is rejected and changeBaseDiscount is not
                    // called.
                    if (selectedData.getBaseDiscountTmp().multiply(selectedData.getBasePrice()).compareTo(selectedData.getBaseCoupon()) == -1) {//折扣后金额比当前优惠小，肯定不允许（不让折上折）
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_discount_set_err"), 1);
                    } else {
                        cateApp.getRestaurantWorker().changeBaseDiscount(orderInfoDatas, selectedData);
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_discount_seccess"), 1);
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_dicount"), 1);
        }
    }

    @FXML
    private void goCoupon() {
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_product_discount")) {
            privilege();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_product_discount")) {
                        privilege();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有优惠、折扣权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Applies an amount-off privilege to one line, with the same candidate filter as discount.
     */
    private void privilege() {
        orderDetailDatas_selected.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                orderDetailDatas_selected.add(orderDetailData);
            }
        }
        if (orderDetailDatas_selected.size() > 0) {
            // Action code 3 is set in shared state and passed to the dialog, matching the listener
            // below.
            cateSM.setActionCode(3);

            CateDialogHelper.getInstance().loadDialogDataUrl(OrderDetailActionController.PANE_NAME).show();
            BrilezoController.getController(OrderDetailActionController.class).setDataList(orderDetailDatas_selected, 3);
            BrilezoController.getController(OrderDetailActionController.class).setDataChooseListener(new OrderDetailActionController.ActionDataChooseListener() {
                @Override
                public void onChooseListenner(OrderDetailData selectedData, BigDecimal actionValue) {
                    // The entered amount is stored as a tmp coupon; example: baseDiscount 0.90
                    // times basePrice 20 gives 18.00, so a coupon of 20 is rejected and a coupon
                    // of 18 is accepted.
                    selectedData.setBaseCouponTmp(actionValue);
                    if (selectedData.getBaseDiscount().multiply(selectedData.getBasePrice()).compareTo(selectedData.getBaseCouponTmp()) == -1) {//折扣后金额比当前优惠小，肯定不允许（不让折上折）
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_coupon_set_err"), 1);
                    } else {
                        cateApp.getRestaurantWorker().changeBaseCoupon(orderInfoDatas, selectedData);
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_coupon_seccess"), 1);
                    }
                }
            });
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_empty_to_coupon"), 1);
        }
    }

    @FXML
    private void goOrder() {
        // With more than one order, the user picks which combined orders to continue; with exactly
        // one, that order is used directly, which relies on at least one order being loaded.
        if (orderInfoDatas.size() > 1) {
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);

            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseCombineTableController.PANE_NAME).show();
            BrilezoController.getController(ChooseCombineTableController.class).setChooseCombineTableListner(new ChooseCombineTableController.ChooseCombineTableListner() {
                @Override
                public void onChooseListener(ArrayList<OrderInfoData> dataList) {
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().addAll(dataList);
                    // The user config flag switch_order_model, false by default, picks the large
                    // ordering pane over the normal one; setEnterData is called only after the new
                    // root pane is initialised.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                        CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                        BrilezoController.getController(OrderEatFirstLargePaneController.class).setEnterData();
                    } else {
                        CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                        BrilezoController.getController(OrderEatFirstController.class).setEnterData();
                    }
                }
            });
        } else {
            cateSM.getCurOrderInfoDatas().clear();
            // The shared current-order list is cleared before the single order is added, so orders
            // from an earlier screen are not carried along.
            cateSM.getCurOrderInfoDatas().add(orderInfoDatas.get(0));
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                BrilezoController.getController(OrderEatFirstLargePaneController.class).setEnterData();
            } else {
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                BrilezoController.getController(OrderEatFirstController.class).setEnterData();
            }
        }
    }

    @FXML
    private void goCheckout() {
        // Checkout takes every loaded order; the denied path reruns the same steps after a
        // successful verification.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);
            // Sets the checkout refresh flag in shared state before the checkout pane is opened.
            cateSM.setNeedRefreshCheckout(true);
            // Any pick product among the orders blocks checkout with a toast, and the page stays
            // open.
            if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            } else {
                CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission_to_checkout"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        cateSM.getCurOrderInfoDatas().clear();
                        cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);
                        cateSM.setNeedRefreshCheckout(true);
                        if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                            cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                        } else {
                            CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
                        }
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission_to_checkout"), 1);
                    }
                }
            });

        }
    }

    @FXML
    public void goTurnTable() {
        // Unlike the other actions, the dialog opens even when this selection is empty.
        orderDetailDatas_selected.clear();
        for (OrderDetailData orderDetailData : orderDetailDatas) {
            if (orderDetailData.getCount() > 0 && orderDetailData.getCouponType() != 2) {
                orderDetailDatas_selected.add(orderDetailData);
            }
        }

        // The dialog receives the selection and tableData, which is the parent table when tables
        // are combined.
        CateDialogHelper.getInstance().loadDialogDataUrl(ProductTurnTableController.PANE_NAME).show();
        BrilezoController.getController(ProductTurnTableController.class).setDataList(orderDetailDatas_selected, tableData);

    }

    /**
     * 判断当前订单是否正在微信支付而被锁，如果被锁则返回主界面
     */
    public void isLockOrder(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas) {
        // Checks only when the branch's online method is 1; null inputs or an empty order list
        // skip the check.
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            if (wxTradeSyncDatas != null && orderInfoDatas != null && orderInfoDatas.size() > 0) {
                for (ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas) {
                    if (actionCreateWxTradeSyncData != null) {
                        for (OrderInfoData orderInfoData : orderInfoDatas) {
                            // Null entries in either list are skipped; a match is by order id
                            // between any sync entry and any loaded order.
                            if ((orderInfoData != null) && (orderInfoData.getId() == actionCreateWxTradeSyncData.getOrderId())) {
                                CateDialogHelper.getInstance().showToastDialog("当前订单正在微信支付，已被锁定!", 1);
                                go2back();
                                // Returns after the first match, so at most one toast is shown and
                                // go2back runs only once.
                                return;
                            }
                        }
                    }
                }

            }
        }
    }
}
