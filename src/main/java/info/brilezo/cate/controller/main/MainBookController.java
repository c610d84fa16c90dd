package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.dialog.BookAllocationTableController;
import info.brilezo.cate.controller.dialog.BookArriveTipsController;
import info.brilezo.cate.controller.dialog.BookOrderController;
import info.brilezo.cate.controller.dialog.BookOrderSearchController;
import info.brilezo.cate.controller.dialog.BookOrderUpdateController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogBuilder;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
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
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

public class MainBookController extends BrilezoController {
	
	public static final String PANE_NAME = "main/main_book";
	
	@FXML
	private Label labelDate;
	@FXML
	private BrilezoLabelFieldInteger lfPhoneSearch;
	
	@FXML
	private ToggleButton tbOnduty;
	@FXML
	private ToggleButton tbToday;
	@FXML
	private ToggleButton tbTomorrow;
	@FXML
	private ToggleButton tbDayAfterTomorrow;
	private ToggleGroup bookTimeGroup;
	@FXML
	private DatePicker datePickerOrder ;
	@FXML
	private RadioButton rbAll ;
	@FXML
	private RadioButton rbWaitList ;
	@FXML
	private RadioButton rbOrdered ;
	@FXML
	private RadioButton rbUnOrder ;
	@FXML
	private RadioButton rbOrdering ;
	@FXML
	private RadioButton rbRehuse;
	@FXML
	private RadioButton rbCancel;
	@FXML
	private RadioButton rbAllocationed;
	@FXML
	private RadioButton rbUnallocation;
	private ToggleGroup bookStatusGroup;
	
	@FXML
	private ListView<BookRecordData> listViewBookOrder;
	private ObservableList<BookRecordData> obBookRecord;
	
	
	@FXML
	private Button btnBookStatus;
	
	@FXML
	private ListView<OrderDetailData> listViewOrderDetails;
	private ObservableList<OrderDetailData> obOrderDetail;
	
	private BookRecordData curBookRecordData = null;
	
	@FXML
	private VBox vboxInfo;
	@FXML
	private HBox hboxRight;
	
	@FXML
	private Button btnConfirmArrive;
	@FXML
	private Button btnUpdateOrder;
	@FXML
	private Button btnOrderReceiving;
	@FXML
	private Button btnRefuseOrder;
	@FXML
	private Button btnAllocationTable;
	@FXML
	private Button buttonCancel;
	
	@FXML
	private Label lbOrderNumber;
	@FXML
	private Label lbServerAmount;
	@FXML
	private Label lbTotalPrice;
	@FXML
	private Label lbCouponAmount;
	@FXML
	private Label lbCustomerAndPhone;
	@FXML
	private Label lbRemark;
	@FXML
	private Label lbDeductibleAmount;
	@FXML
	private Label lbPayWay;
	@FXML
	private Label lbTableName;
	
	private String lbOrderNumberText;
	private String lbServerAmountText;
	private String lbTotalPriceText;
	private String lbCouponAmountText;
	private String lbRemarkText;

	private CateDatabaseManager cateDB;
	
	@FXML
	private ImageView ivClear;
	
	public MainBookController() {
		super(PANE_NAME);
	}
	
