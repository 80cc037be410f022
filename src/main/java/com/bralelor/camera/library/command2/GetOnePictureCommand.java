/*
 * Builds the getOnePicture request naming both the file and the picture; both strings are placed
 * between quotes as-is, and the body is built in the constructor.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class GetOnePictureCommand extends JsonCommand {

    public String fileName;
    public String pictureName;
    public GetOnePictureCommand(String fileName, String pictureName) {
        this.fileName = fileName;
        this.pictureName = pictureName;
        buildBody();
    }

    @Override
    public String extraParams() {
        // A null argument is formatted as the text null, giving "fileName":"null" rather than a
        // JSON null.
        return String.format(Locale.US,
                ", \"fileName\":\"%s\", \"pictureName\":\"%s\"",
                fileName, pictureName);
    }

    @Override
    public String getId()
    {
        return "getOnePicture";
    }

}
