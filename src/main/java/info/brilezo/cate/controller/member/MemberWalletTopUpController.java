/*
 * Runs the member wallet top-up form: it lists the recharge types for a member's level, checks the
 * amount the customer hands over, and sends a recharge request to the server over the "cate"
 * socket client. setCardNumber stores the member and reloads the types, onStartRepeat rebuilds the
 * pay-type list, and buttonCommit checks the "member_recharge" permission (directly or through a
 * verification dialog) before recharge runs its checks. recharge opens a confirm dialog whose
 * listener goes to unionPay (a socket-connected card terminal), to the FastMoney POS dialog, or
 * straight to pay. curUnionRecordData carries the card-payment record from those paths into pay,
 * and setCardNumber clears it.
 */
package info.brilezo.cate.controller.member;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.FastMoneyPayController;
import info.brilezo.cate.controller.dialog.MemberTopUp;
import info.brilezo.cate.controller.dialog.MemberTopUpResult;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.RespInfoData;
import info.brilezo.cate.model.data.UnionPaidInfoData;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.LabelCombobox;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldDecimal;
import info.brilezo.javafx.view.labelfield.BrilezoLabelFieldInteger;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.math.BigDecimal;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class MemberWalletTopUpController extends BrilezoController {
	/**
	 * Resource path used to load this pane through the dialog helper, the same way the other
	 * dialogs here are loaded by their PANE_NAME.
	 */
	public static String PANE_NAME = "member/member_wallet_top_up";
	
	@FXML
	private BrilezoLabelFieldInteger textfieldMembersNo;	// 会员编号
	@FXML
	private LabelCombobox<MemberRechargeSettingData> labelcomboboxTopUp;	// 选择充值类型
	@FXML
	private LabelCombobox<String> labelcomboboxPayType;	// 选择支付方式
	@FXML
	private BrilezoLabelFieldDecimal textfieldMembersReceivable;	// 客户应收金额
	@FXML
	private BrilezoLabelFieldDecimal textfieldMembersPaidIn;	// 客户实收金额
	@FXML
	private Label labelMembersZhaoling;	// 充值找零

	/**
	 * Format template read from the label once in onCreate, so every later update formats from the
	 * original text and not from an already filled-in one.
	 */
	private String membersReceivableText;	// 客户应收金额的初始文字
	private String membersZhaolingText;	// 充值找零的初始文字
	
	/**
	 * Index 0 holds the member number text, 1 the selected recharge setting and 2 the pay-type
	 * string; recharge fills it and getTopUpInfo exposes it.
	 */
	private ArrayList<Object> topUpInfo = new ArrayList<>();	// 充值详情
	/**
	 * Set only by setCardNumber; recharge refuses to proceed while it is null.
	 */
	private MemberInfoData memberInfoData; // 需要充值的member实体类
	/**
	 * Card-payment record made by unionPay or by the FastMoney success callback, then attached to
	 * the request that pay sends.
	 */
	private UnionRecordData curUnionRecordData;
	private CateDatabaseManager db;
	private CateSerializableManager cateSM;

	@Override
	protected void onCreate() {
		db = CateAppManager.getInstance().getCateTableManager();
		cateSM = CateSerializableManager.getInstance();
		membersReceivableText = textfieldMembersReceivable.getLabelText();
		membersZhaolingText = labelMembersZhaoling.getText();
		// The member number and receivable fields are display only: the number comes from
		// setCardNumber and the receivable from the selected recharge setting.
		textfieldMembersNo.getTextField().setDisable(true);
		textfieldMembersReceivable.getTextField().setDisable(true);
		// With no non-deleted recharge setting, the receivable label gets an empty amount and the
		// user is told to set types up first.
		if(db.getMemberRechargeSettingTable().getAllDataListNotDelete().size() < 1){
			textfieldMembersReceivable.setLabelText(String.format(membersReceivableText, ""));
			CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
		}
		labelMembersZhaoling.setText(String.format(membersZhaolingText, "0.00"));
	}
	
	@Override
	protected void onControl() {
		// 逻辑监听
		labelcomboboxTopUp.getCombobox().getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberRechargeSettingData>() {
			@Override
			public void changed(ObservableValue<? extends MemberRechargeSettingData> observable, MemberRechargeSettingData oldValue, MemberRechargeSettingData newValue) {
				if(newValue != null){
					textfieldMembersReceivable.setLabelText(String.format(membersReceivableText, newValue.getBaseCash()));
					final String zhaoling = textfieldMembersPaidIn.getTextField().getText();
					textfieldMembersPaidIn.getTextField().setText("");
					textfieldMembersPaidIn.getTextField().setText(zhaoling);
				}
			}
		});
		// Edits are undone by restoring the old text when no type is selected, when the text is a
		// lone "." or "-", or when it exceeds 1000000. Otherwise change is paid minus base cash
		// and shown only when positive: with base cash 100, paying 150 shows 50, paying 80 shows
		// 0.00. Empty text leaves the label unchanged.
		textfieldMembersPaidIn.getTextField().textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if(!newValue.isEmpty()){
					if(labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem() == null){
						textfieldMembersPaidIn.getTextField().setText(oldValue);
						return;
					}
					if(newValue.equals(".") || newValue.equals("-")){
						textfieldMembersPaidIn.getTextField().setText(oldValue);
						return ;
					}
					if(BrilezoUtilsBigDecimal.getBigDecimal(newValue).compareTo(BrilezoUtilsBigDecimal.getBigDecimal("1000000")) == 1){	// 最大值设定为1000000
						textfieldMembersPaidIn.getTextField().setText(oldValue);
						return ;
					}
					BigDecimal zhaoling = BrilezoUtilsBigDecimal.getBigDecimal(newValue).subtract(labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem().getBaseCash());
					labelMembersZhaoling.setText(String.format(membersZhaolingText,  zhaoling.compareTo(BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO) > 0 ? zhaoling : "0.00"));
				}
			}
		});
	}

	@Override
	protected void onStartRepeat() {

		// The list is rebuilt on each showing. Index 0 is always cash and index 1 exists only when
		// getUnionShow is true; recharge and pay rely on index 1 meaning card payment.
		labelcomboboxPayType.getCombobox().getItems().clear();

		labelcomboboxPayType.getCombobox().getItems().add(CateAppManager.getInstance().getResourceBundle().getString("top_up_cash_pay"));
		if(cateSM.getUnionShow()){
			labelcomboboxPayType.getCombobox().getItems().add(CateAppManager.getInstance().getResourceBundle().getString("top_up_unionpay_pay"));
		}
		initTypeData();
		// Selects the first type at once; initTypeData has also queued a deferred selection of the
		// same item.
		if(labelcomboboxTopUp.getCombobox().getItems().size() > 0){
			labelcomboboxTopUp.getCombobox().getSelectionModel().select(0);
		}
		labelcomboboxPayType.getCombobox().getSelectionModel().select(0);
	}

	/**
	 * Reads the member from MainMemberManageController, not from the memberInfoData field. With a
	 * member, only the settings for its member level are listed; without one, every non-deleted
	 * setting is listed.
	 */
	public void initTypeData(){
		labelcomboboxTopUp.getCombobox().getItems().clear();
		MemberInfoData memberInfoData = BrilezoController.getController(MainMemberManageController.class).getMemberInfoData();
		if(memberInfoData != null){
			// 先获取类型列表
			ArrayList<MemberRechargeSettingData> memberRechargeSettingDataList = CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable()
					.findDataByMemberLevelId(memberInfoData.getMemberLevelId());
			for (MemberRechargeSettingData memberRechargeSettingData : memberRechargeSettingDataList) {
				labelcomboboxTopUp.getCombobox().getItems().add(memberRechargeSettingData);
			}
		}else{
			ArrayList<MemberRechargeSettingData> memberRechargeSettingDataList = CateAppManager.getInstance().getCateTableManager().getMemberRechargeSettingTable()
					.getAllDataListNotDelete();
			for (MemberRechargeSettingData memberRechargeSettingData : memberRechargeSettingDataList) {
				labelcomboboxTopUp.getCombobox().getItems().add(memberRechargeSettingData);
			}
		}
		// Runs later on the FX thread, after the current call returns, and selects the first type
		// again if the list is not empty.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if(labelcomboboxTopUp.getCombobox().getItems().size() > 0){
					labelcomboboxTopUp.getCombobox().getSelectionModel().select(0);
				}
			}
		});
	}

	@FXML
	public void buttonFull(){
		// Fills the paid-in field with the selected type's exact base cash in two-decimal form,
		// which makes the shown change 0.00. It first checks that the list it would draw from (by
		// level or all) is not empty.
		MemberInfoData memberInfoData = BrilezoController.getController(MainMemberManageController.class).getMemberInfoData();
		if(memberInfoData != null){
			ArrayList<MemberRechargeSettingData> memberRechargeSettingDataList = db.getMemberRechargeSettingTable()
					.findDataByMemberLevelId(memberInfoData.getMemberLevelId());
			if(memberRechargeSettingDataList.size() < 1){
				CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
				return;
			}
		}else{
			if(db.getMemberRechargeSettingTable().getAllDataListNotDelete().size() < 1) {
				CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
				return;
			}
		}
		textfieldMembersPaidIn.getTextField().setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem().getBaseCash()));
	}

	/**
	 * 提交会员充值数据
	 */
	@FXML
	public void buttonCommit(){
		// The current staff account's permission list must contain "member_recharge" to recharge
		// without further checks.
		boolean isPermission = false;
		if(cateSM.getCurStaffAccountData().getPermissionList().contains("member_recharge")){
			isPermission = true;
		}
		if(isPermission){
			recharge();
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			// The verification dialog is shown first, then given a listener; recharge runs only if
			// the permission list it returns contains "member_recharge".
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if(permissionList.contains("member_recharge")){
						recharge();
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
					}
				}
			});
		}

	}

	public void recharge(){
		// Checks run in this order: server connection, at least one setting and a selected type,
		// non-empty paid-in text, paid-in not below base cash, then a member with a usable card.
		// Each failure returns before any dialog opens.
		if(CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()){
			return;
		}
		// This checks all settings that are not deleted, and also that a recharge type is selected.
		if(db.getMemberRechargeSettingTable().getAllDataListNotDelete().size() < 1 || labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem() == null) {
			CateDialogHelper.getInstance().showToastDialog("您没有设置充值类型，请于后台设置充值类型!", 2);
			return;
		}
		if(textfieldMembersPaidIn.getTextField().getText().isEmpty()){	// 客户实收金额
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_commit"), 1);
			return ;
		}
		// Compared as doubles: paid 99.5 against base cash 100 gives -0.5, so the commit is
		// refused; paid 100 gives 0 and passes.
		if(Double.parseDouble(textfieldMembersPaidIn.getTextField().getText()) - Double.parseDouble(labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem().getBaseCash() + "") < 0){
			CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_cant_commit"), 1);
			return ;
		}
		MemberInfoData curMember = this.memberInfoData;
		if(curMember != null){
			// Card status 3 is refused with the lost-card message.
			if(curMember.getCardStatus() == 3){
				CateDialogHelper.getInstance().showToastDialog("该会员卡已被挂失，如果拾获，请您归还", 1);
				return;
			}
		}else{
			CateDialogHelper.getInstance().showToastDialog("找不到会员，不能进行充值操作！", 1);
			return;
		}

		// The confirm dialog is shown before topUpInfo is filled and before showData gives it the
		// member, type and pay type.
		CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up").show();	// 打开充值操作滑框
		topUpInfo.add(0, textfieldMembersNo.getTextField().getText());	// 充值编码
		topUpInfo.add(1, labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem());	// 充值类型
		topUpInfo.add(2, labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedItem());	// 支付方式
		// 显示充值详情
		BrilezoController.getController(MemberTopUp.class).showData(curMember, labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem(), labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedItem());
		BrilezoController.getController(MemberTopUp.class).setConfirmListener(new MemberTopUp.ConfirmListener() {
			@Override
			public void onConfirm(final MemberInfoData member) {

				// The type is read again when the dialog confirms, and a null selection aborts
				// with a retry message.
				final MemberRechargeSettingData rechargeSettingData = labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem();
				if(rechargeSettingData == null){
					CateDialogHelper.getInstance().showToastDialog("充值失败，请重试", 1);
					return;
				}

				// With the card entry (index 1), a real UnionPay POS goes to unionPay and a plain
				// union POS goes to the FastMoney dialog. Every other case calls pay directly,
				// including index 1 with neither flag set, in which case pay still reports
				// "union".
				if(labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedIndex() == 1 && cateSM.isRealUnionPos()){
					unionPay(member);
				}else if(labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedIndex() == 1 && cateSM.isUnionPos()){

					// The FastMoney path needs the "union_type_kuai_qian_com" port setting; an
					// empty value stops it before the payment dialog opens.
					if(CateXmlConfig.getUserConfig().getString("union_type_kuai_qian_com", "").isEmpty()){
						CateDialogHelper.getInstance().showToastDialog("请先往堂食设置端口再进行刷卡!", 2);
						return;
					}

					CateDialogHelper.getInstance().loadDialogDataUrl(FastMoneyPayController.PANE_NAME).show();
					// Like the UnionPay POS, this path charges base cash times discount, the amount
					// pay() reports as received.
					BrilezoController.getController(FastMoneyPayController.class).payment(rechargeSettingData.getBaseCash().multiply(rechargeSettingData.getDiscount()));
					BrilezoController.getController(FastMoneyPayController.class).setFastMoneyPayListener(new FastMoneyPayController.FastMoneyPayListener() {
						@Override
						public void onSucceed(String result, RespInfoData respInfoData) {
							//result:发生的返回值 respInfoData:快钱POS返回的数据
							// 需要保存到数据库
							UnionRecordData unionRecordData = new UnionRecordData();
							unionRecordData.setPayType("union");
							unionRecordData.setAmount(rechargeSettingData.getBaseCash().multiply(rechargeSettingData.getDiscount()));
							unionRecordData.setResult(result);
							unionRecordData.setIsPay(1);
							unionRecordData.setPhoneType("kuaiqian");
							unionRecordData.setFromType("pc_server");
							unionRecordData.setVoucher(respInfoData.getTrace());
							UnionPaidInfoData unionPaidInfoData = new UnionPaidInfoData();
							unionPaidInfoData.setModuleKey("member");
							unionPaidInfoData.setName(memberInfoData.getName());
							unionPaidInfoData.setPhone(memberInfoData.getPhone());
							unionPaidInfoData.setMemberNum(memberInfoData.getCardNumber());
							unionRecordData.setPaidInfo(JSON.toJSONString(unionPaidInfoData));
							db.getUnionRecordTable().addData(unionRecordData);
							curUnionRecordData = unionRecordData;

							pay(member);
						}
					});
				}else{
					pay(member);
				}
			}
		});
	}

	/**
	 * Goes through the clients of the "cate" server and uses the first running one whose unique
	 * key matches a staff account marked as a card terminal (isSlotCard 1). The loop breaks after
	 * that worker, so at most one terminal is asked to charge.
	 */
	protected void unionPay(final MemberInfoData member) {
		boolean success = false;
		for(BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()){
			if(socketWorker.isRunning()){
				// 查找银联刷卡机
				StaffAccountData data = db.getStaffAccountTable().findDataByAccount(socketWorker.getUniqueKey());
				if(data != null && data.getIsSlotCard() == 1){
					cateSM.setWPSocketWorker(socketWorker);
					// 成功找到则向银联刷卡机发送刷卡指令
					final UnionRecordData unionRecordData = new UnionRecordData();
					// Serial number is the current milliseconds followed by the member id, e.g.
					// 1000 and id 42 give "100042".
					unionRecordData.setVoucher(String.format("%s%s", System.currentTimeMillis(), member.getId()));	// 流水号
					unionRecordData.setFromType("android_sm_phone");		// 发起端
					unionRecordData.setPhoneType("WangPos");	// 通道类型
					unionRecordData.setPayType("union");		// 支付类型

					unionRecordData.setModuleKey("member");

					final MemberRechargeSettingData mrsData = labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem();
					// Charged amount is base cash times discount: base cash 100 with discount 0.9
					// asks the terminal for 90.
					final BigDecimal payAmount = mrsData.getBaseCash().multiply(mrsData.getDiscount());
					unionRecordData.setAmount(payAmount); // 支付金额
					// The record is stored and kept in curUnionRecordData before the status dialog
					// and the socket command, so pay can attach it once onPaySuccess fires.
					db.getUnionRecordTable().addData(unionRecordData);
					// 保存到实体类进行处理
					curUnionRecordData = unionRecordData;
					OnlinePayData payData = new OnlinePayData();
					payData.setUsername(cateSM.getCurStaffAccountData().getRealName());	// 操作员姓名
					payData.setPayType("union");	// 银联
					payData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));	// 应收金额
					payData.setModuleKey("member");	// 会员
					CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusController.PANE_NAME).show();
					BrilezoController.getController(OnlinePayStatusController.class).showPayInfo(payData);
					BrilezoController.getController(OnlinePayStatusController.class).setOlinePayListener(new OnlinePayStatusController.OlinePayListener() {
						@Override
						public void onPaySuccess() {
							pay(member);
						}
						@Override
						public void onRePay() {
							if(memberInfoData != null){
								unionPay(memberInfoData);
							}
						}
					});
					// The status dialog starts its paying state before the command goes out on the
					// socket.
					BrilezoController.getController(OnlinePayStatusController.class).initPaying(120);

					// Sends the stored record to the chosen terminal as an ACTION_UNION_PAY
					// command.
					socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_UNION_PAY).setData(unionRecordData));
					success = true;
					break;
				}
			}
		}

		// Reached when no running client maps to a card-terminal staff account.
		if(!success){
			CateDialogHelper.getInstance().showToastDialog("找不到银联刷卡机", 2);
		}
	}

	/**
	 * Builds the server request from the current selection: pay type is "cash" for index 0 and
	 * "union" otherwise, and the received amount is base cash times discount, the same amount both
	 * card paths charge. The request is sent with action 6005.
	 */
	private void pay(final MemberInfoData member) {
		MemberRechargeSettingData mrsData = labelcomboboxTopUp.getCombobox().getSelectionModel().getSelectedItem();
		final ActionMemberRecharge actionMemberRecharge = new ActionMemberRecharge();
		actionMemberRecharge.setMemberId(member.getId());
		actionMemberRecharge.setUserId(cateSM.getCurStaffAccountData().getId());	// 操作员ID
		actionMemberRecharge.setUsername(cateSM.getCurStaffAccountData().getRealName());	// 操作员姓名
		actionMemberRecharge.setMemberRechargeSettingId(mrsData.getId());
		actionMemberRecharge.setPayType(labelcomboboxPayType.getCombobox().getSelectionModel().getSelectedIndex() == 0 ? "cash" : "union");
		actionMemberRecharge.setReceiveAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(mrsData.getBaseCash().multiply(mrsData.getDiscount())));
		// 同步一条记录给服务器记录
		actionMemberRecharge.setUnionRecordData(curUnionRecordData);
		// If no reply arrives before the 15000 timeout, the result dialog opens in its timeout
		// state. runLater keeps that UI work on the FX thread.
		CateAppManager.getInstance().showTimeoutLoadingDialog("正在充值...", new CateAppManager.TimeoutListenner() {
			@Override
			public void onTimeout() {
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						// 回显页面
						CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up_result").show();
						BrilezoController.getController(MemberTopUpResult.class).initTimeout(member);
					}
				});
			}
		}, 15000);
		// Written after the timeout dialog starts, so the wait covers the whole request.
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6005).setData(actionMemberRecharge));
	}

	/**
	 * 获取充值详情
	 */
	public ArrayList<Object> getTopUpInfo() {
		// Returns the live list held by this controller, not a copy.
		return topUpInfo;
	}

	/**
	 * 设置会员卡编号
	 * @param memberInfoData 会员实体类
	 */
	public void setCardNumber(MemberInfoData memberInfoData) {
		// Also reloads the recharge types, shows the card number, and drops any earlier
		// card-payment record so it is not sent with this member's recharge.
		this.memberInfoData = memberInfoData;
		initTypeData();
		textfieldMembersNo.getTextField().setText(memberInfoData.getCardNumber());
		curUnionRecordData = null;
	}
}
