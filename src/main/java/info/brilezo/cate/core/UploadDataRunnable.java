/*
 * Adapts one table to Runnable so it can be handed to a thread pool: run calls upLoadData2Server
 * on the table given at construction.
 */
package info.brilezo.cate.core;

import info.brilezo.cate.database.CateBaseTable;
import info.brilezo.cate.model.CateTableData;

public class UploadDataRunnable implements Runnable {

    private CateBaseTable<? extends CateTableData> baseTable;

    public UploadDataRunnable(CateBaseTable<? extends CateTableData> baseTable) {
        this.baseTable = baseTable;
    }

    @Override
    public void run() {
        baseTable.upLoadData2Server();
    }

}
