/*
 * Decodes images at a reduced size and maps file paths to MediaStore content URIs.
 * decodeSampledBitmap reads the image bounds first, picks a power-of-two sample size with
 * calculateInSampleSize, then decodes again using it. getImageUri looks up or registers a path in
 * the external images table. The three colour constants are parsed once when the class loads.
 */
package com.calroto.android.commonutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.TypedValue;

import java.io.File;
import java.io.FileDescriptor;

public final class BitmapUtils {

    public static final int colorBlue = Color.parseColor("#2B54F8");
    public static final int colorLightBlue = Color.parseColor("#A7B9FF");
    public static final int colorGrey = Color.parseColor("#E5E6EC");

    /**
     * Example: a 4000x3000 image with target 1000x750 gives halves 2000x1500; at 1 both exceed the
     * target so the size doubles to 2, then 1000 is not above 1000 and the loop stops, returning 2
     * for a 2000x1500 decode. An image already within both targets keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
            while ((halfWidth / inSampleSize) > reqWidth && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmap(Context context, Uri bitmapUri, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;
        try {
            // Any exception, including a failed open, is caught below and the method then returns
            // null.
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(bitmapUri, "r");
            try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inTargetDensity = (new TypedValue()).density;

            // With inJustDecodeBounds set, this pass allocates no pixels and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(0, 0, 0, 0), options);

            // 计算 inSampleSize, inSampleSize 只能是1/2的次幂
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            //使用获取到的inSampleSize值再次解析图片
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, new Rect(0, 0, 0, 0), options);
            } finally {
                // Closed even when decoding throws, before the outer catch runs.
                parcelFileDescriptor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public static Uri getImageUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A file with no matching row that exists on disk gets a new MediaStore row pointing
            // at the path, and the URI from insert is returned; a missing file gives null.
            if (new File(path).exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
