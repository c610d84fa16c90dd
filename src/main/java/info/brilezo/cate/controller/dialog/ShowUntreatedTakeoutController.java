/*
 * Dialog that pages through the takeout orders held in CateSerializableManager's show-takeout
 * list, one order at a time. onCreate saves the label texts loaded from FXML once, and initData
 * uses them as format templates each time it refills the count, title, customer, remark, charges
 * and totals. onStartRepeat begins at the first order, onLast and onNext move by list position,
 * and an observer on the order-info table reruns initData when orders are added. onGoDealWith
 * closes the dialog, switches to the main pane and opens its takeout view.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.ImageView;

public class ShowUntreatedTakeoutController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/show_untreated_takeout";

    private BrilezoDialog dialog;

    @FXML
    private Label labelTakeoutCount, labelTakeoutTitle;
    /**
     * These hold the original FXML texts as templates. initData formats from them, so the labels
     * are never formatted again from text that was already filled in.
     */
    private String labelTakeoutCountText;
    private String labelTakeoutTitleText;

    @FXML
    private Label labelName, labelAddress;

    @FXML
    private Label labelRemark;
    @FXML
    private Label labelExtraCharges;
    @FXML
    private Label labelOrderDetail;
    private String labelRemarkText;
    private String labelExtraChargesText;
    private String labelOrderDetailText;

    @FXML
    private ListView<OrderDetailData> listViewInfo;
    private ObservableList<OrderDetailData> obOrderDetailsList;

    /**
     * The current position is never stored; it is recomputed with indexOf on every use, so this
     * order must still be found in the shared list for navigation to work.
     */
    private OrderInfoData curOrderInfoData;

    @FXML
    private Button buttonLast, buttonNext;

    @Override
    protected void onCreate() {

        // This must run before any initData call, because initData reads these templates.
        labelTakeoutCountText = labelTakeoutCount.getText();
        labelTakeoutTitleText = labelTakeoutTitle.getText();
        labelRemarkText = labelRemark.getText();
        labelExtraChargesText = labelExtraCharges.getText();
        labelOrderDetailText = labelOrderDetail.getText();

        labelName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("take_out_user_icon.png")));
        labelAddress.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("location_icon.png")));
    }

    @Override
    protected void onControl() {
        listViewInfo.setCellFactory(BrilezoListCell.forListView(OrderDetailData.class, "listcell/show_takeout_order_detail_list_cell"));

        BrilezoDataObservable<OrderInfoData> observable = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().getTableObservable();
        observable.addObserver(new BrilezoDataObserver<OrderInfoData>() {
            @Override
            protected void dataUpdate(ArrayList<OrderInfoData> datas) {

            }

            @Override
            protected void dataDelete(ArrayList<OrderInfoData> datas) {

            }

            // Only additions refresh the view: the count label and the button styles pick up the
            // longer list while the same order stays on screen. Updates and deletions are ignored.
            @Override
            protected void dataAdd(ArrayList<OrderInfoData> datas) {
                initData();
            }
        });
        addObservable(observable);
    }

    @Override
    protected void onStartRepeat() {
        // Always restarts at the first order; the list must hold at least one order, or get(0)
        // throws.
        curOrderInfoData = CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().get(0);
        initData();
    }

    private void initData() {
        // The template receives three values: the list size, the 1-based position of the current
        // order, and the size again. With three orders and the second one shown, the arguments are
        // 3, 2, 3.
        labelTakeoutCount.setText(String.format(labelTakeoutCountText, CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().size(), CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) + 1, CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().size()));
        labelTakeoutTitle.setText(String.format(labelTakeoutTitleText, curOrderInfoData.getId()));

        // This is a new observable list built from the order's details, and it becomes the
        // ListView's items.
        obOrderDetailsList = FXCollections.observableArrayList(curOrderInfoData.getOrderDetailDatas());
        listViewInfo.setItems(obOrderDetailsList);

        labelName.setText(String.format("%s:%s", curOrderInfoData.getNickname(), curOrderInfoData.getTelephone()));
        labelAddress.setText(curOrderInfoData.getAddress());
        labelRemark.setText(String.format(labelRemarkText, curOrderInfoData.getRemark()));
        labelExtraCharges.setText(String.format(labelExtraChargesText, curOrderInfoData.getFreight().toString(), curOrderInfoData.getPackageAmount().toString()));

        // The template receives the item count, the total privilege over all items, and the
        // payable total, both amounts formatted by bigDecimal2String_2. The payable total is the
        // package amount plus freight plus the items' amount after privilege; for example, package
        // 2, freight 5 and items 40 give 47.
        labelOrderDetail.setText(String.format(labelOrderDetailText, listViewInfo.getItems().size(), BrilezoUtilsBigDecimal.bigDecimal2String_2(OrderInfoData.getAllPrivilege(listViewInfo.getItems())), BrilezoUtilsBigDecimal.bigDecimal2String_2(curOrderInfoData.getPackageAmount().add(curOrderInfoData.getFreight()).add(OrderInfoData.getAllAmountWithPrivilege(listViewInfo.getItems())))));

        //控制上下按钮可用性
        if (CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == 0) {
            buttonLast.getStyleClass().removeAll("button-exist-yes");
            buttonLast.getStyleClass().add("button-exist-no");
        } else {
            buttonLast.getStyleClass().removeAll("button-exist-no");
            buttonLast.getStyleClass().add("button-exist-yes");
        }

        if (CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().size() - 1) {
            buttonNext.getStyleClass().removeAll("button-exist-yes");
            buttonNext.getStyleClass().add("button-exist-no");
        } else {
            buttonNext.getStyleClass().removeAll("button-exist-no");
            buttonNext.getStyleClass().add("button-exist-yes");
        }
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog brilezoDialog) {
        this.dialog = brilezoDialog;
    }

    @FXML
    public void onLast() {
        if (CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前已经是第一条订单了", 1);
        } else {
            // Steps back one position and redraws; for example, from index 2 the order at index 1
            // becomes current.
            curOrderInfoData = CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().get(CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) - 1);
            initData();
        }
    }

    @FXML
    public void onNext() {
        // The last index is size minus one, so with three orders index 2 is the end of the list.
        if (CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) == CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().size() - 1) {
            CateDialogHelper.getInstance().showToastDialog("当前已经是最一条订单了", 1);
        } else {
            curOrderInfoData = CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().get(CateSerializableManager.getInstance().getShowTakeOutOrderinfoDatas().indexOf(curOrderInfoData) + 1);
            initData();
        }
    }

    @FXML
    public void onGoDealWith() {
        if (dialog != null) {
            dialog.close();
            // The main pane is shown first; only then is its controller fetched and told to open
            // the takeout view.
            CateAppManager.getInstance().go2MainPane();
            BrilezoController.getController(MainPaneController.class).initTakeout();
        }
    }

    @FXML
    public void onClose() {
        if (dialog != null) {
            dialog.close();
        }
    }
}
