/*
 * Runs checkout, shift close and credit repayment through the program's own RestaurantWorker.
 * Setup starts the thread pools and sockets, points the database at a temporary folder, and
 * injects the database manager into CateAppManager. Each test then opens a fresh shift: a new
 * staff account and a WorkRecordData are stored and set on CateSerializableManager, so every trade
 * is filed under that shift. The database and the singleton managers stay alive for the whole
 * class. Each test therefore builds its own orders and tables. Cleanup removes this class's tables
 * from the shared table map.
 */
package info.brilezo.cate.core;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.PayTypeAmount;
import info.brilezo.cate.model.data.VoidCheckoutData;
import info.brilezo.cate.model.table.CreditRecordData;
import info.brilezo.cate.model.table.CreditUserData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.cate.model.table.PayModelData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.FxTestSupport;
import info.brilezo.socket.BrilezoSocketMain;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * Checkout, shift summary and credit through the real RestaurantWorker on a Derby database in a
 * temporary folder.
 */
class RestaurantWorkerCheckoutTest {

    /**
     * Static, so one folder and one database serve every test in the class; rows from earlier
     * tests are still present.
     */
    @TempDir
    static Path dir;

    private static CateDatabaseManager db;
    private static RestaurantWorker worker;
    /**
     * Process-wide singleton that the worker also reads: current staff, settings, shift, table map
     * and pending online payments.
     */
    private final CateSerializableManager sm = CateSerializableManager.getInstance();
    /**
     * Replaced before every test, so each test's shift summary sees only the trades that test
     * made.
     */
    private WorkRecordData workRecord;

    @BeforeAll
    static void openDatabase() throws Exception {
        FxTestSupport.startToolkit();
        // the thread pools MainApplication creates at start
        BrilezoThreadManager.getInstance().createNewCachedPool();
        BrilezoThreadManager.getInstance().createNewSinglePool();
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
        BrilezoSocketMain.initialize();
        // Set before the database manager is built and its tables created, so every file lands
        // under the temporary folder.
        System.setProperty("brilezo.db.path", dir.resolve("db").toString());
        db = new CateDatabaseManager(CateAppManager.DATABASE_VERSION);
        // the program opens the database in CateAppManager.initialize, which also starts the
        // sockets and the first screen; the test hands the manager its database directly
        Field field = CateAppManager.class.getDeclaredField("cateTableManager");
        // The field is private; reflection sets it so getRestaurantWorker below works against this
        // database without the full program start-up.
        field.setAccessible(true);
        field.set(CateAppManager.getInstance(), db);
        // Tables must exist before initialize runs against them.
        db.createTables();
        db.initialize();
        worker = CateAppManager.getInstance().getRestaurantWorker();
    }

    /** the running program shares CateSerializableManager: this class's tables leave it */
    @AfterAll
    static void leaveTheProgramsState() {
        // Only ids present in this class's database are removed from the shared map, leaving other
        // entries untouched.
        db.getSubbranchTableTable().getAllDataList().forEach(t -> CateSerializableManager.getInstance().getSubbranchTableDataMap().remove(t.getId()));
    }

    @BeforeEach
    void startShift() {
        StaffAccountData staff = new StaffAccountData();
        // The nanoTime suffix keeps account names distinct, because the staff table persists
        // across tests in the class.
        staff.setAccount("cashier" + System.nanoTime());
        staff.setRealName("收银员");
        db.getStaffAccountTable().addData(staff);
        sm.setCurStaffAccountData(staff);
        SubbranchSettingData setting = new SubbranchSettingData();
        setting.setOnlineMethod(1);
        sm.setCurSubbranchSettingData(setting);
        workRecord = new WorkRecordData();
        workRecord.setStartTime(new Timestamp(System.currentTimeMillis()));
        // The 100 backup cash is part of the expected hand-over: 100 plus 30 cash taken gives
        // 130.00 in the shift-summary test.
        workRecord.setBackupAmount(new BigDecimal("100"));
        workRecord.setHandoverStatus(1);
        // Stored first so it has an id; checkOut copies that id onto each trade, as checked
        // through getWorkRecordId.
        db.getWorkRecordTable().addData(workRecord);
        sm.setWorkRecordData(workRecord);
    }

