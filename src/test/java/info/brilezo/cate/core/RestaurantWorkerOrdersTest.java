/*
 * Runs ordering and table operations through the program's own RestaurantWorker on a database
 * opened by CateTestDatabase. Each test logs in a new staff member with a gift limit of 2 and
 * installs branch settings. It then creates its own named tables and dishes, registers them in the
 * shared CateSerializableManager maps, and drives the worker. The tests check both the in-memory
 * objects and the rows reloaded from the database. Because the database and singletons live for
 * the whole class, cleanup removes this class's tables and dishes from the shared maps. Rules left
 * behind in the database are also marked deleted.
 */
package info.brilezo.cate.core;

import info.brilezo.cate.CateTestDatabase;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateDatabaseManager;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.CallBackResult;
import info.brilezo.cate.model.table.MarketDiscountData;
import info.brilezo.cate.model.table.MemberInfoData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderRefundData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.ProductData;
import info.brilezo.cate.model.table.ProductPriceData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.javafx.FxTestSupport;
import javafx.collections.FXCollections;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Orders, their amounts and the table operations through the real RestaurantWorker on a Derby
 * database in a temporary folder.
 */
class RestaurantWorkerOrdersTest {

    private static CateDatabaseManager db;
    private static RestaurantWorker worker;
    /**
     * Products are stored with explicit ids through initData, so this counter hands out fresh
     * ones: the first product gets 9001.
     */
    private static long productId = 9000;
    private final CateSerializableManager sm = CateSerializableManager.getInstance();
    private StaffAccountData staff;

    @BeforeAll
    static void openDatabase() throws Exception {
        FxTestSupport.startToolkit();
        // the pools the program starts with: uploads to the cloud and syncs to handsets run on them
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToServer");
        BrilezoThreadManager.getInstance().createNewSinglePool("syncToClient");
        db = CateTestDatabase.open();
        db.initialize();
        worker = CateAppManager.getInstance().getRestaurantWorker();
    }

    /** the running program shares CateSerializableManager: this class's tables and dishes leave it */
    @AfterAll
    static void leaveTheProgramsState() {
        // Only ids present in this class's database are removed from the shared maps.
        db.getSubbranchTableTable().getAllDataList().forEach(t -> CateSerializableManager.getInstance().getSubbranchTableDataMap().remove(t.getId()));
        db.getProductTable().getAllDataList().forEach(p -> CateSerializableManager.getInstance().getProductMap().remove(p.getId()));
    }

    @BeforeEach
    void login() {
        staff = new StaffAccountData();
        staff.setAccount("waiter" + System.nanoTime());
        staff.setRealName("服务员");
        // The gift limit that isOverMaxGiftCount checks in the line-amount test.
        staff.setMaxGiftCount(2);
        db.getStaffAccountTable().addData(staff);
        sm.setCurStaffAccountData(staff);
        SubbranchSettingData setting = new SubbranchSettingData();
        setting.setOnlineMethod(1);
        setting.setProductDiscountBase("111");
        sm.setCurSubbranchSettingData(setting);
    }

    @Test
    void openTableAndSubmitRecordsOrderAndLinesAndOccupiesTable() {
        SubbranchTableData table = newTable("A1");
        // Opens the table for 3 people. Per the assertions, this sets the table to ordering, gives
        // it an active code and creates an order linked back to the table.
        CallBackResult result = worker.founding(table, 3, table.getStatus(), false, "", 0, staff.getId());

        assertTrue(result.isSuccess());
        assertEquals(ApplicationConfig.TABLE_STATUS_ORDER, table.getStatus());
        assertFalse(table.getActiveCode().isEmpty());
        OrderInfoData order = db.getOrderInfoTable().findDataById(table.getOrderId());
        assertEquals(table.getId(), order.getTableId());
        assertEquals(3, order.getPeopleCount());
        // a table already open is not opened twice
        assertFalse(worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId()).isSuccess());

        ProductData fish = newProduct("鱼", "20.00", "1", "0");
        ArrayList<OrderDetailData> cart = new ArrayList<>();
        // Two identical fish lines are merged by combineOrderDetailList4Order into one line of 2;
        // with the temporary soup that gives 2 lines and 3 portions.
        cart.add(worker.createOrderDetailDataByProduct(fish, "eatIn", 1));
        cart.add(worker.createOrderDetailDataByProduct(fish, "eatIn", 1));
        cart.add(worker.createOrderDetailDataByTempProduct("临时汤", new BigDecimal("8.00"), 0, true, ""));
        CopyOnWriteArrayList<OrderDetailData> lines = worker.combineOrderDetailList4Order(cart);
        assertEquals(2, lines.size());
        assertFalse(worker.isExistExceptionOrderDetail(FXCollections.observableArrayList(lines)));

