/*
 * Sets or checks a permission password held in the user config under "unit_password".
 * setConfirmListener chooses the mode: action 1 sets the password, and action 2 verifies it. It
 * also shows or hides the second confirmation field to match. onConfirm then checks the input for
 * that mode and calls the confirm listener only when it succeeds. The stored value is written and
 * saved through CateXmlConfig.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;

/**
 * 输入和验证权限密码
 */
public class PassoordVerifcationController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/password_verification";

    // 对话框
    private BrilezoDialog brilezoDialog;
    
    @FXML
    private PasswordField pwdField;

    @FXML
    private PasswordField pwdFieldCheck;

    @FXML
    private Label labelTitle;

    @FXML
    private Label lbCheck;

    private PermissionListener confirmListener;
    private PermissionCancelListener cancelListener;

    /**
     * Mode code: 1 sets the password and 2 verifies it. Any other value makes onConfirm do
     * nothing.
     */
    private int action;

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.brilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onControl() {
    }

    /**
     * Each time this runs, both fields are cleared and focus returns to the first one, so earlier
     * input is never carried over.
     */
    @Override
    protected void onStartRepeat() {
        pwdField.setText("");
        pwdFieldCheck.setText("");
        pwdField.requestFocus();
    }

    @FXML
    public void onCancel() {
        if(brilezoDialog != null) {
            if(cancelListener != null) {
                cancelListener.onCancel();
            }
            brilezoDialog.close();
        }
    }
    
    @FXML
    public void onConfirm() {
        // Input is trimmed, so leading and trailing spaces are neither stored nor compared.
        String password = pwdField.getText().trim();
        switch (action) {
            // 设置密码
            case 1:
                String passwordCheck = pwdFieldCheck.getText().trim();
                if(password.isEmpty() || passwordCheck.isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("密码不能为空", 1);
                    return;
                }
                // A mismatch clears both fields, so the user has to type both entries again.
                if(!password.equals(passwordCheck)) {
                    CateDialogHelper.getInstance().showToastDialog("两次密码输入不一致，请重新输入", 2);
                    pwdField.setText("");
                    pwdFieldCheck.setText("");
                    return;
                }
                // 重置密码
                CateXmlConfig.getUserConfig()
                        .setValue("unit_password", password);
                CateXmlConfig.getUserConfig().saveConfig();
                confirmListener.onConfirm();
                if(brilezoDialog != null) {
                    brilezoDialog.close();
                }
                break;
            // 验证密码
            case 2:
                // An empty entry is rejected before the comparison, so verification only succeeds
                // when the entry matches a stored password.
                if(password.isEmpty()) {
                    CateDialogHelper.getInstance().showToastDialog("密码不能为空", 1);
                    return;
                }
                if(password.equals(CateXmlConfig.getUserConfig()
                        .getString("unit_password", ""))) {
                    confirmListener.onConfirm();
                    if(brilezoDialog != null) {
                        brilezoDialog.close();
                    }
                } else {
                    // A wrong password keeps the dialog open and the text in place, so the user
                    // can retry.
                    CateDialogHelper.getInstance().showToastDialog("密码不正确", 1);
                }
                break;
        }
    }
    
    /**
     * Sets the listener and the mode together and adjusts the layout. In mode 2 the check field is
     * hidden and unmanaged, so it takes no space.
     */
    public void setConfirmListener(PermissionListener confirmListener, int action) {
        this.confirmListener = confirmListener;
        this.action = action;
        switch (action) {
            case 1:
                labelTitle.setText("设置权限密码");
                lbCheck.setVisible(true);
                pwdFieldCheck.setVisible(true);
                pwdFieldCheck.setManaged(true);
                break;
            case 2:
                labelTitle.setText("验证权限密码");
                lbCheck.setVisible(false);
                pwdFieldCheck.setVisible(false);
                pwdFieldCheck.setManaged(false);
                break;
        }
    }

    public void setCancelListener(PermissionCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * Called only after a password has been saved or verified.
     */
    public interface PermissionListener {
        void onConfirm();
    }

    /**
     * Called when the user cancels, just before the dialog closes.
     */
    public interface PermissionCancelListener {
        void onCancel();
    }
}
