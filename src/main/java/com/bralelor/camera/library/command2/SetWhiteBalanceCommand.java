/*
 * Builds the setWhiteBalance request with wbValue as a JSON integer, unlike the quoted string in
 * sendInfoCmd; the field is read when buildBody runs.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class SetWhiteBalanceCommand extends JsonCommand {

    public int wbValue;

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"wbValue\":%d", wbValue);
    }

    @Override
    public String getId() {
        return "setWhiteBalance";
    }
}
