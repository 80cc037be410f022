/*
 * A singleton holding a static flag for custom event upload, which starts enabled and can be
 * closed and reopened at any time. Construction probes LJQUploadUtils and ignores any exception,
 * so the singleton is created whether or not that call succeeds, and the probe never touches the
 * flag.
 */
package com.ke.non_fatal_error.event;

import com.ke.httpserver.upload.LJQUploadUtils;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class CustomEventSwitch {

    private CustomEventSwitch() {
        AppMethodBeat.i(110062);
        registerListener();
        AppMethodBeat.o(110062);
    }

    private static volatile CustomEventSwitch instance;

    /**
     * Defaults to true, unlike the flags in ReportSwitch, which start false.
     */
    private static boolean sOpenCustomEvent = true;


    public static CustomEventSwitch getInstance() {
        AppMethodBeat.i(110075);
        if (instance == null) {
            synchronized (CustomEventSwitch.class) {
                if (instance == null) {
                    instance = new CustomEventSwitch();
                }
            }
        }
        AppMethodBeat.o(110075);
        return instance;
    }

    private void registerListener() {
        AppMethodBeat.i(110066);
        try {
            LJQUploadUtils.getInstance();
        } catch (Exception e) {
            AppMethodBeat.o(110066);
            return;
        }
        AppMethodBeat.o(110066);
    }

    /**
     * 关闭自定义事件上报
     */
    public void closeCustomEventUpload() {
        sOpenCustomEvent = false;
    }

    /**
     * 是否开启自定义事件上报
     */

    public boolean isOpenCustomEventUpload() {
        return sOpenCustomEvent;
    }

    /**
     * 打开自定义事件上报
     */
    public void openCustomEventUpload() {
        sOpenCustomEvent = true;
    }

}
