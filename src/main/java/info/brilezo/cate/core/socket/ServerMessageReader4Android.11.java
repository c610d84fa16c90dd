package info.brilezo.cate.core.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionCreditUser;
import info.brilezo.cate.model.data.ActionGetCoupons;
import info.brilezo.cate.model.data.ActionOnOrOffDuty;
import info.brilezo.cate.model.data.ActionVerifyCard;
import info.brilezo.cate.model.data.MemberPayData;
import info.brilezo.cate.model.data.SocketDetailData;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.data.server.ActionMemberEntitiyCard;
import info.brilezo.cate.model.data.server.ActionMemberPayCancel;
import info.brilezo.cate.model.data.server.ActionMemberRecharge;
import info.brilezo.cate.model.data.server.ActionQueryMemberComsume;
import info.brilezo.cate.model.data.server.ActionQueryMemberExactly;
import info.brilezo.cate.model.data.server.ActionQueryMemberTimely;
import info.brilezo.cate.model.data.server.ActionQueryWalletRecordTimely;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.read.BrilezoReadInject;
import info.brilezo.socket.read.BrilezoReadLogic;
import info.brilezo.socket.server.BrilezoServerWorker;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Socket read handlers that parse incoming requests for credit users,
 * duty shifts and members, then either answer locally or forward them
 * to the cate client.
 */
public class ServerMessageReader4Android extends BrilezoReadInject<BrilezoServerWorker> {

    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    private CateSerializableManager cateSM = CateSerializableManager.getInstance();

