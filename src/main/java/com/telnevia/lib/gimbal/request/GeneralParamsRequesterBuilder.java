/*
 * Builder for general parameter requests. Callers add ParamsRequest items and set a Callback, then
 * either build a ParamsRequester or build it and run it at once as a get or as a set.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnevia.lib.gimbal.event.ResponseEvent;

import java.util.List;

public interface GeneralParamsRequesterBuilder extends ParamsRequesterBuilder {
    void addRequest(@NonNull ParamsRequest request);

    void setCallback(Callback callback);

    @NonNull
    ParamsRequester build();

    void buildAndExecGet();

    void buildAndExecSet();

    interface Callback {
        void onSuccess(@NonNull List<ResponseEvent> responses);

        /**
         * Unlike success, failure may bring a null response list.
         */
        void onFail(@Nullable List<ResponseEvent> responses);
    }
}
