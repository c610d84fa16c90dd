/*
 * Binds OrderReceiptData rows to the order_receipt table through CateBaseTable and adds no queries
 * of its own, so every read and write goes through the inherited helpers.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.OrderReceiptData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class OrderReceiptTable extends CateBaseTable<OrderReceiptData> {

    public static final String TABLE_NAME = "order_receipt";

    public OrderReceiptTable(BrilezoDatabaseManager databaseManager) {
        super(databaseManager, TABLE_NAME , OrderReceiptData.reflection , 2019 , -1);
    }
}
