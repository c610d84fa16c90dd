/*
 * Shows one printer device with its name, IP, printed and pending counts and a status background,
 * and wires the device's actions. initView draws the data and shows or hides the label-print
 * buttons. It also sets up the main-printer lock toggle, which is stored in the user config, and
 * makes a click on the row open the printer-choice dialog for USB devices. The FXML handlers send
 * test and label commands for the device passed to initView most recently.
 */
package info.brilezo.cate.controller.flowcell;

import com.weifrom.print.BrilezoPrintManager;

import info.brilezo.cate.controller.dialog.ChoosePrinterController;
import info.brilezo.cate.controller.setting.PrinterStatusController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.table.PrinterDeviceTable;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.VBox;

import javax.print.PrintService;

/**
 * 打印机状态界面
 */
public class PrinterStatusCellController implements BrilezoFlowCellController<PrinterDeviceData> {

	public static final String PANE_NAME = "flowcell/printer_status_flow_cell";

	@FXML
	private Label labelPrinterName;// 打印机名称

	@FXML
	private Label labelPrinterIP;// 打印机IP

	@FXML
	private Label labelPrinted;// 已打印订单数

	@FXML
	private Label labelPrinting;// 待打印订单数

	@FXML
	private VBox printerStatusFlowCell;// 根节点

	@FXML
	private Button btnRightPrint;//正向打印标签

	@FXML
	private Button btnLinePrint;//空白标签

	@FXML
	private Button btneversePrint;//翻转打印标签

	@FXML
	private ToggleButton tgIsLockMain;

	private String labelPrintedFormat;

	private String labelPrintingFormat;

	private PrinterDeviceData printerDeviceData;

	public void initialize(URL location, ResourceBundle resources) {
		// 用于延迟适配data（初始化data）的文字描述格式
		labelPrintedFormat = labelPrinted.getText();
		// The label texts loaded from FXML are kept as format patterns. initView fills them with
		// the printed and pending counts, so initialize has to run first.
		labelPrintingFormat = labelPrinting.getText();
	}

	@Override
	public void initView(int index, final PrinterDeviceData item, Object... objects) {
		printerDeviceData = item;
		labelPrinterName.setText(item.getName());
		labelPrinterIP.setText(item.getIp());
		labelPrinted.setText(String.format(labelPrintedFormat, item.getPrinted()));
		labelPrinting.setText(String.format(labelPrintingFormat, item.getPrinting()));
		// The background image name comes from the device status, so status 0 loads
		// printer_status_flow_cell_0.png.
		printerStatusFlowCell.setStyle(
				String.format("-fx-background-image: url(%s)",
						BrilezoResourcesManager.getInstance().getDataImageURL("printer_status_flow_cell_" + item.getStatus() + ".png").toExternalForm()));

		// The three label buttons appear only for print type 2. Managed and visible change
		// together, so hidden buttons take up no layout space.
		if (printerDeviceData.getPrintType() == 2) {
			btnRightPrint.setManaged(true);
			btnLinePrint.setManaged(true);
			btneversePrint.setManaged(true);

			btnRightPrint.setVisible(true);
			btnLinePrint.setVisible(true);
			btneversePrint.setVisible(true);
		} else {
			btnRightPrint.setManaged(false);
			btnLinePrint.setManaged(false);
			btneversePrint.setManaged(false);

			btnRightPrint.setVisible(false);
			btnLinePrint.setVisible(false);
			btneversePrint.setVisible(false);
		}

		// mainIp is read once per initView and captured by the click handler below. A click
		// compares against this snapshot, not against the config value saved at click time.
		final String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
		if (printerDeviceData.getIp().equals(mainIp)) {
			tgIsLockMain.setSelected(true);
			tgIsLockMain.setText("已锁定为主打印机");
		} else {
			tgIsLockMain.setSelected(false);
			tgIsLockMain.setText("锁定主打印机");
		}

		tgIsLockMain.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent arg0) {
				if (mainIp.equals(printerDeviceData.getIp())) {//当前已是主打印机
					CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", "");//将主打印机IP置为空
					CateXmlConfig.getUserConfig().saveConfig();
				} else {//当前为普通打印机
					CateXmlConfig.getUserConfig().setValue("main_printer_device_ip", printerDeviceData.getIp());//将当前打印机设为主打印机
					CateXmlConfig.getUserConfig().saveConfig();
				}

				BrilezoController.getController(PrinterStatusController.class).freshStatus();
			}
		});

		// 当选中条目,弹出对话框,替换打印机
		printerStatusFlowCell.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				// For USB devices the ip field holds a print service name. The dialog preselects
				// by that name, and the chosen service's name is written back into the field.
				if (item.getInType() == 2) {// USB打印机
					CateDialogHelper.getInstance().loadDialogDataUrl("dialog/choose_printer").show();
					BrilezoController.getController(ChoosePrinterController.class).selectTure(item.getIp());
					BrilezoController.getController(ChoosePrinterController.class).setChoocePrinterListener(new ChoosePrinterController.ChoocePrinterListener() {
						@Override
						public void setChoocePrinter(PrintService printService) {
							ArrayList<PrinterDeviceData> deviceDatas = BrilezoController.getController(PrinterStatusController.class).getPrinterDeciceDatas();
							for (PrinterDeviceData printerDeviceData : deviceDatas) {
								// Matching is by object identity, so only the exact object this
								// cell was drawn from changes. The loop variable hides the field
								// of the same name.
								if (printerDeviceData == item) {
									printerDeviceData.setIp(printService.getName());
									// The replaced device is saved with status 0, and the print
									// manager restarts with every device IP in the table. initData
									// then redraws the whole list from the same objects.
									printerDeviceData.setStatus(0);
									PrinterDeviceTable deviceTable = CateAppManager.getInstance().getCateTableManager().getPrinterDeviceTable();
									deviceTable.update(printerDeviceData);
									BrilezoPrintManager.getInstance().restart(deviceTable.getAllDeviceIp());
								}
							}
							BrilezoController.getController(PrinterStatusController.class).initData(deviceDatas);
						}
					});
				} else {// 以太网打印机
					CateDialogHelper.getInstance().showToastDialog("该打印机不支持更换打印类型", 1);
				}
			}
		});
	}

	@FXML
	public void onPrintTest() {
		// The test print goes through the cate printer manager and passes the full device record,
		// not just its IP.
		CateAppManager.getInstance().getCatePrinterManager().devicePrintTest(printerDeviceData);
	}

	@FXML
	public void onRightPrint() {
		CateAppManager.getInstance().getCatePrinterManager().normalDirectionLabel(printerDeviceData);
	}

	@FXML
	public void onLinePrint() {
		CateAppManager.getInstance().getCatePrinterManager().homeLabel(printerDeviceData);
	}

	@FXML
	public void onReversePrint() {
		CateAppManager.getInstance().getCatePrinterManager().reverseDirectionLabel(printerDeviceData);
	}

	@FXML
	public void onTryPrint() {
		// Starts printing by IP directly through BrilezoPrintManager, unlike onPrintTest, which goes
		// through the cate printer manager.
		BrilezoPrintManager.getInstance().startPrint(printerDeviceData.getIp());
	}
}