	@Override
	protected void onCreate() {
		cateDB = CateAppManager.getInstance().getCateTableManager();
		
		// 初始化附加信息
		lbOrderNumberText = lbOrderNumber.getText();
		lbServerAmountText = lbServerAmount.getText();
		lbTotalPriceText = lbTotalPrice.getText();
		lbCouponAmountText = lbCouponAmount.getText();
		lbRemarkText = lbRemark.getText();

		// 初始化图标
		lbCustomerAndPhone.setGraphic(new ImageView(BrilezoResourcesManager
				.getInstance().getDataImage("take_out_user_icon.png")));
		lfPhoneSearch
				.getTextField().setPromptText("输入手机号码搜索");
		
		//bookTimeGroup
		bookTimeGroup = new ToggleGroup();
		tbOnduty.setToggleGroup(bookTimeGroup);
		// Unlike the three day buttons, this toggle carries "%" instead of a yyyy-MM-dd date as
		// its book-time filter.
		tbOnduty.setUserData("%");
		tbToday.setToggleGroup(bookTimeGroup);
		tbTomorrow.setToggleGroup(bookTimeGroup);
		tbDayAfterTomorrow.setToggleGroup(bookTimeGroup);
		updateBookTimeDates();
		
		// 初始化状态
		bookStatusGroup = new ToggleGroup();
		// Keep this registration order. initBookRecordData turns a status toggle's index into a
		// bookStatus value, counting rbAll as 0.
		rbAll.setToggleGroup(bookStatusGroup);
		rbWaitList.setToggleGroup(bookStatusGroup);
		rbUnOrder.setToggleGroup(bookStatusGroup);
		rbOrdered.setToggleGroup(bookStatusGroup);
		rbCancel.setToggleGroup(bookStatusGroup);
		rbRehuse.setToggleGroup(bookStatusGroup);
		rbOrdering.setToggleGroup(bookStatusGroup);
		rbAllocationed.setToggleGroup(bookStatusGroup);
		rbUnallocation.setToggleGroup(bookStatusGroup);
		
		// 自定义列表
		listViewBookOrder.setCellFactory(BrilezoListCell
				.forListView(BookRecordData.class,
						"listcell/book_record_detail_list_cell"));
		listViewOrderDetails.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/takeself_order_detail_list_cell"));
		
		// This must run after the templates above are captured, since it formats all of them.
		initNoneRecordSelected();
		
		datePickerOrder.setEditable(false);
		datePickerOrder.setValue(LocalDate.now());
		//默认clear不显示
		ivClear.setVisible(false);
		
	}

	@Override
	protected void onStartRepeat() {
		labelDate.setText(BrilezoUtilsDateTime.getCurrentDate());
	}

	@Override
	protected void onStart() {
		// Select the time toggle before the status toggle, because the status listener's reload
		// reads the time group's selection.
		tbOnduty.setSelected(true);
		rbAll.setSelected(true);
		listViewBookOrder.getSelectionModel().select(0);
	}

