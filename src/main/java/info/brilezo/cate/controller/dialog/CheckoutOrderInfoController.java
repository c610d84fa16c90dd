/*
 * Collects the table, people count and remark for an order. Floors from the serialized floor map,
 * except the recheckout floor, fill listViewFloor, and picking a floor builds one toggle button
 * per table on that floor. onCreate sets up the lists and floor items, onControl wires the data
 * observers and the floor and table listeners, and onStartRepeat resets the count to 1 and selects
 * the first floor, which drives the table rebuild. onConfirm checks the count and passes the
 * table, count and trimmed remark to ChooseTableSelectListener.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelField;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

public class CheckoutOrderInfoController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_order_info";

    private BrilezoDialog dialog;

    @FXML
    private BrilezoLabelFieldInteger lfPeopleCount;

    @FXML
    private ListView<SubbranchFloorData> listViewFloor;//楼层

    @FXML
    private FlowPane flowContent;//当前楼层的桌台按钮

    @FXML
    private BrilezoLabelField lfRemark;//备注



    /**
     * Keyed by floor id, so a floor met again in initData replaces its earlier entry instead of
     * appearing twice.
     */
    private HashMap<Long, SubbranchFloorData> floorDataMap;
    private ObservableList<SubbranchFloorData> floorObList;

    /**
     * Filled alongside currTableDataList in initTalbeData; the table listener takes a button's
     * index here and reads the table at that same index in currTableDataList.
     */
    private ArrayList<ToggleButton> currTableTGBList;//当前楼层的桌台
    private ArrayList<SubbranchTableData> currTableDataList;

    private SubbranchFloorData currFloorData;//当前楼层

    private SubbranchTableData selectedTableData;//被选中的桌台

    private ChooseTableSelectListener tableChooseListener;

    private final ToggleGroup tableGroup = new ToggleGroup();

    @Override
    protected void onCreate() {

        currTableDataList = new ArrayList<>();
        currTableTGBList = new ArrayList<>();
        floorDataMap = new HashMap<>();

        // Each floor row is drawn from the choose_table_list_cell layout through BrilezoListCell.
        listViewFloor.setCellFactory(BrilezoListCell.forListView(SubbranchFloorData.class, "listcell/choose_table_list_cell"));

        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {

        for (SubbranchFloorData floorData : CateSerializableManager.getInstance().getSubbranchFloorDataMap().values()) {

            if (floorData.getId() != CateSerializableManager.getInstance().getRecheckoutFloorId()) {//排除重买区
                floorDataMap.put(floorData.getId(), floorData);
            }

        }

        // The list view gets a new list built from the map's values, sorted by the natural order
        // of SubbranchFloorData, which replaces whatever it showed before.
        floorObList = FXCollections.observableArrayList(floorDataMap.values());
        Collections.sort(floorObList);
        listViewFloor.setItems(floorObList);

    }

    /**
     * 初始化桌台数据
     */
    private void initTalbeData() {

        // The old selection is dropped because the buttons and tables it refers to are about to be
        // replaced. currFloorData must be set before this runs; the floor listener sets it.
        selectedTableData = null;
        currTableTGBList.clear();
        flowContent.getChildren().clear();

        currTableDataList = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().findDataByFloorId(currFloorData.getId());

        // Sorting before the buttons are made means the button order follows the natural order of
        // SubbranchTableData.
        Collections.sort(currTableDataList);

        for (SubbranchTableData table : currTableDataList) {

            if (table.getFloorId() == currFloorData.getId()) {
                ToggleButton tgb = new ToggleButton();
                // Names longer than five characters are split in two with a line break. For a
                // seven-character name the break goes after the third character, since 7 / 2 is 3
                // in integer division.
                if (table.getTableName().length() > 5) {
                    tgb.setText(new StringBuffer(table.getTableName()).insert(table.getTableName().length() / 2, "\n").toString());
                } else {
                    tgb.setText(table.getTableName());
                }
                tgb.setToggleGroup(tableGroup);
                currTableTGBList.add(tgb);
                flowContent.getChildren().add(tgb);
            }
        }

    }


    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        // Each showing starts with a count of 1 and the caret placed at the end of the text.
        lfPeopleCount.getTextField().setText("1");
        lfPeopleCount.getTextField().selectEnd();
        // When this changes the selection, the floor listener fires and builds the table buttons
        // of the first floor.
        listViewFloor.getSelectionModel().select(0);
    }

    /**
     * 设置订单信息
     */
    public void setOrderInfo(OrderInfoData infoData) {
        // A null order leaves the count as it is.
        if (infoData != null) {
            lfPeopleCount.getTextField().setText(String.valueOf(infoData.getPeopleCount()));
        }
    }

    @Override
    protected void onControl() {

        // Any add, update or delete on the floor table re-runs initData to refresh the floor list.
        BrilezoDataObservable<SubbranchFloorData> observable = CateAppManager.getInstance().getCateTableManager().getSubbranchFloorTable().getTableObservable();
        observable.addObserver(new BrilezoDataObserver<SubbranchFloorData>() {

            @Override
            public void dataUpdate(ArrayList<SubbranchFloorData> dataList) {

                initData();

            }

            @Override
            public void dataDelete(ArrayList<SubbranchFloorData> dataList) {

                initData();

            }

            @Override
            public void dataAdd(ArrayList<SubbranchFloorData> dataList) {
                initData();
            }

        });

        // Any add, update or delete on the table table rebuilds the buttons of the current floor,
        // which also clears the selected table.
        BrilezoDataObservable<SubbranchTableData> tableObservable = CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().getTableObservable();

        tableObservable.addObserver(new BrilezoDataObserver<SubbranchTableData>() {

            @Override
            public void dataAdd(ArrayList<SubbranchTableData> dataList) {
                initTalbeData();
            }

            @Override
            public void dataDelete(ArrayList<SubbranchTableData> dataList) {
                initTalbeData();
            }

            @Override
            public void dataUpdate(ArrayList<SubbranchTableData> dataList) {
                initTalbeData();
            }
        });

        //楼层监听
        listViewFloor.getSelectionModel().selectedItemProperty()
                .addListener(new ChangeListener<SubbranchFloorData>() {
                    @Override
                    public void changed(ObservableValue<? extends SubbranchFloorData> observable, SubbranchFloorData oldValue, SubbranchFloorData newValue) {
                        // A null new value, such as when the selection is cleared, is ignored and
                        // the current floor stays.
                        if (newValue != null) {
                            currFloorData = newValue;
                            initTalbeData();
                        }
                    }
                });

        //桌台选中监听
        tableGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

                // Deselecting a button gives null and is ignored, so selectedTableData keeps the
                // previous table until the buttons are rebuilt.
                if (newValue != null) {
                    for (ToggleButton tgb : currTableTGBList) {
                        if (newValue == tgb) {
                            selectedTableData = currTableDataList.get(currTableTGBList.indexOf(tgb));
                        }
                    }
                }

            }
        });


    }


    @Override
    public BrilezoDialog getBrilezoDialog() {

        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog dialog) {

        this.dialog = dialog;
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // With the switch on, an empty count or a count of 0 or less blocks confirm. With it
            // off, only an empty count blocks confirm; the text is parsed and passed on without
            // the positive check.
            if (CateXmlConfig.getUserConfig().getBoolean("switch_need_input_count", false)) {
                int count = 0;
                if (!lfPeopleCount.getTextField().getText().isEmpty()) {
                    // Integer.valueOf throws NumberFormatException for text that is not a whole
                    // number, and nothing here catches it.
                    count = Integer.valueOf(lfPeopleCount.getTextField().getText());

                    // The parsed count is written into the selected table before the positive
                    // check, so it is stored on the table even when confirm is then refused.
                    if (selectedTableData != null) {
                        selectedTableData.setPeopleCount(count);
                    }

                    if (count > 0) {
                        // Only the count is checked, so selectedTableData can still be null here
                        // and the listener then gets null as the table.
                        tableChooseListener.onListening(selectedTableData, Integer.valueOf(lfPeopleCount.getTextField().getText()), lfRemark.getTextField().getText().trim());
                        dialog.close();
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
                    }

                } else {
                    CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
                }
            }else if (lfPeopleCount.getTextField().getText().isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_input_people_count"), 1);
            }else {
                // With the switch off, a parsed count such as 0 or -2 is passed on as it is.
                tableChooseListener.onListening(selectedTableData,Integer.valueOf(lfPeopleCount.getTextField().getText()),lfRemark.getTextField().getText().trim());
                dialog.close();
            }

        }
    }

    @FXML
    public void onCancel() {
        // Cancel only closes the dialog; the listener is not told.
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setTableChooseListener(ChooseTableSelectListener tableChooseListener) {
        this.tableChooseListener = tableChooseListener;
    }


    public interface ChooseTableSelectListener {

        /**
         * Receives the chosen table, which may be null, the parsed people count and the trimmed
         * remark.
         */
        void onListening(SubbranchTableData table, int peopleCount, String remark);

    }
}
