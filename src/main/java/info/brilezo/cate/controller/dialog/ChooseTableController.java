/*
 * Dialog controller that lets the user pick a table, grouped by floor, and optionally enter a
 * diner count, then passes the chosen table to a registered listener. onCreate fills the floor
 * list, and onControl adds an observer that rebuilds that list whenever floors are added, updated
 * or deleted. Selecting a floor rebuilds one toggle button per table on that floor, and choosing a
 * toggle sets selectedTableData by looking up the same index in the table list. onStart selects
 * the first floor, and the confirm button checks the count and the selection before calling the
 * listener and closing the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;

public class ChooseTableController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/choose_table";

    /**
     * Receives the chosen table once confirm passes its checks; it is called before the dialog
     * closes.
     */
    public interface TableSelectListener {
        public void onListening(SubbranchTableData tableData);
    }

    @FXML
    private FlowPane flowpaneTable;
    @FXML
    private ListView<SubbranchFloorData> listviewFloor;
    @FXML
    private Button buttonConfirm;
    @FXML
    private Button buttonCancel;
    @FXML
    private HBox hbEatCount;
    @FXML
    private BrilezoLabelFieldInteger lfiEatCount; // 用餐人数

    private BrilezoDialog brilezoDialog = null;
    /**
     * Shared by every table toggle, so at most one table button is selected at a time; its
     * listener maps the selection back to table data.
     */
    private final ToggleGroup tableGroup = new ToggleGroup();

    // table choose region
    private ArrayList<SubbranchFloorData> floorDatas;
    private ObservableList<SubbranchFloorData> floorObList;
    /**
     * The toggle listener finds a button's index here and reads the table at that same index in
     * currTableDataList.
     */
    private ArrayList<ToggleButton> currTableTGBList;
    private ArrayList<SubbranchTableData> currTableDataList;
    private SubbranchFloorData currFloorData;
    /**
     * Set by the toggle listener, reset to null each time another floor is selected, and read by
     * the confirm handler.
     */
    private SubbranchTableData selectedTableData;
    private TableSelectListener tableChooseListener;
    private ResourceBundle rb;

    @Override
    protected void onCreate() {
        // constant set
        rb = CateAppManager.getInstance().getResourceBundle();

        // view init
        floorDatas = new ArrayList<>();
        currTableDataList = new ArrayList<>();
        currTableTGBList = new ArrayList<>();

        // list view init
        listviewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));

        // data init
        initData();
    }

    /**
     * Rebuilds the floor list from the serialized floor map, leaving out the floor whose id equals
     * the recheckout floor id, then sorts it by the floor data's natural ordering before giving it
     * to the list view.
     */
    private void initData() {
        floorDatas.clear();
        for (SubbranchFloorData subbranchFloorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {
            if(subbranchFloorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()){
                floorDatas.add(subbranchFloorData);
            }
        }

        floorObList = FXCollections.observableArrayList(floorDatas);
        Collections.sort(floorObList);
        listviewFloor.setItems(floorObList);
    }

    /**
     * Runs each time the dialog is shown again: it resets the diner count to 1 and shows the count
     * row only when switch_need_input_count is on (it defaults to off).
     */
    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // 输入用餐人数
        lfiEatCount.getTextField().setText("1");
        hbEatCount.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false));
    }

    /**
     * Hides and unmanages the cancel button, so it takes no layout space, only when isHide is true
     * and mode_table_order is on; in every other case the button is shown again.
     */
    public void setBottomButton(boolean isHide) {
        if (isHide && CateXmlConfig.getUserConfig().getBoolean("mode_table_order", false)) {
            buttonCancel.setManaged(false);
            buttonCancel.setVisible(false);
        } else {
            buttonCancel.setManaged(true);
            buttonCancel.setVisible(true);
        }
    }

    @Override
    protected void onControl() {
        // Any floor add, update or delete rebuilds the floor list through initData; the observable
        // is also passed to the base controller's addObservable.
        BrilezoDataObservable<SubbranchFloorData> observable = CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable();
        observable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {
            @Override
            public void dataUpdate(ArrayList<SubbranchFloorData> datas) {
                initData();
            }

            @Override
            public void dataDelete(ArrayList<SubbranchFloorData> datas) {
                initData();
            }

            @Override
            public void dataAdd(ArrayList<SubbranchFloorData> datas) {
                initData();
            }
        });
        addObservable(observable);

        buttonConfirm.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                if (brilezoDialog != null) {
                    // With count input on, an empty field, a count below 1 or no chosen table each
                    // shows a toast and keeps the dialog open; for example, the text "0" gives
                    // count 0 and the people-count toast.
                    if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
                        int count = 0;
                        if (!lfiEatCount.getTextField().getText().isEmpty()) {
                            count = Integer.valueOf(lfiEatCount.getTextField().getText());
                            if (selectedTableData != null) {
                                selectedTableData.setPeopleCount(count);
                            }
                            if (count < 1) {
                                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
                                return;
                            }
                            if (selectedTableData == null) {
                                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
                                return;
                            } else {
                                tableChooseListener.onListening(selectedTableData);
                                brilezoDialog.close();
                            }
                        } else {
                            CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
                        }
                    } else {
                        // Without count input, only a chosen table is required, and the listener
                        // is called only if one is set.
                        if (selectedTableData != null) {
                            if (tableChooseListener != null) {
                                tableChooseListener.onListening(selectedTableData);
                            }
                            brilezoDialog.close();
                        } else {
                            CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_choose_a_table_please"), 1);
                        }
                    }
                }
            }
        });

        // Orders tables by ascending sort value; the subtraction is negative when o1 sorts first,
        // e.g. 2 - 5 = -3.
        final Comparator<SubbranchTableData> comparator = new Comparator<SubbranchTableData>() {
            @Override
            public int compare(SubbranchTableData o1, SubbranchTableData o2) {
                return o1.getSort() - o2.getSort();
            }
        };

        // For a new floor, it clears the previous selection and buttons, then creates toggles for
        // that floor's tables in sort order; a null new value leaves the table panel unchanged.
        listviewFloor.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<SubbranchFloorData>() {
            @Override
            public void changed(ObservableValue<? extends SubbranchFloorData> observable, SubbranchFloorData oldValue, SubbranchFloorData newValue) {
                if (newValue != null) {
                    currFloorData = newValue;
                    selectedTableData = null;

                    currTableTGBList.clear();
                    flowpaneTable.getChildren().clear();
                    currTableDataList = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().findDataByFloorId(currFloorData.getId());
                    Collections.sort(currTableDataList, comparator);
                    for (SubbranchTableData table : currTableDataList) {
                        // Only tables whose floor id matches the current floor get a button.
                        if (table.getFloorId() == currFloorData.getId()) {
                            ToggleButton tgb = new ToggleButton();
                            tgb.setText(table.getTableName());
                            tgb.setToggleGroup(tableGroup);
                            currTableTGBList.add(tgb);
                            flowpaneTable.getChildren().add(tgb);
                        }
                    }
                }
            }
        });
        // Maps the selected toggle back to its table through the toggle's index in
        // currTableTGBList.
        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                if (newValue != null) {
                    for (ToggleButton tgb : currTableTGBList) {
                        if (newValue == tgb) {
                            selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                        }
                    }
                } else {
                    // keep one table always selected
                    oldValue.setSelected(true);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // Selecting index 0 fires the floor listener, so the first floor's tables are shown when
        // the dialog starts.
        listviewFloor.getSelectionModel().select(0);
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    /**
     * The dialog is set by whoever opens this controller; confirm and cancel do nothing while it
     * is null.
     */
    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.brilezoDialog = brilezoDialog;
    }

    public void setTableChooseListener(TableSelectListener tableChooseListener) {
        this.tableChooseListener = tableChooseListener;
    }

    /**
     * Closes the dialog without calling the listener.
     */
    @FXML
    public void onCancel() {
        if (brilezoDialog != null) {
            brilezoDialog.close();
        }
    }

    /**
     * Requires setBrilezoDialog to have been called first.
     */
    public boolean isShowing() {
        return brilezoDialog.isShowing();
    }
}
