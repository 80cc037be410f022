package com.lansaren.dimensionplus;

import android.app.ActivityThread;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityThread;
import org.robolectric.util.ReflectionHelpers;

/**
 * The process's ActivityThread is its current one from its making, as on a phone, before the application starts:
 * libraries that read ActivityThread.sCurrentActivityThread as the application starts (the cloud config SDK) find it.
 * Robolectric's own ActivityThread shadow does the rest.
 */
@Implements(value = ActivityThread.class, isInAndroidSdk = false)
public class CurrentActivityThreadShadow extends ShadowActivityThread {

    @Implementation
    protected void __constructor__() {
        Shadow.invokeConstructor(ActivityThread.class, realActivityThread);
        ReflectionHelpers.setStaticField(ActivityThread.class, "sCurrentActivityThread", realActivityThread);
    }
}
