/*
 * Fills a reusable list cell with one order line's product name, its selection state and one
 * figure picked by the action code held in CateSerializableManager. initView copies the item's
 * selection into the toggle and then sets the caption and value text. getItem returns the line the
 * cell is showing.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

/**
 * 订单细节操作条目,包括订单折扣，数量，折价金额
 */
public class OrderDetailActionCellController implements BrilezoFlowCellController<OrderDetailData> {

	public static final String PANE_NAME = "flowcell/order_detail_action_flow_cell";

	@FXML
	private Label productName;

	@FXML
	private Label title;

	@FXML
	private Label value;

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
		tbIsSelected.setSelected(item.isSelected());

		productName.setText(item.getProductName());

		// The action code is read again on every initView, so the cell shows whatever code is
		// current when it is drawn. Codes 1 and 4 both show the count, and any other code leaves
		// title and value with the text they already had.
		switch (CateSerializableManager.getInstance().getActionCode()) {
			case 1:
				title.setText("数量：");
				value.setText(String.format("%s份", item.getCount()));
				break;
			case 2:
				title.setText("折扣：");
				// The base discount is scaled by 100 before formatting, so 0.85 becomes 85. The %%
				// in the pattern prints a literal percent sign.
				value.setText(String.format("%s%%", BrilezoUtilsBigDecimal.bigDecimal2String_0(item.getBaseDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))));
				break;
			case 3:
				title.setText("优惠");
				value.setText(String.format("￥%s", item.getBaseCoupon()));
				break;
			case 4:
				title.setText("数量：");
				value.setText(String.format("%s份", item.getCount()));
				break;
			default:
				break;
		}
	}

	public OrderDetailData getItem() {
		return this.item;
	}
}
