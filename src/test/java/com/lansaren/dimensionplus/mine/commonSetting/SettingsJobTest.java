package com.lansaren.dimensionplus.mine.commonSetting;

import static com.lansaren.dimensionplus.StartedApp.click;
import static com.lansaren.dimensionplus.StartedApp.dialog;
import static com.lansaren.dimensionplus.StartedApp.dialogWith;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.shot;
import static com.lansaren.dimensionplus.StartedApp.texts;
import static com.lansaren.dimensionplus.StartedApp.toast;
import static com.lansaren.dimensionplus.StartedApp.taps;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.lansaren.dimensionplus.R;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.android.module.galois.GaloisShootActivity;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.activity.ReleaseDebugActivity;
import com.lansaren.dimensionplus.debug.activity.AnalysisActivity;
import com.lansaren.dimensionplus.debug.activity.DataRecoverActivity;
import com.lansaren.dimensionplus.debug.activity.PointCheckActivity;
import com.lansaren.dimensionplus.mediapicker.TransparentPickerActivity;
import com.lansaren.dimensionplus.utils.ClipboardUtils;
import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.dimensionplus.debug.activity.ShellActivity;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.mine.UserCenterActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Settings: a switch the user turns on in the common settings is still on after a restart; the user centre's card opens
 * the H5 pages that the user's config names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void aSwitchTurnedOnStaysOnAfterARestart() throws Exception {
        app = StartedApp.start();
        CompoundButton autoDelete = openSettings().findViewById(R.id.switch_auto_delete_capture_data);
        assertFalse("off at first", autoDelete.isChecked());
        tap(autoDelete);
        assertTrue(autoDelete.isChecked());
        shot(autoDelete, "settings");

        app.relaunch();
        assertTrue("still on after a restart",
                ((CompoundButton) openSettings().findViewById(R.id.switch_auto_delete_capture_data)).isChecked());
    }

    @Test
    public void eightTapsOnTheTitleOpenTheDebugPanelWhoseToolsRun() throws Exception {
        app = StartedApp.start();
        ReleaseDebugActivity debug = openDebugPanel();

        // A flag's switch shows its stored value and writes the new one.
        CompoundButton tarDelete = debug.findViewById(R.id.tarDeleteSwitch).findViewById(R.id.switchBtn);
        assertTrue("tar_delete is on by default", tarDelete.isChecked());
        tap(tarDelete);
        assertFalse(SPUtils.getDebug("tar_delete", true));

        // The file tree is logged and the logs zipped; a dialog names the zip and offers to share it.
        click(debug.getWindow().getDecorView(), "打印文件树并分享");
        View shown = dialogWith(R.id.txt_msg);
        String message = ((TextView) shown.findViewById(R.id.txt_msg)).getText().toString();
        assertTrue(message, message.endsWith("logexport/log.zip") && waitUntil(
                () -> new File(message.substring(message.indexOf('/'))).isFile()));
        assertTrue(texts(shown).contains(debug.getString(R.string.rs_text_share)));

        // The shell runner runs a typed script: here, it makes a folder.
        click(debug.getWindow().getDecorView(), "Shell");
        ShellActivity shell = app.open(ShellActivity.class);
        File made = new File(debug.getFilesDir(), "made-by-shell");
        ((EditText) shell.findViewById(R.id.et_json)).setText("create " + made + " from file where typeTo dir");
        click(shell.getWindow().getDecorView(), "执行");
        assertTrue("the script ran", waitUntil(made::isDirectory));
    }

    @Test
    public void theUserCentreOpensTheHelpCentrePageOfTheUsersConfig() throws Exception {
        String help = "http://127.0.0.1:1/help";
        app = StartedApp.start(backend -> backend.setUserCentrePages(StartedApp.PHONE, "http://127.0.0.1:1/data",
                "http://127.0.0.1:1/shop", help));
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        View[] row = new View[1];
        assertTrue("the centre's card shows the help centre", waitUntil(() -> (row[0] = centre.findViewById(R.id.help_center)) != null
                && row[0].isShown()));
        tap(row[0]);
        Activity page = app.open(WebViewActivity.class);
        assertTrue(String.valueOf(page.getIntent().getExtras()), String.valueOf(page.getIntent().getExtras()).contains(help));
    }

    @Test
    public void theDebugPanelsProjectToolsRun() throws Exception {
        app = StartedApp.start();
        String serverId = app.backend.addProject(StartedApp.PHONE, "Dome");
        // The user allowed the app the phone's files and the shoot permissions, and watched the device guide's banner.
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.NEARBY_WIFI_DEVICES, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);
        ReleaseDebugActivity debug = openDebugPanel();
        View panel = debug.getWindow().getDecorView();

        // The shoot records are dumped into a zip, which is offered for sharing.
        click(panel, "导出拍摄记录");
        Intent chooser = app.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/zip", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        assertTrue(new File(ProjectFileManager.INSTANCE.getRootDir(), "shootRecord.zip").isFile());

        // Recovery: a 360 project's JSON, typed in and confirmed, is saved on the phone.
        // (The app keeps its project folders from run to run here: each run restores a project of its own.)
        String local = "local-dome-" + System.currentTimeMillis();
        String json = "{\"projectId\":\"" + local + "\",\"name\":\"Dome\",\"device_type\":2,\"scanModels\":[{\"scanId\":\"s1\"}]}";
        restoreFromJson(panel, serverId, local, json);
        assertEquals("Dome", ProjectDataManager.Companion.getProjectModel(local).getProjectName());

        // Origin data: the project's id copied, its scan's panorama is found again among the shoot's align frames.
        File frames = new File(ProjectFileManager.INSTANCE.getProjectDir(local), "ALIGN/1");
        frames.mkdirs();
        Files.write(new File(frames, "keyframe_rgb_s1.jpg").toPath(), new byte[256]);
        ClipboardUtils.INSTANCE.copyText(debug, serverId);
        click(panel, "原始数据恢复");
        click(dialogWith(R.id.btn_right), "确认恢复");
        assertTrue(texts(dialog()).toString(), dialogShows("共1个点位，恢复成功1"));
        assertTrue(ProjectFileManager.INSTANCE.hasPanoImage(local, "s1"));

        // Point check: the typed project opens on the Galois shoot page.
        click(panel, "点位检查");
        PointCheckActivity check = app.open(PointCheckActivity.class);
        ((EditText) check.findViewById(R.id.et_json)).setText(json.replace(local, "local-check"));
        tap(check.findViewById(R.id.bt_recover));
        Intent shoot = app.nextStarted();
        assertEquals(GaloisShootActivity.class.getName(), shoot.getComponent().getClassName());
        assertEquals("local-check", ProjectDataManager.Companion.getProjectData(shoot.getStringExtra("projectDataHandler")).getProjectId());

        // Analysis: a picked log's lines are counted by their error.
        click(panel, "分析");
        AnalysisActivity analysis = app.open(AnalysisActivity.class);
        tap(analysis.findViewById(R.id.tv_iniput));
        pick(document("upload.txt", "a timeout\nb timeout\nUnable to resolve host x"));
        TextView result = analysis.findViewById(R.id.tv_result);
        assertTrue(result.getText().toString(), waitUntil(() -> result.getText().toString().startsWith(
                "总行数 3\n总错误 3\ntimeout:2\nUnable to resolve host:1\n")));

        // Import: a project's raw data zip picked, the project is added on the phone.
        byte[] raw = zip("p-raw/info/1/txt.zip", zip("aligned.txt", "scan-1".getBytes(), "extrinsics.txt",
                "1\n1 0 0 0\n0 1 0 0\n0 0 1 0\n0 0 0 1".getBytes(), "aligned_floors.txt", "0".getBytes()),
                "p-raw/derived/scan-1.zip", zip("pano.png", new byte[512], "depth_image.png", new byte[256]));
        click(panel, "导入项目");
        click(dialogWith(R.id.btn_left), "选择文件导入");
        pick(document("p-raw.zip", raw));
        assertTrue(texts(dialog()).toString(), dialogShows("项目导入成功"));
    }

    @Test
    public void originDataRecoveryGoesOnPastAFloorWithoutFrames() throws Exception {
        app = StartedApp.start();
        String serverId = app.backend.addProject(StartedApp.PHONE, "Dome");
        ReleaseDebugActivity debug = openDebugPanel();
        View panel = debug.getWindow().getDecorView();
        // A 360 project of two scans restored from its JSON: the first one's floor left no align frames, the second's did.
        String local = "local-floors-" + System.currentTimeMillis();
        restoreFromJson(panel, serverId, local, "{\"projectId\":\"" + local + "\",\"name\":\"Dome\",\"device_type\":2,"
                + "\"scanModels\":[{\"scanId\":\"s1\",\"floorIndex\":2},{\"scanId\":\"s2\"}]}");
        File frames = new File(ProjectFileManager.INSTANCE.getProjectDir(local), "ALIGN/1");
        frames.mkdirs();
        Files.write(new File(frames, "keyframe_rgb_s2.jpg").toPath(), new byte[256]);

        ClipboardUtils.INSTANCE.copyText(debug, serverId);
        click(panel, "原始数据恢复");
        click(dialogWith(R.id.btn_right), "确认恢复");
        assertTrue(texts(dialog()).toString(), dialogShows("共2个点位，恢复成功1"));
        assertTrue(ProjectFileManager.INSTANCE.hasPanoImage(local, "s2"));
    }

    @Test
    public void originDataRecoveryOfAProjectNotShotOnThe360CameraLeavesItsScans() throws Exception {
        app = StartedApp.start();
        String serverId = app.backend.addProject(StartedApp.PHONE, "Rooms");
        ReleaseDebugActivity debug = openDebugPanel();
        View panel = debug.getWindow().getDecorView();
        // A Galois project restored from its JSON, its scan marked unavailable with an error.
        String local = "local-galois-" + System.currentTimeMillis();
        restoreFromJson(panel, serverId, local, "{\"projectId\":\"" + local + "\",\"name\":\"Rooms\",\"device_type\":4,"
                + "\"scanModels\":[{\"scanId\":\"s1\",\"isUnavailableScan\":true,\"unavailableErrorCode\":3,\"unavailableErrorMsg\":\"bad\"}]}");

        ClipboardUtils.INSTANCE.copyText(debug, serverId);
        click(panel, "原始数据恢复");
        click(dialogWith(R.id.btn_right), "确认恢复");
        assertEquals("只支持操作全景相机项目!", toast());
        ScanModel scan = ProjectDataManager.Companion.getProjectModel(local).getScanModels().get(0);
        assertTrue("the scan stays unavailable", scan.isUnavailableScan());
        assertEquals(3, scan.getUnavailableErrorCode());
    }

    @Test
    public void filesDeniedForGoodOfferTheSettingsWhereAGrantOpensThePickerOnce() throws Exception {
        app = StartedApp.start();
        click(openDebugPanel().getWindow().getDecorView(), "数据恢复");
        DataRecoverActivity recovery = app.open(DataRecoverActivity.class);
        // The JSON file's picker asks for the phone's files; the user denies them and is not to be asked again.
        tap(recovery.findViewById(R.id.tv_iniput));
        ShadowActivity.PermissionsRequest asked = shadowOf(recovery).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", app.nextStarted().getAction());
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        recovery.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        assertTrue("the denial offers the settings", dialogShows(recovery.getString(R.string.rs_text_permission_denied_title)));

        // In the settings page the user allows them, and comes back: the picker opens, once.
        click(dialogWith(R.id.btn_right), recovery.getString(R.string.rs_text_permission_to_open));
        Intent settings = app.nextStarted();
        shadowOf(app.app).grantPermissions(asked.requestedPermissions);
        shadowOf(recovery).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(TransparentPickerActivity.class.getName(), app.nextStarted().getComponent().getClassName());
        assertNull("the picker opens once", app.nextStarted());
    }

    /** Restores the project of [json] through the debug panel's data recovery, as the project [local] of the server's [serverId]. */
    private void restoreFromJson(View panel, String serverId, String local, String json) throws Exception {
        click(panel, "数据恢复");
        DataRecoverActivity recovery = app.open(DataRecoverActivity.class);
        ((EditText) recovery.findViewById(R.id.et_json)).setText(json);
        tap(recovery.findViewById(R.id.bt_recover));
        tap(dialogWith(R.id.btn_right).findViewById(R.id.btn_right));
        assertEquals("恢复成功", toast());
        ProjectDataManager.Companion.projectIdMapToLocal(serverId, local);
    }

    private static boolean dialogShows(String text) throws InterruptedException {
        return waitUntil(() -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(shown -> shown.isShowing() && texts(shown.getWindow().getDecorView()).contains(text)));
    }

    /** A file the user has in the phone's Downloads, as the system's document picker hands it. */
    private Uri document(String name, Object content) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app.app.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.app.getContentResolver().openOutputStream(uri)) {
            out.write(content instanceof String ? ((String) content).getBytes(StandardCharsets.UTF_8) : (byte[]) content);
        }
        return uri;
    }

    /** The user picks the document in the system's picker, which the app's picker page opened. */
    private void pick(Uri document) throws Exception {
        TransparentPickerActivity picker = app.open(TransparentPickerActivity.class);
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(document));
    }

    private static byte[] zip(Object... namesAndBytes) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndBytes.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) namesAndBytes[i]));
                zip.write((byte[]) namesAndBytes[i + 1]);
            }
        }
        return bytes.toByteArray();
    }

    private ReleaseDebugActivity openDebugPanel() throws Exception {
        View title = openSettings().findViewById(R.id.tv_title);
        // Eight quick taps (the title counts eight within five seconds): seven open nothing yet.
        taps(title, 7);
        assertNull(shadowOf(app.app).peekNextStartedActivity());
        taps(title, 1);
        return app.open(ReleaseDebugActivity.class);
    }

    private Activity openSettings() throws Exception {
        tap(app.main.findViewById(R.id.ivIcon));
        Activity centre = app.open(UserCenterActivity.class);
        click(centre.getWindow().getDecorView(), centre.getString(R.string.rs_text_common_setting));
        return app.open(CommonSettingActivity.class);
    }
}
