/*
 * Plain holder for the data-union SDK's context, typeface and build environment type.
 */
package com.cydetec.ljdataunion.config;

import android.content.Context;
import android.graphics.Typeface;

/** The data-union SDK's app settings, held by APPConfigHelper (DigitalUnionManager.initAppConfig fills it). */
public class AppConfig {
    private Context context;
    private Typeface typeface;
    /**
     * Defaults to 0 because it is an int field.
     */
    private int buildEnvType;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getBuildEnvType() {
        return buildEnvType;
    }
}
