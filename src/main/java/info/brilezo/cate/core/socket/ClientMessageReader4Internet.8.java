package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.controller.MainPaneController;
import info.brilezo.cate.controller.checkout.CheckoutController;
import info.brilezo.cate.controller.dialog.FastFoodMemberPayController;
import info.brilezo.cate.controller.dialog.FindMemberInfoController;
import info.brilezo.cate.controller.dialog.InputTakeoutInfoDialog;
import info.brilezo.cate.controller.dialog.MergeMemberController;
import info.brilezo.cate.controller.dialog.ScanCodeMemberPayController;
import info.brilezo.cate.controller.dialog.WalletsPayController;
import info.brilezo.cate.controller.main.MainFastFoodController;
import info.brilezo.cate.controller.member.MemberConsumptionDetailController;
import info.brilezo.cate.core.CateDialogHelper;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionWxPay;
import info.brilezo.cate.model.data.MemberPayData;
import info.brilezo.cate.model.data.MemberSearch;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionLoadMemberInfoAddress;
import info.brilezo.cate.model.data.server.ActionMemberPay;
import info.brilezo.cate.model.data.server.ActionMemberPayCancel;
import info.brilezo.cate.model.data.server.ActionQueryMemberComsume;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.MemberLevelData;
import info.brilezo.cate.model.table.MemberRechargeSettingData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;

import javafx.application.Platform;

/**
 * Handles results that arrive over the client connection, one method per action code. Each method
 * follows the same rule: an empty user account or username means the request came from this
 * terminal, so the result goes to the local UI. Otherwise it is forwarded to the one running
 * client on the "cate" server whose unique key equals that value.
 */
public class ClientMessageReader4Internet extends BrilezoReadInject<BrilezoClientWorker> {

    /* 管理类 */
    private CateDatabaseManager cateTableManager;
    /**
     * Both managers are used by every handler and must be set before any message is read.
     */
    private CateSerializableManager cateSM;

    /**
     * 请求取消会员支付
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6008)
    public void memberPayCancel(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        final ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(data.getData(), ActionMemberPayCancel.class);
        // A payload that does not parse, or that carries no member, is ignored without any reply.
        if (actionMemberPayCancel == null || actionMemberPayCancel.getMemberInfoData() == null) {
            return;
        }

        MemberRechargeSettingData memberRechargeSettingData = new MemberRechargeSettingData();
        // Missing amounts default to "0.00" so the refund receipt still prints.
        memberRechargeSettingData.setBaseCash(BrilezoUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getPayCash() == null ? "0.00" : actionMemberPayCancel.getPayCash()));
        memberRechargeSettingData.setGiftCash(BrilezoUtilsBigDecimal.getBigDecimal(actionMemberPayCancel.getGiftCash() == null ? "0.00" : actionMemberPayCancel.getGiftCash()));
        // The receipt is printed before any local data changes, and it uses the member's update
        // time from the message.
        CateAppManager.getInstance().getCatePrinterManager().printMemberRecharge(
                actionMemberPayCancel.getMemberInfoData(),
                actionMemberPayCancel.getMemberInfoData().getUpdateTime(),
                memberRechargeSettingData,
                "退款",
                cateSM.getCurStaffAccountData().getRealName(),
                CateXmlConfig.getUserConfig().getString("main_printer_device_ip", ""));

        /* 更新当前用户信息 */
        if (cateSM.getCurMemberInfoData() != null && cateSM.getCurMemberInfoData().getId() == actionMemberPayCancel.getMemberInfoData().getId()) {
            cateSM.setCurMemberInfoData(actionMemberPayCancel.getMemberInfoData());
        }

        if (actionMemberPayCancel.getTradeData() != null) {
            // Trades and details are marked deleted rather than removed. Ids that are not stored
            // locally are skipped.
            OrderTradeData orderTradeData = cateTableManager.getOrderTradeTable().findDataById(actionMemberPayCancel.getTradeData().getId());
            if (orderTradeData != null) {
                orderTradeData.setIsDelete(CateTableData.TRUE);
                cateTableManager.getOrderTradeTable().update(orderTradeData);
            }
        }

        ArrayList<OrderTradeDetailData> cashDetailList = actionMemberPayCancel.getCashDetailList();
        for (OrderTradeDetailData orderTradeDetailData : cashDetailList) {
            // Null entries in the list are skipped.
            if (orderTradeDetailData != null) {
                OrderTradeDetailData detailData = cateTableManager.getOrderTradeDetailTable().findDataById(orderTradeDetailData.getId());
                if (detailData != null) {
                    detailData.setIsDelete(CateTableData.TRUE);
                    cateTableManager.getOrderTradeDetailTable().update(detailData);
                }
            }
        }

