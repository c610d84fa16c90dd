/*
 * Lists print-cache records filtered by table, print state, printer and date, and lets the user
 * tick several rows and send them to their printers again. onCreate fills the three filter combo
 * boxes, each led by an all entry, sets the date to today and selects the first entry in each box.
 * onControl makes any filter change or date action rebuild the table through initCacheData, which
 * queries the print-cache table and numbers the rows from 1. A row click toggles that row's icon
 * and its membership in chooseDatas instead of keeping a selection. The reprint button marks the
 * ticked records unprinted, saves them and starts one print run per distinct IP.
 */
package info.brilezo.cate.controller.setting;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.PrinterCombobox;
import info.brilezo.cate.model.data.StateCombobox;
import info.brilezo.cate.model.data.TableNameCombobox;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.time.LocalDate;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 打印缓存
 */
public class PrinterCacheController extends BrilezoController {

	public static final String PANE_NAME = "setting/printer_cache_pane";
	@FXML
	private ComboBox<TableNameCombobox> comboboxCounter;// 餐桌下拉框
	@FXML
	private ComboBox<StateCombobox> comboboxState;// 状态下拉框
	@FXML
	private ComboBox<PrinterCombobox> comboboxPrinter;// 打印机下拉框
	private ArrayList<PrinterDeviceData> printerDeviceDatas = null;// 打印机数据
	private ArrayList<PrinterCacheData> printerCacheDatas = null;// 缓存数据
	@FXML
	private DatePicker datepickerDate;// 日期选择器
	@FXML
	private TableView<PrinterCacheData> tableviewPlaySingle;// 缓存表
	/**
	 * Rows ticked for reprinting; created in the constructor so every handler finds it non-null,
	 * and emptied on each rebuild.
	 */
	private ArrayList<PrinterCacheData> chooseDatas;// 选择的打印项
	/**
	 * The row listener compares icon images to these two instances by identity, so icons must be
	 * set to these exact objects.
	 */
	private Image flagImage = BrilezoResourcesManager.getInstance().getDataImage("radio_default_icon.png");// 标记图标
	private Image newImage = BrilezoResourcesManager.getInstance().getDataImage("radio_selected_icon.png");// 标记图标
	@FXML
	private Button buttonPrintAgain;// 打印按钮

	public PrinterCacheController() {
		super(PANE_NAME);
		chooseDatas = new ArrayList<>();
	}

