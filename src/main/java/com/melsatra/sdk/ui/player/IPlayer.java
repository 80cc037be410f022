package com.melsatra.sdk.ui.player;

import com.melsatra.sdk.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.sdk.ui.player.listener.IGestureListener;

// The base player contains the basic APIs that share with all of the players
public interface IPlayer {
    /**
     * Sets base player view listener
     *
     * @param listener The IBasePlayerViewListener instance
     */
    void setBasePlayerViewListener(IBasePlayerViewListener listener);

    /**
     * Sets gesture listener
     *
     * @param listener The IGestureListener instance
     */
    void setGestureListener(IGestureListener listener);

    /**
     * Start to play
     */
    void play();

    /**
     * Destroy resources
     */
    void destroyResources();

    /**
     * Destroy resources
     */
    void destroyResources(boolean immediately);
}
