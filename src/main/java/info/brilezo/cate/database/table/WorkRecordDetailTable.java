/*
 * Gives typed lookups on the work_record_detail table by turning each long id into a string and
 * passing it to the inherited key-based finders. The constructor registers the table name, the row
 * reflection and the work-record-detail sync code with the base class.
 */
package info.brilezo.cate.database.table;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.SocketAction4Android;
import info.brilezo.cate.model.table.WorkRecordDetailData;
import info.brilezo.javafx.database.BrilezoDatabaseManager;

import java.util.ArrayList;

public class WorkRecordDetailTable extends CateBaseTable<WorkRecordDetailData>
{
    public static final String TABLE_NAME = "work_record_detail";

    public WorkRecordDetailTable(BrilezoDatabaseManager databaseManager)
    {
        super(databaseManager, TABLE_NAME, WorkRecordDetailData.reflection, 2020, SocketAction4Android.ACTION_SYNC_WORK_RECORD_DETAIL);
    }

    /**
     * Both columns must match, and names and values are paired by array position, so the two
     * arrays must stay in the same order.
     */
    public WorkRecordDetailData findData(String moduleKey, long workRecord)
    {
        return findDataByKey(new String[]{"moduleKey", "workRecordId"},new String[]{moduleKey, String.valueOf(workRecord)});
    }

    public ArrayList<WorkRecordDetailData> findDataListByWorkRecordId(long workRecordId)
    {
        return findDataListByKey("workRecordId", String.valueOf(workRecordId));
    }

}
