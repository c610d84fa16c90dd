/*
 * Dialog that offers to go off duty or to close the system and reports the choice to a listener as
 * WARNING_TYPE_OFFDUTY (0) or WARNING_TYPE_CLOSE (1). Confirm reports off duty at once, while
 * close first asks again through a confirm dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;

public class CloseWarningController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/close_warning";

    public interface CloseWarningListener {
        public void onCloseWarningListener(int warningType);
    }

    private BrilezoDialog dialog;
    public static int WARNING_TYPE_OFFDUTY = 0;             //下班
    public static int WARNING_TYPE_CLOSE = 1;               //关闭

    private CloseWarningListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // The listener is called here without a null check, so it must be set before the user
            // can confirm.
            listener.onCloseWarningListener(WARNING_TYPE_OFFDUTY);
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    @FXML
    public void onClose() {
        // Only an OK answer with a listener set reports the close type and closes this dialog; any
        // other answer leaves it open.
        CateDialogHelper.getInstance().showConfirmDialog("是否要关闭系统？", new Consumer<ButtonType>() {
            @Override
            public void accept(ButtonType buttonType) {
                if(buttonType == ButtonType.OK) {
                    if (listener != null) {
                        listener.onCloseWarningListener(WARNING_TYPE_CLOSE);
                        dialog.close();
                    }
                }
            }
        });

    }


    public void setOnCloseWarningListener(CloseWarningListener listener) {
        this.listener = listener;
    }
}
