/*
 * Background thread that polls a ProgressSource every two seconds and reports a smoothed value
 * back through onProgress. It stops when the real progress reaches 100 or requestStop is called,
 * then reports a final 100 if the source is still reachable, even after an early stop.
 */
package com.velvilix.camera.basic.helper.tools;

import com.bralelor.camera.library.util.StringBuilderUtil;

import java.lang.ref.WeakReference;

/**
 * 进度线程
 */
public class ProgressThread extends Thread {
    private String threadName = "HZProgressThread";

    private int progress = 0;
    private int displayedProgress = 0;
    /**
     * volatile, so a stop requested from another thread is seen by the loop, at the latest after
     * the current sleep.
     */
    private volatile boolean stopRequested = false;

    public void requestStop() {
        stopRequested = true;
    }

    /**
     * Held weakly, so the thread does not keep the source alive. Once the source is collected,
     * progress can no longer reach 100, and the loop only sleeps until requestStop.
     */
    private WeakReference<ProgressSource> callbackRef;

    public ProgressThread(ProgressSource callback) {
        super();
        if (callback != null) {
            callbackRef = new WeakReference<ProgressSource>(callback);
        };
    }

    @Override
    public void run() {
        super.run();

        progress = 0;
        displayedProgress = 0;
        while (progress < 100 && !stopRequested) {
            if (callbackRef != null) {
                ProgressSource source = callbackRef.get();
                if (source != null) {
                    // Clamped to 0..100, so out-of-range values from the source cannot break the
                    // loop condition.
                    progress = Math.max(0, Math.min(100, source.getProgress()));
                    String s = StringBuilderUtil.create("Update progress: ").append(progress).toString();
                    // When the real value has not advanced, the display creeps up by 2 per poll
                    // but is held below 100 while work remains. For example, progress 40 with
                    // display 98 gives 100, which is reset to max(40, 99) = 99.
                    if (displayedProgress < progress) {
                        displayedProgress = progress;
                    } else {
                        displayedProgress = displayedProgress + 2;
                        if (displayedProgress >= 100) {
                            displayedProgress = Math.max(progress, 99);
                        }
                    }
                    source.onProgress(displayedProgress);
                    String s1 = StringBuilderUtil.create("Display progress: ").append(displayedProgress).toString();
                }
            }
            try {
                // An interrupt only cuts the sleep short; the loop continues.
                Thread.sleep(2 * 1000);
            } catch (InterruptedException ignored) {}
        }
        if (callbackRef != null) {
            ProgressSource source = callbackRef.get();
            if (source != null) {
                displayedProgress = 100;
                source.onProgress(displayedProgress);
                String s = StringBuilderUtil.create("Display progress: ").append(displayedProgress).toString();
            }
        }
    }

    public interface ProgressSource {
        /**
         * 进度
         */
        int getProgress();

        /**
         * 通知进度
         */
        void onProgress(int progress);
    }
}
