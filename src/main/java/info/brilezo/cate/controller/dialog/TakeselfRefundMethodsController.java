/*
 * Dialog controller that collects a refund method and amount for an order and passes both to a
 * caller-supplied listener. Each start preselects the same-route toggle, and setRefundAmount loads
 * the trade's income amount as a ceiling and prefills the field with it. A text listener checks
 * the two-decimal format and the ceiling for both typed and keypad input. onConfirm reports a type
 * code plus the trimmed text and then closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

/**
 * 退款方式
 */
public class TakeselfRefundMethodsController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/takeself_refund_methods";

    private BrilezoDialog dialog;
    @FXML
    private ToggleButton tbSameRouteRefund;
    @FXML
    private ToggleButton tbCashRefund;
    private ToggleGroup group;
    @FXML
    private TextFieldLabelPane flAmount;
    @FXML
    private Button buttonDel;
    private String keyboardValue = "";
    private TakeSelfRefundConfirmListener takeSelfRefundConfirmListener;
    /**
     * Refund ceiling, loaded by setRefundAmount; every entry that passes the format check is
     * compared against it.
     */
    private BigDecimal amount;

    @Override
    protected void onCreate() {
        // A ToggleGroup keeps at most one button selected but still lets the user deselect both,
        // which is why onConfirm checks for no selection.
        group = new ToggleGroup();
        tbSameRouteRefund.setToggleGroup(group);
        tbCashRefund.setToggleGroup(group);
    }

    @Override
    protected void onControl() {
        flAmount.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Accepts digits with an optional dot and up to two decimals, so "12." and "12.34"
                // pass while "1.234" or "a" put the old text back; putting it back fires this
                // listener again with a value that already passed.
                if (!newValue.matches("\\d*([.]\\d{0,2})?$")) {
                    flAmount.getTextField().setText(oldValue);
                    CateDialogHelper.getInstance().showToastDialog("只能输入保留两位数的数值", 1);
                } else if (BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(amount) == 1) {
                    flAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
                    CateDialogHelper.getInstance().showToastDialog("输入的数值不能大于订单金额", 1);
                }
            }
        });
    }

    public void setRefundAmount(OrderInfoData orderInfoData) {
        // A trade id of 0 leaves the ceiling and the field as they were.
        if (orderInfoData.getTradeId() != 0l) {
            amount = CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId()).getIncomeAmount();
            flAmount.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(amount));
        }

    }

    @Override
    protected void onStartRepeat() {
        tbSameRouteRefund.setSelected(true);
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
        // An empty field or a missing listener shows the enter-amount toast; otherwise the dialog
        // closes only after the listener has been called.
        if (!flAmount.getTextField().getText().isEmpty() && takeSelfRefundConfirmListener != null) {
            if (tbSameRouteRefund.isSelected()) {
                takeSelfRefundConfirmListener.onConfirm(1, flAmount.getTextField().getText().trim());
            } else if (tbCashRefund.isSelected()) {
                takeSelfRefundConfirmListener.onConfirm(2, flAmount.getTextField().getText().trim());
            } else {
                CateDialogHelper.getInstance().showToastDialog("请选择退款方式", 1);
                return;
            }
            dialog.close();
        } else {
            CateDialogHelper.getInstance().showToastDialog("请输入退款金额", 1);
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    /**
     * Rebuilds the text from the field on each press, either appending the pressed button's label
     * or dropping the last character for the delete button. Writing it back runs the validation
     * listener, so pressing 5 after 12.34 is undone.
     */
    public void setButtonClick(ActionEvent btn) {
        keyboardValue = flAmount.getTextField().getText().trim();
        final Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == buttonDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else {
            keyboardValue = sb.append((((Button) btn.getSource()).getText())).toString();
        }
        flAmount.getTextField().setText(keyboardValue.trim());
    }

    public interface TakeSelfRefundConfirmListener {

        /**
         * type is 1 for same-route refund and 2 for cash, as sent by onConfirm; amount is the
         * trimmed field text.
         */
        void onConfirm(int type, String amount);

    }

    public void setConfirmListener(TakeSelfRefundConfirmListener takeSelfRefundConfirmListener) {
        this.takeSelfRefundConfirmListener = takeSelfRefundConfirmListener;
    }
}
