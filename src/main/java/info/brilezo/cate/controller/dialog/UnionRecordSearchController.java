/*
 * Asks for a numeric search keyword and passes it to a listener. The dialog closes either by
 * confirming, with the button or the Enter key, or by cancelling. Each opening clears the field
 * and focuses it, so typing can start at once.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class UnionRecordSearchController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/union_record_search";

    private BrilezoDialog dialog;

    @FXML
    private BrilezoFieldInteger textFieldMessage;

    private UnionRecordSearchListener listener;

    @Override
    protected void onStartRepeat() {
        textFieldMessage.clear();
        textFieldMessage.requestFocus();
    }

    @Override
    protected void onControl() {
        // Enter runs the same path as the confirm button.
        textFieldMessage.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });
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
    public void sure() {
        // The dialog closes even when the field is empty. In that case the listener is not called,
        // so an empty confirm acts like cancel.
        if (null != dialog) {
            if (!textFieldMessage.getText().isEmpty()) {
                if (null != listener) {
                    // The text is trimmed before it is handed over, while the emptiness check
                    // above runs on the untrimmed text.
                    listener.onConfirm(textFieldMessage.getText().trim());
                }
            }

            dialog.close();
        }
    }


    @FXML
    public void cancel() {
        if (null != dialog) {
            dialog.close();
        }
    }

    /**
     * 搜索内容确认监听
     */
    public interface UnionRecordSearchListener {

        void onConfirm(String keyword);
    }

    public void setUnionRecordSearchListener(UnionRecordSearchListener listener) {
        this.listener = listener;
    }

}
