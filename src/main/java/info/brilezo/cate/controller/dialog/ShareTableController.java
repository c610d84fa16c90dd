/*
 * Dialog controller for sharing the current table. Each time the dialog starts, it rebuilds twenty
 * toggle buttons for party sizes 1 to 20 and shows the current table's name, which it reads from
 * CateSerializableManager. A listener added once in onControl copies the chosen button's user data
 * into selectCount. onConfirm then passes that count, the table, the user id and the work record
 * id to the restaurant worker's shareTable and closes the dialog. Both buttons do nothing until a
 * dialog has been set through setBrilezoDialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

/**
 *
 * @Function:share table dialog
 */
public class ShareTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/share_table";
    @FXML
    private Label mainTable;
    @FXML
    private FlowPane flowpaneCount;
    @FXML
    private BrilezoLabelFieldInteger lfiEatCount;
    private BrilezoDialog BrilezoDialog = null;
    /**
     * The same group object is reused every time the buttons are rebuilt, so the one listener
     * attached in onControl keeps firing for the new buttons.
     */
    private final ToggleGroup countGroup = new ToggleGroup();
    private SubbranchTableData curTabelData;
    private int selectCount;
    @FXML
    VBox vboxRoot;

    @Override
    protected void onCreate() {
        //初始化背景颜色
        vboxRoot.setBackground(new Background(new BackgroundFill(Color.gray(0.1, 0.5), new CornerRadii(10), null)));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Reset so that a count picked during an earlier showing cannot be confirmed without a new
        // choice, because onConfirm ignores zero.
        selectCount = 0;
        flowpaneCount.getChildren().clear();

        // These bounds give counts 1 through 20 inclusive; the loop stops when count reaches 21.
        for (int count = 1; count < 21; count++) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(String.format("%s 人", count));
            tgb.setToggleGroup(countGroup);
            // The integer stored here is what the selection listener unboxes into selectCount; for
            // example, the button for 7 people yields 7.
            tgb.setUserData(count);
            flowpaneCount.getChildren().add(tgb);
        }

        curTabelData = CateSerializableManager.getInstance().getCurSubbranchTableData();

        mainTable.setText(curTabelData.getTableName());
    }

    @Override
    protected void onControl() {

        countGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Null arrives when the selection is cleared, and in that case the previous count
                // is kept rather than reset.
                if (newValue != null) {
                    selectCount = (int) newValue.getUserData();
                }
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog mBrilezoDialog) {
        this.BrilezoDialog = mBrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            // Zero means no button has been chosen since the last start, so the click does nothing
            // and the dialog stays open.
            if (selectCount > 0) {
                CateAppManager.getInstance().getRestaurantWorker().shareTable(curTabelData, selectCount, CateSerializableManager.getInstance().getUserId(), CateSerializableManager.getInstance().getWorkRecordDataId());
                BrilezoDialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }
}
