/*
 * Shows a payment amount and a title, and offers three actions: start a card read, query the
 * result, or cancel. Each action closes the dialog and then notifies the WPListener. setData
 * writes only the amount and the title, and it uses the label's original layout text as the format
 * pattern.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class FindedWPDeviceController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/finded_wp_device";

    private BrilezoDialog brilezoDialog;
    @FXML
    private Label labelTitle;
    // 支付金额:
    @FXML
    private Label labelPayAmount;

    /**
     * Captured once in onCreate, before setData overwrites the label; reading the label afterwards
     * would return formatted text rather than the pattern.
     */
    private String labelPayAmountText;

    private WPListener WPListener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    protected void onCreate() {
        labelPayAmountText = labelPayAmount.getText();
    }

    @Override
    protected void onStartRepeat() {
    }

    public void setData(BigDecimal payValue, String title, String payType, long queryId, String moduleKey) {
        // The amount is formatted by bigDecimal2String_2 and inserted into the saved pattern,
        // replacing whatever the label showed before.
        labelPayAmount.setText(String.format(labelPayAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(payValue)));
        labelTitle.setText(title);
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.brilezoDialog = BrilezoDialog;
    }

    /**
     *  发起刷卡
     */
    @FXML
    public void startReadCard() {
        // This does nothing while no dialog is set. setWPListener must be called before any button
        // is pressed, because the listener is called without a null check.
        if (brilezoDialog != null) {
            brilezoDialog.close();
            WPListener.onStartReadCard();
        }
    }

    /**
     *  查询结果
     */
    @FXML
    public void buttonQuery() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
            WPListener.onQueryResult();
        }
    }

    /**
     * 取消
     */
    @FXML
    public void onCancel() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
            WPListener.onCancel();
        }
    }

    public void setWPListener(WPListener wPListener) {
        this.WPListener = wPListener;
    }

    /**
     * Callbacks for the three buttons, each invoked after the dialog has closed.
     */
    public interface WPListener {
        /**
         * 查询结果
         */
        void onQueryResult();
        /**
         * 发起刷卡
         */
        void onStartReadCard();
        /**
         * 取消
         */
        void onCancel();
    }

}
