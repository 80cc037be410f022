/*
 * Draws a bitmap as a panorama through PanoramaShader. setBitmap only records the new bitmap and
 * moves the current texture id to staleTextureId. The next draw, on the GL thread, deletes that
 * stale texture, uploads the bitmap and builds the model matrix. Unlike ImageViewObject, the
 * bitmap reference is kept after upload.
 */
package com.lansaren.android.render.objects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansaren.android.render.baseGeometry.PanoramaShader;
import com.lansaren.android.render.framework.Object3D;
import com.lansaren.android.render.glutils.GLUtil;

import javax.microedition.khronos.opengles.GL10;

public class PanoramaObject extends Object3D {

    public final PanoramaShader shader = new PanoramaShader();
    public int textureId = -1;
    public Bitmap bitmap = null;
    public float[] modelMatrix = new float[16];
    private int staleTextureId = -1;

    public PanoramaObject() {
        super("");
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (this.textureId != -1) staleTextureId = this.textureId;
        this.textureId = -1;
    }

    @Override
    public void draw(GL10 gl10, float[] projectionMatrix, float[] viewMatrix, float zoom) {
        updateWorldMatrix();
        if (this.textureId == -1) {
            if (staleTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{staleTextureId}, 0);
                staleTextureId = -1;
            }
            this.textureId = GLUtil.loadTexture(bitmap);
            // No texture was produced, so nothing is drawn and the next draw tries the upload
            // again.
            if (this.textureId == -1) return;
        }

        System.arraycopy(localMatrix, 0, modelMatrix, 0, 16);
        // The local matrix is copied first, so the -90 degree turn about X and the uniform scale
        // of 10 never build up in localMatrix across frames.
        Matrix.rotateM(modelMatrix, 0, -90, 1, 0, 0);
        Matrix.scaleM(modelMatrix, 0, 10, 10, 10);

        shader.draw(gl10, projectionMatrix, viewMatrix, modelMatrix, textureId);
    }
}
