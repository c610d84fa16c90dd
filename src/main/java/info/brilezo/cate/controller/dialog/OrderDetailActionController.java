/*
 * A single-choice dialog: the user picks one order detail from flow-pane cells and types a value
 * on an on-screen keypad, for action codes 1 to 4, titled by resource labels for gift count,
 * discount, coupon and return. setDataList stores the code and list and fills titles and cells, so
 * it must come after onControl has built the cell manager. onConfirm checks the value against that
 * code's limits and the current staff account's limits. When it passes, it hands the selected item
 * and the value as a BigDecimal to the listener from setDataChooseListener and closes. Selection
 * lives in each item's selected flag and is reset whenever the dialog is shown again.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.flowcell.OrderDetailActionCellController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoFlowCellManager;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;

public class OrderDetailActionController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/order_detail_action";

    @FXML
    private FlowPane flowpaneTable;

    /**
     * Built in onControl; initData and the click handler both use it to redraw every cell from
     * dataList.
     */
    private BrilezoFlowCellManager<OrderDetailData> tableFlowManager;

    private ResourceBundle rb;

    @FXML
    private Button buttonConfirm;

    @FXML
    private Button btnDel;

    @FXML
    private Button btnPoint;

    @FXML
    private Label actionTitle;

    @FXML
    private Label inputTitle;

    @FXML
    private BrilezoLabelFieldDecimal inputValue;

    private BrilezoDialog BrilezoDialog = null;

    private OrderDetailData selectedData;

    private ArrayList<OrderDetailData> dataList;

    private ActionDataChooseListener actionDataChooseListener;

    /**
     * Stays 0 until setDataList. Codes outside 1 to 4 leave the titles unchanged and skip all
     * value checks on confirm.
     */
    private int actionCode = 0;

    /**
     * Scratch copy only; onClick rebuilds it from the text field on every key press.
     */
    private String keyboardValue = "";

    @Override
    protected void onCreate() {
        rb = CateAppManager.getInstance().getResourceBundle();
    }

    private void initData() {
        // Titles come from the resource bundle loaded in onCreate, so onCreate must have run
        // first.
        switch (actionCode) {
            case 1:
                actionTitle.setText(rb.getString("label_gift"));
                inputTitle.setText(rb.getString("label_input_gift_count"));
                break;
            case 2:
                actionTitle.setText(rb.getString("label_discount"));
                inputTitle.setText(rb.getString("label_input_discount"));
                break;
            case 3:
                actionTitle.setText(rb.getString("label_coupon"));
                inputTitle.setText(rb.getString("label_input_coupon"));
                break;
            case 4:
                actionTitle.setText(rb.getString("label_return"));
                inputTitle.setText(rb.getString("label_input_return"));
                break;
            default:
                break;
        }
        tableFlowManager.setDatas(dataList);
    }

    @Override
    protected void onStartRepeat() {
        // The selected flag sits on the data item itself. Without this reset, an item chosen in an
        // earlier showing would stay selected and highlighted.
        super.onStartRepeat();
        if (selectedData != null) {
            selectedData.setSelected(false);
            selectedData = null;
        }
        inputValue.getTextField().clear();
    }

    @Override
    protected void onControl() {
        tableFlowManager = new BrilezoFlowCellManager<>(flowpaneTable, "flowcell/order_detail_action_flow_cell", new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Each cell node carries its controller as user data, which gives access to the
                // clicked item.
                OrderDetailActionCellController controller = ((OrderDetailActionCellController) ((Node) event.getSource()).getUserData());
                // Clearing the old flag first keeps at most one item selected.
                if (selectedData != null) {
                    selectedData.setSelected(false);
                }
                selectedData = controller.getItem();
                selectedData.setSelected(true);
                tableFlowManager.setDatas(dataList);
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
        // Checks run in order: an attached dialog, a selected item, then non-empty text.
        String vale = inputValue.getTextField().getText();
        if (BrilezoDialog != null) {
            if (selectedData == null) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_select_product_please"), 1);
            } else if (vale.isEmpty()) {
                CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_input_count_amount"), 1);
            } else {
                switch (actionCode) {
                    case 1:
                        // A gift count must be whole, so any decimal point is rejected. Valid
                        // counts break out and reach the shared listener call at the end.
                        if (vale.contains(".")) {
                            CateDialogHelper.getInstance().showToastDialog("输入异常", 1);
                            return;
                        }
                        break;
                    case 2:
                        // A discount is a value out of 100. Above 100 is refused. It is also
                        // refused below the staff's productMinDiscount times 100: with a minimum
                        // of 0.8 the floor is 80, so 75 is refused and the toast names 80.
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("100")) == 1) {
                            CateDialogHelper.getInstance().showToastDialog("当前员工整单最高优惠折扣为100折", 1);
                            return;
                        }
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100"))) == -1) {
                            CateDialogHelper.getInstance().showToastDialog(String.format("当前员工整单最低优惠折扣为%s折", BrilezoUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMinDiscount().multiply(BrilezoUtilsBigDecimal.getBigDecimal("100")))), 1);
                            return;
                        }
                        // Discount and coupon return here, so the shared call below does not fire
                        // a second time.
                        actionDataChooseListener.onChooseListenner(selectedData, BrilezoUtilsBigDecimal.getBigDecimal(vale));
                        BrilezoDialog.close();
                        return;
                    case 3:
                        // A coupon above the staff's productMaxCoupon is not sent. Instead the
                        // field is overwritten with the maximum and the user must confirm again.
                        if (BrilezoUtilsBigDecimal.getBigDecimal(vale).compareTo(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon()) == 1) {
                            inputValue.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon()));
                            CateDialogHelper.getInstance().showToastDialog(String.format("当前员工单品最大优惠金额为%s元", BrilezoUtilsBigDecimal.bigDecimal2String_0(CateSerializableManager.getInstance().getCurStaffAccountData().getProductMaxCoupon())), 1);
                            return;
                        }
                        actionDataChooseListener.onChooseListenner(selectedData, BrilezoUtilsBigDecimal.getBigDecimal(vale));
                        BrilezoDialog.close();
                        return;
                    default:
                        break;
                }
                // Reached by valid gift counts (code 1), returns (code 4) and any other code, with
                // no further limit checks.
                actionDataChooseListener.onChooseListenner(selectedData, BrilezoUtilsBigDecimal.getBigDecimal(vale));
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

    public void setDataList(ArrayList<OrderDetailData> dataList, int actionCode) {
        this.actionCode = actionCode;
        this.dataList = dataList;
        initData();
    }

    public void setDataChooseListener(ActionDataChooseListener dataChooseListener) {
        this.actionDataChooseListener = dataChooseListener;
    }

    public interface ActionDataChooseListener {

        void onChooseListenner(OrderDetailData orderDetailData, BigDecimal actionValue);
    }

    @FXML
    public void onClick(ActionEvent btn) {
        keyboardValue = inputValue.getTextField().getText().trim();
        Button button = (Button) btn.getSource();
        StringBuilder sb = new StringBuilder(keyboardValue);
        if (button == btnDel) {
            if (keyboardValue.length() > 0) {
                keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
            }
        } else if (button == btnPoint) {
            if (actionCode == 1) {
                return;
            }
            keyboardValue = sb.append(".").toString();
        } else {
            keyboardValue = sb.append(((Button) btn.getSource()).getText()).toString();
        }
        inputValue.getTextField().setText(keyboardValue.trim());
        inputValue.getTextField().requestFocus();
        inputValue.getTextField().selectEnd();
    }
}
