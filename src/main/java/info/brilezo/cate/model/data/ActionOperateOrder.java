/*
 * Carries an order operation on a table and its result: a message and success flag, the table, an
 * ip string, a refund flag, and four lists. By their comments, the four lists hold the orders
 * after a table move or added table, all dishes operated on, the dishes added to a table, and the
 * dishes leaving the original table. The constructor fills each list with an empty ArrayList, so
 * their getters return null only if null is set later. Setters for the message, success flag and
 * table return this; the others return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionOperateOrder {
    /**
     * 操作结果信息
     */
    private String message;
    /**
     * 操作是否成功
     */
    private boolean isSuccess;
    /**
     * 操作的桌台信息
     */
    private SubbranchTableData tableData;

    //转台或加桌后订单列表
    private ArrayList<OrderInfoData> orderInfoDataList;
    //操作全部菜品
    private ArrayList<OrderDetailData> orderDetailDataList;
    //加桌菜品列表
    private ArrayList<OrderDetailData> addOrderDetailDataList;
    //离开原桌台菜品列表
    private ArrayList<OrderDetailData> deleteOrderDetailDataList;

    /**
     * Starts as an empty string rather than null.
     */
    private String ip = "";
    /**
     * Starts false, so an operation reads as not a refund until setRefund(true).
     */
    private boolean isRefund = false;

    /**
     * Creates all four lists up front, so callers can add to any of them through its getter
     * without a null check.
     */
    public ActionOperateOrder() {
        orderInfoDataList = new ArrayList<>();
        orderDetailDataList = new ArrayList<>();
        addOrderDetailDataList = new ArrayList<>();
        deleteOrderDetailDataList = new ArrayList<>();
    }

    public void setRefund(boolean isRefund) {
        this.isRefund = isRefund;
    }

    public boolean isRefund() {
        return isRefund;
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

    public ActionOperateOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOperateOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionOperateOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    /**
     * Returns the live list; adding to it changes this object.
     */
    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    /**
     * Replaces the list built in the constructor with the caller's reference, so null set here
     * makes the getter return null.
     */
    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }

    public ArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public void setOrderDetailDataList(ArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
    }

    public ArrayList<OrderDetailData> getAddOrderDetailDataList() {
        return addOrderDetailDataList;
    }

    public void setAddOrderDetailDataList(ArrayList<OrderDetailData> addOrderDetailDataList) {
        this.addOrderDetailDataList = addOrderDetailDataList;
    }

    public ArrayList<OrderDetailData> getDeleteOrderDetailDataList() {
        return deleteOrderDetailDataList;
    }

    public void setDeleteOrderDetailDataList(ArrayList<OrderDetailData> deleteOrderDetailDataList) {
        this.deleteOrderDetailDataList = deleteOrderDetailDataList;
    }
}
