/*
 * A FrameLayout that hosts one GLSurfaceView, acts as its renderer and forwards draw, resize and
 * creation callbacks to the current SCNScene. Before each frame and on surface creation it enables
 * face culling, depth testing and blending according to its flags. It does not call glDisable when
 * a flag is false. Touches go to an SCNGesture only while the default gesture is enabled, and hit
 * tests go to the scene with the view's size.
 */
package com.lansaren.rsscenekit_module.RSSceneKit;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lansaren.rsscenekit_module.RSSceneKit.HitTest.SCNHitTest;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SCNView extends FrameLayout implements GLSurfaceView.Renderer {
    public final String tag = "SCNView";
    public GLSurfaceView glView;
    public SCNScene scene;
    public boolean cullFace = false;
    public boolean depthTest = false;
    public boolean blend = false;
    public SCNGesture gestureHandler;
    public boolean defaultGestureEnabled = false;

    public SCNView(@NonNull Context context) {
        super(context);
        this.initGLView(context);
    }

    public SCNView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initGLView(context);
    }

    public SCNView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initGLView(context);
    }

    /**
     * Returns an empty list when no scene is set.
     */
    public ArrayList<SCNHitTest.SCNHitTestResult> hitTest(float x, float y, SCNHitTest.SCNHitTestSearchModel model) {
        return this.scene != null ? this.scene.hitTest(this.getWidth(), this.getHeight(), x, y, model) : new ArrayList<>();
    }

    public void initGLView(Context context) {
        GLSurfaceView glSurfaceView = new GLSurfaceView(context);
        // Both -1 values are MATCH_PARENT, so the GL surface fills the layout.
        this.addView(glSurfaceView, -1, -1);
        // Asks GL to keep the EGL context while paused, so GL resources need not be rebuilt on
        // resume.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        // Requests an OpenGL ES 2.0 context to match the GLES20 calls.
        glSurfaceView.setEGLContextClientVersion(2);
        // Eight bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // Format 1 is PixelFormat.RGBA_8888.
        glSurfaceView.getHolder().setFormat(1);
        this.glView = glSurfaceView;
        this.gestureHandler = new SCNGesture(context, this);
    }

    public void pause() {
        if (this.glView != null) {
            this.glView.onPause();
        }

    }

    public void resume() {
        if (this.glView != null) {
            this.glView.onResume();
            // Mode 1 is RENDERMODE_CONTINUOUSLY, so frames keep drawing without requestRender.
            this.glView.setRenderMode(1);
        }

    }

    public final void applyGlState() {
        if (this.cullFace) {
            // 2884 is GL_CULL_FACE.
            GLES20.glEnable(2884);
        }

        if (this.depthTest) {
            // 2929 is GL_DEPTH_TEST and 513 is GL_LESS; clearing depth to 1 lets any fragment
            // nearer than the far plane pass.
            GLES20.glEnable(2929);
            GLES20.glDepthFunc(513);
            GLES20.glDepthMask(true);
            GLES20.glClearDepthf(1.0F);
        }

        if (this.blend) {
            // 3042 is GL_BLEND; factors 1 and 771 are GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the blend
            // for premultiplied alpha.
            GLES20.glEnable(3042);
            GLES20.glBlendFunc(1, 771);
        }

    }

    public void setBlend(boolean blend) {
        this.blend = blend;
    }

    public void setCullFace(boolean cullFace) {
        this.cullFace = cullFace;
    }

    public void setDepthTest(boolean depthTest) {
        this.depthTest = depthTest;
    }

    public void onDrawFrame(GL10 gl10) {
        this.applyGlState();
        if (this.scene != null) {
            this.scene.onDrawFrame(gl10);
        }

    }

    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        if (this.scene != null) {
            this.scene.onSurfaceChanged(gl10, width, height);
        }

    }

    public void onSurfaceCreated(GL10 gl10, EGLConfig egl9EGLConfig) {
        this.applyGlState();
        if (this.scene != null) {
            this.scene.onSurfaceCreated(gl10, egl9EGLConfig);
        }

    }

    /**
     * Claims the whole touch stream while the default gesture is on, even when the handler itself
     * ignores the event.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.defaultGestureEnabled) {
            this.gestureHandler.handleTouch(event);
            return true;
        } else {
            return false;
        }
    }

    public void setEnableDefaultGesture(boolean enable) {
        this.defaultGestureEnabled = enable;
        if (this.gestureHandler != null) {
            this.gestureHandler.setEnabled(enable);
        }

    }

    /**
     * GLSurfaceView accepts setRenderer only once and throws IllegalStateException on a second
     * call, so setScene can be called once per view; this call also starts the GL thread.
     */
    public void setScene(SCNScene scene) {
        this.scene = scene;
        this.glView.setRenderer(this);
    }

    public void setSurfaceOnTop(boolean ontop) {
        this.glView.setZOrderOnTop(ontop);
    }

    public SCNScene getScene() {
        return this.scene;
    }
}
