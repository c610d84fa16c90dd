/*
 * Drives the shift-handover screen. Each time it is shown, it loads the latest work record into
 * the business pane, and the pane's next/previous buttons step to neighbouring records by id,
 * skipping deleted ones. initHandOverInfo fills the info pane and stores five detail records in
 * fields. confirmHandOver checks for unfinished orders and then calls goHandOver, which writes
 * those stored details, stamps and updates the current record, prints the handover slip and logs
 * out. goHandOver relies on initHandOverInfo having stored the details beforehand.
 */
package info.brilezo.cate.controller.main;

import info.brilezo.cate.controller.BusinessPaneController;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.OffdutyInfoPaneController;
import info.brilezo.cate.controller.dialog.BusinessSettingController;
import info.brilezo.cate.controller.offduty.CommoditySalesController;
import info.brilezo.cate.controller.offduty.StaffOrderSummaryController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.view.BusinessPane;
import info.brilezo.cate.view.OffdutyInfoPane;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;

import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;

public class MainOffDutyController extends BrilezoController {

	public static final String PANE_NAME = "main/main_off_duty";
	
	
	private CateAppManager cateAppManager;
	private CateSerializableManager cateSerializableManager;
	
	/**
	 * Record currently shown and the one a handover acts on; next/previous navigation replaces it
	 * and goHandOver sets it back to null.
	 */
	private WorkRecordData workRecordData = null;
	/**
	 * These five detail records are assigned only in initHandOverInfo and consumed by goHandOver.
	 */
	private WorkRecordDetailData subbranchWorkRecordDetailData;
	private WorkRecordDetailData eatInWorkRecordDetailData;
	private WorkRecordDetailData takeOutWorkRecordDetailData;
	private WorkRecordDetailData selfTakeWorkRecordDetailData;
	private WorkRecordDetailData bookWorkRecordDetailData;
	private ResourceBundle rb; 
	@FXML private BusinessPane businessPane;
	private BusinessPaneController businessPaneController;
	@FXML private OffdutyInfoPane offdutyInfoPane;
	private OffdutyInfoPaneController offdutyInfoPaneController;
	
	@FXML private Label lbMainTitle;
	
	public MainOffDutyController() {
		super(PANE_NAME);
	}

	@Override
	protected void onCreate() {
		// Singletons and the embedded panes' controllers are resolved once here, so every later
		// handler can use them directly.
		cateSerializableManager = CateSerializableManager.getInstance();
		cateAppManager = CateAppManager.getInstance();
		businessPaneController = businessPane.getController();
		offdutyInfoPaneController = offdutyInfoPane.getController();
		rb = cateAppManager.getResourceBundle();
	}

	@Override
	protected void onControl() {
		super.onControl();
		// Listener for the business pane's next/previous buttons.
		businessPaneController.setBusinessActionListener(new BusinessPaneController.BusinessActionListener() {
			@Override
			public void buttonNext() {
				// Looks up the id one higher, deleted rows included, and lets findTrueWorkRecord
				// skip deleted ones upward. initData also runs on null, but workRecordData then
				// keeps its old value, so the next press starts from the same id. Example: current
				// id 7, id 8 deleted with a nonzero original id, id 9 live: record 9 is shown and
				// kept.
				WorkRecordData data = findTrueWorkRecord(cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(workRecordData.getId() + 1),true);
				initData(data);
				if (data != null) {
					workRecordData = data;
				}
			}
			
			@Override
			public void buttonLast() {
				// Mirror of buttonNext, stepping one id lower and skipping deleted records
				// downward.
				WorkRecordData data = findTrueWorkRecord(cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(workRecordData.getId() - 1),false);
				initData(data);
				if (data != null) {
					workRecordData = data;
				}
			}
		});
	}
	
	@Override
	protected void onStartRepeat() {
		// Title carries today's date in the given Chinese date pattern.
		lbMainTitle.setText(String.format("交班(%s)", BrilezoUtilsDateTime.date2String(
				System.currentTimeMillis(), "yyyy年MM月dd日")));
		CateSerializableManager.getInstance().setOffDutyFlag(1);
		// Reloads the server pad's last record on each entry (and on buttonCurrent), discarding
		// any record reached through next/previous.
		workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
				.findServerPadLastData();
		initData(workRecordData);
		// The pane has already been given null, and the default-open option is left untouched when
		// there is no record.
		if (workRecordData == null) {
			return;
		}
		//设置交班后默认打开项
		if(CateXmlConfig.getUserConfig().getString("radio_offduty_default_open", "").isEmpty()){
			CateXmlConfig.getUserConfig().setValue("radio_offduty_default_open", ApplicationConfig.OFFDUTY_DEFAULT_OPEN[0]);
			CateXmlConfig.getUserConfig().saveConfig();
		}
	}
	
	
	private void initData(WorkRecordData workRecordData) {
		businessPaneController.initWorkRecordData(workRecordData);
	}

