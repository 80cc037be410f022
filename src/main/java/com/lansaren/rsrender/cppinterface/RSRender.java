/*
 * Wraps a native renderer handle and whether this object owns it. The no-argument constructor has
 * the native side create one and takes ownership. release is synchronized, deletes the native
 * object only when owned, and zeroes the handle so later calls do nothing; finalize also runs it.
 */
package com.lansaren.rsrender.cppinterface;

public class RSRender {
    public transient long nativePtr;
    public transient boolean owned;

    public RSRender(long cPtr, boolean cMemoryOwn) {
        this.owned = cMemoryOwn;
        this.nativePtr = cPtr;
    }

    public RSRender() {
        this(RSRenderModuleJNI.new_RSRender(), true);
    }

    public synchronized void release() {
        if (this.nativePtr != 0L) {
            if (this.owned) {
                this.owned = false;
                RSRenderModuleJNI.delete_RSRender(this.nativePtr);
            }

            this.nativePtr = 0L;
        }

    }

    public int initNativeView(String name, Object view) {
        return RSRenderModuleJNI.RSRender_initNativeView(this.nativePtr, this, name, view);
    }

    @Override
    public void finalize() {
        this.release();
    }
}
