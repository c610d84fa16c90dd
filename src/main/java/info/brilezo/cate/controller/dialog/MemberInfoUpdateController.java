/*
 * Lets staff edit the current member's name, phone, birthday and level, then sends the member
 * object to the server through the "cate" socket client and closes. onStartRepeat reloads the
 * member from CateSerializableManager and refills the level list each time the dialog is shown.
 * onConfirm writes the edited fields into that loaded member object before sending. A listener on
 * the phone field limits what can be typed there. Confirm does nothing while the worker reports
 * the server disconnected, and any failed check leaves the dialog open.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsMath;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.sql.Timestamp;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;

/**
 * 编辑当前会员的姓名、手机号、生日和等级，保存后发送到云端。
 */
public class MemberInfoUpdateController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/member_info_update";

    private BrilezoDialog dialog;

    @FXML private TextField textFieldName;
    @FXML private TextField textFieldPhone;
    @FXML private DatePicker datePickerBirthday;
    @FXML private ComboBox<MemberLevelData> comboBoxLevel;

    /**
     * Member being edited, loaded on each show. When it is null, the controls keep whatever they
     * showed before and confirm does nothing.
     */
    private MemberInfoData curMember;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onControl() {
        textFieldPhone.textProperty().addListener((observable, oldValue, newValue) -> {
            // Any edit that fails the integer check or makes the text longer than 11 characters is
            // undone by putting the old text back.
            if (BrilezoUtilsMath.isNotInteger(oldValue, newValue) || newValue.length() > 11) {
                textFieldPhone.setText(oldValue);
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        curMember = CateSerializableManager.getInstance().getCurMemberInfoData();
        // The level choices are rebuilt on every show from the level table's not-deleted rows.
        // Clearing first keeps repeated shows from stacking duplicate entries.
        comboBoxLevel.getItems().clear();
        comboBoxLevel.getItems().addAll(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().getAllDataListNotDelete());
        // With no current member, the name, phone and birthday controls keep their previous
        // content.
        if (curMember != null) {
            textFieldName.setText(curMember.getName());
            textFieldPhone.setText(curMember.getPhone());
            // A stored birthday Timestamp is cut down to its local date, and a null birthday
            // empties the picker.
            datePickerBirthday.setValue(curMember.getBirthday() == null ? null : curMember.getBirthday().toLocalDateTime().toLocalDate());
            // Selects the level whose id matches the member's level id. If no level matches, this
            // loop selects nothing.
            for (MemberLevelData level : comboBoxLevel.getItems()) {
                if (level.getId() == curMember.getMemberLevelId()) {
                    comboBoxLevel.getSelectionModel().select(level);
                }
            }
        }
    }

    @FXML
    public void onConfirm() {
        if (dialog == null || curMember == null) {
            return;
        }
        // No request is sent while disconnected, and the dialog stays open without a message.
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        // The phone must match this pattern. Otherwise a toast is shown and nothing is changed on
        // the member.
        if (!textFieldPhone.getText().matches("^((13[0-9])||(15[0-35-9])||(18[0-9])||(14[579])||(17[0135678])||(19[9]))\\d{8}$")) {
            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_phone_illegal"), 1);
            return;
        }
        // The name is trimmed, but nothing checks that it is non-empty.
        curMember.setName(textFieldName.getText().trim());
        curMember.setPhone(textFieldPhone.getText().trim());
        // A cleared picker leaves the member's previous birthday in place instead of erasing it. A
        // chosen date is stored as midnight on that day.
        if (datePickerBirthday.getValue() != null) {
            curMember.setBirthday(Timestamp.valueOf(datePickerBirthday.getValue().atStartOfDay()));
        }
        if (comboBoxLevel.getSelectionModel().getSelectedItem() != null) {
            curMember.setMemberLevelId(comboBoxLevel.getSelectionModel().getSelectedItem().getId());
        }
        // 发送修改会员信息请求
        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(new BrilezoSocketData().setAction(6004).setData(curMember));
        // The dialog closes as soon as the request is written; no reply is awaited here.
        dialog.close();
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }
}
