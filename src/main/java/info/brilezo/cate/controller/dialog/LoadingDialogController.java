/*
 * Holds a loading dialog whose label text the caller sets through setMessage. The dialog is closed
 * through closeMainDialog, which does nothing when no dialog has been attached by
 * setBrilezoDialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class LoadingDialogController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/loading_dialog";

    private BrilezoDialog dialog;

    @FXML
    private Label labelMessage;

    public void setMessage(String message) {
        labelMessage.setText(message);
    }

    /**
     * Closes only when a dialog has been attached; otherwise the call is ignored.
     */
    public void closeMainDialog() {
        if (dialog != null) {
            dialog.close();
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
}
