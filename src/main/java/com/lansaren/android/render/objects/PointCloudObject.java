/*
 * Holds one point-cloud scan read from a PLY file and draws it through CloudPointShader, with
 * ImageViewObject children as on-screen markers. Loading starts in loadFromPath or loadFromAlt:
 * they set the loaded and altSource flags and hand the path to PlyLoadManager with tag 1 for path
 * or 0 for altPath. The result comes back through setPlyData, which keeps it only if the tag still
 * matches altSource. draw, setPlyData, clearData and the load methods are synchronized on the
 * instance, so a frame never sees data being swapped or released. Markers are rebuilt through
 * BitmapUtils and attached or detached as children depending on mode and indexType. Equality and
 * hashing use sourceKey alone.
 */
package com.lansaren.android.render.objects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.Matrix;
import android.renderscript.Float2;
import android.renderscript.Float3;

import com.lansaren.android.base.RsBase;
import com.lansaren.android.pointcloudeditor.models.OperateMode;
import com.lansaren.android.render.R;
import com.lansaren.android.render.baseGeometry.CloudPointShader;
import com.lansaren.android.render.framework.Object3D;
import com.lansaren.android.render.framework.World;
import com.lansaren.android.render.glutils.base.GLError;
import com.lansaren.android.render.models.PlyLoadManager;
import com.lansaren.android.render.models.PlyReaderNew;
import com.lansaren.android.render.models.PointIndexType;
import com.lansaren.android.utils.BitmapUtils;
import com.lansaren.android.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

public class PointCloudObject extends Object3D {
    /**
     * Receives load and state events. onPlyLoaded fires from setPlyData when data is accepted,
     * onBusyChanged from setBusy, and the rest through the notify methods. The default methods do
     * nothing.
     */
    public interface Callback {
        void onPlyLoaded();

        void onBusyChanged();

        default void onProgress(float progress) {

        }

        default void onComplete() {
        }

        default void onClear() {
        }
    }

    public int pointSize = 3;
    public int index = 0;
    /**
     * Compared with index when the blue marker bitmap is built; the marker is drawn highlighted
     * only when they are equal.
     */
    public int highlightIndex = -1;
    public PointIndexType indexType = PointIndexType.BLUE;
    public boolean useColor = false;
    public boolean selected = false;
    public boolean enabled2 = true;
    public String path = "", sourceKey = "";
    public CloudPointShader shader = new CloudPointShader();
    public boolean marked = false,hidden = false,preferAlt = false;
    /**
     * mode 1 leaves selectionMarker's bitmap untouched, never attaches loadingMarker in setIndex,
     * and picks the primary floor label; it also makes loadFromPath defer to the alternate path
     * when preferAlt is set.
     */
    public int colorMode = 0,sizeMode = 1,mode = 0;
    public Boolean hasNormal = false;
    public Float3 origin = new Float3(0,0,0);
    public String altPath = "";
    /**
     * True while the data being loaded or held comes from altPath; setPlyData uses it to drop
     * results from the other source.
     */
    public volatile Boolean altSource = false;
    public float scale = 1;
    /** Whether closeup photos are bound to this scan. */
    public boolean hasCloseup = false;

    public volatile Object lock = new Object();
    public File altFile;

    public List<ImageViewObject> pointMarkers = new ArrayList<>();
    public ImageViewObject centerMarker = null;

    /**
     * Loaded once from resources on first use and shared by all instances. Markers take them with
     * recycle set to true, which in ImageViewObject.draw skips the recycle call, so the shared
     * bitmaps survive each upload.
     */
    public static Bitmap starBgBitmap = null;
    public static Bitmap starBitmap = null;
    public static Bitmap starEmptyBitmap = null;

    public static Bitmap getStarBgBitmap() {
        if (starBgBitmap == null) {
            starBgBitmap = ((BitmapDrawable) RsBase.application.getResources().getDrawable(R.drawable.ic_star_bg)).getBitmap();
        }
        return starBgBitmap;
    }

    public static Bitmap getStarBitmap() {
        if (starBitmap == null) {
            starBitmap = ((BitmapDrawable) RsBase.application.getResources().getDrawable(R.drawable.ic_star)).getBitmap();
        }
        return starBitmap;
    }

