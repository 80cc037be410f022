/*
 * Catalogue of log records, each with an event category, a numeric action, a description template
 * and a result code. The action's leading digit groups entries: 1 app, 2 page, 3 capture, 4 upload
 * (event "capture"), 5 exception. Code is 0 on failure, cancel, unconnected and exception entries
 * and 1 elsewhere. Each constant owns one ExtraDataBean built in the constructor; fillParams
 * formats the template into it, stores parameters as JSON and returns the same constant for
 * chaining.
 */
package com.lansaren.android.ws;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.calroto.android.wsupload.bean.ExtraDataBean;

import java.util.Formatter;
import java.util.Map;

public enum WsRecorder {

    /**
     * app退后台
     */
    APP_IN_BACKGROUND("app", 11100, "进入后台", 1),

    /**
     * app进入前台
     */
    APP_IN_FOREGROUND("app", 11200, "进入前台", 1),

    PAGE_IN("page",21100,"打开页面 %s",1),
    PAGE_OUT("page",21200,"离开页面 %s",1),


    /**
     * 新建项目
     */
    CAPTURE_START_NEW("capture",31100,"新建项目 %s",1),

    /**
     * 修改项目
     */
    CAPTURE_START_MODIFY("capture",31200,"修改项目 %s",1),

    /**
     * 拍摄开始
     */
    CAPTURE_START_CAMERA("capture",31300,"开始拍摄 %s",1),

    /**
     * 拍摄中
     */
    CAPTURE_START_CAMERA_ING("capture",31400,"拍摄中 %s",1),

    CAPTURE_START_DEVICE_ROTATE("capture",31500,"设备转动中 %s",1),
    CAPTURE_START_CAMERA_SUCCESS("capture",31700,"拍摄成功 %s",1),
    CAPTURE_START_CAMERA_FAIL("capture",31800,"拍摄失败 %s",0),
    CAPTURE_START_CAMERA_CANCEL("capture",31900,"拍摄取消 %s",0),

    /**
     * 拍摄-本地点云生成算法
     */
    CAPTURE_START_PLY_START("capture",32000,"本地点云生成算法开始 %s",1),
    CAPTURE_START_PLY_SUCCESS("capture",32100,"本地点云生成算法成功 %s",1),
    CAPTURE_START_PLY_FAIL("capture",32200,"本地点云生成算法失败 %s",0),

    /**
     * 拍摄-图片判别算法
     */
    CAPTURE_PIC_ALGORITHM_START("capture",32300,"图片判别算法开始 %s",1),
    CAPTURE_PIC_ALGORITHM_SUCCESS("capture",32400,"图片判别算法成功 %s",1),
    CAPTURE_PIC_ALGORITHM_FAIL("capture",32500,"图片判别算法失败 %s",0),


    /**
     * 拍摄-手动拼接
     */
    CAPTURE_MANUAL_START("capture",32600,"手动拼接开始 %s",1),
    CAPTURE_MANUAL_START_SUCCESS("capture",32700,"手动拼接成功 %s",1),
    CAPTURE_MANUAL_START_FAIL("capture",32800,"手动拼接失败 %s",0),

    /**
     * 拍摄-tar
     */
    CAPTURE_TAR_START("capture",32900,"下载tar包开始 %s",1),
    CAPTURE_TAR_START_SUCCESS("capture",33000,"下载tar包成功 %s",1),
    CAPTURE_TAR_START_FAIL("capture",33100,"下载tar包失败 %s",0),

    /**
     * 拍摄-删除点位数据
     */
    CAPTURE_DELETE_SCAN_START("capture",33200,"删除点位开始 %s",1),
    CAPTURE_DELETE_SCAN_SUCCESS("capture",33300,"删除点位成功 %s",1),
    CAPTURE_DELETE_SCAN_FAIL("capture",33400,"删除点位失败 %s",0),

    /**
     * 拍摄-设备状态
     */
    CAPTURE_DEVICE_STATE_START("capture",33500,"设备状态开始 %s",1),
    CAPTURE_DEVICE_STATE_CONNECTED("capture",33600,"设备已连接 %s",1),
    CAPTURE_DEVICE_STATE_UN_CONNECTED("capture",33700,"设备未连接 %s",0),

    /**
     * 拍摄完成-拍摄完成处理
     */
    CAPTURE_SHOOT_PROCESS_START("capture",33800,"拍摄完成处理开始 %s",1),
    CAPTURE_SHOOT_PROCESS_SUCCESS("capture",33900,"拍摄完成处理成功 %s",1),
    CAPTURE_SHOOT_PROCESS_FAIL("capture",34000,"拍摄完成处理失败 %s",0),

    /**
     * 云台移动中
     */
    CAPTURE_PAN_MOVE_ING("capture",34100,"云台移动中 %s",1),

    /**
     * 生成全景图
     */
    CAPTURE_SHOOT_PANORAMA_START("capture",34200,"生成全景图开始 %s",1),
    CAPTURE_SHOOT_PANORAMA_SUCCESS("capture",34300,"生成全景图成功 %s",1),
    CAPTURE_SHOOT_PANORAMA_FAIL("capture",34400,"生成全景图失败 %s",0),


    /**
     * 上传
     */
    UPLOAD_START("capture",41100,"开始上传 %s",1),
    UPLOAD_START_SUCCESS("capture",41300,"上传成功 %s",1),
    UPLOAD_START_FAIL("capture",41200,"上传失败 %s",0),

    EXCEPTION_LOGIC("exception",51100,"异常 %s",0),
    EXCEPTION_ERROR("exception",51200,"错误 %s",0),;

    private final String event;
    private final int action;
    /**
     * Never reassigned, so each fillParams call formats from the original template.
     */
    private String des;
    /**
     * Enum constants are singletons, so this bean is shared by every caller; values set by
     * fillParams persist for later callers and are not synchronized.
     */
    private ExtraDataBean extra;
    private final int code;


    /**
     * The bean starts with the raw template, so a record never passed through fillParams keeps the
     * literal %s.
     */
    WsRecorder(String event, int action, String sub, int code) {
        this.event = event;
        this.action = action;
        this.des = sub;
        this.extra = ExtraDataBean.newBuilder().des(des).build();
        this.code = code;
        this.extra.setCode(this.code);
    }

    public int getAction() {
        return action;
    }

    public ExtraDataBean getExtra() {
        return extra;
    }

    public String getEvent() {
        return event;
    }

    public String getDes() {
        return des;
    }

    public int getCode() {
        return code;
    }

    /**
     * One Gson per constant, created when the enum initializes.
     */
    private Gson sGson = new Gson();

    public WsRecorder fillParams(Map<String, String> params) {
        return fillParams(params, "");
    }

    /**
     * Passes no params, so a JSON key from an earlier call stays in place.
     */
    public WsRecorder fillParams(String address) {
        return fillParams(null, address);
    }

    public WsRecorder fillParams(Map<String, String> params, String address) {

        // App events are returned unchanged; their templates hold no %s.
        if (TextUtils.equals(event, "app")) {
            return this;
        }

        if (!TextUtils.isEmpty(address)) {
            // Example: PAGE_IN with "Main" sets the bean description to "打开页面 Main"; a null or
            // empty address leaves the previous description.
            String s = new Formatter().format(des, address).toString();
            extra.setDes(s);
        }

        if (params != null) {
            // If serialization throws, the exception is swallowed and the earlier key is kept.
            try {
                extra.setKey(sGson.toJson(params));
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }

        return this;
    }
}
