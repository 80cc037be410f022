/*
 * Publishes a KE_LOG_SDK entry on SdkStandIn, fetches the config through the LJCloudConfigManager
 * singleton, and checks the stored value and the host of the first request. It then removes the
 * entry, fetches again and expects an empty string. fetch drives each request to completion by
 * idling the Robolectric main looper until the completion callback counts down a latch.
 */
package com.ke.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ke.shadow.common.http.bean.HttpParam;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdkserver.SdkStandIn;

/** The cloud config job: LJCloudConfigManager fetches the config published on the SDK stand-in and keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudConfigJobTest {

    private SdkStandIn sdk;

    @Before
    public void setUp() throws Exception {
        // A server is started and installed before each test and stopped after it, so requests()
        // only lists this test's requests.
        sdk = SdkStandIn.start().install();
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void keepsThePublishedEntriesAndDropsAWithdrawnOne() throws Exception {
        JsonObject keLog = new JsonObject();
        keLog.addProperty("enable", true);
        sdk.publishConfig("KE_LOG_SDK", keLog);
        // Companion.getMInstance is the Java form of the Kotlin companion's mInstance property,
        // and the same manager serves both fetches.
        LJCloudConfigManager manager = LJCloudConfigManager.Companion.getMInstance();

        fetch(manager);
        // The stored value is the entry's compact JSON text, with no spaces.
        assertEquals("{\"enable\":true}", manager.getConfig("KE_LOG_SDK"));
        assertEquals("api.example", sdk.requests().get(0).host);

        // Once the entry is missing from the next answer, getConfig returns an empty string
        // instead of the old value, so a removed key is dropped from the store.
        sdk.removeConfig("KE_LOG_SDK");
        fetch(manager);
        assertEquals("", manager.getConfig("KE_LOG_SDK"));
    }

    /**
     * Idles the main looper and sleeps 10 ms per round, for up to 500 rounds (about five seconds
     * or more), so callbacks posted to the main thread can run; the final assert fails if the
     * callback never fired.
     */
    private static void fetch(LJCloudConfigManager manager) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Passes an empty HttpParam and the application context, with done::countDown as the
        // completion callback.
        manager.fetchConfigWithDefaultHeader(new HttpParam(), done::countDown, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, done.getCount());
    }
}
