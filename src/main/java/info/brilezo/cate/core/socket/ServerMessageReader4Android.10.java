package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionCreditUser;
import info.brilezo.cate.model.data.ActionEatinFirstPrintAgain;
import info.brilezo.cate.model.data.ActionEatinFirstReCheckout;
import info.brilezo.cate.model.data.ActionGetPrintTemplate;
import info.brilezo.cate.model.data.ActionOperateOrder;
import info.brilezo.cate.model.data.ActionOrderChangeTable;
import info.brilezo.cate.model.data.ActionOrderDetailOperate;
import info.brilezo.cate.model.data.ActionOrderOperate;
import info.brilezo.cate.model.data.ActionPreCheckout;
import info.brilezo.cate.model.data.ActionStartQueue;
import info.brilezo.cate.model.table.ChatData;
import info.brilezo.cate.model.table.ChatIsReceive;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PrinterSettingData;
import info.brilezo.cate.model.table.PrinterTemplateData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Socket read handlers that answer requests from the PC side:
 * they load tables, update orders, queue, chat, credit users and printing, then reply to the worker.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @BrilezoReadLogic(value = 2155, level = 1)
    public void cancelPreCheckout(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionOperateOrder curData = JSON.parseObject(brilezoSocketData.getData(), ActionOperateOrder.class);
        SubbranchTableData currTableData = cateSM.getSubbranchTableDataMap().get(curData.getTableData().getId());
        currTableData.setHasPreCheckout(0);
        OrderInfoData theOrderInforData = currTableData.getOrderInfoData();//get table orderinfo data
        theOrderInforData.setCheckoutDiscount("");
        theOrderInforData.setCheckoutCoupon("");
        theOrderInforData.setCheckoutZeroAmount("");
        CateAppManager.getInstance().getCateTableManager().getSubbranchTableTable().update(currTableData);
        CateAppManager.getInstance().syncCurrentControl();
    }

    @BrilezoReadLogic(value = 23001, level = 1)
    public void getMemberLevelByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberLevelTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 23003, level = 1)
    public void getMemberRechargeSettingByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMemberRechargeSettingTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24001, level = 1)
    public void getMarketSecondKillActivityByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillActivityTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24002, level = 1)
    public void getMarketSecondKillProductByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillProductTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24003, level = 1)
    public void getMarketSecondKillRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketSecondKillRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24004, level = 1)
    public void getMarketLuckyDrawActivityByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawActivityTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24005, level = 1)
    public void getMarketLuckyDrawProductByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawProductTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24006, level = 1)
    public void getMarketLuckyDrawRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getMarketLuckyDrawRecordTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 24007, level = 1)
    public void getPrintTemplateByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionGetPrintTemplate actionGetPrintTemplate = new ActionGetPrintTemplate();
        HashMap<String, PrinterTemplateData> dataMap = new HashMap<>();
        PrinterTemplateData printTemp = null;
        for (PrinterSettingData data : cateDB.getPrinterSettingTable().getAllDataListNotDelete()) {
            printTemp = cateDB.getPrinterTemplateTable().findDataById(data.getTemplateId());
            if (printTemp != null) {
                dataMap.put(printTemp.getTypeName(), printTemp);
            }
        }
        actionGetPrintTemplate.setTemplateMap(dataMap);
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionGetPrintTemplate)));
    }

    @BrilezoReadLogic(value = 24008, level = 1)
    public void getMemberInfo(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {

    }

    @BrilezoReadLogic(value = 23002, level = 1)
    public void getMemberWalletRecordByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, new ArrayList<>());
    }

    @BrilezoReadLogic(value = 24016, level = 1)
    public void getEatSubbranchCashRegisterSettingByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getEatSubbranchCashRegisterSettingTable().getAllDataListNotDelete());
    }

    @BrilezoReadLogic(value = 2158, level = 1)
    public void fastPreCheckout(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        OrderInfoData orderInfoData = null;
        ArrayList<OrderInfoData> printOrderList = new ArrayList<>();
        ActionPreCheckout actionPreCheckout = JSON.parseObject(brilezoSocketData.getData(), ActionPreCheckout.class);
        for (OrderInfoData item : actionPreCheckout.getOrderInfoDatas()) {
            orderInfoData = cateDB.getOrderInfoTable().findDataById(item.getId());
            if (orderInfoData == null) {
                return;
            } else {
                orderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId()));
                actionPreCheckout.getDetailListMap().put(orderInfoData.getId(), orderInfoData.getOrderDetailDatas());
            }
            printOrderList.add(orderInfoData);
        }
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
            actionPreCheckout.setAllAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(printOrderList.get(0).getAllTruePrice()));
        }
        boolean isPrint = actionPreCheckout.getIp().equals("local_printer") ? false : true;
        if (isPrint) {
            CateAppManager.getInstance().getCatePrinterManager().printPreCheckout(printOrderList, BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getAllAmount()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getCouponPrivilege()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getDiscountPrivilege()), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getMaLingPrivilege()).add(BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getRoundAmount())), BrilezoUtilsBigDecimal.getBigDecimal(actionPreCheckout.getShouldAmount()), actionPreCheckout.getDiscount(), actionPreCheckout.getIp());
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionPreCheckout)));
    }

    @BrilezoReadLogic(value = 2159, level = 1)
    public void chatDataSubmit(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ChatData chatData = JSON.parseObject(brilezoSocketData.getData(), ChatData.class);
        if (chatData != null) {
            if (chatData.getMessageType() != 1) {
                if (!isPlainFileName(chatData.getFileName())) return;
                CateAppManager.getInstance().getRestaurantWorker().saveVoiceToLocal(chatData.getSoundsFile(), chatData.getFileName());
            }
            cateDB.getChatTable().initData((chatData));
        }
    }

    private static boolean isPlainFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf(':') >= 0 || fileName.indexOf('\0') >= 0) return false;
        return !fileName.equals(".") && !fileName.equals("..");
    }

    @BrilezoReadLogic(value = 2160, level = 1)
    public void updateChatIsReceive(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ChatIsReceive chatIsReceive = JSON.parseObject(brilezoSocketData.getData(), ChatIsReceive.class);
        if (chatIsReceive != null) {
            cateDB.getChatIsReceiveTable().update(chatIsReceive);
        }
    }

    @BrilezoReadLogic(value = 22003, level = 1)
    public void startQueueByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionStartQueue actionStartQueue = JSON.parseObject(brilezoSocketData.getData(), ActionStartQueue.class);
        boolean isPrint = actionStartQueue.isPrint();
        if (isPrint) isPrint = actionStartQueue.getIp().equals("local_printer") ? false : true;
        actionStartQueue.setQueueOrderData(CateAppManager.getInstance().getRestaurantWorker().startQueue(actionStartQueue.getCurTableType(), actionStartQueue.getPhone(), actionStartQueue.getCount(), isPrint, 1, actionStartQueue.getIp()));
        if (actionStartQueue.isPrint()) {
            actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = 24009, level = 1)
    public void updateOrderInfoByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderOperate.class);
        if (actionOrderOperate.getOrderInfoData() == null) {
            actionOrderOperate.setSuccess(false);
            actionOrderOperate.setMessage("修改订单信息失败！");
        } else {
            actionOrderOperate.setSuccess(true);
            actionOrderOperate.setMessage("修改订单信息成功！");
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

    @BrilezoReadLogic(value = 24011, level = 1)
    public void eatinFristReCheckoutByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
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

    @BrilezoReadLogic(value = 24027, level = 1)
    public void eatinFristPrintAgain(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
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

    @BrilezoReadLogic(value = 24028, level = 1)
    public void getCoupons(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        sendDataList2Client(brilezoServerWorker, brilezoSocketData, cateDB.getCouponTable().getDataByFastFood());
    }

    @BrilezoReadLogic(value = 24012, level = 1)
    public void orderDetailOprateByPC(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionOrderDetailOperate actionOrderDetailOperate = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderDetailOperate.class);
        if (actionOrderDetailOperate.getOrderDetailData() == null || cateDB.getOrderDetailTable().findDataById(actionOrderDetailOperate.getOrderDetailData().getId()) == null) {
            actionOrderDetailOperate.setSuccess(false);
            actionOrderDetailOperate.setMessage("修改失败");
        } else {
            actionOrderDetailOperate.setSuccess(true);
            actionOrderDetailOperate.setMessage("修改成功");
            OrderDetailData orderDetailData = actionOrderDetailOperate.getOrderDetailData();
            //修改订单详单中信息
            actionOrderDetailOperate.getOrderDetailData().setTruePrice(orderDetailData.getBasePrice().subtract(orderDetailData.getPrivilege()));
            actionOrderDetailOperate.getOrderDetailData().setTrueAmount(orderDetailData.getBasePrice().subtract(orderDetailData.getPrivilege()).multiply(BrilezoUtilsBigDecimal.getBigDecimal(String.valueOf(orderDetailData.getCount()))));
            cateDB.getOrderDetailTable().update(orderDetailData);
            //修改订单中的信息
            if (cateDB.getOrderInfoTable().findDataById(orderDetailData.getOrderId()) != null) {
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

    @BrilezoReadLogic(value = 24013, level = 1)
    public void orderChangeTable(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionOrderChangeTable actionOrderChangeTable = JSONObject.parseObject(brilezoSocketData.getData(), ActionOrderChangeTable.class);
        OrderInfoData orderData = cateDB.getOrderInfoTable().findDataById(actionOrderChangeTable.getOrderId());
        SubbranchTableData tableData = cateDB.getSubbranchTableTable().findDataById(actionOrderChangeTable.getTableId());
        if (orderData == null || tableData == null) {
            actionOrderChangeTable.setSuccess(false);
        } else {
            actionOrderChangeTable.setSuccess(true);
            orderData.getOrderDetailDatas().addAll(cateDB.getOrderDetailTable().getRealOrderDetailByOrderId(Long.valueOf(orderData.getId())));
            boolean isPrint = actionOrderChangeTable.getIp().equals("local_printer") ? false : true;
            CateAppManager.getInstance().getRestaurantWorker().orderChangeTable(orderData, tableData, actionOrderChangeTable.getIp(),isPrint);
        }
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionOrderChangeTable)));
    }

    @BrilezoReadLogic(value = 24014, level = 1)
    public void queryCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
        ActionCreditUser actionCreditUser = JSONObject.parseObject(brilezoSocketData.getData(), ActionCreditUser.class);
        actionCreditUser.setQueryDataList(cateDB.getCreditUserTable().findataListByNameOrPhone(actionCreditUser.getName(), actionCreditUser.getPhone()));
        brilezoServerWorker.writeJsonData(BrilezoSocketData.getNewInstance(brilezoSocketData, new BrilezoSocketData().setData(actionCreditUser)));
    }

    @BrilezoReadLogic(value = 24015, level = 1)
    public void AddCreditUser(BrilezoServerWorker brilezoServerWorker, BrilezoSocketData<String> brilezoSocketData) {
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
}
