/*
 * Handles messages that the cloud server sends to this cashier client. Each handler carries, in
 * @BrilezoReadLogic, the action code it serves. doWithJson screens each message for server error
 * codes and for the open-work-record rule before handing it to the base reader. A first
 * registration runs as a request chain: 1001 saves credentials and logs in, the login reply (3)
 * asks for 1003, and each actionGetData call stores one paged table and requests the next action
 * until 6001, 17 and registerEnd move to the login screen; isNew, alert, index and
 * dlOrderAndTradCondition are that chain's shared state. Later, 4xxx handlers merge pushed changes
 * and acknowledge them with end(), 2xxx handlers apply upload results, and 6xxx handlers either
 * forward a reply to the connected terminal whose unique key equals its username or update the
 * local JavaFX screens.
 */
package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.controller.LoginController;
import info.brilezo.cate.controller.RegisteredController_3;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.controller.dialog.OnlinePayStatusRecord;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.UploadDataController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.UploadResultData;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.data.ActionQueryOrderRes;
import info.brilezo.cate.model.data.ActionQueryPayRecord;
import info.brilezo.cate.model.data.ActionWxPay;
import info.brilezo.cate.model.data.OnlinePayResultData;
import info.brilezo.cate.model.data.RegisterData;
import info.brilezo.cate.model.data.ServerLoginData;
import info.brilezo.cate.model.data.SocketDetailData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.socket4server.ActionSyncResult;
import info.brilezo.cate.model.socket4server.DownLoadDataCondition;
import info.brilezo.cate.model.table.SubbranchData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.view.dialog.BrilezoDialog;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;
import info.brilezo.socket.core.BrilezoStatusListenerThrowable;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.BookSettingData;
import info.brilezo.cate.model.table.BookTableTypeData;
import info.brilezo.cate.model.table.BuyerAccountData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.CouponLogData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.DictReasonData;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.cate.model.table.MarketLuckyDrawProductData;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberPointLog;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.cate.model.table.OrderAddressData;
import info.brilezo.cate.model.table.OrderDetailMethodData;
import info.brilezo.cate.model.table.OrderDetailPropertyData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterSwitchData;
import info.brilezo.cate.model.table.PrinterTemplateData;
import info.brilezo.cate.model.table.ProductCategoryData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductMakeData;
import info.brilezo.cate.model.table.ProductMethodData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.QueueSettingData;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.cate.model.data.ActionGetLastOrder;
import info.brilezo.cate.model.data.OrderData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.controller.dialog.ShowPayInfoController;
import info.brilezo.cate.controller.dialog.ShowUntreatedTakeoutController;
import info.brilezo.cate.model.data.ActionDownloadWxOrder;
import info.brilezo.cate.model.data.ActionDownloadWxOrderSyncData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import info.brilezo.cate.utils.MusicPlay;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.weifrom.print.BrilezoPrintManager;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.main.child.OrderDetailController;
import info.brilezo.cate.controller.order.OrderEatFirstController;
import info.brilezo.cate.controller.order.OrderEatFirstLargePaneController;
import info.brilezo.cate.model.data.ActionCreateWxTrade;
import info.brilezo.cate.model.data.ActionCreateWxTradeSyncData;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.data.OrderLockTime;
import info.brilezo.cate.model.data.SyncData;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.model.data.ActionUpdateDataFromServer;
import info.brilezo.cate.model.data.SyncMemberRechargeData;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.UploadFileData;
import info.brilezo.cate.utils.AppUtilFileZip;
import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.Timestamp;
import info.brilezo.cate.controller.dialog.MemberTopUpResult;
import info.brilezo.cate.controller.dual_panel.DualMainPaneController;
import info.brilezo.cate.controller.member.MemberInformationController;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.data.server.ActionQueryWalletRecordTimely;
import java.util.concurrent.CountDownLatch;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.FindMemberInfoController;
import info.brilezo.cate.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.cate.controller.dialog.MergeMemberController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.controller.dialog.WalletsPayController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.controller.member.MemberConsumptionDetailController;
import info.brilezo.cate.model.data.MemberPayData;
import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.data.server.ActionLoadMemberInfoAddress;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.data.server.ActionMemberPayCancel;
import info.brilezo.cate.model.data.server.ActionQueryMemberComsume;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.controller.DailyReportControllerNew;
import info.brilezo.cate.controller.checkout.OrderCheckoutNewController;
import info.brilezo.cate.controller.main.MainOffDutyController;
import info.brilezo.cate.controller.main.MultiShiftOffDutyController;
import info.brilezo.cate.model.data.ActionGetCoupons;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.ActionStatisticMember;
import info.brilezo.cate.model.data.ActionVerifyCard;
import info.brilezo.cate.model.data.MemberRechargeData;
import info.brilezo.cate.model.data.RechargeDetial;
import info.brilezo.cate.model.data.server.ActionMemberEntitiyCard;
import info.brilezo.cate.utils.SystemTimeUtill;
import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import java.math.BigDecimal;

