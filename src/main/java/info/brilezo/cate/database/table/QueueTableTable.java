/*
 * Binds queue_table to QueueTableData, gives each instance its own BrilezoDataObservable, and adds
 * a single lookup by tableType.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.QueueTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class QueueTableTable extends CateBaseTable<QueueTableData> {

    public static final String TABLE_NAME = "queue_table";

    public QueueTableTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                QueueTableData.reflection,
                -1,
                2237
        );

        this.setTableObservable(new BrilezoDataObservable());
    }

    /**
     * Returns one row whose tableType equals the argument through the base findDataByKey; there is
     * no isDelete condition.
     */
    public QueueTableData findDataByTableType(String curTableType) {
        return this.findDataByKey("tableType", curTableType);
    }
}
