/*
 * Declares nothing beyond a public no-argument constructor.
 */
package com.lansaren.rsrender.cppinterface;

public class RSRenderModule {

    public RSRenderModule() {
    }
}