    public static Bitmap getStarEmptyBitmap() {
        if (starEmptyBitmap == null) {
            starEmptyBitmap = ((BitmapDrawable) RsBase.application.getResources().getDrawable(R.drawable.ic_star_empty)).getBitmap();
        }
        return starEmptyBitmap;
    }

    public void setMarkersVisibility(Boolean show) {
        if (centerMarker != null) centerMarker.setVisible(show);
        for (Object3D marker : pointMarkers) {
            marker.setVisible(show);
        }
    }

    public Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ImageViewObject selectionMarker = new ImageViewObject();
    public ImageViewObject loadingMarker = new ImageViewObject();
    public ImageViewObject labelMarker = new ImageViewObject(true);

    public ImageViewObject rotateMarker = new ImageViewObject();
    public ImageViewObject pauseMarker = new ImageViewObject();


    /**
     * Set when a load is started rather than when it finishes; clearData and setPaths reset it so
     * the next load call reads the file again.
     */
    public volatile Boolean loaded = false;
    public volatile boolean ready2 = false;

    /**
     * Releases the PLY data and the shader's buffers so that a later load begins from nothing.
     */
    public synchronized void clearData() {
        if (plyData != null) {
            plyData.release("clearData");
            plyData = null;
        }
        if (this.shader != null) this.shader.resetVBO();
        loaded = false;
    }

    /**
     * A null or empty argument leaves that path unchanged; any accepted path marks the cloud as
     * not loaded.
     */
    public synchronized void setPaths(String newPath, String newAltPath) {
        if (newPath != null && !newPath.isEmpty()) {
            path = newPath;
            this.file = new File(newPath);
            loaded = false;
        }
        if (newAltPath != null && !newAltPath.isEmpty()) {
            altPath = newAltPath;
            this.altFile = new File(newAltPath);
            loaded = false;
        }
    }

    public File file;
    public volatile PlyReaderNew.PlyData plyData;

    public PointCloudObject(String path, int mode) {
        super(path);
        this.path = path;
        this.file = new File(path);

        this.mode = mode;
        // The shader variant follows mode. The selection marker is then replaced by a flipped one
        // that shrinks once zoom passes 40.
        this.shader.setVariant(mode);

        loadingMarker.setScale(0.02f);

        selectionMarker = new ImageViewObject(true);
        selectionMarker.setScale(0.08f);
        selectionMarker.setDistanceLimit(40);
    }

    /**
     * mode stays 0, the shader variant is not set here, and selectionMarker keeps its default
     * unflipped form at scale 1.
     */
    public PointCloudObject(String path) {
        super(path);
        this.path = path;
        this.file = new File(path);

        loadingMarker.setScale(0.02f);
    }

    // 将世界矩阵乘入视图矩阵后绘制可见的子对象
    public void drawChildren(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom) {
        float[] worldMatrix = this.worldMatrix;
        // Runs only when the world matrix has 1 in its last slot. viewMatrix is overwritten in
        // place with view times world, so the caller's array holds that product afterwards.
        if (worldMatrix.length == 16 && worldMatrix[15] == 1) {
            Matrix.multiplyMM(viewMatrix, 0, viewMatrix, 0, worldMatrix, 0);
            for (Object3D child : getChildren()) {
                if (child.isVisible()) {
                    child.draw(gl, projectionMatrix, viewMatrix, zoom);
                }
                // A GL error check follows every child, drawn or not.
                GLError.reportGlError("draw", "draw");
            }
        }
    }

    /**
     * The scan id is the cloud's source key.
     */
    public String getScanId() {
        return sourceKey;
    }

    public void setScanId(String scanId) {
        this.sourceKey = scanId;
    }

    public boolean isUseColor() {
        return useColor;
    }

    public int getColorMode() {
        return colorMode;
    }

    public float getPositionY() {
        return this.localMatrix[13];
    }

    public int getSizeMode() {
        return sizeMode;
    }

    public void setSelected(boolean set) {
        selected = set;
        updateSelectionMarker();
    }

    public void setHasCloseup(boolean hasCloseup) {
        this.hasCloseup = hasCloseup;
    }

