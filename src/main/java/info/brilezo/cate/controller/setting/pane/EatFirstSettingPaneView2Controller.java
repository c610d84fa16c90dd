/*
 * Binds the second page of settings toggles, covering printing, payment and ordering options, to
 * the user config. Most toggles go through RestaurantWorker's restore and listener helpers. The
 * shortcut-key toggle uses local versions of those helpers, because its state must also show or
 * hide the check-shortcut button. The fast-money section is shown or hidden by isUnionPos, both on
 * start and whenever the union pay toggle changes. tbPadOrder is enabled only for a custom store.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.controller.dialog.CheckShortcutController;
import info.brilezo.cate.controller.dialog.FastMoneySettingController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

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

/**
 * 吃货-设置
 */
public class EatFirstSettingPaneView2Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/eat_first_setting_pane_view2";
	
	
	/* ***** PAGE 2 ***** */
	/** 客户菜品单 */
	@FXML
	private ToggleButton tbPrintCustomerOrder;
	/** 厨房菜品单 */
	@FXML
	private ToggleButton tbPrintKitchenOrder;
	/** 分单联 */
	@FXML
	private ToggleButton tbPrintSplitOrder;
	/** 顾客离开时自动清台 */
	@FXML
	private ToggleButton tbClearTable;
	/** 自动开启结账钱箱 */
	@FXML
	private ToggleButton tbCheckoutOpenCashBox;
	/** 每次打印选择打印机 */
	@FXML
	private ToggleButton tbChoosePrinter;
	/** 发放二维码 */
	@FXML
	private ToggleButton tbWaWaMachineQR;
	/** 接入银联 */
	@FXML
	private ToggleButton tbUnionPay;
	/** 微信支付宝合码 */
	@FXML
	private ToggleButton tbWxAplia;
	/** 打印结账后的账单 */
	@FXML
	private ToggleButton tbPrintCheckoutOrder;

	/**
	 * 开启快捷键
	 */
	@FXML
	private ToggleButton tbShortcutKey;
	/** 启用混合支付*/
	@FXML
	private ToggleButton tbHybridPay;
	/** 再次打印权限*/
	@FXML
	private ToggleButton tbRePrintAuthority;
	/**
	 * 打开平板下单
	 */
	@FXML
	private ToggleButton tbPadOrder;
	/**
	 * 检查快捷键
	 */
	@FXML
	private Button btnCheckShortcutKey;

	
	/**
	 * Set in onCreate and used by onStartRepeat and onControl, so onCreate must run first.
	 */
	private RestaurantWorker restaurantWorker;
	@FXML
	private Separator stFM;

	@FXML
	private Label lbFMTitle;

	@FXML
	private Label lbFMTips;

	@FXML
	private Button btnFastMoney;

	@Override
	protected void onCreate() {
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
	}
	
	@Override
	protected void onStartRepeat() {
		// Each toggle is restored from its own key, with the default chosen per key. The keys must
		// match those passed to switchButtonListener in onControl.
		restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintCustomerOrder,
				"switch_print_customer_order");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintKitchenOrder,
				"switch_print_kitchen_order");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintSplitOrder,
				"switch_print_split_order");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbClearTable,
				"switch_clear_table");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbCheckoutOpenCashBox,
				"switch_checkout_open_cash_box");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbChoosePrinter,
				"switch_choose_printer");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbWaWaMachineQR,
				"switch_wawa_machine_qr_code");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbUnionPay,
				"switch_union_pay");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbWxAplia,
				"switch_wx_alia_combine");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbPrintCheckoutOrder,
				"switch_print_checkout_order");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbHybridPay,
				"switch_hybrid_pay");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbRePrintAuthority,
				"switch_reprint_authority");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbPadOrder,
				"switch_limit_order");

		// Only getIsCustomStore() == 1 enables the pad-order toggle. Any other value, such as 0 or
		// 2, disables it while still restoring its stored state above.
		tbPadOrder.setDisable(CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsCustomStore() == 1 ? false : true);

		// Applies the union POS rule to the whole fast-money group: its separator, title, tips and
		// button.
		setVisible(stFM, lbFMTitle, lbFMTips, btnFastMoney);

		// Uses the local variant because the check-shortcut button's visibility must follow the
		// stored value.
		switchButtonReapeatDefaultFalseShortcut(tbShortcutKey,
				"switch_shortcut_key");
	}

	/**
	 * 开启关闭开关
	 */
	public void switchButtonReapeatDefaultFalseShortcut(ToggleButton switchButton,
			String key) {
		// A missing key counts as off. Both branches set the selection, the open/close text and
		// the check button's visibility together, so the three never disagree after a restore.
		if(CateXmlConfig.getUserConfig().getBoolean(key, false)) {
			btnCheckShortcutKey.setVisible(true);
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		}else {
			btnCheckShortcutKey.setVisible(false);
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}
	
	@Override
	protected void onControl() {
		restaurantWorker.switchButtonListener(tbPrintCustomerOrder,
				"switch_print_customer_order", false, null);
		restaurantWorker.switchButtonListener(tbPrintKitchenOrder,
				"switch_print_kitchen_order", false, null);
		restaurantWorker.switchButtonListener(tbPrintSplitOrder,
				"switch_print_split_order", false, null);
		restaurantWorker.switchButtonListener(tbClearTable,
				"switch_clear_table", false, null);
		restaurantWorker.switchButtonListener(tbCheckoutOpenCashBox,
				"switch_checkout_open_cash_box", false, null);
		restaurantWorker.switchButtonListener(tbChoosePrinter,
				"switch_choose_printer", true, null);
		restaurantWorker.switchButtonListener(tbWaWaMachineQR,
				"switch_wawa_machine_qr_code", false, null);
		restaurantWorker.switchButtonListener(tbUnionPay, 
				"switch_union_pay", true, null);
		restaurantWorker.switchButtonListener(tbWxAplia,
				"switch_wx_alia_combine", false, null);
		restaurantWorker.switchButtonListener(tbPrintCheckoutOrder,
				"switch_print_checkout_order", false, null);
		restaurantWorker.switchButtonListener(tbHybridPay,
				"switch_hybrid_pay", true, null);
		restaurantWorker.switchButtonListener(tbRePrintAuthority,
				"switch_reprint_authority", false, null);
		restaurantWorker.switchButtonListener(tbPadOrder,
				"switch_limit_order", true, null);

		// Passes false and null, so the sync branch in switchButtonListenerShortcut is never taken
		// for this toggle.
		switchButtonListenerShortcut(tbShortcutKey,
				"switch_shortcut_key", false, null);

		btnFastMoney.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneySettingController.PANE_NAME).show();
			}
		});

		// Re-runs setVisible on every union pay change. setVisible reads isUnionPos, not the
		// toggle's own value, so the section only changes if that flag has changed.
		tbUnionPay.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				setVisible(stFM, lbFMTitle, lbFMTips, btnFastMoney);
			}
		});

	}

	/**
	 * 检查快捷键
	 */
	@FXML
	public void checkShortcut(){
		// Bound from the FXML layout and reached through the check-shortcut button, which is
		// visible only while the shortcut switch is on.
		CateDialogHelper.getInstance().loadDialogDataUrl(CheckShortcutController.PANE_NAME).show();
	}

	/**
	 * Mirrors the RestaurantWorker listener contract: it saves the key and, when isSync2Client is
	 * true, sends a sync message. It also toggles the check-shortcut button alongside the text.
	 */
	private void switchButtonListenerShortcut(ToggleButton switchButton, String key,
											   final boolean isSync2Client,final String message) {
		switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
				if(isSelected.booleanValue()) {
					btnCheckShortcutKey.setVisible(true);
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
					CateXmlConfig.getUserConfig().setValue(key, Boolean.valueOf(true));
				}else {
					btnCheckShortcutKey.setVisible(false);
					switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
					CateXmlConfig.getUserConfig().setValue(key, Boolean.valueOf(false));
				}
				// Saved on every change, so each click writes the config file immediately.
				CateXmlConfig.getUserConfig().saveConfig();
				if(isSync2Client) {
					// The open or close text is concatenated with "%s" and then formatted with
					// message. For example, message "X" yields the open text followed by "X", and
					// a null message yields the text followed by "null".
					CateAppManager.getInstance().getRestaurantWorker().syncSwitch(
							isSelected.booleanValue() ? 
									String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open")+"%s", message)
									: String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close")+"%s", message));
				}
			}
		});
	};
	/**
	 * Managed is set together with visible. With isUnionPos false, the hidden controls take no
	 * layout space and leave no gap.
	 */
	private void setVisible(Control ... controls) {
		for(Control control: controls) {
			control.setManaged(CateSerializableManager.getInstance().isUnionPos());
			control.setVisible(CateSerializableManager.getInstance().isUnionPos());
		}
	}






}
