package com.telnevia.lib.gimbal.protocol;

/**
 * 请求ID
 *
 */
public interface RequestId {
    // PITCH轴电机强度
    int PITCH_MOTOR_STRENGTH = 1;
    // ROLL轴电机强度
    int ROLL_MOTOR_STRENGTH = 2;
    // COURSE轴电机强度
    int COURSE_MOTOR_STRENGTH = 3;
    // PITCH轴摇杆是否反转
    int JOYSTICK_PITCH_IF_REVERSE = 4;
    // COURSE轴摇杆是否反转
    int JOYSTICK_COURSE_IF_REVERSE = 5;
    // PITCH轴摇杆速度
    int JOYSTICK_PITCH_SPEED = 6;
    // COURSE轴摇杆速度
    int JOYSTICK_COURSE_SPEED = 7;
    // 摇杆是否反转及速度
    int JOYSTICK_IF_REVERSE_AND_SPEED = 28;
    // PITCH轴跟随死区角度
    int PITCH_FOLLOW_DEAD_AREA = 8;
    // PITCH轴跟随速度
    int PITCH_FOLLOW_SPEED = 9;
    // ROLL轴跟随死区角度
    int ROLL_FOLLOW_DEAD_AREA = 12;
    // ROLL轴跟随速度
    int ROLL_FOLLOW_SPEED = 13;
    // COURSE轴跟随死区角度
    int COURSE_FOLLOW_DEAD_AREA = 10;
    // COURSE轴跟随速度
    int COURSE_FOLLOW_SPEED = 11;
    // pitch向延时拍摄速度
    int PITCH_TIMELAPSE_PHOTOGRAPHY_SPEED = 14;
    // course向延时拍摄速度
    int COURSE_TIMELAPSE_PHOTOGRAPHY_SPEED = 15;
    // 设备名称
    int DEVICE_NAME = 17;
    // K键盘支持的外接设备类型
    int KEYBOARD_SUPPORT_CAMERA_TYPE = 16;
    // K键盘WIFI状态
    int KEYBOARD_WIFI_STATE = 18;
    // 外接键盘扫描到的SSID列表
    int SCANED_SSID_LIST = 19;
    // 云台固件版本号
    int GIMBAL_FIRMWARE_VERSION = 20;
    // 键盘固件版本号
    int KEYBOARD_FIRMWARE_VERSION = 21;
    // k键盘设置或获取当前使用固件的类型
    int KEYBOARD_FIRMWARE_TYPE = 58;
    // 蓝牙固件版本号
    int BLUETOOTH_FIRMWARE_VERSION = 35;
    // 跟随模式
    int FOLLOW_MODE = 54;
    // 键盘停止发送数据
    int KEYBOARD_STOP_SEND_DATA = 38;
    // 变焦状态
    int ZOOM_STATE = 40;
    // 支持的摄像头列表
    int SUPPORT_CAMERA_IDS = 41;
    // 自定义状态下的电机强度
    int CUSTOM_MOTOR_STRENGTH = 43;
    // 实时查询按键状态
    int KEY_STATE = 44;
    // 延时拍摄发生的错误
    int TIMELAPSE_PHOTOGRAPHY_ERROR = 45;
    // 延时拍摄变量
    int TIMELAPSE_PHOTOGRAPHY_VARIABLE = 46;
    // 按键单击事件
    int KEY_CLICK = 47;
    // 云台当前状态
    int GIMBAL_STATE = 48;
    // 相机模式
    int CAMERA_MODE = 49;
    // 设备信息
    int DEVICE_INFO = 50;
    // 旋钮控制类型
    int KNOB_CONTROL_TYPE = 51;
    // 水平微调
    int HORIZONTAL_FINE_TUNING = 52;
    // 拍照等待时长
    int TAKE_PHOTO_WAIT_DURATION = 53;
    // 切换相机
    int SWITCH_APP_CAMERA = 39;
    // 当前相机
    int CURRENT_CAMERA = 57;
    // 复位所有参数
    int RESTORE_THE_DEFAULT_SETTINGS = 56;
    // 使用模式
    int USE_MODE = 55;
    // 定时拍照
    int TIMING_TAKE_PHOTO = 27;
    // 云台电压
    int GIMBAL_VOLTAGE = 26;
    // 当前选择的wifi
    int SELECTED_WIFI_SSID = 59;
    // wifi密码
    int WIFI_PASSWORD = 60;
    // 拍摄场景
    int SHOOTING_SCENE = 61;
    // 云台安装方式
    int GIMBAL_INSTALLATION_MODE = 25;
    // 延时拍摄
    int TIMELAPSE_PHOTOGRAPHY = 62;
    // 延时拍摄状态
    int TIMELAPSE_PHOTOGRAPHY_STATE = 29;
    // 延时拍摄总点数
    int  TIMELAPSE_PHOTOGRAPHY_TOTAL_POINTS = 30;
    // 当前延时拍摄点
    int TIMELAPSE_PHOTOGRAPHY_CURRENT_POINT = 31;
    // 当前角度
    int TIMELAPSE_PHOTOGRAPHY_CURRENT_ANGLE = 32;
    // 角度范围
    int TIMELAPSE_PHOTOGRAPHY_ANGLE_RANGE = 33;
    // 物理角度
    int TIMELAPSE_PHOTOGRAPHY_PHYSICS_ANGLE = 34;
    // 获取固件下载地址
     int FIRMWARE_DOWNLOAD_URL = 37;
    // WIFI未打开
    int WIFI_UNOPENED = 36;
    // 承载能力
    int CARRYING_CAPACITY = 63;
    // 拍照
    int TAKE_PHOTO = 64;
    // 是否支持wifi升级
    int IS_SUPPORT_WIFI_UPGRADE = 65;
    // 清除WIFI配置
    int CLEAR_WIFI_CONFIG = 66;
    // 固件版本类
    int FIRMWARE_VERSION = 67;
    // wg2 course向延时拍摄当前点
    int WG2_COURSE_TIMELAPSE_PHOTOGRAPHY_CURRENT_POINT = 68;
    // wg2 pitch向延时拍摄当前点
    int WG2_PITCH_TIMELAPSE_PHOTOGRAPHY_CURRENT_POINT = 69;
    // wg2 course向延时拍摄角度范围
    int WG2_COURSE_TIMELAPSE_PHOTOGRAPHY_ANGLE_RANGE = 70;
    // wg2 pitch向延时拍摄角度范围
    int WG2_PITCH_TIMELAPSE_PHOTOGRAPHY_ANGLE_RANGE = 71;
    // wg2 course向延时拍摄当前角度
    int WG2_COURSE_TIMELAPSE_PHOTOGRAPHY_CURRENT_ANGLE = 72;
    // wg2 pitch向延时拍摄当前角度
    int WG2_PITCH_TIMELAPSE_PHOTOGRAPHY_CURRENT_ANGLE = 73;
    // wifi升级过程异常返回类
    int WIFI_UPGRADE_ERROR = 74;
    // wifi升级过程中 升级进度类
    int WIFI_UPGRADE_PROGRESS = 75;
    // WIFI升级结果
    int WIFI_UPGRADE_RESULT = 76;
    // course系统参数
    int COURSE_SYSTEM_PARAMS = 77;
    // roll系统参数
    int ROLL_SYSTEM_PARAMS = 78;
    /**
     * PITCH轴系统参数, paired with COURSE_SYSTEM_PARAMS 77 and ROLL_SYSTEM_PARAMS 78. Constants in this
     * list are not declared in value order. For example, JOYSTICK_IF_REVERSE_AND_SPEED 28 sits
     * among 7 and 8, and 84 to 89 appear after 108. Some values are not used by any constant here:
     * 22, 23, 24, 42, 82, 83 and 93. So before adding an id, search the whole list for its value
     * rather than taking the next number after the last line. Two names sharing one value would be
     * indistinguishable. These ids are separate from UserParamId even where the names match.
     * PITCH_MOTOR_STRENGTH is 1 here but 7 there, and TRIGGER_KEY_FUNCTION is 81 here but 36
     * there. Passing a constant from one interface where the other is expected compiles without
     * error, because both are plain int. Java copies these compile-time constants into every class
     * that reads them, so changing a value only takes effect after those classes are rebuilt.
     */
    int PITCH_SYSTEM_PARAMS = 79;
    // 设备详细信息
    int DEVICE_DETAIL_INFO = 80;
    // 触发按键功能
    int TRIGGER_KEY_FUNCTION = 81;
    // 轨迹延时当前角度
    int TIMELAPSE_PHOTOGRAPHY_PATH_CURRENT_ANGLE = 90;
    // 轨迹延时航点时间
    int TIMELAPSE_PHOTOGRAPHY_PATH_DURATION = 91;
    // 轨迹延时启动结束
    int TIMELAPSE_PHOTOGRAPHY_PATH_START = 92;
    // 轨迹延时状态推送
    int TIMELAPSE_PHOTOGRAPHY_PATH_STATUS_PUSH = 94;
    // 转动到指定角度
    int ROTATE_SPECIFIED_ANGLE = 95;
    // 用户参数:模式键双击功能
    int MODE_KEY_DOUBLE_CLICK_FUNCTION = 96;
    // 用户参数:模式键三击功能
    int MODE_KEY_TRIPLE_CLICK_FUNCTION = 97;
    // 用户参数:模式键四击功能
    int MODE_KEY_QUADRUPLE_CLICK_FUNCTION = 98;
    // 云台复位推送
    int GIMBAL_RESET_PUSH = 99;
    // 云台保护关机推送
    int GIMBAL_PROTECTION_SHUTDOWN_PUSH = 100;
    // 用户参数:模式键单击功能
    int MODE_KEY_SINGLE_CLICK_FUNCTION = 101;
    // 云台app状态
    int APP_STATUS = 102;
    // 转动相对角度
    int ROTATE_RELATIVE_ANGLE = 103;
    // 用户参数:开机模式设置
    int GIMBAL_MODE_POWER_ON = 104;
    // 云台水平状态推送
    int GIMBAL_NOT_LEVELED_PUSH = 105;
    // 启动或停止自动场景模式
    int START_OR_STOP_AUTO_SCENE_MODE = 106;
    // app设置自动场景模式
    int SET_DETAIL_AUTO_SCENE_MODE = 107;
    // 云台返回自动场景模式
    int AUTO_SCENE_MODE_PUSH = 108;
    // 设置键盘开始发数
    int SET_KEYBOARD_START_SEND_DATA = 85;
    // 停止wifi升级
    int STOP_WIFI_UPGRADE = 87;
    // 开始wifi升级
    int START_WIFI_UPGRADE = 86;
    // 报错信息推送接口
    int ERROR = 88;
    // 云台按键功能事件接口
    int KEY_FUNCTION_EVENT = 89;
    // 保存整机参数
    int SAVE_COMPLETE_MACHINE_PARAMS = 84;

}
