/*
 * Lets the user pick one reason from the store's reason table, type 1, and passes it to a
 * registered listener on confirm. onStartRepeat rebuilds one toggle button per reason in the flow
 * pane. The toggle-group listener from onControl maps the pressed button back to its reason by
 * list position. onConfirm hands over the choice and closes only when both a reason and a listener
 * are set; Enter confirms and Escape cancels.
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
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.FlowPane;

public class CancelProductReasonController extends BrilezoDialogController {
    public static String PANE_NAME = "dialog/cancel_product_reason";

    private BrilezoDialog dialog;

    @FXML
    private FlowPane flowContent;

    /**
     * One group holds all the buttons, so pressing one reason deselects the previous one.
     */
    private final ToggleGroup reasonGroup = new ToggleGroup();
    /**
     * Index i here matches index i in dictReasonDatas, because onStartRepeat adds one button for
     * each reason in the same order.
     */
    private ArrayList<ToggleButton> reasonButtonList;

    private ArrayList<DictReasonData> dictReasonDatas;

    private DictReasonData selectedDictReason;
    private CancelProductSelectListener cancelProductSelectListener;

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
        // The buttons and the list are cleared first, so reopening does not stack duplicates.
        // selectedDictReason is not reset here, so an earlier choice stays until a button is
        // pressed or setSelectedDictReason changes it.
        dictReasonDatas = CateAppManager.getInstance().getCateTableManager().getDictReasonTable().findDataByReasonType(1);
        for (DictReasonData e : dictReasonDatas) {
            ToggleButton reasonDataButton = new ToggleButton();
            reasonDataButton.setText(e.getReason());
            reasonDataButton.setToggleGroup(reasonGroup);
            reasonButtonList.add(reasonDataButton);
            flowContent.getChildren().add(reasonDataButton);
        }
        // With no reasons the pane stays empty and a toast says that reasons must be added;
        // confirm then fails until a reason is selected.
        if (dictReasonDatas.size() == 0){
            CateDialogHelper.getInstance().showToastDialog("当前门店没有设置退款原因，请前往后台《字典管理》添加退款原因!", 2);
        }
    }

    @Override
    protected void onControl() {
        super.onControl();
        reasonGroup.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Null arrives when the pressed button is toggled off; the previous reason is kept
                // in that case.
                if (newValue != null) {
                    // 按钮与原因按下标一一对应
                    for (ToggleButton tgb : reasonButtonList) {
                        if (newValue == tgb) {
                            // Example: with three reasons, pressing the third button gives index 2
                            // and picks dictReasonDatas.get(2).
                            selectedDictReason =dictReasonDatas.get(reasonButtonList.indexOf(tgb));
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
        if (this.dialog != null) {
            this.dialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if (event.getCode() == KeyCode.ENTER) {
                        onConfirm();
                    }
                    if (event.getCode() == KeyCode.ESCAPE) {
                        onCancel();
                    }
                }
            });
        }
    }

    @FXML
    public void onConfirm() {
        if (dialog != null) {
            // A missing reason or listener shows a toast and leaves the dialog open. The listener
            // runs before the dialog closes.
            if (selectedDictReason!=null && cancelProductSelectListener!=null){
                cancelProductSelectListener.onListening(selectedDictReason);
                dialog.close();
            }else {
                CateDialogHelper.getInstance().showToastDialog("请选择退款原因!", 1);
            }
        }
    }

    @FXML
    public void onCancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setReasonChooseListener(CancelProductSelectListener cancelProductSelectListener) {
        this.cancelProductSelectListener = cancelProductSelectListener;
    }

    /**
     * Callback for the confirmed reason, set through setReasonChooseListener.
     */
    public interface CancelProductSelectListener {
        void onListening(DictReasonData reason);
    }
}
