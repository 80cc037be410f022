/*
 * Watches one screenshot directory and turns file events into listener calls. A create event
 * records the file name, calls beganScreenShot and schedules dealData one second later. A
 * close-write event replaces any pending call with an immediate one. The delayed run covers
 * devices that report only the create event or save late. Callbacks join the directory and file
 * name directly, so screenShotDir needs a trailing separator.
 */
package com.cydetec.common.utils.shot;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.utils.base.LogUtil;

import java.util.concurrent.TimeUnit;

public final class ScreenShotFileObserver extends FileObserver {
     private final android.os.Handler handler;
     private final java.lang.Runnable run;
     private final java.lang.String TAG;
     private final java.lang.String screenShotDir;
     private java.lang.String screenShotFileName;
     private ScreenShotMonitor.ScreenShotListener screenShotListener;
 
     public ScreenShotFileObserver(@NonNull java.lang.String screenShotDir) {
          // 0xfff is the mask of every event bit, the same as FileObserver.ALL_EVENTS; onEvent
          // picks events by value.
          super(screenShotDir, 0xfff);
          this.TAG = ScreenShotFileObserver.class.getSimpleName();
          this.handler = new Handler(Looper.getMainLooper());
          this.run = () -> {
            LogUtil.d(TAG, "由于某些魅族手机保存有延迟且某些魅族系统上只监听到了CREATE事件，短暂延迟后主动数据处理");
            dealData();
          };
          this.screenShotDir = screenShotDir;
     }
     private void dealData() {
         LogUtil.d(TAG, "screenShotFileName = " + this.screenShotFileName);
         ScreenShotMonitor.ScreenShotListener listener = this.screenShotListener;
         if( null != listener) {
            listener.finishScreenShot(screenShotDir + screenShotFileName);
         }
     }
     @java.lang.Override
     public void onEvent(int event, @Nullable java.lang.String s) {
          LogUtil.d(TAG, "onEvent = " + event + " , s = " + s);
          // Events are compared by exact value, 8 for close-write and 256 for create as the logs
          // name them. Any event carrying extra flag bits only reaches the default log.
          if(event == 8) {
             LogUtil.d(TAG, "CLOSE_WRITE = " + event + " , s = " + s);
            this.screenShotFileName = (s);
            // removeCallbacks before posting keeps at most one pending dealData, so a create
            // followed by a close-write within a second reports once.
            this.handler.removeCallbacks(run);
            this.handler.post(run);
          } else {
            if(event == 256) {
              LogUtil.d(TAG, "CREATE = " + event + " , s = " + s);
              this.screenShotFileName = (s);
              this.handler.removeCallbacks(run);
              android.os.Handler handler = this.handler;
              java.lang.Runnable runnable = this.run;
              long value = TimeUnit.SECONDS.toMillis(1L);
              handler.postDelayed(runnable, value);
              ScreenShotMonitor.ScreenShotListener listener = this.screenShotListener;
              if(null != listener) listener.beganScreenShot(screenShotDir + screenShotFileName);
            }
             LogUtil.d(TAG, "onEvent default = " + event + " , s = " + s);
         }
     }
     public void startWatching(ScreenShotMonitor.ScreenShotListener listener) {
         // The listener is set before watching starts, so the first event already sees it.
         // stopWatching clears it, leaving any still-pending run with nothing to call.
         screenShotListener = listener;
         startWatching();
     }
     @java.lang.Override
     public void stopWatching() {
         super.stopWatching();
         screenShotListener = null;
     }
}
