/*
 * Polls a gateway endpoint for log-salvage commands, uploads the matching log files to S3 storage,
 * and reports the outcome to a second endpoint. A lazily created singleton builds one Retrofit
 * ApiService with 15-second timeouts. fetchCommand and reportState share that service and the
 * gateway config held in static fields. fetchCommand checks each command's expiry and passes live
 * ones to uploadLogFile. On a pool thread, uploadLogFile gathers system log files plus files from
 * registered listeners, uploads each group with uploadFile2S3, merges the per-group statuses and
 * calls reportState. Progress text per record id is appended to one preferences store, read into
 * the report message, and removed once the report call gets a response.
 */
package com.ke.crashly.salvage;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ke.crashly.globalinfo.ApiService;
import com.ke.crashly.salvage.bean.RecordInfo;
import com.ke.crashly.salvage.bean.ReportParamsBean;
import com.ke.httpserver.bean.LJQDBBean;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.ke.httpserver.gateway.LJGatewayAuthUtils;
import com.ke.httpserver.gateway.LJGatewayConfigApi;
import com.ke.httpserver.gateway.LJGatewayConstants;
import com.ke.httpserver.s3file.LJQS3HttpManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.ke.httpserver.utils.LJQAppInfoManager;
import com.ke.trafficstats.adapter.LJTSDigUtils;
import com.ke.trafficstats.core.LJTSUploadManager;
import com.ke.trafficstats.util.LJTSLog;
import com.cydetec.common.utils.base.LogUtil;
import com.cydetec.common.utils.collect.CollectionUtil;
import com.cydetec.common.utils.threadpool.LJThreadPool;
import com.cydetec.httpservice.converter.GsonConverterFactory;
import com.cydetec.httpservice.interceptor.HttpLoggingInterceptor;
import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.bean.FileBean;
import com.cydetec.ljlog.bean.SalvageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SalvageApi {

    /**
     * Relative path signed into the authorization string for the GET poll in fetchCommand and
     * pollingSalvage.
     */
    public static final String POLLING_URL = "netstat/neteye/salvage/getRecord";
    public static final String REPORT_FINISHED_URL = "netstat/neteye/salvage/getFinished";

    private static final String TAG = "SalvageApi";
    /**
     * Used only by the Retrofit converter; reportState serializes its body with a plain new Gson,
     * which omits null fields instead of writing them.
     */
    private static Gson           sGson      = new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().setPrettyPrinting().create();
    private static LJGatewayConfigApi sConfig;
    private static ApiService sCurrentApi;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly built instance.
     */
    private static volatile SalvageApi sINSTANCE = null;
    /**
     * Static, so one listener receives the result of every reportState call on any instance, and
     * each call to setOnServerResposeLisener replaces it.
     */
    private static ServerResposeLisener resposeLisener;
    /**
     * Keyed by log type; at most one listener per type. Written from SalvageHelper and read by
     * getOtherFile on a pool thread, hence the concurrent map.
     */
    public ConcurrentHashMap<Integer, SalvageHelper.PushLogFilePathListener> pushLogFilePathListeners = new ConcurrentHashMap<>(8);
    /**
     * Preferences name under which InstructionUPloadMsgSPUtils keeps the progress text for each
     * record id.
     */
    private static final String SPNAME = "SalvageMsg";


    /**
     * 11 × 1024 × 1024 = 11,534,336 bytes; uploadFile2S3 skips larger files and counts them as
     * errors.
     */
    public static final long ELEVEN_MB = 1024 * 1024 * 11;
    /**
     * Report status codes: 9 partial success, 1 full success, 2 failure. uploadLogFile merges them
     * into one final status.
     */
    private static final int UPLOAD_SUCCESS_PART = 9;
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_FAILURE = 2;

    /**
     * Stores the config in a static field and builds the shared client; only getInstance calls
     * this, so both statics are set once.
     */
    private SalvageApi(@NonNull LJGatewayConfigApi configApi) {
        sConfig = configApi;

        //初始化Retrofit
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder()
                .readTimeout(15000, TimeUnit.MILLISECONDS)
                .connectTimeout(15000, TimeUnit.MILLISECONDS)
                .writeTimeout(15000, TimeUnit.MILLISECONDS);

        // In debug builds full request and response bodies are logged.
        if (sConfig.isDebug()) {
            okBuilder.addInterceptor(HttpLoggingInterceptor.createLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }

        // Any failure while building Retrofit is swallowed. sCurrentApi then keeps its previous
        // value, which is null on the first build.
        try {
            sCurrentApi = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create(sGson))
                    .client(okBuilder.build())
                    .baseUrl(LJGatewayConstants.getBaseUri(sConfig.isDebug()))
                    .build()
                    .create(ApiService.class);
        } catch (Throwable e) {
        }
    }

    /**
     * Takes the config from LJGatewayAuthUtils' holder on the first call; later calls return the
     * same instance whatever that holder holds by then.
     */
    public static SalvageApi getInstance() {
        if (sINSTANCE == null) {

            synchronized (SalvageApi.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new SalvageApi(LJGatewayAuthUtils.LJGatewayConfigApiHolder.sGatewayConfigApiImpl);
                }
            }
        }

        return sINSTANCE;
    }

    /**
     * 把一个集合按顺序拆分成多个集合,每个集合的最大个数通过 maxSize 指定,最后集合中的个数按顺序从前到后分配
     * 例子: [1,2,3,4,5,6,7,8] maxSize 为3 return : [[1,2,3],[4,5,6],[7,8]]
     *
     * @param stringList 需要分配的 List集合
     * @param maxSize    分配后集合的最大 size
     * @return 集合分配后的结果
     */
    private List<List<LJQDBBean>> splitList(List<LJQDBBean> stringList, int maxSize) {
        // Ceiling division: 100 beans with maxSize 50 give (100+49)/50 = 2 groups, and 101 give 3,
        // the last holding one bean. An empty list gives no groups, and maxSize 0 throws
        // ArithmeticException.
        int stringListSize = stringList.size();
        int resultListSize = (stringListSize + maxSize - 1) / maxSize;
        List<List<LJQDBBean>> resultList = new ArrayList<List<LJQDBBean>>(resultListSize);
        for (int i = 0; i < resultListSize; i++) {
            int fromIndex = i * maxSize;
            int toIndex = (i + 1) * maxSize;
            if (toIndex > stringListSize) {
                toIndex = stringListSize;
            }
            // subList returns views backed by stringList, so the groups must be used before
            // stringList is structurally changed.
            List<LJQDBBean> temp = stringList.subList(fromIndex, toIndex);
            resultList.add(temp);
        }
        return resultList;
    }

    /**
     * The lock covers only building and enqueuing the request. The callback runs later outside it,
     * so responses from overlapping polls can be handled concurrently.
     */
    public synchronized void fetchCommand() {
        Context appContext;
        // If no application context can be obtained, the poll is skipped silently.
        try {
            appContext = LJQUploadUtils.getAppContext();
        } catch (Throwable e) {
            return;
        }
        if (appContext == null) {
            return;
        }
        // The same header map is passed to the signer and to the request, so the signature covers
        // exactly the headers that are sent.
        HashMap<String, String> requestHeaderParams = new HashMap<>();
        requestHeaderParams.put("platform", "android");
        requestHeaderParams.put("appIdentifier", LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getPackageName());
        requestHeaderParams.put("udid", LJQCommonDataHelper.getInstance().getUdid());

        String authorizationStr = LJGatewayAuthUtils.createAuthorizationStr(sConfig.getAccessKeyId(), sConfig.getAccessKeySecret(), "GET"
                , POLLING_URL, LJGatewayConstants.getHost(sConfig.isDebug()), requestHeaderParams);

        sCurrentApi.getRecord(authorizationStr, requestHeaderParams).enqueue(new Callback<RecordInfo>() {
            @Override
            public void onResponse(Call<RecordInfo> call, Response<RecordInfo> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (CollectionUtil.isNotEmpty(response.body().getData())) {
                        // Converts the response beans into the ljlog SalvageInfo type that
                        // uploadLogFile and getOtherFile take.
                        List<SalvageInfo> datas = com.ke.crashly.salvage.bean.SalvageInfo.trans(response.body().getData());
                        if(datas != null && datas.size() > 0){
                            for(SalvageInfo info : datas) {
                                String requestID = info.getRecordId();
                                // An empty record id returns from the whole callback. Later
                                // records in the same response are then not handled in this poll.
                                if (TextUtils.isEmpty(requestID)) {
                                    return;
                                }
                                // First progress entry for this record; later steps append to the
                                // same text.
                                InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),requestID,"获取指令",SPNAME);
                                long expireTime = info.getExpireTime();
                                // expireTime is compared with epoch milliseconds, and a command
                                // whose expiry equals the current time still runs.
                                if (System.currentTimeMillis() <= expireTime) {
                                    SalvageApi.this.uploadLogFile(info);
                                } else {
                                    InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),requestID,"指令过期",SPNAME);
                                    // Reads the accumulated text under the prefixed key and
                                    // reports failure for the expired command with no log paths.
                                    String msg = InstructionUPloadMsgSPUtils.getMsg("InstructionUPloadMsg:"+requestID,SPNAME);
                                    ReportParamsBean params = new ReportParamsBean(requestID,UPLOAD_FAILURE,msg,null);
                                    SalvageApi.this.reportState(params);
                                }
                            }
                        }
                    }
                }
            }

            // Network failures are dropped without logging or reporting.
            @Override
            public void onFailure(Call<RecordInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Type 2 asks every registered listener; any other type asks only the listener registered
     * under that type. Example: with listeners for 3 and 5, type 2 calls both, type 3 calls only
     * 3, and type 7 returns an empty map. Listeners returning null or empty lists are left out of
     * the result.
     */
    public Map<Integer,List<FileBean>> getOtherFile(SalvageInfo info){
        int type = info.getInfoType();
        Map<Integer,List<FileBean>> filePaths = new HashMap<>();
        if(pushLogFilePathListeners != null && pushLogFilePathListeners.size() > 0){
            if(2 == type ) {
                for (Map.Entry<Integer, SalvageHelper.PushLogFilePathListener> listener : pushLogFilePathListeners.entrySet()) {
                    List<FileBean> files = listener.getValue().pushFilePaths(com.ke.crashly.salvage.bean.SalvageInfo.tran(info));
                    if(files != null && files.size() > 0){
                        filePaths.put(listener.getKey(),files);
                    }
                }
            }else if(pushLogFilePathListeners.get(type) != null){
                List<FileBean> files = pushLogFilePathListeners.get(type).pushFilePaths(com.ke.crashly.salvage.bean.SalvageInfo.tran(info));
                if(files != null && files.size() > 0){
                    filePaths.put(type,files);
                }
            }
        }
        return filePaths;

    }

    /**
     * Handles only records with infoType 1, by uploading network detail logs. It checks neither
     * expiry nor an empty record id.
     */
    @Deprecated
    public void pollingSalvage() {
        HashMap<String, String> requestHeaderParams = new HashMap<>();
        requestHeaderParams.put("platform", "android");
        requestHeaderParams.put("appIdentifier", LJQAppInfoManager.getInstance(LJQUploadUtils.getAppContext()).getPackageName());
        requestHeaderParams.put("udid", LJQCommonDataHelper.getInstance().getUdid());
        LogUtil.d("日志回捞","UDID:  " + LJQCommonDataHelper.getInstance().getUdid());

        String authorizationStr = LJGatewayAuthUtils.createAuthorizationStr(sConfig.getAccessKeyId(), sConfig.getAccessKeySecret(), "GET"
                , POLLING_URL, LJGatewayConstants.getHost(sConfig.isDebug()), requestHeaderParams);

        sCurrentApi.getRecord(authorizationStr, requestHeaderParams).enqueue(new Callback<RecordInfo>() {
            @Override
            public void onResponse(Call<RecordInfo> call, Response<RecordInfo> response) {
                if (response != null && response.isSuccessful() && response.body() != null) {
                    if (CollectionUtil.isNotEmpty(response.body().getData())) {
                        List<com.ke.crashly.salvage.bean.SalvageInfo> datas = response.body().getData();
                        for(com.ke.crashly.salvage.bean.SalvageInfo info:datas){
                            LogUtil.d("日志回捞", new Gson().toJson(info));
                            if(info.getInfoType() == 1){
                                SalvageApi.this.uploadLocalNetDetailLog(info.getStartTime(),info.getEndTime(),info.getRecordId());

                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RecordInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Signs a POST with no extra headers and sends params as JSON. The callback clears this
     * record's progress text, then notifies the static listener.
     */
    public void reportState(ReportParamsBean params) {


        String authorizationStr = LJGatewayAuthUtils.createAuthorizationStr(sConfig.getAccessKeyId(), sConfig.getAccessKeySecret(), "POST"
                , REPORT_FINISHED_URL, LJGatewayConstants.getHost(sConfig.isDebug()), null);

        RequestBody body = null;
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(params));
        //判断请求包是否有数据
        try {
            // An IOException while measuring the body is ignored, and the request is still sent.
            if (body.contentLength() <= 0) {
                return;
            }
        } catch (IOException e) {
        }


        sCurrentApi.postSalvageInfos(authorizationStr,  body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The progress text is removed on any HTTP response, including error codes. After
                // a network failure it stays in preferences.
                if(params != null){
                    InstructionUPloadMsgSPUtils.removeMsg(LJQUploadUtils.getAppContext(),params.recordId,SPNAME);
                }

                // The listener gets the Response on any reply, or null when the call failed before
                // a response arrived.
                if(resposeLisener != null){
                    resposeLisener.OnResult(response);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if(resposeLisener != null){
                    resposeLisener.OnResult(null);
                }
            }
        });
    }

    public void setOnServerResposeLisener(ServerResposeLisener lisener){
        resposeLisener = lisener;
    }

    public interface ServerResposeLisener{
        void OnResult(Response response);
    }
    /**
     * Uploads each file synchronously on the calling thread and derives one status from the error
     * count. If every file fails, the result is failure; if some fail, it is partial; if none
     * fail, it is success. Example: three files, one over 11 MB, give errorNum 1, so partial with
     * two LogInfo entries. A null or empty list returns failure with null paths.
     */
    public ReportParamsBean uploadFile2S3(List<FileBean> files,String recordId,int type){
        if(files == null || files.isEmpty()){
            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"未找到日志",SPNAME);
            return new ReportParamsBean(recordId,
                    UPLOAD_FAILURE, "", null);
        }
        List<ReportParamsBean.LogInfo> logPaths = new LinkedList<>();
        InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"收集到"+ files.size() + "个文件",SPNAME);
        int errorNum = 0;
        for(int i = 0,size = files.size();i < size;++i){
            FileBean file = files.get(i);

            try {
                // Only files with a local mNativePath can be uploaded; a file without one, or
                // whose path is not an existing regular file, counts as one error.
                if(!TextUtils.isEmpty(file.mNativePath)){
                    //仅支持local路径
                    File logFile = new File(file.mNativePath);
                    if(logFile.exists() && logFile.isFile()){
                        if(logFile.length() > ELEVEN_MB){
                            errorNum += 1;
                            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,file.mNativePath+ "文件超过10M限制",SPNAME);
                            continue;
                        }
                        // An empty returned path means the upload failed. Otherwise the path is
                        // recorded with the file's time range and the given type.
                        String s3path = LJQS3HttpManager.getInstance(LJQUploadUtils.getAppContext()).syncUploadFile("salvageLog", MediaType.parse("text/plain;charset=UTF-8"), null, file.mNativePath);
                        if (!TextUtils.isEmpty(s3path)) {

                            //上传成功
                            logPaths.add(new ReportParamsBean.LogInfo(s3path, file.mStartTime, file.mEndTime, type));
                        }else{
                            errorNum += 1;
                        }
                    }else{
                        errorNum += 1;
                    }

                }else{
                    errorNum +=1;
                }


            }catch (Exception e){
                // Any exception counts as one error for this file, and the loop goes on to the
                // next one.
                errorNum +=1;
            }

        }
        ReportParamsBean bean;
        // errorNum can never exceed files.size(), since each file adds at most one.
        if(errorNum == files.size()){
            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,errorNum+"个文件上传失败",SPNAME);
            bean = new ReportParamsBean(recordId,UPLOAD_FAILURE, "",null);
        }else if(errorNum > 0){
            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"部分上传成功",SPNAME);
            bean = new ReportParamsBean(recordId,
                    UPLOAD_SUCCESS_PART, "",logPaths);
        }else{
            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"全部上传成功",SPNAME);
            bean = new ReportParamsBean(recordId,UPLOAD_SUCCESS, "",logPaths);
        }
        return bean;
    }

    /**
     * Runs on the thread pool. It flushes cached data, queries the netstats_detail rows in the
     * time range and uploads them in batches of 50, marking each batch by its upload result. It
     * then reports a status without log paths.
     */
    @Deprecated
    public void uploadLocalNetDetailLog(final long startTime, final long endTime, final String recordId) {

        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                LJTSUploadManager.getInstance().flushCacheData();
                List<LJQDBBean> beans;
                try {
                    beans = LJQUploadUtils.getInstance().querySalvageNetLog("netstats_detail", startTime, endTime);

                } catch (Throwable throwable) {
                    LJTSLog.release_e("[日志回捞] 读取网络日志出错", throwable.getMessage());
                    return;
                }
                if (beans == null || beans.isEmpty()) {
                    LJTSLog.release_e("[日志回捞] 网络日志为空");
                    return;
                }
                List<List<LJQDBBean>> groups;
                try {
                    groups = SalvageApi.this.splitList(beans, 50);
                } catch (Throwable throwable) {
                    LJTSLog.release_e("[日志回捞] 网络日志分组失败", throwable.getMessage());
                    return;
                }
                // One successful batch is enough: 120 beans give batches of 50, 50 and 20, and if
                // only the last uploads the report still says success.
                boolean uploaded = false;
                for (List<LJQDBBean> ljqDBBeans : groups) {
                    String s3Url = LJTSDigUtils.syncUploadS3Data(ljqDBBeans);
                    if (!TextUtils.isEmpty(s3Url)) {
                        uploaded = true;
                        LJTSDigUtils.syncUpdateWhenS3UploadSuccess(ljqDBBeans, s3Url);
                        LJQUploadUtils.getInstance().uploadLJQDataByType("netstats_detail");
                    } else {
                        LJTSDigUtils.syncUpdateWhenS3UploadFailure(ljqDBBeans);
                    }

                }
                SalvageApi.this.reportState(new ReportParamsBean(recordId, uploaded ? UPLOAD_SUCCESS : UPLOAD_FAILURE, uploaded ? "上传成功" : "上传失败"));
            }
        });
    }

    /**
     * Runs on the thread pool. LogCollectSDK delivers the system files for the time range to a
     * callback, which does all further work. System files are uploaded with type 9, then each
     * listener's files under its own type. Statuses are merged: any partial, or success mixed with
     * failure, gives partial; only successes give success; only failures give failure. Example:
     * system success plus one listener failure gives partial. Log paths from success and partial
     * groups are combined.
     */
    public void uploadLogFile(SalvageInfo info){
        LJThreadPool.post(new Runnable() {
            @Override
            public void run() {
                final String recordId = info.getRecordId();
                final List<ReportParamsBean> reports = new ArrayList<>();
                // Marks the start of the system-log section in this record's progress text.
                InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"系统：",SPNAME);

                final List<FileBean> files = new ArrayList<>();
                LogCollectSDK.getFilesPath(info.getStartTime(), info.getEndTime(), new LogCollectSDK.QueryResultCallBack<List<FileBean>>() {
                    @Override
                    public void onResultCallback(List<FileBean> fileBeans) {
                        files.addAll(fileBeans);
                        ReportParamsBean sys = uploadFile2S3(files,recordId,9);

                        reports.add(sys);
                        //其他的日志
                        Map<Integer,List<FileBean>> otherPaths = getOtherFile(info);
                        if(otherPaths.isEmpty()){
                            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"未找到三方日志",SPNAME);
                        }
                        for (Map.Entry<Integer,List<FileBean>> entry : otherPaths.entrySet()){
                            InstructionUPloadMsgSPUtils.appendMsg(LJQUploadUtils.getAppContext(),recordId,"类型："+entry.getKey().toString(),SPNAME);
                            ReportParamsBean other = uploadFile2S3(entry.getValue(),recordId,entry.getKey());
                            reports.add(other);
                        }
                        List<ReportParamsBean.LogInfo> logPaths = new ArrayList<>();
                         boolean isPartly = false, isSuccess = false, isFailure = false;
                        for(ReportParamsBean report : reports) {
                            switch(report.status) {
                                case UPLOAD_SUCCESS:
                                    if(report.logPaths != null && report.logPaths.size() > 0){
                                        logPaths.addAll(report.logPaths);
                                    }
                                    isSuccess = true;
                                    break;
                                case UPLOAD_SUCCESS_PART:
                                    if(report.logPaths != null && report.logPaths.size() > 0){
                                        logPaths.addAll(report.logPaths);
                                    }
                                    isPartly = true;
                                    break;
                                case UPLOAD_FAILURE:
                                    isFailure = true;
                                    break;
                            }

                        }
                        // Starts at partial, so a report whose status is none of the three codes
                        // leaves the final status partial.
                        int finalStatus = UPLOAD_SUCCESS_PART;
                        if (isPartly || (isSuccess && isFailure)) {
                            finalStatus = UPLOAD_SUCCESS_PART;
                        } else if (isSuccess) {
                            finalStatus = UPLOAD_SUCCESS;
                        } else if (isFailure) {
                            finalStatus = UPLOAD_FAILURE;
                        }
                        // Reads this record's progress text, so every step logged above goes out
                        // with the report.
                        String msg = InstructionUPloadMsgSPUtils.getMsg(recordId,SPNAME);
                        ReportParamsBean report = new ReportParamsBean(recordId, finalStatus, msg,logPaths);
                        SalvageApi.this.reportState(report);
                    }
                });
            }
        });

    }
}
