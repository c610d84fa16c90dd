/*
 * Serves the requests that pads, kitchen and TV screens and PC clients send to the local socket
 * server, with one method per action code. The framework matches a message's action to a
 * @BrilezoReadLogic value and passes in the sending worker and the raw JSON. Each handler parses
 * the JSON with fastjson, fills the action object from the database (cateDB), the in-memory store
 * (cateSM) or the restaurant worker, and usually writes it back on the same worker. Payment
 * handlers share the online-pay checkout map keyed by trade id, so an entry put there by one
 * request is found by later result callbacks. Order and cash handlers store each reply under the
 * message uuid, so a resent message gets the same answer.
 */
package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionGetKitchenOrder;
import info.brilezo.cate.model.data.ActionGetMasterData;
import info.brilezo.cate.model.data.ActionGetQueueOrder;
import info.brilezo.cate.model.data.ActionGetTakeoutOrder;
import info.brilezo.cate.model.data.ActionGetTrade;
import info.brilezo.cate.model.data.ActionMessageLogin;
import info.brilezo.cate.model.data.GetProductData;
import info.brilezo.cate.model.data.GetTableData;
import info.brilezo.cate.model.table.AppExceptionData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PrinterDeviceData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.SubbranchData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.javafx.manager.BrilezoAppManager;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.HashMap;
import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.model.data.ActionGetCheckOutOrderDetail;
import info.brilezo.cate.model.data.ActionGetFastOrder;
import info.brilezo.cate.model.data.ActionGetFastOrderDetail;
import info.brilezo.cate.model.data.ActionGetFastTableOrder;
import info.brilezo.cate.model.data.ActionGetOrderDetail;
import info.brilezo.cate.model.data.ActionGetTradeDetail;
import info.brilezo.cate.model.data.ActionOrderLockTime;
import info.brilezo.cate.model.data.ActionUpdateAccount;
import info.brilezo.cate.model.data.GetProductPriceData;
import info.brilezo.cate.model.data.OrderLockTime;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.ChatData;
import info.brilezo.cate.model.table.ChatIsReceive;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.server.BrilezoServerController;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;
import javafx.application.Platform;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.data.ActionClearTable;
import info.brilezo.cate.model.data.ActionGetFastModel;
import info.brilezo.cate.model.data.ActionOpenTable;
import info.brilezo.cate.model.data.ActionOrderDish;
import info.brilezo.cate.model.data.ActionTakeoutOrderDish;
import info.brilezo.cate.model.data.CallBackResult;
import info.brilezo.cate.model.table.PreventRepeatAction;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.cate.model.data.ActionCash;
import info.brilezo.cate.model.data.ActionFastOperateOrder;
import info.brilezo.cate.model.data.ActionOperateOrder;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.data.ActionManageProduct;
import info.brilezo.cate.model.data.ActionOrderOperate;
import info.brilezo.cate.model.data.ActionPlayProductVideo;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.model.data.ActionChangePassword;
import info.brilezo.cate.model.data.ActionNoticeMakeRead;
import info.brilezo.cate.model.data.ActionPrintOrder;
import info.brilezo.cate.model.data.ActionQueue;
import info.brilezo.cate.model.data.ActionRemind;
import info.brilezo.cate.model.data.ActionStartQueue;
import info.brilezo.cate.model.data.ActionTableOperation;
import info.brilezo.cate.model.data.ActionValidatePermission;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.data.ActionChangeTable;
import info.brilezo.cate.model.data.ActionMarkDish;
import info.brilezo.cate.model.data.ActionOrderEndTime;
import info.brilezo.cate.model.data.ActionReCheck;
import info.brilezo.cate.model.data.ActionShiftProduct;
import info.brilezo.cate.model.data.ActionStartDuty;
import info.brilezo.cate.model.data.KitchenTimeOutData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import java.sql.Timestamp;
import java.util.concurrent.CopyOnWriteArrayList;
import info.brilezo.cate.model.data.ActionQueryTradeDetail;
import info.brilezo.cate.model.data.ActionWxPay;
import info.brilezo.cate.model.data.BaseActionData;
import info.brilezo.cate.model.data.MemberPayData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.ActionGetMemberList;
import info.brilezo.cate.model.data.ActionGetRecheckoutTradeData;
import info.brilezo.cate.model.data.ActionQueryOrder;
import info.brilezo.cate.model.data.ActionQueryOrderTrade;
import info.brilezo.cate.model.data.ActionQueryTableStatus;
import info.brilezo.cate.model.data.ActionReCheckout;
import info.brilezo.cate.model.data.ActionUpdateDatabase;
import info.brilezo.cate.model.data.ActionWxPayTimeOut;
import info.brilezo.cate.model.data.LoadOrderData;
import info.brilezo.cate.model.data.LoadOrderTradeData;
import info.brilezo.cate.model.data.LoadTakeSelfOrderData;
import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.data.OnlinePayResultData;
import info.brilezo.cate.model.data.server.ActionPage;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.data.ActionCreditUser;
import info.brilezo.cate.model.data.ActionEatinFirstPrintAgain;
import info.brilezo.cate.model.data.ActionEatinFirstReCheckout;
import info.brilezo.cate.model.data.ActionGetPrintTemplate;
import info.brilezo.cate.model.data.ActionOrderChangeTable;
import info.brilezo.cate.model.data.ActionOrderDetailOperate;
import info.brilezo.cate.model.data.ActionPreCheckout;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterTemplateData;
import info.brilezo.cate.model.data.ActionGetCoupons;
import info.brilezo.cate.model.data.ActionOnOrOffDuty;
import info.brilezo.cate.model.data.ActionVerifyCard;
import info.brilezo.cate.model.data.SocketDetailData;
import info.brilezo.cate.model.data.server.ActionMemberEntitiyCard;
import info.brilezo.cate.model.data.server.ActionMemberPayCancel;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.data.server.ActionQueryMemberComsume;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.data.server.ActionQueryWalletRecordTimely;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.data.ActionAddCreditRecord;
import info.brilezo.cate.model.data.ActionCreditCash;
import info.brilezo.cate.model.data.ActionGetOrderInfo;
import info.brilezo.cate.model.data.PageBean;
import java.util.List;
import info.brilezo.cate.model.data.ActionGetDutyData;
import info.brilezo.cate.model.data.ActionGetOrderCount;
import info.brilezo.cate.model.data.ActionPrintProductSaleData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.frame.excetion.BrilezoExceptionHandler;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Typed on BrilezoServerWorker, so every handler receives the server-side connection that sent the
 * message. Most handlers treat that worker's unique key as the logged-in account when they call
 * findUserId, findDataByAccount or findStaffAccountByAccount. Logout and exit reset the key to the
 * worker's base key, so after that these lookups are done with the base key instead of an account.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {
    /**
     * Action codes for the login family. The annotations on goLogin, tvLogin, cardLogin and logOut
     * use the literal numbers 3, 5, 9 and 4 rather than these constants. A change to one side must
     * therefore be repeated on the other, or the handler stops matching the code that clients
     * send.
     */
    public static final int ACTION_MESSAGE_LOGIN = 3;
    public static final int ACTION_MESSAGE_LOGOUT = 4;
    public static final int ACTION_TV_LOGIN = 5;
    public static final int ACTION_MESSAGE_LOGIN_BY_CARD = 9;

    /** 数据库与一些序列化数据的快速操纵与获取类 **/
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    /**
     * Shared state that outlives a single request: the live table map, the product map,
     * work-record and duty ids, order locks, the kitchen presenter and the online-pay checkout
     * map. Payment handlers put checkouts into that map under a trade id, and result handlers
     * later look them up by the same id.
     */
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @Override
    protected void doWithJson(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        super.doWithJson(brilezoServerWorker, brilezoSocketData);
    }

    /**
     * Action 2 writes the received message straight back on the same connection, so the client
     * sees its own message return as a heartbeat answer.
     */
    @BrilezoReadLogic(2)
    public void returnServerHeartbeat(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(brilezoSocketData);
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_UPLOAD_EXCEPTION)
    public void getClientException(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Stores an exception report uploaded by a client. Nothing is written back, so the client
        // gets no confirmation.
        AppExceptionData appExceptionData = JSONObject.parseObject(brilezoSocketData.getData(), AppExceptionData.class);
        cateDB.getAppExceptionTable().addData(appExceptionData);
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_GET_CLIENT_VERSION_CODE)
    public void getVersionCode(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Replies with the server's own version code, marked with master type "pc_server",
        // together with the minimum client version kept in cateSM, so the client can compare its
        // version against both. The subbranch id comes from the current serialized subbranch,
        // which must already be set.
        ActionGetMasterData actionGetMasterData = new ActionGetMasterData();
        actionGetMasterData.setMasterType("pc_server");
        actionGetMasterData.setMasterVersionCode(String.valueOf(BrilezoAppManager.VERSION_CODE));
        actionGetMasterData.setLimitVersionCode(cateSM.getClientVersionCode());
        actionGetMasterData.setSubbranchId(String.valueOf(cateSM.getCurSubbranchData().getId()));
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetMasterData)));
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_GET_ACCOUNT)
    public void getAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Only accounts chosen by getAllClientLoginAccount are sent, unlike getAllAccount below,
        // which sends every account that is not deleted.
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(cateDB.getStaffAccountTable().getAllClientLoginAccount())));
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_GET_ALL_STAFF_ACCOUNT)
    public void getAllAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(cateDB.getStaffAccountTable().getAllDataListNotDelete())));
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_GET_SUBBRANCH)
    public void getSubbranch(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Prefers the first subbranch row in the database and falls back to the serialized current
        // subbranch when the table has no row, so the reply carries a subbranch even before the
        // table is filled.
        SubbranchData subbranchData = cateDB.getSubbranchTable().getFirstData();
        if (subbranchData == null)
            subbranchData = CateSerializableManager.getInstance().getCurSubbranchData();
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(subbranchData)));
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_GET_SUBBRANCH_SETTING)
    public void getSubbranchSetting(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData
                (cateDB.getSubbranchSettingTable().getFirstData())));
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_KITCHEN_LOGIN)
    public void kitchenLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // The login variants hand the worker and the request to ServerMessageWriter4Android, which
        // writes the reply itself. None of these login handlers carries level = 1, unlike the data
        // and order handlers below.
        ServerMessageWriter4Android.loginKitchen(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(3)
    public void goLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ServerMessageWriter4Android.login(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(5)
    public void tvLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ServerMessageWriter4Android.loginTv(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(9)
    public void cardLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ServerMessageWriter4Android.loginByCard(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(SocketAction4Android.ACTION_MESSAGE_FORCE_LOGIN)
    public void forceLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ServerMessageWriter4Android.forceLogin(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(value = 4, level = 1)
    public void logOut(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Drops the connection to level 0, below the level 1 that most handlers here are annotated
        // with, and resets the unique key to the base key so account lookups stop finding this
        // staff member. The client's login object is echoed back with logined set to false and a
        // logout message.
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(brilezoSocketData.getData(), ActionMessageLogin.class);
        brilezoServerWorker.setLevel(0);
        brilezoServerWorker.setUniqueKey(brilezoServerWorker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("您的账号已经退出登陆！");
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, ActionMessageLogin.class).setData
                (actionMessageLogin));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MESSAGE_EXIT, level = 1)
    public void exit(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Same three steps as logOut, registered under ACTION_MESSAGE_EXIT instead of action 4.
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(brilezoSocketData.getData(), ActionMessageLogin.class);
        brilezoServerWorker.setLevel(0);
        brilezoServerWorker.setUniqueKey(brilezoServerWorker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("您的账号已经退出登陆！");
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, ActionMessageLogin.class)
                .setData(actionMessageLogin));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_CASH_BOX, level = 1)
    public void getCashBox(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Sends all undeleted cashboxes as a plain list through sendDataList2Client. The many
        // one-line list handlers below follow the same pattern and differ only in the table they
        // read.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getSubbranchCashboxTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_WORK_RECORD, level = 1)
    public void getWorkRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // A zero duty time id means no duty period is active, and the reply then carries null
        // data. Otherwise the staff id is looked up from the connection's account and the newest
        // pad work record for that staff member and duty period is returned.
        WorkRecordData workRecordData = null;
        if (cateSM.getWorkDutyTimeId() != 0) {
            long accountId = cateDB.getStaffAccountTable().findUserId(brilezoServerWorker.getUniqueKey());
            workRecordData = cateDB.getWorkRecordTable().findClientPadLastData(accountId, cateSM.getWorkDutyTimeId());
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(workRecordData)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MAIN_WORK_RECORD, level = 1)
    public void getMainWorkRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Uses the cached work record when cateSM holds a nonzero id. When there is no cached id,
        // or the cache returns null, the newest server-pad record from the database is used
        // instead.
        WorkRecordData workRecordData = null;
        if (cateSM.getWorkRecordDataId() != 0)
            workRecordData = cateSM.getWorkRecordData();
        if (workRecordData == null)
            workRecordData = cateDB.getWorkRecordTable().findServerPadLastData();
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData
                (workRecordData)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_DICT_REASON, level = 1)
    public void getReason(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getDictReasonTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_SUBBRANCH_FLOOR, level = 1)
    public void getFloor(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Sends every floor except the one left out by getAllDataButRecheckFloor.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getSubbranchFloorTable().getAllDataButRecheckFloor());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_SUBBRANCH_TABLE, level = 1)
    public void getTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Two modes. With no body the whole table list is gathered and sent at once; with a
        // GetTableData body one page of 50 rows is sent and the client keeps asking with the
        // returned lastId. In both modes order data for occupied tables is attached afterwards.
        GetTableData getTableData = JSON.parseObject(brilezoSocketData.getData(), GetTableData.class);
        if (getTableData == null) {
            // no paging request: collect every table in one reply
            ArrayList<SubbranchTableData> sendDataList = new ArrayList<>();
            ArrayList<SubbranchTableData> findDataList;
            long lastId = 0;
            // Each batch is requested after the id of the last row of the previous batch, five
            // rows at a time, and the loop ends on the first empty batch. If each batch continues
            // after the given id, ids 1 to 12 arrive as 1–5, 6–10, 11–12 and then nothing.
            findDataList = cateDB.getSubbranchTableTable().findMoreData(String.valueOf(lastId), 5);
            while (findDataList.size() > 0) {
                sendDataList.addAll(findDataList);
                lastId = findDataList.get(findDataList.size() - 1).getId();
                findDataList = cateDB.getSubbranchTableTable().findMoreData(String.valueOf(lastId), 5);
            }
            getTableData = new GetTableData();
            getTableData.setSubbranchTableDataArrayList(sendDataList);
        }
        else {
            // A lastId of 0 marks the first page. lastId moves to the last row sent, and more
            // stays true while a page is non-empty. The client's final request is therefore the
            // one that returns an empty page, with more false and lastId unchanged.
            getTableData.setFistData(getTableData.getLastId() == 0);
            getTableData.setSubbranchTableDataArrayList(cateDB.getSubbranchTableTable()
                    .findMoreData(String.valueOf(getTableData.getLastId()), 50));
            int size = getTableData.getSubbranchTableDataArrayList().size();
            if (size > 0) {
                getTableData.setLastId(getTableData.getSubbranchTableDataArrayList()
                        .get(size - 1).getId());
            }
            getTableData.setMore(size != 0);
        }

        // The order details of all occupied tables are collected into one flat list that is sent
        // next to the table list, rather than nested inside each table.
        getTableData.setOrderDetailDataArrayList(new ArrayList<>());
        ArrayList<OrderDetailData> allOrderDetailData = getTableData.getOrderDetailDataArrayList();
        for (SubbranchTableData subbranchTableData : getTableData.getSubbranchTableDataArrayList()) {
            // A status other than 1 marks a table as in use. For each such table the live object
            // in cateSM supplies the current order, which is copied onto the reply row, and its
            // real details are appended to the flat list. Tables missing from the live map, or
            // without an order, are sent bare.
            if (subbranchTableData.getStatus() != 1) {
                if (cateSM.getSubbranchTableDataMap().get(subbranchTableData.getId()) != null) {
                    OrderInfoData orderInfoData = cateSM.getSubbranchTableDataMap().get(subbranchTableData.getId()).getOrderInfoData();
                    if (orderInfoData != null) {
                        subbranchTableData.setOrderInfoData(orderInfoData);
                        allOrderDetailData.addAll(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                    }
                }
            }
        }

        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(getTableData)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRODUCT_METHOD, level = 1)
    public void getProductMethod(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductMethodTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRODUCT_DATA, level = 1)
    public void getProduct(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Same two modes as getTable, but the no-body mode replies with a plain product list
        // through sendDataList2Client rather than a GetProductData wrapper. The reply shape
        // therefore depends on whether the client sent a body.
        GetProductData getProductData = JSON.parseObject(brilezoSocketData.getData(), GetProductData.class);
        if (getProductData == null) {
            // no paging request: send every product as a plain list
            ArrayList<ProductData> sendDataList = new ArrayList<>();
            ArrayList<ProductData> findDataList;
            long lastId = 0;
            // The first batch asks for 50 rows and later batches for 100. Each request starts
            // after the last id already collected, and the loop ends on the first empty batch.
            findDataList = cateDB.getProductTable().findMoreData(String.valueOf(lastId), 50);
            while (findDataList.size() > 0) {
                sendDataList.addAll(findDataList);
                lastId = findDataList.get(findDataList.size() - 1).getId();
                findDataList = cateDB.getProductTable().findMoreData(String.valueOf(lastId), 100);
            }
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, sendDataList);
            return;
        }

        // Paging flags work as in getTable: lastId 0 means first page, lastId advances to the last
        // row sent, and more is false only for an empty page.
        getProductData.setFistData(getProductData.getLastId() == 0);
        getProductData.setProductDataArrayList(cateDB.getProductTable().findMoreData(String.valueOf(getProductData.getLastId()), 50));
        int size = getProductData.getProductDataArrayList().size();
        if (size > 0) {
            long lastId = getProductData.getProductDataArrayList().get(size - 1).getId();
            getProductData.setLastId(lastId);
        }
        getProductData.setMore(size != 0);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(getProductData)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRODUCT_CATEGORY, level = 1)
    public void getCategory(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductCategoryTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_BUYER_ACCOUNT, level = 1)
    public void getBuyer(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getBuyerAccountTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRODUCT_MAKE, level = 1)
    public void getProductMake(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductMakeTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_INFO, level = 1)
    public void getMember(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) { //暂时版本没有会员服务
        // Always answers with an empty list, whatever the member table holds.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, new ArrayList<>());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_ADD_UPDATE_MEMBER, level = 1)
    public void addOrUpdataMember(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) { //暂时版本没有会员服务
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_ADDRESS, level = 1)
    public void getMemberAddress(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberAddressTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_NOTIFY_INFO, level = 1)
    public void getNotify(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getNotifyTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_NOTICE, level = 1)
    public void getNotice(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // In multi-shift mode notices are chosen by the current duty time data; otherwise they are
        // chosen by the current work record.
        if (cateSM.isMultiShif()) {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getAppNoticeTable().getDataListOnduty(cateSM.getWorkDutyTimeData()));
        }
        else {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getAppNoticeTable().getDataListOnduty(cateSM.getWorkRecordData()));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_QUEUE_TABLE, level = 1)
    public void getQueueTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getQueueTableTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_QUEUE_ORDER, level = 1)
    public void getQueueOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Only today's queue tickets are attached. The client's request object is echoed back with
        // that list, so any other fields the client sent are returned as they were.
        ActionGetQueueOrder actionGetQueueOrder = JSON.parseObject(brilezoSocketData.getData(), ActionGetQueueOrder.class);
        actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().findTodayData());
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetQueueOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_WORK_RECORDDATAS, level = 1)
    public void getWorkRecordData(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getWorkRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER_TRADE, level = 1)
    public void getTrade(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Sends trades from the start time of the newest server-pad work record onward, so a
        // server-pad work record must exist before this runs.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderTradeTable()
                .findDatasByTime(cateDB.getWorkRecordTable().findServerPadLastData().getStartTime()));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER_TRADE_DETAIL, level = 1)
    public void getTradeDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderTradeDetailTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER_REFUND, level = 1)
    public void getOrderRefund(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderRefundTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRINTERS, level = 1)
    public void getPrinterDevice(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Only printers whose inType is 1 are offered to clients; all others stay server-side.
        ArrayList<PrinterDeviceData> sendList = new ArrayList<>();
        for (PrinterDeviceData printerDeviceData : cateDB.getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (printerDeviceData.getInType() == 1) {
                sendList.add(printerDeviceData);
            }
        }
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, sendList);
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PAY_MODEL, level = 1)
    public void getPayModel(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getPayModelTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_KITCHEN_ORDER, level = 1)
    public void getKitchenOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetKitchenOrder sendActionGetKitchenOrder = new ActionGetKitchenOrder();
        // Walks the orders since the newest server-pad record started. Each order's details are
        // keyed by detail id, and orders with no details are left out. The reply holds two maps
        // keyed by order id: one with the orders and one with each order's detail map.
        ArrayList<OrderInfoData> orderInfoDataList = cateDB.getOrderInfoTable()
                .findCurWorkDutyOrderInfo(cateDB.getWorkRecordTable().findServerPadLastData().getStartTime());
        for (OrderInfoData orderInfoData : orderInfoDataList) {
            HashMap<Long, OrderDetailData> detailHashMap = new HashMap<>();
            for (OrderDetailData orderDetailData : cateDB.getOrderDetailTable().findDataListByOrderId(orderInfoData.getId())) {
                detailHashMap.put(orderDetailData.getId(), orderDetailData);
            }
            if (detailHashMap.size() > 0) {
                sendActionGetKitchenOrder.getOrderInfoDataHashMap().put(orderInfoData.getId(), orderInfoData);
                sendActionGetKitchenOrder.getOrderDetailHashMap().put(orderInfoData.getId(), detailHashMap);
            }
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(sendActionGetKitchenOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_TAKEOUT_ORDER, level = 1)
    public void getTakeoutOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Filters the takeout orders on duty by the delivery and after-sale status the client
        // asked for.
        ActionGetTakeoutOrder actionGetTakeoutOrder = JSON.parseObject(brilezoSocketData.getData(), ActionGetTakeoutOrder.class);

        actionGetTakeoutOrder.setOrderInfoDataList(cateDB.getOrderInfoTable()
                .findTakeOutDataOnDuty(actionGetTakeoutOrder.getDeliveryStatus(), actionGetTakeoutOrder.getAfterSaleStatus()));
        // One trade is looked up per order in the same sequence, so index i of the trade list
        // belongs to order i of the order list.
        ArrayList<OrderTradeData> orderTradeDataArrayList = new ArrayList<>();
        for (OrderInfoData orderInfoData : actionGetTakeoutOrder.getOrderInfoDataList()) {
            orderTradeDataArrayList.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
        }
        actionGetTakeoutOrder.setOrderTradeDataArrayList(orderTradeDataArrayList);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetTakeoutOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_TRADE, level = 1)
    public void getTrade_(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Sends the trades other than takeout that fall on the client's search date. success is
        // always set to true.
        ActionGetTrade actionGetTrade = JSON.parseObject(brilezoSocketData.getData(), ActionGetTrade.class);
        actionGetTrade.setOrderTradeDataArrayList(cateDB.getOrderTradeTable().getDataButTakeoutDuringDate(actionGetTrade.getSearchDate()));
        actionGetTrade.setSuccess(true);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetTrade)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_CURR_ORDER_DETAIL,level = 1)
    public void getCurOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetFastOrderDetail actionGetOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetFastOrderDetail.class);
        //获取交易数据
        actionGetOrderDetail.setOrderTradeData(cateDB.getOrderTradeTable().findDataById(actionGetOrderDetail.getTradeId()));
        //获取订单详情数据
        HashMap<Long,OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetOrderDetail.getOrderId());
        // Rebuilds the detail tree of one order. Details with parentId 0 go into the top-level
        // list; every other detail is appended to its parent's child list, found through the id
        // map. For details 10 (parent 0) and 11 (parent 10), the reply lists 10 with 11 inside it.
        // The top-level order follows HashMap iteration, not insertion order.
        for(OrderDetailData orderDetailData: orderDetailDataHashMap.values()){
            if(orderDetailData.getParentId()==0){
                actionGetOrderDetail.getOrderDetailDataArrayList().add(orderDetailData);
            }else {
                orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
            }
        }
        actionGetOrderDetail.setSuccess(true);
        //发送信息
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetOrderDetail)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_DIALOG_CURR_ORDER_DETAIL,level = 1)
    public void getDialogOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetOrderDetail actionGetOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetOrderDetail.class);
        //获取订单详情数据
        HashMap<Long,OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetOrderDetail.getOrderInfoData().getId());
        // Same tree building as getCurOrderDetail, keyed by the id of the order object the client
        // sent, and without the trade lookup.
        for(OrderDetailData orderDetailData: orderDetailDataHashMap.values()){
            if(orderDetailData.getParentId()==0){
                actionGetOrderDetail.getOrderDetailDataArrayList().add(orderDetailData);
            }else {
                orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
            }
        }
        actionGetOrderDetail.setSuccess(true);
        //发送信息
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetOrderDetail)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_CHECKOUT_ORDER_DETAIL,level = 1)
    public void getCheckoutOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetCheckOutOrderDetail actionGetCheckOutOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetCheckOutOrderDetail.class);
        //获取订单详情数据
        HashMap<Long, OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetCheckOutOrderDetail.getOrderInfoData().getId());
        // Same tree building again, filling the checkout action's own detail list.
        for(OrderDetailData orderDetailData: orderDetailDataHashMap.values()){
            if(orderDetailData.getParentId()==0){
                actionGetCheckOutOrderDetail.getOrderDetailDataList().add(orderDetailData);
            }else {
                orderDetailDataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
            }
        }
        actionGetCheckOutOrderDetail.setSuccess(true);
        //发送信息
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetCheckOutOrderDetail)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_STAFF_ACCOUNT,level = 1)
    public void getStaffAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //查询客户端员工账户信息
        StaffAccountData clientStaffAccount = cateDB.getStaffAccountTable().findStaffAccountByAccount(brilezoServerWorker.getUniqueKey());
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(clientStaffAccount)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_TRADE_DETAIL,level = 1)
    public void getTradeDetail_(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetTradeDetail actionGetTradeDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetTradeDetail.class);
        //获取订单列表
        actionGetTradeDetail.setOrderInfoDataArrayList(cateDB.getOrderInfoTable().findDataListByTradeId(actionGetTradeDetail.getTradeId()));
        //获取订单中的菜品详情
        for(OrderInfoData orderInfoData: actionGetTradeDetail.getOrderInfoDataArrayList()){
            // For each order a list of its real details is appended in the same position, so
            // getOrderDetailListOfOrder().get(i) belongs to order i of the order list.
            actionGetTradeDetail.getOrderDetailListOfOrder().add(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        }
        actionGetTradeDetail.setSuccess(true);
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetTradeDetail)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_FAST_ORDER,level = 1)
    public void getFastOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetFastOrder actionGetFastOrder = JSON.parseObject(brilezoSocketData.getData(),ActionGetFastOrder.class);
        //获取订单列表
        String time = "";
        // Lists the current duty's orders for fast-food clients, one page at a time. A page number
        // of 0 from the client is replaced by -1 before it reaches the order query.
        int pn = actionGetFastOrder.getCurrentPage();
        if(pn == 0){
            pn = -1;
        }
        // someBody "#" selects the wx orders. For any other value the orders of the duty are
        // queried, by every staff member for "%" or by the user id found for the given account.
        if(actionGetFastOrder.getSomeBody().equals("#")){//客户端查询wx订单
            // The duty starts at the create time of the newest server-pad work record, formatted
            // as a string for the query.
            time = BrilezoUtilsDateTime.date2String(cateDB.getWorkRecordTable().findServerPadLastData().getCreateTime());
            actionGetFastOrder.setOrderInfoDataArrayList(cateDB.getOrderInfoTable().findWxDataByCondition(time,actionGetFastOrder.getOrderStatus(),pn,actionGetFastOrder.getTableId()));

            // The total count query always gets -1 as its page argument, whatever page the client
            // asked for.
            actionGetFastOrder.setTotalSize(cateDB.getOrderInfoTable().findWxDataByConditionCount(time,actionGetFastOrder.getOrderStatus(),-1,actionGetFastOrder.getTableId()));
        }else {//客户端查询其它订单
            String userId;
            if(actionGetFastOrder.getSomeBody().equals("%")){//查询所有
                userId = "%";
            }else {//根据员工账号查询订单
                userId = String.valueOf(cateDB.getStaffAccountTable().findUserId(actionGetFastOrder.getSomeBody()));
            }
            time = BrilezoUtilsDateTime.date2String(cateDB.getWorkRecordTable().findServerPadLastData().getCreateTime());
            actionGetFastOrder.setOrderInfoDataArrayList(cateDB.getOrderInfoTable().findDutyData(time, actionGetFastOrder.getOrderStatus(),userId,pn,actionGetFastOrder.getTableId()));
            actionGetFastOrder.setTotalSize(cateDB.getOrderInfoTable().findDutyDataSize(time, actionGetFastOrder.getOrderStatus(),userId,-1,actionGetFastOrder.getTableId()));
        }
        // Orders already linked to a trade get realGet set from the trade's income amount; unpaid
        // orders keep whatever realGet they already had.
        for(OrderInfoData orderInfoData: actionGetFastOrder.getOrderInfoDataArrayList()){
            if(orderInfoData.getTradeId()!=0){
                orderInfoData.setRealGet(cateDB.getOrderTradeTable().getIncomeAmountById(orderInfoData.getTradeId()));
            }
        }
        // success reports only whether this page has rows, so an empty page is sent with success
        // false rather than as an error.
        if(actionGetFastOrder.getOrderInfoDataArrayList().size()>0){
            actionGetFastOrder.setSuccess(true);
        }else {
            actionGetFastOrder.setSuccess(false);
        }
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,ActionGetFastOrder.class).setData(actionGetFastOrder));

    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_FAST_TABLE_ORDER,level = 1)
    public void getFastTableOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //获取所有餐台信息
        ActionGetFastTableOrder actionGetFastTableOrder = new ActionGetFastTableOrder();
        ArrayList<SubbranchTableData> subbranchTableDatas = new ArrayList<>();
        // Only in online method 2 are the live tables walked. The reply then gets one entry per
        // table, that table's order during today, so success is true whenever the live map holds
        // any table. In other modes a reply with empty lists and default success is sent.
        if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 2) {
            subbranchTableDatas.addAll(cateSM.getSubbranchTableDataMap().values());
            for (SubbranchTableData subbranchTableData : subbranchTableDatas) {
                actionGetFastTableOrder.getOrderInfoListOfTable().add(cateDB.getOrderInfoTable().findTableOrderDuringToday(subbranchTableData.getId()));
            }
            if(actionGetFastTableOrder.getOrderInfoListOfTable().size()>0){
                actionGetFastTableOrder.setSuccess(true);
            }else {
                actionGetFastTableOrder.setSuccess(false);
            }
        }
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetFastTableOrder)));
        //发送聊天信息
        sendChatDataToClient(brilezoServerWorker.getUniqueKey());
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UNION_PAY,level = 1)
    public void getUnionPayResult(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Receives the result of a union card payment; an unparsable body is dropped without a
        // reply.
        UnionRecordData unionRecordData = JSON.parseObject(brilezoSocketData.getData(), UnionRecordData.class);
        if (unionRecordData == null) {
            return;
        }
        // The updated record is saved first. It is then routed by moduleKey: "credit" for credit
        // settlement, "member" for member recharge, and anything else for an ordinary checkout.
        cateDB.getUnionRecordTable().update(unionRecordData);
        switch (unionRecordData.getModuleKey()) {
            case "credit": {//挂账结账
                //获取挂账结账数据
                final VoidCheckoutData unionVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(Long.valueOf(unionRecordData.getTradeNumber()));
                // Controller calls run inside Platform.runLater because JavaFX UI objects may only
                // be touched on the JavaFX application thread. isPay 1 means paid; any other value
                // shows the record's error message.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (unionRecordData.getIsPay() == 1) {
                            //付款成功
                            CateAppManager.getInstance().getRestaurantWorker().creditUnionPaySuccess(unionVoidCheckoutData);
                        } else {
                            //付款失败
                            BrilezoController.getController(OnlinePayStatusController.class).intUnionPayFailure(unionRecordData.getErrMsg(), unionVoidCheckoutData);
                            CateAppManager.getInstance().syncCurrentControl();
                        }
                    }
                });
                break;
            }
            case "member": {//会员充值
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (unionRecordData.getIsPay() == 1) {
                            //会员充值成功
                            BrilezoController.getController(OnlinePayStatusController.class).intRechargeUnionPaySuccess();
                        } else {
                            //付款失败
                            BrilezoController.getController(OnlinePayStatusController.class).intUnionPayFailure(unionRecordData.getErrMsg(), null);
                        }
                    }
                });
                break;
            }
            default: {//普通结账
                final VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(Long.valueOf(unionRecordData.getTradeNumber()));
                // A missing checkout entry means nothing was waiting for this trade, and the
                // result is dropped. On success, payment completion runs on the calling thread and
                // prints the total unless the checkout's ip is "local_printer"; a failure is shown
                // through the UI thread.
                if (wxVoidCheckoutData != null) {
                    if (unionRecordData.getIsPay() == 1) {//支付成功
                        boolean isPrintTotal = !wxVoidCheckoutData.getIp().equals("local_printer");
                        CateAppManager.getInstance().getRestaurantWorker().unionPaySuccess(wxVoidCheckoutData, unionRecordData, "", isPrintTotal);
                    } else {//支付失败
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                BrilezoController.getController(OnlinePayStatusController.class).intUnionPayFailure(unionRecordData.getErrMsg(), wxVoidCheckoutData);
                            }
                        });
                    }
                }
                break;
            }
        }

    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_ACCOUNT,level = 1)
    public void updateStaffAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析客户端请求
        ActionUpdateAccount updateAction = JSON.parseObject(brilezoSocketData.getData(),ActionUpdateAccount.class);
        //查询服务端对应账号
        StaffAccountData updateStaffAccount = cateDB.getStaffAccountTable().findDataByAccount(brilezoServerWorker.getUniqueKey());
        //需要更新时设置
        if(updateStaffAccount!=null){
            //更新餐台
            if(updateAction.getTableId()>0){
                updateStaffAccount.setTableId(updateAction.getTableId());
                //更新到数据库
                cateDB.getStaffAccountTable().update(updateStaffAccount);
                updateAction.setSuccess(true);
            }
            //上报设备Ip
            else {
                updateStaffAccount.setTvIp(updateAction.getTvIp());
                updateStaffAccount.setSteamerIp(updateAction.getSteamerIp());
                cateDB.getStaffAccountTable().update(updateStaffAccount);
                updateAction.setSuccess(true);
            }
            //回复客户端
            brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(updateAction)));
        }else {
            updateAction.setSuccess(false);
            return;
        }
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRODUCT_PRICE,level = 1)
    public void getProductPrice(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        GetProductPriceData getProductPriceData = JSON.parseObject(brilezoSocketData.getData(), GetProductPriceData.class);
        //处理客户端不传递参数问题
        if (getProductPriceData == null) {
            ArrayList<ProductPriceData> sendDataList = new ArrayList<>();
            long lastId = 0;
            ArrayList<ProductPriceData> findDataList = cateDB.getProductPriceTable().findMoreData(String.valueOf(lastId), 50);
            while (findDataList.size() > 0) {
                sendDataList.addAll(findDataList);
                lastId = findDataList.get(findDataList.size() - 1).getId();
                findDataList = cateDB.getProductPriceTable().findMoreData(String.valueOf(lastId), 50);
            }
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, sendDataList);
        } else {
            //获取并设置数据
            getProductPriceData.setFistData(getProductPriceData.getLastId() == 0);
            getProductPriceData.setDataArrayList(cateDB.getProductPriceTable().findMoreData(String.valueOf(getProductPriceData.getLastId()), 500));
            int size = getProductPriceData.getDataArrayList().size();
            if (size > 0) {
                long lastId = getProductPriceData.getDataArrayList().get(size - 1).getId();
                getProductPriceData.setLastId(lastId);
            }
            getProductPriceData.setMore(size != 0);
            //回复数据
            brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(getProductPriceData)));
        }
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_DISCOUNT,level = 1)
    public void getMarketDiscount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getMarketDiscountTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_CREDIT_USER,level = 1)
    public void getCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getCreditUserTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_CREDIT_RECORD,level = 1)
    public void getCreditRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getCreditRecordTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER_LOCK_TIME,level = 1)
    public void getOrderLockTime(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        // Returns only the order locks taken within the last three minutes. Older entries stay in
        // the map but are no longer reported.
        ActionOrderLockTime actionOrderLockTime = new ActionOrderLockTime();
        ArrayList<OrderLockTime> orderLockTimes = new ArrayList<>();
        //过期时间间隔，毫秒（3分钟）
        long expiration = 1000 * 60 * 3;
        //获取当前时间
        long currTime = BrilezoUtilsDateTime.getCurrentTimestamp().getTime();
        //获取未过期的记录
        for (Map.Entry<Long, OrderLockTime> data : cateSM.getOrderLockTime().entrySet()) {
            // The limit is 1000 * 60 * 3 = 180000 ms. A lock taken at 12:00:00 is still sent at
            // 12:02:59, because 179000 < 180000, and is dropped from 12:03:00 on, when the
            // difference equals the limit.
            if (currTime - data.getValue().getLockTime().getTime() < expiration) {
                orderLockTimes.add(data.getValue());
            }
        }
        //把未过期的记录发送给客户端
        actionOrderLockTime.setOrderLockTimes(orderLockTimes);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionOrderLockTime)));
    }
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_UNION_RECORD,level = 1)
    public void getLogUnionRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        // With no current work record nothing is sent, not even an empty reply.
        if(cateSM.getWorkRecordData() == null){
            return;
        }
        // Before handover the union records run from the work record's start time onward; after
        // handover they are bounded by its start and end times.
        if(cateSM.getWorkRecordData().getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_NOT) {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getUnionRecordTable().getdataListByPeriod(cateSM.getWorkRecordData().getStartTime()));
        }else {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getUnionRecordTable().getdataListByPeriod(cateSM.getWorkRecordData().getStartTime(),cateSM.getWorkRecordData().getEndTime()));
        }
    }
    /**
     * 发送聊天信息
     */
    private void sendChatDataToClient(String account) {
        // Pushes each chat message the account has not yet received. The receipt row is attached
        // to the message, and voice messages (type 2) also carry their file.
        ArrayList<ChatIsReceive> notReceiveData = cateDB.getChatIsReceiveTable().findNotReceiveData(account);
        for (ChatIsReceive chatIsReceive : notReceiveData) {
            ChatData dataById = cateDB.getChatTable().findDataById(chatIsReceive.getChatDataId());
            if (dataById != null) {
                dataById.getAllReceiver().add(chatIsReceive);
                //语音消息附带语音文件
                if(dataById.getMessageType()==2) {
                    // The path is relative to the process working directory, and the file name was
                    // accepted by isPlainFileName when the chat arrived. A missing file leaves
                    // soundsFile unset instead of failing.
                    File file = new File("voice/"+dataById.getFileName());
                    if(file.exists()) {
                        dataById.setSoundsFile(getBytesByFile(file));
                    }
                }
                //回复客户端
                BrilezoServerController cate = BrilezoSocketMain.getInstance().getServer("cate");
                if (cate != null) {
                    BrilezoServerWorker worker = cate.findWorkerByUniqueKey(account);
                    if (worker != null) {
                        worker.writeJsonData(new BrilezoSocketData().setData(dataById).setAction(SocketAction4Android.ACTION_CHAT_DATA_SUBMIT));
                    }
                }
            }
        }
    }
    /**
     * Reads the whole file through a 1 KB buffer into a growing ByteArrayOutputStream, so the size
     * need not be known in advance. An IOException prints its stack trace and returns null. Both
     * streams are closed in finally, whichever path is taken.
     */
    public byte[] getBytesByFile(File f) {
        byte[] buffer = null;
        FileInputStream fis=null;
        ByteArrayOutputStream bos=null;
        try {
            fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
            // read returns -1 at end of file, and n can be less than 1024, so only the first n
            // bytes of each chunk are copied.
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buffer = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    //获取快餐管理模式(收银)
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_FAST_MODEL, level = 1)
    public void getFastModel(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Copies the cashier switches from the user config into one reply. Each key has its own
        // default for a missing entry, and only switch_extention_checkout defaults to true.
        // actionSwitch writes three of these keys back.
        ActionGetFastModel actionGetFastModel = new ActionGetFastModel();
        actionGetFastModel.setFastModel(CateXmlConfig.getUserConfig().getInt(
                "fast_model", 0));
        actionGetFastModel.setPhoneContinueOrder(CateXmlConfig.getUserConfig().getBoolean(
                "switch_phone_continue_order", false));
        actionGetFastModel.setPhoneCheckout(CateXmlConfig.getUserConfig().getBoolean(
                "switch_checkout_authority", false));
        actionGetFastModel.setSubmitOrderPrint(CateXmlConfig.getUserConfig().getBoolean(
                "switch_un_check_print", false));
        actionGetFastModel.setTotalPrintNewProduct(CateXmlConfig.getUserConfig().getBoolean(
                "switch_total_print_new_product", false));
        actionGetFastModel.setCheckoutSelectPrinter(CateXmlConfig.getUserConfig().getBoolean(
                "switch_choose_printer", false));
        actionGetFastModel.setExtentionCheckout(CateXmlConfig.getUserConfig().getBoolean(
                "switch_extention_checkout", true));
        actionGetFastModel.setPreChooseTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_pre_choose_table", false));
        actionGetFastModel.setNeedChooseTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_order_required_table", false));
        actionGetFastModel.setOpenUnionPay(CateXmlConfig.getUserConfig().getBoolean(
                "switch_union_pay", false));
        actionGetFastModel.setLimitOrder(CateXmlConfig.getUserConfig().getBoolean(
                "switch_limit_order", false));
        actionGetFastModel.setCanOpenTable(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_can_open_table", false));
        actionGetFastModel.setBigCategory(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_big_category", false));
        actionGetFastModel.setBigMap(CateXmlConfig.getUserConfig().getBoolean(
                "switch_is_big_map", false));
        actionGetFastModel.setSuccess(true);
        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetFastModel))
        );
    }

    /**
     * 开台
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPEN_TABLE, level = 1)
    public void openTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Opens a table using the live table object from cateSM, not the copy the client sent. A
        // requested table missing from the live map is answered with opened false and a "table no
        // longer exists" message.
        ActionOpenTable actionOpenTable = JSON.parseObject(socketData.getData(), ActionOpenTable.class);
        SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                actionOpenTable.getTableData().getId());

        if (tableData != null) {
            //用户id为0时，按连接的账号查找userId
            if (actionOpenTable.getUserId() == 0) {
                // A userId of 0 is replaced by the id of the connection's account before founding
                // is called, so the table always gets an opening user.
                actionOpenTable.setUserId(
                        CateAppManager.getInstance().getCateTableManager().getStaffAccountTable().findUserId(worker.getUniqueKey())
                );
            }
            CallBackResult callBackResult = CateAppManager.getInstance().getRestaurantWorker().founding(
                    tableData, actionOpenTable.getTableData().getPeopleCount(),
                    1, actionOpenTable.getIp(),
                    actionOpenTable.isPrint(),
                    actionOpenTable.getWorkRecordId(), actionOpenTable.getUserId()
            );
            // Refreshes the current server-side view after the change, as done after most state
            // changes in this file.
            CateAppManager.getInstance().syncCurrentControl();
            // The reply carries founding's success flag and message, plus the live table so the
            // client sees the server's state.
            actionOpenTable.setOpened(callBackResult.isSuccess()).setMessage(callBackResult.getMessage());
            actionOpenTable.setTableData(tableData);
        } else {
            actionOpenTable.setOpened(false);
            actionOpenTable.setMessage("餐桌已不存在");
        }

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOpenTable))
        );
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CLEAR_TABLE, level = 1)
    public void clearTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Clears a table without writing any reply. Status 3 tables are handled through their main
        // table, a status 2 table has its order marked deleted first, and any other status is
        // cleared directly. A table missing from the live map is ignored.
        ActionClearTable actionClearTable = JSON.parseObject(socketData.getData(), ActionClearTable.class);
        SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(
                actionClearTable.getTableData().getId());

        if (currTableData != null) {
            if (currTableData.getStatus() == 3) {
                //如果是并台，则进行拆台；如果不是并台，则只清理当前台；
                SubbranchTableData mainTable = currTableData.getParentData() == null
                        ? currTableData : currTableData.getParentData();
                // For a status-3 table the main table is its parent if it has one, else itself.
                // Every table in the main table's combine list is cleared, each with its own clear
                // record, and the cancelled dishes are collected into one list.
                ArrayList<OrderDetailData> cancelDetailDatas = new ArrayList<>();
                //遍历并台，进行各个台的清理，以便添加记录
                for (SubbranchTableData tableData : mainTable.getCombineTableDataList()) {
                    //添加清台记录
                    SubbranchTableClearRecordData clearRecordData = new SubbranchTableClearRecordData();
                    clearRecordData.setFloorId(tableData.getFloorId());
                    clearRecordData.setTableId(tableData.getId());
                    clearRecordData.setTableName(tableData.getTableName());
                    clearRecordData.setPeopleCount(tableData.getPeopleCount());
                    clearRecordData.setSubNickname(actionClearTable.getSubNickname());
                    clearRecordData.setProductAmount(actionClearTable.getProductAmount());
                    clearRecordData.setClearReason(actionClearTable.getClearReason());
                    clearRecordData.setAuthorizedPerson(actionClearTable.getAuthorizedPerson());
                    clearRecordData.setClearTime(BrilezoUtilsDateTime.getCurrentTimestamp());

                    cateDB.getSubbranchTableClearRecordTable().addData(clearRecordData);

                    //添加需要打印的数据
                    for (OrderDetailData orderDetailData : tableData.getOrderInfoData().getOrderDetailDatas()) {
                        // Details are read before clearTable runs, so the cancel slip is built
                        // from the order as it stood. Each detail with a positive count is marked
                        // for cancelling its whole count and linked back to its order.
                        if (orderDetailData.getCount() > 0) {
                            orderDetailData.setApplyCancelCount(orderDetailData.getCount());
                            orderDetailData.setOrderInfoData(tableData.getOrderInfoData());
                            cancelDetailDatas.add(orderDetailData);
                        }
                    }

                    //清理各个餐台数据
                    CateAppManager.getInstance().getRestaurantWorker().clearTable(tableData, false, true);
                }

                // One cancel slip is printed for all the combined tables at the end, signed with
                // the real name of the connection's account, or with an empty name when the
                // account is unknown.
                StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());
                CateAppManager.getInstance().getCatePrinterManager().printCancelProduct(cancelDetailDatas, null == data ? "" : data.getRealName());
            } else if (currTableData.getStatus() == 2) {
                //清理挂单
                currTableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);
                cateDB.getOrderInfoTable().update(currTableData.getOrderInfoData());
                CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, false);
            } else {
                //清理当前餐台
                CateAppManager.getInstance().getRestaurantWorker().clearTable(currTableData, false, false);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_ORDER_DISH, level = 1)
    public void submitOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 2102);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionOrderDish actionOrderDish = JSON.parseObject(jb.toString(), ActionOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionOrderDish.class).setData(actionOrderDish));
            return;
        }

        ActionOrderDish actionOrderDish = JSON.parseObject(socketData.getData(), ActionOrderDish.class);
        //区分单台和并台点餐
        if (!actionOrderDish.isCombineTableOrder()) {
            //单台点餐
            SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                    actionOrderDish.getTableData().getId());
            // The live table from cateSM is used, and a table that isTableHasCheckouted reports as
            // settled refuses new dishes.
            if (tableData != null) {
                //判断餐台是否已经结账了
                if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(tableData)) {
                    //已结账，不能点餐
                    actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台已经结账了！");
                } else {
                    //未结账，可以点餐
                    actionOrderDish.setTableData(tableData);

                    ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
                    orderInfoDataArrayList.add(tableData.getOrderInfoData());

                    //是否打印点菜单，由客户端传来的值或本地配置决定
                    boolean isPrintCustomerOrder = true;
                    // When the client asks for the total order, both the customer and the kitchen
                    // prints are on. Otherwise each print follows its own config switch, which
                    // defaults to true.
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_customer_order", true);
                    }
                    boolean isPrintTotalOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_kitchen_order", true);
                    }
                    //获取订单信息然后给其赋值
                    if (actionOrderDish.getOrderInfoData() != null && orderInfoDataArrayList.size() > 0)
                        orderInfoDataArrayList.get(0).setCouponCardInfo(actionOrderDish.getOrderInfoData().getCouponCardInfo());

                    // Only the coupon card info is copied from the client's order to the live
                    // order; mainIp goes to orderSubmit as the print target.
                    String mainIp = actionOrderDish.getIp();

                    //点菜
                    if (CateAppManager.getInstance().getRestaurantWorker().orderSubmit(
                            true, orderInfoDataArrayList, actionOrderDish.getOrderDetailDataList(), true, isPrintCustomerOrder,
                            isPrintTotalOrder, mainIp)) {
                        // orderSubmit returns false when the table was cleared in the meantime. On
                        // success, the dishes just sent are echoed back as the new-detail list.
                        actionOrderDish.setNewOrderDetailDataList(actionOrderDish.getOrderDetailDataList());
                        actionOrderDish.setOrdered(true).setMessage("点餐成功！");
                    } else
                        actionOrderDish.setOrdered(false).setMessage("点餐失败，餐台已消台！");
                }
                // Whatever the outcome, the reply's detail list becomes the live order's full
                // detail list, so the client resynchronizes to the server's view.
                actionOrderDish.setOrderDetailDataList(tableData.getOrderInfoData().getOrderDetailDatas());
            } else {
                actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
            }
        } else {
            //并台点餐
            boolean isFalse = false;
            ArrayList<SubbranchTableData> tableDatas = new ArrayList<>();
            ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
            // Every requested table must be known and open. A null entry, an unknown id or a
            // settled main table stops the loop and fails the whole order. The orders of the
            // tables found before that point are collected for submission.
            if (actionOrderDish.getTableDatas() != null) {
                for (SubbranchTableData table : actionOrderDish.getTableDatas()) {
                    if (table != null) {
                        //获取服务端的餐桌对象
                        SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(
                                table.getId());
                        if (tableData != null) {
                            tableDatas.add(tableData);
                            if (tableData.getOrderInfoData() != null)
                                orderInfoDatas.add(tableData.getOrderInfoData());

                            // A table with combineId 0 and at most one entry in its combine list
                            // stands alone. Otherwise the parent is the main table when there is
                            // one, else the table itself. The settled check is made on that main
                            // table.
                            SubbranchTableData mainTable;
                            //如果并台id为0，则说明是单台
                            if (tableData.getCombineId() == 0
                                    && tableData.getCombineTableDataList().size() <= 1) {
                                mainTable = tableData;
                            } else {
                                //如果并台id不为0，则说明是并台或并台中的子台，则使用父台
                                if (tableData.getParentData() != null) {
                                    mainTable = tableData.getParentData();
                                } else {
                                    mainTable = tableData;
                                }
                            }

                            //判断餐台是否已经结账了，已结账则不能点餐
                            if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(mainTable)) {
                                isFalse = true;
                                break;
                            }
                        } else {
                            isFalse = true;
                            break;
                        }
                    } else {
                        isFalse = true;
                        break;
                    }
                }

                if (!isFalse && tableDatas.size() > 0) {
                    actionOrderDish.setTableDatas(tableDatas);
                    //是否打印点菜单，由客户端传来的值或本地配置决定
                    boolean isPrintCustomerOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_customer_order", true);
                    }
                    boolean isPrintTotalOrder = true;
                    if (!actionOrderDish.isPrintTotalOrder()) {
                        isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                                "switch_print_kitchen_order", true);
                    }

                    String mainIp = actionOrderDish.getIp();

                    // Printing to "local_printer" turns off the total order print in the combined
                    // branch. mainIp must not be null here, because isEmpty is called on it.
                    if (!mainIp.isEmpty() && actionOrderDish.getIp().equals("local_printer")) {
                        isPrintTotalOrder = false;
                    }

                    //点菜
                    if (CateAppManager.getInstance().getRestaurantWorker().orderSubmit(
                            true, orderInfoDatas, actionOrderDish.getOrderDetailDataList(), true, isPrintCustomerOrder,
                            isPrintTotalOrder, mainIp)) {
                        actionOrderDish.setNewOrderDetailDataList(actionOrderDish.getOrderDetailDataList());
                        actionOrderDish.setOrdered(true).setMessage("点餐成功！");
                    } else
                        actionOrderDish.setOrdered(false).setMessage("点餐失败，餐台已消台！");

                    // The reply lists the details of the first table's order, which stands for the
                    // whole combined order.
                    actionOrderDish.setOrderDetailDataList(tableDatas.get(0).getOrderInfoData().getOrderDetailDatas());
                } else {
                    actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
                }
            } else {
                actionOrderDish.setOrdered(false).setMessage("点餐失败，当前餐台不存在！");
            }
        }

        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2102, JSONObject.toJSONString(actionOrderDish));

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOrderDish))
        );
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_FAST_ORDER_DISH, level = 1)
    public void submitFastOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 2118);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionOrderDish actionFastOrderDish = JSON.parseObject(jb.toString(), ActionOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionOrderDish.class).setData(actionFastOrderDish));
            return;
        }

        int peopleCount = 0;
        ActionOrderDish actionFastOrderDish = JSON.parseObject(socketData.getData(), ActionOrderDish.class);
        // The dishes the client sent are echoed as the new-detail list before anything else runs,
        // so even a refused request returns them.
        actionFastOrderDish.setNewOrderDetailDataList(actionFastOrderDish.getOrderDetailDataList());
        //餐台数据
        SubbranchTableData tableData = null;
        if (actionFastOrderDish.getTableData() != null) {
            tableData = cateSM.getSubbranchTableDataMap().get(
                    actionFastOrderDish.getTableData().getId());

            // The people count from the client's table is written onto the live table when one
            // matches the id.
            peopleCount = actionFastOrderDish.getTableData().getPeopleCount();
            if (tableData != null) {
                tableData.setPeopleCount(peopleCount);
            }
        }
        SubbranchTableData sendTable = new SubbranchTableData();

        OrderInfoData orderInfoData;
        if (actionFastOrderDish.getOrderInfoData() == null) {
            orderInfoData = null;
        } else {
            // An existing order is reread from the database by id; a request without an order
            // leaves orderInfoData null, and clientFastOrderSubmit gets that null.
            orderInfoData = cateDB.getOrderInfoTable().findDataById(
                    actionFastOrderDish.getOrderInfoData().getId());
        }

        // A trade id of 0 means unpaid. Any trade status other than TRADE_STATUS_AGAINST_CHECKOUT
        // counts as settled, and the refusal returns early without storing a reply, so a resend is
        // checked again. Otherwise the order is given its current details before it is submitted.
        if (orderInfoData != null) {
            //判断是否已结账
            if (orderInfoData.getTradeId() != 0) {
                if (cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()).getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                    actionFastOrderDish.setOrdered(false).setMessage("当前订单已结账，不能继续点餐了");
                    worker.writeJsonData(
                            BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastOrderDish))
                    );
                    return;
                }
            }

            //给orderInfoData赋值已点的OrderDetailDatas
            orderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
        }
        //点菜
        if (actionFastOrderDish.getOrderDetailDataList() != null && actionFastOrderDish.getOrderDetailDataList().size() > 0) {
            // success is set before submission, so it only reflects that dishes were sent, not
            // what the submit did.
            actionFastOrderDish.setOrdered(true).setMessage("点餐成功");
            //是否打印点菜单，由客户端传来的值或本地配置决定
            boolean isPrintCustomerOrder = true;
            if (!actionFastOrderDish.isPrintTotalOrder()) {
                isPrintCustomerOrder = CateXmlConfig.getUserConfig().getBoolean(
                        "switch_print_customer_order", true);
            }
            boolean isPrintTotalOrder = true;
            if (!actionFastOrderDish.isPrintTotalOrder()) {
                isPrintTotalOrder = CateXmlConfig.getUserConfig().getBoolean(
                        "switch_print_kitchen_order", true);
            }
            String mainIp = actionFastOrderDish.getIp();
            //获取订单信息然后给其赋值
            if (actionFastOrderDish.getOrderInfoData() != null && orderInfoData != null)
                orderInfoData.setCouponCardInfo(actionFastOrderDish.getOrderInfoData().getCouponCardInfo());
            // clientFastOrderSubmit creates or extends the order and returns it. The returned
            // order is placed on a fresh table object that only serves as the reply's carrier, and
            // the user id comes from the connection's account.
            sendTable.setOrderInfoData(CateAppManager.getInstance().getRestaurantWorker().clientFastOrderSubmit(
                    orderInfoData, true, actionFastOrderDish.getOrderDetailDataList(), peopleCount, tableData,
                    cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()), 3, isPrintCustomerOrder,
                    isPrintTotalOrder, mainIp
            ));
        } else {
            actionFastOrderDish.setOrdered(false).setMessage("点餐失败");
        }
        //返回点菜后的OrderDetailDatas
        if (sendTable.getOrderInfoData() != null) {
            // The reply's details are reread from the database for the returned order, so they
            // list both earlier and new dishes.
            actionFastOrderDish.setOrderDetailDataList(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(sendTable.getOrderInfoData().getId()));
        }
        actionFastOrderDish.setTableData(sendTable);
        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2118, JSONObject.toJSONString(actionFastOrderDish));

        worker.writeJsonData(
                BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastOrderDish))
        );
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_TAKEOUT_ORDER_DISH, level = 1)
    public void submitTakeoutOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //判断是否重复请求
        ArrayList<PreventRepeatAction> repeatAction = isRepeatAction(socketData, 2110);
        if (repeatAction.size() != 0) {
            //说明重复请求，则返回上次的请求内容
            StringBuilder jb = new StringBuilder();
            for (PreventRepeatAction preventRepeatAction : repeatAction) {
                jb.append(preventRepeatAction.getJson());
            }
            ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(jb.toString(), ActionTakeoutOrderDish.class);

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionTakeoutOrderDish.class).setData(actionTakeoutOrderDish));
            return;
        }

        ActionTakeoutOrderDish actionTakeoutOrderDish = JSON.parseObject(socketData.getData(), ActionTakeoutOrderDish.class);
        //点菜
        if (actionTakeoutOrderDish.getOrderDetailDataList() != null && actionTakeoutOrderDish.getOrderDetailDataList().size() > 0) {
            actionTakeoutOrderDish.setOrdered(true).setMessage("点餐成功");
            OrderInfoData orderInfoData = actionTakeoutOrderDish.getOrderInfoData();

            StaffAccountData clientStaffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey());
            String mainIp = actionTakeoutOrderDish.getIp();
            actionTakeoutOrderDish.setOrderTrade(CateAppManager.getInstance().getRestaurantWorker().takeoutOrderSubmit(
                    orderInfoData, actionTakeoutOrderDish.getOrderDetailDataList(),
                    clientStaffAccountData, mainIp));

            CateAppManager.getInstance().syncCurrentControl();
        } else {
            actionTakeoutOrderDish.setOrdered(false).setMessage("您没有点任何菜品！");
        }
        //返回结果中不带菜品列表
        actionTakeoutOrderDish.setOrderDetailDataList(null);
        //将请求结果写入表中
        addPreventRepeatAction(socketData, 2110, JSONObject.toJSONString(actionTakeoutOrderDish));

        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionTakeoutOrderDish)));
    }

	/**
	 * 逻辑处理：
	 * 自助点餐提交订单
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_TAKEESLF_ORDER_DISH_PC, level = 1)
	public void submitTakeselfOrder(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		// Self-take ordering, with no resend detection.
		ActionTakeoutOrderDish actionTakeoutOrderDish = JSON
				.parseObject(socketData.getData(),
						ActionTakeoutOrderDish.class);

		if (actionTakeoutOrderDish.getOrderDetailDataList() != null
				&& actionTakeoutOrderDish.getOrderDetailDataList().size() > 0) {
			actionTakeoutOrderDish.setOrdered(true).setMessage("点餐成功");

			//格式化数据
			OrderInfoData orderInfoData = actionTakeoutOrderDish
					.getOrderInfoData();
			// In multi-shift mode the order keeps a nonzero work record id from the client and
			// otherwise gets the current one; in single-shift mode the current id always replaces
			// the client's.
			if (CateSerializableManager.getInstance().isMultiShif()) {
				if (orderInfoData.getWorkRecordId() == 0) {
					orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
				}
			} else {
				orderInfoData.setWorkRecordId(cateSM.getWorkRecordDataId());
			}

			StaffAccountData clientStaffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey());

			// 开始点菜
			CateAppManager.getInstance()
					.getRestaurantWorker()
					.takeselfOrderSubmit(orderInfoData,
							actionTakeoutOrderDish.getOrderDetailDataList(),
							clientStaffAccountData);
			CateAppManager.getInstance().syncCurrentControl();
		} else {
			actionTakeoutOrderDish.setOrdered(false).setMessage(
					"您没有点任何菜品！");
		}
		
		// The reply's details are read back from the database by the client order's id after
		// submission, whether or not dishes were sent.
		actionTakeoutOrderDish.setOrderDetailDataList(cateDB
				.getOrderDetailTable().findDataListByOrderIdCOW(
						actionTakeoutOrderDish.getOrderInfoData().getId()));

		// 回复
		worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
				new BrilezoSocketData().setData(actionTakeoutOrderDish)));
	}

	/**
	 * 现金结账
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_CASH, level = 1)
	public void cash(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
		// Cash checkout, with resend detection under code 2117. The reply is stored under the uuid
		// before it is written, as in the order handlers.
		ArrayList<PreventRepeatAction> actionList = isRepeatAction(socketData, 2117);
		if (actionList.size()!=0){
			StringBuilder jb = new StringBuilder();
			for (PreventRepeatAction action:actionList
					) {
				jb.append(action.getJson());
			}
			ActionCash actionCash = JSON.parseObject(jb.toString(),
					ActionCash.class);
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionCash.class)
					.setData(actionCash));
			return;
		}
		ActionCash actionCash = JSON.parseObject(socketData.getData(),
				ActionCash.class);
		// A request whose table carries no order fails at once with the checkout-failed message.
		if (actionCash.getTableData().getOrderInfoData() != null) {

			// A union record sent with the cash request is saved before the checkout runs, then
			// updated with the trade ids once the checkout succeeds.
			UnionRecordData unionRecordData = actionCash.getUnionRecordData();
			if (unionRecordData != null){
				cateDB.getUnionRecordTable().addData(unionRecordData);
			}

			OrderInfoData orderInfoData = null;

			// The order to settle comes from one of three places. A "takeOut" order is the
			// client's object plus the client's details. In online method 1 it is the live table's
			// order, taking the client's remark only when non-empty and always its server amount.
			// Otherwise it is again the client's object plus details.
			if (actionCash.getTableData().getOrderInfoData().getModuleKey()
					.equals("takeOut")) {

				orderInfoData = actionCash.getTableData().getOrderInfoData();
				orderInfoData.getOrderDetailDatas().addAll(
						actionCash.getOrderDetailDataArrayList());
			} else if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
				if (cateSM.getSubbranchTableDataMap().get(
						actionCash.getTableData().getId()) != null
						&& cateSM.getSubbranchTableDataMap()
						.get(actionCash.getTableData().getId())
						.getOrderInfoData() != null) {
					orderInfoData = cateSM
							.getSubbranchTableDataMap().get(
									actionCash.getTableData().getId())
							.getOrderInfoData();

					String remark = actionCash.getTableData().getOrderInfoData().getRemark();

					if (remark != null && !remark.isEmpty()) {
						orderInfoData.setRemark(remark);
					}

					orderInfoData.setServerAmount(actionCash.getTableData()
							.getOrderInfoData().getServerAmount());
				}
			} else {
				orderInfoData = actionCash.getTableData().getOrderInfoData();
				orderInfoData.getOrderDetailDatas().addAll(
						actionCash.getOrderDetailDataArrayList());
			}

			if (orderInfoData != null) {
				// Locking the order object serializes concurrent cash requests only when they hold
				// the same instance. That is the case for the live table order in online method 1;
				// a client-supplied object is a new instance for each request.
				synchronized (orderInfoData) {
					// With more than one order in the request, each order's details are loaded
					// from the database and all the orders are settled together. Otherwise only
					// the order chosen above is settled.
					ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
					// 合并订单
					if (actionCash.getOrderInfoDatas() != null
							&& actionCash.getOrderInfoDatas().size() > 1) {
						for (OrderInfoData orderInfoDataTemp : actionCash
								.getOrderInfoDatas()) {
							if (orderInfoDataTemp != null) {
								orderInfoDataTemp
										.getOrderDetailDatas()
										.addAll(cateDB
												.getOrderDetailTable()
												.findDataListByOrderId(
														orderInfoDataTemp
																.getId()));
							}
						}

						orderInfoDataArrayList.addAll(actionCash.getOrderInfoDatas());
					} else {
						orderInfoDataArrayList.add(orderInfoData);
					}

					// The checkout record carries the client's amounts unchanged; the staff
					// account is the one named in the request, not the connection's account.
					VoidCheckoutData checkoutData = new VoidCheckoutData();
					checkoutData.setWorkRecordId(actionCash.getWorkRecordId());
					checkoutData.setOrderInfoDatas(orderInfoDataArrayList);
					checkoutData.setCouponType(actionCash.getCouponType());
					checkoutData.setTradeDetailDatas(actionCash
							.getOrderTradeDetailDataArrayList());
					checkoutData.setCurDiscount(actionCash.getCurDiscount());
					checkoutData.setAllAmount(actionCash.getAllAmount());
					checkoutData.setDiscountPrivilege(actionCash
							.getDiscountPrivilege());
					checkoutData
							.setCouponPrivilege(actionCash.getCouponPrivilege());
					checkoutData
							.setMaLingPrivilege(actionCash.getMaLingPrivilege());
					checkoutData.setShouldAmount(actionCash.getShouldAmount());
					checkoutData.setAllPayAmount(actionCash.getAllPayAmount());
					checkoutData.setChangeAmount(actionCash.getChangeAmount());
					checkoutData.setDictReasonData(actionCash.getDictReasonData());
					checkoutData.setRefundAmount(actionCash.getRefundAmount());
					checkoutData.setPayModelData(actionCash.getPayModelData());
					checkoutData.setStaffAccountData(cateDB
							.getStaffAccountTable().findStaffAccountByAccount(
									actionCash.getAccount()));
					checkoutData.setReceipt(actionCash.isReceipt());

					if (actionCash.getPayMember() != null) {
						checkoutData.setPayMember(actionCash.getPayMember());
					}
					checkoutData.setTradeId(actionCash.getTradeId());
					checkoutData.setMemberId(actionCash.getMemberId());

					PaidInfoData curPaidInfo = actionCash.getPaidInfoData();

					// When the client reports an earlier partial payment, that trade is looked up
					// including deleted rows and attached to this checkout.
					if (curPaidInfo != null) {
						OrderTradeData orderTradeData = cateDB
							.getOrderTradeTable().findDataByIdIncludeDelete(
								curPaidInfo.getPaidTradeId());
						checkoutData.setOrderTradeData(orderTradeData);
					}	

					// 挂账结账信息
					if (actionCash.getCreditUrderId() != 0) {
						// Credit settlement needs a known credit user. A client-supplied credit
						// record adds its own amount to the user's credit total; without one, the
						// whole should-amount is added and a new paid credit record of type 1 is
						// built for the checkout.
						CreditUserData data = cateDB.getCreditUserTable()
								.findDataById(actionCash.getCreditUrderId());
						if (data != null) {
							if (actionCash.getCreditRecordData() != null) {
								checkoutData
										.setCreditRecordData(actionCash
												.getCreditRecordData());

								data.plusCreditPayAmount(actionCash
										.getCreditRecordData().getAmount());
								cateDB.getCreditUserTable().update(data);
							} else {
								data.plusCreditPayAmount(checkoutData
										.getShouldAmount());
								cateDB.getCreditUserTable().update(data);

								// 挂账记录
								CreditRecordData creditRecordData = new CreditRecordData();
								creditRecordData.setCreditUserId(data.getId());
								creditRecordData
										.setIsPay(CateTableData.TRUE);
								creditRecordData.setAmount(checkoutData
										.getShouldAmount());
								creditRecordData.setSubbranchId(cateSM
										.getCurSubbranchData().getId());
								creditRecordData.setRecordType(1);
								checkoutData
										.setCreditRecordData(creditRecordData);
							}
						}
					}

					boolean isPrintTotalOrder = true;
					boolean isPrintCheckout = true;
					String ip = actionCash.getIp();

					// The checkout slip is skipped when printing to "local_printer", or when the
					// client did not ask for it and switch_print_checkout_order is off. ip must
					// not be null.
					if (ip.equals("local_printer")) {
						isPrintCheckout = false;
					}

					if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_checkout_order", true)==false) {
						isPrintCheckout = false;
					}

					// Online method 2 with switch_un_check_print off uses fastCheckout, which also
					// takes the customer and kitchen print flags; each is off only if the client
					// did not ask and its switch is off. Every other case uses checkOut with the
					// checkout-print flag alone.
					if (cateSM.getCurSubbranchSettingData()
							.getOnlineMethod() == 2
							&& CateXmlConfig.getUserConfig()
							.getBoolean(
									"switch_un_check_print",
									false) == false) {
						boolean isPrintCustomerOrder = true;

						if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_customer_order", true)==false) {
							isPrintCustomerOrder = false;
						}

						if (!actionCash.isPrintCheckout() && CateXmlConfig.getUserConfig().getBoolean("switch_print_kitchen_order", true)==false) {
							isPrintTotalOrder = false;
						}

						actionCash.setOrderTradeData(CateAppManager
								.getInstance()
								.getRestaurantWorker()
								.fastCheckout(checkoutData, ip, false,
										isPrintCustomerOrder, isPrintTotalOrder,isPrintCheckout));

						actionCash.setOrderInfoData(orderInfoData);
					} else {
						actionCash.setOrderTradeData(CateAppManager
								.getInstance()
								.getRestaurantWorker()
								.checkOut(checkoutData, isPrintCheckout, ip,
										false));
						actionCash.setOrderInfoData(orderInfoData);
					}

				}
			}

			// A null trade returned by the checkout is reported as already settled.
			if (actionCash.getOrderTradeData() == null) {
				actionCash.setSuccess(false).setMessage("当前订单已经结账了");
			} else {
				actionCash.setSuccess(true).setMessage("结账成功！");

				if (unionRecordData != null){
					OrderTradeData orderTradeData = actionCash.getOrderTradeData();
					if (orderTradeData != null) {
						unionRecordData.setTradeNumber(String.valueOf(orderTradeData.getId()));
						ArrayList<OrderTradeDetailData> orderTradeDetailDatas = cateDB.getOrderTradeDetailTable()
								.findDataByTradeId(orderTradeData.getId());
						if (orderTradeDetailDatas != null) {
							// The union record keeps the id of the last trade detail paid with one
							// of the three online pay types tested here; when several match, the
							// later one wins.
							for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
								if (orderTradeDetailData.getPayType().equals("union") || orderTradeDetailData.getPayType().equals("alipay") || orderTradeDetailData.getPayType().equals("wx")) {
									unionRecordData.setTradeDetailNumber(String.valueOf(orderTradeDetailData.getId()));
								}
							}
						}
						cateDB.getUnionRecordTable().update(unionRecordData);
					}
				}
			}
		} else {
			actionCash.setSuccess(false).setMessage("结账失败！");
		}
		// The refresh and the stored reply happen on every path, including failures, so a resend
		// of a failed cash request gets the same failure.
		CateAppManager.getInstance().syncCurrentControl();
		addPreventRepeatAction(socketData, 2117, JSONObject.toJSONString(actionCash));

		// 回复
		worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
				new BrilezoSocketData().setData(actionCash)));
	}

	/**
	 * 挂账结账
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_CREDIT, level = 1)
	public void credit(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {
	}

	/**
	 * 座位改菜（上下线客户端 优惠）
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_COUPON, level = 1)
	public void operateCoupon(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		// Applies a coupon to dishes. Online method 1 works on the live table through
		// orderOperate. Any other method rereads the order, refuses it when its trade is settled
		// other than against-checkout, and calls fastOrderOperate with the operator's real name.
		// The weight, price and discount handlers below follow this shape with their own operation
		// code.
		StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			// An empty detail list is reported as a failure and nothing is changed.
			if (actionOperateDish.getOrderDetailDataList().size() > 0) {

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2103, data, false);

				actionOperateDish.setSuccess(true).setMessage("优惠操作成功！");
			} else {
				actionOperateDish.setSuccess(false).setMessage("优惠操作失败！");
			}

			actionOperateDish.setTableData(tableData);

			// Order and detail lists are emptied before the reply, leaving the live table as the
			// carrier of the updated data.
			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			// A trade id of 0 means unpaid; any trade status other than
			// TRADE_STATUS_AGAINST_CHECKOUT counts as settled.
			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
				fastOperateOrder.setSuccess(false).setMessage("订单已经被结账！");
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2103,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true).setMessage("优惠操作成功！");
				} else {
					fastOperateOrder.setSuccess(false).setMessage("优惠操作失败！");
				}
			}

			// The reply carries the order as it was reread at the start of the request, not as it
			// stands after the operation.
			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

	/**
	 * 座位改菜（称重）
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_WEIGHT, level = 1)
	public void operateWeight(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		// Same shape as operateCoupon for weighed dishes. The staff account is looked up only when
		// there is something to change.
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			if (actionOperateDish.getOrderDetailDataList().size() > 0) {

				StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2161, data, false);

				actionOperateDish.setSuccess(true).setMessage("称重商品修改成功！");
			} else {
				actionOperateDish.setSuccess(false).setMessage("称重商品修改失败！");
			}

			actionOperateDish.setTableData(tableData);

			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
				fastOperateOrder.setSuccess(false).setMessage("订单已经被结账！");
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2161,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true).setMessage("称重商品修改成功！");
				} else {
					fastOperateOrder.setSuccess(false).setMessage("称重商品修改失败！");
				}
			}

			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

	/**
	 * 修改商品价格
	 * 
	 * @param worker
	 * @param socketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_PRODUCT_PRICE, level = 1)
	public void operateProductPrice(BrilezoServerWorker worker,
			BrilezoSocketData<String> socketData) {

		// Same shape again, for price changes. Only success is set on this path, with no message.
		if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
			ActionOperateOrder actionOperateDish = JSON.parseObject(
					socketData.getData(), ActionOperateOrder.class);

			SubbranchTableData tableData = cateSM.getSubbranchTableDataMap()
					.get(actionOperateDish.getTableData().getId());

			if (actionOperateDish.getOrderDetailDataList().size() > 0) {

				StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.orderOperate(tableData, actionOperateDish,
								2165, data, false);

				actionOperateDish.setSuccess(true);
			} else {
				actionOperateDish.setSuccess(false);

			}

			actionOperateDish.setTableData(tableData);

			actionOperateDish.setOrderInfoDataList(null);
			actionOperateDish.setOrderDetailDataList(null);

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(actionOperateDish)));
		} else {
			ActionFastOperateOrder fastOperateOrder = JSON.parseObject(
					socketData.getData(), ActionFastOperateOrder.class);

			OrderInfoData orderInfoData = cateDB.getOrderInfoTable()
					.findDataById(fastOperateOrder.getOrderInfoData().getId());

			if (orderInfoData.getTradeId() != 0
					&& cateDB.getOrderTradeTable()
							.findDataById(orderInfoData.getTradeId())
							.getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
				fastOperateOrder.setSuccess(false);
			} else {
				if (fastOperateOrder.getOrderDetailDataList().size() > 0) {

					StaffAccountData data = cateDB.getStaffAccountTable().findDataByAccount(worker.getUniqueKey());

					CateAppManager
							.getInstance()
							.getRestaurantWorker()
							.fastOrderOperate(
									fastOperateOrder.getOrderInfoData(),
									fastOperateOrder, 2165,data==null?"":data.getRealName(),
									false);

					fastOperateOrder.setSuccess(true);
				} else {
					fastOperateOrder.setSuccess(false);

				}
			}

			fastOperateOrder.setOrderDetailDataList(null);
			fastOperateOrder.setOrderInfoData(orderInfoData);

			CateAppManager.getInstance().syncCurrentControl();

			// 回复
			worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,
					new BrilezoSocketData().setData(fastOperateOrder)));
		}

	}

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_DISCOUNT, level = 1)
    public void operateDiscount(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Same shape for discounts. In the fast branch an unknown account is passed to
        // fastOrderOperate as an empty real name.
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                    ActionOperateOrder.class);
            // 1.获取桌台数据
            SubbranchTableData subbranchTableData =
                    cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
            if (action.getOrderDetailDataList().size() > 0) {
                StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
                // 2.1 对对应的菜品数据执行金额操作
                CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                        subbranchTableData,
                        action,
                        2104,
                        staffAccountData,
                        false);
                // 2.2 设置执行结果
                action.setSuccess(true).setMessage("折扣操作成功！");
            } else {
                // 2.2 设置执行结果
                action.setSuccess(false).setMessage("折扣操作失败！");
            }
            // 2.3 将部分数据清空
            action.setTableData(subbranchTableData);
            action.setOrderInfoDataList(null);
            action.setOrderDetailDataList(null);

            // 3.将执行反馈传递回来
            client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                    receiveData,
                    new BrilezoSocketData<ActionOperateOrder>().setData(action)));

        } else {
            ActionFastOperateOrder action = JSON.parseObject(receiveData.getData(),
                    ActionFastOperateOrder.class);
            // 获取最新的订单信息
            OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(
                    action.getOrderInfoData().getId());
            if (orderInfoData.getTradeId() != 0 &&
                    cateDB.getOrderTradeTable().findDataById(
                            orderInfoData.getTradeId()).getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
                action.setSuccess(false).setMessage("订单已经被结账！");
            } else {
                if (action.getOrderDetailDataList().size() > 0) {
                    StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
                    CateAppManager.getInstance().getRestaurantWorker().fastOrderOperate(
                            action.getOrderInfoData(),
                            action,
                            2104,
                            staffAccountData == null ? "" : staffAccountData.getRealName(),
                            false);
                    action.setSuccess(true).setMessage("折扣操作成功！");
                } else {
                    action.setSuccess(false).setMessage("折扣操作失败！");
                }
            }
            action.setOrderDetailDataList(null);
            action.setOrderInfoData(orderInfoData);

            CateAppManager.getInstance().syncCurrentControl();
            client.writeJsonData(BrilezoSocketData.<ActionFastOperateOrder>getNewInstance(receiveData, new BrilezoSocketData<ActionFastOperateOrder>()
                    .setData(action)));

        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_GIVE, level = 1)
    public void operateGive(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Gives dishes away on a live table, with no online-method branch. The gift counts of all
        // requested details are summed and checked against the operator's limit before anything
        // changes.
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        if (action.getOrderDetailDataList().size() > 0) {
            // 2.1 对对应的菜品数据执行赠送操作
            StaffAccountData curStaffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
            int opeCount = 0;
            // For two details with giveCount 2 and 3, opeCount is 5, and isOverMaxGiftCount
            // decides with that total, the operator and the table's order.
            for(OrderDetailData detial : action.getOrderDetailDataList()) {
                opeCount += detial.getGiveCount();
            }
            if(CateAppManager.getInstance().getRestaurantWorker().isOverMaxGiftCount(opeCount, curStaffAccountData, subbranchTableData.getOrderInfoData(), null)){
                // The refusal message quotes the operator's maxGiftCount, so curStaffAccountData
                // must be non-null when this line runs.
                action.setSuccess(false).setMessage(String.format("赠送失败！当前订单赠送总数超过您的最大赠送数量:%s",curStaffAccountData.getMaxGiftCount()));
            } else {
                CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                        subbranchTableData,
                        action,
                        2105,
                        curStaffAccountData,
                        false);

                action.setSuccess(true).setMessage("赠送操作成功！");
            }
        } else {
            // 2.2 设置执行结果
            action.setSuccess(false).setMessage("赠送操作失败！");
        }
        // 2.3 将部分数据清空
        action.setTableData(subbranchTableData);
        action.setOrderInfoDataList(null);
        action.setOrderDetailDataList(null);

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_EAT_OPERATOR_RETURN, level = 1)
    public synchronized void operateReturn(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Returns dishes from a table. The method is synchronized on this reader, so return
        // requests from all connections run one at a time.
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());

        // A settled table is refused first. Otherwise the details must be non-empty and accepted
        // by operateReturn before orderOperate records the change with the client's refund flag.
        if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(
                subbranchTableData)) {
            // 2.1.1 特殊情况：如果桌台已经结账，则直接返回
            action.setSuccess(false).setMessage("退菜操作失败,当前餐台已经被结账了！");
        } else if (action.getOrderDetailDataList().size() > 0 &&
                CateAppManager.getInstance().getRestaurantWorker().operateReturn(action.getOrderDetailDataList())) {
            // 2.1 对对应的菜品数据执行退菜操作
            StaffAccountData staffAccountData = cateDB.getStaffAccountTable().
                    findDataByAccount(client.getUniqueKey());
            CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                    subbranchTableData,
                    action,
                    2123,
                    staffAccountData,
                    action.isRefund());
            // 2.2 设置执行结果
            action.setSuccess(true).setMessage("退菜操作成功！");
        } else {
            // 2.2 设置执行结果
            action.setSuccess(false).setMessage("退菜操作失败！");
        }
        // 2.3 将部分数据清空
        action.setTableData(subbranchTableData);
        action.setOrderInfoDataList(null);
        action.setOrderDetailDataList(null);

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_FAST_OPERATOR_RETURN, level = 1)
    public synchronized void fastOperateReturn(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Fast-food version of dish return, also synchronized. The settled rule is the same as in
        // operateCoupon.
        ActionFastOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionFastOperateOrder.class);
        //1 先获取最新的订单信息
        OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(
                action.getOrderInfoData().getId());
        if (orderInfoData.getTradeId() != 0 &&
                cateDB.getOrderTradeTable().findDataById(
                        orderInfoData.getTradeId()).getTradeStatus() != ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT) {
            action.setSuccess(false).setMessage("订单已经被结账！");
        } else if (action.getOrderDetailDataList().size() > 0 &&
                CateAppManager.getInstance().getRestaurantWorker().operateReturn(action.getOrderDetailDataList())) {
            StaffAccountData staffAccountData = cateDB.getStaffAccountTable().
                    findDataByAccount(client.getUniqueKey());
            CateAppManager.getInstance().getRestaurantWorker().fastOrderOperate(
                    action.getOrderInfoData(),
                    action,
                    2123,
                    staffAccountData == null ? "" : staffAccountData.getRealName(),
                    action.isRefund());
            action.setSuccess(true).setMessage("退菜操作成功！");
        } else {
            action.setSuccess(false).setMessage("退菜操作失败！");
        }
        // Unlike the table version, the reply carries the order's current real details, reread
        // after the operation.
        action.setOrderDetailDataList(cateDB.getOrderDetailTable().
                getRealOrderDetailByOrderId(orderInfoData.getId()));
        action.setOrderInfoData(orderInfoData);
        client.writeJsonData(BrilezoSocketData.<ActionFastOperateOrder>getNewInstance(receiveData, new BrilezoSocketData<ActionFastOperateOrder>()
                .setData(action)));

    }

    // 外卖订单重新打印
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_TAKEOUT_ORDER_PRINT, level = 1)
    public void takeoutPrintOrder(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Reprints one takeout order to the client's printer; no reply is written.
        ActionOrderOperate action = JSON.parseObject(receiveData.getData(),
                ActionOrderOperate.class);
        ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<OrderInfoData>();
        orderInfoDataArrayList.add(action.getOrderInfoData());
        CateAppManager.getInstance().getCatePrinterManager().printOrderAgain(orderInfoDataArrayList, action.getIp());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_HAND_UP, level = 1)
    public void operateHandUp(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Same shape as the other table operations; only the operation code passed to orderOperate
        // and the messages differ.
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        if (action.getOrderDetailDataList().size() > 0) {
            StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
            // 2.1 对对应的菜品数据执行叫起操作
            CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                    subbranchTableData,
                    action,
                    2106,
                    staffAccountData,
                    false);

            // 2.2 设置执行结果
            action.setSuccess(true).setMessage("叫起操作成功！");
        } else {
            // 2.2 设置执行结果
            action.setSuccess(false).setMessage("叫起操作失败！");
        }
        // 2.3 将部分数据清空
        action.setTableData(subbranchTableData);
        action.setOrderInfoDataList(null);
        action.setOrderDetailDataList(null);

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_COOK_STATUS, level = 1)
    public void operateCookStatus(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Same shape as operateHandUp, for the cooking status of dishes.
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        if (action.getOrderDetailDataList().size() > 0) {
            StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
            // 2.1 对对应的菜品数据执行制作状态操作
            CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                    subbranchTableData,
                    action,
                    2181,
                    staffAccountData,
                    false);

            // 2.2 设置执行结果
            action.setSuccess(true).setMessage("状态更新成功！");
        } else {
            // 2.2 设置执行结果
            action.setSuccess(false).setMessage("状态更新失败！");
        }
        // 2.3 将部分数据清空
        action.setTableData(subbranchTableData);
        action.setOrderInfoDataList(null);
        action.setOrderDetailDataList(null);

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MANAGE_PRODUCT_CIRCULATION, level = 1)
    public void manageProductCirculation(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        // Changes the circulation flag on the cached product objects from cateSM, so memory and
        // database end up with the same value.
        ActionManageProduct actionManageProduct  = JSONObject.parseObject(receiveData.getData(),ActionManageProduct.class);

        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();

        if(actionManageProduct.getProductDataArrayList().size() > 0){
            for(ProductData dto : actionManageProduct.getProductDataArrayList()){
                ProductData productData = productDataHashMap.get(dto.getId());
                // Ids missing from the product cache are skipped without failing the request.
                if(productData != null) {
                    productData.setIsCirculation(actionManageProduct.getIsCirculation());
                    // 持久化到数据库中
                    cateDB.getProductTable().update(productData);
                }
            }

            actionManageProduct.setSuccess(true);
            actionManageProduct.setMessage("操作成功！");
        } else {
            actionManageProduct.setSuccess(false);
            actionManageProduct.setMessage("操作失败！");
        }

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionManageProduct>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionManageProduct>().setData(actionManageProduct)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_PLAY_PRODUCT_VIDEO, level = 1)
    public void palyProductVideo(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        // Forwards the request unchanged to the running connection whose unique key equals the
        // requested TV IP, stopping at the first match. Nothing is sent back to the requester.
        ActionPlayProductVideo action = JSONObject.parseObject(
                receiveData.getData(),
                ActionPlayProductVideo.class
        );
        // 查找TV对应的客户端
        for(BrilezoServerWorker worker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            if (worker.isRunning()) {
                if(action.getTvIp().equals(worker.getUniqueKey())) {
                    worker.writeJsonData(BrilezoSocketData.<ActionPlayProductVideo>getNewInstance(
                            receiveData,
                            new BrilezoSocketData<ActionPlayProductVideo>().setData(action)));
                    break;
                }
            }
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_SWITCH, level = 1)
    public void actionSwitch(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        // Stores three display switches sent from a client and saves the config, then announces
        // the change through syncSwitch. The other switches read by getFastModel are left as they
        // are.
        ActionGetFastModel action = JSONObject.parseObject(
                receiveData.getData(),
                ActionGetFastModel.class
        );

        CateXmlConfig.getUserConfig()
                .setValue("switch_is_can_open_table", action.isCanOpenTable())
                .setValue("switch_is_big_category", action.isBigCategory())
                .setValue("switch_is_big_map", action.isBigMap())
                .saveConfig();

        // 同步开关设置
        CateAppManager.getInstance().getRestaurantWorker().syncSwitch("保存成功");
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPREATE_ORDER_LOCK_TIME, level = 1)
    public void actionOpreateOrderLockTime(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        // Removes the lock on one order, keyed by its id as a long, then pushes the lock state out
        // through syncOrderLock.
        ActionOrderLockTime action = JSONObject.parseObject(
                receiveData.getData(),
                ActionOrderLockTime.class
        );
        //解除该订单的锁定
        cateSM.getOrderLockTime().remove(Long.valueOf(action.getOrderId()));
        //同步锁
        CateAppManager.getInstance().getRestaurantWorker().syncOrderLock(null);
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_HAND_MARKING, level = 1)
    public void operateHandMarking(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        if (action.getOrderDetailDataList().size() > 0) {
            StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
            // 2.1 对对应的菜品数据执行起菜操作
            CateAppManager.getInstance().getRestaurantWorker().orderOperate(
                    subbranchTableData,
                    action,
                    2107,
                    staffAccountData,
                    false);

            // 2.2 设置执行结果
            action.setSuccess(true).setMessage("起菜操作成功！");
        } else {
            // 2.2 设置执行结果
            action.setSuccess(false).setMessage("起菜操作失败！");
        }
        // 2.3 将部分数据清空
        action.setTableData(subbranchTableData);
        action.setOrderInfoDataList(null);
        action.setOrderDetailDataList(null);

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_PRINT_ORDER, level = 1)
    public void operatePrintOrder(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        // Prints the live table's order: the order goes into the request's order list and its
        // details into the added-detail list.
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        // 2.1 对对应的订单数据执行打印操作
        action.getOrderInfoDataList().add(subbranchTableData.getOrderInfoData());
        action.getAddOrderDetailDataList().addAll(subbranchTableData.getOrderInfoData().getOrderDetailDatas());
        // Nothing is printed for "local_printer". Otherwise the operator falls back to cateSM's
        // current staff when the connection's account is unknown. The reply says printing
        // succeeded in both cases.
        if (!action.getIp().equals("local_printer")) {
            StaffAccountData staffAccountData =
                    cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());

            if (staffAccountData == null) {
                staffAccountData = cateSM.getCurStaffAccountData();
            }
            CateAppManager.getInstance().getCatePrinterManager().printTotalOrderWithoutCache(
                    action.getOrderInfoDataList(),
                    action.getIp(),
                    staffAccountData.getRealName());
        }

        // 2.2 设置执行结果
        action.setTableData(subbranchTableData);
        action.setMessage("打印成功");

        // 3.将执行反馈传递回来
        client.writeJsonData(BrilezoSocketData.<ActionOperateOrder>getNewInstance(
                receiveData,
                new BrilezoSocketData<ActionOperateOrder>().setData(action)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_FAST_PRINT_ORDER, level = 1)
    public void fastPrintOrder(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Two modes. Without the cache flag, every listed order with a trade has its checkout slip
        // reprinted unless the target is "local_printer", and an order without a trade shows a
        // toast on the server screen instead.
        ActionPrintOrder actionPrintOrder = JSON.parseObject(_socketData.getData(), ActionPrintOrder.class);
        if (!actionPrintOrder.isNeedPritCache()) {
            for (OrderInfoData currOrderInfoData : actionPrintOrder.getOrderInfoDataList()) {
                if (currOrderInfoData != null) {
                    if (currOrderInfoData.getTradeId() != 0) {
                        // 打印结账单
                        if (!actionPrintOrder.getIp().equals("local_printer")) {
                            CateAppManager.getInstance().getCatePrinterManager().printCheckoutAgain(String.valueOf(currOrderInfoData.getTradeId()), actionPrintOrder.getIp());
                        }
                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_order_not_check_out"), 1);
                    }
                }
            }
            actionPrintOrder.setMessage("打印成功");
        } else {
            //先找打印缓存
            PrinterCacheData printerCacheData = cateDB.getPrinterCacheTable().findDataByTypeNameKey("checkout", String.valueOf(actionPrintOrder.getOrderInfoDataList().get(0).getTradeId()));
            if (printerCacheData != null) {
                printerCacheData.setIp(actionPrintOrder.getIp());
                actionPrintOrder.setPrinterCacheData(printerCacheData);
                // The cache row holds a file path. The file's content is read into the reply as
                // XML, and a missing row or file gives the cache-deleted message.
                File file = new File(printerCacheData.getContent());
                if (file.exists()) {
                    actionPrintOrder.setPrintCacheXML(getXmlString(printerCacheData.getContent()));
                } else {
                    actionPrintOrder.setMessage("打印缓存已删除，无法重打");
                }
            } else {
                actionPrintOrder.setMessage("打印缓存已删除，无法重打");
            }
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionPrintOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPERATOR_REMIND, level = 1)
    public void operateRemind(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // The notices are printed first; success is then set by whether the notice list was
        // non-empty.
        ActionRemind actionRemind = JSON.parseObject(_socketData.getData(), ActionRemind.class);
        CateAppManager.getInstance().getCatePrinterManager().printNotify(actionRemind.getNotifyDataArrayList(), actionRemind.getOrderInfoData());
        if (actionRemind.getNotifyDataArrayList().size() > 0) {
            actionRemind.setSuccess(true);
            actionRemind.setMessage("知会成功");
        } else {
            actionRemind.setSuccess(false);
            actionRemind.setMessage("知会失败");
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionRemind)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER_INFO, level = 1)
    public void getOrderInfo(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Attaches the live table's current order to the table object the client sent and echoes
        // the request.
        ActionOrderDish actionOrderDish = JSON.parseObject(_socketData.getData(), ActionOrderDish.class);
        SubbranchTableData subbranchTableData = cateSM.getSubbranchTableDataMap().get(actionOrderDish.getTableData().getId());
        actionOrderDish.getTableData().setOrderInfoData(subbranchTableData.getOrderInfoData());
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionOrderDish)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CHANGE_PASSWORD, level = 1)
    public void changePassword(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Changes a staff password.
        ActionChangePassword actionChangePassword = JSONObject.parseObject(_socketData.getData(), ActionChangePassword.class);
        StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionChangePassword.getUsername());
        if (staffAccountData != null) {
            // The original password must equal the stored one exactly before the new one is saved;
            // an unknown account gets the plain failure message.
            if (staffAccountData.getPwd().equals(actionChangePassword.getOriginalPassword())) {
                actionChangePassword.setSuccess(true);
                staffAccountData.setPwd(actionChangePassword.getNewPassword());
                cateDB.getStaffAccountTable().update(staffAccountData);
                actionChangePassword.setMessage("密码修改成功！");
            } else {
                actionChangePassword.setSuccess(false);
                actionChangePassword.setMessage("修改失败！原始密码错误！");
            }
        } else {
            actionChangePassword.setSuccess(false);
            actionChangePassword.setMessage("修改失败！");
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionChangePassword)));

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MANAGE_COUPON, level = 1)
    public void manageCoupon(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Maps each requested product id to the cached product object and passes them all to
        // manageProductCoupon with the new coupon value.
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();

        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        if (actionManageProduct.getProductDataArrayList().size() > 0) {
            for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
                productDataArrayList.add(productDataHashMap.get(productData.getId()));
            }
            CateAppManager.getInstance().getRestaurantWorker().manageProductCoupon(productDataArrayList, actionManageProduct.getCoupon());
            actionManageProduct.setSuccess(true);
            actionManageProduct.setMessage("优惠修改成功！");
        } else {
            actionManageProduct.setSuccess(false);
            actionManageProduct.setMessage("优惠修改失败！");
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionManageProduct)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MANAGE_DISCOUNT, level = 1)
    public void manageDiscount(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();

        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
            productDataArrayList.add(productDataHashMap.get(productData.getId()));
        }
        // The message returned by manageProductDiscount is kept on the request object.
        actionManageProduct.setMessage(CateAppManager.getInstance().getRestaurantWorker().manageProductDiscount(productDataArrayList, actionManageProduct.getDiscount()));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MANAGE_STATUS, level = 1)
    public void manageStatus(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // null entries in the request are skipped; the rest are mapped to cached products and
        // given the new status.
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();
        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        if (actionManageProduct.getProductDataArrayList().size() > 0) {
            for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
                if (productData != null)
                    productDataArrayList.add(productDataHashMap.get(productData.getId()));
            }
            CateAppManager.getInstance().getRestaurantWorker().manageProductStatus(productDataArrayList, actionManageProduct.getStatus());
            actionManageProduct.setSuccess(true);
            actionManageProduct.setMessage("状态修改成功！");
        } else {
            actionManageProduct.setSuccess(false);
            actionManageProduct.setMessage("状态修改失败！");
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MANAGE_RESET_PRODUCT, level = 1)
    public void manageResetProduct(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();
        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        if (actionManageProduct.getProductDataArrayList().size() > 0) {
            for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
                // Both null entries and ids unknown to the product cache are skipped before
                // resetProduct runs.
                if (productData != null && productDataHashMap.get(productData.getId()) != null)
                    productDataArrayList.add(productDataHashMap.get(productData.getId()));
            }
            CateAppManager.getInstance().getRestaurantWorker().resetProduct(productDataArrayList);
            actionManageProduct.setSuccess(true);
            actionManageProduct.setMessage("商品重置成功！");
        } else {
            actionManageProduct.setSuccess(false);
            actionManageProduct.setMessage("商品重置失败！");
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_TABLE_OPERATION, level = 1)
    public void tableOperate(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // One entry point for four table operations chosen by getAction: 1 moves the current table
        // to the first listed table, 2 combines it with every listed table known to the live map,
        // 3 splits the listed tables, and 4 shares the current table for shareCount guests. Any
        // other action replies with the request unchanged.
        ActionTableOperation actionTableOperation = JSONObject.parseObject(_socketData.getData(), ActionTableOperation.class);

        //操作完成是否打印  true为  ip; false为  local_printer
        boolean isPrint = true;
        // Printing is turned off only when the target is "local_printer".
        if (actionTableOperation.getIp().equals("local_printer")) {
            isPrint = false;
        }
        SubbranchTableData curTable;
        ArrayList<SubbranchTableData> list = new ArrayList<>();
        switch (actionTableOperation.getAction()) {
            case 1:
                // 转台
                curTable = cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
                SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(actionTableOperation.getSubbranchTableList().get(0).getId());

                // turnTable returns null on failure and a non-null value on success.
                if (CateAppManager.getInstance().getRestaurantWorker().turnTable(curTable, tableData, isPrint, actionTableOperation.getIp()) == null) {
                    actionTableOperation.setSuccess(false);
                    actionTableOperation.setMessage("转台失败");
                } else {
                    actionTableOperation.setSuccess(true);
                    actionTableOperation.setMessage("转台成功！");
                }
                break;
            case 2:
                // 并台
                curTable = cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
                for (SubbranchTableData tmpTableData : actionTableOperation.getSubbranchTableList()) {
                    if (tmpTableData != null && cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()) != null) {
                        list.add(cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()));
                    }
                }
                // Listed tables that are null or not in the live map are left out of the combine
                // list.
                if (CateAppManager.getInstance().getRestaurantWorker().combineTable(curTable, list)) {
                    actionTableOperation.setSuccess(true);
                    actionTableOperation.setMessage("并台成功！");
                } else {
                    actionTableOperation.setSuccess(false);
                    actionTableOperation.setMessage("并台失败");
                }
                break;
            case 3:
                // 拆台
                for (SubbranchTableData tmpTableData : actionTableOperation.getSubbranchTableList()) {
                    list.add(cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()));
                }
                // Unlike combining, every listed id is looked up in the live map and added to the
                // split list.
                if (CateAppManager.getInstance().getRestaurantWorker().splitTable(list)) {
                    actionTableOperation.setSuccess(true);
                    actionTableOperation.setMessage("拆台成功！");
                } else {
                    actionTableOperation.setSuccess(false);
                    actionTableOperation.setMessage("拆台失败！");
                }
                break;
            case 4:
                curTable = cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
                // Sharing a settled table is refused. The user id for the share comes from the
                // connection's account.
                if (CateAppManager.getInstance().getRestaurantWorker().isTableHasCheckouted(curTable)) {
                    actionTableOperation.setSuccess(false);
                    actionTableOperation.setMessage("搭台失败，当前餐桌已经结账了!");
                } else {
                    // 搭台
                    long userId = cateDB.getStaffAccountTable().findUserId(serverWorker.getUniqueKey());
                    if (CateAppManager.getInstance().getRestaurantWorker().shareTable(curTable, actionTableOperation.getShareCount(), userId, actionTableOperation.getWorkRecordId())) {
                        actionTableOperation.setSuccess(true);
                        actionTableOperation.setMessage("搭台成功");
                    } else {
                        actionTableOperation.setSuccess(false);
                        actionTableOperation.setMessage("搭台失败");
                    }
                }
                break;
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionTableOperation)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_VALIDATE_PERMISSION, level = 1)
    public void validatePermission(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // All three conditions must hold: the account exists locally, its permission list contains
        // the requested authority, and the password matches.
        ActionValidatePermission validatePermission = JSONObject.parseObject(_socketData.getData(), ActionValidatePermission.class);
        // 先在本地找员工
        StaffAccountData validateStaffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(validatePermission.getUsername());
        // 本地有账号
        if (validateStaffAccountData != null
                && validateStaffAccountData.getPermissionList().contains(validatePermission.getAuthority())
                && validateStaffAccountData.getPwd().equals(validatePermission.getPassword())) {
            validatePermission.setSuccess(true);
            validatePermission.setMessage("权限验证成功");
        } else {
            validatePermission.setSuccess(false);
            validatePermission.setMessage("权限验证失败");
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(validatePermission)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MAKE_NOTICE_READ, level = 1)
    public void makeNoticeRead(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Marks a notice as read. No reply is written.
        ActionNoticeMakeRead actionNoticeMakeRead = JSONObject.parseObject(_socketData.getData(), ActionNoticeMakeRead.class);
        AppNoticeData noticeData = cateDB.getAppNoticeTable().findDataById(actionNoticeMakeRead.getNoticeData().getId());
        // Only the first reader is recorded: a notice already read keeps its reader and is not
        // updated again.
        if (noticeData.getIsRead() == CateTableData.FALSE) {
            noticeData.setIsRead(CateTableData.TRUE);
            noticeData.setUserId(actionNoticeMakeRead.getNoticeData().getUserId());
            noticeData.setUserName(actionNoticeMakeRead.getNoticeData().getUserName());
            cateDB.getAppNoticeTable().update(noticeData);
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CLEAR_SHARE_TABLE, level = 1)
    public void clearShareTable(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Clears a table used as a shared table; no reply is written.
        ActionClearTable actionClearShareTable = JSON.parseObject(_socketData.getData(), ActionClearTable.class);
        SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(actionClearShareTable.getTableData().getId());

        // A status-2 table has its order marked deleted and saved first. The table is then cleared
        // whatever its status.
        if (tableData != null && tableData.getStatus() == 2) {
            // 先把当前订单删除了
            tableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);
            cateDB.getOrderInfoTable().update(tableData.getOrderInfoData());
        }

        // 清餐桌
        CateAppManager.getInstance().getRestaurantWorker().clearTable(tableData, false, false);
        CateAppManager.getInstance().syncCurrentControl();
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_START_QUEUE, level = 1)
    public void startQueue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Creates a queue ticket printed on the main printer named in the user config.
        ActionStartQueue actionStartQueue = JSON.parseObject(_socketData.getData(), ActionStartQueue.class);
        actionStartQueue.setQueueOrderData(CateAppManager.getInstance().getRestaurantWorker().startQueue(actionStartQueue.getCurTableType(), actionStartQueue.getPhone(), actionStartQueue.getCount(), actionStartQueue.isPrint(), 2, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "")));
        // The waiting count is taken from the new ticket's create time and code prefix, so it
        // counts tickets ahead of this one.
        actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_PRINT_QUEUE, level = 1)
    public void printQueue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Only recounts the tickets waiting ahead of the ticket the client sent; nothing is
        // printed here.
        ActionStartQueue actionStartQueue = JSON.parseObject(_socketData.getData(), ActionStartQueue.class);
        actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUEUE, level = 1)
    public void queue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        // Acts on a stored ticket.
        ActionQueue actionQueue = JSON.parseObject(_socketData.getData(), ActionQueue.class);
        QueueOrderData queueOrderData = cateDB.getQueueOrderTable().findDataById(actionQueue.getQueueOrderData().getId());
        // 1 calls the number by pushing the ticket to clients, 2 seats it (status 2) with a new
        // update time, and 3 marks it passed (status 4). Other actions fail.
        switch (actionQueue.getAction()) {
            case 1:
                actionQueue.setMessage("叫号成功").setSuccess(true);
                // 叫号
                CateAppManager.getInstance().getRestaurantWorker().syncQueueOrderData2Client(queueOrderData);
                break;
            case 2:
                queueOrderData.setStatus(2);
                queueOrderData.setUpdateTime();
                cateDB.getQueueOrderTable().update(queueOrderData);
                CateAppManager.getInstance().syncCurrentControl();
                actionQueue.setMessage("就餐成功").setSuccess(true);
                break;
            case 3:
                // 过号
                queueOrderData.setStatus(4);
                cateDB.getQueueOrderTable().update(queueOrderData);
                CateAppManager.getInstance().syncCurrentControl();
                actionQueue.setMessage("过号成功").setSuccess(true);
                break;
            default:
                actionQueue.setMessage("操作失败").setSuccess(false);
                break;
        }
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionQueue)));
    }

    /**
     * shiftProduct:移菜到目标桌台
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_SHIFT_PRODUCT, level = 1)
    public void shiftProduct(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //1.deserialize the data
        ActionShiftProduct actionShiftProduct = JSON.parseObject(socketData.getData(), ActionShiftProduct.class);
        // Moves dishes to another table.
        SubbranchTableData curSubbranchTable = cateSM.getSubbranchTableDataMap().get(actionShiftProduct.getCurTable().getId());
        CopyOnWriteArrayList<OrderDetailData> selectedTableList = new CopyOnWriteArrayList<>();
        // Each requested detail is matched by id against the live order of the current table, so
        // the server's own detail objects are moved rather than the client's copies. Ids that are
        // not found are skipped.
        for (OrderDetailData targetOrderDetail : actionShiftProduct.getOrderDetailDataArrayList()) {
            for (OrderDetailData curOrderDetail : curSubbranchTable.getOrderInfoData().getOrderDetailDatas()) {
                if (curOrderDetail.getId() == targetOrderDetail.getId()) {
                    selectedTableList.add(curOrderDetail);
                    break;
                }
            }
        }
        boolean isPrint=!actionShiftProduct.getIp().equals("local_printer");//本地打印和远程打印
        // The operator's real name is looked up from the connection's account, which must exist.
        actionShiftProduct.setSuccess(CateAppManager.getInstance().getRestaurantWorker()
                .shiftProduct(curSubbranchTable, actionShiftProduct.getTargetTable(), selectedTableList
                        , cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()).getRealName()
                        , isPrint,actionShiftProduct.getIp(),actionShiftProduct.getUserId()
                ));
        //2.serialize the data and write to the client
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionShiftProduct)));
    }

    /**
     * 转台(移单)
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_FAST_CHANGE_TABLE, level = 1)
    public void changeTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Moves a fast order to another table by rewriting only its table id and name.
        ActionChangeTable actionChangeTable = JSON.parseObject(socketData.getData(), ActionChangeTable.class);
        //操作数据库数据
        OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(actionChangeTable.getOrderInfoData().getId());
        orderInfoData.setTableId(actionChangeTable.getTableData().getId());
        orderInfoData.setTableName(actionChangeTable.getTableData().getTableName());
        cateDB.getOrderInfoTable().update(orderInfoData);
        CateAppManager.getInstance().syncCurrentControl();

        //同步到前台
        actionChangeTable.setMessage("转台成功");
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionChangeTable)));
    }

    /**
     * 复结
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_RECHECK, level = 1)
    public void recheck(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Loads a trade and its payment details for re-settlement and always reports success.
        ActionReCheck actionReCheck = JSON.parseObject(socketData.getData(), ActionReCheck.class);
        actionReCheck.setOrderTradeData(cateDB.getOrderTradeTable().findDataById(actionReCheck.getTradeId()));
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = cateDB.getOrderTradeDetailTable().findDataByTradeId(actionReCheck.getTradeId());
        actionReCheck.setOrderTradeDetailDataArrayList(orderTradeDetailDataArrayList);
        actionReCheck.setSuccess(true);
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionReCheck)));
    }

    /**
     * 获取当前出餐权限
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_KITCHEN_PRESENTER, level = 1)
    public void kitchenPresenter(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Sends the staff member currently allowed to present dishes.
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(cateSM.getKitchenPresenter())));
    }

    /**
     * 设置出餐权限后马上发给所有客户端
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_SET_KITCHEN_PRESENTER, level = 1)
    public void setKitchenPresenter(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Stores the new presenter.
        StaffAccountData staffAccountData = JSON.parseObject(socketData.getData(), StaffAccountData.class);
        cateSM.setKitchenPresenter(staffAccountData);
        // Pushes it to every client of the "cate" server, the sender included, with
        // ACTION_CHANGE_KITCHEN_PRESENTER; there is no direct reply.
        for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            socketWorker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_CHANGE_KITCHEN_PRESENTER).setData(cateSM.getKitchenPresenter()));
        }
    }

    /**
     * 厨房超时
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_KITCHEN_TIME_OUT, level = 1)
    public void kitchenTimeOut(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Saves three timeout tips when the body parses, then always rereads them from config, so
        // a request without a body acts as a query.
        KitchenTimeOutData kitchenTimeOutData = JSON.parseObject(socketData.getData(), KitchenTimeOutData.class);
        if (kitchenTimeOutData != null) {
            CateXmlConfig.getUserConfig().setValue("timeOut1", String.valueOf(kitchenTimeOutData.getTimeOutTip1()));
            CateXmlConfig.getUserConfig().setValue("timeOut2", String.valueOf(kitchenTimeOutData.getTimeOutTip2()));
            CateXmlConfig.getUserConfig().setValue("timeOut3", String.valueOf(kitchenTimeOutData.getTimeOutTip3()));
            CateXmlConfig.getUserConfig().saveConfig();
        }
        KitchenTimeOutData kitchenTimeOutData_=new KitchenTimeOutData();
        // Missing entries fall back to 10, 20 and 30. Long.valueOf needs each stored value to be a
        // decimal integer.
        kitchenTimeOutData_.setTimeOutTip1(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut1", "10")));
        kitchenTimeOutData_.setTimeOutTip2(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut2", "20")));
        kitchenTimeOutData_.setTimeOutTip3(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut3", "30")) );

        //把设置发给所有的厨房电视
        for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            // The values go only to connections whose unique key is "kitchen_tv".
            if (socketWorker.getUniqueKey().equals("kitchen_tv")) {
                socketWorker.writeJsonData(new BrilezoSocketData().setData(kitchenTimeOutData_));
            }
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_ORDER, level = 1)
    public void updateOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        String message = "";
        // Sets an order's end time and people count.
        ActionOrderEndTime actionOrderEndTime = JSON.parseObject(socketData.getData(), ActionOrderEndTime.class);
        if (actionOrderEndTime != null) {
            OrderInfoData orderInfoData_ = cateDB.getOrderInfoTable().findDataById(actionOrderEndTime.getOrderInfoData().getId());
            // The client's end time has no seconds, so ":00" is appended before Timestamp.valueOf,
            // which needs the yyyy-mm-dd hh:mm:ss form. A time of 18:30 becomes 18:30:00.
            orderInfoData_.setEndTime(Timestamp.valueOf(String.format("%s%s", actionOrderEndTime.getEndTime(), ":00")));
            orderInfoData_.setPeopleCount(actionOrderEndTime.getPeopleCount());
            cateDB.getOrderInfoTable().update(orderInfoData_);
            message = "更新成功！";
        } else {
            actionOrderEndTime = new ActionOrderEndTime();
            message = "更新失败！";
        }
        actionOrderEndTime.setMessage(message);
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOrderEndTime)));
    }

    /**
     * 更新外卖订单状态
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_TAKEOUT_ORDER_STATUS, level = 1)
    public void updateTakeoutOrderStatus(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Applies takeout order actions by action code: 1 confirm, 2 refuse, 4 cancel, 5 payment
        // received, 6 refund agreed, 7 delivery finished.
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(), ActionOrderOperate.class);

        if (actionOrderOperate.getOrderInfoData() == null) {
            actionOrderOperate.setSuccess(false);
            actionOrderOperate.setMessage("订单操作失败！");
        } else {
            // The order is reread and given its current details before the action runs; success is
            // set for every code, unknown ones too.
            OrderInfoData currOrderInfoData = cateDB.getOrderInfoTable().findDataById(actionOrderOperate.getOrderInfoData().getId());
            currOrderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(currOrderInfoData.getId()));
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
            /**
             * 接单，拒单，取消等操作
             * */
            switch (actionOrderOperate.getActionCode()) {
                case 1://确认订单
                    // For codes 1, 2 and 4, an order whose trade's pay-type list contains the pay
                    // type tested here goes to its own confirm or cancel call instead of the
                    // general one.
                    if (orderTradeData!=null&&orderTradeData.getPayTypeList().contains("elemepay")){
                        CateAppManager.getInstance().getRestaurantWorker().confirmElemeOrder(currOrderInfoData);
                    }else {
                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(currOrderInfoData,orderTradeData,
                                cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()), actionOrderOperate.getWorkRecordId());
                        ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();
                        orderInfoDataList.add(currOrderInfoData);
                        CateAppManager.getInstance().getCatePrinterManager().printTakeOutOrder(currOrderInfoData,orderTradeData,actionOrderOperate.getIp());
                    }
                    break;
                case 2://拒绝订单
                    if (orderTradeData!=null&& orderTradeData.getPayTypeList().contains("elemepay")){
                        CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
                    }else {
                        CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()));
                    }
                    break;
                case 4://取消订单
                    if (orderTradeData!=null&&orderTradeData.getPayTypeList().contains("elemepay")){
                        CateAppManager.getInstance().getRestaurantWorker().cancelElemeOrder(currOrderInfoData);
                    }else {
                        CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()));
                    }
                    break;
                case 5: //款项收付
                    // In multi-shift mode a nonzero work record id from the client moves both the
                    // order and the trade to that shift.
                    if (cateSM.isMultiShif() && (actionOrderOperate.getWorkRecordId() != 0)) {
                        currOrderInfoData.setWorkRecordId(actionOrderOperate.getWorkRecordId());
                        orderTradeData.setWorkRecordId(actionOrderOperate.getWorkRecordId());
                    }
                    orderTradeData.setTradeStatus(1);
                    orderTradeData.setPayStatus(3);
                    cateDB.getOrderTradeTable().update(orderTradeData);
                    currOrderInfoData.setDeliverStatus(4);
                    currOrderInfoData.setOrderStatus(1);
                    cateDB.getOrderInfoTable().update(currOrderInfoData);

                    break;
                case 6://同意退款
                    orderTradeData.setAfterSaleStatus(2);
                    cateDB.getOrderTradeTable().update(orderTradeData);
                    break;
                case 7://配送单结束
                    currOrderInfoData.setDeliverStatus(6);
                    cateDB.getOrderInfoTable().update(currOrderInfoData);
                    break;
                default:
                    break;
            }
            actionOrderOperate.setSuccess(true);
            actionOrderOperate.setMessage("订单操作成功！");
            // 在用户操作的时候同步整个客户端数据
            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * 更新快餐订单状态
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_FAST_ORDER_STATUS, level = 1)
    public void updateFastOrderStatus(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        String message = "订单操作成功！";
        // Applies fast-food order actions. Accept, refuse and pick-up only act when both the
        // stored deliver status and the status the client last saw equal the expected value, so a
        // stale client is told the order was already handled. The reply still has success true,
        // with that message.
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(), ActionOrderOperate.class);

        if (actionOrderOperate.getOrderInfoData() == null) {
            actionOrderOperate.setSuccess(false);
            actionOrderOperate.setMessage("订单操作失败！");
        } else {
            OrderInfoData currOrderInfoData = cateDB.getOrderInfoTable().findDataById(actionOrderOperate.getOrderInfoData().getId());
            currOrderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(currOrderInfoData.getId()));
            OrderTradeData selectedTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
            /**
             * 接单，取餐，拒单，取消等操作
             * */
            switch (actionOrderOperate.getActionCode()) {
                case 1://接单(先判断订单的配送状态和是否最新)
                    // If another device already changed the stored deliver status, this request
                    // finds it no longer 1 and only gets the "already accepted" message.
                    if (currOrderInfoData.getDeliverStatus() == 1 && actionOrderOperate.getOrderInfoData().getDeliverStatus() == 1) {
                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(currOrderInfoData,selectedTradeData, cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()), actionOrderOperate.getWorkRecordId());
                        // Printing runs only for orders already linked to a trade.
                        if (currOrderInfoData.getTradeId() != 0) {
                            //打印订单
                            CopyOnWriteArrayList<OrderDetailData> printOrderDetailDataArrayList = new CopyOnWriteArrayList<>(currOrderInfoData.getOrderDetailDatas());
                            ArrayList<OrderInfoData> orderdataList = new ArrayList<OrderInfoData>();
                            orderdataList.add(currOrderInfoData);
                            boolean isPrintTotal = true;
                            // For "local_printer" the order is printed without the total flag and
                            // the checkout slip is skipped.
                            if (actionOrderOperate.getIp().equals("local_printer")) {//本地打印时不打印结账单
                                isPrintTotal = false;
                            }
                            CateAppManager.getInstance().getCatePrinterManager().printOrder(currOrderInfoData, printOrderDetailDataArrayList, isPrintTotal,actionOrderOperate.getIp());
                            if (isPrintTotal)
                                CateAppManager.getInstance().getCatePrinterManager().printCheckout(selectedTradeData, orderdataList, null,actionOrderOperate.getIp());

                        }
                    } else {
                        message = "该订单已经被接单了";
                    }
                    break;
                case 2://拒单,只能处理已下单的
                    if (currOrderInfoData.getDeliverStatus() == 1 && actionOrderOperate.getOrderInfoData().getDeliverStatus() == 1) {
                        ArrayList<OrderDetailData> realOrderDetailByOrderId = cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(currOrderInfoData.getId());
                        currOrderInfoData.getOrderDetailDatas().addAll(realOrderDetailByOrderId);
                        CateAppManager.getInstance().getRestaurantWorker().refuseOrder(currOrderInfoData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()));
                    } else {
                        message = "该订单已经被拒绝了";
                    }
                    break;
                case 3://取餐
                    if (currOrderInfoData.getDeliverStatus() == 2 && actionOrderOperate.getOrderInfoData().getDeliverStatus() == 2) {
                        currOrderInfoData.setDeliverStatus(4);
                        cateDB.getOrderInfoTable().update(currOrderInfoData);
                    } else {
                        message = "该订单已经取餐了";
                    }
                    break;
                case 4://取消订单
                    // Cancel has no status check. The order's real details are added before
                    // cancelOrder runs.
                    ArrayList<OrderDetailData> realOrderDetailByOrderId = cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(currOrderInfoData.getId());
                    currOrderInfoData.getOrderDetailDatas().addAll(realOrderDetailByOrderId);
                    CateAppManager.getInstance().getRestaurantWorker().cancelOrder(currOrderInfoData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()));
                    break;
                default:
                    break;
            }
            actionOrderOperate.setSuccess(true);
            actionOrderOperate.setMessage(message);
            // 在用户操作的时候同步整个客户端数据
            CateAppManager.getInstance().syncCurrentControl();
        }
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOrderOperate)));
    }

    /**
     * 划菜
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MARK_DISH, level = 1)
    public void markDish(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // Saves the detail rows the client sent as they are; no reply is written.
        ActionMarkDish actionMarkDish = JSONObject.parseObject(socketData.getData(), ActionMarkDish.class);
        ArrayList<OrderDetailData> orderDetailDataArrayList = actionMarkDish.getOrderDetailDatas();
        cateDB.getOrderDetailTable().updateDataList(orderDetailDataArrayList);
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_FAST_MARK_DISH, level = 1)
    public void fastMarkDish(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // The result message from fastMarkDish is sent back on the request object.
        ActionMarkDish actionFastMarkDish = JSONObject.parseObject(socketData.getData(), ActionMarkDish.class);
        actionFastMarkDish.setMessage(CateAppManager.getInstance().getRestaurantWorker().fastMarkDish(actionFastMarkDish.getOrderDetailData(), actionFastMarkDish.getMarkAction()));
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastMarkDish)));
    }

    /**
     * 客户端上班
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CLIENT_START_DUTY, level = 1)
    public void clientStartDuty(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionStartDuty actionStartDuty = JSONObject.parseObject(socketData.getData(), ActionStartDuty.class);
        SubbranchCashboxData myCashBoxData = cateDB.getSubbranchCashboxTable().findDataById(actionStartDuty.getSubbranchCashboxData().getId());
        // A cashbox whose userId is 0 is free and is given to the connection's account through
        // clientStartDuty; a cashbox already in use is refused.
        if (myCashBoxData.getUserId() == 0) {
            actionStartDuty.setWorkRecordData(CateAppManager.getInstance().getRestaurantWorker().clientStartDuty(myCashBoxData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()), actionStartDuty));
            actionStartDuty.setSuccess(true);
        } else {
            actionStartDuty.setSuccess(false);
            actionStartDuty.setMessage("当前钱箱已经被使用");
        }
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionStartDuty)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_OPEN_CASH_BOX, level = 1)
    public void openCashbox(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // 启用多钱箱时打开该员工绑定的钱箱
        SubbranchCashboxData cashboxData = new SubbranchCashboxData();
        // Without multiple cashboxes, or for an unknown account, the default empty cashbox object
        // is kept. With multiple cashboxes the box bound to the account is chosen.
        if (cateDB.getSubbranchSettingTable().getFirstData().getIsCashboxes() == CateTableData.TRUE) {
            if (cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()) != null) {
                cashboxData = cateDB.getSubbranchCashboxTable().findCashboxByUserId(cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()).getId());

            }
        }

        // Whichever cashbox was chosen, its device IP goes to openCashBox; no reply is written.
        CateAppManager.getInstance().getCatePrinterManager().openCashBox(cashboxData.getDeviceIp());
    }

    /*
    微信支付
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CLIENT_ONLINE_PAY, level = 1)
    public void wxPay(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // Starts an online payment from a client.
        ActionWxPay actionWxPay = JSON.parseObject(socketData
                .getData(), ActionWxPay.class);

        // Without the upstream connection the request fails at once with a network message.
        if (CateAppManager.getInstance().isServerConnect())
        {
            // A request with a credit record pays off credit; one with an unsettled order checks
            // out food; anything else fails. Both paths register the checkout in the online-pay
            // map under the trade id before submitting, because the payment result arrives later
            // and is matched by that id.
            if(actionWxPay != null && actionWxPay.getCreditRecordData() != null)
            {
                OrderTradeData orderTradeData = actionWxPay.getOrderTradeData();

                // In multi-shift mode a 0 work record id from the client means the current one; in
                // single-shift mode the current one always wins.
                if(CateSerializableManager.getInstance().isMultiShif())
                    orderTradeData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());
                else
                    orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());

                // The trade is added first so it gets an id, which is then written into the credit
                // record.
                this.cateDB.getOrderTradeTable().addData(orderTradeData);

                actionWxPay.getCreditRecordData().setTradeId(orderTradeData.getId());
                this.cateDB.getCreditRecordTable().update(actionWxPay.getCreditRecordData());

                VoidCheckoutData checkoutData = new VoidCheckoutData();
                checkoutData.setWorkRecordId(actionWxPay.getWorkRecordId());
                checkoutData.setTradeId(actionWxPay.getTradeId());
                checkoutData.setIp(actionWxPay.getIp());
                checkoutData.setCreditRecordData(actionWxPay.getCreditRecordData());
                checkoutData.setOrderTradeData(orderTradeData);
                checkoutData.setCouponType(1);
                checkoutData.setTradeDetailDatas(actionWxPay.getTradeDetailList());
                checkoutData.setStaffAccountData(cateDB.getStaffAccountTable().findStaffAccountByAccount(actionWxPay.getAccount()));
                checkoutData.setWxPhonePayUserName(actionWxPay.getAccount());
                checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setPayType(actionWxPay.getPayType());

                // The map entry is the live checkout.
                cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

                // The CheckoutData row added with justAdd keeps a stored copy that
                // confirmPaySucceed can rebuild from when the map entry is gone.
                CheckoutData checkoutDataTemp = new CheckoutData();
                checkoutDataTemp.setItSelf(checkoutData);
                CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutDataTemp);

                String code = actionWxPay.getCode();

                // member_wallet payments are forwarded to the upstream "cate" client as action
                // 6006 with the trade id. Other pay types go through clientOnlinePaySubmit with
                // the credit record id and module key "credit".
                if(actionWxPay.getPayType().equals("member_wallet")){

                    MemberPayData memberPayData = new MemberPayData();
                    memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
                    memberPayData.getActionMemberPay().setMemberId(actionWxPay.getMemberId());
                    memberPayData.getActionMemberPay().setUserAccount(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setUsername(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setPayAmount(actionWxPay.getShouldAmount());
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));
                }
                else{
                    CateAppManager.getInstance().getRestaurantWorker().clientOnlinePaySubmit(checkoutData, code, actionWxPay.getPayType(),
                            actionWxPay.getCreditRecordData().getId(), "credit");
                }
            }
            else if(actionWxPay != null && actionWxPay.getOrderInfoData() != null && !CateAppManager.getInstance().getRestaurantWorker()
                .isOrderHasCheckouted(actionWxPay.getOrderInfoData()))
            {
                OrderTradeData orderTradeData = null;

                // An earlier partial payment's trade is reused, including deleted rows.
                PaidInfoData paidInfoData = actionWxPay.getPaidInfoData();
                if(paidInfoData != null)
                    orderTradeData = this.cateDB.getOrderTradeTable().findDataByIdIncludeDelete(paidInfoData.getPaidTradeId());

                // Otherwise a new trade is created already marked deleted, only to obtain an id
                // that keys the checkout.
                if(orderTradeData == null)
                {//重开对象
                    orderTradeData = new OrderTradeData();

                    if(cateSM.isMultiShif())
                        orderTradeData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());

                    orderTradeData.setIsDelete(CateTableData.TRUE);
                    this.cateDB.getOrderTradeTable().addData(orderTradeData);
                }

                // One trade detail is built for the whole should-amount in the requested pay type.
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType(actionWxPay.getPayType());
                orderTradeDetailData.setAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                orderTradeDetailDatas.add(orderTradeDetailData);

                VoidCheckoutData checkoutData = new VoidCheckoutData();

                OrderInfoData orderInfoData = null;
                ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
                // In online method 1 the orders come from the live tables by table id, all of them
                // when more than one order is listed. Otherwise the client's order with its
                // details is used.
                if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
                {
                    orderInfoData = cateSM.getSubbranchTableDataMap().get(actionWxPay.getOrderInfoData().getTableId()).getOrderInfoData();

                    if(actionWxPay.getOrderInfoDatas() != null && actionWxPay.getOrderInfoDatas().size() > 1)
                    {
                        for(OrderInfoData o : actionWxPay.getOrderInfoDatas())
                        {
                            if(o != null)
                                tempOrderInfoDatas.add(cateSM.getSubbranchTableDataMap().get(o.getTableId()).getOrderInfoData());
                        }
                    }
                    else
                        tempOrderInfoDatas.add(orderInfoData);
                }
                else
                {
                    orderInfoData = actionWxPay.getOrderInfoData();
                    orderInfoData.getOrderDetailDatas().addAll(actionWxPay.getOrderDetailDataArrayList());
                    tempOrderInfoDatas.add(orderInfoData);
                }

                // As in the credit path, in multi-shift mode a 0 work record id means the current
                // one; outside multi-shift mode the checkout's work record id is left unset.
                if (cateSM.isMultiShif())
                    checkoutData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());

                checkoutData.setIp(actionWxPay.getIp());
                checkoutData.setOrderTradeData(orderTradeData);
                checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
                checkoutData.setCouponType(1);
                checkoutData.setCurDiscount(actionWxPay.getCurDiscount());
                checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
                checkoutData.setAllAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getAllAmount()));
                checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getDiscountPrivilege()));
                checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getCouponPrivilege()));
                checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getMaLingPrivilege()));
                checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setAllPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getChangeAmount()));
                checkoutData.setStaffAccountData(cateDB.getStaffAccountTable().findStaffAccountByAccount(actionWxPay.getAccount()));
                checkoutData.setPaidAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getPaidAmount()));
                checkoutData.setWxPhonePayUserName(actionWxPay.getAccount());

                if(actionWxPay.getMemberInfoData() != null)
                {
                    checkoutData.setPayMember(actionWxPay.getMemberInfoData());
                    orderTradeData.setMemberId(actionWxPay.getMemberInfoData().getId());
                }

                checkoutData.setPayType(actionWxPay.getPayType());
                checkoutData.setReceipt(actionWxPay.isReceipt());
                checkoutData.setHybridPay(actionWxPay.isHybridPay());
                checkoutData.setMemberId(actionWxPay.getMemberId());
                checkoutData.setTradeId(actionWxPay.getTradeId());
                // Registered under the trade id just obtained, the key that confirmPaySucceed,
                // wxPayTimeout and getUnionPayResult use.
                cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

                CheckoutData checkoutDataTemp = new CheckoutData();
                checkoutDataTemp.setItSelf(checkoutData);
                CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutDataTemp);

                String code = actionWxPay.getCode();

                if(actionWxPay.getPayType().equals("member_wallet")){
                    MemberPayData memberPayData = new MemberPayData();
                    memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
                    memberPayData.getActionMemberPay().setMemberId(actionWxPay.getMemberId());
                    memberPayData.getActionMemberPay().setUserAccount(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setUsername(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setPayAmount(actionWxPay.getShouldAmount());
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));
                }
                else {
                    // The first order's id and module key "eatIn" go with the submission.
                    CateAppManager.getInstance().getRestaurantWorker().clientOnlinePaySubmit(checkoutData, code, actionWxPay.getPayType(),
                            checkoutData.getOrderInfoDatas().get(0).getId(), "eatIn");
                }

            }
            else
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("结账失败");
                actionWxPay_.setSuccess(false);
                worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionWxPay_)));
            }
        }
        else
        {
            ActionWxPay actionWxPay_ = new ActionWxPay();
            actionWxPay_.setMessage("网络不稳定，请稍后再试");
            actionWxPay_.setSuccess(false);
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionWxPay_)));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_PAY_RECORDS, level = 1)
    public void queryPayRecords(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // Forwards the request as action 15 to the upstream client. Without one, an error with
        // code "1" is sent back on this connection under the same action.
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if(clientWorker == null)
        {
            BaseActionData baseActionData = new BaseActionData();
            baseActionData.setErrCode("1");
            baseActionData.setErrMsg("网络异常！");
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_QUERY_PAY_RECORDS).setData(baseActionData));
        }
        else
        {
            clientWorker.writeJsonData(new BrilezoSocketData().setAction(15).setData(JSON.parseObject(socketData.getData())));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_REFRESH_PAY_RECORD, level = 1)
    public void freshPayRecords(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // Same as queryPayRecords, forwarded as action 14.
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if(clientWorker == null)
        {
            BaseActionData baseActionData = new BaseActionData();
            baseActionData.setErrCode("1");
            baseActionData.setErrMsg("网络异常！");
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_REFRESH_PAY_RECORD).setData(baseActionData));
        }
        else
        {
            clientWorker.writeJsonData(new BrilezoSocketData().setAction(14).setData(JSON.parseObject(socketData.getData())));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_RECORD_PAY_SUCCEED, level = 1)
    public void confirmPaySucceed(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // Confirms by hand that a scanned payment went through.
        JSONObject object = JSON.parseObject(socketData.getData());

        String tradeId = object.get("tradeId").toString();
        String username = object.get("username").toString();
        // tradeId and username must be present in the JSON; ip may be absent.
        String ip = object.get("ip") == null ? null : object.get("ip").toString();

        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(Long.valueOf(tradeId));
        CheckoutData checkoutdata = this.cateDB.getCheckoutTable().findDataByTradeIdIncludeDelete(tradeId);

        // If the paid order is already settled, the confirmation is refused and nothing else
        // happens.
        if(checkoutdata != null)
        {
            OrderInfoData checkOrder = this.cateDB.getOrderInfoTable().findDataById(checkoutdata.getOrderId());

            if(checkOrder != null && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(checkOrder))
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("当前订单已经结账了");
                actionWxPay_.setSuccess(false);
                worker.writeJsonDataSafe(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay_));
                return;
            }

        }

        // When the in-memory checkout is gone, it is rebuilt from the stored CheckoutData. Without
        // either, the confirmation fails with the data-lost message.
        if(wxVoidCheckoutData == null)
        {
            if(checkoutdata == null)
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("结账数据已经丢失！");
                actionWxPay_.setSuccess(false);
                worker.writeJsonDataSafe(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay_));
                return;
            }

            wxVoidCheckoutData = new VoidCheckoutData();
            wxVoidCheckoutData.initData(checkoutdata);

            // The rebuilt checkout gets one trade detail for the whole paid amount in the stored
            // pay type.
            ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(wxVoidCheckoutData.getPayType());
            orderTradeDetailData.setAmount(checkoutdata.getAllPayAmount());
            tradeDetailList.add(orderTradeDetailData);
            wxVoidCheckoutData.setTradeDetailDatas(tradeDetailList);
        }

        // A checkout without a trade cannot be completed and is refused the same way.
        if(wxVoidCheckoutData.getOrderTradeData() == null)
        {
            ActionWxPay actionWxPay_ = new ActionWxPay();
            actionWxPay_.setMessage("结账数据已经丢失！");
            actionWxPay_.setSuccess(false);
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(SocketAction4Android.ACTION_CLIENT_ONLINE_PAY).setData(actionWxPay_));
            return;
        }

        // The total is printed unless ip is "local_printer"; a missing ip counts as printing.
        boolean isPrintTotal = true;
        if(ip != null && ip.equals("local_printer"))
        {
            isPrintTotal = false;
        }

        CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(
                wxVoidCheckoutData,
                null,
                username,
                isPrintTotal
        );
        // 扫码付款后记录日志
        LogConfirmPayRecordData confirmPayRecordData = new LogConfirmPayRecordData();
        // A log row records who confirmed which payment and when.
        confirmPayRecordData.setConfirmTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        confirmPayRecordData.setTradeId(Long.valueOf(tradeId));
        // The order id is the credit record id for credit payments and the first order's id
        // otherwise. username must match a staff account.
        if(wxVoidCheckoutData.getCreditRecordData() != null) {
            confirmPayRecordData.setOrderId(wxVoidCheckoutData.getCreditRecordData().getId());
        }
        else {
            confirmPayRecordData.setOrderId(wxVoidCheckoutData.getOrderInfoDatas().get(0).getId());
        }
        confirmPayRecordData.setPayAmount(wxVoidCheckoutData.getShouldAmount());
        confirmPayRecordData.setPayType(wxVoidCheckoutData.getPayType());
        StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(username);
        confirmPayRecordData.setUserId(staffAccountData.getId());
        confirmPayRecordData.setUsername(staffAccountData.getRealName());

        cateDB.getLogConfirmPayRecordTable().addData(confirmPayRecordData);
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_TRADE_DETAIL, level = 1)
    public void queryTradeDetail(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // Lists payment details for a user. A request without a body gets no reply.
        ActionQueryTradeDetail actionQueryTradeDetail = JSON.parseObject(socketData.getData(), ActionQueryTradeDetail.class);
        if(actionQueryTradeDetail != null)
        {
            String startTime = actionQueryTradeDetail.getStartTime();
            String endTime = actionQueryTradeDetail.getEndTime();

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = null;
            // With no current work record an empty list is sent.
            if(this.cateSM.getWorkRecordData() == null)
            {
                actionQueryTradeDetail.setOrderTradeDetailDatas(new ArrayList<OrderTradeDetailData>());
            }
            else
            {
                // With both times empty the range runs from the work record's start to now.
                // Otherwise the client's range is used as given.
                if (startTime.isEmpty() && endTime.isEmpty())
                {
                    startTime = BrilezoUtilsDateTime.date2String(this.cateSM.getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss");

                    orderTradeDetailDatas = this.cateDB.getOrderTradeDetailTable().
                            findDatasByUserId(actionQueryTradeDetail.getUserId(), startTime, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                }
                else
                {
                    orderTradeDetailDatas = this.cateDB.getOrderTradeDetailTable().
                            findDatasByUserId(actionQueryTradeDetail.getUserId(), startTime, endTime);
                }

                actionQueryTradeDetail.setOrderTradeDetailDatas(orderTradeDetailDatas);
            }

            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionQueryTradeDetail.class).setData(actionQueryTradeDetail));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_HANDLE_UNION_RECORD_REFUND, level = 1)
    public void handleUnionRecordRefund(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        // A union record with a voucher is saved.
        UnionRecordData unionRecordData = JSON.parseObject(socketData.getData(), UnionRecordData.class);
        if(unionRecordData != null)
        {
            //更新
            if(!unionRecordData.getVoucher().isEmpty())
            {

                this.cateDB.getUnionRecordTable().update(unionRecordData);

                // When the record also has an old voucher, it is a refund of an earlier trade.
                // Older refunds of that trade are updated by updateOldRefundDataType, and a refund
                // row of type 2 is added with the record's amount and pay type under module
                // "eatIn".
                if(!unionRecordData.getOldVoucher().isEmpty())
                {
                    OrderRefundData refundData = new OrderRefundData();

                    if (CateSerializableManager.getInstance().isMultiShif())
                    {
                        if (refundData.getWorkRecordId() == 0)
                            refundData.setWorkRecordId(cateSM.getWorkRecordDataId());
                    }
                    else
                        refundData.setWorkRecordId(cateSM.getWorkRecordDataId());
                    
                    // The trade number must parse as a long.
                    long tradeId = Long.valueOf(unionRecordData.getTradeNumber());
                    CateAppManager.getInstance().getRestaurantWorker().updateOldRefundDataType(tradeId);
                    refundData.setType(2);
                    refundData.setTradeId(tradeId);
                    refundData.setRefundFee(unionRecordData.getAmount());
                    refundData.setUserId(this.cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()));
                    refundData.setPayType(unionRecordData.getPayType());
                    refundData.setModuleKey("eatIn");
                    this.cateDB.getOrderRefundTable().addData(refundData);
                }
            }
        }
        else
        {
            this.cateDB.getUnionRecordTable().addData(unionRecordData);
        }
    }

    /**
     * ACTION : 2169
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ORDER, level = 1)
    public void getOrder(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Finds one order by id and reports whether it exists.
        ActionGetOrderDetail actionGetOrderDetail = JSON.parseObject(socketData.getData(), ActionGetOrderDetail.class);
        OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(actionGetOrderDetail.getOrderId());
        if (orderInfoData != null) {
            actionGetOrderDetail.setOrderInfoData(orderInfoData);
            actionGetOrderDetail.setSuccess(true);
        } else {
            actionGetOrderDetail.setSuccess(false);
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetOrderDetail)));
    }

    /**
     * ACTION : 2172
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_PRINT_PRODUCT_LABEL, level = 1)
    public void printProductLabel(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Prints labels for the listed products with the production date, shelf life and count
        // from the request. A missing list fails.
        ActionManageProduct actionManageProduct = JSON.parseObject(socketData.getData(), ActionManageProduct.class);
        if (actionManageProduct.getProductDataArrayList() != null) {
            CateAppManager.getInstance().getCatePrinterManager().printProductLabel(actionManageProduct.getProductDataArrayList(), actionManageProduct.getProductionDate(), actionManageProduct.getShelfLife(), actionManageProduct.getCount());
            actionManageProduct.setMessage("打印成功");
            actionManageProduct.setSuccess(true);
        } else {
            actionManageProduct.setMessage("打印失败");
            actionManageProduct.setSuccess(false);
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionManageProduct)));
    }

    /**
     * ACTION : 2173
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_DATABESE, level = 1)
    public void updateDatabase(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Writes the order and detail rows sent by the client as given, each list only when it is
        // non-empty, and echoes the request.
        ActionUpdateDatabase actionUpdateDatabase = JSON.parseObject(socketData.getData(), ActionUpdateDatabase.class);
        if (actionUpdateDatabase.getOrderInfoDatas() != null && actionUpdateDatabase.getOrderInfoDatas().size() > 0) {
            cateDB.getOrderInfoTable().update(actionUpdateDatabase.getOrderInfoDatas());
        }
        if (actionUpdateDatabase.getOrderDetailDatas() != null && actionUpdateDatabase.getOrderDetailDatas().size() > 0) {
            cateDB.getOrderDetailTable().update(actionUpdateDatabase.getOrderDetailDatas());
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionUpdateDatabase)));
    }

    /**
     * ACTION : 2174
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_TABLE_STATUS, level = 1)
    public void queryTableStatus(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Maps every table of the requested floor to 2 when it has an order waiting since the
        // current work record was created, and to 1 otherwise.
        ActionQueryTableStatus actionQueryTableStatus = JSON.parseObject(socketData.getData(), ActionQueryTableStatus.class);
        if (actionQueryTableStatus != null) {
            long floorId = actionQueryTableStatus.getFloorId();
            HashMap<Long, Integer> tableStatus = new HashMap<>();
            ArrayList<SubbranchTableData> tableDatas = cateSM.getTableDatas(floorId);
            if (tableDatas != null && tableDatas.size() > 0) {
                // With no work record, or no tables on the floor, the map stays empty. A request
                // without a body is echoed back as null data.
                if (cateSM.getWorkRecordData() != null) {
                    String createTime = BrilezoUtilsDateTime.date2String(cateSM.getWorkRecordData().getCreateTime());
                    for (SubbranchTableData data : tableDatas) {

                        boolean isTableExist = cateDB.getOrderInfoTable().existWaitToDeal(data, createTime);
                        // 2: 桌台有待处理订单，1: 桌台空闲
                        Integer result;
                        if (isTableExist) {
                            result = 2;
                        } else {
                            result = 1;
                        }
                        tableStatus.put(data.getId(), result);
                    }
                }
            }
            actionQueryTableStatus.setTableStatus(tableStatus);
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionQueryTableStatus.class).setData(actionQueryTableStatus));
        } else {
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionQueryTableStatus.class).setData(actionQueryTableStatus));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MEMBER_QUERY_BARCODE, level = 1)
    public void memberQueryBarcode(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // An empty barcode is echoed back at once.
        ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(socketData.getData(), ActionGetMemberByBarcode.class);
        if (actionGetMemberByBarcode == null || actionGetMemberByBarcode.getBarcode().isEmpty()) {
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionGetMemberByBarcode.class).setData(actionGetMemberByBarcode));
            return;
        }
        // Otherwise the lookup is forwarded upstream as action 6016, and the answer comes back
        // from there.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6016).setData(actionGetMemberByBarcode));
    }

    /**
     * ACTION : 2157
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_WX_PAY_TIME_OUT, level = 1)
    public void wxPayTimeout(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Handles the final result of a payment that timed out on the client. No reply is written.
        ActionWxPayTimeOut actionWxPayTimeOut = JSON.parseObject(socketData.getData(), ActionWxPayTimeOut.class);
        OnlinePayResultData wxPayResultData = new OnlinePayResultData();
        wxPayResultData.setUsername(actionWxPayTimeOut.getUsername());
        wxPayResultData.setTradeId(actionWxPayTimeOut.getTradeId());
        wxPayResultData.setErrMsg(actionWxPayTimeOut.getMessage());
        // The checkout is found in the online-pay map by trade id.
        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(wxPayResultData.getTradeId());
        // Success runs the scan-pay success path, printing the total unless ip is "local_printer";
        // failure runs the online failure path.
        if (actionWxPayTimeOut.isSuccess()) {
            wxPayResultData.setErrCode(0);
            boolean isPrintTotal = !actionWxPayTimeOut.getIp().equals("local_printer");
            CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(wxVoidCheckoutData, wxPayResultData, "", isPrintTotal);
        } else {
            wxPayResultData.setErrCode(-1);
            CateAppManager.getInstance().getRestaurantWorker().onlineScanCodePayFail(wxVoidCheckoutData);
        }
    }

    /**
     * ACTION : 2151
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_ORDER, level = 1)
    public void queryOrder(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Runs the advanced order query and fills realGet for paid orders; an unparsable request
        // gets an empty failed reply.
        ActionQueryOrder actionQueryOrder = JSON.parseObject(socketData.getData(), ActionQueryOrder.class);
        if (actionQueryOrder != null) {
            ArrayList<OrderInfoData> dataListByTimePeriod = cateDB.getOrderInfoTable().advancedQueryOrderList(actionQueryOrder);

            actionQueryOrder.setSuccess(true);
            actionQueryOrder.setOrderInfoDatas(dataListByTimePeriod);
            for (OrderInfoData orderInfoData_ : actionQueryOrder.getOrderInfoDatas()) {
                if (orderInfoData_.getTradeId() != 0) {
                    orderInfoData_.setRealGet(cateDB.getOrderTradeTable().getIncomeAmountById(orderInfoData_.getTradeId()));
                }
            }
        } else {
            actionQueryOrder = new ActionQueryOrder();
            actionQueryOrder.setSuccess(false);
            actionQueryOrder.setOrderInfoDatas(new ArrayList<OrderInfoData>());
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionQueryOrder)));
    }

    /**
     * ACTION : 2152
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_ORDER_TRADE, level = 1)
    public void queryOrderTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Runs the advanced trade query; an unparsable request gets an empty failed reply.
        ActionQueryOrderTrade actionQueryOrderTrade = JSON.parseObject(socketData.getData(), ActionQueryOrderTrade.class);
        if (actionQueryOrderTrade != null) {
            ArrayList<OrderTradeData> orderTradeDatas = cateDB.getOrderTradeTable().advancedQueryOrderList(actionQueryOrderTrade);
            actionQueryOrderTrade.setSuccess(true);
            actionQueryOrderTrade.setOrderTradeDatas(orderTradeDatas);
        } else {
            actionQueryOrderTrade = new ActionQueryOrderTrade();
            actionQueryOrderTrade.setSuccess(false);
            actionQueryOrderTrade.setOrderTradeDatas(new ArrayList<OrderTradeData>());
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionQueryOrderTrade)));
    }

    /**
     * ACTION : 2153
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_MEMBER_DATA, level = 1)
    public void queryMember(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Without an upstream client the search is echoed back.
        MemberSearch memberSearch = JSON.parseObject(socketData.getData(), MemberSearch.class);
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if (clientWorker == null) {
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, MemberSearch.class).setData(memberSearch));
        } else {
            // Otherwise it is wrapped with a default page and the connection's unique key as
            // username, and forwarded as action 6007.
            ActionGetMemberList actionGetMemberList = new ActionGetMemberList();
            actionGetMemberList.setSearch(memberSearch);
            actionGetMemberList.setPage(new ActionPage());
            actionGetMemberList.setUsername(my.getUniqueKey());
            clientWorker.writeJsonDataSafe(new BrilezoSocketData().setData(actionGetMemberList).setAction(6007));
        }
    }

    /**
     * ACTION : 2154
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_RE_CHECKOUT, level = 1)
    public void reCheckout(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Reopens a paid order. An order without a trade, or whose trade is missing, fails.
        ActionReCheckout actionReCheckout = JSON.parseObject(socketData.getData(), ActionReCheckout.class);
        OrderInfoData data = cateDB.getOrderInfoTable().findDataById(actionReCheckout.getOrderId());
        if (data != null && data.getTradeId() != 0) {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(data.getTradeId());
            // Online method 1 reuses eatInFristReCheckout, like the cashier's own re-checkout.
            if (orderTradeData != null && cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                // 先开台：与收银端的重新结账相同，订单回到重结区的餐台上
                CateAppManager.getInstance().getRestaurantWorker().eatInFristReCheckout(orderTradeData);
                CateAppManager.getInstance().syncCurrentControl();
                actionReCheckout.setSuccess(true);
            } else if (orderTradeData != null) {
                // Otherwise member points are recalculated first when a point rule exists.
                MemberPointRule memberPointRuleData = cateDB.getMemberPointRuleTable().getFirstData();
                if (memberPointRuleData != null) {
                    CateAppManager.getInstance().getRestaurantWorker().calculateMemberPoint(memberPointRuleData, orderTradeData, null, true);
                }
                // An order paid by anything other than exactly "free" is marked for re-checkout
                // and its trade set to status 4. A "free" order is detached from its trade, and
                // the trade is deleted.
                if (!orderTradeData.getPayTypeList().equals("free")) {
                    data.setIsReCheckout(CateTableData.TRUE);
                    // beforeFirstRecheckoutAmount is taken only while recheckoutCount is 0. An
                    // order with income 88.00 that is reopened for the first time stores 88.00 and
                    // gets count 1; later reopenings keep 88.00 and only raise the count.
                    if (data.getRecheckoutCount() == 0) {
                        data.setBeforeFirstRecheckoutAmount(orderTradeData.getIncomeAmount());
                    }
                    data.plusRecheckoutCount();
                    data.setPaidInfo("");
                    data.setDeliverStatus(2);
                    orderTradeData.setTradeStatus(4);
                } else {
                    data.setTradeId(CateTableData.FALSE);
                    data.setOrderStatus(2);
                    data.setPayStatus(1);
                    data.setDeliverStatus(2);
                    orderTradeData.setIsDelete(CateTableData.TRUE);
                }
                // The order is given its current details before it is saved, then order and trade
                // are written.
                data.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(data.getId()));
                cateDB.getOrderInfoTable().update(data);
                cateDB.getOrderTradeTable().update(orderTradeData);
                CateAppManager.getInstance().syncCurrentControl();
                actionReCheckout.setSuccess(true);
            } else {
                actionReCheckout.setSuccess(false);
            }
        } else {
            actionReCheckout.setSuccess(false);
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionReCheckout)));
    }

    /**
     * ACTION : 21001   远程请求 PC 端 获取 OrderInfoData
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_FAST_ORDER_PC, level = 1)
    public void getFastOrderByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Without a body, the whole current duty's orders are sent at once.
        LoadOrderData loadOrderData = JSON.parseObject(socketData.getData(), LoadOrderData.class);
        ArrayList<OrderInfoData> orderlist = null;
        if (loadOrderData == null) {
            loadOrderData = new LoadOrderData();
            orderlist = cateDB.getOrderInfoTable().findDataOnduty();
        } else {
            // With a body, multi-shift mode pages 5 at a time, over all open shifts when
            // workrecordId is 0 and over that shift otherwise; single-shift mode pages 100 at a
            // time.
            if (cateSM.isMultiShif()) {
                if (loadOrderData.getWorkrecordId() == 0) {
                    orderlist = cateDB.getOrderInfoTable().findMoreDataOnMultiShifDuty(String.valueOf(loadOrderData.getLastId()), 5);
                } else {
                    orderlist = cateDB.getOrderInfoTable().findMoreDataOnDuty(loadOrderData.getWorkrecordId(), String.valueOf(loadOrderData.getLastId()), 5);
                }
            } else {
                orderlist = cateDB.getOrderInfoTable().findMoreDataOnDuty(String.valueOf(loadOrderData.getLastId()), 100);
            }

            // Paging flags work as in getTable.
            loadOrderData.setFistData(loadOrderData.getLastId() == 0);

            int size = orderlist.size();
            if (size > 0) {
                loadOrderData.setLastId(orderlist.get(size - 1).getId());
            }
            loadOrderData.setMore(size != 0);
        }

        // Each order's real details go into a map keyed by order id.
        HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<>();
        for (OrderInfoData orderInfoData : orderlist) {
            detailMapList.put(orderInfoData.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        }
        loadOrderData.setDetailMapList(detailMapList);
        loadOrderData.setOrderlist(orderlist);
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(loadOrderData)));
    }

    /**
     * ACTION : 21004   远程请求 PC 端 获取 OrderInfoData
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_TAKEESLF_ORDER_PC, level = 1)
    public void getTakeSelfOrderByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Loads self-take orders for a PC client.
        LoadTakeSelfOrderData loadTakeSelfOrderData = JSON.parseObject(socketData.getData(), LoadTakeSelfOrderData.class);

        ArrayList<OrderInfoData> orderlist = null;
        // timeType picks the orders: 0 the current duty, 1 by create date, 2 by booking date.
        switch (loadTakeSelfOrderData.getTimeType()){
            case 0:
                orderlist = cateDB.getOrderInfoTable().getTakeSelfDataByOnduty();
                break;
            case 1:
                orderlist = cateDB.getOrderInfoTable().getTakeSelfDataByCreateTime(loadTakeSelfOrderData.getDate());
                break;
            case 2:
                orderlist = cateDB.getOrderInfoTable().getTakeSelfDataByBookingTime(loadTakeSelfOrderData.getDate());
                break;
        }

        HashMap<Long, ArrayList<OrderDetailData>> orderDetailMapList = new HashMap<>();
        ArrayList<OrderTradeData> tradeList = new ArrayList<>();
        HashMap<Long, ArrayList<OrderTradeDetailData>> tradeDetailMapList = new HashMap<>();

        // Paid orders add their trade to the trade list and their payment details under the trade
        // id; each order's details go under its own id.
        for (OrderInfoData data : orderlist) {
            orderDetailMapList.put(data.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(data.getId()));
            if (data.getTradeId() != 0){
                tradeList.add(cateDB.getOrderTradeTable().findDataById(data.getTradeId()));
                tradeDetailMapList.put(data.getTradeId(), cateDB.getOrderTradeDetailTable().findDataByTradeId(data.getTradeId()));
            }
        }

        loadTakeSelfOrderData.setOrderlist(orderlist);
        loadTakeSelfOrderData.setDetailMapList(orderDetailMapList);
        loadTakeSelfOrderData.setTradeList(tradeList);
        loadTakeSelfOrderData.setTradeDetailMapList(tradeDetailMapList);
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(loadTakeSelfOrderData)));
    }

    /**
     * ACTION : 21002   远程请求 PC 端 获取 OrderTradeData
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_FAST_ORDER_TRADE_PC, level = 1)
    public void getPCTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Sends the trades on duty, using the multi-shift query when multi-shift is on, with each
        // trade's payment details keyed by trade id.
        ArrayList<OrderTradeData> tradeList;
        if (cateSM.isMultiShif()) {
            tradeList = cateDB.getOrderTradeTable().findDataOnMultiShifduty();
        } else {
            tradeList = cateDB.getOrderTradeTable().findDataOnduty();
        }

        HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList = new HashMap<>();
        for (OrderTradeData tradeData : tradeList) {
            detailMapList.put(tradeData.getId(), cateDB.getOrderTradeDetailTable().findDataByTradeId(tradeData.getId()));
        }
        LoadOrderTradeData loadOrderTradeData = new LoadOrderTradeData();
        loadOrderTradeData.setTradeDatas(tradeList);
        loadOrderTradeData.setDetailMapList(detailMapList);

        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(loadOrderTradeData)));
    }

    /**
     * ACTION : 24010   远程请求 Settle 端的反结算的 OrderTradeData
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_RECHECKOUT_TRADE, level = 1)
    public void getPCRecheckoutTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        // Collects, for each order that has a trade, the trades that findDataByRecheckout relates
        // to it.
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = JSON.parseObject(socketData.getData(), ActionGetRecheckoutTradeData.class);
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        for (OrderInfoData data : actionGetRecheckoutTradeData.getOrderInfoDatas()) {
            if (data != null && data.getTradeId() != 0) {
                tradeDatas.addAll(cateDB.getOrderTradeTable().findDataByRecheckout(data.getTradeId()));
            }
        }

        // Then each trade id is mapped to its payment details.
        HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList = new HashMap<>();
        for (OrderTradeData tradeData : tradeDatas) {
            detailMapList.put(tradeData.getId(), cateDB.getOrderTradeDetailTable().findDataByTradeId(tradeData.getId()));
        }
        actionGetRecheckoutTradeData.setTradeDatas(tradeDatas);
        actionGetRecheckoutTradeData.setDetailMapList(detailMapList);
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetRecheckoutTradeData)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_QUEUE_ORDER_PC, level = 1)
    public void getQueueOrderByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {

        ActionGetQueueOrder actionGetQueueOrder = JSON.parseObject(socketData.getData(), ActionGetQueueOrder.class);

        // "%" 表示取全部未删除的排队单，否则只取今天的
        if (actionGetQueueOrder.getDate().equals("%")) {
            actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().getAllDataListNotDelete());
        } else {
            actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().findTodayData());
        }
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetQueueOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_QUEUE_ORDER_ALL_PC, level = 1)
    public void getQueueOrderAllByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {

        // Always sends every undeleted queue ticket.
        ActionGetQueueOrder actionGetQueueOrder = JSON.parseObject(socketData.getData(), ActionGetQueueOrder.class);
        actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().getAllDataListNotDelete());
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetQueueOrder)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CANCEL_PRE_CHECKOUT, level = 1)
    public void cancelPreCheckout(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Undoes a pre-checkout on the live table. No reply is written.
        ActionOperateOrder curData = JSON.parseObject(brilezoSocketData.getData(), ActionOperateOrder.class);
        SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(curData.getTableData().getId());
        // The flag goes back to 0, and the saved checkout discount, coupon and zero amount are
        // cleared on the table's order before the table is saved.
        currTableData.setHasPreCheckout(0);
        OrderInfoData theOrderInforData = currTableData.getOrderInfoData();//get table orderinfo data
        theOrderInforData.setCheckoutDiscount("");
        theOrderInforData.setCheckoutCoupon("");
        theOrderInforData.setCheckoutZeroAmount("");
        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(currTableData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_LEVEL_PC, level = 1)
    public void getMemberLevelByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberLevelTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_RECHARGE_SETTING_PC, level = 1)
    public void getMemberRechargeSettingByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberRechargeSettingTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_SECOND_KILL_ACTIVITY_PC, level = 1)
    public void getMarketSecondKillActivityByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillActivityTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_SECOND_KILL_PRODUCT_PC, level = 1)
    public void getMarketSecondKillProductByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillProductTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_SECOND_KILL_RECORD_PC, level = 1)
    public void getMarketSecondKillRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_LUCKY_DRAW_ACTIVITY_PC, level = 1)
    public void getMarketLuckyDrawActivityByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawActivityTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_LUCKY_DRAW_PRODUCT_PC, level = 1)
    public void getMarketLuckyDrawProductByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawProductTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MARKET_LUCKY_DRAW_RECORD_PC, level = 1)
    public void getMarketLuckyDrawRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_PRINT_TEMPLATE, level = 1)
    public void getPrintTemplateByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Builds a map from template type name to the template used by each printer setting.
        ActionGetPrintTemplate actionGetPrintTemplate = new ActionGetPrintTemplate();
        HashMap<String, PrinterTemplateData> dataMap = new HashMap<>();
        PrinterTemplateData printTemp = null;
        // When two settings use templates of the same type, the later one wins.
        for (PrinterSettingData data : cateDB.getPrinterSettingTable().getAllDataListNotDelete()) {
            printTemp = cateDB.getPrinterTemplateTable().findDataById(data.getTemplateId());
            if (printTemp != null) {
                dataMap.put(printTemp.getTypeName(), printTemp);
            }
        }
        actionGetPrintTemplate.setTemplateMap(dataMap);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetPrintTemplate)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_TIMELY_PC, level = 1)
    public void getMemberInfo(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {

    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_MEMBER_WALLET_RECORD_PC, level = 1)
    public void getMemberWalletRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Always sends an empty list.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, new ArrayList<>());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_EAT_SUBBRANCH_CASH_REGISTER_SETTING, level = 1)
    public void getEatSubbranchCashRegisterSettingByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_PRINT_PRE_CHECKOUT, level = 1)
    public void fastPreCheckout(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Prints a pre-checkout slip.
        OrderInfoData orderInfoData = null;
        ArrayList<OrderInfoData> printOrderList = new ArrayList<>();
        ActionPreCheckout actionPreCheckout = JSON.parseObject(brilezoSocketData.getData(), ActionPreCheckout.class);
        for (OrderInfoData item : actionPreCheckout.getOrderInfoDatas()) {
            orderInfoData = cateDB.getOrderInfoTable().findDataById(item.getId());
            // Any listed order missing from the database ends the request without a reply.
            if (orderInfoData == null) {
                return;
            } else {
                orderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
                actionPreCheckout.getDetailListMap().put(orderInfoData.getId(), orderInfoData.getOrderDetailDatas());
            }
            printOrderList.add(orderInfoData);
        }
        // In online method 1 the first order's table is flagged as pre-checked, and the order
        // keeps the coupon, discount and zero amounts.
        if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
            orderInfoData = printOrderList.get(0);
            if (orderInfoData != null && orderInfoData.getTableId() != 0) {
                SubbranchTableData table = cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId());
                if (table != null) {
                    table.setHasPreCheckout(1);
                    cateDB.getSubbranchTableTable().update(table);
                }
                orderInfoData.setCheckoutCoupon(actionPreCheckout.getCouponPrivilege());
                orderInfoData.setCheckoutDiscount(actionPreCheckout.getDiscountPrivilege());
                orderInfoData.setCheckoutZeroAmount(actionPreCheckout.getMaLingPrivilege());
            }
            CateAppManager.getInstance().syncCurrentControl();
        } else {
            // Otherwise allAmount is recomputed from the first order's true price, formatted to
            // two decimals.
            actionPreCheckout.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(printOrderList.get(0).getAllTruePrice()));
        }
        boolean isPrint = actionPreCheckout.getIp().equals("local_printer") ? false : true;
        if (isPrint) {
            // The zero amount and the round amount are added before printing: "0.50" and "0.02"
            // print as 0.52.
            CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(printOrderList, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getAllAmount()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getCouponPrivilege()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getDiscountPrivilege()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getMaLingPrivilege()).add(BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getRoundAmount())), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getShouldAmount()), actionPreCheckout.getDiscount(), actionPreCheckout.getIp());
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionPreCheckout)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_CHAT_DATA_SUBMIT, level = 1)
    public void chatDataSubmit(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Stores a chat message.
        ChatData chatData = JSON.parseObject(brilezoSocketData.getData(), ChatData.class);
        if (chatData != null) {
            // A message of any type other than 1 carries a file. It is saved under its own file
            // name only after isPlainFileName accepts that name; otherwise the whole message is
            // dropped.
            if (chatData.getMessageType() != 1) {
                if (!isPlainFileName(chatData.getFileName())) return;
                CateAppManager.getInstance().getRestaurantWorker().saveVoiceToLocal(chatData.getSoundsFile(), chatData.getFileName());
            }
            cateDB.getChatTable().initData((chatData));
        }
    }

    /**
     * Accepts a name only if it is non-empty, contains no '/', '\\', ':' or NUL, and is neither
     * "." nor "..". That keeps the name one entry inside the voice directory that
     * sendChatDataToClient reads from: "msg1.amr" passes, while "a/b.amr" and ".." do not.
     */
    private static boolean isPlainFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf(':') >= 0 || fileName.indexOf('\0') >= 0) return false;
        return !fileName.equals(".") && !fileName.equals("..");
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_CHAT_IS_RECEIVE, level = 1)
    public void updateChatIsReceive(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ChatIsReceive chatIsReceive = JSON.parseObject(brilezoSocketData.getData(), ChatIsReceive.class);
        if (chatIsReceive != null) {
            cateDB.getChatIsReceiveTable().update(chatIsReceive);
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_START_QUEUE_PC, level = 1)
    public void startQueueByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Creates a queue ticket from a PC client.
        ActionStartQueue actionStartQueue = JSON.parseObject(brilezoSocketData.getData(), ActionStartQueue.class);
        boolean isPrint = actionStartQueue.isPrint();
        // The ticket is printed only when the client asked and the target is not "local_printer".
        if (isPrint) isPrint = actionStartQueue.getIp().equals("local_printer") ? false : true;
        actionStartQueue.setQueueOrderData(CateAppManager.getInstance().getRestaurantWorker().startQueue(actionStartQueue.getCurTableType(), actionStartQueue.getPhone(), actionStartQueue.getCount(), isPrint, 1, actionStartQueue.getIp()));
        // The waiting count is filled only when the client asked to print.
        if (actionStartQueue.isPrint()) {
            actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_ORDER_INFO, level = 1)
    public void updateOrderInfoByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Updates order info from a PC client.
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderOperate.class);
        if (actionOrderOperate.getOrderInfoData() == null) {
            actionOrderOperate.setSuccess(false);
            actionOrderOperate.setMessage("修改订单信息失败！");
        } else {
            actionOrderOperate.setSuccess(true);
            actionOrderOperate.setMessage("修改订单信息成功！");
            // In online method 1 the paid info, member and coupon card of the live table's order
            // are replaced and saved. Otherwise the client's order, with its real details added,
            // is saved as sent.
            if (cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1) {
                SubbranchTableData tableData = cateSM.getSubbranchTableDataMap().get(actionOrderOperate.getOrderInfoData().getTableId());
                if (tableData != null && tableData.getOrderInfoData() != null) {//更新订单信息,是否付款，是否使用优惠券或会员卡
                    tableData.getOrderInfoData().setPaidInfo(actionOrderOperate.getOrderInfoData().getPaidInfo());
                    tableData.getOrderInfoData().setMemberId(actionOrderOperate.getOrderInfoData().getMemberId());
                    tableData.getOrderInfoData().setCouponCardInfo(actionOrderOperate.getOrderInfoData().getCouponCardInfo());
                    cateDB.getOrderInfoTable().update(tableData.getOrderInfoData());
                } else {
                    actionOrderOperate.setSuccess(false);
                    actionOrderOperate.setMessage("修改订单信息失败！");
                }
            } else {
                actionOrderOperate.getOrderInfoData().getOrderDetailDatas().addAll(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(Long.valueOf(actionOrderOperate.getOrderInfoData().getId())));
                cateDB.getOrderInfoTable().update(actionOrderOperate.getOrderInfoData());
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionOrderOperate)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_EATIN_FIRST_RE_CHECKOUT, level = 1)
    public void eatinFristReCheckoutByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Reopens a dine-in order through eatInFristReCheckout; a request without a trade fails.
        ActionEatinFirstReCheckout actionEatinFirstReCheckout = JSONObject.parseObject(brilezoSocketData.getData(), ActionEatinFirstReCheckout.class);
        if (actionEatinFirstReCheckout.getOrderTradeData() == null) {
            actionEatinFirstReCheckout.setSucceed(false);
            actionEatinFirstReCheckout.setMessage("重新结账失败！");
        } else {
            CateAppManager.getInstance().getRestaurantWorker().eatInFristReCheckout(actionEatinFirstReCheckout.getOrderTradeData());
            actionEatinFirstReCheckout.setSucceed(true);
            actionEatinFirstReCheckout.setMessage(CateAppManager.getInstance().getResourceBundle().getString("tips_order_re_checkout_success"));
            CateAppManager.getInstance().syncCurrentControl();
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionEatinFirstReCheckout)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_EATIN_FIRST_PRING_AGAIN, level = 1)
    public void eatinFristPrintAgain(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Reprints a dine-in checkout slip to the client's printer; no reply is written.
        ActionEatinFirstPrintAgain actionEatinFirstPrintAgain = JSONObject.parseObject(brilezoSocketData.getData(), ActionEatinFirstPrintAgain.class);
        if (actionEatinFirstPrintAgain.getOrderTradeData() == null) {
            actionEatinFirstPrintAgain.setSucceed(false);
            actionEatinFirstPrintAgain.setMessage("重打失败！");
        } else {
            CateAppManager.getInstance().getCatePrinterManager().printCheckoutAgain(String.valueOf(actionEatinFirstPrintAgain.getOrderTradeData().getId()), actionEatinFirstPrintAgain.getIp());
            actionEatinFirstPrintAgain.setSucceed(true);
            actionEatinFirstPrintAgain.setMessage("");
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_COUPONS, level = 1)
    public void getCoupons(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Sends only the coupons selected by getDataByFastFood.
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getCouponTable().getDataByFastFood());
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_ORDER_DETAIL_OPERATE, level = 1)
    public void orderDetailOprateByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // The detail must exist in the database before anything changes.
        ActionOrderDetailOperate actionOrderDetailOperate = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderDetailOperate.class);
        if (actionOrderDetailOperate.getOrderDetailData() == null || cateDB.getOrderDetailTable().findDataById(actionOrderDetailOperate.getOrderDetailData().getId()) == null) {
            actionOrderDetailOperate.setSuccess(false);
            actionOrderDetailOperate.setMessage("修改失败");
        } else {
            actionOrderDetailOperate.setSuccess(true);
            actionOrderDetailOperate.setMessage("修改成功");
            // The detail is recomputed from the client's base price and privilege: truePrice =
            // base − privilege, trueAmount = truePrice × count. Base 20.00, privilege 2.00 and
            // count 3 give 18.00 and 54.00.
            OrderDetailData orderDetailData = actionOrderDetailOperate.getOrderDetailData();
            //修改订单详单中信息
            actionOrderDetailOperate.getOrderDetailData().setTruePrice(orderDetailData.getBasePrice().subtract(orderDetailData.getPrivilege()));
            actionOrderDetailOperate.getOrderDetailData().setTrueAmount(orderDetailData.getBasePrice().subtract(orderDetailData.getPrivilege()).multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
            cateDB.getOrderDetailTable().update(orderDetailData);
            //修改订单中的信息
            if (cateDB.getOrderInfoTable().findDataById(orderDetailData.getOrderId()) != null) {
                // The order's product amount is then rebuilt from all its real details, and the
                // live table's order is replaced by this object.
                OrderInfoData orderInfoData = CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().findDataById(orderDetailData.getOrderId());
                CopyOnWriteArrayList<OrderDetailData> orderDetailDataList = CateAppManager.getInstance().getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId());
                orderInfoData.setProductAmount(OrderInfoData.getAllAmountWithoutPrivilege(orderDetailDataList));
                orderInfoData.setOrderDetailDatas(orderDetailDataList);
                if (cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null) {
                    cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()).setOrderInfoData(orderInfoData);
                }
                CateAppManager.getInstance().getCateTableManager().getOrderInfoTable().update(orderInfoData);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionOrderDetailOperate)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_ORDER_CHANGE_TABLE, level = 1)
    public void orderChangeTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Moves an order to another table; both must exist.
        ActionOrderChangeTable actionOrderChangeTable = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderChangeTable.class);
        OrderInfoData orderData = cateDB.getOrderInfoTable().findDataById(actionOrderChangeTable.getOrderId());
        SubbranchTableData tableData = cateDB.getSubbranchTableTable().findDataById(actionOrderChangeTable.getTableId());
        if (orderData == null || tableData == null) {
            actionOrderChangeTable.setSuccess(false);
        } else {
            actionOrderChangeTable.setSuccess(true);
            orderData.getOrderDetailDatas().addAll(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(Long.valueOf(orderData.getId())));
            // Printing is off for "local_printer".
            boolean isPrint = actionOrderChangeTable.getIp().equals("local_printer") ? false : true;
            CateAppManager.getInstance().getRestaurantWorker().orderChangeTable(orderData, tableData, actionOrderChangeTable.getIp(),isPrint);
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionOrderChangeTable)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_QUERY_CREDITUSER, level = 1)
    public void queryCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionCreditUser actionCreditUser = JSONObject.parseObject(brilezoSocketData.getData(), ActionCreditUser.class);
        actionCreditUser.setQueryDataList(cateDB.getCreditUserTable().findataListByNameOrPhone(actionCreditUser.getName(), actionCreditUser.getPhone()));
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionCreditUser)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.ACTION_ADD_CREDITUSER, level = 1)
    public void AddCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        // Phone numbers are unique among credit users; an existing phone refuses the add.
        ActionCreditUser actionCreditUser = JSONObject.parseObject(brilezoSocketData.getData(), ActionCreditUser.class);
        CreditUserData isExitData = cateDB.getCreditUserTable().findDataPhone(actionCreditUser.getPhone());
        if (isExitData != null) {
            actionCreditUser.setAddSuccess(false);
            actionCreditUser.setMessage("电话号码已经存在");
        } else {
            actionCreditUser.setAddSuccess(true);
            actionCreditUser.setMessage("添加成功");
            cateDB.getCreditUserTable().addData(actionCreditUser.getCreditUser());
            CateAppManager.getInstance().syncCurrentControl();
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionCreditUser)));
    }

    /**
     * 修改挂账用户逻辑(pad端)
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_UPDATE_CREDITUSER,level = 1)
    public void updateCreditUser(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // A request without a credit user fails; otherwise the user row is saved as sent.
        ActionCreditUser actionCreditUser = JSONObject.parseObject(socketData.getData(),ActionCreditUser.class);
        if(actionCreditUser.getCreditUser() == null){
            actionCreditUser.setUpdateSuccess(false);
            actionCreditUser.setMessage("修改失败");
        }else{
            actionCreditUser.setUpdateSuccess(true);
            actionCreditUser.setMessage("修改成功");
            cateDB.getCreditUserTable().update(actionCreditUser.getCreditUser());

            CateAppManager.getInstance().syncCurrentControl();
        }
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionCreditUser)));
    }

    /**
     * 从pad端上班的逻辑处理
     *
     * 1.先验证是否已经上班。
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MULTI_ON_DUTY,level = 1)
    public void multiOnDuty(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Starts a pad user's shift.
        ActionOnOrOffDuty actionOnDuty = JSONObject.parseObject(socketData.getData(),ActionOnOrOffDuty.class);
        if(actionOnDuty != null && actionOnDuty.getWorkRecordData() != null){
            WorkRecordData checkData = cateDB.getWorkRecordTable().findClientPadLastData(
                    actionOnDuty.getWorkRecordData().getUserId(),
                    actionOnDuty.getWorkRecordData().getWorkDutyTimeId());
            // With no earlier record, or when the last one is already handed over, the client's
            // record is stored under the current duty period. Otherwise the open record is
            // returned. All three outcomes report success.
            if(checkData == null){
                actionOnDuty.getWorkRecordData().setWorkDutyTimeId(cateSM.getWorkDutyTimeId());
                cateDB.getWorkRecordTable().addData(actionOnDuty.getWorkRecordData());
                actionOnDuty.setSuccess(true);
            }else if(checkData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_HAVE){
                actionOnDuty.getWorkRecordData().setWorkDutyTimeId(cateSM.getWorkDutyTimeId());
                cateDB.getWorkRecordTable().addData(actionOnDuty.getWorkRecordData());
                actionOnDuty.setSuccess(true);
            }else{
                actionOnDuty.setWorkRecordData(checkData);
                actionOnDuty.setSuccess(true);
            }
        }

        CateAppManager.getInstance().syncCurrentControl();
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOnDuty)));
    }

    /**
     * 从pad端下班的逻辑处理
     *
     * 1.先验证是否已经上班。
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.ACTION_MULTI_OFF_DUTY,level = 1)
    public void multiOffDuty(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Ends a pad user's shift.
        ActionOnOrOffDuty actionOffDuty = JSONObject.parseObject(socketData.getData(),ActionOnOrOffDuty.class);
        if(actionOffDuty != null && actionOffDuty.getWorkRecordData() != null){
            WorkRecordData checkData = cateDB.getWorkRecordTable().findClientPadLastData(
                    actionOffDuty.getWorkRecordData().getUserId(),
                    actionOffDuty.getWorkRecordData().getWorkDutyTimeId());
            // It fails when there is no record or the last one is already handed over.
            if(checkData == null){
                actionOffDuty.setSuccess(false);
                actionOffDuty.setMessage("交班失败，找不到上班记录");
            }else if(checkData.getHandoverStatus() == ApplicationConfig.HANDOVER_STATUS_HAVE){
                actionOffDuty.setSuccess(false);
                actionOffDuty.setMessage("已经交班了");
            }else{
                // Otherwise the client's record replaces the stored one; it is marked handed over,
                // stamped with the current time and given a product count.
                checkData = actionOffDuty.getWorkRecordData();
                checkData.setHandoverStatus(ApplicationConfig.HANDOVER_STATUS_HAVE);
                checkData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
                checkData.setProductCount(CateAppManager.getInstance().getRestaurantWorker().caculateProductCount(checkData));

                cateDB.getWorkRecordTable().update(checkData);
                // Four detail rows are stored, one for each of the record's detail sections.
                cateDB.getWorkRecordDetailTable().addData(checkData.getSubbranchWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getEatInWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getTakeOutWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getSelfTakeWorkRecordDetailData());
                actionOffDuty.setSuccess(true);

                // The handover slip is printed unless the target is "local_printer".
                String ip = actionOffDuty.getIp();
                if(!ip.equals("local_printer")){
                    CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDuty(checkData,ip);
                }
            }
        }

        CateAppManager.getInstance().syncCurrentControl();
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOffDuty)));
    }

    /*------------------------------------------------------------*************case 3 开始 关于会员部分****************--------------------------------------------------------*/
    /**
     * 获取会员列表部分:转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_GET_MEMBER_TIMELY,level = 1)
    public void getMemberList(BrilezoServerWorker worker, BrilezoSocketData<String> socketData){
        // Forwards the member query upstream unchanged as action 6002. The reply comes back over
        // the upstream side, not from this handler.
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(socketData.getData(),ActionQueryMemberTimely.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6002).setData(actionQueryMemberTimely));
    }

    /**
     * 充值部分
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_MEMBER_RECHARGE_TIMELY,level = 1)
    public void memberRecharge(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwards a recharge as action 6005 when connected. Otherwise it replies at once with
        // error code 1 and a network message.
        ActionMemberRecharge actionMemberRecharge = JSONObject.parseObject(socketData.getData(),ActionMemberRecharge.class);
        if(CateAppManager.getInstance().isServerConnect()){
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6005).setData(actionMemberRecharge));
        }else {
            actionMemberRecharge.setErrCode(1);
            actionMemberRecharge.setErrMsg("网络不稳定，请稍后再试试");
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,new BrilezoSocketData().setData(actionMemberRecharge)));
        }
    }

    /**
     * 修改会员信息部分
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_UPDATE_MEMBER_TIMELY,level = 1)
    public void updateMember(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwards a member update as action 6004 when connected. Otherwise it replies with error
        // code 1 under CLIENT_UPDATE_MEMBER_TIMELY.
        if(CateAppManager.getInstance().isServerConnect()){
            MemberInfoData member = JSONObject.parseObject(socketData.getData(),MemberInfoData.class);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6004).setData(member));
        }else {
            SocketDetailData socketDetailData = new SocketDetailData();
            socketDetailData.setErrCode(1);
            socketDetailData.setErrMsg("网络不稳定，请稍后再试试");
            worker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_UPDATE_MEMBER_TIMELY).setData(socketDetailData));
        }
    }

    /**
     * 获取会员账单部分:转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_GET_MEMBER_WALLET_RECORD_TIMELY,level = 1)
    public void getMemberWalletRecord(BrilezoServerWorker worker, BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6003, like getMemberList.
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSONObject.parseObject(socketData.getData(),ActionQueryWalletRecordTimely.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6003).setData(actionQueryWalletRecordTimely));
    }

    /**
     * 查询会员消费记录：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_QUERY_MEMBER_COMSUE_TIMELY,level = 1)
    public void queryMemberConsumption(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6010.
        ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(socketData.getData(),ActionQueryMemberComsume.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6010).setData(actionQueryMemberComsume));
    }

    /**
     * 取消会员充值请求：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_CANCEL_MEMBER_RECHARGE_RECORD,level = 1)
    public void cancelMemberRecharge(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6008.
        ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(socketData.getData(),ActionMemberPayCancel.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6008).setData(actionMemberPayCancel));
    }

    /**
     * 添加会员实体卡：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_MEMBER_ADD_ENTITY_CARD,level = 1)
    public void memberAddEntityCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6013.
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),ActionMemberEntitiyCard.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6013).setData(actionMemberEntitiyCard));
    }

    /**
     * 兑换会员兑换卡
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_MEMBER_MERGE_ENTITY_CARD,level = 1)
    public void memberMergeEntityCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6014.
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),ActionMemberEntitiyCard.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6014).setData(actionMemberEntitiyCard));

    }

    /**
     * 查询会员详情
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_QUERY_MEMBER_EXACTLY,level = 1)
    public void queryMemberExactly(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwarded upstream as action 6007, the same action queryMember uses.
        ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(socketData.getData(),ActionQueryMemberExactly.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
    }

    /**
     * 会员消费
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_MEMBER_PAY,level = 1)
    public void memberPay(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Prepares a member wallet payment and always forwards it upstream as action 6006 at the
        // end.
        MemberPayData memberPayData = JSON.parseObject(socketData.getData(),MemberPayData.class);
        // In the "credit" module a trade is created with the shift rule, the credit record is
        // linked to it, and the checkout is registered in the online-pay map under the new trade
        // id.
        if(memberPayData.getActionMemberPay().getModuleKey().equals("credit")){
            //待生成OrderTradeData
            //ActionMemberPay是要返给客户端的

            VoidCheckoutData voidCheckoutData = memberPayData.getCheckoutData();
            OrderTradeData orderTradeData = voidCheckoutData.getOrderTradeData();
            if(CateSerializableManager.getInstance().isMultiShif()){
                orderTradeData.setWorkRecordId(voidCheckoutData.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : voidCheckoutData.getWorkRecordId());
            }else {
                orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            }
            cateDB.getOrderTradeTable().addData(orderTradeData);

            CreditRecordData creditRecordData = voidCheckoutData.getCreditRecordData();
            creditRecordData.setTradeId(orderTradeData.getId());
            cateDB.getCreditRecordTable().update(creditRecordData);

            memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
            voidCheckoutData.setOrderTradeData(orderTradeData);
            voidCheckoutData.setCreditRecordData(creditRecordData);

            memberPayData.setCheckoutData(voidCheckoutData);
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(),memberPayData.getCheckoutData());

        }else if(memberPayData.getCheckoutData() != null){
            // Otherwise, when a checkout is present, the payment is refused if its first order is
            // already settled.
            if(CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(memberPayData.getCheckoutData().getOrderInfoDatas().get(0))){
                memberPayData.getActionMemberPay().setErrMsg("结账失败");
                memberPayData.setSucceed(false);
                worker.writeJsonData(new BrilezoSocketData().setAction(SocketAction4Android.CLIENT_MEMBER_PAY).setData(memberPayData));
                return;
            }
            // An earlier partial payment's trade is reused, including deleted rows. Otherwise a
            // new deleted trade is made; addOrUpdateIncludeDelete gives it the id that keys the
            // checkout.
            OrderTradeData orderTradeData = null;
            if(memberPayData.getPaidInfoData() != null && memberPayData.getPaidInfoData().getPaidTradeId() != 0){
                orderTradeData = cateDB.getOrderTradeTable().findDataByIdIncludeDelete(memberPayData.getPaidInfoData().getPaidTradeId());

            }
            if(orderTradeData == null){
                orderTradeData = new OrderTradeData();
                orderTradeData.setIsDelete(CateTableData.TRUE);
            }

            // 添加反结账和多单支付部分
            orderTradeData.setMemberId(memberPayData.getActionMemberPay().getMemberId());

            cateDB.getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);
            memberPayData.getCheckoutData().setOrderTradeData(orderTradeData);
            memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());

            // In online method 1 the live table orders replace the client's, and the first one
            // takes the client's server amount and remark.
            if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && memberPayData.getCheckoutData().getOrderInfoDatas() != null){
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                for(OrderInfoData orderInfoData:memberPayData.getCheckoutData().getOrderInfoDatas()){
                    if(orderInfoData != null && cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null){
                        orderInfoDatas.add(cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()).getOrderInfoData());
                    }
                }
                if(orderInfoDatas.size() > 0 && memberPayData.getCheckoutData().getOrderInfoDatas().size() > 0){
                    orderInfoDatas.get(0).setServerAmount(memberPayData.getCheckoutData().getOrderInfoDatas().get(0).getServerAmount());
                    orderInfoDatas.get(0).setRemark(memberPayData.getCheckoutData().getOrderInfoDatas().get(0).getRemark());
                }
                memberPayData.getCheckoutData().setOrderInfoDatas(orderInfoDatas);
            }

            // Client details, when sent, become the first order's details.
            if(memberPayData.getOrderDetailDatas() != null){
                memberPayData.getCheckoutData().getOrderInfoDatas().get(0).setOrderDetailDatas(memberPayData.getOrderDetailDatas());

            }
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(),memberPayData.getCheckoutData());
        }
        // Forwarded in every case, even when no checkout was sent.
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));

    }

    /**
     * 查询卡券：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_GET_CARD_INFO,level = 1)
    public void queryCardInfo(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Queries a coupon upstream as action 6011 when connected; nothing is sent back otherwise.
        ActionGetCoupons actionGetCoupons = JSON.parseObject(socketData.getData(),ActionGetCoupons.class);
        if(CateAppManager.getInstance().isServerConnect()){
            if(actionGetCoupons != null){
                HashMap<String,String> stringStringHashMap = new HashMap<>();
                // An all-digit code is sent as couponNum and anything else as couponQrcode:
                // "123456" is a number and "AB12" a QR code. The empty string also matches [0-9]*.
                if(actionGetCoupons.getCouponQrcode().matches("[0-9]*")){
                    stringStringHashMap.put("couponNum",actionGetCoupons.getCouponQrcode());
                }else {
                    stringStringHashMap.put("couponQrcode",actionGetCoupons.getCouponQrcode());
                }
                stringStringHashMap.put("username",actionGetCoupons.getUsername());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(stringStringHashMap));
            }
        }
    }

    /**
     * 核销卡券：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_VERIFY_CARD,level = 1)
    public void verifyCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        // Forwards verification as action 6012 when connected. An unparsable request or a lost
        // connection gets a failure reply on this connection.
        ActionVerifyCard actionVerifyCard = JSON.parseObject(socketData.getData(),ActionVerifyCard.class);
        if(CateAppManager.getInstance().isServerConnect()){
            if(actionVerifyCard != null){
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("couponeRelationId",actionVerifyCard.getCouponeRelationId());
                hashMap.put("orderId",actionVerifyCard.getOrderId());
                hashMap.put("memberId",actionVerifyCard.getMemberId());
                hashMap.put("username",actionVerifyCard.getUsername());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));
            }else {
                actionVerifyCard = new ActionVerifyCard();
                actionVerifyCard.setMessage("核销失败");
                worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionVerifyCard)));
            }
        }else {
            actionVerifyCard = new ActionVerifyCard();
            actionVerifyCard.setMessage("网络不稳定，请稍后再试");
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionVerifyCard)));
        }
    }

    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_CREDIT_CASH, level = 1)
    public void creditCash(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
        // Repays credit only when the trade, at least one payment detail, the credit user and the
        // credit record are all present, and the user exists in the database.
        ActionCreditCash actionCreditCash = JSON.parseObject(brilezoSocketData.getData(), ActionCreditCash.class);
        if (actionCreditCash.getOrderTradeData() != null
                && actionCreditCash.getOrderTradeDetailDatas() != null
                && actionCreditCash.getOrderTradeDetailDatas().size() > 0
                && actionCreditCash.getCreditUserData() != null
                && actionCreditCash.getCreditRecordData() != null
                && cateDB.getCreditUserTable().findDataById(actionCreditCash.getCreditUserData().getId()) != null) {
                //update credit user
                cateDB.getCreditUserTable().update(actionCreditCash.getCreditUserData());

                //print here
            CateAppManager.getInstance().getCatePrinterManager().printCreditBack(actionCreditCash.getCreditUserData(),
                    actionCreditCash.getOrderTradeData().getUserName(),
                    actionCreditCash.getOrderTradeData().getPayableAmount(),
                    actionCreditCash.getOrderTradeData().getPayTypeList());
                //add trade info
                if (CateSerializableManager.getInstance().isMultiShif()) {
                    // In multi-shift mode a nonzero work record id on the trade is kept; otherwise
                    // the current one is set.
                    if (actionCreditCash.getOrderTradeData().getWorkRecordId() == 0) {
                        actionCreditCash.getOrderTradeData().setWorkRecordId(cateSM.getWorkRecordDataId());
                    }
                } else {
                    actionCreditCash.getOrderTradeData().setWorkRecordId(cateSM.getWorkRecordDataId());
                }
                // The trade is added first so its id can be written into the credit record and
                // into every payment detail.
                cateDB.getOrderTradeTable().addData(actionCreditCash.getOrderTradeData());
                //link credit
                actionCreditCash.getCreditRecordData().setTradeId(actionCreditCash.getOrderTradeData().getId());
                //add credit record
                cateDB.getCreditRecordTable().addData(actionCreditCash.getCreditRecordData());
                //add trade detail info
                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = actionCreditCash.getOrderTradeDetailDatas();
                for (OrderTradeDetailData orderTradeDetailData : orderTradeDetailDatas) {
                    orderTradeDetailData.setTradeId(actionCreditCash.getOrderTradeData().getId());
                }
                cateDB.getOrderTradeDetailTable().addDataList(orderTradeDetailDatas);
                //response credit pay action message
                actionCreditCash.setMessage("还款成功");
                actionCreditCash.setSuccess(true);
        } else {
            actionCreditCash.setMessage("还款失败");
            actionCreditCash.setSuccess(false);
        }
        //response
        dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
                new BrilezoSocketData().setData(actionCreditCash)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_ADD_CREDIT_RECORD, level = 1)
    public void addCreditRecord(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
        // Stores the credit record the client sent and echoes it back.
        ActionAddCreditRecord actionAddCreditRecord = JSON.parseObject(brilezoSocketData.getData(), ActionAddCreditRecord.class);
        CreditRecordData creditRecordData = actionAddCreditRecord.getCreditRecordData();
        if (creditRecordData != null) {
            cateDB.getCreditRecordTable().addData(creditRecordData);
            actionAddCreditRecord.setCreditRecordData(creditRecordData);
            actionAddCreditRecord.setSuccess(true);
        } else {
            actionAddCreditRecord.setSuccess(false);
        }
        //response
        dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
                new BrilezoSocketData().setData(actionAddCreditRecord)));
    }

    @BrilezoReadLogic(value = SocketAction4Android.CLIENT_GET_ORDER_INFO, level = 1)
    public  synchronized void getOrderInfos(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
        // Looks up orders for a client, synchronized on this reader. An empty moduleKey searches
        // trades by order id or by date; a non-empty one searches self-take or module orders.
        // Lists are sent five per message.
        ActionGetOrderInfo actionGetOrderInfo = JSON.parseObject(brilezoSocketData.getData(), ActionGetOrderInfo.class);
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        HashMap<Long, OrderInfoData> orderHashMap = new HashMap<>();
        // query without moduleKey
        if(actionGetOrderInfo.getModuleKey().isEmpty()){

            // query by order id
            if(actionGetOrderInfo.getOrderId() != 0l){
                // By order id: the order must be paid, and the reply lists every order of its
                // trade with their details.
                OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(actionGetOrderInfo.getOrderId());
                if (orderInfoData != null) {
                    if(orderInfoData.getTradeId() != 0l){
                        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                        if(tradeData != null && cateDB.getOrderInfoTable().findDataListByTradeId(tradeData.getId()).size()>0){
                            ArrayList<OrderInfoData> infoDatas = cateDB.getOrderInfoTable().findDataListByTradeId(tradeData.getId());
                            HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                            for(OrderInfoData orderData : infoDatas){
                                detailMapList.put(orderData.getId(),cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderData.getId()));
                                orderHashMap.put(orderData.getId(),orderData);
                            }
                            tradeDatas.add(tradeData);
                            actionGetOrderInfo.setOrderHashMap(orderHashMap);
                            actionGetOrderInfo.setTradeDatas(tradeDatas);
                            actionGetOrderInfo.setDetailMapList(detailMapList);
                            actionGetOrderInfo.setSucceed(true);
                            actionGetOrderInfo.setFirst(true);
                        }else {
                            actionGetOrderInfo.setSucceed(false);
                            actionGetOrderInfo.setMessage("查找不到该订单，请重新查找!");
                        }
                    }
                    else {
                        actionGetOrderInfo.setSucceed(false);
                        actionGetOrderInfo.setMessage("当前订单还没结账!");
                    }
                } else {
                    actionGetOrderInfo.setSucceed(false);
                    actionGetOrderInfo.setMessage("查找不到该订单，请重新查找!");
                }
                // query by create date
            }else if(!actionGetOrderInfo.getDate().isEmpty()){
                // By date: the day's trades are paged five per message.
                ArrayList<OrderTradeData> lists = cateDB.getOrderTradeTable().getDataDuringDate(actionGetOrderInfo.getDate());
                int curPage = 1;
                int pageCount = 5;
                PageBean pageBean = null;
                if(lists.size()>0){
                    // The page count rounds up: 12 trades give 12 / 5 + 1 = 3 pages.
                    int count = lists.size() % pageCount == 0 ?  lists.size() / pageCount :  lists.size() / pageCount + 1;
                    for(int i=0; i<count; i++){
                        // orderHashMap and tradeDatas are reused across pages and cleared at the
                        // start of each, while detailMapList is new for every page.
                        orderHashMap.clear();
                        tradeDatas.clear();
                        //paging
                        pageBean = new PageBean(lists.size(), pageCount);
                        int pagesSize = pageBean.getPageSize();
                        // Page 3 of 12 covers indexes 10 to 12; toIndex is clamped to the list
                        // size.
                        int firstIndex = (curPage - 1) * pagesSize;
                        int toIndex = curPage * pagesSize;
                        if (toIndex > lists.size()) {
                            toIndex = lists.size();
                        }
                        if (firstIndex > toIndex) {
                            firstIndex = 0;
                            pageBean.setCurPage(1);
                        }

                        // Only trades with at least one order are added to the page.
                        List<OrderTradeData> datas = lists.subList(firstIndex, toIndex);

                        HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                        for(OrderTradeData data : datas){
                            if(data!=null){
                                ArrayList<OrderInfoData> infoDatas = cateDB.getOrderInfoTable().findDataListByTradeId(data.getId());

                                if(infoDatas.size()>0){
                                    tradeDatas.add(data);
                                    for(OrderInfoData orderInfoData : infoDatas){
                                        orderHashMap.put(orderInfoData.getId(),orderInfoData);
                                        detailMapList.put(orderInfoData.getId(),cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                                    }
                                }
                            }
                        }
                        actionGetOrderInfo.setOrderHashMap(orderHashMap);
                        actionGetOrderInfo.setTradeDatas(tradeDatas);
                        actionGetOrderInfo.setDetailMapList(detailMapList);
                        actionGetOrderInfo.setSucceed(true);
                        actionGetOrderInfo.setMore(true);
                        if(i==0){
                            actionGetOrderInfo.setFirst(true);
                        }else {
                            actionGetOrderInfo.setFirst(false);
                        }
                        // All pages but the last are written inside the loop with more true. The
                        // last page is written by the final write after the loop, with more false.
                        if((i+1)<count){
                            dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetOrderInfo)));
                        }
                        curPage++;
                    }
                    actionGetOrderInfo.setMore(false);
                }else {
                    actionGetOrderInfo.setSucceed(false);
                    actionGetOrderInfo.setMessage("当天没有订单");
                }

            }
            // query by moduleKey
        }else {
            //get self takeSelf
            if(actionGetOrderInfo.isTakeSelfUndeal()){
                // Unhandled self-take orders up to tomorrow's date, computed as now plus 24 hours
                // formatted yyyy-MM-dd.
                ArrayList<OrderInfoData> orderInfoDatas = cateDB.getOrderInfoTable().findTakeSelfDataByUnDeal(
                        BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 1000*60*60*24, "yyyy-MM-dd"),
                        "%", "%");
                int curPage = 1;
                int pageCount = 5;
                PageBean pageBean = null;
                if(orderInfoDatas.size()>0){

                    int count = orderInfoDatas.size() % pageCount == 0 ?  orderInfoDatas.size() / pageCount :  orderInfoDatas.size() / pageCount + 1;
                    for(int i=0; i<count; i++){
                        orderHashMap.clear();
                        tradeDatas.clear();
                        //paging
                        pageBean = new PageBean(orderInfoDatas.size(), pageCount);
                        int pagesSize = pageBean.getPageSize();
                        int firstIndex = (curPage - 1) * pagesSize;
                        int toIndex = curPage * pagesSize;
                        if (toIndex > orderInfoDatas.size()) {
                            toIndex = orderInfoDatas.size();
                        }
                        if (firstIndex > toIndex) {
                            firstIndex = 0;
                            pageBean.setCurPage(1);
                        }

                        List<OrderInfoData> infoDatas = orderInfoDatas.subList(firstIndex, toIndex);
                        HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                        for(OrderInfoData orderInfoData : infoDatas){
                            orderHashMap.put(orderInfoData.getId(), orderInfoData);
                            detailMapList.put(orderInfoData.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                            if(orderInfoData.getTradeId() != 0l){
                                tradeDatas.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
                            }
                        }
                        actionGetOrderInfo.setOrderHashMap(orderHashMap);
                        actionGetOrderInfo.setTradeDatas(tradeDatas);
                        actionGetOrderInfo.setDetailMapList(detailMapList);
                        actionGetOrderInfo.setSucceed(true);
                        actionGetOrderInfo.setMore(true);
                        if(i==0){
                            actionGetOrderInfo.setFirst(true);
                        }else {
                            actionGetOrderInfo.setFirst(false);
                        }
                        if((i+1)<count){
                            dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetOrderInfo)));
                        }
                        curPage++;
                    }
                    actionGetOrderInfo.setMore(false);
                }else {
                    actionGetOrderInfo.setSucceed(false);
                }
            }else if(actionGetOrderInfo.isTakeSelfCondition()){
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                // Conditional self-take search, then one filter.
                ArrayList<OrderInfoData> arrayList = cateDB.getOrderInfoTable().findTakeSelfDataListByFast("%", String.valueOf(actionGetOrderInfo.getOrderId()), actionGetOrderInfo.getCreateTime(),
                        actionGetOrderInfo.getPhone(), actionGetOrderInfo.getBookingTime(), actionGetOrderInfo.getTakeStartTime(), actionGetOrderInfo.getTakeEndTime());
                // With a requested pay status of 3, status-3 rows and all other rows pass. With
                // any other non-zero request, only rows whose pay status is not 3 pass.
                if(actionGetOrderInfo.getPayStatus() != 0){
                    for(OrderInfoData data : arrayList){
                        if(actionGetOrderInfo.getPayStatus()==3 && data.getPayStatus()==3){
                            orderInfoDatas.add(data);
                            continue;
                        }
                        if(data.getPayStatus()!=3)
                            orderInfoDatas.add(data);
                    }
                }else if(actionGetOrderInfo.getOrderStatus() != 0){
                    //orderstatus == 3
                    for (OrderInfoData data : arrayList){
                        // A non-zero order status keeps only orders with status 3.
                        if(data.getOrderStatus() == 3){
                            orderInfoDatas.add(data);
                        }
                    }
                }else if(actionGetOrderInfo.getDeliverStatus() != 0){
                    // A non-zero deliver status keeps only orders with that exact status.
                    for (OrderInfoData data : arrayList){
                        if(data.getDeliverStatus() == actionGetOrderInfo.getDeliverStatus()){
                            orderInfoDatas.add(data);
                        }
                    }
                }else {
                    orderInfoDatas.addAll(arrayList);
                }
                int curPage = 1;
                int pageCount = 5;
                PageBean pageBean = null;
                if(orderInfoDatas.size()>0){

                    int count = orderInfoDatas.size() % pageCount == 0 ?  orderInfoDatas.size() / pageCount :  orderInfoDatas.size() / pageCount + 1;
                    for(int i=0; i<count; i++){
                        orderHashMap.clear();
                        tradeDatas.clear();
                        //paging
                        pageBean = new PageBean(orderInfoDatas.size(), pageCount);
                        int pagesSize = pageBean.getPageSize();
                        int firstIndex = (curPage - 1) * pagesSize;
                        int toIndex = curPage * pagesSize;
                        if (toIndex > orderInfoDatas.size()) {
                            toIndex = orderInfoDatas.size();
                        }
                        if (firstIndex > toIndex) {
                            firstIndex = 0;
                            pageBean.setCurPage(1);
                        }

                        List<OrderInfoData> infoDatas = orderInfoDatas.subList(firstIndex, toIndex);
                        HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                        for(OrderInfoData orderInfoData : infoDatas){
                            orderHashMap.put(orderInfoData.getId(), orderInfoData);
                            detailMapList.put(orderInfoData.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                            if(orderInfoData.getTradeId() != 0l){
                                tradeDatas.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
                            }
                        }
                        actionGetOrderInfo.setOrderHashMap(orderHashMap);
                        actionGetOrderInfo.setTradeDatas(tradeDatas);
                        actionGetOrderInfo.setDetailMapList(detailMapList);
                        actionGetOrderInfo.setSucceed(true);
                        actionGetOrderInfo.setMore(true);
                        if(i==0){
                            actionGetOrderInfo.setFirst(true);
                        }else {
                            actionGetOrderInfo.setFirst(false);
                        }
                        if((i+1)<count){
                            dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetOrderInfo)));
                        }
                        curPage++;
                    }
                    actionGetOrderInfo.setMore(false);
                }else {
                    actionGetOrderInfo.setSucceed(false);
                    actionGetOrderInfo.setMessage("找不到订单");
                }
            }else {
                if(actionGetOrderInfo.getOrderId() !=0l){
                    // With a module key, the order is found by module and id, and its trade is
                    // added when it exists.
                    OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataByOrderId(actionGetOrderInfo.getModuleKey(), actionGetOrderInfo.getOrderId());

                    if(orderInfoData != null){
                        orderHashMap.put(orderInfoData.getId(), orderInfoData);
                        HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                        detailMapList.put(orderInfoData.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                        if(orderInfoData.getTradeId() != 0l && cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()) != null){
                            tradeDatas.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
                        }
                        actionGetOrderInfo.setOrderHashMap(orderHashMap);
                        actionGetOrderInfo.setTradeDatas(tradeDatas);
                        actionGetOrderInfo.setDetailMapList(detailMapList);
                        actionGetOrderInfo.setSucceed(true);
                        actionGetOrderInfo.setFirst(true);
                    }else {
                        actionGetOrderInfo.setSucceed(false);
                        actionGetOrderInfo.setMessage("查找不到该订单，请重新查找!");
                    }
                }else if(!actionGetOrderInfo.getDate().isEmpty()){
                    // With a module key and a date, that day's orders of the module are paged like
                    // the trades above.
                    ArrayList<OrderInfoData> orderInfoDatas = cateDB.getOrderInfoTable().findDataByDate(actionGetOrderInfo.getDate(),actionGetOrderInfo.getModuleKey());
                    int curPage = 1;
                    int pageCount = 5;
                    PageBean pageBean = null;
                    if(orderInfoDatas.size()>0){

                        int count = orderInfoDatas.size() % pageCount == 0 ?  orderInfoDatas.size() / pageCount :  orderInfoDatas.size() / pageCount + 1;
                        for(int i=0; i<count; i++){
                            orderHashMap.clear();
                            tradeDatas.clear();
                            //paging
                            pageBean = new PageBean(orderInfoDatas.size(), pageCount);
                            int pagesSize = pageBean.getPageSize();
                            int firstIndex = (curPage - 1) * pagesSize;
                            int toIndex = curPage * pagesSize;
                            if (toIndex > orderInfoDatas.size()) {
                                toIndex = orderInfoDatas.size();
                            }
                            if (firstIndex > toIndex) {
                                firstIndex = 0;
                                pageBean.setCurPage(1);
                            }

                            List<OrderInfoData> infoDatas = orderInfoDatas.subList(firstIndex, toIndex);

                            HashMap<Long, ArrayList<OrderDetailData>> detailMapList = new HashMap<Long, ArrayList<OrderDetailData>>();
                            for(OrderInfoData orderInfoData : infoDatas){
                                orderHashMap.put(orderInfoData.getId(), orderInfoData);
                                detailMapList.put(orderInfoData.getId(), cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
                                if(orderInfoData.getTradeId() != 0l){
                                    tradeDatas.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
                                }
                            }
                            actionGetOrderInfo.setOrderHashMap(orderHashMap);
                            actionGetOrderInfo.setTradeDatas(tradeDatas);
                            actionGetOrderInfo.setDetailMapList(detailMapList);
                            actionGetOrderInfo.setSucceed(true);
                            actionGetOrderInfo.setMore(true);
                            if(i==0){
                                actionGetOrderInfo.setFirst(true);
                            }else {
                                actionGetOrderInfo.setFirst(false);
                            }
                            if((i+1)<count){
                                dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetOrderInfo)));
                            }
                            curPage++;
                        }
                        actionGetOrderInfo.setMore(false);
                    }else {
                        actionGetOrderInfo.setSucceed(false);
                        actionGetOrderInfo.setMessage("当天没有订单");
                    }

                }
            }
        }
        //last response
        dataProcessor.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetOrderInfo)));
    }

	/** Counts today's orders for the requested module. */
	@BrilezoReadLogic(value = SocketAction4Android.CLIENT_GET_ORDER_COUNT, level = 1)
	public synchronized void getOrderCount(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// Counts today's orders for the selfTake and takeOut modules.
		ActionGetOrderCount actionGetOrderCount = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetOrderCount.class);
		// Other module keys are echoed with their counts untouched.
		if (actionGetOrderCount.getModuleKey().equals(
				"selfTake")) {
			// For selfTake the unhandled count covers orders up to the end of tomorrow; 86400000
			// ms is 24 hours.
			actionGetOrderCount.setTodayCount(cateDB
					.getOrderInfoTable()
					.findDataByDate(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							"selfTake").size());
			// unhandled self-take orders up to the end of tomorrow
			actionGetOrderCount.setUnDealWithCount(cateDB
					.getOrderInfoTable()
					.findTakeSelfDataByUnDeal(
							BrilezoUtilsDateTime.date2String(
									BrilezoUtilsDateTime.getCurrentTimestamp()
											.getTime()
											+ 86400000L,
									"yyyy-MM-dd"), "%", "%").size());
		} else if (actionGetOrderCount.getModuleKey().equals(
				"takeOut")) {
			actionGetOrderCount.setTodayCount(cateDB
					.getOrderInfoTable()
					.findDataByDate(
							BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"),
							"takeOut").size());
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetOrderCount>()
						.setData(actionGetOrderCount)));
	}

	/**
	 * 订单操作
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_TAKESELF_ORDER_OPREATE, level = 1)
	public void takeselfOrderOpreate(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// Runs a self-take order action. No reply is written.
		ActionOrderOperate actionOrderOperate = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionOrderOperate.class);
		if (actionOrderOperate.getOrderInfoData() == null) {
			actionOrderOperate.setSuccess(false);
			actionOrderOperate.setMessage("订单操作失败！");
		} else {
			// 查找订单
			OrderInfoData currOrderInfoData = cateDB.getOrderInfoTable()
					.findDataById(
							actionOrderOperate.getOrderInfoData().getId());
			// 设置订单详情
			currOrderInfoData.setOrderDetailDatas(cateDB
					.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(
							currOrderInfoData.getId()));
			// 获取订单交易数据
			OrderTradeData orderTradeData = cateDB.getOrderTradeTable()
					.findDataById(currOrderInfoData.getTradeId());
			// The actions are: 1 checkout, 2 refund, 3 booking time, 4 split print, 5 checkout
			// print, 6 accept and 7 confirm payment. Success is reported for every code.
			switch (actionOrderOperate.getActionCode()) {
			// 只结账
			case 1:
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.takeselfCheckOut(
								currOrderInfoData,
								currOrderInfoData.getOrderDetailDatas(),
								cateDB.getStaffAccountTable()
										.findStaffAccountByAccount(
												brilezoServerWorker.getUniqueKey()),
								actionOrderOperate.getWorkRecordId());

				break;
			// 订单退款
			case 2:
				// A refund needs a trade and an amount.
				if (orderTradeData == null || actionOrderOperate.getAmount() == null) {
					break;
				}
				PayModelData payModelData = null;
				String payType = "cash";
				// Refund type 1 refunds through the first pay type in the trade's comma list, so
				// "wx,cash" gives "wx". Any other type, or an empty list, refunds in cash.
				if (actionOrderOperate.getRefuondType() == 1) {
					if (!orderTradeData.getPayTypeList().isEmpty()) {
						String[] payTypeList = orderTradeData.getPayTypeList().split(",");
						payType = payTypeList.length == 0 ? payType : payTypeList[0];
					}
				} else {
					payType = "cash";
				}
				payModelData = cateDB.getPayModelTable().findPayModeByPayType(payType);
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.takeselfRefuond(currOrderInfoData,
								payModelData,
								actionOrderOperate.getAmount());
				break;
			// 订单预约
			case 3:
				currOrderInfoData.setBookingTime(actionOrderOperate
						.getOrderInfoData().getBookingTime());
				cateDB.getOrderInfoTable().update(currOrderInfoData);
				break;
			// 分单打印
			case 4:
				CateAppManager
						.getInstance()
						.getCatePrinterManager()
						.printSelfTakeSplitOrder(
								currOrderInfoData,
								currOrderInfoData.getOrderDetailDatas(), "");
				// Each split print raises printCount by one.
				currOrderInfoData.setPrintCount(currOrderInfoData.getPrintCount() + 1);
				cateDB.getOrderInfoTable().update(currOrderInfoData);
				break;
			// 结账打印
			case 5:
				if (orderTradeData == null) {
					break;
				}
				ArrayList<OrderInfoData> currOrderInfoDatas = new ArrayList<OrderInfoData>();
				currOrderInfoDatas.add(currOrderInfoData);
				CateAppManager
						.getInstance()
						.getCatePrinterManager()
						.printSelfTakeCheckout(orderTradeData, currOrderInfoDatas, "");
				break;
			// 接受订单
			case 6:
				CateAppManager
						.getInstance()
						.getRestaurantWorker()
						.confirmSelfTakeOrder(
								currOrderInfoData,
								orderTradeData,
								cateDB.getStaffAccountTable()
										.findUserId(
												brilezoServerWorker.getUniqueKey()));
				break;
			// 确认支付
			case 7:
				// Confirming payment sets the trade to status 1 and the order's deliver status to
				// 4.
				if(orderTradeData != null){
					orderTradeData.setTradeStatus(1);
					cateDB.getOrderTradeTable().update(orderTradeData);
					currOrderInfoData.setDeliverStatus(4);
					cateDB.getOrderInfoTable().update(currOrderInfoData);
				}
				break;
			}
			actionOrderOperate.setSuccess(true);
			actionOrderOperate.setMessage("订单操作成功！");
			// 订单状态改变 刷新同步
			CateAppManager.getInstance().syncCurrentControl();
		}
	}

	/**
	 * 获得当前所有上班记录id
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_GET_ONDUTY_WORKRECORD_ID, level = 1)
	public void getOndutyWorkRecordId(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// Single-shift mode sends the current work record id.
		HashMap<String, String> hashMap= new HashMap<>();
		String ondutyRecordIdStr = "";
		// 不开启多班次
		if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 0) {
			// 上班记录id
			ondutyRecordIdStr = String.valueOf(cateSM.getWorkRecordDataId()) + "";
			hashMap.put("workRecordId", ondutyRecordIdStr);
		} else if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 1) {
			// Multi-shift mode joins the ids of all records in the current duty period with
			// commas.
			ArrayList<WorkRecordData> workRecordDatas = cateDB.getWorkRecordTable().findDataListbyWorkDutyTimeId(
															cateSM.getWorkDutyTimeId());
			// 初始化
			StringBuffer sb = new StringBuffer();
			for (WorkRecordData workRecordData : workRecordDatas) {
				sb.append(String.valueOf(workRecordData.getId())).append(",");
			}
			// The trailing comma is removed: ids 7 and 9 give "7,9," and then "7,9", and a single
			// id 7 gives "7". With no records the value is empty. Other shift settings send an
			// empty map.
			if (sb.length() > 1) {
				sb.trimToSize();
				sb.deleteCharAt(sb.length() - 1);
				ondutyRecordIdStr= sb.toString();
				hashMap.put("workRecordId", ondutyRecordIdStr);
			} else {
				hashMap.put("workRecordId", "");
			}
		}
		// 发送指令数据集合
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
				new BrilezoSocketData<HashMap<String, String>>().setData(hashMap)));

	}

	/**
	 * 获得并同步当前所有上班记录id
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.ACTION_SYNC_ONDUTY_WORKRECORD_ID, level = 1)
	public void syncOndutyWorkRecordId(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// Same computation as getOndutyWorkRecordId, registered under the sync action.
		HashMap<String, String> hashMap= new HashMap<>();
		String ondutyRecordIdStr = "";
		// 不开启多班次
		if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 0) {
			// 上班记录id
			ondutyRecordIdStr = String.valueOf(cateSM.getWorkRecordDataId()) + "";
			hashMap.put("workRecordId", ondutyRecordIdStr);
		} else if (cateSM.getCurSubbranchSettingData().getIsMultiShift() == 1) {
			ArrayList<WorkRecordData> workRecordDatas = cateDB.getWorkRecordTable().findDataListbyWorkDutyTimeId(
															cateSM.getWorkDutyTimeId());
			// 初始化
			StringBuffer sb = new StringBuffer();
			for (WorkRecordData workRecordData : workRecordDatas) {
				sb.append(String.valueOf(workRecordData.getId())).append(",");
			}
			if (sb.length() > 1) {
				sb.trimToSize();
				sb.deleteCharAt(sb.length() - 1);
				ondutyRecordIdStr= sb.toString();
				hashMap.put("workRecordId", ondutyRecordIdStr);
			} else {
				hashMap.put("workRecordId", "");
			}
		}
		// 发送指令数据集合
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,
				new BrilezoSocketData<HashMap<String, String>>().setData(hashMap)));
	}
	
	/**
	 * 开启多班次下班
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.MULTI_SHIFT_GET_WORKRECORD_DETAIL, level = 1)
	public void getMSWorkrecordDetail(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// Runs multi-shift handover on the requested record and sends its product summary; an
		// unknown record fails.
		ActionGetDutyData actionGetDutyData = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetDutyData.class);
		WorkRecordData currdata = cateDB.getWorkRecordTable()
				.findDataById(actionGetDutyData.getWorkrecordId());
		if (currdata != null) {
			CateAppManager.getInstance().getRestaurantWorker()
					.multiShiftOffDuty(currdata);
			actionGetDutyData.setProductSumarryList(CateAppManager.getInstance().getRestaurantWorker().multiShiftOffDutyGetPro(currdata));
			actionGetDutyData.setSuccessfull(true);
			actionGetDutyData.setWoRecordData(currdata);
		} else {
			actionGetDutyData.setSuccessfull(false);
			actionGetDutyData.setMessage("找不到交班数据");
			actionGetDutyData.setWoRecordData(null);
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetDutyData>()
						.setData(actionGetDutyData)));
	}

	/**
	 * 开启多班次上一个或者下一个
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.MULTI_SHIFT_GET_WORKRECORD_DETAIL_LAST_OR_NEXT, level = 1)
	public void getMSWorkrecordDetailLastOrNext(
			BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {

		// Steps to the previous or next work record of the connection's account.
		ActionGetDutyData actionGetDutyData = JSONObject.parseObject(
				brilezoSocketData.getData(), ActionGetDutyData.class);
		HashMap<Long, WorkRecordData> records = new HashMap<>();
		int currinex = -1;
		int index = -1;
		// 获取当前员工上班记录
		ArrayList<WorkRecordData> workRecordDatas = cateDB
				.getWorkRecordTable().get(
						cateDB.getStaffAccountTable().findUserId(
								brilezoServerWorker.getUniqueKey()));

		// The records are indexed by id to find the requested record's position.
		for (WorkRecordData data : workRecordDatas) {
			records.put(data.getId(), data);
		}
		if (records.get(actionGetDutyData.getWorkrecordId()) != null) {
			currinex = workRecordDatas.indexOf(records.get(actionGetDutyData
					.getWorkrecordId()));
			// isLastOrNext true steps back. In [r5, r8, r12], from r8 back gives r5 and forward
			// gives r12; from r12 forward gives index 3, which is out of range and answered with
			// "no more records".
			if (actionGetDutyData.isLastOrNext()) {
				index = currinex - 1;
			} else {
				index = currinex + 1;
			}
			if (index < 0) {
				actionGetDutyData.setSuccessfull(false);
				actionGetDutyData.setMessage("没有更多记录了!");
			} else if (index >= workRecordDatas.size()) {
				actionGetDutyData.setSuccessfull(false);
				actionGetDutyData.setMessage("没有更多记录了!");
			} else {
				WorkRecordData data = workRecordDatas.get(index);
				actionGetDutyData.setSuccessfull(true);
				actionGetDutyData.setWorkrecordId(data.getId());
			}
		} else {
			actionGetDutyData.setSuccessfull(false);
			actionGetDutyData.setMessage("没有更多记录了!");
		}
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ActionGetDutyData>()
						.setData(actionGetDutyData)));
	}
	
	/**
	 * 打印产品销售排行
	 * 
	 * @param brilezoServerWorker
	 * @param brilezoSocketData
	 */
	@BrilezoReadLogic(value = SocketAction4Android.MULTI_SHIFT_PRINT_PRODUCT_SALES, level = 1)
	public void mSprintProductSales(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData) {
		// An empty or missing print list does nothing.
		ActionPrintProductSaleData actionPrintProductSaleData =  JSONObject.parseObject(
				brilezoSocketData.getData(), ActionPrintProductSaleData.class);
		if(actionPrintProductSaleData.getPrintDataList() == null ||
				actionPrintProductSaleData.getPrintDataList().size() <= 0){
			return;
		}
		CateAppManager.getInstance().getCatePrinterManager().printMSProductRankingList(actionPrintProductSaleData.getPrintDataList(),
				actionPrintProductSaleData.getWorkrecordId());
	}

	/**
	 * Wraps a table list in a reply built from the request; almost every list handler above sends
	 * through here.
	 */
	private void sendDataList2Client(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData,
			ArrayList<? extends CateTableData> datas) {
		brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(
				brilezoSocketData,
				new BrilezoSocketData<ArrayList<? extends CateTableData>>()
						.setData(datas)));
	}

	/**
	 * Core exceptions go to the global exception handler on the current thread.
	 */
	@Override
	protected void doWithCoreException(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData, Exception exception) {
		// 处理核心异常
		BrilezoExceptionHandler.getInstance().uncaughtException(
				Thread.currentThread(), exception);
	}

	/**
	 * Messages that cannot be parsed are only printed to standard error.
	 */
	@Override
	protected void doWithJsonException(BrilezoServerWorker brilezoServerWorker,
			String json) {
		// 处理异常消息
		System.err.println("异常消息:" + json);
	}

	/**
	 * Exceptions thrown inside a handler are ignored here.
	 */
	@Override
	protected void doWithActionException(BrilezoServerWorker brilezoServerWorker,
			BrilezoSocketData<String> brilezoSocketData, Exception exception) {
		// 动作异常不做处理
	}

	/**
	 * Returns the stored reply rows for this message uuid and action type. A non-empty result
	 * means the message was handled before.
	 */
	@SuppressWarnings("unused")
	private ArrayList<PreventRepeatAction> isRepeatAction(
			BrilezoSocketData<String> mSocketData, int actionType) {
		return cateDB.getPreventRepeatActionTable().isExist(
				mSocketData.getUuid(), actionType);
	}

	/**
	 * Stores a reply under the message uuid and action type, splitting it into rows of at most
	 * 30000 characters.
	 */
	@SuppressWarnings("unused")
	private void addPreventRepeatAction(BrilezoSocketData<String> mSocketData,
			int actionType, String json) {
		final int MAX_LENGHT = 30000;
		StringBuilder data = new StringBuilder(json);

		// A 65000-character reply becomes rows of 30000, 30000 and 5000, all with the same uuid
		// and type. An empty string stores no row, so isRepeatAction would find nothing for it.
		while (data.length() > 0) {
			PreventRepeatAction preventRepeatAction = new PreventRepeatAction();
			preventRepeatAction.setUuid(mSocketData.getUuid());
			if (data.length() <= MAX_LENGHT) {
				// 不满一份
				preventRepeatAction.setJson(data.toString());
				preventRepeatAction.setActionType(actionType);
				cateDB.getPreventRepeatActionTable().addData(
						preventRepeatAction);
				break;
			} else {
				// 满了一份
				String tempJson = data.subSequence(0, MAX_LENGHT).toString();
				preventRepeatAction.setJson(tempJson);
				// The stored part is removed from the front, so the next row continues where this
				// one ended.
				data.delete(0, MAX_LENGHT);
				preventRepeatAction.setActionType(actionType);
				cateDB.getPreventRepeatActionTable().addData(
						preventRepeatAction);
			}
		}
	}

	/**
	 * Reads a whole file into a String with the platform default charset. On FileNotFoundException
	 * the result stays empty.
	 */
	@SuppressWarnings("resource")
	public String getXmlString(String str) {
		String strxml = "";
		InputStream inth = null;
		byte[] strBuffer = null;
		int flen = 0;
		File joFile = new File(str);
		try {
			inth = new FileInputStream(joFile);
			// The buffer is sized from the file length cast to int.
			flen = (int) joFile.length();
			strBuffer = new byte[flen];
			// A single read call fills the buffer.
			inth.read(strBuffer, 0, flen);
			strxml = new String(strBuffer);
			inth.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strxml;
	}
}
