/*
 * Builds and transforms bitmaps: it shrinks images until their JPEG encoding fits a byte limit,
 * rounds corners, and draws numbered circles, point markers and floor labels. It also decodes,
 * rotates and scales images from files and resources. Marker builders render their backgrounds
 * through drawableToBitmap and pass number strings through updateUnderlineForText before drawing
 * them. Point-cloud backgrounds and the loading image are rendered once into public static fields
 * and reused by every later call. Builders that look up resources go through RsBase.application,
 * so it must be set before they run.
 */
package com.lansaren.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.lansaren.android.base.R;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.log.RsLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 位图工具类
 */
public final class BitmapUtils {

    /**
     * ARGB colors parsed once at class load. Some of them serve as presets for the
     * create*CircleBitmap helpers below.
     */
    public static final int colorBlue = Color.parseColor("#2B54F8");
    public static final int colorLightBlue = Color.parseColor("#A7B9FF");
    public static final int colorLightGray = Color.parseColor("#E5E6EC");
    public static final int colorOrangeTranslucent = Color.parseColor("#FFF27E44");
    public static final int colorPeach = Color.parseColor("#FAD9C8");
    public static final int colorGray = Color.parseColor("#C2C5CC");
    public static final int colorWhite = Color.parseColor("#FFFFFF");
    public static final int colorOrange = Color.parseColor("#FF8426");
    // 缓存标准点云（未选择、未激活）图片
    public static Bitmap pointCloudNormalBitmap = null;
    // 缓存标准点云（选择）图片
    public static Bitmap pointCloudSelectedBitmap = null;
    // 缓存标准点云（最后一个点位）图片
    public static Bitmap pointCloudLastBitmap = null;
    // 缓存标准点云（失效）图片
    public static Bitmap pointCloudInvalidBitmap = null;
    // 缓存标准点云（失效、选择）图片
    public static Bitmap pointCloudInvalidSelectedBitmap = null;
    // 缓存点云loading图片
    public static Bitmap pointCloudLoadingBitmap = null;

