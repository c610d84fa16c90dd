/*
 * Shows the outcome of a member recharge request: initData reports success or the server's error,
 * initTimeout warns that the result is unknown, and the single button closes the dialog. On
 * success it also writes the trade and payment serial numbers into the accompanying union record
 * and saves it to the local union record table.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberTopUpResult extends BrilezoDialogController {

	public static final String PANE_NAME = "dialog/member_top_up_result";

	private BrilezoDialog BrilezoDialog;

	@FXML
	private Label labelMemberTopUpTitle;
	@FXML
	private Label labelMemberTopUpInfo;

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

	}

	@Override
	protected void onStartRepeat() {

	}

	@FXML
	public void topupSure() {
		if (BrilezoDialog != null) {
			BrilezoDialog.close();
		}
	}

	public void initData(ActionMemberRecharge actionMemberRecharge) {
		// An error code of 0 means success; when it succeeds but carries no member data, both
		// labels keep their previous text.
		if (actionMemberRecharge.getErrCode() == 0) {
			MemberInfoData data = actionMemberRecharge.getMemberInfoData();
			if (data != null) {
				labelMemberTopUpTitle.setText("充值成功");
				labelMemberTopUpInfo.setText(
						String.format("%s：当前余额为 %s 元", data.getName(), data.getRemainAmount()));

				UnionRecordData unionRecordData = actionMemberRecharge.getUnionRecordData();
				if (unionRecordData != null) {
					// 设置交易流水
					if (actionMemberRecharge.getTradeData() != null) {
						unionRecordData.setTradeNumber(
								String.valueOf(actionMemberRecharge.getTradeData().getId()));
					}
					// 设置支付流水
					if (actionMemberRecharge.getCashDetailList() != null) {
						// Only details whose pay type is union set the detail number, so if
						// several match, the last one in the list wins.
						for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
							if (orderTradeDetailData.getPayType().equals("union")) {
								unionRecordData.setTradeDetailNumber(
										String.valueOf(orderTradeDetailData.getId()));
							}
						}
					}

					// The record is saved even when neither trade data nor a union detail was
					// present, in which case its numbers stay as received.
					CateAppManager.getInstance().getCateTableManager().getUnionRecordTable().update(unionRecordData);
				}
			}
		} else {
			labelMemberTopUpTitle.setText("充值失败");
			labelMemberTopUpInfo.setText(actionMemberRecharge.getErrMsg());
		}
	}

	/**
	 * Used when no reply arrived, so the text asks the operator to check the member's balance
	 * before retrying, to avoid charging twice.
	 */
	public void initTimeout(MemberInfoData member) {
		labelMemberTopUpTitle.setText("网络异常");
		labelMemberTopUpInfo.setText(
				String.format("当前网络不稳定，请【检查网络状态】且务必【查询 %s 的会员余额】，确保充值是否成功，避免重复充值！", member.getName()));
	}
}
