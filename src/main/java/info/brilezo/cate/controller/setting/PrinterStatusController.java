/*
 * Lists printers as cells in a flow pane through a cell manager. The data comes from initData,
 * which the printer settings controller calls after it scans the printers. freshStatus redraws the
 * stored list, so entries changed in place show their new state.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.layout.FlowPane;

public class PrinterStatusController extends BrilezoController {

    public static final String PANE_NAME = "setting/printer_status_pane";

    @FXML
    private FlowPane flowPaneContent;

    private BrilezoFlowCellManager<PrinterDeviceData> printerCellManager;

    private ArrayList<PrinterDeviceData> printerDeviceDatas;

    public PrinterStatusController() {
        super(PANE_NAME);
    }

    @Override
    protected void onCreate() {
        printerCellManager = new BrilezoFlowCellManager<>(flowPaneContent, "flowcell/printer_status_flow_cell");
        // Starting with an empty list means the getter returns a list, not null, before initData
        // is called.
        printerDeviceDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    public void initData(ArrayList<PrinterDeviceData> printerDeviceDatas) {
        // The caller's list object itself is kept, so later changes to its entries show up when
        // freshStatus is called.
        this.printerDeviceDatas = printerDeviceDatas;
        printerCellManager.setDatas(this.printerDeviceDatas);
    }

    public ArrayList<PrinterDeviceData> getPrinterDeciceDatas() {
        return printerDeviceDatas;
    }

    public void freshStatus() {
        // initData may have stored null, and this guard skips redrawing in that case.
        if (printerDeviceDatas != null) {
            printerCellManager.setDatas(this.printerDeviceDatas);
        }
    }
}
