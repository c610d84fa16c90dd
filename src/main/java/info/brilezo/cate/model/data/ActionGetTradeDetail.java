/*
 * Carries the result of a trade-detail query: a message and success flag, a trade id, a list of
 * order records, and a list of lists of OrderDetailData. Both lists start empty, and their setters
 * replace them rather than merge into them. The message and success setters and
 * setOrderInfoDataArrayList return this; the others return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;

import java.util.ArrayList;

/**
 * 用于接收查询流水返回消息
 */
public class ActionGetTradeDetail {
    //提示信息
    private String message;
    //请求结果
    private boolean isSuccess;
    //收款单列表
    private ArrayList<OrderInfoData> orderInfoDataArrayList = new ArrayList<>();
    //不同收款单的详情列表
    ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder = new ArrayList<>();
    /**
     * Defaults to 0 until setTradeId is called.
     */
    private long tradeId;

    /**
     * Returns the outer list itself; each element is its own inner list, so callers can add to
     * either level.
     */
    public ArrayList<ArrayList<OrderDetailData>> getOrderDetailListOfOrder() {
        return orderDetailListOfOrder;
    }

    public void setOrderDetailListOfOrder(ArrayList<ArrayList<OrderDetailData>> orderDetailListOfOrder) {
        this.orderDetailListOfOrder = orderDetailListOfOrder;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTradeDetail setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTradeDetail setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataArrayList() {
        return orderInfoDataArrayList;
    }

    public ActionGetTradeDetail setOrderInfoDataArrayList(ArrayList<OrderInfoData> orderInfoDataArrayList) {
        this.orderInfoDataArrayList = orderInfoDataArrayList;
        return this;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }
}
