/*
 * Groups app-wide constants into five nested static holders: preference keys, general constants
 * (event IDs, recycle-bin limits, directory paths, third-party parameter names), regular
 * expressions, integer error codes, and metadata model strings. There are no methods and no
 * mutable state. Most fields are compile-time constants, so callers get their values inlined at
 * compile time. The directory chain in Constants is the exception: it starts from
 * SDKApi.getInstance().DIR_MAIN, so the first read of any of those fields runs Constants' static
 * initializer and calls into SDKApi at that moment.
 */
package com.melsatra.sdk.util;

import com.melsatra.sdk.api.SDKApi;

/**
 * 框架应用范围内的，比较通用的常量
 */
public class FrameworksAppConstants {
    /**
     * Holds key names only. If these strings are used as persisted keys, changing one means values
     * saved under the old name are no longer found.
     */
    public static class SharePreferenceKey {
        public static final String SETTING_STORAGE_LOCATION = "setting_storage_location"; // 存储方式
        public static final String NEW_PLAYER_NEW_VIEW_MODE_RL = "new_player_new_view_mode_rl"; // 新播放页中的View显示模式
        public static final String WEIBO_AUTH_USER_NAME = "userName"; // 微博用户名称
        public static final String WEIBO_USER_NAME = "weibo_user_name";
        /**
         * The value begins with an underscore, so appending it to another string leaves a
         * separator between the two parts.
         */
        public static final String THIRD_PLATFORM_PARAMS_CACHE_KEY_TAIL = "_third_platform_params_cache";
        /**
         * Account name and account type are kept under two separate keys and read independently.
         */
        public static final String GOOGLE_STREET_VIEW_KEY_ACCOUNT_NAME = "google_street_view_key_account_name"; // google 平台授权数据
        public static final String GOOGLE_STREET_VIEW_KEY_ACCOUNT_TYPE = "google_street_view_key_account_type"; // google 平台授权数据
        public static final String SETTING_APP_LANGUAGE = "setting_app_language"; // app 语言
        public static final String APP_TRANSLATION_VERSION = "app_translation_version"; // 当前翻译的版本号
        public static final String APP_LOCAL_ID = "app_local_id"; // 当前用户的唯一标识
        /**
         * Unlike the other keys here, this value is upper case and equal to the field name.
         */
        public static final String PROXY_USE_TRIM = "PROXY_USE_TRIM"; // 是否剪切了代理
    }

    /**
     * Mixes compile-time constants with the runtime-derived directory paths below. Only reading
     * the derived paths triggers this class's initialization. Literal ints and Strings are inlined
     * into the code that uses them.
     */
    public static class Constants {
        public static final String APP_NAME = "Insta360One";

        /**
         * Default and invalid markers are small negatives (-1, -2). They stay clear of the camera
         * event band (-1000 to -1007) and the work event band (-107 to -111).
         */
        public static final int EVENT_ID_DEFAULT = -1; // 默认消息参数ID
        public static final int EVENT_ID_INVALID = -2;

        // 相机事件
        public static final int EVENT_ID_CAMERA_STATUS_CHANGE = -1000;
        /**
         * Camera events count down from -1000 in steps of one, so the next free value in this band
         * is -1008.
         */
        public static final int EVENT_ID_CAMERA_SD_CARD_STATE_CHANGE = -1001;
        public static final int EVENT_ID_CAMERA_STORAGE_CHANGE = -1002;
        public static final int EVENT_ID_CAMERA_CAPTURE_FINISH = -1003;
        public static final int EVENT_ID_CAMERA_AUTHORIZATION_CHANGE = -1004;
        public static final int EVENT_ID_CAMERA_BATTERY_UPDATE = -1005;
        public static final int EVNET_ID_CAMERA_BATTERY_LOW = -1006;
        public static final int EVENT_ID_CAMERA_TEMPERATURE_CHANGE = -1007;

        // 素材事件
        public static final int EVENT_ID_SETTING_UPDATE = -107;
        /**
         * Work events continue from -107 downward. Dependants compile these ints in directly, so
         * changing a value requires rebuilding the code that uses them.
         */
        public static final int EVENT_ID_WORK_DOWNLOAD_PROGRESS = -108;
        public static final int EVENT_ID_WORK_DOWNLOAD_RESULT = -109;
        public static final int EVENT_ID_WORK_UPDATE = -110;
        public static final int EVENT_ID_WORK_VALID_CHANGE = -111;

