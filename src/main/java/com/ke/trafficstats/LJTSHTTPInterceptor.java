/*
 * Wraps each OkHttp call. When stats are off, the request passes straight through with nothing
 * recorded. Otherwise the call is timed, and the request with its response or IOException goes to
 * record, which builds one LJTSHttpBean and caches it with LJTSUploadManager. Recording does not
 * change the call's outcome: the response is returned as received and an IOException is rethrown
 * after it is recorded.
 */
package com.ke.trafficstats;

import com.ke.trafficstats.bean.LJTSHttpBean;
import com.ke.trafficstats.bean.LJTSRequestBean;
import com.ke.trafficstats.bean.LJTSResponseBean;
import com.ke.trafficstats.core.LJTSRequestHelper;
import com.ke.trafficstats.core.LJTSResponseHelper;
import com.ke.trafficstats.core.LJTSUploadManager;
import com.ke.trafficstats.sample.LJTSSampleManager;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Records each call of an OkHttp client (LJTrafficStats.addInterceptor) while traffic stats
 * are on: request, response or failure go to LJTSUploadManager. For clients without the
 * LJTSHttpEventListener, which records the same calls.
 */
public class LJTSHTTPInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!LJTrafficStats.isEnabled()) {
            return chain.proceed(request);
        }
        // Taken before proceed, so the measured time covers the whole downstream chain.
        long start = System.currentTimeMillis();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // Recorded as a failure before rethrowing, so the caller still gets the original
            // exception.
            record(request, start, null, e);
            throw e;
        }
        record(request, start, response, null);
        return response;
    }

    private void record(Request request, long start, Response response, IOException error) {
        try {
            LJTSHttpBean httpBean = new LJTSHttpBean();
            // ishit stores whether the sample manager selects this URL; the call is recorded
            // whether or not it is selected.
            httpBean.ishit = LJTSSampleManager.getInstance(LJTrafficStats.getAppContext()).shouldIntercept(request.url().url());
            LJTSRequestBean requestBean = LJTSRequestHelper.newInstance(start, request).buildRequestBean();
            httpBean.request = requestBean;
            // Taken after the request bean is built. On failure, end - start becomes the duration
            // passed to the error bean.
            long end = System.currentTimeMillis();
            LJTSResponseBean responseBean = response != null
                    ? LJTSResponseHelper.newInstance(end, response).getTrafficRespBean()
                    : LJTSResponseHelper.getTrafficRespBeanByError(request, end - start, error);
            // A null response bean drops the call, and nothing is cached.
            if (responseBean == null) {
                return;
            }
            httpBean.response = responseBean;
            LJTSUploadManager.getInstance().cacheHttpCall(Collections.singletonList(httpBean));
        } catch (Throwable t) {
            com.ke.trafficstats.util.LJTSLog.w("LJTSHTTPInterceptor record e:" + t);
        }
    }
}
