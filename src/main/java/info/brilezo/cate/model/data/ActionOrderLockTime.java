/*
 * Groups an order id with a list of OrderLockTime entries and a list of
 * ActionCreateWxTradeSyncData entries. The constructor creates both lists empty, so getters return
 * null only if null is set later. The order id defaults to 0.
 */
package info.brilezo.cate.model.data;

import java.util.ArrayList;

public class ActionOrderLockTime {
    private long orderId;
    private ArrayList<OrderLockTime> orderLockTimes;
    private ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas;

    /**
     * Creating both lists here lets callers add entries through the getters without a null check.
     */
    public ActionOrderLockTime() {
        orderLockTimes=new ArrayList<>();
        wxTradeSyncDatas=new ArrayList<>();
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public ArrayList<OrderLockTime> getOrderLockTimes() {
        return orderLockTimes;
    }

    /**
     * Replaces the list made in the constructor with the caller's reference.
     */
    public void setOrderLockTimes(ArrayList<OrderLockTime> orderLockTimes) {
        this.orderLockTimes = orderLockTimes;
    }

    public ArrayList<ActionCreateWxTradeSyncData> getWxTradeSyncDatas() {
        return wxTradeSyncDatas;
    }

    public void setWxTradeSyncDatas(ArrayList<ActionCreateWxTradeSyncData> wxTradeSyncDatas) {
        this.wxTradeSyncDatas = wxTradeSyncDatas;
    }
}
