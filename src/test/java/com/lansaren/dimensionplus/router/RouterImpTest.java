/*
 * Checks how RouterImp turns an app-scheme link into a started page under Robolectric. Each case
 * builds a router from a URL string, asks it to navigate from the application context, and reads
 * the activity that Robolectric recorded as started. A webview link starts WebViewActivity with
 * the decoded target under key_url. Links with no app scheme, with no required url or path, or
 * with an unknown path make navigate return false and start nothing.
 */
package com.lansaren.dimensionplus.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lansaren.dimensionplus.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The H5 URL router that web pages and links go through (WebBridgeJobTest routes a page's link with it). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RouterImpTest {
    /**
     * One application serves every call, so the starts recorded by go can be read back by next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private boolean go(String url) {
        return new RouterImp(url).navigate(app);
    }

    /**
     * Removes the oldest recorded start, so each call uses up one intent; null means nothing was
     * started since the last read.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void webviewLinkOpensItsFullyDecodedUrlOrElseTheHtmlUrlString() {
        // The url parameter is encoded twice: %253A decodes once to %3A and again to a colon. The
        // expected extra shows that the router undoes both layers.
        assertTrue(go("realseedimension://webview?url=http%253A%252F%252F127.0.0.1%252Fa.html"));
        Intent page = next();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", page.getStringExtra("key_url"));

        // With no url parameter, the htmlurlstring parameter gives the target instead, here
        // encoded only once.
        assertTrue(go("realseedimension://webview?htmlurlstring=http%3A%2F%2F127.0.0.1%2Fb.html"));
        assertEquals("http://127.0.0.1/b.html", next().getStringExtra("key_url"));
    }

    @Test
    public void linksItCannotRouteAreRefusedAndOpenNothing() {
        assertFalse("no scheme", go("webview?url=x"));
        assertFalse("other scheme", go("ftp://127.0.0.1/d"));
        assertFalse("VR page without a url", go("realseedimension://openvrwebview"));
        assertFalse("app link without a path", go("realseedimension://rsvr"));
        assertFalse("unknown app page", go("realseedimension://rsvr/elsewhere"));
        // Read after all five refusals, so null proves that none of them started an activity.
        assertNull(next());
    }
}
