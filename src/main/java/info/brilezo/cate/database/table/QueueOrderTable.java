/*
 * Query layer for the queue_order table. List queries pass parallel arrays of conditions and
 * values to findDataListByKeyAndOperator, with the values filling the ? placeholders in order. The
 * counters call databaseManager.select for count(*) and read the first column. Most queries limit
 * createTime to one day by appending 00:00:00 and 23:59:59 to a yyyy-MM-dd date string, so callers
 * must pass dates in that form. findTodayData and findWaitCount read the current date from
 * BrilezoUtilsDateTime; the other methods use the caller's date. Status filters compare status
 * cast to text with a string value.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.QueueOrderData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

public class QueueOrderTable extends CateBaseTable<QueueOrderData> {

    public static final String TABLE_NAME = "queue_order";

    public QueueOrderTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                QueueOrderData.reflection,
                2017,
                2223
        );

        // A new BrilezoDataObservable is created for each table instance here; QueueSettingTable
        // sets none in its constructor.
        this.setTableObservable(new BrilezoDataObservable());
    }

    /**
     * Both bounds come from the current date in yyyy-MM-dd form, giving an inclusive window from
     * midnight to 23:59:59. The three values line up by position with the three conditions.
     */
    public ArrayList<QueueOrderData> findTodayData() {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete=?",
                        "createTime >= ?",
                        "createTime <= ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        String.format("%s 00:00:00", BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd")),
                        String.format("%s 23:59:59", BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd"))
                }
        );
    }

    //获取当天某一状态的数据的codePrefix
    public ArrayList<QueueOrderData> findTodayDataByCodePrefix(String currentDate, String codePrefix, int status) {
        // status is passed as text and compared with status cast to CHAR, so status 2 becomes '2'
        // and matches only rows whose status is 2. currentDate must be yyyy-MM-dd for the appended
        // times to form valid bounds.
        return this.findDataListByKeyAndOperator(
                new String[] {

                        "createTime >= ?",
                        "createTime <= ?",
                        "codePrefix=?",
                        "CAST(status AS CHAR)=?",
                        "isDelete = ? "
                },
                new String[] {
                        String.format("%s 00:00:00", currentDate),
                        String.format("%s 23:59:59", currentDate),
                        codePrefix,
                        String.valueOf(status),
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }

    //获取当天可以用的数据
    public ArrayList<QueueOrderData> findTodayDataByCodePrefix(String currentDate, String codePrefix) {
        // Same query as the three-argument overload with status fixed at '1', so
        // findTodayDataByCodePrefix(date, prefix, 1) returns the same rows.
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "createTime>=?",
                        "createTime<=?",
                        "codePrefix=?",
                        "CAST(status AS CHAR)=?",
                        "isDelete = ? "
                },
                new String[] {
                        String.format("%s 00:00:00", currentDate),
                        String.format("%s 23:59:59", currentDate),
                        codePrefix,
                        "1",
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }

    //获取当天所有的数量
    public int getOrderCountToday(String currentDate, String codePrefix) {
        // There is no isDelete condition, unlike findOrderCountToday, so deleted rows of that date
        // and prefix are counted too. The three values bind in order to the three ? in the where
        // string.
        ResultSet resultSet = this.databaseManager.select(TABLE_NAME,
                "count(*)",
                "createTime>=? and createTime<=? and codePrefix=?",
                new String[] {String.format("%s 00:00:00", currentDate),
                        String.format("%s 23:59:59", currentDate),
                        codePrefix

                },
                null, null, null);
        // The count stays 0 when select returns null, when the result has no row, or when reading
        // it throws. The exception is only printed, so callers cannot tell a failure from an empty
        // day.
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Only status 1 adds a status condition. Any other value, such as 0 or 3, returns every
     * non-deleted row of the date whatever its status.
     */
    public ArrayList<QueueOrderData> queryTodayAllData(String currentDate, int status) {
        if (status == 1) {
            return this.findDataListByKeyAndOperator(
                    new String[] {
                            "createTime>=?",
                            "createTime<=?",
                            "CAST(status AS CHAR)=?",
                            "isDelete = ? "
                    },
                    new String[] {
                            String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            "1",
                            String.valueOf(CateTableData.FALSE)
                    }
            );
        } else {
            return this.findDataListByKeyAndOperator(
                    new String[] {"createTime>=?", "createTime<=?", "isDelete = ? "},
                    new String[] {String.format("%s 00:00:00", currentDate), String.format("%s 23:59:59", currentDate), String.valueOf(CateTableData.FALSE)}
            );
        }
    }

    /**
     * LOCATE matches code as a substring of its text form, so code 12 also returns orders with
     * code 112 or 1203. The CHAR(11) cast limits the searched text to 11 characters. As in
     * queryTodayAllData, only status 1 narrows the result.
     */
    public ArrayList<QueueOrderData> queryTodayDataByCode(String currentDate, long code, int status) {
        if (status == 1) {
            return this.findDataListByKeyAndOperator(
                    new String[] {
                            "createTime>=?",
                            "createTime<=?",
                            "LOCATE(?, CAST(code AS CHAR(11))) > 0",
                            "CAST(status AS CHAR)=?",
                            "isDelete = ? "
                    },
                    new String[] {
                            String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            String.valueOf(code),
                            "1",
                            String.valueOf(CateTableData.FALSE)
                    }
            );
        } else {
            return this.findDataListByKeyAndOperator(
                    new String[] {
                            "createTime>=?",
                            "createTime<=?",
                            "LOCATE(?, CAST(code AS CHAR(11))) > 0",
                            "isDelete = ? "
                    },
                    new String[] {
                            String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            String.valueOf(code),
                            String.valueOf(CateTableData.FALSE)}
            );
        }
    }

    /**
     * phone is matched as a substring anywhere in the stored phone, so '138' finds every phone
     * containing those digits. Only status 1 adds the status condition.
     */
    public ArrayList<QueueOrderData> queryTodayDataByPhone(String currentDate, String phone, int status) {
        if (status == 1) {
            return this.findDataListByKeyAndOperator(
                    new String[] {
                            "createTime>=?",
                            "createTime<=?",
                            "LOCATE(?, phone) > 0",
                            "CAST(status AS CHAR)=?",
                            "isDelete = ? "
                    },
                    new String[] {
                            String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            phone,
                            "1",
                            String.valueOf(CateTableData.FALSE)
                    }
            );
        } else {
            return this.findDataListByKeyAndOperator(
                    new String[] {
                            "createTime>=?",
                            "createTime<=?",
                            "LOCATE(?, phone) > 0",
                            "isDelete = ? "
                    },
                    new String[] {
                            String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            phone,
                            String.valueOf(CateTableData.FALSE)
                    }
            );
        }
    }

    // Counts the orders of the given date; only status 2 filters by status
    public int getOrderCountDate(String currentDate, int status) {
        // Neither branch filters on isDelete. For example, status 0 or 1 counts all rows of the
        // date, while status 2 counts only rows with status 2.
        ResultSet resultSet = null;
        if (status != 2) {
            resultSet = this.databaseManager.select(TABLE_NAME,
                    "count(*)",
                    "createTime>=? and createTime<=?",
                    new String[] {String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate)
                    },
                    null, null, null);
        } else {
            resultSet = this.databaseManager.select(TABLE_NAME,
                    "count(*)",
                    "createTime>=? and createTime<=? and CAST(status AS CHAR)=?",
                    new String[] {String.format("%s 00:00:00", currentDate),
                            String.format("%s 23:59:59", currentDate),
                            String.valueOf(status)

                    },
                    null, null, null);
        }
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts the rows of the date with the given fromType, including deleted ones because there is
     * no isDelete condition. It returns 0 on a null result or an SQLException, like the other
     * counters.
     */
    public int getTakeNoCountToday(String currentDate, int fromType) {
        ResultSet resultSet = this.databaseManager.select(TABLE_NAME,
                "count(*)",
                "createTime>=? and createTime<=? and fromType=?",
                new String[] {String.format("%s 00:00:00", currentDate),
                        String.format("%s 23:59:59", currentDate),
                        String.valueOf(fromType)
                },
                null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    //查询当天的排队数量
    public int findOrderCountToday(String currentDate, String codePrefix) {
        // Deleted rows are skipped here, unlike in getOrderCountToday, so the two counts can
        // differ for the same date and prefix.
        ResultSet resultSet = this.databaseManager.select(TABLE_NAME,
                "count(*)",
                "createTime>=? and createTime<=? and isDelete= ? and codePrefix = ?",
                new String[] {
                        String.format("%s 00:00:00", currentDate),
                        String.format("%s 23:59:59", currentDate),
                        String.valueOf(CateTableData.FALSE),
                        codePrefix
                },
                null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    //查询当天等待叫号的数量
    public int findWaitCount(Timestamp createTime, String codePrefix) {
        // The lower bound comes from the current date, not from createTime, so the window runs
        // from today's midnight up to createTime. Both bounds are strict, so the order stamped
        // exactly createTime and any order stamped 00:00:00 are not counted.
        String minCreatetime = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, keeping fractions of a second,
        // and a null createTime throws NullPointerException. The result is the number of
        // non-deleted status-1 orders with the same prefix created earlier today; for example,
        // three such earlier orders give 3.
        ResultSet resultSet = this.databaseManager.select(TABLE_NAME,
                "count(*)",
                "createTime < ? and createTime > ? and isDelete = ? and CAST(status AS CHAR)=? and codePrefix = ?",
                new String[] {
                        createTime.toString(),
                        String.format("%s 00:00:00", minCreatetime),
                        String.valueOf(CateTableData.FALSE),
                        String.valueOf(1),
                        codePrefix
                },
                null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }
}
