/*
 * Renders one serial port entry in the customer display setup list: a title numbered from the cell
 * index, the device name, and a radio-style marker whose image and label style classes follow the
 * item's selection.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.model.data.CustomerDisplayData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;

public class CustomerDisplayCellController implements BrilezoFlowCellController<CustomerDisplayData> {

	public final static String PANE_NAME = "flowcell/customer_display_flow_cell";

	// ****start :标题
	@FXML
	private Label labelTitleName;
	@FXML
	private Label labelName;

	// ***end
	@FXML
	private ToggleButton tbIsSelected;
	@FXML
	private Button buttonIsSelected;

	private CustomerDisplayData item;

	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, CustomerDisplayData item, Object... args) {
		this.item = item;

		tbIsSelected.setSelected(item.isSelected());

		// Removing both classes before adding one leaves exactly one of label-normal or
		// label-selected on each label when the cell is reused.
		labelTitleName.getStyleClass().removeAll("label-normal");
		labelTitleName.getStyleClass().removeAll("label-selected");
		labelName.getStyleClass().removeAll("label-normal");
		labelName.getStyleClass().removeAll("label-selected");

		if (item.isSelected()) {
			// The marker is drawn as a button background image, so the resource URL is turned into
			// an external string for the CSS url().
			buttonIsSelected.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("radio_selected_icon.png").toExternalForm()));

			labelTitleName.getStyleClass().add("label-selected");
			labelName.getStyleClass().add("label-selected");
		} else {
			buttonIsSelected.setStyle(String.format("-fx-background-image: url(%s)",
					BrilezoResourcesManager.getInstance().getDataImageURL("radio_default_icon.png").toExternalForm()));

			labelTitleName.getStyleClass().add("label-normal");
			labelName.getStyleClass().add("label-normal");
		}

		// The index is zero-based, so index 0 shows 串口1.
		labelTitleName.setText(String.format("串口%d", index + 1));
		labelName.setText(String.format("名称：%s", item.getName()));

	}

	public CustomerDisplayData getItem() {
		return this.item;
	}
}
