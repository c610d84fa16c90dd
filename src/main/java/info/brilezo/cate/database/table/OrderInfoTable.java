/*
 * Builds parameterised SQL filters over the order table for the register and handset screens.
 * Every query composes a Where of "and"-joined conditions with positional arguments, usually
 * starting from notDelete, then hands it to list, first or count, which call the database manager
 * and map rows to OrderInfoData. Duty start times are read from the work record and duty time
 * tables on each call, so no shift state is cached here. statistic turns a fetched order list into
 * a count and money totals by consulting the detail and trade tables, and handset paging slices
 * pages of ten from a larger fetch.
 */
package info.brilezo.cate.database.table;

import com.alibaba.fastjson.JSON;
import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionQueryOrder;
import info.brilezo.cate.model.data.OrderQueryCondition;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.data.js.Extra;
import info.brilezo.cate.model.table.OrderInfoData;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.StaffAccountData;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Data access for order_info. Time bounds are passed as "yyyy-MM-dd HH:mm:ss" text; a day is
 * "<date> 00:00:00" to "<date> 23:59:59". "On duty" means created since the last shift of this
 * cash register (the newest work record without a duty time), "multi-shift duty" since the start
 * of the current duty time. A status argument of "%" (or an empty string) matches every value.
 */
public class OrderInfoTable extends CateBaseTable<OrderInfoData> {

    public static final String TABLE_NAME = "order_info";

    /** 手机端分页查询每页条数 */
    private static final int PAGE_SIZE = 10;

    public OrderInfoTable(BrilezoDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderInfoData.reflection, 2001, 2212);

