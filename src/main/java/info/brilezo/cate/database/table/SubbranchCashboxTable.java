/*
 * Binds subbranch_cashbox to SubbranchCashboxData and adds one lookup of a cashbox row by user id.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.SubbranchCashboxData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class SubbranchCashboxTable extends CateBaseTable<SubbranchCashboxData> {

    public static final String TABLE_NAME = "subbranch_cashbox";

    public SubbranchCashboxTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                SubbranchCashboxData.reflection,
                2015,
                2221
        );
    }

    /**
     * The id is converted to a String before the findDataByKey call. No isDelete condition
     * applies, so a deleted row can be returned.
     */
    public SubbranchCashboxData findCashboxByUserId(long id) {
        return this.findDataByKey("userId", String.valueOf(id));
    }

}
