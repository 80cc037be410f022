/*
 * Builds the getFirmwareInfo request, which has no extra parameters, once in the constructor.
 */
package com.bralelor.camera.library.command2;

public class GetFirmwareInfoCommand extends JsonCommand {

    public GetFirmwareInfoCommand() {
        buildBody();
    }

    @Override
    public String getId() {
        return "getFirmwareInfo";
    }

    @Override
    public String extraParams() {
        return "";
    }
}