        // 计量单位换算常量
        public static final int STORAGE_CONVERT_UNIT = 1024;


        // app state SharePreference sync camera 是否正在进行相机联网验证
        public static final String INSTA360_AUTH_STATE = "insta360_auth";

        // 文件目录定义的一些常量
        public static final String DIR_DCIM = "/DCIM/Camera/";

        /**
         * The L suffixes keep the arithmetic in long: 10 × 1024³ = 10,737,418,240 bytes, which
         * exceeds Integer.MAX_VALUE (2,147,483,647).
         */
        public static final long SIZE_RECYCLE_BIN_LIMIT = 10L * 1024L * 1024L * 1024L; // 10 GB
        /**
         * The leading 30L promotes the whole product to long. 30 × 24 × 60 × 60 × 1000 =
         * 2,592,000,000 ms, which is above Integer.MAX_VALUE, so an all-int product would wrap to
         * a negative number.
         */
        public static final long DAY_RECYCLE_BIN_LIMIT = 30L * 24 * 60 * 60 * 1000L; // 30天

        // API生成的一系列目录
        public static final String DIR_MAIN = SDKApi.getInstance().DIR_MAIN;
        /**
         * Each child path is plain string concatenation onto its parent, so DIR_MAIN must end with
         * a separator. For example, if DIR_MAIN is "/root/", this gives "/root/crashlog/". The
         * value is captured once at class initialization and does not follow later changes to
         * SDKApi's field.
         */
        public static final String DIR_MAIN_CRASHLOG = DIR_MAIN + "crashlog/";
        public static final String DIR_MAIN_CRASHLOG_LOG = DIR_MAIN_CRASHLOG + "log/";
        public static final String DIR_MAIN_CRASHLOG_INSTALOG = DIR_MAIN_CRASHLOG + "instalog/";
        /**
         * Every cache subdirectory below is nested under this one. Clearing this directory
         * therefore covers downloads, thumbnails, proxies, stabilizer caches and the cutScene
         * tree.
         */
        public static final String DIR_MAIN_CACHE = DIR_MAIN + "cache/"; // 程序自行生成的缓存目录
        public static final String DIR_MAIN_CACHE_DOWNLOAD = DIR_MAIN_CACHE + "download/"; // 下载的文件
        public static final String DIR_MAIN_CACHE_WORK_THUMB = DIR_MAIN_CACHE + "workThumb/"; // work 的缩略图
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS = DIR_MAIN_CACHE + "serverAnalytics/"; // 统计表
        public static final String DIR_MAIN_CACHE_CUT_SCENE = DIR_MAIN_CACHE + "cutScene/"; // 脚本模式的素材
        /**
         * Two levels deep: with DIR_MAIN "/root/", this resolves to "/root/cache/cutScene/video/".
         */
        public static final String DIR_MAIN_CACHE_CUT_SCENE_VIDEO = DIR_MAIN_CACHE_CUT_SCENE + "video/"; // 脚本模式的视频素材
        public static final String DIR_MAIN_CACHE_CUT_SCENE_PROJECT = DIR_MAIN_CACHE_CUT_SCENE + "project/"; // 脚本模式的视频工程文件
        public static final String DIR_MAIN_CACHE_VIDEO_PROXY = DIR_MAIN_CACHE + "videoProxy/";
        public static final String DIR_MAIN_CACHE_EXPORT_DOWNLOAD = DIR_MAIN_CACHE + "exportDownload/";
        public static final String DIR_MAIN_CACHE_PROGRESS_THUMBNAIL = DIR_MAIN_CACHE + "progressThumb/"; // 缩略图拖动条的缩略图
        public static final String DIR_MAIN_CACHE_WORK_STABILIZER_CACHE = DIR_MAIN_CACHE + "workStabilizerCache/"; // work 的防抖缓存
        /**
         * Translation, OBB and config folders all hang off this "app/" directory rather than
         * "cache/".
         */
        public static final String DIR_MAIN_APP = DIR_MAIN + "app/"; // 存放App内更新的内容
        public static final String DIR_MAIN_APP_TRANSLATE = DIR_MAIN_APP + "translate/"; // 翻译文件
        /**
         * The data and temp folders are siblings under translate/, both ending in "/" like every
         * other derived path.
         */
        public static final String DIR_MAIN_APP_TRANSLATE_DATA = DIR_MAIN_APP_TRANSLATE + "data/"; // 翻译文件实体
        public static final String DIR_MAIN_APP_TRANSLATE_TEMP = DIR_MAIN_APP_TRANSLATE + "temp/"; // 翻译文件临时目录
        public static final String DIR_MAIN_APP_OBB = DIR_MAIN_APP + "obb/"; // OBB
        public static final String DIR_MAIN_APP_CONFIG = DIR_MAIN_APP + "config/"; // Main下的配置文件夹

