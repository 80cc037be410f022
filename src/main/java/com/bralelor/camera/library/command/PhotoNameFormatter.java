package com.bralelor.camera.library.command;

public interface PhotoNameFormatter {
    public String getPrefix();

    /**
     * @return 1 / 4
     */
    public int getFormatVersion();

    /**
     * Formats and parses photo names by index. Subclasses differ in whether names start at 0 or 1.
     */
    public abstract class BaseNameFormatter implements PhotoNameFormatter {
        /**
         * Returns the file name for the given photo index.
         *
         * @param index
         */
        public abstract String formatFileName(int index);

        /**
         * Returns the image name for the given photo index.
         *
         * @param index
         */
        public abstract String formatImageName(int index);

        public abstract int parseIndex(String fileName);
    }
}
