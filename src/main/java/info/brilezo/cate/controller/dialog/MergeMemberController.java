/*
 * Dialog for picking the physical-card member to bind. The operator chooses a lookup method, the
 * dialog sends an exact member query through the socket client, and initMemberInfo displays a
 * returned member and remembers it. paySure validates that member and, after a confirmation
 * dialog, passes it to the registered ConfirmListener. onStartRepeat clears the previous lookup so
 * each showing starts empty with the first method selected. The remembered member is set only by
 * initMemberInfo, never by query() itself.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.MemberQueryMethods;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class MergeMemberController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/merge_member";

	private BrilezoDialog BrilezoDialog;

	@FXML
	private ComboBox<MemberQueryMethods> comboBoxWalletsPay;

	@FXML
	private TextField textFieldMemberNum;

	@FXML
	private Button buttonWalletsPayQuery;

	@FXML
	private Label labelWalletsPayLevel;

	@FXML
	private Label labelWalletsPayName;

	@FXML
	private Label labelWalletsPayEntityCardNum;

	@FXML
	private Label labelWalletsPayPhone;

	@FXML
	private Label labelWalletsPayPoint;

	@FXML
	private Label labelWalletsPayBalance;

	private MemberInfoData curMemberInforData;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return BrilezoDialog;
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
		this.BrilezoDialog = BrilezoDialog;
	}

	@Override
	protected void onCreate() {
		// Type codes 1, 2 and 3 select card number, phone and card swipe lookup; the listener in
		// onControl and query() both switch on these codes.
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(1,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_munber_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(2,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_phone_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(3,
				CateAppManager.getInstance().getResourceBundle().getString("combobox_swiping_card_query")));

	}

	@Override
	protected void onStartRepeat() {

		labelWalletsPayLevel.setText("");
		labelWalletsPayName.setText("");
		labelWalletsPayEntityCardNum.setText("");
		labelWalletsPayPhone.setText("");
		labelWalletsPayPoint.setText("");
		labelWalletsPayBalance.setText("");
		textFieldMemberNum.setText("");
		// Selecting index 0 (card number lookup) fires the selection listener only if a different
		// method was selected before.
		comboBoxWalletsPay.getSelectionModel().select(0);

		// Dropping the remembered member makes paySure refuse until a new lookup succeeds.
		curMemberInforData = null;

		super.onStartRepeat();
	}

	/**
	 * Last result reported by the card reader, stored whether or not the scan succeeded.
	 */
	private String code = "";

	@Override
	protected void onControl() {

		comboBoxWalletsPay.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<MemberQueryMethods>() {

					@Override
					public void changed(ObservableValue<? extends MemberQueryMethods> observable,
							MemberQueryMethods oldValue, MemberQueryMethods newValue) {

						// Card and phone lookups reuse the text field with different prompts. Card
						// swipe hides the field, disables the query button and opens the card
						// reader dialog instead.
						switch (newValue.getType()) {
						case 1:
							buttonWalletsPayQuery.setDisable(false);
							textFieldMemberNum.setVisible(true);
							textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle()
									.getString("dialog_please_input_member_number"));
							break;
						case 2:
							buttonWalletsPayQuery.setDisable(false);
							textFieldMemberNum.setVisible(true);
							textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle()
									.getString("prompt_text_input_phone"));
							break;
						case 3:
							buttonWalletsPayQuery.setDisable(true);
							textFieldMemberNum.setVisible(false);
							CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
							BrilezoController.getController(ReadCardController.class)
									.setScanSuccessLintener(new ReadCardController.ScanLintener() {
										@Override
										public void onScanListener(String result, boolean isSuccess) {
											// A successful scan sends the same exact query as
											// query(), keyed by chip number instead; a failed scan
											// sends nothing.
											code = result;
											if (isSuccess) {
												ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
												actionQueryMemberExactly.getSearch().setChipNumber(code);
												BrilezoSocketMain.getInstance().getClient("cate").getWorker()
														.writeJsonData(new BrilezoSocketData()
																.setAction(6007)
																.setData(actionQueryMemberExactly));
											}

										}
									});

							break;
						default:
							break;
						}

					}
				});

	}

	@FXML
	public void query() {
		// A blank or whitespace-only field stops here with a toast. For card swipe the field is
		// hidden and its type falls to the default branch, so no query is sent.
		if (textFieldMemberNum.getText().toString().trim().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
					.getString("dialog_query_value_not_null"), 1);
		} else {
			switch (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType()) {
			case 1:
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(6007)
								.setData(actionQueryMemberExactly));
				break;
			case 2:
				actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setPhone(textFieldMemberNum.getText().trim());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(6007)
								.setData(actionQueryMemberExactly));
				break;
			default:
				break;
			}
		}

	}

	private ConfirmListener confirmListener;

	@FXML
	public void paySure() {

		// Checks run in order and each stops at its own toast: no member found, a member with a
		// non-zero wx user id, or a member lacking a card or chip number.
		if (this.curMemberInforData == null) {
			CateDialogHelper.getInstance().showToastDialog("请先找到要绑定的实体卡!", 1);
			return;
		}
		if (this.curMemberInforData.getWxUserId() != 0) {
			CateDialogHelper.getInstance().showToastDialog("将要绑定的会员对象为微信会员，不能绑定!", 1);
			return;
		}

		if (this.curMemberInforData.getCardNumber().isEmpty() || this.curMemberInforData.getChipNumber().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog("将要绑定的实体卡数据异常，不能绑定!", 1);
			return;
		}

		CateDialogHelper.getInstance().showConfirmDialog("请确认将要绑定的实体卡会员信息,一经绑定,无法撤回!\n确认无误，请按【确定】,否则按【取消】.", new Consumer<ButtonType>() {
			public void accept(ButtonType t) {
				// Only the OK button binds; any other result of the confirmation leaves this
				// dialog open with the member still selected.
				if (t == ButtonType.OK) {
					confirmListener.onConfirm(curMemberInforData);
					if (BrilezoDialog != null) {
						BrilezoDialog.close();
					}
				}
			}
		});
	}

	@FXML
	public void payCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void show(BigDecimal memberAmount) {

		// compareTo returns 1 only for values above zero, so an amount of 12.50 passes through
		// while 0 or -3 become zero.
		if (memberAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			initMemberAmount(memberAmount);
		} else {
			initMemberAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
	}

	private void initMemberAmount(BigDecimal payCash) {
	}

	/**
	 * A null member leaves the previous member and labels in place and only shows a not-found
	 * toast. Otherwise the level name is looked up by level id in the member level table, and
	 * points and balance are shown through bigDecimal2String_2.
	 */
	public void initMemberInfo(MemberInfoData memberInfoData) {
		if (memberInfoData != null) {
			this.curMemberInforData = memberInfoData;
			labelWalletsPayLevel
					.setText(CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findLevelNameById(
							memberInfoData.getMemberLevelId()));
			labelWalletsPayName.setText(memberInfoData.getName());
			labelWalletsPayEntityCardNum.setText(memberInfoData.getCardNumber());
			labelWalletsPayPhone.setText(memberInfoData.getPhone());
			labelWalletsPayPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
			labelWalletsPayBalance.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount()));
		} else {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle()
					.getString("dialog_member_card_inexistence"), 1);
		}
	}

	public interface ConfirmListener {
		public void onConfirm(MemberInfoData memberInfoData);
	}

}
