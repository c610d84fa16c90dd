/*
 * Collects booking search criteria in a dialog: a table, an order date, a booking date, a time
 * slot, a contact name with its title, and a phone number. It runs an advanced query on the
 * booking record table with those criteria. If nothing matches, a toast is shown and the dialog
 * stays open; otherwise the dialog closes and the criteria rows and results go to the search
 * result pane. onCreate builds the slot toggle group once, onStartRepeat resets the fields for
 * each showing, and onControl installs the listeners. curTableData is written by the table chooser
 * callback and read by onSure, and setBrilezoDialog binds Enter and Escape to onSure and onCancel.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.main.child.BookSearchResultController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.BookSearchData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.time.LocalDate;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

/**
 * 查询预约
 */
public class BookOrderSearchController extends BrilezoDialogController{

	/**
	 * Identifier for this dialog's layout, in the same form as the ChooseTableController.PANE_NAME
	 * passed to loadDialogDataUrl below.
	 */
	public static String PANE_NAME = "dialog/book_order_search";
	
	private BrilezoDialog dialog;
	
	@FXML
    private Label labelTableName;
	@FXML
	private Label labelSex;
	@FXML
    private AnchorPane anchorPaneChooseTable;
	@FXML
    private DatePicker datePicterCreateTime;
	@FXML
    private DatePicker datePicterBookTime;
	@FXML
    private ToggleButton tbAllDay;
	@FXML
    private ToggleButton tbMorning;
	@FXML
    private ToggleButton tbNoon;
	@FXML
    private ToggleButton tbEvening;
	
	/**
	 * Created in onCreate; the listener added in onControl keeps one time slot selected at all
	 * times.
	 */
	private ToggleGroup group;
	
	@FXML
    private TextField textFieldName;
	@FXML
    private BrilezoLabelFieldInteger lfPhone;
	@FXML
    private Button btnDel;
	@FXML
    private Button btnClear;
	
	/**
	 * 虚拟键盘输入值
	 */
	private String keyboardValue = "";
	
