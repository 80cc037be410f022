package com.lansaren.android.render.framework;

import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds each shader's handler once per GL context and keeps it. A call with another GL context
 * drops the handlers of the previous one, whose programs are gone with it.
 */
public final class ShaderCompiler {

    private static final Map<BaseShader, BaseShaderHandler> handlers = new WeakHashMap<>();
    private static GL10 currentGl = null;

    private ShaderCompiler() {
    }

    /**
     * Must run on the GL thread.
     */
    public static synchronized BaseShaderHandler getOrCompile(GL10 gl, BaseShader shader) {
        if (gl != currentGl) {
            handlers.clear();
            currentGl = gl;
        }
        BaseShaderHandler handler = handlers.get(shader);
        if (handler == null) {
            handler = shader.createHandler();
            handlers.put(shader, handler);
        }
        return handler;
    }
}
