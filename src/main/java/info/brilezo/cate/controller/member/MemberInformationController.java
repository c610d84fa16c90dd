/*
 * Shows one member's profile and wallet history and sends member-maintenance requests to the
 * server through the "cate" socket client. Each time the pane is shown again, onStartRepeat reads
 * the current member from CateSerializableManager, fills the labels and card buttons, and sends
 * two paged wallet-record queries. initConsumeData and initRechargeData copy the manager's cached
 * consume and recharge lists into the two list views. Button handlers check the server connection
 * and curMember, open a dialog through CateDialogHelper, and send their action from that dialog's
 * confirm listener, mostly by mutating curMember and sending it whole.
 */
package info.brilezo.cate.controller.member;

import info.brilezo.cate.controller.dialog.AddEntityCardController;
import info.brilezo.cate.controller.dialog.MemberInfoUpdateController;
import info.brilezo.cate.controller.dialog.MemberResetPassDialogController;
import info.brilezo.cate.controller.dialog.MergeMemberController;
import info.brilezo.cate.controller.dialog.PermissionVerificationController;
import info.brilezo.cate.controller.dialog.ShowAndConfirmInfoController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.server.ActionMemberEntitiyCard;
import info.brilezo.cate.model.data.server.ActionMemberPayCancel;
import info.brilezo.cate.model.data.server.ActionQueryMemberComsume;
import info.brilezo.cate.model.data.server.ActionQueryWalletRecordTimely;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberWalletRecordData;
import info.brilezo.frame.utils.BrilezoUtilsMD5;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

public class MemberInformationController extends BrilezoController {

	/**
	 * Passed to the BrilezoController constructor as this pane's name.
	 */
	public static String PANE_NAME = "member/member_information";
	
	/**
	 * Reloaded on every onStartRepeat. The handlers below change this same object in place (card
	 * status, chip and card numbers, pay password, delete flag) before sending it, so those
	 * changes stay on the local object even if the server rejects them.
	 */
	public MemberInfoData curMember;
	
	@FXML
	private Label labelMemberName;
	@FXML
	private Label labelMemberNumber;
	@FXML
	private Label labelMemberLevel;
	@FXML
	private Label labelMemberWallet;
	@FXML
	private Label labelMemberIntegral;
	@FXML
	private Label labelMemberPhone;
	@FXML
	private Label labelMemberBrithday;
	@FXML
	private Label labelMemberConsumption;
	@FXML
	private Label labelMemberStatus;
	/**
	 * Format strings read from the resource bundle in initData. showInfo hands them to
	 * String.format, so initData must have run before the first showInfo, or the format argument
	 * is null.
	 */
	private String labelMemberNumberText,labelMemberLevelText,labelMemberConsumptionText;
	/**
	 * Date-only pattern, so the birthday label shows no time of day.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@FXML
	private ListView<MemberWalletRecordData> listViewConsumptionRecord;
	@FXML
	private Button buttonrSetCard,buttonrCombineCard, buttonrReportLoss,  buttonrRemakeCard;
			
	/**
	 * Created once in initData and refilled in place by initConsumeData, so the list view keeps
	 * the same backing list across refreshes.
	 */
	private ObservableList<MemberWalletRecordData> consumptionRecordObList;
	
	@FXML
	private ListView<MemberWalletRecordData> listViewRechargeRecord;

	private ObservableList<MemberWalletRecordData> rechargeSettingObList;
	/**
	 * Set by the two selection listeners. Each stays at the last selected record until another
	 * record is selected, and goReturn acts on whatever curRechargeWalletRecordData holds at that
	 * moment.
	 */
	private MemberWalletRecordData curMemberWalletRecordData,curRechargeWalletRecordData;

	
	private ResourceBundle rb;
	public MemberInformationController() {
		super(PANE_NAME);
	}
	
