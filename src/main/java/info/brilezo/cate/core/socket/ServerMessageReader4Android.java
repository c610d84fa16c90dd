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

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {
    public static final int ACTION_MESSAGE_LOGIN = 3;
    public static final int ACTION_MESSAGE_LOGOUT = 4;
    public static final int ACTION_TV_LOGIN = 5;
    public static final int ACTION_MESSAGE_LOGIN_BY_CARD = 9;

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @Override
    protected void doWithJson(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        super.doWithJson(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(2)
    public void returnServerHeartbeat(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(brilezoSocketData);
    }

    @BrilezoReadLogic(10)
    public void getClientException(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        AppExceptionData appExceptionData = JSONObject.parseObject(brilezoSocketData.getData(), AppExceptionData.class);
        cateDB.getAppExceptionTable().addData(appExceptionData);
    }

    @BrilezoReadLogic(1007)
    public void getVersionCode(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetMasterData actionGetMasterData = new ActionGetMasterData();
        actionGetMasterData.setMasterType("pc_server");
        actionGetMasterData.setMasterVersionCode(String.valueOf(BrilezoAppManager.VERSION_CODE));
        actionGetMasterData.setLimitVersionCode(cateSM.getClientVersionCode());
        actionGetMasterData.setSubbranchId(String.valueOf(cateSM.getCurSubbranchData().getId()));
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetMasterData)));
    }

    @BrilezoReadLogic(1002)
    public void getAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(cateDB.getStaffAccountTable().getAllClientLoginAccount())));
    }

    @BrilezoReadLogic(1006)
    public void getAllAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(cateDB.getStaffAccountTable().getAllDataListNotDelete())));
    }

    @BrilezoReadLogic(1001)
    public void getSubbranch(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        SubbranchData subbranchData = cateDB.getSubbranchTable().getFirstData();
        if (subbranchData == null)
            subbranchData = CateSerializableManager.getInstance().getCurSubbranchData();
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData()
                .setData(subbranchData)));
    }

    @BrilezoReadLogic(1003)
    public void getSubbranchSetting(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData
                ((SubbranchSettingData) cateDB.getSubbranchSettingTable().getFirstData())));
    }

    @BrilezoReadLogic(1008)
    public void kitchenLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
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

    @BrilezoReadLogic(1009)
    public void forceLogin(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ServerMessageWriter4Android.forceLogin(brilezoServerWorker, brilezoSocketData);
    }

    @BrilezoReadLogic(value = 4, level = 1)
    public void logOut(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(brilezoSocketData.getData(), ActionMessageLogin.class);
        brilezoServerWorker.setLevel(0);
        brilezoServerWorker.setUniqueKey(brilezoServerWorker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("您的账号已经退出登陆！");
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, ActionMessageLogin.class).setData
                (actionMessageLogin));
    }

    @BrilezoReadLogic(value = 2122, level = 1)
    public void exit(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionMessageLogin actionMessageLogin = JSONObject.parseObject(brilezoSocketData.getData(), ActionMessageLogin.class);
        brilezoServerWorker.setLevel(0);
        brilezoServerWorker.setUniqueKey(brilezoServerWorker.getBaseKey());
        actionMessageLogin.setLogined(false).setMessage("您的账号已经退出登陆！");
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, ActionMessageLogin.class)
                .setData(actionMessageLogin));
    }

    @BrilezoReadLogic(value = 1004, level = 1)
    public void getCashBox(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getSubbranchCashboxTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 1005, level = 1)
    public void getWorkRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        WorkRecordData workRecordData = null;
        if (cateSM.getWorkDutyTimeId() != 0) {
            long accountId = cateDB.getStaffAccountTable().findUserId(brilezoServerWorker.getUniqueKey());
            workRecordData = cateDB.getWorkRecordTable().findClientPadLastData(accountId, cateSM.getWorkDutyTimeId());
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(workRecordData)));
    }

    @BrilezoReadLogic(value = 1010, level = 1)
    public void getMainWorkRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        WorkRecordData workRecordData = null;
        if (cateSM.getWorkRecordDataId() != 0)
            workRecordData = cateSM.getWorkRecordData();
        if (workRecordData == null)
            workRecordData = cateDB.getWorkRecordTable().findServerPadLastData();
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData
                (workRecordData)));
    }

    @BrilezoReadLogic(value = 2001, level = 1)
    public void getReason(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getDictReasonTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2002, level = 1)
    public void getFloor(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getSubbranchFloorTable().getAllDataButRecheckFloor());
    }

    @BrilezoReadLogic(value = 2003, level = 1)
    public void getTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        GetTableData getTableData = JSON.parseObject(brilezoSocketData.getData(), GetTableData.class);
        if (getTableData == null) {
            // no paging request: collect every table in one reply
            ArrayList<SubbranchTableData> sendDataList = new ArrayList<>();
            ArrayList<SubbranchTableData> findDataList;
            long lastId = 0;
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

        getTableData.setOrderDetailDataArrayList(new ArrayList<>());
        ArrayList<OrderDetailData> allOrderDetailData = getTableData.getOrderDetailDataArrayList();
        for (SubbranchTableData subbranchTableData : getTableData.getSubbranchTableDataArrayList()) {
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

    @BrilezoReadLogic(value = 2004, level = 1)
    public void getProductMethod(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductMethodTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2005, level = 1)
    public void getProduct(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        GetProductData getProductData = JSON.parseObject(brilezoSocketData.getData(), GetProductData.class);
        if (getProductData == null) {
            // no paging request: send every product as a plain list
            ArrayList<ProductData> sendDataList = new ArrayList<>();
            ArrayList<ProductData> findDataList;
            long lastId = 0;
            findDataList = cateDB.getProductTable().findMoreData(String.valueOf(lastId), 50);
            while (findDataList.size() > 0) {
                sendDataList.addAll(findDataList);
                lastId = findDataList.get(findDataList.size() - 1).getId();
                findDataList = cateDB.getProductTable().findMoreData(String.valueOf(lastId), 100);
            }
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, sendDataList);
            return;
        }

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

    @BrilezoReadLogic(value = 2006, level = 1)
    public void getCategory(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductCategoryTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2007, level = 1)
    public void getBuyer(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getBuyerAccountTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2008, level = 1)
    public void getProductMake(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getProductMakeTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2009, level = 1)
    public void getMember(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) { //暂时版本没有会员服务
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, new ArrayList<>());
    }

    @BrilezoReadLogic(value = 2124, level = 1)
    public void addOrUpdataMember(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) { //暂时版本没有会员服务
    }

    @BrilezoReadLogic(value = 2018, level = 1)
    public void getMemberAddress(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberAddressTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2011, level = 1)
    public void getNotify(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getNotifyTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2027, level = 1)
    public void getNotice(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        if (cateSM.isMultiShif()) {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getAppNoticeTable().getDataListOnduty(cateSM.getWorkDutyTimeData()));
        }
        else {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getAppNoticeTable().getDataListOnduty(cateSM.getWorkRecordData()));
        }
    }

    @BrilezoReadLogic(value = 2028, level = 1)
    public void getQueueTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getQueueTableTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2029, level = 1)
    public void getQueueOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetQueueOrder actionGetQueueOrder = JSON.parseObject(brilezoSocketData.getData(), ActionGetQueueOrder.class);
        actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().findTodayData());
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetQueueOrder)));
    }

    @BrilezoReadLogic(value = 2030, level = 1)
    public void getWorkRecordData(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getWorkRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2031, level = 1)
    public void getTrade(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderTradeTable()
                .findDatasByTime(cateDB.getWorkRecordTable().findServerPadLastData().getStartTime()));
    }

    @BrilezoReadLogic(value = 2032, level = 1)
    public void getTradeDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderTradeDetailTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2033, level = 1)
    public void getOrderRefund(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getOrderRefundTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2034, level = 1)
    public void getPrinterDevice(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ArrayList<PrinterDeviceData> sendList = new ArrayList<>();
        for (PrinterDeviceData printerDeviceData : cateDB.getPrinterDeviceTable().getAllDataListNotDelete()) {
            if (printerDeviceData.getInType() == 1) {
                sendList.add(printerDeviceData);
            }
        }
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, sendList);
    }

    @BrilezoReadLogic(value = 2016, level = 1)
    public void getPayModel(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getPayModelTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2019, level = 1)
    public void getKitchenOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetKitchenOrder sendActionGetKitchenOrder = new ActionGetKitchenOrder();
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

    @BrilezoReadLogic(value = 2012, level = 1)
    public void getTakeoutOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetTakeoutOrder actionGetTakeoutOrder = JSON.parseObject(brilezoSocketData.getData(), ActionGetTakeoutOrder.class);

        actionGetTakeoutOrder.setOrderInfoDataList(cateDB.getOrderInfoTable()
                .findTakeOutDataOnDuty(actionGetTakeoutOrder.getDeliveryStatus(), actionGetTakeoutOrder.getAfterSaleStatus()));
        ArrayList<OrderTradeData> orderTradeDataArrayList = new ArrayList<>();
        for (OrderInfoData orderInfoData : actionGetTakeoutOrder.getOrderInfoDataList()) {
            orderTradeDataArrayList.add(cateDB.getOrderTradeTable().findDataById(orderInfoData.getTradeId()));
        }
        actionGetTakeoutOrder.setOrderTradeDataArrayList(orderTradeDataArrayList);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetTakeoutOrder)));
    }

    @BrilezoReadLogic(value = 2013, level = 1)
    public void getTrade_(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetTrade actionGetTrade = JSON.parseObject(brilezoSocketData.getData(), ActionGetTrade.class);
        actionGetTrade.setOrderTradeDataArrayList(cateDB.getOrderTradeTable().getDataButTakeoutDuringDate(actionGetTrade.getSearchDate()));
        actionGetTrade.setSuccess(true);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetTrade)));
    }


}
