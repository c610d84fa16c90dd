/*
 * Backs the self-take settings pane: five toggles, each stored under its own user config key
 * through the shared RestaurantWorker. onCreate fetches the worker, onStartRepeat sets each toggle
 * from its key, and onControl attaches the listener for that same key. The key strings in both
 * methods must therefore match.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;

public class SelftakeSettingPaneView1Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/selftake_setting_pane_view1";

	@FXML
	private ToggleButton tbVoice;
	@FXML
	private ToggleButton tbWeChatOrder;
	@FXML
	private ToggleButton tbAliPayOrder;
	@FXML
	private ToggleButton tbMemberOrder;
	@FXML
	private ToggleButton tbCashOrder;

	private RestaurantWorker restaurantWorker;

	@Override
	protected void onCreate() {
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
	}

	@Override
	protected void onStartRepeat() {
		// When their keys are unset, voice, WeChat, Alipay and member orders default to on, and
		// cash orders default to off.
		restaurantWorker.switchButtonReapeatDefaultTrue(tbVoice, "switch_selftake_voice");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbWeChatOrder, "switch_selftake_order_wechat");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbAliPayOrder, "switch_selftake_order_aliPay");
		restaurantWorker.switchButtonReapeatDefaultTrue(tbMemberOrder, "switch_selftake_order_member");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbCashOrder, "switch_selftake_order_cash");
	}

	@Override
	protected void onControl() {
		// All five toggles pass false as the third argument, so none of them takes the true case
		// used for two toggles on the fast-food pane.
		restaurantWorker.switchButtonListener(tbVoice, "switch_selftake_voice", false, null);
		restaurantWorker.switchButtonListener(tbWeChatOrder, "switch_selftake_order_wechat", false, null);
		restaurantWorker.switchButtonListener(tbAliPayOrder, "switch_selftake_order_aliPay", false, null);
		restaurantWorker.switchButtonListener(tbMemberOrder, "switch_selftake_order_member", false, null);
		restaurantWorker.switchButtonListener(tbCashOrder, "switch_selftake_order_cash", false, null);
	}

}
