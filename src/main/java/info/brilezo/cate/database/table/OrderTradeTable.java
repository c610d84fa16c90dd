/*
 * Reads order_trade rows for the cashier screens and sums them into totals. Every query goes
 * through list, which always filters out soft-deleted rows with notDelete and orders by
 * createTime. The duty queries first look up the latest work record or duty-time row and use it as
 * the lower time bound. Optional filters are built as two lists kept in step, one of placeholders
 * and one of values, and joined with "and". The statistic method folds a result list into counts
 * and amounts, and the re-checkout chain is walked one lookup per step.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.ApplicationConfig;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.data.ActionQueryOrderTrade;
import info.brilezo.cate.model.data.StatisticalData;
import info.brilezo.cate.model.data.TradeQueryCondition;
import info.brilezo.cate.model.table.OrderTradeData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Data access for order_trade. A re-checkout or refund voids a trade (status 4) and the new trade
 * keeps the voided one in oldTradeId, so findOriginalId walks that chain back and findLastId
 * forward. Totals count completed trades only, so a voided trade is never counted next to its
 * replacement.
 */
public class OrderTradeTable extends CateBaseTable<OrderTradeData> {

    public static final String TABLE_NAME = "order_trade";

    /** 营业记录每次加载的条数 */
    private static final int PAGE_SIZE = 20;

    public OrderTradeTable(BrilezoDatabaseManager databaseHelper) {
        super(databaseHelper, TABLE_NAME, OrderTradeData.reflection, 2005, 2211);

        setTableObservable(new BrilezoDataObservable<OrderTradeData>());
    }

