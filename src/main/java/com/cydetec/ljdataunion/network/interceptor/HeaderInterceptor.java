/*
 * Rewrites each outgoing request before passing it on. Form and multipart POST bodies are rebuilt
 * with an extra request_ts field holding the current Unix time in seconds, while other body types
 * and non-POST methods keep their body. Every request gets a User-Agent header from BaseParams and
 * a channel header from DeviceUtil. The request URL is logged before the chain proceeds.
 */
package com.cydetec.ljdataunion.network.interceptor;

import com.cydetec.ljdataunion.config.APPConfigHelper;
import com.cydetec.ljdataunion.config.BaseParams;
import com.cydetec.ljdataunion.utils.DeviceUtil;
import com.cydetec.ljdataunion.utils.LogUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public class HeaderInterceptor implements Interceptor {

    private static final String FORM_DATA = "form-data; name=";

    /**
     * Extracts the quoted field name from a Content-Disposition header. For form-data; name="a",
     * the prefix starts at 0 and is 16 characters long, so substring(17, length - 1) skips the
     * opening quote and drops the last character, giving a. Returns null when no header contains
     * the prefix.
     */
    private String getMultipartKey(MultipartBody.Part part) {
        for (String header : part.headers().values("Content-Disposition")) {
            int startIndex = header.indexOf(FORM_DATA);
            if (startIndex != -1) {
                int key = startIndex + FORM_DATA.length();
                return header.substring(key + 1, header.length() - 1);
            }
        }
        return null;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        if (!"GET".equalsIgnoreCase(chain.request().method()) && "POST".equalsIgnoreCase(chain.request().method())) {
            if (chain.request().body() instanceof FormBody) {
                FormBody body = (FormBody) chain.request().body();
                FormBody.Builder newFormBuilder = new FormBody.Builder();
                // Existing fields are copied with addEncoded so that names and values that are
                // already encoded are not encoded a second time.
                for (int i = 0, size = body.size(); i < size; i++) {
                    newFormBuilder.addEncoded(body.encodedName(i), body.encodedValue(i));
                }
                //添加请求响应ts参数
                newFormBuilder.add("request_ts", System.currentTimeMillis() / 1000 + "");
                // Setting the body through post keeps the method POST. request_ts is in whole
                // seconds, so 12345678 ms gives 12345.
                builder.post(newFormBuilder.build());
            } else if (chain.request().body() instanceof MultipartBody) {
                MultipartBody requestBody = (MultipartBody) chain.request().body();
                // The new body keeps the original boundary and multipart type. Every original part
                // is re-added as it is, and request_ts is appended last.
                MultipartBody.Builder newMultipartBuilder = new MultipartBody.Builder(requestBody.boundary());
                newMultipartBuilder.setType(requestBody.type());
                List<MultipartBody.Part> partList = requestBody.parts();
                for (MultipartBody.Part part : partList) {
                    RequestBody body = part.body();
                    if (body.contentType() != null && body.contentType().type().equals("text")) {
                        Buffer buffer = new Buffer();
                        body.writeTo(buffer);
                        buffer.readString(Charset.forName("UTF-8"));
                        getMultipartKey(part);
                    }
                    newMultipartBuilder.addPart(part);
                }
                newMultipartBuilder.addFormDataPart("request_ts", System.currentTimeMillis() / 1000 + "");

                builder.post(newMultipartBuilder.build());
            }
        }
        // addHeader appends rather than replaces, so a request that already has a User-Agent ends
        // up carrying two values.
        builder.addHeader("User-Agent", BaseParams.getInstance().getUserAgent())
                .addHeader("Cydetec-Channel", DeviceUtil.getChannel(APPConfigHelper.getContext()));
        // Logs the original request's URL, which the rebuilt request keeps unchanged.
        LogUtil.e("请求的url是：" + chain.request().url().toString());
        return chain.proceed(builder.build());
    }
}
