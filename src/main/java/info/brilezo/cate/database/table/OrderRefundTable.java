/*
 * Reads refund rows from order_refund and, when a refund is saved without upload, copies its
 * after-sale status onto the related row in the order trade table first. The query methods pass
 * clause arrays with positional values to CateBaseTable, and each filter excludes deleted rows.
 * The time, work-record and user queries also require type 1 and a moduleKey other than "kill".
 * Timestamps are bound as their toString text and compared against createTime.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.Timestamp;
import java.util.ArrayList;

public class OrderRefundTable extends CateBaseTable<OrderRefundData> {

    /**
     * Taken from CateAppManager when the table is built and reassigned at the start of each
     * updateNotUpload.
     */
    private CateDatabaseManager cateDB = CateAppManager.getInstance().getCateTableManager();
    public static final String TABLE_NAME = "order_refund";

    public OrderRefundTable(BrilezoDatabaseManager databaseHelper) {
        super(databaseHelper , TABLE_NAME , OrderRefundData.reflection , 2011 , 2225);
    }

    /**
     * Updates the trade before the refund. If no trade exists for the refund's tradeId, neither
     * row is written. When the trade's status is 4, the trade found through findLastId for that
     * tradeId is updated instead.
     */
    @Override
    public void updateNotUpload(OrderRefundData data) {
        // Refetched on each call, so the current table manager is used rather than the one
        // captured at construction.
        cateDB = CateAppManager.getInstance().getCateTableManager();
        OrderTradeData tradeData = cateDB.getOrderTradeTable().findDataById(data.getTradeId());
        if(tradeData != null) {
            if(tradeData.getTradeStatus() == 4) {
                tradeData = cateDB.getOrderTradeTable().findDataById(cateDB.getOrderTradeTable().findLastId(data.getTradeId()));
            }
            tradeData.setAfterSaleStatus(data.getAfterSaleStatus());
            cateDB.getOrderTradeTable().update(tradeData);
            // Reached only when a trade was found, so the refund is saved only after its trade has
            // been updated.
            super.updateNotUpload(data);
        }
    }

    /**
     * Refunds with createTime inside the inclusive window from startTime to endTime.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime, Timestamp endTime) {

        // Each value binds the ? of the clause at the same position, so reordering one array
        // without the other would mismatch the filters.
        return findDataListByKeyAndOperator(
                new String[]{
                        " isDelete=? ",
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        " createTime >= ? " ,
                        " createTime <= ?"

                } ,
                new String[]{
                        String.valueOf(CateTableData.FALSE) ,
                        "kill" ,
                        "1" ,
                        startTime.toString() ,
                        endTime.toString()

                }
        );
    }

    /**
     * Same moduleKey, type and isDelete filters as the time queries, scoped to one work record
     * instead of a time window.
     */
    public ArrayList<OrderRefundData> getDataByWorkrecordId(long workRecordId) {

        return findDataListByKeyAndOperator(
                new String[]{
                        "workRecordId = ? " ,
                        " isDelete=? ",
                        " moduleKey <> ? " ,
                        "type = ?"
                } ,
                new String[]{
                        String.valueOf(workRecordId) ,
                        String.valueOf(CateTableData.FALSE) ,
                        "kill" ,
                        "1"
                }
        );
    }

    /**
     * Open-ended form: only the lower createTime bound is applied.
     */
    public ArrayList<OrderRefundData> getAllRefundDataDuringDutyByTime(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " isDelete=? ",
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        " createTime >= ? "
                } ,
                new String[]{
                        String.valueOf(CateTableData.FALSE) ,
                        "kill" ,
                        "1" ,
                        startTime.toString() ,
                }
        );
    }

    /**
     * Applies the same conditions as getAllRefundDataDuringDutyByTime with the clauses reordered,
     * so both return the same rows.
     */
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(Timestamp startTime, Timestamp endTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        " isDelete=? " ,
                        " createTime >= ? " ,
                        " createTime <= ?"

                } ,
                new String[]{
                        "kill" ,
                        "1" ,
                        String.valueOf(CateTableData.FALSE) ,
                        startTime.toString() ,
                        endTime.toString()
                }
        );
    }

    /**
     * Work-record form of the product refund query, with the same filter set as
     * getDataByWorkrecordId.
     */
    public ArrayList<OrderRefundData> getProductRefundDataByWorkrecordId(long workrecordId) {

        return findDataListByKeyAndOperator(
                new String[]{
                        "workRecordId = ?" ,
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        " isDelete=? "
                } ,
                new String[]{
                        String.valueOf(workrecordId) ,
                        "kill" ,
                        "1" ,
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }

    /**
     * Open-ended form with only the lower createTime bound.
     */
    public ArrayList<OrderRefundData> getProductRefundDataOnDuty(Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        " isDelete=? " ,
                        " createTime >= ? "
                } ,
                new String[]{
                        "kill" ,
                        "1" ,
                        String.valueOf(CateTableData.FALSE) ,
                        startTime.toString() ,
                }
        );
    }

    /**
     * Adds a userId match to the product refund filters within the inclusive createTime window.
     */
    public ArrayList<OrderRefundData> findProductRefundDataByUserId(long userId, Timestamp startTime, Timestamp endTime) {

        return findDataListByKeyAndOperator(
                new String[]{
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        "userId = ?" ,
                        " isDelete=?" ,
                        " createTime >= ? " ,
                        " createTime <= ?"

                } ,
                new String[]{
                        "kill" ,
                        "1" ,
                        String.valueOf(userId) ,
                        String.valueOf(CateTableData.FALSE) ,
                        startTime.toString() ,
                        endTime.toString()

                }
        );
    }

    /**
     * Open-ended form of the per-user query: rows created at or after startTime.
     */
    public ArrayList<OrderRefundData> findProductRefundDataByUserId(long userId, Timestamp startTime) {
        return findDataListByKeyAndOperator(
                new String[]{
                        " moduleKey <> ? " ,
                        "type = ?" ,
                        "userId = ?" ,
                        " isDelete= ?" ,
                        " createTime >= ? "

                } ,
                new String[]{
                        "kill" ,
                        "1" ,
                        String.valueOf(userId) ,
                        String.valueOf(CateTableData.FALSE) ,
                        startTime.toString() ,

                }
        );
    }

    /**
     * All live refunds of one trade, with no type or moduleKey filter.
     */
    public ArrayList<OrderRefundData> findDataByTradeId(long tradeId) {
        return findDataListByKey(new String[]{"tradeId" , "isDelete"} , new String[]{String.valueOf(tradeId) , String.valueOf(CateTableData.FALSE)});
    }
}
