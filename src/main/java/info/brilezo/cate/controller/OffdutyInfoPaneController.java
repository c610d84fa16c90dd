/*
 * Shows the hand-over totals at the end of a shift and lets staff enter a payment amount through
 * an on-screen keypad. initialize loads the resource bundle, resets every amount label to 0.00
 * through the bundle's currency pattern and installs a listener that rejects invalid payment text.
 * initData later fills in real figures, and onClick edits the text field so keypad and typed input
 * pass the same check.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class OffdutyInfoPaneController implements Initializable  {

    @FXML
    private Label labelEatInAcount,labelTakeOutAcount,labelTakeSelfAcount,labelSubscribeAcount,labelTopUpAcount,labelHangAcount,labelReserveAcount,labelTotalReserveAcount,labelName;

    /**
     * Currency pattern from the bundle key label_rmb_unit; every amount label is formatted with
     * it, so init must run before initData.
     */
    private String formatRMB;

    @FXML
    private Button btnPoint, btnDel;


    /**
     * Working copy of the field text, rebuilt from the field on each keypad click.
     */
    private String keyboardValue = "";

    @FXML
    private TextFieldLabelPane textFieldPayment;
    private ResourceBundle rb;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        rb = CateAppManager.getInstance().getResourceBundle();
        init();

        //解决文本输入框单次录入文本长度
        textFieldPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Accepts empty text, or a whole number without leading zeros (or a single 0) with
                // an optional point and up to two decimals, at most 9 characters; e.g. "12.5" and
                // "0." pass, "012" and "1.234" fail, and a rejected value is replaced by the
                // previous text.
                if((!newValue.isEmpty()&&!newValue.matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"))||newValue.length()>9){
                    textFieldPayment.getTextField().setText(oldValue);
                }
            }
        });
    }

    private void init(){
        formatRMB = rb.getString("label_rmb_unit");
        labelEatInAcount.setText(String.format(formatRMB,"0.00"));
        labelTakeOutAcount.setText(String.format(formatRMB,"0.00"));
        labelTakeSelfAcount.setText(String.format(formatRMB,"0.00"));
        labelSubscribeAcount.setText(String.format(formatRMB,"0.00"));
        labelTopUpAcount.setText(String.format(formatRMB,"0.00"));
        labelHangAcount.setText(String.format(formatRMB,"0.00"));
        labelReserveAcount.setText(String.format(formatRMB,"0.00"));
        labelTotalReserveAcount.setText(String.format(formatRMB,"0.00"));
        // The staff name comes from the current staff account data.
        labelName.setText(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
    }

    public void initData(BigDecimal eatInAcount, BigDecimal takeOutAcount, BigDecimal takeSelfAcount, BigDecimal subscribeAcount,
                         BigDecimal topUpAcount, BigDecimal hangAcount, BigDecimal reserveAcount, String totalReserveAcount,String tfPayment){
        // Each BigDecimal is converted with bigDecimal2String_2 before entering the currency
        // pattern, while totalReserveAcount is already a string and is inserted as given;
        // tfPayment still goes through the validator and is reverted if invalid.
        labelEatInAcount.setText(String.format(formatRMB, BrilezoUtilsBigDecimal.bigDecimal2String_2(eatInAcount)));
        labelTakeOutAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(takeOutAcount)));
        labelTakeSelfAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(takeSelfAcount)));
        labelSubscribeAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(subscribeAcount)));
        labelTopUpAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(topUpAcount)));
        labelHangAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(hangAcount)));
        labelReserveAcount.setText(String.format(formatRMB,BrilezoUtilsBigDecimal.bigDecimal2String_2(reserveAcount)));
        labelTotalReserveAcount.setText(String.format(formatRMB,totalReserveAcount));
        textFieldPayment.getTextField().setText(tfPayment);
        labelName.setText(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
    }

    public String getTextFieldPaymentText() {
        return textFieldPayment.getTextField().getText();
    }

    public void setTextFieldPaymentText(String value) {
        textFieldPayment.getTextField().setText(value);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Each click starts from the field's trimmed text: delete removes the last character
        // (nothing on empty), point appends a dot, and any other button appends its own label,
        // e.g. "12.3" plus "4" gives "12.34".
        keyboardValue = textFieldPayment.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {//删除
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        // setText runs the validator, so a key that makes the value invalid, e.g. a second dot or
        // a third decimal, leaves the text unchanged; focus and caret then return to the end so
        // typing can continue.
        textFieldPayment.getTextField().setText(keyboardValue.trim());
        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();

    }
}
