/*
 * Reads rows of the work_record table through the shared database manager, mostly with hand-built
 * where clauses that also require isDelete to equal CateTableData.FALSE. The constructor finishes
 * the base setup first and then attaches its own observable. Each finder turns its numeric
 * arguments into strings for the parameter arrays, and the placeholders are filled in the order of
 * the where clause.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.table.WorkRecordData;
import info.brilezo.frame.observer.BrilezoDataObservable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class WorkRecordTable extends CateBaseTable<WorkRecordData>
{
    public static final String TABLE_NAME = "work_record";

    public WorkRecordTable(BrilezoDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME, WorkRecordData.reflection, 2008, SocketAction4Android.ACTION_SYNC_WORK_RECORD);

        setTableObservable(new BrilezoDataObservable());
    }

    /**
     * Picks rows whose workDutyTimeId is 0 and sorts them on id; the trailing 1 caps the result at
     * one row, and the true flag sets the sort direction used by select.
     */
    public WorkRecordData findServerPadLastData()
    {
        return getDataFromResultSet(databaseManager.select(TABLE_NAME, null
                , "workDutyTimeId = ? and " + CateTableData.IS_DELETE+ "=?"
                , new String[]{"0", String.valueOf(CateTableData.FALSE)}
                , null, null, "id", true,1));
    }

    /**
     * Uses the same one-row pick as above, but only over rows whose offDutyFrom is the literal
     * client_phone, for the given user and duty time.
     */
    public WorkRecordData findClientPadLastData(long userId, long lastWorkDutyTimeId)
    {
        return getDataFromResultSet(databaseManager.select(TABLE_NAME, null
                , "offDutyFrom = ? and userId = ? and workDutyTimeId = ? and "+ CateTableData.IS_DELETE+ "=?"
                , new String[]{"client_phone", String.valueOf(userId),String.valueOf(lastWorkDutyTimeId),String.valueOf(CateTableData.FALSE)}
                , null, null, "id", true,1));
    }

    public ArrayList<WorkRecordData> findDataListNotOffDuty()
    {
        return findDataListByKey("handoverStatus", String.valueOf(1));
    }

    public ArrayList<WorkRecordData> findDataListbyWorkDutyTimeId(long workDutyTimeId)
    {
        return findDataListByKey("workDutyTimeId", String.valueOf(workDutyTimeId));
    }

    /**
     * Returns all of the user's client_phone rows ordered on createTime, passing 0 as the last
     * argument where the single-row finders pass 1.
     */
    public ArrayList<WorkRecordData> get(long userId)
    {
        return getDataListFromResultSet(databaseManager.select(TABLE_NAME, null
                ,"offDutyFrom = ? and userId = ? and "+ CateTableData.IS_DELETE+ "=?"
                ,new String[]{"client_phone", String.valueOf(userId),String.valueOf(CateTableData.FALSE)}
                ,null,null,CateTableData.CREATE_TIME,true,0));
    }
}
