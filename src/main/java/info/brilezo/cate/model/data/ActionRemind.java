/*
 * Carries a reminder notification: a success flag and message, the order it concerns, and a list
 * of notify records. setMessage, setSuccess and setOrderInfoData return this for chaining.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.NotifyData;
import info.brilezo.cate.model.table.OrderInfoData;

import java.util.ArrayList;

public class ActionRemind {
    private boolean isSuccess;
    private String message;

    // 通知提醒
    private OrderInfoData orderInfoData;
    /**
     * Starts as an empty list, so a reader can iterate it without a null check unless
     * setNotifyDataArrayList is passed null. The setter keeps the given reference rather than a
     * copy.
     */
    private ArrayList<NotifyData> notifyDataArrayList = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public ActionRemind setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionRemind setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionRemind setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ArrayList<NotifyData> getNotifyDataArrayList() {
        return notifyDataArrayList;
    }

    public void setNotifyDataArrayList(ArrayList<NotifyData> notifyDataArrayList) {
        this.notifyDataArrayList = notifyDataArrayList;
    }


}
