/*
 * Single-line text input dialog that hands the trimmed entry to whichever screen opened it. The
 * caller first passes a mode, the caller's pane name and two labels through setInputText.
 * Confirming, by button or Enter, routes the text by that pane name: the pay screen takes it as a
 * remark, and the other known screens run an order search with it. Mode 1 limits the field to
 * integer text. The field is cleared each time the dialog is shown again.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.main.MainTakeoutController;
import info.brilezo.cate.controller.main.MultiShiftEatInController;
import info.brilezo.cate.controller.main.child.BusinessController;
import info.brilezo.cate.controller.main.child.EatInProcessOrderController;
import info.brilezo.cate.controller.main.child.FastFoodAllOrderController;
import info.brilezo.cate.controller.order.OrderPayEatController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class InputTextController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/input_text";

    private BrilezoDialog BrilezoDialog;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    private Label labelInputTitle;
    @FXML
    private Label labelMessageTitle;
    @FXML
    private TextField textFieldMessage;
    /**
     * Input mode set by setInputText; 1 accepts only integer text (or empty), and any other value
     * accepts free text.
     */
    private int type;
    /**
     * Pane name of the screen that opened the dialog, compared in sure() to choose the receiving
     * controller; it must be set through setInputText before confirming.
     */
    private String paneName;

    @Override
    protected void onControl() {
        this.textFieldMessage.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Any edit that makes the text non-integer is undone by restoring the previous
                // value, so a typed letter after "12" leaves "12". Empty text is let through so
                // the field can be cleared.
                if (type == 1) {
                    if (!newValue.isEmpty()) {
                        if (!BrilezoUtilsMath.isInteger(newValue)) {
                            textFieldMessage.setText(oldValue);
                        }
                    }
                }

            }
        });
        // Enter confirms the same way as the confirm button.
        this.textFieldMessage.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode() == KeyCode.ENTER) {
                    sure();
                }
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        textFieldMessage.setText("");
    }

    public void setInputText(int type, String paneName, String title, String messageTitle) {
        this.type = type;
        this.paneName = paneName;
        labelInputTitle.setText(title);
        labelMessageTitle.setText(messageTitle);
    }

    @FXML
    public void cancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    @FXML
    public void sure() {
        // Empty input keeps the dialog open and only shows a toast; whitespace-only text passes
        // this check and is sent trimmed, as an empty string.
        if (textFieldMessage.getText().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
                    .getString("tips_input_order_number"), 1);
        } else {
            // A pane name matching none of the branches sends the text nowhere, but the dialog
            // still closes below.
            if (paneName.equals(OrderPayEatController.PANE_NAME)) {
                BrilezoController.getController(OrderPayEatController.class).setRemark(textFieldMessage.getText().trim());
            } else if (paneName.equals(EatInProcessOrderController.PANE_NAME)) {
                BrilezoController.getController(EatInProcessOrderController.class).orderSearch(textFieldMessage.getText().trim());
            } else if (paneName.equals(BusinessController.PANE_NAME)) {
                BrilezoController.getController(BusinessController.class).orderSearch(textFieldMessage.getText().trim());
            } else if (paneName.equals("main/main_take_out")) {
                BrilezoController.getController(MainTakeoutController.class).orderSearch(textFieldMessage.getText().trim());
            } else if (paneName.equals("main/multi_shift_eat_in")) {
                BrilezoController.getController(MultiShiftEatInController.class).orderSearch(textFieldMessage.getText().trim());
            } else if (paneName.equals(FastFoodAllOrderController.PANE_NAME)) {
                BrilezoController.getController(FastFoodAllOrderController.class).orderSearch(textFieldMessage.getText().trim());
            }
            BrilezoDialog.close();
        }
    }
}
