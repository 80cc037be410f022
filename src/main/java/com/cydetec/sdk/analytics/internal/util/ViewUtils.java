/*
 * Derives a readable id for a view. It tries the content description, then the visible text, then
 * the resource entry name, and finally the simple class name.
 */
package com.cydetec.sdk.analytics.internal.util;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.Nullable;

public class ViewUtils {

    private ViewUtils() {
        throw new AssertionError("No instance");
    }

    /**
     * @return 简化的View ID
     */
    public static String getSimpleViewId(@Nullable View v) {
        if (v == null) {
            return null;
        }

        CharSequence contentDescription = v.getContentDescription();
        if (!TextUtils.isEmpty(contentDescription)) {
            return contentDescription.toString();
        }

        String className = v.getClass().getSimpleName();

        // Any TextView subclass qualifies, so a Button with the text OK gives "Button[OK]".
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (!TextUtils.isEmpty(text)) {
                return className + "[" + text + "]";
            }
        }

        final Resources r = v.getResources();

        int id = v.getId();
        // Ids without a package byte, such as those from View.generateViewId, have no resource
        // entry and skip the lookup. A missing entry is printed, and the method falls back to the
        // class name.
        if (id != View.NO_ID && resourceHasPackage(id) && r != null) {
            try {
                return r.getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }

        return className;
    }

    private static boolean resourceHasPackage(@AnyRes int resId) {
        // The top eight bits of a resource id hold the package. For 0x7f0a0012 this gives 0x7f,
        // which is non-zero, while a small generated id such as 5 gives 0.
        return (resId >>> 24) != 0;
    }
}
