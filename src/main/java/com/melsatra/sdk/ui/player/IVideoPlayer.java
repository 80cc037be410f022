package com.melsatra.sdk.ui.player;

// The video player is use to play a video
public interface IVideoPlayer extends IPlayer {
    /**
     * Pauses playback; resume() continues it.
     */
    void pause();

    void resume();
}
