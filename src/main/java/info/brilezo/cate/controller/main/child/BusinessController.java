/*
 * Drives the business screen, which lists order trades under one of four exclusive filters: the
 * current shift, today, a chosen table, or an order-number search. Each filter gathers rows on a
 * cached worker thread, attaches their orders and details, and then replaces the contents of the
 * shared observable list on the JavaFX thread. Selecting a trade fills a detail panel with
 * amounts, coupons, a payment breakdown, timing and the priciest and cheapest items. The screen
 * can also reprint a checkout or re-open a settled eat-in trade. State shared across these paths
 * is the query condition, the selected trade and the paging flags; onStart selects the shift
 * toggle, which, with the toggle listener from onControl registered, triggers the first load.
 */
package info.brilezo.cate.controller.main.child;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.ChoosePrinterDeviceController;
import info.brilezo.cate.controller.dialog.ChooseTableController;
import info.brilezo.cate.controller.dialog.InputTextController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.data.TradeQueryCondition;
import info.brilezo.cate.model.table.CouponsData;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchTableData;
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
import java.util.Map;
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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Registers under PANE_NAME through the base constructor; the lifecycle hooks onCreate, onControl,
 * onStart and onStartRepeat below are overrides of that base.
 */
public class BusinessController extends BrilezoController {

	/**
	 * Besides naming the pane, it is handed to the input-text dialog as the caller when the search
	 * toggle is chosen.
	 */
	public static String PANE_NAME = "main/child/business_control";

	/**
	 * Filled in onCreate from the application resource bundle and used for the title format
	 * strings and several toast texts.
	 */
	private ResourceBundle rb;
	@FXML
	private ToggleButton togglebuttonEatInOnDutyOrder;
	@FXML
	private ToggleButton togglebuttonEatInTodayOrder;
	@FXML
	private ToggleButton tbTable;
	@FXML
	private ToggleButton togglebuttonEatInOrderSearch;

	@FXML
	private Label labelDate;

	@FXML
	private ListView<OrderTradeData> listviewEatInTrade;

	@FXML
	private ListView<OrderInfoData> listviewEatOrder;

	@FXML
	private DatePicker dpEatIn;

	/**
	 * Set true by loadMoreTradeData before a paged load and set back to false only at the end of
	 * the FX-thread callback in initTradeList, so a burst of scroll events starts at most one load
	 * at a time.
	 */
	private boolean isLoading = false;
	/**
	 * Set to false when a load-more returns zero rows, and set back to true by every full reload,
	 * so a filter change re-enables paging.
	 */
	private boolean canLoadMore = true;
	@FXML
	private Label lbEatOrderCount;
	@FXML
	private Label lbEatOrderAmount;
	@FXML
	private Label lbEatTradeAmount;
	/**
	 * The three formats are filled by String.format with the statistic count, order total and
	 * trade total, in that order.
	 */
	private String fmtEatOrderCount;
	private String fmtEatOrderAmount;
	private String fmtTradeAmount;
	@FXML
	private Label lbTotalAmount;

	@FXML
	private Label lbIncomeAmount;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbChangeAmount;
	@FXML
	private Label lbPayableAmount;
	@FXML
	private Label lbGuestUnit;
	@FXML
	private Label lbZeroAmount;
	@FXML
	private Label lbDiscountAmount;
	@FXML
	private Label lbGiftAmount;
	@FXML
	private Label lbFreeAmount;
	@FXML
	private Label lbServerAmount;
	@FXML
	private Label lbOrderMethod;
	@FXML
	private Label lbReCheckoutTimce;
	@FXML
	private Label lbPreReCheckoutAmount;
	@FXML
	private Label lbAfterRecheckoutAMount;
	@FXML
	private Label lbStartTime;
	@FXML
	private Label lbCheckoutTime;
	@FXML
	private Label lbDurantion;
	@FXML
	private Label lbProductCount;
	@FXML
	private Label lbPeopleCount;
	@FXML
	private Label lbMostProduct;
	@FXML
	private Label lbMostAmount;
	@FXML
	private Label lbLeastProduct;
	@FXML
	private Label lbLeastAmount;

	@FXML
	private Label lbOrderTimes;

	@FXML
	private Label lbRealCouponAmount;
	@FXML
	private GridPane gdPayMethod;

	/**
	 * Bound to listviewEatInTrade once, in onCreate. Every later update clears it and adds rows
	 * rather than replacing it, so the binding stays in place.
	 */
	private ObservableList<info.brilezo.cate.model.table.OrderTradeData> orderTradeObList;
	/**
	 * Rebuilt on each selection and set as the items of listviewEatOrder.
	 */
	private ObservableList<info.brilezo.cate.model.table.OrderInfoData> orderInfoObList;

	private CateSerializableManager cateSM;
	private CateAppManager cateApp;

	private CateDatabaseManager cateTable;

	/**
	 * Follows the trade list selection and is null when nothing is selected. Both printAgain and
	 * reCheckout act on it.
	 */
	private OrderTradeData selectedTradeData;
	private TradeQueryCondition queryCD;
	private ToggleGroup group;
	/**
	 * Written on a worker thread and read later inside Platform.runLater when the title labels are
	 * filled.
	 */
	private StatisticalData statisticalData;

