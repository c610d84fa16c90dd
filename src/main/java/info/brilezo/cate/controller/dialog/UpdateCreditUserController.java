/*
 * Edits the name, phone and remark of an existing credit customer. initInfo loads the record into
 * the fields and must be called before onSure, which validates the inputs and writes the same
 * record object back to the credit-user table. The current view is then synced, and the
 * debtor-search dialog is refreshed when it is showing, so both reflect the change.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.TextField;

/**
 * 修改欠客信息
 */
public class UpdateCreditUserController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/update_credit_user";

    private BrilezoDialog dialog;

    @FXML
    private TextField tfName;

    @FXML
    private TextField tfRemark;

    @FXML
    private BrilezoFieldInteger tfPhone;

    /**
     * The record passed to initInfo. onSure mutates this object in place before handing it to the
     * table update.
     */
    private CreditUserData curCreditUserData;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onControl() {
        tfPhone.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Any edit that makes the text longer than 11 characters is reverted to the
                // previous text, which caps input at the length of a mobile number.
                if (newValue != null &&
                        !newValue.isEmpty() &&
                        newValue.length() > 11) {
                    tfPhone.setText(oldValue);
                }
            }
        });
    }

    public void initInfo(CreditUserData creditUserData) {
        this.curCreditUserData = creditUserData;
        tfName.setText(curCreditUserData.getUsername());
        tfPhone.setText(curCreditUserData.getCellphone());
        tfRemark.setText(curCreditUserData.getRemark());

        // Focus goes to the name with the caret at its end, so typing appends to the existing
        // name.
        tfName.requestFocus();
        tfName.selectEnd();
    }

    @FXML
    public void onSure() {
        String name = tfName.getText().trim();
        String phone = tfPhone.getText().trim();
        String remark = tfRemark.getText().trim();
        if (name.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("姓名不能为空!", 1);
            tfName.requestFocus();
            tfName.selectEnd();
            return;
        }
        if (phone.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("手机号码不能为空!", 1);
            tfPhone.requestFocus();
            tfPhone.selectEnd();
            return;
        }

        // Accepts exactly 11 digits starting with one of the listed prefixes, for example 13x, 15x
        // except 154, 18x, 145/147/149, and the listed 17x values and 199. For example,
        // 15412345678 is rejected. On any failed check, focus returns to the offending field with
        // the caret at its end.
        if (!phone.matches("^((13[0-9])|(15[0-35-9])|(18[0-9])|(14[579])|(17[0135678])|(19[9]))\\d{8}$")) {
            CateDialogHelper.getInstance().showToastDialog(
                    CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_format_error"), 1);
            tfPhone.requestFocus();
            tfPhone.selectEnd();
            return;
        }

        curCreditUserData.setCellphone(phone);
        curCreditUserData.setUsername(name);
        curCreditUserData.setRemark(remark);
        // The update is written before the views are refreshed, so syncCurrentControl and refresh
        // read the saved values.
        CateAppManager.getInstance().getCateTableManager().getCreditUserTable().update(curCreditUserData);

        CateAppManager.getInstance().syncCurrentControl();

        // The refresh runs only when that controller exists and its dialog is open; a hidden
        // dialog is left to reload when it is next shown.
        if (null != BrilezoController.getController(FindDebtorController.class) && BrilezoController.getController(FindDebtorController.class).getBrilezoDialog().isShowing()) {
            BrilezoController.getController(FindDebtorController.class).refresh();
        }

        dialog.close();
    }

    @FXML
    public void onCancel() {
        if (null != dialog) {
            dialog.close();
        }
    }
}