        /**
         * A bare folder name with no slashes, unlike the DIR_ paths, so it has to be joined to a
         * base directory wherever it is used.
         */
        public static final String GLIDE_CACHE_FOLDER_NAME = "insta360_Glide";

        /**
         * These three strings are parameter names. The group, page and privacy values that follow
         * are the values paired with them.
         */
        public static final String THIRD_PLATFORM_PARAM = "third_platform_param";
        public static final String THIRD_PLATFORM_PARAM_TYPE = "third_platform_param_type";
        public static final String THIRD_PLATFORM_PARAM_PLATFORM = "third_platform_param_platform";
        public static final String THIRD_PLATFORM_GROUP_PARAM_GROUP = "group";
        public static final String THIRD_PLATFORM_GROUP_PARAM_TIMELINE = "timeline";
        public static final String THIRD_PLATFORM_PARAM_PARAM_PAGE = "page";
        /**
         * The privacy levels are the literal strings "everyone", "friend" and "self".
         */
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_EVERY_ONE = "everyone";
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_JUST_FRIEND = "friend";
        public static final String THIRD_PLATFORM_PARAM_PRIVACY_SELF = "self";

        /**
         * "authorization_code" is the grant_type value defined by OAuth 2.0 for exchanging an
         * authorization code for a token.
         */
        public static final String GRANT_TYPE = "authorization_code";
        /**
         * Android application package identifiers of two third-party apps, stored as plain
         * strings.
         */
        public static final String PACKAGE_NAME_WECHAT = "com.tencent.mm";
        public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    }

    /**
     * Patterns are kept as source strings and are compiled by callers. Patterns without ^ and $
     * match anywhere in the input when used with find(), and the whole input only with matches().
     */
    public static class Regex {
        public static final String EMAIL = "\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}";
        /**
         * Anchored at both ends and limited to 8–20 characters drawn from ASCII letters, digits
         * and the listed punctuation. A space anywhere fails the match, and so do 7 or 21
         * characters.
         */
        public static final String PASSWORD = "^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\\\,\\.\\|\\?]{8,20}$";

        /**
         * Group 1 lazily takes the shortest run of characters that are not "#", "|" or whitespace
         * after a "#". The match then requires one terminator: whitespace, an escaped full-width
         * character, or ASCII punctuation. "#trip " yields "trip", but "#trip" at the very end of
         * the text yields nothing, since no terminator follows.
         */
        public static final String TAG = "#([^#|\\s]+?)[\\s\\\u300a\\\u300b\\\u3001\\\u3011\\\u3010\\\uff09\\\uff08\\\u2026\u2026\\\u2026\\\uffe5\\\uff01\\\uff0c\\\u3002\\\uff1f\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\`\\-\\=\\[\\]\\{\\}\\'\\\"\\:\\;\\<\\>\\?\\/\\,\\.\\|\\?]";
        public static final String URL = "^((https|http|ftp|rtmp|mms)?:\\/\\/)[^\\s]+"; // 网址正则表达式
    }

    /**
     * Codes are grouped by numeric band: 0 for success, -9997 to -9999 generic, -10000s player,
     * -13000s download, -14000s camera, -15000s optimize, -17000s upload, -21000s third-party,
     * -31000s export and thumbnails. Values inside a band are not in declaration order, so check
     * the whole class before picking a new one.
     */
    public static class ErrorCode {
        public static final int OK = 0;
        /**
         * Serves as the catch-all for errors no other constant describes.
         */
        public static final int ERROR = -9999; // 未定义的错误
        public static final int NETWORK_ERROR = -9998; // 网络出错,包括未连接网络
        public static final int DB_ERROR = -9997; // 数据库错误

        // 相机基础相机操作错误码
        public static final int CAMERA_OPEN_FAIL = -14000;
        /**
         * Camera codes are scattered within -14000 to -14062. For example, -14016 is declared
         * after -14053 and -14042 after that, so the numeric gaps are not necessarily free.
         */
        public static final int CAMERA_ACTIVE_FAIL = -14001;
        public static final int CAMERA_GET_LATEST_FIRMWARE_VERSION_FAIL = -14002;
        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_ERROR = -14004;
        public static final int CAMERA_UPLOAD_FIRMWARE_IOEXCEPTION = -14005;
        public static final int CAMERA_UPGRADE_MD5_NOT_MATCH = -14006;

