/*
 * Edits an existing booking record in a dialog: its date, hour and minute, party size, contact
 * name and title, phone, and remark. showBookRecordData must run before onSure, because it stores
 * the record that onSure later writes into and fills every field from it. The party-size buttons
 * cover 1 to 99 and are shown ten per page through a PageBean; showPeopleCountData rebuilds the
 * page and the previous and next arrows whenever the page changes. onSure checks the name, the
 * phone's presence and the phone's pattern. It then writes the fields back into the same record
 * object, updates the table, syncs the current control, shows a toast and closes. The hour and
 * minute labels are stepped by four handlers that wrap around and keep two digits.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.time.LocalDate;
import java.util.ArrayList;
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

/**
 * 修改预约
 */
public class BookOrderUpdateController extends BrilezoDialogController{

	public static String PANE_NAME = "dialog/book_order_update";

	private BrilezoDialog dialog;

	@FXML
	private FlowPane flowPanePeopleCount;
	/**
	 * Replaced on every showPeopleCountData call; onPeopleRight reads its page count.
	 */
	private PageBean peopleCountPageBean;//用餐人数页数控制器
	/**
	 * One-based; page 1 holds counts 1 to 10.
	 */
	private int curPeopleCountPage = 1;//当前用餐人数所在页数
	private List<String> peopleCountList;//用餐人数数据
	private ToggleGroup peopleGroup;//选择用餐人数数据
	/**
	 * Updated by the toggle listener and used to preselect the matching button whenever a page is
	 * redrawn.
	 */
	private int curPeopleCount = 1;//当前用餐人数
	
	@FXML
	private Label labelSex;
	@FXML
	private Label labelHour;
	@FXML
	private Label labelMinute;
	@FXML
	private TextField textFieldName;
	@FXML
	private BrilezoLabelFieldInteger lfPhone;
	@FXML
	private TextArea textAreaInput;
	@FXML
	private DatePicker datePickerTime;
	@FXML
	private Button btnPeopleLefe;
	@FXML
	private Button btnPeopleRight;
	
	/**
	 * Set by showBookRecordData and changed in place by onSure before the table update.
	 */
	private BookRecordData bookRecordData;

	

