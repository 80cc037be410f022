/*
 * Downloads files over HTTP on a thread pool and reports each download's lifecycle to listeners on
 * the Android main thread. download builds a Task through the configured TaskBuilder (an
 * OkHttpTask by default), records it in the tasks map under the entity id and hands it to the
 * executor. The task streams the response into the entity's directory, checks a volatile cancel
 * flag between reads and raises callbacks that are posted to the main-thread handler. Those posted
 * handlers call the global listener, then the per-call listener, and remove tasks that succeeded,
 * failed, were canceled or were rejected from the map. init must run before download, cancel or
 * post, since it creates the handler, map, executor and task builder.
 */
package com.lansaren.android.utils.download;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 通用下载器 ，
 * 可以管理 队列下载、取消、进度回调
 * 可以通过 TaskBuilder 支持其他 下载方式，默认使用 okhttp
 */
public class Downloader {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * At least 4 core threads, otherwise twice the processor count; for example, 4 processors give
     * 8 core threads.
     */
    public static final int corePoolSize = Math.max(4, cpuCount * 2);
    /**
     * One above twice the processor count, but never below the core size: 4 processors give max(8,
     * 9) = 9, and 1 processor gives max(4, 3) = 4.
     */
    public static final int maxPoolSize = Math.max(corePoolSize, cpuCount * 2 + 1);

    /**
     * Bounded at 10000 pending tasks. A ThreadPoolExecutor only starts threads beyond the core
     * size once this queue is full, so in practice the default pool stays near corePoolSize.
     */
    public final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(10000);

