/*
 * Shows a version label and a release-notes list in a dialog. showUpdateLog fills the content each
 * time it is called, and onClose dismisses the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

public class UpdateLogController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/update_log";

    private BrilezoDialog brilezoDialog;

    @FXML
    private Label lvNewVersion;

    @FXML
    private Button btnClose;
    @FXML
    private VBox vbInfo;


    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.brilezoDialog = dialog;
    }

    @Override
    protected void onCreate() {

    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
    }

    @FXML
    public void onClose() {
        brilezoDialog.close();
    }

    public void showUpdateLog(String updateLog, String version) {
        lvNewVersion.setText(String.format("版本号:%s", version));
        // split drops trailing empty strings, so "a\nb\n" gives two labels. An empty log still
        // yields one empty label. trim also removes a "\r" left by Windows line endings.
        String[] lines = updateLog.split("\n");
        // Earlier entries are removed first, so calling this again replaces the list instead of
        // appending to it.
        vbInfo.getChildren().clear();
        if (lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                Label lb = new Label(lines[i].trim());
                lb.setStyle(
                        "-fx-pref-height: 35;" +
                                "-fx-graphic-text-gap: 10;" +
                                "-fx-font-size: 16; -fx-wrap-text: true ; ");
                lb.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("order_pending16_icon.png")));
                vbInfo.getChildren().add(lb);
            }
        }

    }
}
