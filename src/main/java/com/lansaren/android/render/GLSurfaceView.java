package com.lansaren.android.render;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The GL view of the render module. Its {@link Renderer} is the platform renderer, so a class
 * that implements it can be handed to {@link #setRenderer}.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
    }

    public GLSurfaceView(Context context) {
        super(context);
    }

    public GLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
