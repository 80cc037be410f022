/*
 * Builder for one system parameter request, which is set on it and then built and run.
 */
package com.telnevia.lib.gimbal.request;

import androidx.annotation.NonNull;

public interface SysParamsRequesterBuilder extends ParamsRequesterBuilder {
    void setRequest(@NonNull SysParamsRequest request);

    void buildAndExecute();
}
