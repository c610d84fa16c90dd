/*
 * Settings screen that mirrors boolean switches from the user config onto toggle buttons and
 * writes each change straight back. onStartRepeat reads every key into its button: the selected
 * state plus an open or close label from the resource bundle. onControl attaches a listener per
 * button. Each listener saves the new value and, for some keys, sends a sync message through the
 * restaurant worker. Three buttons lead elsewhere: a customer display pane, an order UI dialog
 * whose choice is saved as "switch_order_model", and an electronic scale dialog. Once listeners
 * are attached, a setSelected in the restore helpers that changes a button's state also runs its
 * listener.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.controller.dialog.ElectronicScaleSettingController;
import info.brilezo.cate.controller.dialog.SwitchOrderUIController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;

public class EatFirstSettingController extends BrilezoController {
	/**
	 * Pane identifier, in the same form as the PANE_NAME values this class passes to
	 * initRootPaneByFxmlName and loadDialogDataUrl.
	 */
	public static String PANE_NAME = "setting/eat_first_setting_pane";

	@FXML
	private Button buttonEatInSettingBack;
	/**
	 * Each ToggleButton field is injected by fx:id and paired with one config key, which must be
	 * spelled the same in onStartRepeat and onControl.
	 */
	@FXML
	private ToggleButton tbCancelClearTable;
	@FXML
	private ToggleButton tbCancelAutoPrintTotalOrder;
	@FXML
	private ToggleButton tgbCheckoutOpenCashBox;
	@FXML
	private ToggleButton togglebuttonVoice;
	@FXML
	private ToggleButton tgbUnPrintModel;
	@FXML
	private ToggleButton togglebuttonPrintVoice;
	@FXML
	private ToggleButton tgSubmitThenBack;
	@FXML
	private ToggleButton tbCustomerDisplay;
	@FXML
	private ToggleButton togglebuttonPhoneCashier;
	@FXML
	private ToggleButton togglebuttonChoosePrinter;
	@FXML
	private ToggleButton togglebuttonSplitOrderInOne;
	@FXML
	private ToggleButton tbPrintNewProduct;
	@FXML
	private ToggleButton tbExtentionCheckout;
	@FXML
	private ToggleButton tbMethodPopup;
	@FXML
	private ToggleButton tbCombineOrder;
	@FXML
	private ToggleButton tbPrintCustomerOrder;
	@FXML
	private ToggleButton tbPrintKitchenOrder;
	@FXML
	private ToggleButton tbPrintSplitOrder;
	@FXML
	private ToggleButton tbPropertyPopup;
	@FXML
	private Button buttonCustomerDisplay;
	@FXML
	private Button btnEatinUI;
	@FXML
	private Button btnElectronicScale;

	@Override
	protected void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onStartRepeat() {
		// Re-reads every switch on each showing, so the buttons reflect the saved config. Voice,
		// extended checkout and the four print switches default to on when their key is missing,
		// and all the others default to off. The customer display button's visibility and the
		// order UI label come from the config too, using the same rules as the listeners.
		super.onStartRepeat();

		// 是否取消清台
		switchButtonReapeatDefaultFalse(tbCancelClearTable, "switch_clear_table");

		// 取消是否自动打印总单
		switchButtonReapeatDefaultFalse(tbCancelAutoPrintTotalOrder, "switch_auto_print_total_order");

		// 结账是否自动开钱箱
		switchButtonReapeatDefaultFalse(tgbCheckoutOpenCashBox, "switch_checkout_open_cash_box");

		// 打开语音
		switchButtonReapeatDefaultTrue(togglebuttonVoice, "switch_voice");

		// 模式设置
		switchButtonReapeatDefaultFalse(tgbUnPrintModel, "switch_un_print");

		// 打印语音
		switchButtonReapeatDefaultFalse(togglebuttonPrintVoice, "switch_print_voice");

		// 提交时是否返回
		switchButtonReapeatDefaultFalse(tgSubmitThenBack, "switch_submit_back");
		
		//客显设置展示
		switchButtonReapeatDefaultFalse(tbCustomerDisplay, "switch_customer_display");

		// 切换打印机
		switchButtonReapeatDefaultFalse(togglebuttonChoosePrinter, "switch_choose_printer");

		// 并单打印
		switchButtonReapeatDefaultFalse(togglebuttonSplitOrderInOne,
				"switch_split_order_in_one");

		// 总单是否展示新添加的产品
		switchButtonReapeatDefaultFalse(tbPrintNewProduct,
				"switch_total_print_new_product");
		
		//结账页面支付金额自动填充
		switchButtonReapeatDefaultTrue(tbExtentionCheckout, "switch_extention_checkout");
		//结账页面方式自动弹出
		switchButtonReapeatDefaultFalse(tbMethodPopup, "switch_perporty_method_auto_show");
		//结账页面优惠自动弹出
		switchButtonReapeatDefaultFalse(tbPropertyPopup, "switch_perporty_auto_show");
		// 结账权限
		switchButtonReapeatDefaultFalse(togglebuttonPhoneCashier, "switch_checkout_authority");
		
		//合并打印
		switchButtonReapeatDefaultTrue(tbCombineOrder, "switch_combine_order_print_split_order");
		//客单打印
		switchButtonReapeatDefaultTrue(tbPrintCustomerOrder, "switch_print_customer_order");
		//厨打单打印
		switchButtonReapeatDefaultTrue(tbPrintKitchenOrder, "switch_print_kitchen_order");
		//分单打印
		switchButtonReapeatDefaultTrue(tbPrintSplitOrder, "switch_print_split_order");
		
		//客显按钮展示
		buttonCustomerDisplay.setVisible(CateXmlConfig.getUserConfig().getBoolean("switch_customer_display", false));
		
		//点餐界面UI
		btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)?"大字体":"缩略图");
	}

	@Override
	protected void onControl() {
		// The boolean argument marks which switches are also synced. That is choose printer,
		// checkout authority, new product on total order and extended checkout. Checkout authority
		// alone adds a message suffix.
		super.onControl();
		// 是否取消清台
		switchButtonListener(tbCancelClearTable, "switch_clear_table", false, null);
		// 取消是否自动打印总单
		switchButtonListener(tbCancelAutoPrintTotalOrder, "switch_auto_print_total_order", false, null);
		// 结账是否自动开钱箱
		switchButtonListener(tgbCheckoutOpenCashBox, "switch_checkout_open_cash_box", false, null);
		// 打开语音
		switchButtonListener(togglebuttonVoice, "switch_voice", false, null);
		// 模式设置
		switchButtonListener(tgbUnPrintModel, "switch_un_print", false, null);
		// 打印语音
		switchButtonListener(togglebuttonPrintVoice, "switch_print_voice", false, null);
		// 提交时是否返回
		switchButtonListener(tgSubmitThenBack, "switch_submit_back", false, null);
		//客显设置展示
		switchButtonListener(tbCustomerDisplay, "switch_customer_display", false, null);
		// 切换打印机
		switchButtonListener(togglebuttonChoosePrinter, "switch_choose_printer", true, null);
		// 并单打印
		switchButtonListener(togglebuttonSplitOrderInOne, "switch_split_order_in_one", false, null);
		// 结账权限
		switchButtonListener(togglebuttonPhoneCashier, "switch_checkout_authority", true, 
				CateAppManager.getInstance().getResourceBundle().getString("phone_cashier"));
		// 总单是否展示新添加的产品
		switchButtonListener(tbPrintNewProduct, "switch_total_print_new_product", true, null);
		//结账页面支付金额自动填充
		switchButtonListener(tbExtentionCheckout, "switch_extention_checkout", true, null);
		//结账页面方式自动弹出
		switchButtonListener(tbMethodPopup, "switch_perporty_method_auto_show", false, null);
		//结账页面优惠自动弹出
		switchButtonListener(tbPropertyPopup, "switch_perporty_auto_show", false, null);
		
		//合并打印
		switchButtonListener(tbCombineOrder, "switch_combine_order_print_split_order", false, null);
		//客单打印
		switchButtonListener(tbPrintCustomerOrder, "switch_print_customer_order", false, null);
		//厨打单打印
		switchButtonListener(tbPrintKitchenOrder, "switch_print_kitchen_order", false, null);
		//分单打印
		switchButtonListener(tbPrintSplitOrder, "switch_print_split_order", false, null);
		
		buttonCustomerDisplay.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Replaces the root pane with the customer display settings pane instead of
				// opening a dialog.
				CateAppManager.getInstance().initRootPaneByFxmlName(CustomerDisplaySettingController.PANE_NAME);
			}
		});
		
		btnEatinUI.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Shows the dialog first, then fetches its controller with getController. A new
				// confirm listener is set on that controller on every click.
				CateDialogHelper.getInstance().loadDialogDataUrl(SwitchOrderUIController.PANE_NAME).show();
				
				SwitchOrderUIController rrsuic = getController(SwitchOrderUIController.class);
				
				rrsuic.setOrderUIListener(new SwitchOrderUIController.OrderUIListener() {
					
					@Override
					public void onOrderUIConfrim(boolean model) {
						// The confirmed model is saved at once. The label is then re-read from the
						// config with the same expression as onStartRepeat: true gives "大字体" and
						// false gives "缩略图".
						CateXmlConfig.getUserConfig().setValue("switch_order_model", model);
						CateXmlConfig.getUserConfig().saveConfig();
						btnEatinUI.setText(CateXmlConfig.getUserConfig().getBoolean("switch_order_model", false)?"大字体":"缩略图");
					}
				});
			}
		});
		
		btnElectronicScale.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(ElectronicScaleSettingController.PANE_NAME).show();
				
				ElectronicScaleSettingController essc = getController(ElectronicScaleSettingController.class);
				// Only a confirm in the scale dialog triggers the server start below. Closing the
				// dialog without confirming leaves the scale server untouched.
				essc.setSettingConfirmListenner(new ElectronicScaleSettingController.SettingConfirmListenner() {
					
					@Override
					public void onConfirm() {
						// Starts the electronic scale server through the restaurant worker after
						// the scale settings are confirmed.
						CateAppManager.getInstance().getRestaurantWorker().startElectronicScaleServer();
					}
				});
			}
		});
	}

	/**
	 * switch按钮监听切换事件
	 * 
	 * @param switchButton
	 * @param isSync2Client 是否同步到client的开关标记
	 */
	private void switchButtonListener(final ToggleButton switchButton, final String key, final boolean isSync2Client, final String message) {
		// For every change of the selected state, the listener does four things in order. It first
		// runs the side effects tied to two specific buttons. It then updates the label and the
		// config key, saves, and finally syncs if isSync2Client is set.
		switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
					Boolean isSelected) {
				
				// The print voice flag is also pushed to the app manager, so it applies without
				// re-reading the config.
				if (switchButton == togglebuttonPrintVoice) {
					CateAppManager.getInstance().setUsePrintVoice(isSelected);
				}
				
				// Keeps the customer display button's visibility in step with this switch,
				// matching the rule used when the pane is shown.
				if (switchButton == tbCustomerDisplay) {
					if (isSelected) {
						buttonCustomerDisplay.setVisible(true);
					} else {
						buttonCustomerDisplay.setVisible(false);
					}
				}

				// The label is set by hand because nothing binds the text to the selected state.
				if (isSelected) {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
					CateXmlConfig.getUserConfig().setValue(key, true);
				} else {
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
					CateXmlConfig.getUserConfig().setValue(key, false);
				}
				// Saves after each single toggle, so each change persists immediately rather than
				// on leaving the pane.
				CateXmlConfig.getUserConfig().saveConfig();

				if (isSync2Client) {
					// The message is the open or close text followed by the message, or by "" when
					// the message is null. For example, turning checkout authority on sends the
					// "tb_switch_open" text followed by the "phone_cashier" text.
					CateAppManager.getInstance().getRestaurantWorker().syncSwitch(isSelected ? 
							String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open") + "%s", message != null ? message : "") : 
							String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close") + "%s", message != null ? message : ""));
				}
			}
		});
	}

	/**
	 * 设置本地已经选择过的switch，默认false
	 * 
	 * @param switchButton
	 * @param key
	 */
	private void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key) {
		// A missing key counts as off. Both the selection and the label are set, so they always
		// agree after a restore.
		if (CateXmlConfig.getUserConfig().getBoolean(key, false)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}

	/**
	 * 设置本地已经选择过的switch, 默认true
	 * 
	 * @param switchButton
	 * @param key
	 */
	private void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key) {
		// Same as the default-false helper, except that a missing key counts as on.
		if (CateXmlConfig.getUserConfig().getBoolean(key, true)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		} else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}

	@FXML
	public void eatInBack() {
		// FXML back handler that leaves settings and returns to the main pane.
		CateAppManager.getInstance().go2MainPane();
	}
}
