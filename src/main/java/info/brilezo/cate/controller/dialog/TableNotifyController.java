/*
 * Lets the user pick one notice for the current table and sends it to the printer. Each time the
 * dialog opens, onStartRepeat builds one toggle button per notice that is not deleted, attaches
 * the notice as user data and puts the current table's name in the title. A listener on the shared
 * toggle group copies the selected notice into selectedData. onConfirm wraps that notice in a
 * one-item list and passes it, with the table's order, to the printer manager.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;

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

public class TableNotifyController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/table_notify";
    @FXML private Label lbTitle;
    @FXML private FlowPane flowpaneNotify;
    @FXML private BrilezoLabelFieldInteger lfiEatCount;

    /**
     * Holds the hosting dialog; it is null until setBrilezoDialog is called, and both button
     * handlers do nothing while it is null.
     */
    private BrilezoDialog BrilezoDialog = null;
    /**
     * One group for the whole controller, so at most one notice button is selected at a time.
     */
    private final ToggleGroup notifyGroup = new ToggleGroup();
    private SubbranchTableData curTabelData;

    /**
     * Last notice chosen in the group; reset on each opening so a choice from an earlier opening
     * is dropped.
     */
    private NotifyData selectedData;

    @FXML
    VBox vboxRoot;

    @Override
    protected void onCreate() {
        // Rounded, translucent dark backdrop: gray level 0.1 at opacity 0.5 with corners of radius
        // 10.
        vboxRoot.setBackground(new Background(new BackgroundFill(Color.gray(0.1, 0.5), new CornerRadii(10.0), null)));
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        selectedData = null;
        // Old buttons are removed before rebuilding, so repeated openings do not stack duplicate
        // notices in the pane.
        flowpaneNotify.getChildren().clear();
        for (NotifyData data : CateAppManager.getInstance().getCateTableManager().getNotifyTable().getAllDataListNotDelete()) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getContent());
            tgb.setToggleGroup(notifyGroup);
            tgb.setUserData(data);
            flowpaneNotify.getChildren().add(tgb);
        }
        // The title is the format_notify resource string with the table name filled in as its
        // argument.
        curTabelData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        lbTitle.setText(String.format(CateAppManager.getInstance().getResourceBundle().getString("format_notify"), curTabelData.getTableName()));
    }

    @Override
    protected void onControl() {
        notifyGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable,
                                Toggle oldValue, Toggle newValue) {
                // A null new value, as when the selection is cleared, leaves selectedData
                // unchanged.
                if (newValue != null) {
                    selectedData = (NotifyData) newValue.getUserData();
                }
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return BrilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.BrilezoDialog = BrilezoDialog;
    }

    @FXML
    public void onConfirm() {
        if (BrilezoDialog != null) {
            // Without a selection the dialog stays open and nothing is printed.
            if (selectedData != null) {
                ArrayList<NotifyData> notifyDataList = new ArrayList<>();
                notifyDataList.add(selectedData);
                CateAppManager.getInstance().getCatePrinterManager().printNotify(notifyDataList, curTabelData.getOrderInfoData());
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
