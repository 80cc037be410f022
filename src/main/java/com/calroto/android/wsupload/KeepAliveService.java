/*
 * Singleton that keeps a WebSocket connection alive and pushes stored messages through it. start
 * builds a HandlerThread whose looper backs serviceHandler. Requests become Messages with a code
 * (10000 connect with a string, 10001 close, 10002 flush the store, 10003 reconnect), so socket
 * calls run on that thread. Payloads are saved in WsDataManager and removed only after a
 * successful send. Socket callbacks arrive through ConnectionHandler: a connect result hops to the
 * main looper to record settings and flush, a failure starts a backoff retry chain, and a close
 * fires the pending StopListener.
 */
package com.calroto.android.wsupload;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.calroto.android.wsupload.bean.ExtraDataBean;
import com.calroto.android.wsupload.keep.CommandResult;
import com.calroto.android.wsupload.keep.ConnectionHandler;
import com.calroto.android.wsupload.keep.ConnectionStatus;
import com.calroto.android.wsupload.keep.ThreadPoolManager;
import com.calroto.android.wsupload.keep.WebSocketManager;
import com.calroto.android.wsupload.keep.WsConfigurationDel;
import com.calroto.android.wsupload.keep.WsDataManager;
import com.calroto.android.wsupload.keep.command.ActionCommand;
import com.calroto.android.wsupload.keep.command.Command;
import com.calroto.android.wsupload.keep.command.DigCommand;
import com.calroto.android.wsupload.keep.command.SystemInfoCommand;
import com.calroto.android.wsupload.log.WsLog;
import com.calroto.android.wsupload.utils.BatteryUtil;
import com.calroto.android.wsupload.utils.IntenetUtil;
import com.calroto.android.wsupload.utils.MemoryUtils;
import com.calroto.android.wsupload.utils.NetQualityUtils;

import java.util.List;

/**
 * uploader core layer
 */
public class KeepAliveService  implements ConnectionHandler {

    public final static String TAG = KeepAliveService.class.getSimpleName();
    public StopListener stopListener ;
    public LogRecord logRecord ;

    /**
     * Backoff delays in seconds, used in order by retryConnection, with retryIndex pointing at the
     * next one. A failure leads to at most seven reconnect attempts: the first at once, then 4, 8,
     * … up to 128 s apart. The index resets only on connect, on a Connected heartbeat or on
     * cleanup.
     */
    public static final int[] RETRY_INTERVALS = {4, 8, 16, 32, 64, 128, 256};//in seconds
    /**
     * Volatile because handleCommandResult resets it on the main thread, while retries and
     * heartbeats read and advance it on the service thread.
     */
    public volatile int retryIndex = 0 ;

    public String connectionId ;
    public Application application ;
    public int appWsLifeCycle = 0;
    /**
     * Both values are copied from the connect result's ws_config. cdnFileLink stays null until a
     * result carries it and is passed along on each heartbeat.
     */
    public String cdnFileLink = null;
    public Runnable delayStopRunnable = null;
    //Java实现单例（推荐）：静态内部类
    public static class Holder {
        public static KeepAliveService instance = new KeepAliveService();

        public static KeepAliveService getInstance() {
            return instance;
        }
    }

    public static KeepAliveService getInstance(){
        return Holder.getInstance();
    }

    public interface ServiceThreadCallBack{
        void onLooperReady(Looper looper) ;
    }


    public interface StopListener {
        void onStopped() ;
    }

    public ServiceHandler serviceHandler;
    /**
     * Created on the main looper, so connect results are always handled on the main thread,
     * whatever thread the socket callback used.
     */
    public Handler mainHandler = new MainHandler(Looper.getMainLooper());

    private KeepAliveService() {
    }

    /**
     * Runs on the new thread once its looper is prepared. serviceHandler is non-null only from
     * here on, and the caller's callback is told afterwards, so it can post requests at once.
     */
    private void initServiceHandler(ServiceThreadCallBack callBack,Looper looper) {
        serviceHandler = new ServiceHandler(looper);
        if (callBack != null){
            callBack.onLooperReady(looper);
        }
    }

    public class ServiceHandlerThread extends HandlerThread {
        public final ServiceThreadCallBack callback;


