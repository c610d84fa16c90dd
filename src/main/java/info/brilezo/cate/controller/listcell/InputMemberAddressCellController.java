/*
 * Shows a member address in a list cell and highlights the part of the stored phone that matches
 * the number typed in the takeout info dialog. On each call initView reads the typed phone from
 * that dialog's controller and splits the stored phone around the first match with
 * interceptingPhone. It then adds one label per piece, so the dialog controller must exist before
 * cells render.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.InputTakeoutInfoNewController;
import info.brilezo.cate.model.table.MemberAddressData;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class InputMemberAddressCellController implements BrilezoListCellController<MemberAddressData> {

    public static final String PANE_NAME = "listcell/input_member_address_list_cell";

    @FXML
    private HBox hboxPhone;
    @FXML
    private Label lbName;
    @FXML
    private Label lbAddress;

    private String phone = "";

    public void initialize(URL location, ResourceBundle resources) {
    }

    @Override
    public void initView(int index, MemberAddressData item, boolean empty) {
        // Old pieces are removed first; without this a reused cell would append a new set of
        // labels after the previous item's.
        hboxPhone.getChildren().clear();
        phone = BrilezoController.getController(InputTakeoutInfoNewController.class).getPhone();
        // Example: stored "13812345678" with typed "1234" splits into "138", "1234", "5678", and
        // the middle piece is highlighted.
        ArrayList<String> phones = interceptingPhone(item.getPhone(), phone);
        boolean isContrast = true;
        for (String data : phones) {
            Label label = new Label(data);
            //高亮显示用户输入的电话片段（只高亮第一次出现）
            boolean flag = isContrast && data.equals(phone);
            if (flag) {
                label.setStyle("-fx-text-fill:#5FC4F3");
                isContrast = false;
            }
            hboxPhone.getChildren().add(label);
        }
        lbName.setText(item.getName());
        lbAddress.setText(item.getAddress());
    }

    /**
     * 切割电话，并标记菜单要显示的电话内容
     *
     * @param fullPhone 搜索出来的全电话号码
     * @param keyPhone  搜索用的电话号码
     * @return 切割后的电话集合
     */
    private ArrayList<String> interceptingPhone(String fullPhone, String keyPhone) {
        ArrayList<String> phones = new ArrayList<>();
        //如果输入的电话为空或不短于会员电话则直接返回全称
        if (keyPhone.isEmpty() || fullPhone.length() <= keyPhone.length()) {
            phones.add(fullPhone);
            return phones;
        }

        //符合会员电话的起始下标
        int start = fullPhone.indexOf(keyPhone);
        //对应符合会员电话的终止下标
        int end = fullPhone.indexOf(keyPhone) + keyPhone.length() - 1;
        StringBuffer sb = new StringBuffer(fullPhone);
        //如果没找到，直接返回全称
        if (start == -1) {
            phones.add(fullPhone);
        } else {
            //判断符合条件的电话是否在开始
            if (start != 0) {
                phones.add(sb.substring(0, start));
                phones.add(sb.substring(start, end + 1));
                if (end >= sb.length()) {
                    return phones;
                }
                phones.add(sb.substring(end + 1, sb.length()));
            } else {
                phones.add(sb.substring(0, end + 1));
                phones.add(sb.substring(end + 1, sb.length()));
            }
        }
        return phones;
    }
}
