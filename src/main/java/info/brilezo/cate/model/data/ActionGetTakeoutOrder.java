/*
 * Carries the result of a takeout-order query: a message and success flag, the order records and
 * trade records found, and the date, delivery status and after-sale status the query used. The
 * order list starts empty but the trade list starts null. All setters except
 * setOrderTradeDataArrayList return this for chaining.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;

import java.util.ArrayList;

/**
 * 用于收取获取外卖订单列表消息
 */
public class ActionGetTakeoutOrder {
    //提示信息
    private String message;
    //请求结果
    private boolean isSuccess;
    //外卖单列表
    private ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();
    //外卖流水列表
    private ArrayList<OrderTradeData> orderTradeDataArrayList;
    //查询日期
    private String searchDate;
    //查询外卖单列表状态
    private String deliveryStatus;
    //查询外卖售后状态
    private int afterSaleStatus;

    /**
     * Returns null until setOrderTradeDataArrayList is called, because this field, unlike
     * orderInfoDataList, has no initial value.
     */
    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    /**
     * Returns void, so this call cannot sit inside a setter chain.
     */
    public void setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTakeoutOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTakeoutOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    /**
     * Returns the live list, which starts empty; changes made through it alter this object.
     */
    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public ActionGetTakeoutOrder setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTakeoutOrder setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public ActionGetTakeoutOrder setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
        return this;
    }

    /**
     * Returns 0 when no status was ever set, since int fields default to 0.
     */
    public int getAfterSaleStatus() {
        return afterSaleStatus;
    }

    public ActionGetTakeoutOrder setAfterSaleStatus(int afterSaleStatus) {
        this.afterSaleStatus = afterSaleStatus;
        return this;
    }
}
