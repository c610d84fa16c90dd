/*
 * Runs a staff verification dialog that checks either an account and password or a swiped staff
 * card, and on success closes itself and passes that staff member's permission list string to the
 * registered PermissionListener. onCreate groups the mode buttons and looks up the staff table.
 * onControl wires the mode switch, the card-text check and a staff-table observer. onStartRepeat
 * drops the cancel listener, reloads the accounts and resets to password mode. Callers must set
 * the confirm listener, and if they need one, a cancel listener after each show.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.table.StaffAccountTable;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.observer.BrilezoDataObserver;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

public class PermissionVerificationController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/permission_verification";

	private BrilezoDialog dialog;

	@FXML
	private PasswordField pwdField;

	@FXML
	private ComboBox<StaffAccountData> comboboxAccount;// 账号列表

	private StaffAccountTable staffAccountTable;

	@FXML
	private RadioButton rbAccountVerification, rbSwipingCardVerification;

	/**
	 * Links the two radio buttons so that selecting one deselects the other; the selection drives
	 * the mode listener in onControl.
	 */
	private ToggleGroup group;

	@FXML
	private Label labelSwipingCard;

	@FXML
	private TextField textFieldSwipingCard;

	@FXML
	private Label labelAccountTitle;

	// 权限界面监听
	private PermissionListener confirmListener;

	private ResourceBundle rb;

	/**
	 * Optional callback used only by onCancel; it is cleared on every start, so a listener from an
	 * earlier showing never fires.
	 */
	private PermissionCancelListener cancelListener;

	/** 员工数据集合 **/
	private ArrayList<StaffAccountData> staffAccountDatas;

	@Override
	public BrilezoDialog getBrilezoDialog() {

		return dialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {

		this.dialog = dialog;
	}

	@Override
	protected void onCreate() {

		rb = CateAppManager.getInstance().getResourceBundle();
		// 设置为互斥单选
		group = new ToggleGroup();

		rbAccountVerification.setToggleGroup(group);
		rbSwipingCardVerification.setToggleGroup(group);

		staffAccountTable = CateAppManager.getInstance().getCateTableManager()
				.getStaffAccountTable();

		staffAccountDatas = new ArrayList<StaffAccountData>();

	}

	/**
	 * 初始化员工数据
	 */
	private void initStaffData() {

		// Emptying both the list and the combo box first keeps a reload from leaving duplicates.
		staffAccountDatas.clear();
		comboboxAccount.getItems().clear();

		staffAccountDatas = staffAccountTable.getAllDataListNotDelete();

		staffAccountDatas.forEach(new Consumer<StaffAccountData>() {

			@Override
			public void accept(StaffAccountData t) {

				comboboxAccount.getItems().add(t);
			}
		});

		// With an empty staff table no account is selected.
		if (comboboxAccount.getItems().size() != 0) {

			// 默认选中第一个
			comboboxAccount.getSelectionModel().select(0);
		}
	}

	@Override
	protected void onControl() {

		// Switching modes resets the inputs. Account mode enables the password field. Card mode
		// disables it, clears the card field and label style and focuses the card field. A null
		// newValue is ignored.
		group.selectedToggleProperty().addListener(
				new ChangeListener<Toggle>() {

					@Override
					public void changed(
							ObservableValue<? extends Toggle> observable,
							Toggle oldValue, Toggle newValue) {

						if (newValue != null) {

							if (newValue == rbAccountVerification) {

								labelSwipingCard.setVisible(false);

								labelAccountTitle.setText(rb
										.getString("label_acount_"));

								pwdField.setText("");// 清空现有密码
								pwdField.setDisable(false);

								// In card mode the card radio button leaves the Tab order, so
								// focus stays on the card field.
								rbSwipingCardVerification
										.setFocusTraversable(true);

							} else {

								labelSwipingCard.setVisible(true);

								labelAccountTitle.setText(rb
										.getString("label_swiping_card"));

								pwdField.setText("");// 清空现有密码
								pwdField.setDisable(true);

								rbSwipingCardVerification
										.setFocusTraversable(false);

								textFieldSwipingCard.requestFocus();

								textFieldSwipingCard.setText("");

								labelSwipingCard.setText(rb
										.getString("label_swiping_card"));

								labelSwipingCard.getStyleClass().removeAll(
										"label-swiping-card-succeed");
							}
						}
					}
				});

		// 文本改变事件的监听--读卡成功与否
		textFieldSwipingCard.textProperty().addListener(
				new ChangeListener<String>() {

					@Override
					public void changed(
							ObservableValue<? extends String> observable,
							String oldValue, String newValue) {

						// A card read is complete only at exactly 10 characters; for example
						// "0012345678" is looked up and "00123" is not.
						if (newValue.length() == 10) {

							pwdField.setDisable(true);

							if (staffAccountTable
									.findStaffAccountByCard(newValue) != null) {

								labelSwipingCard.getStyleClass().add(
										"label-swiping-card-succeed");

								// 刷卡成功
								labelSwipingCard.setText("刷卡成功!");

							} else {

								labelSwipingCard.setText(rb
										.getString("tips_swip_failure_try_again"));

								// The clear runs later through Platform.runLater instead of inside
								// this text listener, and leaves an empty field for the next
								// swipe.
								Platform.runLater(new Runnable() {

									@Override
									public void run() {

										textFieldSwipingCard.setText("");
									}
								});
							}
						}
					}
				});

		// 添加员工数据变更监听
		BrilezoDataObservable<StaffAccountData> dataObservable = CateAppManager
				.getInstance().getCateTableManager().getStaffAccountTable()
				.getTableObservable();

		// Any staff-table add, update or delete reloads the combo box while the dialog is open.
		dataObservable.addObserver(new BrilezoDataObserver<StaffAccountData>() {

			// 数据更新
			@Override
			protected void dataUpdate(ArrayList<StaffAccountData> data) {

				initStaffData();
			}

			// 数据删除
			@Override
			protected void dataDelete(ArrayList<StaffAccountData> data) {

				initStaffData();
			}

			// 数据添加
			@Override
			protected void dataAdd(ArrayList<StaffAccountData> data) {

				initStaffData();
			}
		});

	}

	@Override
	protected void onStartRepeat() {
		// Set to null first, because a caller that sets the cancel listener before the dialog
		// starts would have it wiped here.
		cancelListener = null;// 每次显示由调用者重新设置

		initStaffData();

		rbAccountVerification.setSelected(true);
		pwdField.setText("");// 清空现有密码
		pwdField.requestFocus();
	}

	/*
	 * 取消
	 */
	@FXML
	public void onCancel() {

		if (dialog != null) {

			// The cancel listener runs before the close, and nothing happens at all if no dialog
			// is attached.
			if (cancelListener != null) {
				cancelListener.onCancel();
			}

			dialog.close();
		}
	}

	/*
	 * 确定
	 */
	@FXML
	public void onConfirm() {

		String username = comboboxAccount.getSelectionModel().getSelectedItem()
				.getAccount();
		String password = pwdField.getText().trim();
		String passwordMd5 = "";
		// Hashes the trimmed password plus getMD5Key's fixed suffix; the result must match
		// findPasswordByAccount's stored value exactly for the password check to pass.
		passwordMd5 = BrilezoUtilsMD5.getMD5Code(password + getMD5Key());

		if (rbAccountVerification.isSelected()) {

			if (password.isEmpty()) {

				CateDialogHelper.getInstance().showWaringDialog(

				CateAppManager.getInstance().getResourceBundle()
						.getString("dialog_pwd_not_null"));
				return;
			} else if (passwordMd5.contentEquals(staffAccountTable
					.findPasswordByAccount(username))) {

				dialog.close();

				// Unlike the checkout variant, only the staff record's permission list string is
				// passed on, not the record itself.
				confirmListener
						.onConfirm(staffAccountTable
								.findStaffpermissionListByAccount(username)
								.getPermissionList());

			} else {

				CateDialogHelper.getInstance().showErrorDialog(

				CateAppManager.getInstance().getResourceBundle()
						.getString("dialog_pwd_error"), null);

				pwdField.setText("");// 清空现有密码
			}

		} else {

			// Card mode checks only that the field is non-empty, then repeats the table lookup, so
			// a card removed after the swipe is refused at confirm time.
			if (!textFieldSwipingCard.getText().isEmpty()) {// 读卡后的核对处理

				// 存在
				if (staffAccountTable.findStaffAccountByCard(textFieldSwipingCard
						.getText()) != null) {

					dialog.close();

					// The card is looked up a second time to fetch the record whose permission
					// list goes to the listener.
					confirmListener
							.onConfirm(staffAccountTable
									.findStaffAccountByCard(textFieldSwipingCard
											.getText()).getPermissionList());

				} else {
					CateDialogHelper.getInstance().showToastDialog("不存在该员工卡",
							1);
				}
			} else {

				CateDialogHelper.getInstance().showToastDialog(
						rb.getString("tips_read_worker_card_first_please"), 1);

				textFieldSwipingCard.requestFocus();
			}
		}

	}

	/**
	 * Suffix appended before hashing; changing it breaks every comparison against the stored
	 * hashes.
	 */
	private String getMD5Key() {

		return "#&%@##%%^^&@$#%@$#^%&";
	}

	/**
	 * Must be set before the user confirms, since onConfirm calls it without checking for null.
	 */
	public void setConfirmListener(PermissionListener listener) {

		this.confirmListener = listener;
	}

	public void setCancelListener(PermissionCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Notified from onCancel just before the dialog closes.
	 */
	public interface PermissionCancelListener {
		public void onCancel();
	}

	/**
	 * Receives the permission list string of the verified staff member.
	 */
	public interface PermissionListener {

		public void onConfirm(String permissionList);

	}

}
