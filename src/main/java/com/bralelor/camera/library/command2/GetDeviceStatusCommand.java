/*
 * Builds the getDeviceStatus request, which has no extra parameters; the body is formed in the
 * constructor right after super().
 */
package com.bralelor.camera.library.command2;

public class GetDeviceStatusCommand extends JsonCommand {

    public GetDeviceStatusCommand() {
        super();
        buildBody();
    }

    @Override
    public String getId() {
        return "getDeviceStatus";
    }

    @Override
    public String extraParams() {
        return "";
    }
}
