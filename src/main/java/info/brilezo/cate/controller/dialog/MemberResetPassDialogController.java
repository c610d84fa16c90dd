/*
 * Collects a new password twice and passes the trimmed first entry to the listener once both
 * trimmed entries match. Each show clears both fields and focuses the first. A mismatch clears
 * only the confirmation field and keeps the dialog open. Cancel closes without calling the
 * listener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;

/**
 * 重置会员支付密码：两次输入一致后交给打开者；留空表示取消支付密码。
 */
public class MemberResetPassDialogController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_reset_pass_dialog";

    private BrilezoDialog dialog;

    @FXML private PasswordField pfNewPassword;
    @FXML private PasswordField pfConfirmPassword;

    private ConfirmListenner listenner;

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
        pfNewPassword.clear();
        pfConfirmPassword.clear();
        pfNewPassword.requestFocus();
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        // Two empty fields count as matching, so an empty string can reach the listener.
        // Surrounding spaces are ignored, so " 1234" and "1234 " are equal.
        if (!pfNewPassword.getText().trim().equals(pfConfirmPassword.getText().trim())) {
            CateDialogHelper.getInstance().showToastDialog("两次输入的密码不一致，请重新输入", 1);
            pfConfirmPassword.clear();
            pfConfirmPassword.requestFocus();
            return;
        }
        // The dialog closes before the listener runs, and the listener is skipped when none was
        // set.
        dialog.close();
        if (listenner != null) {
            listenner.onConfirm(pfNewPassword.getText().trim());
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setConfirmListenner(ConfirmListenner listenner) {
        this.listenner = listenner;
    }

    public interface ConfirmListenner {
        void onConfirm(String newPassword);
    }
}
