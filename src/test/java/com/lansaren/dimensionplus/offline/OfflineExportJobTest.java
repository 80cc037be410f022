package com.lansaren.dimensionplus.offline;

import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.item;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;

import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.fragments.ProjectActionsJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Offline mode: the OFFLINE-stamped APK starts without a login, lists the phone's project and exports it to a local zip. */
@RunWith(OfflineExportJobTest.OfflineApk.class)
@Config(qualifiers = "w411dp-h2000dp")
public class OfflineExportJobTest {
    /**
     * The release packaging: Walle writes {"channel":"OFFLINE"} as pair 0x71777777 of the APK Signing Block (just before
     * the central directory). This runner stamps a copy of the app's package so and installs that copy (its path is the
     * package's code path, ApplicationInfo.sourceDir).
     */
    public static class OfflineApk extends RobolectricTestRunner {
        public OfflineApk(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected ManifestFactory getManifestFactory(Config config) {
            ManifestFactory built = super.getManifestFactory(config);
            return c -> {
                ManifestIdentifier id = built.identify(c);
                try {
                    return new ManifestIdentifier(id.getPackageName(), id.getManifestFile(), id.getResDir(), id.getAssetDir(),
                            id.getLibraries(), stamp(id.getApkFile(), "{\"channel\":\"OFFLINE\"}"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            };
        }

        private static Path stamp(Path apk, String channel) throws IOException {
            byte[] zip = Files.readAllBytes(apk);
            ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
            int end = zip.length - 22;
            while (in.getInt(end) != 0x06054b50) {
                end--;
            }
            int centralDirectory = in.getInt(end + 16);
            byte[] value = channel.getBytes(StandardCharsets.UTF_8);
            ByteBuffer block = ByteBuffer.allocate(8 + 12 + value.length + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
            long size = block.capacity() - 8;
            block.putLong(size).putLong(4 + value.length).putInt(0x71777777).put(value).putLong(size)
                    .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
            in.putInt(end + 16, centralDirectory + block.capacity());
            Path stamped = Files.createTempFile("dimensionplus-offline", ".apk");
            stamped.toFile().deleteOnExit();
            try (OutputStream out = Files.newOutputStream(stamped)) {
                out.write(zip, 0, centralDirectory);
                out.write(block.array());
                out.write(zip, centralDirectory, zip.length - centralDirectory);
            }
            return stamped;
        }
    }

    @Test
    public void theOfflineAppListsThePhonesProjectAndExportsIt() throws Exception {
        // A Pan project as the app keeps it on the phone (created here, not by a shoot): its model saved by
        // ProjectDataManager, a scan's folder under ProjectFileManager's root holding its 9 high-resolution frames
        // (panoramas_hig), its id mapped to itself.
        ProjectActionsJobTest.panProject("local-loft", "Loft", "", 1020);
        ProjectDataManager.Companion.projectIdMapToLocal("local-loft", "local-loft");

        // StartedApp.firstLaunch() without its backend stand-ins: the offline phone reaches no server (the stand-in's
        // answer to a token-less request would log the placeholder user out).
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        View consent = dialog();
        tap(consent.findViewById(R.id.cb_check));
        tap(consent.findViewById(R.id.agreeTv));
        Intent[] next = new Intent[1];
        assertTrue("the home opens without a login", waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();

        tap(item(main.getWindow().getDecorView(), "Loft").findViewById(R.id.iv_more_info));
        tap(item(dialog(), "导出项目").findViewById(R.id.root_view));
        // The export starts: its progress dialog shows.
        assertTrue(texts(dialogWith(com.lansaren.android.base.R.id.tv_desc)).toString().contains("项目导出中"));
        // It lands where the app says (ProjectFileManager.getProjectZipFile): project.json and the scan's zip with its 9 frames.
        assertTrue("the export succeeds", waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("导出成功")));
        File export = ProjectFileManager.INSTANCE.getProjectZipFile("local-loft");
        assertTrue(names(new FileInputStream(export)).containsAll(List.of("project.json", "derived/1.zip")));
        List<String> frames = names(new FileInputStream(export), "derived/1.zip", "originP.zip");
        assertEquals(9, frames.stream().filter(name -> name.endsWith(".jpg")).count());
    }

    /** The entry names of a zip, or of the zip at {@code path} nested in it. */
    private static List<String> names(InputStream zip, String... path) throws IOException {
        ZipInputStream in = new ZipInputStream(zip);
        List<String> names = new ArrayList<>();
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
            if (path.length > 0 && entry.getName().equals(path[0])) {
                return names(in, Arrays.copyOfRange(path, 1, path.length));
            }
            names.add(entry.getName());
        }
        return names;
    }
}
