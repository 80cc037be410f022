/*
 * Names the recvUpgradePatch stream packet; it overrides only getId from StreamPacket.
 */
package com.bralelor.camera.library.command2;

import com.bralelor.camera.library.connection.StreamPacket;

public class RecvUpgradePatchCommand extends StreamPacket {



    @Override
    public String getId() {
        return "recvUpgradePatch";
    }
}
