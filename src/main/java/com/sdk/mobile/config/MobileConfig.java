/*
 * Holds request parameters that JsonUtil turns into a JSON string: apk and cm are copied from
 * BaseConfig's static fields at construction, c, v and n get fixed defaults, and r records the
 * construction time in milliseconds.
 */
package com.sdk.mobile.config;

import com.sdk.base.module.config.BaseConfig;
import com.sdk.model.JsonSerializable;
import com.sdk.util.JsonUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class MobileConfig implements JsonSerializable {

    // Field names are serialized as JSON keys by toJsonString().
    public long r;

    public String n;

    public String apk;

    public String cm;

    public int c;

    public String v;

    public MobileConfig() {
        AppMethodBeat.i(122860);
        this.apk = BaseConfig.apk;
        this.cm = BaseConfig.cm;
        this.c = 1;
        this.v = "1.0";
        this.n = "OAuth";
        // r is set only here, so an instance serialized later still carries its creation time.
        this.r = System.currentTimeMillis();
        AppMethodBeat.o(122860);
    }

    public String getApiKey() {
        return apk;
    }

    public String getCM() {
        return cm;
    }

    public String toJsonString() {
        AppMethodBeat.i(122861);
        String str = JsonUtil.toJson(this);
        AppMethodBeat.o(122861);
        return str;
    }
}
