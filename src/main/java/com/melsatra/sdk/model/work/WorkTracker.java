/*
 * Keeps each tracked work as a PairWork in a concurrent map keyed by the pair's serialized key; a
 * pair may hold a local half, a camera half or both. createWork first reuses a pair with an
 * identical key, then tries to attach the new half to a pair whose key contains the first path's
 * file name, and stores the result under the pair's current key. getWorks filters pairs by the
 * half they hold and sorts them. The delete methods clear halves and drop pairs that end up empty.
 */
package com.melsatra.sdk.model.work;

import android.text.TextUtils;

import com.melsatra.graphicpath.render.source.Asset;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.IWork;
import com.melsatra.sdk.model.work.utils.WorkKeyParseUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 追踪作品关联
 */
public class WorkTracker {
    private static final Logger sLogger = Logger.getLogger(WorkTracker.class);
    /**
     * The default allows the local cache only; each pair built later receives whichever strategy
     * object is current at that moment.
     */
    private WorkApplyStrategy mWorkApplyStrategy = new WorkApplyStrategy(true, false);
    /**
     * ConcurrentHashMap lets the delete loops remove entries through the iterator without
     * ConcurrentModificationException, but it rejects null keys, so getSerializedKey must not
     * return null.
     */
    private final Map<String, PairWork> mPairWorkMap = new ConcurrentHashMap<>();

    WorkTracker() {
    }

    /**
     * 释放Tracker资源
     */
    public void clear() {
        // Only tracking is dropped; works already returned to callers are not touched here.
        mPairWorkMap.clear();
    }

    /**
     * 配置新建的作品的资源来源
     *
     * @param strategy 应用本地缓存/相机服务
     */
    public void setApplyStrategy(WorkApplyStrategy strategy) {
        // Pairs created earlier keep the object they were given, so only works created afterwards
        // see the new strategy.
        this.mWorkApplyStrategy = strategy;
    }

    /**
     * 创建临时作品，不加入追踪
     *
     * @param urls  作品对应的本地文件
     * @param asset 本地资源
     * @return 临时作品
     */
    public IWork createTmpWork(String[] urls, Asset asset) {
        // The temporary pair is never put in the map, so getWorks, getRelationWork and the delete
        // methods never see it.
        LocalWork localWork = new LocalWork(urls, null, asset);
        return new PairWork(localWork, null, mWorkApplyStrategy);
    }

    /**
     * 创建作品
     *
     * @param url 相机端地址
     * @param urls 对应的本地文件
     * @param srtFileUrls 字幕文件路径
     * @param relate 创建相机作品时，是否需要和本地作品关联
     */
    public IWork createWork(String url, String[] urls, String[] srtFileUrls, boolean relate, Asset asset) {
        String serializedKey = WorkKeyParseUtil.generateWorkKey(new WorkKeyParseUtil.WorkInfo(url, urls, srtFileUrls));
        sLogger.d("serializedKey = " + serializedKey);

        // With identical url, urls and subtitle paths, the cached pair is returned as is, and the
        // relate and asset arguments are ignored.
        PairWork pairWork = mPairWorkMap.get(serializedKey);
        if (pairWork != null) {
            return pairWork;
        }

        // urls must be non-null and non-empty, or this throws.
        String tmpUrlForParse = urls[0];
        String oldKey = null;
        // TextUtils.isEmpty is true for null and for "", so a missing camera url builds or fills
        // the local half instead.
        if (!TextUtils.isEmpty(url)) {
            pairWork = getRelationWork(tmpUrlForParse);
            if (pairWork == null || !relate) {
                CameraWork cameraWork = new CameraWork(url, urls, srtFileUrls, asset);
                pairWork = new PairWork(null, cameraWork, mWorkApplyStrategy);
            } else {
                // The old key is kept so the entry can be moved to whatever key the pair reports
                // after a half is attached.
                oldKey = pairWork.getSerializedKey();
                // An existing camera half is replaced only when the url counts differ, for example
                // 1 stored against 2 given; otherwise the new url and asset are dropped.
                if (!pairWork.containCameraWork()) {
                    pairWork.setCameraWork(new CameraWork(url, urls, srtFileUrls, asset));
                } else if (pairWork.getUrls().length != urls.length) {
                    pairWork.setCameraWork(new CameraWork(url, urls, srtFileUrls, asset));
                }
            }
        } else {
            pairWork = getRelationWork(tmpUrlForParse);
            if (pairWork == null || !relate) {
                // The local branch never uses the asset argument.
                LocalWork localWork = new LocalWork(urls, srtFileUrls);
                pairWork = new PairWork(localWork, null, mWorkApplyStrategy);
            } else {
                oldKey = pairWork.getSerializedKey();
                if (!pairWork.containLocalWork()) {
                    pairWork.setLocalWork(new LocalWork(urls, srtFileUrls));
                }
            }
        }

        sLogger.d("pairWork key = " + pairWork);
        // Removing before putting matters: when the new key equals the old one, the reverse order
        // would delete the entry just stored.
        if (!TextUtils.isEmpty(oldKey)) {
            mPairWorkMap.remove(oldKey);
        }
        mPairWorkMap.put(pairWork.getSerializedKey(), pairWork);
        return pairWork;
    }

