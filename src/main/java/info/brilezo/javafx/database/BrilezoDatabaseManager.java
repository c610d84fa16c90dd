/*
 * Holds one embedded Derby JDBC connection and builds SQL text around it, binding every value
 * through PreparedStatement parameters. Writes report errors as -1 or as a thrown SQLException,
 * and select returns an open ResultSet or null. The caller has to pass that ResultSet back to
 * closeResult so both it and its statement are released. On bind, booleans become 1 or 0 and
 * non-simple objects such as lists become fastjson text, which BrilezoBaseTable reads back as
 * strings.
 */
package info.brilezo.javafx.database;

import com.alibaba.fastjson.JSON;

import info.brilezo.frame.reflection.BrilezoClassReflection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * 内嵌 Derby 数据库管理：连接工作目录下的 db 数据库（系统属性 brilezo.db.path 可另指目录），
 * 提供带参数的增删改查及建表脚本执行。
 */
public class BrilezoDatabaseManager {

    /**
     * Read once in the constructor; a relative path is resolved against the working directory.
     */
    public static final String DATABASE_PATH_PROPERTY = "brilezo.db.path";

    /** 程序当前的数据库版本 */
    protected int databaseVertion;

    /**
     * Opened in the constructor and reused by every statement; it is never reopened.
     */
    private Connection connection;
    /** 本次启动是否新建了数据库 */
    private boolean newDatabase;

    public BrilezoDatabaseManager(int currentVersion) {
        this.databaseVertion = currentVersion;
        String path = System.getProperty(DATABASE_PATH_PROPERTY, "db");
        // Derby writes service.properties into every database directory, so if it is absent before
        // connecting, create=true is about to build a new database.
        newDatabase = !new File(path, "service.properties").exists();
        try {
            // create=true opens the database and creates it if needed; a failure here is fatal for
            // the manager.
            connection = DriverManager.getConnection("jdbc:derby:" + path + ";create=true");
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open database " + path, e);
        }
    }

    public boolean isNewDatabase() {
        return newDatabase;
    }

