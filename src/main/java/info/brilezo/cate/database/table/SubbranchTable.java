/*
 * Binds the subbranch table to SubbranchData through the three-argument base constructor; no
 * observable is set and no queries are added.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.SubbranchData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class SubbranchTable extends CateBaseTable<SubbranchData> {

    public static final String TABLE_NAME = "subbranch";


    public SubbranchTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                SubbranchData.reflection
        );
    }
}
