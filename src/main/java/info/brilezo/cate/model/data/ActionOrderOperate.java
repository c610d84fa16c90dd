/*
 * Carries an operation on an order and its result: the order record, an account, an int action
 * code, a success flag, a message, a show-message flag, an amount string, a refund type, an ip
 * string and a work-record id. It implements Serializable, so serializing fails if orderInfoData
 * is non-null and its class is not serializable. Only setActionCode and setAccount return this;
 * every other setter returns void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;

import java.io.Serializable;

public class ActionOrderOperate implements Serializable {
    private String message;
    private OrderInfoData orderInfoData;
    private String account;
    private int actionCode;
    private boolean success;
    /**
     * Starts true, so the message is marked to be shown unless setShowMessage(false) is called.
     */
    private boolean isShowMessage = true;

    /**
     * Holds the amount as a string; nothing here parses or checks it, and it is null until set.
     */
    private String amount;
    //退款类型
    private int refuondType = 0;
    /**
     * ip starts as an empty string, workRecordId at 0, and refuondType above also at 0.
     */
    private String ip = "";
    private long workRecordId = 0;

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
    }

    public int getActionCode() {
        return actionCode;
    }

    /**
     * Returns this so it can be chained, for example with setAccount.
     */
    public ActionOrderOperate setActionCode(int actionCode) {
        this.actionCode = actionCode;
        return this;
    }

    public ActionOrderOperate setAccount(String account) {
        this.account = account;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return isShowMessage;
    }

    public void setShowMessage(boolean showMessage) {
        isShowMessage = showMessage;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getRefuondType() {
        return refuondType;
    }

    public void setRefuondType(int refuondType) {
        this.refuondType = refuondType;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }
}
