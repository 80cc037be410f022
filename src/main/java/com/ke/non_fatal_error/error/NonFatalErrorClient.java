/*
 * Collects non-fatal error reports, adds app, device, user, runtime and thread details to each,
 * and passes them in batches to a CustomErrorUpload instance. init must run first. When the config
 * enables the feature, init builds the shared request params and upload client, then fetches limit
 * rules asynchronously. Callers report an error through ErrorBuilder, whose build creates a client
 * and calls upload. upload attaches the activity path, drops any error whose digest was already
 * seen, and queues the rest in a native or flutter list; the lists are sent only after a
 * successful rules fetch. All queues, the digest list and the flags are static, so every report in
 * the process shares them.
 */
package com.ke.non_fatal_error.error;

import android.app.ActivityManager;
import android.content.Context;

import com.ke.httpserver.LJQDigDependencyManager;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.LJQTools;
import com.ke.httpserver.bean.LJQAPPInfoBean;
import com.ke.httpserver.bean.LJQDeviceInfoBean;
import com.ke.httpserver.bean.LJQFriendshipBean;
import com.ke.httpserver.bean.LJQRuntimeInfoBean;
import com.ke.httpserver.bean.LJQSystemInfoBean;
import com.ke.httpserver.bean.LJQUserInfo;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.utils.DataCommonHelper;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.non_fatal_error.error.bean.ActionPath;
import com.ke.non_fatal_error.error.bean.AppInfo;
import com.ke.non_fatal_error.error.bean.CustomDataWrapper;
import com.ke.non_fatal_error.error.bean.CustomErrorItemData;
import com.ke.non_fatal_error.error.bean.CustomErrorParams;
import com.ke.non_fatal_error.error.bean.DeviceInfo;
import com.ke.non_fatal_error.error.bean.ErrorInfo;
import com.ke.non_fatal_error.error.bean.FriendshipInfo;
import com.ke.non_fatal_error.error.bean.MemoryInfo;
import com.ke.non_fatal_error.error.bean.PoseidoniInfo;
import com.ke.non_fatal_error.error.bean.RuntimeInfo;
import com.ke.non_fatal_error.error.bean.SystemInfo;
import com.ke.non_fatal_error.error.bean.ThreadInfo;
import com.ke.non_fatal_error.error.bean.UserInfo;
import com.ke.non_fatal_error.error.model.CustomConfig;
import com.ke.non_fatal_error.error.model.ErrorRuleResponse;
import com.ke.non_fatal_error.error.model.RegisterData;
import com.ke.non_fatal_error.error.utils.HashCodeUtils;
import com.cydetec.ljlog.protocol.KeLog;
import com.cydetec.pagetracks.TracksManager;
import com.cydetec.pagetracks.appstate.TracksActivityFrame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Interceptor;

/**
 * Each instance carries one error report; the static members hold the process-wide configuration
 * and queues that every instance reads and writes.
 */
public class NonFatalErrorClient {

    /**
     * With a threshold of 1, any queued item triggers a send once the rules have arrived.
     */
    private static final int MAX_SIZE = 1;

    private static final String TAG = "NonFatalErrorClient";

    /**
     * Holds assembled reports whose ErrorInfo language is not "flutter"; upload clears it after
     * passing it to sendData.
     */
    private static volatile CopyOnWriteArrayList<CustomErrorItemData> customErrorItemDataList = new CopyOnWriteArrayList<>();
    /**
     * Holds assembled reports whose ErrorInfo language equals "flutter"; upload sends it only when
     * the native queue is empty.
     */
    private static volatile CopyOnWriteArrayList<CustomErrorItemData> customFlutterErrorItemDataList = new CopyOnWriteArrayList<>();
    private static volatile CopyOnWriteArrayList<CustomErrorItemData> customErrorItemUploadDataList = new CopyOnWriteArrayList<>();
    /**
     * Digests of module, scene, type and subtype for every error accepted so far; nothing in this
     * class removes entries, so each combination is queued at most once per process.
     */
    private static volatile CopyOnWriteArrayList<String> code = new CopyOnWriteArrayList<>();
    /**
     * Assigned inside assembleParams, so it is non-null only after init ran with the custom
     * feature enabled.
     */
    private static CustomErrorUpload mUploadApi;
    /**
     * Filled by the rules callback with maps holding the keys module, type, subType and scene; the
     * set merges maps with equal contents.
     */
    private static Set<HashMap<String,Object>> registerModule = new HashSet<>();
    /**
     * Becomes true in init only when the config's openCustom returns true; getOpenNonfatalError
     * exposes it.
     */
    private static boolean sOpenNonfatalError = false;
    /**
     * Set only in the success callback of the rules request, so it being true implies that params
     * and mUploadApi were already assigned by init.
     */
    private static boolean flag = false;
    private static boolean terminal = false;
    /**
     * Shared by every collector method and by getProcessName; it is set by init and again by
     * assembleParams.
     */
    private static Context mContext;
    /**
     * Request metadata built once in init and copied into every outgoing wrapper by getParams.
     */
    private static CustomErrorParams params;

