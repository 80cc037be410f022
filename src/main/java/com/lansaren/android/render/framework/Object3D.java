package com.lansaren.android.render.framework;

import android.opengl.Matrix;

import com.lansaren.android.base.Float3;
import com.lansaren.android.render.glutils.CameraValueNew;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node of the scene: a local transform, children, and flags for drawing and picking.
 * <p>
 * Without a parent the world matrix is the local matrix itself (the same array), so moving a
 * top-level object through either field moves it. Under a parent the world matrix is parent world
 * × local, refreshed by {@link #updateWorldMatrix()}.
 */
public abstract class Object3D {

    public String objectId;
    public float[] localMatrix = new float[16];
    public float[] worldMatrix = localMatrix;
    /**
     * Set while the object animates; the world keeps requesting frames while any drawn object is
     * ready.
     */
    public boolean ready = false;
    /**
     * Set by {@link #markDirty()}: the object's GL resources are gone and loads for it should stop.
     */
    public volatile boolean dirty = false;

    private boolean enabled = true;
    private boolean visible = true;
    private boolean pickable = true;
    private Object3D parent = null;
    private final List<Object3D> children = new CopyOnWriteArrayList<>();

    public Object3D(String objectId) {
        this.objectId = objectId;
        Matrix.setIdentityM(localMatrix, 0);
    }

    public String getName() {
        return objectId;
    }

    public void setName(String name) {
        this.objectId = name;
    }

    /**
     * Draws with the given matrices; zoom is the camera zoom.
     */
    public abstract void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom);

    /**
     * Draws with the camera's own matrices.
     */
    public void render(GL10 gl, CameraValueNew camera) {
        draw(gl, camera.getProjectionMatrix(), camera.getViewMatrix(), camera.getZoom());
    }

    public float[] getLocalMatrix() {
        return localMatrix;
    }

    /**
     * Copies the matrix into the local matrix.
     */
    public void setLocalMatrix(float[] matrix) {
        System.arraycopy(matrix, 0, localMatrix, 0, 16);
        updateWorldMatrix();
    }

    public float[] getWorldMatrix() {
        return worldMatrix;
    }

    /**
     * The world matrix after refreshing it from the parents.
     */
    public float[] getWorldTransform() {
        updateWorldMatrix();
        return worldMatrix;
    }

    /**
     * The world transform, as the transform an editor reads back.
     */
    public float[] getTransform() {
        return getWorldTransform();
    }

    public void updateWorldMatrix() {
        if (parent != null) {
            Matrix.multiplyMM(worldMatrix, 0, parent.getWorldTransform(), 0, localMatrix, 0);
        }
    }

    /**
     * Sets the translation of the local matrix.
     */
    public void setPosition(float x, float y, float z) {
        localMatrix[12] = x;
        localMatrix[13] = y;
        localMatrix[14] = z;
        updateWorldMatrix();
    }

    /**
     * The translation of the local matrix.
     */
    public Float3 getPosition() {
        return new Float3(localMatrix[12], localMatrix[13], localMatrix[14]);
    }

    public Object3D getParent() {
        return parent;
    }

    public void setParent(Object3D parent) {
        this.parent = parent;
        if (parent == null) {
            worldMatrix = localMatrix;
        } else {
            if (worldMatrix == localMatrix) {
                worldMatrix = new float[16];
            }
            updateWorldMatrix();
        }
    }

    public List<Object3D> getChildren() {
        return children;
    }

    /**
     * Adds the child once and makes this its parent.
     */
    public void addChild(Object3D child) {
        if (child == null || children.contains(child)) {
            return;
        }
        children.add(child);
        child.setParent(this);
    }

    public void removeChild(Object3D child) {
        if (child != null && children.remove(child)) {
            child.setParent(null);
        }
    }

    /**
     * The first child with the given name, searching children before grandchildren.
     */
    public Object3D findChild(String name) {
        for (Object3D child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        for (Object3D child : children) {
            Object3D found = child.findChild(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean hasMarkers() {
        return !children.isEmpty();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isPickable() {
        return pickable;
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    public boolean isRenderable() {
        return true;
    }

    /**
     * clickPoint holds the ground x and z of the touch. A pickable object is hit when its world
     * position lies within minRange × scale of it on both axes.
     */
    public boolean hitTest(float[] clickPoint, float scale, float minRange) {
        if (!pickable) {
            return false;
        }
        float range = minRange * scale;
        return Math.abs(worldMatrix[12] - clickPoint[0]) < range
                && Math.abs(worldMatrix[14] - clickPoint[1]) < range;
    }

    /**
     * Called when a tap that hit this object is released.
     */
    public void onRelease() {
    }

    /**
     * Marks GL resources as lost, for example after the GL context was recreated. Children are
     * marked as well.
     */
    public void markDirty() {
        dirty = true;
        for (Object3D child : children) {
            child.markDirty();
        }
    }
}
