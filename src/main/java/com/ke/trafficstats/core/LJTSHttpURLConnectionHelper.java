/*
 * Builds request and response beans from an HttpURLConnection for traffic statistics: URL, method,
 * status, error details and a size estimate. Sizes are the sum of LJTSStringUtils.length over
 * every header name and value, plus the positive Content-Length for responses. Static helpers
 * cover cases without a connection object: a GET bean from a URL and header map, and an error
 * response from a URL and throwable. Instance methods read the wrapped connection, and any method
 * returns null when the connection or its URL is missing.
 */
package com.ke.trafficstats.core;

import androidx.annotation.NonNull;

import com.ke.trafficstats.bean.LJTSBodyBean;
import com.ke.trafficstats.bean.LJTSErrorBean;
import com.ke.trafficstats.bean.LJTSRequestBean;
import com.ke.trafficstats.bean.LJTSResponseBean;
import com.ke.trafficstats.util.LJTSExceptionUtils;
import com.ke.trafficstats.util.LJTSLog;
import com.ke.trafficstats.util.LJTSStringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class LJTSHttpURLConnectionHelper {

    public HttpURLConnection connection;

    public LJTSHttpURLConnectionHelper(@NonNull HttpURLConnection connection) {
        this.connection = connection;
    }

    public static LJTSHttpURLConnectionHelper fromConnection(@NonNull HttpURLConnection connection) {
        return new LJTSHttpURLConnectionHelper(connection);
    }

    /**
     * 构造get请求
     */
    public static LJTSRequestBean createGetRequestBean(URL url, Map<String, String> headers) {
        if (url == null) {
            return null;
        }

        LJTSRequestBean request = new LJTSRequestBean();
        // url
        request.url = url.toString();

        // method
        request.method = "GET";

        // headers
        request.header = null;

        // bytes
        request.length = countHeaderBytes(headers);

        return request;
    }

    /**
     * Returns 0 for a null or empty map; a failure while iterating is logged and the partial sum
     * returned.
     */
    public static long countHeaderBytes(Map<String, String> headers) {
        long headerBytes = 0;
        if (headers != null && !headers.isEmpty()) {
            try {
                for (Map.Entry<String, String> entry : headers.entrySet()) {

                    headerBytes += LJTSStringUtils.length(entry.getKey());
                    headerBytes += LJTSStringUtils.length(entry.getValue());
                }
            } catch (Throwable e) {
                LJTSLog.i("reqHeaderByteCount e:" + e.toString());
            }

        }

        return headerBytes;
    }

    /**
     * Returns null when either argument is null or when LJTSExceptionUtils yields no error bean
     * for the throwable.
     */
    public static LJTSResponseBean buildErrorResponse(URL url, Throwable throwable) {
        if (url == null || throwable == null) {
            return null;
        }

        LJTSResponseBean respBean = new LJTSResponseBean();
        respBean.reqUrl = url.toString();

        LJTSErrorBean errorBean =  LJTSExceptionUtils.getTrafficErrorBeanByError(throwable);
        if (errorBean == null) {
            return null;
        }
        respBean.error = errorBean;

        return respBean;
    }

    /**
     * Headers are not copied; only their byte estimate is stored in length.
     */
    public LJTSRequestBean getRequestBean() {
        if (connection == null) {
            return null;
        }

        if (connection.getURL() == null) {
            return null;
        }

        LJTSRequestBean request = new LJTSRequestBean();
        // url
        request.url = connection.getURL().toString();
        // method
        request.method = connection.getRequestMethod();
        // headers
        request.header = null;

        // byte
        request.length = getRequestHeaderBytes();

        return request;
    }

    /**
     * HttpURLConnection only allows reading request properties before it connects, so the count
     * reflects headers set up to that point.
     */
    public final long getRequestHeaderBytes() {
        if (connection == null) {
            return 0;
        }

        if (connection.getRequestProperties() == null || connection.getRequestProperties().isEmpty()) {
            return 0;
        }

        long headerBytes = 0;
        try {
            Map<String, List<String>> requestProperties = connection.getRequestProperties();
            if (requestProperties == null) {
                return headerBytes;
            }

            // A header with several values counts its name once and each value separately.
            for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
                headerBytes += LJTSStringUtils.length(entry.getKey());
                if(entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                for(String value : entry.getValue()) {
                    headerBytes += LJTSStringUtils.length(value);
                }

            }

        } catch (Throwable e) {
            LJTSLog.i("reqHeaderByteCount e:" + e.toString());

        }

        return headerBytes;
    }

    /**
     * 构造response
     */
    public LJTSResponseBean getResponseBean() {
        if (connection == null) {
            return null;
        }

        if (connection.getURL() == null) {
            return null;
        }

        LJTSResponseBean response = new LJTSResponseBean();
        // 请求URL
        response.reqUrl = connection.getURL().toString();
        // respHeader length
        response.length = getResponseHeaderBytes();

        // respBody
        int contentLength = connection.getContentLength();
        // A Content-Length of -1 (unknown) or 0 adds no body; otherwise 300 header bytes plus
        // Content-Length 1200 give a length of 1500.
        if(contentLength > 0) {
            LJTSBodyBean bodyBean = new LJTSBodyBean();
            bodyBean.length = contentLength;
            response.body = bodyBean;

            //body的吞吐量
            response.length = response.length + bodyBean.length;
        }

        // respheader
        response.header = null;

        // 请求状态码
        try {
            response.status = connection.getResponseCode();

            // 错误码
            if (response.status < 200 || response.status >= 300) {
                if (response.error == null) {
                    response.error = new LJTSErrorBean();
                }
                response.error.type = 1;
                response.error.code = response.status;
                response.error.title = connection.getResponseMessage();
            }

        } catch (IOException e) {
            LJTSLog.w("getTrafficRespBean>>e:" + e.toString());
            // When the status cannot be read, the exception becomes the error; if no bean can be
            // derived, the whole response is dropped as null.
            LJTSErrorBean errorBean = LJTSExceptionUtils.getTrafficErrorBeanByError(e);
            if (errorBean == null) {
                return null;
            }
            response.error = errorBean;
        }

        return response;
    }

    /**
     * 构造response（异常情况）
     */
    public LJTSResponseBean getErrorResponseBean(Throwable throwable) {
        // Records only the URL and the error derived from the throwable; status, headers and size
        // are left unset.
        if (throwable == null) {
            return null;
        }

        if (connection == null) {
            return null;
        }

        if (connection.getURL() == null) {
            return null;
        }

        LJTSResponseBean response = new LJTSResponseBean();
        // 请求URL
        response.reqUrl = connection.getURL().toString();

        LJTSErrorBean errorBean = LJTSExceptionUtils.getTrafficErrorBeanByError(throwable);

        if (errorBean == null) {
            return null;
        }
        response.error = errorBean;
        return response;
    }

    /**
     * Counts every header name and value that HttpURLConnection reports, including the status
     * line, which it lists under a null key.
     */
    public final long getResponseHeaderBytes() {
        if (connection == null) {
            return 0;
        }

        if (connection.getHeaderFields() == null || connection.getHeaderFields().isEmpty()) {
            return 0;
        }

        long headerBytes = 0;
        try {
            Map<String, List<String>> headerFields = connection.getHeaderFields();
            if(headerFields == null) {
                return headerBytes;
            }
            for(Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                headerBytes += LJTSStringUtils.length(entry.getKey());
                if (entry.getValue() == null || entry.getValue().isEmpty()) {
                    continue;
                }
                for(String value : entry.getValue()) {
                    headerBytes += LJTSStringUtils.length(value);
                }
            }

        }  catch (Throwable e) {
            LJTSLog.i("respHeaderByteCount e:" + e.toString());

        }

        return headerBytes;

    }

}
