/*
 * Gathers device and page information for tracking events and drives the upload of cached events.
 * The IMEI, carrier and Android ID getters keep their first non-empty result in static fields so
 * later calls skip system queries, and the IMEI is also persisted in default shared preferences.
 * uploadDatafromDB reads cached rows from DbCache, posts each batch through the supplied DigUpload
 * on an io thread, and deletes the posted rows afterwards. A lock and an atomic flag keep to one
 * upload run at a time. The event-action map and the DUID/OAID values are plain static holders
 * filled by callers.
 */
package com.cydetec.common.dig;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.device.DeviceUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DigUtils {
    private static final String TAG = "DigUtils";

    private static final String IMEI = "IMEI";
    private static String sImei;
    private static String sNetworkProvider;
    private static String sDuId;
    private static String sOaId;
    private static String sMacAddress;
    private static String sAndroidId;
    /**
     * Created lazily by putEventActionData, so it stays null until the first put and
     * getEventActionData can return null.
     */
    private static HashMap<String, String> sEventActionMap;
    /**
     * Keys are five-digit operator codes (mobile country code plus network code);
     * operatorToCarrier matches a network operator string against them by prefix.
     */
    private static final Map<String, String> sCarrierMap = new HashMap<String, String>(){{
        //运营商编码：中国移动
        put("46000", "中国移动");
        put("46002", "中国移动");
        put("46007", "中国移动");
        put("46008", "中国移动");
        //运营商编码：中国联通
        put("46001", "中国联通");
        put("46006", "中国联通");
        put("46009", "中国联通");
        //运营商编码：中国电信
        put("46003", "中国电信");
        put("46005", "中国电信");
        put("46011", "中国电信");
    }};

    /**
     * 根据服务器地址获取上传策略
     */
    public static int getUploadPolicyByServerType(@ServerType String serverType) {
        int uploadPolicy;
        // Matching is exact string equality on the whole endpoint, so any difference in scheme or
        // path falls to the default; serverType must not be null, because a switch on a null
        // String throws NullPointerException.
        switch (serverType) {
            case "https://dig.tracking.example/alliance.gif":
            case "https://dig.tracking.example/t.gif":
            case "https://dig.tracking.example/bigc.gif":
                uploadPolicy = 1;
                break;
            case "http://test.dig.tracking.example/alliance.gif":
            case "http://test.dig.tracking.example/t.gif":
            case "http://test.dig.tracking.example/bigc.gif":
                uploadPolicy = 3;
                break;
            case "https://dig.tracking.example/appsdk.gif":
                uploadPolicy = 2;
                break;
            case "http://app.testapi.tracking.example/t.gif":
                uploadPolicy = 4;
                break;
            // Any string not listed above, including unknown endpoints, gets policy 100.
            default:
                uploadPolicy = 100;
                break;
        }
        return uploadPolicy;
    }

    /**
     * Plain static holder with no synchronization: it keeps whatever the last caller set, and
     * getDuId returns null until it is set.
     */
    public static void setDuId(String duId){
         DigUtils.sDuId = duId;
    }

    public static String getDuId(){
        return sDuId;
    }

    /**
     * Same holder pattern as the DUID, so the value is null until setOaId is called.
     */
    public static void setOaId(String oaId){
        DigUtils.sOaId = oaId;
    }

    public static String getOaId(){
        return sOaId;
    }

    /**
     * Looks in three tiers: the in-memory cache, then the IMEI key in default shared preferences,
     * then TelephonyManager.getDeviceId. Without READ_PHONE_STATE it returns null and stores
     * nothing, so a call made after the permission is granted can still query the device.
     */
    public static String getIMEI(Context context) {
        if(!TextUtils.isEmpty(sImei)) {
            return sImei;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imei = preferences.getString(IMEI, "");
        if (!TextUtils.isEmpty(imei)) {
            sImei = imei;
            return sImei;
        }
        try {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                imei = telephonyManager.getDeviceId();
            }

        } catch (Exception e) {
            // On a failed query, imei keeps the empty default read from preferences.
            e.printStackTrace();
        }
        // Whatever the query produced is written back and cached, even an empty string or null.
        // Since both cache checks use isEmpty, an empty or null value makes the next call query
        // the telephony service again.
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(IMEI, imei);
        edit.apply();
        sImei = imei;
        return sImei;
    }

    /**
     * Only a non-empty operator is cached. When the permission is missing, the service is absent,
     * the operator string is empty or the query throws, it returns null and the next call tries
     * again.
     */
    public static String getNetworkProvider(Context context) {
        if(!TextUtils.isEmpty(sNetworkProvider)) {
            return sNetworkProvider;
        }

        if(checkHasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    String networkOperator = tm.getNetworkOperator();

                    if (!TextUtils.isEmpty(networkOperator)) {
                        // For example, an operator string 46001 maps through sCarrierMap to its
                        // carrier name, while an unlisted code such as 46099 yields the fallback
                        // 其他.
                        sNetworkProvider = operatorToCarrier(networkOperator);
                        return sNetworkProvider;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Delegates to DeviceUtil on every call without caching anything here.
     */
    public static String getMacAddress(Context context){
       return  DeviceUtil.getMacAddress(context);
    }

    /**
     * An empty or null result is stored, but because the cache check uses isEmpty it does not stop
     * the next call from querying again; any exception from the settings lookup leaves the empty
     * string.
     */
    public static String getAndroidID(Context context) {
        if(!TextUtils.isEmpty(sAndroidId)) {
            return sAndroidId;
        }

        ContentResolver contentResolver = context.getContentResolver();
        String androidId = "";
        if(contentResolver != null){
            try {
                androidId = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
               // ignore this
            }
        }

        sAndroidId = androidId;
        return  sAndroidId;
    }

    /**
     * All keys are five characters long and distinct, so at most one of them can be a prefix of
     * the operator string, and HashMap iteration order does not change the result.
     */
    private static String operatorToCarrier(String operator) {
        if (TextUtils.isEmpty(operator)) {
            return "其他";
        }
        for (Map.Entry<String, String> entry : sCarrierMap.entrySet()) {
            if (operator.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return "其他";
    }

    /**
     * Returns true only when the permission is granted. A denial logs a hint naming the manifest
     * entry, and any exception from the check is logged and treated as a denial.
     */
    public static boolean checkHasPermission(Context context, String permission) {
        try {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                LogUtil.i(TAG, "You can fix this by adding the following to your AndroidManifest.xml file:" +
                        "\n" +
                        "<uses-permission android:name=\"" + permission + "\" />");
                return false;
            }
        } catch (Exception e) {
            LogUtil.i(TAG, e.toString());
            return false;
        }
        return true;
    }


    /**
     * Reads the framework ActionBar title and returns null when there is no action bar or its
     * title is empty; activity must be non-null because it is dereferenced directly.
     */
    @TargetApi(11)
    public static String getToolbarTitle(Activity activity) {
        String title = null;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null && !TextUtils.isEmpty(actionBar.getTitle())) {
            title = actionBar.getTitle().toString();
        }
        return title;
    }

    /**
     *  获取页面title
     */
    public static String getActivityTitle(Activity activity) {
        // Later steps override earlier ones: a non-empty ActionBar title replaces the activity
        // title, and the manifest label is read only when both are empty. A null activity gives
        // null, and so does any exception, such as NameNotFoundException from getActivityInfo.
        String title = null;
        try {
            if (activity != null) {
                // 1. 优先取Activity设置的Title
                if (!TextUtils.isEmpty(activity.getTitle())) {
                    title = activity.getTitle().toString();
                }
                // 2. 如果是大于或等于API 11（android 3.0），则尝试去获取ActionBar的Title。由于Activity基类是有兼容问题的（int，但是部分接口需要API 11支持），所以大于11才尝试取ActionBar中的Title
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    String toolbarTitle = getToolbarTitle(activity);
                    if (!TextUtils.isEmpty(toolbarTitle)) {
                        title = toolbarTitle;
                    }
                }
                // 3. 如果上面都为空，尝试去PackageManager中获取
                if (TextUtils.isEmpty(title)) {
                    PackageManager pm = activity.getPackageManager();
                    if (pm != null) {
                        ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), 0);
                        if (info != null && !TextUtils.isEmpty(info.loadLabel(pm))) {
                            title = info.loadLabel(pm).toString();
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return title;
    }

    public static void uploadDatafromDB(final int type , final DigUpload uploadApi) {
        // tryLock does not wait, so a call made while another thread is setting up an upload logs
        // and returns at once. The lock is released as soon as the subscription is set up; it is
        // sUploading, which stays true until the stream ends, that blocks a second run while
        // io-thread work is still going.
        if (mUpLoaderLock.tryLock()) {
            try {
                if (!sUploading.compareAndSet(false, true)) {
                    LogUtil.d(TAG, "uploadDatafromDB upload in progress, return.");
                    return;
                }
                // 从数据库获取数据
                DbCache.getInstance().readAllData(type)
                        // 上传服务器
                        .map(new Func1<DbCache.WrapObject, List<DigPostItemDataCache>>() {
                            @Override
                            public List<DigPostItemDataCache> call(DbCache.WrapObject wrapObject) {
                                // Posting blocks the io thread until the upload observable emits
                                // its last item. If the upload fails, the error leaves map and
                                // reaches onError, so that batch's rows are not deleted.
                                uploadApi.postUploadEvent(wrapObject.mParamsCache,
                                        parseDiffData(wrapObject.mPostItemDataCacheList)).toBlocking().last();
                                // The cached rows themselves, not the upload response, are passed
                                // on so that onNext knows which rows to delete.
                                return wrapObject.mPostItemDataCacheList;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        // 删除上传成功的数据
                        .subscribe(new Subscriber<List<DigPostItemDataCache>>() {
                            @Override
                            public void onCompleted() {
                                // The flag is cleared on both completion and error, so the next
                                // call can start a new run.
                                sUploading.set(false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                sUploading.set(false);
                                LogUtil.d(TAG, "uploadDatafromDB e:" + e);
                            }

                            @Override
                            public void onNext(List<DigPostItemDataCache> deleteList) {
                                // Each emitted batch is deleted by row id once its post has
                                // returned; for example, a batch of three rows builds a
                                // three-element id array that is passed to deleteDiffDataByIds in
                                // one call.
                                if (deleteList == null || deleteList.isEmpty()) {
                                    return;
                                }
                                String[] ids = new String[deleteList.size()];
                                int index = 0;
                                for (DigPostItemDataCache item : deleteList) {
                                    ids[index++] = item.getRowId();
                                }
                                LogUtil.d(TAG, "uploadDatafromDB delete " + DbCache.getInstance()
                                        .deleteDiffDataByIds(ids) + " events which ids in " + Arrays.toString(ids));
                            }
                        });
            } finally {
                mUpLoaderLock.unlock();
            }
        } else {
            LogUtil.d(TAG, "uploadDatafromDB not get upLoaderLock, return.");
        }
    }

    /**
     * Copies the cached items into a new LinkedList typed as DigPostItemData, which compiles
     * because DigPostItemDataCache is assignable to DigPostItemData. A null list throws
     * NullPointerException and an empty one gives an empty list.
     */
    public static List<DigPostItemData> parseDiffData(List<DigPostItemDataCache> digPostItemDataCaches) {
        List<DigPostItemData> digPostItemDatas = new LinkedList<>();
        digPostItemDatas.addAll(digPostItemDataCaches);
        return digPostItemDatas;
    }

    /**
     * Synchronized so that concurrent first calls create only one map; a repeated eventAction
     * overwrites its earlier old event name.
     */
    public static synchronized void putEventActionData(String eventAction, String oldEventName) {
        if (sEventActionMap == null) {
            sEventActionMap = new HashMap<>(3);
        }
        sEventActionMap.put(eventAction, oldEventName);
    }

    /**
     * Not synchronized; it returns the live map itself, or null before the first put, so callers
     * see later puts and must handle null.
     */
    public static HashMap<String, String> getEventActionData() {
        return sEventActionMap;
    }

    /**
     * Guards only the synchronous setup in uploadDatafromDB and is released before the upload
     * finishes.
     */
    private static final ReentrantLock mUpLoaderLock = new ReentrantLock();

    /**
     * True from the start of an upload run until its onCompleted or onError.
     */
    private static final AtomicBoolean sUploading = new AtomicBoolean(false);
}
