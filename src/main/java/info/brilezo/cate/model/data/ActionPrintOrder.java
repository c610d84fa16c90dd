/*
 * Carries a print request for ordered dishes and its result: the table, the orders to print, a
 * target address, a success flag and message, and optional printer cache data with its XML text
 * and a flag saying whether the cache is needed. setTableData, setMessage and setSuccess return
 * this so they can be chained. The other setters return void and end a chain.
 */
package info.brilezo.cate.model.data;

import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.SubbranchTableData;

import java.util.ArrayList;

/**
 * 类描述： 打印点单菜品
 */

public class ActionPrintOrder {


    private String ip = "";
    private SubbranchTableData tableData;
    private boolean isSuccess;
    /**
     * Starts as an empty list, so getOrderInfoDataList returns a list rather than null unless
     * setOrderInfoDataList is given null.
     */
    private ArrayList<OrderInfoData> orderInfoDataList = new ArrayList<>();
    private String message;
    private PrinterCacheData printerCacheData;
    private String printCacheXML;

    /**
     * False by default. printerCacheData and printCacheXML are only stored here, and nothing in
     * this class ties them to this flag.
     */
    private boolean needPritCache;


    /***************************************************************** Getter And Setter *******************************************************************/

    public SubbranchTableData getTableData() {
        return tableData;
    }

    public void setPrintCacheXML(String printCacheXML) {
        this.printCacheXML = printCacheXML;
    }

    public String getPrintCacheXML() {
        return printCacheXML;
    }

    public void setPrinterCacheData(PrinterCacheData printerCacheData) {
        this.printerCacheData = printerCacheData;
    }

    public PrinterCacheData getPrinterCacheData() {
        return printerCacheData;
    }

    public boolean isNeedPritCache() {
        return needPritCache;
    }

    public void setNeedPritCache(boolean needPritCache) {
        this.needPritCache = needPritCache;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public ActionPrintOrder setTableData(SubbranchTableData tableData) {
        this.tableData = tableData;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ActionPrintOrder setMessage(String message) {
        this.message = message;
        return this;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public ActionPrintOrder setSuccess(boolean success) {
        isSuccess = success;
        return this;
    }

    public ArrayList<OrderInfoData> getOrderInfoDataList() {
        return orderInfoDataList;
    }

    public void setOrderInfoDataList(ArrayList<OrderInfoData> orderInfoDataList) {
        this.orderInfoDataList = orderInfoDataList;
    }
}