    /**
     * 读取类路径中的建表脚本（以分号分隔的语句）并逐条执行，已存在的表跳过
     */
    public void createTablesFromFile(String fileName) {
        StringBuilder builder = new StringBuilder();
        try (InputStream inputStream = BrilezoDatabaseManager.class.getResourceAsStream(fileName)) {
            if (inputStream == null) {
                System.err.println("table file not found: " + fileName);
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Whole lines starting with -- are dropped before splitting; text after -- on
                // other lines is kept.
                if (!trimmed.startsWith("--")) {
                    builder.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Statements are split at every ';', so a script must not contain ';' inside strings or
        // bodies.
        for (String sql : builder.toString().split(";")) {
            if (sql.trim().isEmpty()) {
                continue;
            }
            // Each statement runs and fails on its own, so one failing statement does not stop the
            // rest.
            try (Statement statement = connection.createStatement()) {
                statement.execute(sql.trim());
            } catch (SQLException e) {
                // X0Y32: 表已存在
                if (!"X0Y32".equals(e.getSQLState())) {
                    System.err.println(fileName + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs the statements in order on one Statement; the first failure throws and the rest do not
     * run.
     */
    public void execute(String... sqls) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : sqls) {
                statement.execute(sql);
            }
        }
    }

    public void insert(String tableName, String fieldNameString, List<Object> values) throws SQLException {
        StringBuilder marks = new StringBuilder();
        // Example: three values give (?,?,?); the number of marks follows values, not
        // fieldNameString.
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        String sql = "INSERT INTO " + tableName + " (" + fieldNameString + ") VALUES (" + marks + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, 1, values.toArray());
            statement.executeUpdate();
        }
    }

    /**
     * @param setClause 形如 "a = ?, b = ?"
     * @return 更新的行数，出错为 -1
     */
    public int update(String tableName, String setClause, String whereClause, Object[] setArgs, Object[] whereArgs) {
        String sql = "UPDATE " + tableName + " SET " + setClause + where(whereClause);
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // bind returns the next free index, so the where arguments continue after the set
            // arguments. Example: two set values take 1 and 2, and the id takes 3.
            int index = bind(statement, 1, setArgs);
            bind(statement, index, whereArgs);
            return statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @return 删除的行数，出错为 -1
     */
    public int delete(String tableName, String whereClause, Object[] whereArgs) {
        String sql = "DELETE FROM " + tableName + where(whereClause);
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, 1, whereArgs);
            return statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public ResultSet select(String tableName, String columns, String whereClause, String[] whereArgs,
            String groupBy, String having, String orderBy) {
        return select(tableName, columns, whereClause, whereArgs, groupBy, having, orderBy, false, 0);
    }

    /**
     * 查询，返回的结果集用完后由 closeResult 关闭；出错返回 null
     *
     * @param desc  按 orderBy 倒序
     * @param limit 最多条数，0 为不限
     */
    public ResultSet select(String tableName, String columns, String whereClause, String[] whereArgs,
            String groupBy, String having, String orderBy, boolean desc, int limit) {
        StringBuilder sql = new StringBuilder("SELECT ");
        // Table, column and clause texts are pasted in as they are; only whereArgs go through
        // parameters.
        sql.append(columns == null || columns.isEmpty() ? "*" : columns).append(" FROM ").append(tableName);
        sql.append(where(whereClause));
        if (groupBy != null && !groupBy.isEmpty()) {
            sql.append(" GROUP BY ").append(groupBy);
            if (having != null && !having.isEmpty()) {
                sql.append(" HAVING ").append(having);
            }
        }
        if (orderBy != null && !orderBy.isEmpty()) {
            // desc only applies when orderBy is given.
            sql.append(" ORDER BY ").append(orderBy).append(desc ? " DESC" : "");
        }
        if (limit > 0) {
            // Example: limit 1 appends FETCH FIRST 1 ROWS ONLY, the form Derby uses in place of
            // LIMIT.
            sql.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
        }
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(sql.toString());
            bind(statement, 1, whereArgs);
            // The statement stays open here; closeResult later reaches it through getStatement.
            return statement.executeQuery();
        } catch (SQLException e) {
            System.err.println(sql + ": " + e.getMessage());
            if (statement != null) {
                try {
                    statement.close();
                } catch (SQLException ignored) {
                    // 已出错
                }
            }
            return null;
        }
    }

    /**
     * 关闭结果集及其语句
     */
    public void closeResult(ResultSet resultSet) {
        if (resultSet == null) {
            return;
        }
        try {
            // The statement is fetched before the result set is closed, because getStatement may
            // fail on a closed set.
            Statement statement = resultSet.getStatement();
            resultSet.close();
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static String where(String whereClause) {
        // Null or blank gives no WHERE at all, so every row matches.
        return whereClause == null || whereClause.trim().isEmpty() ? "" : " WHERE " + whereClause;
    }

    /**
     * Binds args from index onward and returns the index after the last one; null args bind
     * nothing.
     */
    private static int bind(PreparedStatement statement, int index, Object[] args) throws SQLException {
        if (args == null) {
            return index;
        }
        for (Object arg : args) {
            if (arg == null) {
                // setNull needs an SQL type, taken from the statement's parameter metadata for
                // this position.
                statement.setNull(index, statement.getParameterMetaData().getParameterType(index));
            } else if (arg instanceof Boolean) {
                // Booleans are stored as 1 or 0, so their columns must be numeric.
                statement.setInt(index, (Boolean) arg ? 1 : 0);
            } else if (!BrilezoClassReflection.isSimpleType(arg.getClass())) {
                // 列表、对象等以 JSON 文本保存
                statement.setString(index, JSON.toJSONString(arg));
            } else {
                // Other simple values go through setObject, which leaves the type mapping to the
                // driver.
                statement.setObject(index, arg);
            }
            index++;
        }
        return index;
    }
}
