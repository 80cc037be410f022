/*
 * Turns an OkHttp response, or a failed call, into an LJTSResponseBean for traffic statistics.
 * getTrafficRespBean records the URL, end time, status and message, marks non-2xx statuses as HTTP
 * errors, and sets length to the header byte count plus a body size. The body size comes from
 * setResponseBodyLength when that value is positive. Otherwise bodySize buffers the whole body
 * from its source, or falls back to Content-Length when body() refuses the body because of its
 * content type or OkHttp's no-body rules. The static helpers work on their own: parseResponseBody
 * pulls a business code, message and request id out of a JSON body, and fillTrafficErrorBean turns
 * these and the HTTP status into an error entry on an already built bean.
 */
package com.ke.trafficstats.core;

import androidx.annotation.NonNull;

import com.ke.trafficstats.adapter.LJTSDigUtils;
import com.ke.trafficstats.bean.LJTSBizBodyBean;
import com.ke.trafficstats.bean.LJTSBodyBean;
import com.ke.trafficstats.bean.LJTSErrorBean;
import com.ke.trafficstats.bean.LJTSResponseBean;
import com.ke.trafficstats.util.LJTSExceptionUtils;
import com.ke.trafficstats.util.LJTSLog;
import com.ke.trafficstats.util.LJTSStringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * <p/>
 * HttpResponse数据转化处理器
 */
public class LJTSResponseHelper {
    public static final int HTTP_ERROR_CODE_START = 400;
    public static final int BUSINESS_CODE_SUCCESS = 0;

    private static final int STATUS_OK = 200;

    private Response mResponse;             // HttpResponse
    private String mResponseString = null;  // Http响应body
    /**
     * A positive value short-circuits measurement in bodySize and getTrafficRespBean; the default
     * 0 means the body is measured.
     */
    private long mResponseBodyLength = 0L;  // Http响应body数据长度
    private long mRespEndMillis;            // 收到请求响应的时间

    private LJTSResponseHelper(long mRespEndMillis, @NonNull Response response) {
        this.mRespEndMillis = mRespEndMillis;
        this.mResponse = response;
    }

    /**
     * Returns null, so that bodySize falls back to Content-Length, when LJTSDigUtils ignores the
     * content type or OkHttp's HttpHeaders.hasBody says the response carries no body.
     */
    private ResponseBody body() {
        if (ignoreContentType()) {
            return null;
        }
        if (!HttpHeaders.hasBody(mResponse)) {
            LJTSLog.i("Response >>url:%s has No Body!", mResponse.request().url());
            return null;
        }
        return mResponse.body();
    }

    private long bodySize() {
        if (mResponseBodyLength > 0) {
            return mResponseBodyLength;
        }
        try {
            ResponseBody body = body();
            if (body != null) {
                BufferedSource source = body.source();
                // request(Long.MAX_VALUE) pulls the whole remaining body into the source's buffer
                // without consuming it, so the body can still be read afterwards and the buffer
                // size equals the body size; a large body is held entirely in memory.
                source.request(Long.MAX_VALUE);
                Buffer buffer = source.getBuffer();
                return buffer.size();
            } else {
                // Without a readable body, the size comes from Content-Length. A missing or
                // non-numeric value gives 0, as does any failure here.
                return Math.max(0L, contentLength(mResponse.headers()));
            }
        } catch (Throwable t) {
            LJTSLog.w("bodySize() e:" + t.toString());
        }
        return 0L;
    }

    /**
     * 根据HTTP状态码和业务返回码填充Response中的错误信息
     */
    public static void fillTrafficErrorBean(LJTSResponseBean responseBean, LJTSBizBodyBean respBod) {
        if (responseBean == null) {
            return;
        }
        // The bean's existing error is kept unless one of the cases below replaces it.
        LJTSErrorBean errorBean = responseBean.error;
        int status = responseBean.status;
        // For 2xx, the request id is copied, and a nonzero business code replaces any existing
        // error with a type 3 entry. Example: status 200 with code 1001 and msg "busy" gives error
        // type 3, code 1001, title "busy".
        if (status >= 200 && status < 300) {
            if (respBod != null) {
                responseBean.request_id = respBod.request_id;
                if (respBod.code != BUSINESS_CODE_SUCCESS) {
                    errorBean = new LJTSErrorBean();
                    errorBean.type = 3;
                    errorBean.code = respBod.code;
                    errorBean.title = respBod.msg;
                }
            }
        } else {
            // For any other status, a type 1 error built from the status and HTTP message is added
            // only if none exists yet, and status 0 adds nothing. Example: status 404 with no
            // error gives type 1, code 404.
            if (errorBean == null && status != 0) {
                errorBean = new LJTSErrorBean();
                errorBean.type = 1;
                errorBean.code = responseBean.status;
                errorBean.title = responseBean.httpMessage;
            }
        }
        responseBean.error = errorBean;
    }

