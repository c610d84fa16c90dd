/*
 * Shows one refunded item as its product name, cancelled count and refund fee. All three come as
 * strings from the OrderDetailData and are set unchanged on each initView.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class WorkerRefundCellController implements BrilezoListCellController<OrderDetailData> {

	public final static String PANE_NAME = "listcell/worker_refund_list_cell";

	@FXML
	private Label lbName;

	@FXML
	private Label lbCancelCount;

	@FXML
	private Label lbCancelAmount;

	@Override
	public void initialize(URL url, ResourceBundle rb) {

	}

	@Override
	public void initView(int index, OrderDetailData data, boolean empty) {
		lbName.setText(data.getProductName());
		lbCancelCount.setText(data.getCancelCountDetail());
		lbCancelAmount.setText(data.getRefundFeeDetail());
	}

}
