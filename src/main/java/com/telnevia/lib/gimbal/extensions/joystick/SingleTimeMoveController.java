/*
 * Single-move contract: after prepare, move takes a speed plus yaw and pitch angles. The Callback
 * reports when preparation is done, then progress as the angles covered so far.
 */
package com.telnevia.lib.gimbal.extensions.joystick;

/**
 * 按速度转动一次指定角度的控制器，需先prepare
 */
public interface SingleTimeMoveController {

    interface Callback extends OnMoveCallback {
        void onPrepared();

        /**
         * @param yaw   航向已转过的角度
         * @param pitch 俯仰已转过的角度
         */
        void onProgress(int yaw, int pitch);
    }

    void prepare();

    void move(int speed, int yaw, int pitch);

    void setCallback(SingleTimeMoveController.Callback callback);

    void setIgnoreAngle(int yaw, int pitch);

    boolean isRunning();

    void stop();

    void reset();
}
