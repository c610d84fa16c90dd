/*
 * Backs the first dine-in settings pane. It copies stored user-config switches onto toggle buttons
 * and writes toggle changes back. onCreate fetches the shared RestaurantWorker from
 * CateAppManager. onStartRepeat hands each toggle and its config key to the worker's default-false
 * or default-true helper. It also sets two dependent controls from config: the customer-display
 * button and the take-number-start field. onControl registers the worker's change listeners plus
 * local listeners. These keep the two dependent controls in step with their toggles, store the
 * start value, pass the print-voice flag to CateAppManager and open the customer-display settings
 * pane.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.controller.setting.CustomerDisplaySettingController;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class EatInSettingPaneView1Controller extends BrilezoController {

    /**
     * Pane identifier used when loading this view.
     */
    public static String PANE_NAME = "setting/pane/eat_in_setting_pane_view1";

    @FXML
    private BrilezoLabelFieldInteger lfTakeNoStarting;
    @FXML
    private ToggleButton tbNoPrint;//禁止下单打印
    @FXML
    private ToggleButton tbSplitOrderInOne;//一张分单打印一张订单
    @FXML
    private ToggleButton tbVoice;
    @FXML
    private ToggleButton tbPrintHonking;
    @FXML
    private ToggleButton tbCustomerDisplay;//启用客显
    @FXML
    private ToggleButton tbTakeNoStarting;

    @FXML
    private ToggleButton tbPrintSplitOrder;
    @FXML
    private ToggleButton tbExtentionCheckout;
    @FXML
    private ToggleButton tbNoReceive;
    @FXML
    private ToggleButton tbPhoneCashier;
    @FXML
    private ToggleButton tbPhoneContinueOrder;//手机端是否可继续点餐
    @FXML
    private ToggleButton tbPrintNewProduct;
    @FXML
    private ToggleButton tbPrintKitchenOrder;
    @FXML
    private ToggleButton tbPrintCustomerOrder;
    @FXML
    private ToggleButton tbNotInvoicingPrint;

    @FXML
    private ToggleButton tbMethodPopup;
    @FXML
    private ToggleButton tbPropertyPopup;//单品属性自动弹出
    @FXML
    private ToggleButton tbChooseTable;
    @FXML
    private Button buttonCustomerDisplay;

    /**
     * Shared worker, set in onCreate and used by both onStartRepeat and onControl.
     */
    private RestaurantWorker restaurantWorker;

    @Override
    protected void onCreate() {
        restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
        // Only a hint is set here; the text listener registered in onControl stores whatever is
        // typed, with no digit-count check.
        lfTakeNoStarting.getTextField().setPromptText("请输入3位数内的取餐起步数字");
    }

    @Override
    protected void onStartRepeat() {
        // Each call pairs a toggle with its user-config key. The helper name picks the default
        // used when the key is absent. Note that the voice, extension-checkout and three
        // print-order switches use the default-true variant, while all the others use
        // default-false.
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbPhoneCashier, "switch_checkout_authority");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbNoReceive, "switch_un_receive");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbChooseTable, "switch_pre_choose_table");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbPhoneContinueOrder, "switch_phone_continue_order");
        restaurantWorker.switchButtonReapeatDefaultFalse(this.tbPrintHonking, "switch_print_voice");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbNotInvoicingPrint, "switch_un_check_print");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbVoice, "switch_voice");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbNoPrint, "switch_un_print");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbTakeNoStarting, "switch_take_number_starting");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbCustomerDisplay, "switch_customer_display");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbSplitOrderInOne, "switch_split_order_in_one");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbPrintNewProduct, "switch_total_print_new_product");

        restaurantWorker.switchButtonReapeatDefaultTrue(tbExtentionCheckout, "switch_extention_checkout");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
        restaurantWorker.switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintCustomerOrder, "switch_print_customer_order");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintKitchenOrder, "switch_print_kitchen_order");
        restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintSplitOrder, "switch_print_split_order");
        // Visibility and enabled state are read straight from config with a false default, not
        // from the toggle, so both match the stored switch each time this runs.
        this.buttonCustomerDisplay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_customer_display", false));
        // Disabled is the inverse of the switch. For example, with switch_take_number_starting
        // false or missing, the field is disabled.
        this.lfTakeNoStarting.setDisable(!CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false));
    }

    @Override
    protected void onControl() {
        // The boolean and message arguments vary per toggle. Only the phone-ordering,
        // phone-cashier and unsettled-print switches pass true together with a resource-bundle
        // text; the rest pass null.
        restaurantWorker.switchButtonListener(tbNoReceive, "switch_un_receive", false, null);
        restaurantWorker.switchButtonListener(tbChooseTable, "switch_pre_choose_table", true, null);
        restaurantWorker.switchButtonListener(tbSplitOrderInOne, "switch_split_order_in_one", false, null);
        // The message is looked up from the resource bundle under phone_continue_order at the time
        // the listener is registered.
        restaurantWorker.switchButtonListener(this.tbPhoneContinueOrder, "switch_phone_continue_order", true, CateAppManager.getInstance().getResourceBundle().getString("phone_continue_order"));
        restaurantWorker.switchButtonListener(this.tbPhoneCashier, "switch_checkout_authority", true, CateAppManager.getInstance().getResourceBundle().getString("phone_cashier"));
        restaurantWorker.switchButtonListener(this.tbPrintHonking, "switch_print_voice", false, null);
        restaurantWorker.switchButtonListener(tbNotInvoicingPrint, "switch_un_check_print", true, CateAppManager.getInstance().getResourceBundle().getString("unsettled_account_print_model"));
        restaurantWorker.switchButtonListener(tbVoice, "switch_voice", false, null);
        restaurantWorker.switchButtonListener(tbNoPrint, "switch_un_print", false, null);
        restaurantWorker.switchButtonListener(tbTakeNoStarting, "switch_take_number_starting", false, null);
        restaurantWorker.switchButtonListener(tbCustomerDisplay, "switch_customer_display", false, null);
        restaurantWorker.switchButtonListener(tbPrintNewProduct, "switch_total_print_new_product", false, null);
        restaurantWorker.switchButtonListener(tbExtentionCheckout, "switch_extention_checkout", true, null);
        restaurantWorker.switchButtonListener(tbMethodPopup, "switch_perporty_method_auto_show", false, null);

        restaurantWorker.switchButtonListener(tbPropertyPopup, "switch_perporty_auto_show", false, null);
        restaurantWorker.switchButtonListener(tbPrintCustomerOrder, "switch_print_customer_order", false, null);
        restaurantWorker.switchButtonListener(tbPrintKitchenOrder, "switch_print_kitchen_order", false, null);
        restaurantWorker.switchButtonListener(tbPrintSplitOrder, "switch_print_split_order", false, null);

        // Saves on every text change, so typing "1" then "2" writes "1" and then "12", each
        // followed by a full saveConfig.
        this.lfTakeNoStarting.getTextField().textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                // Stored as the raw string without parsing; an empty field saves an empty string.
                // The null guard skips only a null text.
                CateXmlConfig.getUserConfig().setValue("take_number_starting", newValue);
                CateXmlConfig.getUserConfig().saveConfig();
            }
        });

        // Replaces the root pane with the customer-display settings view rather than opening a
        // dialog.
        this.buttonCustomerDisplay.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);
            }
        });

        // Passes each new selection to CateAppManager, in addition to the config write done by the
        // worker listener on the same toggle.
        this.tbPrintHonking.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                CateAppManager.getInstance().setUsePrintVoice(newValue);
            }
        });

        // Mirrors the toggle onto the settings button so it appears only while the customer
        // display is switched on.
        this.tbCustomerDisplay.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    buttonCustomerDisplay.setVisible(true);
                } else {
                    buttonCustomerDisplay.setVisible(false);
                }
            }
        });

        // Enabling the switch reloads the saved start number before unlocking the field; disabling
        // only locks it and keeps the text.
        this.tbTakeNoStarting.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    // Setting the text fires the text listener registered above, which writes the
                    // same value back and saves. For example, a stored "12" is shown and saved
                    // again, and with no stored value the field shows "0" and "0" is saved.
                    lfTakeNoStarting.getTextField().setText(CateXmlConfig.getUserConfig().getString("take_number_starting", "0"));
                    lfTakeNoStarting.setDisable(false);
                } else {
                    lfTakeNoStarting.setDisable(true);
                }
            }
        });
    }

}
