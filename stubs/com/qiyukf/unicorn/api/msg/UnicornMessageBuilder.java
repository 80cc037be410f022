/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api.msg;

import java.io.File;

public class UnicornMessageBuilder {
    public static UnicornMessage buildTextMessage(String text) {
        return new UnicornMessage(text, null, null);
    }

    public static UnicornMessage buildImageMessage(String path) {
        File file = new File(path);
        return new UnicornMessage(null, file, file.getName());
    }

    public static UnicornMessage buildFileMessage(File file, String displayName) {
        return new UnicornMessage(null, file, displayName);
    }
}
