/*
 * Builds the getFileNameList request, sending the caller's version as an integer field; the body
 * is fixed when the constructor runs, so later changes to version are not sent.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class GetFileNameListCommand extends JsonCommand {

    // 版本
    public int version = 0;

    public GetFileNameListCommand(int version) {
        this.version = version;
        buildBody();
    }

    @Override
    public String extraParams() {
        return  String.format(Locale.US, ", \"version\":%d", version);
    }

    @Override
    public String getId() {
        return "getFileNameList";
    }
}
