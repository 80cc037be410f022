/*
 * Detects new screenshot images and passes the events to registered listeners on the main thread.
 * A single shared instance resolves a screenshot folder once. On the first registration it starts
 * a file observer on that folder and a content observer, and both report to one internal listener.
 * That listener drops temporary or pending files and any names it has already reported, then posts
 * each event to every registered listener that is still reachable. Removing the last listener
 * stops both observers and clears the history of reported names, so the next registration starts
 * them again.
 */
package com.cydetec.common.utils.shot;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.cydetec.common.utils.base.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 截屏监听
 */
public class ScreenShotMonitor {
    private static final String TAG = ScreenShotMonitor.class.getSimpleName();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<WeakReference<ScreenShotListener>> listeners = new ArrayList<>();
    /**
     * Folder-name candidates, tried in this order under each root; the first one that exists wins,
     * so the order sets the priority.
     */
    public static final List<String> KEYWORDS = Arrays.asList("screenshots", "screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏");
    /**
     * Roots searched in order: the DCIM folder, then the Pictures folder, of external storage.
     */
    private static final List<String> SCREENSHOT_ROOT_PATH = Arrays.asList(Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_DCIM + File.separator, Environment.getExternalStorageDirectory().getPath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator);
    /**
     * Folder chosen by checkScreenShotPath, with a trailing separator, or empty when no candidate
     * exists; it is resolved once in the constructor and not refreshed.
     */
    private String screenshot_path = "";
    private ScreenShotFileObserver shotFileObserver;
    private ScreenShotContentObserver shotContentObserver;
    /**
     * Lowercased bare file names already delivered, one list per event type, used to drop repeats.
     */
    private final List<String> sHasCallbackFinishPaths = new CopyOnWriteArrayList<>();
    private final List<String> sHasCallbackBeginPaths = new CopyOnWriteArrayList<>();

    private final ScreenShotListener globalListener;

    /**
     * Returns true when the bare, lowercased name of imgPath is already in the list. Otherwise,
     * once the list holds 20 or more names, it drops the oldest five, so the caller's following
     * add keeps the list bounded: 20 names become 15, then 16 after the add. Repeats are matched
     * by file name only, so the same name in two folders is reported once.
     */
    private boolean checkCallback(String imgPath, List<String> callbackPathList) {
        String imagePath = getPicName(imgPath.toLowerCase());

        if (callbackPathList.contains(imagePath)) {
            LogUtil.d(TAG, "ScreenShot: imgPath has done; imagePath = " + imagePath);
            return true;
        }
        if (callbackPathList.size() >= 20) {
            callbackPathList.subList(0, 5).clear();
        }

        return false;
    }

    /**
     * Matches by identity (==), not equals, and returns the index or -1; entries whose referent
     * was collected never match.
     */
    private int checkListener(ScreenShotListener listener) {
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<ScreenShotListener> weakReference = listeners.get(i);
            if (weakReference != null && weakReference.get() != null && weakReference.get() == listener) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For each root it tries every keyword subfolder and keeps the first that exists, so a DCIM
     * match wins over a Pictures match. The outer check stops the scan of further roots once one
     * is found.
     */
    private void checkScreenShotPath() {
        for (String prefix : SCREENSHOT_ROOT_PATH) {
            if (!TextUtils.isEmpty(screenshot_path))
                break;
            for (String keyword : KEYWORDS) {
                String path = prefix + keyword;
                File file = new File(path);
                if (file.exists()) {
                    screenshot_path = path + File.separator;
                    break;
                }
            }
        }
        LogUtil.d(TAG, "screenshot_path = " + screenshot_path);
    }

    /**
     * Created lazily through the holder class, which is initialized on the first call.
     */
    public static ScreenShotMonitor getInstance() {
        return ScreenShotMonitorHolder.INSTANCE;
    }

    public static class ScreenShotMonitorHolder {
        public static ScreenShotMonitor INSTANCE = new ScreenShotMonitor();

        private ScreenShotMonitorHolder() {
        }
    }

    public static interface ScreenShotListener {
        void beganScreenShot(String imgPath);

        void finishScreenShot(String imgPath);
    }

    /**
     * Returns the text after the last '/', lowercased; a path without '/' comes back unchanged,
     * e.g. "/a/B/Shot.PNG" gives "shot.png".
     */
    private String getPicName(String imgPath) {
        String name = imgPath;
        int index = name.lastIndexOf("/");
        if (index != -1) {
            name = name.substring(index + 1).toLowerCase();
        }
        return name;
    }

    /**
     * Rejects paths ending in .temp or .tmp or containing "pending"; the check is case-sensitive.
     */
    private boolean isValidPic(String imgPath) {
        if (imgPath.endsWith(".temp") || imgPath.endsWith(".tmp") || imgPath.contains("pending")) {
            return false;
        }
        return true;
    }

    /**
     * unregister ScreenShotMonitor resource.
     */
    private void unRegisterScreenShotMonitor() {
        LogUtil.d(TAG, "unRegisterScreenShotMonitor");
        // Drops callbacks still queued on the main handler, so no event is delivered after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (shotFileObserver != null) {
            shotFileObserver.stopWatching();
            shotFileObserver = null;
        }
        if (shotContentObserver != null) {
            shotContentObserver.stopListen();
            shotContentObserver = null;
        }
        // With the history cleared, a file seen before teardown can be reported again after the
        // next registration.
        sHasCallbackBeginPaths.clear();
        sHasCallbackFinishPaths.clear();
    }

