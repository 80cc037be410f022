/*
 * Carries the parameters for starting a wallet page as public fields, filled in one pass from a
 * Builder. Callers chain the Builder setters, each of which returns the same Builder, then call
 * build, which passes the Builder to the constructor to copy every field across. The Builder
 * checks nothing, so any field left unset stays null for strings and 0 for the two ints.
 */
package com.renrevio.walletsdk.model;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class BKWalletStartData {
    public String animationType;
    public String callbackUrl;
    public int currentListenerId;
    public String data;
    public String navCloseType;
    public String navType;
    public String orderId;
    public int requestCode;
    public String url;

    /**
     * Its fields are public, so they can also be assigned directly before build. Setters and
     * direct assignment write to the same fields.
     */
    public static class Builder {
        public String animationType;
        public String callbackUrl;
        public int currentListenerId;
        public String data;
        public String navCloseType;
        public String navType;
        public String orderId;
        public int requestCode;
        public String url;

        public Builder setAnimationType(String animation) {
            animationType = animation;
            return this;
        }

        public Builder setCallbackUrl(String callBackUrl) {
            callbackUrl = callBackUrl;
            return this;
        }

        public Builder setCurrentListenerId(int requestBKListenerId) {
            currentListenerId = requestBKListenerId;
            return this;
        }

        public Builder setData(String dataj) {
            data = dataj;
            return this;
        }

        public Builder setNavCloseType(String closeType) {
            navCloseType = closeType;
            return this;
        }

        public Builder setNavType(String type) {
            navType = type;
            return this;
        }

        public Builder setOrderId(String orderIdj) {
            orderId = orderIdj;
            return this;
        }

        public Builder setRequestCode(int code) {
            requestCode = code;
            return this;
        }

        public Builder setUrl(String urlj) {
            url = urlj;
            return this;
        }

        public BKWalletStartData build() {
            AppMethodBeat.i(74161);
            BKWalletStartData walletStartData = new BKWalletStartData(this);
            AppMethodBeat.o(74161);
            return walletStartData;
        }
    }

    /**
     * Copies all nine fields from the Builder at construction. Later changes to the Builder do not
     * reach an object that is already built.
     */
    public BKWalletStartData(Builder builder) {
        AppMethodBeat.i(68947);
        orderId = builder.orderId;
        navType = builder.navType;
        animationType = builder.animationType;
        url = builder.url;
        data = builder.data;
        callbackUrl = builder.callbackUrl;
        requestCode = builder.requestCode;
        currentListenerId = builder.currentListenerId;
        navCloseType = builder.navCloseType;
        AppMethodBeat.o(68947);
    }
}