    // 图片采样率计算
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Precondition: options must already hold outWidth and outHeight from a bounds-only
        // decode.
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        // Images no larger than the request keep a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The size doubles while both halved dimensions still exceed the request. Example:
            // 4000x3000 with a request of 1000x750 halves to 2000x1500. The first pass gives 2,
            // and then 2000/2 = 1000 is not greater than 1000, so the result is 2 and the image
            // decodes at 2000x1500.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    // 位图压缩
    @Nullable
    public static Bitmap compressBitmap(int maxSize, Bitmap bitmap) {
        // 初始化一个ByteArrayOutputStream对象
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Encodes at full quality first, then re-encodes while the byte count exceeds maxSize.
            // The qualities tried run 100, 100, 90 and so on down to 20, and the loop stops when
            // options reaches 10.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length > maxSize) {
                if (options == 10) break;
                RsLog.logDefault("compressBitmap " + baos.toByteArray().length + " options " + options + " max " + maxSize);
                // reset empties the stream, so each measurement counts only the latest encoding.
                baos.reset();//清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;//每次都减少10
            }
            // If no quality fits, both dimensions are halved and the method recurses, so each
            // level quarters the pixel count (2000x1000 becomes 1000x500). The return value is the
            // input bitmap or a scaled copy whose JPEG encoding fits, not the compressed bytes.
            if (baos.toByteArray().length > maxSize) {
                return compressBitmap(maxSize, Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false));
            } else {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only when encoding or scaling threw an exception.
        return null;
    }

    /**
     * Uses the same quality-then-halving search as compressBitmap but returns the JPEG bytes. It
     * recycles the bitmap that produced them: the caller's own bitmap when no scaling was needed,
     * otherwise the last scaled copy.
     */
    @Nullable
    public static byte[] compressBitmapToBytes(Bitmap bitmap, int maxSize) {
        // 初始化一个ByteArrayOutputStream对象
        byte[] bytes;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            int options = 100;
            while (baos.toByteArray().length > maxSize) {
                if (options == 10) break;
                RsLog.logDefault("compressBitmap " + baos.toByteArray().length + " options " + options + " max " + maxSize);
                baos.reset();//清空baos
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
                options -= 10;//每次都减少10
            }
            bytes = baos.toByteArray();
            if (bytes.length > maxSize) {
                return compressBitmapToBytes(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false), maxSize);
            } else {
                // Once the bitmap is recycled it can no longer be drawn, so a caller whose bitmap
                // fit directly must not use it after this returns.
                bitmap.recycle();
                return bytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A null result means an exception was caught while encoding or scaling.
        return null;
    }


    // 获取圆角位图（不带描边）
    public static Bitmap createRoundedBitmap(Bitmap bitmap, int radiusX, int radiusY) {
        // Because hasBorder is false, the border width and color are ignored.
        return createRoundedBitmapWithBorder(bitmap, radiusX, radiusY, false, 0, 0);
    }

    // 获取圆角位图（可配置描边）
    public static Bitmap createRoundedBitmapWithBorder(Bitmap bitmap, int radiusX, int radiusY, boolean hasBorder, int borderWidth, int borderColor) {
        // The output matches the source size and uses ARGB_8888, so the corners cut away can be
        // fully transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // The rounded shape is drawn first as a mask. With SRC_IN on the next draw, source pixels
        // are kept only where this shape is opaque, so everything outside the corner radius stays
        // transparent.
        canvas.drawRoundRect(rectF, (float) radiusX, (float) radiusY, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        if (hasBorder) {
            // A border color of 0 is replaced by a fixed opaque default, so 0 cannot be used as a
            // border color.
            if (borderColor == 0) {
                borderColor = 0xfffea248;
            }
            paint.setColor(borderColor);
            paint.setColor(borderColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // The same rounded rect is stroked, so the border follows the rounded corners.
            canvas.drawRoundRect(rectF, (float) radiusX, (float) radiusY, paint);
        }
        return output;
    }

    // 获取数字圆圈
    public static Bitmap createCircleNumberBitmap(int number, boolean hasShadow, int color, int borderColor, int textColor) {
        // Draws on a fixed 120x120 canvas with a circle of radius 30 at (60,60); the rest of the
        // canvas stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        // With a shadow, a borderColor circle is painted first and the fill-color circle is
        // painted over it at the same center and radius.
        if (hasShadow) {
            paint.setColor(borderColor);
            canvas.drawCircle(60, 60, 30, paint);
        }
        paint.setColor(color);
        canvas.drawCircle(60, 60, 30, paint);
        // 绘制数字
        paint.setColor(textColor);
        // Numbers of 100 or more use text size 23 instead of 28.
        if (number >= 100) {
            paint.setTextSize(23);
        } else {
            paint.setTextSize(28);
        }
        // 设置数字居中
        paint.setTextAlign(Paint.Align.CENTER);
        // 设置数字加粗
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // 设置数字在中心位置
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // top is negative and bottom is positive, so subtracting half of each centers the text box
        // on y=60. For example, top -30 and bottom 8 give 60+15-4 = 71.
        int baseLineY = (int) (60 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        String numberStr = String.valueOf(number);
        updateUnderlineForText(paint, numberStr);
        canvas.drawText(numberStr, 60, baseLineY, paint);
        return bitmap;
    }

    // 获取图片Marker
    public static Bitmap createNumberMarkerBitmap(int number, boolean isSelected, boolean isLastOne, boolean isInvalid) {
        // Uses the same 120x120 canvas and center as createCircleNumberBitmap.
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true); //消除锯齿
        // 绘制小圆点
        if (isSelected) {
            paint.setColor(Color.parseColor("#FFFFFF"));
            canvas.drawCircle(60, 60, 30, paint);
            paint.setColor(Color.parseColor("#336DFF"));
            canvas.drawCircle(60, 60, 26, paint);
            paint.setColor(Color.parseColor("#FFFFFF"));
        } else {
            paint.setColor(Color.parseColor("#336DFF"));
            canvas.drawCircle(60, 60, 30, paint);
            paint.setColor(Color.parseColor("#DCE6FF"));
            canvas.drawCircle(60, 60, 26, paint);
            paint.setColor(Color.parseColor("#336DFF"));
        }

        // 绘制数字
        if (number >= 100) {
            paint.setTextSize(23);
        } else {
            paint.setTextSize(28);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        int centerX = 60;
        // centerX also serves as the vertical center because the canvas is square.
        int baseLineY = (int) (centerX - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        String numberStr = String.valueOf(number);
        updateUnderlineForText(paint, numberStr);
        canvas.drawText(numberStr, centerX, baseLineY, paint);
        return bitmap;
    }

    // 获取楼层序号位图
    public static Bitmap createFloorIndexBitmap(int index, String text) {
        // The label size comes from dimension resources converted to pixels and truncated to int.
        int width = (int) RsBase.application.getResources().getDimension(R.dimen.rsdp47);
        int height = (int) RsBase.application.getResources().getDimension(R.dimen.rsdp30);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paintBg = new Paint();
        paintBg.setAntiAlias(true); //消除锯齿

        Bitmap markerBgSrc = null;
        // The background drawable is stretched to the full label bitmap.
        markerBgSrc = drawableToBitmap(RsBase.application, R.drawable.base_bg_floor_index_normal, width, height);

        if (markerBgSrc != null) {
            canvas.drawBitmap(markerBgSrc, 0, 0, paintBg);
        }

        Paint paint = new Paint();
        // The default label is the index followed by "F", so 3 gives "3F".
        String indexStr = index + "F";
        paint.setColor(ContextCompat.getColor(RsBase.application, R.color.Blue_6));
        // Indices of 100 or more use the smaller rssp14 size instead of rssp16.
        if (index >= 100) {
            paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp14));
        } else {
            paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp16));
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 设置数字居中
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);                   //设置着色样式为填充
        paint.setLetterSpacing(0.01f);
        paint.setFakeBoldText(true);
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // height / 2 is integer division. The baseline centers the text box vertically, in the
        // same way as in createCircleNumberBitmap.
        int baseLineY = (int) (height / 2 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        // A non-empty text replaces the index label. Text equal to "WWW" is drawn at half the
        // rssp16 size.
        if (!TextUtils.isEmpty(text)) {
            indexStr = text;
            if (text.equals("WWW")) {
                paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp16) / 2);
            }
        }
        // With center alignment, x = width / 2 is the horizontal middle of the label.
        canvas.drawText(indexStr, width / 2, baseLineY, paint);
        return bitmap;
    }

    // 获取楼层序号位图
    public static Bitmap createSecondaryFloorIndexBitmap(int index, String text) {
        // Same layout as createFloorIndexBitmap, but with a different background drawable and text
        // sizes rssp12 and rssp14. The "WWW" case still uses half of rssp16.
        int width = (int) RsBase.application.getResources().getDimension(R.dimen.rsdp47);
        int height = (int) RsBase.application.getResources().getDimension(R.dimen.rsdp30);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paintBg = new Paint();
        paintBg.setAntiAlias(true); //消除锯齿

        Bitmap markerBgSrc = null;
        markerBgSrc = drawableToBitmap(RsBase.application, R.drawable.base_bg_floor_index_normal_2, width, height);

        if (markerBgSrc != null) {
            canvas.drawBitmap(markerBgSrc, 0, 0, paintBg);
        }

        Paint paint = new Paint();
        String indexStr = index + "F";
        paint.setColor(ContextCompat.getColor(RsBase.application, R.color.Blue_6));
        if (index >= 100) {
            paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp12));
        } else {
            paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp14));
        }
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 设置数字居中
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);                   //设置着色样式为填充
        paint.setLetterSpacing(0.01f);
        paint.setFakeBoldText(true);
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        int baseLineY = (int) (height / 2 - top / 2 - bottom / 2);//基线中间点的y轴计算公式
        if (!TextUtils.isEmpty(text)) {
            indexStr = text;
            if (text.equals("WWW")) {
                paint.setTextSize((int) RsBase.application.getResources().getDimension(R.dimen.rssp16) / 2);
            }
        }
        canvas.drawText(indexStr, width / 2, baseLineY, paint);
        return bitmap;
    }

    // 获取点云图
    public static Bitmap createPointCloudBitmap(int number, boolean isSelected, boolean isLastOne, boolean isInvalid, boolean hasTransformIcon) {
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint();
        paint.setAntiAlias(true); //消除锯齿
        // This is the text color for unselected markers; the two selected branches override it.
        int textColor = Color.parseColor("#D9FFFFFF");
        // One of five cached backgrounds is chosen: selected and invalid, selected, invalid, last,
        // or normal. isLastOne matters only when the marker is neither selected nor invalid. Each
        // background is rendered at 120x120 on first use and then drawn scaled into the central
        // square from 30 to 90.
        if (isSelected) {
            if (isInvalid) {
                if (pointCloudInvalidSelectedBitmap == null) {
                    pointCloudInvalidSelectedBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_index_invalid_selected, 120, 120);
                }
                canvas.drawBitmap(pointCloudInvalidSelectedBitmap, null,
                        new RectF(60 / 2f, 60 / 2f, 120 - 60 / 2f, 120 - 60 / 2f), paint);
                textColor = Color.parseColor("#D9F57B00");
            } else {
                if (pointCloudSelectedBitmap == null) {
                    pointCloudSelectedBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_index_selected, 120, 120);
                }
                canvas.drawBitmap(pointCloudSelectedBitmap, null,
                        new RectF(60 / 2f, 60 / 2f, 120 - 60 / 2f, 120 - 60 / 2f), paint);
                textColor = Color.parseColor("#D9336DFF");
            }
        } else {
            if (isInvalid) {
                if (pointCloudInvalidBitmap == null) {
                    pointCloudInvalidBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_index_invalid, 120, 120);
                }
                canvas.drawBitmap(pointCloudInvalidBitmap, null,
                        new RectF(60 / 2f, 60 / 2f, 120 - 60 / 2f, 120 - 60 / 2f), paint);
            } else {
                if (isLastOne) {
                    if (pointCloudLastBitmap == null) {
                        pointCloudLastBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_index_last, 120, 120);
                    }
                    canvas.drawBitmap(pointCloudLastBitmap, null,
                            new RectF(60 / 2f, 60 / 2f, 120 - 60 / 2f, 120 - 60 / 2f), paint);
                } else {
                    if (pointCloudNormalBitmap == null) {
                        pointCloudNormalBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_index_normal, 120, 120);
                    }
                    canvas.drawBitmap(pointCloudNormalBitmap, null,
                            new RectF(60 / 2f, 60 / 2f, 120 - 60 / 2f, 120 - 60 / 2f), paint);
                }
            }
        }
        if (hasTransformIcon) {
            // The icon is decoded on every call, unlike the cached backgrounds. It is drawn into a
            // 48x48 box whose center is offset 2.3 × 12 = 27.6px right of and above (60,60),
            // giving the box (63.6, 8.4)-(111.6, 56.4).
            Bitmap tempBitmapIcon = loadBitmapResource(RsBase.application, R.drawable.ic_closeup_bind);
            canvas.drawBitmap(tempBitmapIcon, null, new RectF(120 / 2f + 2.3f * (60 - 48) - 48 / 2f, 120 / 2f - 2.3f * (60 - 48) - 48 / 2f,
                    120 / 2f + 2.3f * (60 - 48) + 48 / 2f, 120 / 2f - 2.3f * (60 - 48) + 48 / 2f), paint);
        }
        // 绘制数字
        if (number == 0) {
            return bitmap;
        }
        paint.setColor(textColor);
        if (number >= 100) {
            paint.setTextSize(28);
        } else {
            paint.setTextSize(32);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        // The bundled font resource is loaded only on API 26 and above; older devices keep the
        // plain sans-serif typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = RsBase.application.getResources().getFont(R.font.rs_tg_type_bold);
        }
        paint.setTypeface(font);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        int centerX = 60;
        // Only top is used here, so the baseline is 60 plus half the distance from baseline to
        // top. For example, top -32 gives 76.
        int baseLineY = (int) (centerX - top / 2);//基线中间点的y轴计算公式
        String numberStr = String.valueOf(number);
        updateUnderlineForText(paint, numberStr);
        canvas.drawText(numberStr, centerX, baseLineY, paint);
        return bitmap;
    }

    // 获取默认圆圈
    public static Bitmap createDefaultCircleBitmap(int number, boolean hasShadow) {
        // Preset with a colorGray fill and colorWhite for both the shadow circle and the text.
        return createCircleNumberBitmap(number, hasShadow, colorGray, colorWhite, colorWhite);
    }

    // 获取loading圖標
    public static Bitmap createLoadingBitmap() {
        // The loading image is rendered once at 60x60 and cached. Each call returns an immutable
        // ARGB_4444 copy, so callers never receive the shared cached instance.
        if (pointCloudLoadingBitmap == null) {
            pointCloudLoadingBitmap = drawableToBitmap(RsBase.application, R.drawable.base_bg_point_cloud_loading, 60, 60);
        }
        return pointCloudLoadingBitmap.copy(Bitmap.Config.ARGB_4444, false);
    }

    // 获取点位Marker
    public static Bitmap createPointMarkerBitmap(int pointIndex, boolean isPointCloud, boolean isVrPoint, boolean isLastOnePoint, boolean isInvalidPoint, boolean hasTransformIcon) {
        // isVrPoint is passed as the selected flag to whichever builder is used; only the
        // point-cloud path uses hasTransformIcon.
        if (isPointCloud) {
            return createPointCloudBitmap(pointIndex, isVrPoint, isLastOnePoint, isInvalidPoint, hasTransformIcon);
        } else {
            return createNumberMarkerBitmap(pointIndex, isVrPoint, isLastOnePoint, isInvalidPoint);
        }
    }

    // 获取橙色圆圈
    public static Bitmap createOrangeCircleBitmap(int number, boolean hasShadow) {
        // Preset that uses colorOrange for the fill, the shadow circle and the text.
        return createCircleNumberBitmap(number, hasShadow, colorOrange, colorOrange, colorOrange);
    }

    // 获取浅色圆圈
    public static Bitmap createLightCircleBitmap(int number, boolean hasShadow) {
        // Preset with a colorOrangeTranslucent fill, a colorPeach shadow circle and colorLightGray
        // text.
        return createCircleNumberBitmap(number, hasShadow, colorOrangeTranslucent, colorPeach, colorLightGray);
    }

    // 采样长宽
    public static Bitmap decodeSampledBitmapFromFile(String imageFileName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options without allocating pixels. The
        // second decode, with the sample size applied, loads the image.
        options.inJustDecodeBounds = true;
        TypedValue value = new TypedValue();
        options.inTargetDensity = value.density;
        BitmapFactory.decodeFile(imageFileName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFileName, options);
    }

    // drawable 转 bitmap
    public static Bitmap drawableToBitmap(Context context, int drawableId, int widthPx, int heightPx) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Below API 21 the drawable is wrapped and mutated, so later state changes do not reach
        // the drawable shared from the resource cache.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }

        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the canvas, so the drawable is stretched to exactly widthPx by heightPx
        // whatever its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // 加载文件位图
    public static Bitmap loadBitmapFromFile(String filePath) {
        // Decodes at the file's own pixel size with no sampling.
        return BitmapFactory.decodeFile(filePath);
    }

    // 加载本地资源文件位图（会被缩放）
    public static Bitmap loadBitmapResource(Context context, int bitmapResId) {
        // decodeResource scales the image from the density of its resource folder to the device
        // density.
        return BitmapFactory.decodeResource(context.getResources(), bitmapResId);
    }

    // 加载本地资源文件位图（不会被缩放）
    public static Bitmap loadBitmapResourceUnscaled(int bitmapResId) {
        Resources resource = RsBase.application.getResources();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        TypedValue value = new TypedValue();
        try {
            // Opening the raw resource with a TypedValue fills in the density of the folder it
            // resolves from. The stream is closed at once because only that value is needed.
            resource.openRawResource(bitmapResId, value).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        options.inTargetDensity = value.density;
        // With inScaled false, the decoded bitmap keeps the file's pixel dimensions.
        options.inScaled = false;
        return BitmapFactory.decodeResource(resource, bitmapResId, options);
    }

    // 判断文件是不是图片文件
    public static boolean isImageFile(String imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        // A bounds-only decode sets outWidth and outHeight to -1 when the file cannot be decoded,
        // so this check never loads pixels.
        return options.outWidth != -1 && options.outHeight != -1;
    }

    public static Bitmap rotateBitmap(Bitmap origin, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels. For a 90-degree turn the result's width and
        // height swap, because createBitmap sizes the output to the transformed bounds.
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }


    public static Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {
        // A target of zero in either dimension returns origin unchanged; a null origin comes back
        // as null.
        if (newWidth != 0 && newHeight != 0) {
            Bitmap result = origin;
            if (origin != null) {
                int w = origin.getWidth();
                int h = origin.getHeight();
                Matrix m = new Matrix();
                // Scale factors are computed per axis, so the aspect ratio is not kept. For
                // example, 200x100 scaled to 100x100 gives sw 0.5 and sh 1.0.
                float sw = (float) (newWidth / (double) w);
                float sh = (float) (newHeight / (double) h);
                m.postScale(sw, sh);
                result = Bitmap.createBitmap(origin, 0, 0, w, h, m, true);
            }

            return result;
        } else {
            return origin;
        }
    }

    // 仅由6、9组成的数字加下划线，便于区分6和9
    public static void updateUnderlineForText(Paint paint, String text) {
        // Every 6 and 9 is removed, and the text is underlined only if nothing is left. So "69"
        // and "966" are underlined, while "16" is not.
        text = text.replace("6", "");
        text = text.replace("9", "");
        paint.setUnderlineText(text.isEmpty());
    }
}