    /**
     * 查找作品对应的PairWork
     *
     * @param filePath 作品路径（本地/相机端皆可）
     * @return 作品对应的PairWork
     */
    private PairWork getRelationWork(String filePath) {
        int index = filePath.lastIndexOf("/");
        if (index != -1) {
            // The slash is kept, so "/sd/DCIM/a.jpg" becomes "/a.jpg", which matches keys
            // containing "/a.jpg" but not "/ba.jpg"; a path without a slash is matched whole.
            filePath = filePath.substring(index);
        }
        // The first matching key in iteration order wins, and ConcurrentHashMap fixes no order
        // when several keys match.
        for (String key : mPairWorkMap.keySet()) {
            if (key.contains(filePath)) {
                return mPairWorkMap.get(key);
            }
        }
        return null;
    }


    /**
     * @param workType 作品来源
     * @param urls     作品列表
     * @return 排序后的作品列表
     */
    List<IWork> getWorks(@WorkManager.WorkType int workType, List<String> urls) {
        List<IWork> list = new ArrayList<>();
        Collection<PairWork> values = mPairWorkMap.values();

        for (PairWork pairWork : values) {
            // A pair holding both halves passes the camera test for CAMERA_TYPE and the local test
            // for LOCAL_TYPE, so it appears in both lists. A null urls selects every pair, while
            // an empty list selects none.
            if (pairWork.containCameraWork() && workType == WorkManager.CAMERA_TYPE) {
                if (urls != null && urls.contains(pairWork.getUrlForParse())) {
                    // 指定了作品，仅将指定作品加入列表
                    list.add(pairWork);
                } else if (urls == null) {
                    // 未指定作品，将所有作品加入列表
                    list.add(pairWork);
                }
            } else if (pairWork.containLocalWork() && workType == WorkManager.LOCAL_TYPE) {
                if (urls != null && urls.contains(pairWork.getUrlForParse())) {
                    // 指定了作品，仅将指定作品加入列表
                    list.add(pairWork);
                } else if (urls == null) {
                    // 未指定作品，将所有作品加入列表
                    list.add(pairWork);
                }
            }
        }
        sort(list);
        sLogger.d("workType = " + workType + ", works = " + list.size());
        return list;
    }

    private void sort(List<IWork> list) {
        // The order comes entirely from IWork.compareTo.
        Collections.sort(list, (w1, w2) -> w1.compareTo(w2));
    }

    /**
     * 断开关联的相机作品
     */
    void disConnectCameraWorks() {
        Collection<PairWork> values = mPairWorkMap.values();
        Iterator<PairWork> it = values.iterator();
        while (it.hasNext()) {
            PairWork pw = it.next();
            // Camera-only pairs leave the map, while pairs that also hold a local half just lose
            // the camera half and stay under their current key.
            if (pw.containCameraWork() && !pw.containLocalWork()) {
                pw.setCameraWork(null);
                it.remove();
            } else if (pw.containCameraWork() && pw.containLocalWork()) {
                pw.setCameraWork(null);
            }
        }
    }

    /**
     * 删除作品
     *
     * @param work 作品
     */
    void deleteWork(IWork work, boolean local, boolean camera) {
        // work must be non-null; each entry whose key equals work's key is handled, and with both
        // flags false nothing changes.
        Collection<PairWork> values = mPairWorkMap.values();
        Iterator<PairWork> it = values.iterator();
        while (it.hasNext()) {
            PairWork pw = it.next();
            // The entry leaves the map when both halves are deleted, or when deleting the camera
            // half leaves the pair empty; otherwise a single-half delete keeps it.
            if (pw.getSerializedKey().equals(work.getSerializedKey())) {
                if (local && camera) {
                    pw.setCameraWork(null);
                    pw.setLocalWork(null);
                    it.remove();
                } else if (camera) {
                    pw.setCameraWork(null);
                    if (!pw.containLocalWork()) {
                        it.remove();
                    }
                } else if (local) {
                    pw.setLocalWork(null);
                }
            }
        }
    }

    /**
     * 删除作品
     *
     * @param works 作品
     */
    void deleteWorks(List<IWork> works, boolean local, boolean camera) {
        // Every pair is compared with every work in the list, so the cost grows as pairs times
        // works.
        Collection<PairWork> values = mPairWorkMap.values();
        Iterator<PairWork> it = values.iterator();
        while (it.hasNext()) {
            PairWork pw = it.next();
            for (IWork work : works) {
                if (pw.getSerializedKey().equals(work.getSerializedKey())) {
                    if (local && camera) {
                        pw.setCameraWork(null);
                        pw.setLocalWork(null);
                        it.remove();
                    } else if (camera) {
                        pw.setCameraWork(null);
                        if (!pw.containLocalWork()) {
                            it.remove();
                        }
                    } else if (local) {
                        pw.setLocalWork(null);
                    }
                }
            }
        }
    }
}
