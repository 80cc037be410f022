/*
 * Holds request parameters in two ordered maps. Text values map each key to a list, so one key can
 * repeat, and file parts map each key to a list of FileWrapper. The typed put overloads turn
 * numbers, chars and booleans into strings and funnel into one private put that either replaces or
 * appends. File puts derive a name from the file, and a content type from that name, when these
 * are not given. put(HttpParams) merges another set in, which is how common parameters reach each
 * request.
 */
package com.renrevio.walletsdk.basicnetwork.request;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

/**
 * Request parameters of one wallet request: plain fields (several values per key) and files.
 */
public class HttpParams {

    public static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");

    public static final boolean IS_REPLACE = true;

    public LinkedHashMap<String, List<String>> urlParamsMap;
    public LinkedHashMap<String, List<FileWrapper>> fileParamsMap;

    public HttpParams() {
        urlParamsMap = new LinkedHashMap<>();
        fileParamsMap = new LinkedHashMap<>();
    }

    /**
     * Per key, the incoming list replaces this object's list wholesale rather than merging. The
     * lists are copied, but the FileWrapper objects inside them are shared.
     */
    public void put(HttpParams params) {
        if (params != null) {
            if (params.urlParamsMap != null && !params.urlParamsMap.isEmpty()) {
                for (Map.Entry<String, List<String>> entry : params.urlParamsMap.entrySet()) {
                    urlParamsMap.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
                }
            }
            if (params.fileParamsMap != null && !params.fileParamsMap.isEmpty()) {
                for (Map.Entry<String, List<FileWrapper>> entry : params.fileParamsMap.entrySet()) {
                    fileParamsMap.put(entry.getKey(), entry.getValue() == null ? null : new ArrayList<>(entry.getValue()));
                }
            }
        }
    }

    public void put(Map<String, String> params, boolean... isReplace) {
        if (params == null || params.isEmpty()) return;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            put(entry.getKey(), entry.getValue(), isReplace);
        }
    }

    /**
     * Only the first flag is read, and with none given the value replaces. put("a","1") then
     * put("a","2") leaves [2]; a further put("a","3",false) gives [2, 3].
     */
    public void put(String key, String value, boolean... isReplace) {
        if (isReplace != null && isReplace.length > 0) {
            put(key, value, isReplace[0]);
        } else {
            put(key, value, IS_REPLACE);
        }
    }

    public void put(String key, int value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, long value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, float value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, double value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, char value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    public void put(String key, boolean value, boolean... isReplace) {
        put(key, String.valueOf(value), isReplace);
    }

    /**
     * A null key or value is ignored. The key's list is created before the replace check, so a
     * replacing put always leaves exactly one value.
     */
    private void put(String key, String value, boolean isReplace) {
        if (key != null && value != null) {
            List<String> urlValues = urlParamsMap.get(key);
            if (urlValues == null) {
                urlValues = new ArrayList<>();
                urlParamsMap.put(key, urlValues);
            }
            if (isReplace) urlValues.clear();
            urlValues.add(value);
        }
    }

    /**
     * Appends each value without replacing, so existing values for the key remain; a null or empty
     * list does nothing.
     */
    public void putUrlParams(String key, List<String> values) {
        if (key != null && values != null && !values.isEmpty()) {
            for (String value : values) {
                put(key, value, false);
            }
        }
    }

    /**
     * The file must not be null: its name is read here, and its length is read when the wrapper is
     * built.
     */
    public void put(String key, File file) {
        put(key, file, file.getName());
    }

    public void put(String key, File file, String fileName) {
        put(key, file, fileName, guessMimeType(fileName));
    }

    public void put(String key, FileWrapper fileWrapper) {
        if (key != null && fileWrapper != null) {
            put(key, fileWrapper.file, fileWrapper.fileName, fileWrapper.contentType);
        }
    }

    /**
     * A null key is ignored. File parts always append, so one key can carry several files.
     */
    public void put(String key, File file, String fileName, MediaType contentType) {
        if (key != null) {
            List<FileWrapper> fileWrappers = fileParamsMap.get(key);
            if (fileWrappers == null) {
                fileWrappers = new ArrayList<>();
                fileParamsMap.put(key, fileWrappers);
            }
            fileWrappers.add(new FileWrapper(file, fileName, contentType));
        }
    }

    public void putFileParams(String key, List<File> files) {
        if (key != null && files != null && !files.isEmpty()) {
            for (File file : files) {
                put(key, file);
            }
        }
    }

    public void putFileWrapperParams(String key, List<FileWrapper> fileWrappers) {
        if (key != null && fileWrappers != null && !fileWrappers.isEmpty()) {
            for (FileWrapper fileWrapper : fileWrappers) {
                put(key, fileWrapper);
            }
        }
    }

    /**
     * Each remove affects only the map it names; remove(key) clears the key from both.
     */
    public void removeUrl(String key) {
        urlParamsMap.remove(key);
    }

    public void removeFile(String key) {
        fileParamsMap.remove(key);
    }

    public void remove(String key) {
        removeUrl(key);
        removeFile(key);
    }

    public void clear() {
        urlParamsMap.clear();
        fileParamsMap.clear();
    }

    /**
     * Looks the name up in the JDK file-name map after dropping every '#'; a name the map does not
     * know gets application/octet-stream.
     */
    private MediaType guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        path = path.replace("#", "");
        String contentType = fileNameMap.getContentTypeFor(path);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return MediaType.parse(contentType);
    }

    /**
     * One file part: the file, the name sent with it and its content type.
     */
    public static class FileWrapper {
        public File file;
        public String fileName;
        public transient MediaType contentType;
        /**
         * Length of the file when the wrapper was created. It is not refreshed if the file changes
         * later, and it is 0 if the file does not exist.
         */
        public long fileSize;

        public FileWrapper(File file, String fileName, MediaType contentType) {
            this.file = file;
            this.fileName = fileName;
            this.contentType = contentType;
            this.fileSize = file.length();
        }
    }
}
