/*
 * Binds the queue_setting table to QueueSettingData through the three-argument base constructor;
 * it adds no queries and sets no observable.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.QueueSettingData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class QueueSettingTable extends CateBaseTable<QueueSettingData> {

    public static final String TABLE_NAME = "queue_setting";

    public QueueSettingTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                QueueSettingData.reflection
        );
    }
}
