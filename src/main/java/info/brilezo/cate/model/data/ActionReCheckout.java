/*
 * Reports whether re-checkout of the order with the given id succeeded. The two fields start at
 * false and 0 until set.
 */
package info.brilezo.cate.model.data;

/**
 * 类描述：重新结账
 */

public class ActionReCheckout {

    private boolean isSuccess;
    private long orderId;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
