/*
 * Runs a JavaFX screen for self-pickup orders: a filtered, sorted order list on one side and a
 * detail pane with action buttons on the other. Day toggles, an order-date picker and status radio
 * buttons choose which order-table query fills the list. Any change to the order table, a filter
 * or a manual refresh reruns initOrderList, which recounts the day badges, reloads the list and
 * reselects the current order by id. The selected order is held in currOrderInfoData;
 * initCurrOrderDetail loads it into the labels, and the action handlers (accept, refuse, pickup,
 * checkout, re-checkout, print, cancel with refund, postpone) read and save it before calling
 * syncCurrentControl. onButtonLeft, onButtonCenter and onButtonRight assume an order is selected.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.DateTimePickerController;
import info.brilezo.cate.controller.dialog.InputTakeselfInfoController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.TakeselfOrderFoundController;
import info.brilezo.cate.controller.dialog.TakeselfRefundMethodsController;
import info.brilezo.cate.controller.dialog.TakeselfScanFoundOrderController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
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
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class MainTakeSelfController extends BrilezoController {

	public static final String PANE_NAME = "main/main_take_self";

	// time search
	@FXML
	private ToggleButton tbToday;
	@FXML
	private ToggleButton tbTomorrow;
	@FXML
	private ToggleButton tbDayAfterTomorrow;
	@FXML
	private ToggleButton tbThreeDaysFromNow;
	@FXML
	private ToggleButton tbUnDealWith;
	@FXML
	private ToggleButton tbOrderTime;
	/**
	 * Original button texts, read once in onCreate and used as String.format patterns. initTime
	 * fills each one with a yyyy-MM-dd date, so the pattern must be kept apart from the formatted
	 * text.
	 */
	private String tbTodayText;
	private String tbTomorrowText;
	private String tbDayAfterTomorrowText;
	private String tbThreeDaysFromNowText;
	/**
	 * Holds the six date-filter toggles. Its listener re-selects the previous toggle whenever the
	 * selection would become empty, so one date filter is always active.
	 */
	private ToggleGroup timeGroup;

	// order list
	@FXML
	private ListView<OrderInfoData> listViewTakeSelfOrder;
	/**
	 * The list shown in listViewTakeSelfOrder. It is replaced with a new list on each reload,
	 * never edited in place.
	 */
	private ObservableList<OrderInfoData> obOrderInfo;

	private CateDatabaseManager cateDB;
	/**
	 * The order that the detail pane and every action handler work on. It is set by list
	 * selection, by setCurrentOrder, or by initOrderList when it finds the same id again. It is
	 * cleared to null only when a reload returns an empty list.
	 */
	private OrderInfoData currOrderInfoData;

	// order detail
	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	/**
	 * Detail lines of the selected order. They are loaded again each time initCurrOrderDetail runs
	 * and emptied by initNoneOrderSelected.
	 */
	private ObservableList<OrderDetailData> obOrderDetail;
	@FXML
	private Label lbCustomerAndPhone;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbOrderNumber;
	@FXML
	private Label lbPackagePrice;
	@FXML
	private Label lbPayment;
	@FXML
	private Label lbOrderPrice;
	@FXML
	private Label lbTotalPrice;

	/**
	 * Format patterns taken from the detail labels' FXML text before any order is shown, so each
	 * refresh formats from the pattern and not from earlier output.
	 */
	private String lbRemarkText;
	private String lbOrderNumberText;
	private String lbPackagePriceText;
	private String lbPaymentText;
	private String lbOrderPriceText;
	private String lbTotalPriceText;

	@FXML
	private Button buttonTakeSelfLeft;
	@FXML
	private Button buttonTakeSelfCenter;
	@FXML
	private Button buttonTakeSelfRight;
	@FXML
	private VBox vboxRight;
	@FXML
	private VBox vboxInfo;

	private CateSerializableManager cateSM;

	/**
	 * Date string passed to the non-undealt list queries. Only the time-group listener (day
	 * toggles) and the date picker assign it. The undealt filter ignores it and uses today's date.
	 */
	private String selectTime;

	@FXML
	private DatePicker datePickerOrder;

	@FXML
	private Label labelToday;
	@FXML
	private Label labelTomorrow;
	@FXML
	private Label labelDayAfterTomorrow;
	@FXML
	private Label labelThreeDaysFromNow;
	@FXML
	private Label labelUnDealWith;
	@FXML
	HBox hboxRight;

	// status search
	@FXML
	private RadioButton rbAll;
	@FXML
	private RadioButton rbWaitPay;
	@FXML
	private RadioButton rbPaid;
	@FXML
	private RadioButton rbWaitTake;
	@FXML
	private RadioButton rbWaitList;
	@FXML
	private RadioButton rbCancel;
	@FXML
	private RadioButton rbRehuse;
	/**
	 * Status filter. rbWaitTake, rbWaitList, rbRehuse and rbCancel carry the status value in their
	 * user data. rbAll, rbWaitPay and rbPaid get their own branches in initOrderList.
	 */
	private ToggleGroup orderStatusGroup;
	@FXML
	GridPane gridPaneRightTop;
	@FXML
	Button buttonCancel;
	@FXML
	HBox hboxRight1;
	@FXML
	Button buttonPrint;
	@FXML
	Button buttonExtension;

	public MainTakeSelfController() {
		super(PANE_NAME);
	}

	/**
	 * Gates the checkout keyboard shortcut in onKeyPressed. Only updateInfoButton sets it to true,
	 * for an order with deliver status other than 1 and pay status other than 3.
	 */
	private boolean canCheckout = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.brilezo.javafx.core.BrilezoController#onCreate()
	 */
	@Override
	protected void onCreate() {

		// 状态选择初始化
		this.orderStatusGroup = new ToggleGroup();
		// All seven radio buttons share one group, so choosing one clears the others and the group
		// listener reloads the list once.
		this.rbAll.setToggleGroup(this.orderStatusGroup);
		this.rbWaitPay.setToggleGroup(this.orderStatusGroup);
		this.rbPaid.setToggleGroup(this.orderStatusGroup);
		this.rbWaitTake.setToggleGroup(this.orderStatusGroup);
		this.rbWaitList.setToggleGroup(this.orderStatusGroup);
		this.rbRehuse.setToggleGroup(this.orderStatusGroup);
		this.rbCancel.setToggleGroup(this.orderStatusGroup);

		// rbWaitPay and rbPaid get no user data. initOrderList never reads it for them and passes
		// fixed values "1" and "3" as the third query argument.
		this.rbWaitTake.setUserData(2);
		this.rbWaitList.setUserData(1);
		this.rbRehuse.setUserData(3);
		this.rbCancel.setUserData(5);
		// rbAll's "%" is never read, because initOrderList handles rbAll in its own branch and
		// passes "%" directly.
		this.rbAll.setUserData("%");
		this.rbAll.setSelected(true);

		// 时间选择初始化
		this.timeGroup = new ToggleGroup();
		this.tbToday.setToggleGroup(this.timeGroup);
		this.tbTomorrow.setToggleGroup(this.timeGroup);
		this.tbDayAfterTomorrow.setToggleGroup(this.timeGroup);
		this.tbThreeDaysFromNow.setToggleGroup(this.timeGroup);
		this.tbUnDealWith.setToggleGroup(this.timeGroup);
		this.tbOrderTime.setToggleGroup(this.timeGroup);

		// The texts must be captured before initTime overwrites them. Otherwise a later initTime
		// call in onStartRepeat would format an already formatted string.
		this.tbTodayText = this.tbToday.getText();
		this.tbTomorrowText = this.tbTomorrow.getText();
		this.tbDayAfterTomorrowText = this.tbDayAfterTomorrow.getText();
		this.tbThreeDaysFromNowText = this.tbThreeDaysFromNow.getText();
		initTime();
		// This selection happens before onControl attaches the group listener, so it does not set
		// selectTime or load the list.
		this.tbToday.setSelected(true);

		this.cateDB = CateAppManager.getInstance().getCateTableManager();
		this.cateSM = CateSerializableManager.getInstance();

		this.lbCustomerAndPhone
				.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("take_out_user_icon.png")));

		// Captured before updateTakeselfInfoView or any order detail overwrites the labels, so the
		// patterns stay intact.
		this.lbRemarkText = this.lbRemark.getText();
		this.lbOrderNumberText = this.lbOrderNumber.getText();
		this.lbPackagePriceText = this.lbPackagePrice.getText();
		this.lbPaymentText = this.lbPayment.getText();
		this.lbOrderPriceText = this.lbOrderPrice.getText();
		this.lbTotalPriceText = this.lbTotalPrice.getText();

		updateTakeselfInfoView();
		// The starting style matches the print state that updateInfoButton uses for orders whose
		// deliver status is not 1.
		this.buttonTakeSelfRight.getStyleClass().add("button-right-printe");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.brilezo.javafx.core.BrilezoController#onStartRepeat()
	 */
	@Override
	protected void onStartRepeat() {
		// When the pane is shown again, the day toggles' labels and user data are recomputed from
		// the current clock, so a pane left open past midnight shows the new dates. selectTime
		// keeps its old value until a toggle changes.
		initTime();
	}

	/**
	 * Each day toggle gets the date now plus N days as text and as user data. The offset is N ×
	 * 86,400,000 ms; for N = 3 that is 259,200,000, which still fits in an int.
	 * bookingTimeSelected and initOrderList compare and query with the user data strings.
	 */
	private void initTime() {
		this.tbToday.setText(String.format(this.tbTodayText, BrilezoUtilsDateTime
				.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd")));
		this.tbTomorrow
				.setText(String.format(this.tbTomorrowText,
						BrilezoUtilsDateTime.date2String(
								BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24),
								"yyyy-MM-dd")));
		this.tbDayAfterTomorrow
				.setText(String.format(this.tbDayAfterTomorrowText,
						BrilezoUtilsDateTime.date2String(
								BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24 * 2),
								"yyyy-MM-dd")));
		this.tbThreeDaysFromNow
				.setText(String.format(this.tbThreeDaysFromNowText,
						BrilezoUtilsDateTime.date2String(
								BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24 * 3),
								"yyyy-MM-dd")));
		this.tbToday.setUserData(BrilezoUtilsDateTime
				.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"));
		this.tbTomorrow
				.setUserData(BrilezoUtilsDateTime.date2String(
						BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24),
						"yyyy-MM-dd"));
		this.tbDayAfterTomorrow
				.setUserData(BrilezoUtilsDateTime.date2String(
						BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24 * 2),
						"yyyy-MM-dd"));
		this.tbThreeDaysFromNow
				.setUserData(BrilezoUtilsDateTime.date2String(
						BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 60 * 24 * 3),
						"yyyy-MM-dd"));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.brilezo.javafx.core.BrilezoController#onControl()
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onControl() {
		// Subscribes to the order table's change notifications. Every add, update or delete
		// rebuilds the list, badges and selection through initOrderList. addObservable hands the
		// observable to the base controller.
		BrilezoDataObservable<OrderInfoData> orderInfoObservable = CateAppManager.getInstance().getCateTableManager()
				.getOrderInfoTable().getTableObservable();
		orderInfoObservable.addObserver(new BrilezoDataObserver<OrderInfoData>() {
			@Override
			public void dataUpdate(ArrayList<OrderInfoData> orderInfoDatas) {
				initOrderList();
			}

			@Override
			public void dataDelete(ArrayList<OrderInfoData> orderInfoDatas) {
				initOrderList();
			}

			@Override
			public void dataAdd(ArrayList<OrderInfoData> orderInfoDatas) {
				initOrderList();
			}
		});
		addObservable(orderInfoObservable);

		this.orderStatusGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				// A null new value occurs when the selected radio button's group selection is
				// cleared, and no reload is done for it.
				if (newValue != null) {
					initOrderList();
				}
			}
		});

		this.timeGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
			@Override
			public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					// The undealt toggle keeps selectTime unchanged because its queries use
					// today's date directly.
					if (newValue != tbUnDealWith) {

						// Choosing the order-date toggle only opens the picker. The list still
						// reloads at once through the findTakeSelfDataListByOrder branch with the
						// previous selectTime, and again once a date is picked.
						if (newValue == tbOrderTime) {
							/**
							 * 单独判断,点击下单时间单选之后，先不改变 这里面的数值，只有当日期被选择之后才改变
							 */
							datePickerOrder.show();
						} else {
							timeGroup.setUserData(newValue.getUserData());
							selectTime = newValue.getUserData().toString();
						}

					}
					initOrderList();
				} else {
					// Clicking the already selected toggle deselects it and leaves newValue null.
					// Re-selecting oldValue restores it and fires this listener again with a
					// non-null value.
					oldValue.setSelected(true);
				}
			}
		});

		this.datePickerOrder.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// LocalDate.toString yields yyyy-MM-dd, which isValidDate checks strictly before
				// the date becomes selectTime and is shown on the order-date toggle.
				if (isValidDate(datePickerOrder.getValue().toString().trim())) {
					selectTime = datePickerOrder.getValue().toString();
					tbOrderTime.setText(String.format("下单时间\n%s", selectTime));
					initOrderList();
				}
			}
		});

		this.listViewTakeSelfOrder.setCellFactory(
				BrilezoListCell.forListView(OrderInfoData.class, "listcell/takeself_orderinfo_list_cell"));
		// Only a non-null selection replaces currOrderInfoData, so clearing the list selection
		// leaves the previous order in place.
		this.listViewTakeSelfOrder.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<OrderInfoData>() {
					@Override
					public void changed(ObservableValue<? extends OrderInfoData> observable, OrderInfoData oldValue,
							OrderInfoData newValue) {

						if (newValue != null) {
							currOrderInfoData = newValue;
							initCurrOrderDetail(newValue);
						}
					}
				});

		this.listViewOrderDetails
				.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeself_order_detail_list_cell"));
	}

	/**
	 * Strict parsing: setLenient(false) makes SimpleDateFormat throw for impossible dates such as
	 * month 13 or day 31 of a 30-day month instead of rolling them over. The result is true only
	 * when parse succeeds.
	 */
	public static boolean isValidDate(String date) {
		boolean convertSuccess = true;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// 设置lenient为false.
			format.setLenient(false);
			format.parse(date);
		} catch (ParseException e) {
			convertSuccess = false;
		}
		return convertSuccess;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.brilezo.javafx.core.BrilezoController#onStart()
	 */
	@Override
	protected void onStart() {
		// Firing tbToday toggles it. If it was already selected it becomes deselected, the
		// time-group listener re-selects it, and the listener runs again. Either way today ends up
		// selected, selectTime becomes today's date and the list reloads.
		this.listViewTakeSelfOrder.getSelectionModel().select(0);
		this.tbToday.fire();
		this.rbAll.setSelected(true);
	}

	/**
	 * Selects the day toggle whose user data equals bookingTime, compared as exact yyyy-MM-dd
	 * strings. Any other date leaves the current selection unchanged.
	 */
	public void bookingTimeSelected(String bookingTime) {

		if (bookingTime.equals(this.tbToday.getUserData().toString())) {
			this.tbToday.setSelected(true);
		} else if (bookingTime.equals(this.tbTomorrow.getUserData().toString())) {
			this.tbTomorrow.setSelected(true);
		} else if (bookingTime.equals(this.tbDayAfterTomorrow.getUserData().toString())) {
			this.tbDayAfterTomorrow.setSelected(true);
		} else if (bookingTime.equals(this.tbThreeDaysFromNow.getUserData().toString())) {
			this.tbThreeDaysFromNow.setSelected(true);
		}
	}

	/**
	 * 初始化订单列表
	 */
	protected void initOrderList() {
		// Each badge shows its query's count and is hidden when the count is zero. The undealt
		// badge counts against today's date with "%" in both filter arguments.
		if (cateDB.getOrderInfoTable().findTakeSelfDataByUnDeal(BrilezoUtilsDateTime
				.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"), "%", "%")
				.size() == 0) {
			this.labelUnDealWith.setVisible(false);
		} else {
			this.labelUnDealWith.setVisible(true);
			this.labelUnDealWith.setText(String.valueOf(
					cateDB.getOrderInfoTable().findTakeSelfDataByUnDeal(BrilezoUtilsDateTime.date2String(
							BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"), "%", "%")
							.size()));
		}

		// Day badges count every status ("%", "%") for that toggle's date, regardless of the
		// status radio that is selected.
		if (cateDB.getOrderInfoTable().findTakeSelfDataList(this.tbToday.getUserData().toString(), "%", "%")
				.size() == 0) {
			this.labelToday.setVisible(false);
		} else {
			this.labelToday.setVisible(true);
			this.labelToday.setText(
					String.valueOf(cateDB.getOrderInfoTable().findTakeSelfDataList(
							this.tbToday.getUserData().toString(), "%", "%").size()));
		}

		if (cateDB.getOrderInfoTable().findTakeSelfDataList(this.tbTomorrow.getUserData().toString(), "%", "%")
				.size() == 0) {
			this.labelTomorrow.setVisible(false);
		} else {
			this.labelTomorrow.setVisible(true);
			this.labelTomorrow.setText(
					String.valueOf(cateDB.getOrderInfoTable().findTakeSelfDataList(
							this.tbTomorrow.getUserData().toString(), "%", "%").size()));
		}

		if (cateDB.getOrderInfoTable()
				.findTakeSelfDataList(this.tbDayAfterTomorrow.getUserData().toString(), "%", "%").size() == 0) {
			this.labelDayAfterTomorrow.setVisible(false);
		} else {
			this.labelDayAfterTomorrow.setVisible(true);
			this.labelDayAfterTomorrow.setText(String
					.valueOf(cateDB.getOrderInfoTable()
							.findTakeSelfDataList(this.tbDayAfterTomorrow.getUserData().toString(), "%", "%").size()));
		}

		if (cateDB.getOrderInfoTable()
				.findTakeSelfDataList(this.tbThreeDaysFromNow.getUserData().toString(), "%", "%").size() == 0) {
			this.labelThreeDaysFromNow.setVisible(false);
		} else {
			this.labelThreeDaysFromNow.setVisible(true);
			this.labelThreeDaysFromNow.setText(String
					.valueOf(cateDB.getOrderInfoTable()
							.findTakeSelfDataList(this.tbThreeDaysFromNow.getUserData().toString(), "%", "%").size()));
		}

		// Chooses the query by date filter (undealt for today, order date, or booking date in
		// selectTime) and then by status. rbWaitPay and rbPaid pass "1" or "3" as the third
		// argument, and the status radios with user data pass that value as the second.
		if (tbUnDealWith.isSelected()) {
			if (rbAll.isSelected()) {
				this.obOrderInfo = FXCollections
						.observableArrayList(cateDB.getOrderInfoTable()
								.findTakeSelfDataByUnDeal(BrilezoUtilsDateTime.date2String(
										BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
										"%", "%"));
			} else if (rbWaitPay.isSelected()) {
				obOrderInfo = FXCollections
						.observableArrayList(
								cateDB.getOrderInfoTable()
										.findTakeSelfDataByUnDeal(
												BrilezoUtilsDateTime.date2String(
														BrilezoUtilsDateTime.getCurrentTimestamp().getTime(),
														"yyyy-MM-dd"),
												"%", String.valueOf(1)));
			} else if (rbPaid.isSelected()) {
				obOrderInfo = FXCollections
						.observableArrayList(
								cateDB.getOrderInfoTable()
										.findTakeSelfDataByUnDeal(
												BrilezoUtilsDateTime.date2String(
														BrilezoUtilsDateTime.getCurrentTimestamp().getTime(),
														"yyyy-MM-dd"),
												"%", String.valueOf(3)));
			} else {
				obOrderInfo = FXCollections
						.observableArrayList(cateDB.getOrderInfoTable()
								.findTakeSelfDataByUnDeal(BrilezoUtilsDateTime.date2String(
										BrilezoUtilsDateTime.getCurrentTimestamp().getTime(), "yyyy-MM-dd"),
										orderStatusGroup.getSelectedToggle().getUserData().toString(), "%"));
			}

		} else if (tbOrderTime.isSelected()) {
			if (rbAll.isSelected()) {
				obOrderInfo = FXCollections.observableArrayList(
						cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(selectTime, "%", "%"));
			} else if (rbWaitPay.isSelected()) {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataListByOrder(selectTime, "%", String.valueOf(1)));
			} else if (rbPaid.isSelected()) {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataListByOrder(selectTime, "%", String.valueOf(3)));
			} else {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataListByOrder(
						selectTime, orderStatusGroup.getSelectedToggle().getUserData().toString(), "%"));
			}

		} else {
			if (rbAll.isSelected()) {
				obOrderInfo = FXCollections
						.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(selectTime, "%", "%"));
			} else if (rbWaitPay.isSelected()) {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataList(selectTime, "%", String.valueOf(1)));
			} else if (rbPaid.isSelected()) {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable()
						.findTakeSelfDataList(selectTime, "%", String.valueOf(3)));
			} else {
				obOrderInfo = FXCollections.observableArrayList(cateDB.getOrderInfoTable().findTakeSelfDataList(
						selectTime, orderStatusGroup.getSelectedToggle().getUserData().toString(), "%"));
			}

		}

		// Sorting after setItems still updates the view, because Collections.sort rearranges the
		// same observable list the ListView is showing.
		this.listViewTakeSelfOrder.setItems(obOrderInfo);

		Collections.sort(obOrderInfo);

		// An empty result drops the current order, so the next branch hides the detail panes.
		if (obOrderInfo.size() < 1) {
			this.currOrderInfoData = null;
		}

		if (currOrderInfoData != null) {

			boolean isNoOrderSelected = true;

			// Finds the current order in the new list by id and switches to the freshly loaded
			// instance, so later handlers act on current data. Selecting it lets the list's
			// selection listener reload the detail pane when the selected item changes.
			for (OrderInfoData order : obOrderInfo) {
				if (currOrderInfoData.getId() == order.getId()) {
					currOrderInfoData = order;
					this.listViewTakeSelfOrder.getSelectionModel().select(obOrderInfo.indexOf(currOrderInfoData));
					isNoOrderSelected = false;
					break;
				}
			}

			// The current order is no longer in the filtered list. The detail panes are hidden,
			// but currOrderInfoData keeps pointing at the old order.
			if (isNoOrderSelected) {
				initNoneOrderSelected();
			}
		} else {
			initNoneOrderSelected();
		}
	}

	/**
	 * Turns off the checkout shortcut, empties the detail list and removes the three right-hand
	 * panes if present. The contains checks make repeated calls harmless.
	 */
	private void initNoneOrderSelected() {
		this.canCheckout = false;
		if (this.obOrderDetail != null) {
			this.obOrderDetail.clear();
			this.listViewOrderDetails.setItems(obOrderDetail);
		}
		if (this.vboxRight.getChildren().contains(this.gridPaneRightTop)) {
			this.vboxRight.getChildren().remove(this.gridPaneRightTop);
		}
		if (this.vboxRight.getChildren().contains(this.vboxInfo)) {
			this.vboxRight.getChildren().remove(this.vboxInfo);
		}
		if (this.vboxRight.getChildren().contains(this.hboxRight1)) {
			this.vboxRight.getChildren().remove(this.hboxRight1);
		}
	}

	private void initCurrOrderDetail(OrderInfoData item) {

		// Orders with deliver status 5 or 3 lose both action rows. setManaged(false) also frees
		// their layout space, which setVisible alone would not.
		if (item.getDeliverStatus() == 5
				|| item.getDeliverStatus() == 3) {
			this.hboxRight.setManaged(false);
			this.hboxRight.setVisible(false);

			this.hboxRight1.setManaged(false);
			this.hboxRight1.setVisible(false);
		} else {
			this.hboxRight.setVisible(true);
			this.hboxRight.setManaged(true);

			this.hboxRight1.setVisible(true);
			this.hboxRight1.setManaged(true);
		}

		// The order's own detail list is refilled from the table, so getAllAmountWithPrivilege
		// below sums the current lines rather than older ones.
		item.getOrderDetailDatas().clear();
		this.obOrderDetail = FXCollections.observableArrayList(cateDB.getOrderDetailTable()
				.findNoPackageDataListByOrderId(item.getId(), "selfTake"));

		this.listViewOrderDetails.setItems(obOrderDetail);

		item.getOrderDetailDatas().addAll(obOrderDetail);

		this.lbCustomerAndPhone.setText(String.format("%s:%s", item.getNickname(), item.getTelephone()));
		// The remark column can hold the literal text "null", which is shown as an empty remark.
		this.lbRemark.setText(String.format(lbRemarkText, item.getRemark().equals("null") ? "" : item.getRemark()));
		// Shows only the last seven digits of the id. For id 123456789012 the label gets
		// "6789012". An id with fewer than seven digits makes the substring start negative, and
		// substring throws.
		this.lbOrderNumber.setText(String.format(lbOrderNumberText,
				String.valueOf(item.getId()).substring((String.valueOf(item.getId()).length() - 7),
						String.valueOf(item.getId()).length())));
		this.lbPackagePrice.setText(String.format(lbPackagePriceText, item.getPackageAmount()));

		// 付款方式
		if (item.getTradeId() != 0) {
			String typeList = null;

			// For status 5 orders whose trade points to an old trade, the pay types come from that
			// old trade. Otherwise they come from the order's own trade.
			if (item.getDeliverStatus() == 5) {
				if (cateDB.getOrderTradeTable().findDataById(item.getTradeId()).getOldTradeId() != 0) {
					typeList = cateDB.getOrderTradeTable()
							.findDataById(cateDB.getOrderTradeTable().findDataById(item.getTradeId()).getOldTradeId())
							.getPayTypeList();
				} else {
					typeList = cateDB.getOrderTradeTable().findDataById(item.getTradeId()).getPayTypeList();
				}
			} else {
				typeList = cateDB.getOrderTradeTable().findDataById(item.getTradeId()).getPayTypeList();
			}
			StringBuilder stringBuilder = new StringBuilder();
			// Each comma-separated pay type code is mapped to its display name and followed by a
			// comma. Two codes give "NameA,NameB," and the step below removes the trailing comma.
			for (String type : typeList.split(",")) {
				stringBuilder.append(this.cateDB.getPayModelTable().getPayName(type)).append(",");
			}

			if (stringBuilder.length() > 0) {
				stringBuilder.trimToSize();
				stringBuilder.deleteCharAt(stringBuilder.length() - 1);
			}

			this.lbPayment.setText(String.format(lbPaymentText, stringBuilder.toString()));
		} else {
			this.lbPayment.setText(String.format(lbPaymentText, "——"));
		}

		// Order price = sum of detail amounts with privileges + package amount + freight. For
		// example, 50.00 + 2.00 + 5.00 = 57.00.
		this.lbOrderPrice.setText(String.format(lbOrderPriceText, BrilezoUtilsBigDecimal.bigDecimal2String_2(
				OrderInfoData.getAllAmountWithPrivilege(item.getOrderDetailDatas()).add(item.getPackageAmount().add(item.getFreight())))));
		// Shows the number of detail lines with the trade's income amount, looked up through
		// currOrderInfoData's trade id.
		this.lbTotalPrice.setText(String.format(lbTotalPriceText, obOrderDetail.size(), BrilezoUtilsBigDecimal
				.bigDecimal2String_2(this.cateDB.getOrderTradeTable().getIncomeAmountById(currOrderInfoData.getTradeId()))));

		updateTakeselfInfoView();
	}

	/**
	 * Shows or hides the detail area as a whole. With an order, the top grid goes first and the
	 * info box and second button row are appended in that order. The contains checks matter
	 * because JavaFX rejects a node added twice to the same parent.
	 */
	private void updateTakeselfInfoView() {

		if (currOrderInfoData == null) {
			if (this.vboxRight.getChildren().contains(this.gridPaneRightTop)) {
				this.vboxRight.getChildren().remove(this.gridPaneRightTop);
			}
			if (this.vboxRight.getChildren().contains(this.vboxInfo)) {
				this.vboxRight.getChildren().remove(this.vboxInfo);
			}
			if (this.vboxRight.getChildren().contains(this.hboxRight1)) {
				this.vboxRight.getChildren().remove(this.hboxRight1);
			}
		} else {

			updateInfoButton();
			if (!this.vboxRight.getChildren().contains(this.gridPaneRightTop)) {
				this.vboxRight.getChildren().add(0, this.gridPaneRightTop);
			}

			if (!this.vboxRight.getChildren().contains(this.vboxInfo)) {
				this.vboxRight.getChildren().add(this.vboxRight.getChildren().size(), this.vboxInfo);
			}

			if (!this.vboxRight.getChildren().contains(this.hboxRight1)) {
				this.vboxRight.getChildren().add(this.vboxRight.getChildren().size(), this.hboxRight1);
			}
		}
	}

	/**
	 * Sets the three action buttons for the current order. Status 1 gets accept and reject with
	 * the center button hidden. Other statuses get pickup, a print button showing the print count,
	 * and either re-checkout (pay status 3) or checkout. removeAll before add keeps each style
	 * class from appearing twice.
	 */
	private void updateInfoButton() {

		this.canCheckout = false;
		if (currOrderInfoData.getDeliverStatus() == 1) {
			this.buttonTakeSelfCenter.setManaged(false);
			this.buttonTakeSelfCenter.setVisible(false);

			this.buttonTakeSelfLeft.setText("确认接单");
			this.buttonTakeSelfRight.setText("拒绝接单");

			this.buttonTakeSelfRight.getStyleClass().removeAll("button-right-printe");
			this.buttonTakeSelfRight.getStyleClass().add("button-right-reject");
		} else {

			this.buttonTakeSelfCenter.setManaged(true);
			this.buttonTakeSelfCenter.setVisible(true);

			this.buttonTakeSelfLeft.setText("确认取餐");
			this.buttonTakeSelfRight.setText(String.format("打印拆单(%d次)", currOrderInfoData.getPrintCount()));

			this.buttonTakeSelfRight.getStyleClass().removeAll("button-right-reject");
			this.buttonTakeSelfRight.getStyleClass().add("button-right-printe");

			if (currOrderInfoData.getPayStatus() == 3) {
				this.buttonTakeSelfCenter.setText("重新结账");
				this.buttonTakeSelfCenter.getStyleClass().removeAll("button-center-pay");
				this.buttonTakeSelfCenter.getStyleClass().add("button-center-unpay");
			} else {
				this.canCheckout = true;
				this.buttonTakeSelfCenter.setText("收银");
				this.buttonTakeSelfCenter.getStyleClass().removeAll("button-center-unpay");
				this.buttonTakeSelfCenter.getStyleClass().add("button-center-pay");
			}
		}
	}

	/************************************************************************************************************ FXML **************************************************************************************/

	@FXML
	public void onTakeOrder() {
		// The dialog is loaded first and its controller is then looked up to set the refresh flag.
		// onOrder does the same.
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeselfInfoController.PANE_NAME).show();
		BrilezoController.getController(InputTakeselfInfoController.class).setIsRefresh(true);
	}

	@FXML
	public void onButtonLeft() {

		// Status 1 hands acceptance to the restaurant worker with the order's trade and the
		// logged-in staff id. Otherwise pickup needs pay status 3 and a status other than 5, and
		// then the trade status becomes 1 and the order's deliver status becomes 4, both saved.
		if (currOrderInfoData.getDeliverStatus() == 1) {

			OrderTradeData orderTradeData = this.cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());

			CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(currOrderInfoData, orderTradeData,
					CateSerializableManager.getInstance().getCurStaffAccountData().getId());

		} else {

			if (currOrderInfoData.getPayStatus() != 3) {

				CateDialogHelper.getInstance().showToastDialog("未结账不能进行取餐操作，请先结账。", 1);

			} else {

				if (currOrderInfoData.getDeliverStatus() == 5) {

					CateDialogHelper.getInstance().showToastDialog("已取消的订单不能进行取餐操作", 1);
				} else {

					OrderTradeData completeOrderTradeData = this.cateDB.getOrderTradeTable()
							.findDataById(currOrderInfoData.getTradeId());
					completeOrderTradeData.setTradeStatus(1);
					cateDB.getOrderTradeTable().update(completeOrderTradeData);

					currOrderInfoData.setDeliverStatus(4);
					cateDB.getOrderInfoTable().update(currOrderInfoData);

				}
			}
		}
		// Runs for every branch, so the buttons and labels reflect the order after the action,
		// including when only a toast was shown.
		initCurrOrderDetail(currOrderInfoData);
		CateAppManager.getInstance().syncCurrentControl();
	}

	@FXML
	public void onButtonCenter() {
		// Pay status 3 leads to re-checkout and any other status to checkout. Both need the
		// eat_checkout permission. Without it, a permission dialog opens and its permission list
		// must contain eat_checkout.
		if (currOrderInfoData.getPayStatus() == 3) {

			if (this.cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
				antiCheckout();
			} else {
				CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);

				CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
				BrilezoController.getController(PermissionVerificationController.class)
						.setConfirmListener(new PermissionVerificationController.PermissionListener() {

							@Override
							public void onConfirm(String permissionList) {
								if (permissionList.contains("eat_checkout")) {
									antiCheckout();
								} else {
									CateDialogHelper.getInstance().showToastDialog("您没有该权限", 1);
								}
							}
						});
			}

		} else {
			checkoutWithPermission();
		}
	}

	/**
	 * Checks the logged-in staff's permission list for eat_checkout, and otherwise offers
	 * verification through the permission dialog. The keyboard shortcut reaches checkout only
	 * through this method.
	 */
	private void checkoutWithPermission() {
		if (this.cateSM.getCurStaffAccountData().getPermissionList().contains("eat_checkout")) {
			goCheckout();
		} else {
			CateDialogHelper.getInstance()
					.showToastDialog(CateAppManager.getInstance().getResourceBundle()
							.getString("dialog_not_check_out_permission"), 1);

			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("eat_checkout")) {
								goCheckout();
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

	/**
	 * Re-checkout is refused for statuses 5 and 1. Otherwise the shared current-order list is
	 * cleared and given this single order, and the refresh flag is set before switching the root
	 * pane, so the checkout screen starts from this order alone.
	 */
	private void antiCheckout() {

		if (currOrderInfoData.getDeliverStatus() == 5
				|| currOrderInfoData.getDeliverStatus() == 1) {

			CateDialogHelper.getInstance().showToastDialog("该订单不能进行重新结账", 1);

		} else {

			ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
			if (currOrderInfoDataList != null) {
				currOrderInfoDataList.clear();
				cateSM.getCurOrderInfoDatas().clear();
			}
			currOrderInfoDataList.add(currOrderInfoData);

			this.cateSM.getCurOrderInfoDatas().addAll(currOrderInfoDataList);
			this.cateSM.setNeedRefreshCheckout(true);
			CateAppManager.getInstance().initRootPaneByFxmlName(CheckoutController.PANE_NAME);
		}
	}

	/**
	 * Checkout uses the order's detail lines, the staff account for the order's user id and the
	 * current work record id. The detail pane refreshes afterwards to show the new pay status.
	 */
	private void goCheckout() {

		CateAppManager.getInstance().getRestaurantWorker().takeselfCheckOut(currOrderInfoData,
				this.cateDB.getOrderDetailTable().findDataListByOrderIdCOW(currOrderInfoData.getId()),
				this.cateDB.getStaffAccountTable().findDataById(currOrderInfoData.getUserId()),
				CateSerializableManager.getInstance().getWorkRecordDataId());

		CateAppManager.getInstance().syncCurrentControl();
		initCurrOrderDetail(currOrderInfoData);
	}

	@FXML
	public void onButtonRight() {

		// Status 1 means the right button is reject, and the order is refused by the current
		// staff. Otherwise it prints the split order from non-package details and raises the print
		// count by one. For example, count 2 becomes 3 and the button then reads 3.
		if (currOrderInfoData.getDeliverStatus() == 1) {
			CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData,
					CateSerializableManager.getInstance().getCurStaffAccountData());
			CateAppManager.getInstance().syncCurrentControl();
		} else {
			{
				CateAppManager.getInstance().getCatePrinterManager().printSelfTakeSplitOrder(currOrderInfoData,
						this.cateDB.getOrderDetailTable().findDataListByOrderIdNotPackageCOW(currOrderInfoData.getId(),
								"selfTake"),
						"");

				currOrderInfoData.setPrintCount(currOrderInfoData.getPrintCount() + 1);
				cateDB.getOrderInfoTable().update(currOrderInfoData);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		initCurrOrderDetail(currOrderInfoData);
	}

	@FXML
	public void onCancelOrder() {
		// Needs the eat_order_cancel permission, with the same dialog fallback as checkout.
		if (this.cateSM.getCurStaffAccountData().getPermissionList().contains("eat_order_cancel")) {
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
								CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
							}
						}
					});
		}
	}

	private void cancelOrder() {

		if (this.currOrderInfoData != null) {

			// Statuses 5, 1 and 3 cannot be cancelled. An order with no trade (id 0) is cancelled
			// after an OK confirmation. A paid order goes through the refund-method dialog
			// instead.
			if (currOrderInfoData.getDeliverStatus() == 5
					|| currOrderInfoData.getDeliverStatus() == 1
					|| currOrderInfoData.getDeliverStatus() == 3) {

				CateDialogHelper.getInstance()
						.showToastDialog(CateAppManager.getInstance().getResourceBundle()
								.getString("tips_can_not_cancel_order"), 1);

			} else {
				if (this.currOrderInfoData.getTradeId() == 0) {
					CateDialogHelper.getInstance().showConfirmDialog("是否取消订单?", new Consumer<ButtonType>() {
						@Override
						public void accept(ButtonType t) {
							if (t == ButtonType.OK) {
								CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData,
										cateSM.getCurStaffAccountData());
								CateAppManager.getInstance().syncCurrentControl();
							}
						}
					});
				} else {
					CateDialogHelper.getInstance().loadDialogDataUrl("dialog/takeself_refund_methods").show();

					BrilezoController.getController(TakeselfRefundMethodsController.class)
							.setRefundAmount(this.currOrderInfoData);

					BrilezoController.getController(TakeselfRefundMethodsController.class)
							.setConfirmListener(new TakeselfRefundMethodsController.TakeSelfRefundConfirmListener() {

								@Override
								public void onConfirm(int type, String amount) {
									// Type 1 looks up the pay model from the trade's pay type list
									// and type 2 uses the "cash" pay model. Any other type does
									// nothing.
									switch (type) {
									// refund through the original payment method
									case 1:
										refuond(cateDB.getPayModelTable().findPayModeByPayType(cateDB.getOrderTradeTable()
												.findDataById(currOrderInfoData.getTradeId()).getPayTypeList()), amount);
										break;
									// refund in cash
									case 2:
										refuond(cateDB.getPayModelTable().findPayModeByPayType("cash"), amount);
										break;
									default:
										break;
									}
								}
							});
				}
			}

		} else {
			CateDialogHelper.getInstance().showToastDialog("请选择要取消的订单", 1);
		}
	}

	/**
	 * Voids the whole order and builds a refund checkout. Status 5 is set in memory only; the
	 * background checkout and goCheckoutWithRefund's save handle persistence.
	 */
	private void refuond(PayModelData payModelData, String amount) {
		ArrayList<OrderInfoData> currOrderInfoDataList = new ArrayList<>();
		if (currOrderInfoDataList != null) {
			currOrderInfoDataList.clear();
		}
		currOrderInfoDataList.add(currOrderInfoData);

		CopyOnWriteArrayList<OrderDetailData> data = CateAppManager.getInstance().getCateTableManager()
				.getOrderDetailTable().findDataListByOrderIdCOW(currOrderInfoDataList.get(0).getId());

		// Every detail line is cancelled in full and saved, so the whole order is voided
		// rather than single dishes.
		CateAppManager.getInstance().getRestaurantWorker().cancelWholeOrderDetails(data);

		currOrderInfoDataList.get(0).setOrderDetailDatas(data);

		currOrderInfoDataList.get(0).setDeliverStatus(5);

		// Amounts due are the trade's income minus the refund. For example, income 57.00 and
		// refund 20.00 give 37.00, and a full refund gives 0.00. The discount is 100 and all
		// privileges are zero, so nothing else changes the total.
		VoidCheckoutData checkoutData = new VoidCheckoutData();
		checkoutData.setOrderInfoDatas(currOrderInfoDataList);
		checkoutData.setCouponType(1);
		checkoutData.setCurDiscount(BrilezoUtilsBigDecimal.getBigDecimal("100"));
		// 全部价格 包括了所有的优惠折扣之后的总价格
		checkoutData.setAllAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.findDataById(currOrderInfoDataList.get(0).getTradeId()).getIncomeAmount()
				.subtract(BrilezoUtilsBigDecimal.getBigDecimal(amount)));
		// 折扣优惠
		checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
		// 代金券优惠
		checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
		// 抹零优惠
		checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.getBigDecimal("0"));
		checkoutData.setShouldAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.findDataById(currOrderInfoDataList.get(0).getTradeId()).getIncomeAmount()
				.subtract(BrilezoUtilsBigDecimal.getBigDecimal(amount)));
		ArrayList<OrderTradeDetailData> orderTrades = CateAppManager.getInstance().getCateTableManager()
				.getOrderTradeDetailTable().findDataByTradeId(currOrderInfoDataList.get(0).getTradeId());

		BigDecimal allPayAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
		ArrayList<OrderTradeDetailData> orderTradeDetails = new ArrayList<>();
		OrderTradeDetailData orderTradeDetail = new OrderTradeDetailData();

		// allPayAmount is the sum of the trade's recorded payment amounts. Details of 30.00 and
		// 27.00 give 57.00. Each loaded detail's pay type is set to "wx" in memory.
		for (OrderTradeDetailData orderTradeDetailData : orderTrades) {

			orderTradeDetailData.setPayType("wx");
			allPayAmount = allPayAmount.add(orderTradeDetailData.getAmount());

			orderTradeDetail.setAmount(allPayAmount);
			orderTradeDetail.setPayType("wx");

		}

		checkoutData.setTradeDetailDatas(orderTradeDetails);
		checkoutData.setAllPayAmount(allPayAmount);
		checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.getBigDecimal("0"));
		checkoutData.setReceipt(false);
		checkoutData.setStaffAccountData(CateSerializableManager.getInstance().getCurStaffAccountData());

		checkoutData.setPaidAmount(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable()
				.findDataById(currOrderInfoDataList.get(0).getTradeId()).getPaidAmount());
		checkoutData.setRefundAmount(BrilezoUtilsBigDecimal.getBigDecimal(amount));

		checkoutData.setPayModelData(payModelData);

		// This sync runs as soon as the background checkout is queued, before it finishes. The
		// FX-thread task in goCheckoutWithRefund syncs again afterwards.
		goCheckoutWithRefund(checkoutData);
		CateAppManager.getInstance().syncCurrentControl();
	}

	/**
	 * 自提退款
	 * 
	 * @param checkoutData
	 */
	private void goCheckoutWithRefund(final VoidCheckoutData checkoutData) {
		// The checkout runs on a pooled background thread. The order is captured when the task is
		// queued, and it is saved on the FX thread.
		final OrderInfoData refundOrderInfoData = currOrderInfoData;
		BrilezoThreadManager.getInstance().executeCached(new Runnable() {

			@Override
			public void run() {
				CateAppManager.getInstance().getRestaurantWorker().checkOut(checkoutData, false, "", false);
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// Order status 3 is set only after checkOut returns, and the save runs on
						// the FX thread with the order captured above.
						refundOrderInfoData.setOrderStatus(3);
						cateDB.getOrderInfoTable().update(refundOrderInfoData);
						CateAppManager.getInstance().syncCurrentControl();
					}
				});
			}
		});
	}

	@FXML
	public void onFound() {
		// The search result replaces the list directly. Badges and selection are left untouched,
		// and the next initOrderList, for example after any order-table change, replaces the
		// results with the filtered query again.
		CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfOrderFoundController.PANE_NAME).show();
		BrilezoController.getController(TakeselfOrderFoundController.class)
				.setFoundSuccessLintener(new TakeselfOrderFoundController.FoundSuccessLintener() {
					@Override
					public void onFoundSuccess(ArrayList<OrderInfoData> orderInfoDatas) {
						obOrderInfo = FXCollections.observableArrayList(orderInfoDatas);
						listViewTakeSelfOrder.setItems(obOrderInfo);
						Collections.sort(obOrderInfo);
					}
				});
	}

	@FXML
	public void moreOrder() {
		CateAppManager.getInstance().initRootPaneByFxmlName("order/takeself_more_order");
	}

	@FXML
	public void scanFound() {
		CateDialogHelper.getInstance().loadDialogDataUrl(TakeselfScanFoundOrderController.PANE_NAME).show();
	}

	@FXML
	public void printerChectOutOrder() {
		// Printing the checkout needs a selected order that is accepted (status other than 1) and
		// has a trade.
		if (this.currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单!", 1);
		} else if (this.currOrderInfoData.getDeliverStatus() == 1) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没接单，请先接单!", 1);
		} else if (this.currOrderInfoData.getTradeId() == 0) {
			CateDialogHelper.getInstance().showToastDialog("该订单还没结账，请先结账!", 1);
		} else {
			ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<>();
			currOrderInfoDatas.add(currOrderInfoData);
			CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(this.cateDB.getOrderTradeTable()
					.findDataById(currOrderInfoDatas.get(0).getTradeId()), currOrderInfoDatas,"");
		}
	}

	@FXML
	public void refresh() {

		// The progress dialog is pushed and shown first. Deferring the reload with runLater lets
		// it appear before initOrderList runs on the FX thread, and popCloseDialog then closes it.
		BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
		BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
		progressBarDialog.showDialog();

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				initOrderList();
				BrilezoDialog.popCloseDialog();
			}
		});
	}

	@FXML
	public void onExtension() {
		// Postponing is refused for statuses 5, 1 and 3. The chosen calendar is formatted to
		// seconds and parsed back, so its milliseconds are dropped from the stored booking time.
		if (this.currOrderInfoData == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择一条订单", 1);
		} else if (currOrderInfoData.getDeliverStatus() == 5
				|| currOrderInfoData.getDeliverStatus() == 1
				|| currOrderInfoData.getDeliverStatus() == 3) {
			CateDialogHelper.getInstance().showToastDialog("该订单不能进行延期操作", 1);
		} else {
			CateDialogHelper.getInstance().loadDialogDataUrl("dialog/date_time_picker").show();

			BrilezoController.getController(DateTimePickerController.class)
					.setOnDateTimePickerListener(new DateTimePickerController.DateTimePickerListener() {
						@Override
						public void onGetTime(Calendar calendar) {
							currOrderInfoData.setBookingTime(BrilezoUtilsDateTime.string2TimeStamp(BrilezoUtilsDateTime
									.date2String(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm:ss")));
							CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(currOrderInfoData);
							CateAppManager.getInstance().syncCurrentControl();
						}
					});
		}
	}

	/**
	 * Only the field is set. The panes update when initOrderList next finds this order's id or the
	 * list selection changes.
	 */
	public void setCurrentOrder(OrderInfoData currOrderInfoData) {
		this.currOrderInfoData = currOrderInfoData;
	}

	@FXML
	public void onOrder() {
		CateDialogHelper.getInstance().loadDialogDataUrl(InputTakeselfInfoController.PANE_NAME).show();
		BrilezoController.getController(InputTakeselfInfoController.class).setIsRefresh(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.brilezo.javafx.core.BrilezoController#onKeyPressed(java.lang.String)
	 */
	@Override
	public void onKeyPressed(String keyAction) {
		// The base handler runs first. The checkout shortcut works only while canCheckout is true,
		// so no order or an unaccepted or already paid order ignores it.
		super.onKeyPressed(keyAction);
		switch (keyAction) {
		case "shortcut_key_order":
			onOrder();
			break;
		case "shortcut_key_ge_checkout":
			if (canCheckout) {
				checkoutWithPermission();
			}
			break;
		default:
			break;
		}
	}
}
