/*
 * Shows a dialog for one table with up to three action buttons and reports the chosen action
 * through a callback. setTableData fills the name label and picks which buttons appear, using the
 * table status and the status of the order's trade from the application's table manager. onControl
 * wires each button to send a fixed action code to the confirm listener and then close the dialog.
 * Both setConfirmListener and setBrilezoDialog must have been called before a button is pressed.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class TableDoubleClickController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/table_double_click";
    private BrilezoDialog dialog;
    /**
     * Receives the action code from each button; set through setConfirmListener.
     */
    private DoubleClickConfirmListener confirmListener;

    @FXML private Label lbTableName;
    @FXML private Button btnClearTable;
    @FXML private Button btnContinueOrder;
    @FXML private Button btnCheckout;

    @Override
    protected void onControl() {
        // Action codes are 3 for checkout, 1 for clear table and 2 for continue order; the
        // listener runs before the dialog closes.
        btnCheckout.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                confirmListener.onConfirm(3);
                dialog.close();
            }
        });

        btnClearTable.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                confirmListener.onConfirm(1);
                dialog.close();
            }
        });

        btnContinueOrder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                confirmListener.onConfirm(2);
                dialog.close();
            }
        });
    }

    /**
     * Every button is hidden first so no choice from an earlier call carries over;
     * setManaged(false) also takes a hidden button out of the layout, so it leaves no gap.
     */
    public void setTableData(SubbranchTableData currTableData) {
        lbTableName.setText(currTableData.getTableName());
        btnCheckout.setManaged(false);
        btnClearTable.setManaged(false);
        btnContinueOrder.setManaged(false);
        btnCheckout.setVisible(false);
        btnClearTable.setVisible(false);
        btnContinueOrder.setVisible(false);
        // Status 2 shows clear and continue, status 3 or 4 adds checkout, and status 5 shows only
        // clear; any other status leaves all three hidden and only the name is set.
        switch (currTableData.getStatus()) {
            case 2:
                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                break;
            case 3:
            case 4:
                btnClearTable.setManaged(true);
                btnContinueOrder.setManaged(true);
                btnCheckout.setManaged(true);
                btnClearTable.setVisible(true);
                btnContinueOrder.setVisible(true);
                btnCheckout.setVisible(true);
                break;
            case 5:
                btnClearTable.setManaged(true);
                btnClearTable.setVisible(true);
                break;
        }

        // An order with trade id 0 skips the check. When the linked trade exists and has trade
        // status 4, the clear button is hidden again, overriding the switch above.
        OrderInfoData curOrder = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(currTableData.getOrderId());
        if (curOrder != null && curOrder.getTradeId() != 0L) {
            if (CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrder.getTradeId()) != null &&
                    CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(curOrder.getTradeId()).getTradeStatus() == 4) {
                btnClearTable.setManaged(false);
                btnClearTable.setVisible(false);
            }
        }
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void cancel() {
        // Closing is skipped when no dialog was attached, so cancel does nothing before
        // setBrilezoDialog.
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setConfirmListener(DoubleClickConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * Callback for the chosen button; action is 1, 2 or 3 as wired in onControl.
     */
    public interface DoubleClickConfirmListener {
        void onConfirm(int action);
    }
}