        public static final int CAMERA_OPEN_TIME_OUT = -14061; // 打开相机超时导致的错误

        public static final int CAMERA_USB_FAIL = -14019;
        public static final int CAMERA_WIFI_P2P_CONNECT_ERROR = -14021;
        public static final int CAMERA_WIFI_P2P_CONNECT_TIME_OUT = -14020;
        public static final int CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL = -14022;
        public static final int CAMERA_WIFI_AP_CONNECT_FAIL = -14031;
        public static final int CAMERA_CONNECT_WIFI_DISABLE = -14032; // WIfi 功能未打开
        public static final int CAMERA_WAIT_FOR_CHECK = -14033; // 相机等待用户确认
        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY = -14034; // 配对相机要求取消再授权
        public static final int CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED = -14035; // 配对相机要求授权
        public static final int CAMERA_CONNECT_CREATE_SOCKET_FAIL = -14041;
        public static final int CAMERA_CONNECT_CAMERA_OPEN_ERROR = -14043;
        public static final int CAMERA_USB_STATE_ERROR = -14044; // 相机页U盘功能状态异常
        public static final int CAMERA_CONNECT_FAIL_FOR_CAMERA_MODE_IS_IOS = -14045; // 相机连接被 IOS 占用
        public static final int CAMERA_ALREADY_BINDING_WIFI_NETWORK = -14050;
        public static final int CAMERA_BIND_NETWORK_FAIL = -14051;
        public static final int CAMERA_BLE_CONNECT_FAIL_BY_ALREADY_CONNECT_CAMERA = -14053; // 当前手机已经被绑定其他相机
        public static final int CAMERA_BLE_CONNECT_FAIL = -14016;


        /**
         * Sits between -14041 and -14043 numerically, although it is declared after the binding
         * and BLE connect codes.
         */
        public static final int CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL = -14042;

        // 使用mCamera的合法性判断
        public static final int CAMERA_ABSENT_DURING_OPERATION = -14009;
        /**
         * Together with -14009, this distinguishes a camera that was never present from one that
         * dropped during the operation.
         */
        public static final int CAMERA_DISCONNECT_DURING_OPERATION = -14014;

        // 授权相关错误
        public static final int CAMERA_BLE_GET_AUTHORIZATION_ID_FAIL = -14058;
        /**
         * The authorization codes -14057 to -14059 continue directly from the -14053 end of the
         * connection codes.
         */
        public static final int CAMERA_BLE_SET_AUTHORIZATION_ID_FAIL = -14059;
        public static final int CAMERA_BLE_ALREADY_AUTHORIZED_OTHER_PHONE = -14057;

        // BLE 操作相关错误
        public static final int CAMERA_BLE_SCAN_FAIL = -14015;
        /**
         * The BLE codes fill -14013 and -14015 to -14018, plus -14060. That leaves -14014 to the
         * disconnect code above.
         */
        public static final int CAMERA_BLE_CONNECT_TIMEOUT = -14013; // 超时导致的断开连接
        public static final int CAMERA_BLE_DISCONNECT_WHEN_CONNECTING = -14060;
        public static final int CAMERA_BLE_SERVICE_DISCOVER_FAIL = -14017; // BLE 服务发现失败
        public static final int CAMERA_BLE_GET_OPTION_FAIL = -14018; // 读取参数失败

        // 传输源文件
        public static final int CAMERA_WORK_DOWNLOAD_FAIL_FOR_NULL = -14010;
        /**
         * Transfer failures take -14010 to -14012, between the presence codes -14009 and -14013.
         */
        public static final int CAMERA_WORK_EXTRA_META_DATA_DECODE_FAIL = -14011;
        public static final int SAMPLE_DOWNLOAD_FAIL_FOR_NULL = -14012;

        // 绑定相关
        public static final int CAMERA_CONNECT_BLE_REMOTE_CONTROL_TIME_OUT = -14049;
        /**
         * This group spans -14046 to -14049 and -14052 despite its heading, so it mixes recording,
         * scanning and firmware outcomes.
         */
        public static final int CAMERA_RECORD_INNER_STOP = -14047; // 内部停止录制
        public static final int CAMERA_SCAN_BLE_REMOTE_CONTROL_TIME_OUT = -14048; // 扫描绑定设备超时导致的失败
        public static final int CAMERA_UPLOAD_FIRMWARE_OTHER_HTTP_CANCEL = -14046; // 上传固件时被手动取消
        public static final int CAMERA_FIRMWARE_UPGRADE_FAIL_AFTER_REBOOT = -14052; // 在相机被重启后
        public static final int CAMERA_SAVE_ASSET_ERROR = -14062; // 保存素材失败


