/*
 * Carries a dish-marking operation and its result: a message and success flag, an int action code,
 * the table involved, one OrderDetailData and a list of OrderDetailData. Every setter returns
 * this, so a result can be built in one chain. The single detail and the detail list are
 * independent fields, and setting one leaves the other unchanged.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;

public class ActionMarkDish {
    /**
     * 操作结果信息
     */
    private String message;
    /**
     * 操作是否成功
     */
    private boolean success;

    /**
     * 操作类型
     */
    private int markAction;
    /**
     * 操作的桌台信息
     */
    private SubbranchTableData subbranchTableData;
    /**
     * 操作的单一菜品信息
     */
    private OrderDetailData orderDetailData;
    /**
     * 操作的菜品列表信息
     */
    private ArrayList<OrderDetailData> orderDetailDatas;

    /**
     * Stores the table reference and returns this; it can be called in any order with the other
     * setters.
     */
    public ActionMarkDish setSubbranchTableData(SubbranchTableData subbranchTableData) {
        this.subbranchTableData = subbranchTableData;
        return this;
    }

    public SubbranchTableData getSubbranchTableData() {
        return subbranchTableData;
    }

    public String getMessage() {
        return message;
    }

    public ActionMarkDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public ActionMarkDish setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    /**
     * Returns 0 when no action was set, since int fields default to 0.
     */
    public int getMarkAction() {
        return markAction;
    }

    public OrderDetailData getOrderDetailData() {
        return orderDetailData;
    }

    public ActionMarkDish setMarkAction(int markAction) {
        this.markAction = markAction;
        return this;
    }

    public ActionMarkDish setOrderDetailData(OrderDetailData orderDetailData) {
        this.orderDetailData = orderDetailData;
        return this;
    }

    public ActionMarkDish setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
        return this;
    }

    /**
     * Returns null until setOrderDetailDatas is called, because this list has no initial value.
     */
    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }
}
