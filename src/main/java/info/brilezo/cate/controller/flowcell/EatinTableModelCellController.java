/*
 * Uses the same layout and selection styling as the dine-in table cell. Here, though, the status
 * and order count are computed live from the order info table through the CateAppManager table
 * manager, by querying on-duty orders for the table's id. Nothing is read from counters stored on
 * the item. The item is kept for the owner to read back.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

public class EatinTableModelCellController implements BrilezoFlowCellController<SubbranchTableData> {

	public final static String PANE_NAME = "flowcell/eatin_table_model_flow_cell";

	// ****start :标题
	@FXML
	private ToggleButton tbIsSelected;
	@FXML
	private Label labelTableName;
	@FXML
	private Label labelStatus;

	@FXML
	private Label labelOrderCount;
	private String labelOrderCountText;

	// ***end：文本输出
	@FXML
	private ImageView ivIsSelected;

	private SubbranchTableData item;

	public void initialize(URL location, ResourceBundle resources) {
		// The format is taken from the label's FXML text, so that text must hold a specifier that
		// accepts an integer, such as %d or %s. Without one, String.format drops the count.
		labelOrderCountText = labelOrderCount.getText();
	}

	@Override
	public void initView(int index, SubbranchTableData item, Object... empty) {
		this.item = item;

		tbIsSelected.setSelected(item.isSelected());

		labelTableName.getStyleClass().removeAll("label-normal");
		labelTableName.getStyleClass().removeAll("label-selected");
		// Icon and style class follow selection; both classes were cleared first so only one
		// remains.
		if (item.isSelected()) {
			ivIsSelected.setImage(BrilezoResourcesManager.getInstance().getDataImage("yes_radio_icon.png"));
			labelTableName.getStyleClass().add("label-selected");
		} else {
			ivIsSelected.setImage(BrilezoResourcesManager.getInstance().getDataImage("no_radio_icon.png"));
			labelTableName.getStyleClass().add("label-normal");
		}

		labelTableName.setText(item.getTableName());
		labelStatus.getStyleClass().removeAll("label-status-idle");
		labelStatus.getStyleClass().removeAll("label-status-todo");
		// The table's on-duty orders are passed to getOndutyByTableIdAndWait, and a positive
		// result marks the table as pending.
		if (OrderInfoData
				.getOndutyByTableIdAndWait(CateAppManager.getInstance().getCateTableManager().getOrderInfoTable()
						.getDataOndutyByTable(item.getId())) > 0) {
			labelStatus.setText("待完成");
			labelStatus.getStyleClass().add("label-status-todo");
		} else {
			labelStatus.setText("闲桌");
			labelStatus.getStyleClass().add("label-status-idle");
		}

		// The on-duty query runs again here, and its list size is the count shown; for example, 2
		// orders with a %s条 text give 2条.
		labelOrderCount.setText(String.format(labelOrderCountText, CateAppManager.getInstance().getCateTableManager()
				.getOrderInfoTable().getDataOndutyByTable(item.getId()).size()));
	}

	public SubbranchTableData getItem() {
		return this.item;

	}
}
