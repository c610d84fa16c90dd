/*
 * Shows and edits the shortcut assignments for the function keys, Home, a set of letter keys and
 * the keypad add and divide keys. Each start runs initKey for every key: it stores the key name on
 * its button, reads the user config and the default action for that key, colors the label normal
 * or blue, and prints the key with its localized action name. Edit mode flips the visibility of
 * all key buttons; clicking one opens the shortcut choice dialog for that key. Reset asks for
 * confirmation, then blanks every key's config entries, saves and redraws. Closing in edit mode
 * leaves edit mode first.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;

public class CheckShortcutController extends BrilezoDialogController {

	/** 界面路径 */
	public static String PANE_NAME = "dialog/check_shortcut";

	// 对话框
	private BrilezoDialog BrilezoDialog;

	/**
	 * The bundle turns a stored action name into display text; cateSM supplies the default action
	 * for a key.
	 */
	private ResourceBundle rb;
	private CateSerializableManager cateSM;

	@FXML
	private Label lbF1, lbF2, lbF3, lbF4, lbF5, lbF6, lbF7, lbF8, lbF9, lbF10,
			lbF11, lbF12, lbHome;
	@FXML
	private Button btnF1, btnF2, btnF3, btnF4, btnF5, btnF6, btnF7, btnF8,
			btnF9, btnF10, btnF11, btnF12, btnHome;
	@FXML
	private Label lbA, lbB, lbC, lbD, lbE, lbF, lbG, lbH, lbI, lbJ, lbK, lbL,
			lbM, lbN, lbO, lbP, lbQ, lbR, lbS, lbT, lbU, lbW, lbX;
	@FXML
	private Label lbPLUS, lbDELETE;
	@FXML
	private Button btnA, btnB, btnC, btnD, btnE, btnF, btnG, btnH, btnI, btnJ,
			btnK, btnL, btnM, btnN, btnO, btnP, btnQ, btnR, btnS, btnT, btnU,
			btnW, btnX;
	@FXML
	private Button btnPlus, btnDelete;
	@FXML
	private Button btnEdit;

	@Override
	protected void onCreate() {
		super.onCreate();
		// Both are fetched once here, and initKey uses them, so onCreate has to run before
		// onStartRepeat.
		rb = CateAppManager.getInstance().getResourceBundle();
		cateSM = CateSerializableManager.getInstance();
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
		// 按键功能绑定
		addBtnListener(btnF1);
		addBtnListener(btnF2);
		addBtnListener(btnF3);
		addBtnListener(btnF4);
		addBtnListener(btnF5);
		addBtnListener(btnF6);
		addBtnListener(btnF7);
		addBtnListener(btnF8);
		addBtnListener(btnF9);
		addBtnListener(btnF10);
		addBtnListener(btnF11);
		addBtnListener(btnF12);
		addBtnListener(btnHome);
		addBtnListener(btnA);
		addBtnListener(btnB);
		addBtnListener(btnC);
		addBtnListener(btnD);
		addBtnListener(btnE);
		addBtnListener(btnF);
		addBtnListener(btnG);
		addBtnListener(btnH);
		addBtnListener(btnJ);
		addBtnListener(btnK);
		addBtnListener(btnL);
		addBtnListener(btnM);
		addBtnListener(btnN);
		addBtnListener(btnO);
		addBtnListener(btnP);
		addBtnListener(btnQ);
		addBtnListener(btnR);
		addBtnListener(btnS);
		addBtnListener(btnT);
		addBtnListener(btnU);
		addBtnListener(btnW);
		addBtnListener(btnX);
		addBtnListener(btnPlus);
		addBtnListener(btnDelete);

	}

	/**
	 * The key comes from the button's user data, which initKey sets, so a click before the first
	 * start would pass the text "null". The choice dialog is shown first and only then given the
	 * key.
	 */
	private void addBtnListener(final Button btn) {
		btn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				String key = String.valueOf(btn.getUserData());
				CateDialogHelper.getInstance()
						.loadDialogDataUrl(ChooseShortcutController.PANE_NAME)
						.show();
				BrilezoController.getController(ChooseShortcutController.class)
						.setData(key);
			}
		});
	}

	@Override
	protected void onStartRepeat() {
		// Runs on every start and again after a reset, so labels always reflect the current
		// config.
		initKey(btnF1, lbF1, KeyCode.F1.toString());
		initKey(btnF2, lbF2, KeyCode.F2.toString());
		initKey(btnF3, lbF3, KeyCode.F3.toString());
		initKey(btnF4, lbF4, KeyCode.F4.toString());
		initKey(btnF5, lbF5, KeyCode.F5.toString());
		initKey(btnF6, lbF6, KeyCode.F6.toString());
		initKey(btnF7, lbF7, KeyCode.F7.toString());
		initKey(btnF8, lbF8, KeyCode.F8.toString());
		initKey(btnF9, lbF9, KeyCode.F9.toString());
		initKey(btnF10, lbF10, KeyCode.F10.toString());
		initKey(btnF11, lbF11, KeyCode.F11.toString());
		initKey(btnF12, lbF12, KeyCode.F12.toString());
		initKey(btnHome, lbHome, KeyCode.HOME.toString());
		initKey(btnA, lbA, KeyCode.A.toString());
		initKey(btnB, lbB, KeyCode.B.toString());
		initKey(btnC, lbC, KeyCode.C.toString());
		initKey(btnD, lbD, KeyCode.D.toString());
		initKey(btnE, lbE, KeyCode.E.toString());
		initKey(btnF, lbF, KeyCode.F.toString());
		initKey(btnG, lbG, KeyCode.G.toString());
		initKey(btnH, lbH, KeyCode.H.toString());
		initKey(btnJ, lbJ, KeyCode.J.toString());
		initKey(btnK, lbK, KeyCode.K.toString());
		initKey(btnL, lbL, KeyCode.L.toString());
		initKey(btnM, lbM, KeyCode.M.toString());
		initKey(btnN, lbN, KeyCode.N.toString());
		initKey(btnO, lbO, KeyCode.O.toString());
		initKey(btnP, lbP, KeyCode.P.toString());
		initKey(btnQ, lbQ, KeyCode.Q.toString());
		initKey(btnR, lbR, KeyCode.R.toString());
		initKey(btnS, lbS, KeyCode.S.toString());
		initKey(btnT, lbT, KeyCode.T.toString());
		initKey(btnU, lbU, KeyCode.U.toString());
		initKey(btnW, lbW, KeyCode.W.toString());
		initKey(btnX, lbX, KeyCode.X.toString());
		// The keypad ADD and DIVIDE key code names serve as the config keys; the labels show them
		// as + and /.
		initKey(btnPlus, lbPLUS, KeyCode.ADD.toString());
		initKey(btnDelete, lbDELETE, KeyCode.DIVIDE.toString());
	}

	/**
	 * 重置快捷键
	 * 
	 * @param key 快捷键
	 */
	private void resetKey(String key) {
		// The config holds two kinds of entries, key name to action and default action name to key
		// name; both entries for this key are blanked.
		CateXmlConfig.getUserConfig().setValue(key, "");
		String defaultKeyAction = cateSM.findDefaultActionByShortcutKey(key);
		// An empty result means the key has no default action, so only its own entry is blanked.
		if (!defaultKeyAction.isEmpty()) {
			CateXmlConfig.getUserConfig().setValue(defaultKeyAction, "");
		}
	}

	/**
	 * Three cases. With no default action, the label is blue only if the user bound an action.
	 * With a default action whose own entry is empty, the key's entry falls back to that default;
	 * for F1 with default action D and no F1 entry, keyAction is D and the label is normal, and
	 * any other bound action turns it blue. With a non-empty default entry, the label is blue only
	 * if that entry names this key.
	 */
	private void initKey(Button btnKey, final Label lbKey, String key) {
		String defaultKeyAction = cateSM.findDefaultActionByShortcutKey(key);

		btnKey.setUserData(key);
		String keyAction = "";

		if (defaultKeyAction.isEmpty()) {
			keyAction = CateXmlConfig.getUserConfig().getString(key, "");
			if (keyAction.isEmpty()) {
				// Clearing first leaves exactly one of label-normal or label-blue, and also drops
				// the label's other style classes.
				lbKey.getStyleClass().clear();
				lbKey.getStyleClass().add("label-normal");
			} else {
				lbKey.getStyleClass().clear();
				lbKey.getStyleClass().add("label-blue");
			}
		} else {
			// 获得默认快捷键对应key
			String defaultKey = CateXmlConfig.getUserConfig().getString(
					defaultKeyAction, "");
			if (defaultKey.isEmpty()) {
				keyAction = CateXmlConfig.getUserConfig().getString(key,
						defaultKeyAction);
				if (keyAction.equals(defaultKeyAction)) {
					lbKey.getStyleClass().clear();
					lbKey.getStyleClass().add("label-normal");
				} else {
					lbKey.getStyleClass().clear();
					lbKey.getStyleClass().add("label-blue");
				}
			} else {
				keyAction = CateXmlConfig.getUserConfig().getString(key, "");
				if (defaultKey.equals(key)) {
					lbKey.getStyleClass().clear();
					lbKey.getStyleClass().add("label-blue");
				} else {
					lbKey.getStyleClass().clear();
					lbKey.getStyleClass().add("label-normal");
				}
			}
		}

		// Affects only the displayed text; the button already holds the key code name.
		if (lbKey == lbPLUS) {
			key = "+";
		}
		if (lbKey == lbDELETE) {
			key = "/";
		}

		// Shows "【key】:" alone when nothing is bound; a non-empty action must exist in the bundle,
		// or getString throws MissingResourceException.
		lbKey.setText(String.format("【%s】:%s", key, keyAction.isEmpty() ? ""
				: rb.getString(keyAction)));

	}

	@Override
	protected void onStart() {

	}

	/**
	 * Flips each button separately, then titles the edit button from btnDelete's new state, so all
	 * buttons are expected to share one visibility.
	 */
	@FXML
	public void onEdit() {
		goChange(btnF1);
		goChange(btnF2);
		goChange(btnF3);
		goChange(btnF4);
		goChange(btnF5);
		goChange(btnF6);
		goChange(btnF7);
		goChange(btnF8);
		goChange(btnF9);
		goChange(btnF10);
		goChange(btnF11);
		goChange(btnF12);
		goChange(btnHome);
		goChange(btnA);
		goChange(btnB);
		goChange(btnC);
		goChange(btnD);
		goChange(btnE);
		goChange(btnF);
		goChange(btnG);
		goChange(btnH);
		goChange(btnJ);
		goChange(btnK);
		goChange(btnL);
		goChange(btnM);
		goChange(btnN);
		goChange(btnO);
		goChange(btnP);
		goChange(btnQ);
		goChange(btnR);
		goChange(btnS);
		goChange(btnT);
		goChange(btnU);
		goChange(btnW);
		goChange(btnX);
		goChange(btnPlus);
		goChange(btnDelete);
		if (btnDelete.isVisible()) {
			btnEdit.setText("退出编辑");
		} else {
			btnEdit.setText("编辑快捷键");
		}
	}

	private void goChange(Button btn) {
		// Toggles, so two calls return the button to its starting state.
		btn.setVisible(btn.isVisible() ? false : true);
	}

	/**
	 * 恢复默认值
	 */
	@FXML
	public void onReset() {
		// Nothing is reset here; the clearing runs only from the confirm callback registered just
		// below.
		CateDialogHelper.getInstance()
				.loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME)
				.show();
		BrilezoController.getController(ShowAndConfirmInfoController.class)
				.showInfo("重置快捷键", "", "是否重置快捷键", "重置", "取消");
		BrilezoController.getController(ShowAndConfirmInfoController.class)
				.setNextActionListenner(
						new ShowAndConfirmInfoController.NextActionListenner() {
							@Override
							public void onConfirm() {
								// 重置F1-F12
								resetKey(KeyCode.F1.toString());
								resetKey(KeyCode.F2.toString());
								resetKey(KeyCode.F3.toString());
								resetKey(KeyCode.F4.toString());
								resetKey(KeyCode.F5.toString());
								resetKey(KeyCode.F6.toString());
								resetKey(KeyCode.F7.toString());
								resetKey(KeyCode.F8.toString());
								resetKey(KeyCode.F9.toString());
								resetKey(KeyCode.F10.toString());
								resetKey(KeyCode.F11.toString());
								resetKey(KeyCode.F12.toString());
								// 重置HOME
								resetKey(KeyCode.HOME.toString());
								// 重置字母键
								resetKey(KeyCode.A.toString());
								resetKey(KeyCode.B.toString());
								resetKey(KeyCode.C.toString());
								resetKey(KeyCode.D.toString());
								resetKey(KeyCode.E.toString());
								resetKey(KeyCode.F.toString());
								resetKey(KeyCode.G.toString());
								resetKey(KeyCode.H.toString());
								resetKey(KeyCode.J.toString());
								resetKey(KeyCode.K.toString());
								resetKey(KeyCode.L.toString());
								resetKey(KeyCode.M.toString());
								resetKey(KeyCode.N.toString());
								resetKey(KeyCode.O.toString());
								resetKey(KeyCode.P.toString());
								resetKey(KeyCode.Q.toString());
								resetKey(KeyCode.R.toString());
								resetKey(KeyCode.S.toString());
								resetKey(KeyCode.T.toString());
								resetKey(KeyCode.U.toString());
								resetKey(KeyCode.W.toString());
								resetKey(KeyCode.X.toString());
								// 重置+
								resetKey(KeyCode.ADD.toString());
								// 重置/
								resetKey(KeyCode.DIVIDE.toString());

								// One save after all keys are blanked, followed by a redraw so the
								// labels show the defaults again.
								CateXmlConfig.getUserConfig().saveConfig();
								onStartRepeat();
							}

							@Override
							public void onCancel() {

							}
						});

	}

	@FXML
	public void onClose() {
		if (BrilezoDialog != null) {
			// A visible btnDelete means edit mode is on; leaving it hides the key buttons so the
			// dialog reopens in view mode.
			if (btnDelete.isVisible()) {
				onEdit();
			}
			BrilezoDialog.close();
		}
	}
}