    /**
     * The caller's error record; upload fills in its action paths, scene, thread and error ID
     * before it is queued.
     */
    private ErrorInfo itemData;
    private CustomErrorCallBack mCallBack;
    private Throwable throwable;
    private List<String> stackTrace;


    /**
     * Copies the builder's fields; the stack list and throwable stay null unless a
     * withCustomStackTrace overload was called.
     */
    public NonFatalErrorClient(ErrorBuilder builder) {
        this.itemData = builder.itemData;
        this.mCallBack = builder.mCallBack;
        this.throwable = builder.throwable;
        this.stackTrace = builder.stackTrace;

    }




    /**
     * Collects the error record, the callback and an optional custom stack before a report is
     * created and uploaded.
     */
    public static class ErrorBuilder {
        private ErrorInfo itemData;
        private CustomErrorCallBack mCallBack;
        private Throwable throwable;
        private List<String> stackTrace;

        /**
         * The stack source is left empty here, so by default the frames come from the thread that
         * later calls upload.
         */
        public ErrorBuilder(ErrorInfo itemData, CustomErrorCallBack mCallBack) {
            this.itemData = itemData;
            this.mCallBack = mCallBack;
        }


        /**
         * Uploads on the calling thread; upload throws IllegalArgumentException when the record's
         * module is null.
         */
        public void build(){
            new NonFatalErrorClient(this).upload();
        }

        /**
         * A non-empty list set through the other overload takes precedence over this throwable in
         * collectTreadInfo.
         */
        public ErrorBuilder withCustomStackTrace(Throwable data) {
            this.throwable = data;
            return this;
        }

        /**
         * When non-null and non-empty, this list is reported as-is and any throwable is ignored.
         */
        public ErrorBuilder withCustomStackTrace(List<String> data) {
            this.stackTrace = data;
            return this;
        }
    }

    /**
     * Decides whether a rule applies to the running app version, where COperator is the rule's
     * version and version is the app's release version.
     */
    private static boolean JudgeAppVersion(RegisterData registerData,String operator ,String COperator,String version){
        // A zero app ID, a missing operator or version, or the wildcard "*" makes the rule apply
        // to every version.
        if (registerData.getAppID() == 0 ||
                operator == null ||
                COperator == null ||
                COperator.equals("*")) return true;
        // An operator other than the four listed reaches the default branch and the method returns
        // false. For example, ">=" with rule version "9.0" and app version "10.1" gives
        // compareVersion("10.1", "9.0") = 1, so the rule applies.
        switch (operator){
            case  "==":  if (COperator.equals(version)) return true;break;
            case  "!=":  if (!COperator.equals(version)) return true;break;
            // Versions are compared component by component, numerically where a component is a
            // number, so "10.0" sorts after "9.0".
            case  "<=":  if (compareVersion(version, COperator) <= 0) return true;break;
            case  ">=":  if (compareVersion(version, COperator) >= 0) return true;break;
            default: break;
        }
        return false;
    }

