/*
 * Carries only an opaque native handle, which starts at zero.
 */
package com.lansaren.rsrender.cppinterface;

public class SWIGTYPE_p_RSPlatformGL {
    public transient long pointer = 0L;

    public SWIGTYPE_p_RSPlatformGL() {
    }
}
