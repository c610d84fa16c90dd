package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import info.brilezo.cate.controller.main.MainMemberManageController;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.ActionUpdateDataFromServer;
import info.brilezo.cate.model.data.SyncData;
import info.brilezo.cate.model.data.SyncMemberRechargeData;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.table.BookTableTypeData;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MarketLuckyDrawActivityData;
import info.brilezo.cate.model.table.MarketLuckyDrawProductData;
import info.brilezo.cate.model.table.MarketLuckyDrawRecordData;
import info.brilezo.cate.model.table.MarketSecondKillActivityData;
import info.brilezo.cate.model.table.MarketSecondKillProductData;
import info.brilezo.cate.model.table.MarketSecondKillRecordData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.SubbranchData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.UploadFileData;
import info.brilezo.cate.utils.AppUtilFileZip;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;

import javafx.application.Platform;

/**
 * Handlers that parse incoming sync payloads, write them into local tables and
 * acknowledge each record.
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {
    private CateDatabaseManager cateTableManager;
    private CateSerializableManager cateSM;

    @BrilezoReadLogic(4024)
    public void syncQueueOrder(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<QueueOrderData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<QueueOrderData>>() {}, new Feature[0]);
        List<QueueOrderData> queueTableDataList = syncData.getSyncList();
        if (queueTableDataList != null) {
            for (QueueOrderData syncDataTemp : queueTableDataList) {
                // An id of 0 always goes down the new-order path, even if the table holds a row
                // with that id.
                if (syncDataTemp.getId() != 0L && cateTableManager.getQueueOrderTable().isExit(syncDataTemp.getId())) {
                    // Existing orders are updated without being uploaded again. Only new ones go
                    // through initAndUploadData.
                    cateTableManager.getQueueOrderTable().updateNotUpload(syncDataTemp);
                } else {
                    // 更新排队号码
                    int orderCountToday = cateTableManager.getQueueOrderTable().findOrderCountToday(BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"), String.valueOf(syncDataTemp.getCodePrefix()));
                    // The next queue code is today's count for this prefix plus one, so with 12
                    // tickets already issued today the new one gets code 13.
                    orderCountToday++;
                    syncDataTemp.setCode(orderCountToday);

                    // 打印小票的逻辑
                    String mainIp = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
                    // With no printer ip configured, an empty string is passed as the printer
                    // address.
                    if (mainIp.isEmpty()) {
                        CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, "");
                    } else {
                        CateAppManager.getInstance().getCatePrinterManager().startQueue(syncDataTemp, mainIp);
                    }
                    // The update time is set 5 seconds ahead of now, truncated to whole seconds by
                    // the format.
                    syncDataTemp.setUpdateTime(Timestamp.valueOf(BrilezoUtilsDateTime.date2String(BrilezoUtilsDateTime.getCurrentTimestamp().getTime() + 5000L, "yyyy-MM-dd HH:mm:ss")));

                    // The ticket is printed before the row is stored and uploaded.
                    cateTableManager.getQueueOrderTable().initAndUploadData(syncDataTemp);
                }
            }
            // The screen is refreshed once per batch, after all rows are written.
            CateAppManager.getInstance().syncCurrentControl();
        }
        // The record is acknowledged even when the list is null and nothing was written.
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4029)
    public void syncSomethingData(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<ActionUpdateDataFromServer> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ActionUpdateDataFromServer>>() {}, new Feature[0]);
        // The record is acknowledged before the actions run, so a failure in the refresh below
        // does not hold back the ack.
        end(fastSocketWorker, data, syncData.getRecordId());
        List<ActionUpdateDataFromServer> dataList = syncData.getSyncList();
        if (dataList != null) {
            BrilezoClientWorker worker_ = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
            if (worker_ != null && worker_.isRunning()) {
                // Refreshes are queued on the JavaFX thread, and only while the "cate" client
                // worker is running. Otherwise the actions are dropped after the ack.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        for (ActionUpdateDataFromServer actionData : dataList) {
                            for (String st : actionData.getActionList()) {
                                // Each action is a numeric string. A non-numeric one makes
                                // parseInt throw, which stops the remaining actions in this run.
                                getDataFromInternetWithMessage(Integer.parseInt(st), "系统正在自动更新数据中...");
                            }
                        }
                    }
                });
            }
        }
    }

    @BrilezoReadLogic(4025)
    public void syncMember(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberInfoData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberInfoData>>() {}, new Feature[0]);
        // Member payloads are parsed only for the record id and acknowledged. No member table is
        // written here.
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4026)
    public void syncSubbranch(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchData>>() {}, new Feature[0]);
        List<SubbranchData> subbranchDataList = syncData.getSyncList();
        if (subbranchDataList != null) {
            for (SubbranchData syncDataTemp : subbranchDataList) {
                cateTableManager.getSubbranchTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4027)
    public void syncSubbranchSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchSettingData>>() {}, new Feature[0]);
        List<SubbranchSettingData> subbranchSettingDatas = syncData.getSyncList();
        if (subbranchSettingDatas != null) {
            for (SubbranchSettingData syncDataTemp : subbranchSettingDatas) {
                // 教学视频地址变化时递增视频版本号
                SubbranchSettingData checkData = cateTableManager.getSubbranchSettingTable().findDataById(syncDataTemp.getId());
                // The video version goes up only when a local row exists and its video url differs
                // from the incoming one. A row with no local match keeps the incoming version
                // code.
                if (checkData != null && !checkData.getTeachingVideoUrl().equals(syncDataTemp.getTeachingVideoUrl())) {
                    syncDataTemp.setVideoVersionCode(checkData.getVideoVersionCode() + 1);
                }

                cateTableManager.getSubbranchSettingTable().initOrUpdate(syncDataTemp);
                // Each entry overwrites the current setting, so when several entries arrive the
                // last one wins.
                cateSM.setCurSubbranchSettingData(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4028)
    public void uploadDB(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {}, new Feature[0]);
        String databasePath = "db";
        File file = new File(databasePath);
        File zipFile = new File("upload/pc_database.zip");
        File dirFile = new File("upload/");
        if (file.exists()) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            // The whole db directory is zipped. The upload is attempted only when the zip file was
            // produced, and the record is acknowledged either way.
            AppUtilFileZip.zipFile(zipFile, "", file);
            if (zipFile.exists()) {
                CateAppManager.getInstance().getRestaurantWorker().upLoadDBFile2Server(zipFile);
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4030)
    public void syncSubbranchCashbox(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<SubbranchCashboxData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<SubbranchCashboxData>>() {}, new Feature[0]);
        List<SubbranchCashboxData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (SubbranchCashboxData syncDataTemp : dataList) {
                cateTableManager.getSubbranchCashboxTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4031)
    public void uploadPrintCache(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<UploadFileData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<UploadFileData>>() {}, new Feature[0]);
        for (UploadFileData uploadFile : syncData.getSyncList()) {
            String printFilePath = String.format("data/cache/print/%s", uploadFile.getPrintDate());
            File file = new File(printFilePath);
            File zipFile = new File(String.format("upload/pc_print_cache_%s.zip", uploadFile.getPrintDate()));
            File dirFile = new File("upload/");
            // The print date comes from the payload. A date such as "../x" would resolve to
            // data/cache/x and is skipped here, and so is any zip name that falls outside upload/.
            if (!isInsideDir(new File("data/cache/print"), file) || !isInsideDir(dirFile, zipFile)) {
                continue;
            }
            if (file.exists()) {
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                AppUtilFileZip.zipFile(zipFile, "", file);
                if (zipFile.exists()) {
                    CateAppManager.getInstance().getRestaurantWorker().upLoadPrintCacheFile2Server(zipFile);
                }
            }
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4032)
    public void syncLuckyDrawActivity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawActivityData>>() {}, new Feature[0]);
        List<MarketLuckyDrawActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4034)
    public void syncLuckydrawRecord(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawRecordData>>() {}, new Feature[0]);
        List<MarketLuckyDrawRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4033)
    public void syncLuckDrawProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketLuckyDrawProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketLuckyDrawProductData>>() {}, new Feature[0]);
        List<MarketLuckyDrawProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketLuckyDrawProductData syncDataTemp : dataList) {
                cateTableManager.getMarketLuckyDrawProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4035)
    public void syncSecondKillActivity(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillActivityData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillActivityData>>() {}, new Feature[0]);
        List<MarketSecondKillActivityData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillActivityData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillActivityTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4036)
    public void syncSecondKillProduct(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillProductData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillProductData>>() {}, new Feature[0]);
        List<MarketSecondKillProductData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillProductData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillProductTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4037)
    public void syncSecondKillRecord(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MarketSecondKillRecordData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketSecondKillRecordData>>() {}, new Feature[0]);
        List<MarketSecondKillRecordData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketSecondKillRecordData syncDataTemp : dataList) {
                cateTableManager.getMarketSecondKillRecordTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4038)
    public void syncMemberLevel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberLevelData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberLevelData>>() {}, new Feature[0]);
        List<MemberLevelData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberLevelData syncDataTemp : dataList) {
                cateTableManager.getMemberLevelTable().initOrUpdate(syncDataTemp);
            }

            // The refresh flag is set only while the member management screen has a controller.
            if (BrilezoController.getController(MainMemberManageController.class) != null) {
                cateSM.setNeedRefreshMemberLevel(true);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4039)
    public void syncRechargeSetting(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        SyncData<MemberRechargeSettingData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MemberRechargeSettingData>>() {}, new Feature[0]);
        List<MemberRechargeSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberRechargeSettingData syncDataTemp : dataList) {
                cateTableManager.getMemberRechargeSettingTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(fastSocketWorker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4040)
    public void syncMemberRechageRecord(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncMemberRechargeData<ActionMemberRecharge> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncMemberRechargeData<ActionMemberRecharge>>() {}, new Feature[0]);
        List<ActionMemberRecharge> syncList = syncData.getSyncList();
        // A null list returns without acknowledging the record.
        if (syncList == null) return;

        for (ActionMemberRecharge actionMemberRecharge : syncList) {
            // Null entries and entries without trade data are skipped without an acknowledgement.
            if (actionMemberRecharge == null) continue;
            OrderTradeData tradeData = actionMemberRecharge.getTradeData();
            if (tradeData == null) continue;

            // 新增充值单可能重复新增到数据库中，先判断本地有无存在，如不存在且又没异常，才执行新增到数据库的操作
            boolean isExit = cateTableManager.getOrderTradeTable().isExit(tradeData.getId());
            // Duplicates and entries with a nonzero error code are acknowledged and skipped, so
            // the same recharge is not inserted twice.
            if (isExit || actionMemberRecharge.getErrCode() != 0) {
                end(worker, data, syncData.getRecordId());
                continue;
            }

            // 找一下付款方式名字
            String payName = "";
            if (tradeData != null) {
                payName = cateTableManager.getPayModelTable().getPayName(tradeData.getPayTypeList());
            }

            // 打印单
            CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(actionMemberRecharge.getMemberInfoData(), actionMemberRecharge.getMemberInfoData().getUpdateTime(),
                    actionMemberRecharge.getRechargeSettingData(), payName, "",
                    CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));
            // 新增订单入库
            tradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            // The trade is tied to the current work record before it is stored and uploaded; its
            // detail rows follow it.
            cateTableManager.getOrderTradeTable().initAndUploadData(tradeData);
            for (OrderTradeDetailData orderTradeDetailData : actionMemberRecharge.getCashDetailList()) {
                cateTableManager.getOrderTradeDetailTable().initAndUploadData(orderTradeDetailData);
            }

            CateAppManager.getInstance().syncCurrentControl();
            // end runs once per handled entry, so a batch of three recharges sends the same record
            // id three times. An empty list sends none.
            end(worker, data, syncData.getRecordId());
        }
    }

    @BrilezoReadLogic(4042)
    public void syncMarketDiscount(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<MarketDiscountData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<MarketDiscountData>>() {}, new Feature[0]);
        List<MarketDiscountData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MarketDiscountData syncDataTemp : dataList) {
                cateTableManager.getMarketDiscountTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4043)
    public void syncProductPrice(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<ProductPriceData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<ProductPriceData>>() {}, new Feature[0]);
        List<ProductPriceData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (ProductPriceData syncDataTemp : dataList) {
                cateTableManager.getProductPriceTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4044)
    public void syncBookTableType(BrilezoClientWorker worker, BrilezoSocketData<String> data) {
        SyncData<BookTableTypeData> syncData = JSON.parseObject(data.getData(), new TypeReference<SyncData<BookTableTypeData>>() {}, new Feature[0]);
        List<BookTableTypeData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookTableTypeData syncDataTemp : dataList) {
                cateTableManager.getBookTableTypeTable().initOrUpdate(syncDataTemp);
            }
            CateAppManager.getInstance().syncCurrentControl();
        }
        end(worker, data, syncData.getRecordId());
    }

    /**
     * Both paths are resolved against the working directory and have "." and ".." removed before
     * they are compared. A path the platform cannot parse counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            Path basePath = baseDir.toPath().toAbsolutePath().normalize();
            Path targetPath = target.toPath().toAbsolutePath().normalize();
            // Path.startsWith compares whole name elements, so data/cache/printer does not count
            // as inside data/cache/print. The base directory itself is refused as well, so an
            // empty print date, which normalizes to the base, is rejected.
            return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
        } catch (InvalidPathException e) {
            return false;
        }
    }

}