	@Override
	protected void onCreate() {
		//预约人性别
		labelSex.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("switch_sex_icon.png")));
		//用餐人数
		peopleGroup = new ToggleGroup();
		// Filled below with the strings 1 through 99, which are the only party sizes offered.
		peopleCountList = new ArrayList<String>();
		lfPhone.getTextField().setPromptText("请输入手机号码");
		btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm()));
		btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm()));
		for (int i = 1; i <= 99; i++) {
			peopleCountList.add(String.valueOf(i));
		}
		// Not editable, so a date can only be picked from the calendar, where the cell factory
		// limits the range.
		datePickerTime.setEditable(false);
		// Draws page 1 with counts 1 to 10 and a disabled-looking previous arrow.
		showPeopleCountData();
	}

	@Override
	protected void onControl() {
		//预约人性别
		labelSex.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                if (labelSex.getText().equals("先生")) {
                	labelSex.setText("小姐");
                } else {
                	labelSex.setText("先生");
                }
            }
        });
		//用餐人数数据刷新
		peopleGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if(newValue != null) {
            		// Reads the count from the button's userData, which showPeopleCountData sets
            		// to the same string as its text.
            		curPeopleCount = Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString());
                }else {
                	// Clicking the selected button would clear the group; reselecting oldValue
                	// keeps a count chosen for onSure.
                	oldValue.setSelected(true);
                }
            }
        });
		
		
		final Callback<DatePicker, DateCell> dayCellFactory = 
                new Callback<DatePicker, DateCell>() {
                    @Override
                    public DateCell call(final DatePicker datePicker) {
                        return new DateCell() {
                            @Override
                            public void updateItem(LocalDate item, boolean empty) {
                                super.updateItem(item, empty);
                                
                               // Only today through today plus 29 days stay selectable; with today
                               // as day 0, day 30 and any earlier day are disabled and tinted.
                               if (item.isBefore(
                                        LocalDate.now().plusDays(0))  || item.isAfter(
                                       	LocalDate.now().plusDays(29)) ) {
                                   setDisable(true);
                                   setStyle("-fx-background-color: #ffc0cb;");
                               }
                        	}
                    	};
                	}
		};
		datePickerTime.setDayCellFactory(dayCellFactory);
		
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(newValue != null && !newValue.isEmpty()) {
                	// Same rule as in the search dialog: at most 11 characters, and a lone space
                	// is refused.
                	if(newValue.length()>11||newValue.equals(" ")) {
                		lfPhone.getTextField().setText(oldValue);
                	}
                }
            }
        });
		
		textFieldName.textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(newValue != null && !newValue.isEmpty()) {
                	// The name is also capped at 10 characters by restoring the previous value.
                	if(newValue.equals(" ")||newValue.length()>10) {
                		textFieldName.setText(oldValue);
                	}
                }
            }
        });

		
		
	}
	
	/**
	 * 显示数据
	 */
	public void showBookRecordData(BookRecordData bookRecordData) {
		this.bookRecordData = bookRecordData;
		// The booking time is formatted to yyyy-MM-dd for LocalDate.parse, and to two-digit HH and
		// mm strings for the labels that the step buttons edit.
		datePickerTime.setValue(LocalDate.parse(BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "yyyy-MM-dd")));
		labelHour.setText(BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "HH"));
		labelMinute.setText(BrilezoUtilsDateTime.date2String(bookRecordData.getBookTime().getTime(), "mm"));
		//用餐人数
		curPeopleCount = bookRecordData.getPeopleNum();
		// Selects the page that contains the count, for example 23 gives 22/10+1 = 3 (counts 21 to
		// 30), and 10 gives 9/10+1 = 1.
		curPeopleCountPage = (curPeopleCount - 1) / 10 + 1;
		showPeopleCountData();
		//预约人
		StringBuffer sb = new StringBuffer(bookRecordData.getContacts());
		// Assumes the stored contact ends with the two-character title added by onSure, so 张先生
		// splits into the name 张 and the title 先生.
		textFieldName.setText(sb.substring(0,sb.length()-2).toString());
		labelSex.setText(sb.substring(sb.length()-2,sb.length()).toString());
		//电话
		lfPhone.getTextField().setText(bookRecordData.getCellphone());
		//备注
		textAreaInput.setText(bookRecordData.getRemark());
	}
	
	/**
	 * 显示用餐人数数据
	 */
	private void showPeopleCountData() {
		peopleCountPageBean = new PageBean(peopleCountList.size(), 10);
		peopleCountPageBean.setCurPage(curPeopleCountPage);
		int pagesSize = peopleCountPageBean.getPageSize();
		// The page becomes a sublist range; page 10 gives indexes 90 to 100, which are clamped to
		// 99 and show 91 to 99.
		int firstIndex = (curPeopleCountPage - 1) * pagesSize;
		int toIndex = curPeopleCountPage * pagesSize;
		if (toIndex > peopleCountList.size()) {
			toIndex = peopleCountList.size();
		}
		if (firstIndex > toIndex) {
			firstIndex = 0;
			peopleCountPageBean.setCurPage(1);
		}
		List<String> peopleCounts = peopleCountList.subList(firstIndex, toIndex);
		// Old buttons are removed, and each new one joins peopleGroup; selecting the one equal to
		// curPeopleCount fires the group listener.
		flowPanePeopleCount.getChildren().clear();
		for (String s : peopleCounts) {
			ToggleButton tb = new ToggleButton(s);
			tb.getStyleClass().add("toggle-button-people-count");
			tb.setToggleGroup(peopleGroup);
			tb.setUserData(s);
			flowPanePeopleCount.getChildren().add(tb);
			if(tb.getText().equals(String.valueOf(curPeopleCount))) {
				tb.setSelected(true);
			}
		}
		// The arrow images show whether a previous or next page exists; page 1 and the last page
		// get the no icons.
		if(curPeopleCountPage==1) {
			btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("last_page_no_icon.png").toExternalForm()));
		}else {
			btnPeopleLefe.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("last_page_has_icon.png").toExternalForm()));
		}
		if(curPeopleCountPage == peopleCountPageBean.getPageCount()) {
			btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("next_page_no_icon.png").toExternalForm()));
		}else {
			btnPeopleRight.setStyle(String.format("-fx-background-image: url(%s)", BrilezoResourcesManager.getInstance().getDataImageURL("next_page_icon.png").toExternalForm()));
		}
	}

	
	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		if(dialog != null) {
			dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent event) {
                	// Enter submits and Escape cancels, as in the search dialog.
                	if(event.getCode() == KeyCode.ENTER) {
                		onSure();
                	}
                	if(event.getCode() == KeyCode.ESCAPE) {
                		onCancel();
                	}
                }
            });
		}
	}
	
	/**
	 * 确定修改
	 */
	@FXML
	public void onSure() {
		// Checks run in order, and the first one that fails shows its toast and leaves the dialog
		// open with nothing saved.
		if(textFieldName.getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请输入预约人", 1);
		}else if(lfPhone.getTextField().getText().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("请输入手机号码", 1);
		}else if(!lfPhone.getTextField().getText().trim().matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
		}else {
			//更新数据
			bookRecordData.setContacts(String.format("%s%s", textFieldName.getText().trim(),labelSex.getText()));
			bookRecordData.setCellphone(lfPhone.getTextField().getText().trim());
			// The group listener keeps a toggle selected, so the selected button's userData gives
			// the party size.
			bookRecordData.setPeopleNum(Integer.valueOf(peopleGroup.getSelectedToggle().getUserData().toString()));
			// Rebuilt as the picked date plus the hour and minute labels with seconds set to 00.
			bookRecordData.setBookTime(BrilezoUtilsDateTime.string2TimeStamp(
					String.format("%s %s:%s:00", datePickerTime.getValue().toString(),labelHour.getText(),labelMinute.getText())));
			bookRecordData.setRemark(textAreaInput.getText().trim());
			// Writes the record to the table, then calls syncCurrentControl, then shows the toast
			// and closes.
			CateAppManager.getInstance().getCateTableManager().getBookRecordTable().update(bookRecordData);
			CateAppManager.getInstance().syncCurrentControl();
			CateDialogHelper.getInstance().showToastDialog("修改成功!", 1);
			dialog.close();
		}
	}

	/**
	 * 取消修改
	 */
	@FXML
	public void onCancel() {
		if(dialog != null) {
			dialog.close();
		}
	}
	
	@FXML
	public void onHourAdd() {
		// Wraps 23 around to 0, then pads a single digit, so 08 becomes 09 and 23 becomes 00.
		if(Integer.valueOf(labelHour.getText())<23) {
			labelHour.setText(String.valueOf(Integer.valueOf(labelHour.getText())+1));
		}else {
			labelHour.setText(String.valueOf(0));
		}
		if(Integer.valueOf(labelHour.getText())<10) {
			labelHour.setText(String.format("0%s",labelHour.getText()));
		}
	}
	
	@FXML
	public void onHourMinus() {
		// Wraps 0 around to 23; 10 steps down to 9 and is padded to 09.
		if(Integer.valueOf(labelHour.getText())>0) {
			labelHour.setText(String.valueOf(Integer.valueOf(labelHour.getText())-1));
		}else {
			labelHour.setText(String.valueOf(23));
		}
		if(Integer.valueOf(labelHour.getText())<10) {
			labelHour.setText(String.format("0%s",labelHour.getText()));
		}
	}
	
	@FXML
	public void onMinuteMinus() {
		// Wraps 00 around to 59 and pads results below 10.
		if(Integer.valueOf(labelMinute.getText())>0) {
			labelMinute.setText(String.valueOf(Integer.valueOf(labelMinute.getText())-1));
		}else {
			labelMinute.setText(String.valueOf(59));
		}
		if(Integer.valueOf(labelMinute.getText())<10) {
			labelMinute.setText(String.format("0%s",labelMinute.getText()));
		}
	}
	
	@FXML
	public void onMinuteAdd() {
		// Wraps 59 around to 00 and pads results below 10.
		if(Integer.valueOf(labelMinute.getText())<59) {
			labelMinute.setText(String.valueOf(Integer.valueOf(labelMinute.getText())+1));
		}else {
			labelMinute.setText(String.valueOf(0));
		}
		if(Integer.valueOf(labelMinute.getText())<10) {
			labelMinute.setText(String.format("0%s",labelMinute.getText()));
		}
	}
	
	/**
	 * 用餐人数上一页
	 */
	@FXML
	public void onPeopleLeft() {
		// Stops at page 1, so the index never goes below 1.
		if(curPeopleCountPage>1) {
			curPeopleCountPage--;
			showPeopleCountData();
		}
	}
	
	/**
	 * 用餐人数下一页
	 */
	@FXML
	public void onPeopleRight() {
		// The null check covers calls before showPeopleCountData has created the bean, and the
		// bound stops at the last page.
		if(peopleCountPageBean!=null&&curPeopleCountPage<peopleCountPageBean.getPageCount()) {
			curPeopleCountPage++;
			showPeopleCountData();
		}
	}
	
	
}
