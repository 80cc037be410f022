/*
 * Keeps one options cache per session id in a lazily created shared instance, so every caller
 * working on the same session sees the same data. activateOptionsSet creates the entry on first
 * use, raises its count and returns the same OptionsSet each time. inactivateOptionsSet lowers the
 * count and drops the entry at zero, so the next activation starts with an empty set. Each
 * OptionsSet holds generic options by name, photo options by function mode and timelapse info by
 * timelapse mode.
 */
package com.melsatra.sdk.camera;

import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;

import java.util.HashMap;

/**
 * 相机Options管理类
 * 举例：当拍照界面尝试获取相机信息时，持有Options引用（引用+1）
 * 此时退出拍照界面，则释放Options引用（引用-1），引用为0，则销毁Options对象
 */
class CameraOptionsManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static CameraOptionsManager sInstance;
    private HashMap<String, OptionsReferenceWrapper> mCameraOptionsMap = new HashMap<>();

    public static CameraOptionsManager getInstance() {
        if (sInstance == null) {
            sInstance = new CameraOptionsManager();
        }
        return sInstance;
    }

    // 持有Options引用
    public OptionsSet activateOptionsSet(String sessionId) {
        OptionsReferenceWrapper optionsWrapper = mCameraOptionsMap.get(sessionId);
        if (optionsWrapper == null) {
            optionsWrapper = new OptionsReferenceWrapper();
            mCameraOptionsMap.put(sessionId, optionsWrapper);
        }
        // Incremented on every call, including the first, so a new entry leaves here with a count
        // of 1.
        optionsWrapper.mReferenceCount++;
        return optionsWrapper.mOptionsSet;
    }

    // 释放Options引用
    public void inactivateOptionsSet(String sessionId) {
        OptionsReferenceWrapper optionsWrapper = mCameraOptionsMap.get(sessionId);
        if (optionsWrapper != null) {
            // An unknown session id is ignored. Two activations and then two releases go 2 to 1,
            // keeping the entry, and then 1 to 0, which removes it.
            optionsWrapper.mReferenceCount--;
            if (optionsWrapper.mReferenceCount == 0) {
                mCameraOptionsMap.remove(sessionId);
            }
        }
    }

    private class OptionsReferenceWrapper {
        private int mReferenceCount = 0;
        private OptionsSet mOptionsSet = new OptionsSet();
    }

    public class OptionsSet {

        private HashMap<String, Object> mOptionsMap = new HashMap<>();
        private HashMap<Integer, PhotoOptions> mPhotoOptionsMap = new HashMap<>();
        private HashMap<Integer, TimelapseOptionsInfo> mTimelapseOptionsInfoMap = new HashMap<>();

        public HashMap<String, Object> getOptionsMap() {
            return mOptionsMap;
        }

        public void setOptionsMap(HashMap<String, Object> optionsMap) {
            // Stores the caller's map itself, so later changes the caller makes to that map show
            // up here.
            this.mOptionsMap = optionsMap;
        }

        public PhotoOptions getPhotoOptions(int functionMode) {
            // Returns null when no options were stored for this mode.
            return mPhotoOptionsMap.get(functionMode);
        }

        public void setPhotoOptions(int functionMode, PhotoOptions photoOptions) {
            mPhotoOptionsMap.put(functionMode, photoOptions);
        }

        public TimelapseOptionsInfo getTimeLaspeOptions(int timelapseMode) {
            return mTimelapseOptionsInfoMap.get(timelapseMode);
        }

        public void setTimelapseOptions(int timelapseMode, TimelapseOptionsInfo timelapseOptionsInfo) {
            mTimelapseOptionsInfoMap.put(timelapseMode, timelapseOptionsInfo);
        }
    }
}
