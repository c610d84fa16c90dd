/*
 * Lists the print services from BrilezoDriverPrinter's printer map as cells in flowPanePrinter and
 * passes one back through ChoocePrinterListener. onStartRepeat copies the map's values into
 * printerList and gives them to the cell manager. Clicking a cell rebuilds the cells with refresh,
 * then calls select on the clicked cell's PrinterCellController. onConfirm reads the first entry
 * of selectDatas, the list that getSelectPrinter returns.
 */
package info.brilezo.cate.controller.dialog;

import com.weifrom.print.printer.BrilezoDriverPrinter;

import info.brilezo.cate.controller.flowcell.PrinterCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collection;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

import javax.print.PrintService;

/**
 * Printer picker listing the print services held in BrilezoDriverPrinter's printer map.
 */
public class ChoosePrinterController extends BrilezoDialogController {

    private BrilezoDialog BrilezoDialog;
    public static String PANE_NAME = "dialog/choose_printer";
    @FXML
    private FlowPane flowPanePrinter;

    private BrilezoFlowCellManager<PrintService> printerCellManager;
    private ArrayList<PrintService > printerList;
    private ArrayList<PrintService> selectDatas;

    private ChoocePrinterListener choocePrinterListener;

    private String selectValue;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        // The click handler refreshes first, so the cells are rebuilt from the current printer
        // map. The clicked node's user data is then cast to PrinterCellController and its select
        // is called.
        printerCellManager = new BrilezoFlowCellManager<>(flowPanePrinter, "flowcell/printer_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                refresh();
                ((PrinterCellController)((Node) event.getSource()).getUserData()).select();
            }
        });
        printerList = new ArrayList<>();
        selectDatas = new ArrayList<>();
    }

    @Override
    protected void onStartRepeat() {
        // Cleared before the copy so the list holds exactly the printer map's current values, with
        // no entries left from an earlier showing.
        printerList.clear();
        Collection<PrintService> services = BrilezoDriverPrinter.getInstance().getPrinterMap().values();
        for (PrintService printService:services){
            printerList.add(printService);
        }
        printerCellManager.setDatas(printerList);
    }

    public void selectTure(String value){
        // Sets selectValue to the given text when at least one print service name contains it;
        // otherwise selectValue keeps its old value. A null value makes contains throw
        // NullPointerException.
        for (PrintService printService: BrilezoDriverPrinter.getInstance().getPrinterMap().values() ){
            if ( printService.getName().contains(value)){
                setSelectValue(value);
            }
        }
    }

    public void refresh(){
        onStartRepeat();
    }

    public ArrayList<PrintService> getSelectPrinter() {
        return selectDatas;
    }

    @FXML
    public void onConfirm(){
        // An empty selectDatas shows a toast and keeps the dialog open; otherwise only the first
        // entry is passed on, even when there are more.
        if (selectDatas.size() < 1 ){
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_choose_printer_device"), 1);
        }else {
            if(choocePrinterListener != null){
                choocePrinterListener.setChoocePrinter(selectDatas.get(0));
            }
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel(){
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setChoocePrinterListener(ChoocePrinterListener choocePrinterListener) {
        this.choocePrinterListener = choocePrinterListener;
    }

    public String getSelectValue() {
        return selectValue;
    }

    public void setSelectValue(String selectValue) {
        this.selectValue = selectValue;
    }

    public interface ChoocePrinterListener{
        void setChoocePrinter(PrintService printService);
    }
}
