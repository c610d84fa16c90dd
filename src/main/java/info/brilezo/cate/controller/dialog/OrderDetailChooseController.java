/*
 * A multi-choice dialog: clicking an order detail cell toggles that item's selected flag, and
 * confirm collects every selected item from dataList and passes them to the listener. setDataList
 * needs the cell manager built in onControl. The dialog closes on confirm only when at least one
 * item is selected; otherwise it stays open and nothing is sent.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.OrderDetailCellController;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class OrderDetailChooseController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_choose";

    @FXML
    private FlowPane flowpaneTable;

    private BrilezoFlowCellManager<OrderDetailData> tableFlowManager;

    @FXML
    private Button buttonConfirm;

    @FXML
    private Label mainTable;

    private BrilezoDialog BrilezoDialog = null;

    private OrderDetailData selectedData;

    /**
     * Created once in onCreate and reused. It is cleared on confirm and when the dialog is shown
     * again, and the listener receives this same list object.
     */
    private ArrayList<OrderDetailData> selectedDataList;

    private ArrayList<OrderDetailData> dataList;

    private DataChooseListener dataChooseListener;

    @Override
    protected void onCreate() {
        selectedDataList = new ArrayList<>();
    }

    /**
     * Resets only this dialog's own state; the selected flags on the items themselves are not
     * cleared here.
     */
    private void initData() {
        selectedDataList.clear();
        selectedData = null;
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        initData();
    }

    @Override
    protected void onControl() {
        tableFlowManager = new BrilezoFlowCellManager<>(flowpaneTable, "flowcell/order_detail_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                OrderDetailCellController controller = ((OrderDetailCellController) ((Node) event.getSource()).getUserData());
                selectedData = controller.getItem();
                // A second click on the same item clears its selection again.
                selectedData.setSelected(!selectedData.isSelected());
                tableFlowManager.setDatas(dataList);
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        selectedDataList.clear();
        // The selection is rebuilt from the flags on dataList rather than from click history, so
        // toggled-off items are left out.
        for (OrderDetailData orderDetailData : dataList) {
            if (orderDetailData.isSelected()) {
                selectedDataList.add(orderDetailData);
            }
        }
        // With nothing selected the click does nothing. The listener must be set before any item
        // can be confirmed.
        if (BrilezoDialog != null && selectedDataList.size() > 0) {
            dataChooseListener.onChooseListenner(selectedDataList);
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setDataList(ArrayList<OrderDetailData> dataList) {
        this.dataList = dataList;
        tableFlowManager.setDatas(dataList);
    }

    public void setDataChooseListener(DataChooseListener dataChooseListener) {
        this.dataChooseListener = dataChooseListener;
    }

    public interface DataChooseListener {

        void onChooseListenner(ArrayList<OrderDetailData> orderDetailDatas);
    }

}