        // 优化操作
        // HDR
        public static final int OPTIMIZE_FAIL_FOR_HDR = -15000;
        /**
         * The optimize band has only -15000 and -15001 so far.
         */
        public static final int OPTIMIZE_FAIL_FOR_SEAMLESS = -15001;

        // 上传相关
        public static final int UPLOAD_CHECK_ALIYUN_FAIL = -17001;
        /**
         * Upload codes run consecutively from -17001 to -17005.
         */
        public static final int UPLOAD_SIMPLE_FAIL = -17002;
        public static final int UPLOAD_APPEND_FAIL = -17003;
        public static final int UPLOAD_APPEND_DELETE_FILE_FAIL = -17004;
        public static final int UPLOAD_APPEND_FAIL_FOR_INVALID_ARGS = -17005;

        // 播放器出错
        public static final int PLAYER_LOAD_STABILIZER_FAIL = -10000;
        /**
         * Player errors occupy -10000 and -10001.
         */
        public static final int PLAYER_TERMINATED_BY_WORK_REFERENCE_RELEASABLE = -10001;

        // 下载错误
        public static final int DOWNLOAD_FAIL = -13000;
        /**
         * Download codes skip -13004. The extra-info and OBB codes below continue the same band up
         * to -13017.
         */
        public static final int DOWNLOAD_INVALID_ARGS = -13001;
        public static final int DOWNLOAD_FILE_EXISTED = -13002;
        public static final int DOWNLOAD_FAIL_FOR_WIFI_LIMIT = -13003;
        public static final int DOWNLOAD_FAIL_FOR_FILE_RENAME_FAIL = -13005;
        public static final int DOWNLOAD_FAIL_SPACE_NOT_ENOUGH = -13017; // 本地存储空间不足

        // 下载管理员在下载完成后续写 extra info 文件时候的错误.
        public static final int DOWNLOAD_EXTRA_INFO_APPEND_TARGET_FILE_NOT_EXIST = -13006; // 续写的目标文件不存在或当前路径非文件
        /**
         * The codes -13006 to -13013 cover writing extra info after a download has completed, from
         * the missing target file through the reserve step.
         */
        public static final int DOWNLOAD_EXTRA_INFO_SOURCE_URL_NULL = -13007; // 返回的视频源文件路径为空
        public static final int DOWNLOAD_EXTRA_INFO_APPEND_WRITE_FAIL = -13008; // 将下载的文件续写入目标文件时失败
        public static final int DOWNLOAD_EXTRA_INFO_DOWNLOAD_FAIL = -13009; // 下载 extra info 文件失败
        public static final int DOWNLOAD_EXTRA_INFO_DOWNLOAD_RESPONSE_BODY_NULL = -13010; // 下载 extra info 文件返回的数据为空
        public static final int DOWNLOAD_EXTRA_INFO_DOWNLOAD_CANCEL = -13011; // 下载被手动取消
        public static final int DOWNLOAD_EXTRA_INFO_APPEND_FRAME_HEADER_FAIL = -13012; // 续写帧头失败
        public static final int DOWNLOAD_EXTRA_INFO_RESERVE_FAIL = -13013;

        // 获取授权 obb 的 url 地址
        public static final int DOWNLOAD_GET_OBB_URL_LICENSE_CHECK_ALLOW_BUT_URL_COUNT_0 = -13014; // license check 允许下载,但是返回的地址列表为空
        /**
         * The three OBB license outcomes are allowed-but-no-URLs, refused, and error, at -13014,
         * -13015 and -13016.
         */
        public static final int DOWNLOAD_GET_OBB_URL_LICENSE_CHECK_NOT_ALLOW = -13015; // license check 拒绝下载
        public static final int DOWNLOAD_GET_OBB_URL_LICENSE_CHECK_ERROR = -13016; // license check 网络出错或者其他状态

