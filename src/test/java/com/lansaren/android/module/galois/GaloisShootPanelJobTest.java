package com.lansaren.android.module.galois;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import com.lansaren.android.Material;
import com.lansaren.android.capture.base.view.VerticalCenterPointSeekBar;
import com.lansaren.android.model.CloseupModel;
import com.lansaren.android.model.PageConfig;
import com.lansaren.android.model.PointMedias;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.module.galois.fragments.ShootFragPort;
import com.lansaren.android.module.galois.fragments.ShootSettingFrag;
import com.lansaren.android.module.galois.R;
import com.lansaren.android.module.galois.views.BatteryView2;
import com.lansaren.android.module.galois.views.GaloisShootLottie;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.android.project.ProjectDataManagerMap;
import com.lansaren.android.project.ProjectFileManager;
import com.lansaren.dimensionplus.StartedApp;
import com.ellario.android.viewmodel.SnackBarVModel;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import device.GaloisCameraStandIn;

/**
 * The Galois shoot page, opened as the capture module opens it, shows its shoot panel, whose shoot button waits for a
 * connected camera; once the camera is reachable (and its depth sensors ready) the page connects and enables it, and
 * shows the camera's battery level. A tap takes a scan on the camera, whose files come down to the phone; aligned
 * (the page's Dart side is played here), the scan joins the project.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaloisShootPanelJobTest {
    private StartedApp app;
    private GaloisCameraStandIn camera;

    @After
    public void tearDown() {
        if (camera != null) {
            camera.stop();
        }
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void theShootPageShowsItsShootPanel() throws Exception {
        ShootFragPort panel = openShootPage();
        assertTrue("the shoot page shows its shoot panel", panel != null && panel.isResumed());

        // No camera is connected to this page: its shoot button is dimmed and takes no tap.
        View shoot = panel.requireView().findViewById(R.id.iv_shoot);
        assertTrue("the shoot button waits for a connected camera", !shoot.isClickable() && shoot.getAlpha() < 1f);

        // The camera comes up: the page's connection watch finds it, and the shoot button takes taps.
        camera = GaloisCameraStandIn.start().install();
        assertTrue("the page connects the camera and enables its shoot button",
                waitAsTimePasses(() -> shoot.isClickable() && shoot.getAlpha() == 1f));

        // The connected panel shows the camera's battery, and follows it as it drains.
        BatteryView2 power = panel.requireView().findViewById(R.id.iv_power);
        camera.setBattery(64);
        assertTrue("the panel shows the camera's battery",
                waitAsTimePasses(() -> power.getVisibility() == View.VISIBLE && power.getProgress() == 64));
        camera.setBattery(37);
        assertTrue("the panel follows the camera's battery", waitAsTimePasses(() -> power.getProgress() == 37));
        StartedApp.shot(power, "galois-shoot");

        // The shoot settings' walking row: "高清" is chosen.
        tap(panel.requireView().findViewById(R.id.iv_shoot_setting_bg));
        View settings = panel.requireActivity().getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof ShootSettingFrag).findFirst().get().requireView();
        tap(settings.findViewById(R.id.layout_shoot_setting_walking));
        PopupWindow walking = shadowOf(panel.requireActivity().getApplication()).getLatestPopupWindow();
        tap(walking.getContentView().findViewById(R.id.tv_hd));
        panel.requireActivity().getSupportFragmentManager().popBackStack();

        // A tap on the shoot button takes a scan on the camera, walking at the high-definition pace; it joins the project.
        takeScan(panel, camera, "p-galois-1");
        String params = camera.requests().stream().filter(r -> r.path.equals("/api/scan/start"))
                .map(r -> r.param("params")).findFirst().orElse("");
        assertTrue("the scan walks at 60 s: " + params, params.contains("\"WalkingSpeed\":60"));
    }

    @Test
    public void aScanFirmwareOlderThan0_1_114KeepsTheShootButtonsOwnSteps() throws Exception {
        // The camera's scan firmware is older than 0.1.114: the shoot button keeps the 6 steps the page gives it.
        camera = GaloisCameraStandIn.start().install();
        camera.installPackage("auto3d_scan", "0.1.99");
        ShootFragPort panel = openShootPage();
        assertTrue("the page reads the camera's firmware",
                waitAsTimePasses(() -> panel.getGaloisDeviceModel().getFirmwareVersionLive().getValue() != null));
        Field steps = GaloisShootLottie.class.getDeclaredField("progressArray");
        steps.setAccessible(true);
        float[] shown = (float[]) steps.get(panel.requireView().findViewById(R.id.iv_shoot));
        assertTrue("the shoot button keeps its 6 steps: " + shown.length, shown.length == 6);
    }

    @Test
    public void theToolsMenuOpensAndItsEntriesAct() throws Exception {
        // The project's scan has a close-up bound on the server that is not on this phone (the tests' data folders stay).
        ShootFragPort panel = openShootPage(project -> {
            new File(Material.INSTANCE.getSourcePath("p-galois-1", "c1.jpg")).delete();
            project.setServerProjectId(app.backend.addProject(StartedApp.PHONE, "Hall"));
            app.backend.addCloseup(project.getServerProjectId(), "c1.jpg", new byte[512]);
            project.getBindCloseupPoints().add(new PointMedias("scan-1", null, new LinkedHashSet<>(List.of(
                    new CloseupModel("closeup", null, null, 0L, 0, "c1.jpg", null, "4", null)))));
        });
        camera = connectCamera(panel);
        GaloisShootActivity page = (GaloisShootActivity) panel.requireActivity();

        // Close-ups: the list of the project's close-ups opens and offers the one in the cloud; a tap brings it down.
        tapTool(panel, R.id.layout_closeup_list);
        assertTrue("the close-ups entry opens the close-up list",
                waitAsTimePasses(() -> page.getSupportFragmentManager().findFragmentByTag("CloseupListPage") != null));
        ViewGroup pages = page.getSupportFragmentManager().findFragmentByTag("CloseupListPage").requireView()
                .findViewById(R.id.fl_closeup_list);
        assertTrue("the list offers the close-up in the cloud", waitAsTimePasses(() -> pages.getChildCount() == 1
                && pages.getChildAt(0).findViewById(R.id.rv_closeup_list_cloud).isShown()));
        tap(pages.getChildAt(0).findViewById(R.id.cl_closeup_list_cloud_download));
        File closeup = new File(Material.INSTANCE.getSourcePath("p-galois-1", "c1.jpg"));
        assertTrue("the close-up comes down", waitAsTimePasses(() -> closeup.length() == 512));
        tap(pages.getChildAt(0).findViewById(R.id.iv_closeup_list_top_back));

        // Device scans: the connected camera's scans are offered for import; feature: the panel turns to feature editing.
        tapTool(panel, R.id.layout_scan_import);
        View shootPanel = panel.requireParentFragment().requireView().findViewById(R.id.frag_shoot);
        assertTrue("the import entry opens the device-scan import in the panel's place",
                waitAsTimePasses(() -> shootPanel.getVisibility() == View.GONE));
        FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger()
                .invokeMethodFromDart("DeviceScanImportMethodChannel", "back", null, null);
        assertTrue("the import's back (its Dart side) gives the panel back",
                waitAsTimePasses(() -> shootPanel.getVisibility() == View.VISIBLE));
        tapTool(panel, R.id.layout_add_feature);
        assertTrue("the feature entry turns the page to feature editing",
                waitAsTimePasses(() -> Boolean.TRUE.equals(panel.getCommonShootVModel().getShowFeature().getValue())));
    }

    @Test
    public void theWifiApDialogReadsAndSetsTheCamerasAccessPoint() throws Exception {
        ShootFragPort panel = openShootPage();
        camera = connectCamera(panel);

        // The manual settings show the camera's AP as it reports it.
        tap(panel.requireView().findViewById(R.id.iv_shoot_setting));
        Dialog manual = ShadowDialog.getLatestDialog();
        List<String> shown = StartedApp.texts(manual.getWindow().getDecorView());
        assertTrue("the dialog shows the camera's AP: " + shown, shown.stream().anyMatch(text -> text.endsWith("/2.4GHZ/6")));

        // Its Wi-Fi row opens the AP dialog on the camera's values; a 5 GHz channel is chosen and confirmed.
        tap(panel.getManualDialog().findRequiredView(R.id.wifi_setting_layout));
        Dialog wifi = ShadowDialog.getLatestDialog();
        assertTrue("the AP dialog shows", wifi != manual && wifi.isShowing());
        WheelView country = wifi.findViewById(R.id.rv_country);
        assertTrue("the AP dialog starts on the camera's country", "CN".equals(country.getAdapter().getItem(country.getCurrentItem())
                .toString().replaceAll(".*(..)$", "$1")));
        WheelView band = wifi.findViewById(R.id.rv_apmode);
        assertTrue("the AP dialog starts on the camera's band", "2.4GHZ".equals(band.getAdapter().getItem(band.getCurrentItem())));
        // A swipe turns the band wheel on to 5 GHz (its first channel, 36, follows).
        float y = 0;
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        while (band.getCurrentItem() == 0 && y > -1000) {
            y -= 10;
            band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, y, 0));
        tap(wifi.findViewById(R.id.tv_ok));
        assertTrue("the camera's AP is set", waitAsTimePasses(() -> camera.wifiSettings().equals(List.of("CN", "a", "36"))));
    }

    @Test
    public void theShootSettingsOpenTheFloorAlignPage() throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-galois-2");
        project.setDevice_type(4);
        ScanModel scan = new ScanModel();
        scan.setScanId("s-1");
        project.getScanModels().add(scan);
        Intent opened = new Intent(app.app, GaloisShootActivity.class)
                .putExtra("projectDataHandler", ProjectDataManager.Companion.putProjectData(project))
                .putExtra("pageConfig", new PageConfig());
        GaloisShootActivity page = Robolectric.buildActivity(GaloisShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The panel's settings, then their floor align: the floor align page shows with its height slider.
        StartedApp.tap(page.findViewById(R.id.iv_shoot_setting_bg));
        View floorAlign = page.findViewById(R.id.view_floor_align);
        assertTrue("the shoot settings show", floorAlign != null && floorAlign.isShown());
        StartedApp.tap(floorAlign);
        assertTrue("the floor align page shows " + StartedApp.toast(), StartedApp.waitUntil(() -> {
            Fragment align = page.getSupportFragmentManager().findFragmentByTag("FloorAlignFragPort");
            return align != null && align.isResumed() && align.requireView().findViewById(R.id.heightSeekBar).isShown();
        }));

        // The slider takes a drag: a finger down on its thumb (in the middle, at 0), moved up and lifted, moves it up.
        // Each step's height goes to the floor align page's Dart side (played here), which moves the floor in the render,
        // and none to the manual align page's.
        VerticalCenterPointSeekBar slider = page.findViewById(R.id.heightSeekBar);
        StartedApp.shot(slider, "galois-floor-align");
        dragsMoveTheRender(slider, "RSCaptureFloorAlignPage", "changeFloorHeight", "onFloorHeightChanged", "RSCaptureRenderManualAlign");
    }

    @Test
    public void aFailedAlignOffersTheManualAlignPage() throws Exception {
        ShootFragPort panel = openShootPage(project -> {
            ScanModel scan = new ScanModel();
            scan.setScanId("s-1");
            project.getScanModels().add(scan);
        });

        // The page's Dart side (played here) reports that the scan failed to align, and takes the scan back to place it.
        DartMessenger dart = FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger();
        dart.setDartMethodCallHandler("CaptureShootPage", (call, result) -> result.success(null));
        dart.invokeMethodFromDart("rs_capture_shoot_galois_channel", "updateShootDataState", Map.of("dataType", "algorithm",
                "state", "fail", "offlineId", "p-galois-1", "scanId", "s-1", "floorLevel", "1"), null);
        assertTrue("the align-failed dialog shows", waitAsTimePasses(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null));

        // Its manual-align button opens the manual align page.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel));
        assertTrue("the manual align page shows", waitAsTimePasses(() -> {
            Fragment align = panel.requireActivity().getSupportFragmentManager().findFragmentByTag("ManualAlignFragGalois");
            return align != null && align.isResumed() && align.requireView().findViewById(R.id.tv_cancel).isShown();
        }));

        // Its vertical view shows the height slider; a drag up sends each step's height to the manual align page's Dart
        // side (played here), which moves the scan in the render, and none to the floor align page's.
        View align = panel.requireActivity().getSupportFragmentManager().findFragmentByTag("ManualAlignFragGalois").requireView();
        tap(align.findViewById(R.id.tv_3d));
        VerticalCenterPointSeekBar slider = align.findViewById(R.id.heightSeekBar);
        assertTrue("the vertical view shows the height slider", slider.isShown());
        dragsMoveTheRender(slider, "RSCaptureRenderManualAlign", "changeScanHeight", "onScanHeightChanged", "RSCaptureFloorAlignPage");
    }

    @Test
    public void aShootFailureWithNoCameraShowsTheDisconnectedDialogWhichClosesOnItsCloseButton() throws Exception {
        ShootFragPort panel = openShootPage();

        // No camera is connected: the page's Dart side (played here) reports that a scan's shoot status failed, and waits
        // for the page's answer (retry or skip). The page shows the device-disconnected dialog.
        Object[] answer = new Object[1];
        dart().invokeMethodFromDart("rs_capture_shoot_galois_channel", "updateShootDataState", Map.of("dataType", "shoot",
                "state", "failed", "offlineId", "p-galois-1", "scanId", "s-1", "errorMessage", "lost"), reply(answer));
        assertTrue("the device-disconnected dialog shows", waitAsTimePasses(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && StartedApp.texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains(panel.getString(R.string.rs_text_device_disconnected))));
        Dialog disconnected = ShadowDialog.getLatestDialog();

        // Its close button closes it, opening nothing else; the scan is not skipped.
        tap(disconnected.findViewById(R.id.iv_close));
        assertTrue("the close button closes the dialog", waitAsTimePasses(() -> !disconnected.isShowing()));
        assertTrue("no other dialog opens", ShadowDialog.getLatestDialog() == disconnected);
        assertTrue("the scan is not skipped: " + answer[0], answer[0] == null);
    }

    @Test
    public void aNearlyFullCameraOffersToClearItsStorageAndShootsOnceCleared() throws Exception {
        ShootFragPort panel = openShootPage();
        camera = connectCamera(panel);

        // The camera's storage is nearly full with its scans of over a month ago, none of which the phone lacks: a tap on
        // the shoot button offers to clear the camera's storage, and takes no scan.
        camera.putScan("s-old", 47L << 30, System.currentTimeMillis() / 1000 - 40 * 86400);
        View shoot = panel.requireView().findViewById(R.id.iv_shoot);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The storage check waits 3 s on a worker for the camera's answer, which comes on the main thread: the main looper
        // runs at the clock's own pace here, as on a phone, not a second at a time.
        assertTrue("the clear tip shows", StartedApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && StartedApp.texts(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView()).contains(panel.getString(R.string.rs_text_title_clear_galois_storage))));
        assertTrue("the camera takes no scan", camera.startedScan() == null);

        // The tip's clear button offers the ages of the scans to clear; the clear, confirmed, removes the old scans on the
        // camera, and the shoot button then takes the scan, which joins the project.
        StartedApp.click(StartedApp.dialog(), panel.getString(R.string.rs_text_goto_storage2));
        assertTrue("the clear's choice shows", waitAsTimePasses(() -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_right) != null));
        StartedApp.click(StartedApp.dialog(), panel.getString(R.string.rs_text_storage_detail_clear));
        assertTrue("the clear removes the camera's old scans", waitAsTimePasses(() -> camera.scanIds().isEmpty()));
        assertTrue("the clear is reported done " + StartedApp.toast(), waitAsTimePasses(() ->
                StartedApp.toast().equals(panel.getString(R.string.rs_text_clear_finished))));
        takeScan(panel, camera, "p-galois-1");
    }

    @Test
    public void theDeleteButtonRemovesTheSelectedScan() throws Exception {
        ShootFragPort panel = openShootPage(project -> {
            ScanModel scan = new ScanModel();
            scan.setScanId("s-1");
            project.getScanModels().add(scan);
        });

        // The render's Dart side (played here) selects the scan; the delete button removes it from the project and
        // from the panel's count.
        FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger()
                .invokeMethodFromDart("RSCaptureRenderPreview", "selectScan", "s-1", null);
        assertTrue("the render selects the scan",
                waitAsTimePasses(() -> "s-1".equals(panel.getRenderViewModelForFlutter().getSelectPointLiveData().getValue())));
        tap(panel.requireView().findViewById(R.id.btn_delete_scan));
        assertTrue("the scan leaves the project", waitAsTimePasses(() -> ProjectDataManagerMap.INSTANCE
                .getOrCreateDataManager("p-galois-1").getProjectModel().getScanModels().isEmpty()));
        TextView count = panel.requireView().findViewById(R.id.tv_scan_count);
        assertTrue("the panel counts no scan: " + count.getText(),
                waitAsTimePasses(() -> count.getText().toString().equals(panel.getString(R.string.rs_text_g_scan_size, "0"))));
    }

    @Test
    public void aSnackBarShownAgainWhileItsDismissFadesStaysShown() throws Exception {
        ShootFragPort panel = openShootPage();
        View bar = panel.requireView().findViewById(R.id.view_snack_bar);
        SnackBarVModel snackBars = panel.getSnackBarVModel();
        SnackBarVModel.SnackBarStateModel tip = new SnackBarVModel.SnackBarStateModel(null, "tip",
                SnackBarVModel.SnackBarStyle.TYPE_ORANGE, "Tip", "", 7000L, "", null, null, "", null);
        snackBars.showSnackBar(tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Dismissed, then shown again at once, before the dismiss's 200 ms fade has run.
        snackBars.dismissForce();
        snackBars.showSnackBar(tip);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue("the snack bar shows again", bar.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anAlgorithmCallWithNothingToGiveIsAnsweredOnTheMainThread() throws Exception {
        openShootPage();

        // The page's Dart side (played here) asks for the coloured point cloud before any scan has run through the
        // algorithm: there is none to give, and the call is answered with an error, on the main thread, not left waiting.
        String[] answer = new String[1];
        dart().invokeMethodFromDart("rs_galois_p4_algorithm_channel", "galoisP4getColorPointCloud", null,
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        answer[0] = "success " + result + onMainThread();
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        answer[0] = "error " + errorCode + onMainThread();
                    }

                    @Override
                    public void notImplemented() {
                        answer[0] = "not implemented";
                    }

                    private String onMainThread() {
                        return Looper.myLooper() == Looper.getMainLooper() ? " on the main thread" : " off the main thread";
                    }
                });
        assertTrue("the call is answered: " + answer[0], waitAsTimePasses(() -> answer[0] != null));
        assertTrue("with an error, on the main thread: " + answer[0], answer[0].equals("error ALGORITHM_ERROR on the main thread"));
    }

    @Test
    public void theFloorChangeTipClosedAndShownAgainStaysShownForItsFiveSeconds() throws Exception {
        ShootFragPort panel = openShootPage();
        View tip = panel.requireView().findViewById(R.id.view_tip);
        // The page shows its floor-change tip; 3 s later the user closes it, and the page shows it again.
        tip.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap(tip.findViewById(R.id.iv_close));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue("the close button hides the tip", tip.getVisibility() == View.GONE);
        tip.setVisibility(View.VISIBLE);
        // 2 s on (over 5 s after it was first shown), the tip shown again still shows; it hides itself 5 s after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the tip shown again stays shown", tip.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue("the tip hides itself 5 s after it was shown again", tip.getVisibility() == View.GONE);
    }

    /** The floor align page's height range, -20 to 20 (FloorAlignVModel's minOffset and maxOffset), as the manual align page's. */
    private static final double FLOOR_HEIGHT_SPAN = 40;

    /**
     * Drags on the slider, up and back down to where it began: each step's height goes to the page's Dart side (played
     * here, on {@code channel}) as {@code method}, which moves the render, and none to the other page's
     * ({@code otherChannel}). The Dart side then reports the render moved by 0.1 ({@code report}): the slider follows,
     * and the height is not sent back.
     */
    private static void dragsMoveTheRender(VerticalCenterPointSeekBar slider, String channel, String method, String report,
            String otherChannel) {
        renderStarts();
        List<MethodCall> calls = dartSide(channel);
        List<MethodCall> otherCalls = dartSide(otherChannel);
        double start = slider.getCurrentProgress();
        dragThumb(slider, -20, -40);
        double progress = slider.getCurrentProgress();
        assertTrue("the drag moves the slider's thumb up: " + progress, movedUp(slider, start, progress));
        assertHeightsFollowTheThumb(calls, method, slider, progress - start);
        assertTrue("no height goes to " + otherChannel + ": " + otherCalls, otherCalls.isEmpty());

        calls.clear();
        dragThumb(slider, 20, 40);
        double back = slider.getCurrentProgress();
        assertTrue("the drag moves the slider's thumb back down: " + back, Math.abs(back - start) < 0.01 * span(slider));
        assertHeightsFollowTheThumb(calls, method, slider, back - progress);
        assertTrue("no height goes to " + otherChannel + ": " + otherCalls, otherCalls.isEmpty());

        calls.clear();
        dart().invokeMethodFromDart(channel, report, 0.1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFollows(slider, back, 0.1);
        assertTrue("the render's height is not sent back: " + calls, calls.isEmpty());
    }

    /** The capture engine's messenger, through which the tests play the Dart side. */
    private static DartMessenger dart() {
        return FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger();
    }

    /** The render's Dart side (played here) reports itself started (onRenderInit), on which the page follows its state. */
    private static void renderStarts() {
        dart().invokeMethodFromDart("RSCaptureRenderController", "onRenderInit", null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the Dart side of {@code channel}, keeping the calls that reach it. */
    private static List<MethodCall> dartSide(String channel) {
        List<MethodCall> calls = new ArrayList<>();
        dart().setDartMethodCallHandler(channel, (call, result) -> {
            calls.add(call);
            result.success(null);
        });
        return calls;
    }

    /** The span of the slider's values. */
    private static double span(VerticalCenterPointSeekBar slider) {
        return slider.getAbsoluteMaxValue() - slider.getAbsoluteMinValue();
    }

    /** The thumb moved up from {@code from} to {@code to} by a 20th to a half of the slider's span (a drag of 40 pixels). */
    private static boolean movedUp(VerticalCenterPointSeekBar slider, double from, double to) {
        return (from - to) / span(slider) > 0.05 && (from - to) / span(slider) < 0.5;
    }

    /**
     * The thumb followed the render's height change, {@code height}, from {@code from}: by the height in the slider's
     * values (the pages clamp the thumb to -1..1).
     */
    private static void assertFollows(VerticalCenterPointSeekBar slider, double from, double height) {
        double followed = Math.max(-1, Math.min(1, from + height * span(slider) / FLOOR_HEIGHT_SPAN));
        assertTrue("the slider follows the render's height to " + followed + ": " + slider.getCurrentProgress(),
                slider.getCurrentProgress() != from && Math.abs(slider.getCurrentProgress() - followed) < 1e-6);
    }

    /**
     * The Dart side got only {@code method} calls, one height a step of the drag, each the way the thumb moved, adding up
     * to the thumb's move ({@code moved}) in heights.
     */
    private static void assertHeightsFollowTheThumb(List<MethodCall> calls, String method, VerticalCenterPointSeekBar slider,
            double moved) {
        double sum = 0;
        boolean each = !calls.isEmpty();
        for (MethodCall call : calls) {
            each &= call.method.equals(method) && call.arguments instanceof Float
                    && Math.signum((Float) call.arguments) * Math.signum(moved) >= 0;
            sum += each ? (Float) call.arguments : 0;
        }
        double expected = moved * FLOOR_HEIGHT_SPAN / span(slider);
        String sent = calls.stream().map(call -> call.method + "(" + call.arguments + ")").collect(Collectors.toList()).toString();
        assertTrue("each step's height goes as " + method + ": " + sent, each);
        assertTrue("the heights add up to the thumb's move, " + expected + ": " + sent,
                expected != 0 && Math.abs(sum - expected) < 1e-3 * Math.abs(expected));
    }

    /** A finger down on the slider's thumb, moved by each of {@code moves} pixels (up when negative) and lifted at the last. */
    private static void dragThumb(VerticalCenterPointSeekBar slider, int... moves) {
        int[] at = new int[2];
        slider.getLocationInWindow(at);
        float x = at[0] + slider.getWidth() / 2f;
        float y = at[1] + slider.valueToY(slider.normalizedValue);
        View window = slider.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves.length; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 20L * (i + 1), MotionEvent.ACTION_MOVE, x, y + moves[i], 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20L * moves.length, MotionEvent.ACTION_UP, x, y + moves[moves.length - 1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the Galois shoot page as GaloisModule.openShootPage opens it, and gives its shoot panel. */
    private ShootFragPort openShootPage() throws Exception {
        return openShootPage(project -> { });
    }

    /** As {@link #openShootPage()}, with the project set up further by {@code setUp}. */
    private ShootFragPort openShootPage(Consumer<ProjectModel> setUp) throws Exception {
        app = StartedApp.start("Lobby");
        ProjectModel project = new ProjectModel();
        project.setProjectId("p-galois-1");
        project.setDevice_type(4);
        setUp.accept(project);

        // The project through ProjectDataManager, and the page config.
        return shootPanel(new Intent(app.app, GaloisShootActivity.class)
                .putExtra("projectDataHandler", ProjectDataManager.Companion.putProjectData(project))
                .putExtra("pageConfig", new PageConfig()));
    }

    /** Opens the Galois shoot page that {@code opened} starts, and gives its shoot panel. */
    public static ShootFragPort shootPanel(Intent opened) {
        GaloisShootActivity page = Robolectric.buildActivity(GaloisShootActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ShootFragPort) page.getSupportFragmentManager().findFragmentByTag("ShootParentFragPort")
                .getChildFragmentManager().findFragmentByTag("ShootFragPort");
    }

    /** The camera comes up, and the panel connects it. */
    public static GaloisCameraStandIn connectCamera(ShootFragPort panel) throws Exception {
        GaloisCameraStandIn camera = GaloisCameraStandIn.start().install();
        View shoot = panel.requireView().findViewById(R.id.iv_shoot);
        assertTrue("the page connects the camera", waitAsTimePasses(() -> shoot.isClickable() && shoot.getAlpha() == 1f));
        return camera;
    }

    /**
     * A tap on the panel's shoot button takes a scan on the camera, whose files come down into the project's scan folder;
     * the page's Dart side (played here) runs the scan through the algorithm channel and reports it aligned; asked by the
     * page to add the aligned scan, it adds it to the project. Returns the scan's id.
     */
    public static String takeScan(ShootFragPort panel, GaloisCameraStandIn camera, String projectId) throws Exception {
        View shoot = panel.requireView().findViewById(R.id.iv_shoot);
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shoot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("the camera takes a scan", waitAsTimePasses(() -> camera.startedScan() != null));
        String scanId = camera.startedScan();
        File scanDir = ProjectFileManager.INSTANCE.getScanDir(projectId, scanId);
        assertTrue("the scan's files come down", waitAsTimePasses(() -> new File(scanDir, "pano.jpg").isFile()
                && new File(scanDir, "depth_image.png").isFile() && new File(scanDir, "imu_record.mpk").isFile()));
        DartMessenger dart = FlutterEngineCache.getInstance().get("captureMainEngine").getDartExecutor().getBinaryMessenger();
        dart.setDartMethodCallHandler("CaptureShootPage", (call, result) -> {
            Map<?, ?> added = (Map<?, ?>) call.arguments;
            dart.invokeMethodFromDart("rs_capture_scan", call.method, Map.of("offlineId", added.get("offlineId"),
                    "data", Map.of("scanId", added.get("scanId"), "floor", added.get("floor"))), null);
            result.success(null);
        });
        Map<String, String> scan = Map.of("projectId", projectId, "scanId", scanId, "floorLevel", "1");
        Object[] aligned = new Object[1];
        dart.invokeMethodFromDart("rs_galois_p4_algorithm_channel", "galoisP4Pipeline", scan, null);
        dart.invokeMethodFromDart("rs_galois_p4_algorithm_channel", "galoisP4getAlignResult", scan, reply(aligned));
        assertTrue("the algorithm aligns the new scan", waitAsTimePasses(() -> aligned[0] instanceof Map)
                && Boolean.TRUE.equals(((Map<?, ?>) aligned[0]).get("success")));
        dart.invokeMethodFromDart("rs_capture_shoot_galois_channel", "updateShootDataState", Map.of("dataType", "algorithm",
                "state", "success", "offlineId", projectId, "scanId", scanId, "floorLevel", "1",
                "matrix", new Gson().fromJson((String) ((Map<?, ?>) aligned[0]).get("matrix"), List.class)), null);
        assertTrue("the scan joins the project", waitAsTimePasses(() -> ProjectDataManagerMap.INSTANCE
                .getOrCreateDataManager(projectId).getProjectModel().getScanModels().stream()
                .anyMatch(added -> added.getScanId().equals(scanId))));
        return scanId;
    }

    /** Opens the tools menu from its button and taps one of its entries. */
    private static void tapTool(ShootFragPort panel, int entry) throws InterruptedException {
        tap(panel.requireView().findViewById(R.id.iv_tools_bg));
        tap(ShadowDialog.getLatestDialog().findViewById(entry));
    }

    /** A tap on a control that shows (the panel's controls ignore taps in quick succession: StartedApp.tap waits). */
    private static void tap(View view) throws InterruptedException {
        assertTrue("the control shows", view != null);
        StartedApp.tap(view);
    }

    /** A Dart-side reply that keeps a success's value in into[0]. */
    private static MethodChannel.Result reply(Object[] into) {
        return new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                into[0] = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        };
    }

    /** Waits while the page's clock runs on (its connection watch polls the camera every few seconds). */
    public static boolean waitAsTimePasses(BooleanSupplier condition) throws InterruptedException {
        return StartedApp.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }
}