        // The toast is queued on the FX thread, while syncCurrentControl runs directly on this
        // reader's thread.
        if (actionMemberPayCancel.getUserAccount().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionMemberPayCancel.getErrMsg(), 1);
                }
            });
            CateAppManager.getInstance().syncCurrentControl();
        } else {
            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                // Only the first running client with a matching key is sent the reply. If none
                // matches, the result is dropped.
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPayCancel.getUserAccount())) {
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(3006).setData(actionMemberPayCancel));
                    break;
                }
            }
        }
    }

    /**
     * 将会员信息和用户的地址列表返回至外卖界面
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6009)
    public void loadMember(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        ActionLoadMemberInfoAddress actionLoadMemberInfoAddress = JSON.parseObject(data.getData(), ActionLoadMemberInfoAddress.class);

        // The result is used only while the takeout dialog exists; otherwise it is dropped.
        if (BrilezoController.getController(InputTakeoutInfoDialog.class) != null) {

            final ActionLoadMemberInfoAddress loadMemberInfoAddress = actionLoadMemberInfoAddress;
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (loadMemberInfoAddress.getMemberData() == null) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_found_member_info"),
                                1);

                    } else if (loadMemberInfoAddress.getMemberData().getId() == 0) {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_not_found_member_info"),
                                1);

                    } else {
                        BrilezoController.getController(InputTakeoutInfoDialog.class).loadMemberInfo(
                                loadMemberInfoAddress.getMemberData(), loadMemberInfoAddress.getAddressList());
                    }
                }
            });
        }
    }

    /**
     * 云点返回的消费记录进入会员消费详情界面
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6010)
    public void queryMemberConsumption(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        // Closed before parsing, so the dialog goes away on every outcome, including forwarded or
        // empty results.
        CateAppManager.getInstance().closeMessageDialog();

        final ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(data.getData(), ActionQueryMemberComsume.class);

        // A non-empty username means another terminal asked, so the whole result is sent back to
        // it unchanged.
        if (!actionQueryMemberComsume.getUsername().isEmpty()) {
            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberComsume.getUsername())) {
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(3005).setData(actionQueryMemberComsume));
                    break;
                }
            }
        } else {

            // The detail pane opens only when a trade and at least one order detail came back;
            // otherwise nothing is shown. The cached order, trade and details must be set before
            // the pane is built, because the pane is built later on the FX thread.
            if (actionQueryMemberComsume.getTradeData() != null && actionQueryMemberComsume.getOrderDetailList().size() > 0) {

                cateSM.setMemberOrder(actionQueryMemberComsume.getOrderData());
                cateSM.setMemberTrade(actionQueryMemberComsume.getTradeData());
                cateSM.setMemberOrderDetailList(actionQueryMemberComsume.getOrderDetailList());

                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        CateAppManager.getInstance().initRootPaneByFxmlName(MemberConsumptionDetailController.PANE_NAME);
                    }
                });
            }
        }
    }

    /**
     * 扫码付款结果
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6006)
    public void memberPay(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {

        final ActionMemberPay actionMemberPay = JSON.parseObject(data.getData(), ActionMemberPay.class);

        boolean isSuccess = false;
        VoidCheckoutData voidCheckoutData = null;

        // An error code of 0 means success. Only an empty module key, "eatIn" or "credit" updates
        // the order. Any other key leaves voidCheckoutData null while still reporting success.
        if (actionMemberPay.getErrCode() == 0) {
            isSuccess = true;
            if (actionMemberPay.getModuleKey().isEmpty() || actionMemberPay.getModuleKey().equals("eatIn")) {
                /* 扫码的时候，更新订单号缓存信息  */
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().memberPaySuccess(
                        actionMemberPay.getTradeId(),
                        actionMemberPay.getRemainAmount(),
                        actionMemberPay.getUsername(), true, actionMemberPay.getUserAccount());
            } else if (actionMemberPay.getModuleKey().equals("credit")) {
                voidCheckoutData = CateAppManager.getInstance().getRestaurantWorker().creditMemberPaySuccess(actionMemberPay.getTradeId(), actionMemberPay.getRemainAmount(),
                        actionMemberPay.getUsername());
            }
        } else {
            isSuccess = false;
            /* 扫码的时候，更新订单号缓存信息 */
            CateAppManager.getInstance().getRestaurantWorker().memberPayFail(actionMemberPay.getTradeId());
        }

        // Forwarded payment. When the dine-in result is a hybrid payment, the method returns and
        // sends no reply to the originating client. On the local path only the error message is
        // toasted, even when the payment succeeded.
        if (!actionMemberPay.getUserAccount().isEmpty()) {
            if (voidCheckoutData != null && voidCheckoutData.isHybridPay()) {
                return;
            }

            MemberPayData memberPayData = new MemberPayData();
            memberPayData.setSucceed(isSuccess);
            ActionWxPay actionWxPay = new ActionWxPay();
            actionWxPay.setSuccess(isSuccess);
            actionWxPay.setMessage(actionMemberPay.getErrMsg());

            if (voidCheckoutData != null) {
                memberPayData.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                actionWxPay.setOrderTradeData(voidCheckoutData.getOrderTradeData());
                // Credit payments reply with the trade alone. The other branch reads order info
                // index 0, so it relies on at least one order info being present.
                if (!actionMemberPay.getModuleKey().equals("credit")) {
                    // The active code is set only when the order's table is in the cached table
                    // map; otherwise it stays unset.
                    if (cateSM.getSubbranchTableDataMap().get(voidCheckoutData.getOrderInfoDatas().get(0).getTableId()) != null) {
                        actionWxPay.setActiveCode(cateSM.getSubbranchTableDataMap().get(
                                voidCheckoutData.getOrderInfoDatas().get(0).getTableId()).getActiveCode());
                    }
                    memberPayData.setHybridPay(voidCheckoutData.isHybridPay());
                    memberPayData.setIp(voidCheckoutData.getIp());
                    memberPayData.setPayMember(voidCheckoutData.getPayMember());
                    memberPayData.setOrderInfoDatas(voidCheckoutData.getOrderInfoDatas());
                    memberPayData.setRefundAmount(BrilezoUtilsBigDecimal.bigDecimal2String_2(voidCheckoutData.getRefundAmount()));
                    memberPayData.setOrderDetailDatas(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    // Trade details are read back from the local table after the success call, and
                    // the same list goes into both replies.
                    memberPayData.setTradeDetailList(
                            cateTableManager.getOrderTradeDetailTable().findDataByTradeId(voidCheckoutData.getOrderTradeData().getId()));
                    actionWxPay.setMemberInfoData(voidCheckoutData.getPayMember());
                    actionWxPay.setMemberRemainAmount(actionMemberPay.getRemainAmount());
                    actionWxPay.setOrderInfoData(voidCheckoutData.getOrderInfoDatas().get(0));
                    actionWxPay.setOrderDetailDataArrayList(voidCheckoutData.getOrderInfoDatas().get(0).getOrderDetailDatas());
                    actionWxPay.setTradeDetailList(memberPayData.getTradeDetailList());
                }
            }


            /* 需要返回给云点异常信息 */
            for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionMemberPay.getUserAccount())) {
                    // Both messages go to the same client, in this order, before the loop stops.
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(3011).setData(memberPayData));
                    socketWorker.writeJsonData(new BrilezoSocketData().setAction(2150).setData(actionWxPay));
                    break;
                }
            }

        } else {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    CateDialogHelper.getInstance().showToastDialog(actionMemberPay.getErrMsg(), 1);
                }
            });
        }
    }

    /**
     * 接口返回客户端查找到的会员信息
     *
     * @param fastSocketWorker
     * @param data
     */
    @BrilezoReadLogic(value = 6007)
    public void queryMemberExactly(BrilezoClientWorker fastSocketWorker, BrilezoSocketData<String> data) {
        final ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(data.getData(), ActionQueryMemberExactly.class);

        /* 如果是正餐界面的查询会员信息 */
        if (actionQueryMemberExactly.getUsername().isEmpty()) {
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    // Only the first member in the list is used. The checks are independent ifs,
                    // so every open dialog that matches receives the member, not just the first
                    // one. Dialog state is read inside runLater, on the FX thread.
                    if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() != 0) {
                        /* 刷卡充值界面是否打开 */
                        if (BrilezoController.getController(WalletsPayController.class) != null && BrilezoController
                                .getController(WalletsPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(WalletsPayController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 会员合并界面是否打开 */
                        if (BrilezoController.getController(MergeMemberController.class) != null && BrilezoController
                                .getController(MergeMemberController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(MergeMemberController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 会员查找界面是否打开 */
                        if (BrilezoController.getController(FindMemberInfoController.class) != null && BrilezoController
                                .getController(FindMemberInfoController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(FindMemberInfoController.class).initMemberInfo(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        /* 是否在结账 */
                        if (BrilezoController.getController(CheckoutController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            // Computed before the scan dialog is handled below. Checkout is told
                            // not to continue its own flow while the scan dialog is showing.
                            boolean isShow = (BrilezoController.getController(ScanCodeMemberPayController.class) != null &&
                                    BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing());
                            BrilezoController.getController(CheckoutController.class).initMemberData(actionQueryMemberExactly.getMemberList().get(0), !isShow);
                        }
                        /* 扫码界面是否打开 */
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null && BrilezoController
                                .getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                        }
                        if (BrilezoController.getController(FastFoodMemberPayController.class) != null && BrilezoController
                                .getController(FastFoodMemberPayController.class).getBrilezoDialog().isShowing()) {
                            /* 刷卡 */
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                BrilezoController.getController(FastFoodMemberPayController.class).swipingCardPay(actionQueryMemberExactly.getMemberList().get(0));
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                /* 扫码 */
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeSucceed(actionQueryMemberExactly.getMemberList().get(0));
                            } else {
                                BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(actionQueryMemberExactly.getMemberList().get(0));
                            }
                        }
                        // The fast-food pane is updated only when the main pane is the root and
                        // fast food is selected.
                        if (BrilezoController.getController(MainPaneController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof MainPaneController
                                && BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
                                && BrilezoController.getController(MainFastFoodController.class) != null) {
                            BrilezoController.getController(MainFastFoodController.class).initMemberinfo(actionQueryMemberExactly.getMemberList().get(0));
                        }

                    } else {
                        CateDialogHelper.getInstance().showToastDialog(CateAppManager.getInstance().getResourceBundle().getString("dialog_member_card_inexistence"),
                                1);

                        if (BrilezoController.getController(CheckoutController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof CheckoutController) {
                            BrilezoController.getController(CheckoutController.class).queryMemberFail();
                        }
                        /* 扫码界面是否打开 */
                        if (BrilezoController.getController(ScanCodeMemberPayController.class) != null
                                && BrilezoController.getController(ScanCodeMemberPayController.class).getBrilezoDialog().isShowing()) {
                            BrilezoController.getController(ScanCodeMemberPayController.class).scanCodeFail();
                        }
                        if (BrilezoController.getController(FastFoodMemberPayController.class) != null
                                && BrilezoController.getController(FastFoodMemberPayController.class).getBrilezoDialog().isShowing()) {
                            /* 刷卡 */
                            if (!actionQueryMemberExactly.getSearch().getChipNumber().isEmpty()) {
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else if (!actionQueryMemberExactly.getSearch().getMemberId().isEmpty()) {
                                /* 扫码 */
                                BrilezoController.getController(FastFoodMemberPayController.class).scanCodeFail();
                            } else {
                                // With neither a chip number nor a member id, the dialog is
                                // cleared rather than failed.
                                BrilezoController.getController(FastFoodMemberPayController.class).initMemberInfoData(null);
                            }
                        }
                        if (BrilezoController.getController(MainPaneController.class) != null
                                && CateAppManager.getInstance().getRootController() instanceof MainPaneController
                                && BrilezoController.getController(MainPaneController.class).getFastFoodSelect()
                                && BrilezoController.getController(MainFastFoodController.class) != null) {
                            BrilezoController.getController(MainFastFoodController.class).initMemberinfo(null);
                        }
                    }
                }
            });
        } else {
            // Forwarded lookup. An empty member list still gets both replies, with a MemberSearch
            // that has nothing set. A null list sends nothing.
            if (actionQueryMemberExactly.getMemberList() != null && actionQueryMemberExactly.getMemberList().size() >= 0) {
                for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                    if (socketWorker.isRunning() && socketWorker.getUniqueKey().equals(actionQueryMemberExactly.getUsername())) {

                        MemberSearch memberSearch = new MemberSearch();
                        ArrayList<MemberInfoData> memberInfoDatas = actionQueryMemberExactly.getMemberList();

                        if (memberInfoDatas.size() > 0) {
                            MemberInfoData memberInfoData = memberInfoDatas.get(0);
                            // Level and discounts come from the local tables by the member's level
                            // id. They may be null or empty when that level is not stored here.
                            MemberLevelData memberLevelData = cateTableManager.getMemberLevelTable().findDataById(memberInfoData.getMemberLevelId());
                            ArrayList<MarketDiscountData> marketDiscountDatas = cateTableManager.getMarketDiscountTable().findDataListByLevelId(memberInfoData.getMemberLevelId());

                            memberSearch.setMemberInfoData(memberInfoData);
                            memberSearch.setMemberLevelData(memberLevelData);
                            memberSearch.setMarketDiscountDatas(marketDiscountDatas);
                        }

                        // The raw result is sent first, then the enriched MemberSearch.
                        socketWorker.writeJsonData(new BrilezoSocketData().setAction(3010).setData(actionQueryMemberExactly));
                        socketWorker.writeJsonData(new BrilezoSocketData().setAction(2153).setData(memberSearch));
                        break;
                    }
                }
            }
        }
    }
}
