/*
 * Builds the setSysTime request, placing the caller's sysTime string between quotes without
 * checking its format; the body is fixed in the constructor.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class SetDateTimeCommand extends JsonCommand {

    public String sysTime;
    public SetDateTimeCommand(String sysTime) {
        this.sysTime = sysTime;
        buildBody();
    }

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"sysTime\":\"%s\"", sysTime);
    }

    @Override
    public String getId() {
        return "setSysTime";
    }
}
