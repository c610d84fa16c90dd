/*
 * Drives the eat-in-first main screen: a row of floor toggle buttons, a paged flow of the selected
 * floor's tables, and a side pane showing either a people-count keypad for opening a free table or
 * the selected table's order lines and action buttons. onStart, and every change reported by the
 * order, table and floor observables, leads to initFloorData, which rebuilds the floor buttons and
 * reloads the current floor through initCurrFloorData, showTable and initCurrTableData. Bursts of
 * observer calls are collapsed into one rebuild by feelTableOrOrderUpdata. Selection state lives
 * in currFloorData, currTableData, currOrderInfoData and curPage. The serializable manager's
 * current-order list and current table id are filled by each action right before it opens an
 * order, checkout, print or table dialog or screen, and actions on a locked order first ask for
 * confirmation and drop the lock when accepted.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChangeTableController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceCancelController;
import info.brilezo.cate.controller.dialog.ChooseShareTableController;
import info.brilezo.cate.controller.dialog.ClearTableConfirmController;
import info.brilezo.cate.controller.dialog.CombineTableCheckboxController;
import info.brilezo.cate.controller.dialog.CombineTableOrderController;
import info.brilezo.cate.controller.dialog.EatinFirstTableOperationController;
import info.brilezo.cate.controller.dialog.PassoordVerifcationController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.PreCheckoutOrderController;
import info.brilezo.cate.controller.dialog.ShareTableController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.controller.dialog.SplitTableController;
import info.brilezo.cate.controller.dialog.TableNotifyController;
import info.brilezo.cate.controller.flowcell.TableCellController;
import info.brilezo.cate.controller.main.child.BusinessController;
import info.brilezo.cate.controller.main.child.OrderDetailController;
import info.brilezo.cate.controller.main.child.PosPayRecordController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.CallBackResult;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Extends the shared controller base, whose hooks onCreate, onControl, onStart and onStartRepeat
 * are overridden here; the managers, toggle group and table list set in onCreate are used by the
 * listeners registered in onControl.
 */
public class MainEatInFirstNewController extends BrilezoController {

    /**
     * Pane path handed to the base constructor; the other controllers' PANE_NAME constants are
     * passed the same way to initRootPaneByFxmlName and loadDialogDataUrl to switch screens or
     * open dialogs.
     */
    public static final String PANE_NAME = "main/main_eat_in_first_new";

    /**
     * 有关输入人数
     */

    @FXML
    private VBox vboxInputPeople;
    /**
     * vboxInputPeople, this order box and ivNoSelect are alternative views: initCurrTableData and
     * showTable hide them and then make exactly one of them managed and visible.
     */
    @FXML
    private VBox vboxOrder;
    @FXML
    private Label labelFreeTableName;

    /**
     * Holds the opening people count; the keypad writes into its text field and a listener in
     * onControl clamps the value, so the field text, not keyboardValue, is what onOpenTable reads.
     */
    @FXML
    private BrilezoLabelFieldInteger lfPeopleCount;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnClear;

    /**
     * Scratch value for a single keypad click: onClick reloads it from lfPeopleCount first, so it
     * carries nothing from one click to the next.
     */
    private String keyboardValue = "";// 键盘

    /**
     * Debounce gate for refreshes: true means no rebuild is pending. feelTableOrOrderUpdata flips
     * it to false when it schedules a rebuild, and the rebuild sets it back to true after
     * initFloorData has run on the FX thread.
     */
    private final AtomicBoolean isFreshData = new AtomicBoolean(true);

    /**
     * 楼层相关
     */
    @FXML
    private HBox hbFloor;

    @FXML
    private FlowPane flowTable;
    /**
     * Renders one page of tables into flowTable with the table cell layout; built in onControl,
     * where its click handler makes the clicked cell's item the current table.
     */
    private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;
    /**
     * All tables of the current floor, sorted; initCurrFloorData clears and refills this same
     * list, so showTable, onLast and onNext slice the latest loaded data.
     */
    private ArrayList<SubbranchTableData> tableDataList;


    private ResourceBundle rb;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    /**
     * The one toggle group shared by every floor button; its listener in onControl reselects the
     * old toggle when the group is cleared, so a floor stays selected.
     */
    private ToggleGroup floorGroup;
    /**
     * Floor whose tables are shown; read from the selected toggle's user data, and looked up in
     * the reloaded floor list by initFloorData to decide whether it is kept.
     */
    private SubbranchFloorData currFloorData;
    /**
     * showTable swaps this for the reloaded object with the same id, so it keeps pointing at fresh
     * data after each refresh.
     */
    private SubbranchTableData currTableData;// 当前选中的餐桌
    /**
     * Order of the current table, set only in initCurrTableData for a table whose status is not 1;
     * the lock checks and lock removal in onOrder, cashier, onProductOperation and
     * onOtherOperation read it.
     */
    private OrderInfoData currOrderInfoData;
    @FXML
    private Label labelTableAllCount;
    @FXML
    private Label labelTableUsingCount;
    @FXML
    private Label labelTableEmptyCount;

    /**
     * 已开台数据
     */
    @FXML
    private Label lbTableName;
    @FXML
    private Label lbOpenCode;
    @FXML
    private Label labelOrderId;
    @FXML
    private Label labelCreateTime;
    @FXML
    private Label labelOrderTime;
    @FXML
    private Label lbOrderData;
    @FXML
    private Label lbAmount;
    /**
     * Original text of labelOrderId, captured in onCreate before any setText and used as the
     * String.format pattern for each order id, so the pattern survives repeated updates.
     */
    private String labelOrderIdText;

    @FXML
    private BrilezoLabelFieldInteger tfEatCount;
    @FXML
    private ListView<OrderDetailData> listViewOrderDetail;


    /**
     * 按钮
     */
    @FXML
    private Button btnOrder;
    @FXML
    private Button btnCheckout;
    @FXML
    private Button btnProductOperation;
    @FXML
    private HBox hboxBtn;

    @FXML
    private GridPane gpData;
    @FXML
    private ImageView ivNoSelect;
    @FXML
    private Button btnPosRecord;


    /**
     * Floor slot caches: entry i of paneCache, buttonCache and labelCache is the pane, button and
     * count badge for the i-th floor in sorted order. They only grow, so slots trimmed from
     * hbFloor can be shown again later without building new nodes.
     */
    private List<AnchorPane> paneCache = new ArrayList<>();
    private List<ToggleButton> buttonCache = new ArrayList<>();
    private List<Label> labelCache = new ArrayList<>();


    /*
     *
     *  分页更新模块
     */
    @FXML
    private Button btnLast;
    @FXML
    private Button btnNext;

    /**
     * One-based page index into tableDataList; reset to 1 when a floor is chosen and moved by
     * onLast and onNext within 1..maxPage.
     */
    private int curPage = 1;
    /**
     * Page count, recomputed by every showTable call before any paging decision uses it.
     */
    private int maxPage = 1;
    /**
     * Tables per page; replaced in onCreate by a value chosen from the screen size.
     */
    private int pageSize = 30;

    public MainEatInFirstNewController() {
        super(PANE_NAME);
    }

