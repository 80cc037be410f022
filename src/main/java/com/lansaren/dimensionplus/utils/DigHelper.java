/*
 * Gathers the app's analytics reporting into one lazily created singleton. Each report method
 * packs its arguments into a fastjson JSONObject and hands the serialized JSON to reportEvent with
 * a fixed event code, event label and source tag. reportEvent merges the current account identity
 * into the payload when one exists, wraps everything in a BaseDigBean and passes it to
 * sendDigRequest. sendDigRequest stamps shared fields (user id when logged in, send time and fixed
 * client fields) and posts them through the DigApiClient built on first use. Building the instance
 * also registers a native trace callback, so trace scopes emitted by native code take the same
 * reportEvent path, while the two error-upload methods go through the non-fatal error client
 * instead.
 */
package com.lansaren.dimensionplus.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.ke.non_fatal_error.IDTransUrlCallBack;
import com.ke.non_fatal_error.NonFatalErrorClient;
import com.ke.non_fatal_error.ReportSwitch;
import com.ke.non_fatal_error.error.CustomerError;
import com.cydetec.common.dig.DigAndWsApiClient;
import com.cydetec.common.dig.DigApiClient;
import com.cydetec.common.dig.DigCallBack;
import com.cydetec.common.dig.DigConfig;
import com.cydetec.common.utils.CommonSdk;
import com.lansaren.android.base.RsBase;
import com.lansaren.android.log.RsLog;
import com.lansaren.android.manage.permission.CheckGatewayPermissionResult;
import com.lansaren.android.manage.permission.PermissionManager;
import com.lansaren.android.manage.project.checker.ProjectCheckerManager;
import com.lansaren.android.manage.project.checker.ScanCheckResult;
import com.lansaren.android.manage.project.checker.ScanCheckResultModel;
import com.lansaren.android.model.DeviceType;
import com.lansaren.android.model.ProjectModel;
import com.lansaren.android.model.ScanModel;
import com.lansaren.android.utils.JsonUtil;
import com.lansaren.dimensionplus.Debug;
import com.lansaren.dimensionplus.mine.AccountVModel;
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo;
import com.lansaren.dimensionplus.model.BannerModel;
import com.lansaren.dimensionplus.model.BaseDigBean;
import com.lansaren.dimensionplus.model.DeviceConnectLogParam;
import com.lansaren.dimensionplus.model.ProjectCreateVRLogParam;
import com.lansaren.dimensionplus.user.UserCenter;
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper;
import com.lansaren.infrastructure.cppinterface.RSTraceWrapperCallback;
import com.lansaren.module_device_manage.wifi.models.DeviceInfo;
import com.ellario.android.viewmodel.ProjectUploadRecorder;
import com.ellario.android.viewmodel.model.ProjectUploadRecord;

import dig.helper.scan.errors.AlgorithmDeleteErrorMap;
import dig.helper.scan.errors.AlgorithmRepairErrorMap;
import dig.helper.scan.errors.PointCloudDeleteErrorMap;
import dig.helper.scan.errors.PointCloudRepairErrorMap;
import dig.helper.scan.errors.SelfCheckDeleteErrorMap;
import dig.helper.scan.errors.SelfCheckRepairErrorMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callers reach it through getInstance; the constructor is public too, but each construction
 * stamps a new requestId and sets the native trace wrapper's callback again.
 */
public final class DigHelper {

    /**
     * Decimal millisecond count taken at construction, such as a 13-digit string.
     * reportMainPageEnter and reportBannerEvent both send it under request_id, so those events
     * from one instance share the same id.
     */
    public String requestId = "";
    /**
     * Banner codes whose exposure event this instance has already sent. reportBannerEvent checks
     * it so each code's exposure goes out once, while clicks are never filtered; it is a plain
     * HashSet and is never cleared here.
     */
    public Set<String> shownBannerCodes = new HashSet<>();

    /**
     * volatile so a thread that sees a non-null value in getInstance's unlocked check also sees
     * the fully constructed object and its registered callback.
     */
    public static volatile DigHelper instance;

    /**
     * Cache for getCpuAbi, where null means not yet probed. Once any value is stored, including
     * "unknown" after a failure, getprop is not run again.
     */
    public static String cpuAbi = null;

    /**
     * 通过 getprop 读取设备的 CPU ABI，结果会缓存
     */
    public static String getCpuAbi() {
        if (cpuAbi == null) {
            Process process = null;
            try {
                // Starts the Android getprop tool and blocks on its output; only the first line is
                // read, so the first call costs a process spawn and later calls return the cached
                // string.
                process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // readLine returns null when the process prints nothing; the contains call below
                // then throws, and the catch records "unknown".
                String res = input.readLine();
                input.close();
                // Order matters: x86 is tested first, so a value such as x86_64 also maps to
                // "x86". A line of "arm64-v8a" fails the x86 and armeabi-v7a tests and matches the
                // third branch.
                if (res.contains("x86")) {
                    cpuAbi = "x86";
                } else if (res.contains("armeabi-v7a")) {
                    cpuAbi = "armeabi-v7a";
                } else if (res.contains("arm64-v8a")) {
                    cpuAbi = "arm64-v8a";
                } else {
                    // Any other non-null output is reported as "armeabi".
                    cpuAbi = "armeabi";
                }
            } catch (Exception e) {
                // Covers both an exec failure and the null-line case; the result is cached like
                // any other value.
                cpuAbi = "unknown";
            } finally {
                if (process != null) {
                    // Runs in finally so the child process is destroyed on both the success path
                    // and the failure path.
                    process.destroy();
                }
            }
        }
        return cpuAbi;
    }

