/*
 * Walks from a project card to the wallet cashier the way a user does, against StartedApp's fake
 * backend: the card's more-info dialog, the hosting switch, then the goods confirmation. The
 * intent that the confirmation starts is then used to build BKWalletWebViewActivity by hand. One
 * test checks the order data in that intent, the page loaded into its WebView, and the recorded
 * order, then that leaving unpaid shows a toast and never calls the activation path. The other
 * calls the page bridge's preLoadingPop from a separate thread and expects the activity to finish.
 */
package com.renrevio.walletsdk;

import static com.lansaren.dimensionplus.StartedApp.PHONE;
import static com.lansaren.dimensionplus.StartedApp.toast;
import static com.lansaren.dimensionplus.StartedApp.views;
import static com.lansaren.dimensionplus.StartedApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.lansaren.dimensionplus.R;
import com.lansaren.dimensionplus.StartedApp;
import com.renrevio.walletsdk.activity.BKWalletWebViewActivity;
import com.renrevio.walletsdk.web.BKWalletJSCallJava;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The wallet's cashier: ordering VR hosting from the activation dialog opens the cashier page for the order; leaving it unpaid reports so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class WalletCashierJobTest {
    private StartedApp app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    /** Starts the app and opens the cashier from a project card's activation offer, as a user does. */
    private ActivityController<BKWalletWebViewActivity> openCashier() throws Exception {
        // Roof is the only project, so its card is the one tapped.
        app = StartedApp.start("Roof");
        StartedApp.tap(app.card("Roof").findViewById(R.id.iv_more_info));
        StartedApp.tap(StartedApp.dialogWith(R.id.switch_active_space).findViewById(R.id.switch_active_space));
        // The hosting switch brings up a goods list, and its confirm button places the order that
        // opens the cashier.
        StartedApp.tap(StartedApp.dialogWith(R.id.goodsListConfirm).findViewById(R.id.goodsListConfirm));
        // Robolectric records starts instead of carrying them out, so the cashier is built from
        // the recorded intent and setup brings it to resumed.
        return Robolectric.buildActivity(BKWalletWebViewActivity.class, app.nextStarted()).setup();
    }

    @Test
    public void cashierOpensForTheOrderAndReportsUnpaid() throws Exception {
        ActivityController<BKWalletWebViewActivity> cashier = openCashier();
        // The data extra carries the order as text; the check needs only orderId to appear in it.
        assertTrue(cashier.getIntent().getStringExtra("data").contains("orderId"));
        // The WebView is found by type in the window, and the last URL loaded into it must end
        // with the cashier route.
        assertTrue("the cashier page loads", waitUntil(() -> views(cashier.get().getWindow().getDecorView(), WebView.class)
                .stream().anyMatch(web -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/wallet/h5/#/walletCashierPay"))));
        // The fake backend must hold exactly one order for this phone, the one just confirmed.
        assertEquals(Collections.singletonList("vr_active_1y:10"), app.backend.orders(PHONE));

        // The user leaves the cashier without paying.
        cashier.get().onBackPressed();
        // Robolectric does not finish the lifecycle by itself after back is pressed, so the
        // controller drives the activity to destroyed.
        cashier.pause().stop().destroy();
        // Waits for the toast that reports the order as unpaid.
        assertTrue("the unpaid result is shown", waitUntil(() -> toast().contains("取消支付")));
        // No request to the activation path means that leaving unpaid did not switch hosting on.
        assertTrue(app.backend.requests().stream().noneMatch(r -> r.path.equals("app/v1/vr/active")));
    }

    @Test
    public void aPreloadedCashierClosesWhenItsPageAsks() throws Exception {
        ActivityController<BKWalletWebViewActivity> cashier = openCashier();

        // The page's script calls preLoadingPop; a WebView runs such calls on its bridge thread, not the UI thread.
        WebView web = views(cashier.get().getWindow().getDecorView(), WebView.class).get(0);
        // bkjfWalletNative is the name under which the bridge object is exposed to the page's
        // script.
        BKWalletJSCallJava bridge = (BKWalletJSCallJava) shadowOf(web).getJavascriptInterface("bkjfWalletNative");
        // Calling off the UI thread, as a real WebView does, tests the handover of the close to
        // the UI thread.
        Thread bridgeThread = new Thread(bridge::preLoadingPop);
        bridgeThread.start();
        // join waits until the call has returned, so any close it posts is queued before polling
        // starts.
        bridgeThread.join();
        assertTrue("the preloaded cashier closes", waitUntil(() -> cashier.get().isFinishing()));
    }
}
