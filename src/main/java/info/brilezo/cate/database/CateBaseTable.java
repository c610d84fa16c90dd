/*
 * Keeps a local database table in step with a remote server and with connected socket clients. New
 * rows get ids from an in-memory counter that createStartLong seeds from the largest stored id, so
 * call it before any addData or justAdd. Write methods differ only in which side effects follow
 * the local insert or update: stamping times, marking the row pending upload (isUpload 0), sending
 * it to the server, and pushing it to clients. Both sends run later on named single-task
 * executors, and each is skipped when its action code is -1. Reads go through the overridden key
 * lookups, which hide soft-deleted rows (isDelete not FALSE).
 */
package info.brilezo.cate.database;

import info.brilezo.cate.core.manager.CateSerializableManager;
import info.brilezo.cate.model.CateTableData;
import info.brilezo.cate.model.UploadResultData;
import info.brilezo.cate.model.data.ClientSyncData;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.threads.BrilezoThreadManager;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;
import info.brilezo.javafx.database.BrilezoBaseTable;
import info.brilezo.javafx.database.BrilezoDatabaseManager;
import info.brilezo.socket.BrilezoSocketMain;
import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.server.BrilezoServerWorker;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * CateTable This module is Designed To Maintain Basic Methods
 */
public class CateBaseTable<E extends CateTableData> extends BrilezoBaseTable<E> {

    /**
     * 本地数据库lastId
     */
    protected long start = 0l;
    /**
     * 数据表操作，传输给服务器的指令
     */
    private int    actionServer = -1;
    /**
     * 数据表操作，传输给客户端的指令
     */
    private int    actionClient = -1;

    /**
     * Leaves actionServer and actionClient at -1, so every upload and client sync from this table
     * does nothing.
     */
    public CateBaseTable(BrilezoDatabaseManager databaseManager, String tableName,BrilezoClassReflection reflection) {
    	super(databaseManager, tableName, reflection);
    }

    /**
     * The two action codes tag outgoing socket messages: actionServer for batches sent to the
     * server, actionClient for pushes to connected clients.
     */
    public CateBaseTable(BrilezoDatabaseManager databaseManager, String tableName,BrilezoClassReflection reflection, int actionServer, int actionClient) {
        super(databaseManager, tableName,reflection);

        this.actionServer = actionServer;
        this.actionClient = actionClient;
    }

