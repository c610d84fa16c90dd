/*
 * Backs the second dine-in settings pane. It binds more user-config switches to toggles through
 * the shared RestaurantWorker and opens dialogs for order-UI mode, electronic scale, fast money
 * and shortcut checks. The shortcut switch has local load and listen helpers that also show or
 * hide the shortcut-check button. The fast-money controls follow CateSerializableManager's
 * union-POS flag rather than any toggle. Confirming the scale dialog starts a three-tick countdown
 * on a Timer. The tick count and the timer are shared fields across confirms, and at zero the
 * first scale server with a configured COM name is started on the FX thread.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.controller.dialog.CheckShortcutController;
import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.FastMoneySettingController;
import info.brilezo.cate.controller.dialog.SwitchOrderUIController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.core.BrilezoController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;

public class EatInSettingPaneView2Controller extends BrilezoController {

    public static String PANE_NAME = "setting/pane/eat_in_setting_pane_view2";

    @FXML
    private ToggleButton tbChooseTableInputNumberPople;
    @FXML
    private ToggleButton tbRequiredTable;
    @FXML
    private ToggleButton tbOpenCashbox;//弹出钱箱功能按钮
    @FXML
    private ToggleButton tbChoosePrinter;//选择打印机
    @FXML
    private ToggleButton tbGotoOrderDish;
    @FXML
    private ToggleButton tbUnPrintCheckOut;//免结账打印

    @FXML
    private ToggleButton tbWaWaMachineQR;//娃娃机码
    @FXML
    private ToggleButton tbNPTotalOrderReCheckout;
    @FXML
    private ToggleButton tbUnionPay;
    @FXML
    private ToggleButton tbIsLoadMore;
    @FXML
    private ToggleButton tbWxAplia;
    @FXML
    private ToggleButton tbPrintCheckoutOrder;
    @FXML
    private ToggleButton tbShortcutKey;
    @FXML
    private ToggleButton tbHybridPay;//混合结账

    @FXML
    private ToggleButton tbRePrintAuthority;
    @FXML
    private Button btnEatinUI;
    @FXML
    private Button btnElectronicScale;
    @FXML
    private Button btnFastMoney;
    @FXML
    private Button btnCheckShortcutKey;


    private RestaurantWorker restaurantWorker;
    /**
     * Countdown ticks left before the scale server is started. Each scale confirm resets it to 3,
     * and timer ticks decrement it.
     */
    private int count = 3;
    /**
     * The running countdown timer, kept so a new confirm can cancel the previous one before
     * scheduling its own.
     */
    private Timer countTimer;

    @FXML
    private Separator stFM;
    @FXML
    private Label lbFMTitle;
    @FXML
    private Label lbFMTips;

    @Override
    protected void onCreate() {
        restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
    }

    @Override
    protected void onStartRepeat() {
        restaurantWorker.switchButtonReapeatDefaultFalse(tbChooseTableInputNumberPople, "switch_need_input_count");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbOpenCashbox, "switch_checkout_open_cash_box");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbChoosePrinter, "switch_choose_printer");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbGotoOrderDish, "switch_goto_order_dish");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbRequiredTable, "switch_order_required_table");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbUnPrintCheckOut, "switch_un_print_checkout_order");

        restaurantWorker.switchButtonReapeatDefaultFalse(tbWaWaMachineQR, "switch_wawa_machine_qr_code");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbNPTotalOrderReCheckout, "switch__print_total_recheckout");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbUnionPay, "switch_union_pay");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbIsLoadMore, "switch_eat_load_more");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbWxAplia, "switch_wx_alia_combine");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbRePrintAuthority, "switch_reprint_authority");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintCheckoutOrder, "switch_print_checkout_order");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbHybridPay, "switch_hybrid_pay");
        // The button shows one of two fixed labels chosen by switch_order_model, default false.
        // The dialog callback uses the same ternary so both places agree.
        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
        // Applies the union-POS visibility to the fast-money separator, title, tips and button on
        // every start.
        setVisible(stFM, lbFMTitle, lbFMTips, btnFastMoney);
        switchButtonReapeatDefaultFalseShortcut(tbShortcutKey, "switch_shortcut_key");
    }

    /**
     * Loads the shortcut switch from config with a false default. The toggle's selection, its
     * open/close label and the shortcut-check button's visibility are all set from that one value.
     * If the shortcut listener is already registered, setSelected fires it and the same value is
     * written and saved again.
     */
    public void switchButtonReapeatDefaultFalseShortcut(ToggleButton switchButton, String key) {
        if (CateXmlConfig.getUserConfig().getBoolean(key, false)) {
            btnCheckShortcutKey.setVisible(true);
            switchButton.setSelected(true);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
        } else {
            btnCheckShortcutKey.setVisible(false);
            switchButton.setSelected(false);
            switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
        }
    }

    @Override
    protected void onControl() {
        restaurantWorker.switchButtonListener(tbOpenCashbox, "switch_checkout_open_cash_box", false, null);
        restaurantWorker.switchButtonListener(tbChoosePrinter, "switch_choose_printer", true, null);
        restaurantWorker.switchButtonListener(tbChooseTableInputNumberPople, "switch_need_input_count", false, null);
        restaurantWorker.switchButtonListener(tbGotoOrderDish, "switch_goto_order_dish", false, null);
        restaurantWorker.switchButtonListener(tbRequiredTable, "switch_order_required_table", true, null);
        restaurantWorker.switchButtonListener(tbUnPrintCheckOut, "switch_un_print_checkout_order", false, null);

        restaurantWorker.switchButtonListener(tbWaWaMachineQR, "switch_wawa_machine_qr_code", false, null);
        restaurantWorker.switchButtonListener(tbNPTotalOrderReCheckout, "switch__print_total_recheckout", false, null);
        restaurantWorker.switchButtonListener(tbIsLoadMore, "switch_eat_load_more", false, null);
        restaurantWorker.switchButtonListener(tbUnionPay, "switch_union_pay", true, null);
        restaurantWorker.switchButtonListener(tbWxAplia, "switch_wx_alia_combine", false, null);
        restaurantWorker.switchButtonListener(tbRePrintAuthority, "switch_reprint_authority", false, null);
        restaurantWorker.switchButtonListener(tbPrintCheckoutOrder, "switch_print_checkout_order", false, null);
        restaurantWorker.switchButtonListener(tbHybridPay, "switch_hybrid_pay", true, null);
        // Uses the local listener instead of the worker's so the shortcut-check button follows the
        // toggle. Passing false means nothing is synced and the null message is never formatted.
        switchButtonListenerShortcut(tbShortcutKey, "switch_shortcut_key", false, null);


        btnEatinUI.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
                // The callback is attached after the dialog is shown, on the controller instance
                // returned by getController for that class.
                BrilezoController.getController(SwitchOrderUIController.class).setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
                    @Override
                    public void onOrderUIConfrim(boolean isBigText) {
                        // Persists the chosen mode, then reads it back to relabel the button, so
                        // the label reflects what was saved.
                        CateXmlConfig.getUserConfig().setValue("switch_order_model", isBigText);
                        CateXmlConfig.getUserConfig().saveConfig();
                        btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
                    }
                });
            }
        });

        this.btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME)
                        .show();

                BrilezoController.getController(ElectronicScaleSettingController.class).setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
                    @Override
                    public void onConfirm() {
                        // restart the configured scale server once the countdown reaches zero
                        count = 3;
                        // The setup runs on a cached pool thread, not the FX thread.
                        BrilezoThreadManager.getInstance().executeCached(new Runnable() {
                            @Override
                            public void run() {

                                // Cancelling first means that repeated confirms restart the
                                // countdown instead of running two timers against the shared
                                // count.
                                if (countTimer != null) {
                                    countTimer.cancel();
                                }

                                // The first tick fires at once and then one tick every 1000 ms.
                                // The ticks take count from 3 to 2, 1 and 0, so the start happens
                                // at about the 2000 ms tick.
                                countTimer = new Timer();
                                countTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // The decrement runs on the Timer's own thread, while the
                                        // zero check below runs later on the FX thread.
                                        count--;
                                        Platform.runLater(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only a tick whose posted check sees exactly zero
                                                // cancels the timer and starts a server.
                                                if (count == 0) {
                                                    if (countTimer != null) {
                                                        countTimer.cancel();
                                                    }

                                                    // The COM-name keys are tried in a fixed order:
                                                    // electronic_scale_com_name, then
                                                    // electronic_scale_p_com_name, then
                                                    // platform_scale_com_name. The first non-empty one
                                                    // decides which server starts, and if all are empty
                                                    // none is started.
                                                    if (!CateXmlConfig.getUserConfig().getString("electronic_scale_com_name", "").isEmpty()) {
                                                        CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
                                                    } else if (!CateXmlConfig.getUserConfig().getString("electronic_scale_p_com_name", "").isEmpty()) {
                                                        CateAppManager.getInstance().getRestaurantWorker().startElectronicScalePServer();
                                                    } else if (!CateXmlConfig.getUserConfig().getString("platform_scale_com_name", "").isEmpty()) {
                                                        CateAppManager.getInstance().getRestaurantWorker().startPlatformScaleServer();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }, 0, 1000);

                                // Sleeps for the current count in seconds. The countdown itself
                                // runs on the Timer thread and does not wait for this sleep.
                                try {
                                    TimeUnit.SECONDS.sleep(count);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });

        this.btnFastMoney.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneySettingController.PANE_NAME).show();
            }
        });

        // The new selection is ignored. The change only re-applies the union-POS visibility, so
        // the fast-money controls never follow the toggle's own state.
        this.tbUnionPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                setVisible(stFM, lbFMTitle, lbFMTips, btnFastMoney);
            }
        });
    }


    /**
     * Shortcut-only counterpart of the worker listener. On every change it sets the open or close
     * label, shows or hides the shortcut-check button, stores the boolean under the key and saves.
     */
    private void switchButtonListenerShortcut(ToggleButton switchButton, String key, boolean isSync2Client, String message) {
        switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ob, Boolean oldValue, Boolean isSelected) {
                if (isSelected) {
                    btnCheckShortcutKey.setVisible(true);
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
                    CateXmlConfig.getUserConfig().setValue(key, true);
                } else {
                    btnCheckShortcutKey.setVisible(false);
                    switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
                    CateXmlConfig.getUserConfig().setValue(key, false);
                }
                // Saves once per change after either branch has stored the value.
                CateXmlConfig.getUserConfig().saveConfig();
                // When syncing, the text is the open or close label followed by the message
                // through %s. A null message would render as the text null.
                if (isSync2Client) {
                    CateAppManager.getInstance().getRestaurantWorker().syncSwitch(isSelected ? String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open") + "%s", message) : String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close") + "%s", message));
                }
            }
        });
    }

    /**
     * Applies to any number of controls; with none passed, nothing happens.
     */
    private void setVisible(Control... controls) {
        for (Control control : controls) {
            // Managed is set along with visible so that hidden controls also give up their layout
            // space. The union-POS flag is read for every control.
            control.setManaged(CateSerializableManager.getInstance().isUnionPos());
            control.setVisible(CateSerializableManager.getInstance().isUnionPos());
        }
    }

    /**
     * Bound from the FXML markup rather than wired in onControl; it opens the shortcut-check
     * dialog.
     */
    @FXML
    public void checkShortcut() {
        CateDialogHelper.getInstance().loadDialogDataUrl(CheckShortcutController.PANE_NAME).show();
    }
}
