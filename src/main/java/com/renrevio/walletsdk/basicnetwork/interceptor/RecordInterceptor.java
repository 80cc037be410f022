/*
 * Captures each exchange into one NetBean and stores it through NetDataManager.addData, but only
 * when a context is set and the manager's mStatus is at least 2; otherwise the call passes
 * through. recordRequest fills the URL, header and body fields before the call proceeds.
 * recordResponse then adds the code, headers and body, and stores the bean.
 */
package com.renrevio.walletsdk.basicnetwork.interceptor;

import android.content.Context;

import com.renrevio.walletsdk.basicnetwork.db.NetBean;
import com.renrevio.walletsdk.basicnetwork.db.NetDataManager;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;

public class RecordInterceptor implements Interceptor {
    private Context mContext;

    public RecordInterceptor(Context context) {
        mContext = context;
    }

    private NetBean recordRequest(Request request) {
        NetBean mNetBean = new NetBean();
        // Stored as the method, five spaces, then the full URL.
        mNetBean.request_url = request.method() + "     " + request.url();
        Request.Builder build = request.newBuilder();
        Request tmpRequest = build.build();
        StringBuilder logString = new StringBuilder();
        RequestBody requestBody = tmpRequest.body();
        // Each header becomes one name:value line ending in a newline.
        for (int i = 0, count = tmpRequest.headers().size(); i < count; i++) {
            logString.append(tmpRequest.headers().name(i)).append(":");
            logString.append(request.headers().value(i)).append("\n");
        }
        mNetBean.request_header = logString.toString();
        if (requestBody == null) {
            return mNetBean;
        } else {
            Buffer requestBuffer = new Buffer();
            try {
                // A failed write is only printed. The buffer then holds whatever was written,
                // possibly nothing, and that text becomes request_body.
                requestBody.writeTo(requestBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mNetBean.request_body = requestBuffer.readString(Charset.forName("UTF-8"));
            try {
                logString.append("Content-Type :").append(requestBody.contentType()).append("\n");
                logString.append("Content-Length :").append(requestBody.contentLength()).append("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stored again so the header text now ends with the body's Content-Type and
            // Content-Length lines.
            mNetBean.request_header = logString.toString();
            return mNetBean;
        }
    }

    private Response recordResponse(Response response, NetBean mNetBean) throws IOException {
        Response.Builder builder = response.newBuilder();
        Response clone = builder.build();
        ResponseBody responseBody = clone.body();
        Headers headers = clone.headers();
        StringBuilder sb = new StringBuilder();
        mNetBean.response_code = String.valueOf(clone.code());
        for (int i = 0, count = headers.size(); i < count; i++) {
            sb.append(headers.name(i)).append(":");
            sb.append(headers.value(i)).append("\n");
        }
        mNetBean.response_header = sb.toString();

        // Unlike LogInterceptor, this buffers every body whatever its media type. After bytes()
        // drains it, a new body made from the same bytes takes its place so the caller can still
        // read it.
        if (HttpHeaders.hasBody(clone)) {
            // Returns before addData, so no entry is stored for this exchange.
            if (responseBody == null) return response;
            byte[] responseBytes = clone.body().bytes();
            mNetBean.response_body = new String(responseBytes, Charset.forName("UTF-8"));
            NetDataManager.getInstance(mContext).addData(mNetBean);
            ResponseBody body = ResponseBody.create(responseBody.contentType(), responseBytes);
            return response.newBuilder().body(body).build();
        }
        NetDataManager.getInstance(mContext).addData(mNetBean);
        return response;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mContext == null || NetDataManager.getInstance(mContext) == null
                || NetDataManager.getInstance(mContext).mStatus < 2) {
            return chain.proceed(request);
        }
        NetBean netBean = recordRequest(request);

        Response originalResponse = chain.proceed(request);
        return recordResponse(originalResponse, netBean);
    }

}
