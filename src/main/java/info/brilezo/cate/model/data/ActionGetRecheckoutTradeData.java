/*
 * Groups three collections for a re-checkout: merchant order records, trade records, and a map
 * from a Long key to the payment-detail list recorded for it. None of the fields is initialized,
 * so each getter returns null until its setter runs, and every setter stores the given reference
 * and returns void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetRecheckoutTradeData {
    //商户账单列表
    private ArrayList<OrderInfoData> orderInfoDatas;
    //流水账单列表
    private ArrayList<OrderTradeData> tradeDatas;
    //流水支付信息
    private HashMap<Long,ArrayList<OrderTradeDetailData>> detailMapList;

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderTradeData> getTradeDatas() {
        return tradeDatas;
    }

    public void setTradeDatas(ArrayList<OrderTradeData> tradeDatas) {
        this.tradeDatas = tradeDatas;
    }

    public HashMap<Long, ArrayList<OrderTradeDetailData>> getDetailMapList() {
        return detailMapList;
    }

    /**
     * Keeps the caller's map as is, so later edits to that map are visible here.
     */
    public void setDetailMapList(HashMap<Long, ArrayList<OrderTradeDetailData>> detailMapList) {
        this.detailMapList = detailMapList;
    }
}
