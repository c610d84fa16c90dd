/*
 * Backs the dine-in order pane. It lists orders for a time range (the current shift, today,
 * yesterday, a picked date or an order-number search), filtered by delivery status. It shows the
 * details and trade amounts of the selected order and exposes actions on it: checkout, order
 * again, confirm, refuse, cancel, re-checkout, change table and reprint. Database queries run on
 * cached worker threads from BrilezoThreadManager, and their results are applied on the FX thread
 * through Platform.runLater. The shared queryCD condition, the current order and its trade record
 * tie the loads together, and the current order and trade are mirrored into MainEatInController.
 * onCreate must run before onStart and onControl, because it creates the toggle groups, managers
 * and list models they use.
 */
package info.brilezo.cate.controller.main.child;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.InputTextController;
import info.brilezo.cate.controller.dialog.PassoordVerifcationController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.main.MainEatInController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.controller.order.OrderPayEatLargePaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.OrderQueryCondition;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * @describe：堂食正在进行
 */
public class EatInProcessOrderController extends BrilezoController {

	/**
	 * Pane name of this view; it is also handed to the order-number input dialog as the caller's
	 * pane name when a search starts.
	 */
	public static String PANE_NAME = "main/child/eat_in_process_order";
	/**
	 * Groups the four time-range buttons; the onControl listener reselects the old toggle when a
	 * click would leave none selected.
	 */
	private ToggleGroup toggleGroup;
	/**
	 * Groups the delivery-status radio buttons; each selection writes a status code into queryCD
	 * before the list reloads.
	 */
	private ToggleGroup radioGroup;
	/**
	 * Resource bundle taken from CateAppManager in onCreate; every label pattern below is read
	 * from it.
	 */
	private ResourceBundle rb;

	@FXML
	private Label labelEatInTime;
	@FXML
	private Label labelEatInAllOrder;

	@FXML
	private ToggleButton togglebuttonEatInOnDutyOrder;
	@FXML
	private ToggleButton togglebuttonEatInTodayOrder;
	@FXML
	private ToggleButton togglebuttonEatInYesterdayOrder;
	@FXML
	private ToggleButton togglebuttonEatInOrderSearch;

	@FXML
	private RadioButton radiobuttonAll;
	@FXML
	private RadioButton radiobuttonWaitingList;
	@FXML
	private RadioButton radiobuttonWaitCashier;
	@FXML
	private RadioButton radiobuttonHasCashier;
	@FXML
	private RadioButton radiobuttonHasRefused;
	@FXML
	private RadioButton radiobuttonHasCancel;
	@FXML
	private RadioButton radiobuttonWaitingTakeFood;
	@FXML
	private RadioButton radiobuttonHasTakeFood;

	/**
	 * Order list, bound once to orderObList in onCreate; loads replace or append to that list's
	 * contents instead of rebinding.
	 */
	@FXML
	private ListView<OrderInfoData> listviewEatInOrder;

	/**
	 * Detail list; it is rebound to orderDetailObList whenever an order is shown or cleared.
	 */
	@FXML
	private ListView<OrderDetailData> listviewEatOrderDetail;

	/**
	 * Picking a date here runs a one-day query that bypasses initOrderList and the time-range
	 * buttons.
	 */
	@FXML
	private DatePicker dpEatIn;

	/**
	 * The list loads each fill their own local list and copy it into orderObList, so this buffer
	 * is not used by them.
	 */
	private ArrayList<OrderInfoData> dataList;

	// ==========================订单统计==========================//
	@FXML
	private Label lbEatOrderCount;
	@FXML
	private Label lbEatOrderAmount;
	@FXML
	private Label lbEatTradeAmount;

	// 转换
	private String fmtEatOrderCount;
	/**
	 * Patterns for the three header statistics labels, each with one placeholder filled by
	 * String.format in initTitleData.
	 */
	private String fmtEatOrderAmount;
	private String fmtTradeAmount;

	// ==========================订单详情==========================//
	@FXML
	private Label lbTotalAmount;// 菜品金额
	@FXML
	private Label lbIncomeAmount;// 实收金额
	@FXML
	private Label lbCouponAmount;// 优惠金额
	@FXML
	private Label lbChangeAmount;// 找零金额
	@FXML
	private Label lbPayableAmount;// 应付金额
	@FXML
	private Label lbGuestUnit;// 人均
	@FXML
	private Label lbZeroAmount;// 抹零金额
	@FXML
	private Label lbPaymentMethod;// 支付方式
	@FXML
	private Label lbServerAmount;// 服务费

	@FXML
	private Label lbPeopleAmount;// 就餐人数
	@FXML
	private Label lbOrderDate;// 下单时间
	@FXML
	private Label lbOrderCount;// 商品数量

	// 转换
	private String fmtTotalAmount;
	/**
	 * Patterns for the detail labels; initCurrOrderData fills them with real values and
	 * initNoneOrderSelected fills them with a dash.
	 */
	private String fmtIncomeAmount;
	private String fmtCouponAmount;
	private String fmtChangeAmount;
	private String fmtPayableAmount;
	private String fmtGuestUnit;
	private String fmtZeroAmount;
	private String fmtPaymentMethod;
	private String fmtlbServerAmount;

	private String fmtlbPeopleAmount;
	private String fmtlbOrderDate;
	private String fmtlbOrderCount;

	// ==========================订单==========================//
	@FXML
	private Label lbEatTableName;
	@FXML
	private Label lbEatOrderCreateTime;

	@FXML
	private Label lbEatOrderCheckoutTime;

	/** 订单列表ListView集合 */
	private ObservableList<OrderInfoData> orderObList;

	/** 订单详情ListView集合 */
	private ObservableList<OrderDetailData> orderDetailObList;

	// ==========================管理供应对象==========================/
	private CateSerializableManager cateSM;
	private CateAppManager cateApp;
	/**
	 * Table accessor taken from cateApp in onCreate; every order, trade, detail, shift and
	 * pay-type lookup in this class goes through it.
	 */
	private CateDatabaseManager cateTable;

	// ==========================数据==========================/

	private OrderInfoData currOrderInfoData;

	/**
	 * Trade record of the current order, or null when the order has no trade or the trade row is
	 * not found; it decides both the button set and which amounts are shown.
	 */
	private OrderTradeData selectedTradeData;

	/**
	 * One condition object, mutated and reused by every load; a load-more only rewrites the end
	 * time, so the other fields stay as the last full load set them.
	 */
	private OrderQueryCondition queryCD;
	/**
	 * Written by the statistics worker and read back in the runLater block that follows it.
	 */
	private StatisticalData statisticalData;

	@FXML
	private HBox hboxRightBottom;

	@FXML
	private VBox centerVbox;

	@FXML
	private Button btnCashier;
	@FXML
	private Button btnGoOnOrder;
	@FXML
	private Button btnRefuseOrder;
	@FXML
	private Button btnConfirmOrder;
	@FXML
	private Button btnCancelOrder;
	@FXML
	private Button btnUntiChecking;
	@FXML
	private Button btnChangeTable;
	@FXML
	private Button buttonPrintOrder;
	/**
	 * Shown and laid out only when the user config switch for loading more is on; see
	 * onStartRepeat.
	 */
	@FXML
	private Button btnLoadMore;
	/**
	 * isLoading blocks a second load-more while one is running and is cleared at the end of
	 * initOrderList's UI step; canLoadMore turns false after a load-more returns no rows and turns
	 * true again on the next full reload.
	 */
	private boolean isLoading = false;// 是否正在加载中
	private boolean canLoadMore = true;// 是否还有数据
	/**
	 * Lets the first onStartRepeat call skip the list reload; later calls reload.
	 */
	private boolean canStartRepeat = false;

