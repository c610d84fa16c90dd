/*
 * Locks the app until the current staff member unlocks it, either with a password (entered by
 * keyboard or the on-screen keypad) or by swiping a card; a match returns to the main pane. The
 * login toggle swaps between the account and card panels. The listeners are built in onControl,
 * attached on each show in onStartRepeat, and removed just before go2MainPane on a successful
 * unlock. A password matches when the MD5 of the trimmed input plus getMD5Key equals the stored
 * pwd; a card matches when its code equals the staff member's card value.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.view.ImagePassTextFieldPane;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * 锁屏界面
 */
public class MainLockScreenController extends BrilezoController {

	public static final String PANE_NAME = "main/main_lock_screen";

	/*************    登录方式toggleButton  ***************/
	@FXML private ToggleButton tbLoginByAccount;
	@FXML private ToggleButton tbLoginByCard;
	private ToggleGroup loginGroup;
	/*************    登录方式toggleButton  ***************/

	/*************    手动选择及网络选择按钮  ***************/
	@FXML private Button buttonManualSelect;
	@FXML private Button buttonNetworkSelect;
	/*************    手动选择及网络选择按钮  ***************/

	/*************    账号密码输入框  ***************/
	@FXML private VBox vbLoginByAccount;
	@FXML private ImagePassTextFieldPane passTextField;
	/*************    账号密码输入框  ***************/

	/*************    刷卡输入框  ***************/
	@FXML private VBox vbLoginByCard;
	@FXML private TextField textFieldCode;
	/*************    刷卡输入框  ***************/

	/*************    键盘输入  ***************/
	@FXML private Button btnDel;
	@FXML private Button btnClear;
	private String keyboardValue = "";
	/*************    键盘输入  ***************/

	/*************    监听器  ***************/
	// 刷卡输入框监听器
	private ChangeListener<String> textFieldChangeListener;

	// 登录方式切换监听器
	private ChangeListener<Toggle> groupChangeListenner;
	/*************    监听器  ***************/
	
	/**
	 * 获取一个自定义的MD5加密key
	 * @return
	 */
	private String getMD5Key(){
		// Appended to the trimmed password before hashing; changing it makes every stored pwd stop
		// matching.
		return "#&%@##%%^^&@$#%@$#^%&";
	}

	@Override
	protected void onCreate() {
		loginGroup = new ToggleGroup();

		tbLoginByAccount.setToggleGroup(loginGroup);
		tbLoginByCard.setToggleGroup(loginGroup);
	}

