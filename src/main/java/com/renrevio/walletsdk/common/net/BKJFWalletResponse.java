/*
 * Generic envelope for a server response, holding a numeric code, an info text and a typed data
 * payload.
 */
package com.renrevio.walletsdk.common.net;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.Serializable;

/**
 * 网络响应结果类
 */
public class BKJFWalletResponse<T> implements Serializable {
    public int code;
    public String info;
    public T data;

    @Override
    public String toString() {
        AppMethodBeat.i(81443);
        // data is printed through its own toString, so the output depends on T.
        String string = "BKJFWalletResponse{" +
                "code=" + code +
                ", info='" + info + '\'' +
                ", data=" + data +
                '}';
        AppMethodBeat.o(81443);
        return string;
    }
}
