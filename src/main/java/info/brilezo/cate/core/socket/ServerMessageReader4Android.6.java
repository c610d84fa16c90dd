package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionChangePassword;
import info.brilezo.cate.model.data.ActionClearTable;
import info.brilezo.cate.model.data.ActionManageProduct;
import info.brilezo.cate.model.data.ActionNoticeMakeRead;
import info.brilezo.cate.model.data.ActionOrderDish;
import info.brilezo.cate.model.data.ActionPrintOrder;
import info.brilezo.cate.model.data.ActionQueue;
import info.brilezo.cate.model.data.ActionRemind;
import info.brilezo.cate.model.data.ActionStartQueue;
import info.brilezo.cate.model.data.ActionTableOperation;
import info.brilezo.cate.model.data.ActionValidatePermission;
import info.brilezo.cate.model.table.AppNoticeData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    @BrilezoReadLogic(value = 2121, level = 1)
    public void fastPrintOrder(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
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

    @BrilezoReadLogic(value = 2109, level = 1)
    public void operateRemind(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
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

    @BrilezoReadLogic(value = 2010, level = 1)
    public void getOrderInfo(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionOrderDish actionOrderDish = JSON.parseObject(_socketData.getData(), ActionOrderDish.class);
        SubbranchTableData subbranchTableData = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionOrderDish.getTableData().getId());
        actionOrderDish.getTableData().setOrderInfoData(subbranchTableData.getOrderInfoData());
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionOrderDish)));
    }

    @BrilezoReadLogic(value = 2111, level = 1)
    public void changePassword(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionChangePassword actionChangePassword = JSONObject.parseObject(_socketData.getData(), ActionChangePassword.class);
        StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(actionChangePassword.getUsername());
        if (staffAccountData != null) {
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

    @BrilezoReadLogic(value = 2113, level = 1)
    public void manageCoupon(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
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

    @BrilezoReadLogic(value = 2114, level = 1)
    public void manageDiscount(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();

        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
            productDataArrayList.add(productDataHashMap.get(productData.getId()));
        }
        actionManageProduct.setMessage(CateAppManager.getInstance().getRestaurantWorker().manageProductDiscount(productDataArrayList, actionManageProduct.getDiscount()));
    }

    @BrilezoReadLogic(value = 2112, level = 1)
    public void manageStatus(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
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

    @BrilezoReadLogic(value = 2133, level = 1)
    public void manageResetProduct(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionManageProduct actionManageProduct = JSONObject.parseObject(_socketData.getData(), ActionManageProduct.class);
        Map<Long, ProductData> productDataHashMap = cateSM.getProductMap();
        ArrayList<ProductData> productDataArrayList = new ArrayList<>();
        if (actionManageProduct.getProductDataArrayList().size() > 0) {
            for (ProductData productData : actionManageProduct.getProductDataArrayList()) {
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

    @BrilezoReadLogic(value = 2134, level = 1)
    public void tableOperate(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionTableOperation actionTableOperation = JSONObject.parseObject(_socketData.getData(), ActionTableOperation.class);


        //操作完成是否打印  true为  ip; false为  local_printer
        boolean isPrint = true;
        if (actionTableOperation.getIp().equals("local_printer")) {
            isPrint = false;
        }
        SubbranchTableData curTable;
        ArrayList<SubbranchTableData> list = new ArrayList<>();
        switch (actionTableOperation.getAction()) {
            case 1:
                // 转台
                curTable = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
                SubbranchTableData tableData = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionTableOperation.getSubbranchTableList().get(0).getId());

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
                curTable = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
                for (SubbranchTableData tmpTableData : actionTableOperation.getSubbranchTableList()) {
                    if (tmpTableData != null && cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()) != null) {
                        list.add((SubbranchTableData) cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()));
                    }
                }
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
                    list.add((SubbranchTableData) cateSM.getSubbranchTableDataMap().get(tmpTableData.getId()));
                }
                if (CateAppManager.getInstance().getRestaurantWorker().splitTable(list)) {
                    actionTableOperation.setSuccess(true);
                    actionTableOperation.setMessage("拆台成功！");
                } else {
                    actionTableOperation.setSuccess(false);
                    actionTableOperation.setMessage("拆台失败！");
                }
                break;
            case 4:
                curTable = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionTableOperation.getCurTable().getId());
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

    @BrilezoReadLogic(value = 2135, level = 1)
    public void validatePermission(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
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

    @BrilezoReadLogic(value = 2137, level = 1)
    public void makeNoticeRead(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionNoticeMakeRead actionNoticeMakeRead = JSONObject.parseObject(_socketData.getData(), ActionNoticeMakeRead.class);
        AppNoticeData noticeData = cateDB.getAppNoticeTable().findDataById(actionNoticeMakeRead.getNoticeData().getId());
        if (noticeData.getIsRead() == CateTableData.FALSE) {
            noticeData.setIsRead(CateTableData.TRUE);
            noticeData.setUserId(actionNoticeMakeRead.getNoticeData().getUserId());
            noticeData.setUserName(actionNoticeMakeRead.getNoticeData().getUserName());
            cateDB.getAppNoticeTable().update(noticeData);
        }
    }

    @BrilezoReadLogic(value = 2138, level = 1)
    public void clearShareTable(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionClearTable actionClearShareTable = JSON.parseObject(_socketData.getData(), ActionClearTable.class);
        SubbranchTableData tableData = (SubbranchTableData) cateSM.getSubbranchTableDataMap().get(actionClearShareTable.getTableData().getId());

        if (tableData != null && tableData.getStatus() == 2) {
            // 先把当前订单删除了
            tableData.getOrderInfoData().setIsDelete(CateTableData.TRUE);
            cateDB.getOrderInfoTable().update(tableData.getOrderInfoData());
        }

        // 清餐桌
        CateAppManager.getInstance().getRestaurantWorker().clearTable(tableData, false, false);
        CateAppManager.getInstance().syncCurrentControl();
    }

    @BrilezoReadLogic(value = 2139, level = 1)
    public void startQueue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionStartQueue actionStartQueue = JSON.parseObject(_socketData.getData(), ActionStartQueue.class);
        actionStartQueue.setQueueOrderData(CateAppManager.getInstance().getRestaurantWorker().startQueue(actionStartQueue.getCurTableType(), actionStartQueue.getPhone(), actionStartQueue.getCount(), actionStartQueue.isPrint(), 2, CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "")));
        actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = 2147, level = 1)
    public void printQueue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionStartQueue actionStartQueue = JSON.parseObject(_socketData.getData(), ActionStartQueue.class);
        actionStartQueue.setWaitCount(cateDB.getQueueOrderTable().findWaitCount(actionStartQueue.getQueueOrderData().getCreateTime(), actionStartQueue.getQueueOrderData().getCodePrefix()));
        serverWorker.writeJsonData(BrilezoSocketData.getNewInstance(_socketData, new BrilezoSocketData().setData(actionStartQueue)));
    }

    @BrilezoReadLogic(value = 2140, level = 1)
    public void queue(BrilezoServerWorker serverWorker, BrilezoSocketData<String> _socketData) {
        ActionQueue actionQueue = JSON.parseObject(_socketData.getData(), ActionQueue.class);
        QueueOrderData queueOrderData = cateDB.getQueueOrderTable().findDataById(actionQueue.getQueueOrderData().getId());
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

}
