/*
 * Base activity that reports each lifecycle step to DotActivityLifeCycleManager after the
 * framework's own handling, and stamps the time of every touch-down so subclasses can detect rapid
 * repeat taps.
 */
package com.lansaren.dimensionplus.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.tendcloud.dot.DotActivityLifeCycleManager;

public class RsBaseActivity extends AppCompatActivity {
    private long lastTouchTime = 0;

    /**
     * Compares the current time with the last recorded one and always updates the stamp. Calls at
     * 1000 and 1400 ms differ by 400 ≤ 500, so it returns true; at 1000 and 1600 ms it returns
     * false. The first call compares against 0 and returns false.
     */
    public boolean isDoubleClick(){
        long currentTouchTime = System.currentTimeMillis();
        long delt = currentTouchTime - lastTouchTime;
        lastTouchTime = currentTouchTime;
        if (delt <= doubleClickInterval) {
            return true;
        }
        return false;
    }

    //点击间隔
    private long doubleClickInterval = 500;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The result is discarded; this only refreshes lastTouchTime on each touch-down.
            isDoubleClick();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    }
}
