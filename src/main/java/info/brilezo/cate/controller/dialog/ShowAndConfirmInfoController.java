/*
 * Two-button confirmation dialog. showInfo fills a title, a key/value message and both button
 * captions, and the caller registers a NextActionListenner to learn which choice was made. Once a
 * dialog is attached, Enter and Escape on its scene act like the confirm and cancel buttons. Both
 * actions close the dialog first and notify the listener afterwards, so the listener runs with the
 * dialog already dismissed.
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

public class ShowAndConfirmInfoController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/show_confirm_info";

    private BrilezoDialog BrilezoDialog;
    @FXML
    private Label dialogTitle;
    @FXML
    private Label messageTitle;
    @FXML
    private Label messageValue;
    @FXML
    private Button btnConfirm;
    @FXML
    private Button btnCancel;

    private NextActionListenner nextActionListenner;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.BrilezoDialog = brilezoDialog;
        if (brilezoDialog != null) {
            // This replaces any earlier key handler on the scene. Enter routes to sure and Escape
            // to cancel, matching the two buttons.
            brilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        sure();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        cancel();
                    }
                }
            });
        }
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * Must be called after FXML injection has filled the labels and buttons; each argument goes
     * straight into one label text or button caption.
     */
    public void showInfo(String title, String key, String value, String sureLabel, String cancelLabel) {
        dialogTitle.setText(title);
        messageTitle.setText(key);
        messageValue.setText(value);
        btnConfirm.setText(sureLabel);
        btnCancel.setText(cancelLabel);
    }

    @FXML
    public void cancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
            // Runs after close, so the listener sees the dialog already dismissed; the listener
            // should be registered before the user can press a button.
            nextActionListenner.onCancel();
        }
    }

    @FXML
    public void sure() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
            nextActionListenner.onConfirm();
        }
    }

    /**
     * Callback for the caller. Each sure or cancel call with a dialog attached fires exactly one
     * of these two methods.
     */
    public interface NextActionListenner {
        void onConfirm();

        void onCancel();
    }

    public void setNextActionListenner(NextActionListenner nextActionListenner) {
        this.nextActionListenner = nextActionListenner;
    }
}