    private String getContentType() {
        return mResponse.header("Content-Type");
    }

    public static LJTSResponseBean getTrafficRespBeanByError(Request request, long tookMillis, Throwable e) {
        if (request == null || e == null) {
            return null;
        }
        // Built for a call that failed without a response, so no status or body size is recorded
        // and length is 0; the timestamp field receives tookMillis as passed. Null is returned
        // when LJTSExceptionUtils yields no error for the throwable.
        LJTSResponseBean responseBean = new LJTSResponseBean();
        responseBean.reqUrl = request.url().toString();
        responseBean.timestamp = tookMillis;
        responseBean.length = 0; // 设置length为0
        responseBean.error = LJTSExceptionUtils.getTrafficErrorBeanByError(e);
        if (responseBean.error == null) {
            return null;
        }
        return responseBean;
    }

    private long headerByteCount() {
        // Fallback header size used when OkHttp's byteCount throws. It sums the key and value
        // lengths of the headers() map, so renamed duplicate keys such as "Set-Cookie_5" also
        // count their suffix.
        long headerByteCount = 0L;
        try {
            Map<String, String> headers = headers();
            if (headers == null) {
                return headerByteCount;
            }
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                headerByteCount += LJTSStringUtils.length(entry.getKey());
                headerByteCount += LJTSStringUtils.length(entry.getValue());
            }
        } catch (Throwable t) {
            LJTSLog.i("headerByteCount e:" + t.toString());
        }
        return headerByteCount;
    }

    private long headerLength() {
        try {
            return mResponse.headers().byteCount();
        } catch (Throwable t) {
            // 捕获异常上报的异常
        }
        return headerByteCount();
    }


    public static LJTSResponseHelper newInstance(long respEndMillis, @NonNull Response response) {
        return new LJTSResponseHelper(respEndMillis, response);
    }

    public static LJTSBizBodyBean parseResponseBody(JSONObject json) {
        if (json == null) {
            return null;
        }
        String requestId = null;
        String msg = null;
        // The code starts at BUSINESS_CODE_SUCCESS, so a missing or unreadable code field reads as
        // success.
        int code = BUSINESS_CODE_SUCCESS;
        // Only the first of errno, status and code that is present is used: errno pairs with an
        // "error" message field, while status and code pair with msg. Example:
        // {"status":2,"msg":"no"} gives code 2 and msg "no".
        if (json.has("errno")) {
            try {
                code = json.getInt("errno");
            } catch (JSONException e1) {
                LJTSLog.i("Response >> parseResponseBody e1:" + e1.toString());
            }
            if (json.has("error")) {
                try {
                    msg = json.getString("error");
                } catch (JSONException e2) {
                    LJTSLog.i("Response >> parseResponseBody e2:" + e2.toString());
                }
            }
        } else if (json.has("status")) {
            try {
                code = json.getInt("status");
            } catch (JSONException e3) {
                LJTSLog.i("Response >> parseResponseBody e3:" + e3.toString());
            }
            if (json.has("msg")) {
                try {
                    msg = json.getString("msg");
                } catch (JSONException e4) {
                    LJTSLog.i("Response >> parseResponseBody e4:" + e4.toString());
                }
            }
        } else if (json.has("code")) {
            try {
                code = json.getInt("code");
            } catch (JSONException e5) {
                LJTSLog.i("Response >> parseResponseBody e5:" + e5.toString());
            }
            if (json.has("msg")) {
                try {
                    msg = json.getString("msg");
                } catch (JSONException e6) {
                    LJTSLog.i("Response >> parseResponseBody e6:" + e6.toString());
                }
            }
        } else {
            // 未匹配上已知字段时，按key名查找含msg及以err开头的字段
            Iterator<String> iterator = json.keys();
            // Every key is checked, and the test for a key containing msg in any case runs first,
            // so "errmsg" becomes the message, not the code. Later matches overwrite earlier ones,
            // and optInt gives 0, meaning success, for a non-numeric err value. Example:
            // {"errmsg":"bad","errcode":5} gives msg "bad" and code 5.
            if (iterator != null) {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    if (key.toLowerCase().contains("msg")) {
                        try {
                            msg = json.optString(key);
                        } catch (Throwable t) {
                            LJTSLog.i("Response >> parseResponseBody e7:" + t.toString());
                        }
                    } else if (key.toLowerCase().startsWith("err")) {
                        try {
                            code = json.optInt(key);
                        } catch (Throwable t) {
                            LJTSLog.i("Response >> parseResponseBody e8:" + t.toString());
                        }
                    }
                }
            }
        }
        // request_id is read whichever branch matched above.
        if (json.has("request_id")) {
            try {
                requestId = json.getString("request_id");
            } catch (JSONException e7) {
                LJTSLog.i("Response >> parseResponseBody e7:" + e7.toString());
            }
        }
        LJTSBizBodyBean respBody = new LJTSBizBodyBean();
        respBody.request_id = requestId;
        respBody.code = code;
        respBody.msg = msg;
        return respBody;
    }

    private static long stringToLong(String s) {
        // Returns -1 for null or non-numeric text, which bodySize clamps to 0.
        if (s == null) {
            return -1;
        }

        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long contentLength(Headers headers) {
        return stringToLong(headers.get("Content-Length"));
    }

    public long contentLength() {
        // Goes through body(), so the content-type and has-body checks apply before the declared
        // length is read.
        return body().contentLength();
    }

    public LJTSResponseBean getTrafficRespBean() {
        if (mResponse == null) {
            return null;
        }

        LJTSResponseBean responseBean = new LJTSResponseBean();
        responseBean.reqUrl = mResponse.request().url().toString();
        responseBean.timestamp = mRespEndMillis;
        responseBean.status = mResponse.code();
        responseBean.httpMessage = mResponse.message();
        // http返回非2xx认为是http错误
        // 只有http错误 才置入到responseBean中的error
        if (!mResponse.isSuccessful()) {
            if (responseBean.error == null) {
                responseBean.error = new LJTSErrorBean();
            }
            responseBean.error.type = 1;
            responseBean.error.code = mResponse.code();
            responseBean.error.title = mResponse.message();
        }
        long headerLength = headerLength();
        long bodyLength = 0L;

        // Example: a 404 with 200 header bytes and a 50-byte body gives a length of 250 and a type
        // 1 error with code 404. Business errors are not filled here; fillTrafficErrorBean does
        // that.
        if (HttpHeaders.hasBody(mResponse)) {
            responseBean.body = new LJTSBodyBean();
            responseBean.body.length = (mResponseBodyLength > 0) ? mResponseBodyLength : bodySize();
            bodyLength = responseBean.body.length;
        }
        responseBean.length = headerLength + bodyLength;
        responseBean.header = null; // 不上报响应头信息
        responseBean.contentType = getContentType();

        return responseBean;
    }

    public Map<String, String> headers() {
        // Keeps every header, and a repeated name is stored again under name_index. Example:
        // Set-Cookie at positions 2 and 5 gives the keys "Set-Cookie" and "Set-Cookie_5". Returns
        // null when there are no headers.
        int headerCount = mResponse.headers().size();
        if (headerCount <= 0) {
            return null;
        }
        Map<String, String> headers = new HashMap<>(headerCount);
        for (int i = 0; i < headerCount; i++) {
            if (headers.get(mResponse.headers().name(i)) != null) {
                headers.put(mResponse.headers().name(i) + "_" + i, mResponse.headers().value(i));
            } else {
                headers.put(mResponse.headers().name(i), mResponse.headers().value(i));
            }
        }
        return headers;
    }

    public boolean ignoreContentType() {
        String contentType = getContentType();
        // An empty or missing Content-Type is never ignored, so such bodies are still measured;
        // for any other value, LJTSDigUtils decides.
        if (LJTSStringUtils.isEmpty(contentType)) {
            LJTSLog.i("Response >> ignoreContentType contentType is null");
            return false;
        }
        return LJTSDigUtils.ignoreContentType(contentType);
    }

    public void setResponseBodyLength(long length) {
        // Supplies an already known body size, so getTrafficRespBean and bodySize skip buffering
        // the body.
        this.mResponseBodyLength = length;
    }

}
