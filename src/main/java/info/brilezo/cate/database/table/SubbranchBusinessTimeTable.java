/*
 * Reads subbranch_business_time rows through findDataListByKeyAndOperator and always excludes
 * deleted rows, either by module key and type or for every row of type 4.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.SubbranchBusinessTimeData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class SubbranchBusinessTimeTable extends CateBaseTable<SubbranchBusinessTimeData> {

    public static final String TABLE_NAME = "subbranch_business_time";

    public SubbranchBusinessTimeTable(BrilezoDatabaseManager databaseManager) {
        super(
                databaseManager,
                TABLE_NAME,
                SubbranchBusinessTimeData.reflection
        );
    }

    /**
     * type is passed as text, so 2 becomes '2'. The three values pair by position with the three
     * conditions.
     */
    public ArrayList<SubbranchBusinessTimeData> getBusinessTimeByModuleKey(String moduleKey, int type) {
        return this.findDataListByKeyAndOperator(
                new String[] {"moduleKey = ?", "type = ?", "isDelete = ?"},
                new String[] {moduleKey, String.valueOf(type), String.valueOf(CateTableData.FALSE)});
    }

    /**
     * Returns the type 4 rows across all module keys, with no moduleKey filter.
     */
    public ArrayList<SubbranchBusinessTimeData> getDataByBusinessTime() {
        return this.findDataListByKeyAndOperator(
                new String[] {"type = ?", "isDelete = ?"},
                new String[] {String.valueOf(4), String.valueOf(CateTableData.FALSE)});
    }
}
