/*
 * Reads a money amount and passes its trimmed text to the listener when checkCoupon returns an
 * empty message. The cap is the staff's product max coupon. That staff is loaded from the
 * logged-in account on each show and can then be replaced through setStaffAccount. A null staff or
 * a null cap means there is no cap. Input comes from typing or the keypad, including its point
 * button, and a filter keeps it to a plain decimal shape.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * Keypad dialog for a single product's privilege, a money amount taken off the unit price. The
 * authorising staff's maximum product privilege is the cap.
 */
public class ProductCouponDialogController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/product_coupon_dialog";

    private BrilezoDialog dialog;
    // 输入优惠金额
    @FXML
    private TextField textField;
    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;

    private productCouponListener listener;

    /**
     * Staff whose cap applies. onStartRepeat overwrites it with the logged-in staff, so a
     * setStaffAccount call made before the dialog is shown is lost.
     */
    private StaffAccountData staffAccountData;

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
        staffAccountData = CateSerializableManager.getInstance().getCurStaffAccountData();
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        // 两位小数
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Up to seven integer digits and two decimals. Partial forms like "12." or ".5" pass,
            // so typing can move through them. For example, "12.345" is reverted to "12.34".
            if (newValue != null && !newValue.matches("\\d{0,7}([.]\\d{0,2})?")) {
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

    public void setStaffAccount(StaffAccountData staffAccountData) {
        this.staffAccountData = staffAccountData;
    }

    /**
     * Returns the refusal message for a privilege amount text, or "" when it may be applied.
     */
    public static String checkCoupon(String text, BigDecimal maxCoupon) {
        // A lone "." is the only digit-free text the filter allows, so it is refused here along
        // with empty input.
        if (text == null || text.trim().isEmpty() || text.trim().equals(".")) {
            return "请输入优惠金额";
        }
        // Only an amount above the cap is refused; an equal amount passes. For example, with a cap
        // of 10, "10.00" is allowed. A zero amount is not refused.
        if (maxCoupon != null && BrilezoUtilsBigDecimal.getBigDecimal(text.trim()).compareTo(maxCoupon) == 1) {
            return String.format("当前员工单品最大优惠金额为%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(maxCoupon));
        }
        return "";
    }

    @FXML
    public void sure() {
        if (dialog != null) {
            String message = checkCoupon(textField.getText(),
                    staffAccountData == null ? null : staffAccountData.getProductMaxCoupon());
            if (!message.isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog(message, 1);
                return;
            }
            if (listener != null) {
                // The listener gets the trimmed text, which may end or start with a point, rather
                // than a number.
                listener.setProductCoupon(textField.getText().trim());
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

    public void setProductCouponListener(productCouponListener listener) {
        this.listener = listener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // The point button is passed to keypadInput, so the keypad can enter decimals.
        CateDialogHelper.getInstance().keypadInput(textField, (Button) btn.getSource(), btnDel, btnPoint);
    }

    public interface productCouponListener {
        void setProductCoupon(String coupon);
    }
}
