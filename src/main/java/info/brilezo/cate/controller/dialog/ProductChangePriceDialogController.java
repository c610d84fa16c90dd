/*
 * Takes a new product price, typed on the keyboard or entered on an on-screen keypad, and returns
 * it to a listener. A text listener rejects a lone "-" or "." and amounts above 10000 by restoring
 * the previous text. The Enter key and the sure button share one submit path, and onClick edits
 * the text so that keypad input passes through the same filter.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class ProductChangePriceDialogController extends BrilezoDialogController {
public  static String PANE_NAME="dialog/product_change_price_dialog";

    private BrilezoDialog dialog;
    //输入价格
    @FXML
    private BrilezoFieldDecimal textField;
    //监听
    private productChangePriceListener listener;

    @FXML
    private Button btnDel;
    @FXML
    private Button btnPoint;

    private String keyboardValue = "";

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Clears the field and focuses it whenever the dialog is started again, so an earlier price
     * never carries over.
     */
    @Override
    protected void onStartRepeat() {
        textField.setText("");
        textField.requestFocus();
    }

    @Override
    protected void onControl() {
        textField.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if(newValue != null && !newValue.isEmpty()){
                    // A lone sign or point is reverted, because it cannot be turned into a number
                    // for the limit check below.
                    if(newValue.equals("-") ||newValue.equals(".")){
                        textField.setText(oldValue);
                        return;
                    }
                  // compareTo returns 1 only when the value is greater, so exactly 10000 is
                  // accepted and 10000.01 reverts.
                  if(BrilezoUtilsBigDecimal.getBigDecimal(textField.getText().trim()).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("10000"))==1){
                      textField.setText(oldValue);
                  }

                }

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

    public void setStaffAccount(StaffAccountData staffAccountData, BigDecimal oldPrice) {
    }

    /**
     * Passes the untrimmed field text; an empty or blank field shows a toast and the dialog stays
     * open.
     */
    @FXML
    public void sure() {
        if(dialog!=null){
            if(textField.getText().trim().isEmpty()){
                CateDialogHelper.getInstance().showToastDialog("请输入最新价格",1);
            }else {
                listener.setProductNewPrice(textField.getText());
                dialog.close();
            }

        }
    }

    @FXML
    public void cancel(){
        if(dialog!=null){
            dialog.close();
        }
    }

  public  void setProductChangePriceListener(productChangePriceListener listener){
        this.listener=listener;
  }

    /**
     * Rebuilds the whole text and writes it back, so each key press goes through the text
     * listener: pressing the point on an empty field produces ".", which is reverted to "".
     */
    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = textField.getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        // Delete drops the last character, for example "12.5" becomes "12."; on an empty field it
        // does nothing.
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            keyboardValue = sb.append(".").toString();
        } else {
            // Digit keys append their own label: "12" followed by "5" gives "125".
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        textField.setText(keyboardValue.trim());
        textField.requestFocus();
        // Moves the caret to the end so that typing on the physical keyboard continues after the
        // keypad input.
        textField.selectEnd();

    }
   public interface productChangePriceListener{
        void setProductNewPrice(String newPrice);

    }
}
