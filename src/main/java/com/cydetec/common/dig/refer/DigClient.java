/*
 * Static entry point for page tracking. init records the hasSensors flag and registers one shared
 * DigLifecycleCallback on the Application. notifyPageShown and onNewIntent forward to that
 * callback only after init has run, and do nothing before.
 */
package com.cydetec.common.dig.refer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cydetec.common.dig.refer.lifecycle.DigLifecycleCallback;

public class DigClient {

    private static DigLifecycleCallback sLifecycleCallback = new DigLifecycleCallback();

    private static boolean sHasSensors = false;

    public static boolean getHasSensors(){
        return sHasSensors;
    }

    private static boolean sIsInit = false;

    public static void init(Context context, boolean hasSensors) {
        DigClient.sHasSensors = hasSensors;
        // Any Context may be passed in. It is reduced to the application context, and that context
        // must be an Application for the cast to succeed.
        context = context.getApplicationContext();
        Application application = (Application) context;
        application.registerActivityLifecycleCallbacks(sLifecycleCallback);

        sIsInit = true;
    }

    /**
     * 外部调用
     * @param activity
     */
    public static void notifyPageShown(@NonNull Activity activity){
        if (!sIsInit){
            return;
        }
        sLifecycleCallback.notifyPageShown(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        if (!sIsInit){
            return;
        }
        sLifecycleCallback.onNewIntent(activity, intent);
    }
}
