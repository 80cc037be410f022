package com.cydetec.common.utils.system.keyboard;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keyboard visibility helpers: the layout listeners watch the activity's root content view.
 */
public final class KeyboardVisibilityEvent {

    private KeyboardVisibilityEvent() {
    }

    /**
     * @return the first child of the activity's content frame (the layout set by setContentView)
     */
    public static View getActivityRoot(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(0);
    }
}
