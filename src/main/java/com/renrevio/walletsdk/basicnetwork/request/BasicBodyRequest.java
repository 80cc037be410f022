/*
 * Builds the body for requests that carry one, on top of BasicRequest's URL, header and parameter
 * handling. Callers set a body source through the fluent setters. generateRequestBody, called from
 * BasicRequest.generateRequest, picks among those sources in a fixed order. If none applies, it
 * falls back to a form or multipart body built from the shared params, and any file parameter
 * turns that fallback into multipart.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public class BasicBodyRequest extends BasicRequest {
    public MediaType mediaType;
    public byte[] bs;
    public String content;
    public RequestBody requestBody;
    public boolean isMultipart = false;

    public BasicBodyRequest(String url, String method) {
        super(url, method);
    }

    @Override
    public RequestBody generateRequestBody() {
        if (requestBody != null) {
            return requestBody;
        } else if (content != null && mediaType != null) {
            return RequestBody.create(mediaType, content);
        } else if (bs != null && mediaType != null) {
            return RequestBody.create(mediaType, bs);
        }
        return generateMultipartRequestBody(params, isMultipart);
    }

    public static RequestBody generateMultipartRequestBody(HttpParams params, boolean isMultipart) {
        // Any file parameter, or isMultipart set to true, forces multipart. Otherwise a
        // URL-encoded form is built, and with no params that form is empty.
        boolean hasFile = !params.fileParamsMap.isEmpty();
        if (hasFile || isMultipart) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            if (!params.urlParamsMap.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                    // Each value becomes its own part, so key a with values 1 and 2 gives two
                    // parts named a.
                    List<String> values = entry.getValue();
                    for (String value : values) {
                        multipartBuilder.addFormDataPart(entry.getKey(), value);
                    }
                }
            }

            for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                List<HttpParams.FileWrapper> fileWrappers = entry.getValue();
                for (HttpParams.FileWrapper fileWrapper : fileWrappers) {

                    // The part name comes from the map key, while the filename and media type come
                    // from the wrapper.
                    RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                    multipartBuilder.addFormDataPart(entry.getKey(), fileWrapper.fileName, fileBody);
                }
            }

            return multipartBuilder.build();

        } else {

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.urlParamsMap.keySet()) {
                List<String> values = params.urlParamsMap.get(key);
                for (String value : values) {
                    // Repeated keys are kept, so key a with values 1 and 2 encodes as a=1&a=2.
                    bodyBuilder.add(key, value);
                }
            }

            return bodyBuilder.build();
        }
    }

    public BasicBodyRequest addFileParams(String key, List<File> files) {
        params.putFileParams(key, files);
        return this;
    }

    public BasicBodyRequest addFileWrapperParams(String key, List<HttpParams.FileWrapper> fileWrappers) {
        params.putFileWrapperParams(key, fileWrappers);
        return this;
    }

    @Override
    public String requestUrl() {
        return url;
    }

    public BasicBodyRequest params(String key, File file) {
        params.put(key, file);
        return this;
    }

    public BasicBodyRequest params(String key, File file, String fileName) {
        params.put(key, file, fileName);
        return this;
    }

    public BasicBodyRequest params(String key, File file, String fileName, MediaType contentType) {
        params.put(key, file, fileName, contentType);
        return this;
    }

    /**
     * Sets both content and media type. A later upString overwrites both, so the last call wins.
     */
    public BasicBodyRequest upJson(String json) {
        this.content = json;
        this.mediaType = HttpParams.MEDIA_TYPE_JSON;
        return this;
    }

    public BasicBodyRequest upString(String content) {
        this.content = content;
        this.mediaType = HttpParams.MEDIA_TYPE_PLAIN;
        return this;
    }


    public BasicBodyRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
