/*
 * Looks up payment detail rows of order_trade_detail by trade, narrowing them by pay type and
 * module key, and groups them. Order lookups take rows of one pay type whose moduleKey is not
 * "member", while recharge lookups take rows whose moduleKey is "member". findCombineDataByTradeId
 * merges a trade's rows into one entry per pay type. findDatasByUserId first reads matching trade
 * ids from the order_trade table and then gathers each trade's detail rows.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderTradeDetailData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class OrderTradeDetailTable extends CateBaseTable<OrderTradeDetailData> {

    public static final String TABLE_NAME = "order_trade_detail";

    public OrderTradeDetailTable(BrilezoDatabaseManager databaseHelper) {
        super(databaseHelper , TABLE_NAME , OrderTradeDetailData.reflection , 2006 , 2214);
    }

    public ArrayList<OrderTradeDetailData> findDataByTradeId(long id) {
        return findDataListByKey(new String[]{"tradeId" , "isDelete"} , new String[]{String.valueOf(id) , String.valueOf(CateTableData.FALSE)});
    }

    /**
     * Groups a trade's live rows by payType. The first row of each type becomes the map entry, and
     * each later row of that type has its amount passed to plusAmount on it. Example: cash 10, wx
     * 3, cash 5 gives two entries, with the cash entry being the first cash row after 5 is added.
     * That row object is changed in memory, not in the database.
     */
    public HashMap<String , OrderTradeDetailData> findCombineDataByTradeId(long id) {
        HashMap<String , OrderTradeDetailData> dataList = new HashMap<>();
        for(OrderTradeDetailData orderTradeDetailData : findDataListByKey(new String[]{"tradeId" , "isDelete"} , new String[]{String.valueOf(id) , String.valueOf(CateTableData.FALSE)})) {
            if(dataList.containsKey(orderTradeDetailData.getPayType())) {
                dataList.get(orderTradeDetailData.getPayType()).plusAmount(orderTradeDetailData.getAmount());
            } else {
                dataList.put(orderTradeDetailData.getPayType() , orderTradeDetailData);
            }
        }
        return dataList;
    }

    /**
     * Cash rows of the trade, leaving out rows whose moduleKey is "member".
     */
    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdCash(long id) {
        return findDataByTradeIdAndPayTypeButModuleKey(id , "cash" , "member");
    }
    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdUnion(long id) {

        return findDataByTradeIdAndPayTypeButModuleKey(id , "union" , "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdWx(long id) {

        return findDataByTradeIdAndPayTypeButModuleKey(id , "wx" , "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdMemberWallet(long id) {

        return findDataByTradeIdAndPayTypeButModuleKey(id , "member_wallet" , "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdMemberPoint(long id) {
        return findDataByTradeIdAndPayTypeButModuleKey(id , "member_point" , "member");
    }

    public ArrayList<OrderTradeDetailData> findOrderDataByTradeIdCredit(long id) {
        return findDataByTradeIdAndPayTypeButModuleKey(id , "credit" , "member");
    }

    /**
     * Recharge counterpart: rows whose moduleKey equals "member", matched by equality on all four
     * columns.
     */
    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdCash(long id) {
        return findDataListByKey(new String[]{"tradeId" , "payType" , "moduleKey" , "isDelete"} , new String[]{String.valueOf(id) , "cash" , "member" , String.valueOf(CateTableData.FALSE)});
    }
    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdUnion(long id) {

        return findDataListByKey(new String[]{"tradeId" , "payType" , "moduleKey" , "isDelete"} , new String[]{String.valueOf(id) , "union" , "member" , String.valueOf(CateTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findRechargeDataByTradeIdWx(long id) {

        return findDataListByKey(new String[]{"tradeId" , "payType" , "moduleKey" , "isDelete"} , new String[]{String.valueOf(id) , "wx" , "member" , String.valueOf(CateTableData.FALSE)});
    }

    /**
     * Shared by the order lookups: matches tradeId and payType, requires moduleKey to differ from
     * the given key, and skips deleted rows.
     */
    private ArrayList<OrderTradeDetailData> findDataByTradeIdAndPayTypeButModuleKey(long id , String payType , String moduleKey) {
        return findDataListByKeyAndOperator(new String[]{"tradeId=?" , "payType=?" , "moduleKey<>?" , "isDelete=?"} , new String[]{String.valueOf(id) , payType , moduleKey , String.valueOf(CateTableData.FALSE)});
    }

    /**
     * Cash rows of the trade regardless of moduleKey, so recharge and order payments both appear.
     */
    public ArrayList<OrderTradeDetailData> findDataByTradeIdCash(long id) {
        return findDataListByKey(new String[]{"tradeId" , "payType" , "isDelete"} , new String[]{String.valueOf(id) , "cash" , String.valueOf(CateTableData.FALSE)});
    }

    public ArrayList<OrderTradeDetailData> findDataByTradeIdUnion(long  id) {
        return findDataListByKey(new String[]{"tradeId" , "payType" , "isDelete"} , new String[]{String.valueOf(id) , "union" , String.valueOf(CateTableData.FALSE)});

    }

    /**
     * Selects ids of the user's live trades with tradeStatus 1 or 3 and createTime between the two
     * strings inclusive. Each trade's details are then appended in trade order, one extra query
     * per trade.
     */
    public ArrayList<OrderTradeDetailData> findDatasByUserId(long userId , String startTime , String endTime) {
        ArrayList<OrderTradeDetailData> orderTradeDetailDataArrayList = new ArrayList<>();
        ResultSet resultSet = databaseManager.select("order_trade" , "id" , "userId = ? and isDelete = 0 and (tradeStatus = ? or tradeStatus = ? ) and createTime >= ? and createTime <= ? " , new String[] {String.valueOf(userId) , String.valueOf(1) , String.valueOf(3) , startTime , endTime} , null , null , null);
        try{
            if(resultSet != null) {
                while (resultSet.next()) {
                    long id = resultSet.getLong(1);

                    orderTradeDetailDataArrayList.addAll(findDataByTradeId(id));
                }
            }
        }catch (SQLException e) {
            // A SQLException stops the loop but keeps the rows gathered so far, and the result set
            // is still closed below.
            e.printStackTrace();
        }

        databaseManager.closeResult(resultSet);
        return orderTradeDetailDataArrayList;
    }
    /**
     * Single-row form of findDataByTradeIdUnion, returning what findDataByKey yields for the live
     * union rows of the trade.
     */
    public OrderTradeDetailData findDataByTradeIdAndUnion(long  tradeId) {
        return findDataByKey(new String[]{"tradeId" , "payType" , "isDelete"} , new String[]{String.valueOf(tradeId) , "union" , String.valueOf(CateTableData.FALSE)});
    }


}
