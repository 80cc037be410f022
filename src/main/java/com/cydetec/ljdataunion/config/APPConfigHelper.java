/*
 * Static holder for one shared AppConfig: setAppConfig stores it, and the other static methods
 * read the context, build environment type and typeface from it. setAppConfig must run before any
 * of those getters, since they dereference the stored config directly.
 */
package com.cydetec.ljdataunion.config;

import android.content.Context;
import android.graphics.Typeface;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class APPConfigHelper {
  private static AppConfig mAppConfig = null;

  public static AppConfig getAppConfig() {
    return mAppConfig;
  }

  public static int getBuildEnvType() {
    AppMethodBeat.i(34544);
    int buildEnvType = mAppConfig.getBuildEnvType();
    AppMethodBeat.o(34544);
    return buildEnvType;
  }

  public static Context getContext() {
    AppMethodBeat.i(34542);
    Context context = mAppConfig.getContext();
    AppMethodBeat.o(34542);
    return context;
  }

  public static Typeface getTypeface() {
    AppMethodBeat.i(34548);
    Typeface typeface = mAppConfig.getTypeface();
    AppMethodBeat.o(34548);
    return typeface;
  }

  public static void setAppConfig(AppConfig appConfig) {
    mAppConfig = appConfig;
  }
}
