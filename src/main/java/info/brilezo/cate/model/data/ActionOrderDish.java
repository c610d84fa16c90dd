/*
 * Carries a dish-ordering request and its reply: a message, an ordered flag, the table and order
 * record, the full list of dishes to order, the list of new dishes sent back, and flags for
 * printing the total order, card verification and combined-table orders. It also holds an ip
 * string and a list of tables. The two dish lists are CopyOnWriteArrayList, so iterating one while
 * another thread adds to it throws no ConcurrentModificationException, and each write copies the
 * backing array. Only setOrderInfoData, setTableData, setOrderDetailDataList, setMessage and
 * setOrdered return this; the rest return void.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionOrderDish {
    /**
     * 消息信息
     */
    private String message;
    /**
     *订单操作是否成功
     */
    private boolean ordered;
    /**
     * 是否打印总单
     */
    private boolean isPrintTotalOrder = true;
    /**
     * 传递的桌信息
     */
    private SubbranchTableData tableData;
    /**
     * 传递的账单信息
     */
    private OrderInfoData orderInfoData;
    /**
     * 传递的菜品信息列表--传入需要点餐的所有菜品列表
     */
    private CopyOnWriteArrayList<OrderDetailData> orderDetailDataList;
    /**
     * 回传的新增菜品信息列表
     */
    private CopyOnWriteArrayList<OrderDetailData> newOrderDetailDataList;

    /**
     * Starts false, so card verification is off unless setVerifyCard(true) is called.
     */
    private boolean isVerifyCard = false;

    /**
     * 是否合台订单信息
     */
    private boolean isCombineTableOrder =false;


    /**
     * Starts as an empty string rather than null.
     */
    private String ip = "";

    /**
     * Has no initial value, so getTableDatas returns null until it is set.
     */
    private ArrayList<SubbranchTableData> tableDatas;

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public OrderInfoData getOrderInfoData() {
        return orderInfoData;
    }

    public ActionOrderDish setOrderInfoData(OrderInfoData orderInfoData) {
        this.orderInfoData = orderInfoData;
        return this;
    }

    public ActionOrderDish setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    /**
     * Returns null until setOrderDetailDataList is called; when set, it returns the caller's own
     * list.
     */
    public CopyOnWriteArrayList<OrderDetailData> getOrderDetailDataList() {
        return orderDetailDataList;
    }

    public ActionOrderDish setOrderDetailDataList(CopyOnWriteArrayList<OrderDetailData> orderDetailDataList) {
        this.orderDetailDataList = orderDetailDataList;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionOrderDish setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public ActionOrderDish setOrdered(boolean ordered) {
        this.ordered = ordered;
        return this;
    }

    public boolean isPrintTotalOrder() {
        return isPrintTotalOrder;
    }

    public void setPrintTotalOrder(boolean printTotalOrder) {
        isPrintTotalOrder = printTotalOrder;
    }

    /**
     * Returns null until setNewOrderDetailDataList is called, since this list is not initialized
     * either.
     */
    public CopyOnWriteArrayList<OrderDetailData> getNewOrderDetailDataList() {
        return newOrderDetailDataList;
    }

    public void setNewOrderDetailDataList(CopyOnWriteArrayList<OrderDetailData> newOrderDetailDataList) {
        this.newOrderDetailDataList = newOrderDetailDataList;
    }

    public boolean isVerifyCard() {
        return isVerifyCard;
    }

    public void setVerifyCard(boolean verifyCard) {
        isVerifyCard = verifyCard;
    }

    public ArrayList<SubbranchTableData> getTableDatas() {
        return tableDatas;
    }

    public void setTableDatas(ArrayList<SubbranchTableData> tableDatas) {
        this.tableDatas = tableDatas;
    }

    public boolean isCombineTableOrder() {
        return isCombineTableOrder;
    }

    public void setCombineTableOrder(boolean combineTableOrder) {
        isCombineTableOrder = combineTableOrder;
    }
}
