package com.telnevia.lib.gimbal.extensions.joystick;

import androidx.annotation.NonNull;

/**
 * 移动回调
 *
 */
public interface OnMoveCallback {
    // 错误码：设备未连接
    int ERROR_DEVICE_DISCONNECTED = 0;
    // 获取云台安装方式失败
    int ERROR_GIMBAL_INSTALLATION_MODE_READ_FAIL = 1;
    // 设置云台角度失败
    int ERROR_ANGLE_SET_TO_GIMBAL_FAIL = 2;
    // 到达指定位置失败
    int ERROR_ARRIVAL_LIMIT_FAIL = 3;
    // 不支持
    int ERROR_UNSUPPORTED = 4;
    // 发送请求超时
    int ERROR_TIMEOUT = 5;
    // 摇杆移动失败
    int ERROR_MOVE_FAIL = 6;
    // 初始化失败
    int ERROR_INIT_FAIL = 7;
    // 定点转动操作未完成前不能重复开启
    int ERROR_ALREADY_STARTED = 8;

    /**
     * 开始移动
     */
    void onStart();

    /**
     * 取消移动
     */
    void onCancel();

    /**
     * 错误
     */
    void onError(int code, @NonNull String msg);

    /**
     * 移动结束
     */
    void onFinish();
}
