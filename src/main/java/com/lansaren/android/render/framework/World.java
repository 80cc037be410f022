/*
 * Renders a scene of Object3D instances on a GLSurfaceView and turns touch input into camera
 * moves, object picks and edits of one selected point cloud. Touches enter through
 * SurfaceViewOnTouch, which routes them by operateMode and selectMode to the orientation gesture,
 * the tap, rotate and scale detectors, or GestureManagerNew; its camera (cameraValue) is what
 * every pick and draw reads. Frames go through onDrawFrame, which takes either a single forward
 * pass (drawObjects) or an offscreen two-pass path (drawEdl), depending on the static edlEnabled
 * flag. The selected cloud, the modes, the flags and both object sets are shared between the touch
 * handlers on the UI thread and the frame callbacks on the GL thread. Call setRepaintCallback
 * before anything calls requestRender, and initView before the first forward frame, because
 * updateScroll reads the scroller that initView creates.
 */
package com.lansaren.android.render.framework;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.lansaren.android.base.Float2;
import com.lansaren.android.base.Float3;
import com.lansaren.android.model.FloorInfo;
import com.lansaren.android.model.RenderPreference;
import com.lansaren.android.pointcloudeditor.models.OperateMode;
import com.lansaren.android.render.GLSurfaceView;
import com.lansaren.android.render.RenderSetting;
import com.lansaren.android.render.RenderViewModel;
import com.lansaren.android.render.glutils.CameraValueChangeListener;
import com.lansaren.android.render.glutils.CameraValueNew;
import com.lansaren.android.render.glutils.GestureManagerNew;
import com.lansaren.android.render.glutils.OrientationGesture;
import com.lansaren.android.render.glutils.ProjectionVision;
import com.lansaren.android.render.glutils.ShaderUtil;
import com.lansaren.android.render.glutils.base.GLError;
import com.lansaren.android.render.objects.DynamicLineObject;
import com.lansaren.android.render.objects.DynmicPointCloudObject;
import com.lansaren.android.render.objects.GridObject;
import com.lansaren.android.render.objects.ImageViewObject;
import com.lansaren.android.render.objects.InfiniteGridObject;
import com.lansaren.android.render.objects.PointCloudObject;
import com.lansaren.android.render.objects.PointObject;
import com.lansaren.android.render.utils.AABBManager;
import com.lansaren.android.render.utils.GestureHelper;
import com.lansaren.android.render.utils.RotateGestureDetector;
import com.lansaren.android.utils.MatrixUtil;
import com.lansaren.android.utils.ScreenUtils;
import com.lansaren.android.utils.StringUtil;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * 3D场景管理类
 */
public class World implements GLSurfaceView.Renderer {

    /**
     * Receives the outcome of a single tap from the tap detector in initDetectors. It first gets
     * onObjectClicked with the first object hit, or onEmptyClicked when nothing was hit, and then
     * onCloudClicked at most once, for a point cloud chosen by selectMode.
     */
    public interface ClickObjectListener {
        void onObjectClicked(@NotNull Object3D object);

        void onEmptyClicked();

        void onCloudClicked(PointCloudObject cloud);
    }

    /**
     * Touch listener installed by initView. Its fields carry one gesture's state from down to up:
     * where the finger went down in screen and world terms, whether the selected cloud is being
     * dragged or rotated, and the finger counts that decide whether single-finger edits apply.
     */
    public class SurfaceViewOnTouch implements View.OnTouchListener {
        public float pointDownX = 0.0F;
        public float pointDownY = 0.0F;
        /**
         * World-plane hit under the finger at ACTION_DOWN. Index 0 is compared with the cloud's X
         * translation and index 1 with its Z translation, and a drag offsets the cloud by the
         * finger's change from this point.
         */
        public float[] pointDownVec = null;
        public boolean isRotating = false;
        /**
         * Pointer count of the previous event; a change resets pointDownX and pointDownY.
         * maxFingerCounted keeps the largest count since the last up or cancel, so once a second
         * finger has touched, single-finger moves no longer drag or rotate the cloud until the
         * gesture ends.
         */
        public int lastfingercount = 0;
        public int maxFingerCounted = 0;
        /**
         * Angle in degrees of the finger around the cloud centre, from the last down or move,
         * computed as atan2 of the X offset over the Z offset. Each move rotates the cloud by the
         * difference from this value.
         */
        public double pos = 0.0D;
        /**
         * View matrix filled by smoothViewMatrix at ACTION_DOWN and refreshed while rotating; drag
         * moves reuse it exactly as it was captured at down.
         */
        public final float[] mtx2 = new float[16];
        /**
         * Cloud translation elements 12 and 14 (X and Z) at ACTION_DOWN; a drag sets the cloud to
         * these values plus the finger's world displacement.
         */
        public float startHeight = 0.0F;
        public float startZ = 0.0F;
        public float dragOffset = 0.0F;
        public boolean isDragging = false;

        private SurfaceViewOnTouch() {
        }

        /**
         * Handles touches while edlEnabled is off, in tiers. Editor modes with selectMode 1, or
         * FEATURE_EDITOR, feed only the orientation and scale detectors. Otherwise the tap
         * detector sees the event. Otherwise, with a selected cloud in an editor mode, one finger
         * drags or rotates the cloud and two fingers go to the rotate detector and the gesture
         * manager. Everything left goes to gestureManager.onTouch. Every path returns true, so the
         * view keeps receiving the whole gesture.
         */
        public final boolean onTouchDefault(View v, MotionEvent event) {
            float pointUpX = event.getX();
            float pointUpY = event.getY();
            // Because && binds tighter than ||, FEATURE_EDITOR takes this branch with any
            // selectMode and even with no selected cloud.
            if (World.this.selectedPointCloud != null && (World.this.operateMode == OperateMode.EDITOR
                    || World.this.operateMode == OperateMode.GROUP_EDITOR
                    || World.this.operateMode == OperateMode.EDITOR_Vertical
                    || World.this.operateMode == OperateMode.MULTI_EDITOR
                    || World.this.operateMode == OperateMode.MULTI_EDITOR_FORCE) && World.this.selectMode == 1
                    || World.this.operateMode == OperateMode.FEATURE_EDITOR) {
                World.this.orientationGesture.onTouch(v, event);
                World.this.gestureManager.getScaleDetector().onTouchEvent(event);
                // This condition implies the first half of the branch test, so selectedPointCloud
                // is non-null here; in GROUP_EDITOR the cloud is marked busy on every event.
                if (World.this.operateMode == OperateMode.GROUP_EDITOR && World.this.selectMode == 1) {
                    World.this.selectedPointCloud.setBusy(true);
                }
                // Points shrink to 0.8 scale while a finger is down and return to 1.0 on release;
                // setPointScale also stores the scale that drawObjects applies to secondary leaf
                // clouds.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    World.this.setPointScale(1.0F);
                } else {
                    World.this.setPointScale(0.8F);
                }
                World.this.requestRender();
                return true;
            }

            // The tap detector sees every event that reaches this point. Only a true result stops
            // further handling, and then the gesture manager's pointer tracking is reset.
            if (World.this.singleTapDetector.onTouchEvent(event)) {
                World.this.gestureManager.resetPointers();
                return true;
            }

