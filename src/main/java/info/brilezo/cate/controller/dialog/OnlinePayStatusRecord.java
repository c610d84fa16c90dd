/*
 * A dialog that shows one online payment's order number, payable amount and list of pay records,
 * and lets the cashier query the status again or retry the payment. Callers first pass the
 * checkout and pay data to showInfo, then fill the list with intRecordData or switch to the error
 * pane with intNetErr. freshRecordData later updates one row's tips text by trade id. rePay closes
 * the dialog, reports the scan-code failure, then either restarts a payment method on the checkout
 * controller or calls a credit-back method, depending on pay type, module key and whether the
 * checkout carries credit record data. reQuery asks the restaurant worker for union records, or
 * sends an action-15 JSON message on the "cate" socket client for other pay types.
 */
package info.brilezo.cate.controller.dialog;

import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.data.ActionQueryOrderRes;
import info.brilezo.cate.model.data.ActionQueryPayRecord;
import info.brilezo.cate.model.data.OnlinePayData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PayRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.cell.BrilezoListCell;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.javafx.view.dialog.BrilezoDialogController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;

import java.util.ArrayList;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.VBox;

public class OnlinePayStatusRecord extends BrilezoDialogController {

    public static String PANE_NAME = "dialog/online_pay_record";

    private BrilezoDialog brilezoDialog;

    @FXML
    private Label lbOrderNum;

    @FXML
    private Label lbPayableAmount;

    @FXML
    private ListView<PayRecordData> lvPayRecord;

    @FXML
    private VBox vbRecord;

    @FXML
    private VBox vbErr;

    /**
     * Set together with curCheckoutData by showInfo and read by rePay and reQuery; both stay null
     * until showInfo runs, and each action checks them for null first.
     */
    private OnlinePayData curPayData;

    private VoidCheckoutData curCheckoutData;

    @Override
    public BrilezoDialog getBrilezoDialog() {
        return brilezoDialog;
    }

    @Override
    public void setBrilezoDialog(BrilezoDialog BrilezoDialog) {
        this.brilezoDialog = BrilezoDialog;
    }

    @Override
    protected void onCreate() {
        // Each PayRecordData row is drawn with the pay_record_list_cell layout; the factory is
        // installed before the base class's onCreate runs.
        lvPayRecord.setCellFactory(BrilezoListCell.forListView(PayRecordData.class, "listcell/pay_record_list_cell"));
        super.onCreate();
    }

    @Override
    protected void onStartRepeat() {
    }

