/*
 * Builds the deleteAllFile request, which has no extra parameters, once in the constructor.
 */
package com.bralelor.camera.library.command2;

public class DeleteAllFileCommand extends JsonCommand {

    public DeleteAllFileCommand() {
        buildBody();
    }

    @Override
    public String getId() {
        return "deleteAllFile";
    }

    @Override
    public String extraParams() {
        return "";
    }
}
