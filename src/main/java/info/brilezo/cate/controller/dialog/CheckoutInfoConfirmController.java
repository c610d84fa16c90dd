/*
 * Shows a checkout summary of the amount due, the amount received and the change, plus a breakdown
 * by payment method, and on confirm closes the dialog and notifies a listener. onCreate keeps each
 * amount label's original text as a format pattern, which setCheckoutConfirmInfo fills in, so
 * onCreate must run first. A negative amount due switches the dialog to a refund layout. Confirm
 * is limited to one accepted press per five seconds, and onStartRepeat re-enables the confirm
 * button.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class CheckoutInfoConfirmController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/checkout_info_confirm";

    private BrilezoDialog dialog;

    private CheckOutConfirmListener checkOutConfirmListener;

    @FXML
    private Label labelreceivable;

    @FXML
    private Label labelreceived;

    @FXML
    private Label labelZhaoling;

    /**
     * Label texts from the layout, used as String.format patterns for the formatted amounts.
     */
    private String labelreceivableText, labelreceivedText, labelZhaolingText;

    @FXML
    private Label lbOne;

    @FXML
    private Label lbTwo;

    @FXML
    private Label lbThree;

    @FXML
    private Button buttonSure;

    /**
     * Time in milliseconds of the last accepted confirm. The starting value of 0 lets the first
     * confirm through.
     */
    private long currentTime = 0;

    @FXML
    private Label lbFour;

    @FXML
    private Label lbPaidInfo;

    @Override
    protected void onCreate() {
        // Captured once, before any setText runs, because reading the labels later would return
        // text that is already formatted.
        labelreceivableText = labelreceivable.getText();    // 格式化的应收、实收、找零
        labelreceivedText = labelreceived.getText();
        labelZhaolingText = labelZhaoling.getText();
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
        if (null != dialog) {
            dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        onConfirm();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        onCancel();
                    }
                }
            });
        }
    }

    public void setCheckoutConfirmInfo(BigDecimal receivableAccount, BigDecimal receivedAccount, BigDecimal zhaolingAccount, HashMap<String,BigDecimal> paidDataMap){

        labelreceivable.setText(String.format(labelreceivableText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
        labelreceived.setText(String.format(labelreceivedText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
        labelZhaoling.setText(String.format(labelZhaolingText, BrilezoUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));

        // 应收金额为负数时只显示退款金额，隐藏应收和找零；否则显示应收、实收和找零
        if (receivableAccount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == -1){
            lbOne.setVisible(false);
            labelreceivable.setVisible(false);
            // The caption switches between two fixed texts. The else branch sets it again because
            // the same controller serves later showings.
            lbTwo.setText("\u9000\u6b3e\u91d1\u989d\uff1a");
            labelreceived.setText(String.format("\uffe5%s", receivableAccount));
            lbThree.setVisible(false);
            labelZhaoling.setVisible(false);
        }else {
            // Visibility is restored explicitly because an earlier refund showing may have hidden
            // these labels.
            lbOne.setVisible(true);
            lbThree.setVisible(true);
            lbTwo.setText("\u6536\u6b3e\u91d1\u989d\uff1a");
            labelreceivable.setVisible(true);
            labelZhaoling.setVisible(true);

            labelreceivable.setText(String.format(labelreceivableText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivableAccount)));
            labelreceived.setText(String.format(labelreceivedText, BrilezoUtilsBigDecimal.bigDecimal2String_2(receivedAccount)));
            labelZhaoling.setText(String.format(labelZhaolingText, BrilezoUtilsBigDecimal.bigDecimal2String_2(zhaolingAccount)));
            // When the subbranch's online method is 3, the change, floored to two decimals, is
            // also written to the customer display.
            if (CateSerializableManager.getInstance().getCurSubbranchSettingData().getOnlineMethod() == 3){
                CateAppManager.getInstance().getRestaurantWorker().writeCustomerDisplay(1, String.valueOf(BrilezoUtilsBigDecimal.bigDecimalFloor_2(zhaolingAccount)));
            }
        }

        if (paidDataMap != null  && paidDataMap.size()>0){
            StringBuilder sb = new StringBuilder();
            // Each entry becomes "name:amount" with a fixed suffix and a comma. The order follows
            // HashMap iteration.
            for (Map.Entry<String, BigDecimal> data : paidDataMap.entrySet()){

                String payName =  CateAppManager.getInstance().getCateTableManager().getPayModelTable().getPayName(data.getKey());
                sb.append(String.format("%s:%s\u5143,", payName, data.getValue()));
            }
            if (sb.length()>0) {
                sb.trimToSize();
                // Removes the trailing comma; trimToSize does not change the length.
                sb.deleteCharAt(sb.length() - 1);
            }
            lbPaidInfo.setText(sb.toString());
        }

        // Without payment data the row is hidden and unmanaged, so it takes no layout space. The
        // old text is left in place but is not shown.
        lbFour.setManaged(paidDataMap != null && paidDataMap.size()>0);
        lbFour.setVisible(paidDataMap != null && paidDataMap.size()>0);
        lbPaidInfo.setManaged(paidDataMap != null && paidDataMap.size()>0);
        lbPaidInfo.setVisible(paidDataMap != null && paidDataMap.size()>0);

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        buttonSure.setDisable(false);
    }

    @FXML
    public void onConfirm() {
        // Needs both a dialog and a listener. Presses within 5000 ms of the last accepted one are
        // ignored: after a confirm at time t, a press at t+3000 does nothing and one at t+6000
        // goes through. The dialog closes before the listener runs.
        if (null != dialog && null != checkOutConfirmListener && (System.currentTimeMillis() - currentTime) > 5000) {
            currentTime = System.currentTimeMillis();
            dialog.close();
            checkOutConfirmListener.onListening();
        }
    }

    @FXML
    public void onCancel() {
        // Closes without notifying the listener.
        if (null != dialog) {
            dialog.close();
        }
    }

    public void setCheckOutConfirmListener(CheckOutConfirmListener checkOutConfirmListener){
        this.checkOutConfirmListener = checkOutConfirmListener;
    }

    public interface CheckOutConfirmListener{
        void onListening();
    }
}
