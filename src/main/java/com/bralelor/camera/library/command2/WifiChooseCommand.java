package com.bralelor.camera.library.command2;

import java.util.Locale;

/**
 * Builds the wifiChoose request with wifiChannel as a JSON integer, read at the moment buildBody
 * formats the body.
 */
public class WifiChooseCommand extends JsonCommand {

    public int wifiChannel;

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"wifiChannel\":%d", wifiChannel);
    }

    @Override
    public String getId() {
        return "wifiChoose";
    }
}
