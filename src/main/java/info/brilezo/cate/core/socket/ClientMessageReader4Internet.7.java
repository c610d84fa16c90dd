package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import info.brilezo.cate.controller.dialog.MemberTopUpResult;
import info.brilezo.cate.controller.dual_panel.DualMainPaneController;
import info.brilezo.cate.controller.member.MemberInformationController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.data.SyncData;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.data.server.ActionQueryWalletRecordTimely;
import info.brilezo.cate.model.table.BookRecordData;
import info.brilezo.cate.model.table.BookSettingData;
import info.brilezo.cate.model.table.CouponData;
import info.brilezo.cate.model.table.EatSubbranchCashRegisterSettingData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberPointRule;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    private CateDatabaseManager cateTableManager;
    private CateSerializableManager cateSM;

    /**
     * Each sync handler upserts every received row, then refreshes the current view. A null list
     * skips both. end() runs in every case, with the record id of the message.
     */
    @BrilezoReadLogic(4045)
    public void syncBookRecord(final BrilezoClientWorker worker,
                               final BrilezoSocketData<String> data) {

        final SyncData<BookRecordData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<BookRecordData>>() {
                });

        List<BookRecordData> dataList = syncData.getSyncList();

        if (dataList != null) {
            for (BookRecordData syncDataTemp : dataList) {
                cateTableManager.getBookRecordTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());

    }

    @BrilezoReadLogic(4046)
    public void syncBookSetting(final BrilezoClientWorker worker,
                                final BrilezoSocketData<String> data) {
        SyncData<BookSettingData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<BookSettingData>>() {
                });
        List<BookSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (BookSettingData syncDataTemp : dataList) {
                cateTableManager.getBookSettingTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4047)
    public void syncMemberPointRule(final BrilezoClientWorker worker,
                                    final BrilezoSocketData<String> data) {
        SyncData<MemberPointRule> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<MemberPointRule>>() {
                });

        List<MemberPointRule> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (MemberPointRule syncDataTemp : dataList) {
                cateTableManager.getMemberPointRuleTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    @BrilezoReadLogic(4048)
    public void syncCardInfo(final BrilezoClientWorker worker,
                             final BrilezoSocketData<String> data) {
        SyncData<CouponData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<CouponData>>() {
                });
        List<CouponData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (CouponData syncDataTemp : dataList) {
                cateTableManager.getCouponTable().initOrUpdate(syncDataTemp);
            }

            CateAppManager.getInstance().syncCurrentControl();
        }

        end(worker, data, syncData.getRecordId());
    }

    /**
     * After upserting, the full list of cash register settings not marked deleted is reloaded and
     * handed to cateSM. The dual panel is then rebuilt on the FX thread.
     */
    @BrilezoReadLogic(4041)
    public void syncEatSubbranchCashRegisterSetting(final BrilezoClientWorker worker,
                                                    final BrilezoSocketData<String> data) {
        SyncData<EatSubbranchCashRegisterSettingData> syncData = JSON.parseObject(data.getData(),
                new TypeReference<SyncData<EatSubbranchCashRegisterSettingData>>() {
                });
        List<EatSubbranchCashRegisterSettingData> dataList = syncData.getSyncList();
        if (dataList != null) {
            for (EatSubbranchCashRegisterSettingData syncDataTemp : dataList) {
                cateTableManager.getEatSubbranchCashRegisterSettingTable().initOrUpdate(syncDataTemp);
            }
            try {
                ArrayList<EatSubbranchCashRegisterSettingData> settingDatas = cateTableManager.getEatSubbranchCashRegisterSettingTable()
                        .getAllDataListNotDelete();
                // When cateSM returns a latch, this thread waits for it to count down. This keeps
                // the dual-panel rebuild from being queued before that work is done. A null latch
                // means no wait.
                CountDownLatch countDown = cateSM.createEatSubbranchCashRegisterSettingData(settingDatas);
                if (countDown != null) {
                    countDown.await();
                }
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        if (BrilezoController.getController(DualMainPaneController.class) != null) {
                            BrilezoController.getController(DualMainPaneController.class).initDual();
                        }

                    }
                });
            } catch (InterruptedException e) {
                // If the wait is interrupted, the dual-panel rebuild is skipped. end() below still
                // runs.
                e.printStackTrace();
            }

        }

        // The sync is acknowledged even when the settings or panel step above did not finish.
        end(worker, data, syncData.getRecordId());
    }


    /**
     * The upload result handlers differ only in the table passed to doWithUploadResult. Each
     * action number must stay paired with the table whose rows it settles.
     */
    @BrilezoReadLogic(2025)
    public void updateBookRecord(final BrilezoClientWorker worker,
                                 final BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getBookRecordTable());
    }

    @BrilezoReadLogic(10)
    public void uploadException(BrilezoClientWorker fastSocketWorker,
                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getAppExceptionTable());
    }

    @BrilezoReadLogic(2001)
    public void uploadOrder(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderInfoTable());
    }

    @BrilezoReadLogic(2002)
    public void uploadOrderDetail(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailTable());
    }

    @BrilezoReadLogic(2003)
    public void uploadOrderMethod(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailMethodTable());
    }

    @BrilezoReadLogic(2004)
    public void uploadOrderProperty(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderDetailPropertyTable());
    }

    @BrilezoReadLogic(2005)
    public void uploadTrade(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderTradeTable());
    }

    @BrilezoReadLogic(2006)
    public void uploadTradeDetail(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderTradeDetailTable());
    }

    @BrilezoReadLogic(2007)
    public void uploadTable(BrilezoClientWorker fastSocketWorker,
                            BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchTableTable());
    }

    @BrilezoReadLogic(2008)
    public void uploadWorkRecord(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkRecordTable());
    }

    @BrilezoReadLogic(2009)
    public void uploadProduct(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getProductTable());
    }

    @BrilezoReadLogic(2010)
    public void uploadBuyerRecord(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getBuyerRecordTable());
    }

    @BrilezoReadLogic(2011)
    public void uploadOrderRefund(BrilezoClientWorker fastSocketWorker,
                                  BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderRefundTable());
    }

    @BrilezoReadLogic(2012)
    public void uploadWorkTime(BrilezoClientWorker fastSocketWorker,
                               BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkDutyTimeTable());
    }

    @BrilezoReadLogic(2013)
    public void uploadMemberWallet(BrilezoClientWorker fastSocketWorker,
                                   BrilezoSocketData<String> data) {
    }

    @BrilezoReadLogic(2014)
    public void uploadMember(BrilezoClientWorker fastSocketWorker,
                             BrilezoSocketData<String> data) {
    }

    @BrilezoReadLogic(2015)
    public void uploadCashbox(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchCashboxTable());
    }

    @BrilezoReadLogic(2016)
    public void uploadSubbranchSetting(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchSettingTable());
    }

    @BrilezoReadLogic(2017)
    public void uploadQueueOrder(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getQueueOrderTable());
    }

    @BrilezoReadLogic(2018)
    public void uploadNotice(BrilezoClientWorker fastSocketWorker,
                             BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getAppNoticeTable());
    }

    @BrilezoReadLogic(2019)
    public void uploadReceipt(BrilezoClientWorker fastSocketWorker,
                              BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getOrderReceiptTable());
    }

    @BrilezoReadLogic(2020)
    public void uploadWorkRecordDetail(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getWorkRecordDetailTable());
    }

    @BrilezoReadLogic(2021)
    public void uploadPrinterDevice(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getPrinterDeviceTable());
    }

    @BrilezoReadLogic(2022)
    public void uploadSecondKillRecord(BrilezoClientWorker fastSocketWorker,
                                       BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketSecondKillRecordTable());
    }

    @BrilezoReadLogic(2023)
    public void uploadSecondKillProduct(BrilezoClientWorker fastSocketWorker,
                                        BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketSecondKillProductTable());
    }

    @BrilezoReadLogic(2024)
    public void uploadLuckyDrawRecord(BrilezoClientWorker fastSocketWorker,
                                      BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMarketLuckyDrawRecordTable());
    }

    @BrilezoReadLogic(2026)
    public void uploadCreditRecord(BrilezoClientWorker fastSocketWorker,
                                   BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCreditRecordTable());
    }

    @BrilezoReadLogic(2027)
    public void uploadCreditUser(BrilezoClientWorker fastSocketWorker,
                                 BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCreditUserTable());
    }

    @BrilezoReadLogic(2028)
    public void uploadSubbranchClearTableRecord(BrilezoClientWorker fastSocketWorker,
                                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getSubbranchTableClearRecordTable());
    }

    @BrilezoReadLogic(2029)
    public void uploadLogUnionRecord(BrilezoClientWorker fastSocketWorker,
                                     BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getUnionRecordTable());
    }

    @BrilezoReadLogic(2031)
    public void uploadLogConfirmPayRecord(BrilezoClientWorker fastSocketWorker,
                                          BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getLogConfirmPayRecordTable());
    }

    @BrilezoReadLogic(2032)
    public void uploadCouponLog(BrilezoClientWorker fastSocketWorker,
                                BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getCouponLogTable());
    }

    @BrilezoReadLogic(2030)
    public void uploadMemberPointLog(BrilezoClientWorker fastSocketWorker,
                                     BrilezoSocketData<String> data) {

        doWithUploadResult(data, cateTableManager.getMemberPointLogTable());
    }

    /**
     * Handles a member query result. A non-empty username means another terminal asked, so the
     * result is relayed to it as action 3001. An empty username means this terminal asked, so the
     * local member page is replaced.
     */
    @BrilezoReadLogic(6002)
    public void getMemberInfoTimely(BrilezoClientWorker fastSocketWorker,
                                    BrilezoSocketData<String> data) {
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(data.getData(), ActionQueryMemberTimely.class);
        if (!actionQueryMemberTimely.getUsername().isEmpty()) {
            // Forward the query result to the client that asked for it
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                // Only the first running client whose key equals the username gets the reply. If
                // none matches, the result is dropped.
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberTimely.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData()
                            .setAction(3001)
                            .setData(actionQueryMemberTimely));
                    break;
                }
            }
        } else {
            // The map is cleared before filling, so members from the previous page never remain. A
            // null member list leaves it empty.
            cateSM.getCurMemberMap().clear();

            if (actionQueryMemberTimely.getMemberList() != null) {
                for (MemberInfoData member : actionQueryMemberTimely.getMemberList()) {
                    cateSM.getCurMemberMap().put(member.getId(), member);
                }
            }
            cateSM.setCurMemberPageMax(actionQueryMemberTimely.getPage().getPageTotal());

            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // The size is read when the FX thread runs this, after the map was filled
                    // above. A toast shows only when the query returned no members.
                    if (cateSM.getCurMemberMap().size() == 0) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance()
                                .getResourceBundle().getString("dialog_result_null"), 1
                        );
                    }
                }
            });

            CateAppManager.getInstance().syncCurrentControl();
        }
    }

    /**
     * Handles a wallet record query result. It is routed the same way as 6002, with action 3004
     * used for the relay.
     */
    @BrilezoReadLogic(6003)
    public void getMemberWalletRecordTimely(BrilezoClientWorker fastSocketWorker,
                                            BrilezoSocketData<String> data) {
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSON.parseObject(data.getData(), ActionQueryWalletRecordTimely.class);
        if (!actionQueryWalletRecordTimely.getUsername().isEmpty()) {
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryWalletRecordTimely.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData()
                            .setAction(3004)
                            .setData(actionQueryWalletRecordTimely));
                    break;
                }
            }
        } else {
            // Local results are applied only while the member information view is open. Otherwise
            // they are discarded.
            if (BrilezoController.getController(MemberInformationController.class) != null) {
                // Record type 2 fills the consume list and type 1 fills the recharge list. Any
                // other type changes nothing. The chosen list is cleared even when the new list is
                // null, so old records disappear.
                if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 2) {
                    cateSM.getMemberConsumeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        cateSM.getMemberConsumeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoController.getController(MemberInformationController.class).initConsumeData();
                        }
                    });
                } else if (actionQueryWalletRecordTimely.getSearch().getRecordType() == 1) {
                    cateSM.getMemberRechargeList().clear();
                    if (actionQueryWalletRecordTimely.getWalletRecordList() != null) {
                        cateSM.getMemberRechargeList().addAll(actionQueryWalletRecordTimely.getWalletRecordList());
                    }

                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            BrilezoController.getController(MemberInformationController.class).initRechargeData();
                        }
                    });
                }
            }
        }

    }

    /**
     * Applies a member recharge result. The member map is updated and the view refreshed every
     * time, even for a repeat message. The trade, its details, the notification and the receipt
     * are handled only the first time a trade id is seen.
     */
    @BrilezoReadLogic(6005)
    public void memberRecharge(BrilezoClientWorker fastSocketWorker,
                               BrilezoSocketData<String> data) {
        ActionMemberRecharge actionMemberRecharge = JSON.parseObject(data.getData(), ActionMemberRecharge.class);
        MemberInfoData updateMember = actionMemberRecharge.getMemberInfoData();
        cateSM.getCurMemberMap().put(updateMember.getId(), updateMember);
        CateAppManager.getInstance().syncCurrentControl();

        // A trade id already in the local table means this recharge was stored before. Everything
        // below is skipped for it, so a resent message never stores or prints twice.
        OrderTradeData tarde = actionMemberRecharge.getTradeData();
        if (cateTableManager.getOrderTradeTable().findDataById(tarde.getId()) == null) {
            // Multi-shift mode ties the trade to the work record of the staff account that sent
            // it, looked up in the current duty time. With an empty account, or no record found,
            // the work record id in the message is kept as received.
            if (CateSerializableManager.getInstance().isMultiShif()) {
                if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                    long userId = cateTableManager.getStaffAccountTable().findUserId(actionMemberRecharge.getUserAccount());
                    WorkRecordData clientWorkRecord = cateTableManager.getWorkRecordTable().findClientPadLastData(
                            userId, cateSM.getWorkDutyTimeId());
                    if (clientWorkRecord != null) {
                        // A found record whose id is 0 falls back to this terminal's own work
                        // record id.
                        tarde.setWorkRecordId(clientWorkRecord.getId() == 0 ?
                                cateSM.getWorkRecordDataId() : clientWorkRecord.getId());
                    }
                }
            } else {
                // Single-shift mode always books the trade on this terminal's work record.
                tarde.setWorkRecordId(cateSM.getWorkRecordDataId());
            }
            // The trade row is written before its detail rows.
            cateTableManager.getOrderTradeTable().initAndUploadData(tarde);
            cateTableManager.getOrderTradeDetailTable().initDataList(actionMemberRecharge.getCashDetailList());

            // The pay type is taken from the first cash detail only. This step needs at least one
            // detail in the list.
            final String payType = cateTableManager.getPayModelTable().getPayName(((OrderTradeDetailData) actionMemberRecharge.getCashDetailList().get(0)).getPayType());
            String operateName = "";
            // A non-empty account means the recharge came from another terminal. The operator name
            // comes from that staff account, and the result goes back only to the first running
            // client with that key, as action 3002. An empty account means it was started here, so
            // the loading dialog is closed and the result dialog shown on the FX thread.
            if (!actionMemberRecharge.getUserAccount().isEmpty()) {
                operateName = cateTableManager.getStaffAccountTable().findStaffAccountByAccount(actionMemberRecharge.getUserAccount()).getRealName();
                for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberRecharge.getUserAccount())) {
                        socketWorker.writeJsonData(new BrilezoSocketData()
                                .setAction(3002)
                                .setData(actionMemberRecharge));
                        break;
                    }
                }
            } else {
                operateName = cateSM.getCurStaffAccountData().getRealName();
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateAppManager.getInstance().closeTimeoutLoadingDialogOnUIThread();
                        CateDialogHelper.getInstance().loadDialogDataUrl("dialog/member_top_up_result").show();
                        BrilezoController.getController(MemberTopUpResult.class).initData(actionMemberRecharge);
                    }
                });
            }
            // The exact value "local_printer" skips printing in this handler. Any other value is
            // passed on to the printer manager with the receipt data.
            if (!actionMemberRecharge.getIp().equals("local_printer")) {
                CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(updateMember, updateMember.getUpdateTime(), actionMemberRecharge.getRechargeSettingData(), payType, operateName, actionMemberRecharge.getIp());
            }
        }
    }
}
