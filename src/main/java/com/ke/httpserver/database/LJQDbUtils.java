/*
 * Stores, reads, updates and deletes records of types such as crash, netstats, netstats_detail,
 * system_log and custom_event through a content provider, plus one shared common-parameter row.
 * Each call turns a type into a URI with LJQContentProvider and uses the ContentResolver of the
 * context from LJQUploadUtils. Writes turn beans into ContentValues with toContentValues or
 * toCommonContentValues. Reads build a where clause with bound arguments and an order-and-limit
 * string, pass both to query, and turn the cursor into beans with the two nested reader classes.
 * Most writers are synchronized on the class, and most failures are logged and returned as -1, 0,
 * null or an empty list instead of thrown.
 */
package com.ke.httpserver.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQBaseDBBean;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.table.LJQTableColumns;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 数据库操作工具类
 */

public class LJQDbUtils {

    /**
     * Passed as the sortOrder argument of ContentResolver.query, so one string carries both
     * ordering and a row cap. getLimitValueSQL fills %d; for netstats this gives " _id ORDER BY
     * _id DESC LIMIT 100 OFFSET 0 ", which returns the newest 100 rows by _id.
     */
    private static final String LIMIT_VALUE_FORMAT = " _id ORDER BY _id DESC LIMIT %d OFFSET 0 ";

    public static final int MAX_VALUE_NETSTATS_FOR_CRASH = 30;
    /**
     * Row caps that getLimitValueSQL puts into LIMIT_VALUE_FORMAT, so one query never reads more
     * than this many rows of that type.
     */
    public static final int MAX_VALUE_NETSTATS = 100;
    public static final int MAX_VALUE_NETSTATS_DETAIL = 50;

    //自定义埋点阈值
    public static final int MAX_VALUE_CUSTOMER_EVENT = 50;
    //公用默认存储阈值
    private static final int MAX_VALUE = 30;

    public static int MAX_SAVE_COUNT_FOR_DEFAULT = 1000;
    public static int MAX_SAVE_COUNT_FOR_NETSTATS = 1000;
    public static int MAX_SAVE_COUNT_FOR_NETSTATS_DETAIL = 1000;

    //一天相同崩溃堆栈最多只保存1000次
    public static int MAX_SAVE_SAME_CRASH_ONE_DAY = 1000;

