/*
 * Backs the takeout settings pane: four toggles, each stored under a user config key through the
 * shared RestaurantWorker. onCreate fetches the worker, onStartRepeat sets each toggle from its
 * key, and onControl attaches a listener for the same key.
 */
package info.brilezo.cate.controller.setting.pane;

import info.brilezo.cate.core.RestaurantWorker;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.javafx.core.BrilezoController;

import javafx.fxml.FXML;
import javafx.scene.control.ToggleButton;

public class TakeoutSettingPaneView1Controller extends BrilezoController {
	public static String PANE_NAME = "setting/pane/takeout_setting_pane_view1";

	@FXML
	private ToggleButton tbAutoReceiveTakeout;
	@FXML
	private ToggleButton tbAutoFinishTakeout;
	@FXML
	private ToggleButton tbNotPrintTakeout;
	@FXML
	private ToggleButton tbWeachatDialog;

	private RestaurantWorker restaurantWorker;

	@Override
	protected void onCreate() {
		restaurantWorker = CateAppManager.getInstance().getRestaurantWorker();
	}

	@Override
	protected void onStartRepeat() {
		// All four toggles default to off when their key is unset.
		restaurantWorker.switchButtonReapeatDefaultFalse(tbAutoReceiveTakeout, "switch_auto_receive_takeout");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbNotPrintTakeout, "switch_not_print_takeout");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbAutoFinishTakeout, "switch_auto_finish_takeout");
		restaurantWorker.switchButtonReapeatDefaultFalse(tbWeachatDialog, "switch_takeout_weachat_dialog");
	}

	@Override
	protected void onControl() {
		// The keys here must match those in onStartRepeat, or a toggle would show one setting and
		// save another; the calls come in a different order from onStartRepeat.
		restaurantWorker.switchButtonListener(tbAutoReceiveTakeout, "switch_auto_receive_takeout", false, null);
		restaurantWorker.switchButtonListener(tbAutoFinishTakeout, "switch_auto_finish_takeout", false, null);
		restaurantWorker.switchButtonListener(tbNotPrintTakeout, "switch_not_print_takeout", false, null);
		restaurantWorker.switchButtonListener(tbWeachatDialog, "switch_takeout_weachat_dialog", false, null);
	}

}
