/*
 * Binds subbranch_table_clear_record to SubbranchTableClearRecordData, passing 2028 and -1 as the
 * last two base constructor arguments; it sets no observable and adds no queries.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.SubbranchTableClearRecordData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class SubbranchTableClearRecordTable extends CateBaseTable<SubbranchTableClearRecordData> {

    public static final String TABLE_NAME = "subbranch_table_clear_record";

    public SubbranchTableClearRecordTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                SubbranchTableClearRecordData.reflection,
                2028,
                -1
        );
    }
}
