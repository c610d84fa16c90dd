/*
 * Reads a discount as a whole percent and passes it to the listener once checkDiscount accepts it.
 * The check uses the staff's product minimum discount as a floor. The staff is loaded on each show
 * and can then be replaced by setStaffAccount. A null staff or a null minimum removes the floor.
 * The field takes at most three digits, typed or entered on the keypad, with no point button.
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
 * Keypad dialog for a single product's discount, entered as a whole percent (85 means 85%, i.e.
 * 0.85). The authorising staff's minimum product discount is the floor.
 */
public class ProductDiscountDialogController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/product_discount_dialog";

    private BrilezoDialog dialog;
    // 输入折扣
    @FXML
    private TextField textField;
    @FXML
    private Button btnDel;

    private productDiscountListener listener;

    /**
     * Staff whose minimum applies. It is overwritten on each show, so setStaffAccount only takes
     * effect when called afterwards.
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
        // The caller sets the authorising staff after showing; until then the logged-in staff is used.
        staffAccountData = CateSerializableManager.getInstance().getCurStaffAccountData();
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        textField.textProperty().addListener((observable, oldValue, newValue) -> {
            // Digits only, up to three, so values from 0 to 999 reach checkDiscount and a decimal
            // point can never be entered.
            if (newValue != null && !newValue.matches("\\d{0,3}")) {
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
     * Returns the refusal message for a discount text, or "" when it may be applied. The minimum is
     * a fraction: 0.8 allows 80 to 100.
     */
    public static String checkDiscount(String text, BigDecimal minDiscount) {
        if (text == null || text.trim().isEmpty()) {
            return "请输入折扣";
        }
        // Because of the digit filter, this is always a whole number.
        BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal(text.trim());
        // Values above 100 are refused, such as 120; 100 itself passes.
        if (discount.compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100")) == 1) {
            return "折扣不能大于100";
        }
        // The fractional minimum is scaled by 100 before comparing. With a minDiscount of 0.8 the
        // floor is 80, so 79 is refused and 80 passes. With no minimum, even 0 passes.
        if (minDiscount != null && discount.compareTo(minDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) {
            return String.format("当前员工单品最低折扣为%s折",
                    BrilezoUtilsBigDecimal.bigDecimal2String_0(minDiscount.multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))));
        }
        return "";
    }

    @FXML
    public void sure() {
        if (dialog != null) {
            String message = checkDiscount(textField.getText(),
                    staffAccountData == null ? null : staffAccountData.getProductMinDiscount());
            if (!message.isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog(message, 1);
                return;
            }
            if (listener != null) {
                // parseInt drops leading zeros, so "085" is sent as "85". The checks above keep
                // the value between 0 and 100.
                listener.setProductDiscount(String.valueOf(Integer.parseInt(textField.getText().trim())));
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

    public void setProductDiscountListener(productDiscountListener listener) {
        this.listener = listener;
    }

    @FXML
    public void onClick(ActionEvent btn) {
        CateDialogHelper.getInstance().keypadInput(textField, (Button) btn.getSource(), btnDel, null);
    }

    public interface productDiscountListener {
        void setProductDiscount(String discount);
    }
}
