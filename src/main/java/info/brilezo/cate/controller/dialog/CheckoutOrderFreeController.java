/*
 * Shows one toggle button per reason of type 4 from the dictionary reason table and reports the
 * chosen reason through OrderFreeSelectListener. Each time the dialog starts again, onStartRepeat
 * rebuilds the buttons and clears the choice. The toggle listener added in onControl maps the
 * selected button back to its reason by list position. onConfirm or onCancel then hands the result
 * to the listener and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;

/**
 * 免单原因选择弹窗Controller
 */
public class CheckoutOrderFreeController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/checkout_order_free";

    private BrilezoDialog dialog;

    @FXML
    private FlowPane flowContent;

    private final ToggleGroup reasonGroup = new ToggleGroup();

    /**
     * Filled in the same loop as dictReasonDatas, so the button at index i stands for the reason
     * at index i; the toggle listener relies on this to find a reason from a button.
     */
    private ArrayList<ToggleButton> reasonButtonList;

    private ArrayList<DictReasonData> dictReasonDatas;

    private DictReasonData selectedDictReason;

    private OrderFreeSelectListener orderFreeSelectListener;


    @Override
    protected void onCreate() {

        super.onCreate();
        reasonButtonList = new ArrayList<>();

    }

    @Override
    protected void onStartRepeat() {
        super.onRepeat();
        flowContent.getChildren().clear();
        reasonButtonList.clear();
        // Cleared so that a reason picked the last time the dialog was shown cannot be confirmed
        // without a new pick.
        selectedDictReason = null;
        dictReasonDatas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(4);
        for (DictReasonData e : dictReasonDatas) {
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }
        // An empty reason list leaves the pane without buttons and only shows a toast; nothing
        // here closes the dialog, and confirm keeps refusing because no reason can be selected.
        if (dictReasonDatas.size() == 0) {
            CateDialogHelper.getInstance().showToastDialog("当前门店没有设置免单原因，请前往后台《字典管理》添加免单原因!", 2);
        }

    }

    @Override
    protected void onControl() {
        super.onControl();

        reasonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {

            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {

                // A null new value means the selected button was deselected; it is ignored, so
                // selectedDictReason keeps the last reason picked.
                if (newValue != null) {
                    for (ToggleButton tgb : reasonButtonList) {
                        if (newValue == tgb) {
                            selectedDictReason = dictReasonDatas.get(reasonButtonList.indexOf(tgb));
                        }
                    }
                }

            }
        });
    }


    public void setSelectedDictReason(DictReasonData selectedDictReason) {
        this.selectedDictReason = selectedDictReason;
    }

    public DictReasonData getSelectedDictReason() {
        return selectedDictReason;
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

            // Confirm is refused with a toast when no reason is picked or no listener is set;
            // otherwise the listener gets the reason with isFree true and the dialog closes.
            if (selectedDictReason == null || orderFreeSelectListener == null) {
                CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("tips_choose_free_reason"), 1);
            } else {
                orderFreeSelectListener.onListening(selectedDictReason, true);
                dialog.close();
            }
        }
    }

    @FXML
    public void onCancel() {
        // Cancel reports a null reason with isFree false; when no listener is set, the button does
        // nothing at all, not even close the dialog.
        if (dialog != null && orderFreeSelectListener != null) {
            orderFreeSelectListener.onListening(null, false);
            dialog.close();
        }
    }

    public void setTableChooseListener(OrderFreeSelectListener orderFreeSelectListener) {
        this.orderFreeSelectListener = orderFreeSelectListener;
    }

    public interface OrderFreeSelectListener {
        void onListening(DictReasonData dictReason, boolean isFree);
    }

}