	/**
	 * Null means all tables; onSure turns null into table id 0 and the label 全部餐台.
	 */
	private SubbranchTableData curTableData = null;
	
	
	@Override
	protected void onCreate() {
		//性别
		labelSex.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("switch_sex_icon.png")));
		//时间段
		group = new ToggleGroup();
		// Putting the four slot buttons in one group makes them mutually exclusive, so the
		// if-chain in onSure finds at most one selected.
		tbAllDay.setToggleGroup(group);
		tbMorning.setToggleGroup(group);
		tbNoon.setToggleGroup(group);
		tbEvening.setToggleGroup(group);
		
	}

	@Override
	protected void onStartRepeat() {
		// Cleared on every showing so a table chosen in an earlier search does not carry over.
		curTableData = null;
		if(curTableData == null) {
			labelTableName.setText("全部餐台");
		}
		// Gives the slot group an initial selection, so the listener at the group never sees a
		// cleared selection without a previous one.
		tbAllDay.setSelected(true);
		datePicterBookTime.setValue(LocalDate.now());
		datePicterCreateTime.setValue(LocalDate.now());
		textFieldName.setText("");
		// An empty string passes the phone listener, because that listener ignores empty values.
		lfPhone.getTextField().setText("");
	}

	@Override
	protected void onControl() {
		//预约人性别
		labelSex.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // Flips between the two titles; any other text becomes 先生.
                if (labelSex.getText().equals("先生")) {
                	labelSex.setText("小姐");
                } else {
                	labelSex.setText("先生");
                }
            }
        });
		
		lfPhone.getTextField().textProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Rejects a value longer than 11 characters or a lone space by restoring oldValue;
                // for example, a 12th digit typed after an 11-digit number is reverted.
                if(newValue != null && !newValue.isEmpty()) {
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
                	// Only the exact value " " is rejected; names with other spaces pass, and
                	// onSure trims them.
                	if(newValue.equals(" ")) {
                		textFieldName.setText(oldValue);
                	}
                }
            }
        });

		//选择餐台
		anchorPaneChooseTable.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
            	// The chooser dialog is shown first, and then the listener is attached to its
            	// controller, looked up by class.
            	CateDialogHelper.getInstance().loadDialogDataUrl(ChooseTableController.PANE_NAME).show();
            	BrilezoController.getController(ChooseTableController.class).setTableChooseListener(new ChooseTableController.TableSelectListener() {
					
					@Override
					public void onListening(SubbranchTableData tableData) {
						// Stores the chosen table so onSure queries by its id and shows its name.
						curTableData = tableData;
						labelTableName.setText(curTableData.getTableName());
					}
				});
            }
        });
		
		//时间段刷新
		group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Clicking the already selected slot clears the group; reselecting oldValue keeps
                // exactly one slot chosen.
                if(newValue == null) {
                	//至少选择一个
                	oldValue.setSelected(true);
                }
            }
        });
		
		
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return this.dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.dialog = dialog;
		if(dialog != null) {
			// Installed on the dialog's scene each time a non-null dialog is set.
			dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {

                @Override
                public void handle(KeyEvent event) {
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
	 * 确定查询
	 */
	@FXML
	public void onSure() {
		long tableId = curTableData==null?0:curTableData.getId();
		// Blank name and phone fields become empty strings. The contact is the trimmed name
		// followed by the title, for example 张 plus 先生 gives 张先生, the form the update dialog later
		// splits.
		String contacts = textFieldName.getText().trim().isEmpty()?"":String.format("%s%s",textFieldName.getText().trim(),labelSex.getText());
		String cellphone = lfPhone.getTextField().getText().trim().isEmpty()?"":lfPhone.getTextField().getText().trim();
		String startTime = "";
		String endTime = "";
		String time = "";
		// Maps the selected slot to a start and end time; the final else covers evening and also
		// the case where no slot is selected.
		if(tbAllDay.isSelected()) {
			startTime = "00:00:00";
			endTime = "24:00:00";
			time = tbAllDay.getText();
		}else if(tbMorning.isSelected()) {
			startTime = "06:00:00";
			endTime = "12:00:00";
			time = tbMorning.getText();
		}else if(tbNoon.isSelected()) {
			startTime = "12:00:00";
			endTime = "18:00:00";
			time = tbNoon.getText();
		}else {
			startTime = "18:00:00";
			endTime = "24:00:00";
			time = tbEvening.getText();
		}
		
		// Label and value rows for the result pane; the contact and phone rows are added only when
		// those fields are not blank.
		ArrayList<BookSearchData> searchDatas = new ArrayList<BookSearchData>();
		searchDatas.add(new BookSearchData("预约餐台", curTableData==null?"全部餐台":curTableData.getTableName()));
		searchDatas.add(new BookSearchData("下单时间", datePicterCreateTime.getValue().toString()));
		searchDatas.add(new BookSearchData("预约时间", datePicterBookTime.getValue().toString()));
		searchDatas.add(new BookSearchData("预约时间", time));
		if(!textFieldName.getText().trim().isEmpty()) {
			searchDatas.add(new BookSearchData("预约人", String.format("%s%s",textFieldName.getText().trim(),labelSex.getText())));
		}
		if(!lfPhone.getTextField().getText().trim().isEmpty()) {
			searchDatas.add(new BookSearchData("手机号码", lfPhone.getTextField().getText().trim()));
		}
		// Dates are passed as yyyy-MM-dd strings from LocalDate.toString, together with the slot's
		// time range.
		ArrayList<BookRecordData> recordDatas = CateAppManager.getInstance().getCateTableManager()
				.getBookRecordTable().getDataByAdvancedQuery(tableId, datePicterCreateTime.getValue().toString(), 
						datePicterBookTime.getValue().toString(), startTime, endTime, contacts, cellphone);
		// On an empty result the dialog stays open so the criteria can be changed.
		if(recordDatas.size()==0) {
			CateDialogHelper.getInstance().showToastDialog("查询为空，请重新输入查询条件", 1);
		}else {
			// Closes the dialog and switches the root pane before looking up the result
			// controller, then null-checks it before handing over data.
			dialog.close();
			CateAppManager.getInstance().initRootPaneByFxmlName(BookSearchResultController.PANE_NAME);
			if(BrilezoController.getController(BookSearchResultController.class)!=null) {
				BrilezoController.getController(BookSearchResultController.class).showData(searchDatas, recordDatas);
			}
			
		}
		
		
		
	}

	/**
	 * 取消查询
	 */
	@FXML
	public void onCancel() {
		// Guards calls made before a dialog has been attached.
		if(dialog != null) {
			dialog.close();
		}
	}
	
	/**
	 * 虚拟键盘
	 */
	@FXML
    public void onClick(ActionEvent btn) {
		// Starts from the field's current text, so physical typing and on-screen keys combine.
		keyboardValue = lfPhone.getTextField().getText().trim();
		Button button = (Button)btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		// Del drops the last character and does nothing when the field is empty; Clear empties it;
		// any other button appends its own text, so 138 plus the 5 key gives 1385.
		if(button == btnDel) {
			if(keyboardValue.length()>0) {
				keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
			}
		}else if(button == btnClear) {
			keyboardValue = "";
		}else {
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}
		// The write passes through the phone listener, so a 12th digit entered here is reverted as
		// well.
		lfPhone.getTextField().setText(keyboardValue.trim());
		
	}

}
