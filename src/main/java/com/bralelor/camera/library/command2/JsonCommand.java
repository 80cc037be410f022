/*
 * Base for JSON commands: buildBody puts getId into messageName and ensureId into requestId,
 * appends the subclass's extraParams fragment, and stores the text as UTF-8 bytes with setBody.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

import com.bralelor.camera.library.connection.CameraCommand;

public abstract class JsonCommand extends CameraCommand {

    public void buildBody() {

        String body = String.format(Locale.US,
                "{\"messageName\":\"%s\", \"requestId\":\"%s\"%s}",
                getId(), ensureId(), extraParams());


        setBody(ByteUtils.stringToBytes(body));
    }

    /**
     * Must return either an empty string or a fragment that starts with a comma, because it is
     * inserted right before the closing brace.
     */
    public abstract String extraParams();

}