	@Override
	protected void onControl() {
		super.onControl();

		// 回车键解锁监听
		passTextField.getTextField().setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if(event.getCode()== KeyCode.ENTER){
					unLockAction();
				}
			}
		});

		// 刷卡监听
		textFieldChangeListener = new ChangeListener<String>() {
			@Override
			public void changed(
					ObservableValue<? extends String> observable,
					String oldValue, final String newValue) {
				// Fires only at exactly 10 characters. A one-shot 1000 ms Timeline then calls
				// unLockByCard on the FX thread with the code captured here.
				if (!newValue.isEmpty() && newValue.length() == 10) {
					//延迟一秒进行操作
					new Timeline(new KeyFrame(Duration.millis(1000), e -> {
						unLockByCard(newValue);
					})).play();
				}
			}
		};

		// 登录方式切换监听
		groupChangeListenner = new ChangeListener<Toggle>() {

			@Override
			public void changed(
					ObservableValue<? extends Toggle> observable,
					Toggle oldValue, Toggle newValue) {
				// Null means the selected toggle was clicked off; reselecting oldValue keeps one
				// mode active. Switching to card mode clears the field, and the listener ignores
				// that empty value.
				if(newValue!=null){
					if (newValue == tbLoginByAccount) {
						// 账号密码界面显示
						vbLoginByAccount.setVisible(true);
						vbLoginByAccount.setManaged(true);
						// 刷卡界面隐藏
						vbLoginByCard.setVisible(false);
						vbLoginByCard.setManaged(false);
						// 手动选择按钮显示
						buttonManualSelect.setManaged(true);
						// 网络选择按钮隐藏
						buttonNetworkSelect.setManaged(false);
						buttonManualSelect.setVisible(true);
						buttonNetworkSelect.setVisible(false);

						// 聚焦
						passTextField.requestFocus();
					}else{
						// 账号密码界面隐藏
						vbLoginByAccount.setVisible(false);
						vbLoginByAccount.setManaged(false);
						// 刷卡界面显示
						vbLoginByCard.setVisible(true);
						vbLoginByCard.setManaged(true);
						// 手动选择按钮隐藏
						buttonManualSelect.setManaged(false);
						// 网络选择按钮显示
						buttonNetworkSelect.setManaged(true);
						buttonManualSelect.setVisible(false);
						buttonNetworkSelect.setVisible(true);

						// 清空输入框
						textFieldCode.setText("");
						textFieldCode.requestFocus();
					}
				}else{
					oldValue.setSelected(true);
				}
			}
		};

	}
	
	@Override
	protected void onStartRepeat() {
		
		// Attached on every show and removed only on a successful unlock.
		loginGroup.selectedToggleProperty().addListener(groupChangeListenner);
		textFieldCode.textProperty().addListener(textFieldChangeListener);

		// If the account toggle is already selected, no change event fires and the panels stay as
		// they were.
		tbLoginByAccount.setSelected(true);
		passTextField.getTextField().requestFocus();
	}

	/**
	 * 刷卡解锁
	 * @param cardCode 卡号
	 */
	public void unLockByCard(String cardCode) {
		// On a mismatch the field is cleared, and the listener ignores that empty text, so a new
		// 10-character swipe is needed.
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getCard().equals(cardCode)) {
			textFieldCode.textProperty().removeListener(textFieldChangeListener);
			loginGroup.selectedToggleProperty().removeListener(groupChangeListenner);
			// 进入主菜单界面
			CateAppManager.getInstance().go2MainPane();
		} else {
			//清空输入框
			textFieldCode.clear();
			textFieldCode.requestFocus();
			CateDialogHelper.getInstance().showToastDialog("请使用当班员工卡", 1);
		}
	}

	/**
	 * 进行账号密码解锁
	 */
	protected void unLockAction(){
		// Hash of the trimmed input plus the fixed key, compared with the stored pwd.
		String passwordMd5 = BrilezoUtilsMD5.getMD5Code((passTextField.getTextField().getText().trim() + getMD5Key()));
		if(passwordMd5.equals(CateSerializableManager.getInstance().getCurStaffAccountData().getPwd())){
			textFieldCode.textProperty().removeListener(textFieldChangeListener);
			loginGroup.selectedToggleProperty().removeListener(groupChangeListenner);
			// 进入主菜单界面
			CateAppManager.getInstance().go2MainPane();
		}else{
			CateDialogHelper.getInstance().showErrorDialog(CateAppManager.getInstance().getResourceBundle()
					.getString("dialog_pwd_error"), null);
		}

		// Cleared after both a success and a failure.
		passTextField.getTextField().setText("");
	}

	@FXML public void onClick(ActionEvent btn){
		// Starts from the field's current trimmed text. Example: "12" plus key "3" gives "123";
		// btnDel then gives "12"; btnClear gives "".
		keyboardValue = passTextField.getTextField().getText().trim();
		Button button = (Button)btn.getSource();
		StringBuilder sb = new StringBuilder(keyboardValue);
		if(button == btnDel){
			if(keyboardValue.length() > 0){
				keyboardValue = keyboardValue.substring(0, keyboardValue.length() - 1);
			}
		}else if(button == btnClear){
			keyboardValue = "";
		}else{
			keyboardValue = sb.append(((Button)btn.getSource()).getText()).toString();
		}
		passTextField.getTextField().setText(keyboardValue.trim());
		passTextField.getTextField().requestFocus();
		// Puts the caret at the end so that typed keys continue after the keypad input.
		passTextField.getTextField().selectEnd();
	}

	/**
	 * Same check as pressing Enter in the password field.
	 */
	@FXML public void go2login(){
		unLockAction();
	}
}