    /**
     * Registers a listener once (by identity) and holds it weakly; if a lifecycle is given, the
     * listener is removed on ON_DESTROY. Each observer is created only when absent, so the first
     * registration starts it and later registrations share it.
     */
    public void registerScreenShotMonitor(@NonNull final Context context, @NonNull final ScreenShotListener screenShotListener, Lifecycle lifecycle) {
        if (checkListener(screenShotListener) != -1) {
            return;
        }

        listeners.add(new WeakReference<>(screenShotListener));
        if (lifecycle != null) {
            lifecycle.addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                public void unRegisterListener() {
                    ScreenShotMonitor.this.unRegisterListener(screenShotListener);
                }
            });
        }
        if (shotFileObserver == null) {
            // Watches the resolved folder, which is empty if no candidate was found.
            shotFileObserver = new ScreenShotFileObserver(screenshot_path);
            shotFileObserver.startWatching(globalListener);
        }
        if (shotContentObserver == null) {
            shotContentObserver = new ScreenShotContentObserver(context);
            shotContentObserver.startListen(globalListener);
        }
    }

    /**
     * Removes the listener if present. When no entries remain, even after a call with an unknown
     * listener, all monitoring is torn down.
     */
    public void unRegisterListener(ScreenShotListener listener) {
        LogUtil.d(TAG, "unRegisterListener");
        int index = checkListener(listener);
        if (index != -1) {
            listeners.remove(index);
        }

        if (listeners.size() == 0) {
            unRegisterScreenShotMonitor();
        }
    }


    private ScreenShotMonitor() {
        // The folder must be resolved before any registration, because registerScreenShotMonitor
        // passes it to the file observer.
        checkScreenShotPath();
        globalListener = new ScreenShotListener() {
            @Override
            public void beganScreenShot(final String imgPath) {
                // Begin events are deduplicated separately from finish events, so one file can
                // yield one of each.
                if (checkCallback(imgPath, sHasCallbackBeginPaths)) {
                    return;
                }
                sHasCallbackBeginPaths.add(getPicName(imgPath.toLowerCase()));
                mHandler.post(() -> {
                    // Iterates over a copy so that a listener unregistering itself during the
                    // callback does not disturb the loop; each listener gets the original path,
                    // not the lowercased name.
                    for (WeakReference<ScreenShotListener> reference : new ArrayList<>(listeners)) {
                        if (reference != null && reference.get() != null) {
                            reference.get().beganScreenShot(imgPath);
                        }
                    }
                });
            }

            @Override
            public void finishScreenShot(final String imgPath) {
                // Temporary or pending files are skipped before the repeat check, so the final
                // file name can still be reported later.
                if (!isValidPic(imgPath)) {
                    return;
                }

                if (checkCallback(imgPath, sHasCallbackFinishPaths)) {
                    return;
                }
                sHasCallbackFinishPaths.add(getPicName(imgPath.toLowerCase()));


                mHandler.post(() -> {
                    for (WeakReference<ScreenShotListener> reference : new ArrayList<>(listeners)) {
                        if (reference != null && reference.get() != null) {
                            reference.get().finishScreenShot(imgPath);
                        }
                    }
                });
            }
        };
    }
}
