/*
 * Started service that, on creation, asks FloatViewManager to check the overlay permission and,
 * once granted, adds a SpiritView window under the key "spirit"; on destruction it removes all
 * floating windows. It also converts dp values to pixels for the window size.
 */
package com.lansaren.dimensionplus.spirit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.lansaren.dimensionplus.floatview.FloatViewManager;

public class SpiritService extends Service {
    public static int toPixels(Context context, float f) {
        return dpToPx(context, f);
    }
    public static int dpToPx(Context context, float f) {
        // Rounds to the nearest pixel: at density 1.5, 65 dp gives 97.5 + 0.5 = 98 px and 40 dp
        // gives 60.5, truncated to 60 px.
        return (int) (f * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        FloatViewManager.getInstance().checkOverlayPermission(this, new FloatViewManager.PermissionCallback() {
            @Override
            public void onResult(boolean result) {
                Spirit.getInstance().notifyPermissionGranted();
            }

            @Override
            public void onGranted() {
                FloatViewManager.getInstance().addWindow(
                        SpiritService.this,
                        "spirit",
                        new SpiritView(SpiritService.this),
                        toPixels(SpiritService.this, 40),
                        toPixels(SpiritService.this, 65)
                );
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the windows detaches SpiritView, which in turn reports onDismiss through
        // Spirit.
        FloatViewManager.getInstance().removeAll();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