    /**
     * Returns a negative, zero or positive value in the manner of Comparable, splitting both
     * strings on dots.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // A missing component counts as "0", so "1.2" and "1.2.0" compare equal.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                // The first unequal component decides the result, so "1.10" is greater than "1.9"
                // because 10 is greater than 9.
                c = Integer.compare(Integer.parseInt(x), Integer.parseInt(y));
            } catch (NumberFormatException e) {
                // When either component is not an integer, this pair falls back to lexicographic
                // String order, for example "2a" against "10" compares '2' with '1' and is
                // greater.
                c = x.compareTo(y);
            }
            if (c != 0) return c;
        }
        return 0;
    }


    /**
     * Must run after upload has set the thread and error ID on itemData, because the report stores
     * itemData as its error section.
     */
    private CustomErrorItemData assembleData(){
        CustomErrorItemData data = new CustomErrorItemData();
        data.setApp(collectAppInfo());
        data.setDevice(collectDeviceInfo());
        data.setError(itemData);
        data.setFriendship(collectFriendshipInfo());
        data.setPoseidon(collectPoseidoniInfo());
        data.setRuntime(collectRuntimeInfo());
        data.setSystem(collectSystemInfo());
        data.setUser(collectUserInfo());;
        return data;
    }

    /**
     * Besides building the params, this assigns the shared context and creates the upload client,
     * so it must run before any rules request or send.
     */
    private static CustomErrorParams assembleParams(Context context, CustomConfig mCustomConfig, List<Interceptor> interceptors){
        mContext = context;
        mUploadApi = new CustomErrorUpload(mCustomConfig, interceptors);
        CustomErrorParams params = new CustomErrorParams();
        params.setCydetec_base_framework("LJBaseCustomError");
        params.setApp_build_version(LJQSysUtil.getBuildVersion());
        params.setSystem_release_version(LJQSysUtil.getOSVersion());
        params.setApp_release_version(LJQAppInfoManager.getInstance(mContext).getPkgVerName());
        params.setDigSdkVer("2.0.9");
        params.setDevice_identifier_model(LJQSysUtil.getModel());
        params.setPlatform("Android");
        params.setApp_identifier(LJQAppInfoManager.getInstance(mContext).getPackageName());
        params.setSid(LJQCommonDataHelper.getInstance().getSid());
        params.setFramework_version("1");
        params.setSystem_build_version(LJQSysUtil.getSysVersion());
        params.setUdid(LJQCommonDataHelper.getInstance().getUdid());
        return params;
    }
    /**
     * Only the module is required; the scene is filled in later when it is null, and type and
     * subtype may stay null.
     */
    private void checkErrorParams(ErrorInfo data){
        if (data.getModule() == null){
            throw new IllegalArgumentException("module in ErrorInfo can not be null");

        }
    }

    /**
     * Combines the channel from LJQCommonDataHelper with the version and identifier fields of the
     * app info bean.
     */
    private AppInfo collectAppInfo(){
        AppInfo mAppInfo = new AppInfo();
        LJQAPPInfoBean data = DataCommonHelper.getInstance().getAppInfo(mContext);
        mAppInfo.setChannel(LJQCommonDataHelper.getInstance().getChannel());
        mAppInfo.setRelease_version(data.release_version);
        mAppInfo.setBuild_version(data.build_version);
        mAppInfo.setIdentifier(data.identifier);
        return mAppInfo;
    }

    private DeviceInfo collectDeviceInfo(){
        DeviceInfo mDeviceInfo = new DeviceInfo();
        LJQDeviceInfoBean data = DataCommonHelper.getInstance().getDeviceInfo(mContext);
        mDeviceInfo.setBrand(data.brand);
        mDeviceInfo.setModel(data.model);
        mDeviceInfo.setUdid(data.udid);
        return mDeviceInfo;
    }

    /**
     * The push token comes from LJQDigDependencyManager; the unique ID and tracking IDs come from
     * the friendship bean.
     */
    private FriendshipInfo collectFriendshipInfo(){
        FriendshipInfo mFriendshipInfo = new FriendshipInfo();
        LJQFriendshipBean data = DataCommonHelper.getInstance().getFriendshipInfo(mContext);
        mFriendshipInfo.setBusiness_unique_id(data.unique_id);
        mFriendshipInfo.setPush_token(LJQDigDependencyManager.getPushToken());
        mFriendshipInfo.setTracking_data_ids(data.tracking_data_ids);
        return mFriendshipInfo;
    }

