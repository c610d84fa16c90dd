/*
 * Reads a whole-number count from the field or the on-screen keypad and hands it to the listener
 * when it is at least 1. onControl limits the text to four digits, so accepted counts run from 1
 * to 9999 and parseInt cannot overflow. Enter and the confirm button both run sure. Each show
 * clears and focuses the field. The listener is called before the dialog closes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Keypad dialog for a new count of the selected line.
 */
public class ProductCountDialogController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/product_count_dialog";

    private BrilezoDialog dialog;
    // 输入数量
    @FXML
    private TextField textField;
    @FXML
    private Button btnDel;

    /**
     * Set through setProductCountListener. ProductGiveDialogController also routes its own
     * listener into this field.
     */
    private productCountListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onStartRepeat() {
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // 整数，最多4位
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Any edit that would leave a non-digit or a fifth character is reverted. For example,
            // typing another digit into "1234" restores "1234".
            if (newValue != null && !newValue.matches("\\d{0,4}")) {
                textField.setText(oldValue);
            }
        });
        textField.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });
    }

    @FXML
    public void sure() {
        if (dialog != null) {
            // Empty text and zero values such as "0" or "0000" are refused with a toast. The digit
            // filter guarantees that parseInt succeeds here.
            if (textField.getText().trim().isEmpty() || Integer.parseInt(textField.getText().trim()) < 1) {
                CateDialogHelper.getInstance().showToastDialog("请输入大于0的数量", 1);
                return;
            }
            if (listener != null) {
                listener.setProductCount(Integer.parseInt(textField.getText().trim()));
            }
            dialog.close();
        }
    }

    @FXML
    public void cancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setProductCountListener(productCountListener listener) {
        this.listener = listener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Each keypad button goes through keypadInput with this field and the delete button. No
        // point button is passed because counts are integers.
        CateDialogHelper.getInstance().keypadInput(textField, (Button) btn.getSource(), btnDel, null);
    }

    public interface productCountListener {
        void setProductCount(int count);
    }
}
