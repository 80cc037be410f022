/*
 * Collects static helpers for phone and number string checks and formatting, bitmap decoding,
 * rotation, cropping and JPEG size reduction, view measurement and text styling, and device,
 * network and package queries. The image path starts in getBitmap, which subsamples the file. It
 * then calls readPictureDegree and rotaingImageView to undo EXIF rotation, and resizeImage for the
 * exact size. revitionBitmap and revitionImageSize reuse resizeImage before a falling-quality JPEG
 * loop. String helpers build on isEmpty and trim, and many return null, "" or 0 for missing input.
 * No method reads or writes the two static fields, so calls share no state and need no order.
 */
package com.cydetec.ljdataunion.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every method opens with AppMethodBeat.i and closes with AppMethodBeat.o using the same id on
 * every exit path, including early returns and catch blocks, so the Matrix trace sees balanced
 * entry and exit; any new return needs its matching o call.
 */
public class Tools {
    private static int screenWidth;
    private static int screenHeight;

    /**
     * Matches the whole string as eleven characters: a leading 1, one character from the bracketed
     * class, then nine digits; String.matches anchors the pattern anyway. A null argument throws
     * NullPointerException.
     */
    public static boolean accountNumberIsTrue(String regex) {
        AppMethodBeat.i(33276);
        boolean matches = regex.matches("^1[3458]\\d{9}$");
        AppMethodBeat.o(33276);
        return matches;
    }

    public static boolean accountPasswordIsValid(String str) {
        AppMethodBeat.i(33282);
        // True when the string holds at least one character from the letter class and at least one
        // from the digit class, in any position: "abc123" passes, "abcdef" fails. Length is not
        // checked.
        boolean valid = str.matches(".*[a-zA-Z].*") && str.matches(".*[0-9].*");
        AppMethodBeat.o(33282);
        return valid;
    }

    /**
     * Appends each code point in the half-open range [from, to) as a char; appendChar(sb, 48, 58)
     * appends "0123456789", and from >= to appends nothing.
     */
    public static void appendChar(StringBuilder sb, int from, int to) {
        AppMethodBeat.i(33743);
        for (int i = from; i < to; ++i) {
            sb.append((char) i);
        }

        AppMethodBeat.o(33743);
    }

    public static int dpTpPx(Context context, float dp) {
        AppMethodBeat.i(33837);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so dp is scaled by the display density; adding
        // 0.5 before truncation rounds positive results to nearest, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        int ret = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5D);
        AppMethodBeat.o(33837);
        return ret;
    }

    public static String formatFileSize(Context context, long sizeBytes) {
        AppMethodBeat.i(33340);
        String formatted = Formatter.formatFileSize(context, sizeBytes);
        AppMethodBeat.o(33340);
        return formatted;
    }

    /**
     * Joins entries as key=value pairs, writing '&' only when another entry follows. Keys and
     * values are not URL-encoded, order follows HashMap iteration, an empty map gives "", and a
     * null value is written as the text null.
     */
    public static String getAppendParamsStr(HashMap<String, String> params) {
        AppMethodBeat.i(33975);
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            if (iter.hasNext()) {
                builder.append("&");
            }
        }

