/*
 * Builds request bodies for BasicRequestCollect using the same selection rules as
 * BasicBodyRequest. A body source set through the fluent setters is chosen in a fixed order by
 * generateRequestBody. With no source set, the params held by the base class become a URL-encoded
 * form. They become a multipart body instead when a file is attached or isMultipart is true.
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
public class BasicBodyRequestCollect extends BasicRequestCollect {
    public MediaType mediaType;
    public byte[] bs;
    public String content;
    public RequestBody requestBody;
    public boolean isMultipart = false;

    public BasicBodyRequestCollect(String url, String method) {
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
        // Multipart when the file map has entries or isMultipart is set. Otherwise a plain form,
        // which is empty when urlParamsMap is empty.
        boolean hasFile = !params.fileParamsMap.isEmpty();
        if (hasFile || isMultipart) {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);
            if (!params.urlParamsMap.isEmpty()) {
                // Text params come before file parts, and each value of a list adds a separate
                // form-data part under the same key.
                for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                    List<String> values = entry.getValue();
                    for (String value : values) {
                        multipartBuilder.addFormDataPart(entry.getKey(), value);
                    }
                }
            }

            for (Map.Entry<String, List<HttpParams.FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                List<HttpParams.FileWrapper> fileWrappers = entry.getValue();
                for (HttpParams.FileWrapper fileWrapper : fileWrappers) {

                    // Each FileWrapper supplies its own file, filename and content type, while the
                    // key names the part.
                    RequestBody fileBody = RequestBody.create(fileWrapper.contentType, fileWrapper.file);
                    multipartBuilder.addFormDataPart(entry.getKey(), fileWrapper.fileName, fileBody);
                }
            }

            return multipartBuilder.build();

        } else {

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.urlParamsMap.keySet()) {
                List<String> values = params.urlParamsMap.get(key);
                // Duplicate keys stay as separate pairs in the form, one pair per value.
                for (String value : values) {
                    bodyBuilder.add(key, value);
                }
            }

            return bodyBuilder.build();
        }
    }

    public BasicBodyRequestCollect addFileParams(String key, List<File> files) {
        params.putFileParams(key, files);
        return this;
    }

    public BasicBodyRequestCollect addFileWrapperParams(String key, List<HttpParams.FileWrapper> fileWrappers) {
        params.putFileWrapperParams(key, fileWrappers);
        return this;
    }

    @Override
    public String requestUrl() {
        return url;
    }

    public BasicBodyRequestCollect params(String key, File file) {
        params.put(key, file);
        return this;
    }

    public BasicBodyRequestCollect params(String key, File file, String fileName) {
        params.put(key, file, fileName);
        return this;
    }

    public BasicBodyRequestCollect params(String key, File file, String fileName, MediaType contentType) {
        params.put(key, file, fileName, contentType);
        return this;
    }

    /**
     * Pairs the JSON text with HttpParams.MEDIA_TYPE_JSON. It loses to an explicit requestBody but
     * wins over params.
     */
    public BasicBodyRequestCollect upJson(String json) {
        this.content = json;
        this.mediaType = HttpParams.MEDIA_TYPE_JSON;
        return this;
    }

    public BasicBodyRequestCollect upString(String content) {
        this.content = content;
        this.mediaType = HttpParams.MEDIA_TYPE_PLAIN;
        return this;
    }


    public BasicBodyRequestCollect requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }
}