    @Test
    void checkoutRecordsTradeMarksOrderPaidAndFreesTable() {
        // The table starts as eating and is linked to the order both ways and placed in the shared
        // map, so checkOut can find it and free it.
        SubbranchTableData table = new SubbranchTableData();
        table.setStatus(ApplicationConfig.TABLE_STATUS_EATING);
        db.getSubbranchTableTable().addData(table);
        OrderInfoData order = newOrder("eatIn");
        order.setTableId(table.getId());
        db.getOrderInfoTable().update(order);
        table.setOrderId(order.getId());
        table.setOrderInfoData(order);
        sm.getSubbranchTableDataMap().put(table.getId(), table);

        // 88.00 is owed and 100.00 received; the checkout helper derives 12.00 change. Per the
        // assertions, the stored trade gets trade status 1 and pay status 3, and the order gets
        // the same pay status.
        OrderTradeData trade = worker.checkOut(checkout(order, "88.00", "cash", "100.00"), false, "", true);

        assertNotNull(trade);
        OrderTradeData stored = db.getOrderTradeTable().findDataById(trade.getId());
        assertEquals(1, stored.getTradeStatus());
        assertEquals(3, stored.getPayStatus());
        assertEquals(0, new BigDecimal("88.00").compareTo(stored.getIncomeAmount()));
        assertEquals("cash", stored.getPayTypeList());
        assertEquals(workRecord.getId(), stored.getWorkRecordId());
        // One payment line was sent, so one detail row is expected under the trade.
        ArrayList<OrderTradeDetailData> details = db.getOrderTradeDetailTable().findDataByTradeId(trade.getId());
        assertEquals(1, details.size());
        OrderInfoData paidOrder = db.getOrderInfoTable().findDataById(order.getId());
        assertEquals(trade.getId(), paidOrder.getTradeId());
        assertEquals(3, paidOrder.getPayStatus());
        // the table is freed for the next guests
        assertEquals(ApplicationConfig.TABLE_STATUS_EMPTY, table.getStatus());
        assertEquals(0, table.getOrderId());
        assertEquals(ApplicationConfig.TABLE_STATUS_EMPTY, db.getSubbranchTableTable().findDataById(table.getId()).getStatus());
        // a second checkout of the same order is refused
        assertNull(worker.checkOut(checkout(paidOrder, "88.00", "cash", "100.00"), false, "", true));
    }

