/*
 * Dialog for choosing between a thumbnail ordering view and a big-font ordering view. On each
 * start, it selects the button that matches the boolean switch_order_model in the user config,
 * where true means big font. A group listener keeps one button selected at all times. sure reports
 * tbBigFont's state to the registered OrderUIListener and closes the dialog; the code here never
 * writes the config itself.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;

public class SwitchOrderUIController extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/switch_order_ui";

    private BrilezoDialog dialog;

    @FXML
    private ToggleButton tbThumbnail, tbBigFont;

    private ToggleGroup group;

    private OrderUIListener listener;

    @Override
    protected void onCreate() {
        group = new ToggleGroup();
        tbBigFont.setToggleGroup(group);
        tbThumbnail.setToggleGroup(group);
    }

    @Override
    protected void onStartRepeat() {
        // The default is false when the key is missing, so thumbnail mode is preselected.
        if (CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)) {
            tbBigFont.setSelected(true);
        } else {
            tbThumbnail.setSelected(true);
        }
    }

    @Override
    protected void onControl() {
        group.selectedToggleProperty().addListener(new ChangeListener<Toggle>() {
            @Override
            public void changed(ObservableValue<? extends Toggle> observable, Toggle oldValue, Toggle newValue) {
                // Clicking the already selected toggle clears the group. Reselecting the old value
                // keeps exactly one choice active, so sure always reports a real mode.
                if (newValue == null) {
                    oldValue.setSelected(true);
                }
            }
        });
    }

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return dialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog mBrilezoDialog) {
        this.dialog = mBrilezoDialog;
    }

    @FXML
    public void sure() {
        // Without a registered listener, sure does nothing and the dialog stays open.
        if (listener != null) {
            listener.onOrderUIConfrim(tbBigFont.isSelected());
            dialog.close();
        }
    }

    @FXML
    public void cancel() {
        if (dialog != null) {
            dialog.close();
        }
    }

    public void setOrderUIListener(OrderUIListener listener) {
        this.listener = listener;
    }

    public interface OrderUIListener {
        /**
         * true means big font, and false means thumbnail.
         */
        void onOrderUIConfrim(boolean useBigUI);
    }
}
