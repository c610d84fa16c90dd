/*
 * Exercises CateDatabaseManager on one Derby database that is opened once for the class and built
 * by initialize. One test walks the table scripts under /table and every table getter of the
 * manager, checking columns through result-set metadata. Others write rows through the table
 * classes and read them back or query them. The last test points brilezo.db.path at a temporary
 * folder, builds a database as version 47 would have it and runs checkVersion, restoring the
 * stored version and the path afterwards. Nothing is deleted between tests, so assertions rely on
 * ids, accounts and table names that are unique to each test.
 */
package info.brilezo.cate.database;

import info.brilezo.cate.CateTestDatabase;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.data.TradeQueryCondition;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.PackageDetailData;
import info.brilezo.cate.model.table.PackageGroupData;
import info.brilezo.cate.model.table.PrinterCacheData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.utils.CateXmlConfig;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.config.BrilezoXmlConfig;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The local Derby database: a new install built from every table script through the real
 * CateDatabaseManager, rows of the order, trade, product and staff tables in and out through their
 * table classes, and an older database upgraded by checkVersion.
 */
class CateDatabaseManagerTest {

    /**
     * Shared by all tests: rows written by one test stay visible to the others.
     */
    private static CateDatabaseManager db;

    @BeforeAll
    static void openDatabase() throws Exception {
        // the pools the program starts with: uploads to the cloud and syncs to handsets run on them
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
        db = CateTestDatabase.open();
        // initialize builds the tables from the scripts; isNewDatabase is still expected to be
        // true afterwards.
        db.initialize();
    }

    /** every table object of the manager, in the order of its getters */
    private static List<CateBaseTable<?>> allTables(CateDatabaseManager manager) throws Exception {
        List<CateBaseTable<?>> tables = new ArrayList<>();
        // getMethods includes inherited public methods, so every public no-argument getter
        // returning a CateBaseTable is collected, including a newly added one, with no change
        // here.
        for (Method method : CateDatabaseManager.class.getMethods()) {
            if (method.getParameterCount() == 0 && CateBaseTable.class.isAssignableFrom(method.getReturnType())) {
                tables.add((CateBaseTable<?>) method.invoke(manager));
            }
        }
        return tables;
    }

