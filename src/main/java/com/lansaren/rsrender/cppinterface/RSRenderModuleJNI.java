/*
 * Declares the native functions that create and delete RSRender handles and initialize a named
 * view for one.
 */
package com.lansaren.rsrender.cppinterface;

public class RSRenderModuleJNI {

    public final static native long new_RSRender();
    public final static native void delete_RSRender(long jarg1);
    public final static native int RSRender_initNativeView(long jarg1, RSRender jarg1_, String jarg2, Object jarg3);

}