        // Submitting moves the table from ordering to eating in memory and in the database.
        assertTrue(worker.orderSubmit(true, orders(table), lines, false, false, false, ""));

        assertEquals(ApplicationConfig.TABLE_STATUS_EATING, table.getStatus());
        assertEquals(ApplicationConfig.TABLE_STATUS_EATING, db.getSubbranchTableTable().findDataById(table.getId()).getStatus());
        ArrayList<OrderDetailData> saved = db.getOrderDetailTable().findDataListByOrderId(order.getId());
        assertEquals(2, saved.size());
        OrderInfoData savedOrder = db.getOrderInfoTable().findDataById(order.getId());
        assertEquals(3, savedOrder.getProductCount());
        // 2 x 20.00 fish + 8.00 soup = 48.00.
        assertAmount("48.00", savedOrder.getProductAmount());
        assertFalse(worker.isOrderHasCheckouted(savedOrder));

        // after the table is cleared, dishes for its old order are refused
        OrderInfoData tableOrder = table.getOrderInfoData();
        worker.clearTable(table, false, false);
        // An empty detail list is enough; the cleared order itself causes the refusal.
        assertFalse(worker.orderSubmit(true, list(tableOrder), new CopyOnWriteArrayList<>(), false, false, false, ""));
    }

    @Test
    void lineAmountsFollowDiscountGiftCouponAndPriceRules() {
        ProductData duck = newProduct("鸭", "10.00", "0.80", "1.00");
        SubbranchTableData table = newTable("B1");
        worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        // The product has base price 10, discount 0.80 and coupon 1.00, ordered as 3 portions.
        OrderDetailData line = worker.createOrderDetailDataByProduct(duck, "eatIn", 3);
        // 10 x 0.8 - 1 = 7 a portion
        assertAmount("7.00", line.getTruePrice());
        // 3 x 7.00 = 21.00.
        assertAmount("21.00", line.getTrueAmount());
        worker.orderSubmit(true, orders(table), list(line), false, false, false, "");

        // giving one of three splits off a free line; a fourth gift is over the staff limit of 2
        line.setGiveCount(1);
        // Giving 1 of 3 leaves the line with 2 and adds a gift line at index 1 with count 1 and
        // amount 0.00.
        worker.giveOrder(orders(table), line, staff);
        assertEquals(2, line.getCount());
        OrderDetailData gift = table.getOrderInfoData().getOrderDetailDatas().get(1);
        assertEquals(ApplicationConfig.PRODUCT_COUPON_TYPE_GIVE, gift.getCouponType());
        assertEquals(1, gift.getCount());
        assertAmount("0.00", gift.getTrueAmount());
        // One portion is already given: giving 2 more makes 3, over the limit of 2; giving 1 more
        // makes 2, not over.
        assertTrue(worker.isOverMaxGiftCount(2, staff, table.getOrderInfoData(), null));
        assertFalse(worker.isOverMaxGiftCount(1, staff, table.getOrderInfoData(), null));

        // discount 0.5 and coupon 2 on the placed line
        line.setBaseDiscountTmp(new BigDecimal("0.50"));
        // Discount and coupon are first set on temporary fields, then applied through the worker,
        // so totals and the stored row are updated.
        worker.changeBaseDiscount(orders(table), line);
        line.setBaseCouponTmp(new BigDecimal("2.00"));
        worker.changeBaseCoupon(orders(table), line);
        // 10 x 0.50 - 2.00 = 3.00 a portion.
        assertAmount("3.00", line.getTruePrice());
        OrderInfoData savedOrder = db.getOrderInfoTable().findDataById(table.getOrderId());
        assertEquals(3, savedOrder.getProductCount());
        // Product amount is at base price over all 3 portions, 3 x 10 = 30, including the gift.
        assertAmount("30.00", savedOrder.getProductAmount());
        // coupons: 2 x 2 on the line + 10 on the gift; discount: 2 x 5 on the line
        assertAmount("14.00", savedOrder.getProductCouponAmount());
        assertAmount("10.00", savedOrder.getProductDiscountAmount());
        assertAmount("3.00", db.getOrderDetailTable().findDataById(line.getId()).getTruePrice());

        // a member price of 4 applies as a coupon and is reported as dearer than the 3 paid now
        ProductPriceData rule = new ProductPriceData();
        rule.setProductId(duck.getId());
        rule.setMemberLevelId(7);
        rule.setPrice(new BigDecimal("4.00"));
        db.getProductPriceTable().addData(rule);
        MemberInfoData member = new MemberInfoData();
        member.setMemberLevelId(7);
        // With the member applied, the rule turns the line's price into 4.00. The line comes back
        // in the result because 4.00 is more than the 3.00 charged before.
        ArrayList<OrderDetailData> dearer = worker.checkProductPrivilege(orders(table), table.getId(), member, true, true);
        assertEquals(1, dearer.size());
        assertSame(line, dearer.get(0));
        assertAmount("4.00", line.getTruePrice());
        assertAmount("4.00", db.getOrderDetailTable().findDataById(line.getId()).getTruePrice());
        // Puts the line back to its 3.00 price after the dearer member price was reported.
        worker.restoreNotHasProductPrivilege(line, true);
        assertAmount("3.00", line.getTruePrice());
        // without the member the rule does not apply
        assertTrue(worker.checkProductPrivilege(orders(table), table.getId(), member, false, false).isEmpty());
        assertAmount("3.00", line.getTruePrice());
        // Marked deleted and stored, so the rule does not stay active in the class-wide database.
        rule.setIsDelete(CateTableData.TRUE);
        db.getProductPriceTable().update(rule);
    }

    @Test
    void memberDiscountTakesTheLargestReachableStrategy() {
        // Three strategies for member level 5 with least costs 0, 100 and 500.
        addMarketDiscount(5, "0.90", "0");
        addMarketDiscount(5, "0.80", "100");
        addMarketDiscount(5, "0.70", "500");

        // A spend of 200 reaches the 0 and 100 thresholds but not 500, so 0.80 is chosen; the real
        // discount is 200 x (1 - 0.80) = 40.00.
        MarketDiscountData discount = worker.findUsefulMarketDiscount(new BigDecimal("200"), 5, "eatIn", "cash", new CopyOnWriteArrayList<>());
        assertAmount("0.80", discount.getDiscount());
        assertAmount("40.00", discount.getRealDiscountAmount());
        // No strategy exists for level 6, so null is returned.
        assertNull(worker.findUsefulMarketDiscount(new BigDecimal("200"), 6, "eatIn", "cash", new CopyOnWriteArrayList<>()));
    }

    @Test
    void turnTableMovesTheOrderAndFreesTheOldTable() {
        SubbranchTableData from = newTable("C1");
        SubbranchTableData to = newTable("C2");
        worker.founding(from, 4, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        OrderInfoData order = from.getOrderInfoData();
        String activeCode = from.getActiveCode();

        // The target table is returned on success.
        assertSame(to, worker.turnTable(from, to, false, ""));

        // The old table is emptied. The order object, active code and people count move to the
        // target, and both stored rows are updated.
        assertEquals(ApplicationConfig.TABLE_STATUS_EMPTY, from.getStatus());
        assertEquals(0, from.getOrderId());
        assertSame(order, to.getOrderInfoData());
        assertEquals(activeCode, to.getActiveCode());
        assertEquals(4, to.getPeopleCount());
        assertEquals(to.getId(), db.getOrderInfoTable().findDataById(order.getId()).getTableId());
        assertEquals(order.getId(), db.getSubbranchTableTable().findDataById(to.getId()).getOrderId());
        // an occupied table cannot be the target
        SubbranchTableData other = newTable("C3");
        // Opening the other table first makes it occupied, so turnTable returns null.
        worker.founding(other, 1, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        assertNull(worker.turnTable(to, other, false, ""));
    }

    @Test
    void combineSplitAndClearKeepEachTableItsOwnOrder() {
        SubbranchTableData main = newTable("D1");
        SubbranchTableData second = newTable("D2");
        SubbranchTableData third = newTable("D3");
        for (SubbranchTableData table : new SubbranchTableData[] { main, second, third }) {
            worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        }
        ArrayList<SubbranchTableData> chosen = new ArrayList<>();
        chosen.add(second);
        chosen.add(third);

        // main becomes the parent. Its combine list holds 3 tables, so it counts itself. The other
        // tables point back to it in memory and in the database.
        assertTrue(worker.combineTable(main, chosen));
        assertEquals(3, main.getCombineTableDataList().size());
        assertSame(main, second.getParentData());
        assertEquals(main.getId(), db.getSubbranchTableTable().findDataById(third.getId()).getCombineId());

        // splitting one table leaves the others combined
        ArrayList<SubbranchTableData> split = new ArrayList<>();
        split.add(third);
        // The split table's combine id is cleared and it keeps its own open order, so it returns
        // to ordering.
        assertTrue(worker.splitTable(split));
        assertEquals(0, third.getCombineId());
        assertEquals(2, main.getCombineTableDataList().size());
        assertEquals(0, db.getSubbranchTableTable().findDataById(third.getId()).getCombineId());
        assertEquals(ApplicationConfig.TABLE_STATUS_ORDER, third.getStatus());

        // clearing the group table by table, as the tables screen does, frees every table
        long secondOrderId = second.getOrderId();
        for (SubbranchTableData table : main.getCombineTableDataList()) {
            // Each remaining table in the group is cleared with the forced flag set; per the
            // assertions, main and second end up empty and second loses its combine id.
            worker.clearTable(table, false, true);
        }
        assertEquals(ApplicationConfig.TABLE_STATUS_EMPTY, main.getStatus());
        assertEquals(ApplicationConfig.TABLE_STATUS_EMPTY, second.getStatus());
        assertEquals(0, second.getCombineId());
        // a forced clear keeps the unpaid order as a cleared record that can be recovered
        OrderInfoData cleared = db.getOrderInfoTable().findDataById(secondOrderId);
        // The unpaid order is kept, marked as force-cleared and cancelled.
        assertEquals(ApplicationConfig.CLEAR_STATUS_FORCE, cleared.getClearStatus());
        assertEquals(ApplicationConfig.ORDER_STATUS_CANCEL, cleared.getOrderStatus());
        // Recovery links the order back to its table, sets the table to ordering and resets the
        // clear status to 0.
        worker.recoveryClearOrder(cleared);
        assertEquals(secondOrderId, second.getOrderId());
        assertEquals(ApplicationConfig.TABLE_STATUS_ORDER, second.getStatus());
        assertEquals(0, db.getOrderInfoTable().findDataById(secondOrderId).getClearStatus());
    }

    @Test
    void shareTableOpensAVirtualTableThatIsDeletedWhenCleared() {
        SubbranchTableData table = newTable("E1");
        worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());

        // Opens a share of the table for 3 people.
        assertTrue(worker.shareTable(table, 3, staff.getId(), 0));

        // The table's share list holds two entries, with the new share at index 1. The share is
        // virtual, points to the table by share id, is named from the table name with suffix -1,
        // and is found in the shared map.
        assertEquals(2, table.getShareTableDataList().size());
        SubbranchTableData share = table.getShareTableDataList().get(1);
        assertEquals(CateTableData.TRUE, share.getIsVirtual());
        assertEquals(table.getId(), share.getShareId());
        assertEquals("E1-1", share.getTableName());
        assertEquals(ApplicationConfig.TABLE_STATUS_ORDER, share.getStatus());
        assertEquals(3, db.getOrderInfoTable().findDataById(share.getOrderId()).getPeopleCount());
        assertSame(share, sm.findSubbranchTableData(share.getId()));

        // Clearing a virtual share removes it from the shared map, deletes its row and drops it
        // from the share list, while the original table stays in ordering.
        worker.clearTable(share, false, false);

        assertNull(sm.findSubbranchTableData(share.getId()));
        assertNull(db.getSubbranchTableTable().findDataById(share.getId()));
        assertEquals(1, table.getShareTableDataList().size());
        assertEquals(ApplicationConfig.TABLE_STATUS_ORDER, table.getStatus());
    }

    @Test
    void returningDishesKeepsTheCancelledCountAndRefundsAReCheckout() {
        ProductData soup = newProduct("汤", "12.00", "1", "0");
        SubbranchTableData table = newTable("F1");
        worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        OrderDetailData line = worker.createOrderDetailDataByProduct(soup, "eatIn", 3);
        worker.orderSubmit(true, orders(table), list(line), false, false, false, "");
        // A cash trade attached to the order makes the order count as already checked out, so
        // returning dishes produces a refund.
        OrderTradeData trade = new OrderTradeData();
        trade.setPayTypeList("cash");
        db.getOrderTradeTable().addData(trade);
        table.getOrderInfoData().setTradeId(trade.getId());

        // the return cell's + moves each unit from the count to the apply-cancel count
        line.minusCount(2);
        line.setApplyCancelCount(2);
        ArrayList<OrderDetailData> cancel = new ArrayList<>();
        cancel.add(line);
        // The reason text is stored on the line.
        worker.mainCancelProduct(orders(table), cancel, "上错菜", true);

        OrderDetailData saved = db.getOrderDetailTable().findDataById(line.getId());
        // 3 - 2 = 1 left. The 2 move to the cancel count, and the apply-cancel count is reset to
        // 0.
        assertEquals(1, saved.getCount());
        assertEquals(2, saved.getCancelCount());
        assertEquals(0, saved.getApplyCancelCount());
        assertEquals("上错菜", saved.getCancelReasonText());
        // The order amount drops to the 1 remaining soup, 12.00.
        assertAmount("12.00", db.getOrderInfoTable().findDataById(table.getOrderId()).getProductAmount());
        ArrayList<OrderRefundData> refunds = db.getOrderRefundTable().findDataByTradeId(trade.getId());
        assertEquals(1, refunds.size());
        // The refund covers the 2 returned soups, 2 x 12.00 = 24.00, and uses the trade's pay
        // type.
        assertAmount("24.00", refunds.get(0).getRefundFee());
        assertEquals("cash", refunds.get(0).getPayType());
    }

    /**
     * Stores the table and registers it in the shared map, where the worker finds tables by id.
     */
    private SubbranchTableData newTable(String name) {
        SubbranchTableData table = new SubbranchTableData();
        table.setTableName(name);
        table.setNum(4);
        db.getSubbranchTableTable().addData(table);
        sm.getSubbranchTableDataMap().put(table.getId(), table);
        return table;
    }

    @Test
    void givingOnePortionOfASetSplitsItsDishesToo() {
        SubbranchTableData table = newTable("G1");
        worker.founding(table, 2, ApplicationConfig.TABLE_STATUS_EMPTY, false, "", 0, staff.getId());
        // two portions of a set, with one drink in each portion
        OrderDetailData set = worker.createOrderDetailDataByProduct(newProduct("套餐", "30.00", "1", "0"), "eatIn", 2);
        OrderDetailData drink = worker.createOrderDetailDataByProduct(newProduct("可乐", "0.00", "1", "0"), "eatIn", 2);
        drink.setPackageDetailCount(2);
        set.getOrderDetailDatas().add(drink);
        worker.orderSubmit(true, orders(table), list(set), false, false, false, "");

        set.setGiveCount(1);
        // Giving one of the two set portions must also move one drink into the gift line.
        worker.giveOrder(orders(table), set, staff);
        OrderDetailData gift = table.getOrderInfoData().getOrderDetailDatas().get(1);
        // The gift set holds 1 drink, and the original drink line drops to 1 in memory and in the
        // database.
        assertEquals(1, gift.getOrderDetailDatas().get(0).getCount());
        assertEquals(1, drink.getCount());
        assertEquals(1, db.getOrderDetailTable().findDataById(drink.getId()).getCount());
    }

    /**
     * Uses initData with an explicit id from productId, then registers the product in the shared
     * map for the worker's lookups.
     */
    private ProductData newProduct(String name, String price, String discount, String coupon) {
        ProductData product = new ProductData();
        product.setId(++productId);
        product.setName(name);
        product.setStatus(1);
        product.setType(ApplicationConfig.PRODUCT_TYPE_NORMAL_PRICE);
        product.setBasePrice(new BigDecimal(price));
        product.setBaseDiscount(new BigDecimal(discount));
        product.setBaseCoupon(new BigDecimal(coupon));
        db.getProductTable().initData(product);
        sm.getProductMap().put(product.getId(), product);
        return product;
    }

    /**
     * Stores one member discount strategy: discount rate for a member level from a least spend.
     */
    private void addMarketDiscount(long levelId, String discount, String leastCost) {
        MarketDiscountData data = new MarketDiscountData();
        data.setMemberLevelId(levelId);
        data.setDiscount(new BigDecimal(discount));
        data.setLimitLeastCost(new BigDecimal(leastCost));
        db.getMarketDiscountTable().addData(data);
    }

    /**
     * Wraps the table's current order in the list form the worker methods take.
     */
    private static ArrayList<OrderInfoData> orders(SubbranchTableData table) {
        return list(table.getOrderInfoData());
    }

    private static ArrayList<OrderInfoData> list(OrderInfoData order) {
        ArrayList<OrderInfoData> orders = new ArrayList<>();
        orders.add(order);
        return orders;
    }

    private static CopyOnWriteArrayList<OrderDetailData> list(OrderDetailData line) {
        CopyOnWriteArrayList<OrderDetailData> lines = new CopyOnWriteArrayList<>();
        lines.add(line);
        return lines;
    }

    /**
     * Compares with compareTo, so scale is ignored: 7.0 and 7.00 are equal. The message shows both
     * values on failure.
     */
    private static void assertAmount(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual), () -> expected + " != " + actual);
    }
}