    @FXML
    public void rePay() {
        // Without an attached dialog nothing happens; with one, the dialog always closes, and with
        // no checkout data that is all that happens.
        if (brilezoDialog != null) {
            brilezoDialog.close();
            if (curCheckoutData != null) {
                // The failure is reported for every checkout that exists, even when curPayData is
                // null and only the toast follows.
                CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(curCheckoutData);
                if (curPayData != null) {
                    // No credit record means a fresh payment is started on the checkout screen;
                    // with a credit record the credit-back branch below runs instead.
                    if (curCheckoutData.getCreditRecordData() == null) {
                        if (curPayData.getPayType().equals("union")) {
                            // Union payments from the "credit" module are not restarted here.
                            if (!curPayData.getModuleKey().equals("credit")) {
                                // The checkout controller must exist and also be the current root
                                // controller; otherwise the retry is silently skipped.
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).unionPay();
                                }
                            }
                        } else {
                            // Counts non-deleted pay models typed "wx" or "alipay". One of each
                            // gives 2, but so would two "wx" models.
                            ArrayList<PayModelData> payModelDatas = CateAppManager.getInstance().getCateTableManager().getPayModelTable().getAllDataListNotDelete();
                            int combine = 0;
                            for (PayModelData data : payModelDatas) {
                                if (data.getPayType().equals("wx") || data.getPayType().equals("alipay")) {
                                    combine++;
                                }
                            }
                            // The combined entry is used only when the user config switch is on,
                            // the subbranch has isUseAlipay equal to 1, the count is exactly 2 and
                            // the pay type is not union_online. The return keeps the per-type
                            // calls below from also running.
                            if (CateXmlConfig.getUserConfig().getBoolean("switch_wx_alia_combine", false) && CateSerializableManager.getInstance().getCurSubbranchSettingData().getIsUseAlipay() == 1
                                    && combine == 2 && !curPayData.getPayType().equals("union_online")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).wxOrAlipay();
                                }
                                return;
                            }
                            // Otherwise the call matches the pay type; any type other than wx,
                            // alipay or union_online starts nothing.
                            if (curPayData.getPayType().equals("wx")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).wx();
                                }
                            } else if (curPayData.getPayType().equals("alipay")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).alipay();
                                }
                            } else if (curPayData.getPayType().equals("union_online")) {
                                if (BrilezoController.getController(CheckoutController.class) != null
                                        && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                                    BrilezoController.getController(CheckoutController.class).unionOnline();
                                }
                            }
                        }
                    } else if (!curPayData.getPayType().equals("union")) {
                        if (curPayData.getPayType().equals("wx")) {
                            CateAppManager.getInstance().getRestaurantWorker().creditBackWxPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()), curCheckoutData.getCreditRecordData());
                        } else if (curPayData.getPayType().equals("alipay")) {
                            CateAppManager.getInstance().getRestaurantWorker().creditBackAliPay(BrilezoUtilsBigDecimal.getBigDecimal(curPayData.getWxPayTotal()), curCheckoutData.getCreditRecordData());
                        }
                    }
                } else {
                    // With checkout data but no pay data, a toast asks the user to scan the code
                    // and pay again.
                    CateDialogHelper.getInstance().showToastDialog("请重新扫码支付", 1);
                }
            }
        }
    }

    @FXML
    public void reQuery() {
        // Without pay data there is nothing to query.
        if (curPayData != null) {
            if (curPayData.getPayType().equals("union")) {
                // Credit-module union payments are looked up by trade id, as a string; other union
                // payments are looked up by order id.
                if (curPayData.getModuleKey().equals("credit")) {
                    CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByTradeId(
                            String.valueOf(curPayData.getTradeId()));
                } else {
                    CateAppManager.getInstance().getRestaurantWorker().queryUnionPayRecordByOrderId(
                            curPayData.getOrderId());
                }
            } else {
                // Non-union queries carry order id, pay type, module key and the current staff
                // account as username. They are sent as action 15 on the "cate" client; no reply
                // is handled in this method.
                ActionQueryPayRecord data = new ActionQueryPayRecord();
                data.setOrderId(curPayData.getOrderId());
                data.setPayType(curPayData.getPayType());
                data.setModuleKey(curPayData.getModuleKey());
                data.setUsername(CateSerializableManager.getInstance().getCurStaffAccountData().getAccount());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                        .writeJsonData(new BrilezoSocketData().setAction(15).setData(data));
            }
        }
    }

    /**
     * A null response is ignored. Otherwise the first row whose trade id matches gets the status
     * text as its tips. refresh is needed because changing an item in place does not redraw the
     * ListView.
     */
    public void freshRecordData(ActionQueryOrderRes actionQueryOrderRes) {
        if (actionQueryOrderRes != null) {
            for (PayRecordData data : lvPayRecord.getItems()) {
                if (data.getTradeId() == actionQueryOrderRes.getTradeId()) {
                    data.setTipsStr(actionQueryOrderRes.getTradeStatusZh());
                    break;
                }
            }
            lvPayRecord.refresh();
        }
    }

    /**
     * Must run before rePay or reQuery can act. Both labels read from the pay data, and the amount
     * comes from getWxPayTotal whatever the pay type.
     */
    public void showInfo(VoidCheckoutData checkoutData, OnlinePayData payData) {
        curCheckoutData = checkoutData;
        curPayData = payData;
        lbOrderNum.setText(String.format("订单编号：%s", payData.getOrderId()));
        lbPayableAmount.setText(String.format("应付金额：￥%s", payData.getWxPayTotal()));
    }

    /**
     * Shows the record pane and hides the error pane. Setting managed to false also frees the
     * hidden pane's layout space. The list contents are replaced, not appended.
     */
    public void intRecordData(ArrayList<PayRecordData> recordList) {
        vbRecord.setVisible(true);
        vbRecord.setManaged(true);
        vbErr.setVisible(false);
        vbErr.setManaged(false);
        lvPayRecord.getItems().clear();
        lvPayRecord.getItems().addAll(recordList);
    }

    /**
     * Single-record overload: same pane switch, but the list is left holding only this one record.
     */
    public void intRecordData(PayRecordData recordList) {
        vbRecord.setVisible(true);
        vbRecord.setManaged(true);
        vbErr.setVisible(false);
        vbErr.setManaged(false);
        lvPayRecord.getItems().clear();
        lvPayRecord.getItems().add(recordList);
    }

    /**
     * Reverses the pane switch; the list items are kept, so a later intRecordData replaces them.
     */
    public void intNetErr() {
        vbRecord.setVisible(false);
        vbRecord.setManaged(false);
        vbErr.setVisible(true);
        vbErr.setManaged(true);
    }
}
