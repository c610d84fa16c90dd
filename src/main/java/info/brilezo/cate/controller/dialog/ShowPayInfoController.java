/*
 * Payment summary dialog that shows a title, a message and a caption on its single button, plus a
 * payment icon chosen from the key passed to showInfo. sure only closes the attached dialog and
 * offers no callback.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 *
 * @Function:pay summary tips dialog
 */
public class ShowPayInfoController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/show_info";

    private BrilezoDialog BrilezoDialog;
    @FXML
    private Label dialogTitle;
    @FXML
    private Label messageValue;
    @FXML
    private ImageView imgPayType;
    @FXML
    private Button btnConfirm;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.BrilezoDialog = brilezoDialog;
    }

    @Override
    protected void onStartRepeat() {

    }

    /**
     * The key is never displayed; it only selects the icon, and it must be non-null because
     * contains is called on it.
     */
    public void showInfo(String title, String key, String value, String sureLabel) {
        dialogTitle.setText(title);
        messageValue.setText(value);
        btnConfirm.setText(sureLabel);

        /*按关键字选择支付方式图标，无匹配时不设置图标*/
        if (key.contains("alipay")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("ali_pay.png").toExternalForm()));
        } else if (key.contains("wx")) {
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("wx_pay.png").toExternalForm()));
        }else if (key.contains("member_wallet")){
            imgPayType.setImage(new Image(BrilezoResourcesManager.getInstance().getDataImageURL("qianbao_pay.png").toExternalForm()));
        }
    }

    @FXML
    public void sure() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }
}
