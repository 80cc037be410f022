package com.bralelor.camera.library.connection;

/**
 * A camera response that does not follow the protocol.
 */
public class CameraProtocolException extends Exception {

    public CameraProtocolException(String message) {
        super(message);
    }
}