            if (World.this.selectedPointCloud != null && (World.this.operateMode == OperateMode.EDITOR
                    || World.this.operateMode == OperateMode.MULTI_EDITOR
                    || World.this.operateMode == OperateMode.MULTI_EDITOR_FORCE
                    || World.this.operateMode == OperateMode.GROUP_EDITOR
                    || World.this.operateMode == OperateMode.EDITOR_Vertical)) {
                // Re-anchors the down point whenever a finger is added or lifted, so later deltas
                // start from the new finger layout.
                if (this.lastfingercount != event.getPointerCount()) {
                    this.pointDownX = event.getX();
                    this.pointDownY = event.getY();
                }

                this.lastfingercount = event.getPointerCount();
                this.maxFingerCounted = Math.max(this.maxFingerCounted, this.lastfingercount);
                // With two or more fingers and ground-plane picking, the rotate detector runs
                // first. Once its accumulated rotation sets the scrolling flag, zooming is flagged
                // too, and the gesture manager stops receiving these events. A two-finger gesture
                // that has started turning therefore rotates the cloud instead of moving the
                // camera.
                if (event.getPointerCount() > 1 && !World.useElevatedPick) {
                    // 261: a second pointer went down
                    if (event.getAction() == 261) {
                        // The value 261 matches only pointer index 1 going down. These resets
                        // start each two-finger gesture with cleared GestureHelper flags, zero
                        // accumulated rotation and a fresh rotate detector.
                        GestureHelper.setDragging(false);
                        GestureHelper.setZooming(false);
                        GestureHelper.setScrolling(false);
                        GestureHelper.setRotating(false);
                        GestureHelper.setVelocity(0.0F);
                        World.this.rotateDetector.reset();
                    }

                    if (!GestureHelper.isDragging() && !GestureHelper.isRotating()) {
                        World.this.rotateDetector.onTouchEvent(event);
                        if (GestureHelper.isScrolling()) {
                            GestureHelper.setZooming(true);
                        }
                    }

                    if (!GestureHelper.isZooming()) {
                        World.this.gestureManager.dispatchTouch(v, event, false);
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        World.this.setPointScale(1.0F);
                    } else {
                        World.this.setPointScale(0.8F);
                    }
                    World.this.requestRender();
                    return true;
                }

                int action = event.getAction();
                // On down, any camera fling stops. For a one-finger gesture, the finger is then
                // projected into the world to decide whether it grabbed the cloud body (drag) or
                // the rotate handle.
                if (action == MotionEvent.ACTION_DOWN) {
                    World.this.gestureManager.resetPointers();
                    World.this.cameraValue.stopFling();
                    // maxFingerCounted is still above 1 here only when an earlier multi-finger
                    // gesture ended without an up or cancel reaching the reset at the end of this
                    // handler.
                    if (this.maxFingerCounted > 1) {
                        if (World.useElevatedPick) {
                            World.this.gestureManager.onTouch(v, event);
                        }
                    } else {
                        // Before a new one-finger edit starts, the cloud is told that the previous
                        // edit is complete.
                        if (World.this.selectedPointCloud != null) {
                            World.this.selectedPointCloud.notifyComplete();
                        }

                        World.this.cameraValue.smoothViewMatrix(this.mtx2);
                        // Ground-plane mode intersects the touch ray with Y = 0. Elevated mode
                        // intersects it at the cloud's own height (matrix element 13), so a drag
                        // follows the finger on the plane the cloud sits on.
                        if (!World.useElevatedPick) {
                            this.pointDownVec = MatrixUtil.intersectRayYZeroPlane(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight);
                        } else {
                            this.pointDownVec = MatrixUtil.intersectRayAtY(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight, World.this.selectedPointCloud.worldMatrix[13]);
                        }

                        this.startHeight = World.this.selectedPointCloud.worldMatrix[12];
                        this.startZ = World.this.selectedPointCloud.worldMatrix[14];
                        // Copy of the cloud matrix turned -45 degrees about Y; its first column
                        // gives the direction from the centre to the rotate handle. For an
                        // unrotated cloud, elements 0 and 2 are both about 0.707.
                        float[] testmtx = new float[16];
                        System.arraycopy(World.this.selectedPointCloud.worldMatrix, 0, testmtx, 0, 16);
                        Matrix.rotateM(testmtx, 0, -45.0F, 0.0F, 1.0F, 0.0F);
                        float dfy = Math.abs(this.pointDownVec[1] - World.this.selectedPointCloud.worldMatrix[14]);
                        float dfx = Math.abs(this.pointDownVec[0] - World.this.selectedPointCloud.worldMatrix[12]);
                        // Drag rule that stays in force when the cloud shows rotate markers: the
                        // finger must land within 8 world units of the centre on both X and Z. An
                        // offset of (5, -7) drags; an offset of (9, 0) does not.
                        this.isDragging = dfx < 8.0F && dfy < 8.0F;

                        // With markers present, rotation starts only when the finger lands within
                        // 2 units, on both X and Z, of the marker child named touchTarget. The
                        // drag test above still applies, so one down can set both flags; the move
                        // handler checks rotation first.
                        if (World.this.selectedPointCloud.rotateMarker.hasMarkers()) {
                            Object3D tempPointObj2 = World.this.selectedPointCloud.rotateMarker.findChild("touchTarget");
                            if (tempPointObj2 instanceof PointObject) {
                                float dfy2 = Math.abs(this.pointDownVec[1] - tempPointObj2.getWorldMatrix()[14]);
                                if (Math.abs(this.pointDownVec[0] - tempPointObj2.getWorldMatrix()[12]) < 2.0F && dfy2 < 2.0F) {
                                    this.pos = Math.toDegrees(Math.atan2(this.pointDownVec[0] - World.this.selectedPointCloud.worldMatrix[12], this.pointDownVec[1] - World.this.selectedPointCloud.worldMatrix[14]));
                                    this.isRotating = true;
                                }
                            }
                        } else {
                            // the rotate handle sits at 45 degrees from the cloud's centre
                            if (Math.abs(this.pointDownVec[0] - (World.this.selectedPointCloud.worldMatrix[12] + testmtx[0] * 0.15D * World.this.cameraValue.getZoom())) < World.this.cameraValue.getZoom() * 0.09F
                                    && Math.abs(this.pointDownVec[1] - (World.this.selectedPointCloud.worldMatrix[14] + testmtx[2] * 0.15D * World.this.cameraValue.getZoom())) < World.this.cameraValue.getZoom() * 0.09F) {
                                // Handle hit test: the handle lies 0.15 × zoom along the rotated
                                // axis from the centre, and the tolerance is 0.09 × zoom per axis.
                                // At zoom 10 on an unrotated cloud, the handle is about 1.06 units
                                // out on both X and Z, with a 0.9-unit window.
                                this.pos = Math.toDegrees(Math.atan2(this.pointDownVec[0] - World.this.selectedPointCloud.worldMatrix[12], this.pointDownVec[1] - World.this.selectedPointCloud.worldMatrix[14]));
                                this.isRotating = true;
                            }

                            // Without markers, the drag radius scales with zoom and replaces the
                            // fixed 8-unit test: offsets below 0.27 × zoom on both axes grab the
                            // cloud, which at zoom 10 means within 2.7 units.
                            this.isDragging = dfx / World.this.cameraValue.getZoom() < 0.27F && dfy / World.this.cameraValue.getZoom() < 0.27F;
                        }

                        World.this.requestRender();
                    }
                    return true;
                }

                if (action == MotionEvent.ACTION_MOVE) {
                    // Once a second finger has been involved, single-finger moves are swallowed
                    // until the gesture ends, except that elevated mode keeps feeding the gesture
                    // manager.
                    if (this.maxFingerCounted > 1) {
                        if (World.useElevatedPick) {
                            World.this.gestureManager.onTouch(v, event);
                        }
                        return true;
                    }

                    if (!World.useElevatedPick && (World.this.operateMode == OperateMode.MULTI_EDITOR || World.this.operateMode == OperateMode.MULTI_EDITOR_FORCE || World.this.operateMode == OperateMode.GROUP_EDITOR)) {
                        World.this.setPointScale(0.8F);
                    }

                    // Rotation recomputes the finger angle around the cloud centre from a fresh
                    // view matrix and turns the cloud by the change. For example, a down at offset
                    // (1, 0) gives 90 degrees; moving to (0, 1) gives 0, so rotateSelected(-90) is
                    // applied and pos becomes 0.
                    if (this.isRotating) {
                        World.this.cameraValue.smoothViewMatrix(this.mtx2);
                        float[] nvec;
                        if (!World.useElevatedPick) {
                            nvec = MatrixUtil.intersectRayYZeroPlane(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight);
                        } else {
                            nvec = MatrixUtil.intersectRayAtY(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight, World.this.selectedPointCloud.worldMatrix[13]);
                        }

                        double degrees = Math.toDegrees(Math.atan2(nvec[0] - World.this.selectedPointCloud.worldMatrix[12], nvec[1] - World.this.selectedPointCloud.worldMatrix[14]));
                        World.this.rotateSelected((float) (degrees - this.pos));
                        this.pos = degrees;
                        World.this.selectedPointCloud.setBusy(true);
                        return true;
                    }

                    // Drag sets the cloud's X and Z to their values at down plus the finger's
                    // world displacement, using mtx2 from the down event. For example, start X 10,
                    // down hit 3 and current hit 5 give X 12.
                    if (this.isDragging) {
                        float[] vec;
                        if (!World.useElevatedPick) {
                            vec = MatrixUtil.intersectRayYZeroPlane(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight);
                        } else {
                            vec = MatrixUtil.intersectRayAtY(pointUpX, pointUpY, this.mtx2, World.this.cameraValue.getProjectionMatrix(), World.this.viewWidth, World.this.viewHeight, World.this.selectedPointCloud.worldMatrix[13]);
                        }

                        World.this.setSelectedXY(this.startHeight + vec[0] - this.pointDownVec[0], this.startZ + vec[1] - this.pointDownVec[1]);
                        this.pointDownX = event.getX();
                        this.pointDownY = event.getY();
                        World.this.selectedPointCloud.setBusy(true);
                        return true;
                    }

                    if (World.this.operateMode == OperateMode.MULTI_EDITOR || World.this.operateMode == OperateMode.MULTI_EDITOR_FORCE || World.this.operateMode == OperateMode.GROUP_EDITOR) {
                        World.this.setPointScale(1.0F);
                    }

                    // Moves that neither rotate nor drag go to the gesture manager, which handles
                    // camera movement.
                    World.this.gestureManager.dispatchTouch(v, event, false);
                    return true;
                }

                // On up or cancel, a rotate or drag edit ends by telling the cloud to clear its
                // data; otherwise, unless a zoom was in progress, the camera is flung. The finger
                // counters reset here, which lets the next down start a one-finger edit.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    if (World.this.operateMode == OperateMode.MULTI_EDITOR || World.this.operateMode == OperateMode.MULTI_EDITOR_FORCE || World.this.operateMode == OperateMode.GROUP_EDITOR) {
                        World.this.setPointScale(1.0F);
                    }

                    if (this.isRotating) {
                        if (World.this.selectedPointCloud != null) {
                            World.this.selectedPointCloud.notifyClearData();
                        }
                    } else if (this.isDragging) {
                        if (World.this.selectedPointCloud != null) {
                            World.this.selectedPointCloud.notifyClearData();
                        }
                    } else if (!GestureHelper.isZooming()) {
                        World.this.cameraValue.startFling(true, false);
                    }

