/*
 * Fills a reusable list cell with one order line's product name and selected state. It keeps the
 * item so that getItem returns the line the cell is currently showing.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * 订单细节主条目
 */
public class OrderDetailCellController implements BrilezoFlowCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/order_detail_flow_cell";

	@FXML
	private Label productName;

	@FXML
	private ToggleButton tbIsSelected;

	private OrderDetailData item;

	@FXML
	private Label textStatus;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, OrderDetailData item, Object... objects) {
		this.item = item;
		// The toggle state is set from the data item on every call, so a reused cell never keeps
		// the selection of a line it showed before.
		tbIsSelected.setSelected(item.isSelected());

		productName.setText(item.getProductName());
	}

	public OrderDetailData getItem() {
		return this.item;
	}
}
