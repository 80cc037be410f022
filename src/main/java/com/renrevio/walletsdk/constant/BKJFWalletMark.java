/*
 * Keeps three process-wide boolean flags in one lazily created instance, so code that sets a flag
 * and code that later reads it see the same object through getInstance. Every flag starts false
 * and changes only through its setter; nothing here resets them.
 */
package com.renrevio.walletsdk.constant;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class BKJFWalletMark {

    private static BKJFWalletMark instance;
    private boolean openMiniProgramFromWalletSDK;
    private boolean miniProgramResultNormalToAPP;
    private boolean wechatResultNormalToAPP;

    private BKJFWalletMark() {

    }

    /**
     * Checks for null twice: the outer check skips the lock once the instance exists, and the
     * inner check under the class lock stops two racing first callers from each building an
     * instance.
     */
    public static BKJFWalletMark getInstance() {
        AppMethodBeat.i(79412);
        if (instance == null) {
            synchronized (BKJFWalletMark.class) {
                if (instance == null) {
                    instance = new BKJFWalletMark();
                }
            }
        }
        BKJFWalletMark bkjfWalletMark = instance;
        AppMethodBeat.o(79412);
        return bkjfWalletMark;
    }

    public boolean isMiniProgramResultNormalToAPP() {
        return miniProgramResultNormalToAPP;
    }

    public boolean isOpenMiniProgramFromWalletSDK() {
        return openMiniProgramFromWalletSDK;
    }

    public boolean isWechatResultNormalToAPP() {
        return wechatResultNormalToAPP;
    }

    public void setMiniProgramResultNormalToAPP(boolean miniProgramResultNormalToAPP) {
        this.miniProgramResultNormalToAPP = miniProgramResultNormalToAPP;
    }

    public void setOpenMiniProgramFromWalletSDK(boolean openMiniProgramFromWalletSDK) {
        this.openMiniProgramFromWalletSDK = openMiniProgramFromWalletSDK;
    }

    public void setWechatResultNormalToAPP(boolean wechatResultNormalToAPP) {
        this.wechatResultNormalToAPP = wechatResultNormalToAPP;
    }

}