	@Override
	protected void onStartRepeat() {
		super.onStartRepeat();
		// Re-read on every start so the pane follows whichever member is current in the shared
		// manager.
		curMember = CateSerializableManager.getInstance().getCurMemberInfoData();
		refreshData(curMember);
	}
	/**
	 * A null member changes nothing: the labels keep their previous text and no record queries are
	 * sent.
	 */
	public void refreshData(MemberInfoData data) {
		if(data!=null){
			showInfo(data);
			showRecord(data);
		}
	}
	/**
	 * Clearing before addAll keeps repeated calls from duplicating rows. The sort uses
	 * MemberWalletRecordData's own ordering.
	 */
	public void initConsumeData(){
		consumptionRecordObList.clear();
		consumptionRecordObList.addAll(CateSerializableManager.getInstance().getMemberConsumeList());
		
		Collections.sort(consumptionRecordObList);
		listViewConsumptionRecord.setItems(consumptionRecordObList);
	}
	/**
	 * Same clear, refill and sort as initConsumeData, using the recharge list.
	 */
	public void initRechargeData(){
		rechargeSettingObList.clear();
		rechargeSettingObList.addAll(CateSerializableManager.getInstance().getMemberRechargeList());
				
		Collections.sort(rechargeSettingObList);
		listViewRechargeRecord.setItems(rechargeSettingObList);
	}
	@Override
	protected void onCreate() {
		// The bundle must be stored before initData, which reads its format strings.
		rb = CateAppManager.getInstance().getResourceBundle();
		initData();
	}

