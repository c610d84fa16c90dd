/*
 * Collects an order-level coupon amount and a whole-number discount percentage through two fields
 * and an on-screen keypad, then passes them to a registered listener. The focus listeners record
 * which field the keypad edits, and onClick reads that field, changes its text and writes it back,
 * so the text listeners' limits also apply to keypad input. showCouponDiscount stores the values
 * used when a field is left empty. onSure checks the pair against the current staff account's
 * limits, and confirms either directly or after an authorization dialog whose returned account is
 * checked the same way.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CheckoutDiscountCouponController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/checkout_discount_coupon";

    /**
     * 界面相关
     */
    private BrilezoDialog dialog;

    @FXML
    private BrilezoFieldDecimal lfCoupon;

    @FXML
    private BrilezoFieldInteger lfDiscount;

    @FXML
    private Button btnPoint;

    @FXML
    private Button btnDel;

    /**
     * Scratch buffer rebuilt from the target field's text on every keypad click.
     */
    private String keyboardValue = "";

    /**
     * Which field the keypad writes into. Both stay false until a field first gains focus, and in
     * that state onClick writes nothing back.
     */
    private boolean isCoupon = false, isDiscount = false;

    /**
     * 要提供的数据
     */
    private CheckoutDiscountCouponControllerListener listener;

    /**
     * 接收传递的参数，控件默认值
     */
    private BigDecimal curCoupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    /**
     * Last values checked by onSure. The discount is a percentage, so 100 is the default here.
     */
    private BigDecimal curDiscount = BrilezoUtilsBigDecimal.getBigDecimal("100");

    /**
     * Fallbacks set by showCouponDiscount, used by onSure when a field is left empty.
     */
    private BigDecimal coupon = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
    private BigDecimal discount = BrilezoUtilsBigDecimal.getBigDecimal("100");

    @Override
    protected void onControl() {

        // Only gaining focus changes the target. Losing focus leaves the flags as they are, so the
        // keypad keeps writing to the field focused last.
        lfCoupon.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isCoupon = true;
                    isDiscount = false;
                }
            }
        });

        lfDiscount.focusedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    isCoupon = false;
                    isDiscount = true;
                }
            }
        });

        // Reverting to oldValue fires this listener again with the old text, which passes the
        // checks. For example, "9999" followed by typing "0" gives "99990", which is greater than
        // 10000, so the field goes back to "9999".
        lfCoupon.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // 不能只输入小数点或负号，不能大于1万
                if (null != newValue && !newValue.isEmpty()){
                    if (newValue.equals(".") || newValue.equals("-")) {
                        lfCoupon.setText(oldValue);
                    } else if(BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("10000")) == 1){
                        lfCoupon.setText(oldValue);
                    }
                }
            }
        });

        lfDiscount.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same revert for discounts above 100. For example, "10" plus "5" gives "105", so
                // the field goes back to "10"; 100 itself is accepted.
                if (null != newValue && !newValue.isEmpty() && Integer.valueOf(newValue) > 100){
                    lfDiscount.setText(oldValue);
                }
            }
        });
    }

    /**
     * Both fields are cleared so an earlier entry cannot carry over. The order's current values
     * show only as prompt text, coupon with two decimals and discount with none, and become the
     * fallbacks for onSure.
     */
    public void showCouponDiscount(BigDecimal orderCoupon, BigDecimal orderDiscount) {

        lfCoupon.clear();
        lfCoupon.setPromptText(BrilezoUtilsBigDecimal.bigDecimal2String_2(orderCoupon));

        lfDiscount.clear();
        lfDiscount.setPromptText(BrilezoUtilsBigDecimal.bigDecimal2String_0(orderDiscount));

        this.coupon = orderCoupon;
        this.discount = orderDiscount;
    }
    
    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
        if (null != dialog) {
            // Enter and Escape map to the same actions as the dialog's buttons.
            dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        onSure();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        onCancel();
                    }
                }
            });
        }
    }

    @FXML
    public void onClick(ActionEvent btn) {

        if (isCoupon){
            // Starting from the field's current text lets typed input and keypad input combine.
            keyboardValue = lfCoupon.getText().trim();
        }else if (isDiscount){
            keyboardValue = lfDiscount.getText().trim();
        }

        Button button = (Button) btn.getSource();

        StringBuilder sb = new StringBuilder(keyboardValue);

        // btnDel drops the last character and does nothing on empty text. btnPoint appends a
        // decimal point. Any other keypad button appends its own label, so "12" plus button "5"
        // gives "125".
        if(button == btnDel){
            if(keyboardValue.length() > 0)
                keyboardValue = keyboardValue.substring(0, keyboardValue.length()-1);
        }else if(button == btnPoint){
            keyboardValue = sb.append(".").toString();
        }else{
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }

        if (isCoupon){
            // setText fires the text listeners, which may revert the new value.
            lfCoupon.setText(keyboardValue.trim());
        }else if (isDiscount){
            lfDiscount.setText(keyboardValue.trim());
        }
    }

    @FXML
    public void onSure() {

        // 点确定，如果录入值为空串，传递默认值；录入值不为空，传递录入的值；
        curCoupon = coupon;
        // Reset to the fallbacks on each press so values from an earlier press are not reused.
        curDiscount = discount;

        if (!lfCoupon.getText().trim().isEmpty()){
            curCoupon = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getText().trim());
        }

        if (!lfDiscount.getText().trim().isEmpty()){
            curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getText().trim());
        }

        // Passes when the coupon is at most the account's maximum coupon and the discount is at
        // least the account's minimum discount times 100. The minimum is a fraction scaled to
        // match the field's percentage: 0.8 becomes 80, so 85 passes and 75 fails.
        if (!(curCoupon.compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMaxCoupon()) == 1) && !(curDiscount.compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1)){

            comfirm(curCoupon, curDiscount);
        }else {
            // When the limits fail, the user is asked whether to request authorization. On OK, the
            // permission verification dialog opens and a listener is registered on its controller.
            CateDialogHelper.getInstance().showConfirmDialog("\u60a8\u6743\u9650\u4e0d\u8db3\uff0c\u662f\u5426\u7533\u8bf7\u6388\u6743\uff1f", new Consumer<ButtonType>() {
                @Override
                public void accept(ButtonType t) {
                    if (t == ButtonType.OK) {

                        CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
                        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
                            @Override
                            public void onConfirm(StaffAccountData staffAccountData) {

                                // The fields are read again when the callback runs, so edits made
                                // in the meantime count. Empty fields keep the values set in
                                // onSure.
                                if (!lfCoupon.getText().trim().isEmpty()){
                                    curCoupon = BrilezoUtilsBigDecimal.getBigDecimal(lfCoupon.getText().trim());
                                }

                                if (!lfDiscount.getText().trim().isEmpty()){
                                    curDiscount = BrilezoUtilsBigDecimal.getBigDecimal(lfDiscount.getText().trim());
                                }


                                // The same two limits, taken from the verified staff account
                                // instead. On failure a toast is shown and this dialog stays open.
                                if (curCoupon.compareTo(staffAccountData.getOrderMaxCoupon()) == 1 || curDiscount.compareTo(staffAccountData.getOrderMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1){
                                    CateDialogHelper.getInstance().showToastDialog("\u60a8\u7684\u6743\u9650\u4e0d\u8db3",1);
                                }else {
                                    comfirm(curCoupon, curDiscount);
                                }

                            }
                        });

                    }

                }
            });
        }


    }

    /**
     * The listener is notified only while a dialog is attached. The dialog closes whether or not a
     * listener is set.
     */
    private void comfirm(BigDecimal coupon, BigDecimal discount){
        if (null != dialog) {
            if (null != listener) {
                listener.onConfirm(coupon, discount);
            }
            dialog.close();
        }
    }

    @FXML
    public void onCancel() {
        // Closes without notifying the listener.
        if (null != dialog) {
            dialog.close();
        }
    }

    public void setCheckoutDiscountCouponControllerListener(CheckoutDiscountCouponControllerListener listener){
        this.listener = listener;
    }

    public interface CheckoutDiscountCouponControllerListener{
        void onConfirm(BigDecimal coupon, BigDecimal discount);
    }
}
