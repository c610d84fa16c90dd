/*
 * Announces an available program update. showUpdateInfo fills the version label and adds one
 * icon-labelled line per description line, and it hides the close button when the update level is
 * 1. Both buttons close the dialog first and then tell the listener to download now or next time;
 * with no listener set they only close the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.update.UpdateProgramData;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class FindNewVersionController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/findNewVersion";

    private BrilezoDialog brilezoDialog;
    @FXML
    private Label lvNewVersion;
    @FXML
    private Button btnRestart;
    @FXML
    private Button btnClose;
    @FXML
    private VBox vbInfo;
    /**
     * Optional; when unset, both buttons only close the dialog.
     */
    private UpdateConfirmListener updateConfirmListener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.brilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    @FXML
    public void goUpdate() {
        // Closing happens before the callback, and setBrilezoDialog must have been called before
        // either button is pressed.
        brilezoDialog.close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNow();
        }
    }

    @FXML
    public void onClose() {
        brilezoDialog.close();
        if (updateConfirmListener != null) {
            updateConfirmListener.downloadNextTime();
        }
    }

    public interface UpdateConfirmListener {
        void downloadNow();

        void downloadNextTime();
    }

    public void setUpdateConfirmListener(UpdateConfirmListener updateConfirmListener) {
        this.updateConfirmListener = updateConfirmListener;
    }

    public void showUpdateInfo (UpdateProgramData updateProgramData) {
        lvNewVersion.setText(String.format("版本号:%s", updateProgramData.getVersionName()));
        // Split by newline with Java's default limit, so trailing empty lines are dropped, while
        // blank lines in the middle still become empty labels after trimming.
        String[] info1 = updateProgramData.getDescription().split("\n");
        // Old lines are removed first, so calling this again replaces the list rather than
        // appending to it.
        vbInfo.getChildren().clear();
        if (info1.length > 0) {
            for (int i = 0; i < info1.length; i++) {
                Label lb = new Label(info1[i].trim());
                lb.setStyle("-fx-pref-height: 35;-fx-graphic-text-gap: 10;-fx-font-size: 16; -fx-wrap-text: true ; ");
                lb.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
                vbInfo.getChildren().add(lb);
            }
        }
        // Level 1 removes the close button, leaving the update as the only action; every other
        // level shows it.
        if (updateProgramData.getUpdateLevel() == 1) {
            btnClose.setVisible(false);
        } else {
            btnClose.setVisible(true);
        }
    }

}
