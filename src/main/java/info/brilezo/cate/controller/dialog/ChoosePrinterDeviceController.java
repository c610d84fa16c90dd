/*
 * Offers the non-deleted printer devices with print type 1 in a combo box and reports the single
 * chosen device to a listener on confirm. onCreate fills both the combo box and a name-to-device
 * map. The selection listener from onControl turns a chosen name back into a device, and sure
 * passes that device on. The list is built once in onCreate, and onStartRepeat leaves it
 * untouched.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public class ChoosePrinterDeviceController extends BrilezoDialogController {

	@FXML
	private ComboBox<String> comboBoxPrinter;

	private PrinterDeviceSelectListener printerDeviceSelectListener;

	private BrilezoDialog BrilezoDialog;

	public static String PANE_NAME = "dialog/choose_printer_device";

	private PrinterDeviceData SelectedPrinterDevice = null;

	private HashMap<String, PrinterDeviceData> printerDeviceMap;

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
		printerDeviceMap = new HashMap<String, PrinterDeviceData>();
		for (PrinterDeviceData data : CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable()
				.getAllDataListNotDelete()) {
			if (data.getPrintType() == 1) {
				// Devices are keyed by name. If two devices share a name, the map keeps the later
				// one while the combo box lists the name twice, so both entries resolve to the
				// later device.
				printerDeviceMap.put(data.getName(), data);
				comboBoxPrinter.getItems().add(data.getName());
			}
		}
		super.onCreate();
	}

	@Override
	protected void onControl() {
		comboBoxPrinter.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

				// A cleared selection is ignored, so the previously chosen device stays in
				// SelectedPrinterDevice.
				if (newValue != null) {
					SelectedPrinterDevice = printerDeviceMap.get(newValue);
				}

			}

		});
	}

	@Override
	protected void onStartRepeat() {
	}

	@Override
	protected void onStart() {
		// Once the onControl listener is registered, preselecting the first name fills
		// SelectedPrinterDevice, so confirming works without a user choice. An empty list leaves
		// it null, and sure then shows the toast.
		if (comboBoxPrinter.getItems().size() > 0) {
			comboBoxPrinter.getSelectionModel().select(0);
		}
	}

	@FXML
	public void sure() {
		// sure needs setPrinterDeviceSelectListener to have been called, since the listener is
		// invoked whenever a device is set.
		if (SelectedPrinterDevice == null) {
			CateDialogHelper.getInstance().showToastDialog("请选择打印机！", 1);
		} else {
			printerDeviceSelectListener.onListening(SelectedPrinterDevice);
			BrilezoDialog.close();
		}
	}

	public void setPrinterDeviceSelectListener(PrinterDeviceSelectListener printerDeviceSelectListener) {
		this.printerDeviceSelectListener = printerDeviceSelectListener;
	}

	public interface PrinterDeviceSelectListener {
		public void onListening(PrinterDeviceData printerDeviceData);
	}

}
