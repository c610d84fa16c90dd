/*
 * Confirmation dialog for clearing a table, with an optional reason box that the caller turns on
 * through setConfirmInfo. On confirm, if a reason is required and the trimmed text is empty, a
 * toast is shown and the dialog stays open; otherwise the trimmed reason goes to the listener and
 * the dialog closes.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;

public class ClearTableConfirmController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/clear_table_confirm";

    public interface ConfirmListener {
        public void onListening(String clearReason);
    }

    private BrilezoDialog dialog;
    private ConfirmListener confirmListener;
    @FXML
    private Label labelTitle;
    @FXML
    private Label labelMessage;
    @FXML
    private TextArea taClearReason; // 消台理由编辑框
    @FXML
    private Label lbReasonTitle; // 消台理由编辑框标题
    private boolean isNeedReason = false;   //是否需要理由

    @Override
    protected void onStartRepeat() {
        // Each showing starts with an empty reason box that has focus.
        taClearReason.clear();
        taClearReason.requestFocus();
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
    public void onConfirm() {
        // Does nothing unless both a dialog and a listener have been set.
        if (dialog != null && confirmListener != null) {
            if(isNeedReason && taClearReason.getText().trim().isEmpty()){
                CateDialogHelper.getInstance().showToastDialog("消台理由不能为空！！！",1);
                return;
            }
            confirmListener.onListening(taClearReason.getText().trim());
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }


    public void setConfirmListener(ConfirmListener preCheckOutConfirmListener) {
        this.confirmListener = preCheckOutConfirmListener;
    }

    /**
     * Sets the texts and whether a reason is required; setManaged(false) takes the reason box and
     * its title out of the layout instead of only hiding them.
     */
    public void setConfirmInfo(String title, String message,boolean isNeedReason){
        this.isNeedReason = isNeedReason;
        labelTitle.setText(title);
        labelMessage.setText(message);
        taClearReason.setManaged(isNeedReason);
        taClearReason.setVisible(isNeedReason);
        lbReasonTitle.setManaged(isNeedReason);
        lbReasonTitle.setVisible(isNeedReason);
    }
}
