/*
 * Calls GaloisNetKt.parseException in its two shapes and checks the code, message and cause of the
 * RsException it returns. answer() passes a Gson-parsed body together with a successful Retrofit
 * response wrapping it. failure() passes no body, with an optional response and an optional
 * throwable.
 */
package com.lansaren.android.device.galois;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.device.galois.model.GaloisBaseResponse;
import com.lansaren.android.device.galois.model.GaloisError;
import com.lansaren.android.model.RsException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import retrofit2.Response;

/** How the camera's HTTP answers and failures become the errors the device guide and the Galois shoot show. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GaloisNetTest {

    @SuppressWarnings("unchecked")
    private static RsException answer(String json) {
        // Gson parses into the raw GaloisBaseResponse class, so the assignment to the Object-typed
        // generic is unchecked; that is why the method carries the suppression.
        GaloisBaseResponse<Object> result = new Gson().fromJson(json, GaloisBaseResponse.class);
        return GaloisNetKt.parseException("test", result, Response.success(result), null, false);
    }

    private static RsException failure(Response<GaloisBaseResponse<Object>> response, Throwable e) {
        return GaloisNetKt.parseException("test", null, response, e, false);
    }

    @Test
    public void theCamerasOwnErrorWinsOverItsSuccessFlag() {
        // A body's Error wins even when Success is true, giving its code with a GaloisError cause.
        // Success false with no Error maps to 400028, and Success with a Result gives null, which
        // means no error.
        RsException error = answer("{\"Success\":true,\"Error\":{\"Code\":40000001,\"String\":\"busy\"}}");
        assertEquals(40000001, error.getCode());
        assertTrue(error.getThrowable() instanceof GaloisError);

        assertEquals(400028, answer("{\"Success\":false}").getCode());
        assertNull(answer("{\"Success\":true,\"Result\":{}}"));
    }

    @Test
    public void anUnknownCameraCodeIsNamedByItsOwnCode() {
        RsException error = answer("{\"Success\":false,\"Error\":{\"Code\":40000001,\"String\":\"busy\"}}");
        // The message of a camera code the app has no text for is the code's own digits.
        assertEquals("40000001", error.getMsg());
    }

    @Test
    public void failuresAreToldApartByHttpStatusThenByKind() {
        RsBase.INSTANCE.setApplication(RuntimeEnvironment.getApplication());
        Response<GaloisBaseResponse<Object>> notFound = Response.error(404, ResponseBody.create(null, ""));

        // With a failed HTTP response, no throwable yields the status itself (404), while a
        // throwable yields -10028. With no response, the throwable's type picks the code:
        // ConnectException 400023, SocketTimeoutException 400025, any other IOException 400027.
        assertEquals(404, failure(notFound, null).getCode());
        assertEquals(-10028, failure(notFound, new IOException("gone")).getCode());
        assertEquals(400023, failure(null, new ConnectException()).getCode());
        assertEquals(400025, failure(null, new SocketTimeoutException()).getCode());
        assertEquals(400027, failure(null, new IOException()).getCode());
    }
}