    /**
     * Every field is read from LJQCommonDataHelper, which init initialises before any report can
     * be assembled.
     */
    private PoseidoniInfo collectPoseidoniInfo(){
        PoseidoniInfo mPoseidoniInfo = new PoseidoniInfo();
        mPoseidoniInfo.setIdfi(LJQCommonDataHelper.getInstance().getIdfi());
        mPoseidoniInfo.setIdfp(LJQCommonDataHelper.getInstance().getIdfp());
        mPoseidoniInfo.setSid(LJQCommonDataHelper.getInstance().getSid());
        mPoseidoniInfo.setUdid(LJQCommonDataHelper.getInstance().getUdid());
        return mPoseidoniInfo;
    }

    /**
     * Copies the free and total memory into a new MemoryInfo and nests it in the runtime section.
     */
    private RuntimeInfo collectRuntimeInfo(){
        LJQRuntimeInfoBean data = DataCommonHelper.getInstance().getRuntimeInfo(mContext);
        RuntimeInfo mRuntimeInfo = new RuntimeInfo();
        MemoryInfo mMemoryInfo = new MemoryInfo();
        mMemoryInfo.setFree(data.memory.free);
        mMemoryInfo.setSize(data.memory.size);
        mRuntimeInfo.setMemory(mMemoryInfo);
        mRuntimeInfo.setApp_start_time(data.app_start_time);
        mRuntimeInfo.setJailbroken(data.jailbroken);
        mRuntimeInfo.setApplication_stats(mRuntimeInfo.getApplication_stats());
        mRuntimeInfo.setCpu_arch(data.cpu_arch);
        return mRuntimeInfo;
    }

    private SystemInfo collectSystemInfo(){
        SystemInfo mSystemInfo = new SystemInfo();
        LJQSystemInfoBean data = DataCommonHelper.getInstance().getSystemInfo(mContext);
        mSystemInfo.setBuild_version(LJQSysUtil.getBuildVersion());
        mSystemInfo.setRelease_version(data.release_version);
        mSystemInfo.setRom_version(data.rom_version);
        return mSystemInfo;
    }

    /**
     * Records the thread and process that call upload; getProcessName may return null when no
     * running-process entry matches.
     */
    private ThreadInfo collectTreadInfo() {

        ThreadInfo mThreadInfo = new ThreadInfo();
        mThreadInfo.setThreadName(Thread.currentThread().getName());
        mThreadInfo.setThreadId((int) Thread.currentThread().getId());
        mThreadInfo.setProcessName(getProcessName(mContext));
        mThreadInfo.setProcessId(android.os.Process.myPid());


        // The checks give this precedence: a non-empty custom list, then the throwable, then the
        // current thread's stack.
        if (stackTrace != null && !stackTrace.isEmpty()) {
            mThreadInfo.setStackFrames(getStackInfo(null, stackTrace));
        } else if (throwable != null) {
            mThreadInfo.setStackFrames(getStackInfo(throwable, null));
        }else {
            mThreadInfo.setStackFrames(getStackInfo(null, null));

        }
        return mThreadInfo;
    }

    private UserInfo collectUserInfo(){
        UserInfo userInfo = new UserInfo();
        LJQUserInfo data = DataCommonHelper.getInstance().getUserInfo();
        userInfo.setUser_name(data.name);
        userInfo.setUser_id(data.userid);
        userInfo.setPhone(data.phone);
        return userInfo;
    }


    /**
     * Produces one string per frame, each the frame's toString form, in the array's order.
     */
    private List<String> convertStackTraceElementListToListString(StackTraceElement[] stackTraceElementList) {
        StringBuilder builder = new StringBuilder();
        List<String> stackInfoStr = new ArrayList<>();
        for (int i = 0; i < stackTraceElementList.length; i++) {
            builder.append(stackTraceElementList[i]);
            stackInfoStr.add(builder.toString());
            builder.setLength(0);
        }
        return stackInfoStr;
    }

    /**
     * Sends the request through the upload client; the outcome arrives later through the success
     * or error callback.
     */
    private static void getLimitRules(CustomErrorParams params, LimitRulesCallBack callBack){
        mUploadApi.getLimitRules(params, callBack);
    }

    public static boolean getOpenNonfatalError() {
        return sOpenNonfatalError;
    }

