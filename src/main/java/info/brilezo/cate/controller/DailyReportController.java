/*
 * Drives the shift start and end screen. Each time the pane is shown, onStartRepeat loads the
 * latest work record, decides whether the button clocks on or off, and fills the labels. The
 * button handler then runs goDuty or offDuty on the cached pool, based on the isNeedOffDuty flag
 * set during that refresh. goDuty stores a new record, then switches back to the main pane on the
 * JavaFX thread.
 */
package info.brilezo.cate.controller;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.view.BusinessPane;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.field.BrilezoFieldDecimal;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class DailyReportController extends BrilezoController {

	public static String PANE_NAME = "daily_report_pane";	

	// fxml member
	
	@FXML
	private Button buttonGoduty;
	
	@FXML
	private BrilezoFieldDecimal decimalFieldAmount;

	@FXML
	private Label startDate;
	@FXML
	private Label today;
	@FXML
	private Label currentAccount;
	@FXML
	private Label dutyName;
	
	@FXML
	private Label workTime;//开始日期
	@FXML
	private Label counter;//开班人(收银员）
	@FXML
	private Label countTime;//上次交班时间
	
	@FXML
	private Label reserve;//备用金
	@FXML
	private Label cash;//现金
	@FXML
	private Label expend;
	
	@FXML
	private BusinessPane businessPane;
	@FXML
	private Button buttonChange;
	// controller member

	private WorkRecordData workRecordData;
	
	/**
	 * Set by onStartRepeat: true when the latest record's handover status is HANDOVER_STATUS_NOT,
	 * meaning a shift is still open and the button ends it.
	 */
	private boolean isNeedOffDuty;

	/**
	 * The FXML label texts are captured once as format templates, so each refresh formats from the
	 * original pattern instead of from text that was already filled.
	 */
	private String startDateFormat;
	private String stodayFormat;
	private String accountFormat;

	private BusinessPaneController businessPaneController;
	
	@Override
	protected void onCreate() {
		// Kept here because onStartRepeat passes the record to it on every refresh.
		businessPaneController = businessPane.getController();
	}

	@Override
	public void onStartRepeat() {
		// A null result means no record exists yet, which is treated as first use.
		workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData();
	
		if (startDateFormat == null) startDateFormat = startDate.getText().trim();
		if (stodayFormat == null) stodayFormat = today.getText().trim();
		today.setText(String.format(stodayFormat, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd")));
		if (accountFormat == null) accountFormat = currentAccount.getText().trim();
		currentAccount.setText(String.format(accountFormat, CateSerializableManager.getInstance().getCurStaffAccountData().getRealName()));

		if (workRecordData == null) {
			isNeedOffDuty = false;
			startDate.setText("欢迎使用本餐饮软件");
		} else {
			businessPaneController.initWorkRecordData(workRecordData);
			// An unfinished handover means the shift is still open. In every other case the
			// previous shift's end time and user are shown.
			if (workRecordData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT) {
				isNeedOffDuty = true;
			} else {
				isNeedOffDuty = false;
				startDate.setText("上一次交班情况");;
				countTime.setText(BrilezoUtilsDateTime.date2String(workRecordData.getEndTime().getTime(), "yyyy-MM-dd HH:mm:ss"));
				dutyName.setText(workRecordData.getUsername());
			}
			counter.setText(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
			
			startDate.setText(String.format(startDateFormat, BrilezoUtilsDateTime.date2String(workRecordData.getStartTime().getTime(), "yyyy-MM-dd")));
			workTime.setText(BrilezoUtilsDateTime.date2String(workRecordData.getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss"));//开始时间
			reserve.setText(BrilezoUtilsBigDecimal.bigDecimal2String_2(workRecordData.getBackupAmount()));//备用金
		}
		// The prompt and the button text follow isNeedOffDuty: the handed-in amount when clocking
		// off, the reserve cash when clocking on. The field is cleared on every refresh.
		decimalFieldAmount.setPromptText(isNeedOffDuty ? "实缴金额" : "备用散钱");
		decimalFieldAmount.setText("");
		buttonGoduty.setText(isNeedOffDuty ? "下班" : "上班");
	}

	@Override
	protected void onControl() {
		buttonGoduty.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				if (decimalFieldAmount.getText().isEmpty()) {
					CateDialogHelper.getInstance().showWaringDialog("请输入金额");
				} else {
					// The button's user data holds the last click time in milliseconds, and a
					// click within 1000 ms of it is ignored. The time is updated on every
					// non-empty click, so clicks at t=0, 600 and 1500 run only the first; 1500 is
					// just 900 after 600.
					if (buttonGoduty.getUserData() == null || (System.currentTimeMillis() - ((long) buttonGoduty.getUserData())) > 1000) {
						// The record is written off the JavaFX thread; goDuty sends only the pane
						// switch back to it.
						BrilezoThreadManager.getInstance().executeCached(new Runnable() {
							@Override
							public void run() {
								if (isNeedOffDuty) {
									offDuty();
								} else {
									goDuty();
								}
							}
						});
					}
					buttonGoduty.setUserData(System.currentTimeMillis());
				}
			}
		});
	}
	
	/**
	 * 下班
	 */
	private void offDuty() {
	}
	
	/**
	 * 上班
	 */
	private void goDuty() {
		// Builds the new shift record from the entered reserve amount, the current time, the
		// current branch and the current staff account, then adds it to the work record table.
		WorkRecordData workRecordData = new WorkRecordData();
		workRecordData.setBackupAmount(decimalFieldAmount.getBigDecimal());
		workRecordData.setStartTime(BrilezoUtilsDateTime.getCurrentTimestamp());
		workRecordData.setSubbranchId(CateSerializableManager.getInstance().getCurSubbranchData().getId());
		workRecordData.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
		workRecordData.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
		workRecordData.setOffDutyFrom("server_pad");
		CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().addData(workRecordData);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateAppManager.getInstance().go2MainPane();
			}
		});
	}

	@FXML
	public void changeLoginAccount() {
		CateAppManager.getInstance().logout();
	}
}