    //异步清理数据
    public static void asyncClearOverMaxThresholdData() {
        // The context and resolver are checked before posting, so no task is queued when there is
        // no resolver to call.
        if (LJQUploadUtils.getAppContext() != null && LJQUploadUtils.getAppContext().getContentResolver() != null) {
            // Runs on LJThreadPool so the caller does not wait for the provider's cleanup.
            LJThreadPool.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The cleanup itself runs inside the provider's call method under the name
                        // "clearOverMaxThresholdData". The crash URI only picks the provider to
                        // call, and the row count comes back in the Bundle under "affectRowsKey".
                        Bundle resultBundle = LJQUploadUtils.getAppContext().getContentResolver().call(LJQContentProvider.getUriByType("crash")
                                , "clearOverMaxThresholdData", null, null);
                        // A null Bundle is logged as zero affected rows, not as an error.
                        if (resultBundle != null) {
                            int affectRows = resultBundle.getInt("affectRowsKey");
                            LJQTools.i("clearOverMaxThresholdData affect rows: " + affectRows);
                        } else {
                            LJQTools.i("clearOverMaxThresholdData affect 0 rows");
                        }
                    } catch (Throwable e) {
                        // Any failure, including a missing context, is only logged, so the
                        // background task never throws.
                        LJQTools.w("clearOverMaxThresholdData e:" + e.toString());
                    }
                }
            });
        }
    }

    /**
     * 批量插入数据
     *
     * @param type
     * @param list
     */
    public static synchronized void bulkInsertLJQInfo(@LJQInfoType String type, @Nullable List<LJQDBBean> list) {
        // Null or empty input returns before the context is read, so nothing is inserted.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Rows are sent in chunks of 30. With 65 beans the chunks are 30, 30 and 5: the first two
        // are flushed when arrayIndex reaches 30 (i = 29 and i = 59), and the last when i reaches
        // 64.
        int max_insert = 30;

        Context context = LJQUploadUtils.getAppContext();

        // The array is sized to exactly the rows left for this chunk, so bulkInsert never receives
        // null entries.
        ContentValues[] contentValuesArray = new ContentValues[Math.min(max_insert, list.size())];
        int arrayIndex = 0;
        int oldArrayIndex = 0;
        for (int i = 0; i < list.size(); i++) {
            // A zero timestamp is replaced in the caller's bean itself, so a single-row retry of
            // the same bean keeps the same timestamp.
            if (list.get(i).timestamp == 0) {
                list.get(i).timestamp = System.currentTimeMillis();
            }
            ContentValues contentValues = toContentValues(list.get(i));
            contentValuesArray[arrayIndex] = contentValues;
            arrayIndex++;
            if (arrayIndex == max_insert) {
                // -1 stays if bulkInsert throws, which always differs from the chunk size and so
                // forces the per-row retry.
                int resultIndex = -1;
                try {
                    resultIndex = context.getContentResolver().bulkInsert(LJQContentProvider.getUriByType(type), contentValuesArray);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // If the provider reports a row count other than the chunk size, every bean of the
                // chunk (oldArrayIndex to i) is inserted again one by one. insertLJQInfo routes
                // each bean by its own type, not by the type argument.
                if (resultIndex != arrayIndex) {
                    for (int j = oldArrayIndex; j <= i; j++) {
                        insertLJQInfo(list.get(j));
                    }
                } else {
                    LJQTools.i("bulkInsertLJQInfo() type[%s] succeed! data:%d -- %d", type, oldArrayIndex, i);
                }

                // Moves the chunk start past the rows just handled. After the last full chunk this
                // makes an empty array, which nothing else fills.
                oldArrayIndex += arrayIndex;
                arrayIndex = 0;
                contentValuesArray = new ContentValues[Math.min(max_insert, list.size() - oldArrayIndex)];
            } else if (i == list.size() - 1) {
                int resultIndex = -1;
                try {
                    resultIndex = context.getContentResolver().bulkInsert(LJQContentProvider.getUriByType(type), contentValuesArray);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (resultIndex != arrayIndex) {
                    for (int j = oldArrayIndex; j <= i; j++) {
                        insertLJQInfo(list.get(j));
                    }
                }
                // Logged whether the bulk insert or the single-row retry did the work.
                LJQTools.i("bulkInsertLJQInfo() type[%s] finished! data:%d -- %d", type, oldArrayIndex, i);
            }
        }
    }

    /**
     * Three-way compare of two longs, with no subtraction, so large timestamps cannot overflow the
     * sign.
     */
    private static int compareLong(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

    /**
     * Orders beans by timestamp ascending, oldest first. getUploadDataByType uses it.
     */
    private static Comparator<LJQDBBean> sDbBeanComparator = new Comparator<LJQDBBean>() {
        @Override
        public int compare(LJQDBBean o1, LJQDBBean o2) {
            return compareLong(o1.timestamp, o2.timestamp);
        }
    };

    private static synchronized int delete(@LJQInfoType String type, String selection, String[] selectionArgs) {
        // An empty where clause is refused and never reaches the provider. -1 stands both for this
        // refusal and for a provider exception, while any other value is the provider's
        // deleted-row count.
        if (TextUtils.isEmpty(selection)) {
            return -1;
        }
        ContentResolver resolver = LJQUploadUtils.getAppContext().getContentResolver();
        try {
            return resolver.delete(LJQContentProvider.getUriByType(type), selection, selectionArgs);
        } catch (Throwable e) {
            LJQTools.w("LJQDbUtils delete exception:" + e.toString());
            return -1;
        }
    }

    public static int deleteLJQInfo(@LJQInfoType String type, long id) {
        String selectionES = "_id = ?";
        String[] selectionArgs = {String.valueOf(id)};
        return delete(type, selectionES, selectionArgs);
    }

    /**
     * Deletes rows of one type with timestamp strictly less than earliest. The type is both the
     * URI and a bound value on the type column.
     */
    public static int deleteLJQInfoOlderThan(@LJQInfoType String type, long earliest) {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }

        String selectionES = "timestamp < ? AND type = ?";
        String[] selectionArgs = {String.valueOf(earliest), type};
        return delete(type, selectionES, selectionArgs);
    }

    public static int deleteLJQInfos(@LJQInfoType String type, long[] ids) {
        // A null or empty array returns -1, the same code delete uses for failure.
        if (ids == null || ids.length == 0) {
            return -1;
        }
        // A single id goes through the parameterized "_id = ?" path.
        if (ids.length == 1) {
            return deleteLJQInfo(type, ids[0]);
        }
        // The ids are longs written straight into the SQL, so no selection arguments are needed.
        // For {4, 7, 9} the clause becomes "_id in(4, 7, 9)".
        StringBuilder stringBuilder = new StringBuilder("(");
        for (int i = 0; i < ids.length - 1; i++) {
            stringBuilder.append(ids[i]).append(", ");
        }

        stringBuilder.append(ids[ids.length - 1]);
        stringBuilder.append(")");

        String selectionES = "_id in" + stringBuilder.toString();
        String[] selectionArgs = new String[]{};
        int result = delete(type, selectionES, selectionArgs);
        if (LJQTools.isOpenLog()) {
            LJQTools.i("LJQDbUtils >> deleteLJQInfos() delete id = %s, result = %d, type = %s ", stringBuilder.toString(), result, type);
        }
        return result;
    }

    /**
     * Returns the order-and-limit string for a type. netstats is capped at 100, netstats_detail at
     * 50, custom_event at 50 and every other type at MAX_VALUE 30. An empty type gives "".
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    public static String getLimitValueSQL(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        if ("netstats".equals(type)) {
            return String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_NETSTATS);
        }
        if ("netstats_detail".equals(type)) {
            return String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_NETSTATS_DETAIL);
        }
        if ("custom_event".equals(type)) {
            return String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE_CUSTOMER_EVENT);
        }
        return String.format(Locale.US, LIMIT_VALUE_FORMAT, MAX_VALUE);
    }


    /**
     * 处理出某一类型的数据排序
     *
     * @param type
     * @return
     */
    public static List<LJQDBBean> getUploadDataByType(@LJQInfoType String type) {
        // query returns newest rows first (ORDER BY _id DESC) capped per type. Sorting below turns
        // them into oldest-first by timestamp within that capped set.
        List<LJQDBBean> list = queryNotUploadedDataByType(type);
        if (list == null || list.isEmpty()) {
            // No data gives null here, not an empty list, so callers must check for null.
            return null;
        }
        //Collections.sort()方法是对传进来的List进行排序,就必须传入可变长度的List
        //所以此处需要先创建一个新的list,再进行排序
        list = new ArrayList<>(list);
        Collections.sort(list, sDbBeanComparator);
        return list;
    }

    /**
     * Returns -1 both for a null cursor and a missing column, so -1 cannot be told apart from a
     * stored -1.
     */
    private static int getValuesIntByKeyFromCursor(Cursor cursor, String key) {
        int finalValues = -1;
        if (cursor != null) {
            // 列不存在时返回 -1
            int index = cursor.getColumnIndex(key);
            if (index >= 0) {
                finalValues = cursor.getInt(index);
            }
        }
        return finalValues;
    }

    private static long getValuesLongByKeyFromCursor(Cursor cursor, String key) {
        long finalValues = -1;
        if (cursor != null) {
            // 列不存在时返回 -1
            int index = cursor.getColumnIndex(key);
            if (index >= 0) {
                finalValues = cursor.getLong(index);
            }
        }
        return finalValues;
    }

    /**
     * An empty stored string is returned as null, the same as a missing column.
     */
    private static String getValuesStringByKeyFromCursor(Cursor cursor, String key) {
        String finalValues = null;
        if (cursor != null) {
            int index = cursor.getColumnIndex(key);
            if (index >= 0 && !TextUtils.isEmpty(cursor.getString(index))) {
                finalValues = cursor.getString(index);
            }
        }
        return finalValues;
    }

    /**
     * 插入通用数据
     *
     * @return
     */
    public static synchronized Uri insertCommonData(Context context, LJQBaseDBBean commonEntity) {
        if (context == null || commonEntity == null) {
            return null;
        }
        ContentValues values = toCommonContentValues(commonEntity);
        return context.getContentResolver().insert(LJQContentProvider.getUriCommon(), values);
    }

    /**
     * 将一条普通流水日志保存到数据库
     *
     * @return 保存的ID, -1：表示数据error
     */
    public static synchronized long insertLJQInfo(@Nullable LJQDBBean bean) {
        // A null bean gives -1, the same value used when the insert fails.
        if (bean == null) {
            return -1;
        }

        // 未设置时间戳时使用当前时间
        if (bean.timestamp == 0) {
            bean.timestamp = System.currentTimeMillis();
        }
        ContentValues values = toContentValues(bean);
        try {
            // The URI is chosen from bean.type, so a bean with an unknown or null type depends on
            // what getUriByType returns for it.
            Uri uri = LJQUploadUtils.getAppContext().getContentResolver().insert(LJQContentProvider.getUriByType(bean.type), values);
            if (uri != null) {
                LJQTools.i("insertLJQInfo() succeed! result uri:" + uri.toString());
                // The row id is read from the last segment of the returned URI: if that URI ends
                // in "/42" the result is 42. A non-numeric or empty segment gives -1 and, when
                // non-numeric, a warning.
                String lastPath = uri.getLastPathSegment();
                int rowNum = -1;
                if (!TextUtils.isEmpty(lastPath)) {
                    try {
                        rowNum = Integer.parseInt(lastPath);
                    } catch (Throwable e) {
                        LJQTools.w("insertLJQInfo() parse row id error! lastPath:" + lastPath + ";error:" + e.toString());
                    }
                }
                return rowNum;
            }
            LJQTools.i("insertLJQInfo() failed! result uri is null!");
            return -1;
        } catch (Throwable e) {
            e.printStackTrace();
            LJQTools.i("insertLJQInfo() e:" + e.toString());
        }
        return -1;
    }

    // 按类型选择查询的列，出错时返回空列表
    public static List<LJQDBBean> query(@LJQInfoType String type, String selection,
                                        String[] selectionArgs, String limitRows) {
        // An empty selection returns an empty list, so this method never queries a whole table
        // without a where clause.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(selection)) {
            return Collections.emptyList();
        }

        Cursor cursor = null;
        try {
            ContentResolver resolver = LJQUploadUtils.getAppContext().getContentResolver();
            if (resolver == null) {
                return Collections.emptyList();
            }
            // The column set follows the type: netstats and netstats_detail have their own column
            // lists, and every other type shares LJQTableColumns.COLUMNS.
            if ("netstats".equals(type)) {// NETSTATS
                cursor = resolver.query(LJQContentProvider.getUriByType(type), LJQTableColumns.NETSTATS_COLUMNS,
                        selection, selectionArgs, limitRows);
            } else if ("netstats_detail".equals(type)) { // NETSTATS_DETAIL
                cursor = resolver.query(LJQContentProvider.getUriByType(type), LJQTableColumns.NETSTATS_DETAIL_COLUMNS,
                        selection, selectionArgs, limitRows);
            } else {
                cursor = resolver.query(LJQContentProvider.getUriByType(type), LJQTableColumns.COLUMNS,
                        selection, selectionArgs, limitRows);
            }

            if (cursor == null) {
                return Collections.emptyList();
            } else {
                // The list is fully built here before finally closes the cursor, so the returned
                // beans do not depend on the cursor.
                return readFromCursor(cursor);
            }
        } catch (Throwable e) {
            LJQTools.i("query type:" + type + "; e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return Collections.emptyList();
    }

    /**
     * 读取公用参数
     *
     * @param context
     * @return
     */
    public static LJQBaseDBBean queryCommonData(Context context) {
        if (context == null) {
            return null;
        }
        // The common data lives in the single row with _id 1, the id that toCommonContentValues
        // writes.
        String[] selectionArgs = {"1", };
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(LJQContentProvider.getUriCommon(), LJQTableColumns.COMMON_COLUMNS
                    , "_id = ?", selectionArgs, null);
        } catch (Throwable e) {
            // A failed query is only logged. The cursor stays null and the method returns null
            // below.
            LJQTools.w("queryCommonData exception:" + e.toString());
        }
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.getCount() == 0) {
                return null;
            }
            // The cursor is closed in finally after readCommonDataFromCursor has copied the row
            // into a bean.
            return LJQDbUtils.readCommonDataFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * 读取数据并处理多余条目
     *
     * @param type
     * @return
     */
    public static List<LJQDBBean> queryDataByType(@LJQInfoType String type, Map<String, String> params) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }

        // The where clause always begins with the type filter. Each non-empty map entry adds "AND
        // key = ?": {sid: "a"} gives "type = ?  AND sid = ?" with args [type, "a"].
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        args.add(type);
        where.append("type").append(" = ? ");
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Keys go into the SQL as column names and only values are bound. Entries with an
                // empty key or value are skipped, and the placeholders and args are added in the
                // same loop so they stay in the same order.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    where.append(" AND ").append(entry.getKey()).append(" = ?");
                    args.add(entry.getValue());
                }
            }
        }
        // The per-type row cap and the newest-first order from getLimitValueSQL apply to every
        // call.
        String limitValue = getLimitValueSQL(type);

        return query(type, where.toString(), args.toArray(new String[0]), limitValue);
    }

    /**
     * 执行查询工作
     *
     * @param type      查询的表类型
     * @param selection where语句
     * @param orderType 排序
     * @param limitNum  limit
     */
    public static List<LJQDBBean> queryLJQInfoListBySelection(@LJQInfoType String type, String selection,
                                                              @LJQOrderType String orderType, int limitNum) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        // selection is appended raw, and only the type is bound below, so a selection with its own
        // "?" placeholders would have no values for them.
        StringBuilder where = new StringBuilder();
        where.append("type").append(" = ? ");
        if (!TextUtils.isEmpty(selection)) {
            where.append(" AND ").append(selection);
        }
        String orderSQL;
        // orderType "ASC" with limitNum 20 gives " _id ORDER BY _id ASC LIMIT 20 OFFSET 0 ".
        // limitNum of 0 or less gives no LIMIT. An empty orderType falls back to the per-type cap
        // in descending order and ignores limitNum.
        if (!TextUtils.isEmpty(orderType)) {
            orderSQL = " _id ORDER BY _id " + orderType;
            if (limitNum > 0) {
                orderSQL += " LIMIT " + limitNum + " OFFSET 0 ";
            }
        } else {
            orderSQL = getLimitValueSQL(type);
        }


        String[] args = {type, };
        return LJQDbUtils.query(type, where.toString(), args, orderSQL);
    }

    public static List<LJQDBBean> queryLJQInfoSince(@LJQInfoType String type, long timestamp) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }
        // Strictly greater than, so a row stamped exactly at timestamp is left out.
        String selectionES = "timestamp > ? AND type = ?";
        String[] selectionArgs = {String.valueOf(timestamp), type};
        String limitValue;
        // 时间戳为 0 时不限制条数，按 _id 降序
        if (timestamp == 0) {
            limitValue = "_id ORDER BY _id DESC";
        } else {
            limitValue = getLimitValueSQL(type);
        }
        return LJQDbUtils.query(type, selectionES, selectionArgs, limitValue);
    }

    public static long queryNotUploadedCount(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return 0;
        }

        // Selections differ by type: netstats counts rows only by record_tag 1. netstats_detail
        // also requires s3filepath other than "0". Other types count rows of their type whose
        // is_upload is not 1.
        String selection;
        String[] selectionArgs;
        if ("netstats".equals(type)) {//数据为网络统计，数据的查询有不一样
            selection = "record_tag = ? ";
            selectionArgs = new String[]{"1", };
        } else if ("netstats_detail".equals(type)) {
            selection = "record_tag = ?  AND s3filepath != ? ";
            selectionArgs = new String[]{"1", "0", };
        } else {//类型为其他
            selection = "type = ?  AND is_upload != ? ";
            selectionArgs = new String[]{type, String.valueOf(1), };
        }

        Cursor cursor = null;
        try {
            ContentResolver resolver = LJQUploadUtils.getAppContext().getContentResolver();
            if (resolver == null) {
                return 0;
            }
            // The projection is null, and the count is read as the first column of the first row
            // of whatever cursor the provider returns.
            cursor = resolver.query(LJQContentProvider.getUriByType(type), null, selection, selectionArgs, null);
            if (cursor == null) {
                return 0;
            }
            // The moveToFirst result is not checked. On an empty cursor getLong throws, and the
            // catch below turns that into 0.
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            LJQTools.w("LJQDbUtils >> queryNotUploadedCount type:" + type + "; count:" + count);
            return count;
        } catch (Throwable e) {
            e.printStackTrace();
            LJQTools.i("LJQDbUtils >> queryNotUploadedCount type:" + type + "; e:" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 查询某一类型未上传的数据
     *
     * @param type
     * @return
     */
    public static List<LJQDBBean> queryNotUploadedDataByType(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type)) {
            return Collections.emptyList();
        }

        String selection;
        String[] selectionArgs;
        // A row counts as not uploaded when is_upload is not 1. netstats also needs record_tag 1,
        // and netstats_detail also needs s3filepath other than "0".
        if ("netstats".equals(type)) {//数据为网络统计，数据的查询有不一样
            selection = "type = ?  AND is_upload != ? "
                    + " AND record_tag = ? ";
            selectionArgs = new String[]{type, String.valueOf(1), "1", };
        } else if ("netstats_detail".equals(type)) {
            selection = "type = ?  AND is_upload != ? "
                    + " AND record_tag = ? "
                    + " AND s3filepath != ? ";
            selectionArgs = new String[]{type, String.valueOf(1), "1", "0", };
        } else {//类型为其他
            selection = "type = ?  AND is_upload != ? ";
            selectionArgs = new String[]{type, String.valueOf(1), };
        }
        // Caps the result at the per-type row limit, newest first by _id.
        String limitValue = getLimitValueSQL(type);

        return LJQDbUtils.query(type, selection, selectionArgs, limitValue);
    }

    public static List<LJQDBBean> queryNotUploadedS3Data(@LJQInfoType String type, String sid, @LJQOrderType String orderType, int limitNum) {
        // Only netstats_detail rows with a non-empty sid are read. Every other type returns an
        // empty list.
        if (TextUtils.isEmpty(sid) || !"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        String selection;
        String[] selectionArgs;

        // Picks rows of that sid whose s3filepath is still "0".
        selection = "type = ?  AND sid = ? "
                + " AND s3filepath = ? ";
        selectionArgs = new String[]{type, sid, "0", };
        // orderType defaults to DESC. limitNum is appended as given, with no check for zero or
        // negative values, unlike queryLJQInfoListBySelection.
        String orderSQL = " _id ORDER BY _id " + (TextUtils.isEmpty(orderType) ? "DESC" : orderType)
                + " LIMIT " + limitNum + " OFFSET 0 ";

        return LJQDbUtils.query(type, selection, selectionArgs, orderSQL);
    }

    public static List<LJQDBBean> queryNotUploadedS3DataByType(@LJQInfoType String type) {
        if (TextUtils.isEmpty(type) || !"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        String selection;
        String[] selectionArgs;

        // netstats_detail rows with record_tag 1 and s3filepath "0", capped at 50 by
        // getLimitValueSQL.
        selection = "type = ?  AND record_tag = ? "
                + " AND s3filepath = ? ";
        selectionArgs = new String[]{type, "1", "0", };
        String limitNum = getLimitValueSQL(type);

        return LJQDbUtils.query(type, selection, selectionArgs, limitNum);
    }

    public static List<LJQDBBean> querySalvageDBNetLog(@LJQInfoType String type, @LJQOrderType String orderType, long startTime, long endTime) {
        if (!"netstats_detail".equals(type)) {
            return Collections.emptyList();
        }
        String selection;
        String[] selectionArgs;

        // Both time bounds are exclusive, so a row at exactly startTime or endTime is not
        // returned. Only rows with s3filepath "0" match.
        selection = "type = ?  AND s3filepath = ? "
                + " AND timestamp > ? " + " AND timestamp < ?";
        selectionArgs = new String[]{type, "0", String.valueOf(startTime), String.valueOf(endTime)};
        // No LIMIT is added, so every matching row in the window is returned, newest first unless
        // orderType is given.
        String orderSQL = " _id ORDER BY _id " + (TextUtils.isEmpty(orderType) ? "DESC" : orderType);

        return LJQDbUtils.query(type, selection, selectionArgs, orderSQL);
    }

    /**
     * 读取通用的数据
     *
     * @param cursor cursor数据
     * @return 处理后的数据
     */
    public static LJQBaseDBBean readCommonDataFromCursor(Cursor cursor) {
        // The caller keeps ownership of the cursor and must close it, as queryCommonData does.
        return new LJQCommonCursorReader(cursor).readBean();
    }

    /**
     * 读取一般性的数据
     *
     * @param cursor cursor数据
     * @return 处理后的数据
     */
    public static List<LJQDBBean> readFromCursor(Cursor cursor) {
        // The caller keeps ownership of the cursor and must close it, as query does.
        return new LJQCursorReader(cursor).readList();
    }

    /**
     * Reads only the first row of a cursor into an LJQBaseDBBean.
     */
    public static class LJQCommonCursorReader {
        public Cursor cursor;

        public LJQCommonCursorReader(@NonNull Cursor cursor) {
            this.cursor = cursor;
        }

        public LJQBaseDBBean readBean() {
            if (cursor == null) {
                return null;
            }
            int num = cursor.getCount();
            // An empty cursor, or one that cannot move to its first row, gives null.
            if (num <= 0 || !cursor.moveToFirst()) {
                return null;
            }

            LJQBaseDBBean baseDBBean = null;

            try {
                baseDBBean = new LJQBaseDBBean();
                baseDBBean.id = getValuesIntByKeyFromCursor(cursor, "_id");
                baseDBBean.udid = getValuesStringByKeyFromCursor(cursor, "udid");
                baseDBBean.idfp = getValuesStringByKeyFromCursor(cursor, "idfp");
                baseDBBean.idfi = getValuesStringByKeyFromCursor(cursor, "idfi");
                baseDBBean.sid = getValuesStringByKeyFromCursor(cursor, "sid");
                baseDBBean.channel = getValuesStringByKeyFromCursor(cursor, "channel");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return baseDBBean;
        }
    }

    /**
     * Reads every row of a cursor into LJQDBBean objects.
     */
    public static class LJQCursorReader {

        public Cursor cursor;

        public LJQCursorReader(@NonNull Cursor cursor) {
            this.cursor = cursor;
        }

        public List<LJQDBBean> readList() {
            if (cursor == null) {
                return Collections.emptyList();
            }
            int num = cursor.getCount();
            // An empty cursor gives an immutable empty list. The list below is sized to the row
            // count.
            if (num <= 0 || !cursor.moveToFirst()) {
                return Collections.emptyList();
            }
            List<LJQDBBean> result = new ArrayList<>(num);
            try {
                do {
                    LJQDBBean baseDBBean = new LJQDBBean();
                    // Missing columns come back as -1 or null. This lets one reader handle all
                    // three column sets that query picks.
                    baseDBBean.id = getValuesIntByKeyFromCursor(cursor, "_id");
                    baseDBBean.type = getValuesStringByKeyFromCursor(cursor, "type");
                    baseDBBean.timestamp = getValuesLongByKeyFromCursor(cursor, "timestamp");
                    baseDBBean.listJson = getValuesStringByKeyFromCursor(cursor, "list");
                    baseDBBean.url = getValuesStringByKeyFromCursor(cursor, "url");
                    baseDBBean.isUpload = getValuesIntByKeyFromCursor(cursor, "is_upload");
                    //如果是网络日志会多出以下属性
                    baseDBBean.recordTag = getValuesStringByKeyFromCursor(cursor, "record_tag");
                    baseDBBean.sid = getValuesStringByKeyFromCursor(cursor, "sid");
                    baseDBBean.s3filepath = getValuesStringByKeyFromCursor(cursor, "s3filepath");
                    result.add(baseDBBean);
                } while (cursor.moveToNext());
            } catch (Throwable e) {
                LJQTools.w("db cursor e:" + e.toString());
            }
            return result;
        }
    }

    @NonNull
    public static ContentValues toContentValues(@NonNull LJQDBBean entity) {
        // The _id is never written, so the provider assigns the row id on insert.
        ContentValues values = new ContentValues();
        values.put("timestamp", entity.timestamp);
        values.put("type", entity.type);
        values.put("list", entity.listJson);
        values.put("url", entity.url);
        values.put("is_upload", entity.isUpload);
        // record_tag is written only when non-empty. Otherwise the column is left out of the
        // insert.
        if (!TextUtils.isEmpty(entity.recordTag)) {
            values.put("record_tag", entity.recordTag);
        }
        // sid is written only for netstats and netstats_detail, and s3filepath only for
        // netstats_detail.
        if ("netstats".equals(entity.type)) {
            values.put("sid", entity.sid);
        } else if ("netstats_detail".equals(entity.type)) {
            values.put("sid", entity.sid);
            values.put("s3filepath", entity.s3filepath);
        }
        return values;
    }

    public static ContentValues toCommonContentValues(LJQBaseDBBean entity) {
        if (entity == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("udid", entity.udid);
        values.put("idfp", entity.idfp);
        values.put("idfi", entity.idfi);
        values.put("sid", entity.sid);
        values.put("channel", entity.channel);
        // Always targets row 1, the single common row that queryCommonData reads.
        values.put("_id", "1");
        return values;
    }

    private static int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // -1 means the input was refused. Any other value is the provider's updated-row count, and
        // provider exceptions are not caught here.
        if (uri == null || values == null || TextUtils.isEmpty(selection)) {
            return -1;
        }
        return LJQUploadUtils.getAppContext().getContentResolver().update(uri, values, selection, selectionArgs);
    }

    /**
     * 更新通用数据
     * @param context
     * @param values
     * @return
     */
    public static synchronized int updateCommonData(Context context, ContentValues values) {
        // Updates the single common row with _id 1. Null or empty values return -1. context is
        // used without a null check, and exceptions reach the caller.
        if (values == null || values.size() == 0) {
            return -1;
        }
        String selection = "_id = ?";
        String[] selectionArgs = {"1", };
        Uri uri = LJQContentProvider.getUriCommon();

        return context.getContentResolver().update(uri, values, selection , selectionArgs);
    }

    public static synchronized int updateLJQInfo(Uri uri, String selection, String[] selectionArgs , ContentValues values) {
        // Null URI, empty selection, or null or empty values return -1 before the provider is
        // called.
        if (uri == null || TextUtils.isEmpty(selection)|| values == null) {
            return -1;
        }
        if (values.size() == 0) {
            return -1;
        }
        return update(uri, values, selection, selectionArgs);
    }

    /**
     * Deletes rows older than timestamp from six type URIs with no type filter. Only the crash
     * result is returned, and the counts or failures of the other five are dropped.
     */
    public static int deleteLJQInfoOlderThan(long timestamp) {
        String where = "timestamp < ?";
        String[] whereArgs = {String.valueOf(timestamp), };
        delete("netstats", where, whereArgs);
        delete("system_log", where, whereArgs);
        delete("custom_reporter", where, whereArgs);
        delete("netstats_detail", where, whereArgs);
        delete("custom_event", where, whereArgs);
        return delete("crash", where, whereArgs);
    }
}
