/*
 * Describes a table operation and its result: an action code, the current table and a list of
 * tables, a share count, a work record id, an address string, and a success flag with message.
 * setMessage and setSuccess return this for chaining, while the rest return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 类描述：驱动行为：餐台操作
 */
public class ActionTableOperation {
    private boolean isSuccess;
    private String message;
    private String ip = "";

    private SubbranchTableData curTable;
    private ArrayList<SubbranchTableData> subbranchTableList;
    /**
     * action starts at -1 and shareCount at 1, so an operation built without setting them still
     * reads those values rather than 0.
     */
    private int action = -1;
    private int shareCount = 1;
    /**
     * Stays 0 until setWorkRecordId is called.
     */
    private long workRecordId = 0;

    /**
     * Creates the table list up front, so getSubbranchTableList returns an empty list instead of
     * null until it is replaced.
     */
    public ActionTableOperation() {
        subbranchTableList = new ArrayList<>();
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    /***************************************************************** Getter And Setter *******************************************************************/

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public String getMessage() {
        return message;
    }

    public ActionTableOperation setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionTableOperation setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }


    public ArrayList<SubbranchTableData> getSubbranchTableList() {
        return subbranchTableList;
    }

    public void setSubbranchTableList(ArrayList<SubbranchTableData> subbranchTableList) {
        this.subbranchTableList = subbranchTableList;
    }

    public SubbranchTableData getCurTable() {
        return curTable;
    }

    public void setCurTable(SubbranchTableData curTable) {
        this.curTable = curTable;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
