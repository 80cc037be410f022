/*
 * Names photos with one-based numbers in image names but parses them back to zero-based indexes.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;

public class OneBasedNameFormatter extends PhotoNameFormatter.BaseNameFormatter {
    public String prefix;

    public OneBasedNameFormatter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public int getFormatVersion() {
        return 4;
    }

    @Override
    public String formatFileName(int index) {
        return (index) + ".jpg";
    }

    @Override
    public String formatImageName(int index) {
        // Index 2 becomes "IMG_3", and parseFileIndex turns that back into 2.
        return "IMG_" + (index + 1);
    }

    @Override
    public int parseIndex(String fileName) {
        return parseFileIndex(fileName);
    }

    /**
     * Takes the text after the last underscore and subtracts one, so "IMG_3" gives 2. With no
     * underscore, lastIndexOf returns -1 and the whole trimmed name is parsed, so "5" gives 4. A
     * trailing underscore, as in "IMG_", or a non-numeric suffix gives -1.
     */
    public static int parseFileIndex(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return -1;
        }

        fileName = fileName.trim();
        int fileNameLength = fileName.length();

        int index = fileName.lastIndexOf("_");
        if (index < fileNameLength - 1) {
            String posStr = fileName.substring(index + 1);
            try {
                return Integer.parseInt(posStr) - 1;
            } catch (NumberFormatException e) {
                // ignore
            }
        }

        return -1;
    }
}
