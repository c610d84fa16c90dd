/*
 * Runs the takeout order screen. It loads takeout orders from the order table, filters them with a
 * status toggle group, an after-sale combo box and a query-mode toggle group, and shows them
 * sorted in a list with status and after-sale counts above it. Picking an order loads its detail
 * rows, customer data and total, and fills a bottom action bar whose buttons depend on the trade's
 * after-sale status and the order's deliver status. The bar's handlers act on currOrderInfoData
 * through the restaurant worker, the printer manager and permission dialogs, then call
 * syncCurrentControl. Changes reported by the order and trade tables rerun initOrderDatas, which
 * reloads the list for the selected query mode.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.cate.controller.dialog.InputTextController;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.TakeoutOrderFoodBackController;
import info.brilezo.cate.controller.dialog.WebViewDialogController;
import info.brilezo.cate.controller.order.TakeoutOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * 外卖
 */

public class MainTakeoutController extends BrilezoController {

    /**
     * 路径
     */
    public static final String PANE_NAME = "main/main_take_out";

    /**
     * 当前订单总数
     */
    @FXML
    private Label lbCurrOrderCount;

    /**
     * 当前订单状态数
     */
    @FXML
    private Label lbOrderStatusCount;

    /**
     * 当前订单退款数
     */
    @FXML
    private Label lbOrderAfterStatusCount;

    /**
     * 外卖时间
     */
    @FXML
    private Label labelEatInTime;

    @FXML
    private Label labelEatInAllOrder;

    /**
     * 顾客名字和电话
     */
    @FXML
    private Label lbCustomerAndPhone;

    /**
     * 顾客地址
     */
    @FXML
    private Label lbCustomerAddress;

    /**
     * 备注
     */
    @FXML
    private Label lbRemark;

    /**
     * 订单序号
     */
    @FXML
    private Label lbOrderNumber;

    /**
     * 配送费
     */
    @FXML
    private Label lbDeliveryPrice;

    /**
     * 包装费
     */
    @FXML
    private Label lbPackagePrice;

    /**
     * 共
     */
    @FXML
    private Label lbTotalPrice;

    /**
     * 配送费Text
     */
    private String lbDeliveryPriceText;

    /**
     * 包装费Text
     */
    private String lbPackagePriceText;


    /**
     * 外卖订单
     */
    @FXML
    private ListView<OrderInfoData> lvTakoutOrder;

    /**
     * 外卖订单详情
     */
    @FXML
    private ListView<OrderDetailData> lvTakeoutDetail;

    /**
     * 顾客图标
     */
    @FXML
    ImageView imgCustomer;

    /**
     * 顾客地址图标
     */
    @FXML
    ImageView imgCustomerAddress;

    /**
     * 按钮统一布局
     */
    @FXML
    HBox hbTakeoutAction;

    /**
     * 包含布局
     */
    @FXML
    VBox vbCenter;

    /**
     * 详情
     */
    @FXML
    VBox vbTakeoutInfo;

    /**
     * 按钮
     */
    @FXML
    Button btnTakeoutLeft;

    /**
     * 按钮
     */
    @FXML
    Button btnTakeoutCenter;

    /**
     * 配送按钮
     */
    @FXML
    Button btnTakeoutStartDelivery;

    /**
     * 按钮
     */
    @FXML
    Button btnTakeoutRight;

    /**
     * 外卖List
     */
    private javafx.collections.ObservableList<OrderInfoData> orderObList;

    /**
     * 订单详情数据
     */
    private javafx.collections.ObservableList<OrderDetailData> orderDetailDataList;

    /**
     * 当前外卖订单
     */
    private OrderInfoData currOrderInfoData;

    /**
     * 数据库
     */
    private CateDatabaseManager cateDB;

    /**
     * 订单总数格式
     */
    private String fmtOrderCount;

    /**
     * 订单状态数格式
     */
    private String fmtOrderStatusCount;

    /**
     * 退款数格式
     */
    private String fmtAfterOrderCount;


    /**
     * 接单
     */
    @FXML
    private Button buttonOnduty;

    /**
     * 全部外卖
     */
    @FXML
    private RadioButton rbAll;

    /**
     * 待确认
     */
    @FXML
    private RadioButton rbWaitList;

    /**
     * 确认
     */
    @FXML
    private RadioButton rbComfrim;

    /**
     * 配送
     */
    @FXML
    private RadioButton rbDistribution;

    /**
     * 完成
     */
    @FXML
    private RadioButton rbComplete;

    /**
     * 拒绝
     */
    @FXML
    private RadioButton rbRehuse;

    /**
     * 取消
     */
    @FXML
    private RadioButton rbCancel;

    /**
     * 种类
     */
    private ToggleGroup orderStatusGroup;

    /**
     * 订单状态ComboBox
     */
    @FXML
    private ComboBox<String> comboBoxOrderStatus;

    /**
     * 时间挑选
     */
    @FXML
    private DatePicker pkTime;

    /**
     * 接单外卖
     */
    @FXML
    private ToggleButton tbOnduty;

    /**
     * 当日配送
     */
    @FXML
    private ToggleButton tbTodaySend;

