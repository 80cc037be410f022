package com.telnevia.lib.gimbal.protocol;

/**
 * 用户参数ID
 *
 */
public interface UserParamId {
    // (pitch轴)电机自定义模式的强度
    int PITCH_MOTOR_STRENGTH = 7;
    // ROLL轴电机自定义模式强度
    int ROLL_MOTOR_STRENGTH = 8;
    // COURSE轴电机自定义模式强度
    int COURSE_MOTOR_STRENGTH = 9;
    // PITCH轴摇杆反向
    int JOYSTICK_PITCH_IF_REVERSE = 10;
    // COURSE轴摇杆反向
    int JOYSTICK_COURSE_IF_REVERSE = 11;
    // PITCH轴摇杆速度
    int JOYSTICK_PITCH_SPEED = 12;
    // COURSE轴摇杆速度
    int JOYSTICK_COURSE_SPEED = 13;
    // PITCH轴跟随死区角度
    int PITCH_FOLLOW_DEAD_AREA = 14;
    // PITCH轴跟随速度
    int PITCH_FOLLOW_SPEED = 15;
    // ROLL轴跟随死区角度
    int ROLL_FOLLOW_DEAD_AREA = 16;
    // ROLL轴跟随速度
    int ROLL_FOLLOW_SPEED = 17;
    // COURSE轴跟随死区角度
    int COURSE_FOLLOW_DEAD_AREA = 18;
    // COURSE轴跟随速度
    int COURSE_FOLLOW_SPEED = 19;
    // PITCH向延时拍摄速度
    int PITCH_TIMELAPSE_PHOTOGRAPHY_SPEED = 20;
    // COURSE向延时拍摄速度
    int COURSE_TIMELAPSE_PHOTOGRAPHY_SPEED = 21;
    // 水平微调
    int HORIZONTAL_FINE_TUNING = 22;
    // 定时拍摄类
    int TIMING_TAKE_PHOTO = 23;
    // 拍照等待时长
    int TAKE_PHOTO_WAIT_DURATION = 35;
    // 触发按键功能
    int TRIGGER_KEY_FUNCTION = 36;
    // 用户参数:模式键双击功能
    int MODE_KEY_DOUBLE_CLICK_FUNCTION = 37;
    // 用户参数:模式键三击功能
    int MODE_KEY_TRIPLE_CLICK_FUNCTION = 38;
    // 用户参数:模式键四击功能
    int MODE_KEY_QUADRUPLE_CLICK_FUNCTION = 39;
    // 用户参数:模式键单击功能
    int MODE_KEY_SINGLE_CLICK_FUNCTION = 40;
    // 用户参数:开机模式设置
    int GIMBAL_MODE_POWER_ON = 41;

}
