package com.lansaren.dimensionplus.browser;

import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellario.android.viewmodel.ShootGuideVModel;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.module.pan.PanShootActivity;
import com.lansaren.android.project.ProjectDataManager;
import com.lansaren.dimensionplus.MainActivity;
import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.lansaren.dimensionplus.activity.SplashActivity;
import com.lansaren.dimensionplus.mine.UserCenterActivity;
import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.dimensionplus.activity.WebViewActivity;
import com.lansaren.dimensionplus.fragments.ShootLaunchJobTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * H5 page and its JS bridge: the consent's agreement link opens the web page; the page asks the app through the bridge
 * for the status bar height and gets it back in its callback; a link the page hands to the app routes to a new web page.
 * Links of the app's scheme that another app opens go to the splash: a custom_editor link opens its project's page, a
 * project_modify link its project's shoot page, a project_create link a new project's shoot page, an open_vr link its
 * VR page when that page's site is one the app allows.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void pageCallsTheBridgeAndGetsItsAnswerAndRoutesALink() throws Exception {
        app = StartedApp.firstLaunch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("the privacy consent is shown", consent);
        ClickableSpan agreement = null;
        for (TextView text : views(consent.getWindow().getDecorView(), TextView.class)) {
            if (text.getText() instanceof Spanned) {
                ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
                if (links.length > 0) {
                    agreement = links[0];
                    agreement.onClick(text);
                    break;
                }
            }
        }
        assertNotNull("the consent links to the user agreement", agreement);
        Activity page = app.open(WebViewActivity.class);
        WebView[] web = new WebView[1];
        assertTrue("the page shows in a web view", waitUntil(() -> {
            for (WebView view : views(page.getWindow().getDecorView(), WebView.class)) {
                web[0] = view;
            }
            return web[0] != null && shadowOf(web[0]).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME) != null;
        }));
        HybridBridge bridge = (HybridBridge) shadowOf(web[0]).getJavascriptInterface(HybridBridge.JS_BRIDGE_NAME);

        bridge.callAndBack("{\"actionUrl\":\"realseedimension://common/statusBarHeight\",\"functionName\":\"onHeight\"}");
        assertTrue("the page's callback gets the height: " + shadowOf(web[0]).getLastLoadedUrl(),
                waitUntil(() -> String.valueOf(shadowOf(web[0]).getLastLoadedUrl()).matches("javascript:onHeight\\('\\d+'\\)")));

        bridge.actionWithUrl("realseedimension://webview?url=http%3A%2F%2F127.0.0.1%2Fnext.html");
        Activity next = app.open(WebViewActivity.class);
        assertEquals("http://127.0.0.1/next.html", next.getIntent().getStringExtra("key_url"));
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp-xxhdpi") // the identity picker's list snaps to the row at its centre, as on a phone
    public void aLinkFromAnotherAppOpensItsProjectInTheEditor() throws Exception {
        String[] roof = new String[1];
        app = StartedApp.start(backend -> {
            roof[0] = backend.addProject(StartedApp.PHONE, "Roof");
            backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队");
        });
        actAsTheLinksTeam();
        follow("action_type=custom_editor&source=team_survey&ticket=t1&project_id=" + roof[0]);
        assertEquals("the editor opens the project's page", app.backend.vrUrlOf(roof[0]),
                app.open(WebViewActivity.class).getIntent().getStringExtra("key_url"));
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp-xxhdpi")
    public void aProjectModifyLinkOpensItsProjectsShootPage() throws Exception {
        String[] porch = new String[1];
        app = StartedApp.start(backend -> {
            porch[0] = backend.addProject(StartedApp.PHONE, "Porch");
            backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队");
        });
        actAsTheLinksTeam();
        // The project was shot with the Pan head on this phone: its local copy stands for the server's.
        ShootLaunchJobTest.newProject("RSCapture-porch", "Porch", 3);
        ProjectDataManager.Companion.projectIdMapToLocal(porch[0], "RSCapture-porch");
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);

        follow("action_type=project_modify&source=team_survey&ticket=t1&project_id=" + porch[0]);
        StartedApp.tap(StartedApp.dialogWith(R.id.layout_confirm).findViewById(R.id.layout_confirm));
        Intent pan = app.nextStarted();
        assertEquals(PanShootActivity.class.getName(), pan.getComponent().getClassName());
        assertEquals("RSCapture-porch", ((ProjectModel) pan.getSerializableExtra("projectModel")).getProjectId());
    }

    @Test
    @Config(qualifiers = "w411dp-h2000dp-xxhdpi")
    public void aProjectCreateLinkCreatesTheProjectAndOpensItsShootPage() throws Exception {
        app = StartedApp.start(backend -> backend.addTeamIdentity(StartedApp.PHONE, "team_survey", "测绘一队"));
        actAsTheLinksTeam();
        ShootGuideVModel.Companion.setFirstShowBannerFlag(false);

        follow("action_type=project_create&source=team_survey&ticket=t1&name=Attic&vr_type=mix&device_type=3");
        StartedApp.tap(StartedApp.dialogWith(R.id.layout_confirm).findViewById(R.id.layout_confirm));
        Intent pan = app.nextStarted();
        assertEquals(PanShootActivity.class.getName(), pan.getComponent().getClassName());
        ProjectModel attic = (ProjectModel) pan.getSerializableExtra("projectModel");
        assertEquals("Attic", ProjectDataManager.Companion.getProjectModel(attic.getProjectId()).getProjectName());
        assertTrue("the server holds it", app.backend.projectNames(StartedApp.PHONE).contains("Attic"));
    }

    @Test
    public void anOpenVrLinkOpensOnlyAnAllowedSitesPage() throws Exception {
        app = StartedApp.start();
        follow("action_type=open_vr&vr_url=https%3A%2F%2Ftour.other.example%2Fvr");
        assertNull("another site's page is not opened", shadowOf(app.app).getNextStartedActivity());
        follow("action_type=open_vr&vr_url=https%3A%2F%2Fvr.vendor-cn.example%2Fvr");
        assertEquals("https://vr.vendor-cn.example/vr", app.open(WebViewActivity.class).getIntent().getStringExtra("key_url"));
    }

    /** The user works as the team that the other app names as the link's source. */
    private void actAsTheLinksTeam() throws Exception {
        StartedApp.tap(app.main.findViewById(R.id.ivIcon));
        StartedApp.tap(app.open(UserCenterActivity.class).findViewById(R.id.cl_identify));
        View choose = StartedApp.dialog();
        StartedApp.tap(StartedApp.item(choose, "测绘一队"));
        StartedApp.tap(choose.findViewById(R.id.btn_right));
        assertTrue(waitUntil(() -> "team_survey".equals(UserCenter.getInstance().getIdentity())));
        while (shadowOf(app.app).getNextStartedActivity() != null) {
            // screens the switch opened
        }
    }

    /** Another app opens the link of the app's scheme: the splash hands it to the home. */
    private void follow(String query) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("realseedimension://open?" + query));
        ResolveInfo handler = app.app.getPackageManager().resolveActivity(link, 0);
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, link.setClassName(app.app, handler.activityInfo.name)).setup();
        app.open(MainActivity.class);
    }
}
