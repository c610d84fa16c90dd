/*
 * Carries an order's change to another table: the order id, the target table id, a success flag
 * and an ip string, all with void setters.
 */
package info.brilezo.cate.model.data;

public class ActionOrderChangeTable {
    private long orderId;
    /**
     * The field name is capitalized; getTableId and setTableId read and write it.
     */
    private long TableId;
    private boolean success;
    /**
     * Starts as an empty string rather than null.
     */
    private String ip = "";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getTableId() {
        return TableId;
    }

    public void setTableId(long tableId) {
        TableId = tableId;
    }
}
