/*
 * Registers a listener that appends each completion string to a list, opens the wallet web view
 * activity with that listener's id as the listenerId extra, sends it an empty completion, then
 * drives it to destroy and checks the list.
 */
package com.renrevio.walletsdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.renrevio.walletsdk.contract.BKWalletListenerHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** How the cashier page hands its result back to the app, once (WalletCashierJobTest rests on it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WalletCashierResultTest {
    /**
     * Fresh for each test, since JUnit builds a new instance for each test method.
     */
    private final List<String> results = new ArrayList<>();

    private ActivityController<BKWalletWebViewActivity> cashier() {
        BKWalletListenerHelper.getInstance().addBKCompletionListener(results::add);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BKWalletWebViewActivity.class)
                .putExtra("listenerId", BKWalletListenerHelper.getInstance().getCurrentBKCompletionListenerId());
        // setup() creates, starts and resumes the activity, so walletCompletion runs on a resumed
        // page.
        return Robolectric.buildActivity(BKWalletWebViewActivity.class, intent).setup();
    }

    @Test
    public void anEmptyPageResultIsReportedAsFailedAndClosingAfterwardsReportsNothingMore() throws Exception {
        ActivityController<BKWalletWebViewActivity> cashier = cashier();
        cashier.get().walletCompletion("");
        assertTrue(cashier.get().isFinishing());
        // Closing after the completion lets the size check count anything also reported during
        // pause, stop or destroy.
        cashier.pause().stop().destroy();
        assertEquals(1, results.size());
        assertEquals("0", new JSONObject(results.get(0)).getString("code"));
    }
}
