/*
 * A dialog for paying a bill from a member's stored balance. onCreate fills the query-method
 * choices, onStartRepeat clears the previous member, and onControl wires the query-mode and
 * input-length listeners. The caller sets the amount through show and the result handler through
 * setConfirmListener. Manual queries and card swipes both send action 6007 on the "cate" socket
 * client. initMemberInfo takes the member record that answers and fills the labels. paySure asks
 * for confirmation, and walletConfirm checks the password and the balance before handing the
 * member to the listener and closing.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.MemberQueryMethods;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.javafx.view.field.BrilezoFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

public class WalletsPayController extends BrilezoDialogController {

	/**
	 * Pane key for this dialog, in the same form as ReadCardController.PANE_NAME, which is passed
	 * to loadDialogDataUrl below.
	 */
	public static String PANE_NAME = "dialog/wallets_pay";

	private BrilezoDialog dialog;

	@FXML private ComboBox<MemberQueryMethods> comboBoxWalletsPay;
	@FXML private TextField textFieldPayCash;
	@FXML private TextField passWordWalletsPay;
	@FXML private BrilezoFieldInteger textFieldMemberNum;
	@FXML private Button buttonWalletsPayQuery;
	@FXML private Label labelWalletsPayLevel;
	@FXML private Label labelWalletsPayName;
	@FXML private Label labelWalletsPayEntityCardNum;
	@FXML private Label labelWalletsPayPhone;
	@FXML private Label labelWalletsPayPoint;
	@FXML private Label labelWalletsPayBalance;
	@FXML private Label lbPayableTitle;
	@FXML private Label labelSwipingCard;

	/**
	 * Set only by initMemberInfo for a card whose status is not 3, and cleared on every start.
	 * walletConfirm refuses to pay while it is null.
	 */
	private MemberInfoData curMemberInforData;
	/** 应付金额 */
	private BigDecimal payableAmount; // 应付
	/**
	 * Receives the member after a successful payment, so it must be set before paySure can
	 * complete.
	 */
	private ConfirmListener confirmListener;
	private ResourceBundle rb;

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
		// Types 1, 2 and 3 match the switch cases in onControl and query: card number, phone, and
		// card swipe.
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(1, CateAppManager.getInstance().getResourceBundle().getString("combobox_munber_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(2, CateAppManager.getInstance().getResourceBundle().getString("combobox_phone_query")));
		comboBoxWalletsPay.getItems().add(new MemberQueryMethods(3, CateAppManager.getInstance().getResourceBundle().getString("combobox_swiping_card_query")));
	}

	@Override
	protected void onStartRepeat() {
		// Cleared so that a member loaded in an earlier session cannot be charged again.
		curMemberInforData = null;
		labelWalletsPayLevel.setText("");
		labelWalletsPayName.setText("");
		labelWalletsPayEntityCardNum.setText("");
		labelWalletsPayPhone.setText("");
		labelWalletsPayPoint.setText("");
		labelWalletsPayBalance.setText("");
		textFieldMemberNum.setText("");
		textFieldPayCash.setText("");
		passWordWalletsPay.setText("");
		// The selection listener only fires on a change. If index 0 was already selected, the mode
		// settings from the last session stay as they were.
		comboBoxWalletsPay.getSelectionModel().select(0);
		super.onStartRepeat();
	}

	@Override
	protected void onControl() {
		labelSwipingCard.setOnMouseClicked(new EventHandler<Event>() {
			@Override
			public void handle(Event event) {
				start2ReadCard();
			}
		});

		// 查询方式选择器
		comboBoxWalletsPay.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberQueryMethods>() {
			@Override
			public void changed(ObservableValue<? extends MemberQueryMethods> observable, MemberQueryMethods oldValue, MemberQueryMethods newValue) {
				// Modes 1 and 2 use the text field and the query button. Mode 3 hides the field,
				// disables the button and opens the card reader straight away.
				switch (newValue.getType()) {
				// 1. 卡号查询
				case 1: {
					buttonWalletsPayQuery.setDisable(false);
					textFieldMemberNum.setVisible(true);
					textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("dialog_please_input_member_number"));
				}
					break;
				// 2. 手机查询
				case 2: {
					buttonWalletsPayQuery.setDisable(false);
					textFieldMemberNum.setVisible(true);
					textFieldMemberNum.setPromptText(CateAppManager.getInstance().getResourceBundle().getString("prompt_text_input_phone"));
				}
					break;
				// 3. 刷卡查询
				case 3: {
					buttonWalletsPayQuery.setDisable(true);
					textFieldMemberNum.setVisible(false);
					start2ReadCard();
				}
					break;
				}
			}
		});

		// 实体卡 / 电话输入框限制
		textFieldMemberNum.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// An edit is rejected by restoring oldValue, which fires this listener again with
				// a value that passes. In phone mode, typing a twelfth digit falls back to the
				// first eleven. Every mode is capped at 16 characters.
				if (newValue != null && !newValue.trim().isEmpty()) {
					// 特别针对单独电话查询
					if (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType() == 2) {
						if (newValue.length() > 11) {
							textFieldMemberNum.setText(oldValue);
						}
					}
					// 长度控制
					if (newValue.length() > 16) {
						textFieldMemberNum.setText(oldValue);
					}
				}
			}
		});
	}

	/**
	 * The reader dialog is shown first, and then its controller gets the scan listener. A
	 * successful scan sends the chip number with the same action 6007 as a manual query. Failed
	 * scans are ignored.
	 */
	protected void start2ReadCard() {
		CateDialogHelper.getInstance().loadDialogDataUrl(ReadCardController.PANE_NAME).show();
		BrilezoController.getController(ReadCardController.class).setScanSuccessLintener(new ReadCardController.ScanLintener() {
			@Override
			public void onScanListener(String result, boolean isSuccess) {
				if (isSuccess) {
					ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
					actionQueryMemberExactly.getSearch().setChipNumber(result);
					BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
				}
			}
		});
	}

	@FXML
	public void query() {
		// Blank input only shows a toast. Type 3 has no case here because its query button is
		// disabled.
		if (textFieldMemberNum.getText().toString().trim().isEmpty()) {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_query_value_not_null"), 1);
		} else {
			switch (comboBoxWalletsPay.getSelectionModel().getSelectedItem().getType()) {
			// 实体卡
			case 1: {
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setCardNumber(textFieldMemberNum.getText().trim());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
			}
				break;
			// 手机
			case 2: {
				ActionQueryMemberExactly actionQueryMemberExactly = new ActionQueryMemberExactly();
				actionQueryMemberExactly.getSearch().setPhone(textFieldMemberNum.getText().trim());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
			}
				break;
			}
		}
	}

	@FXML
	public void paySure() {
		// Nothing is charged unless the user presses OK in this confirmation.
		CateDialogHelper.getInstance().showConfirmDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_ues_member_pay"), new Consumer<ButtonType>() {
			@Override
			public void accept(ButtonType t) {
				if (t == ButtonType.OK) {
					walletConfirm();
				}
			}
		});

	}

	private void walletConfirm() {
		// The entered password is joined with getMD5Key's value and hashed. The whole digest is
		// then compared with the member's stored memberPayPwd.
		String payKey = BrilezoUtilsMD5.getMD5Code(String.format("%s%s", passWordWalletsPay.getText().toString().trim(), getMD5Key()));
		// The field was filled by show, but the user may have edited it, so the edited text is
		// what gets charged.
		BigDecimal payAmount = BrilezoUtilsBigDecimal.getBigDecimal(textFieldPayCash.getText().toString().trim());

		if (curMemberInforData != null) {
			// 未设置支付密码时不校验
			if (!curMemberInforData.getMemberPayPwd().isEmpty() && !curMemberInforData.getMemberPayPwd().equals(payKey)) {
				passWordWalletsPay.setText("");
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_pay_pwd_error"), 1);
				passWordWalletsPay.requestFocus();
			} else if (curMemberInforData.getRemainAmount().compareTo(payAmount) == -1) {
				CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_sufficient_funds"), 1);
			} else {
				// The listener runs before the dialog closes.
				confirmListener.onConfirm(curMemberInforData);
				dialog.close();
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_entering_member_info"), 1);
		}
	}

	@FXML
	public void payCancel() {
		if (null != dialog) {
			dialog.close();
		}
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public void show(BigDecimal memberAmount) {
		// Zero or negative amounts are clamped to zero. For example, -5 becomes BIG_DECIMAL_ZERO.
		if (memberAmount.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) == 1) {
			initMemberAmount(memberAmount);
		} else {
			initMemberAmount(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO);
		}
	}

	private void initMemberAmount(BigDecimal payCash) {
		this.payableAmount = payCash;
		// The amount is written back into the field, because walletConfirm reads the amount from
		// the field rather than from payableAmount.
		textFieldPayCash.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(payableAmount));
	}

	public interface ConfirmListener {

		void onConfirm(MemberInfoData memberInfoData);

	}

	// 获取到对应的相对应的会员 - 卡信息
	public void initMemberInfo(MemberInfoData memberInfoData) {
		if (null != memberInfoData) {
			// Status 3 shows the lost-card notice and leaves curMemberInforData and the labels
			// unchanged, so an earlier member stays selected.
			if (memberInfoData.getCardStatus() == 3) {
				CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
			} else {
				curMemberInforData = memberInfoData;
				labelWalletsPayName.setText(memberInfoData.getName());
				labelWalletsPayEntityCardNum.setText(memberInfoData.getCardNumber());
				labelWalletsPayPhone.setText(memberInfoData.getPhone());
				labelWalletsPayPoint.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainPoint()));
				// The balance is formatted with the resource bundle's format_rmb pattern.
				labelWalletsPayBalance.setText(String.format(rb.getString("format_rmb"), BrilezoUtilsBigDecimal.bigDecimal2String_2(memberInfoData.getRemainAmount())));

				// The level name comes from the local member-level table. If no level matches the
				// id, the label keeps its previous text.
				MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
				if (null != memberLevelData)
					labelWalletsPayLevel.setText(memberLevelData.getLevelName());
			}
		} else {
			// A null record means no member matched the query.
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"), 1);
		}
	}

	private String getMD5Key() {
		return "MD5_SALT_PLACEHOLDER";
	}
}
