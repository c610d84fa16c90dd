/*
 * Holds the outcome of a queue-number lookup: a message and success flag, the QueueOrderData
 * entries found, and the table type, date and code prefix strings that go with them. Most setters
 * return this so they can be chained, but setDate and setCodePrefix return void and must be called
 * as separate statements.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.QueueOrderData;

import java.util.ArrayList;

/**
 * 用于接收获取排号列表消息
 */
public class ActionGetQueueOrder {
    //提示信息
    private String message;
    //请求结果
    private boolean isSuccess;
    //查询到的排号列表
    private ArrayList<QueueOrderData> queueOrderDataArrayList = new ArrayList<>();
    //查询到的桌台类型名称
    private String tableType;
    private String date;

    private String codePrefix;

    public String getMessage() {
        return message;
    }

    public ActionGetQueueOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionGetQueueOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this object. It starts
     * as an empty list and is null only if a caller sets null.
     */
    public ArrayList<QueueOrderData> getQueueOrderDataArrayList() {
        return queueOrderDataArrayList;
    }

    /**
     * Replaces the list reference outright; later changes to the caller's list show through this
     * object.
     */
    public ActionGetQueueOrder setQueueOrderDataArrayList(ArrayList<QueueOrderData> queueOrderDataArrayList) {
        this.queueOrderDataArrayList = queueOrderDataArrayList;
        return this;
    }

    public String getTableType() {
        return tableType;
    }

    public ActionGetQueueOrder setTableType(String tableType) {
        this.tableType = tableType;
        return this;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCodePrefix() {
        return codePrefix;
    }

    public void setCodePrefix(String codePrefix) {
        this.codePrefix = codePrefix;
    }
}