	@Override
	protected void onCreate() {
		// 初始化combobox
		comboboxCounter.getItems().add(
				new TableNameCombobox(true, CateAppManager.getInstance().getResourceBundle().getString("printer_cache_all")));// 所有餐桌
		// Adds one entry per key of the table map, labelled with the name looked up for that id,
		// after the leading all entry.
		for (Long tableId : CateSerializableManager.getInstance().getSubbranchTableDataMap().keySet()) {
			comboboxCounter.getItems().add(new TableNameCombobox(false, CateSerializableManager.getInstance().findSubbranchTableData(tableId.longValue()).getTableName()));
		}// 所有餐桌

		// Print-state codes: 2 is all, 1 is printed and 0 is unprinted, each paired with its
		// label; initCacheData passes the code to the query.
		comboboxState.getItems()
				.add(new StateCombobox(2, CateAppManager.getInstance().getResourceBundle().getString("printer_cache_all")));// 全部
		comboboxState.getItems().add(new StateCombobox(1,
				CateAppManager.getInstance().getResourceBundle().getString("printer_cache_printed")));// 以打印
		comboboxState.getItems().add(new StateCombobox(0,
				CateAppManager.getInstance().getResourceBundle().getString("printer_cache_unprinted")));// 未打印

		comboboxPrinter.getItems().add(new PrinterCombobox(true, CateAppManager.getInstance().getResourceBundle().getString("printer_cache_all")));// 所有打印机
		// The device list only feeds printer names into the combo box after its all entry.
		printerDeviceDatas = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable().getAllDataListNotDelete();
		printerDeviceDatas.forEach(t -> comboboxPrinter.getItems().add(new PrinterCombobox(false, t.getName())));

		printerCacheDatas = new ArrayList<>();// 缓存数据
		// 初始化日期选择面板
		datepickerDate.setValue(LocalDate.now());

		// 选择所有
		comboboxCounter.getSelectionModel().select(0);
		comboboxState.getSelectionModel().select(0);
		comboboxPrinter.getSelectionModel().select(0);

		buttonPrintAgain.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("reprint_icon.png")));
	}

	@Override
	protected void onControl() {
		tableviewPlaySingle.widthProperty().addListener(new ChangeListener<Number>() {

			@Override
			public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {

				// The shares of the eight columns add up to 72/72 of the width, less 3 on the
				// last. Example: width 720 gives 30, 30, 150, 100, 100, 120, 40 and 147, so 717 in
				// all. The table needs at least eight columns.
				tableviewPlaySingle.getColumns().get(0).setMinWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(1).setMinWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(2).setMinWidth(newValue.doubleValue() * 5 / 24);
				tableviewPlaySingle.getColumns().get(3).setMinWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(4).setMinWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(5).setMinWidth(newValue.doubleValue() / 6);
				tableviewPlaySingle.getColumns().get(6).setMinWidth(newValue.doubleValue() / 18);
				tableviewPlaySingle.getColumns().get(7).setMinWidth(newValue.doubleValue() * 5 / 24 - 3);

				tableviewPlaySingle.getColumns().get(0).setPrefWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(1).setPrefWidth(newValue.doubleValue() / 24);
				tableviewPlaySingle.getColumns().get(2).setPrefWidth(newValue.doubleValue() * 5 / 24);
				tableviewPlaySingle.getColumns().get(3).setPrefWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(4).setPrefWidth(newValue.doubleValue() * 5 / 36);
				tableviewPlaySingle.getColumns().get(5).setPrefWidth(newValue.doubleValue() / 6);
				tableviewPlaySingle.getColumns().get(6).setPrefWidth(newValue.doubleValue() / 18);
				tableviewPlaySingle.getColumns().get(7).setPrefWidth(newValue.doubleValue() * 5 / 24 - 3);

			}
		});

		comboboxCounter.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TableNameCombobox>() {

			@Override
			public void changed(ObservableValue<? extends TableNameCombobox> observable, TableNameCombobox oldValue, TableNameCombobox newValue) {
				// Null comes through while a selection is cleared, and no query is made for it.
				if (newValue != null) {
					initCacheData();
				}
			}
		});

		comboboxState.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<StateCombobox>() {

			@Override
			public void changed(ObservableValue<? extends StateCombobox> observable, StateCombobox oldValue, StateCombobox newValue) {
				if (newValue != null) {
					initCacheData();
				}
			}
		});

		comboboxPrinter.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<PrinterCombobox>() {

			@Override
			public void changed(ObservableValue<? extends PrinterCombobox> observable, PrinterCombobox oldValue, PrinterCombobox newValue) {
				if (newValue != null) {
					initCacheData();
				}
			}
		});

		// Fires when a date is picked or entered; initCacheData ignores an empty date.
		datepickerDate.setOnAction((event) -> {
			initCacheData();
		});

		// 单选，点击切换勾选状态，可勾选多项
		tableviewPlaySingle.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
		tableviewPlaySingle.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<PrinterCacheData>() {

			@Override
			public void changed(ObservableValue<? extends PrinterCacheData> observable, PrinterCacheData oldValue, PrinterCacheData newValue) {
				if (newValue != null) {
					// Swaps between the two marker images by identity, so a second click unticks
					// the row.
					newValue.getIcon().setImage(newValue.getIcon().getImage() == flagImage ? newImage : flagImage);

					if (chooseDatas.contains(newValue)) {
						chooseDatas.remove(newValue);
					} else {
						chooseDatas.add(newValue);
					}

					// Clearing is deferred until the current selection change has finished; the
					// cleared state lets a new click on the same row fire again, and the null it
					// produces is ignored above.
					Platform.runLater(new Runnable() {

						@Override
						public void run() {
							tableviewPlaySingle.getSelectionModel().clearSelection();
						}
					});
				}
			}
		});

		buttonPrintAgain.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				// 更新
				chooseDatas.trimToSize();
				ArrayList<String> ipList = new ArrayList<>();
				for (PrinterCacheData printerCacheData : chooseDatas) {
					// Printed is set to 0 so these records count as unprinted when saved.
					printerCacheData.setPrinted(0);
					// Deduplicates IPs so that, for example, three ticked records on one printer
					// start a single print run.
					if (!ipList.contains(printerCacheData.getIp())) {
						ipList.add(printerCacheData.getIp());
					}
				}
				// Saves the changed records before printing starts; chooseDatas and the ticks stay
				// as they are after the button press.
				CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().update(chooseDatas);
				// 打印
				for (String ip : ipList) {
					BrilezoPrintManager.getInstance().startPrint(ip);
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {

		// Rebuilds the list on every entry, using the filters as last left.
		initCacheData();
	}

	public void initData(ArrayList<PrinterDeviceData> printerDeviceDatas) {

	}

	/**
	 * Reruns the query for the current filters and refills the table. The table, state and printer
	 * boxes must each have a selection, or the getters below return null.
	 */
	private void initCacheData() {
		if (datepickerDate.getValue() == null) {
			return;
		}
		// Ticks are dropped on every rebuild, matching the icons reset to the unticked image
		// below.
		chooseDatas.clear();
		printerCacheDatas.clear();
		tableviewPlaySingle.getItems().clear();
		// 查询
		TableNameCombobox tableNameCombobox = comboboxCounter.getSelectionModel().getSelectedItem();

		PrinterCombobox printerCombobox = comboboxPrinter.getSelectionModel().getSelectedItem();

		// The date goes in as LocalDate.toString, in ISO form such as 2024-05-01; the returned
		// list replaces printerCacheDatas.
		printerCacheDatas = CateAppManager.getInstance().getCateTableManager().getPrinterCacheTable().findDataByChooice(tableNameCombobox.isAll(), tableNameCombobox.getValue(),
				comboboxState.getSelectionModel().getSelectedItem().getPrinted(), printerCombobox.isAll(), printerCombobox.getValue(), datepickerDate.getValue().toString());

		// Row numbers start at 1 and follow the order the query returns.
		int i = 1;
		for (PrinterCacheData printerCacheData : printerCacheDatas) {
			tableviewPlaySingle.getItems().add(printerCacheData);
			printerCacheData.setIndex(i++);

			printerCacheData.getIcon().setImage(flagImage);
		}
		// Index and icon were changed on existing objects, so the cells are redrawn to show them.
		tableviewPlaySingle.refresh();
	}
}
