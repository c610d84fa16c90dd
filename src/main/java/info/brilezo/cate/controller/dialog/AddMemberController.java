/*
 * Runs the dialog that collects a new member's level, card number, name, phone, birthday, optional
 * pay password and optional card chip code, then sends that record to the server. Each time the
 * dialog opens, onStartRepeat reloads the member levels that are not deleted and resets the form.
 * Clicking the card label opens a card-reading dialog whose callback stores the chip code in the
 * shared code field. Confirming checks the connection, the phone format and the member_add_card
 * permission before addMember writes the record as action 6004 over the "cate" socket client.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DateCell;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

/**
 * 添加会员的弹窗
 */

public class AddMemberController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/add_member";

    private BrilezoDialog BrilezoDialog;
    @FXML
    private ComboBox<MemberLevelData> comBoBoxAddMember;
    @FXML
    private TextField textFieldAddMemberName;
    @FXML
    private BrilezoFieldInteger textFieldAddMemberNumber;
    @FXML
    private TextField textFieldAddMemberPhone;
    @FXML
    private DatePicker datePickerAddMemberBrithday;
    @FXML
    private Label labelAddMemberSwipingCard;
    @FXML
    private PasswordField passWordFieldAddPayPwd;
    private ResourceBundle rb;
    /**
     * Chip number from the last card read; an empty string means no card was read, which addMember
     * turns into card status 1.
     */
    private String code = "";


    @Override
    protected void onCreate() {
        super.onCreate();
        // Cached so the toasts and the card label text can use localized strings later.
        rb = CateAppManager.getInstance().getResourceBundle();
    }


    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.BrilezoDialog = brilezoDialog;

        if (brilezoDialog != null) {
            // Handler is set on the whole scene, so Escape cancels and Enter confirms whichever
            // control has focus; setOnKeyPressed replaces any earlier handler on that scene.
            brilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ESCAPE) {
                        AddCancel();
                    }

                    if (event.getCode() == KeyCode.ENTER) {
                        AddSure();
                    }
                }
            });
        }
    }

    @Override
    protected void onControl() {
        textFieldAddMemberPhone.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Reverts to the previous text when isNotInteger rejects the change or the text
                // passes 11 characters, e.g. typing a twelfth digit restores the 11-digit value.
                if (BrilezoUtilsMath.isNotInteger(oldValue, newValue) || newValue.length() > 11) {
                    textFieldAddMemberPhone.setText(oldValue);
                }
            }
        });

        datePickerAddMemberBrithday.setDayCellFactory(new Callback<DatePicker, DateCell>() {
            @Override
            public DateCell call(DatePicker param) {
                return new DateCell() {
                    @Override
                    public void updateItem(LocalDate item, boolean empty) {
                        super.updateItem(item, empty);
                        // Days after today are disabled, so a birthday can only be today or
                        // earlier.
                        if (item.isAfter(LocalDate.now())) {
                            setDisable(true);
                        }
                    }
                };
            }
        });

        labelAddMemberSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                // The read-card dialog is shown first, then the listener is registered on its
                // controller.
                CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();

                BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
                    @Override
                    public void onScanListener(String result, boolean isSuccess) {
                        // The result is stored even when the read fails; only the label text and
                        // style depend on isSuccess.
                        code = result;
                        if (isSuccess) {
                            labelAddMemberSwipingCard.setText(rb.getString("label_card_read_succeed"));
                            labelAddMemberSwipingCard.getStyleClass().add("labelAddMemberSwipingCardSucceed");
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
        comBoBoxAddMember.getItems().clear();
        // Levels are reloaded on every open, so levels added or deleted since the last open are
        // reflected.
        for (MemberLevelData memberLevelData : CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete()) {
            comBoBoxAddMember.getItems().add(memberLevelData);
        }
        //默认选中第一个
        comBoBoxAddMember.getSelectionModel().select(0);

        // Passing false enables every input and clears it, with the birthday reset to today.
        setEditStatue(false);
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
        //判断是否断网
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected())
            return;
        // Phone must be non-blank and match a three-digit prefix from the allowed groups followed
        // by eight digits, 11 digits in total; otherwise a toast is shown and nothing is sent.
        boolean phoneMatches = !textFieldAddMemberPhone.getText().trim().isEmpty() &&
                textFieldAddMemberPhone.getText().matches("^((13[0-9])||(15[0-35-9])||(18[0-9])||(14[579])||(17[0135678])||(19[9]))\\d{8}$");

        if (!phoneMatches){
            CateDialogHelper.getInstance().
                    showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_illegal"), 1);
            return;
        }

        // The substring check runs against the current staff's permissions; without
        // member_add_card a verification dialog opens, and its callback repeats the same check on
        // the returned permission string before adding.
        if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_add_card")) {
            addMember();
        } else {
            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
            CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
            BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
                @Override
                public void onConfirm(String permissionList) {
                    if (permissionList.contains("member_add_card")) {
                        addMember();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);

                    }
                }
            });
        }
    }

    private void addMember() {
        MemberInfoData memberInfoData = new MemberInfoData();
        memberInfoData.setChipNumber(code);
        // The chosen level's id links the new member to that level.
        memberInfoData.setMemberLevelId(comBoBoxAddMember.getSelectionModel().getSelectedItem().getId());
        memberInfoData.setCardNumber(textFieldAddMemberNumber.getText());
        memberInfoData.setName(textFieldAddMemberName.getText());
        memberInfoData.setPhone(textFieldAddMemberPhone.getText());
        memberInfoData.setCreateTime();
        // Card status is 1 when no chip was read and 2 when a chip code is present.
        if (memberInfoData.getChipNumber().isEmpty()) {
            memberInfoData.setCardStatus(1);
        } else {
            memberInfoData.setCardStatus(2);
        }
        // Birthday is optional; a chosen date becomes a Timestamp at local midnight, e.g.
        // 1990-05-01 gives 1990-05-01 00:00:00.
        if (datePickerAddMemberBrithday.getValue() != null)
            memberInfoData.setBirthday(Timestamp.valueOf(datePickerAddMemberBrithday.getValue().atStartOfDay()));
        // A blank password is stored as an empty string; otherwise the trimmed text is joined with
        // getMD5Key's value and hashed, e.g. "1234" is hashed as "1234" followed by that key.
        memberInfoData.setMemberPayPwd(passWordFieldAddPayPwd.getText().trim().isEmpty() ? "" : BrilezoUtilsMD5.getMD5Code(String.format("%s%s",
                passWordFieldAddPayPwd.getText().trim(), getMD5Key())));

        // Only the write happens here; no reply is read before the dialog closes.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6004).setData(memberInfoData));

        // The form is cleared and the chip code reset, so the next open starts without leftover
        // input or card data.
        setEditStatue(false);
        BrilezoDialog.close();
        code = "";
    }

    private void setEditStatue(boolean isEdit) {
        comBoBoxAddMember.setDisable(isEdit);
        textFieldAddMemberName.setDisable(isEdit);
        textFieldAddMemberNumber.setDisable(isEdit);
        textFieldAddMemberPhone.setDisable(isEdit);
        passWordFieldAddPayPwd.setDisable(isEdit);
        datePickerAddMemberBrithday.setDisable(isEdit);
        textFieldAddMemberName.setText("");
        textFieldAddMemberNumber.setText("");
        textFieldAddMemberPhone.setText("");
        datePickerAddMemberBrithday.setValue(LocalDate.now());
        passWordFieldAddPayPwd.setText("");
    }

    @FXML
    public void AddCancel() {
        // The dialog reference is set through setBrilezoDialog, so Escape or cancel does nothing
        // until it is set.
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
            code = "";
        }
    }

    /**
     * Stored pay-password hashes depend on this value, so changing it makes hashes written earlier
     * no longer match new ones.
     */
    private String getMD5Key() {
        return "MD5_SALT_PLACEHOLDER";
    }
}
