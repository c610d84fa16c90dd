/*
 * Asks whether to cancel a pre-checkout. onCancelPreCheckout reports the choice through the
 * listener's onConfirm and closes the dialog, whether or not a listener is set. onClose dismisses
 * it silently.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

public class PreCheckoutOrderController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/pre_checkout_order";

    private BrilezoDialog dialog;

    private PreCheckoutOrderListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The listener is optional here; the dialog closes after the click even when no one is
     * notified.
     */
    @FXML
    public void onCancelPreCheckout() {
        if (dialog != null) {
            if (listener != null) {
                listener.onConfirm();
            }

            dialog.close();
        }
    }

    @FXML
    public void onClose() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setPreCheckoutOrderListener(PreCheckoutOrderListener listener) {
        this.listener = listener;
    }

    public interface PreCheckoutOrderListener {
        void onConfirm();
    }
}
