/*
 * Maps one database table to a row class. Writes turn an object into ordered parameter lists for
 * BrilezoDatabaseManager, and reads build new objects column by column from a ResultSet using the
 * BrilezoClassReflection field names and types. Single-row operations by id then notify the
 * optional table observable of the added, updated or deleted object; the conditional and
 * whole-table deletes notify nobody. Every read goes through getDataFromResultSet or
 * getDataListFromResultSet, which always close the result set through the manager.
 */
package info.brilezo.javafx.database;

import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.reflection.BrilezoClassReflection;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一张数据表的读写：行对象与表字段通过反射信息对应，增改删时通知表的观察者
 */
public class BrilezoBaseTable<E extends BrilezoTableData> {

    protected BrilezoDatabaseManager databaseManager;
    protected String tableName;
    protected BrilezoClassReflection reflection;

    /**
     * May stay null; every notification checks it first.
     */
    private BrilezoDataObservable<E> tableObservable;

    public BrilezoBaseTable(BrilezoDatabaseManager databaseManager, String tableName, BrilezoClassReflection reflection) {
        this.databaseManager = databaseManager;
        this.tableName = tableName;
        this.reflection = reflection;
    }

    public String getTableName() {
        return tableName;
    }

    public BrilezoDataObservable<E> getTableObservable() {
        return tableObservable;
    }

    public void setTableObservable(BrilezoDataObservable<E> tableObservable) {
        this.tableObservable = tableObservable;
    }

    /**
     * The values are bound by position, so getFieldValueList has to follow the column order of
     * getFieldNameString. A failed insert returns before any notification.
     */
    public void addData(E data) {
        try {
            databaseManager.insert(tableName, reflection.getFieldNameString(), data.getFieldValueList());
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        if (tableObservable != null) {
            tableObservable.dataAdded(data);
        }
    }

    /**
     * Inserts one row at a time, each with its own notification; a failing row is skipped and the
     * rest continue.
     */
    public void addDataList(List<E> dataList) {
        for (E data : dataList) {
            addData(data);
        }
    }

    /**
     * 按 id 更新该行的所有字段
     */
    public void update(E data) {
        // Example: fields name and age give "name = ?, age = ?". getFieldValueList must then
        // supply one value per field, in this order.
        String[] fieldNames = reflection.getFieldNameArr();
        StringBuilder setClause = new StringBuilder();
        for (String fieldName : fieldNames) {
            setClause.append(setClause.length() == 0 ? "" : ", ").append(fieldName).append(" = ?");
        }
        // The returned row count is not used, so dataUpdated follows even when no row matched the
        // id.
        databaseManager.update(tableName, setClause.toString(), "id = ?", data.getFieldValueList().toArray(),
                new Object[] { data.getId() });
        if (tableObservable != null) {
            tableObservable.dataUpdated(data);
        }
    }

    /**
     * 按 id 只更新给出的字段
     */
    public void update(E data, String[] fieldNames) {
        StringBuilder setClause = new StringBuilder();
        Object[] values = new Object[fieldNames.length];
        for (int i = 0; i < fieldNames.length; i++) {
            setClause.append(i == 0 ? "" : ", ").append(fieldNames[i]).append(" = ?");
            // Each value is read from the object by field name, so every name must be known both
            // to getValue and as a column.
            values[i] = data.getValue(fieldNames[i]);
        }
        databaseManager.update(tableName, setClause.toString(), "id = ?", values, new Object[] { data.getId() });
        if (tableObservable != null) {
            tableObservable.dataUpdated(data);
        }
    }

    public void delete(E data) {
        databaseManager.delete(tableName, "id = ?", new Object[] { data.getId() });
        if (tableObservable != null) {
            tableObservable.dataDeleted(data);
        }
    }

    /**
     * whereArgs fill the ? marks of whereClause in order; unlike delete(E), no observer is told.
     */
    public void delete(String whereClause, String[] whereArgs) {
        databaseManager.delete(tableName, whereClause, whereArgs);
    }

    /** 清空表中所有数据 */
    public void clearTable() {
        // A null where clause yields DELETE FROM with no condition.
        databaseManager.delete(tableName, null, null);
    }

    /** 表中数据条数 */
    public int getAllCount() {
        // Reads count(*) from the single result row; a null result set or an error leaves 0.
        ResultSet resultSet = databaseManager.select(tableName, "count(*)", null, null, null, null, null);
        int count = 0;
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseManager.closeResult(resultSet);
        }
        return count;
    }

    public ArrayList<E> getAllDataList() {
        return getAllDataList(null);
    }

    public ArrayList<E> getAllDataList(String orderBy) {
        return getDataListFromResultSet(databaseManager.select(tableName, null, null, null, null, null, orderBy));
    }

    /** id 最小的一行 */
    public E getFirstData() {
        // Ordered by id ascending with FETCH FIRST 1, so an empty table gives null.
        return getDataFromResultSet(databaseManager.select(tableName, null, null, null, null, null, "id", false, 1));
    }

    /** id 最大的一行 */
    public E getLastData() {
        return getDataFromResultSet(databaseManager.select(tableName, null, null, null, null, null, "id", true, 1));
    }

    protected E findDataByKey(String key, String value) {
        return findDataByKey(new String[] { key }, new String[] { value });
    }

    /**
     * 只读取 columns 列（逗号分隔）的一行
     */
    protected E findDataByKey(String key, String value, String columns) {
        // Fields with no column in the list keep their constructor values, because readRow only
        // sets fields that match a returned column.
        return getDataFromResultSet(databaseManager.select(tableName, columns, key + " = ?", new String[] { value },
                null, null, null, false, 1));
    }