    /**
     * Double-checked locking: the unlocked check keeps the common path lock-free, and the second
     * check inside the lock stops two threads that both saw null from each building an instance
     * and resetting the trace callback.
     */
    public static DigHelper getInstance() {
        if (instance == null) {
            synchronized (DigHelper.class) {
                if (instance == null) {
                    instance = new DigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Stamps requestId and installs the native trace bridge; through getInstance this runs once
     * per process.
     */
    public DigHelper() {
        requestId = String.format("%d", System.currentTimeMillis());
        // Bridge from the native trace wrapper: scope errors are dropped, and each sent scope
        // becomes an analytics event.
        RSTraceWrapperCallback rstwc = new RSTraceWrapperCallback() {
            @Override
            public void onScopeError(String scopeName, String traceId, int errorCode, String errorDesc) {

            }

            @Override
            public void onSendScope(String scopeName, String traceId, String scopeParam) {
                // scopeName becomes the event code, traceId both the event label and the source
                // tag, and scopeParam the data. Going through reportEvent means identity fields
                // are merged when scopeParam parses as a JSON object.
                getInstance().reportEvent(scopeName, traceId, scopeParam, traceId);
            }
        };
        // SWIG proxy: releasing Java ownership hands the native callback object to the native
        // side, so collecting this Java proxy does not delete the object the trace wrapper keeps
        // using.
        rstwc.swigReleaseOwnership();
        // Registered during construction, so native scopes start arriving as soon as the first
        // instance exists.
        RSTraceWrapper.sharedInstance().setCallback(rstwc);
    }

    /**
     * @param status        邀请码是否识别
     * @param bannerCode    banner code
     * @param pageTypeToNow 页面地址
     */
    public void reportInviteCodeRecognizeResultExpose(String pageTypeToNow, String shareCode, String status, String bannerCode) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("share_code", shareCode);
        paramsList.put("status", status);
        paramsList.put("banner_code", bannerCode);
        paramsList.put("user_id", UserCenter.getInstance().getUserId());
        // user_id is read from UserCenter at call time, and the caller's page address is used as
        // the source tag instead of a fixed one.
        getInstance().reportEvent("58281", "邀请码自动识别结果曝光", paramsList.toString(), pageTypeToNow);
    }

    /**
     * @param shareCode     邀请码
     * @param bannerCode    banner code
     * @param pageTypeToNow 页面地址
     */
    public void reportInviteCodeAutoRecognizeClick(String pageTypeToNow, String shareCode, String bannerCode) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("share_code", shareCode);
        paramsList.put("banner_code", bannerCode);
        paramsList.put("user_id", UserCenter.getInstance().getUserId());
        // Same share_code, banner_code and user_id fields as the recognition exposure above,
        // without status; the pair shares the caller-supplied page as source.
        getInstance().reportEvent("58282", "邀请码自动识别点击邀请", paramsList.toString(), pageTypeToNow);
    }

    public void reportOneKeyCleanPageClick(int actionName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("action_name", actionName);
        // action_name is an int chosen by the caller; the "storagePage" source is shared with
        // reportStoragePageClick and reportStoragePageExpose.
        getInstance().reportEvent("55778", "一键清理页面点击", paramsList.toString(), "storagePage");
    }

    public void onStorageListButtonClick(int actionType, int pageType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("action_type", actionType);
        paramsList.put("page_type", pageType);
        getInstance().reportEvent("55779", "手动清理确认点击", paramsList.toString(), "onStorageListButtonClick");
    }

    public void reportSearchClick() {
        JSONObject paramsList = new JSONObject();
        // Sends an empty object "{}" rather than null, so reportEvent can still parse it and merge
        // identity fields; every method here that builds an empty JSONObject behaves the same way.
        getInstance().reportEvent("83619", "搜索_点击", paramsList.toString(), "搜索_点击");
    }

    public void reportStorageLowTipsGotoClick(int targetType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("target_type", targetType);
        // Uses the same target_type field as reportStorageLowTipsShow, so the show and click
        // events of the low-storage tip can be paired.
        getInstance().reportEvent("62327", "内存提醒通知栏点击", paramsList.toString(), "onStorageTipsGotoManager");
    }

    public void reportUploadResumeClick(ProjectModel projectModel) {
        JSONObject paramsList = new JSONObject();
        // Reads the server id, offline id and device type straight from projectModel, so callers
        // must pass a project whose getDeviceType() is non-null.
        paramsList.put("project_id", projectModel.getServerProjectId());
        paramsList.put("offline_id", projectModel.getProjectOfflineId());
        paramsList.put("device_type", projectModel.getDeviceType().getValue());
        getInstance().reportEvent("56875", "上传续传点击", paramsList.toString(), "项目自检结果曝光");
    }

    public void reportStorageLowTipsShow(int targetType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("target_type", targetType);
        getInstance().reportEvent("62326", "内存提醒通知栏曝光", paramsList.toString(), "onStorageTipsShow");
    }

    public void reportCommonSettingToggleClick(String clickName, Integer actionType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("click_name", clickName);
        // actionType is a boxed Integer; a null is stored in the map and then left out of the
        // output by fastjson's default serialization, which skips null values.
        paramsList.put("action_type", actionType);
        getInstance().reportEvent("62323", "通用设置开关点击", paramsList.toString(), "onCommonSettingItemClicked");
    }

    public void reportStoragePageClick(int actionName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("action_name", actionName);
        getInstance().reportEvent("55777", "存储空间页面点击", paramsList.toString(), "storagePage");
    }

    public void reportDeviceConnectStart(DeviceType deviceType, String deviceId) {
        JSONObject paramsList = new JSONObject();
        // deviceType must be non-null because its getValue() is sent; deviceId is put as given.
        paramsList.put("device_type", deviceType.getValue());
        paramsList.put("device_id", deviceId);
        getInstance().reportEvent("69412", "设备连接_开始", paramsList.toString(), "listPage");
    }

    public void reportStoragePageExpose(Long usedSpace, Long freeSpace, Long currentUsedSpace, Long otherUsedSpace,
                                  Long finishProjectSpace, Long unfinishProjectSpace, Long cacheSpace) {
        // All seven sizes are boxed Longs passed through in whatever unit the caller measured; any
        // null one is omitted from the serialized payload rather than sent as null.
        JSONObject paramsList = new JSONObject();
        paramsList.put("used_space", usedSpace);
        paramsList.put("free_space", freeSpace);
        paramsList.put("current_used_space", currentUsedSpace);
        paramsList.put("other_used_space", otherUsedSpace);
        paramsList.put("finish_project_space", finishProjectSpace);
        paramsList.put("unfinish_project_space", unfinishProjectSpace);
        paramsList.put("cache_space", cacheSpace);
        getInstance().reportEvent("55776", "存储空间页面曝光", paramsList.toString(), "storagePage");
    }

    public void reportCreateProjectError(ProjectCreateVRLogParam projectCreateVRLogParam) {
        JSONObject paramsList = new JSONObject();
        // Copies the six fields of the log parameter object without transformation; error_group
        // and error_detail carry the caller's classification of the failure.
        paramsList.put("project_id", projectCreateVRLogParam.getProjectId());
        paramsList.put("offline_id", projectCreateVRLogParam.getOfflineId());
        paramsList.put("device_id", projectCreateVRLogParam.getDeviceId());
        paramsList.put("device_type", projectCreateVRLogParam.getDeviceType());
        paramsList.put("error_group", projectCreateVRLogParam.getErrorGroup());
        paramsList.put("error_detail", projectCreateVRLogParam.getErrorDetail());
        getInstance().reportEvent("82486", "创建项目_异常", paramsList.toString(), "onCreateVRError");
    }

    public void reportThirdPartyJumpClick(String name, String clickName, String url) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("target_name", name);
        paramsList.put("click_name", clickName);
        paramsList.put("url", url);
        getInstance().reportEvent("66215", "第三方跳转_点击", paramsList.toString(), "listPage");
    }

    public void reportMessageCenterClick(String infoTitle) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("info_title", infoTitle);
        getInstance().reportEvent("57965", "消息中心消息流点击", paramsList.toString(), "DefaultNotification");
    }