    public void createStartLong() {

        // The head is parsed as a base-10 int, so it must be all digits, or parseInt throws
        // NumberFormatException.
        String head = CateSerializableManager.getInstance().getIdHead();
        int headInt = Integer.parseInt(head, 10);
        String idStrStart = String.format("%s0000000000", head);
        // The range runs from the head followed by ten zeros up to the next head value followed by
        // ten zeros, so MAX(id) only sees ids minted under this head.
        String idStrEnd = String.format("%s0000000000", headInt + 1);

        ResultSet resultSet = databaseManager.select(tableName, "MAX(id)", "id > ? and id < ?",
                new String[] { idStrStart, idStrEnd }, null, null, null);

        String startStr;
        try {
            if (resultSet == null) {
                start = 0l;
            } else {
                resultSet.next();
                startStr = resultSet.getString(1);
                // MAX over no matching rows gives SQL NULL, and start stays 0, so the first
                // getIdTail returns "0000000001".
                if (startStr == null) {
                    start = 0l;
                } else {
                    // This keeps everything after the first nine characters, which is the
                    // ten-digit tail when the head has nine characters; a stored tail of
                    // 0000000042 sets start to 42. A tail that is not numeric makes parseLong
                    // throw NumberFormatException, which this catch does not handle.
                    start = Long.parseLong(startStr.substring(9), 10);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This runs after the try whether or not the read failed, so the result set is released on
        // both paths.
        databaseManager.closeResult(resultSet);
    }

    @Override
    public void addData(E data) {

        // This replaces any id the caller set with the next counter value, unlike addWxOrderData
        // and addDataIncludeIdNotUpload, which keep it.
        data.setId(getIdTail());
        data.setCreateTime();
        data.setUpdateTime();
        super.addData(data);
        // The upload runs on another thread, so this returns before anything is sent.
        upLoadData2Server(data);

        // 同步到客户端
        syncData2Client(data);
    }

    /**
     * 添加包含id的数据加入到表中，并且不上传服务器
     * 
     * @param data
     */
    public void addDataIncludeIdNotUpload(E data) {
        data.setCreateTime();
        data.setUpdateTime();
        super.addData(data);

        // 同步到客户端
        syncData2Client(data);
    }

    /**
     * Keeps the caller's id and timestamps but still uploads and syncs; initAndUploadData calls
     * this after marking the row pending.
     */
    public void addWxOrderData(E data) {
        super.addData(data);
        upLoadData2Server(data);

        // 同步到客户端
        syncData2Client(data);
    }

    public void addData(E data, boolean isSyncClient) {

        data.setId(getIdTail());
        data.setCreateTime();
        data.setUpdateTime();
        super.addData(data);
        upLoadData2Server(data);

        if (isSyncClient) {
            // 同步到客户端
            syncData2Client(data);
        }

    }

    @Override
    public void update(E data) {
        data.setUpdateTime();
        // Marking the row pending before the write means it is stored as not uploaded, so a later
        // upLoadData2Server() picks it up again if this send is dropped.
        data.setIsUpload(0);
        super.update(data);
        upLoadData2Server(data);
        // 同步到客户端
        syncData2Client(data);
    }

    /**
     * update dataList
     * 
     * @param dataList
     */
    public void update(List<E> dataList) {
        for (E data : dataList) {
            update(data);
        }
    }

    /**
     * Neither stamps the update time nor touches isUpload. The client push is queued first but
     * runs on the executor, so it may run before or after the local write.
     */
    public void updateNotUpload(E data) {
        // 同步到客户端
        syncData2Client(data);
        super.update(data);
    }

    // 消息不经过服务器
    public void justAdd(E data) {
        data.setId(getIdTail());
        data.setCreateTime();
        data.setUpdateTime();
        super.addData(data);
    }

    public void justUpdate(E data) {
        data.setUpdateTime();
        // Stored as pending and sent to the server, but connected clients are not told.
        data.setIsUpload(0);
        super.update(data);
        upLoadData2Server(data);
    }

    /**
     * Changes only the update time, so the row keeps whatever isUpload value the caller gave it.
     */
    public void justUpdateOnly(E data) {
        data.setUpdateTime();
        super.update(data);
    }

    public void updateNotSync2Client(E data) {
        data.setUpdateTime();
        data.setIsUpload(0);
        // The upload is only queued here, so it runs after the write below has been started on
        // this thread.
        upLoadData2Server(data);
        super.update(data);
    }

    /**
     * update dataList
     * 
     * @param dataList
     */
    public void updateNotUpload(List<E> dataList) {
        for (E data : dataList) {
            updateNotUpload(data);
        }
    }

    /**
     * Writes only the isUpload flag of the row with the given id and leaves the other columns and
     * timestamps unchanged.
     */
    public void update(UploadResultData data) {
        databaseManager.update(tableName, "isUpload = ?", "id=?", new Object[] { data.getIsUpload() },
                new Object[] { data.getId() });
    }

    public void initOrUpdate(E data) {
        @SuppressWarnings("unchecked")
        E dataTemp = findDataById(data.getId());

        // findDataById hides soft-deleted rows, so a deleted row with this id counts as absent
        // here and goes to initData, while initOrUpdateAll counts it as present.
        if (dataTemp != null) {
            updateNotUpload(data);
        } else {
            initData(data);
        }
    }

    public void addOrUpdateIncludeDelete(E data) {
        @SuppressWarnings("unchecked")
        E dataTemp = findDataByIdIncludeDelete(data.getId());

        // When the row is absent, addData assigns a fresh counter id, so the stored row does not
        // keep the incoming id.
        if (dataTemp == null) {
            this.addData(data);
        } else {
            this.update(data);
        }
    }

    public void addOrUpdate(E data) {
        @SuppressWarnings("unchecked")
        E dataTemp = findDataById(data.getId());

        if (dataTemp == null) {
            this.addData(data);
        } else {
            this.update(data);
        }
    }

    public void initOrUpdateAll(E data) {
        @SuppressWarnings("unchecked")
        E dataTemp = findDataByIdIncludeDelete(data.getId());

        if (dataTemp != null) {
            updateNotUpload(data);
        } else {
            initData(data);
        }
    }

    public void initAndUploadData(E data) {

        data.setIsUpload(0);

        this.addWxOrderData(data);
    }

    /**
     * 获取没有被删除的数据list
     * 
     * @return
     */
    public ArrayList<E> getAllDataListNotDelete() {
        // The isDelete filter is the literal "0" and results are ordered by id.
        return getDataListFromResultSet(
                databaseManager.select(tableName, null, "isDelete=?",
                        new String[] { "0" }, null, null, "id"));
    }

    /**
     * find more data by remote lastId
     * 
     * @param lastId
     * @param count
     * @return
     */
    public ArrayList<E> findMoreData(String lastId, int count) {
        // Returns at most count non-deleted rows whose id is above lastId, ordered by id, for
        // paging through the table.
        return getDataListFromResultSet(databaseManager.select(tableName, null, "id > ? and isDelete = ?",
                new String[] { lastId, "0" }, null, null, "id", false, count));
    }

    /**
     * 获取数据库中的所有没有被删除的数据
     * 
     * @return
     */
    public HashMap<Long, E> getAllMapDataNotDelete() {
        return changeDataList2Map(getAllDataListNotDelete());
    }

    /**
     * 获取数据库中的所有没有被删除的数据
     * 
     * @return
     */
    public ConcurrentHashMap<Long, E> getAllConMapDataNotDelete() {
        // The map is keyed by getId(), so two rows with the same id would leave only the later
        // one.
        ConcurrentHashMap<Long, E> concurrentHashMap = new ConcurrentHashMap<>();

        for (E data : getAllDataListNotDelete()) {
            concurrentHashMap.put(data.getId(), data);
        }

        return concurrentHashMap;
    }

    public E findDataById(long value) {
        // The lookup goes through the overridden findDataByKey, so a soft-deleted row is returned
        // as null.
        return findDataByKey("id", String.valueOf(value));
    }

    public E findDataById(String value) {
        return findDataByKey("id", value);
    }

    @SuppressWarnings("unchecked")
    public boolean isExit(long id) {
        return findDataById(id) != null;
    }

    public E findDataByIdIncludeDelete(long value) {
        // This calls the superclass lookup with only the id column, which skips the isDelete
        // filter added by the override below.
        return super.findDataByKey(new String[] { "id" }, new String[] { String.valueOf(value) });
    }

    @SuppressWarnings("unchecked")
    public E findDataByKey(String key, long value) {
        return findDataByKey(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected E findDataByKey(String key, String value) {
    	// Adds isDelete = FALSE to every single-key lookup, so callers of findDataByKey never see
    	// soft-deleted rows.
    	return super.findDataByKey(
                new String[] { key, "isDelete" },
                new String[] { value, String.valueOf(CateTableData.FALSE) });
    }

    @Override
    protected ArrayList<E> findDataListByKey(String key, String value) {
        // The same isDelete filter applies to list lookups, so getUploadDataList returns only
        // pending rows that are not deleted.
        return super.findDataListByKey(
                new String[] { key, "isDelete" },
                new String[] { value, String.valueOf(CateTableData.FALSE) });
    }

    /**
     * 初始化数据
     * 
     * @param data
     *            数据
     */
    public void initData(E data) {
        // Setting isUpload to 1 marks the row as uploaded, so getUploadDataList never returns it
        // for upload.
        data.setValue("isUpload", 1);
        super.addData(data);

        // 同步到客户端
        syncData2Client(data);
    }

    /**
     * 直接初始化信息，不同步给客户端
     * 
     * @param data
     *            信息
     */
    public void justInitData(E data) {
        data.setValue("isUpload", 1);
        super.addData(data);
    }

    /**
     * 初始化数据，已存在的跳过
     * 
     * @param dataList
     *            数据
     */
    public void initDataList(List<E> dataList) {

        dataList.forEach(new Consumer<E>() {
            @Override
            public void accept(E t) {
                // The existence check ignores soft-deleted rows, so a deleted row with the same id
                // is inserted again. The array version below skips this check altogether.
                if (!isExit(t.getId())) {
                    initData(t);
                }
            }
        });
    }

    /**
     * 新增表格数据表，不同步给客户端
     * 
     * @param dataList
     */
    public void justInitDataList(List<E> dataList) {

        dataList.forEach(new Consumer<E>() {
            @Override
            public void accept(E t) {
                justInitData(t);
            }
        });
    }

    /**
     * 初始化数据
     * 
     * @param dataArr
     *            数据
     */
    public void initDataList(E[] dataArr) {

        for (CateTableData data : dataArr) {
            initData((E) data);
        }
    }

    /**
     * 上传表中所有未上传的数据到服务器
     */
    public void upLoadData2Server() {
        // Sends every pending, non-deleted row, in batches of 64 as upLoadData2Server(ArrayList)
        // does.
        upLoadData2Server(getUploadDataList());
    }

    /**
     * 上传表中未上传的该条数据到服务器
     */
    public void upLoadData2Server(E uploadData) {

        ArrayList<E> uploadDataList = new ArrayList<>();
        uploadDataList.add(uploadData);

        upLoadData2Server(uploadDataList);
    }

    /**
     * 上传表中未上传的数据到服务器，每批最多64条
     */
    @SuppressWarnings("unchecked")
    public void upLoadData2Server(ArrayList<E> uploadDataList) {

        if (actionServer != -1) {
            // The batching loop runs later on the "syncToServer" executor and reads the caller's
            // list at that time, so the list must not be changed after this call.
            BrilezoThreadManager.getInstance().executeSingle("syncToServer", new Runnable() {
                @Override
                public void run() {
                    ArrayList<E> realUploadDataList = new ArrayList<>();
                    for (E e : uploadDataList) {
                        realUploadDataList.add(e);
                        // A batch is sent each time 64 rows are collected and the leftover goes
                        // out after the loop; 130 rows are sent as 64, 64 and 2.
                        if (realUploadDataList.size() == 64) {
                            HashMap<String, ArrayList<E>> hashData = new HashMap<String, ArrayList<E>>();
                            hashData.put("uploadDataList", realUploadDataList);

                            if (hashData.get("uploadDataList").size() > 0) {
                                BrilezoSocketData<HashMap<String, ArrayList<E>>> fastSocketData = new BrilezoSocketData<HashMap<String, ArrayList<E>>>();
                                fastSocketData.setAction(actionServer);
                                fastSocketData.setData(hashData);

                                // When the "cate" client or its worker is missing or not running,
                                // the batch is dropped without error. The rows stay pending only
                                // if their isUpload flag was stored as 0.
                                if (BrilezoSocketMain.getInstance().getClient("cate") != null) {
                                    BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
                                    if (worker != null && worker.isRunning()) {
                                        worker.writeJsonData(fastSocketData);
                                    }
                                }
                            }
                            realUploadDataList = new ArrayList<E>();
                        }
                    }

                    if (realUploadDataList.size() > 0) {
                        HashMap<String, ArrayList<E>> hashData = new HashMap<String, ArrayList<E>>();
                        hashData.put("uploadDataList", realUploadDataList);

                        if (hashData.get("uploadDataList").size() > 0) {
                            BrilezoSocketData<HashMap<String, ArrayList<E>>> fastSocketData = new BrilezoSocketData<HashMap<String, ArrayList<E>>>();
                            fastSocketData.setAction(actionServer);
                            fastSocketData.setData(hashData);

                            if (BrilezoSocketMain.getInstance().getClient("cate") != null) {
                                BrilezoClientWorker worker = BrilezoSocketMain.getInstance().getClient("cate").getWorker();
                                if (worker != null && worker.isRunning()) {
                                    worker.writeJsonData(fastSocketData);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 将传入的表格数据同步给客户端
     * 
     * @param syncdata
     *            syncdata
     */
    public void syncData2Client(E syncdata) {
        ArrayList<E> syncDataList = new ArrayList<>();
        syncDataList.add(syncdata);

        syncData2Client(syncDataList);
    }

    /**
     * 将传入的表格数据同步给所有运行中的客户端
     * 
     * @param syncDataList
     *            list of syncdata
     */
    protected void syncData2Client(ArrayList<E> syncDataList) {
        BrilezoThreadManager.getInstance().executeSingle("syncToClient", new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // These checks run inside the task, so they use the server state at the time of
                // sending, not at the time of the call.
                if (actionClient == -1 || BrilezoSocketMain.getInstance().getServer("cate") == null) {
                    return;
                }

                // Each running client gets the whole list in one message, with no 64-row batching.
                for (BrilezoServerWorker socketWorker : BrilezoSocketMain.getInstance().getServer("cate").getAllClients()) {
                    if (socketWorker.isRunning()) {
                        socketWorker.writeJsonData(
                                new BrilezoSocketData().setAction(actionClient).setData(new ClientSyncData().setDataArrayList(syncDataList)));
                    }
                }
            }
        });

    }

    /**
     * Synchronized so that concurrent adders each get a distinct value. The result is the counter
     * zero-padded to ten digits, without the head: start 41 gives "0000000042".
     */
    public synchronized String getIdTail() {
        return String.format("%010d", ++start);
    }

    /**
     * 获取list of local upload data
     * 
     * @return
     */
    public ArrayList<E> getUploadDataList() {
        
        return findDataListByKey("isUpload", "0");
    }

    /**
     * Delete Data Exceed Days
     */
    public void deleteDataExceedDays(int day) {
        E lastData = null;

        // For work_record the reference row must be non-deleted. Other tables use the row with the
        // largest id below the same fixed bound, whether or not it is deleted.
        if ("work_record".equals(tableName)) {
            lastData = getDataFromResultSet(databaseManager.select(tableName, null, "isDelete=? and id < ?",
                    new String[] { String.valueOf(CateTableData.FALSE), "1100000000000000000" }, null, null, "id",
                    true, 1));
        } else {
            lastData = getLocalLastData();
        }

        // An empty table, or no matching row, means no reference time, so nothing is deleted.
        if (lastData == null) {
            return;
        }

        // The cutoff is measured back from the reference row's createTime, not from now. The long
        // factors keep the product from overflowing: 30 days is 2,592,000,000 ms, more than an int
        // can hold. The cutoff is formatted as yyyy-MM-dd HH:mm:ss.
        delete("createTime < ? ", new String[] { BrilezoUtilsDateTime.date2String(
                lastData.getCreateTime().getTime() - (day * 24l * 60l * 60l * 1000l), "yyyy-MM-dd HH:mm:ss") });
    }

    /**
     * 获取本地id最大的记录
     * 
     * @return
     */
    private E getLocalLastData() {
        return getDataFromResultSet(databaseManager.select(tableName, null, "id < ?",
                new String[] { "1100000000000000000" }, null, null, "id", true, 1));
    }

    public E findPreviousData(long id) {
        // Only the exact id one below is tried, so a gap or a soft-deleted neighbour gives null.
        // Ids of 0 or less always return null.
        if (id > 0) {
            id--;
            return findDataByKey(new String[] { "id", "isDelete" },
                    new String[] { String.valueOf(id), String.valueOf(CateTableData.FALSE) });
        }
        return null;
    }

    public E findNextData(long id) {
        // The same rule as findPreviousData, using id + 1: a missing or deleted next row gives
        // null, not the nearest row above.
        if (id > 0) {
            id++;
            return findDataByKey(new String[] { "id", "isDelete" },
                    new String[] { String.valueOf(id), String.valueOf(CateTableData.FALSE) });
        }
        return null;
    }

}
