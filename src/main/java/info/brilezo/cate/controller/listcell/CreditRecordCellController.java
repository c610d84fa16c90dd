/*
 * Renders one credit record row and lets staff re-query an unfinished payment. initView stores the
 * record and fills the type, status, amount and time labels. It disables the query button once the
 * record is paid. queryPayRecord reads that stored record. Union payments are handed to the
 * restaurant worker by trade id. Other pay types resolve checkout data and open the online pay
 * status dialog. A query-pay-record request is then sent over the "cate" socket client.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionQueryPayRecord;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class CreditRecordCellController implements BrilezoListCellController<CreditRecordData> {

	public static final String PANE_NAME = "listcell/credit_record_cell";
	
	
	@FXML
	private Label lbAMount;
	@FXML
	private Label lbType;
	@FXML
	private Label lbCreateTime;
	@FXML
	private Label lbstatus;
	@FXML
	private Button btnQuery;
	
	/**
	 * Set by initView and read by queryPayRecord; it stays null until the first initView, which
	 * queryPayRecord guards against.
	 */
	private CreditRecordData crediRecordData;
	
	
	@Override
	public void initView(int index, CreditRecordData data, boolean empty) {
		crediRecordData = data;
		// Record type 1 is labelled as a credit charge; every other type is labelled as a
		// repayment.
		lbType.setText(data.getRecordType()==1?"挂账":"还款");
		lbstatus.setText(data.getIsPay() == CateTableData.TRUE ?"支付完成":"支付中");
		lbAMount.setText(String.format("￥%s",
				BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getAmount())));
		lbCreateTime.setText(BrilezoUtilsDateTime.date2String(data.getCreateTime()));
		// A paid record cannot be queried again, so the button is enabled only while the record is
		// still in payment.
		btnQuery.setDisable(data.getIsPay() == CateTableData.TRUE);
	}

	public void initialize(URL location, ResourceBundle resources) {
	}
	
	@FXML
	public void queryPayRecord() {
		if(crediRecordData != null) {
			if(crediRecordData.getPayType().equals("union")) {
				CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByTradeId(String.valueOf(crediRecordData.getTradeId()));
			} else {
				// Prefers checkout data held in the serializable manager's online-pay map under
				// the record's trade id. It falls back to the checkout table, looked up by new
				// trade id, and wraps that row in a new VoidCheckoutData.
				VoidCheckoutData curCheckoutData = CateSerializableManager.getInstance()
						.getOnlinePayCheckoutDataMap().get(crediRecordData.getTradeId());
				if(curCheckoutData == null) {	
					CheckoutData checkoutData = 
							CateAppManager.getInstance().getCateTableManager().getCheckoutTable().findDataByNewTradeId(crediRecordData.getTradeId());
					// With neither source there is nothing to query, so a toast is shown and no
					// dialog or socket request follows.
					if(checkoutData == null) {	
						CateDialogHelper.getInstance().showToastDialog("当前还款记录没有线上支付记录！", 1);
						return;
					}
					curCheckoutData = new VoidCheckoutData();
					curCheckoutData.initData(checkoutData);
				}	
				// Attaches the credit record so the status dialog gets it along with the checkout
				// data.
				curCheckoutData.setCreditRecordData(crediRecordData); 
				OnlinePayData curPayData = new OnlinePayData();
				curPayData.setOrderId(crediRecordData.getId());
				curPayData.setPayType(crediRecordData.getPayType());
				// The module key "credit" is used both for the dialog's pay data and for the
				// socket request below.
				curPayData.setModuleKey("credit");
				curPayData.setWxPayTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(crediRecordData.getAmount()));
				
				// The dialog is loaded and shown first, then its controller receives the checkout
				// and pay data.
				CateDialogHelper.getInstance().loadDialogDataUrl(OnlinePayStatusRecord.PANE_NAME).show();
				BrilezoController.getController(OnlinePayStatusRecord.class).showInfo(curCheckoutData,
						curPayData);
				// The request carries the same order id, pay type and module key as the dialog
				// data, plus the current staff account name.
				ActionQueryPayRecord data = new ActionQueryPayRecord();
				data.setOrderId(crediRecordData.getId());
				data.setPayType(curPayData.getPayType());
				data.setModuleKey(curPayData.getModuleKey());
				data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
				BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
						new BrilezoSocketData().setAction(15).setData(data));
			}
		}	
	}
}
