package com.lansaren.dimensionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.lansaren.dimensionplus.mine.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone does on first launch: the Application from the manifest, then the manifest's launcher
 * activity. It shows the privacy consent; accepting it reaches the login screen. Each screen is saved as a PNG under
 * target/screens/ and named on the console. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstLaunchShowsConsentThenLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        // On a phone, ActivityThread.main publishes the app's thread in sCurrentActivityThread; Robolectric keeps it
        // apart. The trace library (Matrix) reads it on the app's first traced call, so the host sets it as a phone does.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ActivityThread"), "sCurrentActivityThread",
                RuntimeEnvironment.getActivityThread());
        // A phone creates the manifest's content providers as the app starts (TheRouter starts from its own).
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                    .create(provider);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(splash.getWindow().getDecorView(), "1-" + launcher.getSimpleName());

        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent is shown", consent);
        assertTrue(consent.isShowing());
        View consentView = consent.getWindow().getDecorView();
        shot(consentView, "2-consent");

        consentView.findViewById(R.id.cb_check).performClick();
        consentView.findViewById(R.id.agreeTv).performClick();
        Intent next = waitForStartedActivity(app);
        assertNotNull("accepting leads on to another screen", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shot(login.getWindow().getDecorView(), "3-" + LoginActivity.class.getSimpleName());
    }

    /** The splash asks the backend for its banner first, on a worker thread: let the main looper run until it moves on. */
    private static Intent waitForStartedActivity(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static void shot(View root, String name) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen shown: " + name + " -> " + file.getAbsolutePath());
    }
}
