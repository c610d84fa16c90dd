/*
 * Carries the result of a trade-record query: a message and success flag, the OrderTradeData list,
 * the search date, a trade status string, and a map from BigInteger keys to lists of order
 * records. The trade list starts empty, while the map and the status start null.
 * setTradeOrderListHashMap is the only setter that returns void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用于接收查询账单流水返回消息
 */
public class ActionGetTrade {
    //提示信息
    private String message;
    //请求结果
    private boolean isSuccess;
    //账单流水列表
    private ArrayList<OrderTradeData> orderTradeDataArrayList = new ArrayList<>();
    //查询日期
    private String searchDate;
    //流水收款单列表
    private HashMap<BigInteger, ArrayList<OrderInfoData>> TradeOrderListHashMap;
    /**
     * Has no initial value, so getTradeStatus returns null until it is set.
     */
    private String tradeStatus;

    public String getTradeStatus() {
        return tradeStatus;
    }

    public ActionGetTrade setTradeStatus(String tradeStatus) {
        this.tradeStatus = tradeStatus;
        return this;
    }

    /**
     * Returns null until setTradeOrderListHashMap is called; callers must check before reading
     * keys.
     */
    public HashMap<BigInteger, ArrayList<OrderInfoData>> getTradeOrderListHashMap() {
        return TradeOrderListHashMap;
    }

    /**
     * Assigns the capitalized field TradeOrderListHashMap and returns void, so this call cannot be
     * chained.
     */
    public void setTradeOrderListHashMap(HashMap<BigInteger, ArrayList<OrderInfoData>> tradeOrderListHashMap) {
        TradeOrderListHashMap = tradeOrderListHashMap;
    }

    public String getMessage() {
        return message;
    }

    public ActionGetTrade setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetTrade setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    /**
     * Returns the live list, which starts empty, so additions through it change this object.
     */
    public ArrayList<OrderTradeData> getOrderTradeDataArrayList() {
        return orderTradeDataArrayList;
    }

    public ActionGetTrade setOrderTradeDataArrayList(ArrayList<OrderTradeData> orderTradeDataArrayList) {
        this.orderTradeDataArrayList = orderTradeDataArrayList;
        return this;
    }

    public String getSearchDate() {
        return searchDate;
    }

    public ActionGetTrade setSearchDate(String searchDate) {
        this.searchDate = searchDate;
        return this;
    }
}
