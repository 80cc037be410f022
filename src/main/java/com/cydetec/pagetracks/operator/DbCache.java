/*
 * Persists page-tracking records in SQLite across two tables: shared-parameter rows (app version,
 * package name, ssid) and per-item rows that point at a shared row by its id. saveAllData filters
 * a batch and posts it to the input HandlerThread. There, DataInputDealCenter finds or inserts the
 * shared row and queues each item for a single insert on the TracksExecutorManager pool,
 * serialized by a static lock. syncReadAllData reads back up to 200 item rows ordered by parameter
 * id and regroups them into WrapObject batches that share both a parameter row and an ssid. init
 * must run first; the save paths call checkInit, which throws otherwise.
 */
package com.cydetec.pagetracks.operator;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.cydetec.common.utils.system.AppUtil;
import com.cydetec.pagetracks.dependency.TracksCallBack;
import com.cydetec.pagetracks.utils.TracksLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * theme：缓存数据至数据库
 */
public class DbCache {
    private static final String TAG = "DbCache";

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DbCache sInstance;
    // 数据缓冲区，每次存储后清空
    private List<TracksItemDataCache> mCacheBuffer;
    /**
     * Created in init; its null state is exactly what checkInit tests.
     */
    private SQLiteOpenHelper mOpenHelper;
    private static Gson sGson;
    // 临时缓存集合
    private final List<TracksParamsCache> mDigParamsTempList = Collections.synchronizedList(new ArrayList<TracksParamsCache>());
    // 存储数据互斥锁
    private static final ReentrantLock mCacheLock = new ReentrantLock();

    /**
     * 写数据的执行器
     **/
    private Executor mWriteExecutor;

    /**
     * 读数据的执行器
     **/
    private Executor mReadExecutor;
    private HandlerThread mHandlerThread;

    /**
     * 用于批量存储数据的handler
     **/
    private Handler mDataInputHandler;
    /**
     * Owns the looper that mDataInputHandler uses, so batches from saveAllData are handled one
     * message at a time, in send order.
     */
    private HandlerThread mDataInputThread;

    /**
     * 比较是否是相同公共参数，新建不是相同的缓存的参数
     **/
    private static Comparator<TracksParams> sDigParamsCacheComparator = new Comparator<TracksParams>() {
        @Override
        public int compare(TracksParams o1, TracksParams o2) {
            // Any differing field returns 1, and only a match on all three fields returns 0;
            // TextUtils.equals treats two nulls as equal. Callers only test for 0, so the sign
            // carries no ordering.
            if (!TextUtils.equals(o1.getAppVersion(), o2.getAppVersion())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getPkgName(), o2.getPkgName())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getSsid(), o2.getSsid())) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * The first check avoids locking once the instance exists; the second, under the class lock,
     * stops two threads from both creating one.
     */
    public static DbCache getInstance() {
        if (sInstance == null) {
            synchronized (DbCache.class) {
                if (sInstance == null) {
                    sInstance = new DbCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized so concurrent calls create only one set of threads; a non-null mCacheBuffer
     * marks a finished init, and later calls return early. The process name goes into the database
     * name, so each process of the app uses its own file.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not be null!");
        }

        if (mCacheBuffer != null) {
            TracksLog.release_d(TAG, "DbCache has already init.");
            return;
        }

        TracksLog.release_d(TAG, "init success DbCache");

        String dbName = "tracks_db_" + AppUtil.currentProcessName(context);

        // The helper gets the application context instead of the caller's context, which may be an
        // Activity.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }

        // 建表
        mOpenHelper = new DbHelper(context, dbName);
        mCacheBuffer = new LinkedList<>();

        sGson = new Gson();

        mWriteExecutor = Executors.newSingleThreadExecutor();
        mReadExecutor = Executors.newSingleThreadExecutor();

        mDataInputThread = new HandlerThread("input_thread");
        mDataInputThread.start();
        mDataInputHandler = new Handler(mDataInputThread.getLooper(), new DataInputDealCenter());

        mHandlerThread = new HandlerThread("save_data_thread");
        mHandlerThread.start();
    }

    /**
     * Never returns false: it either throws or returns true, so the if guards around it only
     * matter for the throw.
     */
    private boolean checkInit() {
        if (mOpenHelper == null) {
            throw new IllegalStateException("please DbCache init() first!");
        }
        return true;
    }

    /**
     * Requires init to have run; the id is bound as a selection argument against the implicit
     * rowid.
     */
    public void deleteSameDataById(String id) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(DbHelper.TableName.SAME_TABLE, DbHelper.SameData.ROWID + "=?", new String[]{id});
    }

    public void deleteDiffDataById(String id) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete(DbHelper.TableName.DIFF_TABLE, DbHelper.DiffData.ROW_ID + "=?", new String[]{id});
    }

