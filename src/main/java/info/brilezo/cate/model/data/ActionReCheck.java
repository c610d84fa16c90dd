/*
 * Describes a re-checkout: whether it is one, whether it succeeded, the trade id, the trade record
 * with its detail lines, and an action code. All setters return void, so none can be chained.
 * Every field keeps its Java default until set.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;

import java.util.ArrayList;

/**
 * 类描述：驱动行为： 重新结账
 */
public class ActionReCheck {

    private boolean isReCheck;
    private boolean isSuccess;
    //重新结账
    private long tradeId;
    private OrderTradeData orderTradeData;
    /**
     * Null until setOrderTradeDetailDataArrayList is called. The setter stores the caller's list
     * itself, so later changes to that list show through the getter.
     */
    private ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList;

    /**
     * Defaults to 0, not -1 as in ActionQueue and ActionTableOperation.
     */
    private int action;


    /***************************************************************** Getter And Setter *******************************************************************/

    public OrderTradeData getOrderTradeData() {
        return orderTradeData;
    }

    public void setOrderTradeData(OrderTradeData orderTradeData) {
        this.orderTradeData = orderTradeData;
    }

    public ArrayList<OrderTradeDetailData> getOrderTradeDetailDataArrayList() {
        return orderTradeDetailDataArrayList;
    }

    public void setOrderTradeDetailDataArrayList(ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList) {
        this.orderTradeDetailDataArrayList = orderTradeDetailDataArrayList;
    }

    public long getTradeId() {
        return tradeId;
    }

    public void setTradeId(long tradeId) {
        this.tradeId = tradeId;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isReCheck() {
        return isReCheck;
    }

    public void setReCheck(boolean reCheck) {
        isReCheck = reCheck;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }


}
