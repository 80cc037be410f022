// Stand-in for com.donkingliang:ImageSelector's picker screen (JitPack only, no registry serves it). The library's
// own image grid, preview and crop screens are not here: this screen hands the choice to the system's gallery (or
// camera, for onlyTakePhoto) and answers its caller as the library does, with the chosen image's local path in the
// SELECT_RESULT list and IS_CAMERA_IMAGE. The image is returned as picked (no crop). A picked content:// image, or
// the camera's picture (its returned thumbnail), is saved into ImageUtil's cache folder: the library answers paths.
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.donkingliang.imageselector.utils.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    public static final String ONLY_TAKE_PHOTO = "only_take_photo";

    private boolean camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        camera = getIntent().getBooleanExtra(ONLY_TAKE_PHOTO, false);
        startActivityForResult(camera ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        if (resultCode == RESULT_OK && data != null) {
            path = camera ? photoPath((Bitmap) data.getParcelableExtra("data")) : localPath(data.getData());
        }
        if (path != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(path);
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, images)
                    .putExtra(ImageSelector.IS_CAMERA_IMAGE, camera));
        }
        finish();
    }

    private String localPath(Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = newCacheFile();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private String photoPath(Bitmap photo) {
        if (photo == null) return null;
        File file = newCacheFile();
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (Exception e) {
            return null;
        }
    }

    private File newCacheFile() {
        File dir = new File(ImageUtil.getImageCacheDir(this));
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }
}
