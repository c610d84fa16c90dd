/*
 * Reads and updates order detail rows in the order_detail table through the CateBaseTable query
 * helpers, filtering out deleted rows and answering an empty result or 0 when the order id is 0 in
 * most lookups. Flat lookups return rows as stored. findDataListByOrderId also fills each row's
 * property and method lists from two sibling tables reached through CateAppManager, and the
 * getRealOrderDetail methods turn that flat list into a parent/child tree keyed on parentId. The
 * count methods run raw count(*) queries under the instance lock, and the COW variants copy the
 * same results into CopyOnWriteArrayList instances.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateAppManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.OrderDetailData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class OrderDetailTable extends CateBaseTable<OrderDetailData> {

    public static final String TABLE_NAME = "order_detail";

    public OrderDetailTable(BrilezoDatabaseManager databaseHelper) {

        super(databaseHelper , TABLE_NAME , OrderDetailData.reflection , 2002 , -1);

    }

    /**
     * Returns the live rows of an order whose packageId is 0. Each clause carries one ? and the
     * value array lines up with the placeholders in order, so "0" binds to packageId and the last
     * "0" to isDelete.
     */
    public ArrayList<OrderDetailData> findDataListByOrderIdNotPackage(long orderId) {
        // Order id 0 returns an empty list without touching the database.
        if(orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(new String[]{"orderId = ?" , "packageId = ?" , "isDelete = ?"} , new String[]{String.valueOf(orderId) , "0" , "0"});
    }

    /**
     * Same query as findDataListByOrderIdNotPackage, with the result copied into a
     * CopyOnWriteArrayList.
     */
    public CopyOnWriteArrayList<OrderDetailData> findDataListByOrderIdNotPackageCOW(long orderId) {
        if(orderId == 0) {
            return new CopyOnWriteArrayList<>();
        }
        return new CopyOnWriteArrayList<>(findDataListByKeyAndOperator(new String[]{"orderId = ?" , "packageId = ?" , "isDelete = ?"} , new String[]{String.valueOf(orderId) , "0" , "0"}));
    }

    /**
     * Adds a moduleKey equality clause; moduleKey is bound third, matching the third clause.
     */
    public CopyOnWriteArrayList<OrderDetailData> findDataListByOrderIdNotPackageCOW(long orderId, String moduleKey) {
        if(orderId == 0) {
            return new CopyOnWriteArrayList<>();
        }
        return new CopyOnWriteArrayList<>(findDataListByKeyAndOperator(new String[]{"orderId = ?" , "packageId = ?" , "moduleKey = ?" , "isDelete = ?"} , new String[]{String.valueOf(orderId) , "0" , moduleKey , "0"}));
    }

    /**
     * ArrayList form of the moduleKey query above, with the same clause and value order.
     */
    public ArrayList<OrderDetailData> findDataListByOrderIdNotPackage(long orderId, String moduleKey) {
        if(orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(new String[]{"orderId = ?" , "packageId = ?" , "moduleKey = ?" , "isDelete = ?"} , new String[]{String.valueOf(orderId) , "0" , moduleKey , "0"});
    }

    /**
     * Builds a tree from the order's flat rows. Every row is first indexed by id, then rows with
     * parentId 0 go into the result and the others are appended to their parent's
     * orderDetailDatas. Example: rows id 1 (parent 0), id 2 (parent 1) and id 3 (parent 9, not
     * loaded) return [row 1] holding row 2, and row 3 is dropped. Because all rows are in the map
     * before linking, grandchildren attach at any depth. Top-level order follows HashMap
     * iteration, not query order.
     */
    public ArrayList<OrderDetailData> getRealOrderDetailByOrderId(Long orderId) {
        ArrayList<OrderDetailData> orderDetailDataArrayList = new ArrayList<>();

        if(orderId != 0) {
            // Keyed by id, so a duplicate id keeps only the last row read.
            HashMap<Long , OrderDetailData> dataHashMap = new HashMap<>();
            for (OrderDetailData data : findDataListByOrderId(orderId)) {
                dataHashMap.put(data.getId(), data);
            }

            // top-level details are returned, children are attached to their parent
            for (OrderDetailData orderDetailData : dataHashMap.values()) {
                if (orderDetailData.getParentId() == 0) {
                    orderDetailDataArrayList.add(orderDetailData);
                } else {
                    // A child whose parent is not among this order's loaded rows is neither
                    // returned nor attached.
                    if(dataHashMap.get(orderDetailData.getParentId()) != null) {
                        dataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                    }
                }
            }
            return orderDetailDataArrayList;
        } else {
            return orderDetailDataArrayList;
        }
    }

    /**
     * Same tree build as getRealOrderDetailByOrderId, collecting top-level rows into a
     * CopyOnWriteArrayList.
     */
    public CopyOnWriteArrayList<OrderDetailData> getRealOrderDetailByOrderIdCOW(Long orderId) {
        CopyOnWriteArrayList<OrderDetailData> orderDetailDataArrayList = new CopyOnWriteArrayList<>();
        if(orderId != 0) {
            HashMap<Long , OrderDetailData> dataHashMap = new HashMap<>();
            for (OrderDetailData data : findDataListByOrderId(orderId)) {
                dataHashMap.put(data.getId(), data);
            }

            // top-level details are returned, children are attached to their parent
            for (OrderDetailData orderDetailData : dataHashMap.values()) {
                if (orderDetailData.getParentId() == 0) {
                    orderDetailDataArrayList.add(orderDetailData);
                } else {
                    if(dataHashMap.get(orderDetailData.getParentId()) != null) {
                        dataHashMap.get(orderDetailData.getParentId()).getOrderDetailDatas().add(orderDetailData);
                    }
                }
            }
            return orderDetailDataArrayList;
        } else {
            return orderDetailDataArrayList;
        }
    }


    /**
     * Counts live top-level rows (parentId 0) of the order with PrintCount 0 and count above 0.
     * The instance lock serialises this with the other synchronized count methods on the same
     * table object.
     */
    public synchronized int getOrderDetailsUnPrintCountByOrderId(Long orderId) {
        if(orderId == 0) {
            return 0;
        }
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and PrintCount = 0 and count > 0 and isDelete = 0", new String[]{String.valueOf(orderId)}, null, null, null);
        int count = 0;
        try {
            // A null result set or a SQLException leaves the count at 0.
            if (resultSet != null) {
                if (resultSet.next()) {
                    count = resultSet.getInt(1);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Runs after the catch, so the result set is closed on the success path and after a
        // SQLException alike.
        databaseManager.closeResult(resultSet);
        return count;
    }

    /**
     * Mirror of the unprinted count using PrintCount > 0; together the two cover top-level rows
     * whose PrintCount is 0 or positive.
     */
    public synchronized int getOrderDetailsPrintedCountByOrderId(Long orderId) {
        if(orderId == 0) {
            return 0;
        }
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and PrintCount > 0 and count > 0 and isDelete = 0", new String[]{String.valueOf(orderId)}, null, null, null);
        int count = 0;
        try {
            if (resultSet != null) {
                if (resultSet.next()) {
                    count = resultSet.getInt(1);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }

    /**
     * Copies findDataListByOrderId, including its loaded property and method lists, into a
     * CopyOnWriteArrayList.
     */
    public CopyOnWriteArrayList<OrderDetailData> findDataListByOrderIdCOW(long orderId) {
        if(orderId == 0) {
            return new CopyOnWriteArrayList<>();
        }
        return new CopyOnWriteArrayList<>(findDataListByOrderId(orderId));
    }

    public ArrayList<OrderDetailData> findDataListByOrderId(long orderId) {
        if(orderId == 0) {
          return new ArrayList<>();
        }
        // findDataListByKey takes bare column names matched by equality, unlike the clause form
        // used elsewhere.
        ArrayList<OrderDetailData> dataList = findDataListByKey(new String[]{"orderId" , "isDelete"} , new String[]{String.valueOf(orderId) , "0"});
        // the order cells rebuild the property and method texts from these lists
        for (OrderDetailData data : dataList) {
            // Two extra lookups per row, so an order with n rows costs 2n+1 queries.
            data.setPropertyDataList(CateAppManager.getInstance().getCateTableManager().getOrderDetailPropertyTable().findDataByOrderDetailId(data.getId()));
            data.setMethodDataList(CateAppManager.getInstance().getCateTableManager().getOrderDetailMethodTable().findDataByOrderDetailId(data.getId()));
        }
        return dataList;
    }

    /**
     * No zero guard: parentId 0 matches every live top-level row in the table, across all orders.
     */
    public ArrayList<OrderDetailData> findDataListByParentId(long parentId) {
        return findDataListByKey(new String[]{"parentId" , "isDelete"} , new String[]{String.valueOf(parentId) , "0"});
    }

    /**
     * Returns the order's non-package rows for one moduleKey and fills in the children of rows
     * flagged as packages.
     */
    public ArrayList<OrderDetailData> findNoPackageDataListByOrderId(long orderId, String moduleKey) {
        if(orderId == 0) {
            return new ArrayList<>();
        }
        ArrayList<OrderDetailData> dataList  = findDataListByKey(new String[]{"orderId" , "moduleKey" , "packageId" , "isDelete"} , new String[]{String.valueOf(orderId) , moduleKey , "0" , "0"});
        for(OrderDetailData orderDetailData : dataList) {
            if(orderDetailData.getIsPackage() == 1) {
                // Children are found by parentId alone and appended to the package row's existing
                // list.
                orderDetailData.getOrderDetailDatas().addAll(findDataListByKey("parentId" , String.valueOf(orderDetailData.getId())));
            }
        }
        return dataList;
    }

    public HashMap<Long, OrderDetailData> getAllDataMapKeyIdByOrderId(long orderId) {
        if(orderId == 0) {
            return new HashMap<>();
        }
        // Clause order puts isDelete first; the values follow the same order.
        ArrayList<OrderDetailData> dataList = findDataListByKeyAndOperator(
                new String[]{
                        "isDelete=? " ,
                        " orderId =?"
                },
                new String[]{String.valueOf(CateTableData.FALSE),
                        String.valueOf(orderId)
                }
        );
        HashMap<Long, OrderDetailData> dataMap = new HashMap<>();

        // Guards against a null list from the base helper; either way a map, possibly empty, is
        // returned.
        if (null != dataList) {
            for (OrderDetailData data : dataList) {
                dataMap.put(data.getId(), data);
            }
            return dataMap;
        }
        return dataMap;
    }

    /**
     * Writes each row back through update, one call per element in list order.
     */
    public void updateDataList(ArrayList<OrderDetailData> deleteOrderDetailDataArrayList) {
        for(OrderDetailData orderDetailData : deleteOrderDetailDataArrayList) {
            update(orderDetailData);
        }
    }

    /**
     * Iterates the list's snapshot, so elements added during the loop are not updated.
     */
    public void updateDataList(CopyOnWriteArrayList<OrderDetailData> deleteOrderDetailDataArrayList) {
        for(OrderDetailData orderDetailData : deleteOrderDetailDataArrayList) {
            update(orderDetailData);
        }
    }

    /**
     * Rows of the order whose orderMethod equals 5 or that have any cancelled or refunded count.
     */
    public ArrayList<OrderDetailData> findRefundDataList(long orderId) {
        if(orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(
                new String[]{
                        "orderId = ?" ,
                        "(orderMethod = ? or cancelCount > 0 or refundCount > 0)" ,
                        "isDelete = ?"
                } ,
                new String[]{
                        String.valueOf(orderId) ,
                        String.valueOf(5) ,
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }

    /**
     * Like findRefundDataList but without the refundCount condition, so rows only refunded are
     * left out.
     */
    public ArrayList<OrderDetailData> findCancelList(long orderId) {
        if(orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(
                new String[]{
                        "orderId = ?" ,
                        "(orderMethod = ? or cancelCount > 0)" ,
                        "isDelete = ?"
                } ,
                new String[]{
                        String.valueOf(orderId) ,
                        String.valueOf(5) ,
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }

    /**
     * Three clauses take only two values, because "refundCount > 0" has no placeholder; values
     * align with placeholders, not clauses.
     */
    public ArrayList<OrderDetailData> findRefundList(long orderId) {
        if(orderId == 0) {
            return new ArrayList<>();
        }
        return findDataListByKeyAndOperator(
                new String[]{
                        "orderId = ?" ,
                        "refundCount > 0" ,
                        "isDelete = ?"
                } ,
                new String[]{
                        String.valueOf(orderId) ,
                        String.valueOf(CateTableData.FALSE)
                }
        );
    }
     /**
      * Counts live top-level rows of the order with isPickProduct 1, using the same read-and-close
      * pattern as the print counts.
      */
     public synchronized  int getOrderDetailsCountByPick(Long orderId) {
        if(orderId == 0) {
            return 0;
        }
        ResultSet resultSet = databaseManager.select(TABLE_NAME, "count(*)", "orderId = ? and parentId = 0 and isPickProduct = 1 and isDelete = 0" , new String[]{String.valueOf(orderId)}, null, null, null);
        int count = 0;
        try {
            if (resultSet != null) {
                if (resultSet.next()) {
                    count = resultSet.getInt(1);
                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        databaseManager.closeResult(resultSet);
        return count;
    }

}