    /**
     * Overwrites the metadata fields on the given wrapper and returns the same object.
     */
    private  CustomDataWrapper getParams(CustomDataWrapper customDataWrapper){
        CustomDataWrapper customData = customDataWrapper;
        customData.setDigSdkVer(params.getDigSdkVer());
        customData.setApp_build_version(params.getApp_build_version());
        customData.setApp_identifier(params.getApp_identifier());
        customData.setApp_release_version(params.getApp_release_version());
        customData.setDevice_identifier_model(params.getDevice_identifier_model());
        customData.setFramework(params.getFramework());
        customData.setFramework_version(params.getFramework_version());
        customData.setCydetec_base_framework(params.getCydetec_base_framework());
        customData.setPlatform(params.getPlatform());
        customData.setSdkVer(params.getSdkVer());
        customData.setSid(params.getSid());
        customData.setSystem_build_version(params.getSystem_build_version());
        customData.setSystem_release_version(params.getSystem_release_version());
        customData.setUdid(params.getUdid());
        return customData;
    }



    /**
     * Looks up the current pid in the running-process list of the ActivityManager.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses
                = activityManager.getRunningAppProcesses();
        // Both a null list and the absence of a matching pid yield null.
        if (runningAppProcesses == null) return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    /**
     * Returns the live shared set, so callers see entries added later by the rules callback.
     */
    public static Set<HashMap<String,Object>> getRegisterModule() {
        return registerModule;
    }
    /**
     * A throwable's frames come first, with its toString text inserted at index 0 as a header
     * line; a non-empty list is returned unchanged.
     */
    private List<String> getStackInfo(Throwable throwable, List<String> stackTrance) {
        if (throwable != null) {
            List<String> stackTrace = convertStackTraceElementListToListString(throwable.getStackTrace());
            stackTrace.add(0, throwable.toString());
            return stackTrace;
        } else if (stackTrance != null && !stackTrance.isEmpty()) {
            return stackTrance;
        } else {
            try {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                //跳过栈顶 7 层和栈底 1 层
                if (stackTraceElements.length - 8 > 0) {
                    StackTraceElement[] customemStackTraceElements = new StackTraceElement[stackTraceElements.length - 8];
                    for (int i = 0; i < stackTraceElements.length - 8; i++) {
                        customemStackTraceElements[i] = stackTraceElements[i+7];
                    }
                    stackTraceElements = customemStackTraceElements;
                }
                return convertStackTraceElementListToListString(stackTraceElements);
            } catch (Throwable t) {
                // Any failure while reading the stack gives an empty frame list instead of
                // stopping the report.
                LJQTools.w("getCurrentThreadStackTrace exception %s", t.toString());
                return Collections.emptyList();
            }
        }
    }


    /**
     * TracksManager is initialised even when the feature is off, but params, the upload client and
     * the rules exist only when openCustom returns true.
     */
    public static void init(Context context, CustomConfig mCustomConfig, List<Interceptor> interceptors){
        mContext = context;
        TracksManager.init(mContext);
        if (mCustomConfig.openCustom()){
            sOpenNonfatalError = true;
            params =  assembleParams(mContext,mCustomConfig,interceptors);
            LJQCommonDataHelper.init(context);
            KeLog.release(1, 3, "customError2", "init complete");
            // Reports queued before this callback succeeds stay in memory. If the request fails,
            // flag stays false and nothing is ever sent.
            getLimitRules(params, new LimitRulesCallBack() {
                @Override
                public void success(ErrorRuleResponse response) {
                    // Rules that do not match the app version or whose category is "black" are
                    // removed from the response list itself; matching rules are copied into
                    // registerModule.
                    if(response!=null&&(!response.getData().isEmpty())){
                        Iterator<RegisterData> iterator = response.getData().iterator();
                        while (iterator.hasNext()) {
                            RegisterData registerData = iterator.next();
                            HashMap<String,Object> temp = new HashMap<>();
                            if (JudgeAppVersion(registerData,registerData.getOperator(),registerData.getAppReleaseVersion(),params.getApp_release_version())){
                                // For example, a matching rule with category "white" adds a map,
                                // while a matching rule with category "black" is removed.
                                if (!registerData.getCategory().equals("black")){
                                    temp.put("module",registerData.getModule());
                                    temp.put("type",registerData.getType());
                                    temp.put("subType",registerData.getSubtype());
                                    temp.put("scene",registerData.getScene());
                                    registerModule.add(temp);
                                }else {
                                    iterator.remove();
                                }
                            }else {
                                iterator.remove();
                            }
                        }
                    }
                    // Set even when the response is null or empty, so a successful but empty reply
                    // still opens sending.
                    flag = true;
                    KeLog.release(1, 3, "customError2", "getConfig success");
                }
                @Override
                public void error(Throwable throwable) {
                    throwable.printStackTrace();
                    KeLog.release(1, 3, "customError2", "getConfig failed:" + android.util.Log.getStackTraceString(throwable));

                }
            });
        }
    }
    /**
     * Passes the wrapper to the upload client; the caller clears the source queue right after this
     * returns.
     */
    private void sendData(final CustomDataWrapper customData){
        mUploadApi.postUploadEvent(customData);
    }