    /**
     * 当日订单
     */
    @FXML
    private ToggleButton tbTodayOrder;

    /**
     * 昨日订单
     */
    @FXML
    private ToggleButton tbYesterdayOrder;

    /**
     * 订单搜索
     */
    @FXML
    private ToggleButton tbOrderSearch;

    /**
     * 订单查询方式
     */
    private ToggleGroup orderGroup;

    /**
     * 按钮Bar
     */
    @FXML
    GridPane gridPaneTop;

    /**
     * 取消订单
     */
    @FXML
    Button buttonCancel;

    /**
     * 退菜
     */
    @FXML
    Button buttonReturn;



    /**
     * Instantiates a new main takeout controller.
     */
    public MainTakeoutController()
    {
        // Passes PANE_NAME to the base controller; onControl also hands the same value to the text
        // input dialog as this screen's name.
        super(PANE_NAME);
    }

    /**
     * 初始化
     * @see info.brilezo.javafx.core.BrilezoController#onCreate()
     */
    @Override
    protected void onCreate()
    {
        // The labels' initial texts are format patterns from the layout, so they are captured here
        // before any setText replaces them. The order-count pattern takes one integer, the status
        // pattern five, the after-sale pattern two, and each price pattern one string.
        fmtOrderCount = lbCurrOrderCount.getText();
        fmtOrderStatusCount = lbOrderStatusCount.getText();
        fmtAfterOrderCount = lbOrderAfterStatusCount.getText();
        lbDeliveryPriceText = lbDeliveryPrice.getText();
        lbPackagePriceText = lbPackagePrice.getText();

        // 数据库
        cateDB = CateAppManager.getInstance().getCateTableManager();
        // 订单
        lvTakoutOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/takeout_order_list_cell"));
        // 订单详情
        lvTakeoutDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeout_order_detail_new_list_cell"));

        // Both icons are read by file name through the resource manager's data image stream.
        imgCustomer.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("take_out_user_icon.png")));
        imgCustomerAddress.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageInputStream("location_icon.png")));

        fmtOrderCount = lbCurrOrderCount.getText();
        fmtOrderStatusCount = lbOrderStatusCount.getText();
        fmtAfterOrderCount = lbOrderAfterStatusCount.getText();

        // 种类
        orderStatusGroup = new ToggleGroup();
        // The order of these calls fixes each toggle's index in the group, and that index is what
        // every query receives as the status filter: rbAll 0, rbWaitList 1, rbComfrim 2, rbRehuse
        // 3, rbComplete 4, rbCancel 5, rbDistribution 6. Reordering the calls changes which orders
        // each button fetches; for example, selecting rbComplete passes 4.
        rbAll.setToggleGroup(orderStatusGroup);
        rbWaitList.setToggleGroup(orderStatusGroup);
        rbComfrim.setToggleGroup(orderStatusGroup);
        rbRehuse.setToggleGroup(orderStatusGroup);
        rbComplete.setToggleGroup(orderStatusGroup);
        rbCancel.setToggleGroup(orderStatusGroup);
        rbDistribution.setToggleGroup(orderStatusGroup);
        // The combo items come from ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS. The selected
        // index, 0 at start, is passed to every list query as the second filter next to the status
        // index.
        comboBoxOrderStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.TAKEOUT_AFTER_ORDER_STATUS));
        comboBoxOrderStatus.getSelectionModel().select(0);

        // 查询方式
        orderGroup = new ToggleGroup();
        // This is the query-mode group. initOrderDatas compares the selected toggle with each of
        // these buttons by identity to choose the loader.
        tbOnduty.setToggleGroup(orderGroup);
        tbTodaySend.setToggleGroup(orderGroup);
        tbTodayOrder.setToggleGroup(orderGroup);
        tbYesterdayOrder.setToggleGroup(orderGroup);
        tbOrderSearch.setToggleGroup(orderGroup);

        initOrderList();
        // With no order selected yet, this removes gridPaneTop and vbTakeoutInfo from vbCenter.
        updateTakeoutInfoView();
    }

    /**
     * 初始化外卖订单
     */
    private void initOrderList()
    {
        //初始化以今天为标准的DatePicker
        pkTime.setValue(LocalDate.parse(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp()).substring(0, 10)));

        // Loads the orders of the current work record, whose id from CateSerializableManager is
        // passed as a string, filtered by the status toggle index and the combo index. If no
        // status toggle is selected, indexOf(null) returns -1 and that is passed. The date line
        // before this needs the first ten characters of date2String's output in yyyy-MM-dd form,
        // because LocalDate.parse accepts only that.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().
                findTakeoutDataByWorkRecordId(String.valueOf(CateSerializableManager.getInstance().getWorkRecordDataId()),
                        orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),
                        comboBoxOrderStatus.getSelectionModel().getSelectedIndex()));
        //排序
        Collections.sort(orderObList);
        // The list is sorted by OrderInfoData's natural ordering and replaces the view's items.
        // Then the counts are rebuilt and updateBottomView with no buttons empties the action bar
        // and removes it.
        lvTakoutOrder.setItems(orderObList);
        initTopData();
        updateBottomView();
    }

    /**
     * 初始化配送时间订单
     */
    private void initBookingTimeData()
    {
        // Applies the same two filters as initOrderList but selects orders by booking time instead
        // of work record. No date argument is passed to findTakeoutDataByBookingTime.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().
                findTakeoutDataByBookingTime(
                        orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),
                        comboBoxOrderStatus.getSelectionModel().getSelectedIndex()));
        //排序
        Collections.sort(orderObList);
        lvTakoutOrder.setItems(orderObList);
        initTopData();
        updateBottomView();
    }

    /**
     * 根据时间查询订单
     * @param staartTime 查询日期
     */
    private void timeQueryOrderList(long staartTime)
    {
        // The same day value is passed as both the start and the end bound. Callers produce it
        // with string2LongDate from a yyyy-MM-dd text, either from the date picker or from the
        // current or previous date.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().
                findTakeoutDataByCondition(staartTime, staartTime,
                        orderStatusGroup.getToggles().indexOf(orderStatusGroup.getSelectedToggle()),
                        comboBoxOrderStatus.getSelectionModel().getSelectedIndex()));
        //排序
        Collections.sort(orderObList);
        lvTakoutOrder.setItems(orderObList);
        initTopData();
        updateBottomView();
    }

    /**
     * 初始化外卖数据
     */
    private void initOrderDatas()
    {
        // Central reload used by every listener and table observer. It picks the loader from the
        // selected query-mode toggle. When tbOrderSearch is selected, or no toggle is, no branch
        // matches and the list keeps its items, so later refreshes don't overwrite search results.
        if(orderGroup.getSelectedToggle() == tbOnduty)
        {
            initOrderList();
        }
        else if(orderGroup.getSelectedToggle() == tbTodaySend)
        {
            initBookingTimeData();
        }
        else if(orderGroup.getSelectedToggle() == tbTodayOrder)
        {
            // Today's date text from getCurrentDate is turned into a long by string2LongDate.
            timeQueryOrderList(BrilezoUtilsDateTime.string2LongDate(BrilezoUtilsDateTime.getCurrentDate()));
        }
        else if(orderGroup.getSelectedToggle() == tbYesterdayOrder)
        {
            // Yesterday is found by subtracting 24 * 3600 * 1000 = 86,400,000 ms from now. The
            // result is formatted as yyyy-MM-dd and parsed back, which drops the time of day
            // before the query.
            timeQueryOrderList(BrilezoUtilsDateTime.string2LongDate(
                    BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() - 24 * 3600 * 1000, "yyyy-MM-dd")));
        }
    }

    /**
     * 统计订单数量
     */
    private void initTopData()
    {
        //外卖订单解析
        int waitCount = 0, confirmCount = 0, RefuseCount = 0, completeCount = 0, cancelCount = 0,afterSaleCount = 0, afterSaleCount_ = 0;
        // Deliver status codes 1 to 5 each feed one counter. Any other code, such as 6 set by the
        // delivery button, adds only to the order total.
        OrderInfoData data;
        for(int i = 0; i < orderObList.size(); i++)
        {
            data = orderObList.get(i);
            if(data.getDeliverStatus() == 1)
            {
                waitCount++;
            }
            else if(data.getDeliverStatus() == 2)
            {
                confirmCount++;
            }
            else if(data.getDeliverStatus() == 3)
            {
                RefuseCount++;
            }
            else if(data.getDeliverStatus() == 4)
            {
                completeCount++;
            }
            else if(data.getDeliverStatus() == 5)
            {
                cancelCount++;
            }
            
            // Orders with a trade id of 0 are skipped. Every other order costs one trade lookup,
            // so each refresh runs one query per order that has a trade.
            if(data.getTradeId() != 0L)
            {
            OrderTradeData tradeData =	cateDB.getOrderTradeTable().findDataById(data.getTradeId());
            // After-sale status 0 counts nowhere. Status 1 goes to the first after-sale counter
            // and every other non-zero value goes to the second.
            if(tradeData != null && tradeData.getAfterSaleStatus() != 0)
            {
                if(tradeData.getAfterSaleStatus() == 1)
                {
                    afterSaleCount++;
                }
                else
                {
                    afterSaleCount_++;
                }
            }
               
            }
        }

        // Fills the patterns captured in onCreate. For example, with 12 loaded orders the first
        // label gets 12, and the status label gets the five counters in the order of codes 1 to 5.
        lbCurrOrderCount.setText(String.format(fmtOrderCount, orderObList.size()));
        lbOrderStatusCount.setText(String.format(fmtOrderStatusCount, waitCount,
                confirmCount, RefuseCount, completeCount, cancelCount));
        lbOrderAfterStatusCount.setText(String.format(fmtAfterOrderCount, afterSaleCount, afterSaleCount_));

    }

    /**
     * 查询订单
     * @param orderId 订单号
     */
    public void orderSearch(String orderId)
    {
        // Searches only orders of the "takeOut" kind whose id matches orderId through the table's
        // like query. Both filters and the query mode are ignored.
        orderObList = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findDataListLikeOrderId("takeOut", orderId));

        //排序
        Collections.sort(orderObList);
        // An empty result leaves the list, the counts and the bar unchanged and only shows a
        // toast.
        if(orderObList.size() > 0)
        {
            lvTakoutOrder.setItems(orderObList);
            initTopData();
            updateBottomView();
        }
        else
        {
            CateDialogHelper.getInstance().showToastDialog(
                    "查询结果为空，请重新查询!", 1);
        }
    }


    /**
     * 在开始重复运行
     * @see info.brilezo.javafx.core.BrilezoController#onStartRepeat()
     */
    @Override
    protected void onStartRepeat()
    {
        // After the base handling, a flag on the current staff account makes this fire
        // buttonOnduty's action once.
        super.onStartRepeat();
        //如果用户是上班种类状态
        if(CateSerializableManager.getInstance().getCurStaffAccountData().isOndutyTakeOut())
        {
            //执行接单操作
            buttonOnduty.fire();
            // Clearing the flag right after firing keeps later repeats from firing the button
            // again until the flag is set anew.
            CateSerializableManager.getInstance().getCurStaffAccountData().setOndutyTakeOut(false);
        }
    }

    /**
     * On start.
     */
    @Override
    protected void onStart() 
    {
        // 初始化全部外卖种类
        rbAll.setSelected(true);
        // Selecting tbOnduty makes initOrderDatas take the initOrderList branch, the work-record
        // view. Selecting rbAll sets the status index to 0.
        tbOnduty.setSelected(true);
    }

    /**
     * 操作控制
     * @see info.brilezo.javafx.core.BrilezoController#onControl()
     */
    @Override
    protected void onControl()
    {
        // 外卖种类
        orderStatusGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
        {
            // Any change of status toggle reloads the list for the current query mode with the new
            // index.
            @Override
            public void changed(ObservableValue<? extends Toggle> observable,
                    Toggle oldValue, Toggle newValue)
            {
                initOrderDatas();
            }
        });

        // 订单状态
        comboBoxOrderStatus.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>()
        {
            // A change of after-sale filter reloads the list the same way, using the new combo
            // index.
            @Override
            public void changed(ObservableValue<? extends String> observable,
                    String oldValue, String newValue)
            {
                initOrderDatas();
            }
        });

        // 时间选择
        pkTime.setOnAction(new EventHandler<ActionEvent>()
        {
            @Override
            public void handle(ActionEvent event)
            {
                // The picker loads the chosen day directly but doesn't change orderGroup. The next
                // toggle change or table event replaces these results with the list of the
                // selected query mode.
                if(pkTime.getValue() != null)
                {
                    timeQueryOrderList(BrilezoUtilsDateTime.string2LongDate(pkTime.getValue().toString()));
                }
            }
        });

        // 查询方式
        orderGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
        {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable,
                    Toggle oldValue, Toggle newValue)
            {
                // newValue is null when the selected ToggleButton is clicked again, which JavaFX
                // allows. Reselecting oldValue keeps exactly one query mode selected.
                if(newValue != null)
                {
                    // Search opens a text input dialog and gives its controller this screen's
                    // PANE_NAME and two resource texts. Nothing is reloaded here, so the list
                    // keeps its items until orderSearch runs or another mode is chosen.
                    if(newValue == tbOrderSearch)
                    {
                        CateDialogHelper.getInstance().loadDialogDataUrl(InputTextController.PANE_NAME)
                        .show();
                        BrilezoController.<InputTextController>getController(InputTextController.class).
                        setInputText(1, PANE_NAME, CateAppManager.getInstance().getResourceBundle().getString("order_search"),
                                CateAppManager.getInstance().getResourceBundle().getString("meesage_input_order_no"));
                    }
                    else
                    {
                        initOrderDatas();
                    }
                }
                else
                {
                    oldValue.setSelected(true);
                }
            }
        });

        // 外卖ListView
        lvTakoutOrder.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderInfoData>()
        {
            @Override
            public void changed(ObservableValue<? extends OrderInfoData> observable,
                    OrderInfoData oldValue, OrderInfoData newValue)
            {
                // Selection changes are the only place currOrderInfoData is assigned. A null
                // selection clears it and hides the order info parts.
                if(newValue != null)
                {
                    currOrderInfoData = newValue;
                    //进入初始化订单详情方法
                    initCurrOrderDetail(newValue);
                }
                else
                {
                    currOrderInfoData = null;
                    updateTakeoutInfoView();
                }
            }
        });

        // 订单更新
        BrilezoDataObservable<OrderInfoData> orderObservable = CateAppManager.getInstance()
                .getCateTableManager().getOrderInfoTable().getTableObservable();
        // Any add, update or delete in the order table reruns initOrderDatas, so the list follows
        // changes made by the handlers below or elsewhere.
        orderObservable.addObserver(new BrilezoDataObserver<OrderInfoData>()
        {
            @Override
            public void dataUpdate(ArrayList<OrderInfoData> tableDatas)
            {
                initOrderDatas();
            }

            @Override
            public void dataDelete(ArrayList<OrderInfoData> tableDatas)
            {
                initOrderDatas();
            }

            @Override
            public void dataAdd(ArrayList<OrderInfoData> tableDatas)
            {
                initOrderDatas();
            }

        });
        addObservable(orderObservable);

        // 交易更新
        BrilezoDataObservable<OrderTradeData> tradeObservable = CateAppManager.getInstance()
                .getCateTableManager().getOrderTradeTable().getTableObservable();
        // Trade changes reload the list too, because after-sale counts, totals and bar buttons are
        // read from trade rows.
        tradeObservable.addObserver(new BrilezoDataObserver<OrderTradeData>()
        {
            @Override
            public void dataUpdate(ArrayList<OrderTradeData> datas)
            {
                initOrderDatas();
            }

            @Override
            public void dataDelete(ArrayList<OrderTradeData> datas)
            {
                initOrderDatas();
            }

            @Override
            public void dataAdd(ArrayList<OrderTradeData> datas)
            {
                initOrderDatas();
            }
        });

        addObservable(tradeObservable);
    }

    /**
     * 初始当前订单详情
     * @param newValue
     */
    protected void initCurrOrderDetail(OrderInfoData newValue) 
    {   
        // The order's own detail list is cleared and refilled from the same query result, so it
        // holds exactly the rows shown and nothing left from an earlier selection.
        newValue.getOrderDetailDatas().clear();
        // 查找所有详情订单
        orderDetailDataList = FXCollections.observableArrayList(cateDB.getOrderDetailTable().
                getRealOrderDetailByOrderId(newValue.getId()));
        lvTakeoutDetail.setItems(orderDetailDataList);
        newValue.getOrderDetailDatas().addAll(orderDetailDataList);
        // The customer line is the nickname and the telephone joined by a colon.
        lbCustomerAndPhone.setText(String.format("%s:%s", newValue.getNickname(), newValue.getTelephone()));
        lbCustomerAddress.setText(newValue.getAddress());
        // The remark can arrive as the text "null". That case, like a real null, shows an empty
        // label.
        if(newValue.getRemark() != null && !newValue.getRemark().equals("null"))
        {
            lbRemark.setText(newValue.getRemark());
        }
        else
        {
            lbRemark.setText("");
        }
        // Shows the last seven characters of the id after "NO."; for example, id 123456789012
        // gives NO.6789012.
        lbOrderNumber.setText(String.format("NO.%s", String.valueOf(newValue.getId()).substring(
                String.valueOf(newValue.getId()).length()-7, String.valueOf(newValue.getId()).length())));
        // The price patterns captured in onCreate receive the freight and package amounts as
        // BigDecimal.toString text.
        lbDeliveryPrice.setText(String.format(lbDeliveryPriceText, newValue.getFreight().toString()));
        lbPackagePrice.setText(String.format(lbPackagePriceText, newValue.getPackageAmount().toString()));
        // Without a trade, the total is computed as the detail amounts with privilege plus package
        // plus freight; for example, 30.00 + 2.00 + 5.00 gives 37.00, passed through
        // bigDecimal2String_2. With a trade, the trade's income amount is shown instead.
        if(newValue.getTradeId() == 0L)
        {
            lbTotalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.
                    getAllAmountWithPrivilege(orderDetailDataList).add(newValue.getPackageAmount().add(newValue.getFreight()))));
        }
        else
        {
            lbTotalPrice.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(cateDB.getOrderTradeTable().findDataById(newValue.getTradeId()).getIncomeAmount()));
        }

        // Runs before the bar is rebuilt, so vbTakeoutInfo is inserted relative to whatever bar
        // vbCenter holds at this moment.
        updateTakeoutInfoView();

        // The cancel and return buttons start hidden and the bar starts empty. Orders with a trade
        // id of 0 keep it that way, because the button choice below runs only for orders with a
        // trade.
        buttonCancel.setVisible(false);
        buttonReturn.setVisible(false);

        updateBottomView();
        if(newValue.getTradeId() != 0L)
        {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(newValue.getTradeId());
            // The after-sale status is checked first. Status 1 shows confirm refund and cancel
            // refund, 2 and 3 leave the bar empty, and any other value falls through to the
            // deliver status.
            switch(orderTradeData.getAfterSaleStatus())
            {
                case 1:
                    updateBottomView(btnTakeoutLeft,
                            btnTakeoutRight);
                    btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("comfirm_refund"));
                    btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("cancel_refund"));
                    break;
                case 2:
                    updateBottomView();
                    break;
                case 3:
                    updateBottomView();
                    break;
                default:
                    switch(newValue.getDeliverStatus())
                    {

                        // Deliver status 1 puts the accept and decline texts on the left and right
                        // buttons.
                        case 1:
                            updateBottomView(btnTakeoutLeft,
                                    btnTakeoutRight);
                            btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("comfirm_order_receiving"));
                            btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("decline_order_receiving"));
                            break;
                        case 2:
                            updateBottomView(btnTakeoutLeft,
                                    btnTakeoutCenter);
                            // These setVisible(true) calls must come after updateBottomView, which
                            // hides both buttons on every call.
                            buttonCancel.setVisible(true);
                            buttonReturn.setVisible(true);
                            btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
                            btnTakeoutCenter.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_close_the_deal"));
                            break;
                        case 4:
                            // Deliver status 4 keeps only the print button in the bar.
                            updateBottomView(btnTakeoutLeft);
                            buttonCancel.setVisible(true);
                            buttonReturn.setVisible(true);
                            btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
                            break;
                        // Status 6 is set by takeoutStartDeliveryAction and gets the same bar as
                        // status 2.
                        case 6:
                            updateBottomView(btnTakeoutLeft,
                                    btnTakeoutCenter);
                            buttonCancel.setVisible(true);
                            buttonReturn.setVisible(true);
                            btnTakeoutLeft.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_print_order"));
                            btnTakeoutRight.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_cancel_order"));
                            btnTakeoutCenter.setText(CateAppManager.getInstance().getResourceBundle().getString("btn_close_the_deal"));
                            break;
                        // Any other deliver status, including 3 and 5, gets an empty bar.
                        default:
                            updateBottomView();
                            break;
                    }
                    break;
            }				
        }						
    }

    /**
     * 开始下单功能
     */
    @FXML
    private void buttonStartOrder()
    {
        // 设置当前外卖订单
        CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
        // The shared current takeout order was reset to null just before this dialog opens. The
        // confirm listener is attached after show, on the controller that getController returns
        // for InputTakeoutInfoDialog.
        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/input_takeout_info").show();

        BrilezoController.<InputTakeoutInfoDialog>getController(InputTakeoutInfoDialog.class)
                .setOnConfirmListener(new InputTakeoutInfoDialog.TakeoutInfoConfirmListener()
        {
            @Override
            public void onConfirmListener()
            {
                // 外卖订单
                CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutOrderController.PANE_NAME);
                // On confirm, the root pane switches to the takeout order screen first, and then
                // setEnterData runs on that screen's controller.
                BrilezoController.<TakeoutOrderController>getController(TakeoutOrderController.class).setEnterData();
            }
        });
    }
    /**
     * 订单处理，外卖详情左边的按钮
     */

    @FXML
    private void takeoutLeftAction()
    {
        // The trade row is looked up once by the order's trade id. If the trade exists and its
        // after-sale status is 1, the status is set to 2 and saved; this is the button
        // initCurrOrderDetail labels confirm refund.
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
        if(currOrderInfoData.getTradeId() != 0L
                && tradeData.getAfterSaleStatus() == 1)
        {
            tradeData.setAfterSaleStatus(2);
            cateDB.getOrderTradeTable().update(tradeData);
        }
        else
        {
            // For deliver status 1, orders paid with "elemepay" go to confirmElemeOrder. Others
            // are confirmed with the staff id and 0L, printed to the printer at
            // main_printer_device_ip (an empty string if unset), and finished at once when
            // switch_auto_finish_takeout is true.
            if(currOrderInfoData.getDeliverStatus() == 1)
            {
                if(tradeData != null && tradeData.getPayTypeList().contains("elemepay"))
                {
                    CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(currOrderInfoData);

                }
                else
                {
                    // the order update below reloads the list, which clears the selection
                    OrderInfoData orderInfoData = currOrderInfoData;
                    OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                    // 确认外卖订单
                    CateAppManager.getInstance().getRestaurantWorker().confirmOrder(
                            orderInfoData, orderTradeData, CateSerializableManager.getInstance().
                            getCurStaffAccountData().getId(), 0L);
                    CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(orderInfoData, orderTradeData,
                            CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                    // 如果开启 自动完成功能
                    if(CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false))
                    {
                        //订单完成
                        CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(orderInfoData);

                    }
                }
            }
            else if(currOrderInfoData.getDeliverStatus() == 2
                    || currOrderInfoData.getDeliverStatus() == 4)
            {
                // For status 2 or 4, only this order is reprinted, wrapped in a one-element list.
                ArrayList<OrderInfoData> printOrder = new ArrayList<OrderInfoData>();
                printOrder.add(currOrderInfoData);
                CateAppManager.getInstance().getCatePrinterManager().
                printOrderAgain(printOrder, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            }
        }
        // Runs after every branch, including the refund and reprint paths.
        CateAppManager.getInstance().syncCurrentControl();
    }

    /**
     * 订单处理，外卖详情中间的按钮功能
     */
    @FXML
    private void takeoutCenterAction()
    {
        //订单完成
        CateAppManager.getInstance().getRestaurantWorker().finishTakeoutOrder(currOrderInfoData);
        // Marks the order finished through the worker and then syncs. The center button is placed
        // in the bar only for deliver status 2 and 6.
        CateAppManager.getInstance().syncCurrentControl();
    }

    /*
     * 外卖详情的 配送
     */
    @FXML
    private void takeoutStartDeliveryAction()
    {
        // Only a selected order with deliver status 2 moves to status 6 and is saved. Any other
        // status, or no selection, is ignored.
        if(currOrderInfoData != null && currOrderInfoData.getDeliverStatus() == 2)
        {
            currOrderInfoData.setDeliverStatus(6);
            cateDB.getOrderInfoTable().update(currOrderInfoData);
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 外卖详情的 取消
     */
    @FXML
    private void takeoutRightAction()
    {
        // Orders with a trade id of 0 do nothing on this button.
        if(currOrderInfoData.getTradeId() != 0L)
        {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
            switch(orderTradeData.getAfterSaleStatus())
            {
                case 1:
                    break;
                default:
                    // Deliver status 1 is declined. "elemepay" orders go to cancelElemeOrder, and
                    // others ask for confirmation first.
                    switch(currOrderInfoData.getDeliverStatus())
                    {
                        case 1:
                            OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
                            if(tradeData != null && tradeData.getPayTypeList().contains("elemepay"))
                            {
                                CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
                            }
                            else
                            {
                                String message;
                                if(currOrderInfoData.getTradeId() != 0L)
                                {
                                    message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
                                }
                                else
                                {
                                    message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
                                }
                                CateDialogHelper.getInstance().showConfirmDialog(message,
                                        new Consumer<ButtonType>()
                                        {
                                    @Override
                                    public void accept(ButtonType t)
                                    {
                                        // The callback reads currOrderInfoData when OK is pressed,
                                        // calls refuseOrder with the current staff account, and
                                        // then syncs. Any other button does nothing.
                                        if(t == ButtonType.OK)
                                        {
                                            //拒绝该订单
                                            CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData, 
                                                    CateSerializableManager.getInstance().getCurStaffAccountData());
                                            CateAppManager.getInstance().syncCurrentControl();
                                        }
                                    }
                                });
                            }
                            break;
                        case 2:
                        case 4:
                            //判断登录用户是否有权限
                            if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_open_cash_box"))
                            {
                                cancelOrder();
                            }
                            else//如果用户没有，弹出权限验证
                            {
                                CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
                                .show();
                                BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener
                                (new PermissionVerificationController.PermissionListener()
                                {
                                    @Override
                                    public void onConfirm(String permissionList)
                                    {
                                        //如果用户验证权限成功
                                        if(permissionList.contains("eat_open_cash_box"))
                                        {                                            
                                            cancelOrder();
                                        }
                                        else
                                        {
                                            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                                        }
                                    }
                                });
                            }
                            break;
                        default:
                            break;

                    }
                    break;
            }
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() 
    {
            
        // There are three cases, checked in order. An "elemepay" trade is cancelled through
        // cancelElemeOrder without a prompt. Any other order with a trade asks first, with the
        // message chosen by getOrderFrom() == 1. An order without a trade is cancelled at once.
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
        if(tradeData != null && tradeData.getPayTypeList().contains("elemepay"))
        {
            CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
        }
        //已有交易的订单
        else if(currOrderInfoData.getTradeId() != 0L)
        {
            // The order is captured before the dialog opens, so OK cancels the order that was
            // selected at that moment even if the selection changes later.
            final OrderInfoData orderInfoData = currOrderInfoData;
            String message;
            if(currOrderInfoData.getOrderFrom() == 1)
            {
                message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_wx");
            }
            else
            {
                message = CateAppManager.getInstance().getResourceBundle().getString("tips_cancel_order_normal");
            }

            CateDialogHelper.getInstance().showConfirmDialog(message, 
                    new Consumer<ButtonType>()
                    {
                @Override
                public void accept(ButtonType t)
                {
                    if(t == ButtonType.OK)
                    {
                        CateAppManager.getInstance().getRestaurantWorker().cancelOrder(orderInfoData, 
                                CateSerializableManager.getInstance().getCurStaffAccountData());
                        CateAppManager.getInstance().syncCurrentControl();
                    }
                }
            });
        }
        //一般订单
        else
        {
            // No confirmation is asked on this path. The current staff account is passed to the
            // worker and the screen syncs right away.
            CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, 
                    CateSerializableManager.getInstance().getCurStaffAccountData());
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 更新下面的View
     * @param buttons
     */
    private void updateBottomView(Button... buttons)
    {
        // Every call clears the bar and hides the cancel and return buttons. With buttons, each is
        // set to grow so they share the width, and the bar is appended as vbCenter's last child if
        // absent; with no buttons, the bar is removed.
        hbTakeoutAction.getChildren().clear();
        buttonCancel.setVisible(false);
        buttonReturn.setVisible(false);
        if(buttons != null && buttons.length != 0)
        {
            for(Button button : buttons)
            {
                hbTakeoutAction.getChildren().add(button);
                HBox.setHgrow(button, Priority.ALWAYS);
            }
            if(!vbCenter.getChildren().contains(hbTakeoutAction))
            {
                // Adding at index size appends, which keeps the bar below the info box.
                vbCenter.getChildren().add(vbCenter.getChildren().size(), hbTakeoutAction);
            }
        }
        else
        {
            if(vbCenter.getChildren().contains(hbTakeoutAction))
            {
                vbCenter.getChildren().remove(hbTakeoutAction);
            }
        }
    }

    /**
     * 更新外卖信息
     */
    private void updateTakeoutInfoView()
    {
        // Keeps vbCenter ordered with gridPaneTop first and vbTakeoutInfo just above
        // hbTakeoutAction. With no order selected, both are removed.
        if(currOrderInfoData == null)
        {
            if(vbCenter.getChildren().contains(gridPaneTop))
            {
                vbCenter.getChildren().remove(gridPaneTop);
            }
            if(vbCenter.getChildren().contains(vbTakeoutInfo))
            {
                vbCenter.getChildren().remove(vbTakeoutInfo);
            }
        }
        else
        {
            if(!vbCenter.getChildren().contains(gridPaneTop))
            {
                vbCenter.getChildren().add(0, gridPaneTop);
            }
            if(!vbCenter.getChildren().contains(vbTakeoutInfo))
            {
                if(vbCenter.getChildren().contains(hbTakeoutAction))
                {
                    // For example, with three children and the bar last, index 2 puts the info box
                    // just before the bar.
                    vbCenter.getChildren().add(vbCenter.getChildren().size() - 1, vbTakeoutInfo);
                }
                else
                {
                    vbCenter.getChildren().add(vbCenter.getChildren().size(), vbTakeoutInfo);
                }
            }
        }
    }

    /**
     * 打开网页对话框
     */
    @FXML
    public void onMt() 
    {
        // Only opens the web view dialog; the list and the selection are not touched.
        CateDialogHelper.getInstance().loadDialogDataUrl(WebViewDialogController.PANE_NAME).show();
    }

    /**
     * 接单外卖
     */
    @FXML
    public void buttonOnDuty()
    {
        // Reloads the work-record list without changing the selected query mode.
        initOrderList();
    }

    /**
     * 新订单
     */
    @FXML
    public void onOrder()
    {
        // Starts a new order like buttonStartOrder but skips the info dialog. It clears the shared
        // takeout order, switches the root pane and calls setEnterData.
        CateSerializableManager.getInstance().setCurrTakeoutOrderInfoData(null);
        CateAppManager.getInstance().initRootPaneByFxmlName(TakeoutOrderController.PANE_NAME);
        BrilezoController.<TakeoutOrderController>getController(TakeoutOrderController.class).setEnterData();
    }

    /**
     * 取消订单
     */
    @FXML
    public void onCancelOrder() 
    {
        
        // Checks the "eat_order_cancel" key. If it is missing, a toast and the verification dialog
        // follow, and cancelOrder runs only if the verified list contains the key.
        if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("eat_order_cancel"))
        {
            cancelOrder();
        }
        else
        {
            CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME)
            .show();
            BrilezoController.<PermissionVerificationController>getController(PermissionVerificationController.class).setConfirmListener
            (new PermissionVerificationController.PermissionListener()
            {
                @Override
                public void onConfirm(String permissionList)
                {
                    
                    if(permissionList.contains("eat_order_cancel"))
                    {
                        cancelOrder();
                    }
                    else
                    {
                        CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
                    }
                }
            });
        }
    }



    /**
     * 外卖退菜
     */
    @FXML
    public void onReturn() 
    {
        // An order must be selected. "elemepay" orders are refused with a toast before any
        // permission check.
        if(currOrderInfoData == null)
        {
            CateDialogHelper.getInstance().showToastDialog("请选择要退菜的外卖订单", 1);
            return;
        }

        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
        if(tradeData != null && tradeData.getPayTypeList().contains("elemepay"))
        {
            CateDialogHelper.getInstance().showToastDialog("饿了么订单不能进行退菜操作", 2);
            return;
        }

        //判断当前员工有没有权限进行退菜操作
        if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("takeout_product_cancel"))
        {
            // A current staff account with "takeout_product_cancel" goes straight on. Otherwise,
            // the checkout verification dialog returns a staff account whose own permission list
            // is checked.
            goReturn();
        }
        else//通过权限验证
        {
            CateDialogHelper.getInstance().showToastDialog("您没有外卖退菜权限！", 1);
            CateDialogHelper.getInstance().loadDialogDataUrl
            (PermissionVerificationByCheckoutController.PANE_NAME).show();
            BrilezoController.<PermissionVerificationByCheckoutController>getController
            (PermissionVerificationByCheckoutController.class)
            .setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener()
            {
                @Override
                public void onConfirm(StaffAccountData staffAccountData)
                {
                    if(staffAccountData.getPermissionList().contains("takeout_product_cancel"))
                    {
                        goReturn();
                    }
                    else
                    {
                        CateDialogHelper.getInstance().showToastDialog("您没有外卖退菜权限！", 1);
                    }
                }
            });
        }
    }

    /**
     * 执行退菜操作
     */

    private void goReturn() 
    {
        // The shared current order list is emptied and holds only this order when the food-back
        // dialog opens.
        CateSerializableManager.getInstance().getCurOrderInfoDatas().clear();
        CateSerializableManager.getInstance().getCurOrderInfoDatas().add(currOrderInfoData);
        CateDialogHelper.getInstance().loadDialogDataUrl
        (TakeoutOrderFoodBackController.PANE_NAME).show();
        BrilezoController.<TakeoutOrderFoodBackController>getController
        (TakeoutOrderFoodBackController.class).setFoodBackCancelListenner(new TakeoutOrderFoodBackController.FoodBackCancelListenner()
        {

            @Override
            public void onCancel()
            {

            }
        });
    }

    @Override
    public void onKeyPressed(String keyAction)
    {
        // After the base handling, only "shortcut_key_order" acts here: it starts a new order
        // through onOrder, and every other key is ignored.
        super.onKeyPressed(keyAction);
        switch(keyAction)
        {
            case "shortcut_key_order":
                onOrder();
                break;
            default:
                break;
        }
    }
}
