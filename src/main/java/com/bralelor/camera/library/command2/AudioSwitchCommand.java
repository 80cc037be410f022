/*
 * Builds the audioSwitch request carrying an integer audioVolume, which is read only when
 * buildBody formats the body.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class AudioSwitchCommand extends JsonCommand {

    public int audioVolume = 0;

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"audioVolume\":%d", audioVolume);
    }

    @Override
    public String getId() {
        return "audioSwitch";
    }
}
