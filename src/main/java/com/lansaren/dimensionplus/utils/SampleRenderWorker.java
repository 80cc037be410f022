/*
 * Clears each frame to a green whose brightness swings smoothly: the sine of an ever-growing phase
 * is shifted and halved into 0..1, completing one cycle every 120 draws.
 */
package com.lansaren.dimensionplus.utils;

import android.opengl.GLES20;

public class SampleRenderWorker implements OpenGLRenderer.Worker
{
    public double phase = 0d;

    @Override
    public void onCreate()
    {
    }

    @Override
    public boolean onDraw()
    {
        phase += 0.05235987755982988; // 1/60*PI
        double value = (Math.sin(phase) + 1) / 2;
        GLES20.glClearColor(0, (float) value, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        return true;
    }

    @Override
    public void onDestroy()
    {
    }
}
