/*
 * Holds one order's row in a worker summary, storing counts and amounts as ready-to-show text; the
 * amount getters add the ￥ sign and plusCancelAmount adds to the returned-dish amount.
 */
package info.brilezo.cate.model.data;

import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class WorkerSumarryDetail {
    public int getModuleKey() {
        return 0;
    }

    // 订单号
    private String orderNum = "";

    // 退菜数
    private String cancelCount = "0";

    // 退菜金额
    private String cancelAmount = "0.00";

    // 菜品数
    private String productCount = "0";

    // 订单金额
    private String orderAmount = "0.00";

    private long orderId;

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getCancelCount() {
        return cancelCount;
    }

    public void setCancelCount(String cancelCount) {
        this.cancelCount = cancelCount;
    }

    public String getProductCount() {
        return productCount;
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }

    public String getOrderAmount() {
        // The stored text has no sign; the getter prefixes it, so "12.50" reads "￥12.50", and
        // passing getter output back to the setter would give two signs.
        return String.format("￥%s", orderAmount);
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }


    public void setCancelAmount(String cancelAmount) {
        this.cancelAmount = cancelAmount;
    }

    public String getCancelAmount() {
        return String.format("￥%s", cancelAmount);
    }

    public void plusCancelAmount(BigDecimal amount) {
        // Parses the stored text, adds the amount and writes the sum back as text through the
        // helper, so the field must hold plain number text for the parse to work.
        this.cancelAmount = BrilezoUtilsBigDecimal.bigDecimal2String_2(BrilezoUtilsBigDecimal.getBigDecimal(cancelAmount).add(amount));
    }
}