    /**
     * One-time setup: gets the singleton managers and resource bundle, creates the floor toggle
     * group, captures the order id pattern, sets the order line cell layout and picks the page
     * size.
     */
    @Override
    protected void onCreate() {
        tableDataList = new ArrayList<>();

        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        rb = cateApp.getResourceBundle();

        floorGroup = new ToggleGroup();

        labelOrderIdText = labelOrderId.getText();

        listViewOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/eat_first_order_detail_list_cell"));
        // The eat count of an opened table is display-only here; people are entered through
        // lfPeopleCount when a table is opened.
        tfEatCount.getTextField().setEditable(false);

        // The screen size is truncated to whole pixels and turned into a key such as s1920x1080,
        // which selects 35 tables per page; 1366x768 gives 20, 1024x768 gives 15, and any size not
        // listed falls back to 30.
        int x = (int) BrilezoAppManager.getScreenWidth();
        int y = (int) BrilezoAppManager.getScreenHeight();
        switch (String.format("s%sx%s", x, y)) {
            case "s1280x1024":
            case "s1280x800":
            case "s1366x768":
            case "s1360x768":
                this.pageSize = 20;
                break;
            case "s1680x1050":
                this.pageSize = 30;
                break;
            case "s1024x768":
                this.pageSize = 15;
                break;
            case "s1920x1080":
                this.pageSize = 35;
                break;
            default:
                this.pageSize = 30;
                break;

        }
    }

    /**
     * Runs each time the screen starts again; the POS record button is visible only when the
     * manager reports a union POS setup.
     */
    @Override
    protected void onStartRepeat() {
        btnPosRecord.setVisible(cateSM.isUnionPos());
    }

