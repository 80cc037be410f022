/*
 * Static entry point for log collection, delegating to the KeLogCollectManager singleton. init
 * stores the application, the enable and debug flags and the main-process status, then branches.
 * When collection is disabled it returns; a secondary process starts the manager's AIDL link. The
 * main process registers a callback that receives messages for
 * KeLogConstants.KE_LOG_SEND_LOG_TO_MAIN, routes KeLogPrintUtils output to KeLog.release and sets
 * up an MMAPPrinter. reset re-runs init with the stored values, and the query methods pass their
 * callbacks to the manager.
 */
package com.cydetec.ljlog;

import android.app.Application;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.prirevio.process.callback.CommonDataCallback;
import com.prirevio.process.provider.ProcessDataProvider;
import com.prirevio.process.utils.MessageUtils;
import com.cydetec.common.utils.kelog.KeLogPrintListener;
import com.cydetec.common.utils.kelog.KeLogPrintUtils;
import com.cydetec.common.utils.system.AppUtil;
import com.cydetec.ljlog.bean.FileBean;
import com.cydetec.ljlog.bean.SalvageInfo;
import com.cydetec.ljlog.file.backup.FileSizeBackupStrategy;
import com.cydetec.ljlog.file.delete.FileAndTimeDeleteStrategy;
import com.cydetec.ljlog.file.printe.MMAPPrinter;
import com.cydetec.ljlog.protocol.KeLog;
import com.cydetec.ljlog.protocol.KeLogConstants;
import com.cydetec.ljlog.util.KeLogCollectManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 用于控制日志收集
 */
public class LogCollectSDK {


    /**
     * Throttles error reporting: exceptionToast runs for the first exception and then once every
     * 100. Calls 1, 101 and 201 notify, while calls 2 to 100 are only counted. The method is
     * synchronized on the instance, so the counter updates one call at a time.
     */
    public static abstract class LogCollectError{

        public int errorNumber =0;

        public synchronized void exception(Exception e){

            if(errorNumber==0){
                exceptionToast( e);
            }
            errorNumber++;
            if(errorNumber>=100){
                errorNumber = 0;
            }
        }

        public abstract void exceptionToast(Exception e);

    }




    /**
     * Lazily filled from AppUtil by isMainProcess and getProcessName.
     */
    private static String PROCESS_NAME;
    private static final String FILE_NAME = "ljcollect";

    /**
     * 将 KeLogPrintUtils 的打印转发给 KeLog.release
     */
    private static KeLogPrintListener keLogPrintListener = new KeLogPrintListener() {
        @Override
        public void logPrint(int logType, int logLevel, String tag, String format, Map<String, String> mp) {
            KeLog.release(logType, logLevel, tag, format, mp);
        }

        @Override
        public void logPrint(int logType, int logLevel, String tag, String content) {
            KeLog.release(logType,logLevel,tag,content);
        }
    };

    /**
     * 是否开启了日志打印
     * @param isStartCollect
     */
    public static void enable(boolean isStartCollect){
        KeLogCollectManager.getInstance().enable(isStartCollect);
    }


    /**
     * 获取文件的最后时间
     * @return
     */
    public static long getFileLastTime(){
        return KeLogCollectManager.getInstance().getFileLastTime();
    }

    /**
     * 清空日志文件
     */
    public static void clearLogFiles(){
        KeLogCollectManager.getInstance().clearFiles();
    }

