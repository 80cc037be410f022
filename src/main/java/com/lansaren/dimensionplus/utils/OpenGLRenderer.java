package com.lansaren.dimensionplus.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Draws on a Surface from its own thread, which the constructor starts: an OpenGL ES 2 context
 * on the surface, then the worker's onCreate, then onDraw once per frame (each frame is swapped
 * to the surface, so the loop runs at the display's rate) until onDraw returns false or the
 * surface is gone, then onDestroy and the EGL teardown.
 */
public class OpenGLRenderer extends Thread {

    /**
     * The drawing of one renderer; every call runs on the renderer's thread with its context
     * current.
     */
    public interface Worker {
        void onCreate();

        /**
         * Draws one frame; false ends the loop.
         */
        boolean onDraw();

        void onDestroy();
    }

    private final Surface surface;
    private final Worker worker;

    public OpenGLRenderer(Surface surface, Worker worker) {
        super("OpenGLRenderer");
        this.surface = surface;
        this.worker = worker;
        start();
    }

    @Override
    public void run() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        int[] configAttribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            EGL14.eglTerminate(display);
            return;
        }
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface,
                new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);

        worker.onCreate();
        while (surface.isValid() && worker.onDraw()) {
            if (!EGL14.eglSwapBuffers(display, eglSurface)) {
                break;
            }
        }
        worker.onDestroy();

        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, context);
        EGL14.eglTerminate(display);
    }
}
