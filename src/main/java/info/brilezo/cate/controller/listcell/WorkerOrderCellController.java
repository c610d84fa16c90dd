/*
 * Fills one row of a cashier's per-order summary with a one-based index and five values. The
 * values come as ready-made strings from WorkerSumarryDetail, so no number formatting happens
 * here.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.data.WorkerSumarryDetail;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 收营员交班记录
 * 
 */
public class WorkerOrderCellController implements BrilezoListCellController<WorkerSumarryDetail> {

	public final static String PANE_NAME = "listcell/worker_order_list_cell";

	@FXML
	private Label lbIndex;

	@FXML
	private Label lbOrderNum;

	@FXML
	private Label lbOrderAmount;

	@FXML
	private Label lbOrderCount;

	@FXML
	private Label lbCancelAmount;

	@FXML
	private Label lbCancelCount;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
        
	}

	@Override
	public void initView(int index, WorkerSumarryDetail data, boolean empty) {
		// index starts at 0, so the first row shows 1.
		lbIndex.setText(String.valueOf(index + 1));
		lbOrderNum.setText(data.getOrderNum());
		// The count label shows getProductCount, not an order count.
		lbOrderCount.setText(data.getProductCount());
		lbOrderAmount.setText(data.getOrderAmount());
		lbCancelAmount.setText(data.getCancelAmount());
		lbCancelCount.setText(data.getCancelCount());
	}
}
