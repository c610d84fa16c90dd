/*
 * Holds the outcome of starting a duty: a success flag and message, the cash box record and work
 * record, a back amount as text, and an account string. setSuccess, setMessage and
 * setSubbranchCashboxData return this, so a result can be built in one chained expression.
 * setWorkRecordData, setBackAmount and setAccount return void and must be called as separate
 * statements.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.cate.model.table.WorkRecordData;

public class ActionStartDuty {
    private boolean success;
    private String message;

    private SubbranchCashboxData subbranchCashboxData;
    private WorkRecordData workRecordData;
    /**
     * Kept as a String with no parsing here, and null until setBackAmount is called.
     */
    private String backAmount;
    private String account;

    public SubbranchCashboxData getSubbranchCashboxData() {
        return subbranchCashboxData;
    }

    public ActionStartDuty setSubbranchCashboxData(SubbranchCashboxData subbranchCashboxData) {
        this.subbranchCashboxData = subbranchCashboxData;
        return this;
    }

    public WorkRecordData getWorkRecordData() {
        return workRecordData;
    }

    public void setWorkRecordData(WorkRecordData workRecordData) {
        this.workRecordData = workRecordData;
    }

    public String getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(String backAmount) {
        this.backAmount = backAmount;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionStartDuty setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionStartDuty setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