    public void setHidden(boolean set) {
        hidden = set;
    }

    public void setEnabled2(boolean set) {
        this.enabled2 = set;
        updateSelectionMarker();
    }

    public void notifyClearData() {
        if (callback != null) {
            callback.onClear();
        }
    }

    public void notifyProgress(float progress) {
        if (callback != null) {
            callback.onProgress(progress);
        }
    }

    public void notifyComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    // 获取标记点图标的素材
    public final void updateSelectionMarker() {
        if (mode != 1) {
            if (this.indexType == PointIndexType.BLUE) {
                selectionMarker.setBitmap(BitmapUtils.createPointMarkerBitmap(index, false, false, index == highlightIndex, false, enabled2 && selected));
            }else if(this.indexType == PointIndexType.YELLOW){
                selectionMarker.setBitmap(BitmapUtils.createLightCircleBitmap(index,false));
            } else {
                selectionMarker.setBitmap(BitmapUtils.createOrangeCircleBitmap(index,false));
            }
        }
    }

    public void hideRotateButton() {
        removeChild(rotateMarker);
    }

    // 重置加载标记点图标
    public void resetLoadingMarker() {
        // updateIcons also attaches or detaches the loading marker to match indexType before the
        // pause marker is removed.
        updateIcons(); // 更新标注点图标
        removeChild(pauseMarker);
    }

    public void setScale(float set) {
        this.scale = set;
    }

    public void setPointSize(int set) {
        this.pointSize = set;
    }

    public void setUseColor(boolean set) {
        this.useColor = set;
    }

    public void setColorMode(int mode) {
        this.colorMode = mode;
    }

    public void setPositionY(float y) {
        this.localMatrix[13] = y;
    }

    public void setMarkersVisible(boolean visible) {
        selectionMarker.setVisible(visible);
        loadingMarker.setVisible(visible);
        setPickable(visible);
    }

    public void setBusy(boolean busy) {
        // The callback runs before marked is updated, so a callback that reads marked still sees
        // the old value.
        if (callback != null) {
            callback.onBusyChanged();
        }
        marked = busy;
    }

    @Override
    public boolean isRenderable() {
        // A cloud without a sourceKey is never drawn, even with data loaded.
        return !StringUtil.isEmpty(sourceKey);
    }

    @Override
    public boolean isVisible() {
        if (hidden) return false;
        if (World.useElevatedPick && hidden) return false;
        return super.isVisible();
    }

    @Override
    public synchronized void draw(GL10 gl, float[] projectionMatrix, float[] viewMatrix, float zoom) {
        // The world matrix is refreshed before the early returns, so it stays current even on
        // frames where nothing is drawn.
        updateWorldMatrix();
        if (!this.isRenderable()) return;
        if (plyData == null) return;
        if (this.worldMatrix.length != 16 || this.worldMatrix[15] != 1) {
            return;
        }
        if (!this.isVisible()) return;
        shader.draw(gl, projectionMatrix, viewMatrix, getWorldMatrix(), zoom, this.plyData, this.pointSize, this.hidden, this.preferAlt, this.useColor, this.hasNormal, this.origin, this.scale);
        // While the loading marker is shown, it spins 6 degrees per frame and wraps at 360, for
        // example 354 goes to 0.
        if (ready) {
            float rotateY = (loadingMarker.getRotationY() + 6f) % 360;
            loadingMarker.setRotationY(rotateY);
        }
    }

    /**
     * The previous data is released when the new data is kept. The new data is kept only if its
     * source matches altSource, so a load that finishes after a switch of source is discarded.
     * callback must be set when data is accepted.
     */
    public synchronized void setPlyData(PlyReaderNew.PlyData plyData, int source) {
        // Tag 0 is the alternate path and tag 1 the main path, matching the loadPly calls.
        // Example: a main-path load (tag 1) is running when loadFromAlt sets altSource; the tag-1
        // result then fails this test and is released.
        if ((source == 0 && altSource) || (source == 1 && !altSource)) {
            if (this.plyData != null) {
                this.plyData.release("setNewPly1");
            }
            this.plyData = plyData;
            this.callback.onPlyLoaded();
        } else {
            plyData.release("setNewPly2");
        }
    }


