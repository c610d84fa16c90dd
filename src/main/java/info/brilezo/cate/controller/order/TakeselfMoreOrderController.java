/*
 * Drives the JavaFX screen that lists self-pickup orders and shows the selected one in a detail
 * pane. A filter (current shift, today, yesterday, or a picked day, plus an optional HH:mm window)
 * and a status combo box make initOrderList reload the list and recompute the footer totals.
 * Choosing an order loads its trade row and fills the detail labels in initCurrOrderData. Button
 * handlers write status or print counts through the shared database manager and then refresh. An
 * observer on the order table reloads the list whenever rows are added, updated or deleted.
 */
package info.brilezo.cate.controller.order;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.TakeselfTimeBucketController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class TakeselfMoreOrderController extends BrilezoController
{
	public static final String PANE_NAME = "order/takeself_more_order";
	
	// 上半部分
	@FXML
	private ImageView imgStatus;
	@FXML
	private ToggleButton tbOndutyOrder; // 本班接单
	@FXML
	private ToggleButton tbTodayOrder; // 当天接单
	@FXML
	private ToggleButton tbYestodayOrder; // 昨日接单
	@FXML
	private ToggleButton tbMoreOrder; // 当天以前
	/**
	 * Built in onCreate and holds the four day-filter toggles. Its listener in onControl keeps one
	 * of them selected at all times.
	 */
	private ToggleGroup group;
	@FXML
	private DatePicker dpTimeMore;
	@FXML
	private ComboBox<String> comboBoxStatus;
	// 下边
	@FXML
	private ListView<OrderInfoData> listViewOrderInfo;
	/**
	 * Replaced with a new list on every reload. initBottomData sums over it, so footer totals
	 * always match what the list shows.
	 */
	private ObservableList<OrderInfoData> obOrderInfo;
	@FXML
	private Label labelOrderCount;
	@FXML
	private Label labelOrderAccount;
	@FXML
	private Label lableTradeAccount;
	/**
	 * Label templates read from the FXML text once in onCreate. Each is later passed to
	 * String.format with a single argument, either a value or the "——" placeholder, so the
	 * original label text must survive every redraw.
	 */
	private String labelOrderCountText;
	private String labelOrderAccountText;
	private String lableTradeAccountText;
	// 中间
	@FXML
	private Label labelTakeNumber; // 取餐号
	@FXML
	private Label labelOrderNumber; // 订单号
	private String labelTakeNumberText;
	private String labelOrderNumberText;
	// 下边部分
	@FXML
	private ListView<OrderDetailData> listViewDetails;
	private ObservableList<OrderDetailData> obOrderDetails;
	@FXML
	private Label labelOrderInfoAccount;
	@FXML
	private Label labelShoundPay;
	@FXML
	private Label labelPayment; // 支付方式
	@FXML
	private Label labelCreateTime;
	@FXML
	private Label labelCouponAccount; // 优惠信息
	@FXML
	private Label labelReceived;
	@FXML
	private Label labelTakeUser; // 取餐用户
	@FXML
	private Label labelTakeTime; // 取餐时间
	@FXML
	private Label labelMoling;
	@FXML
	private Label labelZhaoling;
	@FXML
	private Label labelPhone;

	private String labelOrderInfoAccountText;
	private String labelShoundPayText;
	private String labelPaymentText;
	private String labelCreateTimeText;
	private String labelCouponAccountText;
	private String labelReceivedText;
	private String labelTakeUserText;
	private String labelTakeTimeText;
	private String labelMolingText;
	private String labelZhaolingText;
	private String labelPhoneText;

	/**
	 * Both managers are fetched in onCreate. Every handler depends on them, so none may run before
	 * that.
	 */
	private CateDatabaseManager cateDB;
	private CateSerializableManager cateSM;
	
	/**
	 * Day filter in yyyy-MM-dd form. The shift branch of initOrderList derives it from the work
	 * record; the toggle listener and the date picker set it for the other filters.
	 */
	private String createTime;
	/**
	 * Start and end of the optional time window in HH:mm form. They stay empty until a time bucket
	 * is confirmed, and initOrderList checks startTime for emptiness.
	 */
	private String startTime;
	private String endTime;

	
	/**
	 * The order whose details are shown. After each reload it is swapped for the object with the
	 * same id, so it never points at a stale row.
	 */
	private OrderInfoData currOrderInfoData;
	/**
	 * Trade row of the current order, or null if there is none. initCurrOrderData uses it to
	 * choose between the settled and unsettled layouts.
	 */
	private OrderTradeData selectedTradeData;
	/* ------------------------- UI对象 ----------------------------- */
	@FXML
	private VBox vboxInfo;
	@FXML
	private HBox hboxBtn;
	@FXML
	private Button btnTimeScreen;
	@FXML
	private Button btnRight;
	
	/**
	 * Both time filters start as empty strings so the isEmpty check in initOrderList works before
	 * any time bucket is chosen.
	 */
	public TakeselfMoreOrderController()
	{
		super(PANE_NAME);
		this.startTime = "";
		this.endTime = "";
	}

	@Override
	protected void onCreate()
	{
		cateDB = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();

		// Selecting the first status here sets the combo's initial value, so the detail pane has a
		// status filter on its first load.
		comboBoxStatus.setItems(FXCollections.observableArrayList(ApplicationConfig.TAKESELF_ORDER_STATUS));
		comboBoxStatus.getSelectionModel().select(0);

		group = new ToggleGroup();
		tbOndutyOrder.setToggleGroup(group);
		tbTodayOrder.setToggleGroup(group);
		tbYestodayOrder.setToggleGroup(group);
		tbMoreOrder.setToggleGroup(group);
		// fire() selects the current-shift toggle, which makes the shift branch of initOrderList
		// the default filter.
		tbOndutyOrder.fire();

		// The templates must be captured before initNoneOrderSelected and initOrderList run below,
		// because those calls overwrite the label text with formatted values.
		labelOrderCountText = labelOrderCount.getText();
		labelOrderAccountText = labelOrderAccount.getText();
		lableTradeAccountText = lableTradeAccount.getText();
		labelTakeNumberText = labelTakeNumber.getText();
		labelOrderNumberText = labelOrderNumber.getText();

		labelOrderInfoAccountText = labelOrderInfoAccount.getText();
		labelShoundPayText = labelShoundPay.getText();
		labelPaymentText = labelPayment.getText();
		labelCreateTimeText = labelCreateTime.getText();
		labelCouponAccountText = labelCouponAccount.getText();
		labelReceivedText = labelReceived.getText();
		labelTakeUserText = labelTakeUser.getText();
		labelTakeTimeText = labelTakeTime.getText();
		labelMolingText = labelMoling.getText();
		labelZhaolingText = labelZhaoling.getText();
		labelPhoneText = labelPhone.getText();

		initNoneOrderSelected();
		initOrderList();
		updateTakeoutInfoView();
		dpTimeMore.setValue(LocalDate.now());
	}

	/**
	 * Resets the detail pane to the "——" placeholders, empties the detail list, hides the status
	 * image and removes the action button row. It does not clear currOrderInfoData.
	 */
	private void initNoneOrderSelected()
	{
		if (obOrderDetails != null)
		{
			obOrderDetails.clear();
			listViewDetails.setItems(obOrderDetails);
		}
		// The contains check lets this run repeatedly without failing when the row has already
		// been removed.
		if (vboxInfo.getChildren().contains(hboxBtn))
		{
			vboxInfo.getChildren().remove(hboxBtn);
		}
		labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText, "——"));
		labelShoundPay.setText(String.format(labelShoundPayText, "——"));
		labelPayment.setText(String.format(labelPaymentText, "——"));
		labelCreateTime.setText(String.format(labelCreateTimeText, "——"));
		labelCouponAccount.setText(String.format(labelCouponAccountText, "——"));
		labelReceived.setText(String.format(labelReceivedText, "——"));
		labelTakeUser.setText(String.format(labelTakeUserText, "——"));
		labelTakeTime.setText(String.format(labelTakeTimeText, "——"));
		labelMoling.setText(String.format(labelMolingText, "——"));
		labelZhaoling.setText(String.format(labelZhaolingText, "——"));
		labelPhone.setText(String.format(labelPhoneText, "——"));

		labelTakeNumber.setText(String.format(labelTakeNumberText, "——"));
		labelOrderNumber.setText(String.format(labelOrderNumberText, "——"));

		imgStatus.setVisible(false);

	}

	/**
	 * Wires every listener. Changing the status, toggling the day filter, picking a date, or a
	 * change in the order table each rebuild the list through initOrderList.
	 */
	@Override
	protected void onControl()
	{
		comboBoxStatus.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<String>()
				{
					@Override
					public void changed(ObservableValue<? extends String> observable, String oldValue,
							String newValue)
					{
						initOrderList();
					}
				});
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>()
		{
			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue)
			{
				// A null value means the user clicked the selected toggle again and deselected it.
				// Reselecting oldValue keeps one filter active.
				if (newValue != null)
				{
					// The shift filter sets no createTime here because initOrderList computes it
					// from the work record.
					if (newValue != tbOndutyOrder)
					{
						if (newValue == tbTodayOrder)
						{
							// Formats the current timestamp as today's yyyy-MM-dd.
							createTime = BrilezoUtilsDateTime.date2String(
									BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd");
						}
						else
						{
							if (newValue == tbMoreOrder)
							{
								// The list is reloaded below with the day the picker already
								// holds; picking another day applies once the picker's action
								// handler runs.
								if (dpTimeMore.getValue() != null)
								{
									createTime = dpTimeMore.getValue().toString();
								}
								dpTimeMore.show();
							}
							else
							{
								// 昨天
								createTime = BrilezoUtilsDateTime.date2String(
										BrilezoUtilsDateTime.getCurrentTimestamp().getTime()
												- 86400000L, "yyyy-MM-dd");
							}
						}
					}

					initOrderList();
				}
				else
				{
					// Selecting the old toggle again fires this listener once more with a non-null
					// value, which then reloads the list.
					oldValue.setSelected(true);
				}
			}
		});
		dpTimeMore.setOnAction(new EventHandler<ActionEvent>()
		{
			@Override
			public void handle(ActionEvent event)
			{
				// Rechecks the picker's value in strict yyyy-MM-dd form before it becomes the day
				// filter, so an unparseable value leaves the list unchanged.
				if (isValidDate(dpTimeMore.getValue().toString()))
				{
					createTime = dpTimeMore.getValue().toString();
					initOrderList();
				}
			}
		});

		listViewOrderInfo.setCellFactory(
				BrilezoListCell.forListView(OrderInfoData.class,
						"listcell/takeself_more_order_list_cell"));
		listViewOrderInfo.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderInfoData>()
				{
					@Override
					public void changed(
							ObservableValue<? extends OrderInfoData> observable,
							OrderInfoData oldValue, OrderInfoData newValue)
					{
						// A null value arrives when the selection is cleared, for example while
						// items are replaced. It is ignored, so the detail pane keeps its last
						// order.
						if (newValue != null)
						{
							currOrderInfoData = newValue;
							// The trade lookup must run before initCurrOrderData, which reads
							// selectedTradeData to decide the settled layout.
							selectedTradeData = cateDB.getOrderTradeTable()
									.findDataById(currOrderInfoData.getTradeId());
							initCurrOrderData();
						}
					}
				});
		listViewDetails.setCellFactory(
				BrilezoListCell.forListView(OrderDetailData.class, "listcell/order_detail_list_cell"));

		// Any add, update or delete in the order-info table reloads the list, so writes from the
		// button handlers show up here without more code.
		BrilezoDataObservable<OrderInfoData> observable = cateDB.getOrderInfoTable().getTableObservable();
		observable.addObserver(new BrilezoDataObserver<OrderInfoData>()
		{
			@Override
			public void dataUpdate(ArrayList<OrderInfoData> orderInfos)
			{
				initOrderList();
			}

			@Override
			public void dataDelete(ArrayList<OrderInfoData> orderInfos)
			{
				initOrderList();
			}

			@Override
			public void dataAdd(ArrayList<OrderInfoData> orderInfos)
			{
				initOrderList();
			}
		});
		addObservable(observable);
	}

	/**
	 * 订单列表初始化
	 */
	private void initOrderList()
	{
		// Builds the list for the active filter, sorts it, restores the previous selection by id,
		// and refreshes the footer totals.
		if (tbOndutyOrder.isSelected())
		{
			// The latest work record's creation time marks the start of the current shift, as
			// yyyy-MM-dd HH:mm:ss. Its first ten characters become the day filter.
			String time = BrilezoUtilsDateTime.date2String(CateAppManager.getInstance().getCateTableManager()
					.getWorkRecordTable().findServerPadLastData().getCreateTime().getTime(),
					"yyyy-MM-dd HH:mm:ss");
			createTime = time.substring(0, 10);
			String ondutyStartTime;
			// With no time window the query runs from the shift start and any old end time is
			// cleared.
			if (startTime.isEmpty())
			{
				ondutyStartTime = time;
				endTime = "";
			}
			else
			{
				// 只比较时分秒，日期部分固定
				Calendar cal1 = Calendar.getInstance();
				// Both calendars get the same fixed date (year 1, month index 2, day 5), so
				// compareTo only weighs the time of day. startTime is read as HH:mm.
				cal1.set(1, 2, 5, Integer.parseInt(startTime.substring(0, 2)), Integer.parseInt(startTime.substring(3, 5)), 0);
				Calendar cal2 = Calendar.getInstance();
				cal2.set(1, 2, 5, Integer.parseInt(time.substring(11, 13)), Integer.parseInt(time.substring(14, 16)),
						Integer.parseInt(time.substring(17, 19)));

				// Takes the later of the window start and the shift start. Example: shift at
				// 08:30:00 and window "09:00" keeps "09:00"; window "08:00" uses "08:30:00".
				if (cal1.compareTo(cal2) < 0)
				{
					ondutyStartTime = time.substring(11, 19);
				}
				else
				{
					ondutyStartTime = startTime;
				}
			}
			obOrderInfo = FXCollections.observableArrayList(
					cateDB.getOrderInfoTable().findTakeSelfDataByOnduty(time, ondutyStartTime, endTime));
		}
		else
		{
			// The other three filters query by the createTime day together with the optional HH:mm
			// window.
			obOrderInfo = FXCollections
					.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataByMore(createTime, startTime, endTime));
		}

		listViewOrderInfo.setItems(obOrderInfo);
		// The list is sorted after being set on the view. Sorting the same observable list
		// reorders the view in place.
		Collections.sort(obOrderInfo);

		if (currOrderInfoData != null)
		{
			boolean isNoOrderSelected = true;
			for (OrderInfoData order : obOrderInfo)
			{
				// Ids are compared because the reload creates new objects. Selecting the match can
				// fire the selection listener and redraw the details from fresh data.
				if (currOrderInfoData.getId() == order.getId())
				{
					currOrderInfoData = order;
					listViewOrderInfo.getSelectionModel().select(obOrderInfo.indexOf(currOrderInfoData));
					isNoOrderSelected = false;
					break;
				}
			}
			// The previously shown order is no longer in the filtered list, so the pane falls back
			// to placeholders.
			if (isNoOrderSelected)
			{
				initNoneOrderSelected();
			}
		}
		else
		{
			initNoneOrderSelected();
		}
		// Totals are recomputed on every reload, including one started by the table observer.
		initBottomData();

	}

	/**
	 * Returns true only if the string parses in strict yyyy-MM-dd form. Leniency is off, so an
	 * impossible day is rejected and not rolled over.
	 */
	public static boolean isValidDate(String str)
	{
		boolean convertSuccess = true;
		// 指定日期格式为四位年/两位月份/两位日期，注意yyyy-MM-dd区分大小写；
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			// 设置lenient为false.
			// 否则SimpleDateFormat会比较宽松地验证日期，比如2007/02/29会被接受，并转换成2007/03/01
			format.setLenient(false);
			// The value returned by parse is ignored; only the ParseException matters.
			format.parse(str);
		}
		catch (ParseException e)
		{
			// 抛出ParseException，就说明格式不对
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/**
	 * Fills the detail pane for currOrderInfoData and selectedTradeData. It also makes the order
	 * the single entry in the serializable manager's current-order list and refreshes the action
	 * buttons.
	 */
	protected void initCurrOrderData()
	{
		// The list is cleared first so the shared list holds exactly this one order afterwards.
		cateSM.getCurOrderInfoDatas().clear(); // 清空订单下的信息
		cateSM.getCurOrderInfoDatas().add(currOrderInfoData);

		getCurrOrderDetail();

		// This list feeds the detail view with the "selfTake" query rows. It is separate from the
		// package tree getCurrOrderDetail builds on the order object.
		obOrderDetails = FXCollections.observableArrayList(
				cateDB.getOrderDetailTable().findNoPackageDataListByOrderId(currOrderInfoData.getId(), "selfTake"));
		listViewDetails.setItems(obOrderDetails);

		// The pickup number is the last six digits of the order id, for example 987654321 gives
		// "654321". The id needs at least six digits or substring throws.
		labelTakeNumber.setText(String.format(labelTakeNumberText, String.valueOf(currOrderInfoData.getId())
				.substring(String.valueOf(currOrderInfoData.getId()).length() - 6, String.valueOf(currOrderInfoData.getId()).length())));
		labelOrderNumber.setText(String.format(labelOrderNumberText, currOrderInfoData.getId()));

		labelCreateTime.setText(String.format(labelCreateTimeText,
				BrilezoUtilsDateTime.date2String(currOrderInfoData.getCreateTime().getTime(),
						"yyyy-MM-dd HH:mm:ss")));
		labelTakeUser.setText(String.format(labelTakeUserText, currOrderInfoData.getNickname()));
		labelPhone.setText(String.format(labelPhoneText, currOrderInfoData.getTelephone()));
		labelTakeTime.setText(String.format(labelTakeTimeText, BrilezoUtilsDateTime
				.date2String(currOrderInfoData.getBookingTime().getTime(), "yyyy-MM-dd HH:mm")));
		imgStatus.setVisible(true);
		// Status 1 is the not-yet-accepted state (onPrintOrder refuses it), and onButtonLeft sets
		// 4 on pickup. Any status without an image hides the icon.
		switch (currOrderInfoData.getDeliverStatus())
		{
			case 1:
				imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_daijiedan.png"));
				break;
			case 2:
				imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_daiqucan.png"));
				break;
			case 4:
				imgStatus.setImage(BrilezoResourcesManager.getInstance().getDataImage("takeself_yiqucan.png"));
				break;
			default:
				imgStatus.setVisible(false);
				break;
		}

		// Order total = detail amounts with privileges applied + package amount + freight.
		// Example: 30.00 + 2.00 + 5.00 = 37.00. initBottomData repeats this sum for each listed
		// order.
		BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		orderAmount = orderAmount
				.add(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager()
						.getOrderDetailTable().findDataListByOrderId(currOrderInfoData.getId())).add(
								currOrderInfoData.getPackageAmount().add(currOrderInfoData.getFreight())));
		// The settled layout needs both a trade id and a trade row that was found; otherwise the
		// unsettled branch runs.
		if (currOrderInfoData.getTradeId() != 0 && selectedTradeData != null)// 已结账
		{
			labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText,
					BrilezoUtilsBigDecimal.bigDecimal2String_2(orderAmount)));
			labelCouponAccount.setText(String.format(labelCouponAccountText, BrilezoUtilsBigDecimal
					.bigDecimal2String_2(selectedTradeData.getOrderCouponAmount().add(selectedTradeData.getOrderDiscountAmount()))));
			labelShoundPay.setText(String.format(labelShoundPayText,
					BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getPayableAmount())));
			labelMoling.setText(String.format(labelMolingText,
					BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getOrderZeroAmount())));
			labelReceived.setText(String.format(labelReceivedText,
					BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getIncomeAmount())));
			labelZhaoling.setText(String.format(labelZhaolingText,
					BrilezoUtilsBigDecimal.bigDecimal2String_2(selectedTradeData.getChangeAmount())));
			// Turns a comma-separated list of pay-type ids into names. Example: "1,3" builds
			// "name1,name3," and the trailing comma is then removed.
			String typeList = selectedTradeData.getPayTypeList();
			if (!typeList.isEmpty())
			{
				StringBuilder stringBuilder = new StringBuilder();
				String[] types = typeList.split(",");
				for (String type : types)
					stringBuilder.append(cateDB.getPayModelTable().getPayName(type)).append(",");
				// trimToSize only shrinks capacity. The deleteCharAt below removes the last comma,
				// which exists because the list is non-empty.
				stringBuilder.trimToSize();
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
				labelPayment.setText(String.format(labelPaymentText, stringBuilder.toString()));
			}
			else
			{
				labelPayment.setText(String.format(labelPaymentText, "——"));
			}

		}
		else // 未结账
		{
			// Clears a trade row that was found even though the order has no trade id, so later
			// code cannot treat the order as settled.
			selectedTradeData = null;
			labelPayment.setText(String.format(labelPaymentText, "——"));
			if (currOrderInfoData != null)
			{
				labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText,
						BrilezoUtilsBigDecimal.bigDecimal2String_2(orderAmount)));
				labelShoundPay.setText(String.format(labelShoundPayText, BrilezoUtilsBigDecimal
						.bigDecimal2String_2(currOrderInfoData.getAllTruePrice())));
			}
			else
			{
				labelOrderInfoAccount.setText(String.format(labelOrderInfoAccountText, "——"));
				labelShoundPay.setText(String.format(labelShoundPayText, "——"));
			}
			labelCouponAccount.setText(String.format(labelCouponAccountText, "——"));
			labelMoling.setText(String.format(labelMolingText, "——"));
			labelReceived.setText(String.format(labelReceivedText, "——"));
			labelZhaoling.setText(String.format(labelZhaolingText, "——"));
		}

		// Reinserts the action row, which initNoneOrderSelected may have removed, now that an
		// order is shown.
		updateTakeoutInfoView();
		// An order waiting to be accepted shows the refuse text; otherwise the print button shows
		// how many times the split order has been printed.
		btnRight.setText(currOrderInfoData.getDeliverStatus() == 1 ? "拒绝接单"
				: String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));
	}

	/**
	 * .获取订单详情数据，并将套餐和套餐中的子菜品进行区分
	 */
	private void getCurrOrderDetail()
	{
		// Builds the package tree only once per order object, while its detail list is still
		// empty. Top-level rows (packageId 0) go on the order, and package headers are indexed by
		// id.
		if (currOrderInfoData != null && currOrderInfoData.getOrderDetailDatas().size() == 0)
		{
			ArrayList<OrderDetailData> orderDetailDatas = new ArrayList<OrderDetailData>();
			HashMap<Long, OrderDetailData> orderDetailDataMap = new HashMap<Long, OrderDetailData>();
			for (OrderDetailData data : cateDB.getOrderDetailTable()
					.findDataListByOrderId(currOrderInfoData.getId()))
			{
				// Rows with packageId 0 are top level. All other rows are children, attached in
				// the second pass.
				if (data.getPackageId() == 0)
				{
					currOrderInfoData.getOrderDetailDatas().add(data);
					if (data.getIsPackage() == CateTableData.TRUE)
					{
						orderDetailDataMap.put(data.getId(), data);
					}
					continue;
				}
				orderDetailDatas.add(data);
			}
			// The second pass runs after all headers are indexed, so child order in the query does
			// not matter. A child whose parent is not a top-level package is dropped.
			for (OrderDetailData data : orderDetailDatas)
			{
				if (orderDetailDataMap.get(data.getParentId()) != null)
				{
					orderDetailDataMap.get(data.getParentId()).getOrderDetailDatas().add(data);
				}
			}
		}
	}




	/**
	 * Computes the footer: order count, summed order amounts, and the income of the distinct
	 * trades behind the listed orders.
	 */
	private void initBottomData()
	{
		BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		BigDecimal incomeAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		ArrayList<Long> tradeId = new ArrayList<Long>();
		OrderTradeData orderTradeData = null;
		for (OrderInfoData data: obOrderInfo)
		{
			orderAmount = orderAmount
					.add(OrderInfoData.getAllAmountWithPrivilege(CateAppManager.getInstance().getCateTableManager()
							.getOrderDetailTable().findDataListByOrderId(data.getId()))
							.add(data.getPackageAmount().add(data.getFreight())));
			// The tradeId list makes each trade count once, even when several orders share it.
			// Orders with no trade id, or whose trade row is missing, add no income.
			if (data.getTradeId() > 0 && !tradeId.contains(data.getTradeId())
					&& (orderTradeData = cateDB.getOrderTradeTable()
					.findDataById(data.getTradeId())) != null)
			{
				tradeId.add(orderTradeData.getId());
				incomeAmount = incomeAmount.add(orderTradeData.getIncomeAmount());
			}
		}

		// The BigDecimal sums are passed to the templates unformatted, unlike the two-decimal
		// strings in the detail pane.
		labelOrderCount.setText(String.format(labelOrderCountText, obOrderInfo.size()));
		labelOrderAccount.setText(String.format(labelOrderAccountText, orderAmount));
		lableTradeAccount.setText(String.format(lableTradeAccountText, incomeAmount));
	}

	/**
	 * Shows the action button row only while an order is current and removes it otherwise.
	 */
	private void updateTakeoutInfoView()
	{

		if (this.currOrderInfoData == null)
		{
			if (vboxInfo.getChildren().contains(hboxBtn))
			{
				vboxInfo.getChildren().remove(hboxBtn);
			}
		}
		else
		{
			updateInfoButton();

			if (!vboxInfo.getChildren().contains(hboxBtn))
			{
				// Inserts the row just before the last child of vboxInfo, so the box must already
				// hold at least one other child.
				vboxInfo.getChildren().add(vboxInfo.getChildren().size() - 1, hboxBtn);
			}
		}
	}

	private void updateInfoButton()
	{

	}

	/* ---------------------------- UI方法 ---------------------------------*/

	/**
	 * 返回到主界面.
	 */
	@FXML
	public void go2back()
	{
		CateAppManager.getInstance().go2MainPane();
	}

	/**
	 * [接单][准备就绪]按钮点击
	 */
	@FXML
	public void onButtonLeft()
	{
		// Status 1 is accepted through the restaurant worker, which gets the order's trade row and
		// the logged-in staff id.
		if (currOrderInfoData.getDeliverStatus() == 1)
		{
			OrderTradeData orderTradeData = cateDB.getOrderTradeTable()
					.findDataById(currOrderInfoData.getTradeId());
			CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(currOrderInfoData,
					orderTradeData, CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		}
		else
		{
			// Pickup requires pay status 3. Any other value only shows the toast, and no data
			// changes.
			if (currOrderInfoData.getPayStatus() != 3)
			{
				CateDialogHelper.getInstance().showToastDialog("未结账不能进行取餐操作，请先结账。。。", 1);
			}
			else
			{
				OrderTradeData completeOrderTradeData = cateDB.getOrderTradeTable()
						.findDataById(currOrderInfoData.getTradeId());
				// Marks the trade with status 1 and the order with deliver status 4, saving the
				// trade first. The order update also triggers the table observer to reload the
				// list.
				completeOrderTradeData.setTradeStatus(1);
				cateDB.getOrderTradeTable().update(completeOrderTradeData);
				currOrderInfoData.setDeliverStatus(4);
				cateDB.getOrderInfoTable().update(currOrderInfoData);
			}
		}
		// Redraws from the in-memory order, so the new status icon and button text appear at once.
		initCurrOrderData();
		CateAppManager.getInstance().syncCurrentControl();
	}

	/**
	 * [优惠结账]按钮点击
	 */
	@FXML
	public void onButtonCenter()
	{
		// Runs only when pay status is not 3. It passes the ordered dishes, the staff account
		// found by the order's userId, and the current work-record id.
		if (currOrderInfoData.getPayStatus() != 3)
		{
			CateAppManager.getInstance().getRestaurantWorker().takeselfCheckOut(currOrderInfoData,
							cateDB.getOrderDetailTable().findDataListByOrderIdCOW(currOrderInfoData.getId()), // 已经点的菜
							cateDB.getStaffAccountTable().findDataById(currOrderInfoData.getUserId()), // 当前工号
							CateSerializableManager.getInstance().getWorkRecordDataId());

			CateAppManager.getInstance().syncCurrentControl();
			initCurrOrderData();
		}
	}

	/**
	 * [拒绝接单][打印]按钮点击
	 */
	@FXML
	public void onButtonRight()
	{
		// A status-1 order is refused. Any other status prints the split order and increments its
		// print count.
		if (currOrderInfoData.getDeliverStatus() == 1)
		{
			CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData,
					CateSerializableManager.getInstance().getCurStaffAccountData());
			CateAppManager.getInstance().syncCurrentControl();
		}
		else
		{
			CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(currOrderInfoData,
					cateDB.getOrderDetailTable().findDataListByOrderIdCOW(currOrderInfoData.getId()), "");

			// The count is raised and saved after the print call. initCurrOrderData then shows it
			// on the right button.
			currOrderInfoData.setPrintCount(currOrderInfoData.getPrintCount() + 1);
			cateDB.getOrderInfoTable().update(currOrderInfoData);

			CateAppManager.getInstance().syncCurrentControl();
		}
		initCurrOrderData();
	}

	/**
	 * Opens the time-bucket dialog and registers its confirm listener. Confirming stores the
	 * window as HH:mm strings, shows it on the button, and reloads the list.
	 */
	@FXML
	public void onTimeBucket()// 时间段设定
	{
		CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfTimeBucketController.PANE_NAME).show();

		BrilezoController.getController(TakeselfTimeBucketController.class)
				.setOnTimeBucketConfirmListener(new TakeselfTimeBucketController.TimeBucketConfirmListener()
				{

					@Override
					public void onGetTime(Calendar startCalendar, Calendar endCalendar)
					{
						// Both times are kept as HH:mm because initOrderList reads the hours at
						// characters 0–1 and the minutes at 3–4 of startTime.
						startTime = BrilezoUtilsDateTime
								.date2String(startCalendar.getTime().getTime(), "HH:mm");
						endTime = BrilezoUtilsDateTime.date2String(endCalendar.getTime().getTime(), "HH:mm");
						btnTimeScreen.setText(String.format("%s~%s", startTime, endTime));
						initOrderList();
					}
				});
	}

	/**
	 * Prints the checkout receipt for the current order. It is refused with a toast if no order is
	 * selected, the order is still status 1, or it has no trade.
	 */
	@FXML
	public void onPrintOrder()
	{
		if (currOrderInfoData == null)
		{
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单！", 1);
		}
		else
		{
			// These checks run in order, so an order that is unaccepted and also unpaid only gets
			// the acceptance message.
			if (currOrderInfoData.getDeliverStatus() == 1)
			{
				CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单!", 1);
			}
			else if (currOrderInfoData.getTradeId() == 0)
			{
				CateDialogHelper.getInstance().showToastDialog("该订单还没结账，请先结账!", 1);
			}
			else
			{
				ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<OrderInfoData>();
				currOrderInfoDatas.add(currOrderInfoData);
				CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(
						cateDB.getOrderTradeTable().findDataById(currOrderInfoDatas.get(0).getTradeId()),
						currOrderInfoDatas, "");
			}
		}

	}

	/**
	 * Opens the checkout pane in self-pickup mode. A user without the "eat_checkout" permission
	 * must first pass the permission-verification dialog.
	 */
	@FXML
	public void onReCheckOut()
	{
		if (currOrderInfoData == null)
		{
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单！", 1);
		}
		else
		{
			if (cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout"))
			{
				// 已经有此权限
				cateSM.setNeedRefreshCheckout(true);
				// The refresh flag is set before the pane is built, and setTakeself is called
				// after, once getController can return the new checkout controller.
				CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
				BrilezoController.getController(CheckoutController.class).setTakeself(true);
			}
			else
			{
				// 请求权限验证
				CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
				// The toast appears first, then the verification dialog. Its listener receives the
				// verified account's permission list and checks it for the same key.
				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener()
				{

					@Override
					public void onConfirm(String permissionList)
					{
						// Repeats the granted path exactly: refresh flag, pane switch, then
						// self-pickup mode.
						if (permissionList.contains("eat_checkout"))
						{
							cateSM.setNeedRefreshCheckout(true);
							CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
							BrilezoController.getController(CheckoutController.class).setTakeself(true);
						}
						else
						{
							CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
						}
					}
				});
			}
		}
	}
}
