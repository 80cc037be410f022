/*
 * Hosts the app's three main pages in a ViewPager driven by a bottom navigation bar, and keeps the
 * two in step in both directions. Tab selection maps each tab to a page index, posts a
 * TabSelectEvent, and toggles a status-bar top margin on the content container. Opening the
 * projects tab while logged out redirects to the personal-info tab. onCreate also checks AR engine
 * support and logs the result, then starts three Retrofit requests: an AR version lookup that is
 * stored, an app version check, and an app config load. The app version result is posted over
 * EventBus to checkAppVersionEvent, which shows either a forced or an optional update dialog.
 */
package com.lansaren.dimensionplus.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.adapter.BottomAdapter;
import com.lansaren.dimensionplus.arcore.ARManager;
import com.lansaren.dimensionplus.logging.AppLogger;
import com.lansaren.dimensionplus.event.AppVersionEvent;
import com.lansaren.dimensionplus.event.TabSelectEvent;
import com.lansaren.dimensionplus.fragment.NewSquareFragment;
import com.lansaren.dimensionplus.fragment.PersonInfoFragment;
import com.lansaren.dimensionplus.fragment.ProjectsContainerFragment;
import com.lansaren.dimensionplus.model.AppConfigModel;
import com.lansaren.dimensionplus.model.AppContext;
import com.lansaren.dimensionplus.model.AppVersionModel;
import com.lansaren.dimensionplus.model.AppVersionRepository;
import com.lansaren.dimensionplus.model.BaseResultModel;
import com.lansaren.dimensionplus.model.UserCenter;
import com.lansaren.dimensionplus.network.ApiCallback;
import com.lansaren.dimensionplus.network.ApiConfig;
import com.lansaren.dimensionplus.network.ApiService;
import com.lansaren.dimensionplus.network.RetrofitClient;
import com.lansaren.dimensionplus.uitls.AppUtils;
import com.lansaren.dimensionplus.uitls.Logger2;
import com.lansaren.dimensionplus.uitls.StatusBarUtil;
import com.lansaren.dimensionplus.view.ForceUpdateDialog;
import com.lansaren.dimensionplus.view.LockedViewPager;
import com.lansaren.dimensionplus.view.UpdateDialog;
import com.tendcloud.dot.DotOnPageChangeListener;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;
import retrofit2.Retrofit;