	/**
	 * Builds the two toggle groups, fetches the managers and format patterns, and creates the list
	 * models. The later lifecycle methods and listeners assume all of these exist.
	 */
	@Override
	protected void onCreate() {
		dataList = new ArrayList<>();
		queryCD = new OrderQueryCondition();

		// 时间切换按钮组
		toggleGroup = new ToggleGroup();
		// 在岗
		togglebuttonEatInOnDutyOrder.setToggleGroup(toggleGroup);
		// 当天
		togglebuttonEatInTodayOrder.setToggleGroup(toggleGroup);
		// 昨天
		togglebuttonEatInYesterdayOrder.setToggleGroup(toggleGroup);
		// 搜索
		togglebuttonEatInOrderSearch.setToggleGroup(toggleGroup);

		// 订单状态切换按钮组
		radioGroup = new ToggleGroup();
		// Each status button stands for one delivery-status code set in the radio listener in
		// onControl.
		radiobuttonAll.setToggleGroup(radioGroup);// 全部
		radiobuttonWaitingList.setToggleGroup(radioGroup);// 等待接单
		radiobuttonWaitCashier.setToggleGroup(radioGroup);// 等待收银
		radiobuttonHasCashier.setToggleGroup(radioGroup);// 已收银
		radiobuttonHasRefused.setToggleGroup(radioGroup);// 已拒绝
		radiobuttonHasCancel.setToggleGroup(radioGroup);// 已取消
		radiobuttonWaitingTakeFood.setToggleGroup(radioGroup);// 等待上餐
		radiobuttonHasTakeFood.setToggleGroup(radioGroup);// 已上餐

		// 获取管理对象
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		// The table manager comes from the app manager, so this line depends on the one before it.
		cateTable = cateApp.getCateTableManager();

		// 获取资源包
		rb = cateApp.getResourceBundle();

		// 初始化转化变量--begin
		fmtTotalAmount = rb.getString("label_eat_in_order_total");
		fmtIncomeAmount = rb.getString("label_eat_in_order_paid_in");
		fmtCouponAmount = rb.getString("label_eat_in_order_favorable_total");
		fmtChangeAmount = rb.getString("label_eat_in_order_zhao_ling");
		fmtPayableAmount = rb.getString("label_eat_in_order_cope_with");
		fmtGuestUnit = rb.getString("label_eat_in_order_guest_unit");
		fmtZeroAmount = rb.getString("label_eat_in_order_mo_ling");
		fmtPaymentMethod = rb.getString("label_eat_in_order_payment_method");

		fmtEatOrderCount = rb.getString("label_eat_in_order_num1");
		fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
		fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");
		fmtlbServerAmount = rb.getString("label_server_amount");

		fmtlbPeopleAmount = rb.getString("label_people_count");
		fmtlbOrderDate = rb.getString("label_order_date");
		fmtlbOrderCount = rb.getString("label_order_count");
		// 初始化转化变量--end

		// 设置页面
		centerVbox.getChildren().remove(hboxRightBottom);

		// 初始化订单列表
		orderObList = FXCollections.observableArrayList();
		// The list view is bound once here, so every later update works through orderObList.
		listviewEatInOrder.setItems(orderObList);

		// 初始化订单详情
		orderDetailObList = FXCollections.observableArrayList();
	}

