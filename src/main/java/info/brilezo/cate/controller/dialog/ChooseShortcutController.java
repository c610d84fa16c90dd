/*
 * Lets the user bind a shortcut key to one of a fixed set of actions and saves the binding in the
 * user config. setData must run before onSave. It stores the key, shows it and lays out one radio
 * button per action in a five-column grid, preselecting the action the key already has or else the
 * first one. The config holds each binding in both directions, key to action and action to key.
 * onSave reads both directions to decide whether to report a repeat, write directly or ask before
 * moving a key. After any write it saves the config, calls onShow on the CheckShortcutController
 * instance and closes the dialog.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;

public class ChooseShortcutController extends BrilezoDialogController {
	public static String PANE_NAME = "dialog/choose_shortcut";

	private BrilezoDialog BrilezoDialog;

	private ResourceBundle rb;

	@FXML
	private Label lbKey;

	@FXML
	private GridPane gdChoose;

	private ToggleGroup group;

	/**
	 * The key being bound. It starts empty and is set by setData.
	 */
	private String curKey = "";

	@Override
	protected void onCreate() {
		super.onCreate();
		rb = CateAppManager.getInstance().getResourceBundle();
		group = new ToggleGroup();
	}

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@Override
	protected void onControl() {

	}

	@Override
	protected void onStartRepeat() {

	}

	@Override
	protected void onStart() {

	}

	@FXML
	public void onSave() {
		// 当前选择快捷方法
		String choiceAction = String.valueOf(group.getSelectedToggle().getUserData());
		// The user data is the action's resource key, which addNode sets.
		if (choiceAction.isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("选择异常", 2);
			return;
		}
		// 已经设置了相同的值(选中的快捷键)
		String allreadyCombineKey = CateXmlConfig.getUserConfig().getString(choiceAction, "");
		// 更新相同
		if (allreadyCombineKey.equals(curKey)
				&& CateXmlConfig.getUserConfig().getString(curKey, "").equals(choiceAction)) {
			CateDialogHelper.getInstance().showToastDialog(
					String.format("当前快捷键已经设置了【" + "%s" + "】", rb.getString(choiceAction)), 1);
			return;
		}
		// 已经设置了其它键
		if (!allreadyCombineKey.isEmpty()) {
			// 获取这款快捷键设置的方法
			String allreadyCombineAction = CateXmlConfig.getUserConfig().getString(allreadyCombineKey, "");
			// 弹窗判断是否覆盖
			if (allreadyCombineAction.isEmpty() || !allreadyCombineAction.equals(choiceAction)) {
				// 未设置
				CateXmlConfig.getUserConfig().setValue(curKey, choiceAction);
				// Reached when the key held by the action does not map back to it, so no
				// confirmation is asked. curKey is bound to the action both ways, and the entry of
				// the key found earlier is left as it is.
				CateXmlConfig.getUserConfig().setValue(choiceAction, curKey);
				CateXmlConfig.getUserConfig().saveConfig();
				BrilezoController.getController(CheckShortcutController.class).onShow();
				// 关闭弹窗
				onClose();
			} else {
				// Example: binding F2 to an action already held by F3, with F3 mapping back to it,
				// asks first. On OK, F3 is set to empty, F2 maps to the action and the action maps
				// to F2. Cancelling leaves the config and the dialog unchanged.
				CateDialogHelper.getInstance().showConfirmDialog(
						String.format("【" + "%s" + "】已经设置了快捷键【" + "%s" + "】，是否覆盖为【" + "%s" + "】?",
								rb.getString(choiceAction), allreadyCombineKey, curKey),
						new Consumer<ButtonType>() {

							@Override
							public void accept(ButtonType buttonType) {
								if (buttonType == ButtonType.OK) {
									// 删除覆盖快捷键
									CateXmlConfig.getUserConfig().setValue(allreadyCombineKey, "");
									CateXmlConfig.getUserConfig().setValue(curKey, choiceAction);
									CateXmlConfig.getUserConfig().setValue(choiceAction, curKey);
									CateXmlConfig.getUserConfig().saveConfig();
									BrilezoController.getController(CheckShortcutController.class).onShow();
									// 关闭弹窗
									onClose();
								}
							}
						});
			}
		} else {
			// 直接设置
			CateXmlConfig.getUserConfig().setValue(curKey, choiceAction);
			// When the action has no key yet, both directions are written without a prompt.
			CateXmlConfig.getUserConfig().setValue(choiceAction, curKey);
			CateXmlConfig.getUserConfig().saveConfig();
			BrilezoController.getController(CheckShortcutController.class).onShow();
			// 关闭弹窗
			onClose();
		}
	}

	@FXML
	public void onClose() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public void setData(String key) {
		curKey = key;
		// 设置当前快捷键
		lbKey.setText(String.format("当前快捷键：【" + "%s" + "】", curKey));
		// 清空已有选项
		if (gdChoose.getChildren().size() > 0) {
			// remove(0, size) drops every child, so repeated calls do not stack buttons in the
			// grid.
			gdChoose.getChildren().remove(0, gdChoose.getChildren().size());
		}
		// The action already bound to curKey, or empty when there is none. addNode compares each
		// action with it to preselect the matching button.
		String curAction = CateXmlConfig.getUserConfig().getString(curKey, "");
		// Thirty actions in five columns and six rows. The first button is kept so it can be
		// preselected when the key has no action.
		RadioButton firsRadioButton = addNode(curAction, "shortcut_key_order", 0, 0);
		addNode(curAction, "shortcut_key_tk_module", 1, 0);
		addNode(curAction, "shortcut_key_self_module", 2, 0);
		addNode(curAction, "shortcut_key_go_member", 3, 0);
		addNode(curAction, "shortcut_key_go_product_manage", 4, 0);

		addNode(curAction, "shortcut_key_go_eat", 0, 1);
		addNode(curAction, "shortcut_key_temp_dish", 1, 1);
		addNode(curAction, "shortcut_key_dish_coupon", 2, 1);
		addNode(curAction, "shortcut_key_dish_discount", 3, 1);
		addNode(curAction, "shortcut_key_go_home", 4, 1);

		addNode(curAction, "shortcut_key_go_shift", 0, 2);
		addNode(curAction, "shortcut_key_go_lock", 1, 2);
		addNode(curAction, "shortcut_key_hide", 2, 2);
		addNode(curAction, "shortcut_key_return", 3, 2);
		addNode(curAction, "shortcut_key_end_zero", 4, 2);

		addNode(curAction, "shortcut_key_go_method", 0, 3);
		addNode(curAction, "shortcut_key_checkout_discout_coupon", 1, 3);
		addNode(curAction, "shortcut_key_pre_checkout", 2, 3);
		addNode(curAction, "shortcut_key_go_queue", 3, 3);
		addNode(curAction, "shortcut_key_mix_pay", 4, 3);

		addNode(curAction, "shortcut_key_go_book", 0, 4);
		addNode(curAction, "shortcut_key_whole_pay", 1, 4);
		addNode(curAction, "shortcut_key_credit", 2, 4);
		addNode(curAction, "shortcut_key_ge_checkout", 3, 4);
		addNode(curAction, "shortcut_key_full_screen", 4, 4);

		addNode(curAction, "shortcut_key_go_market", 0, 5);
		addNode(curAction, "shortcut_key_dish_gift", 1, 5);
		addNode(curAction, "shortcut_key_dish_delete", 2, 5);
		addNode(curAction, "shortcut_key_open_cash_box", 3, 5);
		addNode(curAction, "shortcut_key_checkout", 4, 5);
		// 默认选择第一个
		if (curAction.isEmpty()) {
			firsRadioButton.setSelected(true);
		}

	}

	/**
	 * Creates a radio button labelled from the resource bundle, with the action key as user data
	 * so onSave can read it back. It joins the shared group and is placed at the given column and
	 * row. It is selected only when curAction equals this action.
	 */
	private RadioButton addNode(String curAction, String defaultChoiceAction, int columnIndex, int rowIndex) {
		RadioButton rbtn = new RadioButton(rb.getString(defaultChoiceAction));
		rbtn.setUserData(defaultChoiceAction);
		rbtn.setToggleGroup(group);
		// 判断是否当前快捷键值
		if (!curAction.isEmpty() && curAction.equals(defaultChoiceAction)) {
			rbtn.setSelected(true);
		}
		gdChoose.add(rbtn, columnIndex, rowIndex);
		return rbtn;
	}
}
