/*
 * Accumulates one worker's order totals for a shift record: order count, returned-order count,
 * returned-product count and order amount, with start and end times, a selection flag and a
 * display index. Totals start at zero and grow through the plus methods or are set outright by the
 * setters.
 */
package info.brilezo.cate.model.data;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.cate.model.CateTableData;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class WorkerOrderSumarry {
    private String workerName = "";

    private long userId;

    private long workRecordId;

    private int orderCount = 0;

    /**
     * No plus method touches this count; only the setter changes it.
     */
    private int prdoctBack = 0;

    private int orderBack = 0;

    private boolean selected = false;

    private BigDecimal orderAmount = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;

    private int index = 0;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * fastjson writes and parses this timestamp as text in the given pattern rather than as a
     * number.
     */
    @JSONField (format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp startTime = CateTableData.DEFAULT_TIME;

    @JSONField (format = "yyyy-MM-dd HH:mm:ss")
    private Timestamp endTime = CateTableData.DEFAULT_TIME;

    public void setWorkRecordId(long workRecordId) {
        this.workRecordId = workRecordId;
    }

    public long getWorkRecordId() {
        return workRecordId;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    public void setStartTime(Timestamp startTime) {
        this.startTime = startTime;
    }

    public Timestamp getEndTime() {
        return endTime;
    }

    public void setEndTime(Timestamp endTime) {
        this.endTime = endTime;
    }

    public String getWorkerName() {
        return workerName;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setWorkerName(String workerName) {
        this.workerName = workerName;
    }

    public int getOrderCount() {
        return orderCount;
    }

    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    public int getPrdoctBack() {
        return prdoctBack;
    }

    public void setPrdoctBack(int prdoctBack) {
        this.prdoctBack = prdoctBack;
    }

    public int getOrderBack() {
        return orderBack;
    }

    public void setOrderBack(int orderBack) {
        this.orderBack = orderBack;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(BigDecimal orderAmount) {
        this.orderAmount = orderAmount;
    }

    /**
     * Plain int addition: a negative count lowers the total and there is no overflow check.
     */
    public void plusOrderCount(int count) {
        orderCount += count;
    }

    /**
     * BigDecimal is immutable, so the field is replaced with the sum rather than changing the
     * shared zero constant; a null amount makes add throw NullPointerException.
     */
    public void plusOrderAmount(BigDecimal incomeAmount) {
        orderAmount = orderAmount.add(incomeAmount);
    }

    /**
     * Same plain int addition as plusOrderCount, applied to returned orders.
     */
    public void plusOrderBackCount(int i) {
        orderBack += i;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
