/*
 * Runs the dine-in main screen. A toggle group of two radio buttons decides whether the
 * process-order or the table-order child pane fills the center of rootPane, and the choice is
 * saved to the user config. The current order and trade reach this controller through its public
 * setters, and the toolbar handlers (cancel, change table, reprint, cash box, re-checkout) all act
 * on that shared currOrderInfoData and selectedTradeData. A handler whose permission code is
 * missing from the current staff account opens PermissionVerificationController and retries using
 * the codes it returns. After changing the database, each handler calls syncCurrentControl so the
 * screen shows the new state. onCreate sets the managers and the group that the other lifecycle
 * methods read.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.EatinOrderFilterController;
import info.brilezo.cate.controller.dialog.PassoordVerifcationController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.controller.main.child.EatInTableOrderController;
import info.brilezo.cate.controller.main.child.PosPayRecordController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * Screen controller registered with the base class under PANE_NAME; its FXML fields are injected
 * before onCreate uses them.
 */
public class MainEatInController extends BrilezoController {

    /**
     * Resource name handed to the base constructor; other code can also use it to load this
     * screen.
     */
    public static final String PANE_NAME = "main/main_eat_in";

    // 日期标签
    @FXML
    private Label labelDate;
    @FXML
    private Label labelTakeFood;
    @FXML
    private Label labelCheckout;
    @FXML
    private BorderPane rootPane;

    // 流程订单按钮
    @FXML
    private RadioButton rbProcessOrder;
    // 台号订单按钮
    @FXML
    private RadioButton rbTableOrder;
    // 单选按钮组
    private ToggleGroup group;

    // app全局数据管理器
    private CateAppManager cateAM;
    // app全局序列化数据管理器
    private CateSerializableManager cateSM;
    // 当前选择的订单信息
    private OrderInfoData currOrderInfoData;
    // 当前选择的订单交易
    private OrderTradeData selectedTradeData;
    // 数据库管理器
    private CateDatabaseManager cateTable;

    @FXML
    private HBox hboxProcessOrder;
    @FXML
    private HBox hboxTableOrder;
    @FXML
    private ImageView imageViewProcess;
    @FXML
    private ImageView imageViewTable;
    @FXML
    private Button btnFilter;

    // 筛选选中的职员信息
    private StaffAccountData curStaffAccountData = null;
    @FXML
    private Button btnPosRecord;

    public MainEatInController() {
        // The base class receives the pane name, which ties this controller to its FXML layout.
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        cateAM = CateAppManager.getInstance();
        cateSM = CateSerializableManager.getInstance();
        cateTable = cateAM.getCateTableManager();
        // The group is built in code rather than in FXML, so both radio buttons must be joined
        // here before any selection listener in onControl can fire.
        group = new ToggleGroup();
        rbProcessOrder.setToggleGroup(group);
        rbTableOrder.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
        // Refreshed on every start, so a screen left open across midnight picks up the new date
        // the next time it is shown.
        labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());