    /**
     * Registers every listener and observer of the screen; the handlers here use tableDataList,
     * floorGroup and cateSM, which onCreate has already set.
     */
    @Override
    protected void onControl() {
        // Selecting an order line replaces the time label with that line's creation time,
        // formatted to the second; a null selection leaves the label as initCurrTableData set it.
        listViewOrderDetail.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderDetailData>() {
            @Override
            public void changed(ObservableValue<? extends OrderDetailData> observable, OrderDetailData oldValue, OrderDetailData newValue) {
                if (newValue != null) {
                    labelOrderTime.setText(String.format("下单时间：%s", BrilezoUtilsDateTime.date2String(newValue.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
                }
            }
        });

        // Choosing another floor resets paging to page 1 before loading its tables. Clicking the
        // already selected button clears the group and arrives here with a null new value;
        // reselecting the old toggle keeps a floor selected and skips a reload.
        floorGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    currFloorData = (SubbranchFloorData) newValue.getUserData();

                    curPage = 1;
                    initCurrFloorData();
                } else {
                    oldValue.setSelected(true);
                }
            }
        });

        // Cell clicks find the cell controller in the clicked node's user data. The selected flag
        // moves from the previous table to the clicked one, then showTable redraws the current
        // page and, through initCurrTableData, fills the side pane for the new table.
        tableFlowManager = new BrilezoFlowCellManager<SubbranchTableData>(flowTable, "flowcell/table_flow_cell", new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                TableCellController controller = (TableCellController) ((Node) event.getSource()).getUserData();

                if (currTableData != null) {
                    currTableData.setSelected(false);
                }

                currTableData = controller.getItem();
                currTableData.setSelected(true);

                showTable(tableDataList);
            }

        });

        // Any add, delete or update in the order, table or floor store funnels into the same
        // debounced refresh; each observable is also passed to the base controller's
        // addObservable.
        BrilezoDataObservable<OrderInfoData> orderObservable = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable();
        orderObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {
            public void dataAdd(ArrayList<OrderInfoData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataDelete(ArrayList<OrderInfoData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataUpdate(ArrayList<OrderInfoData> arg0) {
                feelTableOrOrderUpdata();
            }
        });
        addObservable(orderObservable);
        BrilezoDataObservable<SubbranchTableData> tableObservable = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable();
        tableObservable.addObserver(new BrilezoDataObserver<SubbranchTableData>() {
            public void dataAdd(ArrayList<SubbranchTableData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataDelete(ArrayList<SubbranchTableData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataUpdate(ArrayList<SubbranchTableData> arg0) {
                feelTableOrOrderUpdata();
            }
        });
        addObservable(tableObservable);

        BrilezoDataObservable<SubbranchFloorData> floorObservable = CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable();
        floorObservable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {
            public void dataAdd(ArrayList<SubbranchFloorData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataDelete(ArrayList<SubbranchFloorData> arg0) {
                feelTableOrOrderUpdata();
            }

            public void dataUpdate(ArrayList<SubbranchFloorData> arg0) {
                feelTableOrOrderUpdata();
            }
        });
        addObservable(floorObservable);

        // Caps the typed people count: a table with a nonzero num uses it as the limit, otherwise
        // the limit is 99. For a table with num 6, typing 8 resets the text to 6 and shows a
        // toast; that reset fires this listener again with 6, which passes. Empty text or no
        // current table is ignored.
        lfPeopleCount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                if (newValue != null && !newValue.trim().isEmpty() && currTableData != null) {


                    if (currTableData.getNum() != 0) {
                        //选择的桌子有默认最大人数

                        if (Integer.valueOf(newValue) > currTableData.getNum()) {
                            lfPeopleCount.getTextField().setText(String.valueOf(currTableData.getNum()));
                            CateDialogHelper.getInstance().showToastDialog("超过该餐桌的最大人数限制!", 1);
                        }
                    } else if (Integer.valueOf(newValue) > 99) {
                        lfPeopleCount.getTextField().setText("99");
                        CateDialogHelper.getInstance().showToastDialog("就餐人数过大", 1);
                    }

                }
            }
        });
        // Pressing Enter in the people field opens the table, the same as the open button.
        lfPeopleCount.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    onOpenTable();
                }
            }
        });

    }

    /**
     * Collapses bursts of store changes into one rebuild. The first call flips isFreshData to
     * false and schedules work on a cached pool thread; calls arriving while it is false return at
     * once. For example, a table update followed 20 ms later by an order update gives one
     * initFloorData run, about 100 ms after the first.
     */
    protected void feelTableOrOrderUpdata() {
        if (isFreshData.getAndSet(false)) {
            //防抖
            BrilezoThreadManager.getInstance().executeCached(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The short sleep is the debounce window in which further changes are
                        // absorbed.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // initFloorData touches scene nodes, so it is posted to the FX application
                    // thread, and the gate reopens only after it has finished.
                    Platform.runLater(new Runnable() {

                        @Override
                        public void run() {
                            initFloorData();
                            isFreshData.set(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Each start rebuilds the floor buttons and the table view from the manager's current data.
     */
    @Override
    protected void onStart() {
        initFloorData();
    }

    /**
     * Builds or reuses one button per floor in sorted order, trims surplus panes, updates each
     * floor's badge with the number of its tables whose status is above 1, and then either fires
     * the first button or reloads the current floor.
     */
    private void initFloorData() {

        //获取所有楼层数据，用于初始化楼层布局

        ArrayList<SubbranchFloorData> datas = new ArrayList<>(cateSM.getSubbranchFloorDataMap().values());

        // Sorting uses the floor type's own ordering, which decides which cached slot each floor
        // gets.
        Collections.sort(datas);

        for (SubbranchFloorData data : datas) {
            ToggleButton tb;
            Label label;

            //初始化每个楼层的按钮及路由

            if (datas.indexOf(data) < paneCache.size()) {

                //使用缓存里的数据

                AnchorPane anchorPane = paneCache.get(datas.indexOf(data));
                // Slot lookup uses indexOf, so it relies on the floor type's equals.
                tb = buttonCache.get(datas.indexOf(data));
                label = labelCache.get(datas.indexOf(data));
                // A cached pane is appended only when hbFloor has no child at this index, which is
                // the case after an earlier pass trimmed it while there were fewer floors.
                if (hbFloor.getChildren().size() <= datas.indexOf(data)) {//防止出现重复添加的问题
                    hbFloor.getChildren().add(anchorPane);
                }

            } else {

                //生成新的楼层按钮

                AnchorPane anchorPane = new AnchorPane();
                // New slot: the button fills the pane apart from a 10-pixel gap at the top and
                // right, and the count badge sits in that top-right corner, overlapping the
                // button's edge.
                paneCache.add(anchorPane);

                tb = new ToggleButton();
                buttonCache.add(tb);

                label = new Label();
                labelCache.add(label);

                anchorPane.getChildren().add(tb);
                anchorPane.getChildren().add(label);

                AnchorPane.setBottomAnchor(tb, 0.0);
                AnchorPane.setLeftAnchor(tb, 0.0);
                AnchorPane.setRightAnchor(tb, 10.0);
                AnchorPane.setTopAnchor(tb, 10.0);

                AnchorPane.setRightAnchor(label, 0.0);
                AnchorPane.setTopAnchor(label, 0.0);
                label.getStyleClass().add("label-table-uesing-count");

                hbFloor.getChildren().add(anchorPane);
            }
            // Drops panes beyond the current floor count, for example going from four shown floors
            // to three; the nodes stay in the caches for reuse.
            if (datas.size() < hbFloor.getChildren().size()) {
                hbFloor.getChildren().remove(datas.size(), hbFloor.getChildren().size());
            }
            int count = 0;

            // 遍历楼层内的所有餐桌，统计当前开台数

            for (SubbranchTableData tableData : cateSM.getTableListByFloorId(data.getId())) {
                // A status above 1 counts as in use, the same rule initTitleData applies to the
                // selected floor.
                if (tableData.getStatus() > 1) {
                    count += 1;
                }
            }
            label.setText(String.valueOf(count));
            // The badge is hidden when no table on the floor is in use.
            label.setVisible(count > 0);

            tb.setToggleGroup(floorGroup);
            tb.setText(data.getFloorName());

            // The floor object travels in the button's user data so the toggle listener can read
            // it back.
            tb.setUserData(data);
        }

        // If no floor was chosen yet, or the chosen floor is not in the reloaded list, firing the
        // first cached button selects it and the toggle listener loads it; otherwise the current
        // floor is reloaded in place and curPage is kept.
        if (currFloorData == null || datas.indexOf(currFloorData) == -1) {

            // 首选选中第一个楼层

            if (buttonCache.size() > 0) {
                buttonCache.get(0).fire();
            }
        } else {
            initCurrFloorData();
        }
    }

    /**
     * Loads the current floor's tables into tableDataList, sorted, then updates the floor totals
     * and redraws the page. The work is posted with runLater, so it runs after the caller returns;
     * nothing happens when no floor is selected.
     */
    protected void initCurrFloorData() {
        if (currFloorData != null) {

            Platform.runLater(new Runnable() {

                @Override
                public void run() {

                    // 初始化当前选中楼层内的餐桌信息及开台统计

                    tableDataList.clear();
                    tableDataList.addAll(CateSerializableManager.getInstance().getTableListByFloorId(currFloorData.getId()));
                    Collections.sort(tableDataList);
                    initTitleData(tableDataList);
                    showTable(tableDataList);
                }
            });
        }
    }

    /**
     * Computes maxPage by ceiling division and draws the current page slice. For 47 tables and
     * pageSize 20: 47 / 20 = 2 with remainder 7 gives maxPage 3; page 3 spans 40 to 60, clipped to
     * 47, so 7 tables are shown.
     */
    protected void showTable(ArrayList<SubbranchTableData> tableDataList) {
        maxPage = tableDataList.size() / pageSize;
        if (tableDataList.size() % pageSize > 0) {
            maxPage++;
        }
        int startIndex = (curPage - 1) * pageSize;
        int endIndex = curPage * pageSize;
        if (endIndex > tableDataList.size()) {
            endIndex = tableDataList.size();
        }

        // When the list shrinks below the current page, for example 25 tables while on page 3 with
        // pageSize 20, start 40 exceeds end 25 and the method returns without touching the flow
        // pane or side pane. An empty list gives start and end 0 and draws an empty page.
        if (startIndex > endIndex) {
            return;
        }
        // Paging buttons are updated before the cells, using the maxPage just computed.
        initPageAction();
        //设置餐桌控件显示
        tableFlowManager.setDatas(tableDataList.subList(startIndex, endIndex));

        // Table objects are reloaded on each refresh, so the current table is swapped for the new
        // object with the same id before the side pane is filled.
        if (currTableData != null) {

            // 选中餐桌存在数据的情况下，找到对应的餐桌数据并更新

            for (SubbranchTableData data : tableDataList) {
                if (currTableData.getId() == data.getId()) {
                    currTableData = data;
                    break;
                }
            }
            initCurrTableData();
            // If no table in the list matches, for example after the table left this floor, the
            // side pane falls back to the placeholder image; initCurrTableData has still run on
            // the old object just before.
            if (!tableDataList.contains(currTableData)) {
                vboxInputPeople.setManaged(false);
                vboxInputPeople.setVisible(false);
                vboxOrder.setManaged(false);
                vboxOrder.setVisible(false);
                ivNoSelect.setManaged(true);
                ivNoSelect.setVisible(true);
            }
        } else {
            vboxInputPeople.setManaged(false);
            vboxInputPeople.setVisible(false);
            vboxOrder.setManaged(false);
            vboxOrder.setVisible(false);
            ivNoSelect.setManaged(true);
            ivNoSelect.setVisible(true);
        }
    }

    /**
     * Fills the side pane for currTableData. All three views are hidden first; a table whose
     * status is not 1 gets the order view with its lines, totals and buttons, while a status 1
     * table gets the people keypad, or the placeholder when it is on the floor the manager reports
     * as the re-checkout floor.
     */
    protected void initCurrTableData() {
        vboxInputPeople.setManaged(false);
        vboxInputPeople.setVisible(false);
        vboxOrder.setManaged(false);
        vboxOrder.setVisible(false);
        ivNoSelect.setManaged(false);
        ivNoSelect.setVisible(false);

        if (currTableData.getStatus() != 1) {

            // 非空闲状态（已开台）

            vboxOrder.setManaged(true);
            vboxOrder.setVisible(true);

            listViewOrderDetail.getItems().clear();
            currOrderInfoData = currTableData.getOrderInfoData();

            // The list is cleared first so this table's order is the only current one; later
            // actions may replace it with several orders.
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(currOrderInfoData);// 将该订单信息设置为当前操作订单

            CopyOnWriteArrayList<OrderDetailData> showOrderDetailData = currOrderInfoData.getOrderDetailDatas();
            // Sorts the order's own detail list in place before it is copied for display.
            Collections.sort(showOrderDetailData);

            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();

            orderDetailDatas.addAll(showOrderDetailData);

            // count tallies main lines only. A main line with a positive count is shown followed
            // by its package sub-lines, each tagged with the first character of the main product
            // name; main lines with a count of 0 or less are skipped with their sub-lines. Two
            // main lines, one with three sub-lines, show five rows and a count of 2.
            int count = 0;
            // 将该餐桌对应订单的所有菜品显示到界面上
            for (OrderDetailData data : orderDetailDatas) {

                // 主菜数量大于0
                if (data.getCount() > 0) {

                    listViewOrderDetail.getItems().add(data);

                    count += 1;

                    if (data.getOrderDetailDatas().size() > 0) {
                        for (OrderDetailData orderDetailData : data.getOrderDetailDatas()) {
                            // substring(0, 1) needs a product name of at least one character.
                            orderDetailData.setPackageFirstName(data.getProductName().substring(0, 1));
                        }
                        listViewOrderDetail.getItems().addAll(data.getOrderDetailDatas());
                    }
                }
            }

            if (currTableData.getActiveCode().trim().isEmpty()) {

                // 如果本地没有点单码，则设置为--

                lbOpenCode.setText("--");
            } else {
                lbOpenCode.setText(String.valueOf(currTableData.getActiveCode()));
            }
            lbTableName.setText(currTableData.getTableName());
            tfEatCount.getTextField().setText(String.valueOf(currTableData.getPeopleCount()));
            lbOrderData.setText(String.format("共%s项，金额:", count));
            // The amount is computed from the displayed rows, which include the package sub-lines,
            // and formatted by the two-place decimal helper.
            lbAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllAmountWithPrivilege(listViewOrderDetail.getItems()))));
            labelOrderId.setText(String.format(labelOrderIdText, String.valueOf(currOrderInfoData.getId())));

            // Both time labels start with the opening time; selecting a line later replaces only
            // labelOrderTime.
            String time = String.format("开台时间：%s", BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
            labelCreateTime.setText(time);
            labelOrderTime.setText(time);

            // Buttons by status: 2 shows only ordering, 3 and 4 add checkout and product
            // operation, 5 removes the button row. Any other status leaves the row as the previous
            // table set it.
            switch (currTableData.getStatus()) {
                case 2:
                    changeButton(btnOrder);
                    break;
                case 3:
                case 4:
                    changeButton(btnOrder, btnCheckout, btnProductOperation);
                    break;
                case 5:
                    changeButton();
                    break;
            }

        } else {
            // Free table: its name is shown and the people field is emptied, so input typed for
            // another table does not carry over.
            labelFreeTableName.setText(currTableData.getTableName());
            lfPeopleCount.getTextField().clear();


            if (currTableData.getFloorId() != cateSM.getRecheckoutFloorId()) {

                //是否可以开台（非重结账餐台状态）
                vboxInputPeople.setManaged(true);
                vboxInputPeople.setVisible(true);
            } else {
                ivNoSelect.setManaged(true);
                ivNoSelect.setVisible(true);
            }
        }
    }

    /**
     * Rebuilds the action row with exactly the given buttons in the given order, each growing to
     * share the width. Buttons left out are detached because the row is cleared first. With no
     * buttons the row is removed from the grid; otherwise it is appended as the grid's last child
     * when missing.
     */
    private void changeButton(Button... buttons) {
        hboxBtn.getChildren().clear();// 切换菜单显示

        if (buttons == null || buttons.length == 0) {
            if (gpData.getChildren().contains(hboxBtn)) {
                gpData.getChildren().remove(hboxBtn);
            }
        } else {
            for (Button button : buttons) {
                hboxBtn.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            if (!gpData.getChildren().contains(hboxBtn)) {
                gpData.getChildren().add(gpData.getChildren().size(), hboxBtn);
            }
        }
    }

    /**
     * Counts in-use tables as those with status above 1 and derives the free count as the
     * difference. For 12 tables of which 5 are in use, the labels read 12, 5 and 7.
     */
    private void initTitleData(ArrayList<SubbranchTableData> tableDataList) {

        // 设置当前楼层的开台信息（总台数xx,使用台数xx,空台台数xx）
        int usingCount = 0;

        for (SubbranchTableData tableData : tableDataList) {
            if (tableData.getStatus() > 1) {
                usingCount += 1;
            }
        }

        labelTableAllCount.setText(String.valueOf(tableDataList.size()));
        labelTableUsingCount.setText(String.valueOf(usingCount));
        labelTableEmptyCount.setText(String.valueOf((tableDataList.size() - usingCount)));
    }

    /**
     * 开钱箱
     */
    @FXML
    public void onOpenCashBox() {
        //打开账单钱箱
        CateAppManager.getInstance().getRestaurantWorker().openCashBox();
    }

    /**
     * 跳转营业界面
     */
    @FXML
    public void goBusiness() {
        CateAppManager.getInstance().initRootPaneByFxmlName(BusinessController.PANE_NAME);
    }


    /**
     * 数字键盘点击事件（输入开台人数）
     */
    @FXML
    public void onClick(ActionEvent btn) {
        // The text field is the source of truth: its trimmed text is loaded, changed by the
        // clicked key and written back, which also runs the people-count cap. With text 1,
        // pressing 2 gives 12, delete then gives 1, and clear empties the field. Any button other
        // than delete and clear appends its own label text.
        keyboardValue = lfPeopleCount.getTextField().getText().trim();

        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);

        if (button == btnDel) {
            //            退格
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnClear) {
            //            清空键盘输入数字及操作
            keyboardValue = "";
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        lfPeopleCount.getTextField().setText(keyboardValue.trim());
    }

    /**
     * 点餐
     */
    @FXML
    public void onOrder() {
        // Dispatches on table status: 1 and 5 only show a toast, 2 to 4 open ordering, anything
        // else reports a table error. For 2 to 4 a locked order asks for confirmation first; OK
        // removes the order's entry from the lock-time map, syncs locks with null and continues,
        // while any other button does nothing.
        if (currTableData != null) {
            switch (currTableData.getStatus()) {
                case 1:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_open"), 1);
                    break;
                case 2:
                case 3:
                case 4:
                    if (cateSM.isOrderLock(currOrderInfoData)) {
                        CateDialogHelper.getInstance().showConfirmDialog("当前餐台正在进行微信支付，已被锁定，继续可能会导致数据异常，是否继续？", new Consumer<ButtonType>() {

                            @Override
                            public void accept(ButtonType t) {
                                if (t == ButtonType.OK) {
                                    cateSM.getOrderLockTime().remove(currOrderInfoData.getId());

                                    cateApp.getRestaurantWorker().syncOrderLock(null);
                                    go2Order();
                                }
                            }
                        });
                    } else {
                        go2Order();
                    }
                    break;
                case 5:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_has_been_checkouted"), 1);
                    break;
                default:
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_table_err"), 1);
                    break;
            }
        } else {
            // 如果没有，提示选择台位
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void go2Order() {
        SubbranchTableData mainTable;
        // Resolves the table whose pre-checkout flag counts: a table with combine id 0 and at most
        // one combined table is its own main table; otherwise its parent when it has one, else
        // itself.
        if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) { // 并台时以主台的预结账状态为准
            mainTable = currTableData;
        } else if (currTableData.getParentData() != null) {
            mainTable = currTableData.getParentData();
        } else {
            mainTable = currTableData;
        }

        // A table whose main table is pre-checked-out is not ordered directly. The dialog's
        // confirm runs cancelPreCheckout, with its own permission check, and does not go on to
        // ordering, so the user orders again afterwards.
        if (mainTable.getHasPreCheckout() == 1) {

            CateDialogHelper.getInstance().loadDialogDataUrl(PreCheckoutOrderController.PANE_NAME).show();

            BrilezoController.getController(PreCheckoutOrderController.class).setPreCheckoutOrderListener(new PreCheckoutOrderController.PreCheckoutOrderListener() {

                @Override
                public void onConfirm() {
                    cancelPreCheckout();
                }
            });
        } else {
            combineOrder(currTableData);
        }
    }

    /**
     * Sets the current order list and switches to the ordering screen. A combined table with trade
     * id 0 and a share list of exactly one first asks which combined orders to work on, and those
     * become current; any other table uses its own order alone.
     */
    private void combineOrder(SubbranchTableData tableData) {

        if (tableData.getOrderInfoData().getTradeId() == 0 && (tableData.getCombineId() != 0 || tableData.getCombineTableDataList().size() > 1) && tableData.getShareTableDataList().size() == 1) { // 并台的餐桌需要先选择并单再进入

            // The table id is stored in the shared manager before the combine order dialog opens.
            cateSM.setCurSubbranchTableId(tableData.getId());

            CateDialogHelper.getInstance().loadDialogDataUrl(CombineTableOrderController.PANE_NAME).show();

            BrilezoController.getController(CombineTableOrderController.class).setCombineTableOrderConfirm(new CombineTableOrderController.CombineTableOrderConfirmListener() {

                @Override
                public void onCombineTableOrder(ArrayList<OrderInfoData> orderInfoDatas) {

                    cateSM.getCurOrderInfoDatas().clear();
                    cateSM.getCurOrderInfoDatas().addAll(orderInfoDatas);

                    // The user setting switch_order_model, false by default, chooses the large
                    // ordering pane; setEnterData is called on that controller right after the
                    // root pane is switched.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                        //切换点单模式跳转不同点单界面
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
            cateSM.getCurOrderInfoDatas().add(tableData.getOrderInfoData());
            if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
                //切换点单模式跳转不同点单界面
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstLargePaneController.PANE_NAME);
                BrilezoController.getController(OrderEatFirstLargePaneController.class).setEnterData();
            } else {
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderEatFirstController.PANE_NAME);
                BrilezoController.getController(OrderEatFirstController.class).setEnterData();
            }

        }
    }

    /**
     * 结账的权限验证
     */
    @FXML
    public void onCheckOut() {
        // Staff with eat_checkout in their permission list go straight to cashier. Others see a
        // toast and a verification dialog; the permission string it returns must contain
        // eat_checkout, otherwise the same toast appears again.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
            //判断当前员工是否具备结账权限，有权限直接进入结账界面，否则触发权限验证
            cashier();
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {

                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("eat_checkout")) {
                        cashier();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_check_out_permission"), 1);
                    }
                }
            });
        }
    }

    /**
     * 结账前的预检查
     */
    protected void cashier() {
        // Only tables with status 3 or 4 can be checked out; a missing table or any other status
        // gets a toast. A locked order needs the same confirmation as in onOrder.
        if (currTableData == null || (currTableData.getStatus() != 3 && currTableData.getStatus() != 4)) {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_or_no_admission_to_checkout"), 1);
        } else {
            if (cateSM.isOrderLock(currOrderInfoData)) {
                CateDialogHelper.getInstance().showConfirmDialog("当前餐台正在进行微信支付，已被锁定，继续可能会导致数据异常，是否继续？", new Consumer<ButtonType>() {

                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {

                            cateSM.getOrderLockTime().remove(currOrderInfoData.getId());

                            cateApp.getRestaurantWorker().syncOrderLock(null);
                            go2Checkout();
                        }
                    }
                });
            } else {
                go2Checkout();
            }

        }
    }

    private void go2Checkout() {
        // A combined table checks out the orders of every table in its main table's combine list
        // together; otherwise only its own order is used. The current list and needRefreshCheckout
        // are set before the pick-product check, so they stay set even when an existing pick
        // product blocks the switch to checkout with a toast.
        if (currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) {// 并台时将所有并台餐桌的订单一起结账
            cateSM.getCurOrderInfoDatas().clear();

            SubbranchTableData mainTable;
            if (currTableData.getParentData() != null) {
                mainTable = currTableData.getParentData();
            } else {
                mainTable = currTableData;
            }

            for (SubbranchTableData table : mainTable.getCombineTableDataList()) {
                cateSM.getCurOrderInfoDatas().add(table.getOrderInfoData());
            }

            cateSM.setNeedRefreshCheckout(true);

            if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            } else {
                CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
            }
        } else {
            cateSM.getCurOrderInfoDatas().clear();
            cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());

            cateSM.setNeedRefreshCheckout(true);

            if (!cateApp.getRestaurantWorker().existPickProduct(cateSM.getCurOrderInfoDatas())) {
                cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
            } else {
                CateDialogHelper.getInstance().showToastDialog(cateApp.getResourceBundle().getString("dialog_exist_pick_product"), 2);
            }
        }
    }

    /**
     * Opens the product operation screen for the current table. The lock confirmation is asked
     * only for tables whose status is not 1; without a table a toast asks for one.
     */
    @FXML
    public void onProductOperation() {
        if (currTableData != null) {
            if (currTableData.getStatus() != 1 && cateSM.isOrderLock(currOrderInfoData)) {
                CateDialogHelper.getInstance().showConfirmDialog("当前餐台正在进行微信支付，已被锁定，继续可能会导致数据异常，是否继续？", new Consumer<ButtonType>() {

                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {

                            cateSM.getOrderLockTime().remove(currOrderInfoData.getId());

                            cateApp.getRestaurantWorker().syncOrderLock(null);
                            go2ProductOperation();
                        }
                    }
                });
            } else {
                go2ProductOperation();
            }

        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void go2ProductOperation() {
        // A standalone table needs a status other than 1 and 2. For a combined table the main
        // table, or any table in its combine list, must have status 3; in every branch the stored
        // id is the clicked table's, not that of the member that matched.
        if (currTableData.getCombineTableDataList().size() <= 1 && currTableData.getCombineId() == 0) {
            if (currTableData.getStatus() == 1 || currTableData.getStatus() == 2) {// 判断当前餐台是否开台或者已下单
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_open_or_not_order"), 1);
            } else {
                cateSM.setCurSubbranchTableId(currTableData.getId());
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
            }

        } else {
            SubbranchTableData mainTable;
            if (currTableData.getParentData() == null) {
                mainTable = currTableData;
            } else {
                mainTable = currTableData.getParentData();
            }

            if (mainTable.getStatus() != 3) {
                boolean isNotEating = true;
                for (SubbranchTableData data : mainTable.getCombineTableDataList()) {
                    if (data.getStatus() == 3) {
                        cateSM.setCurSubbranchTableId(currTableData.getId());
                        CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
                        isNotEating = false;
                        break;
                    }
                }
                if (isNotEating) {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_order"), 1);
                }
            } else {
                cateSM.setCurSubbranchTableId(currTableData.getId());
                CateAppManager.getInstance().initRootPaneByFxmlName(OrderDetailController.PANE_NAME);
            }
        }
    }

    /**
     * 开台
     */
    @FXML
    public void onOpenTable() {
        // Checks in turn that a table is selected, that the people field is not empty, that the
        // count is at least 1, and that the table is still free (status 1) in the loaded data,
        // since another device may have opened it.
        if (currTableData != null) {
            if (lfPeopleCount.getTextField().getText().trim().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog("请输入开台人数", 1);
                return;
            }

            if (Integer.valueOf(lfPeopleCount.getTextField().getText().trim()) < 1) {
                CateDialogHelper.getInstance().showToastDialog("开台人数不能为0", 1);
                return;
            }

            if (currTableData.getStatus() != 1) {
                CateDialogHelper.getInstance().showToastDialog("开台失败，该餐桌已经在其他设备操作了！", 1);
                return;
            }

            // Opens the table through the restaurant worker with the people count, the current
            // status, true, the main printer address from user settings (empty by default), the
            // work record id and the user id.
            CallBackResult callBackResult = cateApp.getRestaurantWorker().founding(currTableData, Integer.valueOf(lfPeopleCount.getTextField().getText().trim()), currTableData.getStatus(), true, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""), cateSM.getWorkRecordDataId(), cateSM.getUserId());

            // An empty result message shows nothing. Otherwise a dialog shows the message and the
            // table's open code; its confirm goes on to onOrder only when the result is a success
            // and its what value is 1, and cancel does nothing.
            if (!callBackResult.getMessage().isEmpty()) {
                Platform.runLater(new Runnable() {

                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
                        BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo(callBackResult.getMessage(), rb.getString("label_open_code_"), currTableData.getActiveCode(), rb.getString("label_go_order"), rb.getString("label_ok"));

                        BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

                            @Override
                            public void onConfirm() {
                                if (callBackResult.isSuccess() && callBackResult.getWhat() == 1) {
                                    onOrder();
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("请先选择一张餐台", 1);
        }
    }

    @FXML
    public void onOtherOperation() {
        // Opens the table operation menu; with no table selected nothing happens. Opened tables
        // whose order is locked need the usual confirmation first.
        if (currTableData != null) {
            if (currTableData.getStatus() != 1 && cateSM.isOrderLock(currOrderInfoData)) {
                CateDialogHelper.getInstance().showConfirmDialog("当前餐台正在进行微信支付，已被锁定，继续可能会导致数据异常，是否继续？", new Consumer<ButtonType>() {

                    @Override
                    public void accept(ButtonType t) {
                        if (t == ButtonType.OK) {

                            cateSM.getOrderLockTime().remove(currOrderInfoData.getId());

                            cateApp.getRestaurantWorker().syncOrderLock(null);
                            go2OtherOperation();
                        }
                    }
                });
            } else {
                go2OtherOperation();
            }
        }
    }

    private void go2OtherOperation() {
        // The dialog receives the current table and reports a choice from 0 to 7, each mapped to
        // one operation below; other values are ignored.
        CateDialogHelper.getInstance().loadDialogDataUrl(EatinFirstTableOperationController.PANE_NAME).show();
        BrilezoController.getController(EatinFirstTableOperationController.class).setTableOperation(currTableData);

        BrilezoController.getController(EatinFirstTableOperationController.class).setEatinFirstTableOperationListener(new EatinFirstTableOperationController.EatinFirstTableOperationListener() {

            @Override
            public void onConfirm(int type) {
                switch (type) {
                    case 0:
                        // 打印总单
                        printTotalOrder();
                        break;
                    case 1:
                        // 标注出餐
                        markNotify();
                        break;
                    case 2:
                        // 消台
                        clearTable();
                        break;
                    case 3:
                        // 取消预结账
                        cancelPreCheckout();
                        break;
                    case 4:
                        // 转台
                        changeTable();
                        break;
                    case 5:
                        // 拼台
                        shareTable();
                        break;
                    case 6:
                        // 并台
                        combineTalbe();
                        break;
                    case 7:
                        // 拆台
                        splitTable();
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void printTotalOrder() {
        // With switch_reprint_authority set in user settings, printing waits for the password
        // dialog's confirm; otherwise it prints at once.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_reprint_authority", false)) {
            CateDialogHelper.getInstance().loadDialogDataUrl(PassoordVerifcationController.PANE_NAME).show();
            BrilezoController.getController(PassoordVerifcationController.class).setConfirmListener(new PassoordVerifcationController.PermissionListener() {

                @Override
                public void onConfirm() {
                    printOrder();
                }
            }, 2);
        } else {
            printOrder();
        }
    }

    private void printOrder() {
        if (currTableData != null) {
            // A table with more than one share partner asks which share table to print; a chosen
            // table is printed, as the only current order, just when its status is 3.
            if (currTableData.getShareTableDataList().size() > 1) {// 如果是主台，选择切换到哪一张？

                cateSM.setCurSubbranchTableId(currTableData.getId());

                CateDialogHelper.getInstance().loadDialogDataUrl(ChooseShareTableController.PANE_NAME).show();

                BrilezoController.getController(ChooseShareTableController.class).setChooseShareTableListner(new ChooseShareTableController.ChooseShareTableListner() {

                    @Override
                    public void onChooseListener(SubbranchTableData data) {
                        if (data.getStatus() == 3) {
                            cateSM.getCurOrderInfoDatas().clear();
                            cateSM.getCurOrderInfoDatas().add(data.getOrderInfoData());

                            printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
                        } else {
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_table_or_can_not_order"), 1);
                        }
                    }
                });

            } else {
                // For a combined group the main table is the parent when there is one; with no
                // status 3 member a toast is shown and nothing prints.
                if (currTableData.getCombineTableDataList().size() > 1 || currTableData.getCombineId() != 0) {

                    SubbranchTableData mainTable;
                    if (currTableData.getParentData() == null) {
                        mainTable = currTableData;
                    } else {
                        mainTable = currTableData.getParentData();
                    }

                    boolean isNotEating = true;
                    cateSM.getCurOrderInfoDatas().clear();
                    // Every status 3 table of the combined group is printed.
                    for (SubbranchTableData data : mainTable.getCombineTableDataList()) {
                        if (data.getStatus() == 3) {
                            cateSM.getCurOrderInfoDatas().add(data.getOrderInfoData());
                            isNotEating = false;
                        }
                    }
                    if (isNotEating) {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_print"), 2);
                        return;
                    }
                    printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
                } else {
                    // A plain table prints its own order unless its status is 1 or 2.
                    if (currTableData.getStatus() != 1 && currTableData.getStatus() != 2) {
                        cateSM.getCurOrderInfoDatas().clear();
                        cateSM.getCurOrderInfoDatas().add(currTableData.getOrderInfoData());

                        printTotalOrderWithoutCache(cateSM.getCurOrderInfoDatas());
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_open_or_not_order"), 1);
                    }
                }
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void printTotalOrderWithoutCache(ArrayList<OrderInfoData> orderInfoDatas) {
        // The shared current-order list is replaced whenever the table is shown again, so the
        // orders chosen now are kept for the printer choice.
        final ArrayList<OrderInfoData> printOrderInfoDatas = new ArrayList<>(orderInfoDatas);
        CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceCancelController.PANE_NAME).show();

        BrilezoController.getController(ChoosePrinterDeviceCancelController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceCancelController.PrinterDeviceSelectListener() {

            @Override
            public void onListening(ArrayList<PrinterDeviceData> datas) {
                // Each selected printer gets the whole batch, labelled with the current staff's
                // real name; the success toast follows even when no printer was chosen.
                for (PrinterDeviceData data : datas) {
                    cateApp.getCatePrinterManager().printTotalOrderWithoutCache(printOrderInfoDatas, data.getIp(), CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
                }
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_print_success"), 1);
            }
        });
    }

    private void markNotify() {
        // Ready notices apply to tables whose status is not 1; the table id is stored in the
        // shared manager before the notify dialog opens.
        if (currTableData != null) {
            if (currTableData.getStatus() == 1) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_table_can_not_notify"), 1);
            } else {
                cateSM.setCurSubbranchTableId(currTableData.getId());
                CateDialogHelper.getInstance().loadDialogDataUrl(TableNotifyController.PANE_NAME).show();
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void clearTable() {
        if (currTableData != null) {

            // Status 5 needs only a confirmation dialog set up with false as last argument, then
            // the table is cleared; for other statuses an order marked as re-checkout is refused,
            // and the rest go to clearTableNotPaid.
            if (currTableData.getStatus() == 5) {

                CateDialogHelper.getInstance().loadDialogDataUrl(ClearTableConfirmController.PANE_NAME).show();
                BrilezoController.getController(ClearTableConfirmController.class).setConfirmInfo(currTableData.getTableName(), "是否对当前餐台进行消台操作？", false);

                BrilezoController.getController(ClearTableConfirmController.class).setConfirmListener(new ClearTableConfirmController.ConfirmListener() {

                    @Override
                    public void onListening(String reasonText) {
                        // The last clearTable argument is false here, unlike the true passed when
                        // ordered tables are cleared in the two-argument clearTable below.
                        cateApp.getRestaurantWorker().clearTable(currTableData, false, false);
                        cateApp.syncCurrentControl();
                    }
                });
            } else {
                if (currTableData.getOrderInfoData().getIsReCheckout() != CateTableData.TRUE) {
                    clearTableNotPaid();
                } else {
                    CateDialogHelper.getInstance().showToastDialog("重新结账餐桌不能消台", 1);
                }
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    /**
     * Status 3 needs clear permission and a confirmation; status 2 has its order marked deleted
     * with order status 3 and is cleared directly; other statuses are left as they are.
     * syncCurrentControl runs at once in every case, also before a status 3 dialog is answered.
     */
    private void clearTableNotPaid() {

        if (currTableData.getStatus() == 3) {//已点单的餐台需先验证消台权限

            forceClearTable(currTableData);

        } else if (currTableData.getStatus() == 2) {//刚开台的餐台直接删除订单并消台
            currTableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);
            currTableData.getOrderInfoData().setOrderStatus(3);
            cateApp.getRestaurantWorker().clearTable(currTableData, false, false);
        }
        cateApp.syncCurrentControl();
    }

    private void forceClearTable(SubbranchTableData clearTable) {
        // Clearing is authorised by the current staff when they hold eat_clear_table, otherwise by
        // the staff verified in the dialog; that staff member is the one passed on and recorded as
        // authorising.
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_clear_table")) {
            clearTable(clearTable, cateSM.getCurStaffAccountData());
        } else {
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();

            BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_clear_table")) {
                        clearTable(clearTable, staffAccountData);
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有消台权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation with a warning that depends on whether the table is combined, then for
     * every table in the main table's combine list writes one clear record, collects its
     * positive-count lines and clears it with true as last argument. One cancel slip is printed
     * for all collected lines afterwards.
     */
    private void clearTable(SubbranchTableData clearTable, StaffAccountData staffAccountData) {

        CateDialogHelper.getInstance().loadDialogDataUrl(ClearTableConfirmController.PANE_NAME).show();
        if (clearTable.getCombineId() == 0 && clearTable.getCombineTableDataList().size() <= 1) {
            BrilezoController.getController(ClearTableConfirmController.class).setConfirmInfo(clearTable.getTableName(), "当前餐桌为【就餐】状态，清台将清除桌子的点单数据(数据不可恢复)，是否确定消台？", true);
        } else {
            BrilezoController.getController(ClearTableConfirmController.class).setConfirmInfo(clearTable.getTableName(), "当前餐桌为并台餐桌且为【就餐】状态，清台将清除与该桌子并台的所有餐桌的点单数据(数据不可恢复)，是否确定消台？", true);
        }

        BrilezoController.getController(ClearTableConfirmController.class).setConfirmListener(new ClearTableConfirmController.ConfirmListener() {

            @Override
            public void onListening(String reasonText) {

                SubbranchTableData mainTable;
                if (clearTable.getCombineId() == 0 && clearTable.getCombineTableDataList().size() <= 1) {
                    mainTable = clearTable;
                } else {
                    if (clearTable.getParentData() == null) {
                        mainTable = clearTable;
                    } else {
                        mainTable = clearTable.getParentData();
                    }
                }

                ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();

                for (SubbranchTableData tableData : mainTable.getCombineTableDataList()) {

                    // 消台记录表
                    SubbranchTableClearRecordData clearRecordData = new SubbranchTableClearRecordData();
                    clearRecordData.setFloorId(tableData.getFloorId());
                    clearRecordData.setTableId(tableData.getId());
                    clearRecordData.setTableName(tableData.getTableName());
                    clearRecordData.setPeopleCount(tableData.getPeopleCount());
                    // The record names the logged-in staff as operator and the verifying staff as
                    // authorising person; the two differ when another staff member approved.
                    clearRecordData.setSubNickname(cateSM.getCurStaffAccountData().getRealName());
                    clearRecordData.setProductAmount(OrderInfoData.getAllAmountWithPrivilege(tableData.getOrderInfoData().getOrderDetailDatas()));
                    clearRecordData.setClearReason(reasonText);
                    clearRecordData.setAuthorizedPerson(staffAccountData.getRealName()); // 授权人名字
                    clearRecordData.setClearTime(BrilezoUtilsDateTime.getCurrentTimestamp());
                    cateApp.getCateTableManager().getSubbranchTableClearRecordTable().addData(clearRecordData);

                    for (OrderDetailData orderDetailData : tableData.getOrderInfoData().getOrderDetailDatas()) {
                        if (orderDetailData.getCount() > 0) {
                            // Each line asks to cancel its full count and is linked back to its
                            // own table's order before being collected.
                            orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                            orderDetailData.setOrderInfoData(tableData.getOrderInfoData());
                            cancelDetailDatas.add(orderDetailData);
                        }
                    }

                    cateApp.getRestaurantWorker().clearTable(tableData, false, true);
                }
                cateApp.getCatePrinterManager().printCancelProduct(cancelDetailDatas, "");
                cateApp.syncCurrentControl();
            }
        });
    }

    /**
     * Cancelling pre-checkout needs eat_pre_order_cancel, held by the current staff or by staff
     * verified in the dialog; a toast is shown before the dialog when the current staff lacks it.
     */
    private void cancelPreCheckout() {
        if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_pre_order_cancel")) {
            go2CancelPreCheckout();
        } else {
            CateDialogHelper.getInstance().showToastDialog("您没有取消预结账权限！", 1);

            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();

            BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {

                @Override
                public void onConfirm(StaffAccountData staffAccountData) {
                    if (staffAccountData.getPermissionList().contains("eat_pre_order_cancel")) {
                        go2CancelPreCheckout();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog("您没有取消预结账权限！", 1);
                    }
                }
            });
        }
    }

    private void go2CancelPreCheckout() {
        if (currTableData != null) {

            // The main table is resolved as in go2Order, and its flag decides: 0 means there is
            // nothing to cancel.
            SubbranchTableData mainTable;
            if (currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() <= 1) {
                mainTable = currTableData;
            } else {
                if (currTableData.getParentData() != null) {
                    mainTable = currTableData.getParentData();
                } else {
                    mainTable = currTableData;
                }
            }

            if (mainTable.getHasPreCheckout() == 0) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_not_pre_chckout"), 1);
            } else {

                // The flag is reset and the main order's checkout discount, coupon and zero-amount
                // fields are emptied before the main table is saved through the table store.
                mainTable.setHasPreCheckout(0);

                OrderInfoData theOrderInforData = mainTable.getOrderInfoData();

                // 清除结账时的折扣、优惠券和抹零信息

                theOrderInforData.setCheckoutDiscount("");
                theOrderInforData.setCheckoutCoupon("");
                theOrderInforData.setCheckoutZeroAmount("");

                CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(mainTable);
                cateApp.syncCurrentControl();
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void changeTable() {
        if (currTableData != null) {
            // Turning needs trade id 0, status 2 or 3, combine id 0 and a combine list of exactly
            // one; the chosen target is passed to turnTable with true and the main printer
            // address. A nonzero trade id gets the re-checkout toast.
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                if ((currTableData.getStatus() == 3 || currTableData.getStatus() == 2) && currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() == 1) {
                    cateSM.setCurSubbranchTableId(currTableData.getId());

                    // 选择转去餐位
                    CateDialogHelper.getInstance().loadDialogDataUrl(ChangeTableController.PANE_NAME).show();

                    BrilezoController.getController(ChangeTableController.class).setTableChooseListener(new ChangeTableController.TableSelectListener() {

                        @Override
                        public void onListening(SubbranchTableData tableData) {
                            cateApp.getRestaurantWorker().turnTable(currTableData, tableData, true, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                        }
                    });
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_change"), 1);
                }
            } else {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_change"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void shareTable() {
        if (currTableData != null) {
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // Sharing adds the rule that the table has share id 0; the share dialog opens
                // after the table id is stored.
                if ((currTableData.getStatus() == 3 || currTableData.getStatus() == 2) && currTableData.getCombineId() == 0 && currTableData.getCombineTableDataList().size() == 1 && currTableData.getShareId() == 0) {

                    cateSM.setCurSubbranchTableId(currTableData.getId());

                    // 选择拼台
                    CateDialogHelper.getInstance().loadDialogDataUrl(ShareTableController.PANE_NAME).show();

                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_share"), 1);
                }
            } else {// 已经结账过的，需要再结账
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_share"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void combineTalbe() {
        if (currTableData != null) {
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // Combining needs trade id 0, status 2 or 3, a share list of exactly one and share
                // id 0; a null selection from the dialog is ignored.
                if ((currTableData.getStatus() == 3 || currTableData.getStatus() == 2) && currTableData.getShareTableDataList().size() == 1 && currTableData.getShareId() == 0) {//餐桌不在就餐或点单状态情况下不允许并台操作

                    cateSM.setCurSubbranchTableId(currTableData.getId());

                    // 选择并台
                    CateDialogHelper.getInstance().loadDialogDataUrl(CombineTableCheckboxController.PANE_NAME).show();

                    BrilezoController.getController(CombineTableCheckboxController.class).setCombineTableChooseListener(new CombineTableCheckboxController.CombineTableCheckboxSelectListener() {

                        @Override
                        public void onListening(ArrayList<SubbranchTableData> tableDatas) {
                            if (tableDatas != null) {
                                cateApp.getRestaurantWorker().combineTable(currTableData, tableDatas);
                            }
                        }
                    });
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_combine"), 1);
                }
            } else {// 已经结账过的，需要再结账
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_combine"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    private void splitTable() {
        if (currTableData != null) {
            if (currTableData.getOrderInfoData().getTradeId() == 0) {
                // Splitting applies to a combined table, by nonzero combine id or a combine list
                // above one, that has a share list of exactly one and trade id 0.
                if (((currTableData.getCombineId() != 0 || currTableData.getCombineTableDataList().size() > 1) && currTableData.getShareTableDataList().size() == 1)) {

                    cateSM.setCurSubbranchTableId(currTableData.getId());

                    // 选择拆台
                    CateDialogHelper.getInstance().loadDialogDataUrl(SplitTableController.PANE_NAME).show();
                } else {
                    CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_the_table_can_not_split"), 1);
                }
            } else {// 已经结账过的，需要再结账
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_recheckout_table_can_not_split"), 1);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_table_please"), 1);
        }
    }

    @FXML
    public void onPosRecord() {
        cateApp.initRootPaneByFxmlName(PosPayRecordController.PANE_NAME);
    }

    /**
     * The base handler runs first; the order shortcut is the only key acted on here, as onOrder.
     */
    @Override
    public void onKeyPressed(String keyAction) {
        super.onKeyPressed(keyAction);
        switch (keyAction) {
            case "shortcut_key_order":
                onOrder();
                break;
        }
    }

    /**
     * Moves one page back; on page 1 it does nothing.
     */
    @FXML
    public void onLast() {
        if (curPage <= 1) {
            return;
        }
        curPage--;
        showTable(tableDataList);
    }

    /**
     * 下一页
     */
    @FXML
    public void onNext() {
        // Moves one page forward unless already on maxPage; on page 3 of 3, for example, it does
        // nothing.
        if (curPage >= maxPage) {
            return;
        }
        curPage++;
        showTable(tableDataList);
    }

    /**
     * With one page or none the arrows are hidden. Otherwise both show and each is disabled at its
     * own end: on page 1 of 3 the back arrow is disabled and the next arrow enabled.
     */
    private void initPageAction() {
        if (maxPage > 1) {
            btnLast.setVisible(true);
            btnNext.setVisible(true);
            if (curPage > 1) {
                btnLast.setDisable(false);
            } else {
                btnLast.setDisable(true);
            }
            if (curPage < maxPage) {
                btnNext.setDisable(false);
            } else {
                btnNext.setDisable(true);
            }


        } else {
            btnLast.setVisible(false);
            btnNext.setVisible(false);
        }

    }
}
