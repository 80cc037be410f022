/*
 * Names photos with zero-based numbers throughout, so image names and parsed indexes match.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;

public class ZeroBasedNameFormatter extends PhotoNameFormatter.BaseNameFormatter {
    public String prefix;

    public ZeroBasedNameFormatter(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public int getFormatVersion() {
        return 1;
    }

    @Override
    public String formatFileName(int index) {
        return (index)+ ".jpg";
    }

    @Override
    public String formatImageName(int index) {
        // Index 2 becomes "IMG_2", which parseIndex maps back to 2.
        return "IMG_" + index;
    }

    /**
     * Parses like OneBasedNameFormatter.parseFileIndex but without subtracting one, so "IMG_5"
     * gives 5. A name without an underscore is parsed whole, and a trailing underscore or a
     * non-numeric suffix gives -1.
     */
    @Override
    public int parseIndex(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            fileName = fileName.trim();
            int fileNameLength = fileName.length();

            int index = fileName.lastIndexOf("_");
            if (index < fileNameLength - 1) {
                String posStr = fileName.substring(index + 1);
                try {
                    return Integer.parseInt(posStr);
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return -1;
    }
}
