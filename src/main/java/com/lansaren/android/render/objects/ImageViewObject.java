/*
 * Draws a bitmap as a textured quad through ImageViewShader. It is used both as a free object and
 * as a billboard marker attached to other objects. Setters only store state on the caller's
 * thread. draw, which runs on the GL thread, turns that state into a texture and a model matrix.
 * Swapping the bitmap replaces the texture lazily: the old id is kept in staleTextureId and
 * deleted by the next draw before the new bitmap is uploaded. Children are drawn after the quad,
 * with this object's local matrix folded into their projection matrix.
 */
package com.lansaren.android.render.objects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.renderscript.Float2;

import com.lansaren.android.base.Float3;
import com.lansaren.android.render.baseGeometry.ImageViewShader;
import com.lansaren.android.render.framework.Object3D;
import com.lansaren.android.render.glutils.GLUtil;
import com.lansaren.android.utils.MatrixUtil;

import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImageViewObject extends Object3D {

    public ImageViewShader shader = null;
    public int textureId = -1;
    /**
     * Volatile because it is written by setters and read and cleared by draw on the GL thread.
     */
    public volatile Bitmap bitmap = null;
    public Boolean recycleBitmap = false;
    public float aspectRatio = 1;
    public float baseScale = 1;
    public float currentScale = 1;
    public float tiltAngle = 0;
    public float rotationY = 0;
    public float alpha = 1f;
    /**
     * 1 or 0, copied from the bitmap at upload time so the shader still has it after the bitmap
     * reference is dropped.
     */
    public int premultiplied = 0;
    /**
     * mirrorNow is the per-draw copy of mirrored. When it is true the quad keeps a fixed size;
     * when it is false the quad grows with zoom.
     */
    public boolean mirrored = false,mirrorNow = false;
    /**
     * -1 disables the limit; any other value caps how large the quad may appear as zoom rises (see
     * draw).
     */
    public float distanceLimit = -1;
    public boolean keepInverseView = false;
    /**
     * Offset in quad units, applied only when keepInverseView is set; scaled by currentScale *
     * zoom so it stays the same size on screen.
     */
    public Float2 anchor = new Float2(0,0);
    public float rotationX = 0,rotationZ = 0;
    public float[] modelMatrix = new float[16];
    public float[] inverseViewMatrix = new float[16];
    /**
     * Texture replaced by setBitmapAndRecycle before any GL call could delete it; freed by the
     * next draw.
     */
    private int staleTextureId = -1;

    /**
     * Called only from setPosition2; setPositionY and direct matrix writes do not notify.
     */
    public Function1<? super Float3, Unit> onPositionChanged;

    public ImageViewObject() {
        super("");
        this.shader = new ImageViewShader(false);
        setEnabled(false);
    }

    public ImageViewObject(Boolean flipVertical) {
        super("");
        this.shader = new ImageViewShader(flipVertical);
        setEnabled(false);
    }

    public float getRotationY() {

        return rotationY;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public boolean isMirrored(){
        return mirrored;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public void setBitmap(Bitmap bitmap) {
        this.setBitmapAndRecycle(bitmap, false);
    }

    public void setBitmapAndRecycle(Bitmap bitmap, Boolean recycle) {
        this.bitmap = bitmap;
        this.recycleBitmap = recycle;
        if (this.bitmap != null) {
            // Width over height, for example 200x100 gives 2, which later stretches the quad's X
            // scale.
            this.aspectRatio = (this.bitmap.getWidth() * 1.0f) / this.bitmap.getHeight();
        }
        // -1 makes the next draw upload this bitmap in place of the current texture, which that
        // draw deletes on the GL thread.
        if (textureId != -1) staleTextureId = textureId;
        textureId = -1;
    }

    public void setScale(float scale) {
        baseScale = scale;
        currentScale = scale;
    }

    public void setKeepInverseView(boolean keepInverseView) {
        this.keepInverseView = keepInverseView;
    }

    public void setDistanceLimit(float distanceLimit){
        this.distanceLimit = distanceLimit;
    }
    public void setMirrored(boolean mirrored){this.mirrored = mirrored;
    }

    public void setAnchor(Float2 anchor){
        this.anchor = anchor;
    }

    public void setRotationX(float angle){
        this.rotationX = angle;
    }

    public void setRotationZ(float angle){
        this.rotationZ = angle;
    }

    /**
     * Writes the translation slots of the column-major local matrix, refreshes the world matrix
     * and then reports the new position.
     */
    public void setPosition2(float set_x, float set_y, float set_z){

        float[] matrix = localMatrix;

        matrix[12] = set_x;

        matrix[13] = set_y;

        matrix[14] = set_z;

        updateWorldMatrix();

        if (this.onPositionChanged != null) {
            this.onPositionChanged.invoke(new Float3(set_x, set_y, set_z));
        }
    }

    public void setPositionY(float y){
        float[] matrix = localMatrix;
        matrix[13] = y;
        updateWorldMatrix();
    }

    @Override
    public void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom) {

        updateWorldMatrix();

        // Upload branch. It runs after a new bitmap was set or while no texture exists yet.
        if (this.textureId == -1) {
            if (staleTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{staleTextureId}, 0);
                staleTextureId = -1;
            }
            this.textureId = GLUtil.loadTexture(bitmap);
            if (bitmap != null) {
                // Read before the bitmap is dropped, because the bitmap field is cleared just
                // below.
                premultiplied = bitmap.isPremultiplied() ? 1 : 0;
                if (!recycleBitmap) bitmap.recycle();
                bitmap = null;
            }
            // Upload gave no texture, so this frame is skipped and the next draw enters the upload
            // branch again.
            if (this.textureId == -1) {
                return;
            }
        }

        System.arraycopy(localMatrix, 0, modelMatrix, 0, 16);

        // Rotations are applied Y, then X, then Z to a copy of the local matrix, so localMatrix
        // itself is never rotated.
        Matrix.rotateM(modelMatrix,0,rotationY,0,1,0);

        if(rotationX != 0){
            Matrix.rotateM(modelMatrix,0,rotationX,1,0,0);
        }

        if(rotationZ != 0){
            Matrix.rotateM(modelMatrix,0,rotationZ,0,0,1);
        }

        mirrorNow = mirrored;

        currentScale = baseScale;

        // Example: baseScale 0.08, distanceLimit 40, zoom 80 gives currentScale 0.08 * 40 / 80 =
        // 0.04.
        if(distanceLimit != -1){
            if(zoom > distanceLimit){
                currentScale *= distanceLimit/zoom;
            }
        }

        if(keepInverseView){
            // The upper-left 3x3 of the inverse view matrix is the camera's orientation. Copying
            // it over the model rotation makes the quad face the camera and discards the rotations
            // applied above, while the translation in slots 12 to 14 is kept.
            Matrix.invertM(inverseViewMatrix,0,viewMatrix,0);
            modelMatrix[0] = inverseViewMatrix[0];
            modelMatrix[1] = inverseViewMatrix[1];
            modelMatrix[2] = inverseViewMatrix[2];
            modelMatrix[4] = inverseViewMatrix[4];
            modelMatrix[5] = inverseViewMatrix[5];
            modelMatrix[6] = inverseViewMatrix[6];
            modelMatrix[8] = inverseViewMatrix[8];
            modelMatrix[9] = inverseViewMatrix[9];
            modelMatrix[10] = inverseViewMatrix[10];
            Matrix.translateM(modelMatrix,0,currentScale*zoom*anchor.x,currentScale*zoom*anchor.y,0);
        }

        if(mirrorNow){
            if(shader.isFlipped()){
                // A flipped shader's quad is scaled in X and Y; otherwise X and Z are scaled and Y
                // is left at 1.
                Matrix.scaleM(modelMatrix, 0, aspectRatio * currentScale, currentScale, 1);
            } else {
                Matrix.scaleM(modelMatrix, 0, aspectRatio * currentScale, 1, currentScale);
            }
        } else {
            // Zoom-dependent growth for unmirrored quads, for example zoom 1 gives 0.6 + 0.8 = 1.4
            // and zoom 4 gives 2.4 + 1.6 = 4.0.
            float mirrorZoomScale = 0.6f * zoom + (float) Math.sqrt(zoom) * 0.4f * 2.0f;
            if(shader.isFlipped()){
                Matrix.scaleM(modelMatrix, 0, currentScale*mirrorZoomScale*aspectRatio, currentScale*mirrorZoomScale, 1);
            } else {
                Matrix.scaleM(modelMatrix, 0, currentScale*mirrorZoomScale*aspectRatio, 1, currentScale*mirrorZoomScale);
            }
        }

        shader.draw(gl, projectionMatrix, viewMatrix, modelMatrix, textureId, alpha, premultiplied);

        for (Object3D child : this.getChildren()) {
            float[] matrix =  MatrixUtil.identityMatrix();
            // Each child gets projection times this object's local matrix as its projection, so it
            // is placed relative to this object.
            Matrix.multiplyMM(matrix, 0, projectionMatrix, 0, this.localMatrix, 0);
            child.draw(gl, matrix, viewMatrix, zoom);
        }
    }

    @Override
    public void markDirty() {
        // Besides the base handling, frees the current GL texture, which must happen on a thread
        // with the GL context.
        super.markDirty();
        if (this.textureId != -1) {
            int[] textures = new int[1];
            textures[0] = this.textureId;
            GLES20.glDeleteTextures(1, textures, 0);
        }
    }
}
