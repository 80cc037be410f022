/*
 * Holds process-wide app and device details and converts sizes drawn for a 720x1280 design into
 * pixels for the current screen. init must run first: it keeps the application context, reads the
 * package's version and name, then reads display metrics to set the static screen fields and the
 * two scale factors. Each size getter multiplies a design value by a scale factor, so before init
 * they return 0. Most state is static and shared by every caller, and a second init recomputes all
 * of it.
 */
package com.renrevio.walletsdk.common.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrevio.walletsdk.common.utils.BKJFWalletLog;

public class BKJFWalletAppInfo {
    private static final String TAG = BKJFWalletAppInfo.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private volatile static BKJFWalletAppInfo instance = null;
    private static Context context;
    private static int sdkVersion;
    private static String brand;
    private static String model;
    /**
     * initScreenInfo divides the screen's pixel size by these two values to get mBaseX and mBaseY.
     */
    private static int base_width = 720;//基准宽度：即出图的基准
    private static int base_height = 1280;//基准高度：即出图的基准

    private static int base_bt_width = 45;//标题按钮基准宽度
    private static int base_bt_height = 45;//标题按钮基准高度
    private static int base_bt_margin = 30;//标题按钮距离边距基准值
    private static int base_bt_padding = 15;//标题按钮内间距基准值


    private static int loading_width = 120;
    private static int loading_height = 120;

    private static int title_text_size = 36;


    private static int title_right_text_size = 30;

    private static int title_textbt_margin = 30;
    public String versionName;                  // 版本
    public int versionCode;
    public String packageNames;
    public static float density;
    public static float scaledDensity;
    public static String screen = "";
    public static int screenResolution;
    public static String requestParm;
    /**
     * Both stay 0 until initScreenInfo runs, so every scaled getter returns 0 before init.
     */
    private float mBaseX;
    private float mBaseY;
    // 截断到两位小数
    public static float change(float mbasea) {
        // Casting to int drops the fraction toward zero, e.g. 1.4999 gives 149, then 1.49.
        int mbase = (int) (mbasea * 100);
        return mbase / 100f;
    }
    private BKJFWalletAppInfo() {
    }

    public static Context getContext() {
        return context;
    }

    public static int screenWidthForPortrait;
    public static int screenHeightForPortrait;

    public void changePackageNames(String name) {
        this.packageNames = name;
    }


    /**
     * The lock is taken only while no instance exists; the second null check stops two racing
     * threads from both creating one.
     */
    public static BKJFWalletAppInfo getInstance() {

        if (instance == null) {
            synchronized (BKJFWalletAppInfo.class) {
                if (instance == null) {
                    instance = new BKJFWalletAppInfo();
                }
            }
        }

        return instance;
    }




    /**
     * If the package lookup throws, the trace is printed and the version and name fields keep
     * their earlier values, null and 0 on the first call.
     */
    private void initDeviceInfo() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            versionCode = pi.versionCode;
            packageNames = pi.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Metrics are read once here and never refreshed, so later rotation or resizing is not
     * reflected.
     */
    private void initScreenInfo() {

        WindowManager manager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displayMetrics);
        density = displayMetrics.density;
        scaledDensity = displayMetrics.scaledDensity;

        screenWidthForPortrait = displayMetrics.widthPixels;            // 手机屏幕的宽度
        screenHeightForPortrait = displayMetrics.heightPixels;            // 手机屏幕的高度
        // E.g. a 1080x1920 screen gives 1080/720 = 1.5 and 1920/1280 = 1.5.
        mBaseX = change((screenWidthForPortrait * 1f) / base_width);
        mBaseY = change((screenHeightForPortrait * 1f) / base_height);

        // Replaces the default of 100, so after init the title height base is 86.
        mTitleHeight = 86;
        BKJFWalletLog.e(TAG, base_width + "x" + base_height + "-" + mBaseX + "_" + mBaseY);
        BKJFWalletLog.e(TAG, "screenW:" + screenWidthForPortrait + ",screenH:" + screenHeightForPortrait);
        screenResolution = displayMetrics.widthPixels * displayMetrics.heightPixels;
        screen = displayMetrics.widthPixels + "*" + displayMetrics.heightPixels;
        model = android.os.Build.MODEL; // 手机型号
        brand = android.os.Build.BRAND; //手机品牌
        sdkVersion = Build.VERSION.SDK_INT;
        // Produces text such as brand-model-30,1080x1920.
        requestParm = brand + "-" + model + "-" + sdkVersion + ","
                + screenWidthForPortrait + "x" + screenHeightForPortrait;
    }

    /**
     * When either base is zero, the getters return their design values unscaled.
     */
    private boolean isBaseValidate() {
        return base_width != 0 && base_height != 0;
    }

    private final static int DEFAULT_TITLE_HEIGHT = 100;
    private int mTitleHeight = DEFAULT_TITLE_HEIGHT;

    /**
     * Only getX uses the horizontal factor; with mBaseX 1.5, getX(45) returns 67.5.
     */
    public float getX(int basex) {

        if(!isBaseValidate()){
            return  basex;
        }
        return mBaseX * basex;
    }

    public float getY(int basey) {
        if(!isBaseValidate())
            return basey;
        return mBaseY * basey;
    }
    /**
     * This and the header and loading getters below all scale by the vertical factor mBaseY, even
     * for widths.
     */
    public float getHeaderBtWidth(){
        if(!isBaseValidate()){
            return base_bt_width;
        }
        return mBaseY * base_bt_width;
    }
    public float getHeaderBtHeigh(){
        if(!isBaseValidate()){
            return base_bt_height;
        }
        return mBaseY * base_bt_height;
    }
    public float getHeaderTextSize(){
        if(!isBaseValidate()){
            return title_text_size;
        }
        return mBaseY * title_text_size;
    }
    public float getHeaderRightTextSize(){
        if(!isBaseValidate()){
            return title_right_text_size;
        }
        return mBaseY * title_right_text_size;
    }

    public float getHeaderBtMargin() {
        if(!isBaseValidate()){
            return base_bt_margin;
        }
        return mBaseY * base_bt_margin;
    }

    public float getHeaderBtPadding(){
        if(!isBaseValidate()){
            return base_bt_padding;
        }
        return mBaseY * base_bt_padding;
    }

    /**
     * With mBaseY 1.5 after init this gives 86 * 1.5 = 129.
     */
    public float getTitleHeight(){
        if(!isBaseValidate()){
            return mTitleHeight;
        }
        return mBaseY * mTitleHeight;
    }

    public float getLoadingWidth() {
        if(!isBaseValidate()){
            return loading_width;
        }
        return mBaseY * loading_width;
    }
    public float getLoadingHeight() {
        if(!isBaseValidate()){
            return loading_height;
        }
        return mBaseY * loading_height;
    }

    public float getTitletextbtmargin(){
        if(!isBaseValidate()){
            return  title_textbt_margin;
        }
        return mBaseY * title_textbt_margin;
    }

    /**
     * The application context is stored so the static field does not hold the caller's own
     * context.
     */
    public void init(Context _context) {

        context = _context.getApplicationContext();
        initDeviceInfo();
        initScreenInfo();
    }
}
