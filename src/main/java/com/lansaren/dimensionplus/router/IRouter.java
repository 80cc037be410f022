/*
 * Contract for a route that, given a Context, attempts navigation and reports whether it
 * succeeded.
 */
package com.lansaren.dimensionplus.router;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * @description 路由接口
 */
public interface IRouter {

    boolean navigate(@NonNull Context context);
}
