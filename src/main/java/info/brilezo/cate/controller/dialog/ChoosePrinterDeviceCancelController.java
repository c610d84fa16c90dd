/*
 * Shows one toggle button per non-deleted printer device with print type 1, and on confirm passes
 * every toggled device to the listener as a list, so several printers can be chosen at once.
 * onCreate must run first, because onStartRepeat clears and refills tbList. Each repeat start
 * rebuilds the buttons from the printer table, which drops earlier selections. sure and
 * getSelectPrint read the toggle state straight from the buttons and use each button's user data
 * to get its device back.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

public class ChoosePrinterDeviceCancelController extends BrilezoDialogController {
	@FXML
	private FlowPane flowpaneRoot;

	private BrilezoDialog BrilezoDialog;

	public static String PANE_NAME = "dialog/choose_printer_device_cancel";

	private PrinterDeviceSelectListener printerDeviceSelectListener;

	private ArrayList<ToggleButton> tbList;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
		BrilezoDialog = brilezoDialog;
	}

	@Override
	protected void onCreate() {
		tbList = new ArrayList<ToggleButton>();
	}

	@Override
	protected void onStartRepeat() {
		// Both the list and the pane are cleared, so buttons from an earlier showing are neither
		// duplicated nor counted as selected.
		tbList.clear();
		flowpaneRoot.getChildren().clear();
		for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable()
				.getAllDataListNotDelete()) {
			if (data.getPrintType() == 1) {
				ToggleButton button = new ToggleButton();
				button.setText(data.getName());
				button.setUserData(data);
				tbList.add(button);
				flowpaneRoot.getChildren().add(button);
			}
		}
	}

	@FXML
	public void sure() {
		// getSelectPrint runs twice here, and each call scans the buttons again. With no button
		// toggled the dialog stays open and a toast asks for a printer.
		// setPrinterDeviceSelectListener must have been called before confirming.
		if (getSelectPrint(tbList).size() > 0) {
			printerDeviceSelectListener.onListening(getSelectPrint(tbList));
			BrilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog("请选择打印机！", 1);
		}
	}

	private ArrayList<PrinterDeviceData> getSelectPrint(ArrayList<ToggleButton> tbList) {
		ArrayList<PrinterDeviceData> printerDeviceList = new ArrayList<PrinterDeviceData>();
		for (ToggleButton tb : tbList) {
			if (tb.isSelected()) {
				// The cast holds because onStartRepeat stores a PrinterDeviceData as each button's
				// user data.
				printerDeviceList.add((PrinterDeviceData) tb.getUserData());
			}
		}
		return printerDeviceList;
	}

	public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
		this.printerDeviceSelectListener = printerDeviceSelectListener;
	}

	@FXML
	public void cancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public interface PrinterDeviceSelectListener {
		public void onListening(ArrayList<PrinterDeviceData> printerDeviceList);
	}

}
