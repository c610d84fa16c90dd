/*
 * Asks the user to confirm a pre-checkout. A confirm click notifies the registered listener and
 * then closes the dialog, and a cancel click only closes it. With no listener set, confirm does
 * nothing and the dialog stays open.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

public class PreCheckOutConfirmController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/pre_check_out_confirm";

    private BrilezoDialog dialog;

    private PreCheckOutConfirmListener preCheckOutConfirmListener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Closing happens only inside the listener check, so a confirm without a registered listener
     * leaves the dialog showing.
     */
    @FXML
    public void onConfirm() {
        if (dialog != null) {
            if (preCheckOutConfirmListener != null) {
                preCheckOutConfirmListener.onListening();
                dialog.close();
            }

        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setPreCheckOutConfirmListener(PreCheckOutConfirmListener preCheckOutConfirmListener) {
        this.preCheckOutConfirmListener = preCheckOutConfirmListener;
    }

    public interface PreCheckOutConfirmListener {
        void onListening();
    }
}
