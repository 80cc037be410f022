/*
 * Stand-in for cn.wandersnail.commons.poster.PosterDispatcher of wandersnail's commons-android, which no registry
 * serves: runs a task on the main thread, on a pool thread, or on the posting thread.
 */
package cn.wandersnail.commons.poster;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class PosterDispatcher {
    private final ExecutorService executorService;
    private final ThreadMode defaultMode;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PosterDispatcher(ExecutorService executorService, ThreadMode defaultMode) {
        this.executorService = executorService;
        this.defaultMode = defaultMode == null ? ThreadMode.POSTING : defaultMode;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public ThreadMode getDefaultMode() {
        return defaultMode;
    }

    public void post(ThreadMode mode, Runnable runnable) {
        if (mode == null || mode == ThreadMode.UNSPECIFIED) {
            mode = defaultMode;
        }
        switch (mode) {
            case MAIN:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    runnable.run();
                } else {
                    mainHandler.post(runnable);
                }
                break;
            // BACKGROUND goes straight to the executor, just as ASYNC does, so tasks run one after
            // another only if that executor runs them that way. The library's dispatcher instead
            // queues BACKGROUND tasks and runs them in turn.
            case BACKGROUND:
            case ASYNC:
                executorService.execute(runnable);
                break;
            default:
                runnable.run();
                break;
        }
    }
}
