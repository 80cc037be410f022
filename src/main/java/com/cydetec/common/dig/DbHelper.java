/*
 * Stores tracking data in two SQLite tables and converts rows to and from cache objects. samedata
 * holds DigParamsCache fields and diffdata holds one DigPostItemDataCache per event, all as TEXT
 * except the INTEGER upload policy. Writers build ContentValues with the get...ContentValues
 * methods. Readers rebuild objects from cursors through null-tolerant column readers, so a column
 * missing from a cursor yields null, or -1 for the upload policy. onUpgrade copies rows into
 * memory, recreates tables from the SameData and DiffData CREATE strings and reinserts them;
 * onDowngrade and any upgrade failure drop all stored data.
 */
package com.cydetec.common.dig;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.json.JsonTools;

import java.util.ArrayList;
import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
    private static final String TAG = "Dig-DbHelper";
    /**
     * Databases stored below this version get a full copy-and-rebuild of both tables in onUpgrade.
     */
    private static final int DB_VERSION_BEFORE = 11;
    /**
     * Version that added the oaid column to samedata; databases at version 11 rebuild samedata
     * only.
     */
    private static final int DB_VERSION_ADD_OAID = 12;
    /**
     * Passed to SQLiteOpenHelper: a file stored at a lower version runs onUpgrade on open, and a
     * file at a higher version runs onDowngrade, which wipes both tables.
     */
    private static final int CURRENT_DB_VERSION = DB_VERSION_ADD_OAID;

    /**
     * name is the database file name; the null factory selects the default cursor.
     */
    public DbHelper(Context context, String name) {
        super(context, name, null, CURRENT_DB_VERSION);
    }

    /**
     * Maps every samedata column except rowid, which SQLite assigns on insert, so the same cache
     * inserted twice yields two rows. Null fields are stored as SQL NULL.
     */
    public static ContentValues getSameDataContentValues(DigParamsCache cache) {
        ContentValues values = new ContentValues();
        values.put(SameData.CHANNEL, cache.getChannel());
        values.put(SameData.PKGNAME, cache.getPkgName());
        values.put(SameData.SSID, cache.getSsid());
        values.put(SameData.TOKEN, cache.getToken());
        values.put(SameData.UDID, cache.getUdid());
        values.put(SameData.UUID, cache.getUuid());
        values.put(SameData.USERAGENT, cache.getUserAgent());

        values.put(SameData.DEVICE_UID, cache.device_uid);
        values.put(SameData.LJ_IMEI, cache.lj_imei);
        values.put(SameData.LJ_ANDROID_ID, cache.lj_android_id);
        values.put(SameData.LJ_DEVICE_ID_ANDROID, cache.lj_device_id_android);
        values.put(SameData.MAC_ID, cache.mac_id);
        values.put(SameData.DUID, cache.duid);
        values.put(SameData.OAID, cache.oaid);
        values.put(SameData.LIB, cache.lib);
        values.put(SameData.MANUFACTURER, cache.manufacturer);
        values.put(SameData.MODEL, cache.model);

        values.put(SameData.OS, cache.os);
        values.put(SameData.OS_VERSION, cache.os_version);
        values.put(SameData.SCREEN_HEIGHT, cache.screen_height);
        values.put(SameData.SCREEN_WIDTH, cache.screen_width);
        return values;
    }

    /**
     * Builds one diffdata row from an event. An absent or empty action is stored as an empty
     * string, which the reader turns into null and leaves unparsed; a non-empty action such as
     * {"k":1} is stored as that JSON text.
     */
    public static ContentValues getDiffDataContentValues(DigPostItemDataCache cache) {
        ContentValues values = new ContentValues();
        String action = "";
        if (cache.getAction() != null && !cache.getAction().entrySet().isEmpty()) {
            // Action is written with DigDataFactory.sGson while ref uses JsonTools;
            // getDiffDataObject parses both back into JsonObject with JsonTools.fromJson.
            action = DigDataFactory.sGson.toJson(cache.getAction());
        }
        values.put(DiffData.ACTION, action);
        // ref is written without an emptiness check; the reader skips a stored value that is empty
        // or equals the text null in any letter case, leaving ref unset.
        values.put(DiffData.REF, JsonTools.toJson(cache.getRef()));
        values.put(DiffData.APP_VERSION, cache.getAppVersion());
        values.put(DiffData.CITY_ID, cache.getCityId());
        values.put(DiffData.EVENT_ID, cache.getEventId());
        values.put(DiffData.NET, cache.getNet());
        values.put(DiffData.IS_WIFI, cache.getIsWifi());
        values.put(DiffData.PAGE_TITLE, cache.getPageTitle());
        values.put(DiffData.DISTINCT_ID, cache.getDistinctId());
        values.put(DiffData.IS_FIRST_DAY, cache.getIsFirstDay());
        values.put(DiffData.IS_FIRST_TIME, cache.getIsFirstTime());
        values.put(DiffData.RESUME_FROM_BACKGROUND, cache.getResumeFromBackground());
        values.put(DiffData.EVENT_DURATION, cache.getEventDuration());


        values.put(DiffData.NET_PROVIDER, cache.getNetProvider());
        values.put(DiffData.PRODUCT_ID, cache.getProductId());
        values.put(DiffData.EVENT, cache.event);
        values.put(DiffData.REFER, cache.getRefer());
        values.put(DiffData.TIME, cache.getTime());
        values.put(DiffData.UICODE, cache.getUiCode());
        values.put(DiffData.UCID, cache.getUcid());
        values.put(DiffData.PARAMS_ID, cache.getDigParamId());
        // The only diffdata column declared INTEGER; it is read back with the int reader, which
        // yields -1 when the cursor lacks the column.
        values.put(DiffData.UPLOAD_POLICY, cache.getUploadPolicy());
        values.put(DiffData.CLASS_NAME, cache.getClassName());
        values.put(DiffData.LATITUDE, cache.getLatitude());
        values.put(DiffData.LONGITUDE, cache.getLongitude());
        values.put(DiffData.REFER_CLASS_NAME, cache.getRefererClassName());
        values.put(DiffData.SDK_VERSION, cache.getSdkVersion());
        values.put(DiffData.ACTION_TYPE, cache.getActionType());

        values.put(DiffData.OS_VERSION, cache.getOsVersion());
        values.put(DiffData.DEVICE_MODE, cache.getDeviceModel());
        values.put(DiffData.SSID, cache.getSsid());
        values.put(DiffData.BUILD_TYPE, cache.getBuildType());
        values.put(DiffData.STT, cache.getStt());
        return values;
    }

    /**
     * Rebuilds a DigParamsCache from the cursor's current row; the caller positions and closes the
     * cursor. Returns null only for a null cursor. The id comes from rowid, which SQLite returns
     * only when the query selects it by name, so a SELECT * such as the one in onUpgrade leaves id
     * null.
     */
    public static DigParamsCache getSameDataObject(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        final DigParamsCache cache = new DigParamsCache();
        cache.setChannel(getValuesStringByKeyFromCursor(cursor, SameData.CHANNEL));
        cache.setPkgName(getValuesStringByKeyFromCursor(cursor, SameData.PKGNAME));
        cache.setSsid(getValuesStringByKeyFromCursor(cursor, SameData.SSID));
        cache.setToken(getValuesStringByKeyFromCursor(cursor, SameData.TOKEN));
        cache.setUdid(getValuesStringByKeyFromCursor(cursor, SameData.UDID));
        cache.setUserAgent(getValuesStringByKeyFromCursor(cursor, SameData.USERAGENT));
        cache.setUuid(getValuesStringByKeyFromCursor(cursor, SameData.UUID));
        cache.setId(getValuesStringByKeyFromCursor(cursor, SameData.ROWID));

        cache.device_uid = getValuesStringByKeyFromCursor(cursor, SameData.DEVICE_UID);
        cache.lj_imei = getValuesStringByKeyFromCursor(cursor, SameData.LJ_IMEI);
        cache.lj_android_id = getValuesStringByKeyFromCursor(cursor, SameData.LJ_ANDROID_ID);
        cache.lj_device_id_android = getValuesStringByKeyFromCursor(cursor, SameData.LJ_DEVICE_ID_ANDROID);
        cache.mac_id = getValuesStringByKeyFromCursor(cursor, SameData.MAC_ID);
        cache.duid = getValuesStringByKeyFromCursor(cursor, SameData.DUID);
        cache.oaid = getValuesStringByKeyFromCursor(cursor, SameData.OAID);
        cache.lib = getValuesStringByKeyFromCursor(cursor, SameData.LIB);
        cache.manufacturer = getValuesStringByKeyFromCursor(cursor, SameData.MANUFACTURER);
        cache.model = getValuesStringByKeyFromCursor(cursor, SameData.MODEL);

        cache.os = getValuesStringByKeyFromCursor(cursor, SameData.OS);
        cache.os_version = getValuesStringByKeyFromCursor(cursor, SameData.OS_VERSION);
        cache.screen_height = getValuesStringByKeyFromCursor(cursor, SameData.SCREEN_HEIGHT);
        cache.screen_width = getValuesStringByKeyFromCursor(cursor, SameData.SCREEN_WIDTH);
        return cache;
    }

    /**
     * Rebuilds one event from the cursor's current row. As in getSameDataObject, rowid is set only
     * when the query names it, and the upload policy is -1 when the cursor has no such column.
     */
    public static DigPostItemDataCache getDiffDataObject(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        final DigPostItemDataCache cache = new DigPostItemDataCache();
        cache.setRowId(getValuesStringByKeyFromCursor(cursor, DiffData.ROW_ID));
        cache.setDigParamId(getValuesStringByKeyFromCursor(cursor, DiffData.PARAMS_ID));
        cache.setUploadPolicy(getValuesIntByKeyFromCursor(cursor, DiffData.UPLOAD_POLICY));

        String action = getValuesStringByKeyFromCursor(cursor, DiffData.ACTION);
        // Empty text, SQL NULL or the text null leaves action unset. Text that fails to parse is
        // logged and skipped, so the remaining columns of the row are still read.
        if (!TextUtils.isEmpty(action) && !action.equalsIgnoreCase("null")) {
            try {
                final JsonObject jProperties = JsonTools.fromJson(action, JsonObject.class);
                cache.setAction(jProperties);
            } catch (Exception e) {
                LogUtil.w(TAG, "getDiffDataObject e:" + e + "; actionString:" + action);
            }
        }
        String refString = getValuesStringByKeyFromCursor(cursor, DiffData.REF);
        // Same rules as action: empty or null text skips parsing, and a parse error only logs.
        if (!TextUtils.isEmpty(refString) && !refString.equalsIgnoreCase("null")) {
            try {
                final JsonObject refObject = JsonTools.fromJson(refString, JsonObject.class);
                cache.setRef(refObject);
            } catch (Exception e) {
                LogUtil.w(TAG, "getDiffDataObject e:" + e + "; refString:" + refString);
            }
        }
        cache.setActionType(getValuesStringByKeyFromCursor(cursor, DiffData.ACTION_TYPE));
        cache.setAppVersion(getValuesStringByKeyFromCursor(cursor, DiffData.APP_VERSION));
        cache.setCityId(getValuesStringByKeyFromCursor(cursor, DiffData.CITY_ID));
        cache.setClassName(getValuesStringByKeyFromCursor(cursor, DiffData.CLASS_NAME));
        cache.setDeviceModel(getValuesStringByKeyFromCursor(cursor, DiffData.DEVICE_MODE));

        cache.setEventId(getValuesStringByKeyFromCursor(cursor, DiffData.EVENT_ID));
        cache.setLatitude(getValuesStringByKeyFromCursor(cursor, DiffData.LATITUDE));
        cache.setLongitude(getValuesStringByKeyFromCursor(cursor, DiffData.LONGITUDE));
        cache.setNet(getValuesStringByKeyFromCursor(cursor, DiffData.NET));
        cache.setIsWifi(getValuesStringByKeyFromCursor(cursor, DiffData.IS_WIFI));
        cache.setPageTitle(getValuesStringByKeyFromCursor(cursor, DiffData.PAGE_TITLE));
        cache.setDistinctId(getValuesStringByKeyFromCursor(cursor, DiffData.DISTINCT_ID));
        cache.setIsFirstDay(getValuesStringByKeyFromCursor(cursor, DiffData.IS_FIRST_DAY));
        cache.setIsFirstTime(getValuesStringByKeyFromCursor(cursor, DiffData.IS_FIRST_TIME));
        cache.setResumeFromBackground(getValuesStringByKeyFromCursor(cursor, DiffData.RESUME_FROM_BACKGROUND));
        cache.setEventDuration(getValuesStringByKeyFromCursor(cursor, DiffData.EVENT_DURATION));


        cache.setNetProvider(getValuesStringByKeyFromCursor(cursor, DiffData.NET_PROVIDER));
        cache.setOsVersion(getValuesStringByKeyFromCursor(cursor, DiffData.OS_VERSION));
        cache.setProductId(getValuesStringByKeyFromCursor(cursor, DiffData.PRODUCT_ID));
        cache.event = getValuesStringByKeyFromCursor(cursor, DiffData.EVENT);
        cache.setRefer(getValuesStringByKeyFromCursor(cursor, DiffData.REFER));
        cache.setRefererClassName(getValuesStringByKeyFromCursor(cursor, DiffData.REFER_CLASS_NAME));
        cache.setSdkVersion(getValuesStringByKeyFromCursor(cursor, DiffData.SDK_VERSION));
        cache.setSsid(getValuesStringByKeyFromCursor(cursor, DiffData.SSID));
        cache.setTime(getValuesStringByKeyFromCursor(cursor, DiffData.TIME));
        cache.setUcid(getValuesStringByKeyFromCursor(cursor, DiffData.UCID));
        cache.setUiCode(getValuesStringByKeyFromCursor(cursor, DiffData.UICODE));
        cache.setBuildType(getValuesStringByKeyFromCursor(cursor, DiffData.BUILD_TYPE));
        cache.setStt(getValuesStringByKeyFromCursor(cursor, DiffData.STT));
        return cache;
    }

    /**
     * @param key 单独获取Cursor中值
     * @return 返回Cursor中查询的value
     */
    private static int getValuesIntByKeyFromCursor(Cursor cursor, String key) {
        // -1 marks a null cursor or a cursor lacking the column; otherwise the int at the current
        // row is returned.
        int result = -1;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(key);
            if (columnIndex >= 0) {
                result = cursor.getInt(columnIndex);
            }
        }
        return result;
    }

    /**
     * Returns null for a null cursor, a missing column, SQL NULL or an empty string. An empty
     * value stored by the writers therefore reads back as null rather than "".
     */
    private static String getValuesStringByKeyFromCursor(Cursor cursor, String key) {
        String result = null;
        if (cursor != null) {
            final int columnIndex = cursor.getColumnIndex(key);
            if (columnIndex >= 0 && !TextUtils.isEmpty(cursor.getString(columnIndex))) {
                result = cursor.getString(columnIndex);
            }
        }
        return result;
    }

    /**
     * Runs on a fresh database and from reInitDB. CREATE TABLE IF NOT EXISTS does nothing for a
     * table that still exists, so reInitDB drops the tables first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SameData.CREATE);
        db.execSQL(DiffData.CREATE);
    }

    /**
     * Any downgrade discards all rows in both tables instead of mapping the schema back.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        reInitDB(db);
    }

    /**
     * Columns are added only by recreating tables, so rows are copied out through the cache
     * objects and reinserted. Example: a version 10 file has no oaid column, so getColumnIndex
     * returns -1, oaid reads as null and is reinserted as NULL; a missing uploadpolicy column is
     * reinserted as -1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this check
        // holds for its calls.
        if (oldVersion < newVersion) {
            try {
                if (oldVersion < DB_VERSION_BEFORE) {
                    db.beginTransaction();

                    // Every row is read into memory before reInitDB drops the tables, because the
                    // drop destroys the data these cursors read.
                    final Cursor cursor = db.query(TableName.SAME_TABLE, new String[]{"*"}, null, null, null, null, null);
                    final List<DigParamsCache> paramsCaches = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        paramsCaches.add(getSameDataObject(cursor));
                    }
                    cursor.close();
                    final Cursor diffCursor = db.query(TableName.DIFF_TABLE, new String[]{"*"}, null, null, null, null, null);
                    final List<DigPostItemDataCache> diffCaches = new ArrayList<>();
                    while (diffCursor.moveToNext()) {
                        diffCaches.add(getDiffDataObject(diffCursor));
                    }
                    diffCursor.close();

                    // Recreates both tables with the current columns; the two lists are all that
                    // survive of the old rows.
                    reInitDB(db);

                    // Reinserted rows get new rowids. Columns the old schema lacked hold whatever
                    // the readers returned for them: null, or -1 for the upload policy.
                    for (DigParamsCache cache : paramsCaches) {
                        db.insert(TableName.SAME_TABLE, null, getSameDataContentValues(cache));
                    }
                    for (DigPostItemDataCache cache : diffCaches) {
                        db.insert(TableName.DIFF_TABLE, null, getDiffDataContentValues(cache));
                    }
                    // Marks the rebuild to commit; without this mark, endTransaction rolls back
                    // the drop and the reinserts.
                    db.setTransactionSuccessful();
                } else if (oldVersion < DB_VERSION_ADD_OAID) {
                    // oldVersion >= DB_VERSION_BEFORE && oldVersion < DB_VERSION_ADD_OAID;
                    // 只处理新增字段
                    db.beginTransaction();

                    // Only samedata changed at version 12, so diffdata keeps its rows and rowids
                    // untouched.
                    final Cursor cursor = db.query(TableName.SAME_TABLE, new String[]{"*"}, null, null, null, null, null);
                    final List<DigParamsCache> paramsCaches = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        paramsCaches.add(getSameDataObject(cursor));
                    }
                    cursor.close();
                    // The drop must come before the create. With IF NOT EXISTS, creating over the
                    // existing table would leave it without the oaid column.
                    db.execSQL(SameData.DELETE);
                    db.execSQL(SameData.CREATE);
                    for (DigParamsCache cache : paramsCaches) {
                        db.insert(TableName.SAME_TABLE, null, getSameDataContentValues(cache));
                    }
                    db.setTransactionSuccessful();
                }
            } catch (Throwable throwable) {
                // On any failure the tables are dropped and recreated empty, and the transaction
                // is marked successful so the empty tables and the new version are kept. The
                // return skips the second endTransaction below.
                try {
                    reInitDB(db);
                    db.setTransactionSuccessful();
                } finally {
                    if (null != db) {
                        db.endTransaction();
                    }
                }
                return;
            }
        }
        // Closes the transaction begun in whichever branch ran. Any path that reaches this line
        // must have begun one, because endTransaction without a matching begin throws.
        if (null != db) {
            db.endTransaction();
        }
    }

    /**
     * Drops both tables and recreates them empty. A failure is only logged, so callers, including
     * the failure path of onUpgrade, get no exception and carry on.
     */
    public void reInitDB(SQLiteDatabase db) {
        try {
            db.execSQL(SameData.DELETE);
            db.execSQL(DiffData.DELETE);
            onCreate(db);
        } catch (Throwable whatever) {
            LogUtil.w(TAG, "reInitDB e:" + whatever.toString());
        }
    }

    /**
     * Table names shared by the CREATE and DROP strings and by the queries and inserts in
     * onUpgrade.
     */
    public interface TableName {
        String SAME_TABLE = "samedata";
        String DIFF_TABLE = "diffdata";
    }


    /**
     * DDL fragments. CREATE_TABLE and DELETE_TABLE already end in a space, so the SPACE added
     * after them gives a doubled space, which SQLite accepts.
     */
    public interface CreateTableHelp {
        String SPACE = " ";
        String COMMA = ",";
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS ";
        String DELETE_TABLE = "DROP TABLE IF EXISTS ";

    }

    /**
     * SQLite type names; only uploadpolicy in diffdata uses INTEGER.
     */
    public interface DataType {
        String INTEGER = "INTEGER";
        String STRING = "TEXT";
    }

    /**
     * Column names of samedata, used as keys in ContentValues and in cursor lookups. Renaming one
     * changes both at once, so rows in an existing file read null for that column.
     */
    public interface SameData {
        /**
         * SQLite's implicit row key; CREATE declares no primary key, so rowid is returned only
         * when selected by name.
         */
        String ROWID = "rowid";
        String CHANNEL = "channel";
        String UDID = "udid";
        String UUID = "uuid";
        String SSID = "ssid";
        String TOKEN = "token";
        String PKGNAME = "pkgname";
        String USERAGENT = "useragent";

        String DEVICE_UID = "device_uid";
        String LJ_IMEI = "lj_imei";
        String LJ_ANDROID_ID = "lj_android_id";
        String LJ_DEVICE_ID_ANDROID = "lj_device_id_android";
        String MAC_ID = "mac_id";
        String DUID = "duid";
        String LIB = "lib";
        String MANUFACTURER = "manufacturer";
        String MODEL = "model";

        String OS = "os";
        String OS_VERSION = "os_version";
        String SCREEN_HEIGHT = "screen_height";
        String SCREEN_WIDTH = "screen_width";
        /**
         * Added at version 12; files at version 11 get it through the samedata-only rebuild in
         * onUpgrade.
         */
        String OAID = "oaid";

        /**
         * Expands to CREATE TABLE IF NOT EXISTS samedata ( channel TEXT,udid TEXT, ... ,oaid
         * TEXT), with every column TEXT, including the screen sizes. The last column has no
         * trailing COMMA, so a new column needs a COMMA after the one before it.
         */
        String CREATE = CreateTableHelp.CREATE_TABLE + CreateTableHelp.SPACE + TableName.SAME_TABLE + CreateTableHelp.SPACE +
                "( " + CHANNEL + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                UDID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                UUID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                SSID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                TOKEN + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                PKGNAME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                USERAGENT + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +

                DEVICE_UID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LJ_IMEI + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LJ_ANDROID_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LJ_DEVICE_ID_ANDROID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                MAC_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                DUID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LIB + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                MANUFACTURER + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                MODEL + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +

                OS + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                OS_VERSION + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                SCREEN_HEIGHT + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                SCREEN_WIDTH + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                OAID + CreateTableHelp.SPACE + DataType.STRING +
                ")";

        /**
         * Drops samedata with all its rows; onUpgrade runs it before CREATE when the column set
         * changes.
         */
        String DELETE = CreateTableHelp.DELETE_TABLE + CreateTableHelp.SPACE + TableName.SAME_TABLE;
    }

    /**
     * Column names of diffdata, one row per stored event, used as keys on both the write and the
     * read side.
     */
    public interface DiffData {

        /**
         * The same implicit rowid as in samedata; setRowId gets a value only when a query selects
         * it.
         */
        String ROW_ID = "rowid";
        String ACTION = "action";
        String PARAMS_ID = "paramsid";
        String ACTION_TYPE = "actiontype";
        String APP_VERSION = "appversion";
        String CITY_ID = "cityid";
        String CLASS_NAME = "classname";
        String DEVICE_MODE = "devicemode";
        String EVENT_ID = "eventid";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String NET = "net";
        String IS_WIFI = "wifi";
        String PAGE_TITLE = "page_title";
        String DISTINCT_ID = "distinct_id";
        String IS_FIRST_DAY = "is_first_day";
        String IS_FIRST_TIME = "is_first_time";
        String RESUME_FROM_BACKGROUND = "resume_from_background";
        String EVENT_DURATION = "event_duration";

        String NET_PROVIDER = "netprovider";
        String OS_VERSION = "osversion";
        String PRODUCT_ID = "productid";
        String EVENT = "event";
        String REF = "ref";
        String REFER = "refer";
        String REFER_CLASS_NAME = "referclassname";
        String SDK_VERSION = "sdkverison";
        String SSID = "ssid";
        String TIME = "time";
        String UCID = "ucid";
        String UICODE = "uicode";
        String UPLOAD_POLICY = "uploadpolicy";
        String BUILD_TYPE = "build_type";
        String STT = "stt";
        /**
         * Column order here differs from the constant order and the ContentValues order; inserts
         * and reads go by name, so order does not matter. uploadpolicy is the one INTEGER column.
         */
        String CREATE = CreateTableHelp.CREATE_TABLE + CreateTableHelp.SPACE + TableName.DIFF_TABLE + CreateTableHelp.SPACE +
                "( " + STT + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                BUILD_TYPE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +

                ACTION_TYPE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                DEVICE_MODE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                OS_VERSION + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                EVENT_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                UICODE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                APP_VERSION + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                REFER + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                REF + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                CITY_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                TIME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                ACTION + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                PRODUCT_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                EVENT + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                NET + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                IS_WIFI + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                UCID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                PARAMS_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                NET_PROVIDER + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                SSID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                UPLOAD_POLICY + CreateTableHelp.SPACE + DataType.INTEGER + CreateTableHelp.COMMA +
                CLASS_NAME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LATITUDE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                LONGITUDE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                REFER_CLASS_NAME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                SDK_VERSION + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                PAGE_TITLE + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                DISTINCT_ID + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                IS_FIRST_DAY + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                IS_FIRST_TIME + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                RESUME_FROM_BACKGROUND + CreateTableHelp.SPACE + DataType.STRING + CreateTableHelp.COMMA +
                EVENT_DURATION + CreateTableHelp.SPACE + DataType.STRING +

                ")";

        /**
         * Drops diffdata with all its rows; reInitDB runs it together with SameData.DELETE.
         */
        String DELETE = CreateTableHelp.DELETE_TABLE + CreateTableHelp.SPACE + TableName.DIFF_TABLE;
    }
}