    public void reportThirdPartyJumpCheck(String name, String url) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("target_name", name);
        paramsList.put("url", url);
        getInstance().reportEvent("66214", "第三方跳转_检测", paramsList.toString(), "listPage");
    }

    public void reportProjectUploadInterruptCheck(ProjectModel projectModel) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectModel.getServerProjectId());
        paramsList.put("offline_id", projectModel.getProjectOfflineId());
        paramsList.put("device_type", projectModel.getDeviceType().getValue());
        getInstance().reportEvent("56879", "项目上传中断检测", paramsList.toString(), "项目自检结果曝光");
    }

    public void onToClearClick(DeviceType deviceType, String deviceId) {
        RsLog.logDefault("onToClearClick " + deviceType + " " + deviceId);
        JSONObject paramsList = new JSONObject();
        if (deviceType != null) {
            // device_type is omitted when the type is unknown instead of being sent as null, while
            // device_id is always put, even if null.
            paramsList.put("device_type", deviceType.getValue());
        }
        paramsList.put("device_id", deviceId);
        getInstance().reportEvent("83612", "设备连接_去清理_点击", paramsList.toString(), "onToClearClick");
    }

    public void reportDeviceFirmwareUpgrade(DeviceConnectLogParam deviceConnectLogParam, DeviceInfo deviceInfo, boolean isConnect) {
        // No device, no event: returns before deviceConnectLogParam is read.
        if (deviceInfo == null) return;
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_type", deviceInfo.getDeviceType().getValue());
        paramsList.put("device_id", deviceInfo.getScanResultModel().getDisplayName());
        // This variant always sends an empty firmware_version; onDeviceFirmwareVersion reports the
        // same event code with a real version string.
        paramsList.put("firmware_version", "");
        paramsList.put("page_type", deviceConnectLogParam.getPageType().getValue());
        paramsList.put("project_id", deviceConnectLogParam.getProjectId());
        paramsList.put("offline_id", deviceConnectLogParam.getOfflineId());
        paramsList.put("scanID", deviceConnectLogParam.getScanId());
        paramsList.put("error_group", deviceConnectLogParam.getErrorGroup());
        paramsList.put("error_detail", deviceConnectLogParam.getErrorDetail());
        // Connection state goes out as the string "1" or "0", not as a JSON boolean.
        paramsList.put("status", isConnect ? "1" : "0");
        getInstance().reportEvent("55918", "设备硬件阪本", paramsList.toString(), "listPage");
    }

    public void onUserCenterIconClick(String iconName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("icon_name", iconName);
        getInstance().reportEvent("53578", "我的页面点击", paramsList.toString(), "userCenter");
    }

    public void onDeviceFirmwareVersion(int deviceType, String deviceId, String firmwareVersion) {
        JSONObject paramsList = new JSONObject();
        // Shares event code and label with reportDeviceFirmwareUpgrade but sends only type, id and
        // version, with device_type as the raw int argument.
        paramsList.put("device_type", deviceType);
        paramsList.put("device_id", deviceId);
        paramsList.put("firmware_version", firmwareVersion);
        getInstance().reportEvent("55918", "设备硬件阪本", paramsList.toString(), "listPage");
    }

    public void reportMessageInteractClick(String projectId, String infoTitle) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("info_title", infoTitle);
        getInstance().reportEvent("58646", "消息中心互动通知消息点击", paramsList.toString(), "VRMessageNotification");
    }

    public void reportCloudDamageDialogClick(String deviceId, int clickName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_id", deviceId);
        paramsList.put("click_name", clickName);
        getInstance().reportEvent("61911", "云台损坏弹窗点击", paramsList.toString(), "onDeviceDamagedDialogOutsideClick");
    }

    public void reportValidateFile(String projectId, String offlineId, String recordId, Long duration, Integer status, String failedReason, String algname, String scanId, String file_select, Integer deviceType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        // recordId is sent under session_id, algname under type and file_select under db_version;
        // boxed nulls among duration, status and deviceType are dropped from the payload.
        paramsList.put("session_id", recordId);
        paramsList.put("duration", duration);
        paramsList.put("status", status);
        paramsList.put("fail_reason", failedReason);
        paramsList.put("type", algname);
        paramsList.put("scanID", scanId);
        paramsList.put("db_version", file_select);
        paramsList.put("device_type", deviceType);
        getInstance().reportEvent("61893", "上传校验", paramsList.toString(), "onValidateFileEnd");
    }

    public void onDeviceDamagedDialogOutsideShow(String deviceId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_id", deviceId);
        getInstance().reportEvent("61909", "云台损坏弹窗曝光", paramsList.toString(), "onDeviceDamagedDialogOutsideShow");
    }

    public void reportNewVersionDialogClick(int type, int clickName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", type);
        paramsList.put("click_name", clickName);
        getInstance().reportEvent("85149", "新版本弹窗_点击", paramsList.toString(), "updateDialogCv");
    }

    public void reportFirmwareTipDialogShow(int deviceType, String firmwareVersion) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_type", deviceType);
        paramsList.put("device_id", firmwareVersion);
        getInstance().reportEvent("83623", "庞加莱_固件更新_曝光", paramsList.toString(), "onDeviceFirmwareTipDialogShow");
    }

    public void reportNewVersionDialogShow(int type) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", type);
        getInstance().reportEvent("85148", "新版本弹窗_曝光", paramsList.toString(), "updateDialogPv");
    }

    public void reportFirmwareTipDialogUpdateClick(int deviceType, String deviceId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_type", deviceType);
        paramsList.put("device_id", deviceId);
        // click_name is fixed at 1, since this method only covers the update button.
        paramsList.put("click_name", 1);
        getInstance().reportEvent("83624", "庞加莱_固件更新_点击", paramsList.toString(), "onDeviceFirmwareTipDialogUpdateClick");
    }

    @Deprecated
    public void uploadCustomizedError(String eventName, String tag, String msg, String info) {
        // Non-deprecated alternative is uploadCustomizedErrorNew. This path logs the four strings,
        // builds a JSON of them and uploads a non-fatal error built with eventName, tag and "app".
        RsLog.logFormatted("uploadCustomizedError eventName = " + eventName + " tag = " + tag + " msg = " + msg + " info = " + info);
        // Any exception from the switch, the builder or the upload is swallowed and printed only
        // through Debug.printStackTraceIfDebug, so a failed report never reaches the caller.
        try {
            // Called on every invocation before the error is built, not once at startup.
            ReportSwitch.getInstance().openNonfatalError();
            JSONObject customJson = new JSONObject();
            customJson.put("eventName", eventName);
            customJson.put("tag", tag);
            customJson.put("msg", msg);
            customJson.put("info", info);
            RsLog.logDefault("uploadCustomizedError " + customJson.toJSONString());
            new NonFatalErrorClient.ErrorBuilder(eventName, tag, "app")
                    .withCustomJson(customJson.toJSONString())
                    .build()
                    .uploadWithUrlCallBack(new IDTransUrlCallBack() {
                        @Override
                        public void onUrlResponse(String transUrl) {
                            // The callback only logs the URL the client returns; nothing is
                            // stored.
                            RsLog.logDefault("uploadCustomizedError onUrlResponse url = " + transUrl);
                        }
                    });
        } catch (Exception e) {
            Debug.printStackTraceIfDebug(e);
        }
    }

    /**
     * 上报自定义错误
     *
     * @param module  系统名称
     * @param scene   具体场景
     * @param type    错误分类
     * @param subtype 具体错误类型
     * @param desc    错误具体描述，可为空
     * @param extras  其他字段，可为空
     */
    public void uploadCustomizedErrorNew(String module, String scene, String type, String subtype, @Nullable String desc,
                   @Nullable HashMap<String, Object> extras) {
        RsLog.logFormatted("uploadCustomizedErrorNew module = " + module + " scene = " + scene + " type = " + type + " subtype = " + subtype + " desc = " + desc + ", extras = " + extras);
        // desc is normalized to "" and extras to a new empty map, so CustomerError.upload never
        // receives null for either; the log line above still shows the original nulls.
        if (desc == null) {
            desc = "";
        }
        try {
            // The trailing two arguments are always an empty string and null; exceptions are
            // swallowed like in the deprecated path.
            CustomerError.upload(module, scene, type, subtype, desc, extras == null ? new HashMap<>() : extras,
                    "", null);
        } catch (Exception e) {
            Debug.printStackTraceIfDebug(e);
        }
    }

    public void reportDeviceUnavailableDialogShow(String deviceId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_id", deviceId);
        getInstance().reportEvent("61504", "设备不可用弹窗曝光", paramsList.toString(), "onDeviceNotBindDialogShow");
    }

    public void reportDeviceStorageDialogClick(int clickName) {
        RsLog.logDefault("onDeviceStorageDialogClick " + clickName);
        JSONObject paramsList = new JSONObject();
        paramsList.put("click_name", clickName);
        getInstance().reportEvent("83613", "设备连接_清理存储空间_点击", paramsList.toString(), "onDeviceStorageDialogClick");
    }

    public void reportAppLaunch(String channelCode) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("channel_code", channelCode);
        // getCpuAbi runs getprop only if no ABI was cached yet, so this call may block on the
        // first launch report of the process.
        paramsList.put("cpu_abi", getCpuAbi());
        String caFileExpiryDate = DeviceHelper.INSTANCE.getCaFileNotValiedAfter();
        // certi_exp_date is added only when DeviceHelper returns a value; otherwise the key is
        // absent rather than null.
        if (caFileExpiryDate != null) {
            paramsList.put("certi_exp_date", caFileExpiryDate);
        }
        getInstance().reportEvent("54476", "启动埋点", paramsList.toString(), "listPage");
    }

    /**
     * 新手引导开启采集按钮点击
     *
     * @param lastPageDuration 上个页面停留的时长
     */
    public void reportNewbieGuideStay(long lastPageDuration) {
        JSONObject paramsList = new JSONObject();
        // Page and previous page types are fixed at 4 and 3 here, whereas reportNewbieGuideExpose
        // takes them as arguments.
        paramsList.put("page_type", 4);
        paramsList.put("last_page_type", 3);
        // -1 is the sentinel for an unknown duration and drops the field; 0 or any other value is
        // sent.
        if (lastPageDuration != -1) {
            paramsList.put("last_page_duration", lastPageDuration);
        }
        getInstance().reportEvent("57959", "新手引导开始采集点击", paramsList.toString(), "新手引导曝光");
    }

    public void reportTabSelected(String clickName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("target_type", clickName);
        getInstance().reportEvent("83611", "首页列表切换点击", paramsList.toString(), "digHome_TAB_Click");
    }

    public void reportDrawerClick(String clickName, ProjectModel project) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("click_option", clickName);
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        getInstance().reportEvent("53591", "抽屉点击", paramsList.toString(), "listPage");
    }

    public void reportDrawerClickWithStatus(String clickName, int type, ProjectModel project, String clickName2) {
        JSONObject paramsList = new JSONObject();
        // Same label as reportDrawerClick but another event code; it adds the project's status and
        // sends clickName2 as page_type.
        paramsList.put("click_option", clickName);
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        paramsList.put("status", project.getStatus());
        paramsList.put("page_type", clickName2);
        getInstance().reportEvent("44353", "抽屉点击", paramsList.toString(), "listPage");
    }

    public void reportMainPageEnter() {
        JSONObject paramsList = new JSONObject();
        // Carries requestId so this event can be matched with banner events from the same
        // instance.
        paramsList.put("request_id", requestId);
        getInstance().reportEvent("31291", "进入到主页面", paramsList.toString(), "listPage");
    }

    public void reportConfirmSwitch() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("53587", "确认切换", paramsList.toString(), "listPage");
    }

    public void reportConfirmIdentitySwitchExpose() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("53586", "确认身份切换页面曝光", paramsList.toString(), "listPage");
    }

    public void reportMessageAllReadClick() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("57961", "消息中心全部已读点击", paramsList.toString(), "tv_all_read");
    }

    public void reportNotificationClick(int currentUnreadCount) {
        JSONObject paramsList = new JSONObject();
        // Collapses the count to a flag: 3 unread gives 1, while 0 or a negative count gives 0.
        paramsList.put("status", currentUnreadCount > 0 ? 1 : 0);
        getInstance().reportEvent("57960", "消息中心点击", paramsList.toString(), "ivNotification");
    }

    public void reportExtremeLogin(long costTime, boolean isValidated) {
        JSONObject paramsList = new JSONObject();
        // A zero cost is sent as an empty string instead of 0; for example costTime 0 gives
        // "duration":"" and 1200 gives 1200.
        paramsList.put("duration", costTime == 0L ? "" : costTime);
        paramsList.put("is_rapid", isValidated);
        getInstance().reportEvent("53955", "极验登录", paramsList.toString(), "login");
    }

    public void reportMessageChannelClick(int position) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("info_type", position);
        getInstance().reportEvent("57962", "消息中心频道消息点击", paramsList.toString(), "OverviewNotification");
    }

    public void reportDownloadDialogCancelClick() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("85150", "下载弹窗_点击", paramsList.toString(), "cancelDownloadCV");
    }

    public void reportPerformanceLowDialogClick(String deviceType, String socModel, int verifyResult, int type) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_model", deviceType);
        paramsList.put("soc_model", socModel);
        // verifyResult is sent under device_type and the deviceType string under device_model,
        // matching onPerformanceLowDialogShow so show and click carry the same keys.
        paramsList.put("device_type", verifyResult);
        paramsList.put("click_name", type);
        getInstance().reportEvent("61896", "性能阻碍弹窗点击", paramsList.toString(), "onPerformanceLowDialogClicked");
    }

    public void onPerformanceLowDialogShow(String deviceType, String socModel, int verifyResult) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_model", deviceType);
        paramsList.put("soc_model", socModel);
        paramsList.put("device_type", verifyResult);
        getInstance().reportEvent("61895", "性能阻碍弹窗曝光", paramsList.toString(), "onPerformanceLowDialogShow");
    }

    public void reportStartCaptureDialogExpose() {
        getInstance().reportEvent("54876", "开始采集弹窗曝光", null, "phoneNotUseDialog");
    }

    public void reportProjectCardMessageClick(String projectId, String offlineId, int hasUnreadMessage) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        paramsList.put("message_cnt", hasUnreadMessage);
        getInstance().reportEvent("58645", "项目卡片消息中心点击", paramsList.toString(), "onProjectListCardVRMessageClicked");
    }

    public void reportProjectCardClick(String offlineId, String projectId, String moreClick, String source_code) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        paramsList.put("resource_code", moreClick);
        // The source_code argument goes into page_type; the event's own source tag stays fixed as
        // "listPage".
        paramsList.put("page_type", source_code);
        getInstance().reportEvent("55277", "项目卡片点击", paramsList.toString(), "listPage");
    }

    /**
     * The shortcut button of a finished project's card opens its VR page like a click on the card,
     * so it is reported as the same card click event.
     */
    public void reportProjectShortcutClick(String offlineId, String projectId, String resourceCode, String source_code) {
        reportProjectCardClick(offlineId, projectId, resourceCode, source_code);
    }

    public void reportProjectMoreClick(String offlineId, String projectId, Integer moreId) {
        JSONObject paramsList = new JSONObject();
        // moreId is sent under status.
        paramsList.put("status", moreId);
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        getInstance().reportEvent("55274", "项目更多点击", paramsList.toString(), "listPage");
    }

    public void reportInstallDialogClick() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("85152", "安装弹窗_点击", paramsList.toString(), "installUpdateDialogCv");
    }

    public void onUserCenterClick() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("55275", "个人中心点击", paramsList.toString(), "listPage");
    }

    public void reportInstallDialogExpose() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("85151", "安装弹窗_曝光", paramsList.toString(), "installUpdateDialogCv");
    }

    public void reportProjectNotificationClick(String projectId, String infoTitle) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("info_title", infoTitle);
        getInstance().reportEvent("57964", "消息中心项目通知消息点击", paramsList.toString(), "ProjectNotification");
    }

    public void reportPushMessageClick(String projectId, String type, int status) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("message_type", type);
        paramsList.put("message_status", status);
        getInstance().reportEvent("57967", "PUSH消息点击", paramsList.toString(), "push");
    }

    public void trackUploadComplete(String projectId, String offlineId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        getInstance().reportEvent("86260", "项目上传_submit完成", paramsList.toString(), "onProjectSubmit");
    }

    public void reportAboutUsClick(String clickName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("click_name", clickName);
        getInstance().reportEvent("61901", "关于我们页面功能点击", paramsList.toString(), "onAboutUsItemClicked");
    }

    public void reportEditGuideDialogClick(String projectId, int type, int clickName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("click_name", clickName);
        paramsList.put("target_type", type);
        getInstance().reportEvent("61914", "编辑引导弹窗点击", paramsList.toString(), "onPushDialogClick");
    }

    public void reportAddShotClick(String projectId, String offlineId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        getInstance().reportEvent("62719", "项目卡片库及活跃点击", paramsList.toString(), "onActiveProjectByClickCard");
    }

    public void reportEditGuideDialogExpose(String projectId, int type) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("target_type", type);
        getInstance().reportEvent("61912", "编辑引导弹窗曝光", paramsList.toString(), "onPushDialogShow");
    }

    public void reportActiveLimitDialogClick(String clickName, ProjectModel project, ActiveSpaceListInfo activeSpaceListInfo) {
        // userType 0 maps to "multiple" and any other value to "single"; reportJumpToMallClick and
        // reportSpaceLimitDialogExpose use the same mapping.
        String pageType = activeSpaceListInfo.getUserType() == 0 ? "multiple" : "single";

        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", pageType);
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        paramsList.put("click_option", clickName);
        getInstance().reportEvent("53599", "活跃已达上限弹窗页面点击", paramsList.toString(), "activeDialog");
    }

    public void reportProjectSelfCheckExpose(ProjectModel projectModel, Integer status) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectModel.getServerProjectId());
        paramsList.put("offline_id", projectModel.getProjectOfflineId());
        paramsList.put("device_type", projectModel.getDeviceType().getValue());
        // status is the caller's boxed self-check outcome, omitted if null.
        paramsList.put("status", status);
        getInstance().reportEvent("56455", "项目自检结果曝光", paramsList.toString(), "项目自检结果曝光");
    }

    public void reportJumpToMallClick(ProjectModel project, ActiveSpaceListInfo activeSpaceListInfo) {
        String pageType = activeSpaceListInfo.getUserType() == 0 ? "multiple" : "single";

        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", pageType);
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        getInstance().reportEvent("53598", "跳转示例商城点击", paramsList.toString(), "activeDialog");
    }

    public void reportProjectRenameEntryClick(ProjectModel project) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        getInstance().reportEvent("54430", "54431", paramsList.toString(), "listPage");
    }

    public void reportSpaceLimitDialogExpose(ProjectModel project, ActiveSpaceListInfo activeSpaceListInfo) {
        String pageType = activeSpaceListInfo.getUserType() == 0 ? "multiple" : "single";

        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", pageType);
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        getInstance().reportEvent("53596", "空间已达上限弹窗曝光", paramsList.toString(), "activeDialog");
    }

    public void reportRenameConfirm(ProjectModel project, String oldName, String projectName) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", project.getServerProjectId());
        paramsList.put("offline_id", project.getProjectOfflineId());
        paramsList.put("old_name", oldName);
        paramsList.put("new_name", projectName);
        getInstance().reportEvent("54431", "重命名确认", paramsList.toString(), "listPage");
    }

    public void reportSearchResultExpose(int status) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", status);
        getInstance().reportEvent("83621", "搜索_结果_曝光", paramsList.toString(), "搜索_结果_曝光");
    }

    public void reportShareClick(String offlineId, String projectId, String resourceCode, String source_code) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        paramsList.put("resource_code", resourceCode);
        paramsList.put("pageType", source_code);
        getInstance().reportEvent("32951", "分享点击", paramsList.toString(), "listPage");
    }

    public void reportCaptureDataDialogClick(int type) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("click_name", type);
        getInstance().reportEvent("62325", "采集原始数据弹窗点击", paramsList.toString(), "onAutoDeleteCaptureDataGuideClick");
    }

    public void reportShareChannelClick(String offlineId, String projectId, String isShare) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        paramsList.put("source", isShare);
        getInstance().reportEvent("36732", "分享渠道点击", paramsList.toString(), "listPage");
    }

    public void trackAutoDeleteGuideShow() {
        JSONObject paramsList = new JSONObject();
        getInstance().reportEvent("62324", "采集原始数据弹窗曝光", paramsList.toString(), "onAutoDeleteCaptureDataGuideShow");
    }

    /**
     * Same fields as reportShareChannelClick, with isShare sent under source, but a separate event
     * code for the share-image flow.
     */
    public void onShareImageChannelClick(String offlineId, String projectId, String isShare) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        paramsList.put("source", isShare);
        getInstance().reportEvent("55916", "分享图渠道点击", paramsList.toString(), "listPage");
    }

    public void reportAvatarEditClick() {
        getInstance().reportEvent("55492", "头像编辑点击", null, "avatarEdit");
    }

    public void onShareImageTextEdit(String offlineId, String projectId) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectId);
        paramsList.put("offline_id", offlineId);
        getInstance().reportEvent("55917", "分享图文字信息编辑", paramsList.toString(), "listPage");
    }

    public void reportAvatarSave(boolean isCamera) {
        JSONObject paramsList = new JSONObject();
        // 2 when the avatar came from the camera, 1 otherwise.
        paramsList.put("action_source", isCamera ? 2 : 1);
        getInstance().reportEvent("55493", "头像编辑保存", paramsList.toString(), "avatarEditSaved");
    }

    /**
     * Reports only for a project that ProjectUploadRecorder has a session for; ids and device type
     * come from that record, so projectId only serves to build the session key.
     */
    public void reportUploadFileReady(String projectId, String scanId, int offlineValidateResult, long duration, String message) {
        ProjectUploadRecorder uploadRecorder = ProjectUploadRecorder.INSTANCE;
        String sessionId = uploadRecorder.buildSessionId(projectId);
        // Scans the key set for an exact match, which yields the key equal to sessionId when
        // present and null otherwise.
        String recordSessionId = uploadRecorder.getSessionRecords().keySet().stream().filter(it -> it.equals(sessionId)).findFirst().orElse(null);
        // 没有对应的上传记录时不上报
        if (recordSessionId == null) {
            return;
        }
        ProjectUploadRecord _pur = uploadRecorder.getSessionRecords().get(recordSessionId);
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", _pur.getProjectId());
        paramsList.put("status", offlineValidateResult);
        paramsList.put("scanID", scanId);
        paramsList.put("offline_id", _pur.getOffLineId());
        paramsList.put("device_type", _pur.getDeviceType());
        paramsList.put("session_id", _pur.getSessionId());
        paramsList.put("duration", duration);
        // A null message becomes "" so fail_reason is always present.
        paramsList.put("fail_reason", message == null ? "" : message);
        getInstance().reportEvent("62331", "上传文件准备完成", paramsList.toString(), "onShootBZipResult");

    }

    /**
     * navigateType 0 means exposure, deduplicated per banner code; any other value is a click,
     * reported every time. Exposing code A twice and then clicking it sends one exposure and one
     * click.
     */
    public void reportBannerEvent(BannerModel bannerModel, int navigateType) {
        String bannerCode = bannerModel.getContent_code();
        JSONObject paramsList = new JSONObject();
        // requestId ties banner events to the same instance as reportMainPageEnter.
        paramsList.put("request_id", requestId);
        paramsList.put("banner_code", bannerCode);
        paramsList.put("banner_name", bannerModel.getTitle());

        if (navigateType == 0) {
            if (!shownBannerCodes.contains(bannerCode)) {
                getInstance().reportEvent("57472", "banner曝光", paramsList.toString(), "banner");
                // Added only on the exposure path and after the report, so a click never marks a
                // code as already shown.
                shownBannerCodes.add(bannerCode);
            }
        } else {
            getInstance().reportEvent("57473", "banner点击", paramsList.toString(), "banner");
        }
    }

    public void reportNewbieGuideExpose(int pageType, int lastPageType, long lastPageDuration) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", pageType);
        paramsList.put("last_page_type", lastPageType);
        // Same -1 sentinel as reportNewbieGuideStay: only -1 drops last_page_duration.
        if (lastPageDuration != -1) {
            paramsList.put("last_page_duration", lastPageDuration);
        }
        getInstance().reportEvent("57958", "新手引导曝光", paramsList.toString(), "新手引导曝光");
    }

    public void reportGenerateVrClick(ProjectModel projectModel) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectModel.getServerProjectId());
        paramsList.put("offline_id", projectModel.getProjectOfflineId());
        getInstance().reportEvent("84901", "项目生成快捷点击", paramsList.toString(), "listPage");

    }

    /**
     * 引导页面点击跳过
     */
    public void reportNewbieGuideSkipClick(int pageType) {
        JSONObject paramsList = new JSONObject();
        paramsList.put("page_type", pageType);
        getInstance().reportEvent("58055", "新手引导跳过点击", paramsList.toString(), "新手引导曝光");
    }

    /**
     * Builds, per scan, a list of problem entries from three optional check-result maps and sends
     * them with a project-level status flag. The shape is scan id to list of entries, each entry
     * built from error_type, error_operation, error_code and error_message pairs.
     */
    public void reportProjectUploadProblemCheck(ProjectModel projectModel, ProjectCheckerManager.CheckResultModel checkResult) {
        Map<String, List<HashMap<String, String>>> map = new HashMap<>();
        // A scan that none of the three checks flags ends up with an empty list and is skipped
        // below.
        for (ScanModel scanModel : projectModel.getScanModels()) {
            List<HashMap<String, String>> data = new ArrayList<>();
            // Each result map may be null and is keyed by scan id; a scan absent from a map
            // contributes nothing for that check.
            if (checkResult.getSelfCheckResults() != null && checkResult.getSelfCheckResults().containsKey(scanModel.getScanId())) {
                ScanCheckResultModel selfCheckResult = checkResult.getSelfCheckResults().get(scanModel.getScanId());
                // Fixable and needs-rerun results both become error_operation 002, NeedDeleteScan
                // becomes 001, and any other result adds no entry; error_type 001 marks the self
                // check.
                if (selfCheckResult.getCheckResult() == ScanCheckResult.ModuleCanBeFix || selfCheckResult.getCheckResult() == ScanCheckResult.ModuleNeedRerunAlgorithm) {
                    HashMap<String, String> _data =
                            SelfCheckRepairErrorMap.create(
                                    "error_type", "001",
                                    "error_operation", "002",
                                    "error_code", String.valueOf(selfCheckResult.getErrorCode()),
                                    "error_message", selfCheckResult.getErrorMsg().isEmpty() ? "" : selfCheckResult.getErrorMsg()
                            );
                    data.add(_data);
                } else if (selfCheckResult.getCheckResult() == ScanCheckResult.NeedDeleteScan) {
                    HashMap<String, String> _data = SelfCheckDeleteErrorMap.create(
                            "error_type", "001",
                            "error_operation", "001",
                            "error_code", String.valueOf(selfCheckResult.getErrorCode()),
                            "error_message", selfCheckResult.getErrorMsg().isEmpty() ? "" : selfCheckResult.getErrorMsg()
                    );
                    data.add(_data);
                }
            }
            // Same rule for the point cloud check, with error_type 002.
            if (checkResult.getPointCloudCheckResults() != null && checkResult.getPointCloudCheckResults().containsKey(scanModel.getScanId())) {
                ScanCheckResultModel pointCloudCheckResult = checkResult.getPointCloudCheckResults().get(scanModel.getScanId());
                if (pointCloudCheckResult.getCheckResult() == ScanCheckResult.ModuleCanBeFix || pointCloudCheckResult.getCheckResult() == ScanCheckResult.ModuleNeedRerunAlgorithm) {
                    HashMap<String, String> _data =
                            PointCloudRepairErrorMap.create(
                                    "error_type", "002",
                                    "error_operation", "002",
                                    "error_code", String.valueOf(pointCloudCheckResult.getErrorCode()),
                                    "error_message", pointCloudCheckResult.getErrorMsg().isEmpty() ? "" : pointCloudCheckResult.getErrorMsg()
                            );
                    data.add(_data);
                } else if (pointCloudCheckResult.getCheckResult() == ScanCheckResult.NeedDeleteScan) {
                    HashMap<String, String> _data = PointCloudDeleteErrorMap.create(
                            "error_type", "002",
                            "error_operation", "001",
                            "error_code", String.valueOf(pointCloudCheckResult.getErrorCode()),
                            "error_message", pointCloudCheckResult.getErrorMsg().isEmpty() ? "" : pointCloudCheckResult.getErrorMsg()
                    );
                    data.add(_data);
                }
            }
            // Same rule for the algorithm check, with error_type 003; a scan can therefore carry
            // up to three entries, in self-check, point cloud, algorithm order.
            if (checkResult.getAlgorithmCheckResults() != null && checkResult.getAlgorithmCheckResults().containsKey(scanModel.getScanId())) {
                ScanCheckResultModel algorithmCheckResult = checkResult.getAlgorithmCheckResults().get(scanModel.getScanId());
                if (algorithmCheckResult.getCheckResult() == ScanCheckResult.ModuleCanBeFix || algorithmCheckResult.getCheckResult() == ScanCheckResult.ModuleNeedRerunAlgorithm) {
                    HashMap<String, String> _data =
                            AlgorithmRepairErrorMap.create(
                                    "error_type", "003",
                                    "error_operation", "002",
                                    "error_code", String.valueOf(algorithmCheckResult.getErrorCode()),
                                    "error_message", algorithmCheckResult.getErrorMsg().isEmpty() ? "" : algorithmCheckResult.getErrorMsg()
                            );
                    data.add(_data);
                } else if (algorithmCheckResult.getCheckResult() == ScanCheckResult.NeedDeleteScan) {
                    HashMap<String, String> _data = AlgorithmDeleteErrorMap.create(
                            "error_type", "003",
                            "error_operation", "001",
                            "error_code", String.valueOf(algorithmCheckResult.getErrorCode()),
                            "error_message", algorithmCheckResult.getErrorMsg().isEmpty() ? "" : algorithmCheckResult.getErrorMsg()
                    );
                    data.add(_data);
                }
            }
            // Scans without entries are left out, so a project with nothing flagged sends an empty
            // map.
            if (!data.isEmpty()) {
                map.put(scanModel.getScanId(), data);
            }
        }
        JSONObject paramsList = new JSONObject();
        paramsList.put("project_id", projectModel.getServerProjectId());
        paramsList.put("offline_id", projectModel.getProjectOfflineId());
        paramsList.put("device_type", projectModel.getDeviceType().getValue());
        // 1 only when all three hold: the project is usable, needs no recovery and has no scans to
        // delete; a usable project with one scan queued for deletion gives 0.
        paramsList.put("status", checkResult.getProjectCanUse() && !checkResult.getProjectNeedRecover() && checkResult.getNeedDeleteScans().isEmpty() ? 1 : 0);
        // The map serializes as a nested JSON object keyed by scan id, each value an array of
        // entry objects, e.g. one deleted self-check scan gives a single-element array under its
        // id.
        paramsList.put("error_message", map);
        getInstance().reportEvent("56420", "项目上传问题检测", paramsList.toString(), "项目上传问题检测");
    }

    /**
     * @param deviceType  设备类型，为 "1" 时附带 processType
     * @param offlineId   离线 id
     * @param processType 开始采集按钮的类型
     */
    public void onStartCaptureClick(String deviceType, String offlineId, int processType) {
        // 扩展字段 extra_config
        // hwtrans_ply：trans_ply 权限已获得且已提示时为 1，否则为 0

        boolean hasPermission = false;
        // Looks up the gateway permission by its full path; the result may be null.
        CheckGatewayPermissionResult result = PermissionManager.Companion.checkGatewayPermission("root:lansaren_vr_root:operation:capture:algorithmic:trans_ply");
        // hwtrans_ply becomes 1 only when a result exists, the permission is gained and its prompt
        // has been shown; a null result counts as 0.
        if (result != null && result.getGained() && result.getPromptShown()) {
            hasPermission = true;
        }
        JSONObject extraConfig = new JSONObject();
        extraConfig.put("hwtrans_ply", hasPermission ? 1 : 0);
        JSONObject paramsList = new JSONObject();
        paramsList.put("device_type", deviceType);
        paramsList.put("offline_id", offlineId);
        // process_type is added only for device type "1"; deviceType must be non-null since equals
        // is called on it.
        if (deviceType.equals("1")) {
            paramsList.put("process_type", processType);
        }
        // extra_config is embedded as a JSON string, not a nested object, so the payload holds an
        // escaped value such as "{\"hwtrans_ply\":1}".
        paramsList.put("extra_config", extraConfig.toJSONString());
        getInstance().reportEvent("33295", "开始采集按钮点击", paramsList.toString(), "listPage");

    }

    /**
     * @param eventCode   上报code
     * @param eventType   上报事件
     * @param data        可能为空！
     * @param source_code 来源
     */
    public void reportEvent(String eventCode, String eventType, String data, String
            source_code) {
        // data may be null, as in reportStartCaptureDialogExpose and reportAvatarEditClick. If it is null or
        // not a JSON object, the parse throws and the catch leaves data unchanged. The event is
        // then still sent, just without the identity fields.
        try {
            // 有当前身份时，在数据中附加身份来源
            if (AccountVModel.INSTANCE.getCurrentIdentity().getValue() != null) {
                // Parsed with org.json rather than fastjson, and only when an identity exists;
                // with no identity, data passes through unchanged.
                org.json.JSONObject jsonObject = new org.json.JSONObject(data);
                // The identity's source goes inside the payload under source_code, which is
                // separate from the source_code argument that becomes a field of the BaseDigBean.
                jsonObject.put("source_code", AccountVModel.INSTANCE.getCurrentIdentity().getValue().getSource());
                // process_class is always true whenever identity fields are merged.
                jsonObject.put("process_class", true);
                data = jsonObject.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Built after the merge so the bean carries the final data string; argument order is code,
        // label, source, data.
        BaseDigBean bean = new BaseDigBean(eventCode, eventType, source_code, data);
        sendDigRequest(bean);
        // Logged after sendDigRequest returns, showing the merged data rather than the caller's
        // original string.
        RsLog.logDig("event = " + eventType + " evt = " + eventCode + " action = " + data);
    }

    /**
     * 发送埋点请求
     *
     * @param bean 埋点数据
     */
    public final void sendDigRequest(@NonNull BaseDigBean bean) {
        Map<String, String> fields = bean.getFields();

        // ucid is set only when the user is logged in and a user model exists; otherwise the key
        // is not put.
        if (UserCenter.getInstance().isLogin() && UserCenter.getInstance().getUserModel() != null) {
            fields.put("ucid", UserCenter.getInstance().getUserModel().getId());
        }
        // 对接组件库辅助字段
        fields.put("projectId", "calroto_app_saas");
        fields.put("appVersion", "3.54.2");
        fields.put("userAgent", "D+");
        // time is taken when the request is built, not when the reported action happened.
        fields.put("time", String.valueOf(System.currentTimeMillis()));

        // Success is ignored and failures are only logged with the full field map; nothing here
        // retries a failed post.
        getDigApiClient().postMethod(fields, new DigCallBack() {
            @Override
            public void success() {

            }

            @Override
            public void error(Throwable throwable) {
                RsLog.logDefault("------dig error e = " + throwable.getMessage() + " " + JsonUtil.toJson(fields));
            }
        });
    }

    /**
     * Created on first use by getDigApiClient; reading it through that synchronized getter keeps
     * creation to a single client.
     */
    public DigApiClient digApiClient;

    /**
     * synchronized so concurrent first calls create one client and run CommonSdk.init once.
     */
    public final synchronized DigApiClient getDigApiClient() {
        if (digApiClient == null) {
            // getServerType defers to getServerUrl on each call, so it follows
            // Debug.isAlwaysEnabled at that moment; logcat printing is always on.
            DigConfig config = new DigConfig() {
                @Override
                public String getServerType() {
                    return getServerUrl();
                }

                @Override
                public boolean isPrintLogCat() {
                    return true;
                }
            };
            // CommonSdk is initialized right before the client is built, only on the first call;
            // the supplier answers the negation of Debug.isAlwaysEnabled whenever asked.
            CommonSdk.init(RsBase.application, () -> !Debug.isAlwaysEnabled());
            // Built with the application context, a fixed websocket endpoint, an empty list and
            // the config above.
            digApiClient = new DigAndWsApiClient(RsBase.application,
                    "wss://ws-access.analytics.example/endpoint/v1?real_uri=single/v1/websocket&open_app_id=YOUR_OPEN_APP_ID",
                    new ArrayList<>(), config);
        }
        return digApiClient;
    }

    public final String getServerUrl() {
        // Picks between two fixed endpoints: the first when Debug.isAlwaysEnabled is false, the
        // second when it is true.
        return !Debug.isAlwaysEnabled()
                ? "http://dig.analytics.example/check.gif"
                : "http://dig.analytics.example/c.gif";
    }
}
