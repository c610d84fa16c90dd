/*
 * Shows one payment record and lets staff refresh or manually confirm its online payment. initView
 * stores the bound record in curPayRecordData, which both button handlers act on. freshStatus
 * sends a query for the trade over the "cate" socket client. confirmPay checks the
 * confirm_pay_result permission and asks for another staff member's verification when it is
 * missing. onConfirmPay rebuilds the checkout data, passes it to a restaurant worker success
 * handler and logs the confirmation.
 */
package info.brilezo.cate.controller.listcell;

import info.brilezo.cate.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.cate.controller.dialog.PermissionVerificationByCheckoutController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionQueryOrderRes;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayRecordData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.cell.BrilezoListCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class PayRecordCellController implements BrilezoListCellController<PayRecordData> {
    public static final String PANE_NAME = "listcell/pay_record_list_cell";
    private CateDatabaseManager cateDB;
    @FXML private Label lbTradeNum;
    @FXML private Label lbPayTime;
    @FXML private Label lbPayType;
    @FXML private Label lbPayAmount;
    @FXML private Label lbPayStatus;
    /**
     * Holds the record most recently bound by initView. It is null before the first bind, and both
     * handlers return early in that case.
     */
    private PayRecordData curPayRecordData;

    public void initialize(URL location, ResourceBundle resources) {
        cateDB = CateAppManager.getInstance().getCateTableManager();
    }

    @Override
    public void initView(int index, PayRecordData data, boolean arg1) {
        curPayRecordData = data;
        lbTradeNum.setText(String.valueOf(data.getTradeId()));
        // The lookup includes deleted trades, so the pay time still shows for removed ones. A
        // trade that is not found leaves the time blank.
        OrderTradeData trade = cateDB.getOrderTradeTable().findDataByIdIncludeDelete(data.getTradeId());
        lbPayTime.setText(trade==null ? "" : BrilezoUtilsDateTime.date2String(trade.getCreateTime()));
        lbPayType.setText(String.format("%s：",  cateDB.getPayModelTable().getPayName(data.getPayType())));
        lbPayAmount.setText(String.format("%s元", BrilezoUtilsBigDecimal.bigDecimal2String_2(data.getPayAmount())));
        // A null tipsStr blanks the status. "支付成功" is shown in blue and any other text in red.
        if(data.getTipsStr() == null){
            lbPayStatus.setText("");
        } else {
            lbPayStatus.setText(data.getTipsStr());
            if(data.getTipsStr().equals("支付成功")){
                lbPayStatus.setStyle("-fx-text-fill: rgb(58.0,154.0,242.0);");
            } else{
                lbPayStatus.setStyle("-fx-text-fill: rgb(188,15,15);");
            }
        }
    }

    @FXML
    public void freshStatus(){
        // Union payments are never queried. Others send action 14 carrying the trade id, pay type
        // and the current staff account.
        if(curPayRecordData == null || curPayRecordData.getPayType().equals("union")){
            return;
        }
        ActionQueryOrderRes data = new ActionQueryOrderRes();
        data.setTradeId(curPayRecordData.getTradeId());
        data.setPayType(curPayRecordData.getPayType());
        data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(
                new BrilezoSocketData()
                        .setAction(14)
                        .setData(data)
        );
    }

    @FXML
    public void confirmPay(){
        if(curPayRecordData == null){
            return;
        }
        // A current staff member holding confirm_pay_result confirms at once. Otherwise a toast
        // appears and the verification dialog opens, and its listener confirms only if the
        // verifying staff member holds that permission.
        if(CateSerializableManager.getInstance().getCurStaffAccountData().getPermissionList().contains("confirm_pay_result")){
            onConfirmPay();
            return;
        }
        CateDialogHelper.getInstance().showToastDialog("您没有确定支付权限！", 1);
        CateDialogHelper.getInstance().loadDialogDataUrl(PermissionVerificationByCheckoutController.PANE_NAME).show();
        BrilezoController.getController(PermissionVerificationByCheckoutController.class).setConfirmByStaffListener(new PermissionVerificationByCheckoutController.PermissionByStaffListener() {
            @Override
            public void onConfirm(StaffAccountData staffAccountData) {
                if(staffAccountData.getPermissionList().contains("confirm_pay_result")){
                    onConfirmPay();
                } else{
                    CateDialogHelper.getInstance().showToastDialog("您没有确定支付权限！", 1);
                }
            }
        });
    }

    private void onConfirmPay(){
        // Prefers the cached online-pay checkout data for this trade id. Failing that, the data is
        // rebuilt from the checkout row found by new trade id, with one trade detail carrying this
        // record's pay type and amount. If no row is found, it stops with a toast.
        VoidCheckoutData checkoutData = CateSerializableManager.getInstance().getOnlinePayCheckoutDataMap().get(curPayRecordData.getTradeId());
        if(checkoutData == null){
            CheckoutData chData = cateDB.getCheckoutTable().findDataByNewTradeId(curPayRecordData.getTradeId());
            if(chData == null){
                CateDialogHelper.getInstance().showToastDialog("当前结账数据已经丢失，无法确认成功支付", 1);
                return;
            }
            checkoutData = new VoidCheckoutData();
            checkoutData.initData(chData);

            ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(curPayRecordData.getPayType());
            orderTradeDetailData.setAmount(curPayRecordData.getPayAmount());
            tradeDetailList.add(orderTradeDetailData);
            checkoutData.setTradeDetailDatas(tradeDetailList);
        }
        if(checkoutData.getOrderTradeData() == null){
            CateDialogHelper.getInstance().showToastDialog("流水数据已丢失，无法确认成功支付", 1);
            return;
        }
        // Confirmation goes ahead only while the OnlinePayStatusRecord dialog is open, and that
        // dialog is closed first. With no dialog, nothing is confirmed or logged.
        BrilezoDialog curDialog = BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog();
        if(curDialog != null){
            curDialog.close();
            // The total is printed unless the checkout's ip is "local_printer". Only the two
            // non-credit handlers below take this flag.
            boolean isPrintTotal = !checkoutData.getIp().equals("local_printer");
            // Credit-record checkouts use the credit handlers and all others use the regular ones.
            // Each is split by whether the pay type is union.
            if(checkoutData.getCreditRecordData() != null){
                if(curPayRecordData.getPayType().equals("union")){
                    CateAppManager.getInstance().getRestaurantWorker().creditUnionPaySuccess(checkoutData);
                } else {
                    CateAppManager.getInstance().getRestaurantWorker().creditScanCodePaySuccess(checkoutData, null);
                }
            } else {
                if(curPayRecordData.getPayType().equals("union")){
                    CateAppManager.getInstance().getRestaurantWorker().unionPaySuccess(checkoutData, null, "",
                            isPrintTotal);
                } else {
                    CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(checkoutData, null, "",
                            isPrintTotal);
                }
            }

            // The log records the time, trade, amount, pay type and current staff. The order id is
            // the credit record's id for credit checkouts and otherwise the first order's id, so a
            // non-credit checkout needs at least one order.
            LogConfirmPayRecordData confirmPayRecordData = new LogConfirmPayRecordData();
            confirmPayRecordData.setConfirmTime(BrilezoUtilsDateTime.getCurrentTimestamp());
            confirmPayRecordData.setTradeId(curPayRecordData.getTradeId());
            if(checkoutData.getCreditRecordData() != null){
                confirmPayRecordData.setOrderId(checkoutData.getCreditRecordData().getId());
            } else{
                confirmPayRecordData.setOrderId(checkoutData.getOrderInfoDatas().get(0).getId());
            }
            confirmPayRecordData.setPayAmount(curPayRecordData.getPayAmount());
            confirmPayRecordData.setPayType(curPayRecordData.getPayType());
            confirmPayRecordData.setUserId(CateSerializableManager.getInstance().getCurStaffAccountData().getId());
            confirmPayRecordData.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getRealName());
            cateDB.getLogConfirmPayRecordTable().addData(confirmPayRecordData);
        }
    }
}
