/*
 * Calls RsProjectModelFlutter.onMethodCall directly, with a Result that collapses success, error
 * or notImplemented into one string, and calls queryTarStatus with download results swapped in.
 * setUp gives the channel a ProjectDataManager over a project whose id is local-1. That id is the
 * only one the channel can resolve.
 */
package com.lansaren.android.flutter;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.device.DownloadResult;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.project.ProjectDataManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The project channel's answers to bad arguments, and the scan's tar state it reports (FlutterMainPageJobTest's channels). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RsProjectModelFlutterTest {
    private RsProjectModelFlutter channel;
    private final ProjectModel project = new ProjectModel();

    @Before
    public void setUp() {
        // RsBase gets the test application before the channel and its engine are built; every
        // supplier passed here returns false.
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
        project.setProjectId("local-1");
        channel = new RsProjectModelFlutter(new FlutterEngine(RuntimeEnvironment.getApplication(), false), null);
        channel.setProjectDataManager(new ProjectDataManager(project));
    }

    /**
     * keysAndValues must alternate key and value; an odd count makes keysAndValues[i + 1] run past
     * the end. The answer is read as soon as onMethodCall returns, so it stays null unless the
     * channel answers synchronously.
     */
    private String call(String method, String... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        String[] answer = new String[1];
        channel.onMethodCall(new MethodCall(method, args), new MethodChannel.Result() {
            @Override public void success(Object result) { answer[0] = "ok " + result; }
            @Override public void error(String code, String message, Object details) { answer[0] = "error " + code; }
            @Override public void notImplemented() { answer[0] = "not implemented"; }
        });
        return answer[0];
    }

    @Test
    public void missingOrUnknownIdsAreAnsweredWithAnError() {
        // A missing offlineId and an empty one get the same error, while the known id of a project
        // with no scans answers an empty list.
        assertEquals("error offlineId is not set", call("scanIds"));
        assertEquals("error offlineId is not set", call("scanIds", "offlineId", ""));
        assertEquals("ok []", call("scanIds", "offlineId", "local-1"));
        // scanData needs the id of a scan in the project.
        assertEquals("error scanId is empty", call("scanData", "offlineId", "local-1"));
        // The scanId is present here, but s9 is not a scan of local-1, so the lookup of the scan
        // itself fails.
        assertEquals("error scanModle is empty", call("scanData", "offlineId", "local-1", "scanId", "s9"));
    }

    @Test
    public void anUnknownMethodIsAnsweredNotImplemented() {
        // The Dart caller awaits an answer; with none it never completes.
        assertEquals("not implemented", call("noSuchMethod", "offlineId", "local-1"));
    }

    @Test
    public void tarStatusFollowsDeviceThenDownloadState() {
        ProjectDataManager manager = channel.getProjectDataManager();
        // Worked sequence: device_type unset gives 10; type 4 with no tar and no download source
        // gives 40; a Progress download gives 21; a Started one gives 20; a Failed one falls back
        // to 40.
        assertEquals("not a GALOIS scan", 10, channel.queryTarStatus(manager, "s1"));
        project.setDevice_type(4);
        assertEquals("no tar, no download", 40, channel.queryTarStatus(manager, "s1"));
        DownloadResult[] download = {new DownloadResult(DownloadResult.State.Progress, 5, "s1",
                DownloadResult.DownloadActionType.ManualRedownload, 0L, null, false)};
        // The lambda reads download[0] on every query, so replacing the element changes what the
        // next queryTarStatus sees without resetting the channel.
        channel.setTarDownloadResult(scanId -> download[0]);
        assertEquals(21, channel.queryTarStatus(manager, "s1"));
        download[0] = new DownloadResult(DownloadResult.State.Started, 0, "s1",
                DownloadResult.DownloadActionType.FirstDownloadAutoRetry, 0L, null, false);
        assertEquals(20, channel.queryTarStatus(manager, "s1"));
        download[0] = new DownloadResult(DownloadResult.State.Failed, 0, "s1",
                DownloadResult.DownloadActionType.ManualRedownload, 0L, null, false);
        assertEquals("a failed download is not in progress", 40, channel.queryTarStatus(manager, "s1"));
    }
}
