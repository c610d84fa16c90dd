/*
 * Single-button notice dialog. showInfo sets the title, message and button caption, and sure
 * closes the attached dialog. An optional ConfirmListener is notified just before the close, and
 * pressing Enter on the scene takes the same path as the button.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class ShowInfoOnlyConfirmController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/show_info_only_confirm";

    private BrilezoDialog BrilezoDialog;
    @FXML
    private Label dialogTitle;
    @FXML
    private Label messageValue;
    @FXML
    private Button btnConfirm;

    private ConfirmListener confirmListener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.BrilezoDialog = brilezoDialog;
        if (brilezoDialog != null) {
            // Only Enter is handled here; unlike the two-button dialog, there is no Escape
            // binding.
            brilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        sure();
                    }
                }
            });
        }
    }

    @Override
    protected void onStartRepeat() {

    }

    public void showInfo(String title, String value, String sureLabel) {
        dialogTitle.setText(title);
        messageValue.setText(value);
        btnConfirm.setText(sureLabel);
    }

    @FXML
    public void sure() {
        if (BrilezoDialog != null) {
            // The listener is optional. When one is set, it runs before the dialog closes, which
            // is the reverse of the order used in the two-button confirmation dialog.
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            BrilezoDialog.close();
        }
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
