package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionAddCreditRecord;
import info.brilezo.cate.model.data.ActionCreditCash;
import info.brilezo.cate.model.data.ActionGetOrderInfo;
import info.brilezo.cate.model.data.PageBean;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @BrilezoReadLogic(value = 3014, level = 1)
    public void creditCash(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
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
                    if (actionCreditCash.getOrderTradeData().getWorkRecordId() == 0) {
                        actionCreditCash.getOrderTradeData().setWorkRecordId(cateSM.getWorkRecordDataId());
                    }
                } else {
                    actionCreditCash.getOrderTradeData().setWorkRecordId(cateSM.getWorkRecordDataId());
                }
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

    @BrilezoReadLogic(value = 3015, level = 1)
    public void addCreditRecord(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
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

    @BrilezoReadLogic(value = 3016, level = 1)
    public  synchronized void getOrderInfos(BrilezoServerWorker dataProcessor, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetOrderInfo actionGetOrderInfo = JSON.parseObject(brilezoSocketData.getData(), ActionGetOrderInfo.class);
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        HashMap<Long, OrderInfoData> orderHashMap = new HashMap<>();
        // query without moduleKey
        if(actionGetOrderInfo.getModuleKey().isEmpty()){

            // query by order id
            if(actionGetOrderInfo.getOrderId() != 0l){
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
                ArrayList<OrderTradeData> lists = cateDB.getOrderTradeTable().getDataDuringDate(actionGetOrderInfo.getDate());
                int curPage = 1;
                int pageCount = 5;
                PageBean pageBean = null;
                if(lists.size()>0){
                    int count = lists.size() % pageCount == 0 ?  lists.size() / pageCount :  lists.size() / pageCount + 1;
                    for(int i=0; i<count; i++){
                        orderHashMap.clear();
                        tradeDatas.clear();
                        //paging
                        pageBean = new PageBean(lists.size(), pageCount);
                        int pagesSize = pageBean.getPageSize();
                        int firstIndex = (curPage - 1) * pagesSize;
                        int toIndex = curPage * pagesSize;
                        if (toIndex > lists.size()) {
                            toIndex = lists.size();
                        }
                        if (firstIndex > toIndex) {
                            firstIndex = 0;
                            pageBean.setCurPage(1);
                        }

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
                ArrayList<OrderInfoData> arrayList = cateDB.getOrderInfoTable().findTakeSelfDataListByFast("%", String.valueOf(actionGetOrderInfo.getOrderId()), actionGetOrderInfo.getCreateTime(),
                        actionGetOrderInfo.getPhone(), actionGetOrderInfo.getBookingTime(), actionGetOrderInfo.getTakeStartTime(), actionGetOrderInfo.getTakeEndTime());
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
                        if(data.getOrderStatus() == 3){
                            orderInfoDatas.add(data);
                        }
                    }
                }else if(actionGetOrderInfo.getDeliverStatus() != 0){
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
}
