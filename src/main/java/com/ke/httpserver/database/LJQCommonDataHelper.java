/*
 * Keeps one process-wide copy of the shared device and session fields (udid, idfi, idfp, sid,
 * channel), read from the common table through LJQDbUtils and cached in memory. init creates the
 * singleton and registers a page listener, and getInstance throws until init has run. Getters
 * lazily call initCommonData: in the main process it may insert a new row, or it refreshes sid and
 * any missing ids; other processes only read the stored row. The listener records when the app
 * goes to the background. A return after more than 30 seconds calls updateSid, which swaps the
 * in-memory sid and then writes the db and uploads a session event on a pool thread.
 */
package com.ke.httpserver.database;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Size;

import com.ke.httpserver.LJQChannelUtil;
import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQBaseDBBean;
import com.ke.httpserver.collector.LJQUserInfoCollector;
import com.ke.httpserver.event.LJQPageEventListener;
import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.cydetec.common.utils.system.AppUtil;
import com.cydetec.common.utils.threadpool.LJThreadPool;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LJQCommonDataHelper {

    /**
     * Marks mStopNt as having no pending background time, either before the first stop or after a
     * stop that did not leave the app in the background.
     */
    private static final int INVALID = -1;
    /**
     * Seconds the app may stay in the background before its next start opens a new session.
     */
    private static final int THRESHOLD = 30;

    /**
     * The singleton keeps whatever Context was first passed to init.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile LJQCommonDataHelper mInstance;
    
    private Context mContext;

    private volatile LJQBaseDBBean mCommonDataBean;

    private LJQPageEventListener mLJQPageEventListener;
    
    /**
     * app 退至后台的时间
     */
    private long mStopNt = INVALID;

    /**
     * A fresh random UUID per instance; updateSid replaces it and initCommonData copies it into
     * the bean.
     */
    private String mSessionId = String.valueOf(UUID.randomUUID());

    /**
     * The listener is registered as soon as the singleton exists, so session tracking starts with
     * init.
     */
    private LJQCommonDataHelper(Context context) {
        mContext = context;
        registerPageEventListener();
    }

    /**
     * Double-checked locking on a volatile field; later calls ignore their context and return the
     * first instance.
     */
    public static LJQCommonDataHelper init(Context context) {
        if (mInstance == null) {
            synchronized (LJQCommonDataHelper.class) {
                if (mInstance == null) {
                    mInstance = new LJQCommonDataHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * This does not create the instance because a Context is needed for that.
     */
    public static LJQCommonDataHelper getInstance() {
        if (mInstance == null) {
            throw new IllegalArgumentException("Please invoke LJQCommonDataHelper.init(context) first!");
        }
        return mInstance;
    }

    /**
     * 注册监听页面生命周期回调 &&  app退出回调
     */
    public void registerPageEventListener() {
        // The null check stops a second registration; after unregisterPageEventListener, calling
        // this again registers a new listener.
        if (mLJQPageEventListener == null) {
            mLJQPageEventListener = new LJQPageEventListener() {
                @Override
                public void onPageStateChanged(Activity activity, String pageState) {
                    // Each activity creation checks the app start upload and records that
                    // activity's class name.
                    if ("OnCreated".equals(pageState)) {
                        LJQUploadUtils.checkAndUploadAppStartEvent();
                        LJQUserInfoCollector.putUserAdditionInfo("currentActivity", activity.getClass().getName());
                    } else if ("OnStarted".equals(pageState)) {
                        final long currentNt = System.nanoTime();
                        // Only a recorded background time leads to a check, and elapsed time is
                        // compared in whole seconds: a stop at 100.9 s and a start at 131.2 s give
                        // 131 − 100 = 31 > 30, so a new session starts, while a start at 130.9 s
                        // gives 30 and keeps the session.
                        if (mStopNt != INVALID) {
                            // not first onStart
                            if (TimeUnit.NANOSECONDS.toSeconds(currentNt) - TimeUnit.NANOSECONDS.toSeconds(mStopNt) > THRESHOLD) {
                                // mStopNt is reset inside updateSid, which runs only in the main
                                // process.
                                updateSidWhenNewSession();
                            } else {
                                // Clearing the mark keeps a later start from being measured
                                // against this old stop.
                                mStopNt = INVALID;
                            }
                        }
                    } else if ("OnStopped".equals(pageState)) {
                        // 当前app在前台，默认重置 mStopNt;
                        try {
                            // One activity stopping while another is in front is not a background
                            // stop, so the time is recorded only when the app is no longer
                            // foreground.
                            if (AppUtil.isForeground(activity)) {
                                mStopNt = INVALID;
                            } else {
                                mStopNt = System.nanoTime();
                            }
                        } catch (Throwable e) {
                            // A failed foreground check clears the mark, so this stop can never
                            // start a new session.
                            LJQTools.w("check Foreground >> e:" + e.toString());
                            mStopNt = INVALID;
                        }
                    }
                }

                @Override
                public void onAppExit(boolean isExit) {
                }
            };
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext())
                    .registerPageEventListener(mLJQPageEventListener);
        }
    }

    public void unregisterPageEventListener() {
        if (mLJQPageEventListener != null) {
            LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext())
                    .unregisterPageEventListener(mLJQPageEventListener);
            mLJQPageEventListener = null;
        }

    }

    /**
     * 获取本地共有的数据，如果没有则重新创建
     */
    public void initCommonData() {
        // Locks the instance, the same monitor the synchronized methods use, so this cannot
        // interleave with updateSid or updateSidInDB.
        synchronized (LJQCommonDataHelper.this) {
            LJQBaseDBBean dataBean = LJQDbUtils.queryCommonData(mContext);
            // Outside the main process the stored row is used as is, possibly null, and nothing is
            // written.
            if (LJQUploadUtils.isMainProcess()) {
                if (dataBean == null) {
                    dataBean = new LJQBaseDBBean();
                    dataBean.udid = LJQDigDependencyManager.getUdid();
                    // idfp is generated only when no row exists yet.
                    dataBean.idfp = generateAndSaveIDFP();
                    dataBean.idfi = LJQDigDependencyManager.getIdfi();
                    dataBean.sid = mSessionId;
                    dataBean.channel = LJQChannelUtil.getChannel(mContext);
                    // The row is stored only when both udid and idfi are non-empty; otherwise the
                    // bean is only cached, and a later initCommonData call builds another with a
                    // new idfp.
                    if (!TextUtils.isEmpty(dataBean.udid) && !TextUtils.isEmpty(dataBean.idfi)) {
                        LJQDbUtils.insertCommonData(mContext, dataBean);
                    }
                } else {
                    // sid is always overwritten with the current session id, while udid and idfi
                    // are filled only when the stored value is empty and the dependency now
                    // supplies one.
                    dataBean.sid = mSessionId;
                    ContentValues values = new ContentValues();
                    values.put("sid", dataBean.sid);
                    if (TextUtils.isEmpty(dataBean.udid) && !TextUtils.isEmpty(LJQDigDependencyManager.getUdid())) {
                        dataBean.udid = LJQDigDependencyManager.getUdid();
                        values.put("udid", dataBean.udid);
                    }
                    if (TextUtils.isEmpty(dataBean.idfi) && !TextUtils.isEmpty(LJQDigDependencyManager.getIdfi())) {
                        dataBean.idfi = LJQDigDependencyManager.getIdfi();
                        values.put("idfi", dataBean.idfi);
                    }
                    LJQDbUtils.updateCommonData(mContext, values);
                }
            }
            // The cache is set even to null, so getters then return "" and call initCommonData
            // again on their next use.
            mCommonDataBean = dataBean;
        }
    }

    /**
     * 当渠道号在common表中为空时，通过 LJQChannelUtil 获取并写入common表
     */
    public String getChannel() {
        // The fetched channel is written to the table and returned, but the cached bean keeps its
        // empty channel.
        LJQBaseDBBean dbBean = getCommonInfoBean();
        if (dbBean == null) {
            return "";
        }
        String channel = dbBean.channel;
        if (TextUtils.isEmpty(channel)) {
            channel = LJQChannelUtil.getChannel(mContext);
            ContentValues values = new ContentValues();
            values.put("channel", channel);
            LJQDbUtils.updateCommonData(mContext, values);
        }
        return channel;
    }

    /**
     * These getters return "" only when there is no common data; otherwise the stored field is
     * returned as is, even if empty.
     */
    public String getIdfi() {
        LJQBaseDBBean dbBean = getCommonInfoBean();
        return dbBean == null ? "" : dbBean.idfi;
    }

    public String getIdfp() {
        LJQBaseDBBean dbBean = getCommonInfoBean();
        return dbBean == null ? "" : dbBean.idfp;
    }

    /**
     * Location, province and ssid come straight from LJQDigDependencyManager, not from the common
     * table.
     */
    @Size
    public double[] getLongitudeAndLatitude() {
        return LJQDigDependencyManager.getLongitudeAndLatitude();
    }

    public String getProvince() {
        return LJQDigDependencyManager.getProvince();
    }

    public String getSid() {
        LJQBaseDBBean dbBean = getCommonInfoBean();
        return dbBean == null ? "" : dbBean.sid;
    }

    public String getSsid() {
        return LJQDigDependencyManager.getSsid();
    }

    public String getUdid() {
        LJQBaseDBBean dbBean = getCommonInfoBean();
        return dbBean == null ? "" : dbBean.udid;
    }

    /**
     * Session renewal is limited to the main process, the only one that writes the common row in
     * initCommonData.
     */
    public synchronized void updateSidWhenNewSession() {
        if (LJQUploadUtils.isMainProcess()) {
            updateSid();
        }
    }

    /**
     * 1. 更新mSessionId
     * 2. 更新db
     * 3. 上传新sdk_session 拉起事件
     */
    public synchronized void updateSid() {
        // getSid may load the common data here, under this instance lock.
        LJQTools.i("updateSID before mSessionId:%s,current sid:%s", mSessionId, getSid());
        mSessionId = String.valueOf(UUID.randomUUID());
        LJQTools.i("updateSID after mSessionId:" + mSessionId);
        // Clearing the background mark stops the same stop from starting another session.
        mStopNt = INVALID;
        // The db write and upload run on a pool thread, after this lock is released; updateSidInDB
        // then takes the same lock. Upload errors are caught and logged there.
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                updateSidInDB();
                try {
                    LJQUploadUtils.getInstance().uploadNewSessionEvent();
                } catch (Throwable e) {
                    LJQTools.w("updateSid exception:" + e.toString());
                }
            }
        });
        //顺便清理老数据
        LJQDbUtils.asyncClearOverMaxThresholdData();
    }

    public synchronized void updateSidInDB() {
        // 当前app进程相比,与数据库中的存储的sid不一样，才会更新
        LJQBaseDBBean dataBean = LJQDbUtils.queryCommonData(mContext);
        // Without a stored row only the cached bean takes the new session id; nothing happens with
        // an empty session id. The db is written only when the stored sid differs.
        if (dataBean != null && !TextUtils.isEmpty(mSessionId)) {
            if (!mSessionId.equals(dataBean.sid)) {
                dataBean.sid = mSessionId;
                ContentValues values = new ContentValues();
                values.put("sid", dataBean.sid);
                LJQDbUtils.updateCommonData(mContext, values);
            }
            // The cache takes the freshly read row, so other columns pick up what the table holds
            // now.
            mCommonDataBean = dataBean;
        } else if (dataBean == null && mCommonDataBean != null && !TextUtils.isEmpty(mSessionId)) {
            mCommonDataBean.sid = mSessionId;
        }
    }

    /**
     * 获取本地共有的数据，如果没有则重新创建
     */
    private LJQBaseDBBean getCommonInfoBean() {
        // The first check avoids locking once data is cached; initCommonData also takes the
        // instance lock inside this class lock.
        if (mCommonDataBean == null) {
            synchronized (LJQCommonDataHelper.class) {
                if (mCommonDataBean == null) {
                    initCommonData();
                }
            }
        }
        return mCommonDataBean;
    }

    /**
     * 生成idfp
     *
     * @return idfp
     */
    private String generateAndSaveIDFP() {
        // A random UUID plus "_" plus the package name, replaced by its LJQTools.md5 hash when
        // that is non-empty; nothing is saved here, because initCommonData inserts it with the
        // row.
        String IDFP = UUID.randomUUID().toString() + "_" + mContext.getPackageName();
        String md5 = LJQTools.md5(IDFP);
        if (!TextUtils.isEmpty(md5)) {
            IDFP = md5;
        }
        return IDFP;
    }

}
