/*
 * Lets the user pick several current orders to combine. Each time the dialog starts, initData
 * makes one toggle button per order from CateSerializableManager's current orders and keeps the
 * order on the button as user data. The buttons share no toggle group, so any number can be on at
 * once. onConfirm gathers the orders of the selected buttons and hands them to
 * ChooseCombineTableListner, and any change to the floor table rebuilds the buttons.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.FlowPane;

public class ChooseCombineTableController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/choose_combine_table";

    @FXML
    private FlowPane flowpaneTable;

    @FXML
    private Button buttonConfirm;

    private ChooseCombineTableListner chooseCombineTableListner;

    private BrilezoDialog BrilezoDialog = null;

    /**
     * Copy of the current orders, refilled by initData each time the buttons are rebuilt.
     */
    private ArrayList<OrderInfoData> curOrderInforList;

    /**
     * Reused across confirms and cleared at the start of each one, so it holds only the last
     * confirmed selection; the listener receives this same list object.
     */
    private ArrayList<OrderInfoData> selectedOrderInforList;


    @Override
    protected void onCreate() {
        curOrderInforList = new ArrayList<>();
        selectedOrderInforList = new ArrayList<>();
    }

    //初始数据
    private void initData() {
        // Clearing first means a rebuild drops every earlier button along with its selected state.
        flowpaneTable.getChildren().clear();
        curOrderInforList.clear();
        curOrderInforList.addAll(CateSerializableManager.getInstance().getCurOrderInfoDatas());
        for (OrderInfoData data : curOrderInforList) {
            ToggleButton tgb = new ToggleButton();
            tgb.setText(data.getTableName());
            // Keeping the order on the button lets onConfirm read it back directly, with no
            // parallel list to keep in step.
            tgb.setUserData(data);//绑定数据
            flowpaneTable.getChildren().add(tgb);
        }
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();
        initData();
    }

    @Override
    protected void onControl() {

        // Any add, update or delete on the floor table rebuilds the order buttons, which clears
        // any selection made so far.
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

        addObservable(observable);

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
        selectedOrderInforList.clear();
        for (Node node : flowpaneTable.getChildren()) {
            // The cast holds because initData adds only ToggleButtons to this pane.
            ToggleButton tg = (ToggleButton) node;
            if (tg.isSelected()) {
                selectedOrderInforList.add((OrderInfoData) tg.getUserData());
            }
        }
        // The selection is gathered even without a dialog but reported only when one is set; with
        // no button on, the listener still gets called with an empty list.
        if (BrilezoDialog != null) {
            chooseCombineTableListner.onChooseListener(selectedOrderInforList);
            BrilezoDialog.close();
        }
    }

    @FXML
    public void onCancel() {
        if (BrilezoDialog != null) {
            BrilezoDialog.close();
        }
    }

    public void setChooseCombineTableListner(ChooseCombineTableListner chooseCombineTableListner) {
        this.chooseCombineTableListner = chooseCombineTableListner;
    }


    public interface TableSelectListener {

        void onListening(SubbranchTableData table);

    }

    public interface ChooseCombineTableListner {

        void onChooseListener(ArrayList<OrderInfoData> orderInfoList);
    }

}