    @Test
    void reCheckoutKeepsWhatWasPaidAndRecordsTheRefund() {
        OrderInfoData order = newOrder("eatIn");
        // First checkout: 100 paid by wx.
        OrderTradeData first = worker.checkOut(checkout(order, "100.00", "wx", "100.00"), false, "", true);
        // Marking the first trade as against-checkout and storing it lets the next checkOut act as
        // a re-checkout of the same order.
        first.setTradeStatus(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT);
        db.getOrderTradeTable().update(first);

        // the new total is 80: nothing more is paid and 20 goes back in cash
        VoidCheckoutData checkoutData = checkout(db.getOrderInfoTable().findDataById(order.getId()), "80.00", "cash", "0.00");
        // No new payment lines: nothing more is paid, so only the negative refund amount and the
        // cash pay model describe the money movement.
        checkoutData.setTradeDetailDatas(new ArrayList<>());
        // Negative amount: 80 due minus the 100 already paid leaves -20, which goes back to the
        // guest.
        checkoutData.setRefundAmount(new BigDecimal("-20.00"));
        PayModelData cash = new PayModelData();
        cash.setPayType("cash");
        checkoutData.setPayModelData(cash);
        // The helper sets change to received minus amount, here 0.00 - 80.00 = -80.00.
        OrderTradeData second = worker.checkOut(checkoutData, false, "", true);

        // The new trade points back at the first one. The first trade keeps its against-checkout
        // status, and one refund row is written for the new trade.
        assertEquals(first.getId(), second.getOldTradeId());
        assertEquals(0, new BigDecimal("80.00").compareTo(second.getIncomeAmount()));
        assertEquals(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT, db.getOrderTradeTable().findDataById(first.getId()).getTradeStatus());
        assertEquals(1, db.getOrderRefundTable().findDataByTradeId(second.getId()).size());
        WorkRecordDetailData subbranch = new WorkRecordDetailData();
        // newOffDuty fills the detail objects and maps passed in; only the first detail, the
        // whole-branch totals, is read here.
        worker.newOffDuty(workRecord, subbranch, new WorkRecordDetailData(), new WorkRecordDetailData(), new WorkRecordDetailData(),
                new WorkRecordDetailData(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
        // The shift keeps the original 100 wx and counts the refund as -20 cash. Both trades
        // belong to one order, so the order count is 1.
        assertEquals(0, new BigDecimal("100").compareTo(subbranch.getWxPayAmount()));
        assertEquals(0, new BigDecimal("-20").compareTo(subbranch.getCashAmount()));
        assertEquals(1, subbranch.getOrderCount());
    }

    @Test
    void shiftSummaryTotalsWhatTheShiftTookByPayType() {
        // Three paid orders in one shift: 30 cash and 20 wx eat-in, then 15 through meituan for
        // take-out.
        worker.checkOut(checkout(newOrder("eatIn"), "30.00", "cash", "30.00"), false, "", true);
        worker.checkOut(checkout(newOrder("eatIn"), "20.00", "wx", "20.00"), false, "", true);
        worker.checkOut(checkout(newOrder("takeOut"), "15.00", "meituan", "15.00"), false, "", true);

        WorkRecordDetailData subbranch = new WorkRecordDetailData();
        WorkRecordDetailData eatIn = new WorkRecordDetailData();
        WorkRecordDetailData takeOut = new WorkRecordDetailData();
        HashMap<String, PayTypeAmount> subbranchMap = new HashMap<>();
        HashMap<String, PayTypeAmount> takeOutMap = new HashMap<>();
        // Argument order matters: the second and third details receive eat-in and take-out totals,
        // the first map receives per-pay-type totals for the branch, and the third map receives
        // them for take-out.
        worker.newOffDuty(workRecord, subbranch, eatIn, takeOut, new WorkRecordDetailData(), new WorkRecordDetailData(),
                subbranchMap, new HashMap<>(), takeOutMap, new HashMap<>(), new HashMap<>());

        assertEquals(0, new BigDecimal("30").compareTo(subbranch.getCashAmount()));
        assertEquals(0, new BigDecimal("20").compareTo(subbranch.getWxPayAmount()));
        // Eat-in total is 30 + 20 = 50; the take-out order is not part of it.
        assertEquals(0, new BigDecimal("50").compareTo(eatIn.getTotalAmount()));
        assertEquals(3, subbranch.getOrderCount());
        // Pay types without their own field, such as meituan, are collected in the maps keyed by
        // pay type name.
        assertEquals(0, new BigDecimal("15").compareTo(subbranchMap.get("meituan").getAmount()));
        assertEquals(1, takeOutMap.get("meituan").getCount());
        assertEquals(0, new BigDecimal("30").compareTo(workRecord.getEatInCashAmount()));
        // The hand-over cash is a formatted string: 100 backup plus 30 cash is 130.00.
        assertEquals("130.00", workRecord.getShouldHandCashAmount());
    }

    @Test
    void creditCheckoutAndItsRepayment() {
        CreditUserData debtor = new CreditUserData();
        debtor.setUsername("王先生");
        debtor.setCellphone("13800000000");
        // The debtor starts out owing 40, matching the credit recorded below.
        debtor.plusCreditPayAmount(new BigDecimal("40"));
        db.getCreditUserTable().addData(debtor);
        CreditRecordData credit = new CreditRecordData();
        credit.setCreditUserId(debtor.getId());
        credit.setIsPay(CateTableData.TRUE);
        credit.setAmount(new BigDecimal("40"));
        // Record type 1 is the credit taken at checkout; type 2 below is its repayment.
        credit.setRecordType(1);
        VoidCheckoutData checkoutData = checkout(newOrder("eatIn"), "40.00", "credit", "40.00");
        checkoutData.setCreditRecordData(credit);
        // Attaching the credit record to the checkout makes checkOut store it with the new trade's
        // id.
        OrderTradeData trade = worker.checkOut(checkoutData, false, "", true);
        assertEquals(trade.getId(), db.getCreditRecordTable().findDataById(credit.getId()).getTradeId());

        // repayment by member wallet, confirmed by the cloud for a waiter's handset
        CreditRecordData repayment = new CreditRecordData();
        repayment.setCreditUserId(debtor.getId());
        repayment.setAmount(new BigDecimal("40"));
        repayment.setRecordType(2);
        db.getCreditRecordTable().addData(repayment);
        OrderTradeData repayTrade = new OrderTradeData();
        // The repayment trade is added already flagged as deleted; the assertions below expect a
        // successful wallet payment to turn it into a credit trade.
        repayTrade.setIsDelete(CateTableData.TRUE);
        db.getOrderTradeTable().addData(repayTrade);
        VoidCheckoutData repayData = new VoidCheckoutData();
        repayData.setCreditRecordData(repayment);
        repayData.setOrderTradeData(repayTrade);
        repayData.setShouldAmount(new BigDecimal("40"));
        repayData.setWxPhonePayUserName("waiter");
        // creditMemberPaySuccess finds the pending repayment by trade id in this shared map, so
        // the entry must be put in before the call.
        sm.getOnlinePayCheckoutDataMap().put(repayTrade.getId(), repayData);

        // The zero amount and the handset user name are passed together with the trade id to
        // confirm the payment; per the assertions, a non-null trade is returned.
        assertNotNull(worker.creditMemberPaySuccess(repayTrade.getId(), BigDecimal.ZERO, "waiter"));
        // After confirmation the debtor's repaid amount is 40, the repayment record is marked
        // paid, and the stored trade has module key credit.
        assertEquals(0, new BigDecimal("40").compareTo(db.getCreditUserTable().findDataById(debtor.getId()).getCreditBackAmount()));
        assertEquals(CateTableData.TRUE, db.getCreditRecordTable().findDataById(repayment.getId()).getIsPay());
        OrderTradeData storedRepay = db.getOrderTradeTable().findDataById(repayTrade.getId());
        assertEquals("credit", storedRepay.getModuleKey());

        WorkRecordDetailData subbranch = new WorkRecordDetailData();
        worker.newOffDuty(workRecord, subbranch, new WorkRecordDetailData(), new WorkRecordDetailData(), new WorkRecordDetailData(),
                new WorkRecordDetailData(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
        // The 40 credit taken at checkout shows in the branch credit total.
        assertEquals(0, new BigDecimal("40").compareTo(subbranch.getCreditAmount()));
        // a wallet repayment brings no money into the till: it counts apart from the repayment income
        assertEquals(0, BigDecimal.ZERO.compareTo(workRecord.getCreditBack()));
        assertEquals(0, new BigDecimal("40").compareTo(workRecord.getCreditOtherAmount()));
    }

    /**
     * Stores a bare order with only its module key, so it gets an id before checkout refers to it.
     */
    private OrderInfoData newOrder(String moduleKey) {
        OrderInfoData order = new OrderInfoData();
        order.setModuleKey(moduleKey);
        db.getOrderInfoTable().addData(order);
        return order;
    }

    /**
     * Builds a one-order, one-payment checkout where amount is both the total and the amount due.
     * Change is received minus amount, for example 100.00 - 88.00 = 12.00. A zero received amount
     * gives negative change.
     */
    private VoidCheckoutData checkout(OrderInfoData order, String amount, String payType, String received) {
        ArrayList<OrderInfoData> orders = new ArrayList<>();
        orders.add(order);
        OrderTradeDetailData detail = new OrderTradeDetailData();
        detail.setPayType(payType);
        detail.setAmount(new BigDecimal(amount));
        ArrayList<OrderTradeDetailData> details = new ArrayList<>();
        details.add(detail);
        VoidCheckoutData checkoutData = new VoidCheckoutData();
        checkoutData.setOrderInfoDatas(orders);
        checkoutData.setTradeDetailDatas(details);
        checkoutData.setAllAmount(new BigDecimal(amount));
        checkoutData.setShouldAmount(new BigDecimal(amount));
        checkoutData.setAllPayAmount(new BigDecimal(received));
        checkoutData.setChangeAmount(new BigDecimal(received).subtract(new BigDecimal(amount)));
        // The cashier set in startShift is attached as the staff who checks out.
        checkoutData.setStaffAccountData(sm.getCurStaffAccountData());
        return checkoutData;
    }
}