/**
 * 处理与云端服务器之间的 socket 消息。
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    /**
     * Sentinel next action for actionGetData: when a step passes it as nextAction, no further
     * table is requested and registerEnd finishes the registration instead.
     */
    public static final int ACTION_SOCKET_END = -1;
    public static final int ACTION_HEART_SERVER2CLIENT = 1;// 服务器发送心跳数据
    public static final int ACTION_HEART_CLIENT2SERVER = 2;// 客户端发送心跳数据

    /**
     * register and registerEnd send this code with the stored app id and secret, and the server's
     * reply with the same code runs login().
     */
    public static final int ACTION_MESSAGE_LOGIN = 3;// 验证登录数据

    public static final int ACTION_MESSAGE_LOGOUT = 4;// 结束数据通信
    public static final int ACTION_FILE_LOGIN = 5;// 验证登录数据
    public static final int ACTION_FILE_LOGOUT = 6;// 结束文件通信
    public static final int ACTION_FILE_FROM_SERVER = 7;// 下载文件反馈
    public static final int ACTION_FILE_FROM_CLIENT = 8;// 上传文件

    /**
     * Set by the constructor and returned by getInstance(). It holds the most recently constructed
     * reader and is null until one exists.
     */
    private static ClientMessageReader4Internet instance = null;
    /**
     * True from a successful register (1001) until registerEnd. While it is set, login() starts
     * the table download instead of uploading. It also makes actionGetData walk the chain and
     * drive the progress bar instead of ending a single refresh.
     */
    private boolean isNew = false;

    /**
     * Publishes the new object as the shared instance. Caches the app manager, its table manager,
     * the serializable state manager and the resource bundle that the handlers below read.
     */
    public ClientMessageReader4Internet() {
        instance = this;
        applicationManager = CateAppManager.getInstance();
        cateTableManager = applicationManager.getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
        rb = applicationManager.getResourceBundle();
    }

    private CateAppManager applicationManager;
    /* 管理类 */
    private CateDatabaseManager cateTableManager;
    /**
     * In-memory state shared with the screens. The handlers read from it the current staff, the
     * work record id, the table, floor and product maps, the pending online-pay checkouts and the
     * member caches, and they write back to it.
     */
    private CateSerializableManager cateSM;
    /**
     * Resource bundle for the label and format texts that syncWxOrder puts in the pay tip dialog.
     */
    private ResourceBundle rb;

    /**
     * Raw string messages get no extra screening and go straight to the base reader.
     */
    @Override
    public void doWithString(BrilezoClientWorker brilezoSocketWorker, String data) {
        super.doWithString(brilezoSocketWorker, data);
    }

    /**
     * Screens each JSON message before dispatch. A message whose data is null or empty is dropped
     * without any handling. The data is read as SocketDetailData. An error code outside the list
     * below queues a warning with code and message. Only codes 1, 40006 and 40014 stop the
     * message. For example, 40014 warns and stops, 40006 stops silently, 40015 passes on with no
     * dialog, and 1 warns and stops.
     */
    @Override
    protected void doWithJson(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1) {
        if (BrilezoSocketData1.getData() != null && !BrilezoSocketData1.getData().isEmpty()) {
            final SocketDetailData socketDetailData = JSON
                    .parseObject(BrilezoSocketData1.getData(), SocketDetailData.class);
             //根据后台传过来的代码进行相应的处理
            switch (socketDetailData.getErrCode()) {
                // Codes in this group are accepted without a dialog. Any other code, including 1
                // and 40014, falls to default.
                case 0:
                case 40006:
                case 40011:
                case 40012:
                case 40015:
                case 40018:
                case 40019:
                case 40020:
                case 40021:
                case 40022:
                case 40023:
                    break;
                default: {
                    // The dialog work goes through Platform.runLater because JavaFX controls may
                    // only be touched on the application thread. popCloseDialog runs before the
                    // warning is shown.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoDialog.popCloseDialog();
                            CateDialogHelper.getInstance()
                                    .showWaringDialog(String.format("%s：%s", socketDetailData.getErrCode(),
                                            socketDetailData.getErrMsg()));
                        }
                    });
                    break;
                }
            }
            // These three codes end processing here, after any warning above has already been
            // queued.
            if (socketDetailData.getErrCode() == 1 || socketDetailData.getErrCode() == 40006
                    || socketDetailData.getErrCode() == 40014)
                return;
            // Actions above 4000 and below 5000 are pushed sync data. With no open work record (id
            // 0) they are dropped and never reach end(), so no acknowledgement is sent. The one
            // exception is 4019 while the login screen is the root, which lets account changes
            // reach the login screen.
            if (BrilezoSocketData1.getAction() > 4000 && BrilezoSocketData1.getAction() < 5000
                    && (cateSM.getWorkRecordDataId() == 0 && !(CateAppManager.getInstance()
                    .getRootController() instanceof LoginController && BrilezoSocketData1
                    .getAction() == 4019)))
                return;// 无工作记录时忽略 4001~4999 的数据，登录界面上的 4019 除外
            // Hands the screened message to the base reader for handling by the annotated method
            // that matches its action.
            super.doWithJson(brilezoSocketWorker, BrilezoSocketData1);
        }
    }

    protected void dosomething(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1) {
        super.doWithJson(brilezoSocketWorker, BrilezoSocketData1);
    }

    /**
     * Answers a server heartbeat by writing the same message object back on the same worker.
     */
    @BrilezoReadLogic(ACTION_HEART_SERVER2CLIENT)
    public void returnServerHeartbeat(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        brilezoSocketWorker.writeJsonData(d);
    }

    // 登录结果的处理
    @BrilezoReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        // During registration the worker's disconnect listener is swapped. The old one is kept in
        // brokenListener for registerEnd to restore. The new one closes the progress alert, shows
        // an error, and exits the application once the user dismisses that error. A login outside
        // registration takes the else branch and uploads all local data with UploadDataController.
        if (isNew) {
            brokenListener = brilezoSocketWorker.getController().getBrokenListener();
            brilezoSocketWorker.getController()
                    .setBrokenListener(new BrilezoStatusListenerThrowable<BrilezoClientWorker>() {
                        @Override
                        public void onStatusChange(Throwable e, BrilezoClientWorker status) {
                            Platform.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    alert.setResult(ButtonType.CLOSE);
                                    CateDialogHelper
                                            .getInstance()
                                            .showErrorDialog(
                                                    "程序注册异常断开，请检查网络连接状态是否正常，并重新尝试",
                                                    new Consumer<ButtonType>() {
                                                        @Override
                                                        public void accept(ButtonType arg0) {
                                                            CateAppManager.getInstance().exit();
                                                        }
                                                    });
                                }
                            });
                        }
                    });
            // The subbranch table is cleared, and 1003 is requested with id 0. That starts the
            // paged download chain of actionGetData from the first record.
            cateTableManager.getSubbranchTable().clearTable();
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                    1003).setData(new DownLoadDataCondition().setId(0)));
        } else
            UploadDataController.uploadAllData2Server();
    }

    /**
     * Result of an online scan-code payment (12). The pending checkout is looked up by trade id in
     * cateSM's online-pay map. Its timer is cancelled first, so that timer cannot fire after the
     * result has arrived.
     */
    @BrilezoReadLogic(12)
    public void onlinePay(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        OnlinePayResultData onlinePayResultData = JSON.parseObject(d.getData(), OnlinePayResultData.class);
        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(
                onlinePayResultData.getTradeId());
        if (wxVoidCheckoutData != null) {
            // A checkout without a timer skips the cancel.
            if (wxVoidCheckoutData.getTimer() != null)
                wxVoidCheckoutData.getTimer().cancel();
            if (onlinePayResultData.getErrCode() == 0) {
                // A success completes the checkout only if it has not already been settled through
                // a query (isQueried FALSE). An empty module key is handled like eatIn, credit
                // goes to the credit path, and any other module does nothing.
                if (wxVoidCheckoutData.getIsQueried() == CateTableData.FALSE) {
                    if (onlinePayResultData.getModuleKey().isEmpty()
                            || onlinePayResultData.getModuleKey().equals("eatIn")) {
                        // The total receipt is printed unless the checkout was opened with the
                        // marker ip local_printer.
                        boolean isPrintTotal = !wxVoidCheckoutData.getIp().equals("local_printer");
                        CateAppManager
                                .getInstance()
                                .getRestaurantWorker()
                                .wxScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData, "",
                                        isPrintTotal);
                    } else if (onlinePayResultData.getModuleKey().equals("credit"))
                        CateAppManager
                                .getInstance()
                                .getRestaurantWorker()
                                .creditScanCodePaySuccess(wxVoidCheckoutData, onlinePayResultData);
                }
            } else {
                // On failure the checkout is failed first, and then the requester is told. The
                // local operator is matched by real name and sees the failure in
                // OnlinePayStatusController if that dialog exists. Any other name is looked up
                // among the connected terminals and sent action 2150 with success false and the
                // error message.
                CateAppManager.getInstance().getRestaurantWorker()
                        .onlineScanCodePayFail(wxVoidCheckoutData);
                if (onlinePayResultData != null
                        && onlinePayResultData.getUsername().equals(
                        cateSM.getCurStaffAccountData().getRealName())) {
                    if (BrilezoController.getController(OnlinePayStatusController.class) != null) {
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                BrilezoController
                                        .getController(OnlinePayStatusController.class)
                                        .intPayFailure(onlinePayResultData,
                                                wxVoidCheckoutData);
                            }
                        });
                    }
                } else {
                    BrilezoServerWorker clientWorker = CateAppManager.getInstance()
                            .getRestaurantWorker()
                            .findClientWorker(onlinePayResultData.getUsername());
                    if (clientWorker != null) {
                        ActionWxPay actionWxPay = new ActionWxPay();
                        actionWxPay.setSuccess(false);
                        actionWxPay.setMessage(onlinePayResultData.getErrMsg());
                        clientWorker.writeJsonData(new BrilezoSocketData<ActionWxPay>().setAction(
                                2150).setData(
                                actionWxPay));
                    }
                }
            }
        } else {
            // No pending checkout for the trade id. The local operator gets a retry toast. A
            // terminal found by unique key on server cate gets a bare failure (2150) without a
            // message. An unknown name gets nothing.
            if (onlinePayResultData.getUsername().equals(
                    cateSM.getCurStaffAccountData().getRealName()))
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateDialogHelper.getInstance().showToastDialog("数据出错，请重新支付", 1);
                    }
                });
            else {
                BrilezoServerWorker worker = BrilezoSocketMain.getInstance().getServer("cate")
                        .findWorkerByUniqueKey(onlinePayResultData.getUsername());
                if (worker != null) {
                    ActionWxPay actionWxPay = new ActionWxPay();
                    actionWxPay.setSuccess(false);
                    worker.writeJsonData(new BrilezoSocketData<ActionWxPay>().setAction(
                            2150).setData(
                            actionWxPay));
                }
            }
        }
    }

    /**
     * Pay record list (15). An empty username or the current staff account means the local screen
     * asked; this handler matches by account, whereas onlinePay matches by real name. The list
     * goes into the open OnlinePayStatusRecord dialog, or intNetErr is shown when the list is
     * empty. Any other username gets the whole object forwarded as 2162. Nothing happens if the
     * dialog is not showing or no terminal matches.
     */
    @BrilezoReadLogic(15)
    public void getPayRecord(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        final ActionQueryPayRecord actionQueryPayRecord = JSON.parseObject(d.getData(),
                ActionQueryPayRecord.class);
        if (actionQueryPayRecord.getUsername().isEmpty()
                || actionQueryPayRecord.getUsername().equals(
                cateSM.getCurStaffAccountData().getAccount())) {
            if (BrilezoController.getController(OnlinePayStatusRecord.class) != null
                    && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog()
                    .isShowing()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (actionQueryPayRecord.getRecordList().size() > 0)
                            BrilezoController.getController(OnlinePayStatusRecord.class)
                                    .intRecordData(actionQueryPayRecord.getRecordList());
                        else
                            BrilezoController.getController(OnlinePayStatusRecord.class).intNetErr();
                    }
                });
            }
        } else {
            BrilezoServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker()
                    .findClientWorker(actionQueryPayRecord.getUsername());
            if (clientWorker != null) {
                clientWorker.writeJsonData(new BrilezoSocketData<ActionQueryPayRecord>().setAction(
                        2162).setData(actionQueryPayRecord));
            }
        }
    }

    /**
     * Refreshed status of one order (14), routed like getPayRecord. The open record dialog
     * refreshes its row and a toast confirms it, while a remote requester receives it as 2163. A
     * null parse result is ignored.
     */
    @BrilezoReadLogic(14)
    public void freshPayStatus(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        final ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(d.getData(),
                ActionQueryOrderRes.class);
        if (actionQueryOrderRes != null) {
            if (actionQueryOrderRes.getUsername().isEmpty()
                    || actionQueryOrderRes.getUsername().equals(
                    cateSM.getCurStaffAccountData().getAccount())) {
                if (BrilezoController.getController(OnlinePayStatusRecord.class) != null
                        && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog()
                        .isShowing()) {// 刷新成功
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoController.getController(OnlinePayStatusRecord.class)
                                    .freshRecordData(actionQueryOrderRes);
                            CateDialogHelper.getInstance().showToastDialog("状态已刷新！", 1);
                        }
                    });
                }
            } else {
                BrilezoServerWorker clientWorker = CateAppManager.getInstance().getRestaurantWorker()
                        .findClientWorker(actionQueryOrderRes.getUsername());
                if (clientWorker != null) {
                    clientWorker.writeJsonData(new BrilezoSocketData<ActionQueryOrderRes>().setAction(
                            2163).setData(
                            actionQueryOrderRes));
                }
            }
        }
    }

    // 获取注册的数据
    @BrilezoReadLogic(1001)
    public void register(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        // Registration reply (1001). The app id and secret are written to the user config before
        // the error check, so they are saved even when the code is 40004. Only a code other than
        // 40004 continues. It shows the progress bar and the loading alert, sets isNew, and logs
        // in (3) as appType pc_server with this device's uuid and the launcher versionName.
        BrilezoDialog.popCloseDialog();
        RegisterData registerData = JSON.parseObject(d.getData(), RegisterData.class);
        CateXmlConfig.getUserConfig().setValue("app_id", registerData.getAppId())
                .setValue("app_secret", registerData.getAppSecret()).saveConfig();
        if (registerData.getErrCode() != 40004) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BrilezoController
                            .getController(RegisteredController_3.class)
                            .setProgressbarVisible(true);
                    // alert is assigned here on the FX thread. actionGetData and
                    // getOrderAndTradInfo later retitle this same dialog while the chain runs, and
                    // registerEnd closes it.
                    alert = CateDialogHelper.getInstance().showNoneDialogResource(
                            "get_subbranch");
                    alert.setTitle("正在拉取服务数据...");
                }
            });
            // isNew is set before the login request goes out, so the server's reply to it takes
            // the registration path in login().
            isNew = true;
            String  deviceID = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<ServerLoginData>().setAction(
                    ACTION_MESSAGE_LOGIN).setData(
                    new ServerLoginData().setAppId(registerData.getAppId()).setAppSecret(
                            registerData.getAppSecret()).setAppType("pc_server")
                            .setDeviceUuid(deviceID).setVersionName(CateXmlConfig.getLauncher().getString("versionName", ""))));
        }
    }

    /**
     * Chain start (1003): stores subbranch info and then asks for subbranch settings (1004). The
     * message key is the progress text for that next step.
     */
    @BrilezoReadLogic(1003)
    public void getSubbranch(BrilezoClientWorker brilezoSocketWorker,
                             BrilezoSocketData<String> BrilezoSocketData1) {
        actionGetData(brilezoSocketWorker, BrilezoSocketData1, "subbranchInfo", SubbranchData.class,
                cateTableManager.getSubbranchTable(), 1004,
                "get_subbranch_setting");
    }

    /**
     * Acknowledges a pushed sync record. The reply is built from the incoming message through
     * BrilezoSocketData.getNewInstance and carries the record id with isSync 1. The 4xxx handlers
     * call it, including ones that store nothing, such as 4025.
     */
    private void end(BrilezoSocketWorker fastSocketWorker, BrilezoSocketData<String> data, int id) {
        ActionSyncResult actionSyncResult = new ActionSyncResult();
        actionSyncResult.setRecordId(id);
        actionSyncResult.setIsSync(1);
        fastSocketWorker.writeJsonData(BrilezoSocketData.getNewInstance(data, ActionSyncResult.class)
                .setData(actionSyncResult));
    }

    /**
     * Date window for 6001. actionGetData builds it when the chain reaches 6001.
     * getOrderAndTradInfo then changes only its id between pages, so the start and end times stay
     * fixed across all pages.
     */
    private DownLoadDataCondition dlOrderAndTradCondition;
    /**
     * Registration progress counter, raised by one per finished table. It is a float, so index /
     * all is a fraction: 10 finished tables give 10 / 50 = 0.2 on the progress bar.
     */
    private float index = 0;
    /**
     * Denominator of the progress fraction. It is fixed at 50 whatever the number of chain steps.
     */
    private float all = 50;
    /**
     * The worker's original disconnect listener. It is held while registration installs its own
     * listener and restored in registerEnd.
     */
    private BrilezoStatusListenerThrowable<BrilezoClientWorker> brokenListener;

    /**
     * Stores one page of a table download and decides what to request next. listKey names the JSON
     * array, e the row type and baseTable the target table. nextAction is the action to request
     * after the last page, and messageKey is the resource text shown for that next step. Paging is
     * by id: while isMore is true, the same action is sent again with the id of the last stored
     * row, for example 250. alert must already hold a dialog, because its title is set for every
     * page.
     */
    @SuppressWarnings("unchecked")
    public <E extends CateTableData> void actionGetData(
            final BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1,
            String listKey, Class<E> e, CateBaseTable<E> baseTable, int nextAction,
            String messageKey) {
        // get_data holds the nextAction of the table in progress. A table is cleared only when
        // that value differs from this step's nextAction. So the first page of a table clears it,
        // and later pages of the same table, which carry the same nextAction, append. The value is
        // written only while cateSM.isGetData() is false.
        if (CateXmlConfig.getUserConfig().getInt("get_data", 0) != nextAction) {
            baseTable.clearTable();// 初始化数据
            if (!cateSM.isGetData())
                CateXmlConfig.getUserConfig().setValue("get_data", nextAction);
        }// 避免新拉取数据的时候清除一遍
        JSONObject jsonObject = JSON.parseObject(BrilezoSocketData1.getData());
        JSONArray jsonArray = jsonObject.getJSONArray(listKey);
        // isMore may be missing from the message; null takes the same path as false below.
        Boolean isMore = jsonObject.getBoolean("isMore");
        long lastDataId = 0;
        // A missing or empty array stores nothing, and lastDataId stays 0.
        if (jsonArray != null && !jsonArray.isEmpty()) {
            List<E> dataList = JSON.parseArray(jsonArray.toJSONString(), e);
            // The last row of the page supplies the id for the next page request.
            lastDataId = dataList.get(dataList.size() - 1).getId();
            baseTable.initDataList(dataList);
        }
        // The title shows baseTable.getAllCount(), the table's stored total, not the size of this
        // page.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                alert.setTitle(String.format("正在拉取服务数据,已经拉取%s条数据", baseTable.getAllCount()));
            }
        });
        // More pages remain: the same action is requested again and the method stops. Neither the
        // chain nor the progress bar moves until the last page has arrived.
        if (isMore != null && isMore) {
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                    BrilezoSocketData1.getAction()).setData(
                    new DownLoadDataCondition().setId(lastDataId)));
            return;
        } else if (isNew) {
            // Last page during registration. The table counts as done, and the chain moves to
            // nextAction or, when nextAction is ACTION_SOCKET_END, finishes through registerEnd.
            index += 1;
            if (nextAction != ACTION_SOCKET_END) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        BrilezoController
                                .getController(RegisteredController_3.class)
                                .getRegisterProgressbar()
                                .setProgress(index / all);
                        alert.setContentText(applicationManager.getResourceBundle().getString(
                                messageKey));
                    }
                });
                // The order step takes a date window as well as an id. The start is the date of
                // now minus 604800000 ms as yyyy-MM-dd, and the end is now as yyyy-MM-dd HH:mm:ss.
                // The id is 0 for the first page.
                if (nextAction == 6001) {
                    // 拉取最近七天的数据
                    dlOrderAndTradCondition = new DownLoadDataCondition();
                    dlOrderAndTradCondition.setId(0L);
                    dlOrderAndTradCondition.setStartTime(BrilezoUtilsDateTime.date2String(System.currentTimeMillis()
                            - 604800000L, "yyyy-MM-dd"));
                    dlOrderAndTradCondition.setEndTime(BrilezoUtilsDateTime.date2String(System.currentTimeMillis(),
                            "yyyy-MM-dd HH:mm:ss"));
                    brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                            nextAction).setData(dlOrderAndTradCondition));
                } else {
                    // Every other step starts its table from id 0.
                    brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                            nextAction).setData(new DownLoadDataCondition().setId(0)));
                }
            } else {
                // 注册数据拉取完毕
                registerEnd(brilezoSocketWorker);
            }
        } else {
            // Last page outside registration, which is a single-table refresh started by
            // getDataFromInternet or getDataFromInternetWithMessage. cateSM.initialize2() runs,
            // get_data is reset to -1, and the shared dialog is closed.
            cateSM.initialize2();
            CateXmlConfig.getUserConfig().setValue("get_data", -1);
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    alert.setResult(ButtonType.CLOSE);
                }
            });
        }
    }

    /**
     * Applies the server's answer to an upload. Each entry of uploadResultList is parsed as
     * UploadResultData and passed to the given table's update. A missing or empty list changes
     * nothing. Used by the 2xxx handlers, by 2025 and by 10.
     */
    private void doWithUploadResult(BrilezoSocketData<String> d, CateBaseTable<? extends CateTableData> BrilezoBaseTable) {
        if (JSONObject.parseObject(d.getData()).get("uploadResultList") != null) {
            String transData = JSONObject.parseObject(d.getData()).get("uploadResultList").toString();
            if (transData != null && !transData.isEmpty()) {
                List<UploadResultData> dataList = JSONObject.parseArray(transData, UploadResultData.class);
                for (UploadResultData uploadResultData : dataList) {
                    BrilezoBaseTable.update(uploadResultData);
                }
            }
        }
    }

    /**
     * Shared loading dialog for data pulls. It is opened by register, getDataFromInternet or
     * getDataFromInternetWithMessage. actionGetData and getOrderAndTradInfo retitle it, and it is
     * closed by setting its result to CLOSE.
     */
    private Alert alert = null;

    /**
     * Starts a one-off pull. It opens a dialog from the resource key and sends actionCode with no
     * data. The reply reaches the matching actionGetData handler with isNew false, which closes
     * the dialog after the last page. Nothing is shown or sent when client cate has no worker.
     */
    public void getDataFromInternet(int actionCode, String key) {
        BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if (worker != null) {
            alert = CateDialogHelper.getInstance().showNoneDialogResource(key);
            alert.setTitle("正在拉取服务数据");
            worker.writeJsonData(new BrilezoSocketData().setAction(actionCode));
        }
    }

    /**
     * Same as getDataFromInternet but with literal dialog text. A new dialog opens only when none
     * exists or the previous one is hidden. That way several requests in a row, as sent by
     * syncSomethingData, share one dialog that the first finished table closes.
     */
    public void getDataFromInternetWithMessage(int actionCode, String message) {
        if (alert == null) {
            alert = CateDialogHelper.getInstance().showNoneDialog(message);
            alert.setTitle("数据更新");
        } else if (!alert.isShowing()) {
            alert = CateDialogHelper.getInstance().showNoneDialog(message);
            alert.setTitle("数据更新");
        }
        BrilezoSocketMain.getInstance().getClient("cate").getWorker()
                .writeJsonData(new BrilezoSocketData().setAction(actionCode));
    }

    /**
     * Chain step 1004: subbranch settings, then floors (1006).
     */
    @BrilezoReadLogic(1004)
    public void getSubbranchSetting(BrilezoClientWorker brilezoSocketWorker,
                                    BrilezoSocketData<String> BrilezoSocketData1) {
        actionGetData(brilezoSocketWorker, BrilezoSocketData1, "subbranchSetting",
                SubbranchSettingData.class, cateTableManager.getSubbranchSettingTable(),
                1006, "get_subbranch_floor");
    }

    /**
     * Chain step 1006: floor list, then tables (1007). The floors stored here are what
     * checkPrintIp later maps tables onto.
     */
    @BrilezoReadLogic(1006)
    public void getFloor(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "floorList",
                SubbranchFloorData.class,
                cateTableManager.getSubbranchFloorTable(),
                1007,
                "get_subbranch_table");
    }

    /**
     * Chain step 1007: tables, then cashboxes (1036).
     */
    @BrilezoReadLogic(1007)
    public void getTable(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        //获取分店桌台基础数据
        actionGetData(fastSocketWorker,
                data,
                "tableList",
                SubbranchTableData.class,
                cateTableManager.getSubbranchTableTable(),
                1036,
                "get_subbranch_cashbox");
    }

    /**
     * Chain step 1036: cashbox list, then member levels (1039).
     */
    @BrilezoReadLogic(1036)
    public void getCashBox(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "cashboxList",
                SubbranchCashboxData.class,
                cateTableManager.getSubbranchCashboxTable(),
                1039,
                "get_member_level");
    }

    /**
     * Chain step 1039: member levels, then recharge settings (1041).
     */
    @BrilezoReadLogic(1039)
    public void getMemberLevel(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberLevelList",
                MemberLevelData.class,
                cateTableManager.getMemberLevelTable(),
                1041,
                "get_member_recharge_setting");
    }

    /**
     * Chain step 1041: member recharge settings, then pay modes (1020).
     */
    @BrilezoReadLogic(1041)
    public void getMemberRechargeSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "rechargeSettingList",
                MemberRechargeSettingData.class,
                cateTableManager.getMemberRechargeSettingTable(),
                1020,
                "get_pay_method");
    }

    /**
     * Chain step 1020: pay mode list, then reasons (1021). Pay names shown on recharge receipts
     * are later looked up in this table.
     */
    @BrilezoReadLogic(1020)
    public void getPayMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "payModeList",
                PayModelData.class,
                cateTableManager.getPayModelTable(),
                1021,
                "get_dict_reason");
    }

    /**
     * Chain step 1021: reason dictionary, then buyers (1022).
     */
    @BrilezoReadLogic(1021)
    public void getReason(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "dictReasonList",
                DictReasonData.class,
                cateTableManager.getDictReasonTable(),
                1022,
                "get_buyer_list");
    }

    /**
     * Chain step 1022: buyer accounts, then notifications (1023).
     */
    @BrilezoReadLogic(1022)
    public void getBuyer(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "buyerList",
                BuyerAccountData.class,
                cateTableManager.getBuyerAccountTable(),
                1023,
                "get_notify_list");
    }

    /**
     * Chain step 1023: notify list, then notices (1045).
     */
    @BrilezoReadLogic(1023)
    public void getNotify(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "notifyList",
                NotifyData.class,
                cateTableManager.getNotifyTable(),
                1045,
                "get_notice_data");
    }

    /**
     * Chain step 1045: app notices, then staff accounts (1033).
     */
    @BrilezoReadLogic(1045)
    public void getNotice(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "appNoticeList",
                AppNoticeData.class,
                cateTableManager.getAppNoticeTable(),
                1033,
                "get_staff_account");
    }

    /**
     * Chain step 1033: staff accounts, then work records (1035).
     */
    @BrilezoReadLogic(1033)
    public void getStaffAccount(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "staffAccountList",
                StaffAccountData.class,
                cateTableManager.getStaffAccountTable(),
                1035,
                "get_work_record");
    }

    /**
     * Chain step 1035: work records, then duty times (1038).
     */
    @BrilezoReadLogic(1035)
    public void getWorkRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workRecordList",
                WorkRecordData.class,
                cateTableManager.getWorkRecordTable(),
                1038,
                "get_work_time");
    }

    /**
     * Chain step 1038: work duty times, then work record details (1047).
     */
    @BrilezoReadLogic(1038)
    public void getWorkTime(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workDutyTimeList",
                WorkDutyTimeData.class,
                cateTableManager.getWorkDutyTimeTable(),
                1047,
                "get_queue_setting");
    }

    /**
     * Chain step 1047: work record details, then queue settings (1042).
     */
    @BrilezoReadLogic(1047)
    public void getRecordDetail(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "workRecordDetailList",
                WorkRecordDetailData.class,
                cateTableManager.getWorkRecordDetailTable(),
                1042,
                "get_work_record_detail");
    }

    /**
     * Chain step 1042: queue settings, then queue tables (1043).
     */
    @BrilezoReadLogic(1042)
    public void getQueueSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueSettingList",
                QueueSettingData.class,
                cateTableManager.getQueueSettingTable(),
                1043,
                "get_queue_table");
    }

    /**
     * Chain step 1043: queue tables, then queue orders (1044).
     */
    @BrilezoReadLogic(1043)
    public void getQueueTable(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueTableList",
                QueueTableData.class,
                cateTableManager.getQueueTableTable(),
                1044,
                "get_queue_order");
    }

    /**
     * Chain step 1044: queue orders, then product makes (1008). syncQueueOrder later counts
     * today's tickets in this table to number new ones.
     */
    @BrilezoReadLogic(1044)
    public void getQUeueOrder(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "queueOrderList",
                QueueOrderData.class,
                cateTableManager.getQueueOrderTable(),
                1008,
                "get_product_make");
    }

    /**
     * Chain step 1008: product makes, then categories (1009).
     */
    @BrilezoReadLogic(1008)
    public void getProductMake(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "makeList",
                ProductMakeData.class,
                cateTableManager.getProductMakeTable(),
                1009,
                "get_product_category");
    }

    /**
     * Chain step 1009: product categories, then products (1010).
     */
    @BrilezoReadLogic(1009)
    public void getCategory(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "categoryList",
                ProductCategoryData.class,
                cateTableManager.getProductCategoryTable(),
                1010,
                "get_product_data");
    }

    /**
     * Chain step 1010: products, then product methods (1013).
     */
    @BrilezoReadLogic(1010)
    public void getProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "productList",
                ProductData.class,
                cateTableManager.getProductTable(),
                1013,
                "get_product_method");
    }

    /**
     * Chain step 1013: product methods, then printer devices (1016).
     */
    @BrilezoReadLogic(1013)
    public void getProductMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "methodList",
                ProductMethodData.class,
                cateTableManager.getProductMethodTable(),
                1016,
                "get_printer_list");
    }

    /**
     * Chain step 1016: printer devices, then templates (1017).
     */
    @BrilezoReadLogic(1016)
    public void getPrinter(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "deviceList",
                PrinterDeviceData.class,
                cateTableManager.getPrinterDeviceTable(),
                1017,
                "get_printer_template");
    }

    /**
     * Chain step 1017: printer templates, then switches (1018).
     */
    @BrilezoReadLogic(1017)
    public void getPrinterTemplate(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "templateList",
                PrinterTemplateData.class,
                cateTableManager.getPrinterTemplateTable(),
                1018,
                "get_printer_switch");
    }

    /**
     * Chain step 1018: printer switches, then printer settings (1019).
     */
    @BrilezoReadLogic(1018)
    public void getPrinterSwitch(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "switchList",
                PrinterSwitchData.class,
                cateTableManager.getPrinterSwitchTable(),
                1019,
                "get_printer_settting");
    }

    /**
     * Chain step 1019: printer settings, then order refunds (1037). 1029 also continues with 1037.
     */
    @BrilezoReadLogic(1019)
    public void getPrinterSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "settingList",
                PrinterSettingData.class,
                cateTableManager.getPrinterSettingTable(),
                1037,
                "get_order_refund");
    }

    /**
     * Step 1030: order addresses, then detail properties (1028). This short sequence (1030, 1028,
     * 1029) joins the main chain at 1037.
     */
    @BrilezoReadLogic(1030)
    public void getOrderAddress(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderAddressList",
                OrderAddressData.class,
                cateTableManager.getOrderAddressTable(),
                1028,
                "get_order_detail_property");
    }

    /**
     * Step 1028: order detail properties, then detail methods (1029).
     */
    @BrilezoReadLogic(1028)
    public void getOrderDetailProperty(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderDetailPropertyList",
                OrderDetailPropertyData.class,
                cateTableManager.getOrderDetailPropertyTable(),
                1029,
                "get_order_detail_method");
    }

    /**
     * Step 1029: order detail methods, then order refunds (1037), like step 1019.
     */
    @BrilezoReadLogic(1029)
    public void getOrderDetailMethod(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderDetailMethodList",
                OrderDetailMethodData.class,
                cateTableManager.getOrderDetailMethodTable(),
                1037,
                "get_order_refund");
    }

    /**
     * Chain step 1037: refunds from the orderRefundWxList array, then market discounts (1056).
     */
    @BrilezoReadLogic(1037)
    public void getOrderRefund(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "orderRefundWxList",
                OrderRefundData.class,
                cateTableManager.getOrderRefundTable(),
                1056,
                "get_market_discount");
    }

    /**
     * Chain step 1056: market discounts, then product prices (1055). Remote member lookups later
     * read discounts by level from this table.
     */
    @BrilezoReadLogic(1056)
    public void getMardetDiscount(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketDiscountList",
                MarketDiscountData.class,
                cateTableManager.getMarketDiscountTable(),
                1055,
                "get_product_price");
    }

    /**
     * Chain step 1055: product prices, then booking table types (1057).
     */
    @BrilezoReadLogic(1055)
    public void getProductPrice(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "productPriceList",
                ProductPriceData.class,
                cateTableManager.getProductPriceTable(),
                1057,
                "get_book_table_type");
    }

    /**
     * Chain step 1057: booking table types, then booking records (1058).
     */
    @BrilezoReadLogic(1057)
    public void getBookTableType(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookTableTypeList",
                BookTableTypeData.class,
                cateTableManager.getBookTableTypeTable(),
                1058,
                "get_book_record");
    }

    /**
     * Chain step 1058: booking records, then booking settings (1059).
     */
    @BrilezoReadLogic(1058)
    public void getBookRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookRecordList",
                BookRecordData.class,
                cateTableManager.getBookRecordTable(),
                1059,
                "get_book_setting");
    }

    /**
     * Chain step 1059: booking settings, then business hours (1060).
     */
    @BrilezoReadLogic(1059)
    public void getBookSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "bookSettingList",
                BookSettingData.class,
                cateTableManager.getBookSettingTable(),
                1060,
                "get_subbranch_business_time");
    }

    /**
     * Chain step 1060: subbranch business times, then credit records (1061).
     */
    @BrilezoReadLogic(1060)
    public void getSubbranchBusinessTime(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchBusinessTimeList",
                SubbranchBusinessTimeData.class,
                cateTableManager.getSubbranchBusinessTimeTable(),
                1061,
                "get_market_creadit_record");
    }

    /**
     * Chain step 1061: credit records, then credit users (1062).
     */
    @BrilezoReadLogic(1061)
    public void getCreditRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "creditRecordList",
                CreditRecordData.class,
                cateTableManager.getCreditRecordTable(),
                1062,
                "get_market_creadit_user");
    }

    /**
     * Chain step 1062: credit users, then table clear records (1063).
     */
    @BrilezoReadLogic(1062)
    public void getCreditUser(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "creditUserList",
                CreditUserData.class,
                cateTableManager.getCreditUserTable(),
                1063,
                "get_subbranch_clear_table_record");
    }

    /**
     * Chain step 1063: table clear records, then union records (1064).
     */
    @BrilezoReadLogic(1063)
    public void getSubbranchClearTableRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchClearTableRecordList",
                SubbranchTableClearRecordData.class,
                cateTableManager.getSubbranchTableClearRecordTable(),
                1064,
                "get_log_union_record");
    }

    /**
     * Chain step 1064: union log records, then member point rules (1065).
     */
    @BrilezoReadLogic(1064)
    public void getLogUnionRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "logUnionRecordList",
                UnionRecordData.class,
                cateTableManager.getUnionRecordTable(),
                1065,
                "get_member_point_rule");
    }

    /**
     * Chain step 1065: member point rules, then point logs (1066).
     */
    @BrilezoReadLogic(1065)
    public void getMemberPointRule(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberPointRuleList",
                MemberPointRule.class,
                cateTableManager.getMemberPointRuleTable(),
                1066,
                "get_member_point_log");
    }

    /**
     * Chain step 1066: member point logs, then confirm-pay logs (1067).
     */
    @BrilezoReadLogic(1066)
    public void getMemberPointLog(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "memberPointLogList",
                MemberPointLog.class,
                cateTableManager.getMemberPointLogTable(),
                1067,
                "get_log_confirm_pay_record");
    }

    /**
     * Chain step 1067: confirm-pay log records, then coupon logs (1068).
     */
    @BrilezoReadLogic(1067)
    public void getLogConfirmPayRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "logConfirmPayRecordList",
                LogConfirmPayRecordData.class,
                cateTableManager.getLogConfirmPayRecordTable(),
                1068,
                "get_coupon_log");
    }

    /**
     * Chain step 1068: coupon logs, then coupons (1069).
     */
    @BrilezoReadLogic(1068)
    public void getCouponLog(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "couponLogList",
                CouponLogData.class,
                cateTableManager.getCouponLogTable(),
                1069,
                "get_coupon");
    }

    /**
     * Chain step 1069: coupons, then lucky-draw activities (1051).
     */
    @BrilezoReadLogic(1069)
    public void getCoupon(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "couponList",
                CouponData.class,
                cateTableManager.getCouponTable(),
                1051,
                "get_market_lucky_draw_product");
    }

    /**
     * Chain step 1051: lucky-draw activities, then lucky-draw products (1052).
     */
    @BrilezoReadLogic(1051)
    public void getLuckydrawActivity(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawActivityList",
                MarketLuckyDrawActivityData.class,
                cateTableManager.getMarketLuckyDrawActivityTable(),
                1052,
                "get_market_lucky_draw_product");
    }

    /**
     * Chain step 1052: lucky-draw products, then lucky-draw records (1053).
     */
    @BrilezoReadLogic(1052)
    public void getLuckydrawProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawProductList",
                MarketLuckyDrawProductData.class,
                cateTableManager.getMarketLuckyDrawProductTable(),
                1053,
                "get_market_lucky_draw_record");
    }

    /**
     * Chain step 1053: lucky-draw records, then second-kill activities (1048).
     */
    @BrilezoReadLogic(1053)
    public void getLuckydrawRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketLuckydrawRecordList",
                MarketLuckyDrawRecordData.class,
                cateTableManager.getMarketLuckyDrawRecordTable(),
                1048,
                "get_market_second_kill_activity");
    }

    /**
     * Chain step 1048: second-kill activities, then their products (1049).
     */
    @BrilezoReadLogic(1048)
    public void getSecondKillActivity(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillActivityList",
                MarketSecondKillActivityData.class,
                cateTableManager.getMarketSecondKillActivityTable(),
                1049,
                "get_market_second_kill_product");
    }

    /**
     * Chain step 1049: second-kill products, then second-kill records (1050).
     */
    @BrilezoReadLogic(1049)
    public void getSecondKillProduct(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillProductList",
                MarketSecondKillProductData.class,
                cateTableManager.getMarketSecondKillProductTable(),
                1050,
                "get_market_second_kill_record");
    }

    /**
     * Chain step 1050: second-kill records, then cash register settings (1054).
     */
    @BrilezoReadLogic(1050)
    public void getSecondKillRecord(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "marketSecondKillRecordList",
                MarketSecondKillRecordData.class,
                cateTableManager.getMarketSecondKillRecordTable(),
                1054,
                "get_eat_subbranch_cash_register_setting");
    }

    /**
     * Last table step (1054). Naming 6001 makes actionGetData build the date window and ask for
     * orders and trades instead of another table.
     */
    @BrilezoReadLogic(1054)
    public void getEatSubbranchCashRegisterSetting(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> data) {
        actionGetData(fastSocketWorker,
                data,
                "subbranchCashRegisterSettingList",
                EatSubbranchCashRegisterSettingData.class,
                cateTableManager.getEatSubbranchCashRegisterSettingTable(),
                6001,
                "get_order_and_trade");
    }

    /**
     * Orders and trades in the date window (6001). Only the first element of orderData is read,
     * and its order, detail, trade and cash-detail lists are stored with initDataList. While
     * isMore is true, the window's id moves to the last order's id and 6001 is asked again with
     * the same dates. Otherwise, and whenever orderData is missing or empty, action 17 is
     * requested next.
     */
    @BrilezoReadLogic(6001)
    public void getOrderAndTradInfo(BrilezoClientWorker fastSocketWorker ,BrilezoSocketData<String> data){
        if(data.getData()!=null && JSONObject.parseObject(data.getData()).get("orderData")!=null){
            String transData  = JSONObject.parseObject(data.getData()).get("orderData").toString() ;
            // isMore is unboxed in the check below, so each page that carries orders must also
            // carry isMore.
            Boolean isMore = (Boolean) JSONObject.parseObject(data.getData()).get("isMore") ;
            List<OrderData> orderDatas  = JSONArray.parseArray(transData,OrderData.class);
            if(!orderDatas.isEmpty() && orderDatas.get(0)!=null){
                OrderData orderData = orderDatas.get(0);
                if(orderData.getOrder()!=null){
                    cateTableManager.getOrderInfoTable().initDataList(orderData.getOrder());
                    // The title shows the order table's stored total and is updated only when the
                    // page holds orders.
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            alert.setTitle(String.format("正在拉取服务数据,已经拉取%s条数据",cateTableManager.getOrderInfoTable().getAllCount()));
                        }
                    });
                }
                if(orderData.getOrderDetail()!=null){
                    cateTableManager.getOrderDetailTable().initDataList(orderData.getOrderDetail());
                }
                if(orderData.getOrderTrade()!=null){
                    cateTableManager.getOrderTradeTable().initDataList(orderData.getOrderTrade());
                }
                if(orderData.getOrderCashDetail()!=null){
                    cateTableManager.getOrderTradeDetailTable().initDataList(orderData.getOrderCashDetail());
                }
                // Paging uses the last order of this page, so a page with isMore true needs a
                // non-empty order list.
                if(isMore){
                    dlOrderAndTradCondition.setId(orderData.getOrder().get(orderData.getOrder().size()-1).getId());
                    fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(6001).setData(dlOrderAndTradCondition));
                }else{
                    fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
                }
            }else{
                fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
            }
        }else{
            fastSocketWorker.writeJsonData(new BrilezoSocketData().setAction(17));
        }
    }

    //此方法会结束注册界面,以及数据的初始化
    @BrilezoReadLogic(17)
    public void getLastOrderAndTradInfo(BrilezoClientWorker fastSocketWorker ,BrilezoSocketData<String> data){
        // get_data is set to -1 before anything is applied, which marks the download finished in
        // the user config. These lists use initOrUpdate, unlike the initDataList of 6001, so rows
        // that 6001 already stored are merged. Both branches end in registerEnd, so the
        // registration closes even when the reply carries no data.
        CateXmlConfig.getUserConfig().setValue("get_data" , -1);
        if(data.getData()!=null){
            ActionGetLastOrder actionGetLastOrder = JSONObject.parseObject(data.getData() ,ActionGetLastOrder.class) ;
            if(actionGetLastOrder.getOrder()!=null){
                cateTableManager.getOrderInfoTable().initOrUpdate(actionGetLastOrder.getOrder());
            }
            if(actionGetLastOrder.getOrderDetailMethod()!=null){
                cateTableManager.getOrderDetailMethodTable().initOrUpdate(actionGetLastOrder.getOrderDetailMethod());
            }
            if(actionGetLastOrder.getOrderDetailProperty()!=null){
                cateTableManager.getOrderDetailPropertyTable().initOrUpdate(actionGetLastOrder.getOrderDetailProperty());
            }
            if(actionGetLastOrder.getOrderAddress()!=null){
                cateTableManager.getOrderAddressTable().initOrUpdate(actionGetLastOrder.getOrderAddress());
            }
            if(actionGetLastOrder.getOrderDetail()!=null){
                cateTableManager.getOrderDetailTable().initOrUpdate(actionGetLastOrder.getOrderDetail());
            }
            if(actionGetLastOrder.getOrderTrade()!=null){
                cateTableManager.getOrderTradeTable().initOrUpdate(actionGetLastOrder.getOrderTrade());
            }
            if(actionGetLastOrder.getOrderCashDetail()!=null){
                cateTableManager.getOrderTradeDetailTable().initOrUpdate(actionGetLastOrder.getOrderCashDetail());
            }
            registerEnd(fastSocketWorker);
        }else{
            registerEnd(fastSocketWorker);
        }
    }

    /**
     * 注册完成以后 , 保存配置, 登录服务器并切换到登录界面
     */
    private void registerEnd(BrilezoClientWorker brilezoSocketWorker) {
        // isNew is cleared first. The login reply to the request below then takes the upload path
        // in login() instead of starting the download again.
        isNew = false;

        // Persists the user config, including the credentials and the get_data value that the
        // chain left.
        CateXmlConfig.getUserConfig().saveConfig();

        // Restores the listener saved in login(), which removes the exit-on-disconnect handler of
        // the registration.
        brilezoSocketWorker.getController().setBrokenListener(brokenListener);

        String appId = CateXmlConfig.getUserConfig().getString("app_id", "");

        String appSecret = CateXmlConfig.getUserConfig().getString("app_secret", "");

        // A login is sent only when both stored credentials are non-empty; otherwise only the UI
        // wrap-up runs.
        if (!appId.isEmpty() && !appSecret.isEmpty()) {
            String deviceUuid = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData().setAction(3).setData(
                    new ServerLoginData().setAppId(appId).setAppSecret(appSecret).setAppType("pc_server").setDeviceUuid(deviceUuid).setVersionName(CateXmlConfig.getLauncher().getString("versionName", ""))
            ));
        }
        // UI wrap-up on the FX thread. It sets a final progress value, closes the alert, hides the
        // progress bar and makes the login pane the root. It also loads dual_panel/dual_main_pane
        // into the dual_panel_state scene manager when that manager is found.
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                BrilezoController.getController(RegisteredController_3.class).getRegisterProgressbar().setProgress(index/all);

                alert.setResult(ButtonType.CLOSE);

                BrilezoController.getController(RegisteredController_3.class).setProgressbarVisible(false);

                applicationManager.initRootPaneByFxmlName(LoginController.PANE_NAME);
                if (applicationManager.getStateManager().findSceneManager("dual_panel_state") != null) {
                    applicationManager.getStateManager().findSceneManager("dual_panel_state").getCurrentRootManager()
                            .initRootPaneByFxmlName("dual_panel/dual_main_pane");
                }

            }
        });
    }

    /**
     * Pushed online orders (4001). Each sync item may carry an order, details, a trade, cash
     * details, a table and member data. Nothing is done, not even the acknowledgement, while no
     * work record is open or the open one has a handover status other than HANDOVER_STATUS_NOT. A
     * message uuid already recorded is only acknowledged. An item whose trade is already stored is
     * an update, and only takeOut elemepay orders act on it. Other items take the new-data path,
     * which stores, prints, confirms and notifies according to the user-config switches.
     */
    @BrilezoReadLogic(4001)
    public void syncWxOrder(final BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        if (cateSM.getWorkRecordDataId() == 0) return; // 无工作记录则返回
        // A work record id that finds no row leaves workRecordData null, and processing continues.
        WorkRecordData workRecordData = cateTableManager.getWorkRecordTable().findDataById(cateSM.getWorkRecordDataId());
        // 工作记录已交班则返回
        if (workRecordData != null && (workRecordData.getHandoverStatus() != ApplicationConfig.HANDOVER_STATUS_NOT)) return;

        final ActionDownloadWxOrder actionDownloadWxOrder = JSONObject.parseObject(data.getData(), ActionDownloadWxOrder.class);

        // The repeat check keys on the message uuid together with action 4001. A resent message
        // with the same uuid is therefore processed once.
        boolean isRepeatAction = false;
        PreventRepeatAction repeatAction = isRepeatAction(data, 4001);
        if (repeatAction != null) {
            isRepeatAction = true;
        }

        if (!isRepeatAction) {

            // The marker is recorded, with an empty json, before any item is processed.
            addPreventRepeatAction(data, 4001, "");

            // These flags collect, over all items, whether a new orderFrom 1 eat-in, take-out or
            // self-take order arrived. They decide which sound plays after the loop.
            boolean containWx = false;
            boolean containTakeout = false;
            boolean containSelfTake = false;

            if (actionDownloadWxOrder.getSyncList() != null) {

                for (ActionDownloadWxOrderSyncData syncData : actionDownloadWxOrder.getSyncList()) {

                    final OrderTradeData tradeData = syncData.getOrderTrade();

                    // isNet stays true unless the item's trade id is already in the trade table.
                    // True sends the item down the new-data path below.
                    boolean isNet = true;

                    if (tradeData != null) {
                        // 同步饿了么自动收单支付信息
                        if ((tradeData != null) && (cateTableManager.getOrderTradeTable().findDataById(tradeData.getId()) != null)) {
                            isNet = false;
                            if (tradeData.getPayTypeList().contains("elemepay")) {
                                // For a takeOut order whose trade pay types contain elemepay, the
                                // pushed order and trade replace the stored copies. A work record
                                // id of 0 is filled with the current one and saved with update. A
                                // non-zero id is saved with updateNotUpload.
                                if ((syncData.getOrder() != null) && (syncData.getOrder().getModuleKey().equals("takeOut"))) {
                                    OrderInfoData elemeOrder = syncData.getOrder();
                                    elemeOrder.setOrderDetailDatas(syncData.getOrderDetail());

                                    OrderInfoData oldElemeOrder = cateTableManager.getOrderInfoTable().findDataById(syncData.getOrder().getId());

                                    if (elemeOrder.getWorkRecordId() == 0) {
                                        elemeOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
                                        cateTableManager.getOrderInfoTable().update(elemeOrder);
                                    } else {
                                        cateTableManager.getOrderInfoTable().updateNotUpload(elemeOrder);
                                    }
                                    if (tradeData.getWorkRecordId() == 0) {
                                        tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                                        cateTableManager.getOrderTradeTable().update(tradeData);
                                    } else {
                                        cateTableManager.getOrderTradeTable().updateNotUpload(tradeData);
                                    }

                                    // 配送状态由1变为2时打印外卖单
                                    if (oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == 1) && (elemeOrder.getDeliverStatus() == 2)) {
                                        // Delivery status moving from 1 to 2. The take-out slip
                                        // prints only when the stored order already had a trade
                                        // id, using details reread from the detail table.
                                        // switch_auto_finish_takeout then finishes the order.
                                        if (oldElemeOrder.getTradeId() != 0) {
                                            elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(elemeOrder.getId()));
                                            CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(elemeOrder, tradeData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                        if (CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false)) {
                                            applicationManager.getRestaurantWorker().finishTakeoutOrder(elemeOrder);
                                        }
                                    }
                                    // 配送状态由2变为5时打印撤销单
                                    if (oldElemeOrder != null && (oldElemeOrder.getDeliverStatus() == 2) && (elemeOrder.getDeliverStatus() == 5)) {
                                        // Delivery status moving from 2 to 5. Details are reread
                                        // from the detail table before the cancel slip prints.
                                        elemeOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(elemeOrder.getId()));
                                        CateAppManager.getInstance().getRestaurantWorker().printCancelOrder(elemeOrder);
                                    }
                                }
                            }
                        }
                    }
                    // New-data path. The order, table status, cash details, trade and details are
                    // merged in that order, and the confirm, print and dialog steps follow.
                    if (isNet) {
                        // 同步桌台信息
                        SubbranchTableData downTableData = syncData.getTable(),
                                mainTableData;
                        OrderInfoData downLoadOrder = syncData.getOrder();

                        // 已存在的订单同步到桌台订单中
                        if (downLoadOrder != null) {
                            // With onlineMethod 1, an order that already exists takes the details
                            // of the in-memory table order and is saved without upload. Its fields
                            // are then copied into that table order, so the open table holds the
                            // pushed values.
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                                if (cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
                                    OrderInfoData tableOrder = cateSM.findTableOrder(downLoadOrder.getId());
                                    if (tableOrder != null) downLoadOrder.setOrderDetailDatas(tableOrder.getOrderDetailDatas());
                                    cateTableManager.getOrderInfoTable().updateNotUpload(downLoadOrder);
                                    if (tableOrder != null) BrilezoClassParser.convertBean2Bean(downLoadOrder, tableOrder);
                                }
                            }
                        }

                        // 更新桌台相关信息
                        if (downTableData != null) {
                            mainTableData = cateSM.getSubbranchTableDataMap().get(downTableData.getId());

                            // When the current order is this table's order, compared by id, the
                            // current-order reference is pointed at the table's own order object.
                            if ((mainTableData != null) && (cateSM.getCurrOrderInfoData() != null) && (cateSM.getCurrOrderInfoData().getId() == mainTableData.getOrderInfoData().getId())) {
                                cateSM.setCurrOrderInfoData(mainTableData.getOrderInfoData());
                            }
                            // 跳过状态为1和5的桌台
                            if (mainTableData != null && (mainTableData.getStatus() != 1 && mainTableData.getStatus() != 5)) {
                                // Only tables outside status 1 and 5 take the pushed status.
                                // Reaching 5 runs tableAfterCheckout instead of a plain table
                                // update.
                                mainTableData.setStatus(downTableData.getStatus());

                                // 状态变为5时执行结账后的桌台处理
                                if (mainTableData.getStatus() == 5) {
                                    CateAppManager.getInstance().getRestaurantWorker().tableAfterCheckout(mainTableData);
                                } else {
                                    cateTableManager.getSubbranchTableTable().update(mainTableData);
                                }
                            }
                        }

                        // 同步交易明细
                        if (syncData.getOrderCashDetail() != null) {
                            // Cash details are stored with initDataList; this step does no
                            // duplicate check.
                            cateTableManager.getOrderTradeDetailTable().initDataList(syncData.getOrderCashDetail());
                        }

                        // 同步交易记录
                        OrderTradeData downLoadTradeData = syncData.getOrderTrade();
                        // The trade is booked on the current work record in both branches,
                        // whatever id it arrived with, and then stored and uploaded.
                        if (downLoadTradeData != null) {

                            if (downLoadOrder == null) {
                                downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                            } else {
                                downLoadTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
                            }

                            cateTableManager.getOrderTradeTable().initAndUploadData(downLoadTradeData);
                            // With onlineMethod 1, an eatIn trade prints a checkout receipt at the
                            // printer of the table's floor, or with an empty ip when none is
                            // bound. The order's details are reread from the detail table first.
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && downLoadTradeData.getModuleKey().equals("eatIn")) {
                                OrderInfoData printOrder = syncData.getOrder();
                                printOrder.setOrderDetailDatas(cateTableManager.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(printOrder.getId()));
                                String customerIp = checkPrintIp(downTableData);
                                CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, printOrder, customerIp, syncData.getMemberData(), null);
                            }

                            // 交易完成后弹出支付提示框
                            if (!downLoadTradeData.getModuleKey().equals("kill") && (downLoadTradeData.getTradeStatus() == 1 && downLoadTradeData.getPayStatus() == 3)) {
                                // Tip text for a finished trade (tradeStatus 1 and payStatus 3,
                                // any module except kill). It has a table line only when the order
                                // has a table name, then the order id, the income amount through
                                // bigDecimal2String_2 and the finish label, each line ending in a
                                // newline. syncData.getOrder() must not be null here.
                                final StringBuilder payInfo = new StringBuilder();
                                OrderInfoData order = syncData.getOrder();
                                if (!order.getTableName().isEmpty()) {
                                    payInfo.append(String.format(rb.getString("label_eat_in_counter"), order.getTableName()));
                                    payInfo.append("\n");
                                }
                                payInfo.append(String.format(rb.getString("label_eat_in_food_order_num"), order.getId()));
                                payInfo.append("\n");
                                payInfo.append(String.format(rb.getString("format_pay_amount"), BrilezoUtilsBigDecimal.bigDecimal2String_2(downLoadTradeData.getIncomeAmount())));
                                payInfo.append("\n");
                                payInfo.append(rb.getString("label_pay_finish"));
                                // A tip dialog that is already showing gets the new text.
                                // Otherwise the dialog is loaded and shown, and then filled if its
                                // controller exists after loading.
                                Platform.runLater(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (BrilezoController.getController(ShowPayInfoController.class) != null && BrilezoController.getController(ShowPayInfoController.class).getBrilezoDialog().isShowing()) {
                                            BrilezoController.getController(ShowPayInfoController.class).showInfo(rb.getString("label_title_pay_tips"), downLoadTradeData.getPayTypeList(), payInfo.toString(), rb.getString("label_ok"));
                                        } else {
                                            CateDialogHelper.getInstance().loadDialogDataUrl(ShowPayInfoController.PANE_NAME).show();
                                            if (BrilezoController.getController(ShowPayInfoController.class) != null) {
                                                BrilezoController.getController(ShowPayInfoController.class).showInfo(rb.getString("label_title_pay_tips"), downLoadTradeData.getPayTypeList(), payInfo.toString(), rb.getString("label_ok"));
                                            }
                                        }
                                    }

                                });
                            }
                        }

                        // 已存在的堂食订单语音播报结账方式
                        if (downLoadOrder != null && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                            // Under onlineMethod 1, an order already stored ends its item here
                            // with continue, whatever its module, and skips the new-order steps
                            // below. An eatIn one first gets a voice report when its trade pays by
                            // member_wallet, wx or alipay and it has a table name.
                            if (cateTableManager.getOrderInfoTable().findDataById(downLoadOrder.getId()) != null) {
                                if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                    String payType = "";
                                    if (downLoadTradeData != null) {
                                        switch (downLoadTradeData.getPayTypeList()) {
                                            case "member_wallet":
                                                payType = "已用会员钱包结账";
                                                break;
                                            case "wx":
                                                payType = "已用微信支付结账";
                                                break;
                                            case "alipay":
                                                payType = "已用支付宝结账";
                                                break;
                                        }
                                    }
                                    if (downLoadOrder.getTableName() != null && !downLoadOrder.getTableName().isEmpty() && !payType.isEmpty()) {
                                        CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
                                    }
                                }
                                continue;
                            }
                        }

                        // New order: plusOrderCount runs, and a work record id of 0 is replaced
                        // with the current one.
                        if (downLoadOrder != null) {
                            downLoadOrder.plusOrderCount();
                            if (downLoadOrder.getWorkRecordId() == 0) {
                                downLoadOrder.setWorkRecordId(cateSM.getWorkRecordDataId());
                            }
                            if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                // 生成取餐流水号
                                if (CateXmlConfig.getUserConfig().getBoolean("switch_take_number_starting", false)) {
                                    // Four-digit daily serial number. It counts the eat-in orders
                                    // on the last server-pad work record, adds one, and adds
                                    // take_number_starting when switch_take_number_starting is on.
                                    // For example, 7 counted orders with a starting value of 100
                                    // give 0108. With no such work record the number is 1 + 100 =
                                    // 0101, or 0001 with the switch off. A non-numeric starting
                                    // value makes Integer.valueOf throw.
                                    if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", (1 + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")))));
                                    } else {
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", (cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1 + Integer.valueOf(CateXmlConfig.getUserConfig().getString("take_number_starting", "0")))));
                                    }
                                } else {
                                    if (CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData() == null) {
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", 1));
                                    } else {
                                        downLoadOrder.setDailySerialNumber(String.format("%04d", cateTableManager.getOrderInfoTable().getDataEatinCountOndutyByWorkRecordId(String.valueOf(CateAppManager.getInstance().getCateTableManager().getWorkRecordTable().findServerPadLastData().getId())) + 1));
                                    }
                                }

                                // An orderFrom 1 eat-in order suppresses the take-out sound after
                                // the loop.
                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containWx = true;
                                }

                                // 自助下单语音播报
                                if ((downLoadOrder.getOrderFrom() == 1) || (downLoadOrder.getOrderFrom() == 4)) {
                                    // With onlineMethod 2, self-service orders (orderFrom 1 or 4)
                                    // get a voice report when switch_voice is on, the order has a
                                    // table name and the trade pays with one of the three mapped
                                    // types.
                                    if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
                                        String payType = "";
                                        if (downLoadTradeData != null) {
                                            switch (downLoadTradeData.getPayTypeList()) {
                                                case "member_wallet":
                                                    payType = "已用会员钱包自助下单并支付";
                                                    break;
                                                case "wx":
                                                    payType = "已用微信支付自助下单并支付";
                                                    break;
                                                case "alipay":
                                                    payType = "已用支付宝自助下单并支付";
                                                    break;
                                            }
                                        }

                                        if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
                                            if ((downLoadOrder.getTableName() != null) && (!downLoadOrder.getTableName().isEmpty()) && (!payType.isEmpty())) {
                                                CateAppManager.getInstance().getRestaurantWorker().wxReport(downLoadOrder.getTableName(), payType);
                                            }

                                        }

                                    }
                                }
                            } else if (downLoadOrder.getModuleKey().equals("takeOut")) {
                                // Take-out and self-take flags are raised only for orderFrom 1. A
                                // kill order raises no flag.
                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containTakeout = true;
                                }

                            } else if (downLoadOrder.getModuleKey().equals("selfTake")) {
                                if (downLoadOrder.getOrderFrom() == 1) {
                                    containSelfTake = true;
                                }
                            } else if (downLoadOrder.getModuleKey().equals("kill")) {
                            }
                        }

                        // Ends up holding the top-level details only, with child details nested
                        // inside them. It stays empty when the item has no details, and that makes
                        // the auto-confirm steps below end the item early.
                        CopyOnWriteArrayList<OrderDetailData> mainOrderDetailList = new CopyOnWriteArrayList<OrderDetailData>();

                        // 同步订单明细并更新库存
                        CopyOnWriteArrayList<OrderDetailData> downLoadOrderDetailDataList = syncData.getOrderDetail();
                        if (downLoadOrderDetailDataList != null) {
                            ProductData productData;
                            HashMap<Long, OrderDetailData> orderDetailDataHashMap = new HashMap<Long, OrderDetailData>();
                            for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
                                // Stock-tracked products add the ordered count to saleNum and
                                // switch to status 2 once saleNum reaches stockNum. For example, 9
                                // sold of 10 plus 2 ordered gives 11, so the status becomes 2.
                                productData = cateSM.getProductMap().get(orderDetailData.getProductId());
                                if ((productData != null) && (productData.getIsStock() == CateTableData.TRUE)) {
                                    productData.setSaleNum(productData.getSaleNum() + orderDetailData.getCount());
                                    if (productData.getSaleNum() >= productData.getStockNum()) {
                                        productData.setStatus(2);
                                    }
                                    cateTableManager.getProductTable().update(productData);
                                }
                                // printCount is set to the full count before the detail is stored.
                                orderDetailData.setPrintCount(orderDetailData.getCount());
                                cateTableManager.getOrderDetailTable().initData(orderDetailData);
                                // Only details with parentId 0 become map entries and so end up in
                                // mainOrderDetailList.
                                if (orderDetailData.getParentId() == 0) {
                                    orderDetailDataHashMap.put(orderDetailData.getId(), orderDetailData);
                                }
                            }
                            // 子明细挂到父明细下
                            for (OrderDetailData orderDetailData : downLoadOrderDetailDataList) {
                                // Children are attached in a second pass, so their position in the
                                // list does not matter. A child's parent must be in the same item,
                                // or the map lookup returns null.
                                if (orderDetailData.getParentId() != 0) {
                                    orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                                }
                            }
                            mainOrderDetailList.addAll(orderDetailDataHashMap.values());
                            // With onlineMethod 1, the details join the open table order found
                            // through the first detail's order id. A table in status 2 moves to 3.
                            // The product count grows by every detail, children included, while
                            // the amounts use top-level details only. The order is then saved and
                            // printed to the main ip and a customer ip, which is the main ip when
                            // set and otherwise the floor printer. Without a table order, the
                            // details go onto the pushed order instead.
                            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && !mainOrderDetailList.isEmpty()) {
                                OrderInfoData orderInfoData = cateSM.findTableOrder(mainOrderDetailList.get(0).getOrderId());
                                if (orderInfoData != null) {
                                    orderInfoData.getOrderDetailDatas().addAll(mainOrderDetailList);
                                    SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                                    if (tableData != null && tableData.getStatus() == 2) {
                                        tableData.setStatus(3);
                                        cateTableManager.getSubbranchTableTable().update(tableData);
                                    }
                                    orderInfoData.plusProductCount(OrderInfoData.getAllCount(downLoadOrderDetailDataList));
                                    orderInfoData.plusProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(mainOrderDetailList));
                                    orderInfoData.plusProductCouponAmount(OrderInfoData.getAllCouponAmount(mainOrderDetailList));
                                    orderInfoData.plusProductDiscountAmount(OrderInfoData.getAllDiscountAmount(mainOrderDetailList));
                                    cateTableManager.getOrderInfoTable().update(orderInfoData);
                                    String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                                    String customerIp = (mainIp.isEmpty()) ? checkPrintIp(downTableData) : mainIp;
                                    CateAppManager.getInstance().getCatePrinterManager().printOrder(orderInfoData, mainOrderDetailList, mainIp, customerIp, true, true);
                                } else {
                                    if ((downLoadOrder != null) && (mainOrderDetailList != null)) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    }
                                }
                            } else {
                                if ((downLoadOrder != null) && (mainOrderDetailList != null)) {
                                    downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                }
                            }
                        }

                        // 保存订单
                        if (downLoadOrder != null) {
                            // The pushed order is stored and uploaded once its details have been
                            // attached.
                            cateTableManager.getOrderInfoTable().initAndUploadData(downLoadOrder);
                        }
                        // 同步明细做法和属性
                        if (syncData.getOrderDetailMethod() != null) {
                            cateTableManager.getOrderDetailMethodTable().initDataList(syncData.getOrderDetailMethod());
                        }
                        if (syncData.getOrderDetailProperty() != null) {
                            cateTableManager.getOrderDetailPropertyTable().initDataList(syncData.getOrderDetailProperty());
                        }

                        // 自动确认订单并打印
                        if (CateXmlConfig.getUserConfig().getBoolean("switch_un_receive", false)) {
                            // Under switch_un_receive, orders other than takeOut and selfTake are
                            // confirmed with the current staff id, or 0 when no staff is set. An
                            // order without details ends its item here. With a trade id, an eatIn
                            // order prints both order and checkout. Without one, an eatIn order
                            // prints the order only when switch_un_check_print is on.
                            if ((downLoadOrder != null) && (!downLoadOrder.getModuleKey().equals("takeOut")) && (!downLoadOrder.getModuleKey().equals("selfTake"))) {
                                if (mainOrderDetailList.size() == 0) {
                                    continue;
                                }
                                downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                if (cateSM.getCurStaffAccountData() == null) {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, 0, 0);
                                } else {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(), 0);
                                }
                                String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                                String customerIp = (mainIp.isEmpty()) ? checkPrintIp(downTableData) : mainIp;
                                if (downLoadOrder.getTradeId() != 0) {
                                    if (downLoadOrder.getModuleKey().equals("eatIn")) {
                                        CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, mainIp, customerIp, true, true);
                                        CateAppManager.getInstance().getCatePrinterManager().printCheckout(downLoadTradeData, downLoadOrder, customerIp, syncData.getMemberData(), null);
                                    } else if (downLoadOrder.getModuleKey().equals("kill")) {
                                    }
                                } else {
                                    if ((downLoadOrder.getModuleKey().equals("eatIn")) && (CateXmlConfig.getUserConfig().getBoolean("switch_un_check_print", false))) {
                                        CateAppManager.getInstance().getCatePrinterManager().printOrder(downLoadOrder, mainOrderDetailList, mainIp, customerIp, true, true);
                                    }
                                }
                            }
                        }

                        // 外卖单自动接单并打印
                        if ((downLoadOrder != null) && (downLoadOrder.getModuleKey().equals("takeOut")) && CateXmlConfig.getUserConfig().getBoolean("switch_auto_receive_takeout", false)) {
                            // switch_auto_receive_takeout acts only on orders with outOfRange 1.
                            // elemepay trades go to confirmElemeOrder. Other orders need details;
                            // they are confirmed, print a take-out slip when a trade id exists,
                            // and are finished when switch_auto_finish_takeout is on.
                            if (downLoadOrder.getOutOfRange() == 1) {

                                if (tradeData != null && tradeData.getPayTypeList().contains("elemepay")) {
                                    CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(downLoadOrder);
                                } else {
                                    if (mainOrderDetailList.size() == 0) {
                                        continue;
                                    }
                                    downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    if (cateSM.getCurStaffAccountData() == null) {
                                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, 0, 0);
                                    } else {
                                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId(), 0);
                                    }
                                    if (downLoadOrder.getTradeId() != 0) {
                                        CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(downLoadOrder, downLoadTradeData, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                    }
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_auto_finish_takeout", false)) {
                                        applicationManager.getRestaurantWorker().finishTakeoutOrder(downLoadOrder);
                                    }
                                }
                            }
                        }

                        // 自取单自动确认并打印结账单
                        if ((downLoadOrder != null) && (downLoadOrder.getModuleKey().equals("selfTake"))) {
                            // Self-take orders. Without a trade, confirmation and the checkout
                            // print happen only under switch_selftake_order_cash and with details,
                            // and the item ends here either way. With a trade, the pay type
                            // selects the switch in the switch statement below.
                            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                            orderInfoDatas.add(downLoadOrder);
                            if (downLoadTradeData == null) {
                                if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_cash", false)) {
                                    if (mainOrderDetailList.size() == 0) {
                                        continue;
                                    }
                                    if (downLoadOrder != null) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                        if (cateSM.getCurStaffAccountData() == null) {
                                            CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                        } else {
                                            CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                        }
                                        CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                    }
                                }
                                continue;
                            }
                            // Each pay type has its own auto-confirm switch, on unless turned off
                            // in the take-self settings. Other pay types are left unconfirmed.
                            switch (downLoadTradeData.getPayTypeList()) {
                                case "member_wallet":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_member", true)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                                case "wx":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_wechat", true)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                                case "alipay":
                                    if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_order_aliPay", true)) {
                                        if (mainOrderDetailList.size() == 0) {
                                            continue;
                                        }
                                        if (downLoadOrder != null) {
                                            downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                            if (cateSM.getCurStaffAccountData() == null) {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, 0);
                                            } else {
                                                CateAppManager.getInstance().getRestaurantWorker().confirmSelfTakeOrder(downLoadOrder, downLoadTradeData, cateSM.getCurStaffAccountData().getId());
                                            }
                                            CateAppManager.getInstance().getCatePrinterManager().printSelfTakeCheckout(downLoadTradeData, orderInfoDatas, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
                                        }
                                    }
                                    break;
                            }
                        }

                        // 外卖订单下载完成后显示弹窗
                        if ((downLoadOrder != null) && (CateXmlConfig.getUserConfig().getBoolean("switch_takeout_weachat_dialog", false)) && downLoadOrder.getModuleKey().equals("takeOut")) {
                            // Under switch_takeout_weachat_dialog, the order joins the list of the
                            // open untreated-takeout dialog, or starts a new list and opens that
                            // dialog. Items that ended early with continue never reach this step.
                            Platform.runLater(new Runnable() {

                                @Override
                                public void run() {
                                    if (mainOrderDetailList.size() > 0) {
                                        downLoadOrder.setOrderDetailDatas(mainOrderDetailList);
                                    }
                                    if (BrilezoController.getController(ShowUntreatedTakeoutController.class) != null && BrilezoController.getController(ShowUntreatedTakeoutController.class).getBrilezoDialog().isShowing()) {
                                        cateSM.getShowTakeOutOrderinfoDatas().add(downLoadOrder);
                                        CateAppManager.getInstance().syncCurrentControl();
                                    } else {
                                        ArrayList<OrderInfoData> datas = new ArrayList<OrderInfoData>();
                                        datas.add(downLoadOrder);
                                        cateSM.setShowTakeOutOrderinfoDatas(datas);
                                        CateDialogHelper.getInstance().loadDialogDataUrl(ShowUntreatedTakeoutController.PANE_NAME).show();
                                    }
                                }

                            });
                        }
                    }
                }
            }
            // One UI sync runs after all items, also when the list was empty.
            CateAppManager.getInstance().syncCurrentControl();

            // 若堂食不播放，外卖语音提示播放
            if (CateXmlConfig.getUserConfig().getBoolean("switch_voice", true)) {
                // The take-out sound plays only when no orderFrom 1 eat-in order came in the same
                // message. IO errors are printed and otherwise ignored.
                if ((!containWx && containTakeout)) {
                    try {
                        new MusicPlay(new FileInputStream("data/media/takeout_tips.wav")).start();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 自取语音提示播放
            if (CateXmlConfig.getUserConfig().getBoolean("switch_selftake_voice", true)) {
                // The self-take sound depends only on containSelfTake and its own switch,
                // independently of the take-out sound.
                if ((containSelfTake)) {
                    try {
                        new MusicPlay(new FileInputStream("data/media/selftake_tips.wav")).start();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The acknowledgement covers new and repeated messages alike. actionDownloadWxOrder is
        // parsed before the repeat check, so its record id is available in both cases.
        end(fastSocketWorker, data, actionDownloadWxOrder.getRecordId());
    }

	// 根据餐桌所在楼层绑定的打印机取得打印机IP，找不到时返回空串
	private String checkPrintIp(SubbranchTableData downTableData) {
		String ip = "";
		if (downTableData != null) {
			SubbranchTableData checkTable = cateSM.getSubbranchTableDataMap()
					.get(downTableData.getId());
			if (checkTable != null) {
				SubbranchFloorData floor = cateSM.getSubbranchFloorDataMap()
						.get(checkTable.getFloorId());
				// A floor deviceId of 0 means no printer is bound, and the empty string is
				// returned.
				if (floor != null && floor.getDeviceId() != 0L) {
					PrinterDeviceData printer = cateTableManager.getPrinterDeviceTable()
							.findDataById(floor.getDeviceId());
					if (printer != null) {
						ip = printer.getIp();
					}
				}
			}
		}
		return ip;
	}

	// 同步订单锁定状态
	@BrilezoReadLogic(4002)
	public void syncLockOrder(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed order locks (4002). Each order id gets a lock time of now in cateSM's lock map,
		// replacing any older entry. A null list produces only the acknowledgement.
		ActionCreateWxTrade actionCreateWxTrade = JSONObject.parseObject(data.getData(), ActionCreateWxTrade.class);

		ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas = actionCreateWxTrade.getSyncList();

		if (wxTradeSyncDatas != null) {
			for (ActionCreateWxTradeSyncData actionCreateWxTradeSyncData : wxTradeSyncDatas) {
				if (actionCreateWxTradeSyncData != null) {
					OrderLockTime orderLockTime = new OrderLockTime();
					orderLockTime.setOrderId(actionCreateWxTradeSyncData.getOrderId());
					orderLockTime.setLockTime(BrilezoUtilsDateTime.getCurrentTimestamp());
					cateSM.getOrderLockTime().put(actionCreateWxTradeSyncData.getOrderId(), orderLockTime);
				}
			}
			// Whichever of the two eat-first order screens, checkout or order detail is the root
			// gets isLockOrder with the whole list. Screens that exist but are not the root are
			// left alone.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					if (BrilezoController.getController(OrderEatFirstController.class) != null) {
						if (CateAppManager.getInstance().getRootController() instanceof OrderEatFirstController) {
							BrilezoController.getController(OrderEatFirstController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController
							.getController(OrderEatFirstLargePaneController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof OrderEatFirstLargePaneController) {
							BrilezoController.getController(OrderEatFirstLargePaneController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController.getController(CheckoutController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof CheckoutController) {
							BrilezoController.getController(CheckoutController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}

					if (BrilezoController.getController(OrderDetailController.class) != null) {
						if (CateAppManager.getInstance()
								.getRootController() instanceof OrderDetailController) {
							BrilezoController.getController(OrderDetailController.class)
									.isLockOrder(wxTradeSyncDatas);
						}
					}
				}
			});

			// The restaurant worker receives the same list after the map has been updated.
			CateAppManager.getInstance().getRestaurantWorker().syncOrderLock(wxTradeSyncDatas);
		}

		end(fastSocketWorker, data, actionCreateWxTrade.getRecordId());
	}

	// 获取菜品信息
	@BrilezoReadLogic(4003)
	public void syncProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed products (4003). A stored product whose video url differs from the pushed one
		// gets the stored video version plus one, so 3 becomes 4, before initOrUpdate. New
		// products keep the pushed version.
		final SyncData<ProductData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductData>>() {}, new Feature[0]);
		for (ProductData syncDataTemp : syncData.getSyncList()) {
			ProductData checkData = cateTableManager.getProductTable().findDataById(syncDataTemp.getId());
			if (checkData != null) {
				if (!checkData.getProductVideoUrl().equals(syncDataTemp.getProductVideoUrl())) {
					syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
				}
			}
			cateTableManager.getProductTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取菜谱信息
	@BrilezoReadLogic(4008)
	public void syncCategory(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed categories (4008): each row goes through initOrUpdate, followed by a UI sync and
		// the acknowledgement.
		final SyncData<ProductCategoryData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductCategoryData>>() {}, new Feature[0]);
		for (ProductCategoryData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getProductCategoryTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取做法信息
	@BrilezoReadLogic(4009)
	public void syncProductMake(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed product makes (4009). They are stored without a UI sync.
		final SyncData<ProductMakeData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductMakeData>>() {}, new Feature[0]);
		for (ProductMakeData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getProductMakeTable().initOrUpdate(syncDataTemp);
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取常用做法信息
	@BrilezoReadLogic(4011)
	public void syncProductMethod(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed product methods (4011).
		final SyncData<ProductMethodData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<ProductMethodData>>() {}, new Feature[0]);
		for (ProductMethodData syncDataTemp : syncData.getSyncList()) {
			// Rows without a chooseList are skipped. After the loop,
			// cateSM.createProductMethodDatas() runs before the UI sync.
			if (syncDataTemp.getChooseList() != null) {
				cateTableManager.getProductMethodTable().initOrUpdate(syncDataTemp);
			}
		}
		cateSM.createProductMethodDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机设备信息
	@BrilezoReadLogic(4012)
	public void syncPrintDevice(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed printer devices (4012).
		final SyncData<PrinterDeviceData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterDeviceData>>() {}, new Feature[0]);
		for (PrinterDeviceData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getPrinterDeviceTable().initOrUpdate(syncDataTemp);
		}
		// After storing, the print manager is restarted with getAllDeviceIp() of the updated
		// device table.
		BrilezoPrintManager.getInstance()
				.restart(cateTableManager.getPrinterDeviceTable().getAllDeviceIp());
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机开关设置
	@BrilezoReadLogic(4014)
	public void syncPrintSwitch(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed printer switches (4014), stored with initOrUpdate.
		final SyncData<PrinterSwitchData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterSwitchData>>() {}, new Feature[0]);
		for (PrinterSwitchData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getPrinterSwitchTable().initOrUpdate(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取打印机其他设置
	@BrilezoReadLogic(4015)
	public void syncPrintSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed printer settings (4015).
		final SyncData<PrinterSettingData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PrinterSettingData>>() {}, new Feature[0]);
		for (PrinterSettingData syncDataTemp : syncData.getSyncList()) {
			// Settings use initOrUpdateAll rather than the initOrUpdate of the other tables.
			cateTableManager.getPrinterSettingTable().initOrUpdateAll(syncDataTemp);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取餐桌信息
	@BrilezoReadLogic(4016)
	public void syncTable(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed tables (4016).
		final SyncData<SubbranchTableData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<SubbranchTableData>>() {}, new Feature[0]);
		for (SubbranchTableData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getSubbranchTableTable().initOrUpdate(syncDataTemp);
		}
		// cateSM.createSubbranchTableDatas() runs after storing and before the UI sync. The table
		// map that checkPrintIp and syncWxOrder read lives in cateSM.
		cateSM.createSubbranchTableDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取楼层信息
	@BrilezoReadLogic(4017)
	public void syncFloor(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed floors (4017).
		final SyncData<SubbranchFloorData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<SubbranchFloorData>>() {}, new Feature[0]);
		for (SubbranchFloorData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getSubbranchFloorTable().initOrUpdate(syncDataTemp);
		}
		// cateSM.createSubbranchFloorDatas() runs after storing, and checkPrintIp reads cateSM's
		// floor map.
		cateSM.createSubbranchFloorDatas();
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取原因信息
	@BrilezoReadLogic(4018)
	public void syncReason(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed reasons (4018), stored without a UI sync.
		final SyncData<DictReasonData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<DictReasonData>>() {}, new Feature[0]);
		for (DictReasonData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getDictReasonTable().initOrUpdate(syncDataTemp);
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取账号信息
	@BrilezoReadLogic(4019)
	public void syncAccount(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed staff accounts (4019). doWithJson lets this action through on the login screen
		// even without a work record. Each row is stored, and only the row of the logged-in
		// account triggers the steps below. Afterwards the login account list goes to every
		// running terminal and the login screen is refreshed.
		final SyncData<StaffAccountData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<StaffAccountData>>() {}, new Feature[0]);
		// The current staff is read once before the loop, so a switch made inside the loop does
		// not change which account is matched.
		StaffAccountData curStaffAccount = cateSM.getCurStaffAccountData();
		for (StaffAccountData syncDataTemp : syncData.getSyncList()) {
			cateTableManager.getStaffAccountTable().initOrUpdate(syncDataTemp);
			if (curStaffAccount != null) {
				// Rows are matched to the logged-in user by account, not by id.
				if (syncDataTemp.getAccount().equals(curStaffAccount.getAccount())) {
					if (syncDataTemp.getIsDelete() == CateTableData.TRUE) {
						// The logged-in account was deleted, so the first non-deleted account
						// becomes the replacement. A running terminal with level above 0 whose
						// unique key is that account receives action 4 with logined false and the
						// message. It is then reset to level 0, with its unique key set back to
						// its base key. Nothing changes when no account is left.
						ArrayList<StaffAccountData> accountlist =
								cateTableManager.getStaffAccountTable().getAllDataListNotDelete();
						if (accountlist.size() > 0) {
							final StaffAccountData firstData = cateTableManager
									.getStaffAccountTable().getAllDataListNotDelete().get(0);
							for (BrilezoServerWorker clientWorker : BrilezoSocketMain.getInstance()
									.getServer("cate").getAllClients()) {
								if (clientWorker.getLevel() > 0 && clientWorker.isRunning()) {
									if (clientWorker.getUniqueKey().equals(firstData.getAccount())) {
										ActionMessageLogin aml = new ActionMessageLogin();
										aml.setUsername(firstData.getAccount());
										aml.setLogined(false);
										aml.setMessage("您的账号在收银系统登录，您已经被强制下线！");
										clientWorker.writeJsonData(new BrilezoSocketData<>().setData(aml)
												.setAction(4));
										clientWorker.setLevel(0);
										clientWorker.setUniqueKey(clientWorker.getBaseKey());
									}
								}
							}

							// The switch happens only when the user dismisses the dialog. The open
							// work record moves to the replacement's id and real name and is
							// saved, and then the current staff is replaced.
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									CateDialogHelper.getInstance()
											.showErrorDialog(String.format(
													"当前登录用户在后台管理系统已经被删除，收銀系统登录用户自动切换为【%s】！",
													firstData.getRealName()),
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															cateSM.getWorkRecordData()
																	.setUserId(firstData.getId());
															cateSM.getWorkRecordData()
																	.setUsername(firstData.getRealName());
															cateTableManager.getWorkRecordTable()
																	.update(
																			cateSM.getWorkRecordData());
															cateSM.setCurStaffAccountData(firstData);
														}
													});
								}
							});
						}
					} else {
						// Account not deleted: a changed password forces a logout after the
						// dialog, and an unchanged one just refreshes the current staff object.
						if (!curStaffAccount.getPwd().equals(syncDataTemp.getPwd())) {
							Platform.runLater(new Runnable() {
								@Override
								public void run() {
									CateDialogHelper.getInstance()
											.showErrorDialog("当前用户密码已经发生改变，请重新登陆！",
													new Consumer<ButtonType>() {
														@Override
														public void accept(ButtonType t) {
															CateAppManager.getInstance().logout();
														}
													});
								}
							});
						} else {
							cateSM.setCurStaffAccountData(syncDataTemp);
						}
					}
				}
			}
		}

		// Every running terminal on server cate receives getAllClientLoginAccount() as action
		// 2230. This is skipped when the server does not exist.
		BrilezoServerController server = BrilezoSocketMain.getInstance().getServer("cate");
		if (server != null) {
			for (BrilezoServerWorker brilezoServerWorker : server.getAllClients()) {
				if (brilezoServerWorker != null && brilezoServerWorker.isRunning()) {
					brilezoServerWorker.writeJsonData(new BrilezoSocketData<>()
							.setData(cateTableManager.getStaffAccountTable()
									.getAllClientLoginAccount())
							.setAction(2230));
				}
			}
		}
		// onShow runs again only when the login screen is the root.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				if (CateAppManager.getInstance()
						.getRootController() instanceof LoginController) {
					CateAppManager.getInstance().getRootController().onShow();
				}
			}
		});
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取订单退款信息
	@BrilezoReadLogic(4020)
	public void syncOrderRefund(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed refunds (4020) are saved as a list with updateNotUpload.
		final SyncData<OrderRefundData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<OrderRefundData>>() {}, new Feature[0]);
		List<OrderRefundData> orderRefundDatas = syncData.getSyncList();
		if (orderRefundDatas != null) {
			cateTableManager.getOrderRefundTable().updateNotUpload(orderRefundDatas);
		}
		CateAppManager.getInstance().syncCurrentControl();
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取公告信息
	@BrilezoReadLogic(4021)
	public void syncNotice(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed notices (4021) use initDataList rather than initOrUpdate. The UI sync runs only
		// when a list came in.
		final SyncData<AppNoticeData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<AppNoticeData>>() {}, new Feature[0]);
		List<AppNoticeData> noticeDataList = syncData.getSyncList();
		if (noticeDataList != null) {
			cateTableManager.getAppNoticeTable().initDataList(noticeDataList);
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取排队餐桌信息
	@BrilezoReadLogic(4022)
	public void syncQueueTable(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed queue tables (4022), row by row with initOrUpdate.
		final SyncData<QueueTableData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<QueueTableData>>() {}, new Feature[0]);
		List<QueueTableData> queueTableDataList = syncData.getSyncList();
		if (queueTableDataList != null) {
			for (QueueTableData syncDataTemp : queueTableDataList) {
				cateTableManager.getQueueTableTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

	// 获取支付方式信息
	@BrilezoReadLogic(4023)
	public void syncPayModel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
		// Pushed pay modes (4023), row by row.
		final SyncData<PayModelData> syncData = JSON.parseObject(data.getData(),
				new TypeReference<SyncData<PayModelData>>() {}, new Feature[0]);
		List<PayModelData> payModelDataList = syncData.getSyncList();
		if (payModelDataList != null) {
			for (PayModelData syncDataTemp : payModelDataList) {
				cateTableManager.getPayModelTable().initOrUpdate(syncDataTemp);
			}
			CateAppManager.getInstance().syncCurrentControl();
		}
		end(fastSocketWorker, data, syncData.getRecordId());
	}

    /**
     * Pushed queue orders (4024). A non-zero id already stored is updated without upload. Anything
     * else is a new ticket: its code is today's count for its prefix plus one, so 12 earlier
     * tickets with prefix A give 13. The ticket is printed at the main printer ip, or with an
     * empty ip when none is set, and then stored and uploaded.
     */
    @BrilezoReadLogic(4024)
    public void syncQueueOrder(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<QueueOrderData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<QueueOrderData>>() {}, new Feature[0]);
        List<QueueOrderData> queueTableDataList = syncData.getSyncList();
        if (queueTableDataList != null) {
            for (QueueOrderData syncDataTemp : queueTableDataList) {
                if (syncDataTemp.getId() != 0L && cateTableManager.getQueueOrderTable().isExit(syncDataTemp.getId())) {
                    cateTableManager.getQueueOrderTable().updateNotUpload(syncDataTemp);
                } else {
                    // 更新排队号码
                    int orderCountToday = cateTableManager.getQueueOrderTable().findOrderCountToday(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), String.valueOf(syncDataTemp.getCodePrefix()));
                    orderCountToday++;
                    syncDataTemp.setCode(orderCountToday);

                    // 打印小票的逻辑
                    String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                    if (mainIp.isEmpty()) {
                        CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, "");
                    } else {
                        CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, mainIp);
                    }
                    // updateTime becomes now plus 5000 ms. It is formatted to seconds and parsed
                    // back with Timestamp.valueOf, so the milliseconds are dropped.
                    syncDataTemp.setUpdateTime(Timestamp.valueOf(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 5000L, "yyyy-MM-dd HH:mm:ss")));

                    cateTableManager.getQueueOrderTable().initAndUploadData(syncDataTemp);
                }
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Server request to refresh tables (4029).
     */
    @BrilezoReadLogic(4029)
    public void syncSomethingData(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<ActionUpdateDataFromServer> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ActionUpdateDataFromServer>>() {}, new Feature[0]);
        // The acknowledgement goes out before any refresh is requested.
        end(fastSocketWorker, data, syncData.getRecordId());
        List<ActionUpdateDataFromServer> dataList = syncData.getSyncList();
        if (dataList != null) {
            BrilezoClientWorker worker_ = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
            if (worker_ != null && worker_.isRunning()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        for (ActionUpdateDataFromServer actionData : dataList) {
                            for (String st : actionData.getActionList()) {
                                // Each string in actionList is an action code, requested on the FX
                                // thread. The replies reach actionGetData with isNew false, which
                                // closes the shared dialog after a table's last page. Nothing is
                                // requested when the client worker is missing or stopped. A
                                // non-numeric code makes Integer.parseInt throw.
                                getDataFromInternetWithMessage(Integer.parseInt(st), "系统正在自动更新数据中...");
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Pushed members (4025) are parsed for their record id and acknowledged; no table is written.
     */
    @BrilezoReadLogic(4025)
    public void syncMember(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberInfoData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberInfoData>>() {}, new Feature[0]);
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed subbranch rows (4026), each stored with initOrUpdate.
     */
    @BrilezoReadLogic(4026)
    public void syncSubbranch(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchData>>() {}, new Feature[0]);
        List<SubbranchData> subbranchDataList = syncData.getSyncList();
        if (subbranchDataList != null) {
            for (SubbranchData syncDataTemp : subbranchDataList) {
                cateTableManager.getSubbranchTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4027)
    public void syncSubbranchSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchSettingData>>() {}, new Feature[0]);
        List<SubbranchSettingData> subbranchSettingDatas = syncData.getSyncList();
        if (subbranchSettingDatas != null) {
            for (SubbranchSettingData syncDataTemp : subbranchSettingDatas) {
                // 教学视频地址变化时递增视频版本号
                SubbranchSettingData checkData = cateTableManager.getSubbranchSettingTable().findDataById(syncDataTemp.getId());
                // For example, a stored version 2 becomes 3 when the url differs. A setting not
                // yet stored keeps the pushed version.
                if (checkData != null && !checkData.getTeachingVideoUrl().equals(syncDataTemp.getTeachingVideoUrl())) {
                    syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
                }

                cateTableManager.getSubbranchSettingTable().initOrUpdate(syncDataTemp);
                // Each row becomes cateSM's current setting in turn, so with several rows the last
                // one wins.
                cateSM.setCurSubbranchSettingData(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Server request for the database (4028). The db directory is zipped into
     * upload/pc_database.zip, creating upload/ when missing, and the zip goes to
     * upLoadDBFile2Server. A missing db directory sends nothing. The acknowledgement is sent
     * whether or not a zip was made.
     */
    @BrilezoReadLogic(4028)
    public void uploadDB(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {}, new Feature[0]);
        String databasePath = "db";
        File file = new File(databasePath);
        File zipFile = new File("upload/pc_database.zip");
        File dirFile = new File("upload/");
        if (file.exists()) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            AppUtilFileZip.zipFile(zipFile, "", file);
            if (zipFile.exists()) {
                CateAppManager.getInstance().getRestaurantWorker().upLoadDBFile2Server(zipFile);
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4030)
    public void syncSubbranchCashbox(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchCashboxData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchCashboxData>>() {}, new Feature[0]);
        List<SubbranchCashboxData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (SubbranchCashboxData syncDataTemp : dataList) {
                cateTableManager.getSubbranchCashboxTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Print cache upload (4031). For each requested date, data/cache/print/<printDate> is zipped
     * to upload/pc_print_cache_<printDate>.zip and uploaded.
     */
    @BrilezoReadLogic(4031)
    public void uploadPrintCache(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {}, new Feature[0]);
        for (UploadFileData uploadFile : syncData.getSyncList()) {
            String printFilePath = String.format("data/cache/print/%s", uploadFile.getPrintDate());
            File file = new File(printFilePath);
            File zipFile = new File(String.format("upload/pc_print_cache_%s.zip", uploadFile.getPrintDate()));
            File dirFile = new File("upload/");
            // A date whose normalized paths leave data/cache/print or upload/, or equal those
            // directories, is skipped, as is a date with no cache directory.
            if (!isInsideDir(new File("data/cache/print"), file) || !isInsideDir(dirFile, zipFile)) {
                continue;
            }
            if (file.exists()) {
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                AppUtilFileZip.zipFile(zipFile, "", file);
                if (zipFile.exists()) {
                    CateAppManager.getInstance().getRestaurantWorker().upLoadPrintCacheFile2Server(zipFile);
                }
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed lucky-draw activities (4032). This and the following market handlers store rows with
     * initOrUpdate, sync the UI only when a list came, and acknowledge in every branch.
     */
    @BrilezoReadLogic(4032)
    public void syncLuckyDrawActivity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawActivityData>>() {}, new Feature[0]);
        List<MarketLuckyDrawActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed lucky-draw records (4034).
     */
    @BrilezoReadLogic(4034)
    public void syncLuckydrawRecord(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawRecordData>>() {}, new Feature[0]);
        List<MarketLuckyDrawRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed lucky-draw products (4033).
     */
    @BrilezoReadLogic(4033)
    public void syncLuckDrawProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawProductData>>() {}, new Feature[0]);
        List<MarketLuckyDrawProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawProductData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed second-kill activities (4035).
     */
    @BrilezoReadLogic(4035)
    public void syncSecondKillActivity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillActivityData>>() {}, new Feature[0]);
        List<MarketSecondKillActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed second-kill products (4036).
     */
    @BrilezoReadLogic(4036)
    public void syncSecondKillProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillProductData>>() {}, new Feature[0]);
        List<MarketSecondKillProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillProductData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed second-kill records (4037).
     */
    @BrilezoReadLogic(4037)
    public void syncSecondKillRecord(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillRecordData>>() {}, new Feature[0]);
        List<MarketSecondKillRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed member levels (4038).
     */
    @BrilezoReadLogic(4038)
    public void syncMemberLevel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberLevelData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberLevelData>>() {}, new Feature[0]);
        List<MemberLevelData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberLevelData syncDataTemp : dataList) {
                cateTableManager.getMemberLevelTable().initOrUpdate(syncDataTemp);
            }

            // The needRefreshMemberLevel flag is set only when the member management controller
            // exists.
            if (BrilezoController.getController(MainMemberManageController.class) != null) {
                cateSM.setNeedRefreshMemberLevel(true);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Pushed recharge settings (4039).
     */
    @BrilezoReadLogic(4039)
    public void syncRechargeSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberRechargeSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberRechargeSettingData>>() {}, new Feature[0]);
        List<MemberRechargeSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberRechargeSettingData syncDataTemp : dataList) {
                cateTableManager.getMemberRechargeSettingTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    /**
     * Recharges made elsewhere (4040). A null list returns with no acknowledgement at all, and
     * null entries or entries without a trade are skipped without one.
     */
    @BrilezoReadLogic(4040)
    public void syncMemberRechageRecord(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncMemberRechargeData<ActionMemberRecharge> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncMemberRechargeData<ActionMemberRecharge>>() {}, new Feature[0]);
        List<ActionMemberRecharge> syncList = syncData.getSyncList();
        if (syncList == null) return;

        for (ActionMemberRecharge actionMemberRecharge : syncList) {
            if (actionMemberRecharge == null) continue;
            OrderTradeData tradeData = actionMemberRecharge.getTradeData();
            if (tradeData == null) continue;

            // 新增充值单可能重复新增到数据库中，先判断本地有无存在，如不存在且又没异常，才执行新增到数据库的操作
            boolean isExit = cateTableManager.getOrderTradeTable().isExit(tradeData.getId());
            // An entry whose trade is already stored, or whose errCode is not 0, is only
            // acknowledged.
            if (isExit || actionMemberRecharge.getErrCode() != 0) {
                end(worker, data, syncData.getRecordId());
                continue;
            }

            // 找一下付款方式名字
            String payName = "";
            if (tradeData != null) {
                payName = cateTableManager.getPayModelTable().getPayName(tradeData.getPayTypeList());
            }

            // 打印单
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberRecharge.getMemberInfoData(), actionMemberRecharge.getMemberInfoData().getUpdateTime(),
                    actionMemberRecharge.getRechargeSettingData(), payName, "",
                    CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            // 新增订单入库
            tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            // A new recharge is booked on the current work record and stored and uploaded, and its
            // cash details follow one by one. The receipt above prints with the pay name of the
            // trade's pay type and an empty operator.
            cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
            for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
                cateTableManager.getOrderTradeDetailTable().initAndUploadData(orderTradeDetailData);
            }

            CateAppManager.getInstance().syncCurrentControl();
            // The same recordId is acknowledged once per handled entry, so one message can send
            // several acknowledgements.
            end(worker, data, syncData.getRecordId());
        }
    }

    /**
     * Pushed market discounts (4042).
     */
    @BrilezoReadLogic(4042)
    public void syncMarketDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<MarketDiscountData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketDiscountData>>() {}, new Feature[0]);
        List<MarketDiscountData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketDiscountData syncDataTemp : dataList) {
                cateTableManager.getMarketDiscountTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * Pushed product prices (4043).
     */
    @BrilezoReadLogic(4043)
    public void syncProductPrice(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<ProductPriceData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceData>>() {}, new Feature[0]);
        List<ProductPriceData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (ProductPriceData syncDataTemp : dataList) {
                cateTableManager.getProductPriceTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * Pushed booking table types (4044).
     */
    @BrilezoReadLogic(4044)
    public void syncBookTableType(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<BookTableTypeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<BookTableTypeData>>() {}, new Feature[0]);
        List<BookTableTypeData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookTableTypeData syncDataTemp : dataList) {
                cateTableManager.getBookTableTypeTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * Accepts target only when its absolute, normalized path lies strictly below baseDir.
     * data/cache/print/day1 passes. data/cache/print/../x normalizes to data/cache/x and fails,
     * and data/cache/print itself fails. A path that cannot be converted counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            Path basePath = baseDir.toPath().toAbsolutePath().normalize();
            Path targetPath = target.toPath().toAbsolutePath().normalize();
            return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Pushed booking records (4045).
     */
    @BrilezoReadLogic(4045)
    public void syncBookRecord(final BrilezoClientWorker worker,
                               final BrilezoSocketData<String> data) {

        final SyncData<BookRecordData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<BookRecordData>>() {
                });

        List<BookRecordData> dataList = syncData.getSyncList();

        if (dataList != null) {
            for (BookRecordData syncDataTemp : dataList) {
                cateTableManager.getBookRecordTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());

    }

    /**
     * Pushed booking settings (4046).
     */
    @BrilezoReadLogic(4046)
    public void syncBookSetting(final BrilezoClientWorker worker,
                                final BrilezoSocketData<String> data) {
        SyncData<BookSettingData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<BookSettingData>>() {
                });
        List<BookSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookSettingData syncDataTemp : dataList) {
                cateTableManager.getBookSettingTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    /**
     * Pushed member point rules (4047).
     */
    @BrilezoReadLogic(4047)
    public void syncMemberPointRule(final BrilezoClientWorker worker,
                                    final BrilezoSocketData<String> data) {
        SyncData<MemberPointRule> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<MemberPointRule>>() {
                });

        List<MemberPointRule> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberPointRule syncDataTemp : dataList) {
                cateTableManager.getMemberPointRuleTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    /**
     * Pushed coupons (4048), stored in the coupon table.
     */
    @BrilezoReadLogic(4048)
    public void syncCardInfo(final BrilezoClientWorker worker,
                             final BrilezoSocketData<String> data) {
        SyncData<CouponData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<CouponData>>() {
                });
        List<CouponData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (CouponData syncDataTemp : dataList) {
                cateTableManager.getCouponTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    /**
     * Pushed cash register settings (4041).
     */
    @BrilezoReadLogic(4041)
    public void syncEatSubbranchCashRegisterSetting(final BrilezoClientWorker worker,
                                                    final BrilezoSocketData<String> data) {
        SyncData<EatSubbranchCashRegisterSettingData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<EatSubbranchCashRegisterSettingData>>() {
                });
        List<EatSubbranchCashRegisterSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (EatSubbranchCashRegisterSettingData syncDataTemp : dataList) {
                cateTableManager.getEatSubbranchCashRegisterSettingTable().initOrUpdate(syncDataTemp);
            }
            try {
                ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cateTableManager.getEatSubbranchCashRegisterSettingTable()
                        .getAllDataListNotDelete();
                // The non-deleted settings go to cateSM. When it returns a latch, this handler
                // blocks until the latch is counted down, and only then is initDual asked for on
                // the FX thread. An interrupt prints the trace and skips that UI step, and the
                // acknowledgement still goes out.
                CountDownLatch countDown = cateSM.createEatSubbranchCashRegisterSettingData(settingDatas);
                if (countDown != null) {
                    countDown.await();
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (BrilezoController.getController(DualMainPaneController.class) != null) {
                            BrilezoController.getController(DualMainPaneController.class).initDual();
                        }

                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        end(worker, data, syncData.getRecordId());
    }

    /**
     * Upload results for booking records (2025), applied through doWithUploadResult like the 2xxx
     * handlers below.
     */
    @BrilezoReadLogic(2025)
    public void updateBookRecord(final BrilezoClientWorker worker,
                                 final BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getBookRecordTable());
    }

    /**
     * Upload results for app exception rows (10).
     */
    @BrilezoReadLogic(10)
    public void uploadException(BrilezoClientWorker fastSocketWorker,
                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getAppExceptionTable());
    }

    /**
     * Upload results for order rows (2001), the table that syncWxOrder stores new orders in.
     */
    @BrilezoReadLogic(2001)
    public void uploadOrder(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderInfoTable());
    }

    /**
     * Upload results for order details (2002).
     */
    @BrilezoReadLogic(2002)
    public void uploadOrderDetail(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailTable());
    }

    /**
     * Upload results for order detail methods (2003).
     */
    @BrilezoReadLogic(2003)
    public void uploadOrderMethod(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailMethodTable());
    }

    /**
     * Upload results for order detail properties (2004).
     */
    @BrilezoReadLogic(2004)
    public void uploadOrderProperty(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailPropertyTable());
    }

    /**
     * Upload results for trades (2005).
     */
    @BrilezoReadLogic(2005)
    public void uploadTrade(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderTradeTable());
    }

    /**
     * Upload results for trade cash details (2006).
     */
    @BrilezoReadLogic(2006)
    public void uploadTradeDetail(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderTradeDetailTable());
    }

    /**
     * Upload results for tables (2007).
     */
    @BrilezoReadLogic(2007)
    public void uploadTable(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchTableTable());
    }

    /**
     * Upload results for work records (2008).
     */
    @BrilezoReadLogic(2008)
    public void uploadWorkRecord(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkRecordTable());
    }

    /**
     * Upload results for products, whose stock syncWxOrder updates (2009).
     */
    @BrilezoReadLogic(2009)
    public void uploadProduct(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getProductTable());
    }

    /**
     * Upload results for buyer records (2010).
     */
    @BrilezoReadLogic(2010)
    public void uploadBuyerRecord(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getBuyerRecordTable());
    }

    /**
     * Upload results for refunds (2011).
     */
    @BrilezoReadLogic(2011)
    public void uploadOrderRefund(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderRefundTable());
    }

    /**
     * Upload results for duty times (2012).
     */
    @BrilezoReadLogic(2012)
    public void uploadWorkTime(BrilezoClientWorker fastSocketWorker,
                               BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkDutyTimeTable());
    }

    @BrilezoReadLogic(2013)
    public void uploadMemberWallet(BrilezoClientWorker fastSocketWorker,
                                   BrilezoSocketData<String> data) {
    }

    @BrilezoReadLogic(2014)
    public void uploadMember(BrilezoClientWorker fastSocketWorker,
                             BrilezoSocketData<String> data) {
    }

    /**
     * Upload results for cashboxes (2015).
     */
    @BrilezoReadLogic(2015)
    public void uploadCashbox(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchCashboxTable());
    }

    /**
     * Upload results for subbranch settings (2016).
     */
    @BrilezoReadLogic(2016)
    public void uploadSubbranchSetting(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchSettingTable());
    }

    /**
     * Upload results for queue orders (2017), including new tickets stored by syncQueueOrder.
     */
    @BrilezoReadLogic(2017)
    public void uploadQueueOrder(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getQueueOrderTable());
    }

    /**
     * Upload results for notices (2018).
     */
    @BrilezoReadLogic(2018)
    public void uploadNotice(BrilezoClientWorker fastSocketWorker,
                             BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getAppNoticeTable());
    }

    /**
     * Upload results for receipts (2019).
     */
    @BrilezoReadLogic(2019)
    public void uploadReceipt(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderReceiptTable());
    }

    /**
     * Upload results for work record details (2020).
     */
    @BrilezoReadLogic(2020)
    public void uploadWorkRecordDetail(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkRecordDetailTable());
    }

    /**
     * Upload results for printer devices (2021).
     */
    @BrilezoReadLogic(2021)
    public void uploadPrinterDevice(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getPrinterDeviceTable());
    }

    /**
     * Upload results for second-kill records (2022).
     */
    @BrilezoReadLogic(2022)
    public void uploadSecondKillRecord(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketSecondKillRecordTable());
    }

    /**
     * Upload results for second-kill products (2023).
     */
    @BrilezoReadLogic(2023)
    public void uploadSecondKillProduct(BrilezoClientWorker fastSocketWorker,
                                        BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketSecondKillProductTable());
    }

    /**
     * Upload results for lucky-draw records (2024).
     */
    @BrilezoReadLogic(2024)
    public void uploadLuckyDrawRecord(BrilezoClientWorker fastSocketWorker,
                                      BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketLuckyDrawRecordTable());
    }

    /**
     * Upload results for credit records (2026).
     */
    @BrilezoReadLogic(2026)
    public void uploadCreditRecord(BrilezoClientWorker fastSocketWorker,
                                   BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCreditRecordTable());
    }

    /**
     * Upload results for credit users (2027).
     */
    @BrilezoReadLogic(2027)
    public void uploadCreditUser(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCreditUserTable());
    }

    /**
     * Upload results for table clear records (2028).
     */
    @BrilezoReadLogic(2028)
    public void uploadSubbranchClearTableRecord(BrilezoClientWorker fastSocketWorker,
                                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchTableClearRecordTable());
    }

    /**
     * Upload results for union records (2029).
     */
    @BrilezoReadLogic(2029)
    public void uploadLogUnionRecord(BrilezoClientWorker fastSocketWorker,
                                     BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getUnionRecordTable());
    }

    /**
     * Upload results for confirm-pay logs (2031).
     */
    @BrilezoReadLogic(2031)
    public void uploadLogConfirmPayRecord(BrilezoClientWorker fastSocketWorker,
                                          BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getLogConfirmPayRecordTable());
    }

    /**
     * Upload results for coupon logs (2032).
     */
    @BrilezoReadLogic(2032)
    public void uploadCouponLog(BrilezoClientWorker fastSocketWorker,
                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCouponLogTable());
    }

    /**
     * Upload results for member point logs (2030).
     */
    @BrilezoReadLogic(2030)
    public void uploadMemberPointLog(BrilezoClientWorker fastSocketWorker,
                                     BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMemberPointLogTable());
    }

    /**
     * Member search result (6002). With a username, it is forwarded as CLIENT_GET_MEMBER_TIMELY to
     * the first running terminal whose unique key matches, and it is dropped when none matches.
     */
    @BrilezoReadLogic(6002)
    public void getMemberInfoTimely(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(data.getData(), ActionQueryMemberTimely.class);
        if (!actionQueryMemberTimely.getUsername().isEmpty()) {
            // Forward the query result to the client that asked for it
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberTimely.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData()
                            .setAction(SocketAction4Android.CLIENT_GET_MEMBER_TIMELY)
                            .setData(actionQueryMemberTimely));
                    break;
                }
            }
        } else {
            // A local search replaces the whole member cache, keyed by member id. The page total
            // becomes the page maximum, an empty result queues the dialog_result_null toast, and
            // the UI is synced.
            cateSM.getCurMemberMap().clear();

            if (actionQueryMemberTimely.getMemberList() != null) {
                for (MemberInfoData member : actionQueryMemberTimely.getMemberList()) {
                    cateSM.getCurMemberMap().put(member.getId(), member);
                }
            }
            cateSM.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (cateSM.getCurMemberMap().size() == 0) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance()
                                .getResourceBundle().getString("dialog_result_null"), 1
                        );
                    }
                }
            });

            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * Wallet record result (6003), forwarded like 6002 but with
     * CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY.
     */
    @BrilezoReadLogic(6003)
    public void getMemberWalletRecordTimely(BrilezoClientWorker fastSocketWorker,
                                            BrilezoSocketData<String> data) {
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(data.getData(), ActionQueryWalletRecordTimely.class);
        if (!actionQueryWalletRecordTimely.getUsername().isEmpty()) {
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryWalletRecordTimely.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData()
                            .setAction(SocketAction4Android.CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY)
                            .setData(actionQueryWalletRecordTimely));
                    break;
                }
            }
        } else {
            if (BrilezoController.getController(MemberInformationController.class) != null) {
                // Locally it is used only while MemberInformationController exists. recordType 2
                // replaces the consume list and 1 the recharge list, and each is redrawn; other
                // types change nothing.
                if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2) {
                    cateSM.getMemberConsumeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        cateSM.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoController.getController(MemberInformationController.class).initConsumeData();
                        }
                    });
                } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 1) {
                    cateSM.getMemberRechargeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        cateSM.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoController.getController(MemberInformationController.class).initRechargeData();
                        }
                    });
                }
            }
        }

    }

    /**
     * Recharge result (6005). The member cache is updated and the UI synced before anything else.
     */
    @BrilezoReadLogic(6005)
    public void memberRecharge(BrilezoClientWorker fastSocketWorker,
                               BrilezoSocketData<String> data) {
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);
        MemberInfoData updateMember = actionMemberRecharge.getMemberInfoData();
        cateSM.getCurMemberMap().put(updateMember.getId(), updateMember);
        CateAppManager.getInstance().syncCurrentControl();

        OrderTradeData tarde = actionMemberRecharge.getTradeData();
        // A trade already stored ends the handler here, so a repeated reply is not booked again.
        if (cateTableManager.getOrderTradeTable().findDataById(tarde.getId()) == null) {
            // Work record choice. In multi-shift mode with a user account, the trade goes on that
            // user's last client work record for the current duty time; a record id of 0 falls
            // back to this machine's record, and no record leaves the received id. In multi-shift
            // mode without an account, the received id stays. Otherwise the current record is
            // used.
            if (CateSerializableManager.getInstance().isMultiShif()) {
                if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                    long userId = cateTableManager.getStaffAccountTable().findUserId(actionMemberRecharge.getUserAccount());
                    WorkRecordData clientWorkRecord = cateTableManager.getWorkRecordTable().findClientPadLastData(
                            userId, cateSM.getWorkDutyTimeId());
                    if (clientWorkRecord != null) {
                        tarde.setWorkRecordId(clientWorkRecord.getId() == 0 ?
                                cateSM.getWorkRecordDataId() : clientWorkRecord.getId());
                    }
                }
            } else {
                tarde.setWorkRecordId(cateSM.getWorkRecordDataId());
            }
            cateTableManager.getOrderTradeTable().initAndUploadData(tarde);
            cateTableManager.getOrderTradeDetailTable().initDataList(actionMemberRecharge.getCashDetailList());

            // The pay name comes from the first cash detail, so the list must not be empty.
            final String payType = cateTableManager.getPayModelTable().getPayName(actionMemberRecharge.getCashDetailList().get(0).getPayType());
            String operateName = "";
            // A request from a terminal names its operator by account and has the result forwarded
            // to that terminal. A local request uses the current staff, closes the loading dialog
            // and opens the top-up result dialog.
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                operateName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();
                for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        socketWorker.writeJsonData(new BrilezoSocketData()
                                .setAction(SocketAction4Android.CLIENT_MEMBER_RECHARGE_TIMELY)
                                .setData(actionMemberRecharge));
                        break;
                    }
                }
            } else {
                operateName = cateSM.getCurStaffAccountData().getRealName();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateAppManager.getInstance().closeTimeoutLoadingDialogOnUIThread();
                        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up_result").show();
                        BrilezoController.getController(MemberTopUpResult.class).initData(actionMemberRecharge);
                    }
                });
            }
            // The receipt prints at the ip given in the reply unless that ip is the marker
            // local_printer.
            if (!actionMemberRecharge.getIp().equals("local_printer")) {
                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(updateMember, updateMember.getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payType, operateName, actionMemberRecharge.getIp());
            }
        }
    }

    /**
     * 请求取消会员支付
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6008)
    public void memberPayCancel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        // Member pay cancellation (6008). A missing member ends the handler silently. Otherwise a
        // receipt with pay name 退款 prints the paid and gift amounts, each "0.00" when absent, at
        // the main printer ip under the current staff's name, so a current staff must be set.
        final ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(data.getData(), ActionMemberPayCancel.class);
        if (actionMemberPayCancel == null || actionMemberPayCancel.getMemberInfoData() == null) {
            return;
        }

        MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();
        memberRechargeSettingData.setBaseCash(BrilezoUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash()));
        memberRechargeSettingData.setGiftCash(BrilezoUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash()));
        CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(
                actionMemberPayCancel.getMemberInfoData(),
                actionMemberPayCancel.getMemberInfoData().getUpdateTime(),
                memberRechargeSettingData,
                "退款",
                cateSM.getCurStaffAccountData().getRealName(),
                CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        /* 更新当前用户信息 */
        if (cateSM.getCurMemberInfoData() != null && cateSM.getCurMemberInfoData().getId() == actionMemberPayCancel.getMemberInfoData().getId()) {
            cateSM.setCurMemberInfoData(actionMemberPayCancel.getMemberInfoData());
        }

        // The trade and each listed cash detail that exist locally are soft-deleted with isDelete
        // TRUE and saved with update; rows that are not found are skipped.
        if (actionMemberPayCancel.getTradeData() != null) {
            OrderTradeData orderTradeData = cateTableManager.getOrderTradeTable().findDataById(actionMemberPayCancel.getTradeData().getId());
            if (orderTradeData != null) {
                orderTradeData.setIsDelete(CateTableData.TRUE);
                cateTableManager.getOrderTradeTable().update(orderTradeData);
            }
        }

        // cashDetailList must not be null; its null entries are skipped.
        ArrayList<OrderTradeDetailData> cashDetailList = actionMemberPayCancel.getCashDetailList();
        for (OrderTradeDetailData orderTradeDetailData : cashDetailList) {
            if (orderTradeDetailData != null) {
                OrderTradeDetailData detailData = cateTableManager.getOrderTradeDetailTable().findDataById(orderTradeDetailData.getId());
                if (detailData != null) {
                    detailData.setIsDelete(CateTableData.TRUE);
                    cateTableManager.getOrderTradeDetailTable().update(detailData);
                }
            }
        }

        // An empty user account means a local request, which gets a toast of errMsg and a UI sync.
        // Otherwise the reply is forwarded as CLIENT_CANCEL_MEMBER_RECHARGE_RECORD to the first
        // matching terminal.
        if (actionMemberPayCancel.getUserAccount().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
                }
            });
            CateAppManager.getInstance().syncCurrentControl();
        } else {
            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPayCancel.getUserAccount())) {
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_CANCEL_MEMBER_RECHARGE_RECORD).setData(actionMemberPayCancel));
                    break;
                }
            }
        }
    }

    /**
     * 将会员信息和用户的地址列表返回至外卖界面
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6009)
    public void loadMember(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        // Member and addresses for the take-out input dialog (6009).
        ActionLoadMemberInfoAddress actionLoadMemberInfoAddress = JSON.parseObject(data.getData(), ActionLoadMemberInfoAddress.class);

        // Acts only while InputTakeoutInfoDialog has a controller. A null member or a member with
        // id 0 gets the not-found toast; otherwise member and address list go into the dialog.
        if (BrilezoController.getController(InputTakeoutInfoDialog.class) != null) {

            final ActionLoadMemberInfoAddress loadMemberInfoAddress = actionLoadMemberInfoAddress;
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (loadMemberInfoAddress.getMemberData() == null) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_found_member_info"),
                                1);

                    } else if (loadMemberInfoAddress.getMemberData().getId() == 0) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_found_member_info"),
                                1);

                    } else {
                        BrilezoController.getController(InputTakeoutInfoDialog.class).loadMemberInfo(
                                loadMemberInfoAddress.getMemberData(), loadMemberInfoAddress.getAddressList());
                    }
                }
            });
        }
    }

    /**
     * 云点返回的消费记录进入会员消费详情界面
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6010)
    public void queryMemberConsumption(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        // The message dialog is closed before anything else, including for replies that get
        // forwarded.
        CateAppManager.getInstance().closeMessageDialog();

        final ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(data.getData(), ActionQueryMemberComsume.class);

        if (!actionQueryMemberComsume.getUsername().isEmpty()) {
            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberComsume.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_QUERY_MEMBER_COMSUE_TIMELY).setData(actionQueryMemberComsume));
                    break;
                }
            }
        } else {

            // The consumption detail pane opens only when a trade and at least one detail line
            // came back. The order, trade and details are stored in cateSM first, for that pane to
            // read.
            if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {

                cateSM.setMemberOrder(actionQueryMemberComsume.getOrderData());
                cateSM.setMemberTrade(actionQueryMemberComsume.getTradeData());
                cateSM.setMemberOrderDetailList(actionQueryMemberComsume.getOrderDetailList());

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateAppManager.getInstance().initRootPaneByFxmlName(MemberConsumptionDetailController.PANE_NAME);
                    }
                });
            }
        }
    }

    /**
     * 扫码付款结果
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6006)
    public void memberPay(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        // Member payment result (6006). Success completes the pending checkout through
        // memberPaySuccess for eatIn or an empty module, or through creditMemberPaySuccess for
        // credit, and either call returns the checkout. Failure calls memberPayFail with the trade
        // id. Without a user account, the result is only a local toast of errMsg.
        final ActionMemberPay actionMemberPay = JSON.parseObject(data.getData(), ActionMemberPay.class);

        boolean isSuccess = false;
        VoidCheckoutData voidCheckoutData = null;

        if (actionMemberPay.getErrCode() == 0) {
            isSuccess = true;
            if (actionMemberPay.getModuleKey().isEmpty() || actionMemberPay.getModuleKey().equals("eatIn")) {
                /* 扫码的时候，更新订单号缓存信息  */
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().memberPaySuccess(
                        actionMemberPay.getTradeId(),
                        actionMemberPay.getRemainAmount(),
                        actionMemberPay.getUsername(), true, actionMemberPay.getUserAccount());
            } else if (actionMemberPay.getModuleKey().equals("credit")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().creditMemberPaySuccess(actionMemberPay.getTradeId(), actionMemberPay.getRemainAmount(),
                        actionMemberPay.getUsername());
            }
        } else {
            isSuccess = false;
            /* 扫码的时候，更新订单号缓存信息 */
            CateAppManager.getInstance().getRestaurantWorker().memberPayFail(actionMemberPay.getTradeId());
        }

        if (!actionMemberPay.getUserAccount().isEmpty()) {
            // A hybrid-pay checkout sends nothing back to the terminal from here.
            if (voidCheckoutData != null && voidCheckoutData.isHybridPay()) {
                return;
            }

            MemberPayData memberPayData = new MemberPayData();
            memberPayData.setSucceed(isSuccess);
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(isSuccess);
            actionWxPay.setMessage(actionMemberPay.getErrMsg());

            // Both replies carry the trade. For non-credit modules they also carry the member, the
            // remaining amount, the first order of the checkout and its details. The trade detail
            // list is read from the trade detail table by trade id and shared by both replies. The
            // table's activeCode is added when that table is known.
            if (voidCheckoutData != null) {
                memberPayData.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                actionWxPay.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                if (!actionMemberPay.getModuleKey().equals("credit")) {
                    if (cateSM.getSubbranchTableDataMap().get(voidCheckoutData.getOrderInfoDatas().get(0).getTableId()) != null) {
                        actionWxPay.setActiveCode(cateSM.getSubbranchTableDataMap().get(
                                voidCheckoutData.getOrderInfoDatas().get(0).getTableId()).getActiveCode());
                    }
                    memberPayData.setHybridPay(voidCheckoutData.isHybridPay());
                    memberPayData.setIp(voidCheckoutData.getIp());
                    memberPayData.setPayMember(voidCheckoutData.getPayMember());
                    memberPayData.setOrderInfoDatas(voidCheckoutData.getOrderInfoDatas());
                    memberPayData.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getRefundAmount()));
                    memberPayData.setOrderDetailDatas(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    memberPayData.setTradeDetailList(
                            cateTableManager.getOrderTradeDetailTable().findDataByTradeId(voidCheckoutData.getOrderTradeData().getId()));
                    actionWxPay.setMemberInfoData(voidCheckoutData.getPayMember());
                    actionWxPay.setMemberRemainAmount(actionMemberPay.getRemainAmount());
                    actionWxPay.setOrderInfoData(voidCheckoutData.getOrderInfoDatas().get(0));
                    actionWxPay.setOrderDetailDataArrayList(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    actionWxPay.setTradeDetailList(memberPayData.getTradeDetailList());
                }
            }

            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                // The first matching terminal receives two messages, CLIENT_MEMBER_PAY and then
                // ACTION_CLIENT_ONLINE_PAY.
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPay.getUserAccount())) {
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_PAY).setData(memberPayData));
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay));
                    break;
                }
            }

        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionMemberPay.getErrMsg(), 1);
                }
            });
        }
    }

    /**
     * 接口返回客户端查找到的会员信息
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6007)
    public void queryMemberExactly(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        // Exact member lookup (6007). An empty username means a local screen asked, and the result
        // is applied on the FX thread.
        final ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(data.getData(), ActionQueryMemberExactly.class);

        /* 如果是正餐界面的查询会员信息 */
        if (actionQueryMemberExactly.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // A non-empty list passes its first member to each screen that is open and
                    // waiting for it: wallet pay, merge, find, checkout, scan, fast-food pay and
                    // fast-food main. Several of those screens can receive it at once.
                    if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                        /* 刷卡充值界面是否打开 */
                        if (BrilezoController.getController(WalletsPayController.class) != null && BrilezoController
                                .getController(WalletsPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(WalletsPayController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 会员合并界面是否打开 */
                        if (BrilezoController.getController(MergeMemberController.class) != null && BrilezoController
                                .getController(MergeMemberController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(MergeMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 会员查找界面是否打开 */
                        if (BrilezoController.getController(FindMemberInfoController.class) != null && BrilezoController
                                .getController(FindMemberInfoController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(FindMemberInfoController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 是否在结账 */
                        if (BrilezoController.getController(CheckoutController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            // Checkout gets initMemberData with false while the scan-code dialog
                            // is showing and with true otherwise.
                            boolean isShow = (BrilezoController.getController(ScanCodeMemberPayController.class) != null &&
                                    BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing());
                            BrilezoController.getController(CheckoutController.class).initMemberData(actionQueryMemberExactly.getMemberList().get(0), !isShow);
                        }
                        /* 扫码界面是否打开 */
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController
                                .getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        if (BrilezoController.getController(FastFoodMemberPayController.class) != null && BrilezoController
                                .getController(FastFoodMemberPayController.class).getBrilezoDialog().isShowing()) {
                            /* 刷卡 */
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                // The fast-food pay dialog picks its call by how the search was
                                // made. A chip number means a card swipe, a member id means a
                                // scanned code, and neither means plain member info.
                                BrilezoController.getController(FastFoodMemberPayController.class).swipingCardPay(actionQueryMemberExactly.getMemberList().get(0));
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                /* 扫码 */
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                            } else {
                                BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(actionQueryMemberExactly.getMemberList().get(0));
                            }
                        }
                        if (BrilezoController.getController(MainPaneController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof MainPaneController
                                && BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
                                && BrilezoController.getController(MainFastFoodController.class) != null) {
                            BrilezoController.getController(MainFastFoodController.class).initMemberinfo(actionQueryMemberExactly.getMemberList().get(0));
                        }

                    } else {
                        // No member: after the not-found toast, each waiting screen gets its
                        // failure call, or initMemberInfoData or initMemberinfo with null.
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"),
                                1);

                        if (BrilezoController.getController(CheckoutController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            BrilezoController.getController(CheckoutController.class).queryMemberFail();
                        }
                        /* 扫码界面是否打开 */
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
                                && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                        }
                        if (BrilezoController.getController(FastFoodMemberPayController.class) != null
                                && BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog().isShowing()) {
                            /* 刷卡 */
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                /* 扫码 */
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else {
                                BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(null);
                            }
                        }
                        if (BrilezoController.getController(MainPaneController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof MainPaneController
                                && BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
                                && BrilezoController.getController(MainFastFoodController.class) != null) {
                            BrilezoController.getController(MainFastFoodController.class).initMemberinfo(null);
                        }
                    }
                }
            });
        } else {
            // Remote request. The matching terminal receives the raw result as
            // CLIENT_QUERY_MEMBER_EXACTLY and a MemberSearch as ACTION_QUERY_MEMBER_DATA.
            if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() >= 0) {
                for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberExactly.getUsername())) {

                        MemberSearch memberSearch = new MemberSearch();
                        ArrayList<MemberInfoData> memberInfoDatas = actionQueryMemberExactly.getMemberList();

                        // MemberSearch is filled from the first member with its level and that
                        // level's discounts. It is sent empty when the list is empty.
                        if (memberInfoDatas.size() > 0) {
                            MemberInfoData memberInfoData = memberInfoDatas.get(0);
                            MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
                            ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(memberInfoData.getMemberLevelId());

                            memberSearch.setMemberInfoData(memberInfoData);
                            memberSearch.setMemberLevelData(memberLevelData);
                            memberSearch.setMarketDiscountDatas(marketDiscountDatas);
                        }

                        socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_QUERY_MEMBER_EXACTLY).setData(actionQueryMemberExactly));
                        socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_QUERY_MEMBER_DATA).setData(memberSearch));
                        break;
                    }
                }
            }
        }
    }

	@BrilezoReadLogic(6016)
	public void queryMemberExactlyBarcode(BrilezoClientWorker fastSocketWorker, final BrilezoSocketData<String> socketData) {

		// Member by barcode (6016).
		final ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(socketData.getData(),
				ActionGetMemberByBarcode.class);

		// 请求来自其他终端时，补充会员等级和折扣后转发给该终端
		if (!actionGetMemberByBarcode.getUsername().isEmpty()) {

			// For a terminal, the member is enriched with its level and that level's discounts
			// before forwarding.
			if(actionGetMemberByBarcode.getMemberData() != null) {
				MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(actionGetMemberByBarcode.getMemberData().getMemberLevelId());
				ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(actionGetMemberByBarcode.getMemberData().getMemberLevelId());
				actionGetMemberByBarcode.setMemberLevelData(memberLevelData);
				actionGetMemberByBarcode.setMarketDiscountDatas(marketDiscountDatas);
			}

			// The reply goes as action 0x087f to the first running terminal with that unique key.
			// The handler returns whether or not one matched, so nothing reaches the local
			// screens.
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionGetMemberByBarcode.getUsername())) {

					socketWorker.writeJsonData(new BrilezoSocketData()
							.setAction(0x087f)
							.setData(actionGetMemberByBarcode));
					return;
				}
			}
			return;
		}

		// Local: a null member queues the not-found toast and gives checkout, scan, fast-food pay
		// and fast-food main their failure calls. A found member goes to the same screens.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				// 会员数据为空
				if (actionGetMemberByBarcode.getMemberData() == null) {
					CateDialogHelper.getInstance()
							.showToastDialog(CateAppManager.getInstance().getResourceBundle()
									.getString("dialog_member_card_inexistence"), 1);

					if (BrilezoController.getController(CheckoutController.class) != null
							&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
						BrilezoController.getController(CheckoutController.class).queryMemberFail();
					}

					if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
							&& BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
					}

					if (BrilezoController.getController(FastFoodMemberPayController.class) != null
							&& BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
					}

					// 快餐
					if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
							.getInstance().getRootController() instanceof MainPaneController) {

						if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
								&& BrilezoController.getController(MainFastFoodController.class) != null) {
							BrilezoController.getController(MainFastFoodController.class).initMemberinfo(null);
						}
					}
				} else {
					// 会员数据存在
					if (BrilezoController.getController(CheckoutController.class) != null
							&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {

						// b is false while the scan-code dialog is showing and true otherwise, as
						// in 6007.
						boolean b;

						if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController
								.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {

							b = false;
						} else {
							b = true;
						}

						BrilezoController.getController(CheckoutController.class).initMemberData(actionGetMemberByBarcode.getMemberData(), b);
					}

					if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
							&& BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(ScanCodeMemberPayController.class)
								.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
					}

					if (BrilezoController.getController(FastFoodMemberPayController.class) != null
							&& BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog()
									.isShowing()) {
						BrilezoController.getController(FastFoodMemberPayController.class)
								.scanCodeSucceed(actionGetMemberByBarcode.getMemberData());
					}

					// 快餐
					if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
							.getInstance().getRootController() instanceof MainPaneController) {

						if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
								&& BrilezoController.getController(MainFastFoodController.class) != null) {
							BrilezoController.getController(MainFastFoodController.class)
									.initMemberinfo(actionGetMemberByBarcode.getMemberData());
						}
					}
				}
			}
		});
	}

	@BrilezoReadLogic(6004)
	public void updateMemberInfo(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Member update result (6004). It shows a local toast of errMsg, and sets a member refresh
		// flag when member management exists.
		final SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				CateDialogHelper.getInstance().showToastDialog(socketDetailData.getErrMsg(), 1);
			}
		});

		// 会员管理页面刷新会员列表
		if (BrilezoController.getController(MainMemberManageController.class) != null) {
			cateSM.setNeedRefreshMember(true);
		}

		// The same SocketDetailData goes as action 0x0bbb to every running terminal, not only to
		// the one that asked, and then the UI is synced.
		for (BrilezoServerWorker serverWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {

			if (serverWorker.isRunning()) {
				serverWorker.writeJsonData(new BrilezoSocketData()
						.setAction(0x0bbb)
						.setData(socketDetailData));
			}
		}

		CateAppManager.getInstance().syncCurrentControl();
	}

	@BrilezoReadLogic(6013)
	public void memberAddEntityCard(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Entity card added (6013). A terminal request is forwarded as 0x0bc0 to the first match,
		// and the handler returns whether or not one matched. Locally it shows a toast and, when
		// member information is open, refreshes it with the returned member.
		final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),
				ActionMemberEntitiyCard.class);

		if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc0).setData(actionMemberEntitiyCard));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);

				if (BrilezoController.getController(MemberInformationController.class) != null) {
					BrilezoController.getController(MemberInformationController.class)
							.refreshData(actionMemberEntitiyCard.getMemberData());
				}
			}
		});
	}

	@BrilezoReadLogic(6014)
	public void mergeEntity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Entity card merge (6014), handled like 6013 but forwarded as 0x0bc1.
		final ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),
				ActionMemberEntitiyCard.class);

		if (!actionMemberEntitiyCard.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionMemberEntitiyCard.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc1).setData(actionMemberEntitiyCard));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(actionMemberEntitiyCard.getErrMsg(), 1);

				if (BrilezoController.getController(MemberInformationController.class) != null) {
					BrilezoController.getController(MemberInformationController.class)
							.refreshData(actionMemberEntitiyCard.getMemberData());
				}
			}
		});
	}

	@BrilezoReadLogic(6015)
	public void memberOffDuty(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Member statistics for the shift report (6015). Base and gift totals are summed over
		// rechargeTotal; rows with base 100 and 50 and gift 10 and 0 sum to 150 and 10. Both
		// totals are formatted with bigDecimal2String_2, and no rows give zero totals.
		final ActionStatisticMember actionStatisticMember = JSON.parseObject(socketData.getData(),
				ActionStatisticMember.class);

		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				BigDecimal rechargeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
				BigDecimal rechargeGiftTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

				if (actionStatisticMember.getRechargeTotal() != null) {
					for (RechargeDetial payDetail : actionStatisticMember.getRechargeTotal()) {
						rechargeTotal = rechargeTotal.add(payDetail.getBaseCashTotal());
						rechargeGiftTotal = rechargeGiftTotal.add(payDetail.getGiftCashTotal());
					}
				}

				MemberRechargeData memberRechargeData = new MemberRechargeData();
				memberRechargeData.setRemainTotal(actionStatisticMember.getRemainAmountTotal());
				memberRechargeData.setBaseTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeTotal));
				memberRechargeData.setGiftTotal(BrilezoUtilsBigDecimal.bigDecimal2String_2(rechargeGiftTotal));
				memberRechargeData.setRechargeDetialList(actionStatisticMember.getRechargeTotal());

				// Multi-shift mode fills the multi-shift off-duty screen. Otherwise an off-duty
				// flag of 1 fills the off-duty screen and 0 the daily report. Each screen is
				// filled only if its controller exists.
				if (cateSM.isMultiShif()) {
					if (BrilezoController.getController(MultiShiftOffDutyController.class) != null) {
						BrilezoController.getController(MultiShiftOffDutyController.class)
								.initMemberRechargeData(memberRechargeData);
					}
				} else {
					if (CateSerializableManager.getInstance().getOffDutyFlag() == 1
							&& BrilezoController.getController(MainOffDutyController.class) != null) {
						BrilezoController.getController(MainOffDutyController.class)
								.intMemberRechargeData(memberRechargeData);
					} else if (CateSerializableManager.getInstance().getOffDutyFlag() == 0
							&& BrilezoController.getController(DailyReportControllerNew.class) != null) {
						BrilezoController.getController(DailyReportControllerNew.class)
								.intMemberRechargeData(memberRechargeData);
					}
				}

			}
		});
	}

	@BrilezoReadLogic(6011)
	public void getCardInfo(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Coupon lookup (6011). A terminal request is forwarded as 0x0bc4 to the first match, and
		// the handler returns whether or not one matched.
		final ActionGetCoupons actionGetCoupons = JSON.parseObject(socketData.getData(), ActionGetCoupons.class);

		if (!actionGetCoupons.getUsername().isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(actionGetCoupons.getUsername())) {

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc4).setData(actionGetCoupons));
					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				if (actionGetCoupons.getErrCode() == 0) {

					if (actionGetCoupons.getCouponData() != null) {
						// While cateSM.isNeedRefreshCheckout() is true, a found coupon is not
						// shown on any screen. Otherwise it goes to whichever of new checkout,
						// checkout and fast-food main is active.
						if (!cateSM.isNeedRefreshCheckout()) {

							if (BrilezoController.getController(OrderCheckoutNewController.class) != null
									&& CateAppManager.getInstance()
											.getRootController() instanceof OrderCheckoutNewController) {
								BrilezoController.getController(OrderCheckoutNewController.class).initCardInfo(
										actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
							}

							if (BrilezoController.getController(CheckoutController.class) != null
									&& CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
								BrilezoController.getController(CheckoutController.class).initCardInfo(
										actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
							}

							// 快餐
							if (BrilezoController.getController(MainPaneController.class) != null && CateAppManager
									.getInstance().getRootController() instanceof MainPaneController) {

								if (BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
										&& BrilezoController.getController(MainFastFoodController.class) != null) {
									BrilezoController.getController(MainFastFoodController.class).initCardInfo(
											actionGetCoupons.getCouponData(), actionGetCoupons.getMemberData());
								}
							}

						}
					} else {
						CateDialogHelper.getInstance().showToastDialog("没有找到卡券信息", 1);
					}
				} else {
					// Errors are shown as code:message, with toast argument 2 where the other
					// toasts use 1.
					CateDialogHelper.getInstance().showToastDialog(
							String.format("%s:%s", actionGetCoupons.getErrCode(), actionGetCoupons.getErrMsg()),
							2);
				}

			}
		});
	}

	@BrilezoReadLogic(6012)
	public void verifyCard(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {

		// Card verification (6012). The username is read from the raw JSON because
		// SocketDetailData is used only for the message.
		String username = null;
		if (JSON.parseObject(socketData.getData()).get("username") != null) {
			username = JSON.parseObject(socketData.getData()).get("username").toString();
		}
		final SocketDetailData socketDetailData = JSON.parseObject(socketData.getData(), SocketDetailData.class);

		// A terminal request gets an ActionVerifyCard with the message as 0x0bc5, and the handler
		// returns whether or not one matched; a local request gets a toast of errMsg.
		if (username != null && !username.isEmpty()) {
			for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
				if (socketWorker.isRunning()
						&& socketWorker.getUniqueKey().equals(username)) {

					ActionVerifyCard actionVerifyCard = new ActionVerifyCard();
					actionVerifyCard.setMessage(socketDetailData.getErrMsg());

					socketWorker.writeJsonData(
							new BrilezoSocketData().setAction(0x0bc5).setData(actionVerifyCard));

					return;
				}
			}

			return;
		}

		Platform.runLater(new Runnable() {
			@Override
			public void run() {

				CateDialogHelper.getInstance()
						.showToastDialog(socketDetailData.getErrMsg(), 1);
			}
		});
	}

	@BrilezoReadLogic(13)
	public void getServerTimestamp(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData){

		// Server time (13) arrives in seconds under the key timestamp. An empty or missing value
		// is ignored, and a non-numeric one makes Long.valueOf throw.
		String timestampStr = "";
		if (JSON.parseObject(socketData.getData()).get("timestamp") != null) {
			timestampStr = JSON.parseObject(socketData.getData()).get("timestamp").toString().trim();
		}
		if(timestampStr.isEmpty()){
			return ;
		}

		// 秒转毫秒，过小的时间戳视为无效
		long timestamp = Long.valueOf(timestampStr) * 1000;
		// Only values above 1500000000000 ms are applied. For example, 1600000000 s becomes
		// 1600000000000 ms and is passed to SystemTimeUtill.setTime.
		if(timestamp > 1500000000000L){
			SystemTimeUtill.setTime(timestamp);
		}
	}
	@BrilezoReadLogic(7001)
	public void checkoutUpdate(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData) {
	}
	/**
	 * Returns the instance recorded by the latest constructor call, or null before any has run.
	 */
	public static ClientMessageReader4Internet getInstance() {

		return instance;
	}

	@Override
	protected void doWithActionException(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData, Exception e) {
	}

	/**
	 * A message that cannot be parsed is reported to BrilezoExceptionHandler as a new exception on
	 * the current thread. The message text itself is not passed on.
	 */
	@Override
	protected void doWithJsonException(BrilezoClientWorker fastSocketWorker, String jsonMessage) {

		BrilezoExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new Exception("json ge shi budui"));
	}

	/**
	 * Failures raised inside a handler reach BrilezoExceptionHandler with the original exception.
	 */
	@Override
	protected void doWithCoreException(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> socketData, Exception e) {

		BrilezoExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), e);
	}

	/**
	 * Looks up a prevent-repeat row by message uuid and action. A non-null result means the
	 * message was handled before.
	 */
	private PreventRepeatAction isRepeatAction(BrilezoSocketData<String> socketData, int action) {
		PreventRepeatAction model = cateTableManager.getPreventRepeatActionTable()
				.isExistFromServer(socketData.getUuid(), action);
		return model;
	}

	/**
	 * Records a message as handled so that isRepeatAction finds it next time. The json is stored
	 * as given, and syncWxOrder passes an empty one.
	 */
	private void addPreventRepeatAction(BrilezoSocketData<String> socketData, int action, String json) {
		PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
		preventRepeatAction.setUuid(socketData.getUuid());
		preventRepeatAction.setJson(json);
		preventRepeatAction.setActionType(action);

		cateTableManager.getPreventRepeatActionTable().addData(preventRepeatAction);
	}
}
