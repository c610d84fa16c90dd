/*
 * Binds subbranch_floor to SubbranchFloorData with its own observable. It lists the non-deleted
 * floors except one floor id held by CateSerializableManager.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.table.SubbranchFloorData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class SubbranchFloorTable extends CateBaseTable<SubbranchFloorData> {

    public static final String TABLE_NAME = "subbranch_floor";

    public SubbranchFloorTable(BrilezoDatabaseManager databaseHelper) {
        super(
                databaseHelper,
                TABLE_NAME,
                SubbranchFloorData.reflection,
                -1,
                2202
        );

        this.setTableObservable(new BrilezoDataObservable());
    }

    /**
     * The excluded id is read from CateSerializableManager on every call, so a change there
     * affects the next call. If no floor has that id, every non-deleted floor is returned. The
     * result is typed as a wildcard list of CateTableData.
     */
    public ArrayList<? extends CateTableData> getAllDataButRecheckFloor() {
        return this.findDataListByKeyAndOperator(
                new String[] {
                        "isDelete = ?",
                        "id <> ?"
                },
                new String[] {
                        String.valueOf(CateTableData.FALSE),
                        String.valueOf(CateSerializableManager.getInstance().getRecheckoutFloorId())
                }
        );
    }
}
