/*
 * Carries an open-table request and its result: the table, a message, an opened flag, a print
 * flag, an ip string, a work-record id and a user id. It implements Serializable, so serializing
 * it fails if tableData is non-null and its class is not serializable. The table, message and
 * opened setters return this; the rest return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.SubbranchTableData;

import java.io.Serializable;

public class ActionOpenTable implements Serializable {
    private SubbranchTableData tableData;
    private String message;
    private boolean opened;
    /**
     * Starts true, so printing stays on unless setPrint(false) is called.
     */
    private boolean isPrint = true;
    /**
     * Starts as an empty string rather than null, so getIp never returns null unless null is set.
     */
    private String ip = "";
    /**
     * Both ids default to 0 until their setters are called.
     */
    private long workRecordId = 0;
    private long userId = 0;

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public ActionOpenTable setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOpenTable setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOpened() {
        return opened;
    }

    public ActionOpenTable setOpened(boolean opened) {
        this.opened = opened;
        return this;
    }

    public boolean isPrint() {
        return isPrint;
    }

    public void setPrint(boolean print) {
        isPrint = print;
    }

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }
}
