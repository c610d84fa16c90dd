/*
 * Holds only the dialog reference and a cancel handler that closes it. There are no fields, checks
 * or listeners, so all reply handling and closing logic lives with whoever opened it.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;

/**
 * Shown while a scanned member pay code is being verified by the cloud; the scanning dialog closes
 * it on the reply or after its timeout.
 */
public class MemberPayVerifyController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_pay_verify";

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
        // Cancelling only closes the dialog and tells no one else.
        if (dialog != null) {
            dialog.close();
        }
    }
}
