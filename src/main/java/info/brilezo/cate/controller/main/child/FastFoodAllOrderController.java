/*
 * Drives a JavaFX screen that lists fast-food payment records (trades) and shows the items,
 * amounts and payment methods of the selected one. Staff can reprint that trade's receipt or
 * reopen it for checkout. Three toggles (current shift, today, order-number search) and a date
 * picker each rewrite one shared query condition and reload the list. Database work runs on a
 * cached worker thread, and results return to the UI thread through Platform.runLater. Each loaded
 * trade gets its orders and detail rows attached before display, and a summary of counts and
 * totals is queried separately from the same condition.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.InputTextController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.data.TradeQueryCondition;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.VBox;

/**
 * 快餐订单
 */
public class FastFoodAllOrderController extends BrilezoController {
    /**
     * Pane resource path; it goes to the base constructor and is also passed along when the
     * order-number input dialog is opened.
     */
    public static String PANE_NAME = "main/child/fast_food_all_order";

    private ResourceBundle rb;
    @FXML
    private ToggleButton togglebuttonEatInOnDutyOrder, togglebuttonEatInTodayOrder, togglebuttonEatInOrderSearch;
    @FXML
    private Label labelDate;
    @FXML
    private ListView<OrderTradeData> listviewEatInTrade;
    @FXML
    private ListView<OrderDetailData> listviewEatOrder;
    @FXML
    private DatePicker dpEatIn;
    /**
     * Set before a load-more query starts and cleared in the UI-thread callback when results
     * arrive, so scroll events that come while a page is in flight return at once.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page comes back empty or after a number search, and set again by every full
     * reload or date pick; while false, scrolling only shows a "no more data" toast.
     */
    private boolean canLoadMore = true;

    //orderTotal
    @FXML
    private Label lbEatOrderCount, lbEatOrderAmount, lbEatTradeAmount;
    /**
     * Format patterns from the resource bundle, filled by String.format with the summary
     * statistics for the current query condition.
     */
    private String fmtEatOrderCount, fmtEatOrderAmount, fmtTradeAmount;

    //tradeTotal
    @FXML
    private Label lbTotalAmount, lbIncomeAmount, lbCouponAmount, lbChangeAmount, lbPayableAmount, lbGuestUnit, lbZeroAmount, lbPaymentMethod;
    /**
     * Format patterns for the selected trade's amount labels; each is filled with a two-decimal
     * amount or with a dash placeholder when nothing is selected.
     */
    private String fmtTotalAmount, fmtIncomeAmount, fmtCouponAmount,
            fmtChangeAmount, fmtPayableAmount, fmtGuestUnit, fmtZeroAmount, fmtPaymentMethod;

    //data
    private ObservableList<OrderTradeData> orderTradeObList;
    private CateSerializableManager cateSM;
    private CateAppManager cateApp;
    private CateDatabaseManager cateTable;

    /**
     * Mirrors the trade list's selection; printAgain and reCheckout check it for null before
     * acting.
     */
    private OrderTradeData selectedTradeData;//选中订单
    /**
     * One condition object is reused by every query. The toggles and date picker overwrite parts
     * of it, paging moves only its end time, and initTitleData reads it for the summary, so any
     * field a branch doesn't reset carries over from the previous query.
     */
    private TradeQueryCondition queryCD;//查询条件
    private ToggleGroup group;
    /**
     * Written on a worker thread in initTitleData and read in the runLater block that follows.
     */
    private StatisticalData statisticalData;
    @FXML
    private VBox vboxEatInleft;
    @FXML
    private Label lbTableTips;
    //info
    @FXML
    Label orderNumber, orderTime;

    public FastFoodAllOrderController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        // Loads the format strings and groups the three toggles so only one can be selected. It
        // also binds the trade list to orderTradeObList, which every later load clears or appends
        // to in place.
        queryCD = new TradeQueryCondition();
        cateSM = CateSerializableManager.getInstance();
        cateApp = CateAppManager.getInstance();
        cateTable = cateApp.getCateTableManager();
        rb = cateApp.getResourceBundle();

        fmtTotalAmount = rb.getString("label_eat_in_order_total");
        fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
        fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
        fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
        fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
        fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
        fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
        fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");

