package com.lansaren.dimensionplus.browser;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.tap;
import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The H5 page's image picker: the VR page asks the app through the bridge for an image; the picker lists the phone's
 * camera photo from the media store, the user selects it and goes on; the cropped image is uploaded to the backend
 * and the page's callback gets its address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class ImagePickerJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void pageGetsThePickedImageUploaded() throws Exception {
        app = StartedApp.start(backend -> backend.setProcessed(backend.addProject(PHONE, "Roof")));
        cameraPhoto();
        // The user allowed the app all photos (on Android 14+ that grants the "selected photos" permission too).
        shadowOf(app.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        tap(app.card("Roof").findViewById(R.id.contentView));
        Activity page = app.open(WebViewActivity.class);
        WebView[] web = new WebView[1];
        assertTrue("the page shows in a web view", waitUntil(() -> {
            views(page.getWindow().getDecorView(), WebView.class).forEach(view -> web[0] = view);
            return web[0] != null && shadowOf(web[0]).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME) != null;
        }));
        ((HybridBridge) shadowOf(web[0]).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME)).callAndBack(
                "{\"actionUrl\":\"realseedimension://openImagePikcer?imageCount=1&totalCout=1&contentType=1\",\"functionName\":\"onPicked\"}");

        Intent request = app.nextStarted();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
        RecyclerView[] album = new RecyclerView[1];
        // The photo is in the pages of all photos and of the camera's; which one loads first varies, so the one on screen.
        assertTrue("the album shows the photo", later(() -> {
            views(picker.getWindow().getDecorView(), RecyclerView.class).stream()
                    .filter(list -> list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect()))
                    .findFirst().ifPresent(list -> album[0] = list);
            return album[0] != null;
        }));
        tap(album[0].getChildAt(0).findViewById(R.id.btn_select_picture));
        assertTrue("the preview shows it", later(() -> ((ImageView) picker.findViewById(R.id.zoom_iv_select)).getDrawable() != null));
        tap(picker.findViewById(R.id.tv_next));
        assertTrue("the picker uploads and closes", later(picker::isFinishing));
        assertTrue("the backend holds the image", app.backend.requests().stream()
                .anyMatch(r -> r.method.equals("PUT") && r.path.startsWith("files/") && r.path.endsWith(".png")));

        shadowOf(page).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue("the page's callback gets the address: " + shadowOf(web[0]).getLastLoadedUrl(),
                later(() -> String.valueOf(shadowOf(web[0]).getLastLoadedUrl()).matches(
                        "javascript:onPicked\\('\\{\"errCode\":0,.*\"addr\":\"http://127\\.0\\.0\\.1:\\d+/files/\\d+\\.png\".*")));
    }

    @Test
    public void aCancelledFileChooserAnswersThePage() throws Exception {
        app = StartedApp.start(backend -> backend.setProcessed(backend.addProject(PHONE, "Roof")));
        tap(app.card("Roof").findViewById(R.id.contentView));
        Activity page = app.open(WebViewActivity.class);
        WebView[] web = new WebView[1];
        assertTrue("the page shows in a web view", waitUntil(() -> {
            views(page.getWindow().getDecorView(), WebView.class).forEach(view -> web[0] = view);
            return web[0] != null && shadowOf(web[0]).getWebChromeClient() != null;
        }));
        // The page's file input, tapped: the web view asks the app for a file; the user backs out of the chooser.
        boolean[] answered = new boolean[1];
        ValueCallback<Uri[]> input = files -> answered[0] = files == null;
        shadowOf(web[0]).getWebChromeClient().onShowFileChooser(web[0], input, null);
        Intent chooser = app.nextStarted();
        shadowOf(page).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertTrue("the page's file input is told that no file was picked", later(() -> answered[0]));
    }

    /** A photo the phone's camera took: a JPEG in DCIM/Camera, in the media store. */
    private void cameraPhoto() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_0001.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Images.Media.SIZE, jpeg.size());
        Uri photo = app.app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.app.getContentResolver().openOutputStream(photo)) {
            out.write(jpeg.toByteArray());
        }
        // What the phone's media scanner adds (Robolectric's media provider leaves these out).
        values.clear();
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        app.app.getContentResolver().update(photo, values, null, null);
    }

    /** As waitUntil, letting the main thread's clock run on too (the picker posts delayed work). */
    private static boolean later(BooleanSupplier condition) throws InterruptedException {
        return waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }
}