    /**
     * 初始化日志收集
     * @param isStartCollect 是否开启收集
     * @param isDebug 是否开启debug
     */
    public static synchronized void init(Application context,boolean isStartCollect, boolean isDebug){

        // A null context returns before any flag is stored.
        if (context == null){
            return;
        }
        KeLogCollectManager.getInstance().setApplication(context);
        KeLogCollectManager.getInstance().enable(isStartCollect);
        //判断是否开启debug
        KeLogCollectManager.getInstance().setDebug(isDebug);
        KeLogCollectManager.getInstance().setIsMainProgress(isMainProcess(context));
        // The flags above are stored even when collection is disabled, so reset() can reapply them
        // later.
        if(!isStartCollect){
            return;
        }

        // Secondary processes only start the AIDL link; they skip the callback and file setup
        // below.
        if(!isMainProcess(context)){
            KeLogCollectManager.getInstance().startAIDL();
            return;
        }


        /**注册回调，在主进程中接收其他进程的日志*/
        ProcessDataProvider.INSTANCE.registerMainCallback(
                KeLogConstants.KE_LOG_SEND_LOG_TO_MAIN, new CommonDataCallback() {
                    @NotNull
                    @Override
                    public Message getData(@NotNull Message message) {
                        // A non-null message's value goes to mainPrint, and a reply carrying true
                        // is returned in every case.
                        if(message!=null){
                            String data = MessageUtils.getMessageValue(message);
                            KeLogCollectManager.getInstance().mainPrint(data);

                        }
                        return MessageUtils.obtainMessage(KeLogConstants.KE_LOG_SEND_LOG_TO_MAIN,true);
                    }
                });

        //收集主进程日志
        File dir = context.getExternalFilesDir("");
        // Prefers the app's external files directory and falls back to the cache directory. With
        // neither available, init returns after the callback is registered but before the print
        // listener and printer are set.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            return;
        }

        String cacheDir = dir.getAbsolutePath();
        if (TextUtils.isEmpty(cacheDir)) {
            return;
        }
        // The print listener is installed only once a usable directory is known.
        KeLogPrintUtils.setListener(keLogPrintListener);

        // Files go under <dir>/ljcollect. The backup strategy gets 10,485,760 bytes, and the
        // deletion strategy gets 2,592,000,000 ms (30 days) and 104,857,600 bytes.
        KeLogCollectManager.getInstance().init(new MMAPPrinter.Builder(cacheDir + File.separator + FILE_NAME)
                .backupStrategy(new FileSizeBackupStrategy(10 * 1024 * 1024))
                .deleteStrategy(new FileAndTimeDeleteStrategy(30L * 24 * 60 * 60 * 1000, 100 * 1024 * 1024))
                .isDebug(isDebug)
                .build());

    }

    /**
     * 获取压缩文件的路径
     * @param startTime 压缩文件的开始时间
     * @param endTime 压缩文件的结束时间
     */
    public static void getCompressFilesPath(long startTime, long endTime, QueryResultCallBack<String> queryResultCallBack){
        KeLogCollectManager.getInstance().getCompressFilesPath(startTime,endTime,queryResultCallBack);
    }

    /**
     * 获取文件的路径
     * @param startTime 文件的开始时间
     * @param endTime 文件的结束时间
     */
    public static void getFilesPath(long startTime, long endTime, QueryResultCallBack<List<FileBean>> queryResultCallBack){
        KeLogCollectManager.getInstance().getFilesPath(startTime,endTime,queryResultCallBack);
    }


    /**
     * 根据条件查询日志文件的路径
     * @param processers  需要查询的各进程的数据
     */
    public  static void queryLog(List<SalvageInfo> processers, ILogFileCallBack iLogFileCallBack) {

        // A null or empty list returns without calling the callback.
        if(processers==null||processers.size()==0){
            return;
        }

        KeLogCollectManager.getInstance().queryLogFile(processers, iLogFileCallBack);
    }

    /**
     * The main process is the one whose name equals the package name; a null context or an empty
     * name gives false.
     */
    public static boolean isMainProcess(Context context){
        if(context==null){
            return false;
        }
        if (PROCESS_NAME == null) {
            PROCESS_NAME = AppUtil.getProcessName();
        }
        return !TextUtils.isEmpty(PROCESS_NAME) && PROCESS_NAME.equals(context.getPackageName());
    }

    public static String getProcessName() {
        if (PROCESS_NAME == null) {
            PROCESS_NAME = AppUtil.getProcessName();
        }
        return PROCESS_NAME;
    }


    /**
     * 按当前保存的配置重新初始化
     */
    public static void reset(){
        // If no application was stored, init receives null and returns at once.
        init(KeLogCollectManager.getInstance().getApplication(),KeLogCollectManager.getInstance().getEnable(),KeLogCollectManager.getInstance().getDebug());
    }

    public static void setLogCollectError(LogCollectError logCollectError){
        KeLogCollectManager.getInstance().setLogCollectError(logCollectError);
    }




    //创建一个回调容器接口
    public interface ILogFileCallBack {
        void queryLog(HashMap<String,List<FileBean>> hashMap);
    }

    public interface QueryResultCallBack<T>{
        void onResultCallback(T path);
    }




}