        fmtEatOrderCount = rb.getString("label_eat_in_order_num");
        fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
        fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");
        group = new ToggleGroup();
        togglebuttonEatInOnDutyOrder.setToggleGroup(group);
        togglebuttonEatInTodayOrder.setToggleGroup(group);
        togglebuttonEatInOrderSearch.setToggleGroup(group);
        listviewEatInTrade.setCellFactory(BrilezoListCell.forListView(OrderTradeData.class, "listcell/fast_food_order_trade_list_cell"));
        listviewEatOrder.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/business_order_detail_list_cell_eat"));
        orderTradeObList = FXCollections.observableArrayList();
        listviewEatInTrade.setItems(orderTradeObList);
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Each time this hook runs, the date label is reset to the current date text from the
        // utility.
        labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());
    }

    @Override
    protected void onStart() {
        // Selecting the on-duty toggle fires the group listener installed in onControl, and that
        // listener performs the first list load.
        togglebuttonEatInOnDutyOrder.setSelected(true);
    }

    @Override
    protected void onControl() {
        listviewEatInTrade.setOnScroll(new EventHandler<ScrollEvent>() {
            @Override
            public void handle(ScrollEvent event) {
                // A negative deltaY is a scroll down; every such event asks for the next page, and
                // loadMoreTradeData drops the ones that arrive while a page is loading.
                if (event.getDeltaY() < 0) {
                    loadMoreTradeData();
                }
            }
        });
        //订单数据更新监听
        BrilezoDataObservable<OrderTradeData> orderTradeObservable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().getTableObservable();
        // Any add, update or delete on the trade table reloads the list from scratch with the
        // current condition, replacing pages loaded so far.
        orderTradeObservable.addObserver(new BrilezoDataObserver<OrderTradeData>() {
            @Override
            public void dataUpdate(ArrayList<OrderTradeData> data) {
                initTradeList(false);
            }

            @Override
            public void dataDelete(ArrayList<OrderTradeData> data) {
                initTradeList(false);
            }

            @Override
            public void dataAdd(ArrayList<OrderTradeData> data) {
                initTradeList(false);
            }
        });
        addObservable(orderTradeObservable);
        dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Picking a date clears the work record id so the whole day is queried regardless
                // of shift. The start becomes "day 00:00:00", the end "day 23:59:59", and the
                // statistic end time follows the end time.
                if (dpEatIn.getValue() != null) {
                    BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                        @Override
                        public void run() {
                            String selectTime = dpEatIn.getValue().toString();
                            queryCD.setWorkRecordId("");
                            queryCD.setStartTime(String.format("%s%s", selectTime, " 00:00:00"));
                            queryCD.setEndTime(String.format("%s%s", selectTime, " 23:59:59"));
                            queryCD.setStatisticEndTime(queryCD.getEndTime());
                            // The query and the attaching of orders run on the worker thread; only
                            // replacing the list and refreshing the summary touch the UI.
                            ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findBusinessOrderTradeDatas(queryCD);
                            statisticsTradeOrderDetail(dataList);
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    canLoadMore = true;
                                    orderTradeObList.clear();
                                    orderTradeObList.addAll(dataList);
                                    initTitleData();
                                }
                            });
                        }
                    });
                }
            }
        });
        //选中订单
        listviewEatInTrade.getSelectionModel().selectedItemProperty().addListener((observableValue, oldValue, newValue) -> {
            // A new selection rebuilds the detail pane; a cleared selection only drops the
            // reference and leaves the labels as they were.
            if (newValue != null) {
                selectedTradeData = newValue;
                initCurrOrderTradeData();
            } else {
                selectedTradeData = null;
            }

        });
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // A null new toggle means the active button was clicked off, so the old one is
                // reselected to keep exactly one view active.
                if (newValue != null) {
                    lbTableTips.setManaged(false);
                    lbTableTips.setVisible(false);
                    // Search opens the text input dialog for an order number instead of loading;
                    // the list keeps its contents until a search runs.
                    if (newValue == togglebuttonEatInOrderSearch) {
                        //订单查找
                        dpEatIn.setPromptText("");
                        CateDialogHelper.getInstance().loadDialogDataUrl(InputTextController.PANE_NAME).show();
                        BrilezoController.getController(InputTextController.class).setInputText(1, PANE_NAME, CateAppManager.getInstance().getResourceBundle().getString("order_search"), CateAppManager.getInstance().getResourceBundle().getString("meesage_input_order_no"));
                    } else {
                        // On-duty and today both use the full reload, which picks its time window
                        // from whichever toggle is selected.
                        initTradeList(false);
                    }
                } else {
                    oldValue.setSelected(true);
                }
            }
        });
    }

    /**
     * 单号查询，模糊查询
     * 只显示得到的订单
     */
    public void orderSearch(String tradeId) {
        // The fuzzy match on trade id replaces the list and turns paging off. An empty result
        // shows a toast and leaves the summary alone. Otherwise the summary is requeried from
        // queryCD, which this search leaves unchanged.
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findDataListLikeId(tradeId);
                statisticsTradeOrderDetail(dataList);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        canLoadMore = false;
                        orderTradeObList.clear();
                        orderTradeObList.addAll(dataList);
                        if (orderTradeObList.size() < 1) {
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_serch_empty_data"), 1);
                        } else {
                            initTitleData();
                        }
                    }
                });
            }
        });
    }

    /**
     * 加载更多订单
     */
    private void loadMoreTradeData() {
        // Both flags are read and written on the UI thread here and in the callbacks of
        // initTradeList.
        if (canLoadMore) {
            if (isLoading) {
                return;
            } else {
                isLoading = true;
                initTradeList(true);
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog("没有更多数据了", 1);
        }
    }

    /**
     * 初始化订单流水
     */
    protected void initTradeList(final boolean isLoadMore) {
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // Paging keeps the start time and work record id and sets the end time to the
                // create time of the last trade currently listed.
                if (isLoadMore) {
                    cateApp.showLoadingDialog("加载更多...");
                    if (listviewEatInTrade.getItems().size() > 0) {
                        String endTime = listviewEatInTrade.getItems().get(listviewEatInTrade.getItems().size() - 1).getCreateTime().toString();
                        queryCD.setEndTime(endTime);
                    }
                } else {
                    if (togglebuttonEatInOnDutyOrder.isSelected()) {
                        // On duty, the query filters by the current work record id, or by empty
                        // text when that id is 0. The end time is 30 minutes past now, e.g. at
                        // 14:00:00 it becomes 14:30:00 the same day. The start time stays as the
                        // last query set it.
                        queryCD.setWorkRecordId(cateSM.getWorkRecordDataId() == 0 ? "" : String.valueOf(cateSM.getWorkRecordDataId()));
                        queryCD.setEndTime(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 30 * 60 * 1000, "yyyy-MM-dd HH:mm:ss"));
                        queryCD.setStatisticEndTime(queryCD.getEndTime());
                    } else if (togglebuttonEatInTodayOrder.isSelected()) {
                        //今日，开始时间为今天00:00:00，结束时间为今天23:59:59
                        String todayTime = BrilezoUtilsDateTime.getCurrentTimestamp().toString();
                        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fff…", so substring(11) is
                        // the time part. Replacing it leaves the date followed by 00:00:00 or
                        // 23:59:59, e.g. 09:15:30.123 turns into 00:00:00 for the start.
                        queryCD.setStartTime(todayTime.replace(todayTime.substring(11), "00:00:00"));
                        queryCD.setEndTime(todayTime.replace(todayTime.substring(11), "23:59:59"));
                        queryCD.setWorkRecordId("");
                        queryCD.setStatisticEndTime(queryCD.getEndTime());
                    }
                }
                // When neither toggle branch applies, as for a table change while search is
                // selected, the previous condition is reused as is.
                ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findBusinessOrderTradeDatas(queryCD);
                statisticsTradeOrderDetail(dataList);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // A page appends its rows, and an empty page ends paging. A full reload
                        // replaces the list, turns paging back on and refreshes the summary.
                        if (isLoadMore) {
                            if (dataList.size() == 0) {//没有更多数据
                                canLoadMore = false;
                            }
                            orderTradeObList.addAll(dataList);
                        } else {
                            canLoadMore = true;
                            orderTradeObList.clear();
                            orderTradeObList.addAll(dataList);
                            initTitleData();
                        }
                        // Both modes close the loading dialog and release the paging guard,
                        // whether or not rows came back.
                        cateApp.closeLoadingDialogOnUIThread();
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * 初始化当前订单内容
     */
    protected void initCurrOrderTradeData() {
        // This runs from the selection listener, so its lookups happen on the UI thread. The
        // trade's order first gets its item tree built by getCurrOrderDetail, then feeds the item
        // list and header. A trade without an order shows dashes in the header but still fills the
        // amounts.
        if (selectedTradeData != null) {
            OrderInfoData orderInfoData = cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());
            getCurrOrderDetail(orderInfoData);
            listviewEatOrder.getItems().clear();
            if (orderInfoData != null) {
                listviewEatOrder.setItems(FXCollections.observableArrayList(orderInfoData.getOrderDetailDatas()));
                orderNumber.setText(String.format("订单号：%s", orderInfoData.getId()));
                orderTime.setText(String.format("下单时间:%s", BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime())));
            } else {
                orderNumber.setText(String.format("订单号：%s", "——"));
                orderTime.setText(String.format("下单时间:%s", "——"));
            }

            BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));
            // With fewer than 2 people, the per-guest label shows the income amount whole, so a
            // count of 0 never reaches the division. Otherwise income is divided by the people
            // count to 2 places, half up, e.g. 100 over 3 gives 33.33.
            if (tradeEatOfNum.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1) {
                lbGuestUnit.setText(String.format(fmtGuestUnit, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
            } else {
                lbGuestUnit.setText(String.format(fmtGuestUnit, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, BigDecimal.ROUND_HALF_UP))));    //人均消费
            }
            lbTotalAmount.setText(String.format(fmtTotalAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));    //菜单合计
            // The discount label adds the order coupon amount and the order discount amount.
            lbCouponAmount.setText(String.format(fmtCouponAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount().add(selectedTradeData.getOrderDiscountAmount()))));    //整单优惠合计=折扣+优惠券
            lbPayableAmount.setText(String.format(fmtPayableAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));    //应付金额
            lbZeroAmount.setText(String.format(fmtZeroAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())));    //抹零金额
            lbIncomeAmount.setText(String.format(fmtIncomeAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));    //实收金额
            lbChangeAmount.setText(String.format(fmtChangeAmount, BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));  //找零金额
            //获取支付方式
            String typeList = selectedTradeData.getPayTypeList();
            // Pay type codes are comma separated. Each code maps to a name, appended only if the
            // text built so far doesn't already contain it, and the trailing comma is then
            // removed, e.g. codes naming A, B, A give "A,B". An empty list shows a dash.
            if (!typeList.isEmpty()) {
                StringBuilder stringBuilder = new StringBuilder();
                for (String type : typeList.split(",")) {
                    String payName = cateTable.getPayModelTable().getPayName(type);
                    if (!stringBuilder.toString().contains(payName)) {
                        stringBuilder.append(payName).append(",");
                    }
                }
                stringBuilder.trimToSize();
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, stringBuilder.toString()));
            } else {
                lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            }
        } else {
            // No selection: every amount label, the order number and the order time show the dash
            // placeholder.
            lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));
            lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));
            lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));
            lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));
            lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));
            lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));
            lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));
            lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));
            orderNumber.setText(String.format("订单号：%s", "——"));
            orderTime.setText(String.format("下单时间:%s", "——"));
        }
    }

    /**
     * 封装数据
     */
    private void getCurrOrderDetail(OrderInfoData currOrderInfoData) {
        // The tree is built only while the order's detail list is empty, so selecting the same
        // order again doesn't add its rows twice.
        if (currOrderInfoData != null && currOrderInfoData.getOrderDetailDatas().size() == 0) {
            ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
            HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();
            ArrayList<OrderDetailData> list = cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId());
            for (OrderDetailData data : list) {
                // Rows with packageId 0 are top level; package rows among them are indexed by id
                // so child rows can be hung under them.
                if (data.getPackageId() == 0) {//非子商品
                    currOrderInfoData.getOrderDetailDatas().add(data);
                    if (data.getIsPackage() == CateTableData.TRUE) {//是套餐，放入map,以便后续添加子商品
                        orderDetailDataMap.put(data.getId(), data);
                    }
                } else {//子商品
                    orderDetailDatas.add(data);
                }
            }
            // This second pass starts after every package row is indexed, so a child listed before
            // its package still finds it. A child whose parentId matches no indexed package isn't
            // shown.
            for (OrderDetailData data : orderDetailDatas) {
                if (orderDetailDataMap.get(data.getParentId()) != null) {
                    orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
                }
            }
        }
    }

    /**
     * 初始化标题数据 如 统计数量、总价等等
     */
    private void initTitleData() {
//        订单统计信息
        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
            @Override
            public void run() {
                // The count and totals come from the table's statistic query over queryCD rather
                // than from the listed rows. A null result leaves the labels as they were.
                statisticalData = cateTable.getOrderTradeTable().statisticBusinessTradeTotal(queryCD);
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (statisticalData != null) {
                            lbEatOrderCount.setText(String.format(fmtEatOrderCount, statisticalData.getCount()));
                            lbEatOrderAmount.setText(String.format(fmtEatOrderAmount, statisticalData.getOrderTotal()));
                            lbEatTradeAmount.setText(String.format(fmtTradeAmount, statisticalData.getTradeTotal()));
                        }
                    }
                });
            }
        });
    }

    /**
     * 返回首页
     */
    @FXML
    private void go2back() {
        CateAppManager.getInstance().go2MainPane();
    }

    /**
     * 打印小票
     */
    @FXML
    private void printAgain() {
        // The configured main printer IP takes precedence. With device choice enabled, the picked
        // device's IP is used only when no main IP is set; otherwise the main IP is passed
        // straight through, even if empty. Without a selection nothing happens.
        String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
        if (selectedTradeData != null) {
            if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)){
                CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
                BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
                    @Override
                    public void onListening(PrinterDeviceData data) {
                        cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(selectedTradeData.getId()), mainIp.isEmpty()?data.getIp():mainIp);
                    }
                });
            } else {
                cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(selectedTradeData.getId()), mainIp);
            }
        }
    }

    @FXML
    private void reCheckout() {
        // Reopening needs a selected trade whose work record matches the current one, plus the
        // eat_anti_checkout permission.
        if (selectedTradeData == null) {
            CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
            return;
        } else {
            if (selectedTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
                CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
                return;
            }
        }
        if (selectedTradeData != null) {
            // Without that permission on the logged-in staff, the verification dialog opens. Its
            // confirm callback gets a permission list, and only a list containing the same key
            // proceeds.
            if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_anti_checkout")) {
                //有权限
                checkOutAgain();
            } else {
                //没有权限
                CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                //跳出权限验证界面
                CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
                BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                    @Override
                    public void onConfirm(String permissionList) {
                        if (permissionList.contains("eat_anti_checkout")) {
                            //有重新结账的权限
                            checkOutAgain();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog("您没有该权限！", 1);
                        }
                    }
                });
            }
        } else {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_anti_check_out"), 2);
        }
    }

    /**
     * 重新结账
     */
    private void checkOutAgain() {
        // Only trades with module key eatIn can be reopened, and only when
        // findDataByFastFoodRecheckout returns no orders; the toast asks to finish open orders in
        // this shift first.
        if (selectedTradeData.getModuleKey().equals("eatIn")) {
            ArrayList<OrderInfoData> orderInfoDatas = cateTable.getOrderInfoTable().findDataByFastFoodRecheckout();
            if (orderInfoDatas.size() > 0) {
                CateDialogHelper.getInstance().showToastDialog("当前班次存在未完成的订单，请返回主界面完成订单才可以继续进行重新结账", 2);
                return;
            }
            // The point rule is read before the dialog and captured by both callbacks; with no
            // rule, the member point call is skipped.
            MemberPointRule memberPointRuleData = cateTable.getMemberPointRuleTable().getFirstData();
            String payTypeList = selectedTradeData.getPayTypeList();
            // A pay type list of exactly "free" takes the free-order path. After confirmation, the
            // trade is marked deleted and the order is detached from it by setting its trade id to
            // FALSE. Order status 2 and pay status 1 are then written.
            if (payTypeList.equals("free")) {
                CateDialogHelper.getInstance().showConfirmDialog("该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？", new Consumer<ButtonType>() {
                    @Override
                    public void accept(ButtonType buttonType) {
                        if (buttonType == ButtonType.OK) {
                            OrderInfoData orderInfoData = cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());
                            if (orderInfoData == null) {
                                CateDialogHelper.getInstance().showToastDialog("数据异常，请重启收银系统", 1);
                                return;
                            }
                            if (memberPointRuleData != null) {
                                // Member points are recalculated with true as the last argument
                                // before any row is changed, the same as on the paid path.
                                cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
                            }
                            selectedTradeData.setIsDelete(CateTableData.TRUE);
                            orderInfoData.setTradeId(CateTableData.FALSE);
                            orderInfoData.setOrderStatus(2);
                            orderInfoData.setPayStatus(1);
                            // The order's detail rows are reloaded, then the order is saved before
                            // the trade. Afterwards the app syncs, flags the checkout screen for
                            // refresh and returns to the main pane.
                            orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
                            cateTable.getOrderInfoTable().update(orderInfoData);
                            cateTable.getOrderTradeTable().update(selectedTradeData);
                            cateApp.syncCurrentControl();
                            cateSM.setNeedRefreshCheckout(true);
                            cateApp.go2MainPane();
                            CateDialogHelper.getInstance().showToastDialog("重新结账成功！", 1);
                        }
                    }
                });
            } else {
                CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账?", new Consumer<ButtonType>() {
                    @Override
                    public void accept(ButtonType buttonType) {
                        if (buttonType == ButtonType.OK) {
                            OrderInfoData orderInfoData = cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());
                            if (orderInfoData == null) {
                                CateDialogHelper.getInstance().showToastDialog("数据异常，请重启收银系统", 1);
                                return;
                            }
                            if (memberPointRuleData != null) {
                                cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
                            }
                            // Paid path: the trade stays with trade status 4, while the order's
                            // paid info is cleared and it is flagged as a re-checkout.
                            selectedTradeData.setTradeStatus(4);
                            orderInfoData.setPaidInfo("");
                            orderInfoData.setIsReCheckout(CateTableData.TRUE);
                            orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
                            cateTable.getOrderInfoTable().update(orderInfoData);
                            cateTable.getOrderTradeTable().update(selectedTradeData);
                            cateApp.syncCurrentControl();
                            cateSM.setNeedRefreshCheckout(true);
                            cateApp.go2MainPane();
                            CateDialogHelper.getInstance().showToastDialog("重新结账成功！", 1);
                        }
                    }
                });
            }
        } else {
            // Any other module key only gets the cannot-recheckout toast.
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_can_not_re_checkout"), 1);
        }
    }

    /**
     * 填入子订单
     */
    public void statisticsTradeOrderDetail(ArrayList<OrderTradeData> orderTradeDatas) {
        // Iterates a shallow copy, so the trades are the caller's own objects and the attached
        // orders and item trees appear on the instances later shown in the list. Every caller runs
        // this on a worker thread.
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        tradeDatas.addAll(orderTradeDatas);
        for (OrderTradeData orderTradeData : tradeDatas) {
            // Each trade gets all of its orders; for each order, rows with parentId 0 go into that
            // order's top-level list.
            orderTradeData.setOrderInfoDataArrayList(cateTable.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId()));
            if (orderTradeData.getOrderInfoDataArrayList() != null) {
                for (OrderInfoData currOrderInfoData : orderTradeData.getOrderInfoDataArrayList()) {
                    if (currOrderInfoData != null) {
                        ArrayList<OrderDetailData> orderDetailDataArrayList = cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId());
                        for (OrderDetailData data : orderDetailDataArrayList) {
                            //不是子商品也不是子订单
                            if (data.getParentId() == 0) {
                                currOrderInfoData.getOrderDetailDatas().add(data);
                            } else {//是子商品且不是子订单
                                // A child row is appended to every row of the same order whose id
                                // equals its parentId, found by scanning the whole row list. A
                                // child with no matching row ends up nowhere.
                                for (OrderDetailData orderDetailData : orderDetailDataArrayList) {
                                    if (data.getParentId() == orderDetailData.getId()) {
                                        orderDetailData.getOrderDetailDatas().add(data);
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载更多
     */
    @FXML
    public void onLoadMore() {
        // Button route into the same guarded paging that scrolling uses.
        loadMoreTradeData();
    }
}