    public void setIndex(int index, PointIndexType type) {
        this.index = index;
        this.indexType = type;
        updateSelectionMarker(); // 更新标注点图标

        // The marker always faces the camera and sits 0.5 above the cloud's origin.
        selectionMarker.setKeepInverseView(true);
        this.addChild(selectionMarker);

        selectionMarker.setPositionY(0.5f);

        if (type == PointIndexType.YELLOW_LOADING) {
            if (mode != 1) {
                // The loading bitmap is built once; later calls reuse the marker's existing
                // bitmap.
                if (!loadingMarker.hasBitmap()) loadingMarker.setBitmap(BitmapUtils.createLoadingBitmap());

                this.addChild(loadingMarker);
                this.ready = true;
            }
        } else {
            this.removeChild(loadingMarker);
            this.ready = false;
        }
    }

    public void setSizeMode(int mode) {
        this.sizeMode = mode;
    }

    public void showRotateButton(Boolean face, float scale) {
        // A new bitmap is built on every call. Mirroring keeps the button's size fixed instead of
        // growing with zoom.
        rotateMarker.setBitmap(BitmapUtils.loadBitmapResourceUnscaled(R.drawable.render_pc_rotate));
        rotateMarker.setScale(scale);
        rotateMarker.setMirrored(face);
        if (face) {
            // With face set, a point object at (8, 0, 8) under the button serves as its touch
            // target.
            PointObject rotateTargetMarker = new PointObject("touchTarget");
            float[] m = rotateTargetMarker.getLocalMatrix();
            m[12] = 8;
            m[13] = 0;
            m[14] = 8;
            rotateTargetMarker.setLocalMatrix(m);

            rotateMarker.addChild(rotateTargetMarker);
        }
        this.addChild(rotateMarker);
    }

    public void onOperateModeChanged(OperateMode dataType) {
        updateIconsHighlight();
    }

    /**
     * Same bitmaps as updateSelectionMarker with the highlight flag on. Only the bitmap chain
     * depends on mode; the loading-marker block below runs in every mode.
     */
    public void updateIconsHighlight() {
        if (mode != 1)
            if (this.indexType == PointIndexType.BLUE) {
                selectionMarker.setBitmap(BitmapUtils.createPointMarkerBitmap(index, false, true, index == highlightIndex, false, enabled2 && selected));
            }else if(this.indexType == PointIndexType.YELLOW){
                selectionMarker.setBitmap(BitmapUtils.createLightCircleBitmap(index,true));
            } else {
                selectionMarker.setBitmap(BitmapUtils.createOrangeCircleBitmap(index,true));
            }

        if (this.indexType == PointIndexType.YELLOW_LOADING) {
            this.addChild(loadingMarker);
            this.ready = true;
        } else {
            this.removeChild(loadingMarker);
            this.ready = false;
        }
    }

    public void setHighlightIcon() {
        // Ignores both mode and indexType and always sets the default circle.
        selectionMarker.setBitmap(BitmapUtils.createDefaultCircleBitmap(index, true));
    }

    public void updateIcons() {
        if (mode != 1)
            if (this.indexType == PointIndexType.BLUE) {
                selectionMarker.setBitmap(BitmapUtils.createPointMarkerBitmap(index, false, false, index == highlightIndex, false, enabled2 && selected));
            }else if(this.indexType == PointIndexType.YELLOW){
                selectionMarker.setBitmap(BitmapUtils.createLightCircleBitmap(index,false));
            } else {
                selectionMarker.setBitmap(BitmapUtils.createOrangeCircleBitmap(index,false));
            }


        if (this.indexType == PointIndexType.YELLOW_LOADING) {
            this.addChild(loadingMarker);
            this.ready = true;
        } else {
            this.removeChild(loadingMarker);
            this.ready = false;
        }
    }

