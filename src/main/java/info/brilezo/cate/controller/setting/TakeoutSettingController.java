/*
 * Binds four on/off toggle buttons on the takeout settings page to boolean keys in the user
 * configuration. onStartRepeat reads each key and sets the button's state and its open/close label
 * from the app's resource bundle. onControl attaches a listener to each button that, on every
 * change, relabels it, stores the new value and saves the config.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class TakeoutSettingController extends BrilezoController {

    public static String PANE_NAME = "setting/takeout_setting_pane";

    @FXML
    private Button buttonEatInSettingBack;

    @FXML
    private ToggleButton togglebuttonAutoReceiveTakeout;

    @FXML
    private ToggleButton togglebuttonAutoFinishTakeout;

    @FXML
    private ToggleButton tbWeachatDialog;

    @FXML
    private ToggleButton togglebuttonNotPrintTakeout;

    @Override
    protected void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
        super.onStartRepeat();

        // Each key is read with a false default, so a key missing from the config shows the switch
        // closed.
        switchButtonReapeatDefaultFalse(togglebuttonAutoReceiveTakeout, "switch_auto_receive_takeout");
        switchButtonReapeatDefaultFalse(togglebuttonNotPrintTakeout, "switch_not_print_takeout");
        switchButtonReapeatDefaultFalse(togglebuttonAutoFinishTakeout, "switch_auto_finish_takeout");
        switchButtonReapeatDefaultFalse(tbWeachatDialog, "switch_takeout_weachat_dialog");
    }

    @Override
    protected void onControl() {
        super.onControl();

        // Every call here passes false for syncing, so the listener's sync branch is never reached
        // from these buttons and the null message is never formatted.
        switchButtonListener(togglebuttonAutoReceiveTakeout, "switch_auto_receive_takeout", false, null);
        switchButtonListener(togglebuttonAutoFinishTakeout, "switch_auto_finish_takeout", false, null);
        switchButtonListener(togglebuttonNotPrintTakeout, "switch_not_print_takeout", false, null);
        switchButtonListener(tbWeachatDialog, "switch_takeout_weachat_dialog", false, null);

    }

    /**
     * Adds one listener per call, so calling this twice for the same button would save twice per
     * change. When isSync2Client is set, the open or close label with message appended is sent to
     * the restaurant worker.
     */
    private void switchButtonListener(final ToggleButton switchButton, final String key, boolean isSync2Client, String message) {
        switchButton.selectedProperty().addListener(new ChangeListener <Boolean>() {
            @Override
            public void changed(ObservableValue <? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
                if (isSelected) {
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
                    CateXmlConfig.getUserConfig().setValue(key, true);
                } else {
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
                    CateXmlConfig.getUserConfig().setValue(key, false);
                }
                // The config is written after every toggle, not when the page is left, so a change
                // persists even if the user never presses back.
                CateXmlConfig.getUserConfig().saveConfig();

                if (isSync2Client) {
                    // The format string is the label plus "%s", so label L and message M give
                    // "LM"; a null message would render as "null".
                    CateAppManager.getInstance().getRestaurantWorker().syncSwitch(isSelected ? String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open") + "%s", message) : String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close") + "%s", message));
                }
            }
        });
    }

    /**
     * Uses the same labels as the listener. If the listener is already attached and setSelected
     * changes the state, the listener also fires, writing the same value back and saving again.
     */
    private void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key) {
        if (CateXmlConfig.getUserConfig().getBoolean(key, false)) {
            switchButton.setSelected(true);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
        } else {
            switchButton.setSelected(false);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
        }
    }

    @FXML
    public void takeoutBack() {
        CateAppManager.getInstance().go2MainPane();
    }
}
