/*
 * Stand-in for cn.wandersnail.commons.base.entity.AbstractTimer of wandersnail's commons-android, which no registry
 * serves: a restartable periodic timer that calls onTick on the main thread or, with callOnMainThread false, on
 * its own timer thread.
 */
package cn.wandersnail.commons.base.entity;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractTimer {
    private final boolean callOnMainThread;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Timer timer;

    public AbstractTimer(boolean callOnMainThread) {
        this.callOnMainThread = callOnMainThread;
    }

    public abstract void onTick();

    public synchronized void start(long delay, long period) {
        if (timer != null) {
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (callOnMainThread) {
                    handler.post(AbstractTimer.this::onTick);
                } else {
                    onTick();
                }
            }
        }, delay, period);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }
}