        String result = builder.toString();
        AppMethodBeat.o(33975);
        return result;
    }

    /**
     * Overload that passes mustScale as false.
     */
    public static Bitmap getBitmap(String path, int reqSize, boolean reqWidth) {
        AppMethodBeat.i(33493);
        Bitmap bitmap = getBitmap(path, reqSize, reqWidth, false);
        AppMethodBeat.o(33493);
        return bitmap;
    }

    /**
     * Decodes in three stages: a bounds-only pass sizes the image, a subsampled decode loads it,
     * then EXIF rotation and resizeImage produce the final bitmap. Any exception, including
     * FileNotFoundException for a missing file, yields null.
     */
    public static Bitmap getBitmap(String path, int reqSize, boolean reqWidth, boolean mustScale) {
        AppMethodBeat.i(33555);

        Bitmap result;
        try {
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeFile fill outWidth and outHeight without allocating
            // pixels; when decoding fails both are -1, so no subsampling is chosen.
            boundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, boundsOptions);
            int width = boundsOptions.outWidth;
            int height = boundsOptions.outHeight;
            InputStream stream = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inSampleSize is the integer ratio of one side to reqSize, e.g. 4000x3000 with
            // reqSize 1000 and reqWidth true gives 4000/1000 = 4. The decoder rounds it down to a
            // power of two, so this only approximates the size and resizeImage finishes the
            // scaling. With mustScale the width of a landscape image always decides.
            if (width > reqSize || height > reqSize) {
                if (width > height) {
                    if (mustScale) {
                        options.inSampleSize = width / reqSize;
                    } else {
                        options.inSampleSize = reqWidth ? width / reqSize : height / reqSize;
                    }
                } else {
                    // For a portrait or square image, reqWidth divides the height and otherwise
                    // the width, e.g. 3000x4000 with reqSize 1000 and reqWidth true gives 4.
                    options.inSampleSize = reqWidth ? height / reqSize : width / reqSize;
                }
            }

            options.inJustDecodeBounds = false;
            Bitmap bitmap;
            try {
                // On OutOfMemoryError the decode is retried once from the path with the same
                // options after a GC hint; a second failure leaves bitmap null. The finally block
                // closes the stream whichever branch ran.
                bitmap = BitmapFactory.decodeStream(stream, null, options);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();

                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                } catch (OutOfMemoryError retryOom) {
                    retryOom.printStackTrace();
                    System.gc();
                    bitmap = null;
                }
            } finally {
                stream.close();
            }

            // Rotation happens before resizing so resizeImage compares reqSize with the upright
            // dimensions. If both decodes failed, rotaingImageView passes the null through and
            // resizeImage catches the resulting exception and returns null, so null is returned;
            // when only resizing returns null, the rotated bitmap is kept.
            int exifDegrees = readPictureDegree(path);
            Bitmap rotaingBitmap = rotaingImageView(exifDegrees, bitmap);
            Bitmap resizeImage = resizeImage(rotaingBitmap, reqSize, reqWidth, mustScale);
            if (resizeImage != null) {
                rotaingBitmap = resizeImage;
            }

            result = rotaingBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(33555);
            return null;
        }

        AppMethodBeat.o(33555);
        return result;
    }

    public static int getBuildVersion(Context context) {
        AppMethodBeat.i(34001);
        // Returns the installed package's versionCode, or 0 for a null context, an empty package
        // name, a missing PackageInfo or any Throwable such as NameNotFoundException.
        if (context == null) {
            AppMethodBeat.o(34001);
            return 0;
        } else {
            try {
                String packageName = context.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    AppMethodBeat.o(34001);
                    return 0;
                }

                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi == null) {
                    AppMethodBeat.o(34001);
                    return 0;
                }

                int versionCode = pi.versionCode;
                AppMethodBeat.o(34001);
                return versionCode;
            } catch (Throwable e) {
                AppMethodBeat.o(34001);
                return 0;
            }
        }
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        AppMethodBeat.i(33601);
        if (bitmap == null) {
            AppMethodBeat.o(33601);
            return null;
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // Crops to the top-left min(width, height) square: a circle of that diameter is drawn,
            // then SRC_IN keeps the source pixels only where the circle is. A 200x100 bitmap gives
            // a 100x100 output with the circle centered at (50, 50).
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            float roundPx = (float) (size / 2);
            canvas.drawCircle(roundPx, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
            AppMethodBeat.o(33601);
            return output;
        }
    }

    public static String getFilePathForUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        AppMethodBeat.i(33372);
        // "_data" is the MediaStore column holding a file path. The first row's value is returned,
        // or null when the query gives no cursor or no rows, and the cursor is closed on both row
        // outcomes.
        String[] filePathColumn = new String[]{"_data"};
        Cursor cursor = context.getContentResolver().query(uri, filePathColumn, selection, selectionArgs, null);
        String picturePath = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                cursor.close();
            } else {
                cursor.close();
                picturePath = null;
            }
        } else {
            picturePath = null;
        }

        AppMethodBeat.o(33372);
        return picturePath;
    }

    public static Matcher getFloatMatcher(String str) {
        AppMethodBeat.i(33862);
        Matcher ret;
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(33862);
            ret = null;
            return ret;
        } else {
            // Chooses a signed-decimal pattern when the text contains a dot and a signed-integer
            // pattern otherwise. The matcher is returned unstarted, so callers must call find()
            // before start() or end(), and null comes back for null or empty input.
            String reg = str.contains(".") ? "-?[0-9]+(\\.[0-9]+)?" : "-?[0-9]+";
            Pattern p = Pattern.compile(reg);
            ret = p.matcher(str);
            AppMethodBeat.o(33862);
            return ret;
        }
    }

    public static String getForegroundActivityName(Context context) {
        AppMethodBeat.i(33632);
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks lists tasks most recent first, so element 0's topActivity is taken as
        // the foreground one. The short class name is relative to the package when the activity
        // lives in it. On newer platform versions the list is limited to the caller's own tasks.
        ComponentName cn = mActivityManager.getRunningTasks(100).get(0).topActivity;
        String className = cn.getShortClassName();
        AppMethodBeat.o(33632);
        return className;
    }

    public static int getHeight(View view) {
        AppMethodBeat.i(33673);
        if (view != null) {
            // Measures with UNSPECIFIED specs (mode 0) so the view reports its desired height
            // regardless of parent limits. This re-measures the view and may differ from its
            // laid-out height; a null view gives 0.
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, 0), android.view.View.MeasureSpec.makeMeasureSpec(0, 0));
            int measuredHeight = view.getMeasuredHeight();
            AppMethodBeat.o(33673);
            return measuredHeight;
        } else {
            AppMethodBeat.o(33673);
            return 0;
        }
    }

    // Bounding box around a point, distance in meters: {minLon, maxLon, minLat, maxLat}.
    public static double[] getLatLonRange(double longitude, double latitude, int distance) {
        // Works on a sphere: dividing the distance by the constant turns it into a central angle d
        // in radians, and PI180 converts degrees to radians.
        AppMethodBeat.i(33713);
        double[] scope = new double[4];
        double PI180 = 0.01745329252D;
        double lat = latitude * PI180;
        double sinLat = Math.sin(lat);
        double cosLat = Math.cos(lat);
        double cosDist = Math.cos((double) distance / 6370693.5D);
        // Two points on one latitude satisfy cos d = sin²φ + cos²φ·cos Δλ, so Δλ = acos((cos d −
        // sin²φ)/cos²φ); at φ = 0 this reduces to Δλ = d. The result is NaN when that argument
        // leaves [-1, 1], as when the range reaches a pole.
        double degree = Math.acos((cosDist - sinLat * sinLat) / (cosLat * cosLat));
        double longIntercept = degree / PI180;
        scope[0] = longitude - longIntercept;
        scope[1] = longitude + longIntercept;
        // The latitude bounds are the roots x of x² − 2·cos d·sinφ·x + (cos²d − cos²φ) = 0, namely
        // sin(φ − d) and sin(φ + d). a1 is the smaller root, so scope[2] is φ − d and scope[3] is
        // φ + d. At φ = 0 the discriminant is 4·sin²d and the roots are ±sin d.
        double as1 = 0.0D - 2.0D * cosDist * sinLat;
        double b = 0.0D - as1;
        double delt = as1 * as1 - 4.0D * (cosDist * cosDist - cosLat * cosLat);
        double a1 = (b - Math.sqrt(delt)) / 2.0D;
        double a2 = (b + Math.sqrt(delt)) / 2.0D;
        // 57.29577951307855 is 180/π, converting the asin results from radians back to degrees.
        double latIntercept1 = Math.asin(a1) * 57.29577951307855D;
        double latIntercept2 = Math.asin(a2) * 57.29577951307855D;
        scope[2] = latIntercept1;
        scope[3] = latIntercept2;
        AppMethodBeat.o(33713);
        return scope;
    }

    public static String getNetType(Context context) {
        String netType = "";
        AppMethodBeat.i(33640);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        if (networkInfo != null) {
            // Type 1 is ConnectivityManager.TYPE_WIFI. Any other active network is labelled from
            // TelephonyManager, and no active network gets the fallback label.
            if (networkInfo.getType() == 1) {
                netType = "WIFI";
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Data state 2 is DATA_CONNECTED. Codes 1, 2 and 4 (GPRS, EDGE, CDMA) map to 2G.
                // Codes 3, 5, 6, 8, 10 and 12 (UMTS, EVDO_0, EVDO_A, HSDPA, HSPA, EVDO_B) map to
                // 3G, and 13 (LTE) maps to 4G. Every other code, and a disconnected data state,
                // gets the fallback label.
                if (tm != null && tm.getDataState() == 2) {
                    switch (tm.getNetworkType()) {
                        case 1:
                        case 2:
                        case 4:
                            netType = "2G";
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 10:
                        case 12:
                            netType = "3G";
                            break;
                        case 13:
                            netType = "4G";
                            break;
                        default:
                            netType = "其他";
                    }
                } else {
                    netType = "其他";
                }
            }
        } else {
            netType = "其他";
        }

        AppMethodBeat.o(33640);
        return netType;
    }

    /**
     * Resolves a picked-image Intent to a file path. From SDK 19, a media document URI has an id of
     * the form type:id, and the part after the colon is looked up as _id in the external images
     * table. Other URIs and older platforms query the URI itself, and a null Intent yields null.
     */
    @SuppressLint({"NewApi"})
    public static String getPicPathFormLibs(Context context, Intent data) {
        AppMethodBeat.i(33361);
        String picPath = null;
        if (data != null) {
            Uri uri = data.getData();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!DocumentsContract.isDocumentUri(context, uri) || !"com.android.providers.media.documents".equals(uri.getAuthority())) {
                    picPath = getFilePathForUri(context, uri, null, null);
                    AppMethodBeat.o(33361);
                    return picPath;
                }

                String docId = DocumentsContract.getDocumentId(uri);
                String id = docId.split(":")[1];
                String selection = "_id=?";
                String[] selectionArgs = new String[]{id};
                picPath = getFilePathForUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
                AppMethodBeat.o(33361);
                return picPath;
            }

            picPath = getFilePathForUri(context, uri, null, null);
        }

        AppMethodBeat.o(33361);
        return picPath;
    }

    public static String getRealURLString(String url) {
        AppMethodBeat.i(33812);
        String decoded = null;

        try {
            // Turns %XX escapes into UTF-8 characters and '+' into spaces, so "a%20b+c" becomes "a
            // b c". Null is returned only for an unsupported charset, which UTF-8 never is in
            // Java. A malformed escape such as a trailing % throws IllegalArgumentException to the
            // caller.
            decoded = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppMethodBeat.o(33812);
            return decoded;
        }

        AppMethodBeat.o(33812);
        return decoded;
    }

    public static SpannableString getReleaseColorString(String content, int color, int start, int end) {
        AppMethodBeat.i(33271);
        SpannableString spannableString = new SpannableString(content);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not
        // take the color. start and end must lie within content or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(color), start, end, 33);
        AppMethodBeat.o(33271);
        return spannableString;
    }

    public static Spanned getReleaseString(String strings, Object[] values) {
        AppMethodBeat.i(33268);
        // The formatted result is parsed as HTML, so values containing markup become styling
        // rather than literal text.
        String formatStrings = String.format(strings, values);
        Spanned ret = Html.fromHtml(formatStrings);
        AppMethodBeat.o(33268);
        return ret;
    }

    public static String getReleaseVersion(Context context) {
        AppMethodBeat.i(33990);
        // Does the same lookups as getBuildVersion but returns versionName, with "" for every
        // failure and for a null or empty name.
        if (context == null) {
            AppMethodBeat.o(33990);
            return "";
        } else {
            try {
                String packageName = context.getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    AppMethodBeat.o(33990);
                    return "";
                }

                PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
                if (pi == null) {
                    AppMethodBeat.o(33990);
                    return "";
                }

                String versionName = "";
                if (!TextUtils.isEmpty(pi.versionName)) {
                    versionName = pi.versionName;
                }

                AppMethodBeat.o(33990);
                return versionName;
            } catch (Throwable e) {
                AppMethodBeat.o(33990);
                return "";
            }
        }
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        AppMethodBeat.i(33581);
        // Draws a rounded rectangle covering the whole bitmap, then SRC_IN keeps the source pixels
        // only inside it, leaving the clipped corners transparent. A null bitmap throws
        // NullPointerException.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        AppMethodBeat.o(33581);
        return output;
    }

    public static String getSerectTeleNum(String teleNum) {
        AppMethodBeat.i(33764);
        String ret = null;
        // Masks characters 4 to 7 when the trimmed text is 11 characters long, so "13812345678"
        // becomes "138****5678"; anything else returns null.
        if (!TextUtils.isEmpty(teleNum) && 11 == teleNum.trim().length()) {
            ret = teleNum.trim().substring(0, 3) + "****" + teleNum.trim().substring(7);
            AppMethodBeat.o(33764);
            return ret;
        } else {
            AppMethodBeat.o(33764);
            return ret;
        }
    }

    public static SpannableString getSpannableString(String str, int size) {
        AppMethodBeat.i(33871);
        // Gives the first numeric run found by getFloatMatcher the given size, in dip because of
        // the true flag. "price 120 total" gets the span over "120", and text with no digits is
        // returned unstyled.
        Matcher p = getFloatMatcher(str);
        SpannableString sp = new SpannableString(str);
        if (p != null && p.find()) {
            sp.setSpan(new AbsoluteSizeSpan(size, true), p.start(), p.end(), 33);
        }

        AppMethodBeat.o(33871);
        return sp;
    }

    public static Bitmap getSquareRoundedBitmap(Bitmap bitmap, float roundPx) {
        AppMethodBeat.i(33802);
        if (bitmap == null) {
            AppMethodBeat.o(33802);
            return null;
        } else {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // Output is size×size with rounded corners, size being the shorter side. The source is
            // drawn through SRC_IN onto the rounded mask: a wider source at x = −(width − size)/2,
            // a taller one shifted up by half its extra height. A 100x300 source is drawn at y =
            // −100 so its middle 100x100 fills the output. Null input gives null.
            int size = Math.min(width, height);
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            if (output == null) {
                AppMethodBeat.o(33802);
                return null;
            } else {
                Canvas canvas = new Canvas(output);
                Rect rect = new Rect(0, 0, size, size);
                RectF rectF = new RectF(rect);
                canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                if (width > height) {
                    canvas.drawBitmap(bitmap, (float) (-((width - size) / 2)), 0.0F, paint);
                } else {
                    canvas.drawBitmap(bitmap, 0.0F, (float) (-((height - size) / 2)), paint);
                }

                AppMethodBeat.o(33802);
                return output;
            }
        }
    }

    public static int getStatusBarHeight() {
        AppMethodBeat.i(33877);
        Resources resources = Resources.getSystem();
        // Looks up the platform status_bar_height dimension by name in the system resources, so no
        // context is needed; an id of 0 means the resource is absent and the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }

        AppMethodBeat.o(33877);
        return height;
    }

    public static String getString(String[] stringArray) {
        AppMethodBeat.i(33758);
        // Joins the array with two spaces between elements and none at the ends: {"a", "b"} gives
        // "a  b", and an empty array gives "".
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < stringArray.length; ++i) {
            builder.append(stringArray[i]);
            if (i != stringArray.length - 1) {
                builder.append("  ");
            }
        }

        String result = builder.toString();
        AppMethodBeat.o(33758);
        return result;
    }

    public static String getSubstringResult(String src, String specifiedStr) {
        AppMethodBeat.i(33912);
        // Removes one occurrence of specifiedStr, trying a prefix first, then a suffix, then the
        // first inner match. ("abcab", "ab") gives "cab", ("xab", "ab") gives "x" and ("xaby",
        // "ab") gives "xy". src comes back unchanged when no match exists, and "" when either
        // argument is null or empty.
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(specifiedStr)) {
            if (src.startsWith(specifiedStr)) {
                src = src.substring(specifiedStr.length());
            } else if (src.endsWith(specifiedStr)) {
                src = src.substring(0, src.length() - specifiedStr.length());
            } else {
                int pos = src.indexOf(specifiedStr);
                if (pos != -1) {
                    String first = src.substring(0, pos);
                    String second = src.substring(pos + specifiedStr.length());
                    src = first + second;
                }
            }

            AppMethodBeat.o(33912);
            return src;
        } else {
            AppMethodBeat.o(33912);
            return "";
        }
    }

    public static int getWidth(View view) {
        AppMethodBeat.i(33664);
        if (view != null) {
            // Width counterpart of getHeight, measured with UNSPECIFIED specs; setMaxWidth relies
            // on it for sibling widths.
            view.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, 0), android.view.View.MeasureSpec.makeMeasureSpec(0, 0));
            int measuredWidth = view.getMeasuredWidth();
            AppMethodBeat.o(33664);
            return measuredWidth;
        } else {
            AppMethodBeat.o(33664);
            return 0;
        }
    }

    public static void hideInputWindow(Activity activity) {
        AppMethodBeat.i(33842);
        // Acts only when a view in the activity has focus and is attached to a window. Flag 2 is
        // InputMethodManager.HIDE_NOT_ALWAYS, which leaves a keyboard shown with SHOW_FORCED in
        // place.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            IBinder focusToken = focusView.getWindowToken();
            if (focusToken != null) {
                InputMethodManager localInputManage = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                localInputManage.hideSoftInputFromWindow(focusToken, 2);
            }
        }

        AppMethodBeat.o(33842);
    }

    public static String hideMobile(String orignalMobile) {
        AppMethodBeat.i(33885);
        // Masks characters 4 to 7 only when isMobileNumber accepts the input, so "13812345678"
        // becomes "138****5678"; other input, including null, is returned as given.
        if (isMobileNumber(orignalMobile)) {
            String mask = "****";
            String newString = orignalMobile.substring(0, 3) + mask + orignalMobile.substring(7);
            AppMethodBeat.o(33885);
            return newString;
        } else {
            AppMethodBeat.o(33885);
            return orignalMobile;
        }
    }

    public static boolean isConnectNet(Context context) {
        AppMethodBeat.i(33319);
        if (context == null) {
            AppMethodBeat.o(33319);
            return false;
        } else {
            ConnectivityManager connectivityManager;
            if ((connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)) == null) {
                AppMethodBeat.o(33319);
                return false;
            } else {
                // True if any network listed by getAllNetworkInfo is connected, not only the
                // active one; a null context or missing service gives false.
                NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
                if (networkInfo != null) {
                    for (int i = 0; i < networkInfo.length; ++i) {
                        if (networkInfo[i].isConnected()) {
                            AppMethodBeat.o(33319);
                            return true;
                        }
                    }
                }

                AppMethodBeat.o(33319);
                return false;
            }
        }
    }

    public static boolean isEmpty(String str) {
        AppMethodBeat.i(33207);
        boolean empty = TextUtils.isEmpty(str);
        AppMethodBeat.o(33207);
        return empty;
    }

    public static boolean isHasSDCard() {
        AppMethodBeat.i(33324);
        // "mounted" is Environment.MEDIA_MOUNTED, meaning external storage is present with read
        // and write access.
        boolean mounted = Environment.getExternalStorageState().equals("mounted");
        AppMethodBeat.o(33324);
        return mounted;
    }

    public static boolean isMobileNumber(String mobiles) {
        AppMethodBeat.i(33292);
        boolean isMobile = false;
        if (mobiles == null) {
            AppMethodBeat.o(33292);
            return isMobile;
        } else {
            // Requires exactly eleven digits, and newhouseNumberIsTrue adds the leading 1; null
            // gives false without throwing.
            isMobile = mobiles.matches("^\\d{11}$") && newhouseNumberIsTrue(mobiles);
            AppMethodBeat.o(33292);
            return isMobile;
        }
    }

    public static boolean isNotEmpty(String str) {
        AppMethodBeat.i(33210);
        boolean notEmpty = !isEmpty(str);
        AppMethodBeat.o(33210);
        return notEmpty;
    }

    public static boolean isNullity(String src) {
        AppMethodBeat.i(33204);
        // Treats null, empty and the literal "0" as no value, while "0.0" and " 0" count as
        // values.
        boolean nullity = isEmpty(src) || TextUtils.equals(src, "0");
        AppMethodBeat.o(33204);
        return nullity;
    }

    public static boolean isNumValid(String num) {
        AppMethodBeat.i(33849);

        try {
            // True only for text that parses as a double above zero: "2.5" is true, while "0" and
            // "-1" are false. "abc" is false through the caught NumberFormatException, and null or
            // empty fall through to the final false.
            if (!TextUtils.isEmpty(num)) {
                Double dnum = Double.valueOf(num);
                boolean valid;
                if (dnum <= 0.0D) {
                    valid = false;
                } else {
                    valid = true;
                }

                AppMethodBeat.o(33849);
                return valid;
            }

            AppMethodBeat.o(33849);
        } catch (NumberFormatException e) {
            AppMethodBeat.o(33849);
            return false;
        }

        return false;
    }

    public static boolean isNumeric(String str) {
        AppMethodBeat.i(33329);
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(33329);
            return false;
        } else {
            // The pattern allows zero digits, so the empty check above is what makes "" false.
            // Signs, dots and spaces fail, so "-1" is false.
            boolean matches = Pattern.compile("[0-9]*").matcher(str).matches();
            AppMethodBeat.o(33329);
            return matches;
        }
    }

    public static boolean isOpenGps(Context context) {
        AppMethodBeat.i(33300);
        LocationManager localManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // "gps" is LocationManager.GPS_PROVIDER; this reports whether the provider is switched on,
        // not whether a position fix exists.
        boolean isGps = localManager.isProviderEnabled("gps");
        AppMethodBeat.o(33300);
        return isGps;
    }

    public static boolean isValidInt(String num) {
        AppMethodBeat.i(33834);
        boolean valid = false;

        try {
            // Accepts what Integer.parseInt accepts: an optional sign and decimal digits within
            // int range. "2147483648", "1.0" and null all give false.
            Integer.parseInt(num);
            valid = true;
        } catch (NumberFormatException e) {
            AppMethodBeat.o(33834);
            return false;
        }

        AppMethodBeat.o(33834);
        return valid;
    }

    public static boolean isValidNum(String num) {
        AppMethodBeat.i(33824);
        if (TextUtils.isEmpty(num)) {
            AppMethodBeat.o(33824);
            return false;
        } else {
            boolean valid = false;

            try {
                // Float.parseFloat also accepts "1e3", surrounding whitespace, "NaN" and a
                // trailing f or d suffix; any Throwable counts as invalid.
                Float.parseFloat(num);
                valid = true;
            } catch (Throwable e) {
            }

            AppMethodBeat.o(33824);
            return valid;
        }
    }

    public static String myUUID() {
        AppMethodBeat.i(33733);
        StringBuilder uidBuilder = new StringBuilder();
        // Builds a 24-character string from digits and Latin letters collected by appendChar over
        // three half-open code ranges. It has no UUID layout or hyphens, and each character is
        // drawn independently with java.util.Random.
        appendChar(uidBuilder, 48, 58);
        appendChar(uidBuilder, 65, 90);
        appendChar(uidBuilder, 97, 123);
        String charSet = uidBuilder.toString();
        uidBuilder = new StringBuilder();

        for (int i = 0; i < 24; ++i) {
            int len = charSet.length();
            uidBuilder.append(charSet.charAt((new Random()).nextInt(len)));
        }

        String uuid = uidBuilder.toString();
        AppMethodBeat.o(33733);
        return uuid;
    }

    public static boolean newhouseNumberIsTrue(String newhouseStr) {
        AppMethodBeat.i(33286);
        // Checks only length 11 and a leading '1'; isMobileNumber adds the all-digits test. A null
        // argument throws.
        boolean valid = newhouseStr.startsWith("1") && newhouseStr.length() == 11;
        AppMethodBeat.o(33286);
        return valid;
    }

    public static String parserImageName(String path) {
        AppMethodBeat.i(33336);

        try {
            // Takes the text between the last '/' and the last '.', e.g. "/a/b/photo.jpg" gives
            // "photo". With no dot, or a last dot before the last slash, substring throws and the
            // caught exception leaves the original path as the result.
            path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(33336);
        return path;
    }

    public static int readPictureDegree(String path) {
        AppMethodBeat.i(33626);
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // Maps the EXIF Orientation tag to the clockwise rotation that makes the image
            // upright: 3 gives 180, 6 gives 90 and 8 gives 270. The default 1, used when the tag
            // is absent, gives 0, as do mirrored values and an unreadable file.
            int orientation = exifInterface.getAttributeInt("Orientation", 1);
            switch (orientation) {
                case 3:
                    degree = 180;
                    break;
                case 6:
                    degree = 90;
                    break;
                case 8:
                    degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(33626);
        return degree;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int reqSize, boolean reqWidth, boolean mustScale) {
        AppMethodBeat.i(33447);

        // Computes a target size from reqSize, then scales the whole bitmap with a matrix and
        // filtering. The same instance comes back when mustScale is false and both sides already
        // fit within reqSize. OutOfMemoryError or any exception, including a null bitmap, gives
        // null.
        try {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            if (!mustScale && reqSize >= originalWidth && reqSize >= originalHeight) {
                AppMethodBeat.o(33447);
                return bitmap;
            }

            int newWidth;
            int newHeight;
            // For a landscape or square source, reqWidth or mustScale sets the width to reqSize,
            // so 4000x3000 with reqSize 1000 gives 1000x750. With neither flag the height is set
            // instead, giving 1333x1000 after integer division.
            if (originalWidth >= originalHeight) {
                if (reqWidth) {
                    newHeight = reqSize * originalHeight / originalWidth;
                    newWidth = reqSize;
                } else if (mustScale) {
                    newHeight = reqSize * originalHeight / originalWidth;
                    newWidth = reqSize;
                } else {
                    newHeight = reqSize;
                    newWidth = reqSize * originalWidth / originalHeight;
                }
            } else if (reqWidth) {
                newHeight = reqSize;
                newWidth = reqSize * originalWidth / originalHeight;
            } else {
                newHeight = reqSize * originalHeight / originalWidth;
                newWidth = reqSize;
            }

            // The per-axis factors come from the integer target sizes, so the aspect ratio is kept
            // to within about a pixel.
            float scaleWidth = (float) newWidth / (float) originalWidth;
            float scaleHeight = (float) newHeight / (float) originalHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap;
            try {
                resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
            } catch (OutOfMemoryError oom) {
                oom.printStackTrace();
                System.gc();
                AppMethodBeat.o(33447);
                return null;
            }

            AppMethodBeat.o(33447);
            return resizedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(33447);
            return null;
        }
    }

    /**
     * Resizes with reqWidth true, then JPEG-encodes into a buffer, first at quality 90 and then at
     * 80, 70 and lower, stopping at 0, until the size is at most maxSizeBytes. The returned value is the resized
     * bitmap, not the encoded bytes.
     */
    public static Bitmap revitionBitmap(Bitmap bitmap, int side, int maxSizeBytes) {
        AppMethodBeat.i(33490);
        Bitmap bitmap2 = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            bitmap2 = resizeImage(bitmap, side, true, false);
            if (bitmap2 == null) {
                AppMethodBeat.o(33490);
                return null;
            } else {
                bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                byte[] bytes = baos.toByteArray();
                int option = 80;
                // Each pass resets the buffer so only the latest encoding is measured. The loop
                // stops at the first quality whose output fits, e.g. 90 and 80 too large, 70 fits,
                // or after quality 0.
                while (bytes.length > maxSizeBytes && option >= 0) {
                    baos.reset();
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, option, baos);
                    bytes = baos.toByteArray();
                    option -= 10;
                }

                baos.flush();
                baos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            bitmap2 = null;
        }

        AppMethodBeat.o(33490);
        return bitmap2;
    }

    /**
     * Runs the same resize and quality loop as revitionBitmap but returns the last JPEG encoding,
     * which is at most maxSizeBytes unless quality 0 still exceeds it; null when resizing fails.
     */
    public static byte[] revitionImageSize(Bitmap bitmap, int side, int maxSizeBytes) {
        AppMethodBeat.i(33466);
        byte[] temp = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            Bitmap resized;
            if ((resized = resizeImage(bitmap, side, true, false)) == null) {
                AppMethodBeat.o(33466);
                return temp;
            } else {
                resized.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                temp = baos.toByteArray();
                int options = 80;
                while (temp.length > maxSizeBytes && options >= 0) {
                    baos.reset();
                    resized.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    temp = baos.toByteArray();
                    options -= 10;
                }

                baos.flush();
                baos.close();
                BitmapFactory.decodeByteArray(new byte[0], 0, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            temp = null;
        }

        AppMethodBeat.o(33466);
        return temp;
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        AppMethodBeat.i(33612);
        // Returns the input unchanged for angle 0 or a null bitmap. Otherwise it builds a rotated
        // copy, with width and height swapped for 90 or 270, and leaves the original bitmap to the
        // caller.
        if (angle != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate((float) angle);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap curBitmap = bitmap;
            bitmap = Bitmap.createBitmap(curBitmap, 0, 0, width, height, m, true);
            AppMethodBeat.o(33612);
            return bitmap;
        } else {
            AppMethodBeat.o(33612);
            return bitmap;
        }
    }

    public static void safeStartSeverice(Context context, Intent intent) {
        AppMethodBeat.i(33887);

        try {
            // Swallows any exception from startService, such as SecurityException or a
            // background-start IllegalStateException, so the caller gets no sign of failure.
            context.startService(intent);
        } catch (Exception e) {
        }

        AppMethodBeat.o(33887);
    }

    public static String trimPriceUnit(String houseTotalPrice, String unit) {
        AppMethodBeat.i(33234);
        // replaceAll uses unit as a regular expression, while contains tests it literally.
        // "350wan" with "wan" gives "350", and a null price throws.
        if (houseTotalPrice.contains(unit)) {
            houseTotalPrice = houseTotalPrice.replaceAll(unit, "");
        }

        AppMethodBeat.o(33234);
        return houseTotalPrice;
    }

    public static void setMaxWidth(LinearLayout linearLayout, int parentWidth, TextView textView) {
        AppMethodBeat.i(33947);
        // Gives textView the remaining width: parentWidth minus horizontal padding, minus the
        // horizontal margins of every non-GONE child (8 is View.GONE) and the measured widths of
        // all of them but textView. Children must use LinearLayout.LayoutParams. Parent 1000,
        // padding 20+20 and one 300-wide sibling with margins 10+10 give 640.
        int availableWidth = parentWidth - linearLayout.getPaddingLeft() - linearLayout.getPaddingRight();

        for (int i = 0; i < linearLayout.getChildCount(); ++i) {
            View child = linearLayout.getChildAt(i);
            if (child.getVisibility() != 8) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                int childWidth = lp.leftMargin + lp.rightMargin;
                if (textView != child) {
                    childWidth += getWidth(child);
                }

                availableWidth -= childWidth;
            }
        }

        textView.setMaxWidth(availableWidth);
        linearLayout.invalidate();
        AppMethodBeat.o(33947);
    }

    public static void setText(TextView iTextView, String iText) {
        AppMethodBeat.i(33924);
        // Writes iText, or "" when it is null or empty, so a reused view never keeps stale text; a
        // null view is ignored.
        if (iTextView == null) {
            AppMethodBeat.o(33924);
        } else {
            if (isNotEmpty(iText)) {
                iTextView.setText(iText);
            } else {
                iTextView.setText("");
            }

            AppMethodBeat.o(33924);
        }
    }

    public static void setTextViewLineExtra(final TextView textview, final float add, final float mult) {
        AppMethodBeat.i(33717);
        // Line count is known only after layout, so the spacing decision is deferred to a global
        // layout listener.
        ViewTreeObserver vo = textview.getViewTreeObserver();
        vo.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on each layout pass until the text has lines, then removes itself so spacing is
            // set only once; SDK 16 renamed the removal method. Multi-line text gets the requested
            // add and mult, while a single line gets the defaults 0 and 1.
            @SuppressLint({"NewApi"})
            public void onGlobalLayout() {
                AppMethodBeat.i(33115);
                int lineCount = textview.getLineCount();
                if (lineCount > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        textview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (lineCount > 1) {
                        textview.setLineSpacing(add, mult);
                    } else {
                        textview.setLineSpacing(0.0F, 1.0F);
                    }
                }

                AppMethodBeat.o(33115);
            }
        });
        AppMethodBeat.o(33717);
    }

    public static void showByStatus(View view, boolean show) {
        AppMethodBeat.i(33954);
        if (view != null) {
            // Uses GONE rather than INVISIBLE, so a hidden view takes no layout space; null is
            // ignored.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        AppMethodBeat.o(33954);
    }

    public static Integer strTransferToInteger(String value) {
        AppMethodBeat.i(33680);
        // Null or empty gives null; non-numeric text or a value outside int range throws
        // NumberFormatException to the caller.
        Integer valueInteger = isEmpty(value) ? null : Integer.valueOf(value);
        AppMethodBeat.o(33680);
        return valueInteger;
    }

    public static String strTrim(String value) {
        AppMethodBeat.i(33689);
        // Returns null rather than "" for null or empty input, unlike trim.
        String newValue = isEmpty(value) ? null : value.trim();
        AppMethodBeat.o(33689);
        return newValue;
    }

    public static String strTrimAll(String src) {
        AppMethodBeat.i(33772);
        if (!TextUtils.isEmpty(src)) {
            // Removes every whitespace character, inner ones included: " a b " gives "ab"; null
            // and "" come back as given.
            src = src.replaceAll("\\s*", "");
            AppMethodBeat.o(33772);
            return src;
        } else {
            AppMethodBeat.o(33772);
            return src;
        }
    }

    public static byte[] streamToBytes(InputStream is) {
        AppMethodBeat.i(33385);
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];

        byte[] bytes;
        try {
            int read;
            // Copies the stream in 1024-byte chunks until read returns -1, then closes both
            // streams; an IOException gives null.
            while ((read = is.read(buffer)) >= 0) {
                os.write(buffer, 0, read);
            }

            bytes = os.toByteArray();
            os.flush();
            os.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            try {
                is.close();
            } catch (IOException closeError) {
            }
            AppMethodBeat.o(33385);
            bytes = null;
            return bytes;
        }

        AppMethodBeat.o(33385);
        return bytes;
    }

    public static int stringToInt(String src) {
        AppMethodBeat.i(33196);
        // Parses as a double and truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. Null
        // or empty gives 0, and non-numeric text throws NumberFormatException. The cast clamps
        // values beyond int range to Integer.MAX_VALUE or MIN_VALUE.
        if (isEmpty(src)) {
            AppMethodBeat.o(33196);
            return 0;
        } else {
            double ret = Double.parseDouble(src);
            AppMethodBeat.o(33196);
            return (int) ret;
        }
    }

    public static String stringToIntStr(String src) {
        AppMethodBeat.i(33202);
        // String form of stringToInt, e.g. "12.7" gives "12".
        String result = String.valueOf(stringToInt(src));
        AppMethodBeat.o(33202);
        return result;
    }

    public static String transferListToString(List<String> list) {
        AppMethodBeat.i(33654);
        String tmp = null;
        // Appends a comma after every element, then cuts the last character, so ["a", "b"] gives
        // "a,b"; a null or empty list gives null.
        if (list != null && list.size() > 0) {
            StringBuffer sbf = new StringBuffer();
            Iterator<String> iterator = list.iterator();

            while (iterator.hasNext()) {
                String str = iterator.next();
                sbf.append(str);
                sbf.append(",");
            }

            tmp = sbf.toString().substring(0, sbf.length() - 1);
            AppMethodBeat.o(33654);
            return tmp;
        } else {
            AppMethodBeat.o(33654);
            return tmp;
        }
    }

    public static List<String> transferStringToList(String str) {
        AppMethodBeat.i(33658);
        if (isEmpty(str)) {
            AppMethodBeat.o(33658);
            return null;
        } else {
            // Splits on commas into a mutable ArrayList. String.split drops trailing empty
            // entries, so "a,b," gives [a, b] while "a,,b" keeps the empty middle entry. Null or
            // empty gives null.
            String[] s = str.split(",");
            List<String> sList = new ArrayList<>(Arrays.asList(s));
            AppMethodBeat.o(33658);
            return sList;
        }
    }

    public static String trim(String src) {
        AppMethodBeat.i(33215);
        // Trim that tolerates null and returns "" for null or empty; trimDash, trimHtmlStr and
        // trimPointer build on it.
        String result = isEmpty(src) ? "" : src.trim();
        AppMethodBeat.o(33215);
        return result;
    }

    public static String trimDash(String src) {
        AppMethodBeat.i(33238);
        String result = "";
        // Removes every hyphen after trimming, e.g. " 010-1234 " gives "0101234"; null gives "".
        boolean isHaveDash = trim(src).contains("-");
        if (isHaveDash) {
            result = trim(src).replace("-", "");
        } else {
            result = trim(src);
        }

        AppMethodBeat.o(33238);
        return result;
    }

    public static String trimHouseDetail(String src) {
        AppMethodBeat.i(33229);
        // Uses "--" as the placeholder for a missing value.
        String result = isEmpty(src) ? "--" : src.trim();
        AppMethodBeat.o(33229);
        return result;
    }

    public static String trimHtmlStr(String src) {
        AppMethodBeat.i(33224);

        String result;
        try {
            // Parses the trimmed text as HTML and returns its plain text, dropping tags and
            // decoding entities: "<b>a &amp; b</b>" gives "a & b". On any exception the trimmed
            // source is returned.
            Spanned spanned = Html.fromHtml(trim(src));
            result = spanned == null ? trim(src) : spanned.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result = trim(src);
            AppMethodBeat.o(33224);
            return result;
        }

        AppMethodBeat.o(33224);
        return result;
    }

    public static String trimPointer(String str) {
        AppMethodBeat.i(33245);
        if (str != null && str.length() > 0) {
            // Keeps the part of the trimmed text before its first dot, so " 12.50 " gives "12";
            // null or empty gives "".
            String[] tmp = trim(str).split("\\.");
            str = tmp[0];
            AppMethodBeat.o(33245);
            return str;
        } else {
            AppMethodBeat.o(33245);
            return "";
        }
    }

    public static String trimPointerN(String str, int byNum) {
        AppMethodBeat.i(33261);
        // Truncates the fraction of the trimmed text to at most byNum digits without rounding.
        // ("12.3456", 2) gives "12.34", ("12.3", 5) gives "12.3", and "12" or "12." gives "12.0".
        // Negative byNum, null and empty return str untouched, and an empty second part, as in
        // "1..2", gives "".
        if (str != null && str.length() > 0) {
            if (byNum < 0) {
                AppMethodBeat.o(33261);
                return str;
            } else {
                String[] tmp = trim(str).split("\\.");
                String tmpNum = null;
                if (tmp.length > 1 && tmp[1].length() > 0) {
                    int realNum = byNum;
                    if (byNum > tmp[1].length()) {
                        realNum = tmp[1].length();
                    }

                    tmpNum = tmp[1].substring(0, realNum);
                } else if (tmp.length == 1) {
                    tmpNum = "0";
                }

                if (tmpNum != null) {
                    str = tmp[0] + "." + tmpNum;
                    AppMethodBeat.o(33261);
                    return str;
                } else {
                    AppMethodBeat.o(33261);
                    return "";
                }
            }
        } else {
            AppMethodBeat.o(33261);
            return str;
        }
    }
}
