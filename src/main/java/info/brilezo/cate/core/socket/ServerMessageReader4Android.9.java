package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionGetMemberByBarcode;
import info.brilezo.cate.model.data.ActionGetMemberList;
import info.brilezo.cate.model.data.ActionGetOrderDetail;
import info.brilezo.cate.model.data.ActionGetQueueOrder;
import info.brilezo.cate.model.data.ActionGetRecheckoutTradeData;
import info.brilezo.cate.model.data.ActionManageProduct;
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
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionPage;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Client 仅运行在 安卓 系统时候的 Socket 通讯
 * 【Server 消息接收】
 */

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    /**
     * ACTION : 2169
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = 2169, level = 1)
    public void getOrder(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2172, level = 1)
    public void printProductLabel(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2173, level = 1)
    public void updateDatabase(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2174, level = 1)
    public void queryTableStatus(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        ActionQueryTableStatus actionQueryTableStatus = JSON.parseObject(socketData.getData(), ActionQueryTableStatus.class);
        if (actionQueryTableStatus != null) {
            long floorId = actionQueryTableStatus.getFloorId();
            HashMap<Long, Integer> tableStatus = new HashMap<>();
            ArrayList<SubbranchTableData> tableDatas = cateSM.getTableDatas(floorId);
            if (tableDatas != null && tableDatas.size() > 0) {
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

    @BrilezoReadLogic(value = 2175, level = 1)
    public void memberQueryBarcode(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        ActionGetMemberByBarcode actionGetMemberByBarcode = JSON.parseObject(socketData.getData(), ActionGetMemberByBarcode.class);
        if (actionGetMemberByBarcode == null || actionGetMemberByBarcode.getBarcode().isEmpty()) {
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionGetMemberByBarcode.class).setData(actionGetMemberByBarcode));
            return;
        }
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6016).setData(actionGetMemberByBarcode));
    }

    /**
     * ACTION : 2157
     * @param my Server 自身
     * @param socketData 消息
     */
    @BrilezoReadLogic(value = 2157, level = 1)
    public void wxPayTimeout(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        ActionWxPayTimeOut actionWxPayTimeOut = JSON.parseObject(socketData.getData(), ActionWxPayTimeOut.class);
        OnlinePayResultData wxPayResultData = new OnlinePayResultData();
        wxPayResultData.setUsername(actionWxPayTimeOut.getUsername());
        wxPayResultData.setTradeId(actionWxPayTimeOut.getTradeId());
        wxPayResultData.setErrMsg(actionWxPayTimeOut.getMessage());
        VoidCheckoutData wxVoidCheckoutData = (VoidCheckoutData) cateSM.getOnlinePayCheckoutDataMap().get(wxPayResultData.getTradeId());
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
    @BrilezoReadLogic(value = 2151, level = 1)
    public void queryOrder(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2152, level = 1)
    public void queryOrderTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2153, level = 1)
    public void queryMember(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        MemberSearch memberSearch = JSON.parseObject(socketData.getData(), MemberSearch.class);
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if (clientWorker == null) {
            my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, MemberSearch.class).setData(memberSearch));
        } else {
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
    @BrilezoReadLogic(value = 2154, level = 1)
    public void reCheckout(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        ActionReCheckout actionReCheckout = JSON.parseObject(socketData.getData(), ActionReCheckout.class);
        OrderInfoData data = cateDB.getOrderInfoTable().findDataById(actionReCheckout.getOrderId());
        if (data != null && data.getTradeId() != 0) {
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(data.getTradeId());
            if (orderTradeData != null) {
                MemberPointRule memberPointRuleData = cateDB.getMemberPointRuleTable().getFirstData();
                if (memberPointRuleData != null) {
                    CateAppManager.getInstance().getRestaurantWorker().calculateMemberPoint(memberPointRuleData, orderTradeData, null, true);
                }
                if (!orderTradeData.getPayTypeList().equals("free")) {
                    data.setIsReCheckout(CateTableData.TRUE);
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
    @BrilezoReadLogic(value = 21001, level = 1)
    public void getFastOrderByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        LoadOrderData loadOrderData = JSON.parseObject(socketData.getData(), LoadOrderData.class);
        ArrayList<OrderInfoData> orderlist = null;
        if (loadOrderData == null) {
            loadOrderData = new LoadOrderData();
            orderlist = cateDB.getOrderInfoTable().findDataOnduty();
        } else {
            if (cateSM.isMultiShif()) {
                if (loadOrderData.getWorkrecordId() == 0) {
                    orderlist = cateDB.getOrderInfoTable().findMoreDataOnMultiShifDuty(String.valueOf(loadOrderData.getLastId()), 5);
                } else {
                    orderlist = cateDB.getOrderInfoTable().findMoreDataOnDuty(loadOrderData.getWorkrecordId(), String.valueOf(loadOrderData.getLastId()), 5);
                }
            } else {
                orderlist = cateDB.getOrderInfoTable().findMoreDataOnDuty(String.valueOf(loadOrderData.getLastId()), 100);
            }

            loadOrderData.setFistData(loadOrderData.getLastId() == 0);

            int size = orderlist.size();
            if (size > 0) {
                loadOrderData.setLastId(orderlist.get(size - 1).getId());
            }
            loadOrderData.setMore(size != 0);
        }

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
    @BrilezoReadLogic(value = 21004, level = 1)
    public void getTakeSelfOrderByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        LoadTakeSelfOrderData loadTakeSelfOrderData = JSON.parseObject(socketData.getData(), LoadTakeSelfOrderData.class);

        ArrayList<OrderInfoData> orderlist = null;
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
    @BrilezoReadLogic(value = 21002, level = 1)
    public void getPCTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 24010, level = 1)
    public void getPCRecheckoutTrade(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {
        ActionGetRecheckoutTradeData actionGetRecheckoutTradeData = JSON.parseObject(socketData.getData(), ActionGetRecheckoutTradeData.class);
        ArrayList<OrderTradeData> tradeDatas = new ArrayList<>();
        for (OrderInfoData data : actionGetRecheckoutTradeData.getOrderInfoDatas()) {
            if (data != null && data.getTradeId() != 0) {
                tradeDatas.addAll(cateDB.getOrderTradeTable().findDataByRecheckout(data.getTradeId()));
            }
        }

        HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList = new HashMap<>();
        for (OrderTradeData tradeData : tradeDatas) {
            detailMapList.put(tradeData.getId(), cateDB.getOrderTradeDetailTable().findDataByTradeId(tradeData.getId()));
        }
        actionGetRecheckoutTradeData.setTradeDatas(tradeDatas);
        actionGetRecheckoutTradeData.setDetailMapList(detailMapList);
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetRecheckoutTradeData)));
    }

    @BrilezoReadLogic(value = 22001, level = 1)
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

    @BrilezoReadLogic(value = 22002, level = 1)
    public void getQueueOrderAllByPC(BrilezoServerWorker my, BrilezoSocketData<String> socketData) {

        ActionGetQueueOrder actionGetQueueOrder = JSON.parseObject(socketData.getData(), ActionGetQueueOrder.class);
        actionGetQueueOrder.setQueueOrderDataArrayList(cateDB.getQueueOrderTable().getAllDataListNotDelete());
        my.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionGetQueueOrder)));
    }
}
