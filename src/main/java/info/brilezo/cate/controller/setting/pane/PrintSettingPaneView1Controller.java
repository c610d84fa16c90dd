/*
 * Lists the printer settings stored under "total_order", drawing each row with a cell built from a
 * list-cell FXML. onCreate sets the cell factory and binds one observable list to the view, and
 * onStartRepeat refills that same list each time it runs.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;

public class PrintSettingPaneView1Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/print_setting_pane_view1";

	@FXML
	private ListView<PrinterSettingData> lvTotalOrder;

	/**
	 * Bound once to lvTotalOrder and refilled in place rather than replaced.
	 */
	private ObservableList<PrinterSettingData> totalOrderPrintSetting;

	@Override
	protected void onCreate() {
		lvTotalOrder.setCellFactory(BrilezoListCell.forListView(PrinterSettingData.class,
				"listcell/print_setting_list_cell"));
		totalOrderPrintSetting = FXCollections.observableArrayList();

		lvTotalOrder.setItems(totalOrderPrintSetting);
	}

	@Override
	protected void onControl() {

	}

	@Override
	protected void onStartRepeat() {
		ArrayList<PrinterSettingData> dataList = CateSerializableManager.getInstance()
				.getPrintSettingDataList("total_order");
		// Clearing first keeps entries from piling up over repeated calls; setItems then passes
		// the same list instance again.
		totalOrderPrintSetting.clear();
		totalOrderPrintSetting.addAll(dataList);
		lvTotalOrder.setItems(totalOrderPrintSetting);
	}

}
