/*
 * Holds process-wide switches for non-fatal error and custom event reporting as static flags
 * behind a lazily created singleton. Creating the singleton also tries to attach a
 * CurrentPageListener to the page-event manager. If accessing the upload utilities throws,
 * registration is skipped and retried the next time isOpenNonfatalError is called.
 */
package com.ke.non_fatal_error;

import com.ke.httpserver.event.LJQPageEventManager;
import com.ke.httpserver.upload.LJQUploadUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ReportSwitch {

    private static volatile ReportSwitch instance;

    /**
     * Both flags start false and nothing in this class sets them back to false once opened.
     */
    private static boolean sOpenNonfatalError = false;
    private static boolean sOpenCustomerEvent = false;

    public CurrentPageListener mCurrentPageListener;

    private ReportSwitch() {
        AppMethodBeat.i(110539);
        registerListener();
        AppMethodBeat.o(110539);
    }

    public static ReportSwitch getInstance() {
        AppMethodBeat.i(110561);
        // Double-checked locking, where the volatile field makes the fully constructed instance
        // visible to other threads.
        if (instance == null) {
            synchronized (ReportSwitch.class) {
                if (instance == null) {
                    instance = new ReportSwitch();
                }
            }
        }
        AppMethodBeat.o(110561);
        return instance;
    }

    private synchronized void registerListener() {
        AppMethodBeat.i(110552);
        if (mCurrentPageListener != null) {
            AppMethodBeat.o(110552);
            return;
        }
        // Probing LJQUploadUtils first means any exception leaves mCurrentPageListener null, which
        // is what lets a later call retry.
        try {
            LJQUploadUtils.getInstance();
        } catch (Exception e) {
            AppMethodBeat.o(110552);
            return;
        }
        mCurrentPageListener = new CurrentPageListener();
        LJQPageEventManager.getInstance(LJQUploadUtils.getAppContext()).registerPageEventListener(mCurrentPageListener);
        AppMethodBeat.o(110552);
    }

    /**
     * 打开自定义事件上报
     */
    public void openCustomerEvent() {
        sOpenCustomerEvent = true;
    }

    public boolean isOpenCustomerEvent() {
        return sOpenCustomerEvent;
    }

    /**
     * 手动打开优选策略
     */
    public void openNonfatalError() {
        sOpenNonfatalError = true;
    }

    /**
     * 返回 nonfatal error 优选策略状态，页面监听未注册时先尝试注册
     */
    public boolean isOpenNonfatalError() {
        AppMethodBeat.i(110574);
        if (mCurrentPageListener == null) {
            registerListener();
        }
        boolean ret = sOpenNonfatalError;
        AppMethodBeat.o(110574);
        return ret;
    }
}