    /**
     * Reads the column labels through a select whose other arguments are null; metadata is
     * available even when the table has no rows.
     */
    private static Set<String> columns(BrilezoDatabaseManager manager, String tableName) throws Exception {
        ResultSet resultSet = manager.select(tableName, null, null, null, null, null, null, false, 1);
        assertNotNull(resultSet, tableName);
        ResultSetMetaData metaData = resultSet.getMetaData();
        Set<String> columns = new HashSet<>();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            // Labels are upper-cased because Derby reports unquoted identifiers in upper case, and
            // callers compare them with upper-cased field names.
            columns.add(metaData.getColumnLabel(i).toUpperCase());
        }
        // The result set is closed through the manager that opened it before the labels are
        // returned.
        manager.closeResult(resultSet);
        return columns;
    }

    @Test
    void newInstallHasEveryScriptedTableWithEveryFieldOfItsRowClass() throws Exception {
        assertTrue(db.isNewDatabase());
        try (Stream<Path> scripts = Files.list(Paths.get(CateDatabaseManagerTest.class.getResource("/table").toURI()))) {
            List<Path> files = scripts.collect(Collectors.toList());
            // 69 is the number of script files the install is expected to hold, so adding or
            // removing a script changes this count.
            assertEquals(69, files.size());
            for (Path script : files) {
                // Dot-all lets the pattern span newlines, and the greedy leading .* makes it keep
                // the word after the last CREATE TABLE in the file; for example, "CREATE TABLE
                // product (" gives product.
                String tableName = Files.readString(script).replaceAll("(?s).*CREATE TABLE (\\w+).*", "$1");
                assertTrue(columns(db, tableName).contains("ID"), script.toString());
            }
        }
        for (CateBaseTable<?> table : allTables(db)) {
            // The row class is the first type argument of the table class's direct superclass,
            // such as the ProductData of a CateBaseTable<ProductData>, so every table class must
            // extend its generic base directly.
            Class<?> rowClass = (Class<?>) ((ParameterizedType) table.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            BrilezoClassReflection reflection = BrilezoClassParser.getClassReflection(rowClass);
            Set<String> columns = columns(db, table.getTableName());
            // Every reflected field of the row class must exist as a column, and a failure is
            // reported as table.field.
            for (String field : reflection.getFieldNameArr()) {
                assertTrue(columns.contains(field.toUpperCase()), table.getTableName() + "." + field);
            }
        }
    }

    @Test
    void orderTradeProductAndStaffRowsComeBackAsTheyWentIn() {
        OrderTradeData trade = new OrderTradeData();
        trade.setModuleKey(ApplicationConfig.MODULE_SELF_TAKE);
        trade.setIncomeAmount(new BigDecimal("37.50"));
        trade.setProductRealAmount(new BigDecimal("40.00"));
        trade.setPayableAmount(new BigDecimal("37.50"));
        trade.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
        // Two table names share one field; findDatasByTableName later matches A2 inside it but not
        // the bare A.
        trade.setTableName("A1,A2");
        db.getOrderTradeTable().addData(trade);

        OrderInfoData order = new OrderInfoData();
        order.setModuleKey(ApplicationConfig.MODULE_SELF_TAKE);
        order.setTradeId(trade.getId());
        order.setPeopleCount(3);
        order.setRemark("少辣");
        order.setPayStatus(ApplicationConfig.PAY_STATUS_COMPLETE_PAY);
        order.setOrderStatus(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE);
        order.setFreight(new BigDecimal("5.00"));
        // A fixed pickup day far ahead, so the self-take queries below can name it.
        order.setBookingTime(Timestamp.valueOf("2031-05-06 12:30:00"));
        db.getOrderInfoTable().addData(order);

        OrderInfoData orderBack = db.getOrderInfoTable().findDataById(order.getId());
        assertEquals(trade.getId(), orderBack.getTradeId());
        assertEquals(3, orderBack.getPeopleCount());
        assertEquals("少辣", orderBack.getRemark());
        // BigDecimal values are compared with compareTo because the scale read back can differ
        // from 5.00, and equals would count that as a difference.
        assertEquals(0, new BigDecimal("5").compareTo(orderBack.getFreight()));
        assertEquals(Timestamp.valueOf("2031-05-06 12:30:00"), orderBack.getBookingTime());
        assertEquals(order.getId(), db.getOrderInfoTable().getOrderIdByTradeId(trade.getId()));
        // self-take lists filter by pickup day and by the statuses given, "%" meaning any
        assertEquals(1, db.getOrderInfoTable().findTakeSelfDataList("2031-05-06", "%", "%").size());
        // The status filter "3" keeps this order and "1" drops it, so the third argument filters
        // on a status this order carries.
        assertEquals(1, db.getOrderInfoTable().findTakeSelfDataList("2031-05-06", "%", "3").size());
        assertEquals(0, db.getOrderInfoTable().findTakeSelfDataList("2031-05-06", "%", "1").size());
        assertEquals(1, db.getOrderInfoTable().findTakeSelfDataByUnDeal("2031-05-06", "%", "%").size());

        OrderTradeData tradeBack = db.getOrderTradeTable().findDataById(trade.getId());
        assertEquals(0, new BigDecimal("37.5").compareTo(tradeBack.getIncomeAmount()));
        assertEquals(0, new BigDecimal("37.5").compareTo(db.getOrderTradeTable().getIncomeAmountById(trade.getId())));
        assertEquals(1, db.getOrderTradeTable().findDatasByTableName("A2").size());
        assertEquals(0, db.getOrderTradeTable().findDatasByTableName("A").size());

        ProductData product = new ProductData();
        product.setName("套餐A");
        product.setBasePrice(new BigDecimal("28.80"));
        // A package product with one group holding one detail and one module; these nested lists
        // are written with the product and come back from findDataById.
        product.setIsPackage(CateTableData.TRUE);
        PackageGroupData group = new PackageGroupData();
        group.setId(7);
        group.setTitle("主食");
        PackageDetailData detail = new PackageDetailData();
        detail.setId(71);
        detail.setProductId(8);
        group.getDetailList().add(detail);
        product.getGroupList().add(group);
        product.getModuleList().add(ApplicationConfig.MODULE_EAT_IN);
        db.getProductTable().addData(product);

        ProductData productBack = db.getProductTable().findDataById(product.getId());
        assertEquals("套餐A", productBack.getName());
        assertEquals(0, new BigDecimal("28.8").compareTo(productBack.getBasePrice()));
        assertEquals(Arrays.asList(ApplicationConfig.MODULE_EAT_IN), productBack.getModuleList());
        assertEquals("主食", productBack.getGroupList().get(0).getTitle());
        assertEquals(8, productBack.getGroupList().get(0).getDetailList().get(0).getProductId());

        StaffAccountData staff = new StaffAccountData();
        staff.setAccount("cashier01");
        // The password value is stored as given; the test only checks that the same string comes
        // back.
        staff.setPwd("hash-of-pwd");
        staff.setRealName("小王");
        staff.setOrderMinDiscount(new BigDecimal("0.80"));
        db.getStaffAccountTable().addData(staff);

        assertEquals("小王", db.getStaffAccountTable().findDataByAccount("cashier01").getRealName());
        assertEquals(0, new BigDecimal("0.8").compareTo(db.getStaffAccountTable().findDataByAccount("cashier01").getOrderMinDiscount()));
        assertEquals("hash-of-pwd", db.getStaffAccountTable().findPasswordByAccount("cashier01"));
        assertEquals("小王", db.getStaffAccountTable().findNameById(staff.getId()));
    }

    @Test
    void anUnknownAccountHasNoPasswordSoTheLoginReportsAWrongOne() {
        // An unknown account gives an empty string rather than null.
        assertEquals("", db.getStaffAccountTable().findPasswordByAccount("nobody"));
    }

    @Test
    void reCheckoutChainAndBusinessTotalsCountOnlyTheCompletedTrade() {
        // The first trade is the one re-checked out; the second points back to it through
        // oldTradeId, so the first must be added before the second is built.
        OrderTradeData first = new OrderTradeData();
        first.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
        first.setProductRealAmount(new BigDecimal("50.00"));
        first.setIncomeAmount(new BigDecimal("50.00"));
        first.setPayableAmount(new BigDecimal("50.00"));
        db.getOrderTradeTable().addData(first);
        OrderTradeData second = new OrderTradeData();
        second.setOldTradeId(first.getId());
        second.setTradeStatus(ApplicationConfig.TRADE_STATUS_COMPLETE);
        second.setProductRealAmount(new BigDecimal("50.00"));
        second.setIncomeAmount(new BigDecimal("45.00"));
        second.setPayableAmount(new BigDecimal("45.00"));
        second.setWorkRecordId(424242);
        // The first trade already exists, so its work record id is written with update, while the
        // second is added with the id already set.
        first.setWorkRecordId(424242);
        db.getOrderTradeTable().update(first);
        db.getOrderTradeTable().addData(second);

        // The chain is followed both ways, and findDataByRecheckout returns both trades.
        assertEquals(first.getId(), db.getOrderTradeTable().findOriginalId(second.getId()));
        assertEquals(second.getId(), db.getOrderTradeTable().findLastId(first.getId()));
        assertEquals(2, db.getOrderTradeTable().findDataByRecheckout(first.getId()).size());

        TradeQueryCondition condition = new TradeQueryCondition();
        condition.setWorkRecordId("424242");
        // The business list holds both trades of the work record, but the totals count only the
        // completed one: 45 in trade total, and a coupon total of 5, the gap between its product
        // amount of 50 and the 45 it paid.
        assertEquals(2, db.getOrderTradeTable().findBusinessOrderTradeDatas(condition).size());
        StatisticalData total = db.getOrderTradeTable().statisticBusinessTradeTotal(condition);
        assertEquals(1, total.getCount());
        assertEquals(0, new BigDecimal("45").compareTo(total.getTradeTotal()));
        assertEquals(0, new BigDecimal("5").compareTo(total.getCouponTotal()));
    }

    @Test
    void blankConditionsOfAPrinterCacheSearchAreLeftOut() {
        // Two rows for T9 dated today are put in with fixed ids through justInitData: one marked
        // printed (1) and one left at the default.
        String today = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        PrinterCacheData printed = new PrinterCacheData();
        printed.setId(1099900000000101L);
        printed.setCreateTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        printed.setTableName("T9");
        printed.setPrinterName("厨房");
        printed.setPrinted(1);
        db.getPrinterCacheTable().justInitData(printed);
        PrinterCacheData pending = new PrinterCacheData();
        pending.setId(1099900000000102L);
        pending.setCreateTime(BrilezoUtilsDateTime.getCurrentTimestamp());
        pending.setTableName("T9");
        pending.setPrinterName("前台");
        db.getPrinterCacheTable().justInitData(pending);

        // A third argument of 2 returns both rows and 0 returns one. The empty printer name in the
        // first two calls and the empty table name in the last are left out of the search rather
        // than matching nothing.
        assertEquals(2, db.getPrinterCacheTable().findDataByChooice(false, "T9", 2, true, "", today).size());
        assertEquals(1, db.getPrinterCacheTable().findDataByChooice(false, "T9", 0, true, "", today).size());
        assertEquals("厨房", db.getPrinterCacheTable().findDataByChooice(true, "", 2, false, "厨房", today).get(0).getPrinterName());
    }

    @Test
    void olderDatabaseIsUpgradedToTheCurrentVersionWithItsRows() throws Exception {
        // The user config and the system property are process-wide, so their values are saved here
        // and put back in finally.
        BrilezoXmlConfig userConfig = CateXmlConfig.getUserConfig();
        String savedVersion = userConfig.getString("database_version", "");
        Path folder = Files.createTempDirectory("cate-upgrade").resolve("db");
        String savedPath = System.getProperty("brilezo.db.path");
        System.setProperty("brilezo.db.path", folder.toString());
        try {
            // a database as version 47 left it: every table, but without the columns of blocks 47 to 49
            CateDatabaseManager old = new CateDatabaseManager(47);
            try (Stream<Path> scripts = Files.list(Paths.get(getClass().getResource("/table").toURI()))) {
                for (String script : scripts.map(p -> p.getFileName().toString()).collect(Collectors.toList())) {
                    // Every script is run through the old manager, so the temporary database
                    // starts with all tables.
                    old.createTablesFromFile("/table/" + script);
                }
            }
            // The columns the upgrade adds are dropped, weightPer is recreated as DECIMAL(7,3)
            // with a default, and one product row and one staff row are inserted so the upgrade
            // can be checked for keeping them.
            old.execute("ALTER TABLE product DROP COLUMN weightPer", "ALTER TABLE product ADD weightPer DECIMAL(7,3) DEFAULT 0.000",
                    "ALTER TABLE product DROP COLUMN isCooking", "ALTER TABLE product DROP COLUMN productVideoUrl",
                    "ALTER TABLE staff_account DROP COLUMN tvIp", "ALTER TABLE staff_account DROP COLUMN tableId",
                    "INSERT INTO product (id, name, basePrice, weightPer) VALUES (1099900000000001, '毛肚', 38.00, 1.250)",
                    "INSERT INTO staff_account (id, account, realName) VALUES (1099900000000002, 'boss', '老板')");
            // The stored version 47 is the point checkVersion upgrades from.
            userConfig.setValue("database_version", "47").saveConfig();

            // A second manager at the current version on the same path finds the tables already
            // there, so it does not report a new database.
            CateDatabaseManager upgraded = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
            assertFalse(upgraded.isNewDatabase());
            upgraded.checkVersion();

            assertEquals(String.valueOf(CateAppManager.DATABASE_VERSION), userConfig.getString("database_version", ""));
            assertTrue(columns(upgraded, "product").containsAll(Arrays.asList("ISCOOKING", "PRODUCTVIDEOURL", "WEIGHTPER")));
            ProductData product = upgraded.getProductTable().findDataById(1099900000000001L);
            assertEquals("毛肚", product.getName());
            assertEquals(0, new BigDecimal("1.25").compareTo(product.getWeightPer()));
            assertEquals(0, new BigDecimal("38").compareTo(product.getBasePrice()));
            StaffAccountData staff = upgraded.getStaffAccountTable().findDataByAccount("boss");
            assertEquals("老板", staff.getRealName());
            // The staff row that existed before its tvIp column was added reads back an empty
            // string, and an unknown account gives null here, unlike findPasswordByAccount.
            assertEquals("", staff.getTvIp());
            assertNull(upgraded.getStaffAccountTable().findDataByAccount("nobody"));
        } finally {
            userConfig.setValue("database_version", savedVersion).saveConfig();
            if (savedPath != null) {
                System.setProperty("brilezo.db.path", savedPath);
            }
        }
    }
}
