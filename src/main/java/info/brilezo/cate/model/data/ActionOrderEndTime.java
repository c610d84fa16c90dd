/*
 * Holds an order's end time as a string, its people count, the order record and a message. Only
 * setMessage returns this; the other setters return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;

public class ActionOrderEndTime {

    private String message;
    private OrderInfoData orderInfoData;
    private String endTime;
    /**
     * Defaults to 0 until setPeopleCount is called.
     */
    private int peopleCount;

    public String getMessage() {
        return message;
    }

    public ActionOrderEndTime setMessage(String message) {
        this.message = message;
        return this;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    /**
     * Returns the time exactly as it was set, as a string; nothing here parses or checks it.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(int peopleCount) {
        this.peopleCount = peopleCount;
    }
}
