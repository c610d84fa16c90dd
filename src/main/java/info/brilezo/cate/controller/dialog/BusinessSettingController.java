/*
 * Edits five print-module switches held in the user config through checkboxes. onStartRepeat loads
 * each stored flag into its checkbox, and sure writes them all back, saves the config and closes.
 * cancel closes without writing, so unsaved ticks are lost. Enter confirms and Escape cancels.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class BusinessSettingController extends BrilezoDialogController {
	
	public static String PANE_NAME = "dialog/business_setting";
	
	// 下班默认打开
	private String offdutyDefaultOpen;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	private BrilezoDialog BrilezoDialog;

	@FXML
	private CheckBox checkBoxAll;
	@FXML
	private CheckBox checkBoxEatIn;
	@FXML
	private CheckBox checkBoxTakeOut;
	@FXML
	private CheckBox checkBoxTakeSelf;
	@FXML
	private CheckBox checkBoxSubscribe;

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		this.BrilezoDialog = dialog;

		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.getScene().setOnKeyPressed(new EventHandler<KeyEvent>() {
				@Override
				public void handle(KeyEvent event) {
					if (event.getCode() == KeyCode.ENTER) {
						sure();
					}
					if (event.getCode() == KeyCode.ESCAPE) {
						cancel();
					}
				}
			});
		}
	}

	@Override
	protected void onCreate() {
		// Only a starting state: onStartRepeat sets checkBoxAll again from the stored value
		// whenever it runs.
		checkBoxAll.setSelected(true);
	}

	@Override
	protected void onControl() {
	}

	@Override
	protected void onStartRepeat() {
		getSwitchStatus(checkBoxAll, "switch_print_module_subbranch");
		getSwitchStatus(checkBoxEatIn, "switch_print_module_eat");
		getSwitchStatus(checkBoxTakeOut, "switch_print_module_take_out");
		getSwitchStatus(checkBoxTakeSelf, "switch_print_module_self_take");
		getSwitchStatus(checkBoxSubscribe, "switch_print_module_book");
	}

	@FXML
	public void sure() {
		// Each checkbox is paired with the same key that onStartRepeat reads, so the two lists of
		// keys must match.
		setSwitchStatus(checkBoxAll, "switch_print_module_subbranch");
		setSwitchStatus(checkBoxEatIn, "switch_print_module_eat");
		setSwitchStatus(checkBoxTakeOut, "switch_print_module_take_out");
		setSwitchStatus(checkBoxTakeSelf, "switch_print_module_self_take");
		setSwitchStatus(checkBoxSubscribe, "switch_print_module_book");
		// 记录状态
		if (offdutyDefaultOpen != null) {
			// Reached only when offdutyDefaultOpen is non-null; otherwise the stored value for
			// this key is left unchanged.
			CateXmlConfig.getUserConfig().setValue("radio_offduty_default_open", offdutyDefaultOpen);
		}
		CateXmlConfig.getUserConfig().saveConfig();
		BrilezoDialog.close();
	}

	@FXML
	public void cancel() {
		if (this.BrilezoDialog != null) {
			this.BrilezoDialog.close();
		}
	}

	private void setSwitchStatus(CheckBox checkBox, String switchName) {
		CateXmlConfig.getUserConfig().setValue(switchName, checkBox.isSelected());
	}

	/**
	 * A missing key falls back to true only for switch_print_module_subbranch and to false for any
	 * other key. On a fresh config, only checkBoxAll starts ticked.
	 */
	private void getSwitchStatus(CheckBox value, String switchName) {
		if (switchName.equals("switch_print_module_subbranch")) {
			value.setSelected(CateXmlConfig.getUserConfig().getBoolean(switchName, true));
		} else {
			value.setSelected(CateXmlConfig.getUserConfig().getBoolean(switchName, false));
		}
	}

}
