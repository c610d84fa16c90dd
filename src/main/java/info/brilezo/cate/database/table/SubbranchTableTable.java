/*
 * Table helper for subbranch_table. It lists tables by floor and lists status 3 rows updated
 * within a time range. It also sets the updated flag on every row passed through its overridden
 * update.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.table.SubbranchTableData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class SubbranchTableTable extends CateBaseTable<SubbranchTableData> {

    public static final String TABLE_NAME = "subbranch_table";

    public SubbranchTableTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                SubbranchTableData.reflection,
                2007,
                2203
        );

        this.setTableObservable(new BrilezoDataObservable());
    }

    /**
     * floorId is converted to text for findDataListByKey, and deleted rows are not excluded.
     */
    public ArrayList<SubbranchTableData> findDataByFloorId(long floorId) {
        return this.findDataListByKey("floorId", String.valueOf(floorId));
    }

    /**
     * startTime and endTime are compared with updateTime exactly as given, and both ends are
     * inclusive, so they must be in the column's date-time text form. No isDelete condition
     * applies.
     */
    public ArrayList<SubbranchTableData> findDataByDining(String startTime, String endTime) {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "status=?",
                        "updateTime >= ?",
                        "updateTime <= ?"
                },
                new String[] {
                        String.valueOf(3),
                        startTime,
                        endTime
                }
        );
    }

    @Override
    public void update(SubbranchTableData subbranchTableData) {
        subbranchTableData.setUpdated(true);
        super.update(subbranchTableData);
    }
}
