/*
 * Shows a booking-arrival reminder naming a table. showTableName fills the label, and both Enter
 * and Escape close the dialog through onCancel, which does nothing until setBrilezoDialog has
 * supplied a dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * 预约到店提醒 dialog
 */
public class BookArriveTipsController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/book_arrive_tips";

    // 弹窗
    private BrilezoDialog dialog;

    @FXML
    private Label labelTableName;

    /**
     * Writes straight into the injected label, so it must be called after FXML loading.
     */
    public void showTableName(String tableName) {
        labelTableName.setText(tableName);
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            // Set on the scene, replacing any earlier key handler there; both keys only dismiss,
            // since the reminder has nothing to confirm.
            dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        onCancel();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        onCancel();
                    }
                }
            });
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null)
            dialog.close();
    }
}
