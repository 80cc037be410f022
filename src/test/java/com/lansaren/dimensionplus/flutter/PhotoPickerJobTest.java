package com.lansaren.dimensionplus.flutter;

import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
 * Job (issue 25): the photo picker plugin's take-photo (channel rs_common_photo_picker, from the main page's Dart side,
 * played through the engine stand-in's messenger) opens the phone's camera app with an output through the plugin's
 * FileProvider, and what the camera app writes there lands in the plugin's file. (A class of its own: FileProvider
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
    public void takePhotoHandsTheCameraItsOutputFile() throws Exception {
        app = StartedApp.start("Roof");
        DartMessenger dart = RsAppFlutterEngine.Companion.getMainEngine(app.app).getDartExecutor().getBinaryMessenger();
        assertTrue("the photo picker's channel is there", waitUntil(() -> dart.hasMessageHandler("rs_common_photo_picker")));
        shadowOf(app.app).grantPermissions(Manifest.permission.CAMERA);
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

        ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
        assertTrue("the camera app is opened: " + answer[0], waitUntil(() ->
                (camera[0] = shadowOf(app.main).getNextStartedActivityForResult()) != null
                        && MediaStore.ACTION_IMAGE_CAPTURE.equals(camera[0].intent.getAction())));
        Uri output = camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lansaren.dimensionplus.fileprovider", output.getAuthority());
        // The camera app writes its photo through the uri.
        try (OutputStream photo = app.app.getContentResolver().openOutputStream(output)) {
            photo.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff});
        }
        File written = new File(app.app.getExternalFilesDir("Pictures"), output.getLastPathSegment());
        assertEquals(3, Files.readAllBytes(written.toPath()).length);
    }
}
