/*
 * Base class for outgoing packets. It holds the wire body, an optional input stream, and a lazily
 * created id that ResponseDispatcher matches against reply request ids.
 */
package com.bralelor.camera.library.connection;

import android.text.TextUtils;

import java.io.InputStream;

/**
 * 表示一个Packet
 */
public abstract class Packet implements CameraProtocol.Identifiable {
    public String id;
    public byte[] body;
    public InputStream stream;

    public void setBody(byte[] body) {
        this.body = body;
    }

    public byte[] getBody() {
        return body;
    }

    public String ensureId() {
        if (TextUtils.isEmpty(id)) {
            // A generated id is the millisecond clock, an underscore and a random number from 0 to
            // 999, so two packets created in the same millisecond can get the same id.
            id = String.valueOf(System.currentTimeMillis())
                    + '_'
                    + String.valueOf(((int) (Math.random() * 1000)));
        }

        return id;
    }

    public InputStream getStream() {
        return stream;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Packet) {
            Packet p = (Packet) o;
            // Calling ensureId here assigns ids to both packets as a side effect of the
            // comparison.
            if (TextUtils.isEmpty(this.ensureId())
                    || TextUtils.isEmpty(p.ensureId())
                    || TextUtils.isEmpty(this.getId())
                    || TextUtils.isEmpty(p.getId())) {
                return false;
            }
            // Equality needs both the ensureId and the subclass getId values to match; otherwise
            // it falls back to identity.
            if (this.ensureId().equals(p.ensureId()) && this.getId().equals(p.getId())) {
                return true;
            }
        }
        return super.equals(o);
    }
}
