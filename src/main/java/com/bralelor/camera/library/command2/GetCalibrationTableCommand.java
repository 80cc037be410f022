/*
 * Builds the getCalibrationTable request for one file name, always declaring supportList ["LD"];
 * the name is placed between quotes as-is, and the body is built in the constructor.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class GetCalibrationTableCommand extends JsonCommand {

    public String fileName;
    public GetCalibrationTableCommand(String fileName) {
        this.fileName = fileName;
        buildBody();
    }

    @Override
    public String extraParams() {
        return String.format(Locale.US,
        ", \"fileName\":\"%s\", \"supportList\": [\"LD\"]",
                fileName);
    }

    @Override
    public String getId() {
        return "getCalibrationTable";
    }
}