    public void updatePointMarkers(Integer pointCount, Integer totalCount) {
        // 创建标注点图标
        for (Object3D marker : pointMarkers) {
            this.removeChild(marker);
        }
        pointMarkers.clear();
        if (pointCount <= 0) {
            this.removeChild(centerMarker);
        } else {
            // 更新中心点图标 + 标注点图标
            if (centerMarker == null) {
                centerMarker = new ImageViewObject(true);
                centerMarker.setKeepInverseView(true);
                centerMarker.setScale(0.08f);
                centerMarker.setBitmapAndRecycle(getStarBgBitmap(), true);
                centerMarker.setAnchor(new Float2(0, 1.375f));
            }
            this.addChild(centerMarker);
            // Centers the stars in steps of 2. For example, totalCount 3 gives x = -2 and anchors
            // -2, 0, 2; totalCount 4 gives x = -3 and anchors -3, -1, 1, 3.
            float x = (totalCount % 2 == 0 ? 1 : 0) - ((totalCount / 2) * 2.0f);
            for (int i = 0; i < totalCount; i++) {
                ImageViewObject marker = new ImageViewObject(true);
                marker.setKeepInverseView(true);
                marker.setScale(0.025f);
                // The first pointCount stars are filled and the rest are empty.
                if (i < pointCount) {
                    marker.setBitmapAndRecycle(getStarBitmap(), true);
                } else {
                    marker.setBitmapAndRecycle(getStarEmptyBitmap(), true);
                }
                marker.setAnchor(new Float2(x + i * 2.0f, 40 * 0.12f));
                pointMarkers.add(marker);
                this.addChild(marker);
            }
        }
    }

    public void setPreferAlt(boolean preferAlt) {
        this.preferAlt = preferAlt;
    }

    public void setLabel(Integer floorNumber, String floorAlias) {
        // A null floorNumber leaves the current label as it is.
        if (floorNumber != null) {
            if (mode == 1) {
                // Floor clouds (mode 1) use the primary index bitmap at 0.025. Other modes use the
                // secondary bitmap at 0.045.
                labelMarker.setBitmap(BitmapUtils.createFloorIndexBitmap(floorNumber, floorAlias));
                labelMarker.setScale(0.025f);
            } else {
                labelMarker.setBitmap(BitmapUtils.createSecondaryFloorIndexBitmap(floorNumber, floorAlias));
                labelMarker.setScale(0.045f);
            }

            labelMarker.setKeepInverseView(true);
            labelMarker.setPositionY(0.7f);

            labelMarker.setMirrored(false);

            this.addChild(labelMarker);
        }
    }

    public synchronized void loadFromAlt() {
        // Loads when an alternate path exists and is not yet the source, or when nothing is
        // loaded. The flags are set before loadPly, so repeated calls do not start a second load.
        if ((altPath != null && !altPath.isEmpty() && !altSource) || !loaded) {
            if (altFile == null) {
                if (altPath != null) {
                    altFile = new File(altPath);
                }
            }
            if (altFile != null && altFile.exists()) {
                altSource = true;
                loaded = true;
                PlyLoadManager.loadPly(this, altPath, 0);
            }
        }

        // This only happens with an empty altPath, and loadFromPath calls back only when altPath
        // is non-empty, so the two methods cannot call each other in a loop.
        if (altPath == null || altPath.isEmpty()) {
            loadFromPath();
        }
    }

    public synchronized void loadFromPath() {
        // With preferAlt set, floor clouds (mode 1) that have an alternate path always load from
        // it.
        if (preferAlt && 1 == mode && altPath != null && !altPath.isEmpty()) {
            loadFromAlt();
        } else {
            // Mirror of loadFromAlt: reloads when switching back from the alternate source or when
            // nothing is loaded.
            if ((path != null && !path.isEmpty() && altSource) || !loaded) {
                if (file == null) {
                    if (path != null) {
                        file = new File(path);
                    }
                }
                if (file != null && file.exists()) {
                    loaded = true;
                    altSource = false;
                    PlyLoadManager.loadPly(this, path, 1);
                }
            }
        }
    }

    @Override
    public void markDirty() {
        super.markDirty();
        // Releases the data and resets the buffers, then deletes the shader's buffer objects.
        this.clearData();

        if (this.shader != null) this.shader.deleteVBO();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PointCloudObject)) {
            return false;
        }
        PointCloudObject object = (PointCloudObject) other;
        // Two clouds with the same sourceKey are equal whatever their paths, which keeps this
        // consistent with hashCode.
        return this.sourceKey.equals(object.sourceKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceKey);
    }
}
