/*
 * Hosts a VrWebviewFragment that fills the screen. start and startWithCover put the page url under
 * "key_url" and an optional cover url under "cover_url". onCreate hands the whole extras bundle to
 * the fragment as its arguments.
 */
package com.lansaren.dimensionplus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cydetec.common.vr.webview.VrWebviewFragment;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.uitls.StatusBarUtil;

public class VRWebViewActivity extends RsBaseActivity {

    public static void start(Context context, String url) {
        // A plain start is a start with a null cover url.
        startWithCover(context, url, null);
    }

    public static void startWithCover(Context context, String url, String coverUrl) {
        Intent intent = new Intent(context, VRWebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("cover_url", coverUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setTranslucentStatus(this);
        StatusBarUtil.setStatusBarDarkMode(this, true);//沉浸式设置
        setContentView(R.layout.activity_vr_web_view);
        // The tag lookup keeps a second fragment from being added when the activity is recreated
        // and the fragment manager has already restored the first one.
        if (getSupportFragmentManager().findFragmentByTag("VrWebviewFragment") == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_vr_web_view, Fragment.instantiate(this, VrWebviewFragment.class.getName(), getIntent().getExtras()), "VrWebviewFragment")
                    .commitAllowingStateLoss();
        }
    }
}
