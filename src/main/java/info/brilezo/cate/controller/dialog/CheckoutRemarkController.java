/*
 * Edits a free-text remark: setRemark fills the text area, confirm passes the trimmed text to
 * CheckoutRemarkListener and closes the dialog, and cancel only closes it.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CheckoutRemarkController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_remark";

    private BrilezoDialog dialog;

    @FXML
    private TextArea taRemark;

    private CheckoutRemarkListener listener;

    public void setRemark(String remark) {
        // A call made before the text area is injected is ignored, so that remark is not kept
        // anywhere.
        if (taRemark != null) {
            taRemark.setText(remark);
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
    public void onSure() {

        // Nothing happens without a dialog; with one, it closes whether or not a listener is set.
        if (dialog != null) {
            if (listener != null) {
                listener.onConfirm(taRemark.getText().trim());
            }
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {

        if (dialog != null) {
            dialog.close();
        }
    }

    public void setCheckoutRemarkListenerListener(CheckoutRemarkListener listener) {
        this.listener = listener;
    }

    public interface CheckoutRemarkListener {

        void onConfirm(String remark);
    }

}