	@Override
	protected void onControl() {
		// 消费记录点击item，向服务器查询该消费订单详情
		listViewConsumptionRecord.setCellFactory(BrilezoListCell.forListView(MemberWalletRecordData.class, "listcell/member_info_consumption_record_list_cell"));
		// The listener fires only when the selection changes, so clicking the record that is
		// already selected sends no second query.
		listViewConsumptionRecord.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberWalletRecordData>() {
			@Override
			public void changed(ObservableValue<? extends MemberWalletRecordData> observable, MemberWalletRecordData oldValue, MemberWalletRecordData newValue) {
				if (newValue != null) {
					curMemberWalletRecordData = newValue;
					// A trade id of 0 is treated as having no order to look up: a toast is shown
					// and nothing is sent.
					if(curMemberWalletRecordData.getTradeId() == 0){
						CateDialogHelper.getInstance().showToastDialog("无法获取到该条消费订单的订单详情！", 1);
						return;
					}
					
					CateAppManager.getInstance().showMessageDialog("正在获取订单详情...");
					ActionQueryMemberComsume actionQueryMemberComsume = new ActionQueryMemberComsume();

					// The id sent is the result of findLastId on the order trade table for the
					// record's trade id, not the record's trade id itself.
					actionQueryMemberComsume.setTradeId(CateAppManager.getInstance().getCateTableManager().getOrderTradeTable().findLastId(curMemberWalletRecordData.getTradeId()));
					BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6010).setData(actionQueryMemberComsume));
				}
			}
		});
		// 充值设送记录点击item
		listViewRechargeRecord.setCellFactory(BrilezoListCell.forListView(MemberWalletRecordData.class, "listcell/member_info_recharge_record_list_cell"));
		// Only remembers the chosen recharge record. goReturn reads it later, when the
		// cancel-recharge button is pressed.
		listViewRechargeRecord.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<MemberWalletRecordData>() {
			@Override
			public void changed(ObservableValue<? extends MemberWalletRecordData> observable, MemberWalletRecordData oldValue, MemberWalletRecordData newValue) {
				if (newValue != null) {
					curRechargeWalletRecordData = newValue;
				}
			}
		});
	}

	// 初始化数据
	private void initData() {
		labelMemberNumberText = rb.getString("format_member_entity_car_number");
		labelMemberLevelText = rb.getString("format_member_level_name");
		labelMemberConsumptionText = rb.getString("label_rmb_");
		
		consumptionRecordObList = FXCollections.observableArrayList();
		rechargeSettingObList = FXCollections.observableArrayList();
	}

	// 显示会员信息
	private void showInfo(MemberInfoData member) {
		labelMemberName.setText(member.getName());
		labelMemberNumber.setText(String.format(labelMemberNumberText, member.getCardNumber()));
		// The level label is set only when the level id is found. Otherwise it keeps the text from
		// the previously shown member.
		MemberLevelData memberLevelData = CateAppManager.getInstance().getCateTableManager().getMemberLevelTable().findDataById(member.getMemberLevelId());
		if(memberLevelData!=null){
			labelMemberLevel.setText(String.format(labelMemberLevelText, memberLevelData.getLevelName()));
		}
		// Remaining amount and points are shown through their toString. The remaining amount is
		// compared as a BigDecimal in goReturn.
		labelMemberWallet.setText(member.getRemainAmount()+"");
		labelMemberIntegral.setText(member.getRemainPoint()+"");
		labelMemberPhone.setText(member.getPhone());
		labelMemberBrithday.setText(df.format(member.getBirthday()));
		labelMemberConsumption.setText(String.format(labelMemberConsumptionText, member.getSpentAmount()+""));
		// Only status 1 shows the activation label. Every other value shows the unactivation
		// label.
		labelMemberStatus.setText(member.getMemberStatus() == 1 ? CateAppManager.getInstance().getResourceBundle().getString("label_activation") : CateAppManager.getInstance().getResourceBundle().getString("label_unactivation"));
		//card_status:  1=未挂失； 2=已补卡； 3=已挂失
		if(member.getWxUserId() == 0){
			// Set-card and combine-card are shown only when wxUserId is nonzero and card status is
			// 1. Every other combination hides them. setManaged(false) also removes them from
			// layout, so they leave no gap.
			buttonrSetCard.setVisible(false);
			buttonrSetCard.setManaged(false);
			buttonrCombineCard.setVisible(false);
			buttonrCombineCard.setManaged(false);
		}else if(member.getCardStatus() == 1){
			buttonrSetCard.setVisible(true);
			buttonrSetCard.setManaged(true);
			buttonrCombineCard.setVisible(true);
			buttonrCombineCard.setManaged(true);
		}else {
			buttonrSetCard.setVisible(false);
			buttonrSetCard.setManaged(false);
			buttonrCombineCard.setVisible(false);
			buttonrCombineCard.setManaged(false);
		}
		// Card statuses outside 1 to 3 match no case, so both buttons keep the visibility left by
		// the previous member. In case 1 getChipNumber must be non-null, because isEmpty is called
		// on it.
		switch (member.getCardStatus()) {
		case 1:
			buttonrRemakeCard.setVisible(false);
			buttonrRemakeCard.setManaged(false);
			if(member.getChipNumber().isEmpty()){
				buttonrReportLoss.setVisible(false);
				buttonrReportLoss.setManaged(false);
			}else{
				buttonrReportLoss.setVisible(true);
				buttonrReportLoss.setManaged(true);
			}
			break;
		case 2:
			buttonrReportLoss.setVisible(true);
			buttonrReportLoss.setManaged(true);
			buttonrRemakeCard.setVisible(false);
			buttonrRemakeCard.setManaged(false);
			break;
		case 3:
			buttonrReportLoss.setVisible(false);
			buttonrReportLoss.setManaged(false);
			buttonrRemakeCard.setVisible(true);
			buttonrRemakeCard.setManaged(true);
			break;

		default:
			break;
		}
	}

	// 请求查询充值/消费记录
	private void showRecord(MemberInfoData data) {
		// Both queries differ only in record type. Each asks for page 1 with 50 records, so at
		// most 50 records of each type are requested per refresh.
		ActionQueryWalletRecordTimely queryWalletRecordTimelyOne = new ActionQueryWalletRecordTimely();
		queryWalletRecordTimelyOne.getPage().setPageCurrent(1);// 第几页
		queryWalletRecordTimelyOne.getPage().setPageNum(50);
		queryWalletRecordTimelyOne.getSearch().setMemberId(String.valueOf(data.getId()));
		queryWalletRecordTimelyOne.getSearch().setRecordType(2);// 钱包交易记录类型：1=充值记录；2=消费记录
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
				new BrilezoSocketData().setAction(6003).setData(queryWalletRecordTimelyOne));
		
		ActionQueryWalletRecordTimely queryWalletRecordTimelyTwo = new ActionQueryWalletRecordTimely();
		queryWalletRecordTimelyTwo.getPage().setPageCurrent(1);// 第几页
		queryWalletRecordTimelyTwo.getPage().setPageNum(50);
		queryWalletRecordTimelyTwo.getSearch().setMemberId(String.valueOf(data.getId()));
		queryWalletRecordTimelyTwo.getSearch().setRecordType(1);// 钱包交易记录类型：1=充值记录；2=消费记录
		BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
				new BrilezoSocketData().setAction(6003).setData(queryWalletRecordTimelyTwo));
	}

	/**
	 * Returns the same curMember object the handlers mutate.
	 */
	public MemberInfoData getItem() {
		return curMember;
	}

	public MemberWalletRecordData getMemberWalletRecordData() {
		return curMemberWalletRecordData;
	}
	
	// 返回按钮
	@FXML
	public void buttonBack() {
		// Raises the shared refresh flag before switching to the main pane.
		CateSerializableManager.getInstance().setNeedRefreshMember(true);
		CateAppManager.getInstance().go2MainPane();
	}

	// 重置密码按钮
	@FXML
	public void buttonRestPassword() {
		// The permission check runs against the logged-in staff account. If it fails, the
		// verification dialog can authorise the action instead. Both checks use String.contains on
		// the permission text, so any text containing "member_pwd_reset" passes.
		if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_pwd_reset")){
			resetPassword();
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有修改会员支付密码权限！", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if(permissionList.contains("member_pwd_reset")){
						resetPassword();
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有修改会员支付密码权限！", 1);
					}
				}
			});
		}
	}
    /**
     * Returns with no message when the server is disconnected. On confirm, a blank password (after
     * trim) stores an empty string. Any other password is trimmed, followed by getMD5Key's text,
     * and MD5-hashed, and the whole member is then sent with action 6004.
     */
    private void resetPassword() {
		// 判断服务端是否连接
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberResetPassDialogController.PANE_NAME).show();
		BrilezoController.getController(MemberResetPassDialogController.class).setConfirmListenner(new MemberResetPassDialogController.ConfirmListenner() {
			@Override
			public void onConfirm(String newPassword) {
				// 给密码加MD5加密
				curMember.setMemberPayPwd(newPassword.trim().isEmpty() ? "" : BrilezoUtilsMD5.getMD5Code(String.format("%s%s", newPassword.trim(), getMD5Key())));
				// 发送修改会员信息请求
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(6004).setData(curMember));
			}
		});
	}

	// 删除会员按钮
	@FXML
	public void buttonDelMember() {
		// 判断服务端是否连接
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}

		// 不能删除微信会员
		if(curMember != null){
			// Only members with wxUserId 0 can be deleted. For a member named X the dialog prefix
			// reads 【X】：, and for an empty name the prefix is left out. A null curMember does
			// nothing at all.
			if(curMember.getWxUserId()==0){
				CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
				BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("删除会员",
						curMember.getName().isEmpty() ? "" : String.format("【%s】：", curMember.getName()), "是否删除当前会员", "确定", "取消");
				BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {
					
					@Override
					public void onConfirm() {
						// 返回会员主界面
						CateAppManager.getInstance().go2MainPane();
						// 设置会员为删除状态并发送至服务端
						curMember.setIsDelete(1);
						// The pane switches to the main view first. The delete is then sent as a
						// member update with isDelete set to 1, not as a separate action.
						BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(6004).setData(curMember));
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				
			}else{
				CateDialogHelper.getInstance().showToastDialog("不能删除微信会员!", 1);
			}
		}
	}

	@FXML
	public void buttonSetCard(){
		// 判断服务端是否连接
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		
		// Guards the listener below, which reads curMember's id when the dialog is confirmed.
		if(curMember == null){
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		
		CateDialogHelper.getInstance().loadDialogDataUrl(AddEntityCardController.PANE_NAME).show();    
		BrilezoController.getController(AddEntityCardController.class).initData("发放实体卡");
		BrilezoController.getController(AddEntityCardController.class).setConfirmListenner(new AddEntityCardController.ConfirmListenner() {

			@Override
			public void onConfirm(String cihpNumber, String carNumber) {
				// Builds a separate request from the member id and the numbers entered in the
				// dialog. Unlike reissuing a card, this leaves curMember unchanged.
				ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
				actionMemberEntitiyCard.setMemberId(curMember.getId());
				actionMemberEntitiyCard.setCardNumber(carNumber);
				actionMemberEntitiyCard.setChipNumber(cihpNumber);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6013).setData(actionMemberEntitiyCard));
			}
		});
	}
	
	// 合卡
	@FXML
	public void buttonCombineCard(){
		// 判断服务端是否连接
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		
		if(curMember == null){
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		
		CateDialogHelper.getInstance().loadDialogDataUrl(MergeMemberController.PANE_NAME).show();  
		BrilezoController.getController(MergeMemberController.class).setConfirmListener(new MergeMemberController.ConfirmListener() {
			
			@Override
			public void onConfirm(MemberInfoData member) {
				// Combining takes the card and chip numbers of the member picked in the merge
				// dialog and attaches them to curMember's id under action 6014.
				ActionMemberEntitiyCard actionMemberEntitiyCard = new ActionMemberEntitiyCard();
				actionMemberEntitiyCard.setMemberId(curMember.getId());
				actionMemberEntitiyCard.setCardNumber(member.getCardNumber());
				actionMemberEntitiyCard.setChipNumber(member.getChipNumber());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6014).setData(actionMemberEntitiyCard));
			}
		});
	}

	// 挂失
	@FXML
	public void buttonrReportLoss(){
		// 判断服务端是否连接
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		
		if(curMember == null){
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		// Status 3 is set locally and sent at once, without confirmation. The buttons are updated
		// only on the next showInfo.
		curMember.setCardStatus(3);
		BrilezoSocketMain.getInstance().getClient("cate").getWorker()
		.writeJsonData(new BrilezoSocketData().setAction(6004).setData(curMember));
	}
	// 补卡
	@FXML
	public void buttonrRemakeCard(){
		// 判断服务端是否连接
		if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
			return;
		}
		
		if(curMember == null){
			CateDialogHelper.getInstance().showToastDialog("当前会员数据异常，请返回再重新操作", 1);
			return;
		}
		
		CateDialogHelper.getInstance().loadDialogDataUrl(AddEntityCardController.PANE_NAME).show();  
		BrilezoController.getController(AddEntityCardController.class).initData("补卡");
		BrilezoController.getController(AddEntityCardController.class).setConfirmListenner(new AddEntityCardController.ConfirmListenner() {
			
			@Override
			public void onConfirm(String cihpNumber, String carNumber) {
				// 2=已补卡
				curMember.setCardStatus(2);
				// Status 2 and the new chip and card numbers are written to curMember before the
				// whole object is sent with action 6004.
				curMember.setChipNumber(cihpNumber);
				curMember.setCardNumber(carNumber);
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6004).setData(curMember));
				
			}
		});
	}
	// 编辑按钮
	@FXML
	public void onEdit() {
		// Opens the edit dialog without passing any member data, and sends nothing from here.
		CateDialogHelper.getInstance().loadDialogDataUrl(MemberInfoUpdateController.PANE_NAME).show();
	}

	// 撤销充值按钮
	@FXML
	public void onReturn() {
		// Same permission pattern as buttonRestPassword, using "member_pay_cancel".
		if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("member_pay_cancel")){
			goReturn();
		}else{
			CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
			CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationController.PANE_NAME).show();
			BrilezoController.getController(PermissionVerificationController.class).setConfirmListener(new PermissionVerificationController.PermissionListener() {
				@Override
				public void onConfirm(String permissionList) {
					if(permissionList.contains("member_pay_cancel")){
						goReturn();
					}else{
						CateDialogHelper.getInstance().showToastDialog("您没有该权限。", 1);
					}
				}
			});
		}
	}

	/**
	 * Checks run in order, and the first one that fails shows its toast and stops. The record must
	 * be from the current shift: it is refused if created before the work record's start time. It
	 * must be at least 120000 ms old, so a record created 90 s ago (90000 < 120000) is refused.
	 * base + gift cash must not exceed the member's balance. Its fromType must not be 10.
	 */
	private void goReturn() {
		// 判断服务端是否连接
        if (CateAppManager.getInstance().getRestaurantWorker().isServerDisconnected()) {
            return;
        }
        
		if(curRechargeWalletRecordData == null){
			CateDialogHelper.getInstance().showToastDialog("请选择充值记录", 1);
			return;
		}
		if(curRechargeWalletRecordData.getCreateTime().getTime() < CateSerializableManager.getInstance().getWorkRecordData().getStartTime().getTime()){
			CateDialogHelper.getInstance().showToastDialog("只能撤销当班充值记录", 1);
			return;
		}
		if(System.currentTimeMillis() - curRechargeWalletRecordData.getCreateTime().getTime() < 120000){
			CateDialogHelper.getInstance().showToastDialog("充值成功后正在同步数据，两分钟内不能撤销", 1);
			return;
		}
		// Example: base 100 plus gift 20 gives 120. Against a balance of 100, compareTo returns 1
		// and the cancel is refused. Against a balance of 120 it returns 0 and the cancel
		// continues.
		if(curRechargeWalletRecordData.getBaseCash().add(curRechargeWalletRecordData.getGiftCash()).compareTo(curMember.getRemainAmount()) == 1){ 
			CateDialogHelper.getInstance().showToastDialog("会员余额小于充值金额，不能撤销", 1);
			return;
		}
		if(curRechargeWalletRecordData.getFromType() == 10){
			CateDialogHelper.getInstance().showToastDialog("当前记录不能撤销", 1);
			return;
		}
		CateDialogHelper.getInstance().loadDialogDataUrl(ShowAndConfirmInfoController.PANE_NAME).show();
		BrilezoController.getController(ShowAndConfirmInfoController.class).showInfo("撤销充值", "",
				"是否撤销当前充值记录，一旦撤销无法还原。", "撤销", "取消");
		BrilezoController.getController(ShowAndConfirmInfoController.class).setNextActionListenner(new ShowAndConfirmInfoController.NextActionListenner() {

			@Override
			public void onConfirm() {
				// The request carries the record id, its trade id, and the current staff id and
				// real name. curMember is not changed locally.
				ActionMemberPayCancel actionMemberPayCancel = new ActionMemberPayCancel();
				actionMemberPayCancel.setRecordId(curRechargeWalletRecordData.getId());
				actionMemberPayCancel.setTradeId(curRechargeWalletRecordData.getTradeId());
				actionMemberPayCancel.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
				actionMemberPayCancel.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
				.writeJsonData(new BrilezoSocketData().setAction(6008).setData(actionMemberPayCancel));
			}
			
			@Override
			public void onCancel() {
				
			}
		});
		
	}
	// 支付密码MD5加密所用的盐
	private String getMD5Key() {
		// Appended to the trimmed password before MD5 hashing in resetPassword, so changing this
		// text changes every pay-password hash produced here.
		return "MD5_SALT_PLACEHOLDER";
	}

}
