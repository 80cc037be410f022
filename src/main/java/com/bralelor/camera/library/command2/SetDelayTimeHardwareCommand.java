/*
 * Builds the setDelayTimeHardware request, sending delayTime under the JSON key "time"; the field
 * is read when buildBody runs.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class SetDelayTimeHardwareCommand extends JsonCommand {


    public int delayTime;

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"time\":%d", delayTime);
    }

    @Override
    public String getId() {
        return "setDelayTimeHardware";
    }
}
