package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionQueryTradeDetail;
import info.brilezo.cate.model.data.ActionWxPay;
import info.brilezo.cate.model.data.BaseActionData;
import info.brilezo.cate.model.data.MemberPayData;
import info.brilezo.cate.model.data.PaidInfoData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CheckoutData;
import info.brilezo.cate.model.table.LogConfirmPayRecordData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;

public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

	private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
	private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    /*
    微信支付
     */
    @BrilezoReadLogic(value = 2150, level = 1)
    public void wxPay(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        ActionWxPay actionWxPay = (ActionWxPay) JSON.parseObject((String) socketData
                .getData(), ActionWxPay.class);

        if (CateAppManager.getInstance().isServerConnect())
        {
            if(actionWxPay != null && actionWxPay.getCreditRecordData() != null)
            {
                OrderTradeData orderTradeData = actionWxPay.getOrderTradeData();

                if(CateSerializableManager.getInstance().isMultiShif())
                    orderTradeData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());
                else
                    orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());


                this.cateDB.getOrderTradeTable().addData(orderTradeData);

                actionWxPay.getCreditRecordData().setTradeId(orderTradeData.getId());
                this.cateDB.getCreditRecordTable().update(actionWxPay.getCreditRecordData());

                VoidCheckoutData checkoutData = new VoidCheckoutData();
                checkoutData.setWorkRecordId(actionWxPay.getWorkRecordId());
                checkoutData.setTradeId(actionWxPay.getTradeId());
                checkoutData.setIp(actionWxPay.getIp());
                checkoutData.setCreditRecordData(actionWxPay.getCreditRecordData());
                checkoutData.setOrderTradeData(orderTradeData);
                checkoutData.setCouponType(1);
                checkoutData.setTradeDetailDatas(actionWxPay.getTradeDetailList());
                checkoutData.setStaffAccountData(cateDB.getStaffAccountTable().findStaffAccountByAccount(actionWxPay.getAccount()));
                checkoutData.setWxPhonePayUserName(actionWxPay.getAccount());
                checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setPayType(actionWxPay.getPayType());

                cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);

                CheckoutData checkoutDataTemp = new CheckoutData();
                checkoutDataTemp.setItSelf(checkoutData);
                CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutDataTemp);

                String code = actionWxPay.getCode();

                if(actionWxPay.getPayType().equals("member_wallet")){

                    MemberPayData memberPayData = new MemberPayData();
                    memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
                    memberPayData.getActionMemberPay().setMemberId(actionWxPay.getMemberId());
                    memberPayData.getActionMemberPay().setUserAccount(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setUsername(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setPayAmount(actionWxPay.getShouldAmount());
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));
                }
                else{
                    CateAppManager.getInstance().getRestaurantWorker().clientOnlinePaySubmit(checkoutData, code, actionWxPay.getPayType(),
                            actionWxPay.getCreditRecordData().getId(), "credit");
                }
            }
            else if(actionWxPay != null && actionWxPay.getOrderInfoData() != null && !CateAppManager.getInstance().getRestaurantWorker()
                .isOrderHasCheckouted(actionWxPay.getOrderInfoData()))
            {
                OrderTradeData orderTradeData = null;

                PaidInfoData paidInfoData = actionWxPay.getPaidInfoData();
                if(paidInfoData != null)
                    orderTradeData = this.cateDB.getOrderTradeTable().findDataByIdIncludeDelete(paidInfoData.getPaidTradeId());

                if(orderTradeData == null)
                {//重开对象
                    orderTradeData = new OrderTradeData();

                    if(cateSM.isMultiShif())
                        orderTradeData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());

                    orderTradeData.setIsDelete(CateTableData.TRUE);
                    this.cateDB.getOrderTradeTable().addData(orderTradeData);
                }

                ArrayList<OrderTradeDetailData> orderTradeDetailDatas = new ArrayList<>();
                OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
                orderTradeDetailData.setPayType(actionWxPay.getPayType());
                orderTradeDetailData.setAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                orderTradeDetailDatas.add(orderTradeDetailData);

                VoidCheckoutData checkoutData = new VoidCheckoutData();

                OrderInfoData orderInfoData = null;
                ArrayList<OrderInfoData> tempOrderInfoDatas = new ArrayList<>();
                if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1)
                {
                    orderInfoData = cateSM.getSubbranchTableDataMap().get(actionWxPay.getOrderInfoData().getTableId()).getOrderInfoData();

                    if(actionWxPay.getOrderInfoDatas() != null && actionWxPay.getOrderInfoDatas().size() > 1)
                    {
                        for(OrderInfoData o : actionWxPay.getOrderInfoDatas())
                        {
                            if(o != null)
                                tempOrderInfoDatas.add(cateSM.getSubbranchTableDataMap().get(o.getTableId()).getOrderInfoData());
                        }
                    }
                    else
                        tempOrderInfoDatas.add(orderInfoData);
                }
                else
                {
                    orderInfoData = actionWxPay.getOrderInfoData();
                    orderInfoData.getOrderDetailDatas().addAll(actionWxPay.getOrderDetailDataArrayList());
                    tempOrderInfoDatas.add(orderInfoData);
                }

                if (cateSM.isMultiShif())
                    checkoutData.setWorkRecordId(actionWxPay.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : actionWxPay.getWorkRecordId());

                checkoutData.setIp(actionWxPay.getIp());
                checkoutData.setOrderTradeData(orderTradeData);
                checkoutData.setOrderInfoDatas(tempOrderInfoDatas);
                checkoutData.setCouponType(1);
                checkoutData.setCurDiscount(actionWxPay.getCurDiscount());
                checkoutData.setTradeDetailDatas(orderTradeDetailDatas);
                checkoutData.setAllAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getAllAmount()));
                checkoutData.setDiscountPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getDiscountPrivilege()));
                checkoutData.setCouponPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getCouponPrivilege()));
                checkoutData.setMaLingPrivilege(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getMaLingPrivilege()));
                checkoutData.setShouldAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setAllPayAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getShouldAmount()));
                checkoutData.setChangeAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getChangeAmount()));
                checkoutData.setStaffAccountData(cateDB.getStaffAccountTable().findStaffAccountByAccount(actionWxPay.getAccount()));
                checkoutData.setPaidAmount(BrilezoUtilsBigDecimal.getBigDecimal(actionWxPay.getPaidAmount()));
                checkoutData.setWxPhonePayUserName(actionWxPay.getAccount());

                if(actionWxPay.getMemberInfoData() != null)
                {
                    checkoutData.setPayMember(actionWxPay.getMemberInfoData());
                    orderTradeData.setMemberId(actionWxPay.getMemberInfoData().getId());
                }

                checkoutData.setPayType(actionWxPay.getPayType());
                checkoutData.setReceipt(actionWxPay.isReceipt());
                checkoutData.setHybridPay(actionWxPay.isHybridPay());
                checkoutData.setMemberId(actionWxPay.getMemberId());
                checkoutData.setTradeId(actionWxPay.getTradeId());
                cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(), checkoutData);



                CheckoutData checkoutDataTemp = new CheckoutData();
                checkoutDataTemp.setItSelf(checkoutData);
                CateAppManager.getInstance().getCateTableManager().getCheckoutTable().justAdd(checkoutDataTemp);

                String code = actionWxPay.getCode();

                if(actionWxPay.getPayType().equals("member_wallet")){
                    MemberPayData memberPayData = new MemberPayData();
                    memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
                    memberPayData.getActionMemberPay().setMemberId(actionWxPay.getMemberId());
                    memberPayData.getActionMemberPay().setUserAccount(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setUsername(actionWxPay.getAccount());
                    memberPayData.getActionMemberPay().setPayAmount(actionWxPay.getShouldAmount());
                    BrilezoSocketMain.getInstance().getClient("cate")
                            .getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));
                }
                else {
                    CateAppManager.getInstance().getRestaurantWorker().clientOnlinePaySubmit(checkoutData, code, actionWxPay.getPayType(),
                            ((OrderInfoData)checkoutData.getOrderInfoDatas().get(0)).getId(), "eatIn");
                }



            }
            else
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("结账失败");
                actionWxPay_.setSuccess(false);
                worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionWxPay_)));
            }
        }
        else
        {
            ActionWxPay actionWxPay_ = new ActionWxPay();
            actionWxPay_.setMessage("网络不稳定，请稍后再试");
            actionWxPay_.setSuccess(false);
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionWxPay_)));
        }
    }

    @BrilezoReadLogic(value = 2162, level = 1)
    public void queryPayRecords(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if(clientWorker == null)
        {
            BaseActionData baseActionData = new BaseActionData();
            baseActionData.setErrCode("1");
            baseActionData.setErrMsg("网络异常！");
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(2162).setData(baseActionData));
        }
        else
        {
            clientWorker.writeJsonData(new BrilezoSocketData().setAction(15).setData(JSON.parseObject((String) socketData.getData())));
        }
    }

    @BrilezoReadLogic(value = 2163, level = 1)
    public void freshPayRecords(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        BrilezoClientWorker clientWorker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
        if(clientWorker == null)
        {
            BaseActionData baseActionData = new BaseActionData();
            baseActionData.setErrCode("1");
            baseActionData.setErrMsg("网络异常！");
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(2163).setData(baseActionData));
        }
        else
        {
            clientWorker.writeJsonData(new BrilezoSocketData().setAction(14).setData(JSON.parseObject((String) socketData.getData())));
        }
    }


    @BrilezoReadLogic(value = 2164, level = 1)
    public void confirmPaySucceed(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        JSONObject object = JSON.parseObject((String) socketData.getData());

        String tradeId = object.get("tradeId").toString();
        String username = object.get("username").toString();
        String ip = object.get("ip") == null ? null : object.get("ip").toString();

        VoidCheckoutData wxVoidCheckoutData = cateSM.getOnlinePayCheckoutDataMap().get(Long.valueOf(tradeId));
        CheckoutData checkoutdata = this.cateDB.getCheckoutTable().findDataByTradeIdIncludeDelete(tradeId);

        if(checkoutdata != null)
        {
            OrderInfoData checkOrder = this.cateDB.getOrderInfoTable().findDataById(checkoutdata.getOrderId());

            if(checkOrder != null && CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(checkOrder))
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("当前订单已经结账了");
                actionWxPay_.setSuccess(false);
                worker.writeJsonDataSafe(new BrilezoSocketData().setAction(2150).setData(actionWxPay_));
                return;
            }

        }

        if(wxVoidCheckoutData == null)
        {
            if(checkoutdata == null)
            {
                ActionWxPay actionWxPay_ = new ActionWxPay();
                actionWxPay_.setMessage("结账数据已经丢失！");
                actionWxPay_.setSuccess(false);
                worker.writeJsonDataSafe(new BrilezoSocketData().setAction(2150).setData(actionWxPay_));
                return;
            }

            wxVoidCheckoutData = new VoidCheckoutData();
            wxVoidCheckoutData.initData(checkoutdata);

            ArrayList<OrderTradeDetailData> tradeDetailList = new ArrayList<>();
            OrderTradeDetailData orderTradeDetailData = new OrderTradeDetailData();
            orderTradeDetailData.setPayType(wxVoidCheckoutData.getPayType());
            orderTradeDetailData.setAmount(checkoutdata.getAllPayAmount());
            tradeDetailList.add(orderTradeDetailData);
            wxVoidCheckoutData.setTradeDetailDatas(tradeDetailList);
        }

        if(wxVoidCheckoutData.getOrderTradeData() == null)
        {
            ActionWxPay actionWxPay_ = new ActionWxPay();
            actionWxPay_.setMessage("结账数据已经丢失！");
            actionWxPay_.setSuccess(false);
            worker.writeJsonDataSafe(new BrilezoSocketData().setAction(2150).setData(actionWxPay_));
            return;
        }

        boolean isPrintTotal = true;
        if(ip != null && ip.equals("local_printer"))
        {
            isPrintTotal = false;
        }

        CateAppManager.getInstance().getRestaurantWorker().wxScanCodePaySuccess(
                wxVoidCheckoutData,
                null,
                username,
                isPrintTotal
        );
        // 扫码付款后记录日志
        LogConfirmPayRecordData confirmPayRecordData = new LogConfirmPayRecordData();
        confirmPayRecordData.setConfirmTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        confirmPayRecordData.setTradeId(Long.valueOf(tradeId));
        if(wxVoidCheckoutData.getCreditRecordData() != null) {
            confirmPayRecordData.setOrderId(wxVoidCheckoutData.getCreditRecordData().getId());
        }
        else {
            confirmPayRecordData.setOrderId(wxVoidCheckoutData.getOrderInfoDatas().get(0).getId());
        }
        confirmPayRecordData.setPayAmount(wxVoidCheckoutData.getShouldAmount());
        confirmPayRecordData.setPayType(wxVoidCheckoutData.getPayType());
        StaffAccountData staffAccountData = cateDB.getStaffAccountTable().findStaffAccountByAccount(username);
        confirmPayRecordData.setUserId(staffAccountData.getId());
        confirmPayRecordData.setUsername(staffAccountData.getRealName());

        cateDB.getLogConfirmPayRecordTable().addData(confirmPayRecordData);
    }


    @BrilezoReadLogic(value = 2166, level = 1)
    public void queryTradeDetail(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        ActionQueryTradeDetail actionQueryTradeDetail = (ActionQueryTradeDetail) JSON.parseObject(socketData.getData(), ActionQueryTradeDetail.class);
        if(actionQueryTradeDetail != null)
        {
            String startTime = actionQueryTradeDetail.getStartTime();
            String endTime = actionQueryTradeDetail.getEndTime();

            ArrayList<OrderTradeDetailData> orderTradeDetailDatas = null;
            if(this.cateSM.getWorkRecordData() == null)
            {
                actionQueryTradeDetail.setOrderTradeDetailDatas(new ArrayList<OrderTradeDetailData>());
            }
            else
            {
                if (startTime.isEmpty() && endTime.isEmpty())
                {
                    startTime = BrilezoUtilsDateTime.date2String(this.cateSM.getWorkRecordData().getStartTime().getTime(), "yyyy-MM-dd HH:mm:ss");

                    orderTradeDetailDatas = this.cateDB.getOrderTradeDetailTable().
                            findDatasByUserId(actionQueryTradeDetail.getUserId(), startTime, BrilezoUtilsDateTime.date2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                }
                else
                {
                    orderTradeDetailDatas = this.cateDB.getOrderTradeDetailTable().
                            findDatasByUserId(actionQueryTradeDetail.getUserId(), startTime, endTime);
                }

                actionQueryTradeDetail.setOrderTradeDetailDatas(orderTradeDetailDatas);
            }


            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, ActionQueryTradeDetail.class).setData(actionQueryTradeDetail));
        }
    }


    @BrilezoReadLogic(value = 2168, level = 1)
    public void handleUnionRecordRefund(BrilezoServerWorker worker, BrilezoSocketData<String> socketData)
    {
        UnionRecordData unionRecordData = (UnionRecordData) JSON.parseObject(socketData.getData(), UnionRecordData.class);
        if(unionRecordData != null)
        {
            //更新
            if(!unionRecordData.getVoucher().isEmpty())
            {

                this.cateDB.getUnionRecordTable().update(unionRecordData);

                if(!unionRecordData.getOldVoucher().isEmpty())
                {
                    OrderRefundData refundData = new OrderRefundData();

                    if (CateSerializableManager.getInstance().isMultiShif())
                    {
                        if (refundData.getWorkRecordId() == 0)
                            refundData.setWorkRecordId(cateSM.getWorkRecordDataId());
                    }
                    else
                        refundData.setWorkRecordId(cateSM.getWorkRecordDataId());
                    
                    long tradeId = Long.valueOf(unionRecordData.getTradeNumber());
                    CateAppManager.getInstance().getRestaurantWorker().updateOldRefundDataType(tradeId);
                    refundData.setType(2);
                    refundData.setTradeId(tradeId);
                    refundData.setRefundFee(unionRecordData.getAmount());
                    refundData.setUserId(this.cateDB.getStaffAccountTable().findUserId(worker.getUniqueKey()));
                    refundData.setPayType(unionRecordData.getPayType());
                    refundData.setModuleKey("eatIn");
                    this.cateDB.getOrderRefundTable().addData(refundData);
                }
            }
        }
        else
        {
            this.cateDB.getUnionRecordTable().addData(unionRecordData);
        }
    }

}
