/*
 * Confirmation dialog for a member recharge: showData fills the labels, and the confirm button
 * passes the member to the registered ConfirmListener. It does so only once the logged-in staff,
 * or an account verified afterward, holds the member_recharge permission. The cancel button just
 * closes the dialog. The account label's FXML text serves as a format template, which onCreate
 * stores before showData overwrites the label.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTopUp extends BrilezoDialogController {

	public static final String PANE_NAME = "dialog/member_top_up";

	private BrilezoDialog BrilezoDialog;

	@FXML
	private Label labelMemberTopUpOperator;
	@FXML
	private Label labelMemberTopUpPayType;
	@FXML
	private Label labelMemberTopUpAcount;
	@FXML
	private Label labelMemberTopUpName;

	/**
	 * Keeps the account label's original text as the String.format template, so each showData call
	 * formats from the template rather than from the previously shown amount.
	 */
	private String labelMemberTopUpAcountText;

	private MemberInfoData memberInfoData;
	private ResourceBundle rb;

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
		rb = CateAppManager.getInstance().getResourceBundle();
		labelMemberTopUpAcountText = labelMemberTopUpAcount.getText();
	}

	@Override
	protected void onStartRepeat() {
	}

	/**
	 * Relies on onCreate having captured the template first. The recharge setting's base cash is
	 * the only format argument, and the operator shown is the logged-in staff's real name.
	 */
	public void showData(MemberInfoData data, MemberRechargeSettingData mrsData, String payType) {
		memberInfoData = data;
		labelMemberTopUpName.setText(memberInfoData.getName());
		labelMemberTopUpAcount.setText(String.format(labelMemberTopUpAcountText, mrsData.getBaseCash()));
		labelMemberTopUpPayType.setText(payType);
		labelMemberTopUpOperator.setText(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
	}

	@FXML
	public void topupCancel() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	@FXML
	public void topupSure() {
		// Fast path: when the logged-in staff's permission list already allows recharging, the
		// listener runs and the dialog closes without verification.
		if (CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList()
				.contains("member_recharge")) {
			confirmListener.onConfirm(memberInfoData);
			BrilezoDialog.close();
		} else {
			CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
			// Otherwise a permission verification dialog opens. Its callback reports the verifying
			// account's permissions as one string, checked by substring, and only a match
			// completes the recharge and closes this dialog.
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class)
					.setConfirmListener(new PermissionVerificationController.PermissionListener() {

						@Override
						public void onConfirm(String permissionList) {
							if (permissionList.contains("member_recharge")) {
								confirmListener.onConfirm(memberInfoData);
								BrilezoDialog.close();
							} else {
								CateDialogHelper.getInstance().showToastDialog(rb.getString("tips_not_admission"), 1);
							}
						}

					});
		}
	}

	//////////////////////////////////////////////
	// Listener
	//////////////////////////////////////////////

	private ConfirmListener confirmListener;

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener {
		public void onConfirm(MemberInfoData data);
	}

}
