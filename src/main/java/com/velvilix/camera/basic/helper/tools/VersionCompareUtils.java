/*
 * Compares dotted version strings numerically, level by level, treating missing levels as 0 and
 * ignoring empty segments.
 */
package com.velvilix.camera.basic.helper.tools;

import android.text.TextUtils;

import java.util.ArrayList;

public class VersionCompareUtils {

    /**
     * 比较两个多级版本号
     *
     * @param currentVer 当前版本
     * @param compareVer 需要比较的版本
     * @return 当前版本是否高于比较的版本（比较的版本为空时返回true）
     */
    public static boolean isVersionGreater(String currentVer, String compareVer) {
        if (TextUtils.isEmpty(compareVer))
            return true;

        if (TextUtils.isEmpty(currentVer))
            return false;

        // 长度不同时，缺少的部分按0比较
        ArrayList<String> currentVerParts = splitNonEmpty(currentVer, "\\.");
        int currentVerLen = currentVerParts.size();
        ArrayList<String> anotherVerParts = splitNonEmpty(compareVer, "\\.");
        int anotherVerLen = anotherVerParts.size();
        // The loop runs over the longer part list, and the shorter side is padded with 0.
        int maxCompareLen = anotherVerLen > currentVerLen ? anotherVerLen : currentVerLen;// 获取更长的

        // 逐级比较
        for (int index = 0; index < maxCompareLen; index++) {
            try {
                int newCurrentSubVer = index < currentVerLen ? Integer.parseInt(currentVerParts.get(index)) : 0;
                int newAnotherSubVer = index < anotherVerLen ? Integer.parseInt(anotherVerParts.get(index)) : 0;
                if (newCurrentSubVer != newAnotherSubVer) {
                    return newCurrentSubVer > newAnotherSubVer;
                }
            } catch (NumberFormatException ex) {
                // A non-numeric part stops the comparison and gives false; for example, "1.a" vs
                // "1.0" ties at 1, then "a" fails to parse.
                break;
            }
        }

        // Equal versions return false, since only a strictly greater level returns true.
        return false;
    }

    /**
     * Splits on the regex and drops blank pieces, so "1..2" yields 1 and 2. Pieces are not
     * trimmed, so "1. 2" yields " 2", which parseInt rejects. A blank separator returns the whole
     * string as one part, and an empty str returns null, which isVersionGreater never reaches
     * because it checks for empty input first.
     */
    private static ArrayList<String> splitNonEmpty(String str, String separatorRegex) {
        if (TextUtils.isEmpty(separatorRegex) || separatorRegex.trim().length() <= 0) {
            ArrayList<String> singlePart = new ArrayList<>();
            if (!TextUtils.isEmpty(str))
                singlePart.add(str);
            return singlePart;
        }

        if (TextUtils.isEmpty(str))
            return null;

        String[] parts = str.trim().split(separatorRegex);

        ArrayList<String> results = new ArrayList<>();

        for (String part : parts) {
            if (TextUtils.isEmpty(part)
                    || part.trim().length() <= 0){
                continue;
            }

            results.add(part);
        }

        return results;
    }
}
