/*
 * Defines the byte markers that open and close every frame, plus marker interfaces for packets
 * that carry an id and for parsed replies.
 */
package com.bralelor.camera.library.connection;

/**
 * Protocol with the camera
 */

public interface CameraProtocol {
    byte[] header = new byte[]{0x02, 0x02, 0x02, 0x02, 0x07};
    byte[] trailer = new byte[]{0x0F, 0x0F, 0x0F, 0x0F, 0x07, 0x07};

    interface Identifiable {
        String getId();
    }

    interface Reply {
    }
}