    /**
     * Names worker threads "RsDownloader #1", "#2" and so on; the log line prints the counter
     * before it is incremented.
     */
    public final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread( Runnable r) {
            RsLog.logDefault("Downloader----- newThread mCount = " + count + " r = " + r);
            return new Thread(r, "RsDownloader #" + count.getAndIncrement());
        }
    };

    /**
     * DiscardPolicy drops the runnable silently, so this override adds a rejection callback when
     * the dropped runnable is a Task. It runs synchronously inside executor.execute, which happens
     * after download has already put the task in the map.
     */
    public final RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardPolicy(){
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
            super.rejectedExecution(r, e);
            RsLog.logDefault("Downloader----- rejectedExecution r = " + r);
            if(r instanceof Task){
                Task task = (Task) r;
                task.getCallback().onRejected(task.getEntity());
            }

        }
    };

    /**
     * Main-looper handler, so every listener call and every removal from tasks happens on the main
     * thread.
     */
    public Handler handler;
    public ExecutorService executor;
    public TaskBuilder taskBuilder;
    /**
     * 执行中的任务
     */
    public Map<String, Task> tasks;
    public DownloadListener listener;

    /**
     * 初始化
     */
    public void init(Config config) {
        RsLog.logDefault("Downloader----- init");
        // handler, tasks, executor and taskBuilder stay null until this runs, and download,
        // cancel, cancelAll and post all dereference them.
        handler = new Handler(Looper.getMainLooper());
        tasks = new HashMap<>();

        initExecutor(config);
        initTaskBuilder(config);

    }

    /**
     * A config executor replaces the built-in pool entirely, so rejectedHandler and threadFactory
     * are not used in that case.
     */
    public final void initExecutor(Config config) {
        if(config != null && config.getExecutor() != null ){
            executor = config.getExecutor();
            return;
        }
        executor =  new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                30, TimeUnit.SECONDS,
                workQueue,
                threadFactory,
                rejectedHandler
        );

        // workQueue.size() is the number of queued items, which is zero right after creation, not
        // the capacity of 10000.
        RsLog.logDefault("Downloader----- initExecutor corePoolSize = " + corePoolSize
                + "\nmaximumPoolSize = " + maxPoolSize
                + "\nkeepAliveTime = 30"
                + "\nworkQueue.size = " + workQueue.size());


    }

    /**
     * Without a config builder, tasks use a fresh OkHttpClient with default settings.
     */
    public final void initTaskBuilder(Config config) {
        if(config != null && config.getTaskBuilder() != null ){
            taskBuilder = config.getTaskBuilder();
            return;
        }

        taskBuilder = new OkHttpTaskBuilder()
                .setClient(new OkHttpClient());
    }

    /**
     * Every task callback goes through here, so the order of posting is the order in which
     * listeners see events.
     */
    public final void post(Runnable runnable){
        handler.post(runnable);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 下载任务，顶层需要做好幂等判断
     */
    public void download(Entity entity , @Nullable DownloadListener listener) {
        // The caller is expected to avoid starting the same id twice; nothing here checks for an
        // existing task.
        RsLog.logDefault("Downloader----- download url = " + Entity.getFileName(entity));
        RsLog.logDefault("下载preview create download task " + Entity.getId(entity));

        // Each callback only posts the matching handle method, so worker-thread events never reach
        // listeners directly.
        Task task = taskBuilder.newTask(entity, new Task.Callback() {
            @Override
            public void onSuccess(Entity entity) {
                post(()-> handleSuccess(entity, listener));
            }

            @Override
            public void onCanceled(Entity entity,boolean silence) {
                post(()-> handleCanceled(entity,silence, listener));
            }

            @Override
            public void onProgress(Entity entity, int progress) {
                post(()-> handleProgress(entity, progress, listener));
            }

            @Override
            public void onRejected(Entity entity) {
                post(()-> handleRejected(entity, listener));
            }

            @Override
            public void onStart(Entity entity) {
                post(()-> handleStart(entity, listener));
            }

            @Override
            public void onFailed(Entity entity,Exception exception) {
                post(()-> handleFailed(entity,exception, listener));
            }
        });

        // Raised on the calling thread before queuing, so start and 0% are posted ahead of
        // anything the worker reports.
        task.notifyStart();
        task.notifyProgress(0);

        // Registered before execute so that cancel can find a task that is still queued and so
        // that a rejection can remove it again. A duplicate id replaces the earlier entry, after
        // which cancel(entity) reaches only the newer task.
        tasks.put(Entity.getId(entity), task);
        executor.execute(task);
    }

    /**
     * 取消
     */
    public void cancel(Entity entity) {
        // Only sets the task's flag; an unknown id, or one already removed after finishing, is
        // ignored.
        Task task = tasks.get(Entity.getId(entity));
        if (task != null) {
            task.cancel();
        }
    }


    /**
     * 取消
     */
    public void cancelAll() {
        // Only flags each task; entries stay in the map until each task's posted outcome removes
        // them.
        for(Map.Entry<String , Task> entry : tasks.entrySet()){
            if(entry.getValue() != null){
                entry.getValue().cancel();
            }
        }

    }


    /**
     * 文件基本信息
     */
    public static class Entity {

        /**
         * When false, an existing target file is reported as a successful download without any
         * request; when true it is deleted and fetched again.
         */
        public boolean deleteOnExist = false;
        public boolean isOptional = false;
        /**
         * Sole identity of the entity: it is the tasks key and the only field used by equals and
         * hashCode.
         */
        public final String id;
        public String downloadUrl;
        public String fileName;
        public String dirPath;
        public String extra;

        /**
         * 扩展参数
         */

        public Object payload;

        public Object payload2;


        /**
         * When true, bytes go to a file named "temp" plus fileName in the same directory and are
         * moved to fileName only after a complete download.
         */
        public boolean needTempName;


        public Entity(String id){
            this.id = id;
        }

        /**
         * These static accessors dereference the argument, so a null entity throws a
         * NullPointerException.
         */
        public static String getId(Entity entity){
            return entity.id;
        }

        public static String getFileName(Entity entity){
            return entity.fileName;
        }

        public static String getDownloadUrl(Entity entity){
            return entity.downloadUrl;
        }

        public static String getDirPath(Entity entity){
            return entity.dirPath;
        }

        public static boolean isDeleteOnExist(Entity entity){
            return entity.deleteOnExist;
        }

        public Entity setNeedTempName(boolean needTempName) {
            this.needTempName = needTempName;
            return this;
        }

        public boolean needTempName() {
            return needTempName;
        }

        public Entity setDirPath(String dirPath) {
            this.dirPath = dirPath;
            return this;
        }

        public Entity setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
            return this;
        }

        public Entity setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Entity setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Entity setOptional(boolean optional) {
            isOptional = optional;
            return this;
        }

        public Entity setPayload(Object payload) {
            this.payload = payload;
            return this;
        }

        public Entity setPayload2(Object payload2) {
            this.payload2 = payload2;
            return this;
        }

        public String getExtra() {
            return extra;
        }

        public String getFileName() {
            return fileName;
        }

        public String getId() {
            return id;
        }

        public boolean isOptional() {
            return isOptional;
        }

        /**
         * Two entities with the same id but different URLs or paths are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Entity entity = (Entity) o;
            return Objects.equals(id, entity.id);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id);
        }

        @Override
        public String toString() {
            return "Entity{" +
                    "id='" + id + '\'' +
                    ", extra='" + extra + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", dirPath='" + dirPath + '\'' +
                    ", payload=" + payload +
                    ", payload2=" + payload2 +
                    ", needTempName=" + needTempName +
                    ", deleteOnExist=" + deleteOnExist +
                    ", isOptional=" + isOptional +
                    '}';
        }
    }


    /**
     * Extension point: download calls newTask exactly once per call and runs the returned Task on
     * the executor.
     */
    public static abstract class TaskBuilder {

        public abstract Task newTask(Entity entity, Task.Callback callback);
    }

    public static class OkHttpTaskBuilder extends TaskBuilder {

        public OkHttpClient client;

        public OkHttpTaskBuilder() {

        }


        @Override
        public Task newTask(Entity entity, Task.Callback callback) {

            // Passes on whatever client setClient stored; it is null if setClient was never
            // called.
            return new OkHttpTask(client, entity, callback);
        }

        public OkHttpTaskBuilder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }
    }

    public static abstract class Task implements Runnable {

          /**
           * Volatile because cancel is called from another thread while the worker thread reads
           * the flag between chunks.
           */
          public volatile boolean canceled;
          public volatile boolean silent;
        public final Entity entity;
        public final Callback callback;

        public Task( Entity entity, Callback callback) {
            this.entity = entity;
            this.callback = callback;
        }

        public Callback getCallback() {
            return callback;
        }

        /**
         * Sets a flag only; the work stops when doWork next checks it, at the start or after the
         * next read.
         */
        public void cancel() {
            RsLog.logDefault("Downloader----- Task cancel url = " + Entity.getFileName(entity));
            canceled = true;
        }

        public Entity getEntity() {
            return entity;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public boolean isSilent() {
            return silent;
        }

        @Override
        public void run() {
            doWork();
        }

        public abstract void doWork();

        /**
         * Passes the silent flag so listeners can tell a quiet cancel apart.
         */
        public void notifyCanceled() {
            RsLog.logDefault("Downloader----- Task notifyCanceled url = "
                    + Entity.getFileName(entity)
                    + " silence = " + silent);
            if (callback != null) {
                callback.onCanceled(entity,this.isSilent());
            }

        }

        /**
         * A task flagged as canceled reports cancellation instead of failure, so errors that
         * follow a cancel reach listeners as cancels.
         */
        public void notifyFailed(Exception e) {
            RsLog.logDefault("Downloader----- Task notifyFailed url = "
                    + Entity.getFileName(entity)
                    + " e = " + Log.getStackTraceString(e)
            );
            if (isCanceled()) {
                notifyCanceled();
                return;
            }

            if (callback != null) {
                callback.onFailed(entity, e);
            }
        }

        public void notifyProgress(int percentage) {
            if (callback != null) {
                callback.onProgress(entity, percentage);
            }
        }

        public void notifyStart() {
            RsLog.logDefault("Downloader----- Task notifyStart url = " + Entity.getFileName(entity));
            if (callback != null) {
                callback.onStart(entity);
            }
        }

        /**
         * Same rule as notifyFailed: a canceled task never reports success.
         */
        public void notifySuccess() {
            RsLog.logDefault("Downloader----- Task notifySuccess url = " + Entity.getFileName(entity));
            if (isCanceled()) {
                notifyCanceled();
                return;
            }
            if (callback != null) {
                callback.onSuccess(entity);
            }
        }

        public interface Callback {
            void onSuccess(Entity entity);

            void onCanceled(Entity entity,boolean silence);

            void onStart(Entity e);

            void onFailed(Entity entity,Exception exception);

            void onRejected(Entity entity);

            void onProgress(Entity entity,int progress);
        }
    }

    /**
     * onCanceled and onRejected are optional no-ops; the other four must be implemented.
     */
    public static abstract class DownloadListener {

        public abstract void onStart(Entity entity);

        public abstract void onSuccess(Entity entity);

        public abstract void onFailed(Entity entity,Exception e);

        public void onCanceled(Entity entity,boolean silence) {

        }

        public void onRejected(Entity entity) {

        }

        public abstract void onProgress(Entity entity,int progress);

    }

    //====================================ok http
    public static class OkHttpTask extends Task {

        public final OkHttpClient client;

        public OkHttpTask(OkHttpClient client ,Entity entity,  Callback callback) {
            super(entity, callback);
            this.client = client;
        }

        /**
         * Runs on a worker thread: checks for cancellation, reuses or deletes an existing target,
         * requests the URL, streams the body with progress and cancel checks, then optionally
         * moves the temp file and reports success.
         */
        @Override
        public void doWork() {
            RsLog.logDefault("Downloader----- Task doWork " + Entity.getDownloadUrl(getEntity()));
            // Catches tasks that were canceled while still waiting in the queue.
            if (this.isCanceled()) {
                this.notifyCanceled();
                return;
            }

            Request request = new Request.Builder()
                    .url(Entity.getDownloadUrl(getEntity()))
                    .build();

            try {

                // The result of mkdirs is not checked; a directory that cannot be created surfaces
                // later when the output stream is opened.
                File dirFile = new File(Entity.getDirPath(getEntity()));
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                File targetFile = new File(Entity.getDirPath(getEntity()), getEntity().getFileName());
                // Reusing an existing file makes no network call and reports 100 and success right
                // away.
                if (targetFile.exists()) {

                    if(!Entity.isDeleteOnExist(getEntity())){
                        this.notifyProgress(100);
                        RsLog.logDefault("Downloader----- downloader","文件存在");
                        this.notifySuccess();
                        return;
                    }

                    try {
                        RsLog.logDefault("DOWNLOADTAG 文件存在，先删除 " + targetFile.delete());
                    } catch (Exception e) {
                        RsLog.logDefault("DOWNLOADTAG 文件存在，删除失败 " + e.getMessage());
                        e.printStackTrace();
                    }

                }
                Response response = client.newCall(request).execute();
                // Any status other than 200 fails, including other 2xx codes, and the body text is
                // appended to the message.
                if (response.code() != 200) {
                    if (response.code() == 404) {
                        this.notifyFailed(new Exception("文件不存在，404"+response.body().string()));
                    } else {

                        this.notifyFailed(new Exception("下载失败，错误码" + response.code()+response.body().string()));
                    }

                    return;
                }
                // For example, fileName "a.apk" is written as "tempa.apk"; any leftover temp file
                // is deleted first so writing starts fresh.
                File rawDownloadFile = targetFile;
                if(getEntity().needTempName()){
                    File tempFile = new File(Entity.getDirPath(getEntity()),
                            "temp"+getEntity().getFileName());
                    tempFile.delete();
                    rawDownloadFile = tempFile;
                }
                InputStream in = null;
                FileOutputStream out = null;

                try {
                    in = response.body().byteStream();
                    long total;

                    // OkHttp returns -1 when the length is unknown.
                    total = response.body().contentLength();

                    try{
                        RsLog.logDefault("-----------" + "下载文件的大小为 " + total + " " +
                                FileUtils2.INSTANCE.formatSize(total));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    out = new FileOutputStream(rawDownloadFile);

                    // 缓存数组
                    byte[] buffer;
                    // Bodies larger than 8096 bytes use an 8096-byte buffer; smaller or
                    // unknown-length bodies (total -1) use 2048 bytes.
                    if(total > 8096){
                        buffer = new byte[8096];
                    }else{
                        buffer = new byte[2 * 1024];
                    }
                    // 写入到文件
                    int progress = 0;
                    long progressCount = 0;
                    while (true) {
                        int len;
                        len = in.read(buffer);

                        if (len == -1) {
                            break;
                        }

                        // Cancellation is checked once per chunk. The bytes already written stay
                        // on disk, and with needTempName they stay in the temp file.
                        if (!this.isCanceled()) {
                            out.write(buffer, 0, len);
                            progressCount = progressCount + len;

                            // Truncating percentage: with total 10000, after 8096 bytes it is
                            // (int) 80.96 = 80, and after 10000 bytes it is 100.
                            progress = (int) ((progressCount * 1f / total) * 100);
                            this.notifyProgress(progress);
                        } else {
                            if(!this.isSilent()){
                                this.notifyCanceled();

                            }
                            break;
                        }
                    }
                    // 完成后关闭流
                    out.flush();
                    in.close();
                    out.close();

                    // With no reported content length, or an empty body, a read that ran to the end
                    // counts as complete.
                    if (total <= 0 && !this.isCanceled()) {
                        progress = 100;
                        this.notifyProgress(progress);
                    }
                    // Success is reported only when the last computed percentage is exactly 100,
                    // meaning the bytes read reached the reported content length, or the length was
                    // unknown or zero. A loop that ends
                    // through cancellation reaches neither success nor failure here.
                    if (progress == 100) {
                        // On API 26 and above, Files.move replaces an existing target; older
                        // versions use renameTo, where a false result is reported as a failure.
                        if(getEntity().needTempName()){
                            try {
                                RsLog.logDefault("Downloader----- downloader","文件下载完成，准备把temp前缀去掉");
                                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Files.move(rawDownloadFile.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                } else{

                                    if(!rawDownloadFile.renameTo(targetFile)){
                                        this.notifyFailed(new Exception("rename failed，no message"));
                                        return;
                                    }
                                }
                            }catch (IOException e){
                                this.notifyFailed(new Exception("rename failed，" + e.getMessage()));
                                return;
                            }
                        }
                        // Holds the worker thread for one second before success; an interrupt here
                        // lands in the catch below and is reported through notifyFailed.
                        Thread.sleep(1000);
                        this.notifySuccess();
                    }
                } catch (Exception e) {
                    this.notifyFailed(e);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                this.notifyFailed(e);
            }
        }
    }

    /**
     * 其他配置，比如自定义 Executor
     */
    public static class Config {
        public ExecutorService executor;

        public TaskBuilder taskBuilder;

        public ExecutorService getExecutor() {
            return executor;
        }


        public TaskBuilder getTaskBuilder() {
            return taskBuilder;
        }



        public Config setTaskBuilder(TaskBuilder taskBuilder) {
            this.taskBuilder = taskBuilder;
            return this;
        }
    }

    /**
     * Like every handle method, this calls the global listener first and then the per-call one, on
     * the main thread.
     */
    private void handleStart(Entity entity, DownloadListener listener) {
        if (this.listener != null) {
            this.listener.onStart(entity);
        }
        if (listener != null) {
            listener.onStart(entity);
        }
    }

    private void handleSuccess(Entity entity, DownloadListener listener) {
        // Removal is by id, so if a newer task was registered under the same id, that newer entry
        // is removed instead.
        this.tasks.remove(Entity.getId(entity));
        if (this.listener != null) {
            this.listener.onSuccess(entity);
        }
        if (listener != null) {
            listener.onSuccess(entity);
        }
    }

    private void handleFailed(Entity entity, Exception exception,DownloadListener listener) {
        this.tasks.remove(Entity.getId(entity));
        if (this.listener != null) {
            this.listener.onFailed(entity,exception);
        }
        if (listener != null) {
            listener.onFailed(entity,exception);
        }
    }

    private void handleCanceled(Entity entity ,boolean silence,  DownloadListener listener) {
        this.tasks.remove(Entity.getId(entity));
        if (this.listener != null) {
            this.listener.onCanceled(entity,silence);
        }
        if (listener != null) {
            listener.onCanceled(entity,silence);
        }
    }

    private void handleRejected(Entity entity, DownloadListener listener) {

        // The global listener is called before the per-call one.
        this.tasks.remove(Entity.getId(entity));
        if (this.listener != null) {
            this.listener.onRejected(entity);
        }
        if (listener != null) {
            listener.onRejected(entity);
        }


    }

    /**
     * Progress never touches the tasks map; only final outcomes remove entries.
     */
    private void handleProgress(Entity entity, int progress, DownloadListener listener) {
        if (this.listener != null) {
            this.listener.onProgress(entity, progress);
        }
        if (listener != null) {
            listener.onProgress(entity, progress);
        }
    }
}