        setTableObservable(new BrilezoDataObservable<OrderInfoData>());
    }

    // ------------------------------------------------------------------ helpers

    /** 条件与参数，按顺序以 and 连接 */
    private static class Where {
        /**
         * keys and values line up only by order, not one to one: a key may carry several "?"
         * placeholders or none, so values holds all arguments flattened in the order their
         * placeholders appear across the joined SQL.
         */
        private final ArrayList<String> keys = new ArrayList<>();
        private final ArrayList<String> values = new ArrayList<>();

        /**
         * Returns this so conditions chain; calling it with no args adds a literal condition with
         * nothing to bind.
         */
        Where add(String key, String... args) {
            keys.add(key);
            for (String arg : args) {
                values.add(arg);
            }
            return this;
        }

        /** value 为 "%"、空或 null 时不加条件 */
        Where addIfSet(String key, String value) {
            // Example: addIfSet("deliverStatus = ?", "%") and addIfSet("deliverStatus = ?", "")
            // add nothing, while "2" adds the condition with argument "2".
            return isAll(value) ? this : add(key, value);
        }

        String sql() {
            // An empty Where would give an empty string; every query here adds at least one
            // condition first.
            return String.join(" and ", keys);
        }

        String[] args() {
            return values.toArray(new String[0]);
        }
    }

    private static boolean isAll(String value) {
        // Also used directly by the fast self-take search to decide which optional filters to
        // skip.
        return value == null || value.isEmpty() || "%".equals(value);
    }

    private Where notDelete() {
        // The delete flag is bound as text. The fast-food lookup below starts from a bare Where
        // instead, because it wants the opposite flag.
        return new Where().add("isDelete = ?", String.valueOf(CateTableData.FALSE));
    }

    private ArrayList<OrderInfoData> list(Where where, String orderBy, boolean desc, int limit) {
        // A null column list selects every column, and the two nulls after the arguments are left
        // unset by every query here. Unbounded queries pass limit 0, and limit(condition) also
        // yields 0 for a negative count.
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, where.sql(), where.args(), null, null,
                orderBy, desc, limit));
    }

    private OrderInfoData first(Where where, String orderBy, boolean desc) {
        // The same query capped at one row; callers here treat an empty result as null, as
        // getOrderIdByTradeId shows.
        return getDataFromResultSet(databaseManager.select(TABLE_NAME, null, where.sql(), where.args(), null, null,
                orderBy, desc, 1));
    }

    private int count(Where where) {
        // Uses the select overload without ordering or limit, with count(*) as the only column.
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", where.sql(), where.args(), null, null, null);
        int count = 0;
        // Returns 0 when the result set is null, has no row or reading fails. The SQLException is
        // printed and swallowed, and closeResult runs on every path because the catch does not
        // rethrow.
        try {
            if (resultSet != null && resultSet.next()) {
                count = resultSet.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }

    /** 本收银机当班开始时间（最后一条收银机工作记录的创建时间） */
    private String dutyStartTime() {
        // Read fresh on every call, so a new register work record moves the duty window at once;
        // with no record, CateTableData.DEFAULT_TIME is the lower bound.
        WorkRecordData workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
                .findServerPadLastData();
        return (workRecordData == null ? CateTableData.DEFAULT_TIME : workRecordData.getCreateTime()).toString();
    }

    /** 多班次当前班次的开始时间 */
    private String multiShiftStartTime() {
        // Same fallback as dutyStartTime, but the bound is the start time of the newest duty time
        // record.
        WorkDutyTimeData workDutyTimeData = CateAppManager.getInstance().getCateTableManager().getWorkDutyTimeTable()
                .findServerLastData();
        return (workDutyTimeData == null ? CateTableData.DEFAULT_TIME : workDutyTimeData.getStartTime()).toString();
    }

    /**
     * These bounds are compared as text against createTime or bookingTime; with <= the end second
     * 23:59:59 is included.
     */
    private static String dayStart(String date) {
        return String.format("%s 00:00:00", date);
    }

    private static String dayEnd(String date) {
        return String.format("%s 23:59:59", date);
    }

    /** "HH:mm" 补成 "HH:mm:ss" */
    private static String fullTime(String time) {
        // Example: "11:30" becomes "11:30:00", while "11:30:15" and any other length pass through
        // unchanged; time must not be null.
        return time.length() == 5 ? time + ":00" : time;
    }

    /**
     * 员工筛选：全部订单不筛选，PC订单为主收银机下单，手机和分机订单为其余来源，其他为该员工的订单
     */
    private static void addStaffFilter(Where where, StaffAccountData staff) {
        // Examples: all_staff_account adds nothing; pc_staff_account keeps orders whose orderFrom
        // is the main client; phone_and_extention_staff_accont keeps every other source; a real
        // account with id 12 adds userId = "12". A null staff also adds nothing, and the pseudo
        // account names must match exactly as spelled.
        if (staff == null || "all_staff_account".equals(staff.getAccount())) {
            return;
        }
        if ("pc_staff_account".equals(staff.getAccount())) {
            where.add("orderFrom = ?", String.valueOf(ApplicationConfig.ORDER_FROM_MAIN_CLIENT));
        } else if ("phone_and_extention_staff_accont".equals(staff.getAccount())) {
            where.add("orderFrom <> ?", String.valueOf(ApplicationConfig.ORDER_FROM_MAIN_CLIENT));
        } else {
            where.add("userId = ?", String.valueOf(staff.getId()));
        }
    }

    /** 先吃后付的状态筛选：0 为全部 */
    private static void addEPFilter(Where where, OrderQueryCondition condition) {
        // Status 0 or below adds no condition.
        if (condition.getOrderStatus() > 0) {
            where.add("orderStatus = ?", String.valueOf(condition.getOrderStatus()));
        }
    }

    /** 先付后吃的配送状态筛选："%" 为全部 */
    private static void addPEFilter(Where where, OrderQueryCondition condition) {
        where.addIfSet("deliverStatus = ?", condition.getDelieverStatus());
    }

    /** 堂食订单在条件时间段内（开始含，结束不含，以便按最后一条的时间继续加载；未给出的时间不限） */
    private Where eatInDuring(OrderQueryCondition condition) {
        // moduleKey is always required, so only eat-in orders come back; the two time bounds are
        // each optional.
        return notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN)
                .addIfSet("createTime >= ?", condition.getStartTime()).addIfSet("createTime < ?", condition.getEndTime());
    }

    /** 堂食订单在统计时间段内 */
    private Where eatInStatisticDuring(OrderQueryCondition condition) {
        // Uses getStatisticEndTime and an inclusive end, so statistics include an order created
        // exactly at the end second, while the list window excludes it.
        return notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN)
                .addIfSet("createTime >= ?", condition.getStartTime()).addIfSet("createTime <= ?", condition.getStatisticEndTime());
    }

    private Where tableDuring(OrderQueryCondition condition) {
        // tableId is added unconditionally, so these queries always target a single table.
        return eatInStatisticDuring(condition).add("tableId = ?", condition.getTableId());
    }

    private static int limit(OrderQueryCondition condition) {
        // A negative count is clamped to 0, which is the value the unbounded queries pass.
        return Math.max(condition.getCount(), 0);
    }

    /**
     * 订单数、原价合计（菜品优惠前金额）、实收合计与优惠合计（已完成流水的实收及订单金额减应收，同一流水只计一次）
     */
    private StatisticalData statistic(ArrayList<OrderInfoData> orderInfoDatas) {
        CateAppManager app = CateAppManager.getInstance();
        StatisticalData statisticalData = new StatisticalData();
        // Totals start at zero, so an empty list gives count 0 and three zero amounts.
        BigDecimal orderTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal tradeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal couponTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        HashSet<Long> tradeIds = new HashSet<>();
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            // orderTotal counts every order, from the detail rows getRealOrderDetailByOrderIdCOW
            // returns, which costs one detail query per order.
            orderTotal = orderTotal.add(OrderInfoData.getAllAmountWithoutPrivilege(
                    app.getCateTableManager().getOrderDetailTable().getRealOrderDetailByOrderIdCOW(orderInfoData.getId())));
            // HashSet.add returns false for a trade already seen, so orders sharing a trade add
            // its amounts once, and tradeId 0 is skipped. Example: orders 5 and 6 in trade 9 with
            // income 80, product real amount 100 and payable 90 give tradeTotal 80 and couponTotal
            // 10, not 160 and 20.
            if (orderInfoData.getTradeId() != 0 && tradeIds.add(orderInfoData.getTradeId())) {
                OrderTradeData tradeData = app.getCateTableManager().getOrderTradeTable().findDataById(orderInfoData.getTradeId());
                // A trade that is missing or not in the complete status adds no money, though its
                // orders still count in orderTotal and in the count.
                if (tradeData != null && tradeData.getTradeStatus() == ApplicationConfig.TRADE_STATUS_COMPLETE) {
                    tradeTotal = tradeTotal.add(tradeData.getIncomeAmount());
                    couponTotal = couponTotal.add(tradeData.getProductRealAmount().subtract(tradeData.getPayableAmount()));
                }
            }
        }
        // The count is the number of orders, not of trades.
        statisticalData.setCount(orderInfoDatas.size());
        statisticalData.setOrderTotal(orderTotal);
        statisticalData.setTradeTotal(tradeTotal);
        statisticalData.setCouponTotal(couponTotal);
        return statisticalData;
    }

    // ------------------------------------------------------------------ single orders

    public OrderInfoData findDataByTradeId(long tradeId) {
        // Ascending by id with limit 1, so the earliest order is returned when several share the
        // trade.
        return first(notDelete().add("tradeId = ?", String.valueOf(tradeId)), "id", false);
    }

    public ArrayList<OrderInfoData> findDataListByTradeId(long tradeId) {
        // Limit 0 returns every non-deleted order of the trade, oldest id first.
        return list(notDelete().add("tradeId = ?", String.valueOf(tradeId)), "id", false, 0);
    }

    /** 流水的第一张订单id，没有为0 */
    public long getOrderIdByTradeId(long tradeId) {
        OrderInfoData orderInfoData = findDataByTradeId(tradeId);
        return orderInfoData == null ? 0 : orderInfoData.getId();
    }

    public OrderInfoData findDataByOrderId(String moduleKey, long orderId) {
        // Both id and module must match, so an id that belongs to another module finds nothing.
        return first(notDelete().add("id = ?", String.valueOf(orderId)).add("moduleKey = ?", moduleKey), null, false);
    }

    /** 美团外卖订单：订单扩展信息中的美团订单号 */
    public OrderInfoData findDataByMTOrderId(long mtOrderId) {
        // Loads every non-deleted takeout order, newest first, and parses each order's extras JSON
        // in memory, so the cost grows with the table. The newest order carrying the number wins,
        // and null or empty extras are skipped.
        for (OrderInfoData orderInfoData : list(notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_TAKE_OUT),
                "id", true, 0)) {
            if (orderInfoData.getExtras() != null && !orderInfoData.getExtras().isEmpty()) {
                Extra extra = JSON.parseObject(orderInfoData.getExtras(), Extra.class);
                if (extra != null && extra.getOrderId() == mtOrderId) {
                    return orderInfoData;
                }
            }
        }
        return null;
    }

    /** 订单号包含 orderId 的该模块订单，新订单在前 */
    public ArrayList<OrderInfoData> findDataListLikeOrderId(String moduleKey, String orderId) {
        // LOCATE matches the argument anywhere in the id rendered as text: "23" finds 23, 123 and
        // 2301.
        return list(notDelete().add("moduleKey = ?", moduleKey).add("LOCATE(?, CAST(id AS CHAR(20))) > 0", orderId),
                "id", true, 0);
    }

    /** 餐台今天最新的一张订单 */
    public OrderInfoData findTableOrderDuringToday(long tableId) {
        // The day bounds come from the current system date, newest id first.
        String today = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        return first(notDelete().add("tableId = ?", String.valueOf(tableId)).add("createTime >= ?", dayStart(today))
                .add("createTime <= ?", dayEnd(today)), "id", true);
    }

    /** 餐台自 createTime 起是否有未完成的订单 */
    public boolean existWaitToDeal(SubbranchTableData tableData, String createTime) {
        // tableData must not be null because its id is read directly; true as soon as one matching
        // not-complete order exists.
        return count(notDelete().add("tableId = ?", String.valueOf(tableData.getId())).add("createTime >= ?", createTime)
                .add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE))) > 0;
    }

    public void updateList(ArrayList<OrderInfoData> orderInfoDatas) {
        // Updates run one call per order, in list order.
        for (OrderInfoData orderInfoData : orderInfoDatas) {
            update(orderInfoData);
        }
    }

    // ------------------------------------------------------------------ fast food

    /** 快餐的空白订单（预先建立、标为删除、未完成，不在餐台上） */
    public ArrayList<OrderInfoData> findDataByFastFood() {
        // Starts from a bare Where because these placeholder orders carry isDelete TRUE, which
        // notDelete would exclude; tableId and tradeId are matched against the text "0".
        return list(new Where().add("isDelete = ?", String.valueOf(CateTableData.TRUE))
                .add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN).add("tableId = ?", "0")
                .add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE))
                .add("tradeId = ?", "0"), "id", true, 0);
    }

    /** 正在重新结账（流水为反结账状态）的快餐订单（不在餐台上） */
    public ArrayList<OrderInfoData> findDataByFastFoodRecheckout() {
        // The subquery keeps only orders whose trade is in the against-checkout status, in
        // addition to the order's own isReCheckout flag.
        return list(notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN).add("tableId = ?", "0")
                .add("isReCheckout = ?", String.valueOf(CateTableData.TRUE))
                .add("tradeId IN (SELECT id FROM order_trade WHERE tradeStatus = ?)",
                        String.valueOf(ApplicationConfig.TRADE_STATUS_AGAINST_CHECKOUT)), "id", true, 0);
    }

    // ------------------------------------------------------------------ on duty

    /** 当班订单 */
    public ArrayList<OrderInfoData> findDataOnduty() {
        // Oldest first, with no limit.
        return list(notDelete().add("createTime >= ?", dutyStartTime()), "id", false, 0);
    }

    /** 当班 id 大于 lastId 的订单 */
    public ArrayList<OrderInfoData> findMoreDataOnDuty(String lastId, int count) {
        // For incremental loading: passing the largest id already shown returns up to count
        // further orders in ascending id order, all within the current duty window; lastId is
        // bound as text.
        return list(notDelete().add("createTime >= ?", dutyStartTime()).add("id > ?", lastId), "id", false, count);
    }

    /** 该工作记录 id 大于 lastId 的订单 */
    public ArrayList<OrderInfoData> findMoreDataOnDuty(long workRecordId, String lastId, int count) {
        // Filters by work record instead of a time window, so the orders of an earlier shift can
        // be paged the same way.
        return list(notDelete().add("workRecordId = ?", String.valueOf(workRecordId)).add("id > ?", lastId), "id",
                false, count);
    }

    /** 多班次当前班次 id 大于 lastId 的订单 */
    public ArrayList<OrderInfoData> findMoreDataOnMultiShifDuty(String lastId, int count) {
        // Same paging as the duty version, but the window starts at the current multi-shift duty
        // time.
        return list(notDelete().add("createTime >= ?", multiShiftStartTime()).add("id > ?", lastId), "id", false,
                count);
    }

    /** 自 startTime 起未作废的订单（厨房显示） */
    public ArrayList<OrderInfoData> findCurWorkDutyOrderInfo(Timestamp startTime) {
        // startTime.toString() supplies the bound text; only cancelled orders are dropped, and
        // every other status is kept.
        return list(notDelete().add("createTime >= ?", startTime.toString())
                .add("orderStatus <> ?", String.valueOf(ApplicationConfig.ORDER_STATUS_CANCEL)), "id", false, 0);
    }

    /** 当班该餐台的堂食订单 */
    public ArrayList<OrderInfoData> getDataOndutyByTable(long tableId) {
        // Eat-in orders of one table since the duty start, oldest first.
        return list(notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN)
                .add("tableId = ?", String.valueOf(tableId)).add("createTime >= ?", dutyStartTime()), "id", false, 0);
    }

    /** 该工作记录的堂食订单数 */
    public int getDataEatinCountOndutyByWorkRecordId(String workRecordId) {
        // workRecordId is bound as the text given, with no time bound.
        return count(notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN).add("workRecordId = ?", workRecordId));
    }

    public int findCountOfEatInOrderNotComplete() {
        return countNotComplete(ApplicationConfig.MODULE_EAT_IN);
    }

    public int findCountOfTakeoutOrderNotComplete() {
        return countNotComplete(ApplicationConfig.MODULE_TAKE_OUT);
    }

    public int findCountOfTakeSelfOrderNotComplete() {
        return countNotComplete(ApplicationConfig.MODULE_SELF_TAKE);
    }

    /**
     * Shared by the three module counters above; only orders still in the not-complete status are
     * counted, with no time bound.
     */
    private int countNotComplete(String moduleKey) {
        return count(notDelete().add("moduleKey = ?", moduleKey)
                .add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE)));
    }

    /**
     * 手机端当班订单：自 time 起，orderStatus 0 为全部，userId "%" 为全部，tableId 0 为全部；pn 为页码，-1 不分页
     */
    public ArrayList<OrderInfoData> findDutyData(String time, int orderStatus, String userId, int pn, long tableId) {
        // Paging fetches pn pages' worth of rows and keeps the last page; pn 0 or -1 passes limit
        // 0 and returns every match, newest id first.
        return list(dutyWhere(time, orderStatus, userId, tableId), "id", true, pn > 0 ? pn * PAGE_SIZE : 0, pn);
    }

    public int findDutyDataSize(String time, int orderStatus, String userId, int pn, long tableId) {
        // Counts every matching row and ignores pn, so the handset gets the full total to work out
        // the page count.
        return count(dutyWhere(time, orderStatus, userId, tableId));
    }

    private Where dutyWhere(String time, int orderStatus, String userId, long tableId) {
        // time is always added, unlike userId, where "%" or empty drops the user condition.
        Where where = notDelete().add("createTime >= ?", time).addIfSet("userId = ?", userId);
        if (orderStatus > 0) {
            where.add("orderStatus = ?", String.valueOf(orderStatus));
        }
        if (tableId > 0) {
            where.add("tableId = ?", String.valueOf(tableId));
        }
        return where;
    }

    /** 手机端当班微信订单，参数同 findDutyData */
    public ArrayList<OrderInfoData> findWxDataByCondition(String time, int orderStatus, int pn, long tableId) {
        return list(wxWhere(time, orderStatus, tableId), "id", true, pn > 0 ? pn * PAGE_SIZE : 0, pn);
    }

    public int findWxDataByConditionCount(String time, int orderStatus, int pn, long tableId) {
        return count(wxWhere(time, orderStatus, tableId));
    }

    private Where wxWhere(String time, int orderStatus, long tableId) {
        // Passes "%" as userId so no user filter applies, then keeps only orders whose orderFrom
        // is ORDER_FROM_WX.
        return dutyWhere(time, orderStatus, "%", tableId).add("orderFrom = ?", String.valueOf(ApplicationConfig.ORDER_FROM_WX));
    }

    /** 按页取：取前 pn 页后只留第 pn 页 */
    private ArrayList<OrderInfoData> list(Where where, String orderBy, boolean desc, int limit, int pn) {
        // The callers pass a limit of pn times ten, so the query returns pages one to pn and this
        // keeps the last slice. Example: pn 3 fetches up to 30 newest rows and keeps indexes 20 to
        // 29; with 24 rows it keeps 20 to 23, and with 15 rows from becomes 15 and the page is
        // empty.
        ArrayList<OrderInfoData> dataList = list(where, orderBy, desc, limit);
        if (pn > 0) {
            int from = Math.min((pn - 1) * PAGE_SIZE, dataList.size());
            // Copies into a new list, so callers get no view onto the larger fetched list.
            return new ArrayList<>(dataList.subList(from, dataList.size()));
        }
        // pn 0 or -1 returns the whole list, since the callers then pass limit 0.
        return dataList;
    }

    // ------------------------------------------------------------------ eat in (pay first, single shift)

    /** 时间段内的堂食订单（员工、配送状态筛选），新订单在前 */
    public ArrayList<OrderInfoData> findDataListOnDutyByCondition(OrderQueryCondition condition) {
        Where where = eatInDuring(condition);
        // The staff and delivery filters are appended after the eat-in window;
        // condition.getCount() caps the rows, newest createTime first.
        addStaffFilter(where, condition.getStaffAccountData());
        addPEFilter(where, condition);
        return list(where, "createTime", true, limit(condition));
    }

    /** 当班（该工作记录）时间段内的堂食订单，新订单在前 */
    public ArrayList<OrderInfoData> findDataListOnDutyByWorkRecordId(OrderQueryCondition condition) {
        // Same as findDataListOnDutyByCondition, with the work record as an extra condition.
        Where where = eatInDuring(condition).add("workRecordId = ?", condition.getWorkRecordId());
        addStaffFilter(where, condition.getStaffAccountData());
        addPEFilter(where, condition);
        return list(where, "createTime", true, limit(condition));
    }

    public StatisticalData statisticAllOrderByDuration(OrderQueryCondition condition) {
        // No row limit, oldest id first, so the totals cover every matching order whatever
        // condition.getCount() says.
        Where where = eatInStatisticDuring(condition);
        addStaffFilter(where, condition.getStaffAccountData());
        addPEFilter(where, condition);
        return statistic(list(where, "id", false, 0));
    }

    public StatisticalData statisticAllOrderByWorkRecordId(OrderQueryCondition condition) {
        // Work-record counterpart of the duration statistic, with the same staff and delivery
        // filters.
        Where where = eatInStatisticDuring(condition).add("workRecordId = ?", condition.getWorkRecordId());
        addStaffFilter(where, condition.getStaffAccountData());
        addPEFilter(where, condition);
        return statistic(list(where, "id", false, 0));
    }

    // ------------------------------------------------------------------ eat in, multi shift (EP eat first, PE pay first)

    public ArrayList<OrderInfoData> findMultiShifOrderByConditionEP(OrderQueryCondition condition) {
        // The EP list filters on orderStatus and the PE list on deliverStatus; neither applies the
        // staff filter.
        Where where = eatInDuring(condition);
        addEPFilter(where, condition);
        return list(where, "createTime", true, limit(condition));
    }

    public ArrayList<OrderInfoData> findMultiShifOrderByConditionPE(OrderQueryCondition condition) {
        Where where = eatInDuring(condition);
        addPEFilter(where, condition);
        return list(where, "createTime", true, limit(condition));
    }

    public StatisticalData statisticAllOrderByDurationEP(OrderQueryCondition condition) {
        // Statistic counterparts of the two lists above: statistic end time, inclusive end and no
        // limit.
        Where where = eatInStatisticDuring(condition);
        addEPFilter(where, condition);
        return statistic(list(where, "id", false, 0));
    }

    public StatisticalData statisticAllOrderByDurationPE(OrderQueryCondition condition) {
        Where where = eatInStatisticDuring(condition);
        addPEFilter(where, condition);
        return statistic(list(where, "id", false, 0));
    }

    /** 餐台最近的四张订单 */
    public ArrayList<OrderInfoData> findTableOrderByCondition(OrderQueryCondition condition) {
        // The newest four orders by createTime within the statistic window for
        // condition.getTableId().
        return list(tableDuring(condition), "createTime", true, 4);
    }

    /** 餐台时间段内的所有订单 */
    public ArrayList<OrderInfoData> findAllTableOrderByCondition(OrderQueryCondition condition) {
        return list(tableDuring(condition), "createTime", true, 0);
    }

    public int findWaitDealCountByConditionEP(OrderQueryCondition condition) {
        // Counts the table's not-complete orders, whatever their deliverStatus.
        return count(tableDuring(condition).add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE)));
    }

    /** 先付后吃的待处理：未完成且未被拒绝或取消 */
    public int findWaitDealCountByConditionPE(OrderQueryCondition condition) {
        // Two separate <> conditions, each with its own argument, exclude both the refused and the
        // cancelled delivery statuses.
        return count(tableDuring(condition).add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE))
                .add("deliverStatus <> ?", String.valueOf(ApplicationConfig.DELIVER_STATUS_REFUSE_ORDERED))
                .add("deliverStatus <> ?", String.valueOf(ApplicationConfig.DELIVER_STATUS_CANCEL)));
    }

    public int findAllCountByConditionEP(OrderQueryCondition condition) {
        // Table totals with the same status filters as the EP and PE lists.
        Where where = tableDuring(condition);
        addEPFilter(where, condition);
        return count(where);
    }

    public int findAllCountByConditionPE(OrderQueryCondition condition) {
        Where where = tableDuring(condition);
        addPEFilter(where, condition);
        return count(where);
    }

    /** 开台（订单）统计：时间段内的堂食订单 */
    public ArrayList<OrderInfoData> getOrderInfoByTime(String startTime, String endTime) {
        // Both bounds are inclusive, unlike eatInDuring.
        return list(notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_EAT_IN).add("createTime >= ?", startTime)
                .add("createTime <= ?", endTime), "id", false, 0);
    }

    // ------------------------------------------------------------------ cleared tables

    /** 已消台的订单，最近消台的在前 */
    public ArrayList<OrderInfoData> findAllClearDataList() {
        // clearStatus is compared with the text "0", and updateTime orders the list.
        return list(notDelete().add("clearStatus <> ?", "0"), "updateTime", true, 0);
    }

    public ArrayList<OrderInfoData> findClearDataListByTableId(long tableId) {
        // Same as findAllClearDataList, narrowed to one table.
        return list(notDelete().add("clearStatus <> ?", "0").add("tableId = ?", String.valueOf(tableId)), "updateTime",
                true, 0);
    }

    // ------------------------------------------------------------------ by date, handset queries

    /** 该模块当天创建的订单 */
    public ArrayList<OrderInfoData> findDataByDate(String date, String moduleKey) {
        // date is the "yyyy-MM-dd" part; newest id first.
        return list(notDelete().add("moduleKey = ?", moduleKey).add("createTime >= ?", dayStart(date))
                .add("createTime <= ?", dayEnd(date)), "id", true, 0);
    }

    /** 手机端按时间段（及模块）查询订单 */
    public ArrayList<OrderInfoData> advancedQueryOrderList(ActionQueryOrder actionQueryOrder) {
        // Every condition is optional: with module, start and end all "%" or empty, this returns
        // every non-deleted order, newest createTime first.
        Where where = notDelete().addIfSet("moduleKey = ?", actionQueryOrder.getModuleKey())
                .addIfSet("createTime >= ?", actionQueryOrder.getStartTime())
                .addIfSet("createTime <= ?", actionQueryOrder.getEndTime());
        return list(where, "createTime", true, 0);
    }

    // ------------------------------------------------------------------ takeout

    /**
     * 当班外卖订单：deliveryStatus "%" 为全部；afterSaleStatus 0 为全部，否则按流水的售后状态
     */
    public ArrayList<OrderInfoData> findTakeOutDataOnDuty(String deliveryStatus, int afterSaleStatus) {
        // deliveryStatus is a string here and is skipped when "%" or empty, while the work record
        // and date variants below take an int status.
        Where where = notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_TAKE_OUT)
                .add("createTime >= ?", dutyStartTime()).addIfSet("deliverStatus = ?", deliveryStatus);
        addAfterSaleFilter(where, afterSaleStatus);
        return list(where, "createTime", true, 0);
    }

    /** 外卖状态筛选：配送状态与售后状态均以下标给出，0 或 -1 为全部 */
    private static void addTakeoutFilter(Where where, int deliverStatus, int afterSaleStatus) {
        // Example: deliverStatus 3 adds deliverStatus = "3"; 0 or -1 adds nothing.
        if (deliverStatus > 0) {
            where.add("deliverStatus = ?", String.valueOf(deliverStatus));
        }
        addAfterSaleFilter(where, afterSaleStatus);
    }

    private static void addAfterSaleFilter(Where where, int afterSaleStatus) {
        // The subquery matches orders through their trade's afterSaleStatus, so orders with
        // tradeId 0, or whose trade has another status, drop out.
        if (afterSaleStatus > 0) {
            where.add("tradeId IN (SELECT id FROM order_trade WHERE afterSaleStatus = ?)", String.valueOf(afterSaleStatus));
        }
    }

    /** 该工作记录的外卖订单 */
    public ArrayList<OrderInfoData> findTakeoutDataByWorkRecordId(String workRecordId, int deliverStatus, int afterSaleStatus) {
        // Filters by the work record instead of a time window; the status filters follow the int
        // rules of addTakeoutFilter.
        Where where = notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_TAKE_OUT).add("workRecordId = ?", workRecordId);
        addTakeoutFilter(where, deliverStatus, afterSaleStatus);
        return list(where, "createTime", true, 0);
    }

    /** 今天送达的外卖订单（按送达时间） */
    public ArrayList<OrderInfoData> findTakeoutDataByBookingTime(int deliverStatus, int afterSaleStatus) {
        // The window is today's date on bookingTime, earliest booking first.
        String today = BrilezoUtilsDateTime.getCurrentDate("yyyy-MM-dd");
        Where where = notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_TAKE_OUT)
                .add("bookingTime >= ?", dayStart(today)).add("bookingTime <= ?", dayEnd(today));
        addTakeoutFilter(where, deliverStatus, afterSaleStatus);
        return list(where, "bookingTime", false, 0);
    }

    /** 下单日期在 startTime 与 endTime（毫秒时间，取日期）之间的外卖订单 */
    public ArrayList<OrderInfoData> findTakeoutDataByCondition(long startTime, long endTime, int deliverStatus, int afterSaleStatus) {
        // Both millisecond times are cut to their date, so the range always spans whole days: a
        // startTime at 15:00 still includes that day's orders from 00:00:00, and the end day runs
        // to 23:59:59.
        Where where = notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_TAKE_OUT)
                .add("createTime >= ?", dayStart(BrilezoUtilsDateTime.date2String(startTime, "yyyy-MM-dd")))
                .add("createTime <= ?", dayEnd(BrilezoUtilsDateTime.date2String(endTime, "yyyy-MM-dd")));
        addTakeoutFilter(where, deliverStatus, afterSaleStatus);
        return list(where, "createTime", true, 0);
    }

    // ------------------------------------------------------------------ take self

    private Where selfTake(String deliverStatus, String payStatus) {
        // Passing "%" for both statuses leaves only the module and delete conditions.
        return notDelete().add("moduleKey = ?", ApplicationConfig.MODULE_SELF_TAKE)
                .addIfSet("deliverStatus = ?", deliverStatus).addIfSet("payStatus = ?", payStatus);
    }

    /** 取餐日期为 date 的自取订单 */
    public ArrayList<OrderInfoData> findTakeSelfDataList(String date, String deliverStatus, String payStatus) {
        return list(selfTake(deliverStatus, payStatus).add("bookingTime >= ?", dayStart(date))
                .add("bookingTime <= ?", dayEnd(date)), "bookingTime", false, 0);
    }

    /** 下单日期为 date 的自取订单 */
    public ArrayList<OrderInfoData> findTakeSelfDataListByOrder(String date, String deliverStatus, String payStatus) {
        return list(selfTake(deliverStatus, payStatus).add("createTime >= ?", dayStart(date))
                .add("createTime <= ?", dayEnd(date)), "createTime", false, 0);
    }

    /** 取餐日期不晚于 date 的未完成自取订单 */
    public ArrayList<OrderInfoData> findTakeSelfDataByUnDeal(String date, String deliverStatus, String payStatus) {
        // There is no lower bound, so not-complete orders booked on earlier days are returned
        // along with those booked on date.
        return list(selfTake(deliverStatus, payStatus).add("bookingTime <= ?", dayEnd(date))
                .add("orderStatus = ?", String.valueOf(ApplicationConfig.ORDER_STATUS_NOT_COMPLETE)), "bookingTime", false, 0);
    }

    /**
     * 当班的自取订单：endTime 为空时自 startTime（完整时间）起，否则为当班日期 startTime 至 endTime（时:分）
     */
    public ArrayList<OrderInfoData> findTakeSelfDataByOnduty(String dutyTime, String startTime, String endTime) {
        Where where = selfTake("%", "%");
        // With no endTime, startTime must already be a full time text. Otherwise the first ten
        // characters of dutyTime give the date: dutyTime "D 08:00:00" with start "11:00" and end
        // "14:00" gives the bounds "D 11:00:00" and "D 14:00:00".
        if (endTime == null || endTime.isEmpty()) {
            where.add("createTime >= ?", startTime);
        } else {
            String date = dutyTime.substring(0, 10);
            where.add("createTime >= ?", date + " " + fullTime(startTime)).add("createTime <= ?", date + " " + fullTime(endTime));
        }
        return list(where, "createTime", false, 0);
    }

    /** date 当天（可限时:分时段）创建的自取订单 */
    public ArrayList<OrderInfoData> findTakeSelfDataByMore(String date, String startTime, String endTime) {
        Where where = selfTake("%", "%");
        // The narrower window needs both times; if either is missing, the whole day of date is
        // used.
        if (startTime == null || startTime.isEmpty() || endTime == null || endTime.isEmpty()) {
            where.add("createTime >= ?", dayStart(date)).add("createTime <= ?", dayEnd(date));
        } else {
            where.add("createTime >= ?", date + " " + fullTime(startTime)).add("createTime <= ?", date + " " + fullTime(endTime));
        }
        return list(where, "createTime", false, 0);
    }

    /**
     * 自取订单快速查找：userId "%" 为全部，其余条件为空时不筛选；取餐时间可限时:分时段
     */
    public ArrayList<OrderInfoData> findTakeSelfDataListByFast(String userId, String orderId, String createDate, String phone,
            String bookingDate, String takeStartTime, String takeEndTime) {
        Where where = selfTake("%", "%").addIfSet("userId = ?", userId);
        // orderId "0" is treated like "%" and adds nothing; any other value is a substring match
        // on the id text.
        if (!isAll(orderId) && !"0".equals(orderId)) {
            where.add("LOCATE(?, CAST(id AS CHAR(20))) > 0", orderId);
        }
        // Only the first ten characters are used, so createDate may be a full date-time text.
        if (!isAll(createDate)) {
            where.add("createTime >= ?", dayStart(createDate.substring(0, 10))).add("createTime <= ?", dayEnd(createDate.substring(0, 10)));
        }
        // Substring match on telephone: "1234" finds any number containing those digits.
        if (!isAll(phone)) {
            where.add("LOCATE(?, telephone) > 0", phone);
        }
        if (!isAll(bookingDate)) {
            String date = bookingDate.substring(0, 10);
            // The times narrow the booking window only when both are set; if one is missing, the
            // whole booking day is searched.
            boolean hasTime = !isAll(takeStartTime) && !isAll(takeEndTime);
            where.add("bookingTime >= ?", hasTime ? date + " " + fullTime(takeStartTime) : dayStart(date))
                    .add("bookingTime <= ?", hasTime ? date + " " + fullTime(takeEndTime) : dayEnd(date));
        }
        return list(where, "bookingTime", false, 0);
    }

    /** 当班创建的自取订单 */
    public ArrayList<OrderInfoData> getTakeSelfDataByOnduty() {
        // The window starts at dutyStartTime, oldest createTime first.
        return list(selfTake("%", "%").add("createTime >= ?", dutyStartTime()), "createTime", false, 0);
    }

    /** date 当天创建的自取订单 */
    public ArrayList<OrderInfoData> getTakeSelfDataByCreateTime(String date) {
        // Same as findTakeSelfDataListByOrder with both statuses left open.
        return findTakeSelfDataListByOrder(date, "%", "%");
    }

    /** 取餐日期为 date 的自取订单 */
    public ArrayList<OrderInfoData> getTakeSelfDataByBookingTime(String date) {
        return findTakeSelfDataList(date, "%", "%");
    }

}
