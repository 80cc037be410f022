/*
 * Builds the deletePartFile request listing the files to remove; fileNum is taken from the list
 * size when the object is constructed, and the body is built then.
 */
package com.bralelor.camera.library.command2;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class DeletePartFileCommand extends JsonCommand {

    public ArrayList<String> fileNames;
    public int fileNum = 0;

    public DeletePartFileCommand(ArrayList<String> fileNames) {
        this.fileNames = fileNames;
        if (fileNames != null) {
            fileNum = fileNames.size();
        }
        buildBody();
    }

    @Override
    public String extraParams() {
        // With a null or empty list the body holds only messageName and requestId; two names a.jpg
        // and b.jpg add , "fileNum":2, "fileName":["a.jpg","b.jpg"].
        if (fileNum <= 0) {
            return "";
        }
        JSONArray array = new JSONArray(fileNames);

        return  String.format(Locale.US, ", \"fileNum\":%d, \"fileName\":%s", fileNum,
                array.toString());
    }

    @Override
    public String getId() {
        return "deletePartFile";
    }
}
