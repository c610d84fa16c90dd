/*
 * Displays one cashier shift record with the name, start and end times, income, order and cancel
 * counts, and a checkbox that writes its state back to the record. The bound record is kept in
 * curData, so the checkbox listener and getCurData both refer to the item last shown.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

/**
 * 收营员交班记录
 * 
 */
public class WorkerCellController implements BrilezoListCellController<WorkRecordData> {

	public final static String PANE_NAME = "listcell/worker_list_cell";

	@FXML
	private Label lbWorkerName;

	@FXML
	private Label lbStartTime;

	@FXML
	private Label lbEndTime;

	@FXML
	private Label lbIncomeAmount;

	@FXML
	private Label lbOrderCount;

	@FXML
	private Label lbCancelCount;

	@FXML
	private CheckBox chbSelected;

	private WorkRecordData curData;

	@Override
	public void initialize(URL url, ResourceBundle rb) {

	}

	@Override
	public void initView(int index, WorkRecordData data, boolean empty) {
		// This is stored before anything else, so the listener below updates whichever record this
		// cell currently holds.
		this.curData = data;
		chbSelected.setSelected(data.isSelected());
		lbWorkerName.setText(data.getUsername());
		String endTime = "";
		// handoverStatus 1 means the shift is still open. The end column then shows fixed text and
		// the checkbox is disabled so the record cannot be selected. Any other status shows the
		// end time and allows selection.
		if (data.getHandoverStatus() == 1) {
			endTime = "还没下班";
			chbSelected.setDisable(true);
		} else {
			endTime = BrilezoUtilsDateTime.date2String(data.getEndTime());
			chbSelected.setDisable(false);
		}
		
		lbStartTime.setText(BrilezoUtilsDateTime.date2String(data.getStartTime()));
		lbEndTime.setText(endTime);
		lbIncomeAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getIncomeAmount()));
		lbOrderCount.setText(String.valueOf(data.getOrderCount()));
		lbCancelCount.setText(String.valueOf(data.getCancelCount()));
		// Each change of the checkbox is copied into curData.setSelected, keeping the record's
		// selected flag in step with the UI.
		chbSelected.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				curData.setSelected(newValue);
			}
		});
	}
	
	/**
	 * Returns the record from the latest initView call, or null before any binding.
	 */
	public WorkRecordData getCurData() {
		return curData;
	}

}