    /**
     * 修改挂账用户逻辑(pad端)
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 24021,level = 1)
    public void updateCreditUser(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionCreditUser actionCreditUser = JSONObject.parseObject(socketData.getData(),ActionCreditUser.class);
        if(actionCreditUser.getCreditUser() == null){
            actionCreditUser.setUpdateSuccess(false);
            actionCreditUser.setMessage("修改失败");
        }else{
            actionCreditUser.setUpdateSuccess(true);
            actionCreditUser.setMessage("修改成功");
            cateDB.getCreditUserTable().update(actionCreditUser.getCreditUser());

            CateAppManager.getInstance().syncCurrentControl();
        }
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionCreditUser)));
    }

    /**
     * 从pad端上班的逻辑处理
     *
     * 1.先验证是否已经上班。
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 24022,level = 1)
    public void multiOnDuty(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionOnOrOffDuty actionOnDuty = JSONObject.parseObject(socketData.getData(),ActionOnOrOffDuty.class);
        if(actionOnDuty != null && actionOnDuty.getWorkRecordData() != null){
            WorkRecordData checkData = cateDB.getWorkRecordTable().findClientPadLastData(
                    actionOnDuty.getWorkRecordData().getUserId(),
                    actionOnDuty.getWorkRecordData().getWorkDutyTimeId());
            if(checkData == null){
                actionOnDuty.getWorkRecordData().setWorkDutyTimeId(cateSM.getWorkDutyTimeId());
                cateDB.getWorkRecordTable().addData(actionOnDuty.getWorkRecordData());
                actionOnDuty.setSuccess(true);
            }else if(checkData.getHandoverStatus() == 2){
                actionOnDuty.getWorkRecordData().setWorkDutyTimeId(cateSM.getWorkDutyTimeId());
                cateDB.getWorkRecordTable().addData(actionOnDuty.getWorkRecordData());
                actionOnDuty.setSuccess(true);
            }else{
                actionOnDuty.setWorkRecordData(checkData);
                actionOnDuty.setSuccess(true);
            }
        }

        CateAppManager.getInstance().syncCurrentControl();
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOnDuty)));
    }

    /**
     * 从pad端下班的逻辑处理
     *
     * 1.先验证是否已经上班。
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 24023,level = 1)
    public void multiOffDuty(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionOnOrOffDuty actionOffDuty = JSONObject.parseObject(socketData.getData(),ActionOnOrOffDuty.class);
        if(actionOffDuty != null && actionOffDuty.getWorkRecordData() != null){
            WorkRecordData checkData = cateDB.getWorkRecordTable().findClientPadLastData(
                    actionOffDuty.getWorkRecordData().getUserId(),
                    actionOffDuty.getWorkRecordData().getWorkDutyTimeId());
            if(checkData == null){
                actionOffDuty.setSuccess(false);
                actionOffDuty.setMessage("交班失败，找不到上班记录");
            }else if(checkData.getHandoverStatus() == 2){
                actionOffDuty.setSuccess(false);
                actionOffDuty.setMessage("已经交班了");
            }else{
                checkData = actionOffDuty.getWorkRecordData();
                checkData.setHandoverStatus(2);
                checkData.setEndTime(BrilezoUtilsDateTime.getCurrentTimestamp());
                checkData.setProductCount(CateAppManager.getInstance().getRestaurantWorker().caculateProductCount(checkData));

                cateDB.getWorkRecordTable().update(checkData);
                cateDB.getWorkRecordDetailTable().addData(checkData.getSubbranchWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getEatInWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getTakeOutWorkRecordDetailData());
                cateDB.getWorkRecordDetailTable().addData(checkData.getSelfTakeWorkRecordDetailData());
                actionOffDuty.setSuccess(true);

                String ip = actionOffDuty.getIp();
                if(!ip.equals("local_printer")){
                    CateAppManager.getInstance().getCatePrinterManager().printMSClientOffDuty(checkData,ip);
                }
            }
        }

        CateAppManager.getInstance().syncCurrentControl();
        worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionOffDuty)));
    }




    /*------------------------------------------------------------*************case 3 开始 关于会员部分****************--------------------------------------------------------*/
    /**
     * 获取会员列表部分:转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3001,level = 1)
    public void getMemberList(BrilezoServerWorker worker, BrilezoSocketData<String> socketData){
        ActionQueryMemberTimely actionQueryMemberTimely = JSONObject.parseObject(socketData.getData(),ActionQueryMemberTimely.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6002).setData(actionQueryMemberTimely));
    }

    /**
     * 充值部分
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3002,level = 1)
    public void memberRecharge(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionMemberRecharge actionMemberRecharge = JSONObject.parseObject(socketData.getData(),ActionMemberRecharge.class);
        if(CateAppManager.getInstance().isServerConnect()){
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6005).setData(actionMemberRecharge));
        }else {
            actionMemberRecharge.setErrCode(1);
            actionMemberRecharge.setErrMsg("网络不稳定，请稍后再试试");
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData,new BrilezoSocketData().setData(actionMemberRecharge)));
        }
    }

    /**
     * 修改会员信息部分
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3003,level = 1)
    public void updateMember(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        if(CateAppManager.getInstance().isServerConnect()){
            MemberInfoData member = JSONObject.parseObject(socketData.getData(),MemberInfoData.class);
            BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6004).setData(member));
        }else {
            SocketDetailData socketDetailData = new SocketDetailData();
            socketDetailData.setErrCode(1);
            socketDetailData.setErrMsg("网络不稳定，请稍后再试试");
            worker.writeJsonData(new BrilezoSocketData().setAction(3003).setData(socketDetailData));
        }
    }

    /**
     * 获取会员账单部分:转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3004,level = 1)
    public void getMemberWalletRecord(BrilezoServerWorker worker, BrilezoSocketData<String> socketData){
        ActionQueryWalletRecordTimely actionQueryWalletRecordTimely = JSONObject.parseObject(socketData.getData(),ActionQueryWalletRecordTimely.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6003).setData(actionQueryWalletRecordTimely));
    }

    /**
     * 查询会员消费记录：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3005,level = 1)
    public void queryMemberConsumption(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionQueryMemberComsume actionQueryMemberComsume = JSON.parseObject(socketData.getData(),ActionQueryMemberComsume.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6010).setData(actionQueryMemberComsume));
    }

    /**
     * 取消会员充值请求：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3006,level = 1)
    public void cancelMemberRecharge(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionMemberPayCancel actionMemberPayCancel = JSON.parseObject(socketData.getData(),ActionMemberPayCancel.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6008).setData(actionMemberPayCancel));
    }

    /**
     * 添加会员实体卡：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3008,level = 1)
    public void memberAddEntityCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),ActionMemberEntitiyCard.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6013).setData(actionMemberEntitiyCard));
    }

    /**
     * 兑换会员兑换卡
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3009,level = 1)
    public void memberMergeEntityCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionMemberEntitiyCard actionMemberEntitiyCard = JSON.parseObject(socketData.getData(),ActionMemberEntitiyCard.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6014).setData(actionMemberEntitiyCard));

    }

    /**
     * 查询会员详情
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3010,level = 1)
    public void queryMemberExactly(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionQueryMemberExactly actionQueryMemberExactly = JSON.parseObject(socketData.getData(),ActionQueryMemberExactly.class);
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6007).setData(actionQueryMemberExactly));
    }

    /**
     * 会员消费
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3011,level = 1)
    public void memberPay(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        MemberPayData memberPayData = JSON.parseObject(socketData.getData(),MemberPayData.class);
        if(memberPayData.getActionMemberPay().getModuleKey().equals("credit")){
            //待生成OrderTradeData
            //ActionMemberPay是要返给客户端的

            VoidCheckoutData voidCheckoutData = memberPayData.getCheckoutData();
            OrderTradeData orderTradeData = voidCheckoutData.getOrderTradeData();
            if(CateSerializableManager.getInstance().isMultiShif()){
                orderTradeData.setWorkRecordId(voidCheckoutData.getWorkRecordId() == 0 ? cateSM.getWorkRecordDataId() : voidCheckoutData.getWorkRecordId());
            }else {
                orderTradeData.setWorkRecordId(cateSM.getWorkRecordDataId());
            }
            cateDB.getOrderTradeTable().addData(orderTradeData);

            CreditRecordData creditRecordData = voidCheckoutData.getCreditRecordData();
            creditRecordData.setTradeId(orderTradeData.getId());
            cateDB.getCreditRecordTable().update(creditRecordData);

            memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());
            voidCheckoutData.setOrderTradeData(orderTradeData);
            voidCheckoutData.setCreditRecordData(creditRecordData);

            memberPayData.setCheckoutData(voidCheckoutData);
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(),memberPayData.getCheckoutData());

        }else if(memberPayData.getCheckoutData() != null){
            if(CateAppManager.getInstance().getRestaurantWorker().isOrderHasCheckouted(memberPayData.getCheckoutData().getOrderInfoDatas().get(0))){
                memberPayData.getActionMemberPay().setErrMsg("结账失败");
                memberPayData.setSucceed(false);
                worker.writeJsonData(new BrilezoSocketData().setAction(3011).setData(memberPayData));
                return;
            }
            OrderTradeData orderTradeData = null;
            if(memberPayData.getPaidInfoData() != null && memberPayData.getPaidInfoData().getPaidTradeId() != 0){
                orderTradeData = cateDB.getOrderTradeTable().findDataByIdIncludeDelete(memberPayData.getPaidInfoData().getPaidTradeId());

            }
            if(orderTradeData == null){
                orderTradeData = new OrderTradeData();
                orderTradeData.setIsDelete(CateTableData.TRUE);
            }

            // 添加反结账和多单支付部分
            orderTradeData.setMemberId(memberPayData.getActionMemberPay().getMemberId());

            cateDB.getOrderTradeTable().addOrUpdateIncludeDelete(orderTradeData);
            memberPayData.getCheckoutData().setOrderTradeData(orderTradeData);
            memberPayData.getActionMemberPay().setTradeId(orderTradeData.getId());

            if(cateSM.getCurSubbranchSettingData().getOnlineMethod() == 1 && memberPayData.getCheckoutData().getOrderInfoDatas() != null){
                ArrayList<OrderInfoData> orderInfoDatas = new ArrayList<>();
                for(OrderInfoData orderInfoData:memberPayData.getCheckoutData().getOrderInfoDatas()){
                    if(orderInfoData != null && cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId()) != null){
                        orderInfoDatas.add(((SubbranchTableData)cateSM.getSubbranchTableDataMap().get(orderInfoData.getTableId())).getOrderInfoData());
                    }
                }
                if(orderInfoDatas.size() > 0 && memberPayData.getCheckoutData().getOrderInfoDatas().size() > 0){
                    orderInfoDatas.get(0).setServerAmount(memberPayData.getCheckoutData().getOrderInfoDatas().get(0).getServerAmount());
                    orderInfoDatas.get(0).setRemark(memberPayData.getCheckoutData().getOrderInfoDatas().get(0).getRemark());
                }
                memberPayData.getCheckoutData().setOrderInfoDatas(orderInfoDatas);
            }

            if(memberPayData.getOrderDetailDatas() != null){
                memberPayData.getCheckoutData().getOrderInfoDatas().get(0).setOrderDetailDatas(memberPayData.getOrderDetailDatas());

            }
            cateSM.getOnlinePayCheckoutDataMap().put(orderTradeData.getId(),memberPayData.getCheckoutData());
        }
        BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6006).setData(memberPayData.getActionMemberPay()));

    }




    /**
     * 查询卡券：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3012,level = 1)
    public void queryCardInfo(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionGetCoupons actionGetCoupons = JSON.parseObject(socketData.getData(),ActionGetCoupons.class);
        if(CateAppManager.getInstance().isServerConnect()){
            if(actionGetCoupons != null){
                HashMap<String,String> stringStringHashMap = new HashMap<>();
                if(actionGetCoupons.getCouponQrcode().matches("[0-9]*")){
                    stringStringHashMap.put("couponNum",actionGetCoupons.getCouponQrcode());
                }else {
                    stringStringHashMap.put("couponQrcode",actionGetCoupons.getCouponQrcode());
                }
                stringStringHashMap.put("username",actionGetCoupons.getUsername());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setAction(6011).setData(stringStringHashMap));
            }
        }
    }

    /**
     * 核销卡券：转发
     * @param worker
     * @param socketData
     */
    @BrilezoReadLogic(value = 3013,level = 1)
    public void verifyCard(BrilezoServerWorker worker,BrilezoSocketData<String> socketData){
        ActionVerifyCard actionVerifyCard = JSON.parseObject(socketData.getData(),ActionVerifyCard.class);
        if(CateAppManager.getInstance().isServerConnect()){
            if(actionVerifyCard != null){
                HashMap<String,String> hashMap = new HashMap<>();
                hashMap.put("couponeRelationId",actionVerifyCard.getCouponeRelationId());
                hashMap.put("orderId",actionVerifyCard.getOrderId());
                hashMap.put("memberId",actionVerifyCard.getMemberId());
                hashMap.put("username",actionVerifyCard.getUsername());
                BrilezoSocketMain.getInstance().getClient("cate").getWorker().writeJsonData(new BrilezoSocketData().setData(hashMap).setAction(6012));
            }else {
                actionVerifyCard = new ActionVerifyCard();
                actionVerifyCard.setMessage("核销失败");
                worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionVerifyCard)));
            }
        }else {
            actionVerifyCard = new ActionVerifyCard();
            actionVerifyCard.setMessage("网络不稳定，请稍后再试");
            worker.writeJsonData(BrilezoSocketData.getNewInstance(socketData, new BrilezoSocketData().setData(actionVerifyCard)));
        }
    }
}