        // Reloads the child pane that matches the current selection, and shows the filter button
        // only for the process-order pane.
        if (rbTableOrder.isSelected()) {
            btnFilter.setVisible(false);
            cateAM.changePane(EatInTableOrderController.PANE_NAME, node -> rootPane.setCenter(node));
        } else if (rbProcessOrder.isSelected()) {
            btnFilter.setVisible(true);
            cateAM.changePane(EatInProcessOrderController.PANE_NAME, node -> rootPane.setCenter(node));
        } else {
            // 默认选择流程订单
            rbProcessOrder.setSelected(true);
        }
        // The POS record button is shown only when the union-POS flag is set.
        btnPosRecord.setVisible(cateSM.isUnionPos());

    }

    @Override
    protected void onControl() {
        // 订单相关表监听
        addObservable(cateAM.getCateTableManager().getOrderInfoTable().getTableObservable());
        // Trade, floor and table changes are observed alongside order info, because the pane data
        // depends on all four tables.
        addObservable(cateAM.getCateTableManager().getOrderTradeTable().getTableObservable());
        addObservable(cateAM.getCateTableManager().getSubbranchFloorTable().getTableObservable());
        addObservable(cateAM.getCateTableManager().getSubbranchTableTable().getTableObservable());


        // 当用户选择单选按钮时
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Any value other than rbProcessOrder takes the table branch, including null when
                // the selection is cleared by clicking a row whose button is already on.
                if (newValue == rbProcessOrder) {
                    btnFilter.setVisible(true);
                    cateAM.changePane(EatInProcessOrderController.PANE_NAME, node -> rootPane.setCenter(node));
                    imageViewProcess.setImage(BrilezoResourcesManager.getInstance().getDataImage("choose_click_icon.png"));
                    imageViewTable.setImage(BrilezoResourcesManager.getInstance().getDataImage("choose_default_icon.png"));
                } else {
                    btnFilter.setVisible(false);
                    cateAM.changePane(EatInTableOrderController.PANE_NAME, node -> rootPane.setCenter(node));
                    imageViewProcess.setImage(BrilezoResourcesManager.getInstance().getDataImage("choose_default_icon.png"));
                    imageViewTable.setImage(BrilezoResourcesManager.getInstance().getDataImage("choose_click_icon.png"));
                }
                // 保存模式
                CateXmlConfig.getUserConfig().setValue("mode_table_order", rbTableOrder.isSelected());
                CateXmlConfig.getUserConfig().saveConfig();

                // 置空当前的订单数据
                currOrderInfoData = null;

            }
        });

        // 选择流程订单
        hboxProcessOrder.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // Clicking the row flips its radio button. Because the buttons share a group,
                // turning one on turns the other off.
                rbProcessOrder.setSelected(!rbProcessOrder.isSelected());
            }
        });

        // 选择台号
        hboxTableOrder.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                rbTableOrder.setSelected(!rbTableOrder.isSelected());
            }
        });
    }

    /**
     * Public entry point for the selected order. Every toolbar action reads this field, and null
     * means nothing is selected.
     */
    public void setCurrOrderInfoData(OrderInfoData currOrderInfoData) {
        this.currOrderInfoData = currOrderInfoData;
    }

    /**
     * Supplies the trade that the re-checkout path checks and then updates with a new trade
     * status.
     */
    public void setSelectedTradeData(OrderTradeData selectedTradeData) {
        this.selectedTradeData = selectedTradeData;
    }

    @FXML
    private void buttonCancelOrder() {
        // Permission codes are plain strings in the current staff account's list.
        // "eat_order_cancel" lets the cancel go ahead without a second login.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
            cancelOrder();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            // The verification dialog is shown before its controller is fetched, so the listener
            // is attached to the dialog instance just loaded.
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    // permissionList is a String, so contains does a substring match of the code
                    // against the verified account's permissions.
                    if (permissionList.contains("eat_order_cancel")) {
                        cancelOrder();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
                    }
                }
            });
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // 若currOrderInfoData为null，提示用户选择一条订单
        if (currOrderInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }
        if (currOrderInfoData != null) {
            // Any recorded paid info blocks the cancel. An empty string means nothing has been
            // paid yet.
            if (!currOrderInfoData.getPaidInfo().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("当前订单已经部分（微信/支付宝/钱包）支付了，不能取消", 1);
                return;
            }
            // 订单处于不能取消的配送状态时，提示不能取消
            if (currOrderInfoData.getDeliverStatus() == 5
                    || currOrderInfoData.getDeliverStatus() == 1
                    || currOrderInfoData.getDeliverStatus() == 3) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_can_not_cancel_order"), 1);
                return;
            }

            // 订单已有交易记录
            if (currOrderInfoData.getTradeId() != 0L) {

                // 微信订单做特殊判断
                String message;
                if (currOrderInfoData.getOrderFrom() == 1) {
                    message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
                } else {
                    message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
                }

                // 提示用户真的要取消订单么
                CateDialogHelper.getInstance().showConfirmDialog(message, new Consumer<ButtonType>() {
                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {
                            // The callback reads currOrderInfoData when OK is pressed, not when
                            // the dialog opened. The worker cancels on behalf of the current
                            // staff, and the sync then redraws the panes.
                            CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, cateSM.getCurStaffAccountData());
                            cateAM.syncCurrentControl();
                        } else if (t == ButtonType.CANCEL) {

                        }
                    }
                });

            } else {
                // 订单没有交易记录，确认后直接取消
                CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {
                            // 在数据管理器中取消订单
                            CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, cateSM.getCurStaffAccountData());
                            cateAM.syncCurrentControl();
                        }
                    }
                });
            }
        }
    }

    @FXML
    private void buttonChangeTable() {
        // 点击更换桌号
        if (currOrderInfoData != null) {
            // 弹窗选择台号
            CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();

            BrilezoController.getController(ChooseTableController.class).setBottomButton(false);
            // 更新选择的台号
            BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {
                @Override
                public void onListening(SubbranchTableData tableData) {
                    if (tableData != null) {
                        // The order's table id and name are changed together and written back
                        // before the sync. A null selection changes nothing.
                        currOrderInfoData.setTableId(tableData.getId());
                        currOrderInfoData.setTableName(tableData.getTableName());
                        cateTable.getOrderInfoTable().update(currOrderInfoData);

                        cateAM.syncCurrentControl();
                        // When the order already has a trade, the trade's stored table name is
                        // kept matching. A trade id that finds no row is skipped.
                        if (currOrderInfoData.getTradeId() != 0L) {
                            OrderTradeData orderTradeData = cateTable.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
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

    @FXML
    private void buttonPrintOrder() {
        // 补打当前订单
        // 若开启重打功能验证
        if (CateXmlConfig.getUserConfig().getBoolean("switch_reprint_authority", false)) {
            CateDialogHelper.getInstance().loadDialogDataUrl(PassoordVerifcationController.PANE_NAME).show();
            BrilezoController.getController(PassoordVerifcationController.class).setConfirmListener(new PassoordVerifcationController.PermissionListener() {
                @Override
                public void onConfirm() {
                    printOrderAgain();
                }
            }, 2);
        } else {
            // 若没有开启验证
            printOrderAgain();
        }
    }

    /**
     * 补打
     */
    private void printOrderAgain() {
        if (currOrderInfoData != null) {

            // 主打印机ip
            String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
            // Only orders with a trade can be re-printed, because the print manager is given the
            // trade id as a string.
            if (currOrderInfoData.getTradeId() != 0L) {

                // 补打前选择打印机
                if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {
                    CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                    BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                        @Override
                        public void onListening(PrinterDeviceData data) {
                            cateAM.getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()), mainIp.isEmpty() ? data.getIp() : mainIp);
                        }
                    });
                } else {
                    // With the chooser off, mainIp is passed as it stands, even when it is empty.
                    cateAM.getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()), mainIp);
                }
            } else {
                // 订单尚未结账就打印
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_order_not_check_out"), 1);
            }
        }
    }

    @FXML
    private void buttonOpenCashBox() {
        // 开启钱箱
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box")) {
            CateAppManager.getInstance().getCatePrinterManager().openCashBox();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_open_cash_box")) {
                        CateAppManager.getInstance().getCatePrinterManager().openCashBox();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }


    }

    @FXML
    private void buttonOrder() {
        // 在点餐之前置空创建的订单数据
        cateSM.setCurrOrderInfoData(null);
        cateSM.setCurSubbranchTableId(0L);

        CateAppManager.getInstance().initRootPaneByFxmlName(OrderPayEatController.PANE_NAME);
        // Called after the root pane is replaced, so the looked-up controller belongs to the
        // screen now showing.
        BrilezoController.getController(OrderPayEatController.class).setEnterData(null);
    }

    @FXML

    /**
     * 反结账
     */
    private void untiChecking() {
        // 首先判断是否选择了订单
        if (currOrderInfoData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        }

        // Orders with deliver status 5 are refused before the trade checks.
        if (currOrderInfoData.getDeliverStatus() == 5) {
            CateDialogHelper.getInstance().showToastDialog("该订单已取消，不能重新结账", 1);
            return;
        }

        // 检验订单的条件不满足，弹出条件不满足的窗口
        if (selectedTradeData == null || currOrderInfoData.getIsReCheckout() == CateTableData.TRUE) {
            CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
            return;
        }

        // 提示用户是否真的要进行重新结账
        CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType t) {
                if (t == ButtonType.OK) {
                    // 先判断是否满足重新结账的条件
                    if (selectedTradeData != null && currOrderInfoData.getIsReCheckout() == CateTableData.FALSE) {
                        // "eat_anti_checkout" guards the re-checkout. Without it, the verification
                        // dialog lets another account authorise the action.
                        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
                            checkOutAgain();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                                @Override
                                public void onConfirm(String permissionList) {
                                    if (permissionList.contains("eat_anti_checkout")) {
                                        checkOutAgain();
                                    } else {
                                        CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                                    }
                                }
                            });
                        }
                    } else {
                        // 不满足重新结账的条件-弹窗
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_anti_check_out"), 2);
                    }
                }
            }
        });
    }

    /**
     * 反结账
     */
    private void checkOutAgain() {
        // 必须是当班的订单才能进行反结账
        if (currOrderInfoData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
            CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
            return;
        }
        // 清空支付信息
        currOrderInfoData.setPaidInfo("");
        // 标记为重新结账，并更新订单和交易状态
        currOrderInfoData.setIsReCheckout(CateTableData.TRUE);
        currOrderInfoData.setOrderStatus(2);
        currOrderInfoData.setDeliverStatus(2);
        // The order row is written before the trade row. The sync runs last so the panes show both
        // changes together.
        cateTable.getOrderInfoTable().update(currOrderInfoData);

        // The trade status is changed only in memory and then saved. The trade row is not deleted,
        // so its record remains.
        selectedTradeData.setTradeStatus(4);
        cateTable.getOrderTradeTable().update(selectedTradeData);

        cateAM.syncCurrentControl();
    }

    @FXML
    public void onFilter() {
        CateDialogHelper.getInstance().loadDialogDataUrl(EatinOrderFilterController.PANE_NAME).show();
        BrilezoController.getController(EatinOrderFilterController.class).setEatinOrderFilterConfirm(new EatinOrderFilterController.EatinOrderFilterConfirmListener() {
            @Override
            public void onConfirm(StaffAccountData staffAccountData) {
                // The filter button shows the chosen staff's real name. The process-order pane can
                // read the choice through getCurStaffAccountData.
                btnFilter.setText(staffAccountData.getRealName());
                curStaffAccountData = staffAccountData;
                // The refresh is skipped when the process-order controller has never been created,
                // because getController then returns null.
                if (BrilezoController.getController(EatInProcessOrderController.class) != null) {
                    BrilezoController.getController(EatInProcessOrderController.class).refresh();
                }
            }
        });
    }

    /**
     * Returns null until a filter is confirmed. Callers treat null as no staff filter.
     */
    public StaffAccountData getCurStaffAccountData() {
        return curStaffAccountData;
    }

    public void setCurStaffAccountData(StaffAccountData curStaffAccountData) {
        this.curStaffAccountData = curStaffAccountData;
    }

    @FXML
    public void onPosRecord() {
        // Replaces the whole root pane rather than the center, so it leaves this screen.
        cateAM.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
    }

    @Override
    public void onKeyPressed(String keyAction) {
        // The base class handles the key first. Then both order shortcuts are forwarded to
        // whichever child pane the radio selection marks as active, and all other keys stop here.
        super.onKeyPressed(keyAction);
        switch (keyAction) {
            case "shortcut_key_order":
                if (rbProcessOrder.isSelected()) {
                    BrilezoController.getController(EatInProcessOrderController.class).onKeyPressed(keyAction);
                } else {
                    BrilezoController.getController(EatInTableOrderController.class).onKeyPressed(keyAction);
                }
                break;
            case "shortcut_key_ge_checkout":
                if (rbProcessOrder.isSelected()) {
                    BrilezoController.getController(EatInProcessOrderController.class).onKeyPressed(keyAction);
                } else {
                    BrilezoController.getController(EatInTableOrderController.class).onKeyPressed(keyAction);
                }
                break;
            default:
                break;
        }
    }
}