	@Override
	protected void onStartRepeat() {
		// On the first call canStartRepeat is false, so only the flag is set and nothing is
		// loaded; from the second call on, the list reloads with a full query.
		super.onStartRepeat();

		if (canStartRepeat) {
			// 初始化订单列表
			initOrderList(false);
		} else {
			canStartRepeat = true;
		}

		// 初始化当前订单点击事件
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				BrilezoController.getController(MainEatInController.class)
						.setCurrOrderInfoData(currOrderInfoData);
				BrilezoController.getController(MainEatInController.class)
						.setSelectedTradeData(selectedTradeData);
			}
		});

		// 根据系统配置决定是否可以加载更多订单
		btnLoadMore.setVisible(CateXmlConfig.getUserConfig().getBoolean(
				"switch_eat_load_more", false));
		// Visible and managed read the same config key, so a hidden button also takes no layout
		// space.
		btnLoadMore.setManaged(CateXmlConfig.getUserConfig().getBoolean(
				"switch_eat_load_more", false));
	}

	/**
	 * Installs the cell factories and selects the default filters: current shift and all statuses.
	 * Selecting All reaches the radio listener with no old toggle, so it only sets the status
	 * condition and does not reload.
	 */
	@Override
	protected void onStart() {
		// 初始化订单列表
		listviewEatInOrder
				.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class,
						"listcell/order_list_cell"));
		// 初始化订单详情
		listviewEatOrderDetail
				.setCellFactory(BrilezoListCell.forListView(
						OrderDetailData.class,
						"listcell/order_detail_list_cell"));

		// 初始化选中
		togglebuttonEatInOnDutyOrder.setSelected(true);
		radiobuttonAll.setSelected(true);
	}

	@Override
	protected void onControl() {
		// 切换不同的查询时间条件
		toggleGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(ObservableValue<? extends Toggle> ov,
							Toggle old_toggle, Toggle new_toggle) {
						// Clicking the already selected toggle button deselects it and yields null
						// here; reselecting the old one keeps exactly one time range active.
						if (new_toggle == null) {
							old_toggle.setSelected(true);
						} else {
							// Search does not load anything itself; it opens the input dialog, and
							// orderSearch is the public entry that fills the list by order number.
							if (new_toggle == togglebuttonEatInOrderSearch) {
								// 用户点击查询搜索，弹出订单号输入框
								dpEatIn.setPromptText("");
								CateDialogHelper
										.getInstance()
										.loadDialogDataUrl(
												InputTextController.PANE_NAME)
										.show();
								BrilezoController
										.getController(
												InputTextController.class)
										.setInputText(
												1,
												EatInProcessOrderController.PANE_NAME,
												CateAppManager
														.getInstance()
														.getResourceBundle()
														.getString(
																"order_search"),
												CateAppManager
														.getInstance()
														.getResourceBundle()
														.getString(
																"meesage_input_order_no"));
							} else {
								// Any other time range triggers a full reload through
								// initOrderList, which reads the selected button to build the time
								// window.
								initOrderList(false);
							}
						}
					}
				});

		// 日期查询
		dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				// Runs the query on a cached worker thread; the list and toast are updated in the
				// nested runLater.
				BrilezoThreadManager.getInstance().executeCached(new Runnable() {
					@Override
					public void run() {
						// A cleared date picker yields null and the action does nothing.
						if (dpEatIn.getValue() != null) {
							final String selectTime = dpEatIn
									.getValue().toString();

							// 清除班次的查询条件
							queryCD.setWorkRecordId("");
							// LocalDate.toString gives yyyy-MM-dd, so the window becomes that day
							// from 00:00:00 to 23:59:59.
							queryCD.setStartTime(String.format("%s%s",
									selectTime, " 00:00:00"));
							queryCD.setEndTime(String.format("%s%s",
									selectTime, " 23:59:59"));
							// The statistics window follows the list window so the header totals
							// cover the same orders.
							queryCD.setStatisticEndTime(queryCD.getEndTime());

							// 通过日期查询当日订单
							final ArrayList<OrderInfoData> dataList = cateTable
									.getOrderInfoTable()
									.findDataListOnDutyByCondition(queryCD);

							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									orderObList.clear();
									orderObList.addAll(dataList);
									// Header totals are recomputed only when rows were found; on
									// an empty result the old header values stay and a toast is
									// shown.
									if (orderObList.size() > 0) {// 查询数据ArrayList所有数据集合大于0
										initTitleData();// 初始化标题栏合计金额
									} else {
										CateDialogHelper
												.getInstance()
												.showToastDialog("查询结果为空!", 1);
									}
								}
							});
						}
					}
				});
			}
		});

		// 切换不同的订单状态
		radioGroup.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {
					@Override
					public void changed(ObservableValue<? extends Toggle> ov,
							Toggle old_toggle, Toggle new_toggle) {
						// The status is stored as a string because it goes into the shared query
						// condition.
						if (new_toggle != null) {
							if (new_toggle == radiobuttonAll) {
								// All stores the "%" pattern instead of a code; every other button
								// stores its numeric status code as a string.
								queryCD.setDelieverStatus("%");// 全部
							} else if (new_toggle == radiobuttonWaitingList) {
								queryCD.setDelieverStatus(String.valueOf(1));// 待接单
							} else if (new_toggle == radiobuttonWaitCashier) {
								queryCD.setDelieverStatus(String.valueOf(7));// 等待收银
							} else if (new_toggle == radiobuttonHasCashier) {
								queryCD.setDelieverStatus(String.valueOf(6));// 已收银
							} else if (new_toggle == radiobuttonHasRefused) {
								queryCD.setDelieverStatus(String.valueOf(3));// 已拒绝
							} else if (new_toggle == radiobuttonHasCancel) {
								queryCD.setDelieverStatus(String.valueOf(5));// 已取消
							} else if (new_toggle == radiobuttonWaitingTakeFood) {
								queryCD.setDelieverStatus(String.valueOf(2));// 等待上餐
							} else if (new_toggle == radiobuttonHasTakeFood) {
								queryCD.setDelieverStatus(String.valueOf(4));// 已上餐
							}
							// Reloads only when switching from another status; the first selection
							// made in onStart has no old toggle and only sets the condition.
							if (old_toggle != null) {
								initOrderList(false);// 切换订单状态就刷新订单列表
							}
						}
					}
				});

		// 点击切换当前订单
		listviewEatInOrder.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderInfoData>() {
					@Override
					public void changed(
							ObservableValue<? extends OrderInfoData> observable,
							OrderInfoData oldOrder, OrderInfoData newOrder) {
						// A null selection, as when the list is cleared, keeps the current order
						// and its details on screen.
						if (newOrder != null) {
							currOrderInfoData = newOrder;
							initCurrOrderData();// 刷新当前订单数据
						}
					}
				});

		// 加载更多
		listviewEatInOrder.setOnScroll(new EventHandler<ScrollEvent>() {

			@Override
			public void handle(ScrollEvent event) {
				// A negative deltaY means scrolling down; every such event attempts a load-more,
				// and loadMoreInfoData's flags stop overlaps and repeats.
				if (event.getDeltaY() < 0) {
					// 鼠标向下滚动
					loadMoreInfoData();
				}
			}
		});
	}

	/** 搜索订单 */
	public void orderSearch(final String orderId) {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				final ArrayList<OrderInfoData> dataList = cateTable
						.getOrderInfoTable().findDataListLikeOrderId("eatIn",
								orderId);
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						orderObList.clear();
						orderObList.addAll(dataList);
						if (orderObList.size() > 0) {// 查询数据ArrayList所有数据集合大于0
							initTitleData();// 初始化标题栏合计金额
						} else {
							CateDialogHelper
									.getInstance()
									.showToastDialog("查询结果为空，请重新查询!", 1);
						}
					}
				});
			}
		});
	}

	/** 自动刷新 */
	public void refresh() {
		// Public hook that performs a full reload with the current filters.
		initOrderList(false);
	}

	/* ...............................................详细功能区域...............................................*/
	/** 初始化订单列表 */
	protected void initOrderList(final boolean isLoadMore) {
		// Loads orders for the selected time range and status on a worker thread, either as a full
		// reload or as a load-more page. It then restores the selection on the FX thread. A full
		// reload clears the list and recomputes the header totals; a load-more appends and shows a
		// loading dialog while it runs.
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {

			@Override
			public void run() {

				// Each load fills its own list on the worker thread, and the UI update below reads
				// it.
				final ArrayList<OrderInfoData> dataList = new ArrayList<>();

				if (isLoadMore) {
					// 显示加载框
					cateApp.showLoadingDialog("加载更多...");

					// 设置起点时间与终点时间（标准日期格式字符串）
					if (listviewEatInOrder.getItems().size() > 0) {
						String endTime = listviewEatInOrder.getItems()
								.get(listviewEatInOrder.getItems().size() - 1)
								.getCreateTime().toString();
						queryCD.setEndTime(endTime);
					}
				} else {
					// 控制开始时间
					if (togglebuttonEatInOnDutyOrder.isSelected()) {
						// 查询当班记录
						WorkRecordData workRecordData = cateTable
								.getWorkRecordTable().findServerPadLastData();
						// With no shift record there is no start time, so the worker returns
						// before any UI step and the list keeps its contents.
						if (workRecordData == null) {
							return;
						}
						String currTime = workRecordData.getCreateTime()
								.toString();
						queryCD.setStartTime(currTime);
						// 1800 * 1000 ms is 30 minutes, so the window runs from the shift's start
						// to half an hour after now.
						queryCD.setEndTime(BrilezoUtilsDateTime.date2String(
								BrilezoUtilsDateTime.getCurrentTimestamp()
										.getTime() + 1800 * 1000,
								"yyyy-MM-dd HH:mm:ss"));
						queryCD.setStatisticEndTime(queryCD.getEndTime());

						// 设置当前班次ID
						queryCD.setWorkRecordId(String
								.valueOf(workRecordData.getId()));
					} else if (togglebuttonEatInTodayOrder.isSelected()) {
						// 查询当天订单
						String todayTime = BrilezoUtilsDateTime
								.getCurrentTimestamp().toString();
						// Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.f, so substring(11)
						// is the time-of-day part; replacing it gives today's 00:00:00 and
						// 23:59:59 bounds.
						queryCD.setStartTime(todayTime.replace(
								todayTime.substring(11), "00:00:00"));
						queryCD.setEndTime(todayTime.replace(
								todayTime.substring(11), "23:59:59"));
						queryCD.setStatisticEndTime(queryCD.getEndTime());
					} else if (togglebuttonEatInYesterdayOrder.isSelected()) {
						// 查询昨天订单
						String yesTime = BrilezoUtilsDateTime.date2String(
								BrilezoUtilsDateTime.getCurrentTimestamp()
										.getTime() - 86400 * 1000,
								"yyyy-MM-dd HH:mm:ss");
						queryCD.setStartTime(yesTime.replace(
								yesTime.substring(11), "00:00:00"));
						queryCD.setEndTime(yesTime.replace(
								yesTime.substring(11), "23:59:59"));
						queryCD.setStatisticEndTime(queryCD.getEndTime());
					}
				}
				// The staff account is read from MainEatInController on each load, so the list
				// follows whoever is currently active there.
				queryCD.setStaffAccountData(BrilezoController.getController(
						MainEatInController.class).getCurStaffAccountData());

				// The current shift uses the query keyed by work record id; every other range uses
				// the time-window query.
				if (togglebuttonEatInOnDutyOrder.isSelected()) {
					dataList.addAll(cateTable.getOrderInfoTable()
							.findDataListOnDutyByWorkRecordId(queryCD));
				} else {
					dataList.addAll(cateTable.getOrderInfoTable()
							.findDataListOnDutyByCondition(queryCD));
				}

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (isLoadMore) {
							// An empty load-more page turns off further load-more until the next
							// full reload resets canLoadMore.
							if (dataList.size() == 0) {
								// 没有更多数据了
								canLoadMore = false;
							}
							orderObList.addAll(dataList);
						} else {
							// A full reload re-enables load-more, replaces the rows and recomputes
							// the header totals.
							canLoadMore = true;
							orderObList.clear();
							orderObList.addAll(dataList);
							initTitleData();// 初始化标题栏合计金额
						}

						// 初始化刷新不改变当前交易状态
						if (currOrderInfoData != null) {
							boolean isNoOrderSelected = true;
							for (OrderInfoData order : orderObList) {
								if (currOrderInfoData.getId() == order.getId()) {
									currOrderInfoData = order;
									listviewEatInOrder
											.getSelectionModel()
											.select(orderObList
													.indexOf(currOrderInfoData));
									isNoOrderSelected = false;
									break;
								}
							}
							// The previously selected order is not in the new rows, so the detail
							// area and action buttons are reset.
							if (isNoOrderSelected) {
								initNoneOrderSelected();
							}
						} else {
							initNoneOrderSelected();
						}

						// Both the full and load-more paths end here, closing the loading dialog
						// and releasing the isLoading guard.
						cateApp.closeLoadingDialogOnUIThread();
						isLoading = false;
					}
				});
			}
		});
	}

	/**
	 * 加载更多
	 */
	private void loadMoreInfoData() {
		// Once a load-more has come back empty, further attempts show a toast until a full reload
		// runs.
		if (canLoadMore) {
			if (isLoading) {
				return;
			}
			// Set before the worker starts, so scroll events that arrive during the load return
			// early.
			isLoading = true;

			// 加载更多数据
			initOrderList(true);
		} else {
			CateDialogHelper.getInstance().showToastDialog("没有更多数据了", 1);
		}
	}

	/** 设置当前订单对象 */
	public void setCurrentOrder(OrderInfoData currOrderInfoData) {
		// Only stores the order; the next initOrderList reselects it by id and shows its details.
		this.currOrderInfoData = currOrderInfoData;
	}

	/** 初始化空订单UI */
	private void initNoneOrderSelected() {
		// 初始化右侧订单详情，订单菜品详情listview清空
		if (orderDetailObList != null) {
			// Resets the right-hand side when no order is selected: it empties the detail list,
			// hides the action bar and puts a dash placeholder in each label.
			orderDetailObList.clear();
			// Rebinding also covers the case where the detail list was never bound before.
			listviewEatOrderDetail.setItems(orderDetailObList);
		}

		// 更改按钮，如果没有选中任何订单则隐藏下方按钮
		changeButton();

		// ==========================订单==========================//
		lbEatTableName.setText(String.format(
				rb.getString("label_order_table_name"), "  ——"));// 桌台：
		// Table name and people count pass the dash with leading spaces, unlike the other labels.
		lbEatOrderCreateTime.setText(String.format(
				rb.getString("label_eat_in_food_order_time"), "——"));
		lbPaymentMethod.setText(String.format(fmtPaymentMethod, "——"));// 支付方式
		lbGuestUnit.setText(String.format(fmtGuestUnit, "——"));// 人均

		// ==========================订单详情==========================//
		lbTotalAmount.setText(String.format(fmtTotalAmount, "——"));// 菜品金额
		lbPayableAmount.setText(String.format(fmtPayableAmount, "——"));// 应付金额
		lbCouponAmount.setText(String.format(fmtCouponAmount, "——"));// 优惠金额
		lbZeroAmount.setText(String.format(fmtZeroAmount, "——"));// 抹零金额
		lbIncomeAmount.setText(String.format(fmtIncomeAmount, "——"));// 实收金额
		lbChangeAmount.setText(String.format(fmtChangeAmount, "——"));// 找零金额
		lbServerAmount.setText(String.format(fmtlbServerAmount, "——"));// 服务费

		lbPeopleAmount.setText(String
				.format(rb.getString("label_repast_count"), "  ——"));// 就餐人数
		lbOrderDate.setText(String.format(fmtlbOrderDate, "——"));// 时间
		lbOrderCount.setText(String.format(
				rb.getString("label_order_count_none"), "  ——"));// 商品数量
	}

	/** 刷新当前订单数据 */
	protected void initCurrOrderData() {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				// ==========================查询当前订单数据==========================//
				final OrderInfoData order = currOrderInfoData;
				// The order is captured once; the UI step compares it with the field to drop
				// results for an order that is no longer selected.
				final OrderTradeData tradeData;
				// Runs the trade lookup, the update of the shared current-order list and the
				// detail load as one block per controller, so concurrent selection workers do not
				// interleave these steps.
				synchronized (EatInProcessOrderController.this) {
					tradeData = cateTable.getOrderTradeTable()
							.findDataById(order.getTradeId());
					// The serializable manager's current-order list holds exactly this one order
					// afterwards.
					cateSM.getCurOrderInfoDatas().clear();
					cateSM.getCurOrderInfoDatas().add(order);

					// 获取当前菜品数据
					getCurrOrderDetail();
				}

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Only the update for the order still selected is shown.
						if (order != currOrderInfoData) {
							return;
						}
						// The trade field is replaced only here on the FX thread, after the
						// staleness check.
						selectedTradeData = tradeData;
						// 初始化当前订单点击事件
						BrilezoController.getController(MainEatInController.class)
								.setCurrOrderInfoData(currOrderInfoData);
						BrilezoController.getController(MainEatInController.class)
								.setSelectedTradeData(selectedTradeData);

						// 初始化订单按钮
						initOrderActionButton();

						// 初始化菜品详情
						orderDetailObList.clear();
						// Flattens the details: each top-level item is followed by its package
						// children, and each child is tagged with the first character of its
						// package's product name; for a package named "Set" every child gets "S".
						for (OrderDetailData detail : currOrderInfoData
								.getOrderDetailDatas()) {
							orderDetailObList.add(detail);

							if (detail.getOrderDetailDatas().size() > 0) {
								for (OrderDetailData orderDetailData : detail
										.getOrderDetailDatas()) {
									// 添加首字母
									orderDetailData.setPackageFirstName(detail
											.getProductName().substring(0, 1));
								}
								orderDetailObList.addAll(detail
										.getOrderDetailDatas());
							}
						}

						// 初始化栏位名，菜品信息
						Collections.sort(orderDetailObList);
						listviewEatOrderDetail.setItems(orderDetailObList);

						// ==========================初始化表单数据==========================//
						lbEatTableName.setText(String.format(
								rb.getString("label_order_table_name"),
								currOrderInfoData.getTableName()));// 桌台
						lbEatOrderCreateTime
								.setText(String.format(
										rb.getString("label_eat_in_food_order_time"),
										BrilezoUtilsDateTime
												.date2String(
														currOrderInfoData
																.getCreateTime()
																.getTime(),
														"HH:mm")));// 下单时间
						lbEatOrderCheckoutTime
								.setText(String.format(
										rb.getString("label_eat_in_food_invoicing"),
										(selectedTradeData == null) ? CateAppManager
												.getInstance()
												.getResourceBundle()
												.getString(
														"label_not_check_out")
												: BrilezoUtilsDateTime
														.date2String(
																selectedTradeData
																		.getCreateTime()
																		.getTime(),
																"HH:mm")));// 结账时间

						lbOrderDate.setText(String.format(fmtlbOrderDate,
								BrilezoUtilsDateTime.date2String(currOrderInfoData
										.getCreateTime().getTime(),
										"yyyy-MM-dd")));// 时间
						lbOrderCount.setText(String.format(fmtlbOrderCount,
								currOrderInfoData.getProductCount()));// 商品数量

						lbPeopleAmount.setText(String.format(fmtlbPeopleAmount,
								currOrderInfoData.getPeopleCount()));// 就餐人数

						// Amounts come from the trade only when the order has a non-zero trade id
						// and the trade row exists; otherwise the else branch derives totals from
						// the detail list.
						if ((currOrderInfoData.getTradeId() != 0L)
								&& (selectedTradeData != null)) {
							// 有交易ID且交易记录存在的正常流水订单
							BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal
									.getBigDecimal(String
											.valueOf(selectedTradeData
													.getPeopleCount()));
							// With fewer than two diners (0 or 1) the per-person figure is the
							// whole income, which also avoids dividing by zero.
							if (tradeEatOfNum
									.compareTo(BrilezoUtilsBigDecimal
											.getBigDecimal("2")) == -1) {
								// 若用餐人数小于2 人均 = 实收金额
								lbGuestUnit
										.setText(String
												.format(fmtGuestUnit,
														BrilezoUtilsBigDecimal
																.bigDecimal2String_2(selectedTradeData
																		.getIncomeAmount())));// 人均
							} else {
								// Income divided by diners, rounded half-up to 2 places; 100.00
								// for 3 people gives 33.33, and 45.55 for 2 gives 22.78.
								lbGuestUnit
										.setText(String
												.format(fmtGuestUnit,
														BrilezoUtilsBigDecimal
																.bigDecimal2String_2(selectedTradeData
																		.getIncomeAmount()
																		.divide(tradeEatOfNum,
																				2,
																				RoundingMode.HALF_UP))));// 人均
							}
							lbTotalAmount
									.setText(String
											.format(fmtTotalAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getProductRealAmount())));// 商品金额
							// The discount shown is coupon plus order discount, for example 5.00 +
							// 3.50 = 8.50.
							lbCouponAmount
									.setText(String
											.format(fmtCouponAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getOrderCouponAmount()
																	.add(selectedTradeData
																			.getOrderDiscountAmount()))));// 优惠金额
							lbPayableAmount
									.setText(String
											.format(fmtPayableAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getPayableAmount())));// 应付金额
							lbZeroAmount
									.setText(String
											.format(fmtZeroAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getOrderZeroAmount())));// 抹零金额
							lbIncomeAmount
									.setText(String
											.format(fmtIncomeAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getIncomeAmount())));// 实收金额
							lbChangeAmount
									.setText(String
											.format(fmtChangeAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getChangeAmount())));// 找零金额
							// The trade holds a comma-separated list of pay-type codes; each is
							// mapped to its display name, and a name is appended only if the text
							// built so far does not already contain it.
							String typeList = selectedTradeData
									.getPayTypeList();// 支付方式
							if (!typeList.isEmpty()) {
								final StringBuilder stringBuilder = new StringBuilder();
								for (String type : typeList.split(",")) {
									String payName = cateTable
											.getPayModelTable().getPayName(type);
									if (!stringBuilder.toString().contains(
											payName)) {
										stringBuilder.append(payName).append(
												",");
									}
								}
								// trimToSize changes only capacity; the deleteCharAt below removes
								// the trailing comma, so codes X,Y,X with names A and B give
								// "A,B".
								stringBuilder.trimToSize();
								if (stringBuilder.length() > 0) {
									stringBuilder
											.deleteCharAt(stringBuilder.length() - 1);
								}
								lbPaymentMethod.setText(String.format(
										fmtPaymentMethod, stringBuilder.toString()));
							} else {
								lbPaymentMethod.setText(String.format(
										fmtPaymentMethod, "——"));// 支付方式
							}
							lbServerAmount
									.setText(String
											.format(fmtlbServerAmount,
													BrilezoUtilsBigDecimal
															.bigDecimal2String_2(selectedTradeData
																	.getServerAmount())));// 服务费

						} else {
							// Without a usable trade the field is cleared, which later makes
							// initOrderActionButton treat the order as unpaid.
							selectedTradeData = null;
							lbPaymentMethod.setText(String.format(
									fmtPaymentMethod, "——"));// 支付方式
							lbGuestUnit.setText(String.format(fmtGuestUnit,
									"——"));// 人均

							if (currOrderInfoData != null) {
								// Both the product total and the payable amount show the same sum,
								// computed from the flattened detail list by
								// getAllAmountWithPrivilege.
								lbTotalAmount
										.setText(String
												.format(fmtTotalAmount,
														BrilezoUtilsBigDecimal
																.bigDecimal2String_2(OrderInfoData
																		.getAllAmountWithPrivilege(orderDetailObList))));// 商品金额
								lbPayableAmount
										.setText(String
												.format(fmtPayableAmount,
														BrilezoUtilsBigDecimal
																.bigDecimal2String_2(OrderInfoData
																		.getAllAmountWithPrivilege(orderDetailObList))));// 应付金额
							} else {
								lbTotalAmount.setText(String.format(
										fmtTotalAmount, "——"));// 商品金额
								lbPayableAmount.setText(String.format(
										fmtPayableAmount, "——"));// 应付金额
							}

							lbCouponAmount.setText(String.format(
									fmtCouponAmount, "——"));// 优惠金额
							lbZeroAmount.setText(String.format(fmtZeroAmount,
									"——"));// 抹零金额
							lbIncomeAmount.setText(String.format(
									fmtIncomeAmount, "——"));// 实收金额
							lbChangeAmount.setText(String.format(
									fmtChangeAmount, "——"));// 找零金额
						}
					}
				});
			}
		});
	}

	/** 初始化订单按钮 */
	private void initOrderActionButton() {
		// Chooses the action buttons from the current order's delivery status and trade state;
		// with no order the bar is hidden.
		if (currOrderInfoData == null) {
			changeButton();
			return;
		}

		switch (currOrderInfoData.getDeliverStatus()) {
		// Status 1 (waiting to be accepted) offers only confirm and refuse.
		case 1:// 等待接单
			changeButton(btnConfirmOrder, btnRefuseOrder);
			break;
		// Refused (3) and cancelled (5) orders get no actions.
		case 3:// 已拒绝
		case 5:// 已取消
			changeButton();
			break;
		// Served orders (4) offer re-checkout, cancel, change table and print.
		case 4:// 已上餐
			changeButton(btnUntiChecking, btnCancelOrder, btnChangeTable,
					buttonPrintOrder);
			break;
		default:
			// Every other status goes by the trade record: no trade means checkout is offered
			// unless the branch setting has cashboxes set to TRUE; trade status 4, which
			// checkOutAgain sets, offers checkout again; any other trade offers re-checkout.
			if (selectedTradeData == null) {
				if (cateSM.getCurSubbranchSettingData().getIsCashboxes() == CateTableData.TRUE) {
					// 出单模式，无去收银
					changeButton();
				} else {
					changeButton(btnCashier, btnGoOnOrder, btnCancelOrder,
							btnChangeTable, buttonPrintOrder);
				}
			} else if (selectedTradeData.getTradeStatus() == 4) {// 重新结账
				changeButton(btnCashier, btnGoOnOrder, btnCancelOrder,
						btnChangeTable, buttonPrintOrder);
			} else {
				changeButton(btnUntiChecking, btnCancelOrder, btnChangeTable,
						buttonPrintOrder);
			}
			break;
		}
	}

	/** 获取当前订单详情中包含的套餐详情信息 */
	private void getCurrOrderDetail() {
		// Loads the details only when the order's detail list is empty, so the rows are kept in
		// the order object and are not queried again.
		final OrderInfoData order = currOrderInfoData;
		if ((order != null)
				&& (order.getOrderDetailDatas().size() == 0)) {
			// 初始化订单详情
			ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();// 套餐子菜品缓存
			HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();// 套餐缓存
			for (OrderDetailData data : cateTable.getOrderDetailTable()
					.findDataListByOrderId(order.getId())) {
				// Rows with packageId 0 are top-level items; packages among them are indexed by id
				// so their children can be attached.
				if (data.getPackageId() == 0) {
					order.getOrderDetailDatas().add(data);
					if (data.getIsPackage() == CateTableData.TRUE) {
						orderDetailDataMap.put(data.getId(), data);
					}
				} else {
					orderDetailDatas.add(data);
				}
			}
			// Children are attached in a second pass because a child row may come before its
			// package in the query result; a child whose parentId matches no package is dropped.
			for (OrderDetailData data : orderDetailDatas) {
				if (orderDetailDataMap.get(data.getParentId()) != null) {
					orderDetailDataMap.get(data.getParentId())
							.getOrderDetailDatas().add(data);
				}
			}
		}
	}

	/** 初始化标题数据 */
	private void initTitleData() {
		// Collects header statistics on a worker thread. The per-shift query is used only when the
		// current-shift range is selected and a shift id is set (the date picker clears it);
		// otherwise it uses the duration query over queryCD's window.
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				// 收集统计数据
				if (togglebuttonEatInOnDutyOrder.isSelected() && !queryCD.getWorkRecordId().isEmpty()) {
					// 查询当班的查询
					statisticalData = cateTable.getOrderInfoTable()
							.statisticAllOrderByWorkRecordId(queryCD);
				} else {
					statisticalData = cateTable.getOrderInfoTable()
							.statisticAllOrderByDuration(queryCD);
				}

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// A null result leaves the header labels as they were.
						if (statisticalData != null) {
							lbEatOrderCount.setText(String.format(
									fmtEatOrderCount, statisticalData.getCount()));// 总单数
							lbEatOrderAmount.setText(String.format(
									fmtEatOrderAmount,
									statisticalData.getOrderTotal()));// 原价合计
							// 流水合计，全部订单状态和已收银状态返回实际统计
							if (radiobuttonAll.isSelected()
									|| radiobuttonHasCashier.isSelected()) {
								lbEatTradeAmount.setText(String.format(
										fmtTradeAmount,
										statisticalData.getTradeTotal()));
							} else {
								// 其他情况返回0.00
								lbEatTradeAmount.setText(String.format(
										fmtTradeAmount, "0.00"));
							}
						}
					}
				});
			}
		});
	}

	// ..............................................按钮区域..............................................//
	/* 自定义方法区域 */
	@FXML
	private void goOrderAgain() {
		// Stores the current order in the serializable manager so the order pane opens on it; the
		// switch_order_model flag picks the large or the normal order pane.
		cateSM.setCurrOrderInfoData(currOrderInfoData);
		if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model",
				false)) {
			CateAppManager.getInstance().initRootPaneByFxmlName(
					OrderPayEatLargePaneController.PANE_NAME);
			// The pane is initialized first, so its controller exists when setEnterData is called
			// on it.
			BrilezoController.getController(OrderPayEatLargePaneController.class)
					.setEnterData(null);
		} else {
			CateAppManager.getInstance().initRootPaneByFxmlName(
					OrderPayEatController.PANE_NAME);
			BrilezoController.getController(OrderPayEatController.class)
					.setEnterData(null);
		}

	}

	// 转到收银台总方法
	@FXML
	private void goCheckout() {
		// Staff with the eat_checkout permission go straight to the checkout pane, with a refresh
		// flag set before switching; others see a toast and the permission verification dialog.
		if (cateSM.getCurStaffAccountData()
				.getPermissionList()
				.contains("eat_checkout")) {
			cateSM.setNeedRefreshCheckout(true);
			cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
		} else {
			CateDialogHelper
					.getInstance()
					.showToastDialog(
							CateAppManager.getInstance().getResourceBundle()
									.getString(
											"dialog_not_check_out_permission"),
							1);
			CateDialogHelper
					.getInstance()
					.loadDialogDataUrl(
							PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(
							new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permissionList) {
									// The verification dialog returns the permission list of the
									// verifying account, and checkout proceeds only if that list
									// grants eat_checkout.
									if (permissionList.contains("eat_checkout")) {
										cateSM.setNeedRefreshCheckout(true);
										cateApp.initRootPaneByFxmlName(CheckoutController.PANE_NAME);
									} else {
										CateDialogHelper
												.getInstance()
												.showToastDialog(
														CateAppManager
																.getInstance()
																.getResourceBundle()
																.getString(
																		"dialog_not_check_out_permission"),
														1);
									}
								}
							});
		}
		
	}

	// 确认上菜总方法
	@FXML
	private void goConfirmTake() {
		// Marks the order as served (status 4), saves it and reloads; the reload reselects the
		// order by id, which refreshes its buttons.
		if (currOrderInfoData != null) {
			currOrderInfoData.setDeliverStatus(4);
			cateTable.getOrderInfoTable().update(currOrderInfoData);
			initOrderList(false);
		}
	}

	@FXML
	private void goRefuseOrder() {
		String message;
		// A non-zero trade id selects the refuse-message wording; otherwise the cancel-order
		// wording is used.
		if (currOrderInfoData.getTradeId() != 0L) {
			message = CateAppManager.getInstance().getResourceBundle()
					.getString("tips_decline_order_wx");
		} else {
			// 显示弹框，是否取消订单
			message = CateAppManager.getInstance().getResourceBundle()
					.getString("tips_cancel_order");
		}
		CateDialogHelper.getInstance().showConfirmDialog(message,
				new Consumer<ButtonType>() {
					@Override
					public void accept(ButtonType t) {
						// 点击拒绝按钮
						if (t == ButtonType.OK) {
							// Refusal runs only after OK, and the reload then shows the new
							// status.
							cateApp.getRestaurantWorker().refuseOrder(
									currOrderInfoData,
									cateSM.getCurStaffAccountData());
							initOrderList(false);
						}
					}
				});
	}

	@FXML
	private void goConfirmOrder() {
		if (currOrderInfoData != null) {
			// Confirms the order for the current staff id with 0L as the last argument, then
			// prints and reloads.
			cateApp.getRestaurantWorker().confirmOrder(currOrderInfoData,
					selectedTradeData, cateSM.getCurStaffAccountData().getId(),
					0L);
			// Builds the print list: a package is replaced by its children and a plain item is
			// kept, so one package with 2 children plus 1 plain item gives 3 entries.
			CopyOnWriteArrayList<OrderDetailData> orderDetailDatas = new CopyOnWriteArrayList<>();
			for (OrderDetailData orderDetailData : currOrderInfoData
					.getOrderDetailDatas()) {
				if (orderDetailData.getOrderDetailDatas().size() > 0) {
					orderDetailDatas
							.addAll(orderDetailData.getOrderDetailDatas());
				} else {
					orderDetailDatas.add(orderDetailData);
				}
			}
			// 转化订单集合
			ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
			orderInfoDatas.add(currOrderInfoData);
			// With a trade id the checkout receipt and the order are printed to the main printer
			// IP; without one the order prints only when switch_un_check_print is on.
			if (currOrderInfoData.getTradeId() != 0L) {
				// 有交易ID时，说明订单是微信订单或者流水订单
				cateApp.getCatePrinterManager().printCheckout(selectedTradeData,
						orderInfoDatas.get(0), null);
				// 打印微信订单
				cateApp.getCatePrinterManager().printOrder(
						currOrderInfoData,
						orderDetailDatas,
						true,
						CateXmlConfig.getUserConfig().getString(
								"main_printer_device_ip", ""));
			} else if (CateXmlConfig.getUserConfig().getBoolean(
					"switch_un_check_print", false)) {
				// 打印未收银订单
				cateApp.getCatePrinterManager().printOrder(
						currOrderInfoData,
						orderDetailDatas,
						true,
						CateXmlConfig.getUserConfig().getString(
								"main_printer_device_ip", ""));
			}
			// 刷新订单列表
			initOrderList(false);
		}
	}

	/* ============================按钮改变区域============================ */
	/**
	 * 根据参数改变VBox中按钮
	 */
	private void changeButton(Button... buttons) {
		// 清空右下角流水相关按钮
		hboxRightBottom.getChildren().clear();

		// 空参数，隐藏按钮窗格，直接返回
		if (buttons == null || buttons.length == 0) {
			// Hides the action bar when called with no buttons: the bar is detached from
			// centerVbox, and the contains check keeps it from being removed twice.
			if (centerVbox.getChildren().contains(hboxRightBottom)) {
				centerVbox.getChildren().remove(hboxRightBottom);
			}
			return;
		}

		// Each button is moved into the cleared bar; Hgrow ALWAYS makes them share the width, so
		// four buttons each take about a quarter.
		for (Button button : buttons) {
			// 逐个添加按钮
			hboxRightBottom.getChildren().add(button);
			// 设置宽度自动扩充填满窗格
			HBox.setHgrow(button, Priority.ALWAYS);
		}

		// Adding at index size places the bar after all other children of centerVbox.
		if (!centerVbox.getChildren().contains(hboxRightBottom)) {
			// 调整子节点到最后
			centerVbox.getChildren().add(centerVbox.getChildren().size(),
					hboxRightBottom);
		}
	}

	/* ...............................................底部按钮方法...............................................*/
	/**
	 * 监听按键动作
	 * 
	 * @param keyAction
	 *            按键动作
	 */
	@Override
	public void onKeyPressed(String keyAction) {
		// The checkout shortcut acts only while the checkout button is in the bar, so it follows
		// the same status rules as the button.
		super.onKeyPressed(keyAction);
		switch (keyAction) {
		case "shortcut_key_order":
			// 点单
			onOrder();
			break;

		case "shortcut_key_ge_checkout":
			// 去结账
			if (hboxRightBottom.getChildren().contains(btnCashier)) {
				goCheckout();
			}
			break;

		}
	}

	@FXML
	public void onOrder() {
		// 清除餐桌信息
		this.cateSM.setCurrOrderInfoData(null);
		// Unlike goOrderAgain, this clears the current order and sets the table id to 0 before
		// opening the order pane, so a new order starts.
		this.cateSM.setCurSubbranchTableId(0L);

		// 跳转到点单面板
		if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model",
				false)) {
			CateAppManager.getInstance().initRootPaneByFxmlName(
					OrderPayEatLargePaneController.PANE_NAME);
			BrilezoController.getController(OrderPayEatLargePaneController.class)
					.setEnterData(null);
		} else {
			CateAppManager.getInstance().initRootPaneByFxmlName(
					OrderPayEatController.PANE_NAME);
			BrilezoController.getController(OrderPayEatController.class)
					.setEnterData(null);
		}
	}

	@FXML
	public void onCancelOrder() {
		// Cancelling needs eat_order_cancel on the current staff account or on an account verified
		// in the permission dialog.
		if (cateSM.getCurStaffAccountData().getPermissionList()
				.contains("eat_order_cancel")) {
			cancelOrder();
		} else {
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper
					.getInstance()
					.loadDialogDataUrl(
							PermissionVerificationController.PANE_NAME)
					.show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(
							new PermissionVerificationController.PermissionListener() {
								@Override
								public void onConfirm(String permissionList) {
									if (permissionList
											.contains("eat_order_cancel")) {
										cancelOrder();
									} else {
										CateDialogHelper
												.getInstance()
												.showToastDialog("您没有该权限。", 1);
									}
								}
							});
		}
	}

	private void cancelOrder() {
		// Cancel rules, checked in order: an order must be selected; an order with no trade but
		// with paid info cannot be cancelled; statuses 5, 1 and 3 are rejected; otherwise a
		// confirm dialog is shown.
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		} else {
			if (currOrderInfoData != null) {
				if ((currOrderInfoData.getTradeId() == 0L)
						&& (!currOrderInfoData.getPaidInfo().isEmpty())) {
					CateDialogHelper
							.getInstance()
							.showToastDialog(
									"当前订单已经部分（微信/支付宝/钱包）支付了，不能取消",
									1);
					return;
				}
				if ((currOrderInfoData.getDeliverStatus() == 5)
						|| (currOrderInfoData.getDeliverStatus() == 1)
						|| (currOrderInfoData.getDeliverStatus() == 3)) {
					CateDialogHelper.getInstance().showToastDialog(
							CateAppManager.getInstance().getResourceBundle()
									.getString("tips_can_not_cancel_order"), 1);
					return;
				}
				// With no trade a fixed question is shown; with a trade the message depends on
				// orderFrom.
				if (currOrderInfoData.getTradeId() == 0L) {
					CateDialogHelper.getInstance().showConfirmDialog(
							"是否取消订单?", new Consumer<ButtonType>() {
								@Override
								public void accept(ButtonType t) {
									if (t == ButtonType.OK) {
										CateAppManager
												.getInstance()
												.getRestaurantWorker()
												.cancelOrder(
														currOrderInfoData,
														cateSM.getCurStaffAccountData());
										// syncCurrentControl runs after the cancel so the views
										// show the new state.
										cateApp.syncCurrentControl();
									}
								}
							});
				} else {
					String message;
					// orderFrom 1 selects its own cancel message; all other values use the normal
					// one.
					if (currOrderInfoData.getOrderFrom() == 1) {
						message = CateAppManager.getInstance()
								.getResourceBundle()
								.getString("tips_cancel_order_wx");
					} else {
						message = CateAppManager.getInstance()
								.getResourceBundle()
								.getString("tips_cancel_order_normal");
					}
					CateDialogHelper.getInstance().showConfirmDialog(message,
							new Consumer<ButtonType>() {
								@Override
								public void accept(ButtonType t) {
									// 取消订单
									if (t == ButtonType.OK) {
										CateAppManager
												.getInstance()
												.getRestaurantWorker()
												.cancelOrder(
														currOrderInfoData,
														cateSM.getCurStaffAccountData());
										cateApp.syncCurrentControl();
									}
								}
							});
				}
			}
		}
	}

	@FXML
	public void untiChecking() {
		// Re-checkout checks, in order: an order must be selected, it must belong to the current
		// shift, it must not be cancelled (5), and it needs a trade without the re-checkout flag;
		// anything else ends at the final refusal toast.
		if (currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		} else if(currOrderInfoData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
			CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
			return;
		} else if (currOrderInfoData.getDeliverStatus() == 5) {
			CateDialogHelper.getInstance().showToastDialog("该订单已取消，不能重新结账", 1);
			return;
		} else if (selectedTradeData != null
				&& currOrderInfoData.getIsReCheckout() != CateTableData.TRUE) {
			// Trades paid with the "free" type take a separate path whose warning says the trade
			// will be cleared.
			if (selectedTradeData != null
					&& (selectedTradeData.getPayTypeList()
							.equals("free"))) {
				// 免单订单重新结账需要告知用户，订单流水会清空
				CateDialogHelper
						.getInstance()
						.showConfirmDialog(
								"该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？",
								new Consumer<ButtonType>() {
									@Override
									public void accept(ButtonType t) {
										// 点击是
										if (t == ButtonType.OK) {
											// The conditions are checked again when OK is pressed,
											// then eat_anti_checkout is required directly or
											// through the verification dialog.
											if (selectedTradeData != null
													&& currOrderInfoData
															.getIsReCheckout() == CateTableData.FALSE) {
												if (cateSM.getCurStaffAccountData()
														.getPermissionList()
														.contains("eat_anti_checkout")) {
													checkOutAgainByFree();
												} else {
													CateDialogHelper
															.getInstance()
															.showToastDialog(
																	"您没有该权限！",
																	1);
													CateDialogHelper
															.getInstance()
															.loadDialogDataUrl(
																	PermissionVerificationController.PANE_NAME)
															.show();
													BrilezoController.getController(PermissionVerificationController.class)
															.setConfirmListener(
																	new PermissionVerificationController.PermissionListener() {
																		@Override
																		public void onConfirm(
																				String permissionList) {
																			if (permissionList
																					.contains("eat_anti_checkout")) {
																				checkOutAgainByFree();
																			} else {
																				CateDialogHelper
																						.getInstance()
																						.showToastDialog(
																								"您没有该权限！",
																								1);
																			}
																		}
																	});
												}
											} else {
												CateDialogHelper
														.getInstance()
														.showToastDialog(
																CateAppManager
																		.getInstance()
																		.getResourceBundle()
																		.getString(
																				"dialog_cant_anti_check_out"),
																2);
											}
										}
									}
								});
			} else {
				CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账？",
						new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								// 点击是
								if (t == ButtonType.OK) {
									// Same check and permission flow as the free path, but it ends
									// in checkOutAgain, which keeps the trade row.
									if (selectedTradeData != null
											&& currOrderInfoData
													.getIsReCheckout() == CateTableData.FALSE) {
										if (cateSM.getCurStaffAccountData()
												.getPermissionList()
												.contains("eat_anti_checkout")) {
											checkOutAgain();
										} else {
											CateDialogHelper.getInstance()
													.showToastDialog("您没有该权限！", 1);
											CateDialogHelper
													.getInstance()
													.loadDialogDataUrl(
															PermissionVerificationController.PANE_NAME)
													.show();
											BrilezoController.getController(
													PermissionVerificationController.class)
													.setConfirmListener(
															new PermissionVerificationController.PermissionListener() {
																@Override
																public void onConfirm(
																		String permissionList) {
																	if (permissionList
																			.contains("eat_anti_checkout")) {
																		checkOutAgain();
																	} else {
																		CateDialogHelper
																				.getInstance()
																				.showToastDialog(
																						"您没有该权限！",
																						1);
																	}
																}
															});
										}
									} else {
										CateDialogHelper
												.getInstance()
												.showToastDialog(
														CateAppManager
																.getInstance()
																.getResourceBundle()
																.getString(
																		"dialog_cant_anti_check_out"),
														2);
									}
								}
							}
						});
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);
		}
	}

	/**
	 * Reopens a paid order: it clears paid info, flags the re-checkout, resets order and delivery
	 * status to 2, reverses member points if a rule exists, and marks the trade as status 4 so the
	 * checkout buttons return.
	 */
	private void checkOutAgain() {
		// 将反结账后该订单保存支付方式清空，更改该订单为未结账状态，更改流水订单状态
		currOrderInfoData.setPaidInfo("");
		currOrderInfoData.setIsReCheckout(CateTableData.TRUE);
		// The amount is recorded only while the count is still 0, so it must run before the
		// increment: the first re-checkout stores the income and the count becomes 1, and later
		// ones keep that first amount.
		if (currOrderInfoData.getRecheckoutCount() == 0) {
			// 第一次反结账才记录
			currOrderInfoData.setBeforeFirstRecheckoutAmount(selectedTradeData
					.getIncomeAmount());
		}
		currOrderInfoData.plusRecheckoutCount();// +1反结账次数
		currOrderInfoData.setOrderStatus(2);
		currOrderInfoData.setDeliverStatus(2);
		cateTable.getOrderInfoTable().update(currOrderInfoData);// 更新当前订单
		MemberPointRule memberPointRuleData = cateTable
				.getMemberPointRuleTable().getFirstData();// 获取第一条记录的规则
		// Member points are recalculated only when a point rule exists; the true flag makes this a
		// negative adjustment.
		if (memberPointRuleData != null) {
			// 计算会员积分，计算的是负数
			cateApp.getRestaurantWorker().calculateMemberPoint(
					memberPointRuleData, selectedTradeData, null, true);
		}
		selectedTradeData.setTradeStatus(4);// 设置交易信息状态为重新结账
		cateTable.getOrderTradeTable().update(selectedTradeData);// 更新交易信息
		CateAppManager.getInstance().syncCurrentControl();
	}

	/**
	 * Reopens a free order: it unlinks the trade, sets pay status 1 and soft-deletes the trade row
	 * through its isDelete flag. Unlike checkOutAgain, it leaves the re-checkout count and member
	 * points unchanged.
	 */
	private void checkOutAgainByFree() {
		// 免单重新结账：解除交易关联，恢复订单为未收银状态，删除流水
		currOrderInfoData.setTradeId(CateTableData.FALSE);
		currOrderInfoData.setOrderStatus(2);
		currOrderInfoData.setPayStatus(1);
		currOrderInfoData.setDeliverStatus(2);
		cateTable.getOrderInfoTable().update(currOrderInfoData);
		selectedTradeData.setIsDelete(CateTableData.TRUE);
		cateTable.getOrderTradeTable().update(selectedTradeData);
		CateAppManager.getInstance().syncCurrentControl();
	}

	@FXML
	public void onChangeTable() {
		// Opens the table chooser without its bottom buttons; a picked table is passed to
		// orderChangeTable together with the main printer IP, and a null pick does nothing.
		if (currOrderInfoData != null) {
			CateDialogHelper.getInstance()
					.loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
			BrilezoController.getController(ChooseTableController.class)
					.setBottomButton(false);
			BrilezoController.getController(ChooseTableController.class)
					.setTableChooseListener(
							new ChooseTableController.TableSelectListener() {
								@Override
								public void onListening(
										SubbranchTableData tableData) {
									if (tableData != null) {
										cateApp.getRestaurantWorker().orderChangeTable(
														currOrderInfoData,
														tableData,
														CateXmlConfig
																.getUserConfig()
																.getString(
																		"main_printer_device_ip",
																		""), true);
									}
								}
							});
		}
	}

	@FXML
	public void onPrintOrder() {
		// When switch_reprint_authority is on, the reprint waits for the password verification
		// dialog (mode 2) to confirm; otherwise it prints at once.
		if (CateXmlConfig
				.getUserConfig()
				.getBoolean(
						"switch_reprint_authority",
						false)) {
			// 打开重印小票验证面板
			CateDialogHelper
					.getInstance()
					.loadDialogDataUrl(
							PassoordVerifcationController.PANE_NAME).show();
			BrilezoController.getController(PassoordVerifcationController.class)
					.setConfirmListener(
							new PassoordVerifcationController.PermissionListener() {
								@Override
								public void onConfirm() {
									printOrderAgain();
								}
							}, 2);
		} else {
			printOrderAgain();
		}
	}

	private void printOrderAgain() {
		if (currOrderInfoData != null) {
			// Only orders with a trade can be reprinted; others get a "not checked out" toast.
			final String mainIp = CateXmlConfig.getUserConfig().getString(
					"main_printer_device_ip", "");
			if (currOrderInfoData.getTradeId() != 0L) {
				// With switch_choose_printer on, the user picks a device, but a non-empty main
				// printer IP still takes precedence; the picked device's IP is used only when the
				// main IP is empty.
				if (CateXmlConfig.getUserConfig().getBoolean(
						"switch_choose_printer", false)) {
					// 先弹打印机选择
					CateDialogHelper
							.getInstance()
							.loadDialogDataUrl(
									ChoosePrinterDeviceController.PANE_NAME)
							.show();
					BrilezoController
							.getController(ChoosePrinterDeviceController.class)
							.setPrinterDeviceSelectListener(
									new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {
										@Override
										public void onListening(
												PrinterDeviceData data) {
											// 重印结账单
											cateApp.getCatePrinterManager().printCheckoutAgain(
															String.valueOf(currOrderInfoData
																	.getTradeId()),
															mainIp.isEmpty() ? data
																	.getIp()
																	: mainIp);
										}
									});
				} else {
					// 有交易ID时，说明订单是微信订单或者流水订单
					cateApp.getCatePrinterManager().printCheckoutAgain(
							String.valueOf(currOrderInfoData.getTradeId()),
							mainIp);
				}
			} else {
				CateDialogHelper
						.getInstance()
						.showToastDialog(
								CateAppManager.getInstance()
										.getResourceBundle()
										.getString("dialog_order_not_check_out"),
								1);
			}
		}
	}

	/**
	 * Same path as scrolling down: it loads the next page unless a load is running or no more rows
	 * are left.
	 */
	@FXML
	public void onLoadMore() {
		// 加载更多
		loadMoreInfoData();
	}

}