        // Export
        public static final int EXPORT_SAVE_VIDEO_FRAME_ERROR = -31001; // 保存视频帧出错
        public static final int EXPORT_TIMEOUT = -13016; // 导出视频超时,与下载使用同一错误码
        public static final int EXPORT_CANCEL = -13017; // 导出被手动取消,与下载使用同一错误码
        public static final int EXPORT_RENAME_FAIL = -31002; // 文件重命名出错
        /**
         * Export's own codes start at -31000, with -31001 and -31002 around it. -31010 to -31012
         * follow after the thumbnail codes.
         */
        public static final int EXPORT_ALREADY_EXPORTING = -31000; // 正在导出中,导出操作被阻断
        public static final int EXPORT_LOAD_EXTRA_INFO_CANCEL = -31010; // 防抖视频在导出过程中取消
        public static final int EXPORT_LOAD_STABILIZER_FAIL = -31011; // 防抖文件初始化失败
        public static final int EXPORT_TERMINATED_BY_WORK_REFERENCE_RELEASABLE = -31012; // 导出目标已被标记为不可用

        // Generate Thumbnail
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_WORK_INVALID = -31003; // 目标已经不可用
        /**
         * The thumbnail extra-load codes run from -31003 to -31009. Stitched saving, sub-thumbnail
         * cropping and loading follow at -31014, -31013 and -31015.
         */
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_STITCH_DUAL_STREAM_EXCEPTION = -31004; // 使用双鱼拼接失败
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_SAVE_EXCEPTION = -31005; // 拼接图片保存失败
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_CANCEL = -31006; // 取消
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_WORK_NO_EXTRA_THUMB = -31007; // 下载获得的文件没有缩略图
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_WORK_NO_OFFSET = -31008;
        public static final int GENERATE_THUMBNAIL_LOAD_EXTRA_THUMBNAIL_WORK_WIDTH_HEIGHT_ZERO = -31009;

        // 拼接图片保存失败
        public static final int GENERATE_THUMBNAIL_STITCHED_THUMBNAIL_SAVE_FAILED = -31014; // 缩略图文件保存失败

        // 单个缩略图的裁切失败
        public static final int GENERATE_THUMBNAIL_SUB_THUMBNAIL_CENTER_CROP_FAILED = -31013;

        // 缩略图获取失败
        public static final int LOAD_WORK_THUMBNAIL_FAILED = -31015;

        // 授权
        // weibo
        public static final int THIRDPARTY_WEIBO_AUTHORIZE_FAIL = -21000;

        /**
         * The share-upload codes for this platform run -21001 to -21008. -21009 to -21012 follow
         * for name lookup, authorization, token refresh and file splitting.
         */
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL = -21001; // 分享上传 sa 文件预备动作的错误码
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_UPLOAD_FAIL = -21002; // 上传实际文件得到 id 的错误码
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_INIT_FAIL_SEVER_ERROR = -21003; // 分享 sa,返回预备动作服务错误, 判断第三方服务器错误
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL_SEVER_ERROR = -21004; // 分享 sa,返回分片数据错误, 判断第三方服务器错误
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_SECTION_FAIL = -21005; // 分享 sa,返回分片数据错误
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_CANCEL = -21006; // 分享过程中客户端取消
        /**
         * Although it describes a successful per-section upload, this value is declared among the
         * error codes and is negative like them.
         */
        public static final int THIRDPARTY_WEIBO_SHARE_UPLOAD_PER_SECTION_FILE_SUCCESS = -21007; // 分享 sa,上传分段文件成功
        public static final int THIRDPARTY_WEIBO_SHARE_LINK_FAIL = -21008; // web 界面分享失败

        // weibo get name after authorize
        public static final int THIRDPARTY_WEIBO_GET_NAME_NOT_AUTH = -21009; // 在授权后获得 Name 时候,但是用户未授权
        public static final int WEIBO_AUTH_FAIL = -21010; // 在进入分享时候,进行授权,但是用户未授权
        public static final int WEIBO_UPDATE_TOKEN_FAIL = -21011;
        public static final int THIRDPARTY_WEIBO_SPLITE_FILE_SECTION_FAIL_FOR_IO_EXCEPTION = -21012; // 分享 sa,分割文件时读写异常

