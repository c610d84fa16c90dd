/*
 * Pairs a typed card number with a code read by a separate card-reading dialog, then hands both to
 * a caller-supplied listener. Clicking the swipe label opens the ReadCardController dialog and
 * registers a scan callback that stores the result in code and restyles the label. Enter and
 * Escape on the dialog scene are wired when the dialog is attached and trigger confirm and cancel.
 * Each repeat start clears the code, the number and the label, so a reopened dialog begins empty.
 * Callers set the confirm listener before the user confirms; initData sets the title text.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;

import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

/**
 * 实体卡添加会员
 */
public class AddEntityCardController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/add_or_merge_entity_card";

    /**
     * Held from setBrilezoDialog and used to close the dialog after confirm or cancel.
     */
    private BrilezoDialog BrilezoDialog;
    @FXML
    private BrilezoFieldInteger textFieldAddMemberNumber;
    @FXML
    private Label labelAddMemberSwipingCard;
    @FXML private Label labelAddMemberTitle;
    private ResourceBundle rb;
    private ConfirmListenner confirmListenner;
    /**
     * Holds the last result reported by the card reader, and is cleared on every repeat start.
     */
    private String code = "";

    @Override
    protected void onCreate() {
        super.onCreate();
        rb = CateAppManager.getInstance().getResourceBundle();
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.BrilezoDialog = brilezoDialog;

        // The key handler is set on the dialog's whole scene, so Enter confirms and Escape cancels
        // from any focused control.
        if (brilezoDialog != null) {
            brilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        AddSure();
                    }

                    if (event.getCode() == KeyCode.ESCAPE) {
                        AddCancel();
                    }
                }
            });
        }
    }

    @Override
    protected void onControl() {
        labelAddMemberSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // The reader dialog is shown first, then its controller is looked up and given a
                // new callback on every click of the label.
                CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();

                BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String result, boolean isSuccess) {
                        // code takes the reader's result whether or not the scan succeeded; only
                        // the label text and style reflect the outcome.
                        code = result;
                        if (isSuccess) {
                            labelAddMemberSwipingCard.setText(rb.getString("label_card_read_succeed"));
                            // The success style class is added on each successful scan, and
                            // removeAll strips every copy of it on failure or reset.
                            labelAddMemberSwipingCard.getStyleClass().add("labelAddMemberSwipingCardSucceed");
                            setEditStatue(false);
                        } else {
                            labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
                            labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // Resets all state so a reopened dialog does not reuse the previous card code or number.
        code = "";
        setEditStatue(false);
        textFieldAddMemberNumber.clear();
        labelAddMemberSwipingCard.setText("请先点击此处再刷卡!");
        labelAddMemberSwipingCard.getStyleClass().removeAll("labelAddMemberSwipingCardSucceed");
        textFieldAddMemberNumber.requestFocus();
    }

    @Override
    protected void onStart() {
        textFieldAddMemberNumber.requestFocus();
    }

    @FXML
    public void AddSure() {
        // Both the typed number and the scanned code must be non-blank. Each failed check shows a
        // short toast and returns with the dialog still open.
        if (textFieldAddMemberNumber.getText().trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请输入卡号!", 1);
            return;
        }

        if (code.trim().isEmpty()) {
            CateDialogHelper.getInstance().showToastDialog("请刷卡!", 1);
            return;
        }

        // Both values are trimmed before they are passed on. confirmListenner must already be set
        // through setConfirmListenner.
        confirmListenner.onConfirm(code.trim(), textFieldAddMemberNumber.getText().trim());

        after();
    }

    private void after() {
        setEditStatue(false);
        BrilezoDialog.close();
    }

    /**
     * Only the number field is toggled; true disables it and false enables it.
     */
    private void setEditStatue(boolean isEdit) {
        textFieldAddMemberNumber.setDisable(isEdit);
    }

    @FXML
    public void AddCancel() {
        // The null check lets Escape or cancel run safely before a dialog has been attached.
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setConfirmListenner(ConfirmListenner confirmListenner) {
        this.confirmListenner = confirmListenner;
    }

    public void initData(String title){
        labelAddMemberTitle.setText(title);
    }

    /**
     * Receives the scanned code first and the typed card number second.
     */
    public interface ConfirmListenner {
        void onConfirm(String code, String cardNumber);
    }
}
