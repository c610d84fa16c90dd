package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionFastOperateOrder;
import info.brilezo.cate.model.data.ActionGetFastModel;
import info.brilezo.cate.model.data.ActionManageProduct;
import info.brilezo.cate.model.data.ActionOperateOrder;
import info.brilezo.cate.model.data.ActionOrderLockTime;
import info.brilezo.cate.model.data.ActionOrderOperate;
import info.brilezo.cate.model.data.ActionPlayProductVideo;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.Map;

/**
 * Handles order, table, product and printing requests from clients and replies to them.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    /** 数据库与一些序列化数据的快速操纵与获取类 **/
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @BrilezoReadLogic(value = 2104, level = 1)
    public void operateDiscount(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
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
                            orderInfoData.getTradeId()).getTradeStatus() != 4) {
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

    @BrilezoReadLogic(value = 2105, level = 1)
    public void operateGive(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        if (action.getOrderDetailDataList().size() > 0) {
            // 2.1 对对应的菜品数据执行赠送操作
            StaffAccountData curStaffAccountData = cateDB.getStaffAccountTable().findDataByAccount(client.getUniqueKey());
            int opeCount = 0;
            for(OrderDetailData detial : action.getOrderDetailDataList()) {
                opeCount += detial.getGiveCount();
            }
            if(CateAppManager.getInstance().getRestaurantWorker().isOverMaxGiftCount(opeCount, curStaffAccountData, subbranchTableData.getOrderInfoData(), null)){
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

    @BrilezoReadLogic(value = 2123, level = 1)
    public synchronized void operateReturn(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());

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

    @BrilezoReadLogic(value = 2132, level = 1)
    public synchronized void fastOperateReturn(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionFastOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionFastOperateOrder.class);
        //1 先获取最新的订单信息
        OrderInfoData orderInfoData = cateDB.getOrderInfoTable().findDataById(
                action.getOrderInfoData().getId());
        if (orderInfoData.getTradeId() != 0 &&
                cateDB.getOrderTradeTable().findDataById(
                        orderInfoData.getTradeId()).getTradeStatus() != 4) {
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
        action.setOrderDetailDataList(cateDB.getOrderDetailTable().
                getRealOrderDetailByOrderId(orderInfoData.getId()));
        action.setOrderInfoData(orderInfoData);
        client.writeJsonData(BrilezoSocketData.<ActionFastOperateOrder>getNewInstance(receiveData, new BrilezoSocketData<ActionFastOperateOrder>()
                .setData(action)));

    }

    // 外卖订单重新打印
    @BrilezoReadLogic(value = 2125, level = 1)
    public void takeoutPrintOrder(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionOrderOperate action = JSON.parseObject(receiveData.getData(),
                ActionOrderOperate.class);
        ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<OrderInfoData>();
        orderInfoDataArrayList.add(action.getOrderInfoData());
        CateAppManager.getInstance().getCatePrinterManager().printOrderAgain(orderInfoDataArrayList, action.getIp());
    }

    @BrilezoReadLogic(value = 2106, level = 1)
    public void operateHandUp(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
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


    @BrilezoReadLogic(value = 2181, level = 1)
    public void operateCookStatus(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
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

    @BrilezoReadLogic(value = 2182, level = 1)
    public void manageProductCirculation(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        ActionManageProduct actionManageProduct  = JSONObject.parseObject(receiveData.getData(),ActionManageProduct.class);

        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();

        if(actionManageProduct.getProductDataArrayList().size() > 0){
            for(ProductData dto : actionManageProduct.getProductDataArrayList()){
                ProductData productData = productDataHashMap.get(dto.getId());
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

    @BrilezoReadLogic(value = 2183, level = 1)
    public void palyProductVideo(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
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

    @BrilezoReadLogic(value = 2184, level = 1)
    public void actionSwitch(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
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

    @BrilezoReadLogic(value = 2185, level = 1)
    public void actionOpreateOrderLockTime(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData){
        ActionOrderLockTime action = JSONObject.parseObject(
                receiveData.getData(),
                ActionOrderLockTime.class
        );
        //解除该订单的锁定
        cateSM.getOrderLockTime().remove(Long.valueOf(action.getOrderId()));
        //同步锁
        CateAppManager.getInstance().getRestaurantWorker().syncOrderLock(null);
    }

    @BrilezoReadLogic(value = 2107, level = 1)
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


    @BrilezoReadLogic(value = 2108, level = 1)
    public void operatePrintOrder(final BrilezoServerWorker client, BrilezoSocketData<String> receiveData) {
        ActionOperateOrder action = JSON.parseObject(receiveData.getData(),
                ActionOperateOrder.class);
        // 1.获取桌台数据
        SubbranchTableData subbranchTableData =
                cateSM.getSubbranchTableDataMap().get(action.getTableData().getId());
        // 2.1 对对应的订单数据执行打印操作
        action.getOrderInfoDataList().add(subbranchTableData.getOrderInfoData());
        action.getAddOrderDetailDataList().addAll(subbranchTableData.getOrderInfoData().getOrderDetailDatas());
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
}
