/*
 * Hosts a VR web page fragment inside a container activity. Static launchers put the page URL,
 * optional cover and logo URLs and an entry type into intent extras, and a cydetec scheme URI can
 * be parsed into those same values. onCreate writes the htmlUrl, coverUrl, logoUrl and enterType
 * fields into the extras and hands them to one tagged fragment. Activity results and key presses
 * are then forwarded to that fragment. A local broadcast closes the activity, and onDestroy sends
 * a second local broadcast to report the close.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cydetec.common.vr.R;
import com.cydetec.common.vr.base.CydetecBaseActivity;
import com.cydetec.common.vr.bean.PageTrackInfo;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.trace.VrTracer;
import com.cydetec.common.vr.util.DeviceInfo;
import com.cydetec.common.vr.util.RouterLogger;
import com.cydetec.common.vr.view.dialog.VrDialogBuilder;
import com.cydetec.common.vr.view.gyroscope.GyroscopeImageView;
import com.cydetec.router2.RouterHelper;

import java.util.List;
import java.util.Set;

public class VrWebviewActivity extends CydetecBaseActivity {

    /**
     * Nothing in this class assigns these four fields. onCreate copies whatever they hold after
     * RouterHelper.inject into the fragment arguments, under the keys "htmlurlstring", "coverUrl",
     * "logoUrl" and "enterType".
     */
    String htmlUrl;
    String coverUrl;
    String logoUrl;
    int enterType;
    /**
     * Records the launch URL for page tracking; when the activity has no extras it is set to
     * "bundle is null".
     */
    PageTrackInfo pageInfo = new PageTrackInfo();

    /**
     * Kept so the same instance can be unregistered later; it is null whenever no receiver is
     * registered.
     */
    private FinishReceiver closeReceiver;

    public static void start(Context context, String url) {
        startWithCover(context, url, null);
    }

    public static void startWithCover(Context context, String url, String coverUrl) {
        startWithCoverAndLogo(context, url, coverUrl, null);
    }

    /**
     * A null context makes this a silent no-op. Null cover or logo values are still put as extras,
     * with a null value.
     */
    public static void startWithCoverAndLogo(Context context, String url, String coverUrl, String logoUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("cover_url", coverUrl);
        intent.putExtra("logo_url", logoUrl);
        context.startActivity(intent);
    }

    /**
     * Same as startWithCoverAndLogo, plus an int "enter_type" extra.
     */
    public static void startWithEnterType(Context context, String url, String coverUrl, String logoUrl, int enterType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("cover_url", coverUrl);
        intent.putExtra("logo_url", logoUrl);
        intent.putExtra("enter_type", enterType);
        context.startActivity(intent);
    }

    public static void startFromUri(Context context, String url) {

        if (isVrWebviewUri(url)) {
            Bundle bundle = parseUriParams(url);
            String htmlUrl = bundle.getString("htmlurlstring");
            String coverUrl = bundle.getString("coverUrl");
            String logoUrl = bundle.getString("logoUrl");
            String enterTypeStr = bundle.getString("enterType");

            // A missing enterType reaches parseInt as null and throws NumberFormatException, as
            // does text like "abc". Both cases leave the default of 0.
            int enterType = 0;
            try {
                enterType = Integer.parseInt(enterTypeStr);
            }catch (NumberFormatException e) {
            }
            startWithEnterType(context, htmlUrl, coverUrl, logoUrl, enterType);
        } else {
            startWithDefaultCover(context, url, null);
        }
    }

    //带有 coverUrl、logoUrl 或 enterType 任一参数的 VR 链接才算
    private static boolean isVrWebviewUri(String url) {
        // Only these two capitalisations of the path are matched. The test is a prefix check, so
        // the query string can follow directly.
        if (url.startsWith("cydetec://common/startvrWebview") || url.startsWith("cydetec://common/startVrWebview")) {
            Uri uri = Uri.parse(url);
            // A matching prefix with no query string is not treated as a VR link.
            if (uri != null && uri.getQuery() != null) {
                Set<String> keySet = uri.getQueryParameterNames();
                if (keySet.contains("coverUrl") || keySet.contains("logoUrl") || keySet.contains("enterType")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A key that repeats, as in "?coverUrl=a&coverUrl=b", is stored as a String array.
     * Bundle.getString then returns null for it, so startFromUri sees no cover for that key.
     */
    private static Bundle parseUriParams(String url) {
        Uri uri = Uri.parse(url);
        Bundle bundle = new Bundle();
        Set<String> keySet = uri.getQueryParameterNames();
        for (String key : keySet) {
            List<String> key_list = uri.getQueryParameters(key);
            if (key_list.size() > 1) {
                bundle.putStringArray(key, key_list.toArray(new String[0]));
            } else {
                if (key_list.size() == 1) {
                    bundle.putString(key, key_list.get(0));
                }
            }
        }
        return bundle;
    }



    /**
     * Sets no cover_url extra. It sets show_default_cover to true instead.
     */
    public static void startWithDefaultCover(Context context, String url, String logoUrl) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("show_default_cover", true);
        intent.putExtra("logo_url", logoUrl);
        context.startActivity(intent);
    }

    public static void startWithTransition(Activity activity, String url, String coverUrl, View view) {
        startWithTransitionLogo(activity, url, coverUrl, view, null);
    }

    /**
     * Unlike the context-based launchers, there is no null check here: the activity must be
     * non-null.
     */
    public static void startWithTransitionLogo(Activity activity, String url, String coverUrl, View view, String logoUrl) {
        Intent intent = new Intent(activity, VrWebviewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("cover_url", coverUrl);
        intent.putExtra("logo_url", logoUrl);

        launchWithSourceBounds(activity, view, intent);
    }

    /**
     * A null view falls back to a plain start with the default animation. Otherwise the view's
     * visible rectangle in screen coordinates becomes the source bounds, and the default window
     * animation is turned off with overridePendingTransition(0, 0). When a GyroscopeImageView is
     * found, its current offsets go along as OFFSET_X and OFFSET_Y.
     */
    private static void launchWithSourceBounds(Activity activity, View view, Intent intent) {
        if (view == null) {
            activity.startActivity(intent);
            return;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        intent.setSourceBounds(rect);

        if (view instanceof GyroscopeImageView) {
            GyroscopeImageView gyroscopeView = (GyroscopeImageView) view;
            intent.putExtra("OFFSET_X", gyroscopeView.getOffsetX());
            intent.putExtra("OFFSET_Y", gyroscopeView.getOffsetY());
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            GyroscopeImageView child = findGyroscopeChild(view);
            if (child != null) {
                intent.putExtra("OFFSET_X", child.getOffsetX());
                intent.putExtra("OFFSET_Y", child.getOffsetY());
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Checks direct children only and returns the first match. A gyroscope view nested deeper, or
     * a view that is not a ViewGroup, gives null.
     */
    private static GyroscopeImageView findGyroscopeChild(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof GyroscopeImageView) {
                    return (GyroscopeImageView) child;
                }
            }
        }
        return null;
    }


    /**
     * The dialog cannot be cancelled. "Stop" finishes the activity, "go on" only dismisses the
     * dialog and leaves the page open, and the close listener does nothing.
     */
    private void showUnsupportedDialog() {
        new VrDialogBuilder(this)
                .setTitle(getString(R.string.cl_text_vr_not_support_title))
                .setMessage(getString(R.string.cl_text_vr_not_support_des))
                .setNegativeButton(getString(R.string.cl_text_vr_not_support_btn_stop), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.cl_text_vr_not_support_btn_go_on), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setCloseListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VrTracer.record("onCreate");
        getWindow().setBackgroundDrawable(null);
        setContentView(R.layout.cl_webview_container);
        RouterHelper.inject(this);


        // Writing the fields overwrites any extras with the same keys, and null fields are stored
        // as null values. When there are no extras, the fragment is created with null arguments.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putString("htmlurlstring", htmlUrl);
            bundle.putString("coverUrl", coverUrl);
            bundle.putString("logoUrl", logoUrl);
            bundle.putInt("enterType", enterType);
            pageInfo.setKeyUrl(bundle.getString("key_url", "KEY_URL is empty"));
            pageInfo.setKeyUrlParam(bundle.getString("htmlurlstring", "KEY_URL_PARAM is empty"));
        } else {
            pageInfo.setKeyUrl("bundle is null");
        }
        String vrWebviewFragmentTag = "VrWebviewFragment";
        // The tag check keeps a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the old one. commitAllowingStateLoss lets
        // the commit go through even after state has been saved.
        if (getSupportFragmentManager().findFragmentByTag(vrWebviewFragmentTag) == null) {
            getSupportFragmentManager().beginTransaction().
                    add(R.id.container, Fragment.instantiate(this, VrWebviewFragment.class.getName(), bundle), vrWebviewFragmentTag).commitAllowingStateLoss();
        }
        // This runs on every onCreate, so the warning shows again after a recreation.
        if (!checkDeviceSupport()) {
            showUnsupportedDialog();
        }
        // The receiver must be registered here and unregistered in onDestroy, so the activity can
        // be closed remotely only while it is alive.
        registerCloseReceiver();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish gets this exit animation, including the ones from the dialog and from
        // FinishReceiver.
        overridePendingTransition(0, R.anim.right_exit);
    }

    private void registerCloseReceiver() {
        // Unregistering first means a repeated call replaces the receiver instead of leaving two
        // registered.
        unregisterCloseReceiver();
        closeReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.rs.vr.close_activity");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(closeReceiver, intentFilter);

    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }

    /**
     * 判断设备是否支持VR
     *
     * @return true-支持，false-不支持
     */
    private boolean checkDeviceSupport() {
        float screenSize = DeviceInfo.getScreenSize(getApplicationContext());
        // Sizes in (0, 2] count as unsupported. For example, 1.5 gives false, while 0, a negative
        // value or 5.5 gives true.
        return !(screenSize > 0 && screenSize <= 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the tagged fragment, whatever its request code.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VrWebviewFragment");
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If the fragment returns true it has used the key. Otherwise the default handling runs,
        // so for example Back finishes the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VrWebviewFragment");
        if (fragment != null && fragment instanceof VrWebviewFragment) {
            if (((VrWebviewFragment) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        RouterLogger.logEvent("onLowMemory", "VrWebviewActivity", "onLowMemory", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The content view is replaced with a separate layout after super.onDestroy, and before
        // the receiver is unregistered and the close broadcast is sent.
        setContentView(R.layout.cl_vr_webview_layout_null);
        unregisterCloseReceiver();

        VrLog.d("onDestroy sendBroadcast VR_ON_CLOSE_ACTION");
        // This is sent on every destroy, whether the close came from FinishReceiver, the dialog or
        // the user.
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.rs.vr.on_close_activity"));
    }

    /**
     * An inner class, so it holds a reference to the activity. It checks the action again even
     * though the filter already limits it to the close action.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            VrLog.log("FinishReceiver: onReceive: " + intent.getAction());
            if ("com.rs.vr.close_activity".equals(intent.getAction())) {
                VrLog.log("FinishReceiver: VR_CLOSE_ACTION");
                VrWebviewActivity.this.finish();
            }
        }
    }
}
