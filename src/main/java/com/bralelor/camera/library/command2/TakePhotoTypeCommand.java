/*
 * Builds the takePhotoType request, sending the caller's snapType as an integer; the body is fixed
 * when the constructor runs, so later changes to snapType are not sent.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class TakePhotoTypeCommand extends JsonCommand {

    public int snapType = 0;
    public TakePhotoTypeCommand(int snapType) {
        this.snapType = snapType;
        buildBody();
    }

    @Override
    public String extraParams() {
        return String.format(Locale.US, ", \"snapType\":%d", snapType);
    }

    @Override
    public String getId() {
        return "takePhotoType";
    }
}
