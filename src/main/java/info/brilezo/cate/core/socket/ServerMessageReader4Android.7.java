package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionChangeTable;
import info.brilezo.cate.model.data.ActionMarkDish;
import info.brilezo.cate.model.data.ActionOrderEndTime;
import info.brilezo.cate.model.data.ActionOrderOperate;
import info.brilezo.cate.model.data.ActionReCheck;
import info.brilezo.cate.model.data.ActionShiftProduct;
import info.brilezo.cate.model.data.ActionStartDuty;
import info.brilezo.cate.model.data.KitchenTimeOutData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    /**
     * shiftProduct:移菜到目标桌台
     */
    @BrilezoReadLogic(value = 2141, level = 1)
    public void shiftProduct(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        //1.deserialize the data
        ActionShiftProduct actionShiftProduct = JSON.parseObject(socketData.getData(), ActionShiftProduct.class);
        SubbranchTableData marmSubbranchTable = cateSM.getSubbranchTableDataMap().get(actionShiftProduct.getCurTable().getId());
        CopyOnWriteArrayList<OrderDetailData> selectedTableList = new CopyOnWriteArrayList<>();
        for (OrderDetailData targetOrderDetail : actionShiftProduct.getOrderDetailDataArrayList()) {
            for (OrderDetailData curOrderDetail : marmSubbranchTable.getOrderInfoData().getOrderDetailDatas()) {
                if (curOrderDetail.getId() == targetOrderDetail.getId()) {
                    selectedTableList.add(curOrderDetail);
                    break;
                }
            }
        }
        boolean isPrint=!actionShiftProduct.getIp().equals("local_printer");//本地打印和远程打印
        actionShiftProduct.setSuccess(CateAppManager.getInstance().getRestaurantWorker()
                .shiftProduct(marmSubbranchTable, actionShiftProduct.getTargetTable(), selectedTableList
                        , cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()).getRealName()
                        , isPrint,actionShiftProduct.getIp(),actionShiftProduct.getUserId()
                ));
        //2.serialize the data and write to the client
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionShiftProduct)));
    }

    /**
     * 转台(移单)
     */
    @BrilezoReadLogic(value = 2142, level = 1)
    public void changeTable(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2143, level = 1)
    public void recheck(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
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
    @BrilezoReadLogic(value = 2144, level = 1)
    public void kitchenPresenter(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(cateSM.getKitchenPresenter())));
    }

    /**
     * 设置出餐权限后马上发给所有客户端
     */
    @BrilezoReadLogic(value = 2145, level = 1)
    public void setKitchenPresenter(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        StaffAccountData staffAccountData = JSON.parseObject(socketData.getData(), StaffAccountData.class);
        cateSM.setKitchenPresenter(staffAccountData);
        for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            socketWorker.writeJsonData(new BrilezoSocketData().setAction(2146).setData(cateSM.getKitchenPresenter()));
        }
    }

    /**
     * 厨房超时
     */
    @BrilezoReadLogic(value = 2148, level = 1)
    public void kitchenTimeOut(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        KitchenTimeOutData kitchenTimeOutData = JSON.parseObject(socketData.getData(), KitchenTimeOutData.class);
        if (kitchenTimeOutData != null) {
            CateXmlConfig.getUserConfig().setValue("timeOut1", String.valueOf(kitchenTimeOutData.getTimeOutTip1()));
            CateXmlConfig.getUserConfig().setValue("timeOut2", String.valueOf(kitchenTimeOutData.getTimeOutTip2()));
            CateXmlConfig.getUserConfig().setValue("timeOut3", String.valueOf(kitchenTimeOutData.getTimeOutTip3()));
            CateXmlConfig.getUserConfig().saveConfig();
        }
        KitchenTimeOutData kitchenTimeOutData_=new KitchenTimeOutData();
        kitchenTimeOutData_.setTimeOutTip1(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut1", "10")));
        kitchenTimeOutData_.setTimeOutTip2(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut2", "20")));
        kitchenTimeOutData_.setTimeOutTip3(Long.valueOf(CateXmlConfig.getUserConfig().getString("timeOut3", "30")) );

        //把设置发给所有的厨房电视
        for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
            if (socketWorker.getUniqueKey().equals("kitchen_tv")) {
                socketWorker.writeJsonData(new BrilezoSocketData().setData(kitchenTimeOutData_));
            }
        }
    }

    @BrilezoReadLogic(value = 2149, level = 1)
    public void updateOrder(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        String message = "";
        ActionOrderEndTime actionOrderEndTime = JSON.parseObject(socketData.getData(), ActionOrderEndTime.class);
        if (actionOrderEndTime != null) {
            OrderInfoData orderInfoData_ = cateDB.getOrderInfoTable().findDataById(actionOrderEndTime.getOrderInfoData().getId());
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
    @BrilezoReadLogic(value = 2115, level = 1)
    public void updateTakeoutOrderStatus(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionOrderOperate actionOrderOperate = JSONObject.parseObject(socketData.getData(), ActionOrderOperate.class);

        if (actionOrderOperate.getOrderInfoData() == null) {
            actionOrderOperate.setSuccess(false);
            actionOrderOperate.setMessage("订单操作失败！");
        } else {
            OrderInfoData currOrderInfoData = cateDB.getOrderInfoTable().findDataById(actionOrderOperate.getOrderInfoData().getId());
            currOrderInfoData.setOrderDetailDatas(cateDB.getOrderDetailTable().getRealOrderDetailByOrderIdCOW(currOrderInfoData.getId()));
            OrderTradeData orderTradeData = cateDB.getOrderTradeTable().findDataById(currOrderInfoData.getTradeId());
            /**
             * 接单，拒单，取消等操作
             * */
            switch (actionOrderOperate.getActionCode()) {
                case 1://确认订单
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
    @BrilezoReadLogic(value = 2120, level = 1)
    public void updateFastOrderStatus(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        String message = "订单操作成功！";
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
                    if (currOrderInfoData.getDeliverStatus() == 1 && actionOrderOperate.getOrderInfoData().getDeliverStatus() == 1) {
                        CateAppManager.getInstance().getRestaurantWorker().confirmOrder(currOrderInfoData,selectedTradeData, cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()), actionOrderOperate.getWorkRecordId());
                        if (currOrderInfoData.getTradeId() != 0) {
                            //打印订单
                            CopyOnWriteArrayList<OrderDetailData> printOrderDetailDataArrayList = new CopyOnWriteArrayList<>(currOrderInfoData.getOrderDetailDatas());
                            ArrayList<OrderInfoData> orderdataList = new ArrayList<OrderInfoData>();
                            orderdataList.add(currOrderInfoData);
                            boolean isPrintTotal = true;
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
    @BrilezoReadLogic(value = 2130, level = 1)
    public void markDish(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionMarkDish actionMarkDish = JSONObject.parseObject(socketData.getData(), ActionMarkDish.class);
        ArrayList<OrderDetailData> orderDetailDataArrayList = actionMarkDish.getOrderDetailDatas();
        cateDB.getOrderDetailTable().updateDataList(orderDetailDataArrayList);
    }

    @BrilezoReadLogic(value = 2131, level = 1)
    public void fastMarkDish(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionMarkDish actionFastMarkDish = JSONObject.parseObject(socketData.getData(), ActionMarkDish.class);
        actionFastMarkDish.setMessage(CateAppManager.getInstance().getRestaurantWorker().fastMarkDish(actionFastMarkDish.getOrderDetailData(), actionFastMarkDish.getMarkAction()));
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionFastMarkDish)));
    }

    /**
     * 客户端上班
     */
    @BrilezoReadLogic(value = 2126, level = 1)
    public void clientStartDuty(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        ActionStartDuty actionStartDuty = JSONObject.parseObject(socketData.getData(), ActionStartDuty.class);
        SubbranchCashboxData myCashBoxData = cateDB.getSubbranchCashboxTable().findDataById(actionStartDuty.getSubbranchCashboxData().getId());
        if (myCashBoxData.getUserId() == 0) {
            actionStartDuty.setWorkRecordData(CateAppManager.getInstance().getRestaurantWorker().clientStartDuty(myCashBoxData, cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()), actionStartDuty));
            actionStartDuty.setSuccess(true);
        } else {
            actionStartDuty.setSuccess(false);
            actionStartDuty.setMessage("当前钱箱已经被使用");
        }
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionStartDuty)));
    }

    @BrilezoReadLogic(value = 2129, level = 1)
    public void openCashbox(BrilezoServerWorker worker, BrilezoSocketData<String> socketData) {
        // 启用多钱箱时打开该员工绑定的钱箱
        SubbranchCashboxData cashboxData = new SubbranchCashboxData();
        if (cateDB.getSubbranchSettingTable().getFirstData().getIsCashboxes() == CateTableData.TRUE) {
            if (cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()) != null) {
                cashboxData = cateDB.getSubbranchCashboxTable().findCashboxByUserId(cateDB.getStaffAccountTable().findStaffAccountByAccount(worker.getUniqueKey()).getId());

            }
        }

        CateAppManager.getInstance().getCatePrinterManager().openCashBox(cashboxData.getDeviceIp());
    }

}
