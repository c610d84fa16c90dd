/*
 * Asks for the amount of one online payment within a mixed payment and reports it through
 * InputAmountConfirmListener. The opener calls setData with the unpaid amount, which fills both
 * the label and the field. onConfirm runs checkAmount, closes the dialog, and then passes the
 * amount rounded to cents. onCancel closes the dialog and calls the listener's onCancel.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

/**
 * 混合支付时输入本次线上（扫码、银行卡）收款金额，预填为尚未支付的金额。
 */
public class InputOnlineCheckoutAmountController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_online_checkout_amount";

    private BrilezoDialog dialog;

    @FXML private Label lbUnpaid;
    @FXML private TextField tfAmount;
    @FXML private Button btnPoint;
    @FXML private Button btnDel;

    /**
     * This starts at zero, so if setData is never called, every positive amount fails the upper
     * bound in checkAmount.
     */
    private BigDecimal unpaidAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private InputAmountConfirmListener listener;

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
        tfAmount.textProperty().addListener((observable, oldValue, newValue) -> {
            // Allows up to 7 integer digits and 2 decimals. Any other edit reverts to the previous
            // text.
            if (newValue != null && !newValue.matches("\\d{0,7}([.]\\d{0,2})?")) {
                tfAmount.setText(oldValue);
            }
        });
    }

    public void setData(BigDecimal unpaidAmount) {
        this.unpaidAmount = unpaidAmount;
        lbUnpaid.setText(String.format("待支付：￥%s", BrilezoUtilsBigDecimal.bigDecimal2String_2(unpaidAmount)));
        tfAmount.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(unpaidAmount));
        tfAmount.requestFocus();
        // The prefilled amount is selected so that typing can replace it rather than append to it.
        tfAmount.selectAll();
    }

    /**
     * Returns the refusal message for an amount text, or "" when it may be paid: above zero and at
     * most the unpaid amount.
     */
    public static String checkAmount(String text, BigDecimal unpaidAmount) {
        // Null, blank or a lone "." is refused before any parsing. A compareTo result below 1
        // means the value is zero or less.
        if (text == null || text.trim().isEmpty() || text.trim().equals(".")
                || BrilezoUtilsBigDecimal.getBigDecimal(text.trim()).compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) < 1) {
            return "支付金额必须大于0";
        }
        // An amount equal to the unpaid amount is allowed. With 50.00 unpaid, "50" passes and
        // "50.01" is refused.
        if (BrilezoUtilsBigDecimal.getBigDecimal(text.trim()).compareTo(unpaidAmount) == 1) {
            return String.format("支付金额不能大于待支付金额%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(unpaidAmount));
        }
        return "";
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        String message = checkAmount(tfAmount.getText(), unpaidAmount);
        if (!message.isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(message, 1);
            return;
        }
        dialog.close();
        if (listener != null) {
            // The field holds at most 2 decimals, so the scale is only padded here: "12.5" is
            // passed as 12.50.
            listener.onConfirm(BrilezoUtilsBigDecimal.getBigDecimal(tfAmount.getText().trim()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
            // The listener hears onCancel only when a dialog was set and has just been closed.
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @FXML
    public void onClick(ActionEvent btn) {
        CateDialogHelper.getInstance().keypadInput(tfAmount, (Button) btn.getSource(), btnDel, btnPoint);
    }

    public void setConfirmListener(InputAmountConfirmListener listener) {
        this.listener = listener;
    }

    public interface InputAmountConfirmListener {
        void onConfirm(BigDecimal amount);

        void onCancel();
    }
}
