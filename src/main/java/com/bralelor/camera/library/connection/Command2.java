package com.bralelor.camera.library.connection;

import com.bralelor.camera.library.command2.ByteUtils;

import java.util.ArrayList;

/**
 * A command whose stored body is the whole wire frame.
 */
public abstract class Command2 extends Packet {

    @Override
    public void setBody(byte[] body) {
        ArrayList<byte[]> elements = new ArrayList<>();
        elements.add(Protocol2.header);
        elements.add(new byte[]{5});
        elements.add(body);
        elements.add(Protocol2.trailer);
        super.setBody(ByteUtils.concatAll(elements));
    }
}
