/*
 * Declares a controller that moves the gimbal through a list of TargetAngle track points. A caller
 * supplies the points and a Callback, then drives it with start, next and stop, and can query
 * isRunning.
 */
package com.telnevia.lib.gimbal.extensions.joystick;

import com.telnevia.lib.gimbal.data.TargetAngle;

import java.util.List;

/**
 * 自动移动控制器
 *
 */
public interface AutoMoveController {

    /**
     * Adds a per-point arrival event to the start, cancel, error and finish events inherited from
     * OnMoveCallback.
     */
    interface Callback extends OnMoveCallback {

        /**
         * 到达指定点。
         *
         * @param autoMoveController 自动移动控制器
         * @param trackPoint         到达的是哪个点
         */
        void onArrive(AutoMoveController autoMoveController, TargetAngle trackPoint);
    }

    /**
     * 停止
     */
    void stop();

    void start();

    /**
     * 设置轨迹点
     * @param trackPoints 轨迹点
     */
    void setTrackPoints(List<TargetAngle> trackPoints);

    /**
     * 设置回调
     */
    void setCallback(AutoMoveController.Callback callback);

    void next();

    boolean isRunning();

    /**
     * 结束后是否复位
     */
    void setResetWhenOver(boolean resetWhenOver);
}
