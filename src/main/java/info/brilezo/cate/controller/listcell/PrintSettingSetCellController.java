/*
 * Fills one list row for a printer setting and lets the user switch its on/off flag from the row.
 * The first label joins the setting name with the name of the printer found by the setting's
 * device id. A toggle button shows the flag, where only 1 counts as on. A click flips the flag on
 * the item, writes the item through the printer setting table, then redraws the toggle. initialize
 * must run before initView, because it fetches the database manager that both the device lookup
 * and the click handler use.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.javafx.cell.BrilezoListCellController;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;

public class PrintSettingSetCellController implements BrilezoListCellController<PrinterSettingData> {
	public static final String PANE_NAME = "listcell/print_setting_list_cell";

	@FXML
	private Label lbSettingName;
	@FXML
	private Label lbDetail;
	@FXML
	private ToggleButton tbIsLaunch;

	/**
	 * Set in initialize; initView reads printer devices through it and the click handler writes
	 * settings through it.
	 */
	private CateDatabaseManager cateTable;

	@Override
	public void initView(int position, PrinterSettingData data, boolean isSelect) {
		// The lookup can yield null when no device matches; the label then shows the setting name
		// followed by an empty printer name, e.g. "Front:".
		PrinterDeviceData printer = cateTable.getPrinterDeviceTable().findDataById(data.getDeviceId());
		lbSettingName.setText(String.format("%s:%s", data.getSettingName(), printer == null ? "" : printer.getName()));
		lbDetail.setText(String.format("( 分机开启主打印机模式下， %s 只会在当前打印机出单 )", data.getSettingName()));

		// Only the value 1 shows as on ("已开启"); any other value shows as off ("已关闭").
		tbIsLaunch.setSelected(data.getIsPublic() == 1);
		tbIsLaunch.setText(data.getIsPublic() == 1 ? "已开启" : "已关闭");
		// setOnMouseClicked replaces the handler left by an earlier initView, so a reused row only
		// toggles the item it currently shows.
		tbIsLaunch.setOnMouseClicked(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent mouseEvent) {
				if (data.getIsPublic() == 1) {
					data.setIsPublic(0);
				} else {
					data.setIsPublic(1);
				}
				// The flag is flipped on the item before the write, and the button is then redrawn
				// from the item, not from the button's own selection state.
				cateTable.getPrinterSettingTable().justUpdateOnly(data);
				tbIsLaunch.setSelected(data.getIsPublic() == 1);
				tbIsLaunch.setText(data.getIsPublic() == 1 ? "已开启" : "已关闭");
			}
		});
	}

	public void initialize(URL location, ResourceBundle resources) {
		cateTable = CateAppManager.getInstance().getCateTableManager();
	}
}
