/*
 * Queries union_record rows and always excludes deleted ones. It returns records since the current
 * work record's start, records of one day or period, records whose orderId contains a number, and
 * one row by orderId or trade number. Lists go through findDataListByKeyAndOperator. The order and
 * trade lookups call databaseManager.select directly and pass the ResultSet to
 * getDataListFromResultSet or getDataFromResultSet. getRecordByOnduty depends on the
 * WorkRecordData held by CateSerializableManager.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.UnionRecordData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.Timestamp;
import java.util.ArrayList;

public class UnionRecordTable extends CateBaseTable<UnionRecordData> {

    public static final String TABLE_NAME = "union_record";


    public UnionRecordTable(BrilezoDatabaseManager databaseManager) {
        super(
                databaseManager,
                TABLE_NAME,
                UnionRecordData.reflection,
                2029,
                2235
        );

        this.setTableObservable(new BrilezoDataObservable());
    }

    /**
     * With no current work record, it returns an empty list without querying. Otherwise the start
     * time is passed through Timestamp.toString, which keeps fractions of a second, unlike
     * getdataListByPeriod. A null start time throws NullPointerException.
     */
    public ArrayList<UnionRecordData> getRecordByOnduty() {
        WorkRecordData data = CateSerializableManager.getInstance().getWorkRecordData();
        if (data == null) {
            return new ArrayList<UnionRecordData>();
        }
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete=?",
                        "createTime >= ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        data.getStartTime().toString()
                }
        );
    }

    /**
     * orderId is matched as a substring of its text form, so 12 also finds orders 312 and 1209;
     * the CHAR(20) cast limits the searched text to 20 characters. createTime, true and 15 are
     * passed as the trailing select arguments, in the positions that findLastDataByOrderId fills
     * with id, true and 1.
     */
    public ArrayList<UnionRecordData> getRecordByOrderId(long orderId) {
        return this.getDataListFromResultSet(
                this.databaseManager.select(
                        TABLE_NAME,
                        null,
                        "LOCATE(?, CAST(orderId AS CHAR(20))) > 0 and isDelete = ?",
                        new String[] {String.valueOf(orderId), String.valueOf(CateTableData.FALSE)},
                        null,
                        null,
                        "createTime", true, 15
                )
        );
    }

    /**
     * day must be yyyy-MM-dd, because the times are appended to it to bound the whole day
     * inclusively.
     */
    public ArrayList<UnionRecordData> getRecordByDay(String day) {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete=?",
                        "createTime >= ?",
                        "createTime <= ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        String.format("%s 00:00:00", day),
                        String.format("%s 23:59:59", day)
                }
        );
    }

    /**
     * startTime is formatted to whole seconds, so its fraction is dropped, and a record created
     * earlier in the same second is included. No upper bound applies.
     */
    public ArrayList<UnionRecordData> getdataListByPeriod(Timestamp startTime) {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete=?",
                        "createTime >= ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        BrilezoUtilsDateTime.date2String(startTime.getTime(), "yyyy-MM-dd HH:mm:ss")
                }
        );
    }

    /**
     * Both ends are cut to whole seconds before the comparison, and both bounds are inclusive.
     */
    public ArrayList<UnionRecordData> getdataListByPeriod(Timestamp startTime, Timestamp endTime) {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete=?",
                        "createTime >= ?",
                        "createTime <= ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        BrilezoUtilsDateTime.date2String(startTime.getTime(), "yyyy-MM-dd HH:mm:ss"),
                        BrilezoUtilsDateTime.date2String(endTime.getTime(), "yyyy-MM-dd HH:mm:ss")
                }
        );
    }

    /**
     * orderId must match exactly, unlike the substring search in getRecordByOrderId.
     * getDataFromResultSet turns the result into a single UnionRecordData.
     */
    public UnionRecordData findLastDataByOrderId(long id) {
        return this.getDataFromResultSet(
                this.databaseManager.select(
                        TABLE_NAME,
                        null,
                        "orderId = ? and isDelete=?",
                        new String[] {String.valueOf(id), String.valueOf(CateTableData.FALSE)},
                        null,
                        null,
                        "id",
                        true,
                        1
                )
        );
    }

    /**
     * Same form as findLastDataByOrderId, with tradeNumber compared exactly to tradeId.
     */
    public UnionRecordData findLastDataByTradeNumber(String tradeId) {
        return this.getDataFromResultSet(
                this.databaseManager.select(
                        TABLE_NAME,
                        null,
                        "tradeNumber = ? and isDelete=?",
                        new String[] {tradeId, String.valueOf(CateTableData.FALSE)},
                        null,
                        null,
                        "id",
                        true,
                        1
                )
        );
    }
}
