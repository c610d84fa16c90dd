/*
 * Shows the self-pickup settings screen: five toggle buttons, each bound to a boolean key in the
 * user XML config. Each time the screen is shown, the toggles are set from the stored values and
 * labelled open or closed. Once the controls are set up, each toggle saves its new value as soon
 * as it is switched. The voice toggle also updates the application's print voice flag.
 */
package info.brilezo.cate.controller.setting;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;

public class SelftakeSettingController extends BrilezoController {

	public static String PANE_NAME = "setting/selftake_setting_pane";    //自取设置界面布局
	
	@FXML
	ToggleButton tbVoice;
	@FXML
	ToggleButton tbCashOrder;
	@FXML
	ToggleButton tbMemberOrder;
	@FXML
	ToggleButton tbAliPayOrder;
	@FXML
	ToggleButton tbWeChatOrder;
	
	@Override
	protected void onCreate() {
		super.onCreate();
	}
	
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Voice and the WeChat, Alipay and member-card order options default to on when the key is
		// absent; cash orders default to off.
		switchButtonReapeatDefaultTrue(tbVoice, "switch_selftake_voice");//语音提醒
		
		switchButtonReapeatDefaultTrue(tbWeChatOrder, "switch_selftake_order_wechat");//微信
		switchButtonReapeatDefaultTrue(tbAliPayOrder, "switch_selftake_order_aliPay");//支付宝
		switchButtonReapeatDefaultTrue(tbMemberOrder, "switch_selftake_order_member");//会员卡
		switchButtonReapeatDefaultFalse(tbCashOrder, "switch_selftake_order_cash");//现金
		
	}

	
	@Override
	protected void onControl() {
		super.onControl();
		// All five listeners pass false and null, so no switch message is synced to clients from
		// this screen.
		switchButtonListener(tbVoice, "switch_selftake_voice",false ,null);
		
		switchButtonListener(tbWeChatOrder, "switch_selftake_order_wechat",false ,null);
		switchButtonListener(tbAliPayOrder, "switch_selftake_order_aliPay",false ,null);
		switchButtonListener(tbMemberOrder, "switch_selftake_order_member",false ,null);
		switchButtonListener(tbCashOrder, "switch_selftake_order_cash",false ,null);
	}
	
	private void switchButtonListener(final ToggleButton switchButton, final String key, final boolean isSync2Client, final String message) {
		switchButton.selectedProperty().addListener(new ChangeListener<Boolean>() {
					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean isSelected) {
						// Only the voice toggle also pushes its state to CateAppManager.
						if (switchButton == tbVoice) {
							CateAppManager.getInstance().setUsePrintVoice(isSelected);
						}
						if (isSelected) {
							switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
							CateXmlConfig.getUserConfig().setValue(key, true);
						} else {
							switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
							CateXmlConfig.getUserConfig().setValue(key, false);
						}
						// The config is saved after every toggle, so each change is kept at once.
						CateXmlConfig.getUserConfig().saveConfig();
						if (isSync2Client) {	//需要时同步开关状态到客户端
							// When syncing, the message is appended to the localized open or close
							// label.
							CateAppManager.getInstance().getRestaurantWorker().syncSwitch(isSelected ? 
									String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open") + "%s", message) :	//开启
										String.format(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close") + "%s", message));	//关闭
						}
					}
				});
	}
	
	/**--初始化ToggleButton的显示内容,默认false*/
	private void switchButtonReapeatDefaultFalse(ToggleButton switchButton, String key){
		// If a listener is already attached, changing the selection here fires it, which writes
		// the same value back and saves the config.
		if (CateXmlConfig.getUserConfig().getBoolean(key, false)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		}else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}
	/**--初始化ToggleButton的显示内容,默认true*/
	private void switchButtonReapeatDefaultTrue(ToggleButton switchButton, String key){
		// Same as the default-false variant, but with true as the fallback when the key is
		// missing.
		if (CateXmlConfig.getUserConfig().getBoolean(key, true)) {
			switchButton.setSelected(true);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_open"));
		}else {
			switchButton.setSelected(false);
			switchButton.setText(CateAppManager.getInstance().getResourceBundle().getString("tb_switch_close"));
		}
	}
	
	@FXML
	public void onBack() {
		CateAppManager.getInstance().go2MainPane(); //返回主页面
	}
	
}
