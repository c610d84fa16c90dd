/*
 * Renders one printer in the printer-choice dialog as a checkbox row that mirrors the dialog's
 * shared list of selected print services. onCreate builds one listener that adds or removes this
 * cell's printer from that list and shows the selected marker. initView detaches the listener
 * while it restores the checkbox. select flips the checkbox so the listener records the change.
 */
package info.brilezo.cate.controller.flowcell;

import info.brilezo.cate.controller.dialog.ChoosePrinterController;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

import javax.print.PrintService;

/**
 * 打印机选择界面条目
 */
public class PrinterCellController extends BrilezoController implements BrilezoFlowCellController<PrintService> {
	public static final String PANE_NAME = "flowcell/printer_flow_cell";

	@FXML
	private Label labelPrinterName;// 打印机名称

	@FXML
	private CheckBox checkBox;

	private PrintService item;

	private ChangeListener<Boolean> changeListener;// 选中状态改变事件

	@FXML
	private Button buttonSelected;

	@Override
	protected void onCreate() {
		new ArrayList<PrintService>();

		// The listener reads the item field when it fires, so it always acts on the printer the
		// cell is showing at that moment.
		changeListener = new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				ArrayList<PrintService> selectedDatas = getController(ChoosePrinterController.class).getSelectPrinter();
				if (newValue) {
					selectedDatas.add(item);
					buttonSelected.setVisible(true);
				} else {
					selectedDatas.remove(item);
					buttonSelected.setVisible(false);
				}
			}
		};
	}

	@Override
	public void initView(int index, final PrintService item, Object... arg2) {
		this.item = item;
		final ArrayList<PrintService> selectedDatas = getController(ChoosePrinterController.class).getSelectPrinter();

		// Detaching first stops the reset and the restore below from adding entries to, or
		// removing entries from, the shared selection list.
		checkBox.selectedProperty().removeListener(changeListener);
		checkBox.setSelected(false);

		labelPrinterName.setText(item.getName());

		checkBox.setSelected(selectedDatas.contains(item));
		buttonSelected.setVisible(checkBox.isSelected());
		checkBox.selectedProperty().addListener(changeListener);

		// 如果是编辑添加该打印机,根据名称查询,并将CheckBox设置为true
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				String selectPrinter = getController(ChoosePrinterController.class).getSelectValue();
				if (selectPrinter != null && selectPrinter.equals(item.getName())) {
					checkBox.setSelected(true);
					getController(ChoosePrinterController.class).selectTure("");
				}
			}
		});
	}

	public void select() {
		getController(ChoosePrinterController.class).refresh();
		checkBox.setSelected(!checkBox.isSelected());
	}

	@FXML
	public void onClick() {
		select();
	}

}