        public ServiceHandlerThread(String name, ServiceThreadCallBack callback) {
            super(name);
            this.callback = callback;
        }
        @Override
        public void onLooperPrepared() {
            // Looper.myLooper() is this thread's looper here, because onLooperPrepared runs on the
            // HandlerThread's own run().
            if (callback != null){
                callback.onLooperReady(Looper.myLooper());
            }
        }
    }

    /**
     * Delivers connection results on the main thread.
     * */
    public class MainHandler extends Handler{
        public MainHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(@NonNull Message msg) {
            handleCommandResult(msg);
        }
    }

    public class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WsLog.a("webSocket handleMessage: " + msg.what);
            switch (msg.what) {
                // hand the raw string to the socket manager
                case 10000:
                    // The service itself is passed as the ConnectionHandler, so the socket's
                    // connect, error and close callbacks come back to this class.
                    String connectUrl = (String) msg.obj;
                    WebSocketManager.getInstance().connect(connectUrl,getInstance());
                    break;
                // close the connection
                case 10001:
                    if (WebSocketManager.getInstance().getStatus() != ConnectionStatus.Closed &&
                            WebSocketManager.getInstance().getStatus() != ConnectionStatus.Closing) {
                        WebSocketManager.getInstance().close();
                    }
                    break;
                // send the queued messages
                case 10002:
                    // Sends the stored messages in list order. Each one is removed only after
                    // sendMessage reports success, so failed ones stay stored and go out on a
                    // later flush.
                    List<Message> savedMessages = WsDataManager.INSTANCE.findMessages();
                    if (savedMessages != null ) {
                        for (Message savedMessage : savedMessages) {
                            String message = (String) savedMessage.obj;
                            boolean messageSent = WebSocketManager.getInstance().sendMessage(message);
                            if (messageSent) {
                                WsLog.a("send message successful! " + savedMessage.arg1);
                                boolean result = WsDataManager.INSTANCE.removeMessage(savedMessage);
                                WsLog.a("remove message saved result: " + result + " " + savedMessage.arg1);
                            } else {
                                WsLog.a("send message fail! ");
                            }
                        }
                    }else {
                        WsLog.a("findMessages null do nothing ! ");
                    }
                    break;
                // reconnect
                case 10003:
                    WebSocketManager.getInstance().reconnect() ;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The listener is stored before the close is posted, so onDisconnected can call it when the
     * socket reports the close. DelayStopTask uses this to clean up.
     */
    public void requestStop(StopListener stopListener){
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        this.stopListener = stopListener ;
        Message msg = Message.obtain();
        msg.what = 10001;
        serviceHandler.sendMessage(msg);
    }


    public void autoConnectEveryTime() {
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        serviceHandler.postDelayed(new Runnable() {
            public void run() {
                KeepAliveService.this.triggerConnectionCheck();
            }
        }, 2000);
    }

    public void triggerConnectionCheck(){
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 10003;
        serviceHandler.sendMessage(msg);

    }

    @Override
    public void onResult(CommandResult commandResult) {

    }

    @Override
    public void onDisconnected() {
        WsLog.a(" == onClosed ==");
        // Only a listener stored by requestStop and not yet cleared by stopAndCleanup is called.
        if (stopListener != null){
            stopListener.onStopped();
        }
    }

    @Override
    public void onError() {
        WsLog.a(" == onFailure ==");
        retryOnFailure();
    }

    @Override
    public void onConnected(CommandResult commandResult) {
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        // Code 1 is the only case handleCommandResult acts on. The result travels in msg.obj
        // across to the main looper.
        msg.what = 1;
        msg.obj = commandResult ;
        mainHandler.sendMessage(msg);
    }

    /**
     * Runs on the service thread through scheduleRetry. Only a Failure status continues the chain.
     * Init, Closed or Closing end it with a log, and any other status ends it silently.
     */
    private void retryConnection() {
        ConnectionStatus status = WebSocketManager.getInstance().getStatus();

        if (status == ConnectionStatus.Init
                || status == ConnectionStatus.Closed
                || status == ConnectionStatus.Closing) {
            WsLog.a("loopMessage status not fit ~ " + status);
            return;
        }

        if (status == ConnectionStatus.Failure) {

            int length = RETRY_INTERVALS.length;
            if (length <= retryIndex){
                return;
            }

            int intervalInSeconds = RETRY_INTERVALS[retryIndex];
            WsLog.a("loopMessage status try ~ mCurRetryIndex: " + retryIndex + " period: " + intervalInSeconds);

            // Example: with retryIndex 2, a reconnect is posted now, the index becomes 3, and the
            // next check runs 16 s later.
            triggerConnectionCheck();
            retryIndex++;
            scheduleRetry(intervalInSeconds, false);
        }
    }

    /**
     * The HandlerThread is handed to ThreadPoolManager rather than started directly.
     * serviceHandler stays null until onLooperReady fires, and requests made before that are
     * logged and dropped.
     */
    public void start(@NonNull Application application, ServiceThreadCallBack serviceThreadCallBack, @NonNull WsConfigurationDel configuration){
        this.application = application;
        ServiceHandlerThread thread = new ServiceHandlerThread(TAG, new ServiceThreadCallBack() {
            @Override
            public void onLooperReady(Looper looper) {
                initServiceHandler(serviceThreadCallBack,looper);
            }
        });
        WsDataManager.INSTANCE.init(application, configuration.getIdentify());
        ThreadPoolManager.getInstance().execute(thread);
        WebSocketManager.getInstance().setConfiguration(configuration);
    }

    /**
     * The name fills both the event and name fields. The command is serialised to a string and
     * stored for sending. A null payload or a missing service thread drops the event.
     */
    public void sendDigEvent(String name,String event_id,JsonObject digJson){

        if (digJson == null){
            WsLog.a("webSocket digAction digJson == null");
           return;
        }

        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }

        Message msg = Message.obtain();
        msg.what = Command.DIG.getVal();
        DigCommand.DigEventData digEventData = new DigCommand.DigEventData();
        DigCommand.DigEventDataBean digEventDataBean = new DigCommand.DigEventDataBean();
        digEventDataBean.setId(event_id);
        digEventDataBean.setEvent(name);
        digEventDataBean.setName(name);
        digEventDataBean.setData(digJson);
        digEventData.setEvent(digEventDataBean);
        msg.obj = DigCommand.newBuilder().data(digEventData).build().toString();
        enqueueMessage(msg);
    }

