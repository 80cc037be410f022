/* Stand-in for the Qiyu customer-service SDK (com.qiyukf.unicorn, not served by any registry): only the members the app calls. */
package com.qiyukf.unicorn.api.msg;

import java.io.File;

public class UnicornMessage {
    public final String text;
    public final File file;
    public final String fileName;

    UnicornMessage(String text, File file, String fileName) {
        this.text = text;
        this.file = file;
        this.fileName = fileName;
    }
}
