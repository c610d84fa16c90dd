/*
 * Collects the verification options for a marketing order: whether to print, and whether to seat
 * the order at a table on a chosen floor. onStartRepeat resets the choices and reloads the floor
 * list on each opening. Selecting a floor refills the table list, and the need-table box enables
 * or disables both combo boxes. onConfirm validates the choices, closes the dialog and reports all
 * of them to OnVerifyListener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.Collections;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

/**
 * 营销订单核销确认：选择是否打印分单、是否安排餐桌（楼层和餐桌）。
 */
public class MarketingVerifyOrderController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/marketing_verify_order";

    private BrilezoDialog dialog;

    @FXML private CheckBox cbPrint;
    @FXML private CheckBox cbNeedTable;
    @FXML private ComboBox<SubbranchFloorData> comboBoxFloor;
    @FXML private ComboBox<SubbranchTableData> comboBoxTable;

    private OnVerifyListener listener;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    protected void onCreate() {
        // The converters display floor and table names. fromString returns null, so text is never
        // turned back into an item.
        comboBoxFloor.setConverter(new StringConverter<SubbranchFloorData>() {
            @Override
            public String toString(SubbranchFloorData data) {
                return data == null ? "" : data.getFloorName();
            }

            @Override
            public SubbranchFloorData fromString(String string) {
                return null;
            }
        });
        comboBoxTable.setConverter(new StringConverter<SubbranchTableData>() {
            @Override
            public String toString(SubbranchTableData data) {
                return data == null ? "" : data.getTableName();
            }

            @Override
            public SubbranchTableData fromString(String string) {
                return null;
            }
        });
    }

    @Override
    protected void onControl() {
        cbNeedTable.selectedProperty().addListener((observable, oldValue, newValue) -> {
            // Both combo boxes follow the need-table box, so with no table needed neither can be
            // changed, though their selections remain.
            comboBoxFloor.setDisable(!newValue);
            comboBoxTable.setDisable(!newValue);
        });
        comboBoxFloor.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            // The table list is emptied first, so tables from the previous floor never remain. The
            // new floor's tables are then sorted by SubbranchTableData's natural order.
            comboBoxTable.getItems().clear();
            if (newValue != null) {
                ArrayList<SubbranchTableData> tableDatas = CateSerializableManager.getInstance().getTableListByFloorId(newValue.getId());
                Collections.sort(tableDatas);
                comboBoxTable.getItems().addAll(tableDatas);
            }
        });
    }

    @Override
    protected void onStartRepeat() {
        // These are the defaults on every opening: printing on and no table.
        cbPrint.setSelected(true);
        cbNeedTable.setSelected(false);
        // Both boxes are disabled explicitly, because setSelected(false) fires the need-table
        // listener only if the box was checked before.
        comboBoxFloor.setDisable(true);
        comboBoxTable.setDisable(true);
        // 楼层不含反结账楼层
        comboBoxFloor.getItems().clear();
        for (SubbranchFloorData data : CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getAllDataListNotDelete()) {
            if (data.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {
                comboBoxFloor.getItems().add(data);
            }
        }
        // Selecting the first floor also fills the table list through the floor listener. With no
        // floors, both lists stay empty, and a confirm that needs a table is refused.
        if (comboBoxFloor.getItems().size() > 0) {
            comboBoxFloor.getSelectionModel().select(0);
        }
    }

    @FXML
    public void onConfirm() {
        if (dialog == null) {
            return;
        }
        SubbranchFloorData floorData = comboBoxFloor.getSelectionModel().getSelectedItem();
        SubbranchTableData tableData = comboBoxTable.getSelectionModel().getSelectedItem();
        // A floor and a table are required only when a table is needed.
        if (cbNeedTable.isSelected() && (floorData == null || tableData == null)) {
            CateDialogHelper.getInstance().showToastDialog("请选择楼层和餐桌", 1);
            return;
        }
        dialog.close();
        if (listener != null) {
            // The current selections are reported even when isNeedTable is false, and a floor id
            // of 0 means no floor was selected, so the receiver has to check the flag.
            listener.setComfirmVerify(cbPrint.isSelected(), cbNeedTable.isSelected(),
                    floorData == null ? 0 : floorData.getId(), tableData);
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setOnVerifyListener(OnVerifyListener listener) {
        this.listener = listener;
    }

    public interface OnVerifyListener {
        void setComfirmVerify(boolean isPrint, boolean isNeedTable, long floorId, SubbranchTableData tableData);
    }
}
