/*
 * Static helpers build multipart pieces. A file becomes a form-data MultipartBody.Part whose
 * filename is the file's own name, and a string becomes a RequestBody. Both use MultipartBody.FORM
 * as the content type by default. The private constructor always throws, so no instance can be
 * made, not even through reflection.
 */
package com.cydetec.httpservice.utils;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 参数构造工具
 */
public class PartGenerator {

    private PartGenerator() {
        AppMethodBeat.i(51756);
        IllegalStateException exception = new IllegalStateException("No instance");
        AppMethodBeat.o(51756);
        throw exception;
    }

    private static final MediaType MULTIPART_FORM_DATA = MultipartBody.FORM;

    /**
     * Delegates with the FORM media type, so the part's content type is multipart/form-data and
     * not the file's own type.
     */
    public static MultipartBody.Part createPartFromFile(String name, File file) {
        AppMethodBeat.i(51759);
        MultipartBody.Part part = createPartFromFile(MULTIPART_FORM_DATA, name, file);
        AppMethodBeat.o(51759);
        return part;
    }

    /**
     * 创建文件请求体
     * @param mediaType 类型
     * @param name 字段key
     * @param file 文件
     */
    public static MultipartBody.Part createPartFromFile(MediaType mediaType, String name,
            File file) {
        AppMethodBeat.i(51767);
        // The file goes through Util.checkNotNull before the body is built and before
        // file.getName() is read.
        RequestBody requestBody =
                RequestBody.create(mediaType, Util.checkNotNull(file, "file == null"));
        // The part's field name is name, and its filename is the last path segment, for example
        // "a.jpg" for "/sdcard/a.jpg".
        MultipartBody.Part part = MultipartBody.Part.createFormData(name, file.getName(), requestBody);
        AppMethodBeat.o(51767);
        return part;
    }

    /**
     * Despite its name, the argument becomes the body content: createPartFromString("abc") yields
     * a body "abc" typed multipart/form-data.
     */
    public static RequestBody createPartFromString(String name) {
        AppMethodBeat.i(51758);
        RequestBody requestBody = RequestBody.create(MULTIPART_FORM_DATA, name);
        AppMethodBeat.o(51758);
        return requestBody;
    }
}
