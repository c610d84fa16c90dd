/*
 * Backs a scan-to-pay dialog whose only action, onCancel, closes the dialog when one has been set.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

public class CheckoutScanPayController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_scan_pay";

    private BrilezoDialog dialog;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onCancel() {

        if (dialog != null) {
            dialog.close();
        }
    }

}
