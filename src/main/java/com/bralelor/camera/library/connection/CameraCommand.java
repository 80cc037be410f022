/*
 * Frames every body set on a command as header, the single byte 5 in the status slot that
 * CameraResponse.parseStatus reads, the body, then the trailer, so a 3-byte body becomes 15 bytes.
 */
package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;

import java.util.ArrayList;

public abstract class CameraCommand extends Packet {

    @Override
    public void setBody(byte[] body) {
        ArrayList<byte[]> elements = new ArrayList<>();
        elements.add(CameraProtocol.header);
        elements.add(new byte[]{5});
        elements.add(body);
        elements.add(CameraProtocol.trailer);
        super.setBody(ByteUtils.concatAll(elements));
    }
}
