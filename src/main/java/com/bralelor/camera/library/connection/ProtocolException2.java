package com.bralelor.camera.library.connection;

/**
 * A camera response that does not follow the protocol.
 */
public class ProtocolException2 extends Exception {

    public ProtocolException2(String message) {
        super(message);
    }
}
