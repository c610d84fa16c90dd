/*
 * Describes moving dishes from one table to another: the current and target tables, the order
 * detail lines being moved, a user id, an address string, and a success flag with message. Only
 * setMessage returns this, and all other setters return void, so chaining stops after it.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 驱动行为： 转台菜品
 */
public class ActionShiftProduct {
    private boolean isSuccess;
    private String message;

    private SubbranchTableData targetTable;
    private SubbranchTableData curTable;
    /**
     * Starts as an empty string rather than null.
     */
    private String ip = "";

    /**
     * Null until setOrderDetailDataArrayList is called, because unlike ip no default value is
     * created.
     */
    private ArrayList<OrderDetailData> orderDetailDataArrayList;

    /**
     * Explicitly 0, the same as the Java default for long, until setUserId is called.
     */
    private long userId = 0;

    /***************************************************************** Getter And Setter *******************************************************************/

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataArrayList() {
        return orderDetailDataArrayList;
    }

    public void setOrderDetailDataArrayList(ArrayList<OrderDetailData> orderDetailDataArrayList) {
        this.orderDetailDataArrayList = orderDetailDataArrayList;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public String getMessage() {
        return message;
    }

    public ActionShiftProduct setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }


    public SubbranchTableData getTargetTable() {
        return targetTable;
    }

    public void setTargetTable(SubbranchTableData targetTable) {
        this.targetTable = targetTable;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }
}