	@Override
	protected void onControl() {
		
		bookTimeGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				if(newValue != null){
					initBookRecordData();
				}else{
					// A time toggle is never left unselected. initBookRecordData calls
					// getSelectedToggle().getUserData() without a null check.
					oldValue.setSelected(true);
				}
			}
		});

		bookStatusGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				if (newValue != null) {
					initBookRecordData();
				}
			}
		});
		
		BrilezoDataObservable<BookRecordData> BookRecordObservable = cateDB.getBookRecordTable().getTableObservable();
		BookRecordObservable.addObserver(new BrilezoDataObserver<BookRecordData>() {

			@Override
			protected void dataUpdate(ArrayList<BookRecordData> dataList) {
				// Any add, update or delete in the booking table reloads the list with the current
				// filters.
				initBookRecordData();
			}

			@Override
			protected void dataDelete(ArrayList<BookRecordData> dataList) {
				initBookRecordData();
			}

			@Override
			protected void dataAdd(ArrayList<BookRecordData> dataList) {
				initBookRecordData();
			}

		});
		addObservable(BookRecordObservable);

		listViewBookOrder.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<BookRecordData>() {
			@Override
			public void changed(
					ObservableValue<? extends BookRecordData> observable,
					BookRecordData oldValue, BookRecordData newValue) {
				if (newValue != null) {
					// A null selection is ignored, so the last record stays current until
					// initBookRecordData finds it missing.
					curBookRecordData = newValue;
					initBookRecordDetails();
				}
			}
		});
		
		lfPhoneSearch.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				
				if(newValue != null && !newValue.isEmpty()){
					// Input is capped at 11 characters. setText(oldValue) fires this listener
					// again, so the code below reads the field's current text rather than
					// newValue.
					if(newValue.length() > 11){
						lfPhoneSearch.getTextField().setText(oldValue);
					}
					obBookRecord = FXCollections.observableArrayList(cateDB
							.getBookRecordTable().getBookRecordDataByPhone(lfPhoneSearch.getTextField().getText().trim()));
					Collections.sort(obBookRecord);
					listViewBookOrder.setItems(obBookRecord);
					
					// Whitespace-only input counts as non-empty text. It still runs a phone search
					// with "", but the clear icon stays hidden.
					if(lfPhoneSearch.getTextField().getText().trim().isEmpty()){
						ivClear.setVisible(false);
					}else{
						ivClear.setVisible(true);
					}				
				}else{
					initBookRecordData();
					ivClear.setVisible(false);
				}
			}
			
		});
		
		ivClear.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				
				// Clearing the field sends the text listener into its else branch, which reloads
				// the list from the time and status toggles.
				lfPhoneSearch.getTextField().setText("");
			}
			
		});
		
		datePickerOrder.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// The field is not editable, so the value only comes from the calendar popup. This
				// filter uses creation time only and ignores the toggles and the phone search.
				if(datePickerOrder.getValue() != null){
					obBookRecord = FXCollections.observableArrayList(cateDB
							.getBookRecordTable().getDataByCreateTime(datePickerOrder.getValue().toString()));
					Collections.sort(obBookRecord);
					listViewBookOrder.setItems(obBookRecord);
				}
			}
			
		});
		
	}
	
	private void updateBookTimeDates() {
		tbToday.setUserData(String.format("%s", BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd")));
		// 86400000L is one day in milliseconds (24 * 60 * 60 * 1000), and twice that gives the day
		// after. These dates are recomputed before every list reload.
		tbTomorrow.setUserData(String.format("%s", BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 86400000L, "yyyy-MM-dd")));
		tbDayAfterTomorrow.setUserData(String.format("%s", BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 86400000L * 2, "yyyy-MM-dd")));
	}

	private void initBookRecordData() {
		updateBookTimeDates();
		if (rbAll.isSelected()) {
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTime(bookTimeGroup.getSelectedToggle().getUserData().toString()));
		} else if(rbUnOrder.isSelected()){
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTimeAndOrderId(bookTimeGroup.getSelectedToggle().getUserData().toString(), false));
		}else if(rbOrdered.isSelected()){
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTimeAndOrderId(bookTimeGroup.getSelectedToggle().getUserData().toString(), true));
		}else if(rbAllocationed.isSelected()){
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTimeAndAllocationTable(bookTimeGroup.getSelectedToggle().getUserData().toString(), true));
		}else if(rbUnallocation.isSelected()){
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTimeAndAllocationTable(bookTimeGroup.getSelectedToggle().getUserData().toString(), false));
		}else{
			// The status code comes from this toggle's position in bookStatusGroup, so the
			// setToggleGroup order in onCreate is part of the query. Only rbWaitList (1), rbCancel
			// (4), rbRehuse (5) and rbOrdering (6) reach this branch. These match the values
			// written by onCancelOrder (4), onRefuseOrder (5) and onConfirmArrice (6).
			obBookRecord = FXCollections.observableArrayList(cateDB
					.getBookRecordTable().getBookRecordDataByBookTimeAndStatus(bookTimeGroup.getSelectedToggle().getUserData().toString(), bookStatusGroup.getToggles().indexOf(bookStatusGroup.getSelectedToggle())));
		}
		
		Collections.sort(obBookRecord);
		listViewBookOrder.setItems(obBookRecord);

		if (obBookRecord.size() < 1) {
			curBookRecordData = null;
		}

		// The reload builds new objects, so the current record is matched by id. It is replaced
		// with the fresh instance and reselected.
		if (curBookRecordData != null) {
			boolean isNoRecordSelected = true;
			for (BookRecordData bookRecordData : obBookRecord) {
				if (curBookRecordData.getId() == bookRecordData
						.getId()) {
					curBookRecordData = bookRecordData;
					listViewBookOrder.getSelectionModel().select(
							obBookRecord
									.indexOf(curBookRecordData));
					isNoRecordSelected = false;
					break;
				}
			}
			// If the previously shown record is no longer in the filtered list, the detail panel
			// is reset.
			if(isNoRecordSelected){
				initNoneRecordSelected();
			}
		} else {
			initNoneRecordSelected();
		}
	}

	private void initBookRecordDetails() {
		if (curBookRecordData != null) {

			obOrderDetail = FXCollections.observableArrayList(
					CateAppManager.getInstance().getCateTableManager()
							.getOrderDetailTable()
							.findNoPackageDataListByOrderId(curBookRecordData.getOrderId(), "appoint"));
			listViewOrderDetails.setItems(obOrderDetail);
			
			btnBookStatus.setVisible(true);
			
			// Only status 2 (set by onOrderReceiving) and status 6 (set on arrival) have a badge
			// icon.
			if(curBookRecordData.getBookStatus() == 2){
				btnBookStatus.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager
						.getInstance().getDataImageURL("booking_success_icon.png").toExternalForm()));
			}else if(curBookRecordData.getBookStatus() == 6){
				btnBookStatus.setStyle(String.format("-fx-background-image: url(%s)",BrilezoResourcesManager
						.getInstance().getDataImageURL("already_in_store_icon.png").toExternalForm()));
			}else{
				btnBookStatus.setVisible(false);
			}
			
			// Marking the list unmanaged as well as invisible stops an empty list from taking up
			// layout space.
			if(listViewOrderDetails.getItems().size() == 0){
				listViewOrderDetails.setManaged(false);
				listViewOrderDetails.setVisible(false);
			}else{
				listViewOrderDetails.setManaged(true);
				listViewOrderDetails.setVisible(true);
			}
			
			// Cancel is shown by default and hidden for status 1 and for statuses 3, 4 and 5.
			buttonCancel.setVisible(true);
			
			switch (curBookRecordData.getBookStatus()) {
			// Status 1 offers only accept or refuse.
			case 1:
				buttonCancel.setVisible(false);
				changeButton(btnOrderReceiving, btnRefuseOrder);
				break;
			case 2:
				changeButton(btnConfirmArrive, btnAllocationTable, btnUpdateOrder);
				break;
			// Statuses 3 to 5 end the booking, and status 6 allows only cancelling, so neither has
			// action buttons.
			case 3:
			case 4:
			case 5:
				buttonCancel.setVisible(false);
				changeButton();
				break;
			case 6:
				changeButton();
				break;
			default:
				break;
			}
			
			// A tableId of 0 means no table has been allocated.
			if(curBookRecordData.getTableId() == 0){
				lbTableName.setVisible(false);
			}else {
				lbTableName.setVisible(true);
				lbTableName.setText(String.format("分配的餐台:%s", curBookRecordData.getTableName()));
			}
			
			// With no order behind the booking, the amount labels show placeholders. Otherwise
			// they keep whatever text they already hold.
			if(curBookRecordData.getOrderId() == 0){
				lbOrderNumber.setText(String.format(lbOrderNumberText, "———"));
				lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
				lbTotalPrice.setText(String.format(lbTotalPriceText, "0.00"));
				lbCouponAmount.setText(String.format(lbCouponAmountText, "0.00"));
			}
			
			lbCustomerAndPhone.setText(String.format("%s:%s", curBookRecordData.getContacts(), curBookRecordData.getCellphone()));
			if(curBookRecordData.getRemark() != null && !curBookRecordData.getRemark().isEmpty()){
				lbRemark.setText(String.format(lbRemarkText, curBookRecordData.getRemark()));
			}else{
				lbRemark.setText(String.format(lbRemarkText, "无"));
			}

		}else{
			changeButton();
			initNoneRecordSelected();
		}
	}
	
	private void initNoneRecordSelected(){
		// obOrderDetail stays null until a record has been shown once.
		if(obOrderDetail != null){
			obOrderDetail.clear();
			listViewOrderDetails.setItems(obOrderDetail);
		}
		
		lbTableName.setVisible(false);
		
		lbOrderNumber.setText(String.format(lbOrderNumberText, "———"));
		lbServerAmount.setText(String.format(lbServerAmountText, "0.00"));
		lbTotalPrice.setText(String.format(lbTotalPriceText, "0.00"));
		lbCouponAmount.setText(String.format(lbCouponAmountText, "0.00"));
		
		buttonCancel.setVisible(false);
		btnBookStatus.setVisible(false);
		
		lbCustomerAndPhone.setText(String.format("姓名：无"));
		lbRemark.setText(String.format(lbRemarkText, "无"));
		
		changeButton();
	}
	
	@FXML
	public void scanFound() {
		
	}

	@FXML
	public void refresh() {
		final BrilezoDialogBuilder progressBarDialog = CateDialogHelper.getInstance().getProgressIndicatorBuilder();
		BrilezoDialog.pushDialog(progressBarDialog.getBrilezoDialog());
		progressBarDialog.showDialog();
		
		// Deferring the reload lets the progress dialog appear before the list query runs on the
		// FX thread.
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				initBookRecordData();
				BrilezoDialog.popCloseDialog();
			}
		});
	}

	@FXML
	public void onAdvancedSearch() {
		CateDialogHelper.getInstance().loadDialogDataUrl(BookOrderSearchController.PANE_NAME).show();
	}
	
	@FXML
	public void onCancelOrder() {
		CateDialogHelper.getInstance().showConfirmDialog("是否要取消订单？", new Consumer<ButtonType>() {
			
			@Override
			public void accept(ButtonType t) {
				if(t == ButtonType.OK){
					updateBookRecord(4);
				}
			}
		});
	}

	@FXML
	public void onBook() {
		CateDialogHelper.getInstance().loadDialogDataUrl(BookOrderController.PANE_NAME).show();
	}
	
	@FXML
	public void onOrderFrist() {
		
	}
	
	/**
	 * Called with no buttons, this removes hboxRight from vboxInfo so no empty row is left.
	 * Otherwise the given buttons replace the row's contents, and the row is appended as the last
	 * child.
	 */
	private void changeButton(Button...buttons){
		hboxRight.getChildren().clear();
		if(buttons != null && buttons.length != 0){
			for(final Button button : buttons){
				hboxRight.getChildren().add(button);
				HBox.setHgrow(button, Priority.ALWAYS);
			}
			if(!vboxInfo.getChildren().contains(hboxRight)){
				vboxInfo.getChildren().add(vboxInfo.getChildren().size(), hboxRight);
			}
		}else{
			if(vboxInfo.getChildren().contains(hboxRight)){
				vboxInfo.getChildren().remove(hboxRight);
			}
		}
	}
	
	@FXML
	public void onConfirmArrice() {
		// Arrival needs a table. Without one, the allocation dialog opens instead of setting
		// status 6.
		if(curBookRecordData.getTableId() == 0){
			CateDialogHelper.getInstance().showToastDialog("请先分配餐台再确认到店", 1);
			onAllocationTable();
		}else{
			updateBookRecord(6);
			//弹出提示
			CateDialogHelper.getInstance().loadDialogDataUrl(BookArriveTipsController.PANE_NAME).show();
			// The dialog is loaded first so that getController returns its controller.
			BrilezoController.getController(BookArriveTipsController.class).showTableName(curBookRecordData.getTableName());
		}
	}
	
	@FXML
	public void onUpdateOrder() {
		if(curBookRecordData != null){
			CateDialogHelper.getInstance().loadDialogDataUrl(BookOrderUpdateController.PANE_NAME).show();
			BrilezoController.getController(BookOrderUpdateController.class).showBookRecordData(curBookRecordData);
		}
	}
	
	@FXML
	public void onOrderReceiving() {
		updateBookRecord(2);
	}
	
	@FXML
	public void onRefuseOrder() {
		CateDialogHelper.getInstance().showConfirmDialog("是否要拒绝接单？", new Consumer<ButtonType>() {
			
			@Override
			public void accept(ButtonType t) {
				if(t == ButtonType.OK){
					updateBookRecord(5);
				}
			}
		});
	}
	
	/**
	 * The status is written to the in-memory record, persisted and synced, then the detail panel
	 * and action buttons are redrawn for the new status.
	 */
	private void updateBookRecord(int bookStatus){
		if(curBookRecordData != null){
			curBookRecordData.setBookStatus(bookStatus);
			cateDB.getBookRecordTable().update(curBookRecordData);
			CateAppManager.getInstance().syncCurrentControl();
			initBookRecordDetails();
		}
	}
	
	@FXML
	public void onAllocationTable() {
		if(curBookRecordData != null){
			// If a table is already assigned, the user must confirm before it is replaced.
			if(curBookRecordData.getTableId() != 0){
				CateDialogHelper.getInstance().showConfirmDialog(String.format("当前预约已经分配了【%s】餐台，是否重新分配餐台？", curBookRecordData.getTableName()), new Consumer<ButtonType>() {
					
					@Override
					public void accept(ButtonType t) {
						if(t == ButtonType.OK){
							allocationTable();
						}
					}
				});
			}else{
				allocationTable();
			}
		}
	}

	private void allocationTable() {
		CateDialogHelper.getInstance().loadDialogDataUrl(BookAllocationTableController.PANE_NAME).show();
		BrilezoController.getController(BookAllocationTableController.class).setBookRecordData(curBookRecordData);
		BrilezoController.getController(BookAllocationTableController.class).setAllocationTableConfirmListenner(new BookAllocationTableController.AllocationTableConfirmListenner() {
			
			@Override
			public void onConfirm(SubbranchTableData subbranchTableData) {
				// The chosen table's id and name are written to the current record and persisted
				// together.
				curBookRecordData.setTableId(subbranchTableData.getId());
				curBookRecordData.setTableName(subbranchTableData.getTableName());
				cateDB.getBookRecordTable().update(curBookRecordData);
				CateDialogHelper.getInstance().showToastDialog(String.format("分配餐台为%s", subbranchTableData.getTableName()), 1);
				CateAppManager.getInstance().syncCurrentControl();
			}
		});
	}
	
	public BookRecordData getBookRecordData(){
		return curBookRecordData;
	}
	
}