	/**
	 * Passes the record's cash figures to the info pane, with the should-hand amount supplied for
	 * both of the last two arguments. It keeps the five details for goHandOver; the workRecordData
	 * parameter itself is not stored.
	 */
	public void initHandOverInfo(
			WorkRecordData workRecordData,
			WorkRecordDetailData subbranchWorkRecordDetailData,
			WorkRecordDetailData eatInWorkRecordDetailData,
			WorkRecordDetailData takeOutWorkRecordDetailData,
			WorkRecordDetailData selfTakeWorkRecordDetailData,
			WorkRecordDetailData bookWorkRecordDetailData) {
		offdutyInfoPaneController.initData(
			workRecordData.getEatInCashAmount(), 
			workRecordData.getTakeOutCashAmount(),
			workRecordData.getSelfTakeCashAmount(),
			workRecordData.getBookCashAmount(),
			workRecordData.getRechargeCashAmount(),
			workRecordData.getCreditCashAmount(),
			workRecordData.getBackupAmount(),
			workRecordData.getShouldHandCashAmount(),
			workRecordData.getShouldHandCashAmount());
		this.subbranchWorkRecordDetailData = subbranchWorkRecordDetailData;
		this.eatInWorkRecordDetailData = eatInWorkRecordDetailData;
		this.takeOutWorkRecordDetailData = takeOutWorkRecordDetailData;
		this.selfTakeWorkRecordDetailData = selfTakeWorkRecordDetailData;
		this.bookWorkRecordDetailData = bookWorkRecordDetailData;
	}
	
	/**
	 * Attaches the recharge data only when a record is current. The remaining total is forwarded
	 * in every case, so memberRechargeData must not be null.
	 */
	public void intMemberRechargeData(MemberRechargeData memberRechargeData){
		if (workRecordData != null) {
			workRecordData.setMemberRechargeData(memberRechargeData);
		}
		businessPaneController.initMemberRechargeData(memberRechargeData.getRemainTotal());
	}
	
