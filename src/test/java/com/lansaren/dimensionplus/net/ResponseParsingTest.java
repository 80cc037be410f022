/*
 * Unit-tests the network layer without a server. The helpers answering and body build an HttpCall
 * whose execute returns a fixed Retrofit response. The tests check how the gateway host is chosen:
 * a debug setting first, then a stored regional gateway, then the default. They also check how a
 * sync call turns responses into data or exceptions, and that handleResponse signs the user out
 * for code 90011 but not for 90001.
 */
package com.lansaren.dimensionplus.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.model.BaseResultModel;
import com.lansaren.android.network.adapter.calladapter.HttpCall;
import com.lansaren.android.network.adapter.calladapter.HttpCallback;
import com.lansaren.android.utils.SPUtils;
import com.lansaren.dimensionplus.model.UserModel;
import com.lansaren.dimensionplus.user.SPAccountUtils;
import com.lansaren.dimensionplus.user.UserCenter;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Response;

/** The backend's host, its answers sorted into data or errors, and a refused login that signs the user out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseParsingTest {

    /**
     * The base library needs the application before SPUtils, the account store and DataRepository
     * are used.
     */
    @Before
    public void setUp() {
        RsBase.INSTANCE.init(RuntimeEnvironment.getApplication(), () -> false, () -> false, () -> false, () -> false);
    }

    @After
    public void tearDown() {
        // Clears any user saved or signed out by a test.
        UserCenter.destroy();
    }

    /**
     * The call only answers execute; enqueue and cancel do nothing and request returns null, so it
     * serves the synchronous paths only.
     */
    private static <T> HttpCall<T> answering(Response<T> response) {
        return new HttpCall<T>() {
            public Response<T> execute() { return response; }
            public void cancel() { } public void enqueue(HttpCallback<T> callback) { }
            public boolean isCanceled() { return false; } public boolean isExecuted() { return true; }
            public Request request() { return null; } public HttpCall<T> clone() { return this; }
        };
    }

    /**
     * Wraps a code, status and data in a successful (HTTP 200) response, so only the body's fields
     * vary.
     */
    private static <D> HttpCall<BaseResultModel<D>> body(int code, String status, D data) {
        return answering(Response.success(new BaseResultModel<>(code, status, data)));
    }

    @Test
    public void callsGoToTheDebugChoiceThenTheRegionsGatewayThenTheDefault() {
        // With nothing stored, calls go to the default gateway.
        assertEquals("app-gateway.lansaren.cn", host());
        NetWorkAddressConfig.putGatewayHost("https://eu-gateway.example");
        assertEquals("eu-gateway.example", host());
        // The debug value is stored under the DEFAULT_GATEWAY_HOST key in the
        // "debug_options_share_data" store and wins over the regional gateway set just before.
        SPUtils.put(NetWorkAddressConfig.DEFAULT_GATEWAY_HOST, "http://10.0.0.2:8080", "debug_options_share_data");
        assertEquals("10.0.0.2", host());
        SPUtils.remove(NetWorkAddressConfig.DEFAULT_GATEWAY_HOST, "debug_options_share_data");
        // The debug value and the region must both be cleared before the default returns.
        NetWorkAddressConfig.clearBusinessHostAndRegion();
        assertEquals("app-gateway.lansaren.cn", host());
    }

    private static String host() {
        // The request is built by the real API, not by answering, whose request is null.
        return ((HttpCall<?>) DataRepository.INSTANCE.getApi().getVerify("13800000001", "sms")).request().url().host();
    }

    @Test
    public void syncCallGivesDataOnlyForCodeZeroWithDataAndThrowsOtherwise() throws Exception {
        // Code 0 with non-null data returns the data itself.
        assertEquals("p1", RsNetWorkUtil.INSTANCE.syncWithThrowable(body(0, "ok", "p1"), "t"));
        BaseResultModel<String> refused = new BaseResultModel<>(3, "fail", null);
        refused.setBusinessCode("B3");
        // The exception message joins the status and the business code: "fail" with "B3" gives
        // "fail[B3]".
        assertEquals("fail[B3]", assertThrows(RsNetWorkUtil.BodyNotOkException.class,
                () -> RsNetWorkUtil.INSTANCE.syncWithThrowable(answering(Response.success(refused)), "t")).getMessage());
        // Code 0 alone is not enough; null data still throws.
        assertThrows(RsNetWorkUtil.BodyNotOkException.class,
                () -> RsNetWorkUtil.INSTANCE.syncWithThrowable(body(0, "ok", null), "t"));
        // An HTTP 500 fails before the body is read, with its own exception type.
        assertThrows(RsNetWorkUtil.None200ResponseException.class, () -> RsNetWorkUtil.INSTANCE.syncWithThrowable(
                answering(Response.<BaseResultModel<String>>error(500, ResponseBody.create(MediaType.parse("text/plain"), "down"))), "t"));
    }

    @Test
    public void onlyALoginInvalidCodeSignsTheUserOut() {
        UserModel user = new UserModel();
        user.user_id = "42";
        user.token = "t";
        // Saving the user is what makes isLogin true for the first check.
        SPAccountUtils.saveUser(user);
        // handleResponse passes the body's code 90001 through as the error code.
        assertEquals(90001, DataRepository.INSTANCE.handleResponse(body(90001, "busy", null), "t").getError().getCode());
        // Idling the main looper lets anything handleResponse posted there run before isLogin is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserCenter.getInstance().isLogin());
        assertEquals(90011, DataRepository.INSTANCE.handleResponse(body(90011, "expired", null), "t").getError().getCode());
        shadowOf(Looper.getMainLooper()).idle();
        // Only code 90011 signs the user out.
        assertFalse(UserCenter.getInstance().isLogin());
        // After the sign-out the stored user id is the empty string.
        assertEquals("", SPAccountUtils.getUserId());
    }
}
