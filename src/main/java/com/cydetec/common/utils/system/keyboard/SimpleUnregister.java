/*
 * Keeps weak references to an activity and a global-layout listener so that unregister can later
 * detach the listener from the activity's root view without holding either object alive. Create it
 * when the listener is attached and call unregister once; both references are cleared afterward,
 * so any later call finds nothing and does nothing.
 */
package com.cydetec.common.utils.system.keyboard;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Simple Unregister, use weak reference to avoid memory leak
 */
public class SimpleUnregister implements Unregister {

    private WeakReference<Activity> activityWeakReference;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> onGlobalLayoutListenerWeakReference;

    public SimpleUnregister(Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.onGlobalLayoutListenerWeakReference = new WeakReference<>(onGlobalLayoutListener);
    }

    @Override
    public void unregister() {
        Activity activity = activityWeakReference.get();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = onGlobalLayoutListenerWeakReference.get();
        // If either object has already been garbage collected there is nothing to detach, but the
        // references are still cleared below.
        if (activity != null && onGlobalLayoutListener != null) {
            View mChildOfContent = KeyboardVisibilityEvent.getActivityRoot(activity);
            // removeOnGlobalLayoutListener exists from API 16 (JELLY_BEAN) on; older releases only
            // offer removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
            } else {
                mChildOfContent.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            }
        }
        activityWeakReference.clear();
        onGlobalLayoutListenerWeakReference.clear();
    }
}
