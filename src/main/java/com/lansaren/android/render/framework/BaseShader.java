package com.lansaren.android.render.framework;

/**
 * A drawable shader. Its program and locations are built once per GL context by
 * {@link ShaderCompiler#getOrCompile}, which calls {@link #createHandler()} on the GL thread.
 */
public abstract class BaseShader {

    /**
     * Compiles the program and looks up its locations. Runs on the GL thread with a current
     * context.
     */
    public abstract BaseShaderHandler createHandler();
}