    /**
     * Returns the count of deleted rows, or -1 for a null or empty array, a null database or a
     * full-database error. The ids are joined into a literal list: {"3","7","9"} gives the clause
     * rowid in(3, 7, 9). Each element must therefore be a plain row id.
     */
    public int deleteDiffDataByIds(String ids[]) {
        if (ids == null) {
            return -1;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return -1;
        }
        StringBuilder idBuilder = new StringBuilder("(");
        int recordNumIndex = ids.length - 1;
        if (recordNumIndex < 0) {
            return -1;
        }
        // Appends every id but the last with a separator; the last one closes the parenthesis
        // below.
        for (int i = 0; i < recordNumIndex; i++) {
            idBuilder.append(ids[i]);
            idBuilder.append(", ");
        }
        idBuilder.append(ids[ids.length - 1]).append(")");
        try {
            return db.delete(DbHelper.TableName.DIFF_TABLE, DbHelper.DiffData.ROW_ID + " in" + idBuilder.toString(), null);
        } catch (SQLiteFullException e) {
            // A full database clears the whole diff table, and the method still returns -1.
            TracksLog.w(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull(DbHelper.TableName.DIFF_TABLE);
        }
        return -1;
    }

    /**
     * 当db发生错误的时候清空表数据
     */
    private int deleteWhenDBFull(@NonNull String table) {
        // A null where clause deletes every row of the table; the count is returned, and any
        // failure is logged with 0 returned.
        int deleteRows = 0;
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            if (db != null) {
                deleteRows = db.delete(table, null, null);
            }
        } catch (Throwable e) {
            TracksLog.w(TAG, "delete when db full failed,e:" + e.toString());
        }
        return deleteRows;
    }

    /**
     * 存储批量数据
     */
    public void saveAllData(List<DataWrapper> postDataList) {
        // The list is filtered in place and then read later on the input thread, so the caller
        // must not change it after this call.
        if (checkInit()) {
            postDataList = checkDataWrapper(postDataList);

            Message message = Message.obtain();
            message.what = DataInputDealCenter.DATA_INPUT;
            message.obj = postDataList;
            mDataInputHandler.sendMessage(message);
        }
    }

    /**
     * 移除为空、公共参数为空或私有参数为空的数据
     *
     * @param postDataList 待存储的数据集合
     */
    private static List<DataWrapper> checkDataWrapper(List<DataWrapper> postDataList) {
        // The list's iterator must support remove; the same list object is returned, so the
        // caller's list is changed.
        Iterator<DataWrapper> iterator = postDataList.iterator();
        while (iterator.hasNext()) {
            DataWrapper wrapper = iterator.next();
            if (wrapper == null || wrapper.mPublicData == null || wrapper.mPrivateData == null) {
                iterator.remove();
            }
        }
        return postDataList;
    }

    /**
     * 将差异化数据异步存入数据库
     */
    public void saveDiffData2Cache(TracksItemDataCache diffItemDataCache) {
        // Null items are dropped; others are queued with no listener, so this returns before the
        // insert has happened.
        if (diffItemDataCache == null) {
            return;
        }
        TracksLog.d(TAG, "saveDiffData2Cache>>" + diffItemDataCache);
        if (checkInit()) {
            saveDiffDataInBuffer(diffItemDataCache, null);
        }
    }