    public E findDataByKey(String[] keys, String[] values) {
        // values must match keys in count and order, since keysWhere gives one ? per key.
        return getDataFromResultSet(databaseManager.select(tableName, null, keysWhere(keys), values, null, null, null,
                false, 1));
    }

    protected ArrayList<E> findDataListByKey(String key, String value) {
        return findDataListByKey(new String[] { key }, new String[] { value });
    }

    protected ArrayList<E> findDataListByKey(String key, String value, String orderBy) {
        return findDataListByKey(new String[] { key }, new String[] { value }, orderBy);
    }

    public ArrayList<E> findDataListByKey(String[] keys, String[] values) {
        return findDataListByKey(keys, values, null);
    }

    public ArrayList<E> findDataListByKey(String[] keys, String[] values, String orderBy) {
        return getDataListFromResultSet(databaseManager.select(tableName, null, keysWhere(keys), values, null, null,
                orderBy));
    }

    public ArrayList<E> findDataListByKeyAndOperator(String[] operators, String[] values) {
        return findDataListByKeyAndOperator(operators, values, null);
    }

    /**
     * 以 and 连接各条件（每条可含多个 ?）；空条件连同其对应的空值一起略过
     */
    public ArrayList<E> findDataListByKeyAndOperator(String[] operators, String[] values, String orderBy) {
        // All ? marks are counted first, so the loop can tell how many values still belong to
        // later conditions.
        int remaining = 0;
        for (String operator : operators) {
            remaining += countMarks(operator);
        }
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        int index = 0;
        for (String operator : operators) {
            int marks = countMarks(operator);
            // Example: operators {"a = ?", "", "b > ?"} with values {"1", "", "2"}: at the blank,
            // 2 values remain for 1 mark, so the blank value is skipped and b gets "2"; with
            // values {"1", "2"} only 1 remains, so nothing is skipped.
            if (operator == null || operator.trim().isEmpty()) {
                // 空条件在值数组中占位的空值
                if (values.length - index > remaining) {
                    index++;
                }
                continue;
            }
            where.append(where.length() == 0 ? "" : " and ").append(operator.trim());
            // A condition such as "c between ? and ?" consumes two values, in order.
            for (int i = 0; i < marks; i++) {
                args.add(values[index++]);
            }
            remaining -= marks;
        }
        return getDataListFromResultSet(databaseManager.select(tableName, null, where.toString(),
                args.toArray(new String[0]), null, null, orderBy));
    }

    private static int countMarks(String operator) {
        return operator == null ? 0 : (int) operator.chars().filter(c -> c == '?').count();
    }

    /**
     * Example: {"a", "b"} gives "a = ? and b = ?"; an empty array gives an empty string, which the
     * manager treats as no WHERE.
     */
    private static String keysWhere(String[] keys) {
        StringBuilder where = new StringBuilder();
        for (String key : keys) {
            where.append(where.length() == 0 ? "" : " and ").append(key).append(" = ?");
        }
        return where.toString();
    }

    /**
     * 结果集的第一行，结果集随后关闭；没有数据时为 null
     */
    public E getDataFromResultSet(ResultSet resultSet) {
        if (resultSet == null) {
            return null;
        }
        try {
            // Only the first row is read and any further rows are ignored; the finally closes the
            // set and its statement whatever happens.
            return resultSet.next() ? readRow(resultSet) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } finally {
            databaseManager.closeResult(resultSet);
        }
    }

    /**
     * 结果集的所有行，结果集随后关闭
     */
    public ArrayList<E> getDataListFromResultSet(ResultSet resultSet) {
        ArrayList<E> dataList = new ArrayList<>();
        if (resultSet == null) {
            return dataList;
        }
        try {
            // An SQL error stops the loop but keeps the rows read so far.
            while (resultSet.next()) {
                dataList.add(readRow(resultSet));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            databaseManager.closeResult(resultSet);
        }
        return dataList;
    }

    /**
     * Keyed by getId; of several rows with the same id, only the last is kept.
     */
    public HashMap<Long, E> changeDataList2Map(ArrayList<E> dataList) {
        HashMap<Long, E> map = new HashMap<>();
        for (E data : dataList) {
            map.put(data.getId(), data);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private E readRow(ResultSet resultSet) throws SQLException {
        E data;
        try {
            // The row class needs a no-argument constructor; without one this throws
            // IllegalStateException, which the callers' SQLException handlers do not catch.
            data = (E) reflection.getTargetClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ResultSetMetaData metaData = resultSet.getMetaData();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Columns are looked up by label through findFieldName; labels it does not map are
            // skipped.
            String fieldName = reflection.findFieldName(metaData.getColumnLabel(i));
            if (fieldName != null) {
                reflection.setValue(data, fieldName, readValue(resultSet, i, reflection.getFieldType(fieldName)));
            }
        }
        return data;
    }

    /**
     * Timestamp and BigDecimal use their typed getters. String and non-simple types are read as
     * text, the form in which bind stores JSON, and other simple types come from getObject as the
     * driver's own Java type.
     */
    private static Object readValue(ResultSet resultSet, int index, Class<?> type) throws SQLException {
        Object value;
        if (type == java.sql.Timestamp.class) {
            value = resultSet.getTimestamp(index);
        } else if (type == java.math.BigDecimal.class) {
            value = resultSet.getBigDecimal(index);
        } else if (type == String.class || !BrilezoClassReflection.isSimpleType(type)) {
            value = resultSet.getString(index);
        } else {
            value = resultSet.getObject(index);
        }
        return value;
    }
}
