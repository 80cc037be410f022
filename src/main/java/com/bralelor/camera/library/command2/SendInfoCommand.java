/*
 * Builds the sendInfoCmd request with wbValue sent as the quoted string start; the body is built
 * in the constructor, so the field value at that point is what gets sent.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class SendInfoCommand extends JsonCommand {

    public String wbValue = "start";

    public SendInfoCommand() {
        buildBody();
    }

    @Override
    public String extraParams() {

        return  String.format(Locale.US, ", \"wbValue\":\"%s\"", wbValue);
    }

    @Override
    public String getId() {
        return "sendInfoCmd";
    }
}
