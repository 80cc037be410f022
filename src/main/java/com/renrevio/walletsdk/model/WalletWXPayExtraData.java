/*
 * Builds a serializable payload that pairs a from value with a nested object holding the trade
 * number. The constructor always creates that nested object, so extraData is set on every new
 * instance.
 */
package com.renrevio.walletsdk.model;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.Serializable;

public class WalletWXPayExtraData implements Serializable {
    public WalletPayExtraDataParamter extraData;
    public String from;

    public WalletWXPayExtraData(String from, String tradeNo) {
        AppMethodBeat.i(72750);
        this.from = from;
        this.extraData = new WalletPayExtraDataParamter();
        this.extraData.tradeNo = tradeNo;
        AppMethodBeat.o(72750);
    }

    public static class WalletPayExtraDataParamter {
        public String tradeNo;
    }
}
