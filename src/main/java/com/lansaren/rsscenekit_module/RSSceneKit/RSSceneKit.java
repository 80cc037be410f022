/*
 * Keeps one process-wide instance that stores an Android Context; release drops the context and
 * clears ShaderUtil.programCache.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.content.Context;

import com.lansaren.rsscenekit_module.RSSceneKit.Shader.ShaderUtil;

public class RSSceneKit {
    public static volatile RSSceneKit instance = null;
    public Context context;

    public RSSceneKit() {
    }

    public static RSSceneKit getInstance() {
        // Double-checked locking: the volatile field lets this unsynchronized check see only a
        // fully built instance, and the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized(RSSceneKit.class) {
                if (instance == null) {
                    instance = new RSSceneKit();
                }
            }
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void release() {
        this.context = null;
        ShaderUtil.programCache.clear();
    }
}