public class MainActivity extends RsBaseActivity
{
    private BottomNavigationView bottomNavigation;
    private LockedViewPager contentPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        //状态栏字体图标黑色
        StatusBarUtil.setTransparentStatusBar(this);
        StatusBarUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_main);
        // Registered before checkAppVersion runs, so the AppVersionEvent its callback posts has a
        // subscriber.
        EventBus.getDefault().register(this);
        // Runs after setContentView, which it needs in order to find llContent; the container
        // starts with the status-bar margin.
        applyStatusBarMargin();
        contentPager = findViewById(R.id.vpContent);
        bottomNavigation = findViewById(R.id.bottomNavigationView);
        // A null tint list keeps the menu icons in their own drawable colors instead of tinting
        // them.
        bottomNavigation.setItemIconTintList(null);
        setupViewPager(contentPager);
        // first is a status code and second is the engine name. Status 1 skips the Logger2 record
        // and runs the version check, status 0 records and skips the check, and any other status
        // does both.
        Pair<Integer, String> checkResult = ARManager.checkArEngine(this);
        String phoneInfo = " phone info:" + android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER;
        AppLogger.log("check ar coreName = %s result = %s phoneInfo = %s", checkResult.second, checkResult.first, phoneInfo);
        if (checkResult.first != 1) {
            String msg = "ar = " + checkResult.first + " result = " + checkResult.second + phoneInfo;
            Logger2.getInstance().record("ar core not support msg", "activity/MainActivity", msg, "");
        }

        if (checkResult.first != 0) {
            // An engine name "Name" becomes "Name_ar" here and "name_ar" after toLowerCase.
            checkArCoreVersion(checkResult.second + "_ar");
        }


        // The listener is attached before the initial selection below, so that selection goes
        // through handleNavigationItem and moves the pager.
        bottomNavigation.setOnNavigationItemSelectedListener(this::handleNavigationItem);
        contentPager.addOnPageChangeListener(DotOnPageChangeListener.getDotOnPageChangeListener(contentPager, new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // The page position is used directly as the menu item index, so the menu order
                // must match the page order set in setupViewPager.
                bottomNavigation.getMenu().getItem(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        }));
        // Logged-out users start on the personal-info tab, logged-in users on projects.
        if (!UserCenter.getInstance().getLoginStatus()) {
            bottomNavigation.setSelectedItemId(R.id.navigation_persioninfo);
        } else {
            bottomNavigation.setSelectedItemId(R.id.navigation_projects);
        }
        checkAppVersion();
        loadAppConfig();
    }

    /**
     * Maps each tab to a page and an event number. Personal info goes to page 2 and event 3,
     * square to page 1 and event 2, projects to page 0 and event 1. Unknown ids return true and
     * change nothing.
     */
    private boolean handleNavigationItem(@NonNull MenuItem item) {
        AppLogger.log("%s selected %s", "MainActivity", item.getTitle());
        switch (item.getItemId()) {
            case R.id.navigation_persioninfo:
                // The personal-info page gets no top margin, so it draws under the transparent
                // status bar; the other two pages are pushed below it.
                clearStatusBarMargin();
                EventBus.getDefault().post(new TabSelectEvent(3));
                // false switches pages without the smooth-scroll animation.
                contentPager.setCurrentItem(2,false);
                return true;
            case R.id.navigation_square:
                EventBus.getDefault().post(new TabSelectEvent(2));
                applyStatusBarMargin();
                contentPager.setCurrentItem(1,false);
                return true;
            case R.id.navigation_projects:
                if (!UserCenter.getInstance().getLoginStatus()){
                    clearStatusBarMargin();
                    bottomNavigation.setSelectedItemId(R.id.navigation_persioninfo);
                    // Reselecting personal info re-enters this method for that tab; returning
                    // false keeps the projects item from being shown as selected.
                    return false;
                }
                applyStatusBarMargin();
                EventBus.getDefault().post(new TabSelectEvent(1));
                contentPager.setCurrentItem(0,false);
                return true;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Nothing is done if the navigation view has not been looked up.
        if (bottomNavigation == null) {
            return;
        }
        String page = intent.getStringExtra("page");
        // A missing or empty "page" extra selects projects, which still redirects logged-out
        // users. A value other than the three listed does nothing.
        if (TextUtils.isEmpty(page)) {
            bottomNavigation.setSelectedItemId(R.id.navigation_projects);
        } else {
            switch (page) {
                case "project":
                    bottomNavigation.setSelectedItemId(R.id.navigation_projects);
                    break;
                case "square":
                    bottomNavigation.setSelectedItemId(R.id.navigation_square);
                    break;
                case "profile":
                    bottomNavigation.setSelectedItemId(R.id.navigation_persioninfo);
                    break;
            }
        }
    }

    // 改变上边距，保证 fragment 显示不会与状态栏重叠
    private void applyStatusBarMargin() {
        final View container = findViewById(R.id.llContent);
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // Only containers whose layout params support margins are changed; for any other kind
            // of params this call has no effect.
            params.topMargin = StatusBarUtil.getStatusBarHeight(this);
        }
    }

    // 清除上边距
    private void clearStatusBarMargin() {
        final View container = findViewById(R.id.llContent);
        final ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            // The same margin-params check applies as in applyStatusBarMargin.
            params.topMargin = 0;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MainActivity", "usb here");
        super.onConfigurationChanged(newConfig);
    }

    private void setupViewPager(ViewPager viewPager) {
        // Adding order fixes the page indices: projects 0, square 1, personal info 2.
        BottomAdapter adapter = new BottomAdapter(getSupportFragmentManager());
        adapter.addFragment(new ProjectsContainerFragment());
        adapter.addFragment(new NewSquareFragment());
        adapter.addFragment(new PersonInfoFragment());
        viewPager.setAdapter(adapter);
    }

    private void checkArCoreVersion(String arCoreVersion) {
        Retrofit retrofit = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl());
        ApiService apiService = retrofit.create(ApiService.class);
        // The app version endpoint is reused with the lowercased AR key. A successful reply is
        // saved to AppVersionRepository without any UI, and failures are ignored.
        apiService.getAppVersion(arCoreVersion.toLowerCase()).enqueue(new ApiCallback<BaseResultModel<AppVersionModel>>() {
            @Override
            public void onResult(BaseResultModel<AppVersionModel> data, Response<BaseResultModel<AppVersionModel>> response, Throwable t) {
                // A reply counts as success only when it is non-null, its code is 0 and its
                // payload is non-null.
                if (data != null && data.code == 0 && data.data != null) {
                    AppVersionRepository.instance.saveAppVersion(data.data);
                }
            }
        });
    }

    private void checkAppVersion() {
        Retrofit retrofit = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl());
        ApiService apiService = retrofit.create(ApiService.class);
        // The result goes to EventBus instead of straight to the UI; the subscriber's MAIN thread
        // mode delivers it on the main thread.
        apiService.getAppVersion("dimensionplus").enqueue(new ApiCallback<BaseResultModel<AppVersionModel>>() {
            @Override
            public void onResult(BaseResultModel<AppVersionModel> data, Response<BaseResultModel<AppVersionModel>> response, Throwable t) {
                if (data != null && data.code == 0 && data.data != null) {
                    EventBus.getDefault().post(new AppVersionEvent(data.data));

                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkAppVersionEvent(AppVersionEvent event) {
        String appVersion = event.getAppVersionModel().getVersion();
        String lowestVersion = event.getAppVersionModel().getMin_version();
        // The minimum version is checked first, so the forced dialog wins whenever both checks
        // would be true; if neither is true, no dialog appears.
        if (AppUtils.isVersionLower(this, lowestVersion)) {
            showForceUpdateDialog(event.getAppVersionModel());
        } else if (AppUtils.isVersionLower(this, appVersion)) {
            showUpdateDialog(event.getAppVersionModel());
        }
    }


    public void showForceUpdateDialog(final AppVersionModel appVersion) {
        // The server text holds literal backslash-n pairs, which are turned into real line breaks
        // before display.
        ForceUpdateDialog updateDialog = new ForceUpdateDialog.ForceUpdateDialogBuilder(MainActivity.this).setTitle("APP需要更新").setMessage(appVersion.content.replace("\\n", "\n")).setButtonListener(new ForceUpdateDialog.ForceUpdateDialogBuilder.ForceUpdateButtonListener() {
            @Override
            public void btnClicked(View button) {
                // Opens the update URL with ACTION_VIEW in whatever app handles it; the dialog
                // itself is not dismissed here.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(appVersion.url);
                intent.setData(uri);
                MainActivity.this.startActivity(intent);
            }
        }).build();
        // The forced dialog cannot be closed with back or an outside tap, unlike the optional one
        // below.
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    public void showUpdateDialog(final AppVersionModel appVersion) {
        UpdateDialog updateDialog = new UpdateDialog.UpdateDialogBuilder(MainActivity.this).setTitle("APP需要更新").setMessage(appVersion.content.replace("\\n", "\n")).setButtonListener(new UpdateDialog.UpdateDialogBuilder.UpdateDialogButtonListener() {
            @Override
            public void btnClicked(View button) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(appVersion.url);
                intent.setData(uri);
                MainActivity.this.startActivity(intent);
            }
        }).create();
        updateDialog.show();
    }



    private void loadAppConfig() {
        Retrofit retrofit = RetrofitClient.getRetrofit(ApiConfig.getBaseUrl());
        ApiService apiService = retrofit.create(ApiService.class);
        apiService.appConfig().enqueue(new ApiCallback<BaseResultModel<AppConfigModel>>() {
            @Override
            public void onResult(BaseResultModel<AppConfigModel> data, Response<BaseResultModel<AppConfigModel>> response, Throwable t) {
                // The base callback runs first, before the null check and the save.
                super.onResult(data, response, t);
                // Without the navigation view, the config is not saved.
                if (bottomNavigation == null) {
                    return;
                }

                if (data != null && data.data != null && data.code == 0) {
                    AppContext.instance.saveAppConfig(data.data);
                }
            }
        });
    }
}
