/*
 * Bundles order records and their detail lines for a database table update. Both lists start
 * empty, so a reader gets a list unless a setter is passed null.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;

import java.util.ArrayList;

/**
 * 类描述：驱动行为：更新数据库表
 */
public class ActionUpdateDatabase {
    private ArrayList<OrderInfoData> orderInfoDatas=new ArrayList<>();
    private ArrayList<OrderDetailData> orderDetailDatas=new ArrayList<>();

    public ArrayList<OrderInfoData> getOrderInfoDatas() {
        return orderInfoDatas;
    }

    /**
     * Replaces the list reference itself without copying its entries.
     */
    public void setOrderInfoDatas(ArrayList<OrderInfoData> orderInfoDatas) {
        this.orderInfoDatas = orderInfoDatas;
    }

    public ArrayList<OrderDetailData> getOrderDetailDatas() {
        return orderDetailDatas;
    }

    public void setOrderDetailDatas(ArrayList<OrderDetailData> orderDetailDatas) {
        this.orderDetailDatas = orderDetailDatas;
    }
}