    /**
     * Queues an asynchronous insert on the shared pool. onSaveDataSuccess runs after
     * syncSaveDiffDataInBuffer returns, including when saveDiffData logged and swallowed an insert
     * exception.
     */
    public void saveDiffDataInBuffer(final TracksItemDataCache itemDataCache, final SaveDiffDataListener saveDiffDataListener) {
        if (!checkInit()) {
            return;
        }
        TracksExecutorManager.getInstance().processEvent(new Runnable() {
            @Override
            public void run() {
                syncSaveDiffDataInBuffer(itemDataCache);
                if (saveDiffDataListener != null) {
                    saveDiffDataListener.onSaveDataSuccess();
                }
            }
        }, false);
    }


    /**
     * 批量存储数据
     */
    public static class DataInputDealCenter implements Handler.Callback {
        public static final int DATA_INPUT = 1;

        /**
         * Private, so only DbCache can build the callback for its input handler.
         */
        private DataInputDealCenter() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the input_thread looper. For each wrapper it resolves the shared-parameter
            // id, then stamps each item with that id, the wrapper's upload policy and a fallback
            // ssid, and queues the item. The success callback fires once the items are queued, not
            // once they are written. DATA_INPUT returns true as handled; other codes return false.
            int msgWhat = msg.what;
            if (msgWhat == DATA_INPUT) {
                List<DataWrapper> postDataList = (List<DataWrapper>) msg.obj;
                if (postDataList != null && postDataList.size() > 0) {
                    try {
                        for (DataWrapper wrapper : postDataList) {
                            List<TracksItemData> itemDataList = wrapper.mPrivateData;
                            if (itemDataList == null || itemDataList.size() == 0) {
                                continue;
                            }
                            // 查找或新建公共参数记录
                            String paramsId = DbCache.getInstance().findAndCreateSameData(wrapper.mPublicData);
                            SQLException exception = null;
                            // findAndCreateSameData returns "-1" when inserting the shared row
                            // failed. Then no item is saved and the callback receives the
                            // SQLException.
                            if ("-1".equals(paramsId)) {
                                exception = new SQLException("insert digParams failed !");
                            } else {
                                for (TracksItemData itemData : wrapper.mPrivateData) {
                                    // 转换为缓存对象
                                    TracksItemDataCache itemDataCache = TracksItemDataCache.parseDigPostItemDataToCache(itemData);
                                    itemDataCache.setTacksParamId(paramsId);
                                    itemDataCache.setUploadPolicy(wrapper.mUpLoadPolicy);
                                    // ssid为空时使用公共参数的ssid
                                    if (TextUtils.isEmpty(itemDataCache.getSsid())) {
                                        itemDataCache.setSsid(wrapper.mPublicData.getSsid());
                                    }
                                    DbCache.getInstance().saveDiffData2Cache(itemDataCache);
                                }
                            }
                            TracksCallBack callBack = wrapper.mCallBack;
                            if (callBack != null) {
                                if (exception == null) {
                                    callBack.success();
                                } else {
                                    callBack.error(exception);
                                }
                            }
                        }
                    } catch (Throwable e) {
                        // A throw from any wrapper ends the whole list, so later wrappers are
                        // neither saved nor called back.
                        TracksLog.release_w(TAG, "DataInputDealCenter handleMessage e:" + e);
                    }
                }
                return true;
            }
            return false;
        }


    }

    /**
     * Any exception yields null rather than an empty list.
     */
    private List<TracksParamsCache> readAllSameData() {
        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // rowid is listed explicitly because "*" does not include SQLite's implicit rowid, and
            // getSameDataObject reads the id under that name.
            Cursor cursor = db.query(DbHelper.TableName.SAME_TABLE, new String[]{DbHelper.SameData.ROWID, "*"}, null, null, null, null, null);
            return assembleSameData(cursor);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Closes the cursor after reading all rows; a null cursor gives null.
     */
    private static List<TracksParamsCache> assembleSameData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        // 最终组装的数据
        List<TracksParamsCache> resultCacheList = new ArrayList<>();
        while (cursor.moveToNext()) {
            resultCacheList.add(DbHelper.getSameDataObject(cursor));
        }
        cursor.close();
        return resultCacheList;
    }

    /**
     * 根据sameData的id去查询对应的数据
     */
    private TracksParamsCache readSameDataById(String sameDataId) {
        // Looks up the shared row whose rowid equals the paramsid text stored in a diff row, and
        // returns the first match.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TableName.SAME_TABLE, new String[]{DbHelper.SameData.ROWID, "*"},
                DbHelper.SameData.ROWID + "=?", new String[]{sameDataId}, null, null, null);
        List<TracksParamsCache> resultCacheList = assembleSameData(cursor);
        return resultCacheList.get(0);
    }

    /**
     * 读取表中所有的与公用参数无关属性的数据，按paramsid排序，最多200条
     *
     * @return 注意读取之后，里面的公用参数相关的属性的为null
     */
    public synchronized List<TracksItemDataCache> readAllDiffData() {
        // Ordering by paramsid keeps rows with the same parameter id adjacent, which the grouping
        // in syncReadAllData depends on. paramsid is TEXT, so the order is textual ("10" before
        // "9"), but equal ids still stay together. At most 200 rows are read per call.
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = db.query(DbHelper.TableName.DIFF_TABLE, new String[]{DbHelper.DiffData.ROW_ID, "*"}, null, null, null, null, DbHelper.DiffData.PARAMS_ID, String.valueOf(200));

        List<TracksItemDataCache> resultCacheList = assembleDiffData(cursor);
        TracksLog.release_d(TAG, "readAllDiffData >> result:" + (resultCacheList == null ? "" : resultCacheList.size()));
        return resultCacheList;
    }


    private static List<TracksItemDataCache> assembleDiffData(Cursor cursor) {
        // 最终组装的数据
        List<TracksItemDataCache> resultCacheList = new ArrayList<>();
        while (cursor.moveToNext()) {
            resultCacheList.add(DbHelper.getDiffDataObject(cursor));
        }
        cursor.close();
        return resultCacheList;
    }

    /**
     * One upload batch: a shared-parameter row plus a run of item rows that all point at it and
     * share one ssid. Because the class is inner and not static, each instance holds a reference
     * to the DbCache that created it.
     */
    public class WrapObject {
        public TracksParamsCache mParamsCache;
        public List<TracksItemDataCache> mPostItemDataCacheList;
    }

    /**
     * 读取所有的数据，首先读取差异化数据，再读取公共参数数据
     */
    public List<WrapObject> syncReadAllData() {
        // Returns null, not an empty list, when no item rows are stored.
        TracksLog.release_d(TAG, "readAllData >>");
        // 首先读取差异化数据
        List<TracksItemDataCache> diffItemDataCacheList = getInstance().readAllDiffData();
        if (diffItemDataCacheList == null || diffItemDataCacheList.isEmpty()) {
            return null;
        }

        // key是params id，value是对应的连续数据段
        Map<String, List<TracksItemDataCache>> diffItemDataCacheMapList = new HashMap<>();

        // Splits the sorted list at each change of parameter id. For ids [1,1,2,2,2], the loop
        // stores key 1 with subList(0,2) at i=1, and the tail step stores key 2 with subList(2,5).
        int oldSubIndex = 0;
        for (int i = 0; i < diffItemDataCacheList.size() - 1; i++) {
            if (!diffItemDataCacheList.get(i).getTracksParamId().equals(diffItemDataCacheList.get(i + 1).getTracksParamId())) {
                // subList returns views backed by the list that was read, so groups share storage
                // rather than copying it.
                diffItemDataCacheMapList.put(diffItemDataCacheList.get(oldSubIndex).getTracksParamId(), diffItemDataCacheList.subList(oldSubIndex, i + 1));
                oldSubIndex = i + 1;
            }
        }
        // 存入尾结点
        diffItemDataCacheMapList.put(diffItemDataCacheList.get(oldSubIndex).getTracksParamId(), diffItemDataCacheList.subList(oldSubIndex, diffItemDataCacheList.size()));

        List<WrapObject> wrapObjectList = new LinkedList<>();
        /* 每组数据再按ssid拆分，组装成WrapObject */
        for (Map.Entry<String, List<TracksItemDataCache>> entry : diffItemDataCacheMapList.entrySet()) {
            // Issues one query per parameter-id group to attach that group's shared row.
            TracksParamsCache tracksParamsCache = getInstance().readSameDataById(entry.getKey());

            WrapObject wrapObject = new WrapObject();
            wrapObject.mParamsCache = tracksParamsCache;

            List<TracksItemDataCache> valuePostItemDataCacheList = entry.getValue();

            // Only adjacent runs are merged: a group ordered by ssid as [a,a,b,a] becomes three
            // WrapObjects, [a,a], [b] and [a]. The query sorts only by paramsid, so order within a
            // group is whatever SQLite returns.
            int oldIndex = 0;
            for (int i = 0; i < valuePostItemDataCacheList.size() - 1; i++) {
                if (!TextUtils.equals(valuePostItemDataCacheList.get(i).getSsid(), valuePostItemDataCacheList.get(i + 1).getSsid())) {
                    wrapObject.mPostItemDataCacheList = valuePostItemDataCacheList.subList(oldIndex, i + 1);
                    wrapObjectList.add(wrapObject);
                    wrapObject = new WrapObject();
                    wrapObject.mParamsCache = tracksParamsCache;
                    oldIndex = i + 1;
                }
            }
            // 插入列表
            wrapObject.mPostItemDataCacheList = valuePostItemDataCacheList.subList(oldIndex, valuePostItemDataCacheList.size());
            wrapObjectList.add(wrapObject);
        }
        TracksLog.release_d(TAG, "readAllData >> wrapObjectList:" + wrapObjectList.size());
        return wrapObjectList;
    }


    /**
     * Does the insert on the calling thread under the static mCacheLock, so inserts from the
     * pool's several threads run one at a time. The lock is released in finally even if the insert
     * throws.
     */
    public void syncSaveDiffDataInBuffer(TracksItemDataCache itemDataCache) {
        try {
            mCacheLock.lock();
            saveDiffData(itemDataCache);
            mCacheBuffer.clear();
        } finally {
            mCacheLock.unlock();
        }

    }

    /**
     * Wraps the single insert in a transaction. A full database clears the whole diff table; other
     * errors are only logged, never rethrown.
     */
    private void saveDiffData(TracksItemDataCache itemDataCache) {
        SQLiteDatabase db = null;
        try {
            db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = DbHelper.getDiffDataContentValues(itemDataCache);
            TracksLog.d(TAG, "saveDiffData2DB>>insert: " + values);
            db.insert(DbHelper.TableName.DIFF_TABLE, null, values);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (SQLiteFullException e) {
            TracksLog.release_w(TAG, "saveDiffData to db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull(DbHelper.TableName.DIFF_TABLE);
        } catch (Throwable e) {
            TracksLog.release_w(TAG, "saveDiffData exception:" + e);
        }
    }


    /**
     * 存储公共参数
     *
     * @return 返回新增数据主键id
     */
    private long saveSameData(TracksParamsCache cacheData) {
        // Returns the new rowid, which SQLiteDatabase.insert reports as -1 on failure.
        if (checkInit()) {
            ContentValues values = DbHelper.getSameDataContentValues(cacheData);
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            return db.insert(DbHelper.TableName.SAME_TABLE, null, values);
        }
        return -1;
    }

    /**
     * 对比独一无二的参数，给出新的参数指纹或者复用指纹，使得生成更少的数据
     *
     * @param params 独一无二的参数
     * @return 数据库新增的独一无二的指纹参数
     */
    private String findAndCreateSameData(TracksParams params) {
        // Returns the id of a cached shared row with matching version, package and ssid; otherwise
        // it inserts a new row and caches it under its rowid as a string. The cache is filled only
        // here and starts empty in each process. It is called only from handleMessage on the input
        // thread, so lookup and insert do not interleave.
        String id = null;
        synchronized (mDigParamsTempList) {
            for (TracksParamsCache cacheParams : mDigParamsTempList) {
                if (sDigParamsCacheComparator.compare(cacheParams, params) == 0) {
                    return cacheParams.getId();
                }
            }
        }
        // Always true at this point, since a match returns from inside the loop.
        if (id == null) {
            TracksParamsCache digParamsCache = TracksParamsCache.parseDigParamsToCache(params);
            id = String.valueOf(getInstance().saveSameData(digParamsCache));
            digParamsCache.setId(id);
            // A failed insert is not cached, so the next batch with the same parameters tries the
            // insert again.
            if (!"-1".equals(id)) {
                mDigParamsTempList.add(digParamsCache);
            }
        }
        return id;
    }

    public interface SaveDiffDataListener {
        void onSaveDataSuccess();

        void onSaveDataError();
    }
}
