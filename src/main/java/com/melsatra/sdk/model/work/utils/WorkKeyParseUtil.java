package com.melsatra.sdk.model.work.utils;

import android.text.TextUtils;

import java.util.Arrays;

public class WorkKeyParseUtil {

    private static final String PROPERTY_PAIR_WORK = "work";
    private static final String PROPERTY_CAMERA = "camera";
    private static final String PROPERTY_LOCAL = "local";

    // Child class for work info
    public static class WorkInfo {
        public String mPrefix;          // prefix is empty if the work is from local
        public String[] mUrls;
        public String[] mLrvUrls;       // lrv urls corresponding to urls

        public WorkInfo(String prefix, String[] urls, String[] lrvUrls) {
            this.mPrefix = prefix;
            this.mUrls = urls;
            this.mLrvUrls = lrvUrls;
        }
    }

    public static class PairWorkInfo {
        public String mLocalKey;
        public String mCameraKey;

        public PairWorkInfo(String localKey, String cameraKey) {
            this.mLocalKey = localKey;
            this.mCameraKey = cameraKey;
        }
    }

    /**
     * Parse a work key
     */
    public static WorkInfo parseWorkKey(String workKey) {
        // Null or empty keys give null.
        if (TextUtils.isEmpty(workKey)) {
            return null;
        }

        // The prefix is everything before the first "_".
        int pathStartIndex = workKey.indexOf("_");
        int indexLastGroup = workKey.lastIndexOf("_._");

        String prefix = workKey.substring(0, pathStartIndex);
        // Reads from two characters past that "_" to one character before the last "_._", dropping
        // one character on each side, then splits on ", " as Arrays.toString joins.
        String stringUrls = workKey.substring(pathStartIndex + 2, indexLastGroup - 1);
        String[] urls = stringUrls.split(", ");

        String[] lrvUrls = null;
        int indexLrvGroup = indexLastGroup + 4;
        // The lrv list is read from just after the "_._[" up to, but not
        // including, the final character; it stays null when nothing lies between.
        if (indexLrvGroup < workKey.length() - 1) {
            String stringLrvUrls = workKey.substring(indexLrvGroup, workKey.length() - 1);
            lrvUrls = stringLrvUrls.split(", ");
        }

        return new WorkInfo(prefix, urls, lrvUrls);
    }

    /**
     * Generate a work key
     */
    public static String generateWorkKey(WorkInfo workInfo) {
        // Prefix "P", urls {"a", "b"}, null lrv urls give {"camera":"P_[a, b]_._"}; a null or
        // empty prefix writes "local" and no prefix.
        StringBuilder sb = new StringBuilder();

        // begin bracket
        sb.append("{");

        // quote
        sb.append("\"");

        // property for work which source is local or camera
        sb.append(TextUtils.isEmpty(workInfo.mPrefix) ? PROPERTY_LOCAL : PROPERTY_CAMERA);

        // quote
        sb.append("\"");

        // colon
        sb.append(":");

        // quote
        sb.append("\"");

        // prefix
        sb.append(TextUtils.isEmpty(workInfo.mPrefix) ? "" : workInfo.mPrefix);

        // delimiter
        sb.append("_");

        // urls
        if (workInfo.mUrls != null) {
            sb.append(Arrays.toString(workInfo.mUrls));
        } else {
            sb.append("");
        }

        // seperator
        sb.append("_._");

        // lrv urls
        if (workInfo.mLrvUrls != null) {
            sb.append(Arrays.toString(workInfo.mLrvUrls));
        } else {
            sb.append("");
        }

        // quote
        sb.append("\"");

        // end bracket
        sb.append("}");

        return sb.toString();
    }

    /**
     * StringBuilder writes a null key as "null". Local "L" with empty camera key gives
     * {"work":[L]}.
     */
    public static String generatePairWorkKey(PairWorkInfo pairWorkInfo) {
        StringBuilder sb = new StringBuilder();

        // begin bracket
        sb.append("{");

        // quote
        sb.append("\"");

        // property for work
        sb.append(PROPERTY_PAIR_WORK);

        // quote
        sb.append("\"");

        // colon
        sb.append(":");

        // begin square bracket
        sb.append("[");

        // local key
        sb.append(pairWorkInfo.mLocalKey);

        // separator
        if (!TextUtils.isEmpty(pairWorkInfo.mLocalKey) && !TextUtils.isEmpty(pairWorkInfo.mCameraKey)) {
            sb.append(",");
        }

        // camera key
        sb.append(pairWorkInfo.mCameraKey);

        // end square bracket
        sb.append("]");

        // end bracket
        sb.append("}");

        return sb.toString();
    }

}
