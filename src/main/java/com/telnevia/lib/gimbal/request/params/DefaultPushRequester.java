/*
 * Push requester that sends a camera mode change as a fixed command header plus one mode byte,
 * sent as many times as the global config's default count for commands without a response.
 */
package com.telnevia.lib.gimbal.request.params;

import com.telnevia.lib.gimbal.Gimbal;
import com.telnevia.lib.gimbal.transport.GimbalDevice;

import org.jetbrains.annotations.Nullable;

public final class DefaultPushRequester extends PushRequesterBase {
    public final CommandSender sender = new CommandSender();

    public DefaultPushRequester(@Nullable GimbalDevice device) {
        super(device);
    }

    @Override
    public void pushCameraMode(int cameraMode) {
        // The mode int is cast to a byte, so only its low eight bits are sent; 257, for example,
        // goes out as 1.
        sender.sendRepeatedly(Gimbal.Companion.getInstance().getConfig().getDefaultNoResponseCmdSendTimes(),
                getDevice(),
                "A5 5A 03 44",
                null,
                (byte) cameraMode
        );
    }
}
