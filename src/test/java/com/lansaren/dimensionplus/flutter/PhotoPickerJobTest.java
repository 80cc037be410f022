package com.lansaren.dimensionplus.flutter;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.lansaren.dimensionplus.RsAppFlutterEngine;
import com.lansaren.dimensionplus.StartedApp;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.MethodChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Job: the photo picker plugin's take-photo (channel rs_common_photo_picker, from the main page's Dart side,
 * played through the engine stand-in's messenger) opens the phone's camera app with an output through the plugin's
 * FileProvider, what the camera app writes there lands in the plugin's file, and its answer brings Dart the photo's
 * path; a denied camera permission brings Dart the denial. (A class of its own: FileProvider
 * keeps the paths of its first start for the process, and each test here has its own files folder.)
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickerJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void takePhotoAnswersThePhotosPathOrTheDenial() throws Exception {
        app = StartedApp.start("Roof");
        DartMessenger dart = RsAppFlutterEngine.Companion.getMainEngine(app.app).getDartExecutor().getBinaryMessenger();
        assertTrue("the photo picker's channel is there", waitUntil(() -> dart.hasMessageHandler("rs_common_photo_picker")));
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
        String[] answer = takePhoto(dart);

        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        assertTrue("the camera app is opened: " + answer[0], waitUntil(() ->
                (camera[0] = shadowOf(app.main).getNextStartedActivityForResult()) != null
                        && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction())));
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lansaren.dimensionplus.fileprovider", output.getAuthority());
        // The camera app writes its photo through the uri and answers RESULT_OK (the main activity hands the
        // result to the Flutter page's plugins), and the Dart side gets the photo's path.
        try (OutputStream photo = app.app.getContentResolver().openOutputStream(output)) {
            photo.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff});
        }
        File written = new File(app.app.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        assertEquals(3, Files.readAllBytes(written.toPath()).length);
        shadowOf(app.main).receiveResult(camera[0].intent, Activity.RESULT_OK, null);
        assertTrue("Dart gets the photo's path: " + answer[0], waitUntil(() -> written.getAbsolutePath().equals(answer[0])));

        // Without the camera permission the plugin asks for it; the user denies it, and Dart gets the denial.
        shadowOf(app.app).denyPermissions(Manifest.permission.CAMERA);
        String[] denied = takePhoto(dart);
        ShadowActivity.PermissionsRequest[] asked = new ShadowActivity.PermissionsRequest[1];
        assertTrue("the camera permission is asked: " + denied[0],
                waitUntil(() -> (asked[0] = shadowOf(app.main).getLastRequestedPermission()) != null));
        assertEquals(Manifest.permission.CAMERA, asked[0].requestedPermissions[0]);
        app.main.onRequestPermissionsResult(asked[0].requestCode, asked[0].requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue("Dart gets the denial: " + denied[0], waitUntil(() -> String.valueOf(denied[0]).startsWith("PERMISSION_DENIED")));
    }

    /** Dart's takePhoto call on the channel: its answer (a path, or an error's code and message) once given. */
    private static String[] takePhoto(DartMessenger dart) {
        String[] answer = new String[1];
        dart.invokeMethodFromDart("rs_common_photo_picker", "takePhoto", null, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = String.valueOf(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                answer[0] = "not implemented";
            }
        });
        return answer;
    }
}