        // WEICHAT
        public static final int THIRDPARTY_WECHAT_AUTHORIZE_FAIL = -21300;
        /**
         * This platform's band starts at -21300 and skips -21303.
         */
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL = -21301;
        public static final int THIRDPARTY_WECHAT_SEND_REQUEST_FAIL = -21302; // 发送授权请求失败
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_HTTP_IOEXCEPTION = -21304;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_JSON_EXCEPTION = -21305;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_RESPONSE_IO_EXCEPTION = -21306;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL = -21307;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_FAIL = -21308;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_FAIL_FOR_STATE_ERROR = -21309;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_HTTP_IOEXCEPTION = -21310;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_JSON_EXCEPTION = -21311;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_RESPONSE_IO_EXCEPTION = -21312;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_ACCESSTION_NULL = -21313;
        public static final int THIRDPARTY_WECHAT_GET_TOKEN_OPEN_ID_NULL = -21314;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_NICKNAME_NULL = -21315;
        public static final int THIRDPARTY_WECHAT_GET_PROFILE_INFO_FAIL_FOR_UNIONID_NULL = -21316;
        public static final int THIRDPARTY_WECHAT_AUTHORIZE_FAIL_STATE_NOT_SAME = -21316; // 微信授权得到的 state 和发出去的不同

        // QZONE 错误码从 212开始
        public static final int THIRDPARTY_QZONE_SHARE_FAIL = -21201; // app 返回错误
        /**
         * QZONE uses -21201 and -21202, between the street-view band (-21100s) and the -21300s.
         */
        public static final int THIRDPARTY_QZONE_SHARE_LINK_FAIL = -21202; // web 界面跳转

        // google 平台 api
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_AUTH_FAIL = -21100;
        /**
         * Street-view codes run from -21100 to -21115 in declaration order. The share and
         * upload-session codes follow from -21106 onward.
         */
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_PERMISSION_FAIL = -21101;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_NOT_CONTAINS_URL = -21102;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_JSON_PARSE_ERROR = -21103;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FOR_IOEXCEPTION = -21104;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_CANCEL = -21105;
        // 分享
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_SHARE_FAIL = -21106;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_GET_URL_FAIL = -21107;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL = -21108;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_SESSION_FAIL_FOR_IOEXCEPTION = -21109;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_OUTPUT_FILE_IOEXCEPTION = -21110;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL_FOR_HTTP_REQUEST_IOEXCEPTION = -21111;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_INIT_RESUMABLE_UPLOAD_FAIL = -21112;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL = -21113;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_JSON_EXCEPTION = -21114;
        public static final int THIRDPARTY_GOOGLE_STREET_VIEW_UPLOAD_META_DATA_FAIL_FOR_IO_EXCEPTION = -21115;

        // facebook
        public static final int THIRDPARTY_FACEBOOK_SHARE_LINK_FAIL = -21401;
        /**
         * This band is not in declaration order: -21411 and -21412 come before -21421 to -21424,
         * and -21413 to -21420 come after them.
         */
        public static final int THIRDPARTY_FACEBOOK_GET_NAME_FAIL_NOT_AUTH = -21402;
        public static final int THIRDPARTY_FACEBOOK_LOGIN_UNKNOWN_ERROR = -21403;
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_FAIL = -21404; // 取消授权回调 onError
        public static final int THIRDPARTY_FACEBOOK_UPDATE_TOKEN_FAIL = -21405; // 更新 token 失败
        public static final int THIRDPARTY_FACEBOOK_GET_PERMISSIONS_NOT_SAME_ACCOUNT = -21406;
        public static final int THIRDPARTY_FACEBOOK_GET_PERMISSIONS_FAIL = -21407; // onCancel or onError
        public static final int THIRDPARTY_FACEBOOK_LOGIN_FAIL = -21408; // onCancel or onError
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_PARSE_JSON_FAIL = -21409;
        public static final int THIRDPARTY_FACEBOOK_CANCEL_AUTH_RESULT_NULL = -21410;

        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL = -21411;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_EXCEPTION = -21412;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_TOKEN_NULL = -21421;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_NAME_NULL = -21422;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_FAIL_FOR_AVATAR_NULL = -21423;
        public static final int THIRDPARTY_FACEBOOK_GET_PROFILE_INFO_JSON_NULL = -21424;


        /**
         * The photo-bundle codes take -21413 to -21416. The video-bundle codes take -21419 and
         * -21420.
         */
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_JSON_EXCEPTION = -21413;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_TITLE_GET_BYTE_EXCEPTION = -21414;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_NOT_FOUND = -21415;
        public static final int THIRDPARTY_FACEBOOK_GET_PANO_PHOTO_BUNDLE_FILE_IOEXCEPTION = -21416;

        public static final int THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_DESCRIPTION_UNSUPPORTED_ENCODING_EXCEPTION = -21419;

