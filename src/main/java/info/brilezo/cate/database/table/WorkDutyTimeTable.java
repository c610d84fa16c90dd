/*
 * Binds work_duty_time to WorkDutyTimeData and reads a single non-deleted row through a direct
 * databaseManager.select.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.WorkDutyTimeData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

public class WorkDutyTimeTable extends CateBaseTable<WorkDutyTimeData> {

    public static final String TABLE_NAME = "work_duty_time";

    public WorkDutyTimeTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                WorkDutyTimeData.reflection,
                2012,
                -1
        );
    }

    /**
     * Passes id, true and 1 as the trailing select arguments, the same form UnionRecordTable uses
     * for its single-row lookups, and converts the result with getDataFromResultSet. Deleted rows
     * are excluded by the isDelete condition.
     */
    public WorkDutyTimeData findServerLastData() {
        return this.getDataFromResultSet(
                this.databaseManager.select(
                        TABLE_NAME,
                        null,
                        "isDelete=?",
                        new String[] {String.valueOf(CateTableData.FALSE)},
                        null,
                        null,
                        "id",
                        true,
                        1
                )
        );
    }

}
