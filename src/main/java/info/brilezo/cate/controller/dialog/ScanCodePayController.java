/*
 * Payment-code scanning dialog. setData supplies the amount, title, pay type, order id and module
 * key, and loads that order's checkout record. Scanned codes are length-checked and passed to the
 * listener, which closes the dialog. The query button, hidden on union POS, instead opens the
 * online payment status dialog and sends a pay-record query over the socket. onCreate must run
 * before setData, because it sets cateDB and captures the amount label's format template.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionQueryPayRecord;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.utils.BrilezoEventHandler;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.math.BigDecimal;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.InputEvent;

public class ScanCodePayController extends BrilezoDialogController {

	public static String PANE_NAME = "dialog/scan_code_pay";

	private BrilezoDialog brilezoDialog;
	@FXML
	private Label labelTitle;
	private ScanLintener scanSuccessLintener;
	private String code = null;
	@FXML
	private Label labelPayAmount;
	private String labelPayAmountText;
	private BigDecimal payAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
	private String payType = "";
	private String moduleKey = "";
	private CheckoutData checkoutData;
	private CateDatabaseManager cateDB;
	private long queryId;
	/**
	 * Outside union_online, accepted codes are 16 to 24 characters inclusive. For example, an
	 * 18-character code passes and a 12-character one is rejected.
	 */
	private int minLength = 16;
	private int maxLength = 24;
	private long currentTime = 0;
	private BrilezoEventHandler eventHandler = new BrilezoEventHandler() {

		@Override
		public void isEnd(String text) {
			if (!text.trim().isEmpty()) {
				code = text;
				scan();
			}
		}
	};
	@FXML
	private Button buttonQuery;

	@Override
	public BrilezoDialog getBrilezoDialog() {
		return brilezoDialog;
	}

	@Override
	protected void onCreate() {
		cateDB = CateAppManager.getInstance().getCateTableManager();
		labelPayAmountText = labelPayAmount.getText();
	}

	@Override
	protected void onStartRepeat() {
		brilezoDialog.addEventFilter(InputEvent.ANY, eventHandler);
		// On union POS the query button is both hidden and unmanaged, so the layout closes the gap
		// it leaves.
		buttonQuery.setManaged(!CateSerializableManager.getInstance().isUnionPos());
		buttonQuery.setVisible(!CateSerializableManager.getInstance().isUnionPos());
	}

	public void setData(BigDecimal payValue, String title, String payType, long queryId, String moduleKey) {
		this.payType = payType;
		this.moduleKey = moduleKey;
		payAmount = payValue;
		labelPayAmount.setText(String.format(labelPayAmountText, BrilezoUtilsBigDecimal.bigDecimal2String_2(payValue)));
		labelTitle.setText(title);
		this.queryId = queryId;
		// checkoutData can be null, for example when the order has no checkout row. buttonQuery
		// then only shows a toast.
		checkoutData = cateDB.getCheckoutTable().findDataByOrderId(queryId);
	}

	private void scan() {
		if (System.currentTimeMillis() - currentTime > 2000L) {
			// The timestamp is set before the length check, so a rejected code still starts the
			// two-second window before the next attempt.
			currentTime = System.currentTimeMillis();
			// union online payments skip the payment code length check
			if (payType.equals("union_online")) {
				scanSuccessLintener.onScanListener(code, true);
				brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
				brilezoDialog.close();
			} else if (code.length() < minLength || code.length() > maxLength) {
				CateDialogHelper.getInstance().showToastDialog("扫码错误，请检查客户付款码或扫码枪是否正常!", 2);
				return;
			} else {
				scanSuccessLintener.onScanListener(code, true);
				brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
				brilezoDialog.close();
			}
		} else {
			CateDialogHelper.getInstance().showToastDialog("扫码过于频繁!", 1);
		}
	}

	@Override
	public void setBrilezoDialog(BrilezoDialog dialog) {
		brilezoDialog = dialog;
	}

	@FXML
	public void buttonQuery() {
		if (brilezoDialog != null) {
			// A queryId of 0 or below makes the button do nothing.
			if (queryId > 0L) {
				if (checkoutData == null) {
					CateDialogHelper.getInstance().showToastDialog("当前订单没有线上支付记录！", 1);
					return;
				}
				// The steps are: close the dual-panel checkout guide, build the void-checkout and
				// online-pay data, show the status dialog and close this one, fill the status
				// controller, then send action 15 with the order id, pay type and current staff
				// account on the "cate" socket client.
				CateAppManager.getInstance().getRestaurantWorker().dualPanelCheckoutCloseGuide();
				VoidCheckoutData curCheckoutData = new VoidCheckoutData();
				curCheckoutData.initData(checkoutData);
				OnlinePayData curPayData = new OnlinePayData();
				curPayData.setModuleKey(moduleKey);
				curPayData.setOrderId(queryId);
				curPayData.setPayType(payType);
				// The amount goes into the WeChat total field for every payType.
				curPayData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(payAmount));
				CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
				brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
				brilezoDialog.close();
				BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(curCheckoutData, curPayData);
				ActionQueryPayRecord data = new ActionQueryPayRecord();
				data.setOrderId(queryId);
				data.setPayType(curPayData.getPayType());
				data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker()
						.writeJsonData(new BrilezoSocketData().setAction(15).setData(data));
			}
		}
	}

	@FXML
	public void onCancel() {
		if (brilezoDialog != null) {
			// Cancel reports an empty code with false and, after closing, resyncs the app's
			// current control.
			scanSuccessLintener.onScanListener("", false);
			brilezoDialog.removeEventFilter(InputEvent.ANY, eventHandler);
			brilezoDialog.close();
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	public void setScanSuccessLintener(ScanLintener scanSuccessLintener) {
		this.scanSuccessLintener = scanSuccessLintener;
	}

	public interface ScanLintener {
		public void onScanListener(String code, boolean isSucceed);
	}

}
