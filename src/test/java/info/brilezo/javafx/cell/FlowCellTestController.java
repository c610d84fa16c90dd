/*
 * Test cell controller. initView records the extra arguments and writes "index:item" into the
 * injected label, which the manager test reads through the cell's userData.
 */
package info.brilezo.javafx.cell;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * Flow cell that shows "index:item" plus the extra arguments.
 */
public class FlowCellTestController implements BrilezoFlowCellController<String> {

	@FXML
	Label label;

	Object[] args;

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	}

	@Override
	public void initView(int index, String item, Object... args) {
		this.args = args;
		label.setText(index + ":" + item);
	}
}
