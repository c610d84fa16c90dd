/*
 * Carries an account update result for a table: the table id, the steamerIp and tvIp address
 * strings, and a success flag.
 */
package info.brilezo.cate.model.data;

public class ActionUpdateAccount {

    /**
     * Both address strings start empty and tableId starts at 0, so unset values read as "" and 0
     * rather than null.
     */
    private String steamerIp = "";
    private String tvIp = "";

    private long tableId = 0;
    private boolean isSuccess;

    public String getSteamerIp() {
        return steamerIp;
    }

    public void setSteamerIp(String steamerIp) {
        this.steamerIp = steamerIp;
    }

    public long getTableId() {
        return tableId;
    }

    public void setTableId(long tableId) {
        this.tableId = tableId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setTvIp(String tvIp) {
        this.tvIp = tvIp;
    }

    public String getTvIp() {
        return tvIp;
    }
}