    /**
     * Validates the record, fills in context, removes duplicates, queues the report and sends a
     * queue once the rules have arrived.
     */
    public void upload() {

        // Throws before any state changes, so a record without a module is neither queued nor
        // counted as seen.
        checkErrorParams(itemData);

        try{

            // Any exception while reading the frame stack or the current activity is logged, and
            // the report continues with whatever was set before the failure.
            List<TracksActivityFrame> activityFrameList  = TracksManager.getInstance().getFrameStack();
            List<ActionPath> actionPaths = new ArrayList<>();

            for (TracksActivityFrame tracksActivityFrame : activityFrameList) {
                ActionPath actionPath = new ActionPath();
                actionPath.setClassName(tracksActivityFrame.getActivity().getClass().getName());
                actionPath.setTimestamp(tracksActivityFrame.getTimestamp());
                // Inserting at index 0 reverses the frame stack order, so a stack read as A, B, C
                // is stored as C, B, A.
                actionPaths.add(0,actionPath);
            }

            // An empty frame stack leaves any action paths already on the record unchanged.
            if(!actionPaths.isEmpty()) {
                itemData.setActionPaths(actionPaths);
            }

            // Only a null scene is replaced, using the class name of the activity on top of the
            // tracked stack.
            if(itemData.getScene() == null) {
                itemData.setScene(TracksManager.getInstance().getCurrentStackActivity().getClass().getName());
            }
        }catch (Exception e){
            e.printStackTrace();
            KeLog.release(1, 3, "customError2", "actionPath error");
        }



        // The four parts are joined with no separator, and a null part appends the text "null".
        StringBuffer codeStr = new StringBuffer();
        codeStr.append(itemData.getModule())
                .append(itemData.getScene())
                .append(itemData.getType())
                .append(itemData.getSubtype());

        String codes = HashCodeUtils.getDigestResult(codeStr.toString());
        // addIfAbsent checks and adds in one step on the thread-safe list, so two threads
        // reporting the same combination cannot both pass.
        if (!code.addIfAbsent(codes)){
            return;
        }

        // The thread and error ID are set after the duplicate check, so a rejected report spends
        // no time collecting its stack.
        itemData.setThread(collectTreadInfo());
        itemData.setErrorID(UUID.randomUUID().toString());


        // The language check is case-sensitive; any other value, including null, routes the report
        // to the native queue.
        if (itemData.getLanguage() != null && itemData.getLanguage().equals("flutter")){
            customFlutterErrorItemDataList.add(assembleData());

        }else {
            customErrorItemDataList.add(assembleData());

        }
        //获取到远程上报规则之前，只缓存不上传
        if (!flag) return;
        // Sending happens when the two queues together hold at least MAX_SIZE items. When both
        // have items, the native queue is sent first.
        if (customErrorItemDataList.size() + customFlutterErrorItemDataList.size() >= MAX_SIZE){
            // Only one queue is sent per call; reports left in the flutter queue wait for a later
            // upload. The wrapper carries this report's callback even when the queue also holds
            // earlier reports.
            if (customErrorItemDataList.size()>0) {
                CustomDataWrapper customData = new CustomDataWrapper(customErrorItemDataList, mCallBack);
                sendData(getParams(customData));
                customErrorItemDataList.clear();
            }else if (customFlutterErrorItemDataList.size()>0){
                CustomDataWrapper customData = new CustomDataWrapper(customFlutterErrorItemDataList, mCallBack);
                sendData(getParams(customData));
                customFlutterErrorItemDataList.clear();
            }

        }

    }


}
