/*
 * Runs the eat-in floor and table screen: a scrollable bar of floor toggle buttons, the tables of
 * the chosen floor in a flow pane, the on-duty orders of the chosen table, and the details of the
 * chosen order with up to two rows of action buttons. Selection cascades: a floor toggle calls
 * initCurrFloorData, a table click reloads that floor and then initCurrTableOrderData, and
 * selecting an order runs initCurrOrderDetails, which picks the button rows. Observers on the
 * order, floor and table tables re-run the same chain on any add, update or delete. The chosen
 * order and trade are kept in fields, pushed to MainEatInController and stored in
 * CateSerializableManager for the panes the action handlers open.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.PassoordVerifcationController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.flowcell.EatinTableModelCellController;
import info.brilezo.cate.controller.main.MainEatInController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class EatInTableOrderController extends BrilezoController {
    /**
     * Pane path for this screen, in the same form as the PANE_NAME values this class passes to
     * initRootPaneByFxmlName.
     */
    public static String PANE_NAME = "main/child/eat_in_table_order";
    @FXML
    private Button buttonFloorLeft;

    @FXML
    private Button buttonFloorRight;

    @FXML
    private ScrollPane scrollFloor;

    @FXML
    private HBox hboxFloor;

    /**
     * Holds one toggle per floor button; the listener set in onControl reselects the old toggle
     * when the current one is clicked off, so one floor stays selected.
     */
    private ToggleGroup floorGroup;

    @FXML
    private FlowPane flowContent;

    /**
     * Created in onControl; it renders one cell per table of the current floor, and its click
     * handler moves the selected flag to the clicked table.
     */
    private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;

    @FXML
    private ListView<OrderInfoData> listViewOrderInfo;

    @FXML
    private ListView<OrderDetailData> listViewOrderDetails;

    /**
     * Singleton that supplies the floor map, tables per floor, the staff account and its
     * permissions, and the current-order hand-off used by other panes.
     */
    private CateSerializableManager cateSM;

    private CateAppManager cateApp;

    /**
     * Database manager from cateApp; it supplies the order info, order detail, order trade and
     * table tables read and updated here.
     */
    private CateDatabaseManager cateTable;

    /**
     * Set only by the floor toggle listener; while it is null, initCurrFloorData does nothing, so
     * observers and table clicks load nothing.
     */
    private SubbranchFloorData currFloorData;

    /**
     * Set by a table click and then swapped for the freshly loaded instance with the same id on
     * each floor reload.
     */
    private SubbranchTableData currTableData;

    /**
     * Set by the order list listener and re-matched by id after each reload; every action handler
     * works on this order.
     */
    private OrderInfoData currOrderInfo;

    /**
     * Trade row found by the current order's trade id, or null if none; it decides the default
     * button set, re-checkout and the checkout print.
     */
    private OrderTradeData selectedTradeData;

    private ObservableList<OrderInfoData> orderObList;

    private ObservableList<OrderDetailData> orderDetailObList;

    @FXML
    private VBox vboxRightPane;

    @FXML
    private HBox hboxRightBottom1;

    @FXML
    private HBox hboxRightBottom2;

    /**
     * Holds the same toggle buttons as hboxFloor, in the same order, and is rebuilt with it;
     * initFloorData searches it to reselect the current floor.
     */
    private ArrayList<ToggleButton> floorTBlist;

    /**
     * Cached viewport width of the floor scroll pane; with hboxWidth it decides whether the arrow
     * buttons show and how far one arrow click scrolls.
     */
    private double scrollWidth = 0;

    private double hboxWidth = 0;

    /**
     * 收银结账
     */
    @FXML
    private Button btnCashier;

    /**
     * 继续点餐
     */
    @FXML
    private Button btnGoOnOrder;

    /**
     * 订单中心
     */
    @FXML
    private Button btnOrderInfo;

    /**
     * 拒绝接单
     */
    @FXML
    private Button btnRefuseOrder;

    /**
     * 接受订单
     */
    @FXML
    private Button btnConfirmOrder;

    /**
     * 取消点单
     */
    @FXML
    private Button btnCancelOrder;

    /**
     * 重新结账
     */
    @FXML
    private Button btnUntiChecking;

    /**
     * 换台
     */
    @FXML
    private Button btnChangeTable;

    /**
     * 补印订单
     */
    @FXML
    private Button btnPrintOrder;

    /**
     * Fetches the singletons and builds the floor buttons before any listener exists.
     * currFloorData is still null here, so initFloorData fires no button.
     */
    @Override
    protected void onCreate() {
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        cateTable = cateApp.getCateTableManager();

        floorGroup = new ToggleGroup();

        floorTBlist = new ArrayList<ToggleButton>();

        initFloorData();
        if (currTableData == null) {
            // With no table chosen, this removes both button rows; orderDetailObList has not been
            // built yet, so the detail list is left alone.
            initNoneOrderSelected();
        }
    }

    /**
     * Registers every listener and observer; the floor toggle listener and tableFlowManager must
     * exist before onStart selects a floor or a table cell is clicked.
     */
    @Override
    protected void onControl() {
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    currFloorData = (SubbranchFloorData) newValue.getUserData();
                    initCurrFloorData();
                } else {
                    // A ToggleGroup lets the selected toggle be clicked off, giving a null new
                    // value; reselecting the old toggle keeps the current floor and its tables on
                    // screen.
                    oldValue.setSelected(true);
                }
            }
        });

        tableFlowManager = new BrilezoFlowCellManager<SubbranchTableData>(
                flowContent, "flowcell/eatin_table_model_flow_cell", new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        // Each cell node carries its controller as user data, which is how the
                        // clicked table's data is reached.
                        EatinTableModelCellController controller = (EatinTableModelCellController) ((Node) event
                                .getSource()).getUserData();

                        if (currTableData != null) {
                            // Clearing the old table's flag first keeps at most one table cell
                            // marked selected.
                            currTableData.setSelected(false);
                        }
                        currTableData = controller.getItem();
                        currTableData.setSelected(true);

                        // The floor reload redraws the cells with the new flags and, because
                        // currTableData is now set, also loads this table's orders.
                        initCurrFloorData();
                    }
                });

        listViewOrderInfo.setCellFactory(
                BrilezoListCell.<OrderInfoData> forListView(OrderInfoData.class, "listcell/eatin_table_order_info_list_cell"));
        listViewOrderDetails.setCellFactory(
                BrilezoListCell.<OrderDetailData> forListView(OrderDetailData.class, "listcell/eatin_table_order_details_list_cell"));

        // On each newly selected order this builds its details and buttons, then publishes the
        // order and its trade to MainEatInController and CateSerializableManager.
        listViewOrderInfo.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>() {
            @Override
            public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue, OrderInfoData newValue) {
                if (newValue != null) {
                    currOrderInfo = newValue;
                    selectedTradeData = cateTable.getOrderTradeTable().findDataById(currOrderInfo.getTradeId());
                    // Must run before the next lines, because it rebuilds orderDetailObList, which
                    // is copied into the order below.
                    initCurrOrderDetails();
                    BrilezoController.getController(MainEatInController.class).setCurrOrderInfoData(newValue);
                    BrilezoController.getController(MainEatInController.class).setSelectedTradeData(selectedTradeData);
                    // The order's own detail list is replaced with the freshly loaded details;
                    // goConfirmOrder later reads this list when printing.
                    currOrderInfo.getOrderDetailDatas().clear();
                    currOrderInfo.getOrderDetailDatas().addAll(orderDetailObList);
                    // The manager's current-order list is reset to hold only this order.
                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().add(currOrderInfo);
                }
            }
        });

        // Any change in the order info table reloads the current floor, so order lists, details
        // and buttons follow the stored data.
        BrilezoDataObservable<OrderInfoData> orderInfoObservable = cateApp.getCateTableManager().getOrderInfoTable()
                .getTableObservable();
        orderInfoObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {
            @Override
            protected void dataUpdate(ArrayList<OrderInfoData> dataList) {
                initCurrFloorData();
            }

            @Override
            protected void dataDelete(ArrayList<OrderInfoData> dataList) {
                initCurrFloorData();
            }

            @Override
            protected void dataAdd(ArrayList<OrderInfoData> dataList) {
                initCurrFloorData();
            }
        });

        // Floor changes rebuild the floor buttons; initFloorData then fires the current floor's
        // new button when that floor still exists.
        cateApp.getCateTableManager().getSubbranchFloorTable().getTableObservable()
                .addObserver(new BrilezoDataObserver<SubbranchFloorData>() {
                    @Override
                    protected void dataUpdate(ArrayList<SubbranchFloorData> dataList) {
                        initFloorData();
                    }

                    @Override
                    protected void dataDelete(ArrayList<SubbranchFloorData> dataList) {
                        initFloorData();
                    }

                    @Override
                    protected void dataAdd(ArrayList<SubbranchFloorData> dataList) {
                        initFloorData();
                    }
                });

        // Table changes reload the tables of the current floor and, if a table is chosen, its
        // orders.
        cateApp.getCateTableManager().getSubbranchTableTable().getTableObservable()
                .addObserver(new BrilezoDataObserver<SubbranchTableData>() {
                    @Override
                    protected void dataUpdate(ArrayList<SubbranchTableData> dataList) {
                        initCurrFloorData();
                    }

                    @Override
                    protected void dataDelete(ArrayList<SubbranchTableData> dataList) {
                        initCurrFloorData();
                    }

                    @Override
                    protected void dataAdd(ArrayList<SubbranchTableData> dataList) {
                        initCurrFloorData();
                    }
                });

        scrollFloor.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Only caches the width; the arrows are recomputed when the button box width
                // changes.
                scrollWidth = newValue.doubleValue();
            }
        });
        hboxFloor.widthProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                hboxWidth = newValue.doubleValue();
                // The arrows are shown only when the button box is wider than the viewport; for
                // example 900 against 400 shows them, 300 against 400 hides them.
                setFloorButton();
            }
        });
    }

    /**
     * Selecting the first toggle fires the floor listener, which loads that floor's tables; with
     * no floors nothing is selected.
     */
    @Override
    protected void onStart() {
        if (floorGroup.getToggles().size() > 0 && floorGroup.getToggles().get(0) != null) {
            floorGroup.getToggles().get(0).setSelected(true);
        }
    }

    @Override
    protected void onStartRepeat() {
        // Reloads the current table's orders, re-selecting the current order when it is still on
        // duty.
        initCurrTableOrderData();
        // Publishing the current order and trade to MainEatInController is queued with
        // Platform.runLater, so it runs after the current event handling returns.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BrilezoController.getController(MainEatInController.class).setCurrOrderInfoData(currOrderInfo);
                BrilezoController.getController(MainEatInController.class).setSelectedTradeData(selectedTradeData);
            }
        });
    }

    /**
     * Rebuilds the floor buttons from the cached floor map, sorted by the floor data's natural
     * order.
     */
    private void initFloorData() {
        hboxFloor.getChildren().clear();
        floorTBlist.clear();
        ArrayList<SubbranchFloorData> datas = new ArrayList<SubbranchFloorData>(
                cateSM.getSubbranchFloorDataMap().values());
        Collections.sort(datas);
        for (SubbranchFloorData data : datas) {
            // The floor whose id matches the re-checkout floor id gets no button.
            if (data.getId() == cateSM.getRecheckoutFloorId()) {
                continue;
            }
            ToggleButton tb = new ToggleButton();
            tb.setToggleGroup(floorGroup);
            // A name longer than nine characters gets a line break after its ninth character; a
            // twelve-character name becomes nine characters, a newline and three characters.
            if (data.getFloorName().length() > 9) {
                tb.setText(new StringBuffer(data.getFloorName()).insert(9, "\n").toString());
            } else {
                tb.setText(data.getFloorName());
            }
            tb.setUserData(data);
            tb.getStyleClass().add("toggle-button-floor");
            hboxFloor.getChildren().add(tb);
            tb.setWrapText(true);
            floorTBlist.add(tb);
        }

        // The current floor is matched with equals against the old instance; firing the new,
        // unselected toggle selects it and runs the floor listener, reloading its tables.
        if (currFloorData != null && datas.indexOf(currFloorData) != -1) {
            // 按钮列表跳过了重新结账楼层，按楼层数据查找对应按钮
            for (ToggleButton tb : floorTBlist) {
                if (currFloorData.equals(tb.getUserData())) {
                    tb.fire();
                    break;
                }
            }
        } else if (floorTBlist.size() > 0) {
        }
    }

    /**
     * setManaged(false) takes the arrows out of layout as well as hiding them, so the scroll pane
     * gets their space when all floors fit.
     */
    private void setFloorButton() {
        if (hboxWidth > scrollWidth) {
            buttonFloorLeft.setManaged(true);
            buttonFloorLeft.setVisible(true);
            buttonFloorRight.setManaged(true);
            buttonFloorRight.setVisible(true);
        } else {
            buttonFloorLeft.setManaged(false);
            buttonFloorLeft.setVisible(false);
            buttonFloorRight.setManaged(false);
            buttonFloorRight.setVisible(false);
        }

        setScrollButton();
    }

    /**
     * Empties the detail list and removes both button rows from the right pane.
     */
    private void initNoneOrderSelected() {
        if (orderDetailObList != null) {
            orderDetailObList.clear();
            listViewOrderDetails.setItems(orderDetailObList);
        }

        changeButton();
        changeButton1();
    }

    /**
     * Loads the tables of the current floor from the manager, sorts them and hands them to the
     * flow manager for display.
     */
    protected void initCurrFloorData() {
        if (currFloorData != null) {
            ArrayList<SubbranchTableData> tableDataList = CateSerializableManager.getInstance()
                    .getTableListByFloorId(currFloorData.getId());
            Collections.sort(tableDataList);
            tableFlowManager.setDatas(tableDataList);
            if (currTableData != null) {
                // The chosen table is swapped for the reloaded instance with the same id; if it is
                // not on this floor, the old instance stays and its orders are still loaded.
                for (SubbranchTableData data : tableDataList) {
                    if (currTableData.getId() == data.getId()) {
                        currTableData = data;
                        break;
                    }
                }
                initCurrTableOrderData();
            }
        }
    }

    /**
     * Loads the on-duty orders of the current table, sorted, into the order list, or empties the
     * list when no table is chosen.
     */
    protected void initCurrTableOrderData() {
        if (currTableData != null) {
            orderObList = FXCollections
                    .observableArrayList(cateTable.getOrderInfoTable().getDataOndutyByTable(currTableData.getId()));
            Collections.sort(orderObList);
            listViewOrderInfo.setItems(orderObList);
        } else {
            listViewOrderInfo.getItems().clear();
        }

        // The list was rebuilt from the table, so the current order is matched again by id and its
        // fresh instance is selected. Selecting it fires the order list listener, which reloads
        // the details and the buttons. If the order is gone, the details and button rows are
        // cleared instead. A hidden list (its data observers still run) selects nothing, so it
        // does not replace the order the cashier is working on elsewhere.
        if (currOrderInfo != null && listViewOrderInfo.getScene() != null) {
            // Stays true unless the current order's id is found in the reloaded list.
            boolean isNoOrderSelected = true;
            // 更新当前所选择的订单
            for (OrderInfoData order : orderObList) {
                if (currOrderInfo.getId() == order.getId()) {
                    currOrderInfo = order;
                    // Selects by index in the new list, so the selection points at the fresh
                    // instance rather than the stale one.
                    listViewOrderInfo.getSelectionModel().select(orderObList.indexOf(currOrderInfo));
                    isNoOrderSelected = false;
                    break;
                }
            }
            if (isNoOrderSelected) {
                initNoneOrderSelected();
            }
        } else {
            initNoneOrderSelected();
        }
    }

    /**
     * Loads the current order's details with findDataListByOrderIdNotPackage, sorted, then picks
     * the two button rows from the order's deliver status and its trade.
     */
    private void initCurrOrderDetails() {
        if (currOrderInfo != null) {
            orderDetailObList = FXCollections
                    .observableArrayList(cateTable.getOrderDetailTable()
                            .findDataListByOrderIdNotPackage(currOrderInfo.getId()));
            Collections.sort(orderDetailObList);
            listViewOrderDetails.setItems(orderDetailObList);

            // Status 1 shows confirm and refuse only; statuses 3 and 5 show only the order-centre
            // button in the second row; status 4 shows re-checkout and cancel, then print, change
            // table and order centre.
            switch (currOrderInfo.getDeliverStatus()) {
            case 1:
                changeButton(btnConfirmOrder, btnRefuseOrder);
                changeButton1();
                break;
            case 3:
            case 5:
                changeButton();
                changeButton1(btnOrderInfo);
                break;
            case 4:
                changeButton(btnUntiChecking, btnCancelOrder);
                changeButton1(btnPrintOrder, btnChangeTable, btnOrderInfo);
                break;
            // Other statuses depend on the trade: with none, a TRUE cash-box setting shows no
            // buttons, otherwise cashier, continue ordering and cancel plus print, change table
            // and order centre.
            default:
                if (selectedTradeData == null) {
                    if (cateSM.getCurSubbranchSettingData().getIsCashboxes() == CateTableData.TRUE) {
                        changeButton();
                        changeButton1();
                    } else {
                        changeButton(btnCashier, btnGoOnOrder, btnCancelOrder);
                        changeButton1(btnPrintOrder, btnChangeTable, btnOrderInfo);
                    }
                } else {
                    // A trade with status 4 gets the same buttons as an unpaid order; any other
                    // trade status shows re-checkout and cancel, then print and order centre
                    // without change table.
                    if (selectedTradeData.getTradeStatus() == 4) {
                        changeButton(btnCashier, btnGoOnOrder, btnCancelOrder);
                        changeButton1(btnPrintOrder, btnChangeTable, btnOrderInfo);
                    } else {
                        changeButton(btnUntiChecking, btnCancelOrder);
                        changeButton1(btnPrintOrder, btnOrderInfo);
                    }
                }
                break;
            }
        } else {
            // Without an order only the first row is removed; the second row keeps its buttons.
            listViewOrderDetails.getItems().clear();
            changeButton();
        }
    }

    /**
     * Fills the first row with the given buttons in order, each growing to share its width; with
     * no buttons the row is removed from the right pane.
     */
    private void changeButton(Button... buttons) {
        hboxRightBottom1.getChildren().clear();
        if (buttons == null || buttons.length == 0) {
            if (vboxRightPane.getChildren().contains(hboxRightBottom1)) {
                vboxRightPane.getChildren().remove(hboxRightBottom1);
            }
        } else {
            for (Button button : buttons) {
                // A JavaFX node has one parent, so adding a button here takes it out of any row
                // that held it before.
                hboxRightBottom1.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            if (!vboxRightPane.getChildren().contains(hboxRightBottom1)) {
                // Rows are appended at the end of the right pane, so their vertical order follows
                // the order in which they were last re-added.
                vboxRightPane.getChildren().add(vboxRightPane.getChildren().size(), hboxRightBottom1);

            }
        }
    }

    /**
     * Same as changeButton but for the second row; initCurrOrderDetails calls changeButton first,
     * then this.
     */
    private void changeButton1(Button... buttons) {
        hboxRightBottom2.getChildren().clear();
        if (buttons == null || buttons.length == 0) {
            if (vboxRightPane.getChildren().contains(hboxRightBottom2)) {
                vboxRightPane.getChildren().remove(hboxRightBottom2);
            }
            if (vboxRightPane.getChildren().contains(hboxRightBottom2)) {
                vboxRightPane.getChildren().remove(hboxRightBottom2);
            }
        } else {
            for (Button button : buttons) {
                hboxRightBottom2.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            if (!vboxRightPane.getChildren().contains(hboxRightBottom2)) {
                vboxRightPane.getChildren().add(vboxRightPane.getChildren().size(), hboxRightBottom2);
            }
        }
    }

    // 收银结账
    @FXML
    public void goCheckout() {
        // The staff permission list must contain eat_checkout; otherwise a toast and the
        // permission dialog appear and its listener checks the permissions it returns.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            // Checkout is flagged to refresh before its pane is loaded.
            CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
            cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
        } else {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"),
                    1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_checkout")) {
                                CateSerializableManager.getInstance().setNeedRefreshCheckout(true);
                                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
                            } else {
                                CateDialogHelper.getInstance().showToastDialog(
                                        CateAppManager.getInstance().getResourceBundle()
                                                .getString("dialog_not_check_out_permission"),
                                        1);
                            }
                        }
                    });
        }
    }

    // 继续点餐
    @FXML
    public void goOrderAgain() {
        // The current order is handed to the ordering pane through the manager, and the pane gets
        // null as entry data, unlike onOrder, which passes the table.
        cateSM.setCurrOrderInfoData(currOrderInfo);
        // The switch_order_model user setting, false by default, picks the large ordering pane
        // over the normal one.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            cateApp.initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
            BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(null);
        } else {
            cateApp.initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
            BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
        }
    }

    // 拒绝订单（拒绝微信）
    @FXML
    public void goRefuseOrder() {
        String message;
        // An order with a trade id gets the tips_decline_order_wx text, one without gets
        // tips_cancel_order.
        if (currOrderInfo.getTradeId() != 0) {
            message = CateAppManager.getInstance().getResourceBundle().getString("tips_decline_order_wx");
        } else {
            message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order");
        }
        CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if (buttonType == ButtonType.OK) {
                    cateApp.getRestaurantWorker().refuseOrder(currOrderInfo, cateSM.getCurStaffAccountData());
                    // After refusing, the order list is reloaded so the refused order's status and
                    // buttons update.
                    initCurrTableOrderData();
                }
            }
        });
    }

    // 确认订单（接单）
    @FXML
    public void goConfirmOrder() {
        if (currOrderInfo != null) {
            // Confirms the order with the current staff id and 0L, then prints from the same order
            // and trade.
            cateApp.getRestaurantWorker().confirmOrder(currOrderInfo, selectedTradeData,
                    cateSM.getCurStaffAccountData().getId(), 0L);
            CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = new CopyOnWriteArrayList<OrderDetailData>();
            // A detail with child details adds its children instead of itself; one detail with two
            // children plus one plain detail gives three print lines.
            for (OrderDetailData orderDetailData : currOrderInfo.getOrderDetailDatas()) {
                if (orderDetailData.getOrderDetailDatas().size() > 0) {
                    orderDetailDatas.addAll(orderDetailData.getOrderDetailDatas());
                } else {
                    orderDetailDatas.add(orderDetailData);
                }
            }
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<OrderInfoData>();
            orderInfoDatas.add(currOrderInfo);
            // An order with a trade prints its checkout and the order on the main printer IP;
            // otherwise the order prints only when switch_un_check_print is on.
            if (currOrderInfo.getTradeId() != 0) {
                cateApp.getCatePrinterManager().printCheckout(selectedTradeData, orderInfoDatas.get(0), null);
                cateApp.getCatePrinterManager().printOrder(currOrderInfo, orderDetailDatas, true,
                        CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            } else if (CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false)) {
                cateApp.getCatePrinterManager().printOrder(currOrderInfo, orderDetailDatas, true,
                        CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            }

            // Reloading re-matches the current order by id, refreshing its details and buttons.
            initCurrTableOrderData();
        }
    }

    // 前往订单中心
    @FXML
    public void goOrderInfo() {
        // Opens the order-centre pane in place of this screen.
        cateApp.initRootPaneByFxmlName(TableOrderInfomationController.PANE_NAME);
    }

    @FXML
    public void onFloorLeft() {
        // One step is 1 / (whole part of hboxWidth / scrollWidth + 1); with 900 and 400 the whole
        // part is 2, so each click moves the scroll position by one third.
        scrollFloor.setHvalue(scrollFloor.getHvalue() - (1.0 / ((int) (hboxWidth / scrollWidth) + 1)));
        setScrollButton();
    }

    @FXML
    public void onFloorRight() {
        scrollFloor.setHvalue(scrollFloor.getHvalue() + (1.0 / ((int) (hboxWidth / scrollWidth) + 1)));
        setScrollButton();
    }

    /**
     * Marks an arrow with button-arrows-exceed while there is more to scroll that way: left when
     * the position is not 0, right when it is not 1.
     */
    private void setScrollButton() {
        if (scrollFloor.getHvalue() != 0) {
            buttonFloorLeft.getStyleClass().add("button-arrows-exceed");
        } else {
            // removeAll drops every copy of the class, since add may have put it in more than
            // once.
            buttonFloorLeft.getStyleClass().removeAll("button-arrows-exceed");
        }

        if (scrollFloor.getHvalue() != 1) {
            buttonFloorRight.getStyleClass().add("button-arrows-exceed");
        } else {
            buttonFloorRight.getStyleClass().removeAll("button-arrows-exceed");
        }
    }

    @FXML
    public void onOrder() {
        // Clears the manager's current order and table id so the ordering pane starts a new order
        // for the table passed as entry data.
        cateSM.setCurrOrderInfoData(null);
        cateSM.setCurSubbranchTableId(0L);
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            cateApp.initRootPaneByFxmlName(OrderPayEatLargePaneController.PANE_NAME);
            BrilezoController.getController(OrderPayEatLargePaneController.class).setEnterData(currTableData);
        } else {
            cateApp.initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
            BrilezoController.getController(OrderPayEatController.class).setEnterData(currTableData);
        }
    }

    @FXML
    public void onCancelOrder() {
        // Without eat_order_cancel, the permission dialog can authorise the cancel through the
        // permissions it returns.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
            cancelOrder();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class)
                    .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                        @Override
                        public void onConfirm(String permissionList) {
                            if (permissionList.contains("eat_order_cancel")) {
                                cancelOrder();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限。",
                                        1);
                            }
                        }
                    });
        }
    }

    /**
     * Checks run in order: no order, an order without a trade that has paid info, then deliver
     * status 5, 1 or 3; each stops with a toast before any confirm dialog.
     */
    private void cancelOrder() {
        if (currOrderInfo == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }
        if (currOrderInfo != null) {
            if (currOrderInfo.getTradeId() == 0 && !currOrderInfo.getPaidInfo().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消",
                        1);
            } else if (currOrderInfo.getDeliverStatus() == 5
                    || currOrderInfo.getDeliverStatus() == 1
                    || currOrderInfo.getDeliverStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("tips_can_not_cancel_order"),
                        1);
            } else {
                // An order without a trade gets a fixed prompt; one with a trade gets the WeChat
                // text when its order source is 1, otherwise the normal text.
                if (currOrderInfo.getTradeId() == 0) {
                    CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType buttonType) {
                            if (buttonType == ButtonType.OK) {
                                CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfo,
                                        cateSM.getCurStaffAccountData());
                                // syncCurrentControl follows the cancel so the screen is refreshed
                                // from the updated data.
                                cateApp.syncCurrentControl();
                            }
                        }
                    });
                } else {
                    String message;
                    if (currOrderInfo.getOrderFrom() == 1) {
                        message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
                    } else {
                        message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
                    }
                    CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType buttonType) {
                            if (buttonType == ButtonType.OK) {
                                CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfo,
                                        cateSM.getCurStaffAccountData());
                                cateApp.syncCurrentControl();
                            }
                        }
                    });
                }
            }
        }
    }

    // 重新结账
    @FXML
    public void untiChecking() {
        if (currOrderInfo == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }

        if (currOrderInfo.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账",
                    1);
            return;
        }

        if (currOrderInfo.getDeliverStatus() == 5) {
            CateDialogHelper.getInstance().showToastDialog("该订单已取消，不能重新结账",
                    1);
            return;
        }

        if (selectedTradeData == null || currOrderInfo.getIsReCheckout() == CateTableData.TRUE) {
            CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
            return;
        }

        // A trade whose pay type list is exactly free gets a warning prompt and
        // checkOutAgainByFree; any other trade gets a plain prompt and checkOutAgain.
        if (selectedTradeData != null && selectedTradeData.getPayTypeList().equals("free")) {
            CateDialogHelper.getInstance().showConfirmDialog(
                    "该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？", new Consumer<ButtonType>() {
                        @Override
                        public void accept(ButtonType buttonType) {
                            if (buttonType == ButtonType.OK) {
                                // The callback checks the trade and the re-checkout flag again,
                                // then the eat_anti_checkout permission, with the permission
                                // dialog as fallback.
                                if (selectedTradeData != null
                                        && currOrderInfo.getIsReCheckout() == CateTableData.FALSE) {
                                    if (cateSM.getCurStaffAccountData().getPermissionList()
                                            .contains("eat_anti_checkout")) {
                                        checkOutAgainByFree();
                                    } else {
                                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！",
                                                1);
                                        CateDialogHelper.getInstance()
                                                .loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                                        BrilezoController.getController(PermissionVerificationController.class)
                                                .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                                    @Override
                                                    public void onConfirm(String permissionList) {
                                                        if (permissionList.contains("eat_anti_checkout")) {
                                                            checkOutAgainByFree();
                                                        } else {
                                                            CateDialogHelper.getInstance().showToastDialog("您没有该权限！",
                                                                    1);
                                                        }
                                                    }
                                                });
                                    }
                                } else {
                                    CateDialogHelper.getInstance()
                                            .showToastDialog(CateAppManager.getInstance().getResourceBundle()
                                                    .getString("dialog_cant_anti_check_out"), 2);
                                }
                            }
                        }
                    });
        } else {
            CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账？", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType buttonType) {
                    if (buttonType == ButtonType.OK) {
                        // Same checks as the free branch above, ending in checkOutAgain instead.
                        if (selectedTradeData != null && currOrderInfo.getIsReCheckout() == CateTableData.FALSE) {
                            if (cateSM.getCurStaffAccountData().getPermissionList()
                                    .contains("eat_anti_checkout")) {
                                checkOutAgain();
                            } else {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限！",
                                        1);
                                CateDialogHelper.getInstance()
                                        .loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                                BrilezoController.getController(PermissionVerificationController.class)
                                        .setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                            @Override
                                            public void onConfirm(String permissionList) {
                                                if (permissionList.contains("eat_anti_checkout")) {
                                                    checkOutAgain();
                                                } else {
                                                    CateDialogHelper.getInstance().showToastDialog("您没有该权限！",
                                                            1);
                                                }
                                            }
                                        });
                            }
                        } else {
                            CateDialogHelper.getInstance()
                                    .showToastDialog(CateAppManager.getInstance().getResourceBundle()
                                            .getString("dialog_cant_anti_check_out"), 2);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resets the order to order and deliver status 2 with empty paid info and sets the trade
     * status to 4; initCurrOrderDetails then shows the cashier buttons again.
     */
    private void checkOutAgain() {
        currOrderInfo.setPaidInfo("");
        // Marking the order as re-checked out makes untiChecking refuse it the next time.
        currOrderInfo.setIsReCheckout(CateTableData.TRUE);
        currOrderInfo.setOrderStatus(2);
        currOrderInfo.setDeliverStatus(2);
        cateTable.getOrderInfoTable().update(currOrderInfo);
        selectedTradeData.setTradeStatus(4);
        cateTable.getOrderTradeTable().update(selectedTradeData);
        cateApp.syncCurrentControl();
    }

    /**
     * Sets the order's trade id to CateTableData.FALSE and pay status to 1 and marks the free
     * trade deleted, rather than reopening it as checkOutAgain does.
     */
    private void checkOutAgainByFree() {
        currOrderInfo.setTradeId(CateTableData.FALSE);
        currOrderInfo.setOrderStatus(2);
        currOrderInfo.setPayStatus(1);
        currOrderInfo.setDeliverStatus(2);
        cateTable.getOrderInfoTable().update(currOrderInfo);
        selectedTradeData.setIsDelete(CateTableData.TRUE);
        cateTable.getOrderTradeTable().update(selectedTradeData);
        cateApp.syncCurrentControl();
    }

    // 换台
    @FXML
    public void onChangeTable() {
        if (currOrderInfo != null) {
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
            BrilezoController.getController(ChooseTableController.class).setBottomButton(false);
            BrilezoController.getController(ChooseTableController.class)
                    .setTableChooseListener(new ChooseTableController.TableSelectListener() {

                                @Override
                                public void onListening(SubbranchTableData tableData) {
                                    if (tableData != null) {
                                        // The printer manager's changeTable gets the old and new
                                        // tables only while the order's old table still exists in
                                        // the table table.
                                        if (cateApp.getCateTableManager().getSubbranchTableTable()
                                                .findDataById(currOrderInfo.getTableId()) != null) {
                                            cateApp.getCatePrinterManager().changeTable(
                                                    cateApp.getCateTableManager().getSubbranchTableTable()
                                                            .findDataById(currOrderInfo.getTableId()),
                                                    tableData);
                                        }

                                        currOrderInfo.setTableId(tableData.getId());
                                        currOrderInfo.setTableName(tableData.getTableName());
                                        cateTable.getOrderInfoTable().update(currOrderInfo);
                                        // The screen is refreshed after the order is saved; the
                                        // trade's table name is updated after that.
                                        cateApp.syncCurrentControl();

                                        if (currOrderInfo.getTradeId() != 0) {
                                            OrderTradeData orderTradeData = cateTable.getOrderTradeTable()
                                                    .findDataById(currOrderInfo.getTradeId());

                                            if (orderTradeData != null) {
                                                orderTradeData.setTableName(tableData.getTableName());
                                                cateTable.getOrderTradeTable().update(orderTradeData);
                                            }
                                        }
                                    }
                                }
                            });
        }
    }

    // 补印订单
    @FXML
    public void onPrintOrder() {
        // With switch_reprint_authority on, the reprint runs only after the password dialog,
        // opened in mode 2, confirms.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_reprint_authority", false)) {
            CateDialogHelper.getInstance().loadDialogDataUrl(PassoordVerifcationController.PANE_NAME).show();
            BrilezoController.getController(PassoordVerifcationController.class)
                    .setConfirmListener(new PassoordVerifcationController.PermissionListener() {
                        @Override
                        public void onConfirm() {
                            printOrderAgain();
                        }
                    }, 2);
        } else {
            printOrderAgain();
        }
    }

    /**
     * Only orders with a trade are reprinted, by trade id; others get the not-checked-out toast.
     */
    private void printOrderAgain() {
        if (currOrderInfo != null) {
            final String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
            if (currOrderInfo.getTradeId() != 0) {
                // With switch_choose_printer on, the device chooser is shown, but a configured
                // main printer IP still takes precedence over the chosen device's IP.
                if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                    BrilezoController.getController(ChoosePrinterDeviceController.class)
                            .setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                                @Override
                                public void onListening(PrinterDeviceData data) {
                                    cateApp.getCatePrinterManager().printCheckoutAgain(
                                            String.valueOf(currOrderInfo.getTradeId()),
                                            mainIp.isEmpty() ? data.getIp() : mainIp);
                                }
                            });
                } else {
                    // Without the chooser the main printer IP is used as configured, an empty
                    // string when unset.
                    cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfo.getTradeId()),
                            mainIp);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(
                        CateAppManager.getInstance().getResourceBundle().getString("dialog_order_not_check_out"),
                        1);
            }
        }
    }

    @Override
    public void onKeyPressed(String keyAction) {
        super.onKeyPressed(keyAction);
        switch (keyAction) {
        case "shortcut_key_ge_checkout":
            // The checkout shortcut works only while the cashier button is in the first row, so it
            // follows the same order-state rules as the on-screen button.
            if (hboxRightBottom1.getChildren().contains(btnCashier)) {
                goCheckout();
            }
            break;
        // The order shortcut starts a new order for the current table whatever order is selected.
        case "shortcut_key_order":
            onOrder();
            break;
        }
    }
}
