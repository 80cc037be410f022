/*
 * Persists collected records in a per-process SQLite database with two tables: samedata holds
 * shared parameter sets, and diffdata holds individual items that point to one of them by row id.
 * saveAllData queues a DataWrapper to data_input_thread, where DataInputDealCenter finds or
 * inserts the matching samedata row and passes each item to an in-memory buffer. The buffer is
 * handled on a single-thread write executor. It is written to diffdata in one transaction when it
 * reaches 20 items, or 4 seconds after its first item. readAllData reads back up to 200 rows for
 * an upload policy and regroups them by parameter row and ssid. init must run first, since the
 * helper, threads and executors are created there.
 */
package com.cydetec.common.dig;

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
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.system.AppUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.SingleSubscriber;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DbCache {

    private static final String TAG = "DbCache";

    /**
     * Message code used on the main handler; the two status codes below tell MainHandlerCallback
     * which callback method to call.
     */
    private static final int CALL_BACK = 1;
    private static final int CALL_BACK_SUCCEED = 11;
    private static final int CALL_BACK_FAIL = 12;

    /**
     * Buffered item count that triggers an immediate write; below it the 4-second timer does the
     * flush.
     */
    private static final int MAX_BUFFER_COUNT = 20;

    private static Gson sGson;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DbCache sInstance;
    /**
     * Created when the class loads and bound to the main looper, so DigCallBack methods posted
     * through it run on the main thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper(), new MainHandlerCallback());

    /**
     * Used only as an equality test: it returns 0 when all eleven identity fields match, each
     * compared null-safely with TextUtils.equals, and 1 otherwise, so it gives no ordering.
     */
    private static Comparator<DigParams> sDigParamsCacheComparator = new Comparator<DigParams>() {
        @Override
        public int compare(DigParams o1, DigParams o2) {
            if (!TextUtils.equals(o1.getChannel(), o2.getChannel())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getPkgName(), o2.getPkgName())) {
                return 1;
            }
            if (!TextUtils.equals(o1.lj_imei, o2.lj_imei)) {
                return 1;
            }
            if (!TextUtils.equals(o1.lj_android_id, o2.lj_android_id)) {
                return 1;
            }
            if (!TextUtils.equals(o1.mac_id, o2.mac_id)) {
                return 1;
            }
            if (!TextUtils.equals(o1.duid, o2.duid)) {
                return 1;
            }
            if (!TextUtils.equals(o1.getToken(), o2.getToken())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getUdid(), o2.getUdid())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getUserAgent(), o2.getUserAgent())) {
                return 1;
            }
            if (!TextUtils.equals(o1.getUuid(), o2.getUuid())) {
                return 1;
            }
            if (!TextUtils.equals(o1.oaid, o2.oaid)) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * In-memory copy of samedata rows with their row ids, loaded in init and extended by
     * findAndCreateSameData, so that equal parameter sets reuse one row.
     */
    private final List<DigParamsCache> mDigParamsTempList = new ArrayList<>();

    private SQLiteOpenHelper mOpenHelper;
    private HandlerThread mDataInputThread;
    /**
     * Runs DataInputDealCenter, so submissions from saveAllData are handled one at a time in
     * arrival order.
     */
    private Handler mDataInputHandler;

    /**
     * Looper for mTimerHandler.
     */
    private HandlerThread mHandlerThread;

    /**
     * Pending diffdata rows, added, flushed and cleared on the write-executor thread; being
     * non-null also marks that init has run.
     */
    private List<DigPostItemDataCache> mCacheBuffer;
    /**
     * Also used with removeMessages to cancel a pending timed flush.
     */
    private static final int TIMER_MESSAGE_ID = 1;
    //4s钟如果未触发存储，将数据都刷入磁盘
    private static final int TIME_CHECK_BUFFER = 4000;
    /**
     * Runs on save_dig_data_thread; its delayed message triggers the timed flush.
     */
    private Handler mTimerHandler;

    /**
     * Single-thread executors: writes are serialized with each other, and reads run on their own
     * separate thread.
     */
    private Executor mWriteExecutor;
    private Executor mReadExecutor;

    /**
     * Lazy singleton with double-checked locking; the instance still needs init before use.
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
     * Turns every row into a cache object and closes the cursor; the cursor must not be null.
     */
    private static List<DigPostItemDataCache> assembleDiffData(Cursor cursor) {
        List<DigPostItemDataCache> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(DbHelper.getDiffDataObject(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * A null cursor yields null instead of an empty list.
     */
    private static List<DigParamsCache> assembleSameData(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        List<DigParamsCache> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(DbHelper.getSameDataObject(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * Inserts the whole batch in one transaction; if an exception escapes before
     * setTransactionSuccessful, endTransaction rolls every insert back.
     */
    private void saveDiffData(List<DigPostItemDataCache> digPostItemDataList) {
        if (digPostItemDataList == null || digPostItemDataList.size() == 0) {
            return;
        }
        try {
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (DigPostItemDataCache cache : digPostItemDataList) {
                    db.insert("diffdata", null, DbHelper.getDiffDataContentValues(cache));
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteFullException e) {
            LogUtil.w(TAG, "saveDiffData to db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("diffdata");
        } catch (Exception e) {
            String message = "saveDiffData exception:" + e;
        }
    }

    /**
     * Deletes every row of the given table (the where clause is null) and returns the count, or 0
     * if anything throws.
     */
    private int deleteWhenDBFull(@NonNull String dataBaseTable) {
        try {
            int ret = 0;
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            if (db != null) {
                ret = db.delete(dataBaseTable, null, null);
            }
            return ret;
        } catch (Throwable throwable) {
            LogUtil.w(TAG, "delete when db full failed,e:" + throwable.toString());
            return 0;
        }
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert; findAndCreateSameData checks
     * for that -1.
     */
    private long saveSameData(DigParamsCache digParamsCache) {
        if (!checkInit()) {
            return -1;
        }
        ContentValues contentValues = DbHelper.getSameDataContentValues(digParamsCache);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long ret = db.insert("samedata", null, contentValues);// ret > 0 means insert sucessfullly
        return ret;
    }

    public void deleteDiffDataById(String digPostItemId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("diffdata", "rowid=?", new String[]{digPostItemId});
    }

    /**
     * Returns -1 for a null array, a null database or a full disk, 0 for an empty array, and
     * otherwise the number of rows deleted.
     */
    public int deleteDiffDataByIds(String[] ids) {
        if (ids == null) {
            return -1;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null) {
            return -1;
        }
        if (ids.length == 0) {
            return 0;
        }
        // Ids are joined into the clause text, e.g. {"4","7"} gives "rowid in(4, 7)"; a single id
        // {"4"} skips the loop and gives "rowid in(4)".
        StringBuilder whereValue = new StringBuilder("(");
        for (int i = 0; i < ids.length - 1; i++) {
            whereValue.append(ids[i]).append(", ");
        }
        whereValue.append(ids[ids.length - 1]).append(")");
        try {
            return db.delete("diffdata", "rowid in" + whereValue.toString(), null);
        } catch (SQLiteFullException e) {
            LogUtil.w(TAG, "delete db failed for sqlite full,start to delete old data...");
            deleteWhenDBFull("diffdata");
            return -1;
        }
    }

    public void deleteSameDataById(String digParamsId) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.delete("samedata", "rowid=?", new String[]{digParamsId});
    }

    /**
     * A second call returns at once because mCacheBuffer is already set; synchronized so that
     * concurrent first calls create only one helper and one set of threads.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            throw new NullPointerException("context can not be null!");
        }
        // already init
        if (mCacheBuffer != null) {
            return;
        }

        // The name includes the process name, giving each process its own database file.
        String dbName = "dig_db_" + AppUtil.currentProcessName(context);
        // The long-lived helper then holds the application context rather than the caller's
        // context.
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }

        mOpenHelper = new DbHelper(context, dbName);

        mCacheBuffer = new LinkedList<>();

        sGson = new Gson();

        mWriteExecutor = Executors.newSingleThreadExecutor();
        mReadExecutor = Executors.newSingleThreadExecutor();

        mDataInputThread = new HandlerThread("data_input_thread");
        mDataInputThread.start();
        mDataInputHandler = new Handler(mDataInputThread.getLooper(), new DataInputDealCenter());

        mHandlerThread = new HandlerThread("save_dig_data_thread");
        mHandlerThread.start();

        // Preloads existing parameter rows so findAndCreateSameData can reuse their ids after a
        // restart; a null or empty result leaves the list empty.
        List<DigParamsCache> temp = readAllSameData();
        if (!(temp == null || temp.size() == 0)) {
            mDigParamsTempList.addAll(temp);
        }

        // Created after its thread starts; each tick drops any further queued timer messages and
        // asks the write executor to flush.
        mTimerHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                saveDiffDataInBuffer();
            }
        };
    }

    /**
     * Any failure, including opening the database, yields null.
     */
    private List<DigParamsCache> readAllSameData() {

        try {
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // rowid is listed explicitly because SELECT * does not return it.
            Cursor cursor = db.query("samedata", new String[]{"rowid", "*"}, null, null, null, null, null);
            return assembleSameData(cursor);
        } catch (Throwable e) {
            return null;
        }

    }

    /**
     * Fetches the samedata row for this id and returns the first match.
     */
    private DigParamsCache readSameDataById(String digParamId) {
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String selection = "rowid=?";
        String[] selectionArgs = {digParamId};
        Cursor cursor = db.query("samedata", new String[]{"rowid", "*"}, selection, selectionArgs, null, null, null);
        return assembleSameData(cursor).get(0);
    }

    /**
     * Emits nothing when no rows match the policy; otherwise it emits one WrapObject per run of
     * equal param id and ssid, all built on the read executor.
     */
    public Observable<WrapObject> readAllData(final int upLoadPolicy) {

        return Observable.just(DbCache.getInstance())
                .map(new Func1<DbCache, List<DigPostItemDataCache>>() {

                    @Override
                    public List<DigPostItemDataCache> call(DbCache digDBCache) {
                        return digDBCache.readAllDiffData(upLoadPolicy);
                    }
                })
                .filter(new Func1<List<DigPostItemDataCache>, Boolean>() {

                    @Override
                    public Boolean call(List<DigPostItemDataCache> list) {
                        return list != null && list.size() > 0;
                    }
                })
                .map(new Func1<List<DigPostItemDataCache>, Map<String, List<DigPostItemDataCache>>>() {

                    @Override
                    public Map<String, List<DigPostItemDataCache>> call(List<DigPostItemDataCache> list) {
                        // Splits the list, already sorted by paramsid then ssid, into runs of
                        // equal param id. Example ids [a,a,b]: i moves 0→1 (equal), then 1→2
                        // (differ), so a maps to subList(0,2) and startIndex becomes 2; the loop
                        // ends and the final put maps b to subList(2,3).
                        int startIndex = 0;
                        int endIndex;
                        // Keys iterate in HashMap order, not in the sorted row order; each value
                        // is a view over the same list.
                        Map<String, List<DigPostItemDataCache>> linkedHashMap = new HashMap<>();
                        for (int i = 0; i < (list.size() - 1); ) {
                            while (i < list.size() - 1) {
                                if (!list.get(i).getDigParamId().equals(list.get(++i).getDigParamId())) {
                                    endIndex = i;
                                    linkedHashMap.put(list.get(startIndex).getDigParamId(), list.subList(startIndex, endIndex));
                                    startIndex = i;
                                    break;
                                }
                            }
                        }
                        // Closes the last run; with a single row the loops never run, and that
                        // row's id maps to the whole list.
                        linkedHashMap.put(list.get(startIndex).getDigParamId(), list.subList(startIndex, list.size()));
                        return linkedHashMap;
                    }
                })
                .flatMap(new Func1<Map<String, List<DigPostItemDataCache>>, Observable<Map.Entry<String, List<DigPostItemDataCache>>>>() {

                    @Override
                    public Observable<Map.Entry<String, List<DigPostItemDataCache>>> call(Map<String, List<DigPostItemDataCache>> stringListMap) {
                        return Observable.from(stringListMap.entrySet());
                    }
                })
                .flatMap(new Func1<Map.Entry<String, List<DigPostItemDataCache>>, Observable<WrapObject>>() {

                    @Override
                    public Observable<WrapObject> call(Map.Entry<String, List<DigPostItemDataCache>> stringListEntry) {
                        // Every WrapObject from this group shares this one parameter row.
                        DigParamsCache commonData = DbCache.getInstance().readSameDataById(stringListEntry.getKey());
                        int startIndex = 0;
                        int endIndex;
                        List<WrapObject> wrapObjectList = new LinkedList<>();
                        WrapObject wrapObject = new WrapObject();
                        wrapObject.mParamsCache = commonData;

                        List<DigPostItemDataCache> list = stringListEntry.getValue();
                        // Same run-splitting as above, keyed on ssid with a null-safe comparison;
                        // each break closes one WrapObject and starts a fresh one.
                        for (int i = 0; i < (list.size() - 1); ) {
                            while (i < list.size() - 1) {
                                if (!TextUtils.equals(list.get(i).getSsid(), list.get(++i).getSsid())) {
                                    endIndex = i;
                                    wrapObject.mPostItemDataCacheList = list.subList(startIndex, endIndex);
                                    wrapObjectList.add(wrapObject);
                                    wrapObject = new WrapObject();
                                    wrapObject.mParamsCache = commonData;
                                    startIndex = i;
                                    break;
                                }
                            }
                        }
                        // The final run is always added, so each group yields at least one
                        // WrapObject.
                        wrapObject.mPostItemDataCacheList = list.subList(startIndex, list.size());
                        wrapObjectList.add(wrapObject);
                        return Observable.from(wrapObjectList);
                    }
                })
                .subscribeOn(Schedulers.from(mReadExecutor));
    }

    /**
     * Returns at most 200 rows for the policy, ordered by paramsid and ssid so readAllData can
     * split consecutive runs; assembleDiffData closes the cursor.
     */
    public synchronized List<DigPostItemDataCache> readAllDiffData(int uploadIntervalPolicy) {

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        String selection = "uploadpolicy=?";
        String[] selectionArgs = {String.valueOf(uploadIntervalPolicy)};
        Cursor cursor = db.query("diffdata", new String[]{"rowid", "*"}, selection, selectionArgs, null, null,
                "paramsid,ssid", String.valueOf(200));
        return assembleDiffData(cursor);
    }

    /**
     * Throws if init has not run; it returns true or throws.
     */
    private boolean checkInit() {
        if (mOpenHelper == null) {
            throw new IllegalStateException("please DbCache init() first!");
        }
        return true;
    }

    /**
     * Logs which part is missing, prefixed by the tag, and rejects the wrapper; an empty item list
     * still passes.
     */
    private static boolean checkDataWrapper(String tag, DataWrapper dataWrapper) {
        if (TextUtils.isEmpty(tag)) {
            tag = "";
        }
        if (dataWrapper == null) {
            LogUtil.e(TAG, tag + "dataWrapper is null");
            return false;
        }

        if ((dataWrapper.mPublicData) == null) {
            LogUtil.e(TAG, tag + "digParams in dataWrapper is null");
            return false;
        }

        if ((dataWrapper.mPrivateData) == null) {
            LogUtil.e(TAG, tag + "List<DigPostItemData> in dataWrapper is null");
            return false;
        }

        return true;
    }

    /**
     * Validates the wrapper, then hands it to data_input_thread and returns at once; results
     * arrive later through its DigCallBack.
     */
    public void saveAllData(DataWrapper dataWrapper) {
        if (!checkInit()) {
            return;
        }

        if (!checkDataWrapper("external interface to get data", dataWrapper)) {
            return;
        }

        Message message = Message.obtain();
        message.what = DataInputDealCenter.DATA_INPUT;
        message.obj = dataWrapper;
        mDataInputHandler.sendMessage(message);
    }

    /**
     * Posts a success status to the main looper, where MainHandlerCallback calls
     * callback.success().
     */
    private static void callbackSucceed(DigCallBack callback) {
        CallBackData callbackData = new CallBackData();
        callbackData.status = CALL_BACK_SUCCEED;
        callbackData.callback = callback;
        Message message = Message.obtain();
        message.what = CALL_BACK;
        message.obj = callbackData;
        mMainHandler.sendMessage(message);
    }

    /**
     * Posts the error to the main looper, where MainHandlerCallback passes it to callback.error().
     */
    private static void callbackFail(Throwable error, DigCallBack callback) {
        CallBackData callbackData = new CallBackData();
        callbackData.status = CALL_BACK_FAIL;
        callbackData.error = error;
        callbackData.callback = callback;
        Message message = Message.obtain();
        message.what = CALL_BACK;
        message.obj = callbackData;
        mMainHandler.sendMessage(message);
    }

    /**
     * Returns the row id of an identical parameter set, inserting one if none matches; "-1" means
     * the insert failed and nothing is cached. Example: new params inserted as row 5 are cached
     * with id "5", and a later call with equal fields returns "5" with no insert.
     */
    private String findAndCreateSameData(DigParams digParams) {
        String result = null;
        for (DigParamsCache cache : mDigParamsTempList) {
            if (sDigParamsCacheComparator.compare(cache, digParams) == 0) {
                result = cache.getId();
                break;
            }
        }
        if (result == null) {
            // String.valueOf turns the row id or -1 into the text that is compared with "-1" below
            // and by DataInputDealCenter.
            result = String.valueOf(DbCache.getInstance().saveSameData(DigParamsCache.parseDigParamsToCache(digParams)));
            if (!"-1".equals(result)) {
                DigParamsCache digParamsCache = DigParamsCache.parseDigParamsToCache(digParams);
                digParamsCache.setId(result);
                mDigParamsTempList.add(digParamsCache);
            }
        }
        return result;
    }

    /**
     * Runs on the write executor: appends the item, starts the 4-second timer when the buffer goes
     * from empty to one item, and writes the buffer at once when it reaches 20. Example: 20 rapid
     * items flush on the 20th; 3 items followed by silence flush when the timer fires.
     */
    public void saveDiffDataWithBuffer(DigPostItemDataCache cache) {
        if (!checkInit()) {
            return;
        }

        Observable.just(cache)
                .map(new Func1<DigPostItemDataCache, String>() {
                    @Override
                    public String call(DigPostItemDataCache digPostItemDataCache) {
                        mCacheBuffer.add(digPostItemDataCache);
                        // Only the first item arms the timer, so the 4 seconds count from the
                        // oldest pending item.
                        if (mCacheBuffer.size() == 1) {
                            mTimerHandler.sendEmptyMessageDelayed(TIMER_MESSAGE_ID, TIME_CHECK_BUFFER);
                        }
                        return "";
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        // Below 20 items nothing is emitted, which leaves the write to the timer.
                        return mCacheBuffer.size() >= MAX_BUFFER_COUNT;
                    }
                })
                .subscribeOn(Schedulers.from(mWriteExecutor))
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.d(TAG, "saveDiffDataWithBuffer cache e:" + e.toString());
                    }

                    @Override
                    public void onNext(String s) {
                        // 大于最大存储量时，取消定时任务
                        if (mCacheBuffer.size() >= MAX_BUFFER_COUNT) {
                            // The buffer is written now, so the pending timed flush is cancelled.
                            mTimerHandler.removeMessages(TIMER_MESSAGE_ID);
                        }
                        // With no observeOn this also runs on the write executor, right after the
                        // item was added.
                        saveDiffData(mCacheBuffer);
                        mCacheBuffer.clear();
                    }
                });
    }

    /**
     * Flushes whatever is buffered, even an empty buffer, on the write executor, then reports to
     * the listener on that same thread; the listener may be null.
     */
    public void saveDiffDataInBuffer(final SaveDiffDataListener listener) {
        if (!checkInit()) {
            return;
        }

        Observable.just("")
                .subscribeOn(Schedulers.from(mWriteExecutor))
                .toSingle()
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // A copy is written, then the buffer is cleared.
                        List<DigPostItemDataCache> list = new LinkedList<>();
                        list.addAll(mCacheBuffer);
                        saveDiffData(list);
                        mCacheBuffer.clear();
                        if (listener != null) {
                            listener.onSaveDataSuccess();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogUtil.d(TAG, "saveDiffDataInBuffer with listener, error:" + error.toString());
                        if (listener != null) {
                            listener.onSaveDataError();
                        }
                    }
                });
    }

    /**
     * Timer-driven flush, posted from mTimerHandler back to the write executor so the buffer is
     * changed only on that thread.
     */
    private void saveDiffDataInBuffer() {
        if (!checkInit()) {
            return;
        }

        Observable.just("")
                .subscribeOn(Schedulers.from(mWriteExecutor))
                .toSingle()
                .subscribe(new SingleSubscriber<String>() {
                    @Override
                    public void onSuccess(String s) {
                        List<DigPostItemDataCache> list = new LinkedList<>();
                        list.addAll(mCacheBuffer);
                        saveDiffData(list);
                        mCacheBuffer.clear();
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogUtil.d(TAG, "saveDiffDataInBuffer onError:" + error.toString());
                    }
                });
    }

    /**
     * Handler callback on data_input_thread that turns one DataWrapper into buffered diffdata
     * rows.
     */
    public static class DataInputDealCenter implements Handler.Callback {

        public static final int DATA_INPUT = 1;

        private DataInputDealCenter() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Other message codes are left unhandled by returning false.
            if (msg.what != DATA_INPUT) {
                return false;
            }

            final DataWrapper dataWrapper = (DataWrapper) msg.obj;
            if (dataWrapper == null) {
                return true;
            }

            try {
                String digParamsRowId = DbCache.getInstance().findAndCreateSameData(dataWrapper.mPublicData);
                SQLException e = null;
                // The parameter row could not be stored, so no items are buffered and the callback
                // receives this error.
                if ("-1".equals(digParamsRowId)) {
                    e = new SQLException("insert digParams failed !");
                } else {
                    for (DigPostItemData data : dataWrapper.mPrivateData) {
                        DigPostItemDataCache cache = DigPostItemDataCache.parseDigPostItemDataToCache(data);
                        cache.setDigParamId(digParamsRowId);
                        cache.setUploadPolicy(dataWrapper.mUpLoadPolicy);
                        // Items without their own ssid take the wrapper's ssid, which readAllData
                        // later groups on.
                        if (TextUtils.isEmpty(cache.getSsid())) {
                            cache.setSsid(dataWrapper.mPublicData.getSsid());
                        }
                        // Asynchronous: the item is queued to the write executor and is not yet on
                        // disk.
                        DbCache.getInstance().saveDiffDataWithBuffer(cache);
                    }
                }

                // The callback runs here on data_input_thread, before the queued items are
                // written.
                DigCallBack callBack = dataWrapper.mCallBack;
                if (callBack != null) {
                    if (e == null) {
                        callBack.success();
                    } else {
                        callBack.error(e);
                    }
                }
            } catch (Throwable e) {
                DigCallBack callBack = dataWrapper.mCallBack;
                if (callBack != null) {
                    callBack.error(e);
                }
                LogUtil.w(TAG, "DataInputDealCenter handleMessage e:" + e);
            }
            return true;
        }
    }

    /**
     * Message payload for mMainHandler: status is CALL_BACK_SUCCEED or CALL_BACK_FAIL, and error
     * is set only for a failure.
     */
    public static class CallBackData {
        private int status;
        private DigCallBack callback;
        private Throwable error;

        private CallBackData() {
        }
    }

    /**
     * Runs on the main thread; other statuses and null callbacks are ignored.
     */
    public static class MainHandlerCallback implements Handler.Callback {

        private MainHandlerCallback() {
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != CALL_BACK) {
                return false;
            }
            CallBackData data = (CallBackData) msg.obj;
            if (data.callback != null) {
                if (data.status == CALL_BACK_FAIL) {
                    data.callback.error(data.error);
                } else if (data.status == CALL_BACK_SUCCEED) {
                    data.callback.success();
                }
            }
            return true;
        }
    }

    /**
     * One upload unit: consecutive diffdata rows that share one parameter row and one ssid, with
     * that parameter row attached.
     */
    public class WrapObject {
        public DigParamsCache mParamsCache;

        public List<DigPostItemDataCache> mPostItemDataCacheList;
    }

    /**
     * Notified by saveDiffDataInBuffer(listener) on the write-executor thread.
     */
    public interface SaveDiffDataListener {

        void onSaveDataSuccess();

        void onSaveDataError();
    }
}
