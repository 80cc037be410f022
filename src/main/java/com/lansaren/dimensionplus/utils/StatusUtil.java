/*
 * Reads the status bar height in pixels from platform dimension resources, trying the public
 * identifier lookup first and reflection over the internal dimension class second; any failure
 * yields 0.
 */
package com.lansaren.dimensionplus.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class StatusUtil {
    public static int getDimenByName(Resources resources, String name) {
        int pt = 0;
        int legacyResourceId = resources.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the name is unknown, so only a positive id is read.
        if (legacyResourceId > 0) {
            pt = resources.getDimensionPixelSize(legacyResourceId);
        } else {
            // Fall back to the internal resource class via reflection.
            try {
                Class<?> sysResourcesClass = Class.forName("com.android.internal.R$dimen");
                Object sysResources = sysResourcesClass.newInstance();
                // This path always reads status_bar_height, whatever name was passed in.
                Field field = sysResourcesClass.getField("status_bar_height");
                Object id = field.get(sysResources);
                int resourceId = Integer.parseInt(id.toString());
                if (resourceId > 0){
                    pt = resources.getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pt;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        return getDimenByName(resources, "status_bar_height");
    }
}
