/*
 * Tests the app's update paths under Robolectric with a backend that publishes an app version. One
 * test opens the About page from the user centre and checks that the update button starts a view
 * intent for the published URL. The other two publish a forced version while the app starts, which
 * shows an update dialog right away. One of those downloads the APK bytes to the app's download
 * folder and checks that the button then starts the package installer. The other recreates the
 * home activity and checks the dialog is shown exactly once.
 */
package com.lansaren.dimensionplus.mine.version;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.update.UpdateDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** About: the update check finds the version the server published and opens its download. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    /**
     * Started by each test and stopped in tearDown.
     */
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theUpdateCheckOpensTheDownloadOfAPublishedNewerVersion() throws Exception {
        String url = "https://download.example/dimensionplus-99.0.0.apk";
        // The server shows this user the about entry of the user centre.
        app = StartedApp.start(backend -> backend.grantPermission(StartedApp.PHONE, "root:lansaren_vr_root:ui:vr_app:mine:about_rs"));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        // Unlike the forced tests, this version is published after start, with the type "guide"
        // instead of "force".
        app.backend.publishAppVersion("dimensionplus", "99.0.0", "guide", "99.0.0", "New", url);
        click(centre.getWindow().getDecorView(), centre.getString(R.string.about_lansaren));
        tap(app.open(AboutActivity.class).findViewById(R.id.btn_version_pdate));
        // nextStarted yields the next activity intent the app started, which must be a view of the
        // download URL.
        Intent download = app.nextStarted();
        assertNotNull("the download opens", download);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(url, download.getDataString());
    }

    @Test
    public void aForcedUpdateDownloadsThePublishedApkAndInstallsIt() throws Exception {
        // These bytes are the APK's whole content, so the downloaded file can be compared byte for
        // byte.
        byte[] apk = "the 99.0.0 package".getBytes();
        app = StartedApp.start(backend -> backend.publishAppVersion("dimensionplus", "99.0.0", "force", "99.0.0", "New",
                "https://download.example/dimensionplus-99.0.0.apk", apk));
        // The forced version's dialog is already up from the start-up check, so its update button
        // is tapped directly.
        tap(StartedApp.dialogWith(R.id.btn_update).findViewById(R.id.btn_update));
        // The download is expected at apk_downloads/lansaren_apk_99.0.0.apk in the app's external
        // Downloads folder.
        File file = new File(app.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "apk_downloads/lansaren_apk_99.0.0.apk");
        // The file is polled until it exists with exactly the published bytes; a read error while
        // it is still being written counts as not yet.
        assertTrue("the published APK is downloaded", StartedApp.waitUntil(() -> {
            try {
                return file.exists() && Arrays.equals(apk, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return false;
            }
        }));
        // Checked, the download's end turns the dialog's button to "install"; the user allows the app to install packages.
        View dialog = StartedApp.dialogWith(R.id.btn_update);
        TextView title = dialog.findViewById(R.id.tv_update_title);
        // The title stops starting with the downloading text once the download finishes.
        assertTrue("the dialog offers the install", StartedApp.waitUntil(() -> !title.getText().toString().startsWith(app.app.getString(R.string.downloading))));
        shadowOf(app.app.getPackageManager()).setCanRequestPackageInstalls(true);
        // A phone's process starts afresh; FileProvider keeps the storage roots of this JVM's first test (each has its own).
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        tap(dialog.findViewById(R.id.btn_update));
        Intent install = app.nextStarted();
        assertNotNull("the installer opens", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must get a content URI for the downloaded file from the app's file
        // provider authority, not a file path.
        assertEquals(FileProvider.getUriForFile(app.app, "com.lansaren.dimensionplus.rs.fileprovider", file), install.getData());
    }

    @Test
    public void theTurnedHomeShowsTheForcedUpdateOnce() throws Exception {
        app = StartedApp.start(backend -> backend.publishAppVersion("dimensionplus", "99.0.0", "force", "99.0.0", "New",
                "https://download.example/dimensionplus-99.0.0.apk", "the 99.0.0 package".getBytes()));
        StartedApp.dialogWith(R.id.btn_update);
        // The phone is turned while the update shows: the home is made again from its saved state.
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(app.main), "controller");
        // recreate destroys the home activity and builds it again from its saved state, as a
        // rotation would.
        FragmentActivity main = (FragmentActivity) home.recreate().get();
        assertTrue("the turned home shows the update once", StartedApp.waitUntil(() -> {
            // Restored and newly shown UpdateDialog fragments are counted together; exactly one
            // must exist and show the version as "V99.0.0".
            Object[] shown = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateDialog).toArray();
            return shown.length == 1 && ((UpdateDialog) shown[0]).getView() != null
                    && "V99.0.0".equals(((TextView) ((UpdateDialog) shown[0]).getView().findViewById(R.id.tv_update_version)).getText().toString());
        }));
    }
}