	@FXML
	public void confirmHandOver(){
		// Only handover status 1 continues to the pending-order check; any other status shows the
		// already-off-duty toast instead.
		if(workRecordData.getHandoverStatus()==1){
			int takeOutCount=cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfTakeoutOrderNotComplete();
			int eatInCount=cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfEatInOrderNotComplete();
			int takeSelfCount=cateAppManager.getCateTableManager().getOrderInfoTable().findCountOfTakeSelfOrderNotComplete();
			// The message is a prefix, then one fragment per order kind with pending orders, then
			// the last character removed, then the order, alert and cancel texts. It is built even
			// when all counts are zero, but only shown when some count is positive.
			final StringBuilder message = new StringBuilder(rb.getString("message_exist_noe_deal"));
			if(eatInCount>0){
				message.append(rb.getString("message_eat_in"));
			}
			if(takeOutCount>0){
				message.append(rb.getString("message_takeout"));
			}
			if(takeSelfCount>0){
				message.append(rb.getString("message_takeself"));
			}
			message.deleteCharAt(message.length()-1);
			message.append(rb.getString("message_order"));
			message.append(rb.getString("dialog_alerm_off_duty"));
			message.append(rb.getString("dialog_cancel_to_deal"));
			
			
			if(eatInCount > 0 || takeOutCount > 0 || takeSelfCount > 0){
				// The confirm dialog is queued on the FX thread. OK hands over anyway. CANCEL
				// returns to the main pane and opens the first kind with pending orders, checking
				// eat-in, then takeout, then self-pickup.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						CateDialogHelper.getInstance().showConfirmDialog(message.toString(), new Consumer<ButtonType>() {
							@Override
							public void accept(ButtonType t) {
								if(t == ButtonType.OK){
									goHandOver();
								}
								if(t == ButtonType.CANCEL){
									
									CateAppManager.getInstance().go2MainPane();
									if(eatInCount > 0){
										getController(MainPaneController.class).initEat();
									}else if(takeOutCount > 0){
										getController(MainPaneController.class).initTakeout();
									}else{
										getController(MainPaneController.class).initTakeSelf();
									}
								}
							}
						});
					}
				});
			}else{
				goHandOver();
			}
		}else{
			CateDialogHelper.getInstance().showToastDialog(rb.getString("dialog_already_off_duty"),1);
		}
	}
	
	protected void goHandOver() {
		if (workRecordData == null) {
			return;
		}
			
		// Detail rows are inserted in a fixed order: subbranch, eat-in, takeout, self-pickup,
		// book.
		CateAppManager.getInstance().getCateTableManager()
		.getWorkRecordDetailTable().addData(subbranchWorkRecordDetailData);
		// 添加到交班详情表
		CateAppManager.getInstance().getCateTableManager()
				.getWorkRecordDetailTable().addData(eatInWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager()
				.getWorkRecordDetailTable().addData(takeOutWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager()
				.getWorkRecordDetailTable()
				.addData(selfTakeWorkRecordDetailData);
		CateAppManager.getInstance().getCateTableManager()
				.getWorkRecordDetailTable().addData(bookWorkRecordDetailData);
		
		// 交班结束时间
		workRecordData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		// 交班实际收取金额
		workRecordData.setHandInAmount(BrilezoUtilsBigDecimal
				.getBigDecimal(offdutyInfoPaneController
						.getTextFieldPaymentText()));
		// 交班用户ID
		workRecordData
				.setHandoverUserId(cateSerializableManager
						.getCurStaffAccountData().getId());
		// 交班用户名
		workRecordData
				.setHandoverUsername(cateSerializableManager
						.getCurStaffAccountData().getRealName());
		// 是否已交班
		workRecordData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_HAVE);
		// The subbranch detail is attached to the record, so the update and the printout both
		// carry it.
		workRecordData
				.setSubbranchWorkRecordDetailData(subbranchWorkRecordDetailData);
		// The update runs only after every field above is set, and printing then uses the updated
		// record together with the same five details.
		CateAppManager.getInstance().getCateTableManager()
				.getWorkRecordTable().update(workRecordData);
		cateAppManager.getCatePrinterManager().printOffDuty(workRecordData,
				subbranchWorkRecordDetailData,eatInWorkRecordDetailData,
				takeOutWorkRecordDetailData,selfTakeWorkRecordDetailData,
		bookWorkRecordDetailData );
		// Clears both the controller's and the serialized current record, logs out, then empties
		// the payment field so the next shift starts blank.
		workRecordData = null;
		CateSerializableManager.getInstance().setWorkRecordData(null);
		cateAppManager.logout();
		offdutyInfoPaneController.setTextFieldPaymentText("");

	}
	
	
	@FXML
	public void buttonCurrent(){
		// Returns to the latest record, exactly as entering the screen does.
		onStartRepeat();
	}

	@FXML
	public void printSettring() {
		// 打印设置
		CateDialogHelper.getInstance().loadDialogDataUrl(BusinessSettingController.PANE_NAME).show();
	}
	
	@FXML
	private void showProductConsumption(){
		// Switches the root pane to commodity sales for the currently shown record, which may be
		// one reached by navigation. Back returns to the main pane.
		CateAppManager.getInstance().initRootPaneByFxmlName(
				CommoditySalesController.PANE_NAME);
		getController(CommoditySalesController.class).initData(workRecordData);
		getController(CommoditySalesController.class)
				.setBackListenner(new CommoditySalesController.BackListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}
	
	@FXML
	private void showConsumptionDetail(){
		// Same flow as showProductConsumption, but opens the staff order summary.
		CateAppManager.getInstance().initRootPaneByFxmlName(
				StaffOrderSummaryController.PANE_NAME);
		getController(StaffOrderSummaryController.class).initData(workRecordData);
		getController(StaffOrderSummaryController.class)
				.setBackListenner(new StaffOrderSummaryController.BackListenner() {
					@Override
					public void onBack() {
						CateAppManager.getInstance().go2MainPane();
					}
				});
	}
	
	
	/**
	 * Returns data unchanged when it is not deleted. A deleted record with a nonzero original work
	 * record id triggers a lookup of the next id in the chosen direction (true means up, false
	 * means down) and a recursive check. A deleted record whose original id is 0, or a failed
	 * lookup, ends the search with null. Example: deleted id 5 with original id 3, operator false:
	 * id 4 is looked up next.
	 */
	private WorkRecordData findTrueWorkRecord(WorkRecordData data,boolean operator){
		if (data == null){
			return null;
		}
		long id = 0;
		if(operator){
			id = data.getId() + 1;
		}else{
			id = data.getId() - 1;
		}
		if(data.getIsDelete() == CateTableData.TRUE){
			if(data.getOriginalWorkRecordId() != 0){
				data = cateAppManager.getCateTableManager().getWorkRecordTable().findDataByIdIncludeDelete(id);
				return findTrueWorkRecord(data,operator);
			}else{
				data = null;
				return data;
			}
		}else{
			return data;
		}
	}
	
}
