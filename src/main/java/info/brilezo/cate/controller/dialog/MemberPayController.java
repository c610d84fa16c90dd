/*
 * Confirms a payment from a member's stored balance. The opener passes the member and amount
 * through initMemberInfoData and registers a listener. Each show clears and focuses the password
 * field. Confirm hashes the typed password with the salt from getMD5Key and compares the result
 * with the member's stored value. It then checks that the balance covers the amount, and only then
 * closes and reports true. Cancel closes and reports false. A failed check keeps the dialog open.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * 会员钱包支付确认：显示会员与应付金额，会员设置了支付密码时先校验密码。
 */
public class MemberPayController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_pay";

    private BrilezoDialog dialog;

    @FXML private Label lbName;
    @FXML private Label lbCardNumber;
    @FXML private Label lbBalance;
    @FXML private Label lbPayAmount;
    @FXML private PasswordField pfPayPwd;

    private MemberInfoData memberInfoData;

    /**
     * Amount to pay. It stays zero until initMemberInfoData sets it.
     */
    private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    /**
     * Told of both outcomes, confirm and cancel. It may be null.
     */
    private MemberPayConfirmListener listener;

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
        // Pressing Enter in the password field runs the same confirm path as the button.
        pfPayPwd.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    onConfirm();
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Cleared on every show so the previous attempt's text is never reused.
        pfPayPwd.clear();
        pfPayPwd.requestFocus();
    }

    /**
     * The member and its pay-password value must be non-null, because isEmpty is called on that
     * value here and in onConfirm. An empty value means no password is set, which disables the
     * field.
     */
    public void initMemberInfoData(MemberInfoData memberInfoData, BigDecimal payAmount) {
        this.memberInfoData = memberInfoData;
        this.payAmount = payAmount;
        lbName.setText(memberInfoData.getName());
        lbCardNumber.setText(memberInfoData.getCardNumber());
        lbBalance.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));
        lbPayAmount.setText(String.format("￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount)));
        // 未设置支付密码时不需输入
        pfPayPwd.setDisable(memberInfoData.getMemberPayPwd().isEmpty());
    }

    @FXML
    public void onConfirm() {
        if (dialog == null || memberInfoData == null) {
            return;
        }
        // The hash covers the trimmed input followed by the salt. It is computed even when no
        // password is set, but it is only compared when the stored value is non-empty.
        String payKey = BrilezoUtilsMD5.getMD5Code(String.format("%s%s", pfPayPwd.getText().trim(), getMD5Key()));
        if (!memberInfoData.getMemberPayPwd().isEmpty() && !memberInfoData.getMemberPayPwd().equals(payKey)) {
            // A wrong password clears the field and refocuses it so the member can retype at once.
            pfPayPwd.clear();
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pay_pwd_error"), 1);
            pfPayPwd.requestFocus();
            return;
        }
        // compareTo returning -1 means the balance is below the amount; an equal balance passes.
        // For example, a balance of 20.00 against 20.00 compares as 0 and the payment goes on.
        if (memberInfoData.getRemainAmount().compareTo(payAmount) == -1) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
            return;
        }
        // The dialog is closed before the listener is told.
        dialog.close();
        if (listener != null) {
            listener.onConfirm(memberInfoData, payAmount, true);
        }
    }

    @FXML
    public void onCancel() {
        // False is reported only when a dialog is attached. memberInfoData may still be null here
        // if initMemberInfoData was never called.
        if (dialog != null) {
            dialog.close();
            if (listener != null) {
                listener.onConfirm(memberInfoData, payAmount, false);
            }
        }
    }

    public void setConfirmListener(MemberPayConfirmListener listener) {
        this.listener = listener;
    }

    // 支付密码MD5加密所用的盐，与添加会员时一致
    private String getMD5Key() {
        return "MD5_SALT_PLACEHOLDER";
    }

    /**
     * Receives the outcome of either button, along with the member and amount given to
     * initMemberInfoData.
     */
    public interface MemberPayConfirmListener {
        /**
         * isClose is true when the member confirmed the payment, false when it was cancelled.
         */
        void onConfirm(MemberInfoData member, BigDecimal payAmount, boolean isClose);
    }
}
