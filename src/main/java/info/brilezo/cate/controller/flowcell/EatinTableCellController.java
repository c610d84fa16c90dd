/*
 * Renders one dine-in table in the selection list. The radio icon and the name's style class
 * follow selection, the status shows pending or idle from the item's wait count, and the order
 * count comes from the item. Every value shown is read from SubbranchTableData itself.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.ImageView;

public class EatinTableCellController implements BrilezoFlowCellController<SubbranchTableData> {

	public final static String PANE_NAME = "flowcell/eatin_table_flow_cell";

	// ****start :标题
	@FXML
	private ToggleButton tbIsSelected;
	@FXML
	private Label labelTableName;
	@FXML
	private Label labelStatus;

	@FXML
	private Label labelOrderCount;
	/**
	 * Set in initialize, so initView must run afterwards, or String.format receives a null format
	 * and throws.
	 */
	private String labelOrderCountText;

	// ***end：文本输出
	@FXML
	private ImageView ivIsSelected;

	private SubbranchTableData item;

	public void initialize(URL location, ResourceBundle resources) {
		labelOrderCountText = "%s条";
	}

	@Override
	public void initView(int index, SubbranchTableData item, Object... empty) {
		this.item = item;

		tbIsSelected.setSelected(item.isSelected());

		// Both classes are cleared so a reused cell carries exactly one of them.
		labelTableName.getStyleClass().removeAll("label-normal");
		labelTableName.getStyleClass().removeAll("label-selected");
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
		if (item.getWaitDealCount() > 0) {
			labelStatus.setText("待完成");
			labelStatus.getStyleClass().add("label-status-todo");
		} else {
			labelStatus.setText("闲桌");
			labelStatus.getStyleClass().add("label-status-idle");
		}

		// For example, an order count of 3 gives 3条.
		labelOrderCount.setText(String.format(labelOrderCountText, item.getOrderCount()));
	}

	public SubbranchTableData getItem() {
		return this.item;

	}
}
