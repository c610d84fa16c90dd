/*
 * Shows the dine-in switches kept in the user config and lets the user edit them. Each toggle
 * button is paired with one config key. onStartRepeat reads every key, using a per-key default,
 * into the button's selected state and its open or close label. onControl attaches listeners that
 * write changes back, save the config and, for some keys, send a text notice through the
 * restaurant worker. The take-number switch also enables the starting-number field, the
 * customer-display switch shows its settings button, and two buttons open dialogs whose confirm
 * callbacks store the order UI mode or start the electronic scale server.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.SwitchOrderUIController;
import info.brilezo.cate.core.CateDialogHelper;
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

public class EatInSettingController extends BrilezoController {

	/**
	 * Pane identifier of the same kind this class passes to initRootPaneByFxmlName when it opens
	 * the customer display screen.
	 */
	public static String PANE_NAME = "setting/eat_in_setting_pane";
	
	@FXML
	private Button buttonEatInSettingBack;

	/**
	 * Every toggle here except the two disabled in onCreate is bound to a user-config key twice:
	 * once by a restore call in onStartRepeat and once by a listener call in onControl.
	 */
	@FXML
	private ToggleButton togglebuttonNoReceive,
						togglebuttonChooseTable,
						togglebuttonNotInvoicingPrint,
						togglebuttonInvoicingOpenCashbox,
						togglebuttonPhoneContinueOrder,
						togglebuttonPrintHonking,
						togglebuttonChooseTableInputNumberPople,
						togglebuttonPhoneCashier,
						togglebuttonPreInvoicingPrint,
						togglebuttonSendSingleModel,
						togglebuttonVoice,
						togglebuttonUnPrintModel,
						tbTakeNoStarting,
						tbCustomerDisplay,
						tbGotoOrderDish,
						togglebuttonSplitOrderInOne,
						togglebuttonChoosePrinter,
						tbPrintNewProduct,
						tbExtentionCheckout,
						tbMethodPopup,
						tbPrintCustomerOrder,
						tbPrintKitchenOrder,
						tbPrintSplitOrder,
						tbPropertyPopup,
						tbRequiredTable,
						tbUnPrintCheckOut;
	
	/**
	 * Starting queue number field; its text is stored under take_number_starting, and it is
	 * editable only while tbTakeNoStarting is on.
	 */
	@FXML
	private BrilezoLabelFieldInteger lfTakeNoStarting;
	
	/**
	 * Opens the customer display settings; it is visible only while switch_customer_display is
	 * true.
	 */
	@FXML
	private Button buttonCustomerDisplay;
	
	@FXML
	private Button btnEatinUI;
	
	@FXML
	private Button btnElectronicScale;
	
	@Override
	protected void onCreate() {
		super.onCreate();
		// These two toggles are disabled and given the disabled label, and no restore call or
		// listener in this class touches them, so their state is neither read from nor written to
		// the config here.
		togglebuttonSendSingleModel.setDisable(true);
		togglebuttonSendSingleModel.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));
		togglebuttonPreInvoicingPrint.setDisable(true);
		togglebuttonPreInvoicingPrint.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_disabled"));
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Restore pass: each call reads one key and sets both the selection and the label. A
		// JavaFX selected listener fires only when the value changes, so if the onControl
		// listeners are already attached, a changed value is written back, saved and, for synced
		// keys, sent again.
		switchButtonReapeatDefaultFalse(togglebuttonPhoneCashier, "switch_checkout_authority"); // 电话结帐
		switchButtonReapeatDefaultFalse(togglebuttonChooseTableInputNumberPople, "switch_need_input_count"); // 选桌是否需要输入人数
		switchButtonReapeatDefaultFalse(togglebuttonNoReceive, "switch_un_receive"); // 不接单
		switchButtonReapeatDefaultFalse(togglebuttonChooseTable, "switch_pre_choose_table"); // 点菜前选桌
		switchButtonReapeatDefaultFalse(togglebuttonInvoicingOpenCashbox, "switch_checkout_open_cash_box");  // 结账时打开钱箱
		switchButtonReapeatDefaultFalse(togglebuttonPhoneContinueOrder, "switch_phone_continue_order"); // 电话加菜
		switchButtonReapeatDefaultFalse(togglebuttonPrintHonking, "switch_print_voice"); // 语音提醒
		switchButtonReapeatDefaultFalse(togglebuttonNotInvoicingPrint, "switch_un_check_print"); // 未结账打印
		// Keys restored with a true default start switched on when the config has no entry yet;
		// this applies to voice, extension checkout and the three print-order keys.
		switchButtonReapeatDefaultTrue(togglebuttonVoice, 	"switch_voice"); // 声音提醒
		switchButtonReapeatDefaultFalse(togglebuttonUnPrintModel, 	"switch_un_print"); // 强制不打印 
		switchButtonReapeatDefaultFalse(tbTakeNoStarting, "switch_take_number_starting");
		switchButtonReapeatDefaultFalse(tbCustomerDisplay, "switch_customer_display");
		switchButtonReapeatDefaultFalse(togglebuttonChoosePrinter, "switch_choose_printer");
		switchButtonReapeatDefaultFalse(togglebuttonSplitOrderInOne, "switch_split_order_in_one");
		switchButtonReapeatDefaultFalse(tbGotoOrderDish, "switch_goto_order_dish");
		switchButtonReapeatDefaultFalse(tbPrintNewProduct, "switch_total_print_new_product");
		switchButtonReapeatDefaultTrue(tbExtentionCheckout, "switch_extention_checkout");
		switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
		switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
		switchButtonReapeatDefaultFalse(tbRequiredTable, "switch_order_required_table");
		switchButtonReapeatDefaultFalse(tbUnPrintCheckOut, "switch_un_print_checkout_order");
		switchButtonReapeatDefaultTrue(tbPrintCustomerOrder, "switch_print_customer_order");
		switchButtonReapeatDefaultTrue(tbPrintKitchenOrder, "switch_print_kitchen_order");
		switchButtonReapeatDefaultTrue(tbPrintSplitOrder, "switch_print_split_order");
		// Dependent controls are set straight from the same keys, because restoring a toggle whose
		// state is unchanged does not fire its listener.
		buttonCustomerDisplay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_customer_display", false));
		lfTakeNoStarting.setDisable(!CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false));
		// The label follows the stored order UI mode: true picks the first text, while false or a
		// missing key picks the second.
		btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
	}
	
	@Override
	protected void onControl() {
		super.onControl();
		// The third argument chooses whether a change is also sent to clients through syncSwitch.
		// The fourth is the text appended to the open or close label in that notice, or nothing
		// when it is null.
		switchButtonListener(togglebuttonNoReceive, "switch_un_receive", false, null);
		switchButtonListener(togglebuttonInvoicingOpenCashbox, "switch_checkout_open_cash_box", false, null );
		switchButtonListener(togglebuttonChoosePrinter, "switch_choose_printer", true, null);
		switchButtonListener(togglebuttonSplitOrderInOne, "switch_split_order_in_one", false, null);
		switchButtonListener(togglebuttonPhoneContinueOrder, "switch_phone_continue_order", true, CateAppManager.getInstance().getResourceBundle().getString("phone_continue_order") );
		switchButtonListener(togglebuttonPhoneCashier, "switch_checkout_authority", true, CateAppManager.getInstance().getResourceBundle().getString("phone_cashier") );
		switchButtonListener(togglebuttonPrintHonking, "switch_print_voice", false, null);
		switchButtonListener(togglebuttonChooseTableInputNumberPople, "switch_need_input_count", false, null);
		switchButtonListener(togglebuttonNotInvoicingPrint, "switch_un_check_print", true, CateAppManager.getInstance().getResourceBundle().getString("unsettled_account_print_model"));
		switchButtonListener(togglebuttonVoice, "switch_voice", false, null);
		switchButtonListener(togglebuttonUnPrintModel, "switch_un_print", false, null);
		switchButtonListener(tbTakeNoStarting, "switch_take_number_starting", false, null);
		switchButtonListener(tbCustomerDisplay, "switch_customer_display", false, null);
		switchButtonListener(tbGotoOrderDish, "switch_goto_order_dish", false, null);
		switchButtonListener(tbPrintNewProduct, "switch_total_print_new_product", false, null);
		switchButtonListener(tbExtentionCheckout, "switch_extention_checkout", true, null);
		switchButtonListener(tbMethodPopup, "switch_perporty_method_auto_show", false, null);
		switchButtonListener(tbPropertyPopup, "switch_perporty_auto_show", false, null);
		switchButtonListener(togglebuttonChooseTable, "switch_pre_choose_table", true, null);
		switchButtonListener(tbRequiredTable, "switch_order_required_table", true, null);
		switchButtonListener(tbUnPrintCheckOut, "switch_un_print_checkout_order", false, null);
		switchButtonListener(tbPrintCustomerOrder, "switch_print_customer_order", false, null);
		switchButtonListener(tbPrintKitchenOrder, "switch_print_kitchen_order", false, null);
		switchButtonListener(tbPrintSplitOrder, "switch_print_split_order", false, null);
		// Every non-null text change, including an empty string, is stored and saved at once under
		// take_number_starting.
		lfTakeNoStarting.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				
				// 保存排队号
				if(newValue != null) {
					CateXmlConfig.getUserConfig().setValue("take_number_starting", newValue);
					CateXmlConfig.getUserConfig().saveConfig();
				}
			}
		});
		
		buttonCustomerDisplay.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Replaces the root pane with the customer display settings screen instead of
				// opening a dialog.
				CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);
			}
		});
		
		btnEatinUI.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				// The dialog is loaded and shown first, and only then is its controller looked up
				// by class to attach the confirm callback.
				CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
				BrilezoController.getController(SwitchOrderUIController.class)
						.setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
							@Override
							public void onOrderUIConfrim(boolean model) {
								// Stores the chosen mode and saves, then re-reads it so the label
								// follows the same true/false rule as onStartRepeat.
								CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
								CateXmlConfig.getUserConfig().saveConfig();
								btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false) ? "大字体" : "缩略图");
							}
						});
			}
		});
		
		btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				// Same pattern as the order UI dialog; on confirm, the restaurant worker starts
				// the electronic scale server.
				CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME).show();
				BrilezoController.getController(ElectronicScaleSettingController.class)
						.setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
							
							@Override
							public void onConfirm() {
								// 开始扫描电子秤
								CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
							}
						});
			}
		});
	}

	/**
	 * One listener body serves every toggle. It updates the label, writes the boolean under key,
	 * applies side effects chosen by identity checks against the fields, saves once and optionally
	 * syncs to clients.
	 */
	private void switchButtonListener(ToggleButton switchButton, String key, boolean isSync2Client, String message){
		switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
				// 处理同步语音开关到本地
				if(switchButton == togglebuttonPrintHonking){
					CateAppManager.getInstance().setUsePrintVoice(isSelected);
				}
				if (isSelected) {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
					CateXmlConfig.getUserConfig().setValue(key, true);
				}else {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
					CateXmlConfig.getUserConfig().setValue(key, false);
				}
				
				// 声音模式事件处理
				if(switchButton == togglebuttonVoice){
					if(isSelected){
						CateDialogHelper.getInstance().showToastDialog("声音提醒模式已开启", 1);
					}else{
						CateDialogHelper.getInstance().showToastDialog("声音提醒模式已关闭", 1);
					}
				}
				
				if(switchButton == tbTakeNoStarting) {
					if(isSelected) {
						// 回显保存的排队号
						lfTakeNoStarting.getTextField().setText(CateXmlConfig.getUserConfig().getString("take_number_starting", "0"));
						lfTakeNoStarting.setDisable(false);
					} else {
						lfTakeNoStarting.setDisable(true);
					}
				}
				
				// 客显设置按钮
				if(switchButton == tbCustomerDisplay) {
					if(isSelected) {
						buttonCustomerDisplay.setVisible(true);
					} else {
						buttonCustomerDisplay.setVisible(false);
					}
				}
				
				// A single save for every switch, made after the value and its side effects are
				// applied.
				CateXmlConfig.getUserConfig().saveConfig();

				// 同步开关信息到客户端上
				if(isSync2Client){
					// For example, turning on togglebuttonPhoneCashier sends the open label
					// followed by the phone_cashier text. Turning on tbExtentionCheckout, whose
					// message is null, sends the open label alone.
					CateAppManager.getInstance().getRestaurantWorker().syncSwitch(
							isSelected ? 
							String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open")+"%s", message != null ? message : "") 
							:
							String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close")+"%s", message != null ? message : ""));
				}
			}
		});
	}
	
	// 默认false
	private void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key){
		// A missing key counts as off.
		if(CateXmlConfig.getUserConfig().getBoolean(key, false)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}
	
	/**
	 * 默认true
	 */
	private void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key){
		// A missing key counts as on.
		if(CateXmlConfig.getUserConfig().getBoolean(key, true)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}
	
	
	@FXML
	public void eatInBack(){
		// Leaves the settings screen for the main pane.
		CateAppManager.getInstance().go2MainPane();
	}
	
}
