package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;

import info.brilezo.cate.controller.dialog.OnlinePayStatusController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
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
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerController;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @BrilezoReadLogic(value = 2017,level = 1)
    public void getCurOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetFastOrderDetail actionGetOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetFastOrderDetail.class);
        //获取交易数据
        actionGetOrderDetail.setOrderTradeData(cateDB.getOrderTradeTable().findDataById(actionGetOrderDetail.getTradeId()));
        //获取订单详情数据
        HashMap<Long,OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetOrderDetail.getOrderId());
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
    @BrilezoReadLogic(value = 2022,level = 1)
    public void getDialogOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetOrderDetail actionGetOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetOrderDetail.class);
        //获取订单详情数据
        HashMap<Long,OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetOrderDetail.getOrderInfoData().getId());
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
    @BrilezoReadLogic(value = 2023,level = 1)
    public void getCheckoutOrderDetail(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetCheckOutOrderDetail actionGetCheckOutOrderDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetCheckOutOrderDetail.class);
        //获取订单详情数据
        HashMap<Long, OrderDetailData> orderDetailDataHashMap = cateDB.getOrderDetailTable().getAllDataMapKeyIdByOrderId(actionGetCheckOutOrderDetail.getOrderInfoData().getId());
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
    @BrilezoReadLogic(value = 2026,level = 1)
    public void getStaffAccount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //查询客户端员工账户信息
        StaffAccountData clientStaffAccount = cateDB.getStaffAccountTable().findStaffAccountByAccount(brilezoServerWorker.getUniqueKey());
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(clientStaffAccount)));
    }
    @BrilezoReadLogic(value = 2014,level = 1)
    public void getTradeDetail_(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetTradeDetail actionGetTradeDetail = JSON.parseObject(brilezoSocketData.getData(),ActionGetTradeDetail.class);
        //获取订单列表
        actionGetTradeDetail.setOrderInfoDataArrayList(cateDB.getOrderInfoTable().findDataListByTradeId(actionGetTradeDetail.getTradeId()));
        //获取订单中的菜品详情
        for(OrderInfoData orderInfoData: actionGetTradeDetail.getOrderInfoDataArrayList()){
            actionGetTradeDetail.getOrderDetailListOfOrder().add(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(orderInfoData.getId()));
        }
        actionGetTradeDetail.setSuccess(true);
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionGetTradeDetail)));
    }
    @BrilezoReadLogic(value = 2015,level = 1)
    public void getFastOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //解析数据
        ActionGetFastOrder actionGetFastOrder = JSON.parseObject(brilezoSocketData.getData(),ActionGetFastOrder.class);
        //获取订单列表
        String time = "";
        int pn = actionGetFastOrder.getCurrentPage();
        if(pn == 0){
            pn = -1;
        }
        if(actionGetFastOrder.getSomeBody().equals("#")){//客户端查询wx订单
            time = BrilezoUtilsDateTime.date2String(cateDB.getWorkRecordTable().findServerPadLastData().getCreateTime());
            actionGetFastOrder.setOrderInfoDataArrayList(cateDB.getOrderInfoTable().findWxDataByCondition(time,actionGetFastOrder.getOrderStatus(),pn,actionGetFastOrder.getTableId()));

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
        for(OrderInfoData orderInfoData: actionGetFastOrder.getOrderInfoDataArrayList()){
            if(orderInfoData.getTradeId()!=0){
                orderInfoData.setRealGet(cateDB.getOrderTradeTable().getIncomeAmountById(orderInfoData.getTradeId()));
            }
        }
        if(actionGetFastOrder.getOrderInfoDataArrayList().size()>0){
            actionGetFastOrder.setSuccess(true);
        }else {
            actionGetFastOrder.setSuccess(false);
        }
        //回复客户端
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,ActionGetFastOrder.class).setData(actionGetFastOrder));

    }
    @BrilezoReadLogic(value = 2020,level = 1)
    public void getFastTableOrder(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        //获取所有餐台信息
        ActionGetFastTableOrder actionGetFastTableOrder = new ActionGetFastTableOrder();
        ArrayList<SubbranchTableData> subbranchTableDatas = new ArrayList<>();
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
    @BrilezoReadLogic(value = 2176,level = 1)
    public void getUnionPayResult(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        UnionRecordData unionRecordData = JSON.parseObject(brilezoSocketData.getData(), UnionRecordData.class);
        if (unionRecordData == null) {
            return;
        }
        cateDB.getUnionRecordTable().update(unionRecordData);
        switch (unionRecordData.getModuleKey()) {
            case "credit": {//挂账结账
                //获取挂账结账数据
                final VoidCheckoutData unionVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(Long.valueOf(unionRecordData.getTradeNumber()));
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
    @BrilezoReadLogic(value = 2180,level = 1)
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
    @BrilezoReadLogic(value = 2035,level = 1)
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
    @BrilezoReadLogic(value = 2036,level = 1)
    public void getMarketDiscount(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getMarketDiscountTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = 2038,level = 1)
    public void getCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getCreditUserTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = 2039,level = 1)
    public void getCreditRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        sendDataList2Client(brilezoServerWorker, brilezoSocketData,cateDB.getCreditRecordTable().getAllDataListNotDelete());
    }
    @BrilezoReadLogic(value = 2043,level = 1)
    public void getOrderLockTime(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        ActionOrderLockTime actionOrderLockTime = new ActionOrderLockTime();
        ArrayList<OrderLockTime> orderLockTimes = new ArrayList<>();
        //过期时间间隔，毫秒（3分钟）
        long expiration = 1000 * 60 * 3;
        //获取当前时间
        long currTime = BrilezoUtilsDateTime.getCurrentTimestamp().getTime();
        //获取未过期的记录
        for (Map.Entry<Long, OrderLockTime> data : cateSM.getOrderLockTime().entrySet()) {
            if (currTime - data.getValue().getLockTime().getTime() < expiration) {
                orderLockTimes.add(data.getValue());
            }
        }
        //把未过期的记录发送给客户端
        actionOrderLockTime.setOrderLockTimes(orderLockTimes);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData,new BrilezoSocketData().setData(actionOrderLockTime)));
    }
    @BrilezoReadLogic(value = 2037,level = 1)
    public void getLogUnionRecord(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData){
        if(cateSM.getWorkRecordData() == null){
            return;
        }
        if(cateSM.getWorkRecordData().getHandoverStatus() == 1) {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getUnionRecordTable().getdataListByPeriod(cateSM.getWorkRecordData().getStartTime()));
        }else {
            sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getUnionRecordTable().getdataListByPeriod(cateSM.getWorkRecordData().getStartTime(),cateSM.getWorkRecordData().getEndTime()));
        }
    }
    /**
     * 发送聊天信息
     */
    private void sendChatDataToClient(String account) {
        ArrayList<ChatIsReceive> notReceiveData = cateDB.getChatIsReceiveTable().findNotReceiveData(account);
        for (ChatIsReceive chatIsReceive : notReceiveData) {
            ChatData dataById = cateDB.getChatTable().findDataById(chatIsReceive.getChatDataId());
            if (dataById != null) {
                dataById.getAllReceiver().add(chatIsReceive);
                //语音消息附带语音文件
                if(dataById.getMessageType()==2) {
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
                        worker.writeJsonData(new BrilezoSocketData().setData(dataById).setAction(2159));
                    }
                }
            }
        }
    }
    public byte[] getBytesByFile(File f) {
        byte[] buffer = null;
        FileInputStream fis=null;
        ByteArrayOutputStream bos=null;
        try {
            fis = new FileInputStream(f);
            bos = new ByteArrayOutputStream(1024);
            byte[] b = new byte[1024];
            int n;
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
}