    /**
     * Every query in this class passes through here with no column list, grouping or having. Rows
     * are ordered by createTime, descending when desc is true. Only the paged business list passes
     * a non-zero limit; all other callers pass 0.
     */
    private ArrayList<OrderTradeData> list(String where, String[] args, boolean desc, int limit) {
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null, where, args, null, null, "createTime",
                desc, limit));
    }

    /**
     * isDelete is compared as text, so the FALSE flag is turned into its string form to sit in the
     * String[] argument array.
     */
    private static String notDelete() {
        return String.valueOf(CateTableData.FALSE);
    }

    // ------------------------------------------------------------------ duty and dates

    /** 本收银机当班的流水 */
    public ArrayList<OrderTradeData> findDataOnduty() {
        WorkRecordData workRecordData = CateAppManager.getInstance().getCateTableManager().getWorkRecordTable()
                .findServerPadLastData();
        // With no work record yet, DEFAULT_TIME becomes the lower bound, so the query still runs
        // instead of failing on a null createTime.
        return findDatasByTime(workRecordData == null ? CateTableData.DEFAULT_TIME : workRecordData.getCreateTime());
    }

    /** 多班次当前班次的流水 */
    public ArrayList<OrderTradeData> findDataOnMultiShifduty() {
        WorkDutyTimeData workDutyTimeData = CateAppManager.getInstance().getCateTableManager().getWorkDutyTimeTable()
                .findServerLastData();
        return findDatasByTime(workDutyTimeData == null ? CateTableData.DEFAULT_TIME : workDutyTimeData.getStartTime());
    }

    /** startTime 之后创建的流水 */
    public ArrayList<OrderTradeData> findDatasByTime(Timestamp startTime) {
        // This is the only date query in ascending order, oldest first. Timestamp.toString gives
        // yyyy-mm-dd hh:mm:ss.fffffffff text, which is what gets compared against createTime.
        return list("isDelete = ? and createTime >= ?", new String[] { notDelete(), startTime.toString() }, false, 0);
    }

    /** date（yyyy-MM-dd）当天的流水 */
    public ArrayList<OrderTradeData> getDataDuringDate(String date) {
        // Both bounds are inclusive and passed as strings. A row at 23:59:59.5 compares later than
        // the upper bound and is left out.
        return list("isDelete = ? and createTime >= ? and createTime <= ?",
                new String[] { notDelete(), date + " 00:00:00", date + " 23:59:59" }, true, 0);
    }

    /** date 当天外卖以外的流水 */
    public ArrayList<OrderTradeData> getDataButTakeoutDuringDate(String date) {
        // Under SQL rules a row whose moduleKey is null also fails "<> ?", so such rows are
        // excluded along with takeout.
        return list("isDelete = ? and createTime >= ? and createTime <= ? and moduleKey <> ?",
                new String[] { notDelete(), date + " 00:00:00", date + " 23:59:59", ApplicationConfig.MODULE_TAKE_OUT },
                true, 0);
    }

    /** 该工作记录中未取消的流水 */
    public ArrayList<OrderTradeData> findDutyDataByWorkRecordIdButCancel(long workRecordId) {
        return list("isDelete = ? and workRecordId = ? and tradeStatus <> ?", new String[] { notDelete(),
                String.valueOf(workRecordId), String.valueOf(ApplicationConfig.TRADE_STATUS_CANCEL) }, false, 0);
    }

    /** 手机端按时间段（及模块）查询流水 */
    public ArrayList<OrderTradeData> advancedQueryOrderList(ActionQueryOrderTrade actionQueryOrderTrade) {
        // keys and args grow together. Each condition added to keys adds its value to args at the
        // same index, so every placeholder lines up with its value after joining.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("isDelete = ?"));
        ArrayList<String> args = new ArrayList<>(Arrays.asList(notDelete()));
        // Null or empty fields add no condition. With all three empty, the query returns every
        // undeleted trade, newest first.
        if (!isEmpty(actionQueryOrderTrade.getModuleKey())) {
            keys.add("moduleKey = ?");
            args.add(actionQueryOrderTrade.getModuleKey());
        }
        if (!isEmpty(actionQueryOrderTrade.getStartTime())) {
            keys.add("createTime >= ?");
            args.add(actionQueryOrderTrade.getStartTime());
        }
        if (!isEmpty(actionQueryOrderTrade.getEndTime())) {
            keys.add("createTime <= ?");
            args.add(actionQueryOrderTrade.getEndTime());
        }
        return list(String.join(" and ", keys), args.toArray(new String[0]), true, 0);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    // ------------------------------------------------------------------ business records

    /**
     * 营业记录：有工作记录id时为该班次的流水，否则自开始时间起；创建时间早于结束时间（按最后一条继续加载），每次 20 条
     */
    public ArrayList<OrderTradeData> findBusinessOrderTradeDatas(TradeQueryCondition condition) {
        // The strict < on endTime lets the next page start from the createTime of the last row
        // shown without returning that row again.
        return businessList(condition, condition.getEndTime(), "<", PAGE_SIZE);
    }

    /** 营业记录合计，至统计结束时间 */
    public StatisticalData statisticBusinessTradeTotal(TradeQueryCondition condition) {
        // The totals use <= and no limit, so a trade at exactly the statistic end time is counted
        // and every matching row is summed, not just one page of 20.
        return statistic(businessList(condition, condition.getStatisticEndTime(), "<=", 0));
    }

    private ArrayList<OrderTradeData> businessList(TradeQueryCondition condition, String endTime, String endOperator, int limit) {
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("isDelete = ?"));
        ArrayList<String> args = new ArrayList<>(Arrays.asList(notDelete()));
        // A work record id wins over the start time. When both are set, startTime is ignored.
        if (!isEmpty(condition.getWorkRecordId())) {
            keys.add("workRecordId = ?");
            args.add(condition.getWorkRecordId());
        } else if (!isEmpty(condition.getStartTime())) {
            keys.add("createTime >= ?");
            args.add(condition.getStartTime());
        }
        if (!isEmpty(endTime)) {
            // endOperator is put into the SQL text instead of being bound. Only the literals "<"
            // and "<=" from the two methods above reach it.
            keys.add("createTime " + endOperator + " ?");
            args.add(endTime);
        }
        return list(String.join(" and ", keys), args.toArray(new String[0]), true, limit);
    }

    /** 餐台名相同（或合并餐台名中含该餐台）的流水 */
    public ArrayList<OrderTradeData> findDatasByTableName(String tableName) {
        ArrayList<OrderTradeData> dataList = new ArrayList<>();
        // LOCATE narrows the rows in the database to those whose tableName contains the text
        // anywhere. The comma split below then keeps exact members only: for A1, the name A1,B2 is
        // kept but A12 is dropped.
        for (OrderTradeData data : list("isDelete = ? and LOCATE(?, tableName) > 0", new String[] { notDelete(), tableName },
                true, 0)) {
            if (Arrays.asList(data.getTableName().split(",")).contains(tableName)) {
                dataList.add(data);
            }
        }
        return dataList;
    }

    public StatisticalData statisticBusinessTradeTotalByTable(String tableName) {
        return statistic(findDatasByTableName(tableName));
    }

    /** 流水号包含 id 的流水 */
    public ArrayList<OrderTradeData> findDataListLikeId(String id) {
        // id is numeric, so it is cast to text for LOCATE. For example, the text 12 matches trades
        // 12, 112 and 1203.
        return list("isDelete = ? and LOCATE(?, CAST(id AS CHAR(20))) > 0", new String[] { notDelete(), id }, true, 0);
    }

    /**
     * 已完成流水的合计：笔数、订单金额（优惠前）、实收金额、优惠金额（订单金额 - 应收）
     */
    private StatisticalData statistic(ArrayList<OrderTradeData> dataList) {
        StatisticalData statisticalData = new StatisticalData();
        int count = 0;
        BigDecimal orderTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal tradeTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        BigDecimal couponTotal = BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;
        for (OrderTradeData data : dataList) {
            // Only completed trades are counted; every other status in the list is skipped. An
            // empty list, or one with no completed trade, gives a count of 0 and three zero
            // amounts.
            if (data.getTradeStatus() == ApplicationConfig.TRADE_STATUS_COMPLETE) {
                count++;
                orderTotal = orderTotal.add(data.getProductRealAmount());
                tradeTotal = tradeTotal.add(data.getIncomeAmount());
                // Per trade, the discount is productRealAmount minus payableAmount. For example,
                // 100 - 85 adds 15 to couponTotal.
                couponTotal = couponTotal.add(data.getProductRealAmount().subtract(data.getPayableAmount()));
            }
        }
        statisticalData.setCount(count);
        statisticalData.setOrderTotal(orderTotal);
        statisticalData.setTradeTotal(tradeTotal);
        statisticalData.setCouponTotal(couponTotal);
        return statisticalData;
    }

    // ------------------------------------------------------------------ single trades and the re-checkout chain

    /** 流水实收金额，没有该流水为0 */
    public BigDecimal getIncomeAmountById(long id) {
        OrderTradeData data = findDataById(id);
        return data == null ? BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO : data.getIncomeAmount();
    }

    /** 该流水及由它重新结账产生的流水 */
    public ArrayList<OrderTradeData> findDataByRecheckout(long tradeId) {
        // This goes one step only: it returns the given trade plus the trades whose oldTradeId is
        // that trade. Trades further along the chain are not included.
        return list("isDelete = ? and (id = ? or oldTradeId = ?)",
                new String[] { notDelete(), String.valueOf(tradeId), String.valueOf(tradeId) }, false, 0);
    }

    /** 沿重新结账链向前找到最早的流水id */
    public long findOriginalId(long tradeId) {
        long id = tradeId;
        OrderTradeData data = findDataByIdIncludeDelete(id);
        // The walk stops at a missing row, at a trade with oldTradeId 0, or at one pointing to
        // itself. For example, 30 with old 20, 20 with old 10, and 10 with old 0 returns 10.
        while (data != null && data.getOldTradeId() != 0 && data.getOldTradeId() != id) {
            id = data.getOldTradeId();
            data = findDataByIdIncludeDelete(id);
        }
        return id;
    }

    /** 沿重新结账链向后找到最新的流水id */
    public long findLastId(long tradeId) {
        long id = tradeId;
        // Each step asks findDataByKey for one trade whose oldTradeId is the current id. Starting
        // at 10, with 20 replacing 10 and 30 replacing 20, the loop moves 10, 20, 30 and returns
        // 30 once nothing replaces it. The getId check stops on a trade that names itself.
        OrderTradeData next = findDataByKey(new String[] { "oldTradeId" }, new String[] { String.valueOf(id) });
        while (next != null && next.getId() != id) {
            id = next.getId();
            next = findDataByKey(new String[] { "oldTradeId" }, new String[] { String.valueOf(id) });
        }
        return id;
    }

}
