/*
 * Binds subbranch_setting to SubbranchSettingData; the constructor passes two fixed numbers to the
 * base class and creates a BrilezoDataObservable for this table, with no queries of its own.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.SubbranchSettingData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class SubbranchSettingTable extends CateBaseTable<SubbranchSettingData> {

    public static final String TABLE_NAME = "subbranch_setting";

    public SubbranchSettingTable(BrilezoDatabaseManager databaseManager) {
        super(
                databaseManager,
                TABLE_NAME,
                SubbranchSettingData.reflection,
                2016,
                2227
        );

        this.setTableObservable(new BrilezoDataObservable());
    }
}
