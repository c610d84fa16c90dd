/*
 * Runs a table-booking dialog that gathers a contact name and title, a phone number, a party size,
 * a table type, a date, an hour and minute, and a remark, then validates them and stores a booking
 * record. onCreate builds the toggle groups and the first pages of party-size and table-type
 * buttons, onControl wires the listeners and input limits, and onStartRepeat resets the form. Both
 * button panes are paged the same way: a list is sliced by the current 1-based page, its buttons
 * are rebuilt into a shared toggle group, and the arrow backgrounds are swapped to show whether
 * more pages exist. onSure runs its checks in a fixed order and, on success, stores the record and
 * closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.BookTableTypeData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;
import javafx.util.Callback;

public class BookOrderController extends BrilezoDialogController {

	
	public static String PANE_NAME = "dialog/book_order" ;
	
	private BrilezoDialog dialog ;
	
	@FXML
	private FlowPane flowPaneTable ;
	
	@FXML
	private FlowPane flowPanePeopleCount ;
	
	/**
	 * Rebuilt on each showPeopleCountData call. curPeopleCountPage is 1-based, and curPeopleCount
	 * is matched against button text so the chosen size stays selected when its page is shown
	 * again.
	 */
	private PageBean peopleCountPageBean ;
	private int curPeopleCountPage = 1 ;
	private List<String> peopleCountList ;
	private ToggleGroup peopleGroup ;
	private int curPeopleCount = 1 ;
	
	private ToggleGroup tableGroup ;
	private PageBean tablePageBean ;
	private int curTablePage = 1 ;
	/**
	 * Keeps the chosen table type name across page changes. An empty value means nothing has been
	 * chosen yet, so showTableData selects the first button on the page.
	 */
	private String curTableName = "" ;
	
	@FXML
	private Label labelSex ;
	
	@FXML
	private Label labelHour ;
	
	@FXML
	private Label labelMinute ;
	
	@FXML
	private RadioButton rbOnlyBook ;
	
	@FXML
	private RadioButton rbOrderFrist ;
	
	/**
	 * Makes the two booking-mode radio buttons mutually exclusive.
	 */
	private ToggleGroup bookOrOrderGroup ;
	
	@FXML
	private TextField textFieldName ;
	
	@FXML
	private BrilezoLabelFieldInteger lfPhone ;
	
	@FXML
	private TextArea textAreaInput ;
	
	@FXML
	private DatePicker datePickerTime ;
	
	@FXML
	private Button btnTableTypeLeft ;
	
	@FXML
	private Button btnTableTypeRight ;
	
	@FXML
	private Button btnPeopleLefe ;
	
	@FXML
	private Button btnPeopleRight ;

	@Override
	protected void onCreate() {
		
		labelSex.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("switch_sex_icon.png"))) ;
		
		peopleGroup = new ToggleGroup() ;
		peopleCountList = new ArrayList<String>() ;
		bookOrOrderGroup = new ToggleGroup() ;
		tableGroup = new ToggleGroup() ;
		
		rbOnlyBook.setToggleGroup(bookOrOrderGroup);
		rbOrderFrist.setToggleGroup(bookOrOrderGroup);
		
		lfPhone.getTextField().setPromptText("请输入手机号码");
		
		// These arrows start with the "no" backgrounds. showPeopleCountData and showTableData,
		// called at the end of this method, then set them by page position.
		btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", 
				BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm())) ;
		
		btnTableTypeLeft.setStyle(String.format("-fx-background-image: url(%s)", 
				BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm())) ;
		
		btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", 
				BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm())) ;
		
		btnTableTypeRight.setStyle(String.format("-fx-background-image: url(%s)", 
				BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm())) ;
		
		// Builds 99 entries, "1" to "99". With 10 per page, page 10 slices indexes 90 to 99,
		// because 100 is clamped to 99, so it shows 9 buttons.
		for(int i = 1 ; i <= 99 ; i ++){
			
			peopleCountList.add(String.valueOf(i)) ;
		}
		
		// With no typing allowed, the date can only come from the calendar, whose cells are
		// limited by the day cell factory.
		datePickerTime.setEditable(false);
		
		// The groups above must exist first, because both methods attach their new buttons to
		// them.
		showPeopleCountData() ;
		showTableData() ;
	}

	@Override
	protected void onControl() {

		// Any text other than the first title switches to that title. onSure appends the label
		// text to the contact name.
		labelSex.setOnMouseClicked(new EventHandler<Event>() {

			@Override
			public void handle(Event event) {
				
				if(labelSex.getText().equals("先生")){
					
					
					labelSex.setText("小姐") ;
					
				}else {
					
					labelSex.setText("先生") ;
				}
			}
		});
		
		tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
	
				// A null new value means the selected button was clicked again and cleared.
				// Reselecting the old toggle keeps a table type chosen for onSure.
				if(newValue == null){
					
					// Only toggles that hold a BookTableTypeData update curTableName. The fallback
					// string buttons leave it unchanged.
					oldValue.setSelected(true) ;
				}else if(newValue.getUserData() instanceof BookTableTypeData){
					
					curTableName = ((BookTableTypeData)newValue.getUserData()).getTableTypeName() ;
				}
			}
		});
		
		peopleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

			@Override
			public void changed(ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
	
				if(newValue != null){
					
					// Reads the group's selected toggle, which at this point is the same toggle as
					// newValue, and parses its "1" to "99" user data.
					curPeopleCount = Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString()) ;
				}else {
					
					oldValue.setSelected(true);
				}
		}});
		
		// Any add, update or delete in the book table type table rebuilds the table buttons. The
		// observable is also handed to the base controller through addObservable.
		BrilezoDataObservable<BookTableTypeData> bookTableTypeObservable = CateAppManager.getInstance().getCateTableManager()
																									.getBookTableTypeTable().getTableObservable() ;
		bookTableTypeObservable.addObserver(new BrilezoDataObserver<BookTableTypeData>() {

			protected void dataUpdate(ArrayList<BookTableTypeData> arg0) {
				
				showTableData() ;
			}

			protected void dataDelete(ArrayList<BookTableTypeData> arg0) {
				
				showTableData() ;
			}

			protected void dataAdd(ArrayList<BookTableTypeData> arg0) {

				showTableData() ;
			}
		});
		addObservable(bookTableTypeObservable) ;
		
		// only today through the next 29 days can be picked
		Callback<DatePicker, DateCell> dayCellFactory= 
				new Callback<DatePicker, DateCell>() {
		           @Override
		           public DateCell call(final DatePicker datePicker) {
		               return new DateCell() {
		                   @Override
		                   public void updateItem(LocalDate item, boolean empty) {
		                       // plusDays(0) is today, so cells before today or after today plus
		                       // 29 are tinted and disabled. If today is day 1 of a 31-day month,
		                       // day 30 is the last pickable day.
		                       super.updateItem(item, empty);
		                       
		                       if (item.isBefore(
		                               LocalDate.now().plusDays(0))
		                           ||
		                           item.isAfter(
		                               LocalDate.now().plusDays(29))
		                           ) {
		                            setStyle("-fx-background-color: #ffc0cb;");
		                            setDisable(true);
		                       }        
		               }
		           };
		       }
		   };
		
		datePickerTime.setDayCellFactory(dayCellFactory);
		
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				
				// A 12th character, or a lone space, restores the previous text. That setText
				// fires this listener again with the old value, which passes the check.
				if(newValue != null && !newValue.isEmpty()){
					
					if(newValue.length() > 11 || newValue.equals(" ")){
						
						lfPhone.getTextField().setText(oldValue) ;
					}
				}
				
			}
		});
		
		textFieldName.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				
				
				// Limits the name to 10 characters and rejects a text that is exactly one space,
				// by restoring the previous value.
				if(newValue != null && !newValue.isEmpty()){
					
					if(newValue.equals(" ") || newValue.length() > 10){
						
						textFieldName.setText(oldValue) ;
					}
				}
			}
		});
		
		textAreaInput.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				
				if(newValue != null && !newValue.isEmpty()){
					
					// Limits the remark to 100 characters by restoring the previous value.
					if(newValue.length() > 100){
						
						textAreaInput.setText(oldValue) ;
					}
				}
				
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		
		rbOnlyBook.setSelected(true);
		datePickerTime.setValue(LocalDate.now());
		// 1000 * 60 * 15 is 900000 ms, or 15 minutes ahead. At 13:50 the labels read "14" and
		// "05". Hour and minute come from two separate timestamp reads.
		labelHour.setText(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 15), "HH"));
		labelMinute.setText(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + (1000 * 60 * 15), "mm"));
		
		curPeopleCount = 1 ;
		curTableName = "" ;
		
		textFieldName.setText("");
		lfPhone.getTextField().setText("");
		textAreaInput.setText("");
	}
	
	/**
	 * Slices peopleCountList for the current page. For page 3, firstIndex is 20 and toIndex is 30,
	 * giving buttons "21" to "30". If firstIndex ever passes toIndex, the slice restarts at index
	 * 0 and the PageBean is set to page 1, but curPeopleCountPage keeps its value.
	 */
	private void showPeopleCountData(){
		
		peopleCountPageBean = new PageBean(peopleCountList.size(), 10) ;
		peopleCountPageBean.setCurPage(curPeopleCountPage);
		
		int pagesSize = peopleCountPageBean.getPageSize() ;
		
		int firstIndex = (curPeopleCountPage-1) * pagesSize ;
		int toIndex = curPeopleCountPage * pagesSize ;
		
		if(toIndex > peopleCountList.size()){
			
			toIndex = peopleCountList.size() ;
		}
		
		if(firstIndex > toIndex){
			
			firstIndex = 0 ;
			peopleCountPageBean.setCurPage(1);
		}
		
		List<String> peopleCounts = peopleCountList.subList(firstIndex, toIndex) ;
		flowPanePeopleCount.getChildren().clear(); 
		
		for(String s : peopleCounts){
			
			ToggleButton tb = new ToggleButton(s) ;
			tb.getStyleClass().add("toggle-button-people-count") ;
			tb.setToggleGroup(peopleGroup);
			tb.setUserData(s);
			flowPanePeopleCount.getChildren().add(tb) ;
			
			// Reselects the button whose text equals the remembered party size, so returning to
			// its page shows it checked.
			if(tb.getText().equals(String.valueOf(curPeopleCount))){
				
				tb.setSelected(true) ;
			}
		}
		
		// The left arrow shows its "no" image on page 1 and its "has" image otherwise. The right
		// arrow shows "no" once the page equals the PageBean page count.
		if(curPeopleCountPage == 1){
			
			btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm())) ;
			
		}else {
			
			btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("last_page_has_icon.png").toExternalForm())) ;
		}
		
		if(curPeopleCountPage == peopleCountPageBean.getPageCount()){
			
			btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm())) ;
			
		}else {
			
			btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("next_page_icon.png").toExternalForm())) ;
		}
	}
	
	/**
	 * Lists the non-deleted table types in their natural order, through Collections.sort with
	 * BookTableTypeData's compareTo. With none, it shows three fixed string choices instead and
	 * returns early. With up to three types, the arrows are hidden.
	 */
	private void showTableData(){
		
		flowPaneTable.getChildren().clear();
		
		ArrayList<BookTableTypeData> tableTypeDatas =  CateAppManager.getInstance().getCateTableManager()
																.getBookTableTypeTable().getAllDataListNotDelete() ;
		
		Collections.sort(tableTypeDatas);
		
		if(tableTypeDatas.size() == 0){
			
			btnTableTypeLeft.setManaged(false);
			btnTableTypeLeft.setVisible(false);
			
			btnTableTypeRight.setManaged(false);
			btnTableTypeRight.setVisible(false);
			
			ArrayList<String> tables = new ArrayList<String>() ;
			tables.add("大厅优先") ;
			tables.add("包间优先") ;
			tables.add("无需求") ;
				
			for(String s : tables){
					
				ToggleButton tb = new ToggleButton(s) ;
				tb.setUserData(s) ;
				tb.getStyleClass().add("toggle-button-table") ;
				tb.setToggleGroup(tableGroup);
				flowPaneTable.getChildren().add(tb);
				
				// Selects the first fixed choice. These buttons carry a String as user data, which
				// onSure depends on.
				if(tables.indexOf(s) == 0){
					
					tb.setSelected(true);
				}
			}
			
			return ;
		}
		
		if(tableTypeDatas.size() <= 3){
			
			btnTableTypeLeft.setManaged(false);
			btnTableTypeLeft.setVisible(false);
			
			btnTableTypeRight.setManaged(false);
			btnTableTypeRight.setVisible(false);
			
		}else {
			
			btnTableTypeLeft.setManaged(true);
			btnTableTypeLeft.setVisible(true);
			
			btnTableTypeRight.setManaged(true);
			btnTableTypeRight.setVisible(true);
		}
		
		// Pages hold 5 types. With 12 types on page 3, firstIndex is 10 and toIndex is 15, clamped
		// to 12, so two buttons show. With 4 or 5 types the arrows are visible but there is one
		// page.
		tablePageBean = new PageBean(tableTypeDatas.size(), 5) ;
		tablePageBean.setCurPage(curTablePage);
		
		int pagesSize = tablePageBean.getPageSize() ;
		
		int firstIndex = (curTablePage-1) * pagesSize ;
		int toIndex = curTablePage * pagesSize ;
		
		if(toIndex > tableTypeDatas.size()){
			
			toIndex = tableTypeDatas.size() ;
		}
		
		if(firstIndex > toIndex){
			
			firstIndex = 0 ;
			tablePageBean.setCurPage(1);
		}
		
		List<BookTableTypeData> tables = tableTypeDatas.subList(firstIndex, toIndex) ;
			
		int i = 0 ;
		for(BookTableTypeData tableTypeData : tables){
				
			ToggleButton tb = new ToggleButton(tableTypeData.getTableTypeName()) ;
			tb.getStyleClass().add("toggle-button-table") ;
			tb.setToggleGroup(tableGroup);
			tb.setUserData(tableTypeData);
			flowPaneTable.getChildren().add(tb);
			
			// A button matching the remembered name is selected. When no name is remembered, the
			// first button on the page is selected instead. The toggle group keeps at most one
			// selected.
			if(tb.getText().equals(curTableName)){
							
				tb.setSelected(true);
			}
			
			if(curTableName.isEmpty() && i == 0){
				
				tb.setSelected(true);
			}
			
			i ++;
		}
		
		if(curTablePage == 1){
			
			btnTableTypeLeft.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm())) ;
			
		}else {
			
			btnTableTypeLeft.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("last_page_has_icon.png").toExternalForm())) ;
		}
		
		if(curTablePage == tablePageBean.getPageCount()){
			
			btnTableTypeRight.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm())) ;
			
		}else {
			
			btnTableTypeRight.setStyle(String.format("-fx-background-image: url(%s)", 
					BrilezoResourcesManager.getInstance().getDataImageURL("next_page_icon.png").toExternalForm())) ;
		}
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		
		return dialog ;
	}
	
	/**
	 * Stores the dialog and replaces its scene's key-pressed handler, so Enter runs onSure and
	 * Escape runs onCancel. A null dialog is stored without installing a handler.
	 */
	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		
		this.dialog = dialog ;
		
		if(dialog != null){
			
			dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {

				@Override
				public void handle(KeyEvent event) {
					
					if(event.getCode() == KeyCode.ENTER){
						
						onSure();
					}
					
					if(event.getCode() == KeyCode.ESCAPE){
						
						onCancel() ;
					}
				}
			});
		}
	}
	
	/**
	 * Checks run in this order: name present, phone present, phone format, time not in the past,
	 * time within a business window. The first failure shows a toast and stops, so nothing is
	 * saved.
	 */
	@FXML
	public void onSure(){

		if(textFieldName.getText().isEmpty()){
			
			CateDialogHelper.getInstance().showToastDialog("请输入预约人", 1);
			
		}else if(lfPhone.getTextField().getText().isEmpty()){
			
			CateDialogHelper.getInstance().showToastDialog("请输入手机号码", 1);
			
		}else if(!lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")){
			
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
			
		}else if(BrilezoUtilsDateTime.string2TimeStamp(String.format("%s %s:%s:00",datePickerTime.getValue().toString(), 
				labelHour.getText(), labelMinute.getText())).getTime() < 
									BrilezoUtilsDateTime.getCurrentTimestamp().getTime()){
			
			CateDialogHelper.getInstance().showToastDialog("预约时间不能小于当前时间", 1);
			
		}else if(!isIncludeBusinessTime(String.format("%s:%s", labelHour.getText(), labelMinute.getText()))){
			
			CateDialogHelper.getInstance().showToastDialog("当前预约时间不在系统可预约的时间段范围内，请重新选择预约时间", 2);
			
		}else {
			
			BookRecordData bookRecordData = new BookRecordData() ;
			// The contact stored is the trimmed name followed directly by the title label text.
			bookRecordData.setContacts(String.format("%s%s", textFieldName.getText().trim(), labelSex.getText()));
			bookRecordData.setCellphone(lfPhone.getTextField().getText().trim());
			bookRecordData.setPeopleNum(Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString()));
			bookRecordData.setBookTime(BrilezoUtilsDateTime.string2TimeStamp(String.format("%s %s:%s:00",datePickerTime.getValue().toString(), 
																																		labelHour.getText(), labelMinute.getText())));
			
			// With no table types, the selected toggle holds one of the fixed strings. Otherwise
			// it holds a BookTableTypeData, so the name is read through a cast. The count is
			// queried again here rather than taken from the toggle.
			if(CateAppManager.getInstance().getCateTableManager().getBookTableTypeTable().getAllDataListNotDelete().size() == 0){
				
				bookRecordData.setTableTypeName(tableGroup.getSelectedToggle().getUserData().toString());
			}else {
				
				bookRecordData.setTableTypeName(((BookTableTypeData)tableGroup.getSelectedToggle().getUserData()).getTableTypeName());
			}
			bookRecordData.setRemark(textAreaInput.getText().trim());
			
			// The record returned by the restaurant worker replaces the local one. That returned
			// record is what gets added to the book record table before syncCurrentControl, the
			// success toast and the dialog close.
			bookRecordData = CateAppManager.getInstance().getRestaurantWorker().getBookRecordData(bookRecordData) ;
			
			CateAppManager.getInstance().getCateTableManager().getBookRecordTable().addData(bookRecordData) ;
			
			CateAppManager.getInstance().syncCurrentControl();
			
			CateDialogHelper.getInstance().showToastDialog("预约成功!", 1) ;
			
			dialog.close() ;
		}
		
	}

	@FXML
	public void onCancel(){
		
		if(dialog != null){
			
			dialog.close() ;
		}
	}
	
	/**
	 * Wraps 23 to "00" and pads values below 10. For example, "09" parses to 9 and becomes "10",
	 * while "23" becomes "0" and then "00".
	 */
	@FXML
	public void onHourAdd(){
		
		if(Integer.valueOf(labelHour.getText()) < 23){
			
			labelHour.setText(String.valueOf(Integer.valueOf(labelHour.getText()) + 1)) ;
			
		}else {
			
			labelHour.setText("0") ;
		}
		
		if(Integer.valueOf(labelHour.getText()) < 10){
			
			labelHour.setText(String.format("0%s", labelHour.getText())) ;
		}
	}
	
	/**
	 * Wraps 0 to "23" and pads: "10" becomes "9" and then "09".
	 */
	@FXML
	public void onHourMinus(){
		
		if(Integer.valueOf(labelHour.getText()) > 0){
			
			labelHour.setText(String.valueOf(Integer.valueOf(labelHour.getText()) - 1)) ;
			
		}else {
			
			labelHour.setText("23") ;
		}
		
		if(Integer.valueOf(labelHour.getText()) < 10){
			
			labelHour.setText(String.format("0%s", labelHour.getText())) ;
		}
	}
	
	/**
	 * Wraps 0 to "59" and pads values below 10, for example "10" becomes "09".
	 */
	@FXML
	public void onMinuteMinus(){
		
		if(Integer.valueOf(labelMinute.getText()) > 0){
			
			labelMinute.setText(String.valueOf(Integer.valueOf(labelMinute.getText()) - 1)) ;
			
		}else {
			
			labelMinute.setText("59") ;
		}
		
		if(Integer.valueOf(labelMinute.getText()) < 10){
			
			labelMinute.setText(String.format("0%s", labelMinute.getText())) ;
		}
	}
	
	/**
	 * Wraps 59 to "00" and pads: "08" parses to 8 and becomes "09".
	 */
	@FXML
	public void onMinuteAdd(){
		
		if(Integer.valueOf(labelMinute.getText()) < 59){
			
			labelMinute.setText(String.valueOf(Integer.valueOf(labelMinute.getText()) + 1)) ;
			
		}else {
			
			labelMinute.setText("0") ;
		}
		
		if(Integer.valueOf(labelMinute.getText()) < 10){
			
			labelMinute.setText(String.format("0%s", labelMinute.getText())) ;
		}
	}
	
	/**
	 * Moves back only from page 2 or later, then rebuilds the buttons.
	 */
	@FXML
	public void onPeopleLeft(){
		
		if(curPeopleCountPage > 1){
			
			curPeopleCountPage -- ;
			showPeopleCountData();
		}
	}
	
	/**
	 * Needs a PageBean built by showPeopleCountData and stops at its page count.
	 */
	@FXML
	public void onPeopleRight(){
		
		if(peopleCountPageBean != null && curPeopleCountPage < peopleCountPageBean.getPageCount()){
			
			curPeopleCountPage ++ ;
			showPeopleCountData();
		}
	}
	
	@FXML
	public void onTableLeft(){
		
		if(curTablePage > 1){
			
			curTablePage -- ;
			showTableData();
		}
	}
	
	@FXML
	public void onTableRight(){
		
		// Needs a PageBean from a paged showTableData call, which the empty-type branch never
		// creates.
		if(tablePageBean != null && curTablePage < tablePageBean.getPageCount()){
			
			curTablePage ++ ;
			showTableData();
		}
	}
	
	/**
	 * Fetches the "appoint" business windows. With none, any time is accepted. Otherwise the
	 * booking time and each window's start and end are placed on today's date, so start and end
	 * must be "HH:mm". A match needs start <= time <= end, bounds included, and the first match
	 * stops the loop. For a window of 10:00 to 14:00, "14:00" passes and "14:01" fails.
	 */
	private boolean isIncludeBusinessTime(String bookTime){
		
		boolean isInclude = false ;
		
		ArrayList<SubbranchBusinessTimeData> timeDatas = CateAppManager.getInstance().getCateTableManager()
																							.getSubbranchBusinessTimeTable().getBusinessTimeByModuleKey("appoint", 3) ;
		
		if(timeDatas.size() == 0){
			
			isInclude = true ;
			
		}else {
			
			Iterator<SubbranchBusinessTimeData> iterator = timeDatas.iterator() ;
			while (iterator.hasNext()) {
				
				SubbranchBusinessTimeData data = iterator.next() ;
				long time = BrilezoUtilsDateTime.string2LongDate(String.format("%s %s:00",
																												BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), bookTime)
																												, "yyyy-MM-dd HH:mm:ss") ;
				
				long startTime = BrilezoUtilsDateTime.string2LongDate(String.format("%s %s:00",
																												BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), data.getStartTime())
																												, "yyyy-MM-dd HH:mm:ss") ;
				
				long endTime = BrilezoUtilsDateTime.string2LongDate(String.format("%s %s:00",
																												BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), data.getEndTime())
																												, "yyyy-MM-dd HH:mm:ss") ;
				
				if(time >= startTime && time <= endTime){
					
					isInclude = true ;
					break ;
				}
			}
		}
		
		return isInclude ;
	}
}
