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
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.UploadResultData;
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

/**
 * 处理与云端服务器之间的 socket 消息。
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    public static final int ACTION_SOCKET_END = -1;
    public static final int ACTION_HEART_SERVER2CLIENT = 1;// 服务器发送心跳数据
    public static final int ACTION_HEART_CLIENT2SERVER = 2;// 客户端发送心跳数据

    public static final int ACTION_MESSAGE_LOGIN = 3;// 验证登录数据

    public static final int ACTION_MESSAGE_LOGOUT = 4;// 结束数据通信
    public static final int ACTION_FILE_LOGIN = 5;// 验证登录数据
    public static final int ACTION_FILE_LOGOUT = 6;// 结束文件通信
    public static final int ACTION_FILE_FROM_SERVER = 7;// 下载文件反馈
    public static final int ACTION_FILE_FROM_CLIENT = 8;// 上传文件

    private static ClientMessageReader4Internet instance = null;
    private boolean isNew = false;

    public ClientMessageReader4Internet() {
        // The static instance always refers to the most recently constructed reader.
        instance = this;
        applicationManager = CateAppManager.getInstance();
        cateTableManager = applicationManager.getCateTableManager();
        cateSM = CateSerializableManager.getInstance();
        rb = applicationManager.getResourceBundle();
    }

    private CateAppManager applicationManager;
    private CateDatabaseManager cateTableManager;
    private CateSerializableManager cateSM;
    private ResourceBundle rb;

    @Override
    public void doWithString(BrilezoClientWorker brilezoSocketWorker, String data) {
        super.doWithString(brilezoSocketWorker, data);
    }

    @Override
    protected void doWithJson(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1) {
        // A message with null or empty data is ignored entirely, heartbeats included.
        if (BrilezoSocketData1.getData() != null && !((String) BrilezoSocketData1.getData()).isEmpty()) {
            final SocketDetailData socketDetailData = (SocketDetailData) JSON
                    .parseObject(BrilezoSocketData1.getData(), SocketDetailData.class);
             //根据后台传过来的代码进行相应的处理
            switch (socketDetailData.getErrCode()) {
                // These codes raise no dialog. Every other code closes the open dialog and shows
                // "code：message" on the FX thread, then is still dispatched unless the next check
                // stops it.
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
            // Codes 1, 40006 and 40014 stop here and never reach a handler. Code 40006 does so
            // silently, while 1 and 40014 have already raised the warning dialog above.
            if (socketDetailData.getErrCode() == 1 || socketDetailData.getErrCode() == 40006
                    || socketDetailData.getErrCode() == 40014)
                return;
            // Actions 4001 to 4999 are dropped while no work record is open (id 0). The one
            // exception is 4019 while the login screen is the root controller, so it can arrive
            // before a work record exists.
            if (BrilezoSocketData1.getAction() > 4000 && BrilezoSocketData1.getAction() < 5000
                    && (cateSM.getWorkRecordDataId() == 0 && !(CateAppManager.getInstance()
                    .getRootController() instanceof LoginController && BrilezoSocketData1
                    .getAction() == 4019)))
                return;// 无工作记录时忽略 4001~4999 的数据，登录界面上的 4019 除外
            super.doWithJson(brilezoSocketWorker, BrilezoSocketData1);
        }
    }

    protected void dosomething(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1) {
        super.doWithJson(brilezoSocketWorker, BrilezoSocketData1);
    }

    @BrilezoReadLogic(ACTION_HEART_SERVER2CLIENT)
    public void returnServerHeartbeat(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        // The heartbeat packet is echoed back unchanged.
        brilezoSocketWorker.writeJsonData(d);
    }

    // 登录结果的处理
    @BrilezoReadLogic(ACTION_MESSAGE_LOGIN)
    public void login(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        // isNew is set only by register(), and this class never resets it. When it is set, this
        // login reply starts the first-time download chain 1003 → 1004 → 1006 …; otherwise local
        // data is uploaded.
        if (isNew) {
            // The previous broken-connection listener is kept in a field before being replaced.
            // During registration, losing the connection closes the progress dialog and exits the
            // app once the error dialog is acknowledged.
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
            // The branch table is emptied before page one is requested with id 0.
            cateTableManager.getSubbranchTable().clearTable();
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                    1003).setData(new DownLoadDataCondition().setId(0)));
        } else
            UploadDataController.uploadAllData2Server();
    }

    @BrilezoReadLogic(12)
    public void onlinePay(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        OnlinePayResultData onlinePayResultData = JSON.parseObject(d.getData(), OnlinePayResultData.class);
        // The pending checkout is looked up by trade id. Its timer is cancelled before any result
        // is handled.
        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(
                onlinePayResultData.getTradeId());
        if (wxVoidCheckoutData != null) {
            if (wxVoidCheckoutData.getTimer() != null)
                wxVoidCheckoutData.getTimer().cancel();
            if (onlinePayResultData.getErrCode() == 0) {
                // Success is applied only when the checkout has not been marked as queried, so one
                // payment is not settled twice.
                if (wxVoidCheckoutData.getIsQueried() == CateTableData.FALSE) {
                    // An empty module key is treated as "eatIn". Module keys other than "eatIn"
                    // and "credit" are ignored.
                    if (onlinePayResultData.getModuleKey().isEmpty()
                            || onlinePayResultData.getModuleKey().equals("eatIn")) {
                        // The total is printed unless the checkout's printer ip is
                        // "local_printer".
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
                CateAppManager.getInstance().getRestaurantWorker()
                        .onlineScanCodePayFail(wxVoidCheckoutData);
                // Here the username is compared with the staff's real name, while handlers 15 and
                // 14 compare it with the account. A match shows the failure in the pay status
                // dialog, if one exists; otherwise action 2150 is sent to the client worker with
                // that username.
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
                    // The failure is forwarded with success false and the server's error message.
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
            // An unknown trade id is reported to the cashier on this machine, or sent as 2150 with
            // no message to the worker registered under that username on the "cate" server.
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

    @BrilezoReadLogic(15)
    public void getPayRecord(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        final ActionQueryPayRecord actionQueryPayRecord = JSON.parseObject(d.getData(),
                ActionQueryPayRecord.class);
        // An empty username, or the current account, means the record is for this machine. It is
        // shown only while the record dialog is open; otherwise it is sent on as 2162.
        if (actionQueryPayRecord.getUsername().isEmpty()
                || actionQueryPayRecord.getUsername().equals(
                cateSM.getCurStaffAccountData().getAccount())) {
            if (BrilezoController.getController(OnlinePayStatusRecord.class) != null
                    && BrilezoController.getController(OnlinePayStatusRecord.class).getBrilezoDialog()
                    .isShowing()) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        // An empty record list is shown as a network error.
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

    @BrilezoReadLogic(14)
    public void freshPayStatus(BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> d) {
        final ActionQueryOrderRes actionQueryOrderRes = JSON.parseObject(d.getData(),
                ActionQueryOrderRes.class);
        if (actionQueryOrderRes != null) {
            // The routing rule is the same as in getPayRecord: local only while the record dialog
            // is showing, otherwise forwarded as 2163.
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
        BrilezoDialog.popCloseDialog();
        RegisterData registerData = JSON.parseObject(d.getData(), RegisterData.class);
        // The app id and secret are saved before the error code is checked, so they are stored
        // even when the code is 40004.
        CateXmlConfig.getUserConfig().setValue("app_id", registerData.getAppId())
                .setValue("app_secret", registerData.getAppSecret()).saveConfig();
        if (registerData.getErrCode() != 40004) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    BrilezoController
                            .getController(RegisteredController_3.class)
                            .setProgressbarVisible(true);
                    alert = CateDialogHelper.getInstance().showNoneDialogResource(
                            "get_subbranch");
                    alert.setTitle("正在拉取服务数据...");
                }
            });
            // This must be set before the login request is sent, so that login() treats the reply
            // as a first registration.
            isNew = true;
            String  deviceID = CateAppManager.getInstance().getRestaurantWorker().getDeviceUuid();
            // The login reply comes back as ACTION_MESSAGE_LOGIN and is handled by login().
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<ServerLoginData>().setAction(
                    ACTION_MESSAGE_LOGIN).setData(
                    new ServerLoginData().setAppId(registerData.getAppId()).setAppSecret(
                            registerData.getAppSecret()).setAppType("pc_server")
                            .setDeviceUuid(deviceID).setVersionName(CateXmlConfig.getLauncher().getString("versionName", ""))));
        }
    }

    @BrilezoReadLogic(1003)
    public void getSubbranch(BrilezoClientWorker brilezoSocketWorker,
                             BrilezoSocketData<String> BrilezoSocketData1) {
        // Branch info is the first download step; the next step is 1004.
        actionGetData(brilezoSocketWorker, BrilezoSocketData1, "subbranchInfo", SubbranchData.class,
                cateTableManager.getSubbranchTable(), 1004,
                "get_subbranch_setting");
    }

    /**
     * Builds a sync acknowledgement marking record id as synced (isSync 1), carried in a packet
     * derived from the incoming one.
     */
    private void end(BrilezoSocketWorker fastSocketWorker, BrilezoSocketData<String> data, int id) {
        ActionSyncResult actionSyncResult = new ActionSyncResult();
        actionSyncResult.setRecordId(id);
        actionSyncResult.setIsSync(1);
        fastSocketWorker.writeJsonData(BrilezoSocketData.getNewInstance(data, ActionSyncResult.class)
                .setData(actionSyncResult));
    }

    private DownLoadDataCondition dlOrderAndTradCondition;
    /**
     * index counts completed download steps out of all. Both are floats so that index / all is a
     * fraction.
     */
    private float index = 0;
    private float all = 50;
    private BrilezoStatusListenerThrowable<BrilezoClientWorker> brokenListener;

    @SuppressWarnings("unchecked")
    public <E extends CateTableData> void actionGetData(
            final BrilezoClientWorker brilezoSocketWorker, BrilezoSocketData<String> BrilezoSocketData1,
            String listKey, Class<E> e, CateBaseTable<E> baseTable, int nextAction,
            String messageKey) {
        // The "get_data" marker holds the action of the step after this one. On the first page of
        // a step it differs, so the table is cleared. Later pages of the same step find it equal
        // and append, but only if the marker was written, which is skipped while
        // cateSM.isGetData() is true.
        if (CateXmlConfig.getUserConfig().getInt("get_data", 0) != nextAction) {
            baseTable.clearTable();// 初始化数据
            if (!cateSM.isGetData())
                CateXmlConfig.getUserConfig().setValue("get_data", nextAction);
        }// 避免新拉取数据的时候清除一遍
        JSONObject jsonObject = JSON.parseObject(BrilezoSocketData1.getData());
        JSONArray jsonArray = jsonObject.getJSONArray(listKey);
        Boolean isMore = jsonObject.getBoolean("isMore");
        long lastDataId = 0;
        if (jsonArray != null && !jsonArray.isEmpty()) {
            List<E> dataList = JSON.parseArray(jsonArray.toJSONString(), e);
            lastDataId = dataList.get(dataList.size() - 1).getId();
            baseTable.initDataList(dataList);
        }
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // This runs for every page, so alert must already be set by register() or a
                // getDataFromInternet call.
                alert.setTitle(String.format("正在拉取服务数据,已经拉取%s条数据", baseTable.getAllCount()));
            }
        });
        // Paging: the same action is requested again, starting after the id of the last row just
        // stored. If the page was empty, lastDataId stays 0.
        if (isMore != null && isMore) {
            brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                    BrilezoSocketData1.getAction()).setData(
                    new DownLoadDataCondition().setId(lastDataId)));
            return;
        } else if (isNew) {
            // One finished step adds 1 of 50. For example, after the fifth step the bar shows 5 /
            // 50 = 0.1.
            index += 1;
            // ACTION_SOCKET_END (-1) as the next action marks the last step of the registration
            // download.
            if (nextAction != ACTION_SOCKET_END) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        BrilezoController
                                .getController(RegisteredController_3.class)
                                .getRegisterProgressbar()
                                .setProgress((float)(index / all));
                        alert.setContentText(applicationManager.getResourceBundle().getString(
                                messageKey));
                    }
                });
                // 604800000 ms is 7 × 24 × 3600 × 1000, seven days. The start is formatted as a
                // date only, so the range begins at midnight seven days ago and ends at the
                // current second.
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
                    brilezoSocketWorker.writeJsonData(new BrilezoSocketData<DownLoadDataCondition>().setAction(
                            nextAction).setData(new DownLoadDataCondition().setId(0)));
                }
            } else {
                // 注册数据拉取完毕
                registerEnd(brilezoSocketWorker);
            }
        } else {
            // This path is a refresh rather than a registration: the download is finished, the
            // marker is reset to -1 and the progress dialog is closed.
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

    private void doWithUploadResult(BrilezoSocketData<String> d, CateBaseTable<? extends CateTableData> BrilezoBaseTable) {
        // Each upload result updates its row in the given table. Nothing happens if
        // "uploadResultList" is absent or empty.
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

    private Alert alert = null;

    public void getDataFromInternet(int actionCode, String key) {
        BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        // If no connection to the "cate" client exists, no dialog is shown and nothing is sent.
        if (worker != null) {
            alert = CateDialogHelper.getInstance().showNoneDialogResource(key);
            alert.setTitle("正在拉取服务数据");
            // The request carries only the action code, with no data.
            worker.writeJsonData(new BrilezoSocketData().setAction(actionCode));
        }
    }

    public void getDataFromInternetWithMessage(int actionCode, String message) {
        // A new dialog is opened only when none exists or the last one is closed; a showing dialog
        // is reused as it is.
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

    @BrilezoReadLogic(1004)
    public void getSubbranchSetting(BrilezoClientWorker brilezoSocketWorker,
                                    BrilezoSocketData<String> BrilezoSocketData1) {
        // Branch settings are followed by 1006.
        actionGetData(brilezoSocketWorker, BrilezoSocketData1, "subbranchSetting",
                SubbranchSettingData.class, cateTableManager.getSubbranchSettingTable(),
                1006, "get_subbranch_floor");
    }
}