                    this.isRotating = false;
                    this.lastfingercount = 0;
                    this.maxFingerCounted = 0;
                }
                return true;
            }

            World.this.gestureManager.onTouch(v, event);
            return true;
        }

        /**
         * Touch path while edlEnabled is set. It records the time of the last touch in seconds and
         * posts a tap on every release. In editor modes with selectMode 1, or FEATURE_EDITOR,
         * events go to the orientation and scale detectors; otherwise to the tap detector and then
         * the gesture manager. There is no drag or rotate handling of the selected cloud on this
         * path.
         */
        public final boolean onTouchEdl(View v, MotionEvent event) {
            event.getX();
            event.getY();
            World.this.lastActivityTime = System.currentTimeMillis() / 1000L;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // LiveData.setValue must run on the main thread, which is where View touch
                // callbacks are delivered.
                World.this.tapLiveData.setValue(Boolean.TRUE);
            }

            if (World.this.selectedPointCloud != null && (World.this.operateMode == OperateMode.EDITOR || World.this.operateMode == OperateMode.GROUP_EDITOR || World.this.operateMode == OperateMode.EDITOR_Vertical) && World.this.selectMode == 1 || World.this.operateMode == OperateMode.FEATURE_EDITOR) {
                World.this.orientationGesture.onTouch(v, event);
                World.this.gestureManager.getScaleDetector().onTouchEvent(event);
                World.this.requestRender();
                return true;
            }

            if (World.this.singleTapDetector.onTouchEvent(event)) {
                World.this.gestureManager.resetPointers();
                return true;
            }

            World.this.gestureManager.onTouch(v, event);
            return true;
        }

        /**
         * edlEnabled is read on every event, so switching it changes the touch path at once.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (World.edlEnabled) {
                return onTouchEdl(v, event);
            }
            return onTouchDefault(v, event);
        }
    }

    public int viewWidth = 0;
    public int viewHeight = 0;
    /**
     * When set, taps, picks and drags intersect the touch ray with a horizontal plane at a height
     * (heightOffset or the selected cloud's height) instead of Y = 0. Two-finger edit gestures
     * then skip the rotate detector.
     */
    public static boolean useElevatedPick;
    /**
     * Top-level objects that are drawn and picked each frame. Iterators of a copy-on-write set
     * walk a snapshot, so adds or removes from another thread during a frame do not disturb a
     * traversal already in progress.
     */
    public final Set<Object3D> objectSet = new CopyOnWriteArraySet<>();
    /**
     * Second group of objects. drawObjects expands entries whose name starts with partOfNOdes
     * through a midNode child into leaf clouds, and queues the direct children of every entry.
     */
    public final Set<Object3D> secondaryObjectSet = new CopyOnWriteArraySet<>();
    /**
     * Mode number read across the class. With 1, editor-mode touches go to the orientation gesture
     * and the offscreen path skips grids, dynamic lines and deferred objects. With 2, a tap
     * reports the last picked cloud. With 3 and elevated picking, a tap reports a cloud other than
     * the selected one.
     */
    public int selectMode = 2;
    public GestureManagerNew gestureManager = new GestureManagerNew();
    /**
     * Taken from gestureManager in the constructor, so camera changes made by the gesture manager
     * and by this class act on the same object. Field initializers run before the constructor
     * body, so gestureManager already exists at that point.
     */
    public final CameraValueNew cameraValue;
    /**
     * Chooses the GL setup at surface creation, the draw path each frame and the touch path on
     * each event.
     */
    public static boolean edlEnabled;
    /**
     * Sent as 1 or 0 to the edlfactor uniform on every offscreen frame.
     */
    public static boolean edlFactorEnabled;
    public ClickObjectListener clickListener = null;
    /**
     * Height of the pick plane that taps and pickObjectAt use in elevated mode; setFloorData sets
     * it together with the camera's centre Y.
     */
    public float heightOffset;
    public Function0<Unit> repaintCallback;

    /**
     * When set, frames are cleared but nothing is drawn.
     */
    public static boolean renderPaused;
    public static boolean editorLocked;

    public ImageViewObject imageOverlay;
    public Map<Integer, String> nameMap;
    /**
     * Last result of findCloudByIdStream; null when nothing matched.
     */
    public PointCloudObject foundPointCloud;
    @Nullable
    public PointCloudObject currentCloud;
    public Boolean wireframeFlag;
    public Boolean labelFlag;
    public Boolean highlightFlag;
    public Float pointScale;
    /**
     * Seconds since the epoch, set at construction and at each touch on the offscreen path.
     */
    public long lastActivityTime;
    /**
     * Fling anchor: the world hit under the finger when the fling started, plus the camera centre
     * X and Z at that moment. updateScroll moves the centre by the world offset between this hit
     * and the scroller's current position.
     */
    public float[] lastTouchVec;
    public float flingStartX;
    public float flingStartY;
    public Scroller scroller;
    public GestureDetector flingDetector;
    public GestureDetector singleTapDetector;
    /**
     * GL names that setupEdlGl creates and drawEdl uses; they stay 0 when the surface was set up
     * for the forward path.
     */
    public int framebufferId;
    public int colorTextureId;
    public int depthTextureId;
    public int renderbufferId;
    public IntBuffer textureIds;
    public int edlProgram;
    public int positionLocation;
    public int texLocation;
    public int texLocation2;
    public int depthLocation;
    public int edlFactorLocation;
    public OperateMode operateMode;
    public Deque<String> pathStack;
    public final ArrayList<Object3D> pickedList;
    @Nullable
    public PointCloudObject selectedPointCloud;
    /**
     * Height (matrix element 13) of the selected cloud at the moment of selection; vertical moves
     * in initView are limited to a band around this value.
     */
    public float selectedZ;
    @Nullable
    public int[] visibleFloors;
    public final OrientationGesture orientationGesture;
    /**
     * Smoothed view matrix captured at fling start. updateScroll keeps projecting through it, so
     * every step of a fling maps screen positions through the same camera.
     */
    public float[] viewMatrix;
    /**
     * Visible objects that are not enabled. drawEdl collects them during the offscreen pass, draws
     * them on top afterwards, and clears the list at the start of each offscreen frame.
     */
    public List<Object3D> deferredObjects;
    public RotateGestureDetector rotateDetector;
    /**
     * Floor number to section list; isVisibleInSection uses it together with visibleFloors when no
     * render preference is set.
     */
    public Map<Integer, Integer[]> sectionMap;
    public RenderPreference renderPreference;
    public MutableLiveData<Boolean> tapLiveData;
    public MutableLiveData<Boolean> rotateLiveData;
    public MutableLiveData<Boolean> pressLiveData;
    public MutableLiveData<Boolean> editLiveData;
    /**
     * Lets grid objects draw in selectMode 2 even when RenderSetting is enabled.
     */
    public boolean gridForced;
    /** Whether the camera follows the current location. */
    public boolean bFlowCurlocation;
    /** Whether the camera follows the current heading. */
    public boolean bFlowLatitude;
    @Nullable
    public Function0<Unit> drawCallback;

    /**
     * Starts in DISPLAY mode with selectMode 2 and unit point scale, and makes no GL calls. It
     * wires the gesture manager's callbacks so that moved, moving, scale-start and scale-release
     * events reach editLiveData, drawCallback, rotateLiveData and pressLiveData respectively.
     */
    public World() {
        this.renderPreference = null;
        this.operateMode = OperateMode.DISPLAY;
        this.pathStack = new LinkedList<>();
        this.viewMatrix = new float[16];
        this.framebufferId = 0;
        this.colorTextureId = 0;
        this.depthTextureId = 0;
        this.renderbufferId = 0;
        this.edlProgram = 0;
        this.texLocation = 0;
        this.texLocation2 = 0;
        this.depthLocation = 0;
        this.positionLocation = 0;
        this.edlFactorLocation = 0;
        this.highlightFlag = Boolean.FALSE;
        this.labelFlag = Boolean.FALSE;
        this.wireframeFlag = Boolean.FALSE;
        this.lastActivityTime = System.currentTimeMillis() / 1000L;
        this.tapLiveData = new MutableLiveData<>();
        this.rotateLiveData = new MutableLiveData<>();
        this.pressLiveData = new MutableLiveData<>();
        this.editLiveData = new MutableLiveData<>();
        this.selectedPointCloud = null;
        this.selectedZ = 0.0F;
        this.currentCloud = null;
        this.pickedList = new ArrayList<>();
        this.orientationGesture = new OrientationGesture();
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.pointScale = 1.0F;
        this.deferredObjects = new ArrayList<>();
        this.foundPointCloud = null;
        this.imageOverlay = new ImageViewObject();
        this.visibleFloors = null;
        this.nameMap = null;
        this.heightOffset = 0.0F;
        this.cameraValue = this.gestureManager.getCameraValue();
        this.gestureManager.setOnMoved(this::onEditEvent);
        this.gestureManager.setOnMoving(this::onDrawEvent);
        this.gestureManager.setOnScaledStart(this::onRotateEvent);
        this.gestureManager.setOnScaledUp(this::onPressEvent);
    }

    /**
     * postValue hands the value to the main thread, so these callbacks may fire from any thread;
     * several posts made before the main thread runs are delivered as one.
     */
    private Unit postEditEvent() {
        this.editLiveData.postValue(Boolean.TRUE);
        return null;
    }

    /**
     * drawCallback is read once into a local, so a reset to null between the check and the call
     * cannot lead to calling null.
     */
    private Unit runDrawCallback() {
        Function0<Unit> callback = this.drawCallback;
        if (callback != null) {
            callback.invoke();
        }
        return null;
    }

    private Unit postRotateEvent() {
        this.rotateLiveData.postValue(Boolean.TRUE);
        return null;
    }

    private Unit postPressEvent() {
        this.pressLiveData.postValue(Boolean.TRUE);
        return null;
    }

    public Unit onEditEvent() {
        postEditEvent();
        return null;
    }

    public Unit onDrawEvent() {
        runDrawCallback();
        return null;
    }

    public Unit onRotateEvent() {
        postRotateEvent();
        return null;
    }

    public Unit onPressEvent() {
        postPressEvent();
        return null;
    }

    public Set<Object3D> getObjectSet() {
        return this.objectSet;
    }

    public void setProjectionVision(@NotNull ProjectionVision vision) {
        this.gestureManager.setProjection(vision);
    }

    /**
     * Returns an empty string, not null, when there is no current cloud.
     */
    @Nullable
    public String getCurrentCloudId() {
        return this.currentCloud != null ? this.currentCloud.sourceKey : "";
    }

    public void attachView(GLSurfaceView view) {
        this.cameraValue.setRenderView(view);
    }

    /**
     * Returns the first hit in set iteration order, checking the primary set before the secondary
     * one. Each visible top-level object and one level of its children is tested with a tolerance
     * of 0.07 and the current zoom. Children of a visible parent are tested whatever their own
     * visibility. Returns null when nothing is hit. Unlike the tap path, it calls no onRelease and
     * leaves pickedList untouched.
     */
    public Object3D pickObjectAt(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        List<Object3D> pickList = new ArrayList<>();
        float[] vec;
        if (!useElevatedPick) {
            vec = MatrixUtil.intersectRayYZeroPlane(x, y, this.cameraValue.getViewMatrix(), this.cameraValue.getProjectionMatrix(), this.viewWidth, this.viewHeight);
        } else {
            vec = MatrixUtil.intersectRayAtY(x, y, this.cameraValue.getViewMatrix(), this.cameraValue.getProjectionMatrix(), this.viewWidth, this.viewHeight, this.heightOffset);
        }

        for (Object3D testobj2 : this.objectSet) {
            if (testobj2.isVisible()) {
                if (testobj2.hitTest(vec, 0.07F, this.cameraValue.getZoom())) {
                    pickList.add(testobj2);
                }
                if (testobj2.getChildren() != null && testobj2.getChildren().size() > 0) {
                    for (int i = 0; i < testobj2.getChildren().size(); ++i) {
                        Object3D tempObj = testobj2.getChildren().get(i);
                        if (tempObj.hitTest(vec, 0.07F, this.cameraValue.getZoom())) {
                            pickList.add(tempObj);
                        }
                    }
                }
            }
        }

        for (Object3D testobj2 : this.secondaryObjectSet) {
            if (testobj2.isVisible()) {
                if (testobj2.hitTest(vec, 0.07F, this.cameraValue.getZoom())) {
                    pickList.add(testobj2);
                }
                if (testobj2.getChildren() != null && testobj2.getChildren().size() > 0) {
                    for (int i = 0; i < testobj2.getChildren().size(); ++i) {
                        Object3D tempObj = testobj2.getChildren().get(i);
                        if (tempObj.hitTest(vec, 0.07F, this.cameraValue.getZoom())) {
                            pickList.add(tempObj);
                        }
                    }
                }
            }
        }

        if (pickList.isEmpty()) {
            return null;
        }
        return pickList.get(0);
    }

    /**
     * Places the image overlay at pos and adds it to the primary set. Its scale is a fifth of
     * radius, so radius 5 gives scale 1, and isPC picks a tilt of -90 or +90 degrees about X. The
     * callback becomes the overlay's position-change handler. In FEATURE_EDITOR, vertical
     * orientation scrolls then move the overlay.
     */
    public void showImageAt(Float3 pos, float radius, boolean isPC, @NotNull Function1<? super Float3, Unit> callback) {
        this.imageOverlay.setScale(radius * 0.2F);
        if (isPC) {
            this.imageOverlay.setRotationX(-90.0F);
        } else {
            this.imageOverlay.setRotationX(90.0F);
        }

        this.imageOverlay.setMirrored(true);
        this.imageOverlay.setPosition2(pos.x, pos.y, pos.z);
        this.imageOverlay.onPositionChanged = callback;
        this.addObject(this.imageOverlay);
        this.requestRender();
    }

    @Nullable
    public PointCloudObject getSelectedCloud() {
        return this.selectedPointCloud;
    }

    /**
     * Requires a selected cloud; marks it busy and moves it up by distance in world Y.
     */
    public void liftSelected(float distance) {
        this.selectedPointCloud.setBusy(true);
        this.shiftSelectedY(distance);
    }

    public Map<Integer, String> getNameMap() {
        return this.nameMap;
    }

    /**
     * Writes translation elements 12 and 14 of the selected cloud's matrix, its world X and Z,
     * leaving height and rotation alone. Requires a selected cloud.
     */
    public void setSelectedXY(float x, float y) {
        float[] matrix = this.selectedPointCloud.worldMatrix;
        matrix[12] = x;
        matrix[14] = y;
        this.requestRender();
    }

    @Nullable
    public int[] getVisibleFloors() {
        return this.visibleFloors;
    }

    /**
     * Adds dy to element 13, the world Y translation. Callers clamp the result; this method does
     * not.
     */
    public void shiftSelectedY(float dy) {
        this.selectedPointCloud.worldMatrix[13] += dy;
        this.requestRender();
    }

    @NotNull
    public float[] getCameraPosition() {
        // Builds a new array on each call, so callers may keep or change it.
        return new float[]{this.cameraValue.getCenterX(), this.cameraValue.getCenterY(), this.cameraValue.getCenterZ()};
    }

    public void setRepaintCallback(@NotNull Function0<Unit> callback) {
        this.repaintCallback = callback;
    }

    public ArrayList<Object3D> getPickedList() {
        return this.pickedList;
    }

    /**
     * Reapplies hidden state, the wireframe flag and selectMode to every cloud in the primary set
     * and to the leaf clouds under each partOfNOdes entry of the secondary set, then requests a
     * render. The result of isVisibleInSection is passed to setHidden, so true hides the cloud.
     */
    public void refreshVisibility() {
        Iterator iterator = this.objectSet.iterator();

        Object3D testobj;
        PointCloudObject testcld2;
        while (iterator.hasNext()) {
            testobj = (Object3D) iterator.next();
            if (testobj instanceof PointCloudObject) {
                testcld2 = (PointCloudObject) testobj;
                // Each cloud's colour mode is used as its floor number and its size mode as its
                // section.
                testcld2.setHidden(this.isVisibleInSection(testcld2.getColorMode(), testcld2.getSizeMode()));
                testcld2.setPreferAlt(this.wireframeFlag);
                testcld2.setPointSize(this.selectMode);
            }
        }

        iterator = this.secondaryObjectSet.iterator();

        // The inner do-while skips secondary entries whose name lacks the partOfNOdes prefix; the
        // render request and the return happen when the iterator runs out.
        while (true) {
            do {
                if (!iterator.hasNext()) {
                    this.requestRender();
                    return;
                }

                testobj = (Object3D) iterator.next();
            } while (!testobj.getName().startsWith("partOfNOdes"));

            List<Object3D> testlistobj = testobj.getChildren();
            // Each matching entry must have at least one child, with the first named midNode, and
            // all of that child's children must be PointCloudObject, otherwise the cast fails.
            if (testlistobj.get(0).getName().startsWith("midNode")) {
                testlistobj = testlistobj.get(0).getChildren();
                if (testlistobj != null && testlistobj.size() > 0) {
                    Iterator nodeIt = testlistobj.iterator();

                    while (nodeIt.hasNext()) {
                        Object3D testobj3 = (Object3D) nodeIt.next();
                        testcld2 = (PointCloudObject) testobj3;
                        testcld2.setHidden(this.isVisibleInSection(testcld2.getColorMode(), testcld2.getSizeMode()));
                        testcld2.setPreferAlt(this.wireframeFlag);
                        testcld2.setPointSize(this.selectMode);
                    }
                }
            }
        }
    }

    public Set<Object3D> getSecondaryObjectSet() {
        return this.secondaryObjectSet;
    }

    public void setRenderPreference(@Nullable RenderPreference renderPreference) {
        this.renderPreference = renderPreference;
    }

    /**
     * Same traversal as refreshVisibility, but unhides every cloud and hides its markers,
     * regardless of floors, sections or preference.
     */
    public void clearVisibility() {
        Iterator iterator = this.objectSet.iterator();

        Object3D testobj;
        PointCloudObject testcld2;
        while (iterator.hasNext()) {
            testobj = (Object3D) iterator.next();
            if (testobj instanceof PointCloudObject) {
                testcld2 = (PointCloudObject) testobj;
                testcld2.setHidden(false);
                testcld2.setMarkersVisible(false);
            }
        }

        iterator = this.secondaryObjectSet.iterator();

        while (true) {
            do {
                if (!iterator.hasNext()) {
                    this.requestRender();
                    return;
                }

                testobj = (Object3D) iterator.next();
            } while (!testobj.getName().startsWith("partOfNOdes"));

            List<Object3D> testlistobj = testobj.getChildren();
            if (testlistobj.get(0).getName().startsWith("midNode")) {
                testlistobj = testlistobj.get(0).getChildren();
                if (testlistobj != null && testlistobj.size() > 0) {
                    Iterator nodeIt = testlistobj.iterator();

                    while (nodeIt.hasNext()) {
                        Object3D testobj2 = (Object3D) nodeIt.next();
                        testcld2 = (PointCloudObject) testobj2;
                        testcld2.setHidden(false);
                        testcld2.setMarkersVisible(false);
                    }
                }
            }
        }
    }

    public void resetCamera() {
        this.cameraValue.startFling(true, true);
    }

    /**
     * Run this after construction and before touches or forward frames. It initialises the gesture
     * manager, creates the scroller and detectors that the touch listener and updateScroll use,
     * and installs the touch listener. It also wires orientation scrolls to yaw, panning and
     * vertical moves, and keeps the image overlay turned with the camera yaw.
     */
    public void initView(Context context, GLSurfaceView view) {
        this.gestureManager.init(context);
        this.initDetectors(context);
        view.setOnTouchListener(new SurfaceViewOnTouch());
        this.orientationGesture.setOrientationScrollListener(new OrientationGesture.OrientationScrollListener() {
            @Override
            public void onScrollHorizontal(float distanceX) {
                cameraValue.rotateYaw(distanceX);
            }

            @Override
            public void onScrollVertical(float distanceY) {
                // Converts a vertical screen scroll into a world height change by intersecting
                // rays through (0, distanceY) and (0, 0) with the Z = 0 plane and subtracting
                // their index-1 values. FEATURE_EDITOR applies the change to the image overlay;
                // other modes apply it to the selected cloud, which must exist.
                float[] vec2;
                float[] vec1;
                float dy;
                if (World.this.operateMode == OperateMode.FEATURE_EDITOR) {
                    float[] matrix = World.this.imageOverlay.worldMatrix;
                    vec2 = MatrixUtil.intersectRayZZeroPlane(0.0F, distanceY, World.this.cameraValue.getViewMatrix(), World.this.cameraValue.getProjectionMatrix(), viewWidth, World.this.viewHeight);
                    vec1 = MatrixUtil.intersectRayZZeroPlane(0.0F, 0.0F, World.this.cameraValue.getViewMatrix(), World.this.cameraValue.getProjectionMatrix(), viewWidth, World.this.viewHeight);
                    dy = vec2[1] - vec1[1];
                    World.this.imageOverlay.setPosition2(matrix[12], matrix[13] + dy, matrix[14]);
                } else {
                    vec2 = MatrixUtil.intersectRayZZeroPlane(0.0F, distanceY, World.this.cameraValue.getViewMatrix(), World.this.cameraValue.getProjectionMatrix(), viewWidth, World.this.viewHeight);
                    vec1 = MatrixUtil.intersectRayZZeroPlane(0.0F, 0.0F, World.this.cameraValue.getViewMatrix(), World.this.cameraValue.getProjectionMatrix(), viewWidth, World.this.viewHeight);
                    dy = vec2[1] - vec1[1];
                    float cy = World.this.selectedPointCloud.worldMatrix[13];
                    // keep the cloud within the allowed height band around its start height
                    if (cy + dy > World.this.selectedZ + RenderViewModel.getMaxFloorHeightDu()) {
                        // A step that would leave the band is dropped whole rather than cut to the
                        // limit. For example, with selectedZ 0, a band top of 3, height 2.8 and dy
                        // 0.5, the result 3.3 is too high, so dy becomes 0 and the cloud stays at
                        // 2.8.
                        dy = 0.0F;
                    }

                    if (cy + dy < World.this.selectedZ + RenderViewModel.getMinFloorHeightDu()) {
                        dy = 0.0F;
                    }

                    World.this.shiftSelectedY(dy);
                    // The cloud is told the step actually applied, which is 0 when the band
                    // stopped it.
                    World.this.selectedPointCloud.notifyProgress(dy);
                }

            }

            @Override
            public void onScroll(float distanceX, float distanceY) {
                // In FEATURE_EDITOR, scrolls do not pan the camera.
                if (World.this.operateMode != OperateMode.FEATURE_EDITOR) {
                    cameraValue.panView(-distanceX, -distanceY);
                }

            }
        });
        this.cameraValue.setListener(new CameraValueChangeListener() {

            @Override
            public void onPitchChanged(float pitch) {
            }

            @Override
            public void onYawChanged(float yaw) {
                // The overlay's Z rotation follows the camera yaw with a 90-degree offset.
                World.this.imageOverlay.setRotationZ(yaw + 90.0F);
            }
        });
    }

    /**
     * Intersects the touch ray with the Z = 0 plane, unlike screenToWorldFromMatrix, which uses Y
     * = 0.
     */
    public Float2 screenToWorld2D(float screenX, float screenY) {
        float[] vec = MatrixUtil.intersectRayZZeroPlane(screenX, screenY, this.cameraValue.getViewMatrix(), this.cameraValue.getProjectionMatrix(), viewWidth, this.viewHeight);
        return new Float2(vec[0], vec[1]);
    }

    /**
     * Creates the scroller and three detectors. The fling detector records a fling that
     * updateScroll plays back. The tap detector picks objects and reports them to clickListener.
     * The rotate detector turns the selected cloud once two-finger rotation has built up.
     */
    public final void initDetectors(Context context) {
        this.scroller = new Scroller(context);
        this.flingDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            // Captures the fling start: the smoothed view matrix, the world hit under the last
            // event, and the camera centre X and Z. It then restarts the scroller at the finger
            // with the negated velocity and limits of ±1,000,000 px.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cameraValue.smoothViewMatrix(World.this.viewMatrix);
                World.this.lastTouchVec = MatrixUtil.intersectRayYZeroPlane(e2.getX(), e2.getY(), World.this.viewMatrix, World.this.cameraValue.getProjectionMatrix(), viewWidth, World.this.viewHeight);
                World.this.scroller.forceFinished(true);
                World.this.scroller.fling((int) e2.getX(), (int) e2.getY(), (int) (-velocityX), (int) (-velocityY), -1000000, 1000000, -1000000, 1000000);
                World.this.flingStartX = World.this.cameraValue.getCenterX();
                World.this.flingStartY = World.this.cameraValue.getCenterZ();
                return true;
            }
        });
        this.singleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                // pickedList is rebuilt on every tap, and getPickedList returns this same list, so
                // readers see it change.
                pickedList.clear();
                float[] vec;
                if (!World.useElevatedPick) {
                    vec = MatrixUtil.intersectRayYZeroPlane(x, y, cameraValue.getViewMatrix(), cameraValue.getProjectionMatrix(), viewWidth, viewHeight);
                } else {
                    vec = MatrixUtil.intersectRayAtY(x, y, cameraValue.getViewMatrix(), cameraValue.getProjectionMatrix(), viewWidth, viewHeight, heightOffset);
                }

                for (Object3D testobj2 : objectSet) {
                    if (testobj2.isVisible()) {
                        // Only top-level hits in the primary set get onRelease; child and
                        // secondary hits are only recorded.
                        if (testobj2.hitTest(vec, 0.07F, cameraValue.getZoom())) {
                            testobj2.onRelease();
                            pickedList.add(testobj2);
                        }
                        if (testobj2.getChildren() != null && testobj2.getChildren().size() > 0) {
                            for (int i = 0; i < testobj2.getChildren().size(); ++i) {
                                Object3D tempObj = testobj2.getChildren().get(i);
                                if (tempObj.hitTest(vec, 0.07F, cameraValue.getZoom())) {
                                    pickedList.add(tempObj);
                                }
                            }
                        }
                    }
                }

                for (Object3D testobj2 : secondaryObjectSet) {
                    if (testobj2.isVisible()) {
                        if (testobj2.hitTest(vec, 0.07F, cameraValue.getZoom())) {
                            pickedList.add(testobj2);
                        }
                        if (testobj2.getChildren() != null && testobj2.getChildren().size() > 0) {
                            for (int i = 0; i < testobj2.getChildren().size(); ++i) {
                                Object3D tempObj = testobj2.getChildren().get(i);
                                if (tempObj.hitTest(vec, 0.07F, cameraValue.getZoom())) {
                                    pickedList.add(tempObj);
                                }
                            }
                        }
                    }
                }

                if (clickListener != null) {
                    if (pickedList.isEmpty()) {
                        clickListener.onEmptyClicked();
                    } else {
                        clickListener.onObjectClicked(pickedList.get(0));
                    }

                    // Scans from the last picked object back. In selectMode 2, the last picked
                    // cloud is reported. In selectMode 3 with elevated picking, the scan stops at
                    // the last picked cloud and reports it only when it is not the selected one.
                    // Other modes report no cloud.
                    for (int index = pickedList.size() - 1; index >= 0; index--) {
                        if (selectMode == 2 && pickedList.get(index) instanceof PointCloudObject) {
                            clickListener.onCloudClicked((PointCloudObject) pickedList.get(index));
                            break;
                        }

                        if (World.useElevatedPick && selectMode == 3 && pickedList.get(index) instanceof PointCloudObject) {
                            PointCloudObject ctest2 = (PointCloudObject) pickedList.get(index);
                            if (selectedPointCloud == null || ctest2.sourceKey != selectedPointCloud.sourceKey) {
                                clickListener.onCloudClicked((PointCloudObject) pickedList.get(index));
                            }
                            break;
                        }
                    }
                }

                requestRender();
                return false;
            }
        });
        // With long press disabled, holding a finger still never starts a long press.
        this.singleTapDetector.setIsLongpressEnabled(false);
        // Two-finger rotation for the selected cloud. onTouchDefault feeds it only while neither
        // the dragging nor the rotating flag is set.
        this.rotateDetector = new RotateGestureDetector(context, new RotateGestureDetector.SimpleOnRotateGestureListener() {
            @Override
            public boolean onRotate(RotateGestureDetector detector) {
                float delta = Math.abs(detector.getRotationDelta());
                if (GestureHelper.isRotating()) {
                    return true;
                } else {
                    // Rotation amounts accumulate in GestureHelper's velocity. Once the sum passes
                    // 10, the scrolling flag is set and each event from then on turns the selected
                    // cloud by the negated delta. For example, deltas of 4, 4 and 3 sum to 11, so
                    // the third event is the first to turn the cloud. The sum resets when a second
                    // finger goes down.
                    GestureHelper.setVelocity(GestureHelper.getVelocity() + delta);
                    if (GestureHelper.getVelocity() > 10.0F) {
                        GestureHelper.setScrolling(true);
                    }

                    if (GestureHelper.isScrolling()) {
                        World.this.rotateSelected(-detector.getRotationDelta() % 360.0F);
                        if (World.this.selectedPointCloud != null) {
                            World.this.selectedPointCloud.setBusy(true);
                        }
                    }

                    return true;
                }
            }
        });
    }

    /**
     * Projects a world point to pixels with projection × a freshly refreshed view matrix. Clip X
     * and Y are divided by W, mapped from -1..1 to 0..1, scaled to the view size, and Y is flipped
     * so that 0 is the top. For example, NDC (0, 0.5) on a 1080 × 1920 view gives (540, 480).
     */
    public Float3 projectToScreen(float x, float y, float z) {
        float[] mtx = new float[16];
        Matrix.multiplyMM(mtx, 0, this.cameraValue.getProjectionMatrix(), 0, this.cameraValue.refreshViewMatrix(), 0);
        int sw = this.viewWidth;
        int sh = this.viewHeight;
        Float3 out = new Float3();
        out.x = mtx[0] * x + mtx[4] * y + mtx[8] * z + mtx[12] * 1.0F;
        out.y = mtx[1] * x + mtx[5] * y + mtx[9] * z + mtx[13] * 1.0F;
        float w = mtx[3] * x + mtx[7] * y + mtx[11] * z + mtx[15] * 1.0F;
        out.x = (out.x / w + 1.0F) * 0.5F;
        out.y = (out.y / w + 1.0F) * 0.5F;
        out.x *= (float) sw;
        out.y *= (float) sh;
        out.y = (float) sh - out.y;
        return out;
    }

    /**
     * A true result hides the cloud at the call sites. With a render preference, the cloud is
     * shown when its floor matches a highlighted floor whose section list is null or contains its
     * section, and hidden otherwise; if the preference has no highlight list, everything is shown.
     * Without a preference, a cloud on a listed visible floor is shown if there is no section map,
     * the map has no entry for that floor, or the entry contains its section. With no visible
     * floors, everything is shown.
     */
    public final boolean isVisibleInSection(int floors, int section) {
        RenderPreference preference = this.renderPreference;
        if (preference != null) {
            List<FloorInfo> testlist2 = preference.getHightLightFloorInfo();
            if (testlist2 != null) {
                for (FloorInfo testf2 : testlist2) {
                    List<Integer> sections = testf2.getSections();
                    if (floors == testf2.getFloor()) {
                        if (sections == null) {
                            return false;
                        }

                        for (Integer tests : sections) {
                            if (section == tests.intValue()) {
                                return false;
                            }
                        }
                    }
                }
                return true;
            }
            return false;
        }

        int[] floorList = this.visibleFloors;
        if (floorList != null && floorList.length != 0) {
            for (int visible : floorList) {
                if (visible == floors) {
                    Map<Integer, Integer[]> map = this.sectionMap;
                    if (map != null) {
                        Integer[] sections = map.get(visible);
                        if (sections != null) {
                            for (Integer test : sections) {
                                if (test.intValue() == section) {
                                    return false;
                                }
                            }
                            // A listed floor whose sections exclude this one does not settle the
                            // result; the scan goes on, and if no later entry matches, the cloud
                            // is hidden. For example, floors [2] with map {2: [1, 3]} returns true
                            // for a cloud on floor 2, section 4.
                            continue;
                        }
                    }
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void setCameraFlag(boolean autoCenter) {
        this.cameraValue.setAutoSnap(autoCenter);
    }

    public void panGesture(float deltaX, float deltaY) {
        this.gestureManager.rotateCamera(deltaX, deltaY);
    }

    /**
     * Forward frame. It clears the screen, advances any fling, and draws primary non-cloud objects
     * immediately. It collects clouds (visible primary ones plus leaf clouds of partOfNOdes
     * entries), culls them and draws them with the selected one last, then draws queued children
     * in two lists. If any drawn object reports ready, another render is requested.
     */
    public final void drawObjects(GL10 gl10) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The clear above still runs while paused, so a paused view shows only the clear colour.
        if (renderPaused) {
            return;
        }
        this.updateScroll();
        List<Object3D> alphaList = new ArrayList<>();
        List<Object3D> opaqueList = new ArrayList<>();
        List<PointCloudObject> cloudList = new ArrayList<>();
        boolean alphaPass = false;

        // Invisible primary clouds release their loaded data on every frame.
        for (Object3D object3d : this.objectSet) {
            if (object3d instanceof PointCloudObject) {
                if (object3d.isVisible()) {
                    cloudList.add((PointCloudObject) object3d);
                } else {
                    ((PointCloudObject) object3d).clearData();
                }
            } else if (!(object3d instanceof GridObject) || !RenderSetting.INSTANCE.isEnabled() || this.selectMode == 2 && this.gridForced) {
                // Non-cloud objects draw straight away. Grids are the exception: they are skipped
                // when RenderSetting is enabled, unless selectMode is 2 and gridForced is set.
                object3d.draw(gl10, this.cameraValue.getProjectionMatrix(), this.cameraValue.getViewMatrix(), this.cameraValue.getZoom());
                if (object3d.ready) {
                    alphaPass = true;
                }
            }
        }

        for (Object3D testobj2 : this.secondaryObjectSet) {
            if (testobj2.getName().startsWith("partOfNOdes")) {
                List<Object3D> nodes = testobj2.getChildren();
                for (Object3D node : nodes) {
                    node.getParent();
                    if (node.getName().startsWith("midNode")) {
                        List<Object3D> leaves = nodes.get(0).getChildren();
                        if (leaves != null && leaves.size() > 0) {
                            for (Object3D leaf : leaves) {
                                if (leaf instanceof PointCloudObject) {
                                    PointCloudObject testcld2 = (PointCloudObject) leaf;
                                    // Leaf clouds take the current point scale before they are
                                    // culled and drawn.
                                    testcld2.setScale(this.pointScale);
                                    cloudList.add(testcld2);
                                    continue;
                                }
                                leaf.draw(gl10, this.cameraValue.getProjectionMatrix(), this.cameraValue.getViewMatrix(), this.cameraValue.getZoom());
                                if (leaf.ready) {
                                    alphaPass = true;
                                }
                            }
                        }
                    }
                }
            }

            // Children of every secondary entry are queued: enabled ones into alphaList and
            // disabled ones into opaqueList.
            if (testobj2.getChildren() != null && testobj2.getChildren().size() != 0) {
                List<Object3D> children = testobj2.getChildren();

                for (int i = 0; i < children.size(); ++i) {
                    Object3D object3d1 = children.get(i);
                    if (object3d1.isVisible()) {
                        if (object3d1.isEnabled()) {
                            alphaList.add(object3d1);
                        } else {
                            opaqueList.add(object3d1);
                        }

                        if (object3d1.ready) {
                            alphaPass = true;
                        }
                    }
                }
            }
        }

        // move the selected cloud to the end so it is drawn last
        if (cloudList.contains(this.selectedPointCloud)) {
            // remove drops the first occurrence, so after a second reference is appended, the
            // selected cloud ends up only in last place.
            cloudList.add(this.selectedPointCloud);
            cloudList.remove(this.selectedPointCloud);
        }

        // Culling runs per cloud, using the total cloud count; mode 1 clouds use the looser rule
        // with a threshold of 35.
        for (PointCloudObject testcld : cloudList) {
            testcld.hasNormal = Boolean.FALSE;
            if (testcld.mode == 1) {
                this.updateLargeVisibility(testcld, cloudList.size());
            } else {
                this.updateCloudVisibility(testcld, cloudList.size());
            }

            PointCloudObject selected = this.selectedPointCloud;
            // Only the selected cloud draws with hasNormal set; every other cloud has it cleared
            // just above.
            if (selected != null && selected.sourceKey == testcld.sourceKey) {
                selected.hasNormal = Boolean.TRUE;
                selected.draw(gl10, this.cameraValue.getProjectionMatrix(), this.cameraValue.getViewMatrix(), this.cameraValue.getZoom());
                if (this.selectedPointCloud != null && this.selectedPointCloud.ready) {
                    alphaPass = true;
                }
            } else {
                testcld.draw(gl10, this.cameraValue.getProjectionMatrix(), this.cameraValue.getViewMatrix(), this.cameraValue.getZoom());
                if (testcld.ready) {
                    alphaPass = true;
                }
            }

            // A cloud's children are queued only when it survived culling, is visible, has
            // children and is not using its own colour.
            if (testcld.ready2 && testcld.isVisible() && testcld.getChildren() != null && testcld.getChildren().size() != 0 && !testcld.isUseColor()) {
                List<Object3D> node = testcld.getChildren();

                for (int i = 0; i < node.size(); ++i) {
                    Object3D testobj4 = node.get(i);
                    if (testobj4.isVisible()) {
                        if (testobj4.isEnabled()) {
                            alphaList.add(testobj4);
                        } else {
                            opaqueList.add(testobj4);
                        }

                        if (testobj4.ready) {
                            alphaPass = true;
                        }
                    }
                }
            }
        }

        // alphaList draws with normal depth handling. opaqueList then draws with depth writes off,
        // depth test off and a polygon offset, so it lands over everything already drawn, and
        // afterwards the default state is restored.
        this.drawList(gl10, alphaList);
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_POLYGON_OFFSET_FILL);
        GLES20.glPolygonOffset(-1.0F, -1.0F);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        this.drawList(gl10, opaqueList);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
        GLES20.glDepthMask(true);
        GLError.reportGlError("draw", "draw");
        // A ready object keeps the frame loop going by asking for the next frame at once.
        if (alphaPass) {
            this.requestRender();
        }
    }

    /**
     * Offscreen frame. Visible enabled objects render into a framebuffer with two colour textures
     * and a depth renderbuffer. A composite program then samples both textures onto the default
     * framebuffer, and visible objects that are not enabled are drawn on top.
     */
    public final void drawEdl(GL10 gl10) {
        this.deferredObjects.clear();
        GLES30.glViewport(0, 0, this.viewWidth, this.viewHeight);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glClearDepthf(1.0F);
        // Both textures and the depth renderbuffer are reallocated at the current view size on
        // every frame, so a size change from onSurfaceChanged takes effect on the next frame.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, this.framebufferId);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.colorTextureId);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGBA, this.viewWidth, this.viewHeight, 0, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, this.colorTextureId, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.depthTextureId);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        // The second target is a two-channel 16-bit float texture; the composite pass binds it to
        // uDeptexture.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RG16F, this.viewWidth, this.viewHeight, 0, GLES30.GL_RG, GLES30.GL_FLOAT, null);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT1, GLES30.GL_TEXTURE_2D, this.depthTextureId, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // Both attachments are enabled as draw targets, so the offscreen shaders can write colour
        // and the second texture in one pass.
        IntBuffer mDrawBuffers = IntBuffer.allocate(2);
        mDrawBuffers.put(GLES30.GL_COLOR_ATTACHMENT0);
        mDrawBuffers.put(GLES30.GL_COLOR_ATTACHMENT1);
        ((Buffer) mDrawBuffers).position(0);
        GLES30.glDrawBuffers(2, mDrawBuffers);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, this.renderbufferId);
        GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT24, this.viewWidth, this.viewHeight);
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, this.renderbufferId);
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, 0);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);
        GLES30.glClearDepthf(1.0F);
        float[] value = new float[]{1.0F};
        // The offscreen depth buffer is cleared to 1, the far value, so the first fragment at each
        // pixel passes the depth test.
        GLES30.glClearBufferfv(GLES30.GL_DEPTH, 0, FloatBuffer.wrap(value));
        // When paused, the offscreen buffers are cleared but the scene, the composite and the
        // deferred objects are skipped.
        if (renderPaused) {
            return;
        }

        // enabled objects go into the offscreen pass, the rest are drawn after the EDL pass
        for (Object3D object : this.objectSet) {
            if (object.isVisible()) {
                if (object.isEnabled()) {
                    // In selectMode 1, enabled infinite grids and dynamic lines are left out of
                    // the offscreen pass.
                    if (this.selectMode == 1 && (object instanceof InfiniteGridObject || object instanceof DynamicLineObject)) {
                        continue;
                    }
                    object.render(gl10, this.cameraValue);
                    continue;
                }
                this.deferredObjects.add(object);
            }
        }

        // glFinish waits for the offscreen pass to complete before its textures are sampled.
        GLES30.glFinish();
        GLES30.glViewport(0, 0, this.viewWidth, this.viewHeight);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glUseProgram(this.edlProgram);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.colorTextureId);
        GLES30.glUniform1i(this.texLocation, 0);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.depthTextureId);
        GLES30.glUniform1i(this.depthLocation, 1);
        GLES30.glUniform1f(this.edlFactorLocation, edlFactorEnabled ? 1.0F : 0.0F);
        // Draws three vertices with the composite program, sampling the colour texture on unit 0
        // and the second texture on unit 1.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 3);
        // Deferred objects go onto the default framebuffer after the composite, except in
        // selectMode 1.
        if (this.selectMode != 1) {
            for (Object3D object2 : this.deferredObjects) {
                if (object2.isVisible()) {
                    object2.render(gl10, this.cameraValue);
                }
            }
        }
    }

    /**
     * Forward-path GL state: standard alpha blending and depth testing. The clear colour set here
     * is replaced by onDrawFrame on every frame.
     */
    public final void setupGl(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glClearColor(0.1254902F, 0.13725491F, 0.18039216F, 1.0F);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Offscreen-path setup, run on the GL thread. It sets a transparent clear colour, blending and
     * depth testing, then creates one framebuffer, two textures (colour first), a depth
     * renderbuffer, and the composite program from the shaders/edl files with its uniform and
     * attribute locations. drawEdl depends on these names, which exist only when edlEnabled was
     * set at surface creation.
     */
    public final void setupEdlGl(GL10 gl10, EGLConfig eglConfig) {
        GLES30.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);
        GLES30.glEnable(GLES30.GL_DEPTH_TEST);
        IntBuffer mFramebuffer = IntBuffer.allocate(1);
        GLES30.glGenFramebuffers(1, mFramebuffer);
        this.framebufferId = mFramebuffer.get();
        this.textureIds = IntBuffer.allocate(2);
        GLES30.glGenTextures(2, this.textureIds);
        this.colorTextureId = this.textureIds.get();
        this.depthTextureId = this.textureIds.get();
        ((Buffer) this.textureIds).position(0);
        IntBuffer renderbufferI = IntBuffer.allocate(1);
        GLES30.glGenRenderbuffers(1, renderbufferI);
        this.renderbufferId = renderbufferI.get();
        this.edlProgram = ShaderUtil.createProgram("shaders/edl.vert", "shaders/edl.frag");
        this.texLocation = GLES30.glGetUniformLocation(this.edlProgram, "uTexture");
        this.texLocation2 = GLES30.glGetUniformLocation(this.edlProgram, "uTexture2");
        this.depthLocation = GLES30.glGetUniformLocation(this.edlProgram, "uDeptexture");
        this.positionLocation = GLES30.glGetAttribLocation(this.edlProgram, "vPosition");
        this.edlFactorLocation = GLES30.glGetUniformLocation(this.edlProgram, "edlfactor");
    }

    /**
     * Culls ordinary clouds when there are many. With 25 or fewer clouds in the frame, each one is
     * kept and loadFromPath is called every frame. Above that, a cloud is kept only if its colour
     * mode is in visibleFloors and its centre projects inside the view widened by 800 / (zoom /
     * 10) pixels. Rejected clouds release their data; kept ones load if not already loaded. For
     * example, zoom 20 gives a 400 px margin, so a centre at x = -500 is dropped.
     */
    public final void updateCloudVisibility(PointCloudObject cloud, int cloudCount) {
        if (cloudCount <= 25) {
            cloud.ready2 = true;
            cloud.loadFromPath();
            return;
        }

        boolean bvisible = false;
        int[] floors = this.visibleFloors;
        if (floors != null) {
            for (int ivisible : floors) {
                if (cloud.getColorMode() == ivisible) {
                    bvisible = true;
                }
            }
        }

        cloud.ready2 = bvisible;
        if (bvisible) {
            // hide clouds that are well outside the screen
            Float3 spos20 = this.projectToScreen(cloud.worldMatrix[12], cloud.worldMatrix[13], cloud.worldMatrix[14]);
            float mars2 = 800.0F / (this.cameraValue.getZoom() / 10.0F);
            if (spos20.x < 0.0F - mars2 || spos20.x > (float) this.viewWidth + mars2 || spos20.y < 0.0F - mars2 || spos20.y > (float) this.viewHeight + mars2) {
                cloud.ready2 = false;
            }
        }

        if (!cloud.ready2) {
            cloud.clearData();
        } else if (!cloud.loaded) {
            cloud.loadFromPath();
        }
    }

    /**
     * Mode 1 counterpart of updateCloudVisibility: the threshold is 35 and floors are not checked,
     * only the screen margin. Kept clouds call loadFromPath every frame, without a loaded check.
     */
    public final void updateLargeVisibility(PointCloudObject cloud, int cloudCount) {
        if (cloudCount <= 35) {
            cloud.ready2 = true;
            cloud.loadFromPath();
        } else {
            Float3 spos20 = this.projectToScreen(cloud.worldMatrix[12], cloud.worldMatrix[13], cloud.worldMatrix[14]);
            float mars2 = 800.0F / (this.cameraValue.getZoom() / 10.0F);
            cloud.ready2 = true;
            if (spos20.x < 0.0F - mars2 || spos20.x > (float) this.viewWidth + mars2 || spos20.y < 0.0F - mars2 || spos20.y > (float) this.viewHeight + mars2) {
                cloud.ready2 = false;
            }

            if (cloud.ready2) {
                cloud.loadFromPath();
            } else {
                cloud.clearData();
            }
        }
    }

    /**
     * Marks only primary-set objects dirty; secondary entries are not touched.
     */
    public void updateAllObjects() {
        Iterator iterator = this.objectSet.iterator();

        while (iterator.hasNext()) {
            Object3D object3d = (Object3D) iterator.next();
            object3d.markDirty();
        }

    }

    /**
     * Changes only the primary set; callers manage the secondary set through
     * getSecondaryObjectSet.
     */
    public final void clearObjects() {
        this.objectSet.clear();
    }

    public final void removeObject(Object3D object) {
        this.objectSet.remove(object);
    }

    /**
     * Every state change ends here, so repaintCallback must already have been set through
     * setRepaintCallback or the call fails.
     */
    public void requestRender() {
        this.repaintCallback.invoke();
    }

    /**
     * The rotation is post-multiplied, so the cloud turns about its own Y axis and its translation
     * elements 12 to 14 stay unchanged. Requires a selected cloud.
     */
    public void rotateSelected(float angle) {
        Matrix.rotateM(this.selectedPointCloud.worldMatrix, 0, angle, 0.0F, 1.0F, 0.0F);
        this.requestRender();
    }

    /**
     * Intersects the touch ray with the Y = 0 plane using the current view matrix.
     */
    public Float2 screenToWorldFromMatrix(float screenX, float screenY) {
        float[] vec = MatrixUtil.intersectRayYZeroPlane(screenX, screenY, this.cameraValue.getViewMatrix(), this.cameraValue.getProjectionMatrix(), viewWidth, this.viewHeight);
        return new Float2(vec[0], vec[1]);
    }

    /**
     * The stored flag reaches each cloud through setPreferAlt during the refresh.
     */
    public void setWireframe(boolean wireframe) {
        this.wireframeFlag = wireframe;
        this.refreshVisibility();
    }

    /**
     * Looks the cloud up with findCloudByIdStream, which matches the object name, and resets the
     * loading marker of the previous current cloud. It tells the new cloud the operate mode and
     * stores it as current, even when the lookup returned null.
     */
    public void selectById(@Nullable String id) {
        PointCloudObject cloudObject = findCloudByIdStream(id);
        PointCloudObject previous = this.currentCloud;
        if (previous != null) {
            previous.resetLoadingMarker();
        }

        if (cloudObject != null) {
            cloudObject.onOperateModeChanged(this.operateMode);
        }

        this.currentCloud = cloudObject;
    }

    public void setCameraX(Float maxZoom) {
        this.cameraValue.setMaxZoom(maxZoom);
    }

    public void setCameraY(Float minZoom) {
        this.cameraValue.setMinZoom(minZoom);
    }

    public void setCameraRange(Float minX, Float maxX, Float minY, Float maxY) {
        this.cameraValue.setBounds(minX, maxX, minY, maxY);
    }

    /**
     * Per frame, picks the clear colour from RenderSetting and screen orientation, then takes the
     * offscreen or forward path according to edlEnabled.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (RenderSetting.INSTANCE.isEnabled()) {
            if (ScreenUtils.isPortrait()) {
                GLES20.glClearColor(0.05882353F, 0.0627451F, 0.078431375F, 1.0F);
            } else {
                GLES20.glClearColor(0.05882353F, 0.07058824F, 0.101960786F, 1.0F);
            }
        } else {
            GLES20.glClearColor(0.9411765F, 0.96862745F, 1.0F, 1.0F);
        }

        // The AABB manager's scale is updated from the zoom before any drawing in the frame.
        AABBManager.instance.setScale(this.cameraValue.getZoom());
        if (edlEnabled) {
            this.drawEdl(gl);
        } else {
            this.drawObjects(gl);
        }
    }

    /**
     * Stores the size used by every ray pick, projection and offscreen allocation; until this
     * runs, width and height are 0. For example, 1080 × 1920 gives an aspect ratio of 0.5625.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        this.cameraValue.setAspectRatio(1.0F * (float) width / (float) height);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The GL setup is chosen once per surface, from the value of edlEnabled at that moment.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        if (edlEnabled) {
            this.setupEdlGl(gl, eglConfig);
        } else {
            this.setupGl(gl, eglConfig);
        }

    }

    public void setClickListener(ClickObjectListener listener) {
        this.clickListener = listener;
    }

    /**
     * Draws each object with the view matrix multiplied by its parent's local matrix, placing it
     * in the parent's frame. Every entry needs a parent, which holds for the lists drawObjects
     * builds from parents' children.
     */
    public final void drawList(GL10 gl10, List<Object3D> tlist) {
        for (int i = 0; i < tlist.size(); i++) {
            Object3D object3D = tlist.get(i);
            Object3D secondpas = object3D.getParent();
            float[] secondmtx2 = MatrixUtil.identityMatrix();
            Matrix.multiplyMM(secondmtx2, 0, this.cameraValue.getViewMatrix(), 0, secondpas.localMatrix, 0);
            object3D.draw(gl10, this.cameraValue.getProjectionMatrix(), secondmtx2, this.cameraValue.getZoom());
        }
    }

    /**
     * Hides the rotate button and refreshes the icons of the previous selection, and optionally
     * shows a rotate button and highlight on the new one. It then records the new cloud and stores
     * its height in selectedZ, the base of the vertical move band. In MULTI_EDITOR, the new cloud
     * is told its edit is complete. Passing null clears the selection; keepSelected and isPreview
     * are unboxed, so they must not be null.
     */
    public void selectCloud(@Nullable PointCloudObject object, Boolean keepSelected, Boolean isPreview) {
        PointCloudObject previous = this.selectedPointCloud;
        if (previous != null) {
            previous.hideRotateButton();
            this.selectedPointCloud.updateIcons();
        }

        if (object != null) {
            if (isPreview) {
                object.showRotateButton(Boolean.FALSE, 0.5F);
            }

            if (keepSelected) {
                object.updateIconsHighlight();
            }
        }

        this.selectedPointCloud = object;
        if (object != null) {
            this.selectedZ = object.worldMatrix[13];
        }

        if (this.operateMode == OperateMode.MULTI_EDITOR && object != null) {
            object.notifyComplete();
        }

    }

    /**
     * Changes the selection without touching the previous cloud's icons or rotate button; the new
     * cloud gets a highlight icon unless cancelIcon is true.
     */
    public void selectCloudSimple(@Nullable PointCloudObject object, Boolean keepSelected, Boolean isPreview, Boolean cancelIcon) {
        if (object != null && !cancelIcon) {
            object.setHighlightIcon();
        }

        this.selectedPointCloud = object;
        if (object != null) {
            this.selectedZ = object.worldMatrix[13];
        }

    }

    public final void addObject(Object3D object) {
        this.objectSet.add(object);
    }

    /**
     * Mode 1 hides every primary cloud except the selected one before the final refresh. Any mode
     * other than 1 to 3 reaches the gesture manager as 4. The refresh at the end then recomputes
     * each cloud's hidden state from floors and sections.
     */
    public void setSelectMode(int mode) {
        this.selectMode = mode;
        if (mode == 1) {
            Iterator iterator = this.objectSet.iterator();

            while (iterator.hasNext()) {
                Object3D object3d = (Object3D) iterator.next();
                if (object3d instanceof PointCloudObject) {
                    ((PointCloudObject) object3d).setHidden(object3d != this.selectedPointCloud);
                }
            }

            this.gestureManager.setMode(1);
        } else if (mode == 2) {
            this.gestureManager.setMode(2);
        } else if (mode == 3) {
            this.gestureManager.setMode(3);
        } else {
            this.gestureManager.setMode(4);
        }

        this.refreshVisibility();
    }

    public void clearCameraState() {
        this.cameraValue.clampZoomAnimated();
    }

    /**
     * Forwards the point update to every dynamic line and dynamic point cloud in the primary set.
     */
    public void updateDynamicObjects(int index, float x, float y) {
        Iterator iterator = this.objectSet.iterator();

        while (iterator.hasNext()) {
            Object3D object = (Object3D) iterator.next();
            if (object instanceof DynamicLineObject) {
                ((DynamicLineObject) object).updatePoint(index, x, y);
            } else if (object instanceof DynmicPointCloudObject) {
                ((DynmicPointCloudObject) object).updatePoint(index, x, y);
            }
        }
    }

    public void resetCameraAnimation() {
        this.cameraValue.settleWithinBounds();
    }

    public void setCameraPosition2D(Float2 xz, boolean animate) {
        this.cameraValue.setYawAndTarget(xz.a, animate);
        this.cameraValue.setPitchAndTarget(xz.b, animate);
    }

    /**
     * Runs on every forward frame. While the scroller is animating, it projects the scroller's
     * current screen position onto the ground plane with the view matrix from fling start and
     * moves the camera centre by the offset from the start hit. For example, start centre X 0,
     * start hit 2 and current hit 5 give centre X 3.
     */
    public final void updateScroll() {
        if (this.scroller.computeScrollOffset()) {
            float[] vec = MatrixUtil.intersectRayYZeroPlane(this.scroller.getCurrX(), this.scroller.getCurrY(), this.viewMatrix, this.cameraValue.getProjectionMatrix(), viewWidth, this.viewHeight);
            this.cameraValue.setCenterX(this.flingStartX + vec[0] - this.lastTouchVec[0]);
            this.cameraValue.setCenterZ(this.flingStartY + vec[1] - this.lastTouchVec[1]);
        }

    }

    /**
     * Sets the pick height, eases the camera centre Y to it, and stores the floors and names. The
     * refresh at the end reapplies floor visibility to every cloud.
     */
    public void setFloorData(float centerY, int[] visibleFloors, Map<Integer, String> nameMap) {
        this.nameMap = nameMap;
        this.cameraValue.smoothCenterY(centerY);
        this.heightOffset = centerY;
        this.visibleFloors = visibleFloors;
        this.refreshVisibility();
    }

    /**
     * On the offscreen path, only target x and y are used, and a rotation, if given, is applied
     * animated. Otherwise the camera animates to, or jumps to, all three coordinates. target is
     * dereferenced on every path.
     */
    public void setCameraTarget(@Nullable Float3 target, @Nullable Float2 rotation, boolean animate) {
        if (edlEnabled) {
            this.cameraValue.setTargetPosition(target.x, target.y, animate);
            if (rotation != null) {
                this.setCameraPosition2D(rotation, true);
            }
        } else if (animate) {
            this.cameraValue.animateToPosition(target.x, target.y, target.z);
        } else {
            this.cameraValue.setCenterX(target.x);
            this.cameraValue.setCenterY(target.y);
            this.cameraValue.setCenterZ(target.z);
        }

    }

    /**
     * Searches only the primary set and matches on the object's name, not on sourceKey. An empty
     * id returns null without clearing foundPointCloud.
     */
    @Nullable
    public PointCloudObject findCloudByIdStream(@Nullable String sourceKey) {
        if (StringUtil.isEmpty(sourceKey)) {
            return null;
        }
        foundPointCloud = (PointCloudObject) objectSet.stream()
                .filter(sourceCode -> sourceCode instanceof PointCloudObject)
                .filter(sourceCode -> sourceCode.getName().equals(sourceKey))
                .findAny().orElse(null);
        return foundPointCloud;
    }

    /**
     * Replaces the section map and reapplies visibility at once.
     */
    public void setSectionMap(Map<Integer, Integer[]> map) {
        this.sectionMap = map;
        this.refreshVisibility();
    }

    /**
     * Matches sourceKey among top-level clouds, checking the primary set first; child clouds are
     * not searched.
     */
    @Nullable
    public PointCloudObject findCloudById(@Nullable String sourceKey) {
        if (StringUtil.isEmpty(sourceKey)) {
            return null;
        }
        for (Object3D obj : objectSet) {
            if ((obj instanceof PointCloudObject) &&
                    ((PointCloudObject) obj).sourceKey.equals(sourceKey)) {
                return (PointCloudObject) obj;
            }
        }

        for (Object3D obj : secondaryObjectSet) {
            if ((obj instanceof PointCloudObject) &&
                    ((PointCloudObject) obj).sourceKey.equals(sourceKey)) {
                return (PointCloudObject) obj;
            }
        }

        return null;
    }

    /**
     * A mode equal to the current one is ignored; a new mode is read by the touch handlers from
     * the next event on.
     */
    public void setOperateMode(OperateMode mode) {
        if (this.operateMode == mode) {
            return;
        }
        this.operateMode = mode;
        this.requestRender();
    }

    /**
     * Returns the overlay's height (element 13), read before the overlay is removed from the
     * primary set.
     */
    public Float removeImageView(boolean remove) {
        Object3D overlay = this.imageOverlay;
        float f = overlay.worldMatrix[13];
        this.removeObject(overlay);
        this.requestRender();
        return f;
    }

    /**
     * Applies the scale to the selected cloud at once and stores it for leaf clouds, which take it
     * in drawObjects.
     */
    public void setPointScale(float scale) {
        PointCloudObject selected = this.selectedPointCloud;
        if (selected != null) {
            selected.setScale(scale);
        }

        this.pointScale = scale;
        this.requestRender();
    }
}