        public static final int THIRDPARTY_FACEBOOK_GET_PANO_VIDEO_BUNDLE_FAIL_FOR_FILE_NOT_FOUND_EXCEPTION = -21420;


        // 上传
        public static final int THIRDPARTY_FACEBOOK_UPLOAD_FAIL = -21417;
        /**
         * The upload codes -21417 and -21418 fill the gap left between the bundle codes.
         */
        public static final int THIRDPARTY_FACEBOOK_UPLOAD_FAIL_FOR_RESPONSE_NULL = -21418;

        // 腾讯 QQ 分享
        public static final int THIRDPARTY_QQ_SHARE_LINK_FAIL = -21700;

        // twitter
        public static final int THIRDPARTY_TWITTER_SHARE_LINK_FAIL_FOR_MALFORM_URL_EXCEPTION = -21600;

        // kakao talk
        public static final int THIRDPARTY_KAKAO_TALK_SHARE_LINK_FAIL_FOR_EXCEPTION = -21500;

        // veer 素材
        public static final int THIRDPARTY_VEER_SHARE_RESOURCE_FAIL = -21800;

    }
    /**
     * All model strings here are compile-time constants, so each concatenation with MODEL_PREFIX
     * is folded into a single literal when compiled.
     */
    public static class MetaData{

        // Model 前缀
        public static final String MODEL_PREFIX ="OneAndroid";

        public static final String METADATA_MAKE = "Insta360"; // 制造商

        /**
         * Resolves to "OneAndroid.Panorama.Photo". The other model strings follow the same
         * pattern: prefix, then a dot-separated suffix.
         */
        public static final String METADATA_MODEL_PANORAMA_PHOTO = MODEL_PREFIX + ".Panorama.Photo"; // 全景照片
        public static final String METADATA_MODEL_PANORAMA_VIDEO =  MODEL_PREFIX + ".Panorama.Video"; // 全景视频
        public static final String METADATA_MODEL_ANIMATION_PHOTO = MODEL_PREFIX + ".Animation.Photo"; // 动画照片
        public static final String METADATA_MODEL_ANIMATION_VIDEO =  MODEL_PREFIX + ".Animation.Video"; // 动画视频


        public static final String METADATA_MODEL_NORMAL_PHOTO = MODEL_PREFIX + ".Normal.Photo"; // 普通照片
        public static final String METADATA_MODEL_NORMAL_VIDEO =  MODEL_PREFIX + ".Normal.Video"; // 普通摄像
        /**
         * A two-part suffix like its neighbours, giving "OneAndroid.FixFrame.Video".
         */
        public static final String METADATA_MODEL_FIX_FRAME =  MODEL_PREFIX + ".FixFrame.Video";
        /**
         * A single-segment suffix, giving "OneAndroid.FreeCapture". Code that splits these strings
         * on dots sees different segment counts.
         */
        public static final String METADATA_MODEL_FREE_CAPTURE =  MODEL_PREFIX + ".FreeCapture"; // 自由拍模式
        public static final String METADATA_MODEL_MULTIVIEW =  MODEL_PREFIX + ".MultiView"; // 多屏模式


        public static final String METADATA_MODEL_BULLET_TIME =  MODEL_PREFIX + ".BulletTime"; // 子弹时间


        public static final String METADATA_MODEL_FRAME_VIDEO=  MODEL_PREFIX + ".Frame.Video";
        public static final String METADATA_MODEL_LITTLE_STAR_PHOTO =  MODEL_PREFIX + ".LittleStar.Photo"; // 小行星

        /**
         * Differs from the LittleStar model only by the "Thumb" prefix in its suffix, giving
         * "OneAndroid.ThumbLittleStar.Photo".
         */
        public static final String METADATA_MODEL_THUMB_LITTLE_STAR_PHOTO =  MODEL_PREFIX + ".ThumbLittleStar.Photo"; // 小行星
        public static final String METADATA_MODEL_THUMB_MAGIC_BALL_PHOTO =  MODEL_PREFIX + ".ThumbMagicBall.Photo"; // 魔球

        /**
         * Note the lowercase "d": the value is "OneAndroid.Thumb2d.Photo".
         */
        public static final String METADATA_MODEL_THUMB_2D_PHOTO = MODEL_PREFIX +".Thumb2d.Photo"; // 2D 缩略图
        /**
         * Has no media-type segment, giving just "OneAndroid.Cover".
         */
        public static final String METADATA_MODEL_COVER = MODEL_PREFIX + ".Cover";


    }
}
