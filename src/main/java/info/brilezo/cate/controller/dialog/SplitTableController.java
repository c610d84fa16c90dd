/*
 * Dialog for splitting one table out of a combined group. Each start reads the current table from
 * CateSerializableManager, and initData lists the tables in its combined group as toggle buttons,
 * each carrying its SubbranchTableData as user data. A listener added once in onControl records
 * the chosen table. onConfirm passes that table as a one-element list to the restaurant worker's
 * splitTable and shows a localized toast when the call returns false. After a confirm, the dialog
 * closes whether or not the split succeeded.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 *
 * @Function:split table dialog
 */
public class SplitTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/split_table";

    @FXML
    private FlowPane flowpaneTable;

    @FXML
    private Button buttonConfirm;

    @FXML
    private Label mainTable;

    private BrilezoDialog BrilezoDialog = null;
    private final ToggleGroup tableGroup = new ToggleGroup();

    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchTableData selectedTableData;
    private SubbranchTableData currTableData;

    @Override
    protected void onCreate() {

        // Created once and cleared on each initData, so the same list object serves every showing.
        currTableDataList = new ArrayList<>();
    }

    /**
     * 初始化拆台数据
     */
    private void initData() {
        // Cleared so that a table chosen during an earlier showing cannot be submitted after the
        // buttons are rebuilt.
        selectedTableData = null;
        flowpaneTable.getChildren().clear();
        currTableDataList.clear();

        // Two cases fill the list. If the table's own combine list holds more than one entry, that
        // list is used. Otherwise, a nonzero combine id sends the lookup to the parent's combine
        // list. A table that matches neither case gets no buttons, so confirm has nothing to
        // submit.
        if (currTableData.getCombineTableDataList().size() > 1) {
            currTableDataList.addAll(currTableData.getCombineTableDataList());
        } else if (currTableData.getCombineId() != 0) {
            currTableDataList.addAll(currTableData.getParentData().getCombineTableDataList());
        }

        /*列出所有合并的桌台*/
        for (SubbranchTableData table : currTableDataList) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(table.getTableName());
            tgb.setToggleGroup(tableGroup);
            tgb.setUserData(table);
            flowpaneTable.getChildren().add(tgb);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // Must be set before initData runs, because initData reads this table's combine fields.
        currTableData = CateSerializableManager.getInstance().getCurSubbranchTableData();
        mainTable.setText(currTableData.getTableName());

        initData();
    }

    @Override
    protected void onControl() {

        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    selectedTableData = (SubbranchTableData) newValue.getUserData();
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
        // Both an attached dialog and a chosen table are required; with nothing selected, the
        // click is ignored and the dialog stays open.
        if (BrilezoDialog != null && selectedTableData != null) {
            ArrayList<SubbranchTableData> selectedDataList = new ArrayList<>();
            selectedDataList.add(selectedTableData);
            // splitTable takes a list, but this dialog always passes exactly one chosen table.
            if (!CateAppManager.getInstance().getRestaurantWorker().splitTable(selectedDataList)) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_split_failure"), 1);
            }
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public interface TableSelectListener {

        void onListening(SubbranchTableData tableData);
    }
}