    public void sendActionCommand(String action,int count,ExtraDataBean extraData){
        Message msg = Message.obtain();
        msg.obj = ActionCommand.newBuilder().event(action).data(ActionCommand.ActionData.newBuilder().action(count).extra(extraData).build2()).build().toString();
        enqueueMessage(msg);
    }

    /**
     * The message is stored first, and a flush is requested only if the store accepted it. Without
     * a service thread the stored copy waits for a later flush, such as processDelayedMessages
     * after the next connect.
     */
    public void enqueueMessage(Message message){
        boolean b = WsDataManager.INSTANCE.addToMessages(message);
        WsLog.a("webSocket message add " + b);
        if (b){
            sendQueuedMessages();
        }
    }

    public void sendRawMessage(String message) {
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 10000;
        // Code 10000 hands this string to WebSocketManager.connect on the service thread.
        msg.obj = message;
        serviceHandler.sendMessage(msg);
    }


    /**
     * Each tick runs on the service thread. While Connected, it resets retryIndex, stores a "ping"
     * with net_quality, net_type, battery and memory fields, and reposts itself. Any other status
     * ends the chain for good, so it must be started again. The delay is widened to long, so 30 s
     * becomes 30000 ms; with immediately the first tick is not delayed.
     */
    public void scheduleHeartbeat(int intervalInSeconds, int leftRetryTimes, boolean immediately) {
        WsLog.a("loopMessage period: " + intervalInSeconds + " count: " + leftRetryTimes);
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        try {
            serviceHandler.postDelayed(new Runnable() {
                public void run() {
                    ConnectionStatus status = WebSocketManager.getInstance().getStatus();
                    if (status == ConnectionStatus.Init
                            || status == ConnectionStatus.Closed
                            || status == ConnectionStatus.Closing) {
                        WsLog.a("loopMessage status not fit ~ " + status);
                    }else {
                        if (status == ConnectionStatus.Connected) {
                            retryIndex = 0;//reset retry at last.
                            Message msg = Message.obtain();
                            msg.what = Command.UPLOAD_SYSTEM.getVal();
                            msg.obj = SystemInfoCommand.newBuilder().event("ping").data(SystemInfoCommand.DataBean.newBuilder().net_quality(SystemInfoCommand.DataBean.NetQualityBean.newBuilder().score(NetQualityUtils.a()).build()).net_type(SystemInfoCommand.DataBean.NetTypeBean.newBuilder().type(IntenetUtil.a(application)).build())
                                    .battery(SystemInfoCommand.DataBean.BatteryBean.newBuilder().leave(BatteryUtil.a(application)).build())
                                    .memory(SystemInfoCommand.DataBean.MemoryBean.newBuilder().leave(MemoryUtils.c(application)).used(MemoryUtils.b(application)).build()).build()).build().toString();
                            enqueueMessage(msg);
                            NetQualityUtils.b(cdnFileLink);
                            scheduleHeartbeat(intervalInSeconds, 0, false);
                        }
                    }
                }
            }, immediately ? 0 : intervalInSeconds * 1000L);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public String getConnectionId() {
        return connectionId;
    }

    public LogRecord getLogRecord() {
        return logRecord;
    }

    /**
     * Runs on the main thread for results from onConnected. If data is present it records the
     * connection id, and if ws_config is present also the lifetime and CDN link; otherwise the old
     * values stay. Then it resets the retry index and flushes messages stored while disconnected.
     */
    public final void handleCommandResult(@NonNull Message msg){
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        switch (msg.what) {
            case 1:

                CommandResult commandResult = (CommandResult) msg.obj;
                if (commandResult.getData()!=null){
                    connectionId = commandResult.getData().getConnection_id();
                    if (commandResult.getData().getWs_config() != null){
                        appWsLifeCycle = commandResult.getData().getWs_config().getApp_ws_life_cycle();
                        cdnFileLink = commandResult.getData().getWs_config().getCdn_file_link();
                    }
                }

                retryIndex = 0;
                processDelayedMessages();
                break;
        }
    }


    public boolean isConnectionFailed(){
        ConnectionStatus status = WebSocketManager.getInstance().getStatus();
       return  status == ConnectionStatus.Failure;
    }

    /**
     * A retry chain starts only while retryIndex is 0. Once the chain has advanced, further
     * failures let it run on, and after all seven steps nothing retries until a connect resets the
     * index.
     */
    public void retryOnFailure(){

        if (!isConnectionFailed()){
            WsLog.a("status not fit == " + WebSocketManager.getInstance().getStatus());
            return;
        }

        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }

        if (retryIndex == 0) {
            scheduleRetry(1, true);
        }
    }

    /**
     * With isFirst the delay is ignored and the retry is posted at once. Without a service
     * handler nothing is posted.
     */
    public void scheduleRetry(int delayInSeconds,boolean isFirst) {

        WsLog.a("service retry ing ======");
        ServiceHandler handler = serviceHandler;
        if (handler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        handler.postDelayed(() -> retryConnection(),isFirst ? 0 : (delayInSeconds * 1000L));
    }

    /**
     * Flushes only when the store holds at least one message, so no empty 10002 pass is posted.
     */
    public void processDelayedMessages(){

             int count = WsDataManager.INSTANCE.findMessagesCount();

             WsLog.a("webSocket processDelayMessage count: " + count);

             if (count > 0){
                 sendQueuedMessages();
             }
    }

    public final void sendQueuedMessages() {
        if (serviceHandler == null) {
            WsLog.a("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = 10002;
        serviceHandler.sendMessage(msg);
    }

    /**
     * DelayStopTask calls this once the close is reported. Pending heartbeats and retries are
     * removed before the looper quits, and serviceHandler is then null, so later requests log and
     * return until start runs again.
     */
    public void stopAndCleanup() {
        serviceHandler.removeCallbacksAndMessages(null);
        serviceHandler.getLooper().quit();
        serviceHandler = null;
        stopListener = null;
        retryIndex = 0;
        connectionId = "";
        ThreadPoolManager.getInstance().shutdown();
    }


}
