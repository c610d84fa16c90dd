/*
 * Shows three shift amounts for taking over a shift and collects a payment amount by keyboard or
 * on-screen keypad. The label texts set in FXML act as format patterns, captured once in init and
 * reused by initData. Pressing Enter in the payment field calls onduty on the registered
 * DailyReportControllerNew.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.view.TextFieldLabelPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class OndutyInfoPaneController implements Initializable {

    @FXML
    private Label labelSpare, labelCash, labelExpend;

    /**
     * Original label texts used as format patterns; they must be read before the first setText
     * replaces them, which init does once.
     */
    private String labelSpareText, labelCashText, labelExpendText;
    @FXML
    private TextFieldLabelPane textFieldPayment;

    @FXML
    private Button btnDel, btnPoint;

    private String keyboardValue = "";

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        //处理初始化控件
        init();

        //解决文本输入框单次录入文本长度
        textFieldPayment.getTextField().textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same rule as the off-duty payment field: empty, or an amount without leading
                // zeros and at most two decimals, up to 9 characters; otherwise the old text is
                // restored.
                if((!newValue.isEmpty()&&!newValue.matches("^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$"))||newValue.length()>9){
                    textFieldPayment.getTextField().setText(oldValue);
                }
            }
        });

        //处理键盘事件
        textFieldPayment.getTextField().setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {

                // Enter submits through DailyReportControllerNew.onduty only if that controller is
                // registered; other keys do nothing here.
                if (event.getCode() == KeyCode.ENTER) {
                    if(BrilezoController.getController(DailyReportControllerNew.class) != null){
                        BrilezoController.getController(DailyReportControllerNew.class).onduty();
                    }
                }
            }
        });

    }

    private void init(){
        labelSpareText = labelSpare.getText();
        labelCashText = labelCash.getText();
        labelExpendText = labelExpend.getText();
        labelSpare.setText(String.format(labelSpareText,"0.00"));
        labelCash.setText(String.format(labelCashText,"0.00"));
        labelExpend.setText(String.format(labelExpendText,"0.00"));
    }

    //初始化接班数据：余额、现金收款、零用金支出
    public void initData(BigDecimal spare, BigDecimal cashAmount, BigDecimal expendAmount){
        // Only spare goes through bigDecimal2String_2; cashAmount and expendAmount reach
        // String.format as BigDecimal objects, so their text follows the pattern's own conversion.
        labelSpare.setText(String.format(labelSpareText,BrilezoUtilsBigDecimal.bigDecimal2String_2(spare)));
        labelCash.setText(String.format(labelCashText,cashAmount));
        labelExpend.setText(String.format(labelExpendText,expendAmount));

    }

    public String getTextFieldPaymentText() {
        return textFieldPayment.getTextField().getText();
    }

    public void setTextFieldPaymentText(String value) {
        textFieldPayment.getTextField().setText(value);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        // Keypad edits work as on the off-duty pane: delete drops the last character, point
        // appends a dot, digits append their label, and the validator rejects results such as
        // "1.234"; focus and caret then return to the field's end.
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
        textFieldPayment.getTextField().setText(keyboardValue.trim());
        textFieldPayment.getTextField().requestFocus();
        textFieldPayment.getTextField().selectEnd();
    }

}
