/*
 * Drives a JavaFX dine-in order screen that shows one day's orders either as a flow of order cells
 * (order model) or as a flow of tables with per-table counts (table model), plus a detail panel
 * for a single order. Every query shares one OrderQueryCondition. The date picker, the mode toggle
 * and the status filters change it and then reload whichever view is selected. The subbranch's
 * online method decides which filter group is shown and listened to, and whether the EP or PE
 * query variants are used. Order lists are fetched on a cached worker thread and applied on the FX
 * thread, while table counts are read inside Platform.runLater. Any add, delete or update on the
 * order info table triggers onStartRepeat for a full refresh.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.InputTextController;
import info.brilezo.cate.controller.dialog.MoreTableOrderController;
import info.brilezo.cate.controller.dialog.WebViewDialogController;
import info.brilezo.cate.controller.flowcell.EatinTableCellController;
import info.brilezo.cate.controller.flowcell.OrderModelCellController;
import info.brilezo.cate.controller.setting.EatFirstSettingPaneNewController;
import info.brilezo.cate.controller.setting.EatInSettingPaneNewController;
import info.brilezo.cate.controller.setting.FastFoodSettingPaneController;
import info.brilezo.cate.controller.setting.PrinterSettingController;
import info.brilezo.cate.controller.setting.SelftakeSettingController;
import info.brilezo.cate.controller.setting.TakeoutSettingController;
import info.brilezo.cate.controller.setting.UpdateSettingController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.data.OrderQueryCondition;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.update.UpdateManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.frame.utils.BrilezoUtilsNetwork;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoAppManager;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class MultiShiftEatInController extends BrilezoController {

	public static final String PANE_NAME = "main/multi_shift_eat_in";

	@FXML private Label lbCurTime;
	@FXML private Label lbNetStatus;
	@FXML private Label lbIpAddress;
	@FXML private Label lbVersion;
	@FXML private Label lbOrderCount;
	@FXML private Label lbOrderAmount;
	@FXML private Label lbCouponAmount;
	@FXML private Label lbReceiveAmount;
	// 详情
	@FXML private Label lbTableName;
	@FXML private Label lbTradeId;
	@FXML private Label lbCheckoutTime;
	@FXML private Label lbProductCount;
	@FXML private Label lbDuration;
	@FXML private Label lbPeopleCount;
	@FXML private Label lbServiceCharge;
	@FXML private Label lbODOrderAmount;
	@FXML private Label lbODCouponAmount;
	@FXML private Label lbShouldAmount;
	@FXML private Label lbEndZeroAmount;
	@FXML private Label lbIncomeAmount;
	@FXML private Label lbChangeAmount;
	@FXML private Label lbCustomerPrice;
	@FXML private Label lbPaymethod;
	@FXML private Label lbRemark;
	@FXML private Label lbOrderNumber;
	@FXML private Label lbOrderTime;

	@FXML private RadioButton rbOrderModel;
	@FXML private RadioButton rbTableModel;
	/**
	 * Holds the two mode radio buttons; its listener in onControl switches the visible view and
	 * reloads.
	 */
	private ToggleGroup modelGroup;
	@FXML private VBox vboxOrderModel;

	// 模式
	@FXML private GridPane gdOrderDetail;
	@FXML private GridPane gdTradeDetail;
	@FXML private GridPane gdTableModel;
	@FXML private FlowPane flowOrderModel;
	@FXML private FlowPane flowTableModel;
	@FXML private ListView<OrderDetailData> lvOrderDetail;

	/**
	 * Redraws the table cells from tableList; setDatas is called again after any change to a
	 * cell's selection or counts.
	 */
	private BrilezoFlowCellManager<SubbranchTableData> tableFlowManager;
	private BrilezoFlowCellManager<OrderInfoData> orderFlowManager;

	private CateAppManager cateApp;
	private CateSerializableManager cateSM;
	private CateDatabaseManager db;

	/**
	 * Shared mutable query state: the date range, table id, staff, status filters and paging end
	 * time all accumulate here. Each reload rewrites only the fields it needs, so values such as
	 * the table id stay set from earlier calls.
	 */
	private OrderQueryCondition queryCD;
	/**
	 * Set before a load-more request and cleared in the FX callback, so further scroll events are
	 * ignored until that page is applied.
	 */
	private boolean isLoading = false;
	/**
	 * Turns false once a load-more page comes back empty, and true again on every full reload.
	 */
	private boolean canLoadMore = true;

	@FXML private DatePicker dpEatIn;
	@FXML private ScrollPane scDetail;

	private ToggleGroup PEgroup;
	@FXML private GridPane gdPayFirst;
	@FXML private RadioButton rbPEAll; // 全部
	@FXML private RadioButton rbPEWaitReceive; // 等待接单
	@FXML private RadioButton rbPEWaitCash; // 等待收银
	@FXML private RadioButton rbPECheckouted; // 已完成
	@FXML private RadioButton rbPERefused; // 拒绝
	@FXML private RadioButton rbPECancel; // 取消
	private ToggleGroup EPGroup;
	@FXML private GridPane gdEatFirst;
	@FXML private RadioButton rbEPAll; // 全部
	@FXML private RadioButton rbEPWaitCash; // 等待收银
	@FXML private RadioButton rbEPCancel; // 取消
	@FXML private RadioButton rbEPCheckouted; // 已完成
	// 最近4单
	@FXML private GridPane gdTableOrder;

	private ArrayList<OrderInfoData> orderInfoList;
	private ArrayList<SubbranchTableData> tableList;
	/**
	 * Day string in yyyy-MM-dd form; it is expanded to "00:00:00" and "23:59:59" bounds when the
	 * time range is built.
	 */
	private String queryDay = "";
	// 统计
	private StatisticalData statisticalData;

	/**
	 * The table last clicked in table mode. onStartRepeat and moreTableOrder reuse it; it stays
	 * null until a table cell is clicked.
	 */
	private SubbranchTableData currTableData;

	public MultiShiftEatInController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		queryDay = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		orderInfoList = new ArrayList<>();
		tableList = new ArrayList<>();
		cateApp = CateAppManager.getInstance();
		cateSM = CateSerializableManager.getInstance();
		db = CateAppManager.getInstance().getCateTableManager();
		queryCD = new OrderQueryCondition();
		// The query condition carries a count of 24 into every order query built from it.
		queryCD.setCount(24);
		modelGroup = new ToggleGroup();
		rbOrderModel.setToggleGroup(modelGroup);
		rbTableModel.setToggleGroup(modelGroup);
		lbIpAddress.setText(String.format("IP：%s", BrilezoUtilsNetwork.getAreaIp()));
		lbVersion.setText(String.format("版本：%s", BrilezoAppManager.VERSION_NAME));
		PEgroup = new ToggleGroup();
		rbPEAll.setToggleGroup(PEgroup);
		rbPEWaitReceive.setToggleGroup(PEgroup);
		rbPEWaitCash.setToggleGroup(PEgroup);
		rbPECheckouted.setToggleGroup(PEgroup);
		rbPERefused.setToggleGroup(PEgroup);
		rbPECancel.setToggleGroup(PEgroup);

		EPGroup = new ToggleGroup();
		rbEPAll.setToggleGroup(EPGroup);
		rbEPWaitCash.setToggleGroup(EPGroup);
		rbEPCancel.setToggleGroup(EPGroup);
		rbEPCheckouted.setToggleGroup(EPGroup);

		// Online method 1 shows the eat-first status filters; any other value shows the pay-first
		// filters.
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			gdEatFirst.setVisible(true);
			gdPayFirst.setVisible(false);
		} else {
			gdEatFirst.setVisible(false);
			gdPayFirst.setVisible(true);
		}

		lvOrderDetail.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class,
				"listcell/multi_shift_order_detail_list_cell"));
	}

	@Override
	protected void onStart() {
		// Setting the picker fires its action handler when the value changes, which runs
		// queryByData for this day.
		dpEatIn.setValue(LocalDate.parse(queryDay));
		closeOD();
	}

	@Override
	protected void onStartRepeat() {
		lbCurTime.setText(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"));
		if (CateAppManager.getInstance().isServerConnect()) {
			lbNetStatus.setText("服务器连接正常");
		} else {
			lbNetStatus.setText("服务器连接失败");
		}
		// Reloads the current mode. If neither mode is selected yet, selecting order mode fires
		// the mode listener, and that listener does the first load.
		if (rbTableModel.isSelected()) {
			initOrderListTableModel();
		} else if (rbOrderModel.isSelected()) {
			initOrderListOrderModel(false);
		} else {
			rbOrderModel.setSelected(true);
		}
		// Rebuilds the recent-order rows of the selected table, so they also follow data changes.
		if (currTableData != null) {
			initTableOrder(currTableData);
		}
	}

	@Override
	protected void onControl() {
		tableFlowManager = new BrilezoFlowCellManager<SubbranchTableData>(flowTableModel,
				"flowcell/eatin_table_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Each table cell node carries its controller as user data, and the
						// clicked item is read from it.
						EatinTableCellController controller = (EatinTableCellController) ((Node) event.getSource())
								.getUserData();
						// Only one table is marked selected at a time. The previous table is
						// cleared before the new one is marked, and the flow is redrawn with the
						// new flags.
						if (currTableData != null) {
							currTableData.setSelected(false);
						}
						currTableData = controller.getItem();
						currTableData.setSelected(true);
						tableFlowManager.setDatas(tableList);
						initTableOrder(currTableData);
					}
				});
		orderFlowManager = new BrilezoFlowCellManager<OrderInfoData>(flowOrderModel,
				"flowcell/order_model_flow_cell",
				new EventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						OrderModelCellController controller = (OrderModelCellController) ((Node) event
								.getSource()).getUserData();
						OrderInfoData order = controller.getCurOrder();
						// A cell that has no order ignores the click.
						if (order == null) {
							return;
						}
						initOrderDetail(order);
					}
				});

		modelGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue == null) {
					return;
				}
				// Visible and managed are switched together, so the hidden view takes no layout
				// space.
				gdTableModel.setVisible(newValue == rbTableModel);
				gdTableModel.setManaged(newValue == rbTableModel);
				vboxOrderModel.setVisible(newValue == rbOrderModel);
				vboxOrderModel.setManaged(newValue == rbOrderModel);
				if (newValue == rbTableModel) {
					initOrderListTableModel();
					// Table mode hides both filter groups and resets the deliver status to "%".
					// The table counts are therefore not limited by the pay-first filter.
					gdEatFirst.setVisible(false);
					gdEatFirst.setManaged(false);
					gdPayFirst.setVisible(false);
					gdPayFirst.setManaged(false);
					queryCD.setDelieverStatus("%");
				} else {
					// Re-selecting the kept pay-first toggle restores its deliver status.
					Toggle peSelected = PEgroup.getSelectedToggle();
					PEgroup.selectToggle(null);
					PEgroup.selectToggle(peSelected);
					initOrderListOrderModel(false);
					gdEatFirst.setManaged(true);
					gdPayFirst.setManaged(true);
					if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
						gdEatFirst.setVisible(true);
						gdPayFirst.setVisible(false);
					} else {
						gdEatFirst.setVisible(false);
						gdPayFirst.setVisible(true);
					}

				}
			}
		});

		// Only one of the two filter groups gets a listener, chosen by the online method read here
		// once.
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			EPGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
				@Override
				public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
					if (newValue == null) {
						return;
					}
					if (newValue == rbEPAll) {
						// The eat-first buttons map to order status codes: All gives 0, Wait-cash
						// 2, Cancel 3 and Checkouted 1.
						queryCD.setOrderStatus(0);
					} else if (newValue == rbEPWaitCash) {
						queryCD.setOrderStatus(2);
					} else if (newValue == rbEPCancel) {
						queryCD.setOrderStatus(3);
					} else if (newValue == rbEPCheckouted) {
						queryCD.setOrderStatus(1);
					}
					// A null old value means this is the first selection, made just below. That
					// pass only sets the condition, and the load comes from onStartRepeat.
					if (oldValue != null) {
						if (rbTableModel.isSelected()) {
							initOrderListTableModel();
						} else {
							initOrderListOrderModel(false);
						}
					}
				}
			});
			// Selecting All here sets the default order status on the shared condition.
			rbEPAll.setSelected(true);
		} else {
			PEgroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
				@Override
				public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
					if (newValue == null) {
						return;
					}
					if (newValue == rbPEAll) {
						// The pay-first buttons set the deliver status as a string. All uses "%",
						// and the others use 1, 7, 6, 3 or 5 as written below.
						queryCD.setDelieverStatus("%");
					} else if (newValue == rbPEWaitReceive) {
						queryCD.setDelieverStatus(String.valueOf(1));
					} else if (newValue == rbPEWaitCash) {
						queryCD.setDelieverStatus(String.valueOf(7));
					} else if (newValue == rbPECheckouted) {
						queryCD.setDelieverStatus(String.valueOf(6));
					} else if (newValue == rbPERefused) {
						queryCD.setDelieverStatus(String.valueOf(3));
					} else if (newValue == rbPECancel) {
						queryCD.setDelieverStatus(String.valueOf(5));
					}
					if (oldValue != null) {
						if (rbTableModel.isSelected()) {
							initOrderListTableModel();
						} else {
							initOrderListOrderModel(false);
						}
					}
				}
			});

			rbPEAll.setSelected(true);
		}

		// The date picker also fires this action when its value is set in code, and
		// queryTodayOrder and queryYesterdayOrder rely on that.
		dpEatIn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// The date query is posted to the FX thread.
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						queryByData();
					}
				});
			}
		});

		scDetail.setOnScroll(new EventHandler<ScrollEvent>() {
			@Override
			public void handle(ScrollEvent event) {
				// Only downward scrolling (negative delta) asks for the next page of orders.
				if (event.getDeltaY() < 0) {
					loadMoreInfoData();
				}
			}
		});

		BrilezoDataObservable<OrderInfoData> orderObservable = CateAppManager.getInstance().getCateTableManager()
				.getOrderInfoTable().getTableObservable();
		// Any change to the order info table reloads the whole screen through onStartRepeat.
		orderObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {

			@Override
			public void dataAdd(ArrayList<OrderInfoData> dataList) {
				// 刷新全部
				onStartRepeat();
			}

			@Override
			public void dataDelete(ArrayList<OrderInfoData> dataList) {
				onStartRepeat();
			}

			@Override
			public void dataUpdate(ArrayList<OrderInfoData> dataList) {
				// 刷新全部
				onStartRepeat();
			}
		});
		addObservable(orderObservable);
	}

	/**
	 * Ignores a cleared picker. LocalDate.toString gives yyyy-MM-dd, the same form the time bounds
	 * expect.
	 */
	private void queryByData() {
		if (dpEatIn.getValue() != null) {
			queryDay = dpEatIn.getValue().toString();
			if (rbTableModel.isSelected()) {
				initOrderListTableModel();
			} else {
				initOrderListOrderModel(false);
			}
		}
	}

	/**
	 * Fills gdTableOrder with one row per order returned for the table: number, id, time, amount,
	 * status and a detail button. Empty rows are padded so the grid always spans four order rows.
	 */
	protected void initTableOrder(SubbranchTableData table) {
		if (table == null) {
			return;
		}
		// Overwrites the shared condition's table id, which later queries then also carry.
		queryCD.setTableId(String.valueOf(table.getId()));
		ArrayList<OrderInfoData> tableOrderList = db.getOrderInfoTable().findTableOrderByCondition(queryCD);
		// 只显示四条
		final int orderCount = tableOrderList.size();

		// Keeps the first six children, one per column of the rows added below, and drops the rows
		// added by the previous call. The grid needs at least six children here.
		gdTableOrder.getChildren().remove(6, gdTableOrder.getChildren().size());
		for (final OrderInfoData orderInfoData : tableOrderList) {
			// Grid row 0 is taken by the kept children, so the first order goes to row 1.
			int rowIndex = tableOrderList.indexOf(orderInfoData) + 1;
			Label lb1 = new Label(String.valueOf(rowIndex));
			Label lb2 = new Label(String.valueOf(orderInfoData.getId()));
			Label lb3 = new Label(BrilezoUtilsDateTime.date2String(orderInfoData.getCreateTime()));
			BigDecimal amount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			// A settled order (trade id set and not re-checked-out) shows its trade's income
			// amount, or zero if the trade row is missing. Otherwise it shows the order's own
			// total price.
			if (orderInfoData.getTradeId() != 0 && orderInfoData.getIsReCheckout() != CateTableData.TRUE) {
				OrderTradeData trade = db.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
				if (trade != null) {
					amount = trade.getIncomeAmount();
				}
			} else {
				amount = orderInfoData.getAllTruePrice();
			}
			Label lb4 = new Label(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
			String status = "";
			// Eat-first shows only pending or finished. Pay-first labels deliver status 2 or 4 by
			// trade state; other statuses index ORDER_STATUS at status minus 1, so status 3 reads
			// entry 2.
			if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				status = orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() == CateTableData.TRUE ? "待完成" : "已完成";
			} else {
				if (orderInfoData.getDeliverStatus() == 2 || orderInfoData.getDeliverStatus() == 4) {
					status = orderInfoData.getTradeId() == 0 || orderInfoData.getIsReCheckout() == CateTableData.TRUE ? "待收银" : "已收银";
				} else {
					status = ApplicationConfig.ORDER_STATUS[orderInfoData.getDeliverStatus() - 1];
				}
			}
			Label lb5 = new Label(status);
			Button btnCheckDetail = new Button("查看详情");
			btnCheckDetail.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					initOrderDetail(orderInfoData);
				}
			});

			lb1.getStyleClass().add("gd-label-small");
			lb2.getStyleClass().add("gd-label-big");
			lb3.getStyleClass().add("gd-label-mid");
			lb4.getStyleClass().add("gd-label-small");
			lb5.getStyleClass().add("gd-label-small");
			btnCheckDetail.getStyleClass().add("gd-button-blue");
			btnCheckDetail.getStyleClass().add("gd-button-blue:hover");

			gdTableOrder.add(lb1, 0, rowIndex);
			gdTableOrder.add(lb2, 1, rowIndex);
			gdTableOrder.add(lb3, 2, rowIndex);
			gdTableOrder.add(lb4, 3, rowIndex);
			gdTableOrder.add(lb5, 4, rowIndex);
			gdTableOrder.add(btnCheckDetail, 5, rowIndex);
		}

		if (orderCount < 4) {
			Label lbEmpty = new Label(orderCount == 0 ? "没有订单" : "");
			lbEmpty.getStyleClass().add("gd-label-mid");
			// Fills the remaining order rows with one label spanning all six columns. With one
			// order it starts at row 2 and spans 3 rows; with none it spans rows 1 to 4 and reads
			// "没有订单".
			gdTableOrder.add(lbEmpty, 0, 1 + orderCount, 6, 4 - orderCount);
		}

	}

	/**
	 * Called on each downward scroll. It starts a page load only when more data may exist and no
	 * load is running; otherwise, once the data is exhausted, it shows a toast.
	 */
	private void loadMoreInfoData() {
		if (canLoadMore) {
			if (isLoading) {
				return;
			}
			isLoading = true;
			initOrderListOrderModel(true);
		} else {
			CateDialogHelper.getInstance().showToastDialog("没有更多数据了", 1);
		}
	}

	/**
	 * Runs the query on a cached worker thread and applies the result on the FX thread. A
	 * load-more appends older orders to orderInfoList; a full reload replaces the list and
	 * recomputes the statistics.
	 */
	protected void initOrderListOrderModel(final boolean isLoadMore) {
		closeOD();
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
				if (isLoadMore) {
					cateApp.showLoadingDialog("加载更多...");
					// Moves the end bound to the oldest loaded order's creation time, keeping the
					// start time, so the next page continues from there. With an empty list the
					// previous end time is kept.
					if (orderInfoList.size() > 0) {
						String endTime = orderInfoList.get(orderInfoList.size() - 1).getCreateTime().toString();
						queryCD.setEndTime(endTime);
					}
				} else {
					queryCD.setStartTime(String.format("%s 00:00:00", queryDay));
					queryCD.setEndTime(String.format("%s 23:59:59", queryDay));

					// The statistics end time follows only a full reload, so paging does not
					// change the totals.
					queryCD.setStatisticEndTime(queryCD.getEndTime());
				}
				queryCD.setStaffAccountData(cateSM.getCurStaffAccountData());
				final ArrayList<OrderInfoData> addList = cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1
						? db.getOrderInfoTable().findMultiShifOrderByConditionEP(queryCD)
						: db.getOrderInfoTable().findMultiShifOrderByConditionPE(queryCD);

				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if (isLoadMore) {
							// An empty page marks the end of the data, and every later scroll only
							// shows the "no more data" toast.
							if (addList.size() == 0) {
								canLoadMore = false;
							}
							orderInfoList.addAll(addList);
						} else {
							canLoadMore = true;
							orderInfoList.clear();
							orderInfoList.addAll(addList);
						}
						orderFlowManager.setDatas(orderInfoList);
						// The loading dialog is closed here for both paths, and isLoading is
						// released last.
						cateApp.closeLoadingDialogOnUIThread();
						isLoading = false;
					}
				});
				// Statistics are queried on this worker thread, and initStatiscData posts its
				// label update separately.
				if (!isLoadMore) {
					initStatiscData();
				}
			}
		});
	}

	/**
	 * Rebuilds the table flow for queryDay. The time range is set now, and the per-table counts
	 * are read inside runLater on the FX thread.
	 */
	protected void initOrderListTableModel() {
		closeOD();
		queryCD.setStartTime(String.format("%s 00:00:00", queryDay));
		queryCD.setEndTime(String.format("%s 23:59:59", queryDay));

		queryCD.setStatisticEndTime(queryCD.getEndTime());
		queryCD.setStaffAccountData(cateSM.getCurStaffAccountData());

		// Cleared at once, and refilled only when the posted task runs.
		tableList.clear();

		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				// For each table, the shared condition's table id is set before its wait-deal
				// count and total count are read. After the loop it holds the last table's id.
				for (SubbranchTableData table : cateSM.getSubbranchTableDataMap().values()) {
					queryCD.setTableId(String.valueOf(table.getId()));
					if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
						table.setWaitDealCount(
								db.getOrderInfoTable().findWaitDealCountByConditionEP(queryCD));
						table.setOrderCount(
								db.getOrderInfoTable().findAllCountByConditionEP(queryCD));
					} else {
						table.setWaitDealCount(
								db.getOrderInfoTable().findWaitDealCountByConditionPE(queryCD));
						table.setOrderCount(
								db.getOrderInfoTable().findAllCountByConditionPE(queryCD));
					}
					tableList.add(table);
				}

				tableFlowManager.setDatas(tableList);
				// Runs on the FX thread here, so its own runLater just queues the label update.
				initStatiscData();
			}
		});
	}

	/**
	 * Computes totals with the current shared condition on the calling thread, then posts the four
	 * summary labels to the FX thread.
	 */
	protected void initStatiscData() {
		statisticalData = cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1
				? db.getOrderInfoTable().statisticAllOrderByDurationEP(queryCD)
				: db.getOrderInfoTable().statisticAllOrderByDurationPE(queryCD);
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				lbOrderCount.setText(String.format("订单数量：%s 条", statisticalData.getCount()));
				lbOrderAmount.setText(String.format("订单金额：￥%s", statisticalData.getOrderTotal()));
				lbCouponAmount.setText(String.format("优惠总额：￥%s", statisticalData.getCouponTotal()));
				lbReceiveAmount.setText(String.format("实收总额：￥%s", statisticalData.getTradeTotal()));
			}
		});
	}

	/**
	 * Replaces the list views with the detail panel and loads the order's items. The trade grid is
	 * filled only for a settled order whose trade row exists; otherwise it is hidden and its
	 * labels are left as they were.
	 */
	public void initOrderDetail(OrderInfoData order) {
		if (order == null) {
			CateDialogHelper.getInstance().showToastDialog("没有查询到订单", 2);
			return;
		}
		gdTableModel.setVisible(false);
		vboxOrderModel.setVisible(false);
		gdOrderDetail.setVisible(true);
		ArrayList<OrderDetailData> dataList = db.getOrderDetailTable().findDataListByOrderId(order.getId());
		lvOrderDetail.getItems().clear();
		lvOrderDetail.getItems().addAll(dataList);

		if (order.getTradeId() == 0 || order.getIsReCheckout() == CateTableData.TRUE) {
			gdTradeDetail.setManaged(false);
			gdTradeDetail.setVisible(false);
			return;
		}
		OrderTradeData tradeData = db.getOrderTradeTable().findDataById(order.getTradeId());
		if (tradeData == null) {
			gdTradeDetail.setManaged(false);
			gdTradeDetail.setVisible(false);
			return;
		}
		gdTradeDetail.setManaged(true);
		gdTradeDetail.setVisible(true);

		final String fmtRMB = "￥%s";

		lbTableName.setText(order.getTableName());
		lbTradeId.setText(String.valueOf(order.getTradeId()));
		lbCheckoutTime.setText(BrilezoUtilsDateTime.date2String(tradeData.getCreateTime()));
		lbProductCount.setText(String.valueOf(order.getProductCount()));
		// Time from order creation to trade creation. Over 86400000 ms it is shown as text;
		// otherwise 3725000 ms becomes 3725 s, shown as 1 hour, 2 minutes, 5 seconds.
		long duration = tradeData.getCreateTime().getTime() - order.getCreateTime().getTime();
		final String durationStr;
		if (duration > 86400000) {
			durationStr = "大于24小时";
		} else {
			duration = duration / 1000;
			int hour = (int) (duration / 3600);
			int min = (int) (duration % 3600 / 60);
			int sec = (int) (duration % 3600 % 60);
			durationStr = String.format("%s小时%s分钟%s秒", hour, min, sec);
		}
		lbDuration.setText(durationStr);
		lbPeopleCount.setText(String.valueOf(order.getPeopleCount()));
		lbServiceCharge.setText(String.format(fmtRMB,
				BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getServerAmount())));
		// 实收金额/人数
		if (order.getPeopleCount() > 0) {
			lbCustomerPrice.setText(String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData
					.getIncomeAmount()
					.divide(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(order.getPeopleCount()).trim()), 2, 4))));
		} else {
			lbCustomerPrice.setText(String.format(fmtRMB, "0.00"));
		}

		lbRemark.setText(order.getRemark());
		lbOrderNumber.setText(String.valueOf(order.getId()));
		lbOrderTime.setText(BrilezoUtilsDateTime.date2String(order.getCreateTime()));
		// 账单
		lbODOrderAmount.setText(
				String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getProductRealAmount())));
		lbODCouponAmount.setText(String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(
				tradeData.getOrderCouponAmount().add(tradeData.getOrderDiscountAmount()))));
		lbShouldAmount
				.setText(String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getPayableAmount())));
		lbEndZeroAmount
				.setText(String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getOrderZeroAmount())));
		lbIncomeAmount.setText(
				String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getIncomeAmount())));
		lbChangeAmount.setText(
				String.format(fmtRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(tradeData.getChangeAmount())));
		String typeList = tradeData.getPayTypeList();
		if (!typeList.isEmpty()) {
			StringBuilder stringBuilder = new StringBuilder();
			// Maps each comma-separated pay type code to its name and skips names already in the
			// text. Codes a,a,b with names X and Y give "X,Y" once the trailing comma is removed.
			for (String type : typeList.split(",")) {
				String payName = db.getPayModelTable().getPayName(type);
				if (!stringBuilder.toString().contains(payName)) {
					stringBuilder.append(payName + ",");
				}
			}
			stringBuilder.trimToSize();
			if (stringBuilder.length() > 1)
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			lbPaymethod.setText(stringBuilder.toString());
		} else {
			lbPaymethod.setText("——");
		}
	}

	@FXML
	public void queryTodayOrder() {
		queryDay = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
		// If the picker already holds today, setting the same value would not fire its action, so
		// the query runs directly. Otherwise setValue fires the action.
		if (dpEatIn.getValue().isEqual(LocalDate.parse(queryDay))) {
			queryByData();
		} else {
			dpEatIn.setValue(LocalDate.parse(queryDay));
		}

	}

	@FXML
	public void queryYesterdayOrder() {
		// Yesterday is the current time minus 86400000 ms (one day), formatted as yyyy-MM-dd.
		queryDay = BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() - 86400000,
				"yyyy-MM-dd");
		if (dpEatIn.getValue().isEqual(LocalDate.parse(queryDay))) {
			queryByData();
		} else {
			dpEatIn.setValue(LocalDate.parse(queryDay));
		}
	}

	@FXML
	public void queryOrder() {
		// Opens the text input dialog, then configures it with mode 1, this pane's name, a title
		// and a hint.
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTextController.PANE_NAME).show();
		getController(InputTextController.class).setInputText(1, PANE_NAME, "订单搜索", "输入订单号");
	}

	public void orderSearch(String orderId) {
		// Rejects ids longer than 19 characters; shorter ids are looked up as given. An unknown id
		// reaches initOrderDetail as null, which shows the "not found" toast.
		if (orderId.length() > 19) {
			CateDialogHelper.getInstance().showToastDialog("请输入19位数字的订单号", 2);
			return;
		}
		initOrderDetail(db.getOrderInfoTable().findDataById(orderId));
	}

	@FXML
	public void onCheckUpdate() {
		UpdateManager.getInstance().checkUpdate(CateXmlConfig.getLauncher().getString("appType", ""), true);
	}

	@FXML
	public void onMT() {
		CateDialogHelper.getInstance().loadDialogDataUrl(WebViewDialogController.PANE_NAME).show();

	}

	@FXML
	public void onEatSetting() {
		closeOD();
		// Online methods 1, 2 and 3 each open their own settings pane. Any other value only closes
		// the detail panel.
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			cateApp.initRootPaneByFxmlName(EatFirstSettingPaneNewController.PANE_NAME);
		} else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
			cateApp.initRootPaneByFxmlName(EatInSettingPaneNewController.PANE_NAME);
		} else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 3) {
			cateApp.initRootPaneByFxmlName(FastFoodSettingPaneController.PANE_NAME);
		}
	}

	@FXML
	public void onTakeoutSetting() {
		closeOD();
		cateApp.initRootPaneByFxmlName(TakeoutSettingController.PANE_NAME);
	}

	@FXML
	public void onSelfSetting() {
		closeOD();
		cateApp.initRootPaneByFxmlName(SelftakeSettingController.PANE_NAME);
	}

	@FXML
	public void onPrintSetting() {
		closeOD();
		// Flags the printer pane to check printers, but only when its controller already exists,
		// and does this before switching to it.
		if (getController(PrinterSettingController.class) != null) {
			getController(PrinterSettingController.class).setNeedCheckPrinter(true);
		}
		CateAppManager.getInstance().initRootPaneByFxmlName(PrinterSettingController.PANE_NAME);
	}

	@FXML
	public void onProductManage() {
		closeOD();
		CateAppManager.getInstance().initRootPaneByFxmlName("setting/product_manage_new");
	}

	@FXML
	public void moreTableOrder() {
		// Needs a table picked in table mode. The dialog is shown first, then filled with every
		// order the shared condition finds for that table.
		if (currTableData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择餐桌", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(MoreTableOrderController.PANE_NAME).show();
		queryCD.setTableId(String.valueOf(currTableData.getId()));
		ArrayList<OrderInfoData> tableOrderList = db.getOrderInfoTable().findAllTableOrderByCondition(queryCD);
		getController(MoreTableOrderController.class).setOrderData(currTableData.getTableName(), tableOrderList);

	}

	@FXML
	public void onUpdateData() {
		CateAppManager.getInstance().initRootPaneByFxmlName(UpdateSettingController.PANE_NAME);
	}

	@FXML
	public void closeOD() {
		gdOrderDetail.setVisible(false);
		if (rbOrderModel.isSelected()) {
			vboxOrderModel.setVisible(true);
		} else {
			gdTableModel.setVisible(true);
		}
	}
}
