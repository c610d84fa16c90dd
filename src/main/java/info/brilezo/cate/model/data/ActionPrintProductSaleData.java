/*
 * Carries the detail lines to print as product sales figures, together with the work record id
 * they belong to, held as a String. Declared Serializable, so both fields take part in default
 * Java serialization.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderDetailData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 类描述：驱动行为：打印菜品销售数据
 *
 */
public class ActionPrintProductSaleData implements Serializable {

    private String workrecordId;
    /**
     * Null until setPrintDataList is called, since no empty default is created.
     */
    private ArrayList<OrderDetailData> printDataList;

    /***************************************************************** Getter And Setter *******************************************************************/

    public void setWorkrecordId(String workrecordId) {
        this.workrecordId = workrecordId;
    }

    public String getWorkrecordId() {
        return workrecordId;
    }

    public ArrayList<OrderDetailData> getPrintDataList() {
        return printDataList;
    }

    public void setPrintDataList(ArrayList<OrderDetailData> printDataList) {
        this.printDataList = printDataList;
    }
}
