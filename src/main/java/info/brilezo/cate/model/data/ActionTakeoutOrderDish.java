/*
 * Carries a takeout dish-ordering action and its result: whether dishes were ordered, a message,
 * the trade record, the order record, its detail lines, an account and an address string.
 * setOrderInfoData, setAccount, setOrderDetailDataList, setMessage and setOrdered return this for
 * chaining. setIp and setOrderTrade return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionTakeoutOrderDish {

    // 单品添加动作
    private boolean ordered;
    private String message;

    private OrderTradeData orderTrade;
    private OrderInfoData orderInfoData;
    /**
     * A CopyOnWriteArrayList, so iteration reads a snapshot and is not disturbed by additions made
     * during it. It is null until setOrderDetailDataList is called.
     */
    private CopyOnWriteArrayList<OrderDetailData> orderDetailDataList;
    private String account;
    /**
     * ip starts as an empty string, while the other reference fields start as null.
     */
    private String ip = "";

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public void setOrderTrade(OrderTradeData orderTrade) {
        this.orderTrade = orderTrade;
    }

    public OrderTradeData getOrderTrade() {
        return orderTrade;
    }

    public ActionTakeoutOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionTakeoutOrderDish setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionTakeoutOrderDish setOrderDetailDataList(CopyOnWriteArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionTakeoutOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionTakeoutOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

}