	@FXML
	private VBox vboxEatInleft;
	@FXML
	private Label lbTableTips;
	/**
	 * Remembers the last table picked in the table dialog, so that a full reload while tbTable is
	 * selected lists that table's trades. While it is still null, the reload falls back to the
	 * date condition.
	 */
	private String chosenTableName;

	public BusinessController() {
		super(PANE_NAME);
	}

	/**
	 * Only the trade list is bound here; the order list gets a fresh ObservableList whenever a
	 * trade is selected.
	 */
	@Override
	protected void onCreate() {
		// One query condition is shared by every filter, load-more and the summary. The on-duty
		// reload starts from a fresh condition; other paths overwrite only the fields they set,
		// so other fields keep their last values.
		queryCD = new TradeQueryCondition();
		cateSM = CateSerializableManager.getInstance();
		cateApp = CateAppManager.getInstance();
		cateTable = cateApp.getCateTableManager();
		rb = cateApp.getResourceBundle();
		fmtEatOrderCount = rb.getString("label_eat_in_order_num");
		fmtEatOrderAmount = rb.getString("label_eat_in_order_money");
		fmtTradeAmount = rb.getString("label_eat_in_order_flow_amount");

		// Putting the four toggles in one group makes them mutually exclusive. The group listener
		// in onControl then re-selects the old toggle when the current one is clicked off, so one
		// filter is always active.
		group = new ToggleGroup();

		togglebuttonEatInOnDutyOrder.setToggleGroup(group);
		togglebuttonEatInTodayOrder.setToggleGroup(group);
		tbTable.setToggleGroup(group);
		togglebuttonEatInOrderSearch.setToggleGroup(group);

		// Each list renders its rows through the FXML cell layout named in its factory.
		listviewEatInTrade.setCellFactory(BrilezoListCell.forListView(OrderTradeData.class, "listcell/order_trade_list_cell"));

		listviewEatOrder.setCellFactory(BrilezoListCell.forListView(OrderInfoData.class, "listcell/business_order_info_list_cell"));

		orderTradeObList = FXCollections.observableArrayList();
		listviewEatInTrade.setItems(orderTradeObList);

	}

	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Runs on each repeat start, so the date label shows the current date every time the pane
		// is shown again.
		labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());
	}

	@Override
	protected void onStart() {
		// Selecting this toggle is what fires the group listener, which runs the shift-based
		// initTradeList(false) as the first load.
		togglebuttonEatInOnDutyOrder.setSelected(true);
	
	}

	@Override
	protected void onControl() {

		// 添加列表滚动监听事件
		listviewEatInTrade.setOnScroll(new EventHandler<ScrollEvent>() {
			@Override
			public void handle(ScrollEvent event) {

				// Only scrolling down (negative deltaY) asks for another page. Repeated events are
				// absorbed by the isLoading and canLoadMore checks in loadMoreTradeData.
				if (event.getDeltaY() < 0) {
					loadMoreTradeData();
				}
			}
		});
		// 添加数据刷新监听器
		BrilezoDataObservable<OrderTradeData> orderTradeObservable = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().getTableObservable();

		// Any add, update or delete on the trade table triggers a full reload under the current
		// filter. A re-checkout saved through that table therefore refreshes this list without
		// extra calls.
		orderTradeObservable.addObserver(new BrilezoDataObserver<OrderTradeData>() {
			@Override
			public void dataUpdate(ArrayList<OrderTradeData> tradeDataList) {
				initTradeList(false);
			}

			@Override
			public void dataDelete(ArrayList<OrderTradeData> tradeDataList) {
				initTradeList(false);
			}

			@Override
			public void dataAdd(ArrayList<OrderTradeData> tradeDataList) {
				initTradeList(false);
			}
		});
		// Hands the observable to the base controller together with the observer attached above.
		addObservable(orderTradeObservable);
		// 事件监听
		dpEatIn.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {

				// The handler can fire with a null value, so the query only runs when a date is
				// actually picked.
				if (dpEatIn.getValue() != null) {
					BrilezoThreadManager.getInstance().executeCached(new Runnable() {

						@Override
						public void run() {

							String selectTime = dpEatIn.getValue().toString();
							// Picking a date clears the shift filter and spans the whole day, from
							// "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59". The statistic end
							// time is copied as well, so the summary from initTitleData covers the
							// same day. The active toggle does not change.
							queryCD.setWorkRecordId("");
							queryCD.setStartTime(String.format("%s%s", selectTime, " 00:00:00"));
							queryCD.setEndTime(String.format("%s%s", selectTime, " 23:59:59"));
							queryCD.setStatisticEndTime(queryCD.getEndTime());
							ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findBusinessOrderTradeDatas(queryCD);

							statisticsTradeOrderDetail(dataList);
							Platform.runLater(new Runnable() {
								@Override
								public void run() {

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

		listviewEatInTrade.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<OrderTradeData>() {

			@Override
			public void changed(ObservableValue<? extends OrderTradeData> observable, OrderTradeData oldValue, OrderTradeData newValue) {
				// The value becomes null whenever the list is cleared during a reload, and
				// selectedTradeData is reset with it.
				if (newValue != null) {
					selectedTradeData = newValue;
					initCurrOrderTradeData();
				} else {
					selectedTradeData = null;
				}

			}
		});

		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null new value means the selected toggle was clicked again and deselected; the
				// else branch at the end re-selects it.
				if (newValue != null) {
					// The table caption is hidden and unmanaged for every filter, so it takes no
					// layout space until a table is chosen.
					lbTableTips.setManaged(false);
					lbTableTips.setVisible(false);

					if (newValue == togglebuttonEatInOrderSearch) {
						dpEatIn.setPromptText("");
						// Search only opens the input dialog here. Rows are loaded by the public
						// orderSearch with the text entered.
						CateDialogHelper.getInstance().loadDialogDataUrl(InputTextController.PANE_NAME).show();
						BrilezoController.getController(InputTextController.class).setInputText(1, PANE_NAME, CateAppManager.getInstance().getResourceBundle().getString("order_search"), CateAppManager.getInstance().getResourceBundle().getString("meesage_input_order_no"));
					} else {
						if (newValue == tbTable) {
							CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
							BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {

								@Override
								public void onListening(SubbranchTableData tableData) {
									// A null table from the dialog leaves the list and labels as
									// they were.
									if (tableData != null) {
										// Stored so that later full reloads, such as those
										// triggered by the table observer, keep showing this
										// table.
										chosenTableName = tableData.getTableName();
										ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findDatasByTableName(tableData.getTableName());

										statisticsTradeOrderDetail(dataList);

										Platform.runLater(new Runnable() {
											@Override
											public void run() {
												lbTableTips.setText(String.format("【%s】餐台全部订单如下：", tableData.getTableName()));
												lbTableTips.setManaged(true);
												lbTableTips.setVisible(true);
												orderTradeObList.clear();
												orderTradeObList.addAll(dataList);
												// The table totals are fetched inside the first
												// runLater block, and a second runLater then writes
												// them to the three title labels.
												statisticalData = cateTable.getOrderTradeTable().statisticBusinessTradeTotalByTable(tableData.getTableName());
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

								}
							});
						} else {
							// The shift and today filters go through the shared reload, which
							// rebuilds queryCD for the selected toggle.
							initTradeList(false);
						}
					}
				} else {
					// Re-selecting the previous toggle keeps one filter always active; it fires
					// this listener again with a non-null value.
					oldValue.setSelected(true);
				}
			}
		});
	}

	/**
	 * Matches trades by id text through findDataListLikeId on a worker thread, then swaps in the
	 * rows on the FX thread. An empty result shows a toast and leaves the title labels unchanged.
	 * Otherwise the summary is recomputed from the shared queryCD, not from the search text.
	 */
	public void orderSearch(String tradeId) {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {

			@Override
			public void run() {

				ArrayList<OrderTradeData> dataList = cateTable.getOrderTradeTable().findDataListLikeId(tradeId);

				statisticsTradeOrderDetail(dataList);

				Platform.runLater(new Runnable() {
					@Override
					public void run() {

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
	 * 多线程加载更多
	 */
	private void loadMoreTradeData() {
		// Paging follows the date and shift condition, so it does not apply to table or search
		// results.
		if (tbTable.isSelected() || togglebuttonEatInOrderSearch.isSelected()) {
			return;
		}
		// When the last page came back empty, a toast is shown instead. While a page is in flight,
		// further requests return at once.
		if (canLoadMore) {
			if (isLoading) {
				return;
			} else {
				isLoading = true;
			}
			initTradeList(true);
		} else {
			CateDialogHelper.getInstance().showToastDialog("没有更多数据了", 1);
		}
	}

	/**
	 * With false, the method rebuilds the condition for the active toggle and replaces the list.
	 * With true, it moves the end time back to the last row shown and appends. The query and the
	 * order/detail attachment run on a worker thread, and the list and labels are updated in
	 * Platform.runLater.
	 */
	protected void initTradeList(boolean isLoadMore) {
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {

			@Override
			public void run() {
				if (isLoadMore) {
					cateApp.showLoadingDialog("加载更多...");

					// Paging moves the end time to the createTime of the last row shown, so the
					// next query ends where the current page stops. On an empty list the end time
					// is left unchanged.
					if (listviewEatInTrade.getItems().size() > 0) {
						String endTime = listviewEatInTrade.getItems().get(listviewEatInTrade.getItems().size() - 1).getCreateTime().toString();
						queryCD.setEndTime(endTime);
					}
				} else {
					if (togglebuttonEatInOnDutyOrder.isSelected()) {
						// The shift filter starts from a new condition. A work record id of 0
						// becomes "", which sets no shift. The end time is now plus 1800000 ms (30
						// minutes), so an 12:00:00 load ends at 12:30:00; no start time is set.
						queryCD = new TradeQueryCondition();
						queryCD.setWorkRecordId(cateSM.getWorkRecordDataId() == 0 ? "" : String.valueOf(cateSM.getWorkRecordDataId()));
						queryCD.setEndTime(BrilezoUtilsDateTime.date2String((BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1800000), "yyyy-MM-dd HH:mm:ss"));
						queryCD.setStatisticEndTime(queryCD.getEndTime());

					} else if (togglebuttonEatInTodayOrder.isSelected()) {
						// Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…". substring(11) is
						// everything after the date, and replace swaps it for a fixed time, so "…
						// 14:05:09.123" becomes "… 00:00:00" and "… 23:59:59".
						String todayTime = BrilezoUtilsDateTime.getCurrentTimestamp().toString();
						queryCD.setStartTime(todayTime.replace(todayTime.substring(11), "00:00:00"));
						queryCD.setEndTime(todayTime.replace(todayTime.substring(11), "23:59:59"));
						queryCD.setWorkRecordId("");
						queryCD.setStatisticEndTime(queryCD.getEndTime());
					} else if (tbTable.isSelected()) {
						// For the table filter, the condition is set to yesterday: now minus 86400000
						// ms (24 h), cut to 00:00:00–23:59:59. Once a table is chosen, that table's
						// trades are listed instead.
						String yesTime = BrilezoUtilsDateTime.date2String((BrilezoUtilsDateTime.getCurrentTimestamp().getTime() - 86400000), "yyyy-MM-dd HH:mm:ss");
						queryCD.setStartTime(yesTime.replace(yesTime.substring(11), "00:00:00"));
						queryCD.setEndTime(yesTime.replace(yesTime.substring(11), "23:59:59"));
						queryCD.setWorkRecordId("");
						queryCD.setStatisticEndTime(queryCD.getEndTime());
					}

				}
				// The table query applies only to a full reload with tbTable selected and a
				// remembered table. Paging and every other filter use queryCD.
				final String tableName = !isLoadMore && tbTable.isSelected() ? chosenTableName : null;
				ArrayList<OrderTradeData> dataList = tableName != null ? cateTable.getOrderTradeTable().findDatasByTableName(tableName) : cateTable.getOrderTradeTable().findBusinessOrderTradeDatas(queryCD);
				// The table totals are computed here, on the worker thread, so that the FX block
				// below only sets label text.
				final StatisticalData tableStatistical = tableName != null ? cateTable.getOrderTradeTable().statisticBusinessTradeTotalByTable(tableName) : null;

				// Attaches the orders and detail trees to each trade before the rows reach the
				// list cells.
				statisticsTradeOrderDetail(dataList);

				Platform.runLater(new Runnable() {
					@Override
					public void run() {

						// An empty page turns paging off until the next full reload. A non-empty
						// page is appended to the rows already shown.
						if (isLoadMore) {
							if (dataList.size() == 0) {
								canLoadMore = false;
							}
							orderTradeObList.addAll(dataList);

						} else {
							// A full reload re-enables paging and replaces the rows. The title
							// then uses either the queryCD summary or the table totals fetched
							// above.
							canLoadMore = true;
							orderTradeObList.clear();
							orderTradeObList.addAll(dataList);
							if (tableName == null) {
								initTitleData();
							} else if (tableStatistical != null) {
								lbEatOrderCount.setText(String.format(fmtEatOrderCount, tableStatistical.getCount()));
								lbEatOrderAmount.setText(String.format(fmtEatOrderAmount, tableStatistical.getOrderTotal()));
								lbEatTradeAmount.setText(String.format(fmtTradeAmount, tableStatistical.getTradeTotal()));
							}
						}
						// Runs for both modes, although the loading dialog is opened only for
						// load-more.
						cateApp.closeLoadingDialogOnUIThread();

						// Cleared last, after the rows are in the list, so the next scroll page
						// reads the new last row.
						isLoading = false;

					}
				});
			}
		});
	}

	/**
	 * 初始化当前点击order_trade 所对应的order_info_data
	 */
	protected void initCurrOrderTradeData() {

		// Runs on the FX thread from the selection listener and queries the tables synchronously.
		// Each order's detail tree is built before the list is shown.
		orderInfoObList = FXCollections.observableArrayList(cateTable.getOrderInfoTable().findDataListByTradeId(selectedTradeData.getId()));

		for (OrderInfoData orderInfoData : orderInfoObList) {
			getCurrOrderDetail(orderInfoData);
		}

		listviewEatOrder.setItems(orderInfoObList);

		// 更新当前的订单金额数据

		if (selectedTradeData != null) {
			// A single order for the trade supplies the order-level figures below: coupon card
			// info, re-checkout data, times, counts and the price extremes. When it is null, those
			// fields show blanks or zero.
			OrderInfoData order = cateTable.getOrderInfoTable().findDataByTradeId(selectedTradeData.getId());
			// 各项金额统计
			// 总金额
			lbTotalAmount.setText(String.format("订单金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getProductRealAmount())));
			 
			// Coupon type 2 moves the trade's privilege out of the coupon line and into the free
			// line below. For example, type 2 with privilege 30 shows a coupon of 0.00 and a free
			// amount of 30.00.
			if (selectedTradeData.getOrderCouponType() != 2) {
				lbCouponAmount.setText(String.format("优惠金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount())));
			} else {
				lbCouponAmount.setText("优惠金额：0.00元");
			}

			// The discount line appears only when the amount is above zero, and the rate is shown
			// times ten with one decimal, so a rate of 0.85 shows as 8.5.
			if (selectedTradeData.getOrderDiscountAmount().compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
				lbDiscountAmount.setText(String.format("折扣金额：%s元(%s折)", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderDiscountAmount()), BrilezoUtilsBigDecimal.bigDecimal2String_1((selectedTradeData.getOrderDiscount()).multiply(BrilezoUtilsBigDecimal.getBigDecimal("10")))));
			} else {
				lbDiscountAmount.setText("折扣金额：0.00元");
			}

			// Sums baseCoupon over every detail of coupon type 2 across all the trade's orders.
			BigDecimal giftAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			for (OrderInfoData orderInfoData : cateTable.getOrderInfoTable().findDataListByTradeId(selectedTradeData.getId())) {
				for (OrderDetailData detail : cateTable.getOrderDetailTable().findDataListByOrderId(orderInfoData.getId())) {
					if (detail.getCouponType() == 2)
						giftAmount = giftAmount.add(detail.getBaseCoupon());
				}
			}
			lbGiftAmount.setText(String.format("赠送金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(giftAmount)));

			// The zero amount is negated for display, so a stored 0.40 shows as -0.40.
			lbZeroAmount.setText(String.format("损益金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO.subtract(selectedTradeData.getOrderZeroAmount()))));
			BigDecimal freeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			if (selectedTradeData.getOrderCouponType() == 2) {
				freeAmount = selectedTradeData.getPrivilege();
			}
			lbFreeAmount.setText(String.format("免单金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(freeAmount)));
			lbServerAmount.setText(String.format("服务费：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getServerAmount())));

			BigDecimal coupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
			if (order != null) {
				// The coupon figure is the order's true price times one minus the product of all
				// discounts, plus every coupon amount, plus the base price of each gift product,
				// including deleted ones. Example: discounts 0.9 and 0.8 give 0.72, so on 100 that
				// is 28; a 10 coupon and a 5 gift make 43.
				CouponsData couponsData = JSON.parseObject(order.getCouponCardInfo(), CouponsData.class);
				if (couponsData != null) {
					BigDecimal realDiscout = BrilezoUtilsBigDecimal.getBigDecimal("1");
					for (BigDecimal discount : couponsData.getDiscountList()) {
						realDiscout = realDiscout.multiply(discount);
					}

					coupon = coupon.add(order.getAllTruePrice().multiply(BrilezoUtilsBigDecimal.getBigDecimal("1").subtract(realDiscout)));

					for (BigDecimal privilege : couponsData.getCouponList()) {
						coupon = coupon.add(privilege);
					}
					for (Long id : couponsData.getGiftIdList()) {
						ProductData product = cateTable.getProductTable().findDataByIdIncludeDelete(id);
						if (product != null)
							coupon = coupon.add(product.getBasePrice());
					}
				}
			}
			lbRealCouponAmount.setText(String.format("优惠券：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(coupon)));

			lbPayableAmount.setText(String.format("应付：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));
			lbIncomeAmount.setText(String.format("实付：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getReceiveAmount())));
			lbChangeAmount.setText(String.format("找零：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));

			// 支付方式统计
			HashMap<String, BigDecimal> payMethod = new HashMap<String, BigDecimal>();
			// Sums amounts per pay type and skips entries with an empty type. Cash 50, cash 20 and
			// card 30 become two rows, 70 and 30. The row order follows HashMap iteration, which
			// is not fixed.
			for (OrderTradeDetailData tradeDetail : cateTable.getOrderTradeDetailTable().findDataByTradeId(selectedTradeData.getId())) {
				if (tradeDetail != null && !tradeDetail.getPayType().isEmpty()) {
					if (payMethod.containsKey(tradeDetail.getPayType())) {
						payMethod.put(tradeDetail.getPayType(), payMethod.get(tradeDetail.getPayType()).add(tradeDetail.getAmount()));
					} else {
						payMethod.put(tradeDetail.getPayType(), tradeDetail.getAmount());
					}
				}
			}

			// The grid is emptied on each selection, so rows from the previous trade never remain.
			gdPayMethod.getChildren().clear();
			int rowIndex = 0;
			for (Map.Entry<String, BigDecimal> data : payMethod.entrySet()) {
				String payDetail = String.format("%s：%s元", cateTable.getPayModelTable().getPayName(data.getKey()), BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getValue()));
				
				Label lb = new Label(payDetail);
				lb.getStyleClass().add("label-right-bottom");
				gdPayMethod.add(lb, 0, rowIndex);
				rowIndex++;
			}

			// 重新结账次数
			if (order == null) {
				// With no order, the before-re-checkout amount falls back to the trade income, and
				// the count shows 0.
				lbOrderMethod.setText(String.format("点餐方式：%s", ""));
				lbReCheckoutTimce.setText(String.format("重新结账：%s次", 0));
				lbPreReCheckoutAmount.setText(String.format("重新结账前金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));

			} else {
				lbReCheckoutTimce.setText(String.format("重新结账：%s次", order.getRecheckoutCount()));
				lbPreReCheckoutAmount.setText(String.format("重新结账前金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(order.getBeforeFirstRecheckoutAmount())));
				// Only orderFrom 1 gets the first label; every other value shows the second.
				lbOrderMethod.setText(String.format("点餐方式：%s", order.getOrderFrom() == 1 ? "微信扫码点餐" : "收银系统点餐"));
			}

			// The after-re-checkout line always shows the trade's current income amount.
			lbAfterRecheckoutAMount.setText(String.format("重新结账后金额：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));

			// 单子时间有关就餐
			lbStartTime.setText(String.format("开始时间：%s", order == null ? "" : BrilezoUtilsDateTime.date2String(order.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
			// Checkout time is the trade's createTime, and start time is the order's createTime;
			// the duration below is their difference.
			lbCheckoutTime.setText(String.format("结账时间：%s", BrilezoUtilsDateTime.date2String(selectedTradeData.getCreateTime().getTime(), "yyyy-MM-dd HH:mm:ss")));

			if (order == null) {
				lbDurantion.setText("累计时长：0分钟");
			} else {
				long duration = selectedTradeData.getCreateTime().getTime() - order.getCreateTime().getTime();
				String durationStr;
				// Anything above 86,400,000 ms shows as more than 24 hours. Otherwise the
				// milliseconds become seconds and are split: 3725000 ms becomes 3725 s, which is 1
				// hour, 2 minutes and 5 seconds.
				if (duration > (24 * 60 * 60 * 1000)) {
					durationStr = "大于24小时";
				} else {
					duration = duration / 1000;
					int hour = (int) (duration / 60 / 60);
					int min = (int) ((duration % 3600) / 60);
					int sec = (int) ((duration % 3600) % 60);

					durationStr = String.format("%s小时%s分钟%s秒", hour, min, sec);
				}

				lbDurantion.setText(String.format("累计时长：%s", durationStr));
			}

			// 团队下单次数 商品数量有关系
			lbOrderTimes.setText(String.format("下单次数：%s次", order == null ? "" : order.getOrderCount()));
			lbProductCount.setText(String.format("商品数量：%s个", order == null ? "" : order.getProductCount()));

			// 人数有关就餐人数

			lbPeopleCount.setText(String.format("就餐人数：%s人", selectedTradeData.getPeopleCount()));

			// Fewer than two people (0 or 1) shows the whole income as the per-person price, which
			// also avoids dividing by zero. Otherwise it divides to two places with rounding mode
			// 4 (HALF_UP), so 100 over 3 gives 33.33.
			BigDecimal tradeEatOfNum = BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(selectedTradeData.getPeopleCount()));

			if ((tradeEatOfNum).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("2")) == -1) {
				lbGuestUnit.setText(String.format("人均价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
			} else {
				lbGuestUnit.setText(String.format("人均价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount().divide(tradeEatOfNum, 2, 4))));
			}

			if (order != null) {
				// 最高价商品 最低价商品 与orderInfo有关
				BigDecimal maxAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				// While maxAmount is still the shared zero constant, the detail seeds both
				// extremes and the loop moves on. Each later detail replaces the maximum only if
				// it is strictly higher and the minimum only if it is strictly lower, so ties keep
				// the earlier product.
				BigDecimal minAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				String maxName = "";
				String minName = "";

				for (OrderDetailData detail : cateTable.getOrderDetailTable().findDataListByOrderId(order.getId())) {
					if (maxAmount == BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) {
						maxName = detail.getProductName();
						minName = detail.getProductName();

						maxAmount = detail.getTruePrice();
						minAmount = detail.getTruePrice();
						continue;
					}

					if (detail.getTruePrice().compareTo(maxAmount) == 1) {
						maxName = detail.getProductName();
						maxAmount = detail.getTruePrice();
					}
					if (detail.getTruePrice().compareTo(minAmount) == -1) {
						minName = detail.getProductName();
						minAmount = detail.getTruePrice();
					}
				}

				lbMostProduct.setText(String.format("最高价商品：%s", maxName));
				lbMostAmount.setText(String.format("价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(maxAmount)));
				lbLeastProduct.setText(String.format("最低价商品：%s", minName));
				lbLeastAmount.setText(String.format("价格：%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(minAmount)));
			}

		

		} else {
			// Without a selection, only these seven amount labels are blanked; the other labels
			// keep their text.
			lbGuestUnit.setText("");
			lbTotalAmount.setText("");
			lbPayableAmount.setText("");
			lbCouponAmount.setText("");
			lbZeroAmount.setText("");
			lbIncomeAmount.setText("");
			lbChangeAmount.setText("");
		}
	}

	/**
	 * Builds a one-level tree only when the order has no details yet, so selecting the same order
	 * again does not add duplicates. Details with packageId 0 become top-level, and package items
	 * among them are indexed by id. Other details are attached under their parentId only if that
	 * parent is an indexed package; the rest are left out.
	 */
	private void getCurrOrderDetail(OrderInfoData currOrderInfoData) {
		if (currOrderInfoData != null && currOrderInfoData.getOrderDetailDatas().size() == 0) {
			ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<>();
			HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<>();
			for (OrderDetailData data : cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId())) {
				if (data.getPackageId() == 0) {
					currOrderInfoData.getOrderDetailDatas().add(data);
					if (data.getIsPackage() == CateTableData.TRUE) {
						orderDetailDataMap.put(data.getId(), data);
					}
				} else {
					orderDetailDatas.add(data);
				}
			}
			for (OrderDetailData data : orderDetailDatas) {
				if (orderDetailDataMap.get(data.getParentId()) != null) {
					orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
				}
			}
		}
	}

	/**
	 * 初始化title 归属于营业 营业汇总
	 */
	private void initTitleData() {
		// Computes the summary from the shared queryCD on a worker thread. A null result leaves
		// the three title labels unchanged.
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {
			@Override
			public void run() {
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

	@FXML
	private void go2back() {
		CateAppManager.getInstance().go2MainPane();
	}

	@FXML
	private void printAgain() {

		// The configured main printer IP takes precedence. When the chooser switch is on, the
		// chosen device's IP is used only if no main IP is set. With the switch off, the call is
		// made with the configured value, which defaults to "".
		final String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");

		if (selectedTradeData != null) {
			if (CateXmlConfig.getUserConfig().getBoolean("switch_choose_printer", false)) {

				CateDialogHelper.getInstance().loadDialogDataUrl(ChoosePrinterDeviceController.PANE_NAME).show();
				BrilezoController.getController(ChoosePrinterDeviceController.class).setPrinterDeviceSelectListener(new ChoosePrinterDeviceController.PrinterDeviceSelectListener() {

					@Override
					public void onListening(PrinterDeviceData data) {
						cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(selectedTradeData.getId()), mainIp.isEmpty() ? data.getIp() : mainIp);
					}
				});
			} else {
				cateApp.getCatePrinterManager().printCheckoutAgain(String.valueOf(selectedTradeData.getId()), mainIp);
			}
		}
	}

	@FXML
	private void reCheckout() {

		// Re-checkout requires a selected trade whose workRecordId equals the current shift's id.
		if (selectedTradeData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
			return;
		}

		if (selectedTradeData.getWorkRecordId() != cateSM.getWorkRecordDataId()) {
			CateDialogHelper.getInstance().showToastDialog("不是当班订单，不能重新结账", 1);
			return;
		}
		if (selectedTradeData != null) {
			// The current staff member needs the "eat_anti_checkout" permission. Without it, a
			// verification dialog returns a permission list string, which is checked for the same
			// key before checkOutAgain runs.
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
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_anti_check_out"), 2);
		}
	}

	/**
	 * Only "eatIn" trades can be re-checked-out. Member points are recalculated only after the user
	 * confirms.
	 */
	private void checkOutAgain() {
		// Both branches recalculate member points first when a rule exists. Each trade order then
		// goes onto a re-opened table row, which is saved, put in the shared table map, and has
		// its count and first pre-re-checkout amount recorded. Finally the trade is updated and
		// the current control is synced.
		if (selectedTradeData.getModuleKey().equals("eatIn")) {
			// A "free" pay type takes the first branch, which marks the trade deleted and detaches
			// its orders. Every other pay type keeps the trade with status 4 and flags its orders
			// as re-checked-out.
			if (selectedTradeData.getPayTypeList().equals("free")) {
				CateDialogHelper.getInstance().showConfirmDialog("该订单为免单订单，进行重新结账之后该订单则会恢复未收银状态，订单流水将会清空，是否进行？", new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType t) {
						if (t == ButtonType.OK) {
							MemberPointRule memberPointRuleData = cateTable.getMemberPointRuleTable().getFirstData();
							if (memberPointRuleData != null) {
								cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
							}

							ArrayList<OrderInfoData> orderInfoDatas = cateTable.getOrderInfoTable().findDataListByTradeId(selectedTradeData.getId());
							selectedTradeData.setIsDelete(CateTableData.TRUE);// 删除状态修改

							SubbranchTableData mainTable = null;
							boolean isFirst = true;
							for (OrderInfoData orderInfoData : orderInfoDatas) {

								SubbranchTableData realTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());

								// 为预结的单子
								if (realTableData != null && realTableData.getStatus() == 5 && realTableData.getOrderId() == orderInfoData.getId()) {
									// A live table with status 5 that still points at this order
									// is cleared first, before its record is re-opened below.
									cateApp.getRestaurantWorker().clearTable(realTableData, false, false);
								}

								// The table record is fetched even if deleted, then given status
								// 3, the re-checkout floor and the order id, and is undeleted.
								SubbranchTableData reCheckoutTableData = cateTable.getSubbranchTableTable().findDataByIdIncludeDelete(orderInfoData.getTableId());

								reCheckoutTableData.setStatus(3);
								reCheckoutTableData.setFloorId(cateSM.getRecheckoutFloorId());
								reCheckoutTableData.setIsDelete(CateTableData.FALSE);
								// 为再结餐台，设置订单id
								reCheckoutTableData.setOrderId(orderInfoData.getId());
								reCheckoutTableData.setPeopleCount(orderInfoData.getPeopleCount());

								// The first order's table becomes the main table, and each later
								// one is combined under it. For orders on tables A, B and C, B and
								// C get A's id as combineId and go into A's combined list.
								if (mainTable != null) {
									reCheckoutTableData.setCombineId(mainTable.getId());
									reCheckoutTableData.setParentData(mainTable);
									mainTable.getCombineTableDataList().add(reCheckoutTableData);
								}

								cateTable.getSubbranchTableTable().addData(reCheckoutTableData);

								reCheckoutTableData.setOrderInfoData(orderInfoData);
								cateSM.getSubbranchTableDataMap().put(reCheckoutTableData.getId(), reCheckoutTableData);

								// The pre-re-checkout amount is captured only on the first
								// re-checkout, so later rounds keep the original income.
								if (orderInfoData.getRecheckoutCount() == 0) {
									orderInfoData.setBeforeFirstRecheckoutAmount(selectedTradeData.getIncomeAmount());
								}
								orderInfoData.plusRecheckoutCount();
								// The free branch detaches the order from the trade and sets order
								// status 2 and pay status 1.
								orderInfoData.setTradeId(CateTableData.FALSE);// 再结之后是不存在，交易id
								orderInfoData.setOrderStatus(2);// 再结状态为未收银
								orderInfoData.setPayStatus(1);
								orderInfoData.setTableId(reCheckoutTableData.getId());

								orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
								cateTable.getOrderInfoTable().update(orderInfoData);
								if (isFirst) {
									isFirst = false;
									mainTable = reCheckoutTableData;
								}
							}
							cateTable.getOrderTradeTable().update(selectedTradeData);
							// Runs only after all orders, tables and the trade are saved, so the
							// synced control sees the re-opened tables.
							cateApp.syncCurrentControl();
							CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_order_re_checkout_success"), 1);
						}
					}
				});

			} else {
				CateDialogHelper.getInstance().showConfirmDialog("是否进行重新结账?", new Consumer<ButtonType>() {

					@Override
					public void accept(ButtonType t) {
						if (t == ButtonType.OK) {
							MemberPointRule memberPointRuleData = cateTable.getMemberPointRuleTable().getFirstData();
							if (memberPointRuleData != null) {
								cateApp.getRestaurantWorker().calculateMemberPoint(memberPointRuleData, selectedTradeData, null, true);
							}

							// In this branch the trade survives with status 4, and its orders keep
							// their tradeId.
							selectedTradeData.setTradeStatus(4);
							ArrayList<OrderInfoData> orderInfoDatas = cateTable.getOrderInfoTable().findDataListByTradeId(selectedTradeData.getId());

							SubbranchTableData mainTable = null;
							boolean isFirst = true;
							for (OrderInfoData orderInfoData : orderInfoDatas) {
								SubbranchTableData realTableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());

								// Paid info is cleared on each order before its table is
								// re-opened.
								orderInfoData.setPaidInfo("");

								// 为预结的单子
								if (realTableData != null && realTableData.getStatus() == 5 && realTableData.getOrderId() == orderInfoData.getId()) {
									cateApp.getRestaurantWorker().clearTable(realTableData, false, false);
								}

								SubbranchTableData reCheckoutTableData = cateTable.getSubbranchTableTable().findDataByIdIncludeDelete(orderInfoData.getTableId());

								reCheckoutTableData.setStatus(3);
								reCheckoutTableData.setFloorId(cateSM.getRecheckoutFloorId());
								reCheckoutTableData.setIsDelete(CateTableData.FALSE);
								// 为再结餐台，设置订单id
								reCheckoutTableData.setOrderId(orderInfoData.getId());
								reCheckoutTableData.setPeopleCount(orderInfoData.getPeopleCount());

								if (mainTable != null) {
									reCheckoutTableData.setCombineId(mainTable.getId());
									reCheckoutTableData.setParentData(mainTable);
									mainTable.getCombineTableDataList().add(reCheckoutTableData);
								}

								cateTable.getSubbranchTableTable().addData(reCheckoutTableData);

								reCheckoutTableData.setOrderInfoData(orderInfoData);
								cateSM.getSubbranchTableDataMap().put(reCheckoutTableData.getId(), reCheckoutTableData);

								orderInfoData.setIsReCheckout(CateTableData.TRUE);

								if (orderInfoData.getRecheckoutCount() == 0) {
									orderInfoData.setBeforeFirstRecheckoutAmount(selectedTradeData.getIncomeAmount());
								}
								orderInfoData.plusRecheckoutCount();
								// The previous table id is stored before the order is moved to the
								// re-opened table.
								orderInfoData.setOldTableId(orderInfoData.getTableId());
								orderInfoData.setTableId(reCheckoutTableData.getId());

								orderInfoData.setOrderDetailDatas(cateTable.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
								cateTable.getOrderInfoTable().update(orderInfoData);

								if (isFirst) {
									isFirst = false;
									mainTable = reCheckoutTableData;
								}

							}
							cateTable.getOrderTradeTable().update(selectedTradeData);
							cateApp.syncCurrentControl();
							CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_order_re_checkout_success"), 1);
						}
					}
				});
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_can_not_re_checkout"), 1);
		}
	}

	/**
	 * Attaches each trade's orders and, under each order, its details. Details with parentId 0 go
	 * on the order; any other detail goes under each detail in the same list whose id matches its
	 * parentId. Details 1 (parent 0), 2 and 3 (parent 1) give the order [1] and detail 1 [2, 3].
	 * The loop runs over a copy of the list passed in.
	 */
	public void statisticsTradeOrderDetail(ArrayList<OrderTradeData> orderTradeDatas) {
		ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
		tradeDatas.addAll(orderTradeDatas);
		for (OrderTradeData orderTradeData : tradeDatas) {
			orderTradeData.setOrderInfoDataArrayList(cateTable.getOrderInfoTable().findDataListByTradeId(orderTradeData.getId()));
			if (orderTradeData.getOrderInfoDataArrayList() == null) {
				continue;
			}
			for (OrderInfoData currOrderInfoData : orderTradeData.getOrderInfoDataArrayList()) {
				if (currOrderInfoData != null) {
					ArrayList<OrderDetailData> orderDetailDataArrayList = cateTable.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId());
					for (OrderDetailData data : orderDetailDataArrayList) {
						if (data.getParentId() == 0) {
							currOrderInfoData.getOrderDetailDatas().add(data);
						} else {
							// The inner scan covers the whole detail list for every child, so the
							// cost grows with the square of the detail count.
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

	/**
	 * A button entry point to the same paging path, under the same filter and isLoading checks as
	 * scrolling.
	 */
	@FXML
	public void onLoadMore() {
		loadMoreTradeData();
	}
}
