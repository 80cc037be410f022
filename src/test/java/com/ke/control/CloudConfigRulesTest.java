/*
 * Checks three LJCloudConfigManager rules against configs published on SdkStandIn. An empty object
 * for a key leaves the stored value in place; getBooleanConfig reads a dotted key as entry then
 * field, with a default for anything missing; and a featureVersion entry is stored as its JSON
 * text. Each test publishes, calls fetch to run the manager's request with the main looper idled
 * until its callback fires, then reads the store.
 */
package com.ke.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.ke.shadow.common.http.bean.HttpParam;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdkserver.SdkStandIn;

/** Cloud config rules the cloud config job rests on: merging an answer into the store, and reading a switch from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudConfigRulesTest {

    private SdkStandIn sdk;
    /**
     * One singleton is read per test instance; setUp resets the store behind it.
     */
    private final LJCloudConfigManager manager = LJCloudConfigManager.Companion.getMInstance();

    @Before
    public void setUp() throws Exception {
        sdk = SdkStandIn.start().install();
        // A fresh store for each test (the store outlives a test, as the stand-in server does not).
        MMKV.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void anEmptyEntryInAnAnswerKeepsTheStoredValue() throws Exception {
        JsonObject first = new JsonObject();
        first.addProperty("x", 1);
        // The first fetch stores KE_MERGE as {"x":1}. The second answer carries KE_MERGE as an
        // empty object together with a new KE_OTHER, so afterwards KE_MERGE still reads {"x":1}
        // and KE_OTHER is added.
        sdk.publishConfig("KE_MERGE", first);
        fetch();

        sdk.publishConfig("KE_MERGE", new JsonObject());
        JsonObject other = new JsonObject();
        other.addProperty("y", 2);
        sdk.publishConfig("KE_OTHER", other);
        fetch();

        assertEquals("{\"x\":1}", manager.getConfig("KE_MERGE"));
        assertEquals("{\"y\":2}", manager.getConfig("KE_OTHER"));
    }

    @Test
    public void aSwitchIsReadFromAFieldOfTheStoredObjectOrFallsBackToTheDefault() throws Exception {
        JsonObject privacy = new JsonObject();
        privacy.addProperty("field", false);
        privacy.addProperty("permission", "1");
        sdk.publishConfig("SDK-PrivacyCompliance", privacy);
        fetch();

        // Traced: the field false gives false despite a default of true, and the string "1" in
        // permission reads as true despite a default of false. A missing field gives its default
        // of true, and an entry that was never published gives its default of false.
        assertFalse(manager.getBooleanConfig("SDK-PrivacyCompliance.field", true));
        assertTrue(manager.getBooleanConfig("SDK-PrivacyCompliance.permission", false));
        assertTrue(manager.getBooleanConfig("SDK-PrivacyCompliance.missing", true));
        assertFalse(manager.getBooleanConfig("SDK-Unpublished.field", false));
    }

    @Test
    public void theFeatureVersionsOfAnAnswerAreStoredAsJson() throws Exception {
        JsonObject features = new JsonObject();
        features.addProperty("log", "2 beta");
        sdk.publishConfig("featureVersion", features);
        fetch();

        // getConfig returns the whole featureVersion object as compact JSON, with the value's
        // inner space kept inside the quotes.
        assertEquals("{\"log\":\"2 beta\"}", manager.getConfig("featureVersion"));
    }

    /**
     * Robolectric runs callbacks posted to the main looper only when the looper is idled, so each
     * round idles it and then sleeps 10 ms, for up to 500 rounds, until the latch reaches zero.
     */
    private void fetch() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        manager.fetchConfigWithDefaultHeader(new HttpParam(), done::countDown, RuntimeEnvironment.getApplication());
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, done.getCount());
    }
}
