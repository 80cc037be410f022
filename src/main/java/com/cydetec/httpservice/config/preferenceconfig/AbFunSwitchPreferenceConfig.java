/*
 * Declares the base config for feature switches, where subclasses decide through forceHookNetwork
 * whether network requests are hooked. getKey is final and returns this class's canonical name for
 * all of them.
 */
package com.cydetec.httpservice.config.preferenceconfig;

import com.cydetec.httpservice.config.AppPreferenceConfig;

/**
 * <p>
 * - 功能开关的抽象实现，具体开关在自行定义的开关设置中实现,可以放在一个类中(一般是功能开关类)统一配置
 */

public abstract class AbFunSwitchPreferenceConfig implements AppPreferenceConfig.IPreferenceConfig {

    public static final String TAG = AbFunSwitchPreferenceConfig.class.getCanonicalName();

    @Override
    public final String getKey() {
        return TAG;
    }

    /**
     * 是否对网络请求进行hook
     *
     * @return ture-hook，false-不hook
     */
    public abstract boolean forceHookNetwork();
}
