/*
 * Keeps one shared instance holding the application context and a listener, starts the floating
 * spirit service, and relays show, dismiss, icon-click and permission events from the service and
 * view to that listener. init must run before startSpirit, which builds its intent from the stored
 * context.
 */
package com.lansaren.dimensionplus.spirit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

/**
 * 精灵，此类是单例，你可以给他初始化个回调，
 * 用来接受精灵的回调
 * 启动精灵前，请调用 {@link Spirit#init(Context, SpiritCallback)}
 */
public class Spirit {
    public interface SpiritCallback{

        /**
         * 精灵被添加到窗口的时候
         */
        void onShow();

        /**
         * 精灵从窗口移除的时候
         */
        void onDismiss();

        /**
         * 精灵的图标被点击的时候
         */
        void onIconClick();

        /**
         * 悬浮窗权限回调结果的时候
         */
        void onPermissionGranted();
    }

    public SpiritCallback callback;
    @SuppressLint("StaticFieldLeak")
    public static final Spirit INSTANCE = new Spirit();
    public static Spirit getInstance(){
        return INSTANCE;
    }


    public Context context;

    public void init(Context context, SpiritCallback callback){
        // Only the application context is kept, so the static instance does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public void notifyDismiss(){
        // Each notify method does nothing until a callback has been set through init.
        if(callback != null) callback.onDismiss();
    }

    public void notifyPermissionGranted(){
        if(callback != null) callback.onPermissionGranted();
    }

    public void notifyShow(){
        if(callback != null) callback.onShow();
    }

    public void notifyIconClick(){
        if(callback != null) callback.onIconClick();
    }

    /**
     * 启动精灵
     */
    public void startSpirit(){
        Intent intent = new Intent(context, SpiritService.class);
        context.startService(intent);
    }


}
