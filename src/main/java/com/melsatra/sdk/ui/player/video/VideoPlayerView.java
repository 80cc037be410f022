/*
 * Plays a video or image through a BMGPreviewerSessionRender that draws into a GraphicView, with
 * optional overlay views stacked above it. setParams stores the parameters and builds a Previewer2
 * for mapping between media time and source time. play then loads extra data on a background
 * thread. Back on the main thread it creates views, renderer and gesture controller, binds them to
 * the current play id and rebuilds the render. Render callbacks compare play ids, so callbacks
 * from a torn-down session are ignored. Before each frame the camera is driven by smart tracking,
 * view finder, a switching animation, free capture keyframes or gestures. destroyResources(true)
 * also drops the parameters, so setParams must come before the next play.
 */
package com.melsatra.sdk.ui.player.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.arvbmg.longtracker.LongTrackInfo;
import com.melsatra.arvbmg.previewer.BMGPreviewerSession;
import com.melsatra.arvbmg.previewer.BMGPreviewerSessionRender;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.arvbmg.render.camera.HeadTrackerController;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Options;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.ui.GraphicView;
import com.melsatra.insbase.joml.Vector3f;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.listener.ILoadStabilizerListener;
import com.melsatra.sdk.model.lutfilter.LutFilter;
import com.melsatra.sdk.model.lutfilter.LutFilterOriginal;
import com.melsatra.sdk.model.stylefilter.StyleFilter;
import com.melsatra.sdk.model.stylefilter.StyleFilterOriginal;
import com.melsatra.sdk.model.viewconstraint.Constraint;
import com.melsatra.sdk.model.work.reference.IWorkReferenceReleasable;
import com.melsatra.sdk.ui.player.IVideoPlayer;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.AnimationDelegate;
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.DashBoardDelegate;
import com.melsatra.sdk.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.sdk.ui.player.delegate.FloatTextDelegate;
import com.melsatra.sdk.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.sdk.ui.player.delegate.PivotPointDelegate;
import com.melsatra.sdk.ui.player.delegate.ProxyDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.sdk.ui.player.listener.IGestureListener;
import com.melsatra.sdk.ui.player.listener.IOnFloatTextClickListener;
import com.melsatra.sdk.ui.player.listener.IPositionConvertListener;
import com.melsatra.sdk.ui.player.listener.ITimeConvertListener;
import com.melsatra.sdk.ui.player.listener.ITrackImageListener;
import com.melsatra.sdk.ui.player.listener.IVideoPlayerViewListener;
import com.melsatra.sdk.ui.player.params.Record;
import com.melsatra.sdk.ui.player.params.UnitSystem;
import com.melsatra.sdk.ui.player.utils.BMGUtils;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.GeneralParamsUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.widget.GridMaskView;
import com.melsatra.sdk.ui.player.widget.PivotPointView;
import com.melsatra.sdk.ui.player.widget.dashboard.DashBoardView;
import com.melsatra.sdk.ui.player.widget.text.FloatTextData;
import com.melsatra.sdk.ui.player.widget.text.FloatTextView;
import com.melsatra.sdk.util.EventIdUtils;
import com.melsatra.sdk.util.FovDistanceUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;
import com.melsatra.sdk.util.FrameworksSystemUtils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Besides being a View, it implements the time and position conversion callbacks itself.
 * createDelegates hands this instance to the dashboard and pivot point delegates. Their
 * media/source time conversions and sphere-to-screen projections therefore go through the
 * converters below, which depend on mPreviewer2 and mCameraDelegate being present.
 */
public class VideoPlayerView extends FrameLayout implements LifecycleObserver, IVideoPlayer, IPositionConvertListener, ITimeConvertListener {

    private static final boolean VIEW_ANGLE_DEBUG = false;

    private static final Logger sLogger = Logger.getLogger(VideoPlayerView.class);

    /**
     * Length, in media-time milliseconds, of the blend after a drag, fling or zoom settles during
     * free capture. updateEulerToCamera mixes the camera from the gesture end state to the free
     * capture keyframe over this window, then snaps to the keyframe and clears the gesture state.
     */
    private static final int SCROLL_ANIMATION_DURATION = 300;   // unit: ms

    /**
     * Source file time of the last rendered frame, filled by renderFrame. It stays -1 until the
     * first frame after resetParams. That -1 is what makes startSmartTrack defer itself and
     * onPrepared skip its progress report.
     */
    private long mFrameSrcTimestamp = -1L;  // formatted unit: ms
    private IVideoParams mVideoParams;
    private IPlayVideoParams mPlayVideoParams;
    /**
     * Created in createRenderer and nulled in destroyResources under the view's monitor. Most
     * setters return early while it is null, which is before preparation finishes and after
     * teardown.
     */
    private BMGPreviewerSessionRender mRender;
    /** maps between media time and source file time **/
    private Previewer2 mPreviewer2;

    private GestureController mGestureController;
    private HeadTrackerController mHeadTrackerController;

    /**
     * Set when the latest main seek completes, so that the next rendered frame logs its timestamp
     * once.
     */
    private boolean mLogFrameAfterSeek;
    /**
     * Holds isPlaying() as captured when the first sub-stream seek of a burst pauses playback, or
     * true when resume() asks for a restart. onSeek calls resume() when it is true.
     */
    private boolean mSubStreamSeekPaused;
    /**
     * Media-time position of the pending sub-stream seek. When that seek reports back, the main
     * stream is seeked to the same position.
     */
    private long mSubStreamSeekPosition;
    /**
     * Ids returned by the render's seek calls; -1 means nothing is pending. Callbacks carry the
     * id, and only the one matching the latest request is acted on, so completions of superseded
     * seeks are ignored.
     */
    private int mSubStreamSeekId;
    private int mSeekId;
    /**
     * Main seek id after which playback should restart. resume() sets it when it first has to seek
     * back to the trim start.
     */
    private int mResumeOnSeekId;
    /**
     * Set by onSubStreamPrepared; until then seekTo always uses the main stream.
     */
    private boolean mIsSubStreamPrepared;
    private boolean mIsLoading;
    private boolean mIsPlayComplete;
    private String mFps;
    /** last free capture play state index, -2 forces the view angle to be applied again **/
    private int mLastPlayStateIndex;
    private boolean mIsPrepared;

    private FrameLayout mViewContainer;
    private GraphicView mGraphicView;
    private ImageView mSmartTrackCoverView;
    private DashBoardView mDashBoardView;
    private FloatTextView mFloatTextView;
    private PivotPointView mPivotPointView;
    private GridMaskView mGridMaskView;
    private ImageView mLoadingImageView;
    private TextView mDebugView;

    /**
     * Customized range in media-time ms. A negative value on either end makes that end fall back
     * to the trim point.
     */
    private long mCustomizedPlayRangeStart = -1;
    private long mCustomizedPlayRangeEnd = -1;
    /**
     * When false, getCurrentPlayRange ignores trim and custom values and spans the whole file.
     */
    private boolean mIsPlayRangeEnabled = true;

    private RenderOptionDelegate mRenderOptionDelegate;
    private WatermarkDelegate mWatermarkDelegate;
    private ProxyDelegate mProxyDelegate;
    private AnimationDelegate mAnimationDelegate;
    private CameraDelegate mCameraDelegate;
    private FreeCaptureDelegate mFreeCaptureDelegate;
    private DashBoardDelegate mDashBoardDelegate;
    private FloatTextDelegate mFloatTextDelegate;
    private PivotPointDelegate mPivotPointDelegate;
    private ExtraViewDelegate mExtraViewDelegate;

    /**
     * True between enterViewFinder and leaveViewFinder. During that time the head tracker supplies
     * yaw and pitch, and gestures only add yaw.
     */
    private boolean mIsViewFindering;
    /**
     * Yaw already dragged in finished view finder gestures. Each touch-down or settled gesture
     * folds the controller's horizontal rotation into it and zeros the controller, so successive
     * gestures accumulate instead of restarting from zero.
     */
    private float mViewFinderGestureYaw;

    private IBasePlayerViewListener mBasePlayerViewListener;
    private IVideoPlayerViewListener mVideoPlayerViewListener;
    private ITrackImageListener mTrackImageListener;
    private IOnFloatTextClickListener mOnFloatTextClickListener;

    private IGestureListener mGestureListener;

    /**
     * Id of the thread that first ran onRenderBefore for this session; reset to -1 with the other
     * play state.
     */
    private long mRenderThreadId;

    /**
     * Set on each touch-down from the camera pitch. Outside (-π/2, π/2] the camera is upside down,
     * and this flag is passed to setHorizontalVertical so horizontal drags are applied reversed.
     */
    private boolean mRevertHorizontal;

    private boolean mIsSmartTracking;

    private IWorkReferenceReleasable mWorkPlayerReleasableImpl;

    /**
     * Source time of the first frame rendered after a gesture settled; -1 means the blend back to
     * the keyframe has not started.
     */
    private long mGestureAnimationStartTime = -1;

    /**
     * Camera transform captured when a gesture settles. While it is non-null, the free capture
     * path blends from it to the keyframe instead of applying keyframes directly.
     */
    private Transform mScrollingOrFlingingEndState;

    /**
     * True from the first scroll, fling or zoom event until the debounced end message arrives.
     * While it is true, the gesture controller owns the camera in free capture.
     */
    private boolean mIsScrollingOrFlinging = false;
    /**
     * Created with the view, so the no-argument Handler constructor binds it to the looper of the
     * thread constructing the view, and the delayed end message runs there.
     */
    private ScrollHandler mScrollHandler = new ScrollHandler(this);

    /**
     * mId names this view in log tags and the work reference. mPlayId is a fresh id per play()
     * call, volatile because the prepare thread reads it to detect cancellation. mRenderPlayId is
     * copied from that id once resources are bound, and callbacks run only while the two match.
     */
    private int mId;
    private volatile int mPlayId;
    private int mRenderPlayId;

    /**
     * True between createResources and resetParams. play refuses to start while it is true, and
     * onResume restarts playback when it is false but params remain.
     */
    private boolean mIsResourcesAvailable;

    private Lifecycle mLifecycle;

    /** true if smart track was requested before the first frame was rendered **/
    private boolean mNeedStartTrackAfterFrameRender;
    /**
     * Deferred startSmartTrack call holding its original arguments, posted after a frame renders.
     */
    private Runnable mSmartTrackRunnable;
    /**
     * Stays false until the first play state change is handled on the main thread. Until then the
     * free capture branch of updateEulerToCamera is skipped and the camera follows gestures.
     */
    private volatile boolean mApplyViewAngle = false;

    public VideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The loading image is added here once per view, and destroyResources never removes it, so it
     * survives every play cycle. resetParams gives all play state its idle values.
     */
    private void initView() {
        mId = EventIdUtils.getEventId();
        initLoadingImageView();
        resetParams();
    }

    private void initLoadingImageView() {
        mLoadingImageView = new ImageView(getContext());
        mLoadingImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mLoadingImageView.setVisibility(GONE);
        addView(mLoadingImageView);
    }

    /**
     * createRenderer registers the render with this lifecycle, so it should be set before play.
     * The view also observes it for resume and destroy.
     */
    public void setLifecycle(Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    /**
     * Restarts playback when parameters are still set but resources were released, for example by
     * destroyResources(false). play starts from the restore position stored in the play params.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        if (mVideoParams != null && mPlayVideoParams != null && !mIsResourcesAvailable) {
            play();
        }
    }

    /**
     * Releases everything, parameters included, and stops observing the lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        destroyResources(true);
        if (mLifecycle != null) {
            mLifecycle.removeObserver(this);
            mLifecycle = null;
        }
    }

    /**
     * Order matters: views come first because the renderer binds to mGraphicView. The graphic view
     * is sized while mRender is still null, so its filter update is skipped here and filters reach
     * the render through getClipRenderInfo. Delegates must already exist, since createViews asks
     * them which overlays apply.
     */
    private void createResources() {
        sLogger.d("createResources");
        createViews();
        calculateGraphicViewSize();
        createRenderer();
        createController();
        mIsResourcesAvailable = true;
    }

    /**
     * Runs after every successful preparation. Setting the render play id here is what lets render
     * callbacks through. The camera controller is also created here, so camera calls before this
     * point find none.
     */
    private void bindResources(int playId) {
        sLogger.d("bindResources");
        bindViews();
        calculateDelegateViewSize();
        bindRenderer(playId);
        bindController();
    }

    /**
     * Only valid while resources exist; mGraphicView is null before preparation finishes and after
     * teardown.
     */
    public Pair<Integer, Integer> getGraphSize() {
        return new Pair<>(mGraphicView.getWidth(), mGraphicView.getHeight());
    }

    /**
     * Children stack in add order. The graphic view goes to index 0, under the loading image added
     * in initView. The overlay container, pivot point, grid mask, track cover and debug text go on
     * top. Every touch on the graphic view is fed to the gesture controller and consumed.
     */
    private void createViews() {
        mGraphicView = new GraphicView(getContext());
        mGraphicView.setBackgroundColor(getGraphicViewBackgroundColor());
        mGraphicView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGraphicView.setOnTouchListener((v, event) -> {
            mGestureController.onUpdate(event);
            return true;
        });
        addView(mGraphicView, 0);
        // The shared container exists only when the dashboard or float text applies, and
        // destroyResources removes it along with its children.
        if (applyDashBoard() || applyFloatText()) {
            mViewContainer = new FrameLayout(getContext());
            mViewContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (applyDashBoard()) {
                mDashBoardView = new DashBoardView(getContext());
                mViewContainer.addView(mDashBoardView);
            }
            if (applyFloatText()) {
                mFloatTextView = new FloatTextView(getContext());
                mViewContainer.addView(mFloatTextView);
            }
            addView(mViewContainer);
        }
        if (applyPivotPoint()) {
            mPivotPointView = new PivotPointView(getContext());
            addView(mPivotPointView);

            mGridMaskView = new GridMaskView(getContext());
            mGridMaskView.setVisibility(GONE);
            addView(mGridMaskView);
        }
        if (applyCamera()) {
            mSmartTrackCoverView = new ImageView(getContext());
            addView(mSmartTrackCoverView);
            mSmartTrackCoverView.setScaleType(ImageView.ScaleType.FIT_XY);
            mSmartTrackCoverView.setVisibility(GONE);
        }

        mDebugView = new TextView(getContext());
        mDebugView.setTextSize(10.0F);
        mDebugView.setTextColor(Color.parseColor("#FFFFFF"));
        // The debug text is a fixed 120 x 160 dp box, vertically centered at the left edge.
        mDebugView.setLayoutParams(new FrameLayout.LayoutParams(FrameworksSystemUtils.dp2px(120.0F),
                FrameworksSystemUtils.dp2px(160.0F), Gravity.CENTER_VERTICAL | Gravity.LEFT));
        addView(mDebugView);
    }

    /**
     * The float text click flag may have been set before the delegate existed, so the stored value
     * is reapplied here. Clicks go to whichever listener is set at click time.
     */
    private void bindViews() {
        if (applyDashBoard()) {
            mDashBoardDelegate.setDashBoardView(mDashBoardView);
            mDashBoardDelegate.setDashBoardNoGpsDataTipsEnabled(true);
        }
        if (applyFloatText()) {
            mFloatTextDelegate.setFloatTextView(mFloatTextView);
            mFloatTextDelegate.setFloatTextClickEnable(mIsFloatTextClickEnabled);
            mFloatTextDelegate.setOnFloatTextClickListener(data -> {
                if (mOnFloatTextClickListener != null) {
                    mOnFloatTextClickListener.onFloatTextClick(data);
                }
            });
        }
        if (applyPivotPoint()) {
            mPivotPointDelegate.setPivotPointView(mPivotPointView);
            mPivotPointDelegate.setGridMaskView(mGridMaskView);
        }
    }

    private void calculateViewsSize() {
        calculateGraphicViewSize();
        calculateDelegateViewSize();
    }

    /**
     * Besides resizing, the filter list is resent because the watermark filter is sized from the
     * graphic view's width and height.
     */
    private void calculateGraphicViewSize() {
        if (mGraphicView == null) {
            return;
        }
        mGraphicView.setLayoutParams(getGraphicViewLayoutParams());
        ViewGroup.LayoutParams layoutParams = mGraphicView.getLayoutParams();
        if(mRender != null)
        mRender.onFilterChanged(getClipFilterInfos(layoutParams.width, layoutParams.height));
    }

    private void calculateLoadingViewSize() {
        if (mLoadingImageView != null) {
            mLoadingImageView.setLayoutParams(getGraphicViewLayoutParams());
        }
    }

    /**
     * Overlays are sized to the same rectangle as the graphic view so that their drawings line up
     * with the video.
     */
    private void calculateDelegateViewSize() {
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate.updateExtraViewSize(getGraphicViewLayoutParams(), applyDashBoard(), applyFloatText(), applyPivotPoint());
        }
    }

    /**
     * Fits the graphic view inside this view at the configured screen ratio, swapping the ratio's
     * width and height when rotation turns the picture sideways. A null ratio or {-1, -1} fills
     * the measured size. In a 1080 x 1920 view with ratio {16, 9}: 1080 / 16 * 9 = 603 is not
     * above 1920, giving width 1080 and height 1080 * 9 / 16 = 607. With {9, 16} in a 1920 x 1080
     * view: 1920 / 9 * 16 = 3408 > 1080, giving height 1080 and width 607.
     */
    private FrameLayout.LayoutParams getGraphicViewLayoutParams() {
        int[] screenRatio = null;
        if (mVideoParams != null) {
            screenRatio = GeneralParamsUtils.switchValueIfNeeded(mVideoParams.getScreenRatio(),
                    mVideoParams.isRotateScreenRatioEnabled() && GeneralParamsUtils.switchWidthAndHeight(mVideoParams.isRotateEnabled(),
                            mVideoParams.getRotateDegree()));
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (screenRatio == null || Arrays.equals(screenRatio, new int[]{-1, -1})) {
            layoutParams.width = getMeasuredWidth();
            layoutParams.height = getMeasuredHeight();
        } else {
            int availableWidth = getWidth();
            int availableHeight = getHeight();
            // Integer division truncates before the multiply, so the comparison uses the truncated
            // quotient.
            boolean useAvailableWidth = availableWidth / screenRatio[0] * screenRatio[1] > availableHeight;
            if (useAvailableWidth) {
                layoutParams.width = availableHeight * screenRatio[0] / screenRatio[1];
                layoutParams.height = availableHeight;
            } else {
                layoutParams.width = availableWidth;
                layoutParams.height = availableWidth * screenRatio[1] / screenRatio[0];
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    /**
     * The loading view is resized even without resources, since it lives across play cycles. The
     * other views exist only while resources are available, and the exact re-measure applies their
     * new layout params at once.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sLogger.d("onSizeChanged, width: " + oldw + " to " + w + ", height: " + oldh + " to " + h);
        calculateLoadingViewSize();
        if (mIsResourcesAvailable) {
            calculateViewsSize();
            measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    private int getGraphicViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    /**
     * Registers a releasable with the video params; when run, it reports failure -10001 and posts
     * a full teardown to the main thread. A main-looper Handler is passed as the last constructor
     * argument of the render. Rendering is set to 30 fps, and the end behaviour follows the
     * looping flag, which setLooping can change later.
     */
    private void createRenderer() {
        mWorkPlayerReleasableImpl = new ReleasableImpl(this.getClass().getSimpleName() + mId + "_player", new Runnable() {
            @Override
            public void run() {
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onFail(-10001, VideoPlayerView.this.getClass().getSimpleName(), "terminated by work reference releasable");
                }
                post(() -> destroyResources(true));
            }
        });
        mVideoParams.addReference(mWorkPlayerReleasableImpl);
        mRender = new BMGPreviewerSessionRender(getContext().getApplicationContext(), new BMGSessionRender.Callbacks() {
            // mIsPrepared gates progress reports, and the play range can only be applied now that
            // the render exists. If a frame rendered before preparation finished, progress is
            // reported right away.
            @Override
            public void onPrepared() {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onPrepared");
                mIsPrepared = true;
                updatePlayRange();
                setLoading(false);
                if (mPlayVideoParams.isAutoPlayAfterPrepared()) {
                    mRender.start();
                }
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onLoadingFinish();
                }
                onPlayStateChanged();
                if (mFrameSrcTimestamp > -1L) {
                    onProgressChanged();
                }
            }

            // Every seek callback clears the completed flag. Only the latest seek's completion
            // does the rest: it resets gesture blending, refreshes overlays, restores gesture
            // flags that seekTo froze, and forces the free capture view angle to be reapplied.
            // Playback then resumes if it ran before a sub-stream seek, or if resume() asked to
            // restart after seeking to the trim start.
            @Override
            public void onSeek(int state, int code, String s, String s1) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onSeek, seekId is " + code);
                mIsPlayComplete = false;
                if (mSeekId == code) {
                    sLogger.d("onSeek, seekId matched");
                    resetUserGesture();
                    // The overlay refresh runs on the main thread under the view's monitor.
                    post(() -> {
                        synchronized (VideoPlayerView.this) {
                            updateExtraView();
                        }
                    });
                    forceGestureControllerEnabled(null);
                    mLastPlayStateIndex = -2;
                    if (mVideoPlayerViewListener != null) {
                        mVideoPlayerViewListener.onSeekComplete();
                    }
                    if (mSubStreamSeekPaused) {
                        resume();
                    }
                    if (mResumeOnSeekId == code) {
                        sLogger.d("onSeek, resume after seek");
                        mResumeOnSeekId = -1;
                        resume();
                    }

                    mSeekId = -1;
                    mLogFrameAfterSeek = true;
                }
            }

            // The flag makes the next resume() seek back to the trim start before starting.
            @Override
            public void onComplete(int state) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onComplete");
                mIsPlayComplete = true;
                resetUserGesture();
                onPlayStateChanged();
                if (mVideoPlayerViewListener != null) {
                    mVideoPlayerViewListener.onCompletion();
                }
            }

            @Override
            public void onFail(int errorCode, String name, String info) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.e("onFail, errorCode is " + errorCode + ", domain is " + name + ", desc is " + info);
                setLoading(false);
                if (mBasePlayerViewListener != null) {
                    mBasePlayerViewListener.onFail(errorCode, name, info);
                }
            }

            @Override
            public void onReBuffer(int state, int code) {
                // State 500 is logged as buffer start and 502 as buffer end. Every state and code
                // is forwarded unchanged, without the play id check the other callbacks use.
                switch (state) {
                    case 502:
                        sLogger.d("buffer end~");
                        break;
                    case 500:
                        sLogger.d("buffer start~");
                        break;
                }

                if (mVideoPlayerViewListener != null) {
                    mVideoPlayerViewListener.onReBuffer(state, code);
                }
            }

            @Override
            public void onSubStreamPrepared() {
                if (!isPlayIdMatched()) {
                    return;
                }
                mIsSubStreamPrepared = true;
            }

            // Second half of a two-stage seek. Once the sub-stream seek for the latest request
            // lands, the main stream is seeked to the same position on the main thread. The new
            // main seek id then stands in place of the sub-stream one, and onSeek handles its
            // completion.
            @Override
            public void onSubStreamSeek(int state, int code,String msg,String ext) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onSubStreamSeek, seekId is " + code);
                if (mSubStreamSeekId == code) {
                    sLogger.d("onSubStreamSeek, seekId matched");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mRender != null) {
                                mSeekId = mRender.seek(mSubStreamSeekPosition);
                                sLogger.d("seekTo " + mSubStreamSeekPosition + ", seekId is " + mSeekId);
                                mSubStreamSeekId = -1;
                            }
                        }
                    });
                }
            }

            @Override
            public void onSubStreamFail(int errorCode, String domain, String desc) {

            }

            @Override
            public void onSubStreamReBuffer(int state, int code) {

            }

            // The rate is kept as text with at most two decimals for the debug view; 29.976
            // becomes "29.98".
            @Override
            public void onFpsNotify(double fps) {
                mFps = new DecimalFormat("#.##").format(fps);
                if (mVideoPlayerViewListener != null) {
                    mVideoPlayerViewListener.onFpsNotify(fps);
                }
            }

            @Override
            public void onStartLoading() {
                sLogger.w("BMGPreviewerSessionRender, onStartLoading");
            }

            @Override
            public void onStopLoading() {
                sLogger.w("BMGPreviewerSessionRender, onStopLoading");
            }

            @Override
            public void onLifecycleDestroy() {

            }

            @Override
            public void onLifecyclePause() {

            }

            @Override
            public void onLifecycleResume() {

            }
        }, new BMGSessionRender.PreviewerRenderCallback() {
            // Runs before each frame: the camera is updated for the frame and the overlays are
            // refreshed on the main thread. Any exception from the camera update is caught and
            // dropped, so the frame still renders.
            @Override
            public void onRenderBefore() {
                if (!isPlayIdMatched()) {
                    return;
                }
                if (mRenderThreadId < 0) {
                    mRenderThreadId = Thread.currentThread().getId();
                }

                try {
                    updateEulerToCamera();
                    post(() -> updateExtraView());
                } catch (Exception e) {
                }
            }

            // Updates the frame's source time and reports progress. If a smart track start was
            // deferred, it is posted now; because a frame time exists, the repeated call starts
            // tracking and clears the deferral.
            @Override
            public void onFrameRender(int state, double timestamp, double time, double currentTime) {
                if (!isPlayIdMatched()) {
                    return;
                }
                if (mLogFrameAfterSeek) {
                    mLogFrameAfterSeek = false;
                    sLogger.d("onFrameRender(seek complete): " + timestamp);
                }
                renderFrame(timestamp, time);
                onProgressChanged();
                if (mNeedStartTrackAfterFrameRender) {
                    post(mSmartTrackRunnable);
                }
            }

            // Sub-stream frames shown during a seek update the frame time so overlays follow, but
            // report no progress.
            @Override
            public void onSubStreamFrameRender(int state, double timestamp, double time, double currentTime) {
                if (!isPlayIdMatched()) {
                    return;
                }
                sLogger.d("onSubStreamFrameRender(seeking): " + timestamp);
                renderFrame(timestamp, time);
            }

            // The render asks for the clip's setup; a stale session gets null.
            @Override
            public ClipRenderInfo onGetClipRenderInfo(int state) {
                if (!isPlayIdMatched()) {
                    return null;
                }
                sLogger.d("onGetClipRenderInfo, clipIndex: " + state);
                return getClipRenderInfo();
            }

            @Override
            public void onTrackStart(String type, boolean startTrack) {
                sLogger.d("onTrackStart() called with: object = [" + type + "]");
                if (mTrackImageListener != null) {
                    mTrackImageListener.onTrackStart(type, startTrack);
                }
            }

            @Override
            public void onTrackUpdate(int status, float left, float[] top, float[] right) {
                if (!isPlayIdMatched()) {
                    return;
                }
                if (mTrackImageListener != null) {
                    mTrackImageListener.onTrackStatusNotify(status, right);
                }
            }

            @Override
            public void onStopTrack(long trackTime) {

                if (mTrackImageListener != null) {
                    mTrackImageListener.onStopTrack(trackTime);
                }
            }

            @Override
            public void onCutSceneFrameRender(int state, double timestamp, double time, double currentTime, int frameIndex, double w, double h, double data) {

            }

            @Override
            public BMGSessionRender.LottieSetupInfo onLottieSetup(int id, int state, double timestamp) {
                return null;
            }

            @Override
            public LottieUpdateInfo onLottieUpdate(int index, int id, double time) {
                return null;
            }

            @Override
            public void onRenderNotify(int id, int state, int info) {

            }

            // Collects into one ClipRenderInfo: model type, VR mode, camera facing where the model
            // supports it, plane rotation for non-panoramic files, color adjust and blend angle
            // where blending applies, fit mode, image layouts, the shared camera controller,
            // stabilizer, offset, logo and merged filters. Dynamic stitching is set off here.
            private ClipRenderInfo getClipRenderInfo() {
                ClipRenderInfo clipRenderInfo = new ClipRenderInfo();
                RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mPlayVideoParams.getRenderModelType());
                clipRenderInfo.setModelType(renderModelType.getType());
                clipRenderInfo.setVRMode(mVideoParams.getVRMode());
                if (mCameraDelegate.supportCameraFacing(renderModelType.getType())) {
                    clipRenderInfo.setCameraFacing(mVideoParams.getCameraFacing());
                }
                if (mVideoParams.isRotateEnabled() && mVideoParams.getFileType() == FileType.UNPANORAMA) {
                    clipRenderInfo.setPlaneRotationDegreee(mVideoParams.getRotateDegree());
                }
                if (mRenderOptionDelegate.needBlend(mVideoParams.getFileType(), renderModelType.getType())) {
                    clipRenderInfo.setColorAdjust(mVideoParams.isColorAdjustEnabled());
                    // a negative blend angle leaves the feature disabled
                    if (mVideoParams.getBlendAngleRad() >= 0) {
                        clipRenderInfo.setBlendAngleRad(mVideoParams.getBlendAngleRad());
                    }
                }
                clipRenderInfo.setContentMode(mRenderOptionDelegate.getFitMode());
                clipRenderInfo.setImageLayout(mRenderOptionDelegate.getImageLayout(false));
                clipRenderInfo.setSubStreamImageLayout(mRenderOptionDelegate.getSubStreamImageLayout());
                clipRenderInfo.setBaseCameraController(mCameraDelegate.getCameraController());
                BMGStabilizer stabilizer = mVideoParams.getStabilizer();
                if (stabilizer != null) {
                    clipRenderInfo.setStabilizer(stabilizer);
                    clipRenderInfo.setStabilizingType(mVideoParams.getStabilizingType());
                }
                clipRenderInfo.setDynamicStitchType(ClipRenderInfo.DynamicStitchType.OFF);
                clipRenderInfo.setOffset(renderModelType.getOffset());
                clipRenderInfo.setLogoInfo(mRenderOptionDelegate.getLogoInfo(isLogoEnabled()));

                clipRenderInfo.setFilterInfos(getClipFilterInfos());
                clipRenderInfo.setSphereSlices(50);
                clipRenderInfo.setSphereStacks(25);
                return clipRenderInfo;
            }

            // A video uses the frame timestamp, anything else the time value. The play range is
            // taken in source time (clip index 0) and passed with it to
            // getFrameTimestampFormatted.
            private void renderFrame(double timestamp, double time) {
                // source file time of the current frame
                long[] playRange = getCurrentPlayRange(0);
                long playTime = (long) (mVideoParams.isVideo() ? timestamp : time);
                mFrameSrcTimestamp = FreeCaptureDelegate.getFrameTimestampFormatted(
                        playTime, playRange[0], playRange[1]);
            }

            private void updateDebugView() {
                if (!mIsResourcesAvailable) {
                    return;
                }
                synchronized (VideoPlayerView.this) {
                    if (mDebugView != null) {
                        mDebugView.setText("");
                    }
                    if (mVideoParams != null) {
                        Record record = null;
                        Record lastRecord = null;
                        Record nextRecord = null;
                        List<Record> recordList = mVideoParams.getRecordList();
                        for (int i = 0; i < recordList.size(); i++) {
                            Record r = recordList.get(i);

                            if (r != null) {
                                if (mFrameSrcTimestamp > r.getLastPoint().getTime()) {
                                    lastRecord = r;
                                }
                                if (mFrameSrcTimestamp <= r.getFirstPoint().getTime()) {
                                    nextRecord = r;
                                    break;
                                }
                                if (mFrameSrcTimestamp > r.getFirstPoint().getTime() && mFrameSrcTimestamp <= r.getLastPoint().getTime()) {
                                    record = r;
                                    break;
                                }
                            }
                        }

                        Transform transform = mCameraDelegate != null ? mCameraDelegate.getTransform() : null;
                        Object horizontalAngle = mCameraDelegate != null ? mCameraDelegate.getHorizontalAngle() : null;
                        Object verticalAngle = mCameraDelegate != null ? mCameraDelegate.getVerticalAngle() : null;
                        if (mDebugView != null) {
                            mDebugView.setText("Fps:" + mFps + "(" + new DecimalFormat("#.##").format(mVideoParams.getFps()) + ")" +
                                    "\nFileType:" + mVideoParams.getFileType() +
                                    "\nRotate:" + mVideoParams.getRotateDegree() + "(" + (mVideoParams.isRotateEnabled() ? "enabled" : "disabled") + ")" +
                                    "\nMode:" + (record != null ? record.getConstraintName() : ((lastRecord != null ? lastRecord.getConstraintName() : (mVideoParams.getConstraint() != null ? "Null(" + mVideoParams.getConstraint().getName() + ")" : "Unsupport")) + " to " + (nextRecord != null ? nextRecord.getConstraintName() : (mVideoParams.getConstraint() != null ? "Null(" + mVideoParams.getConstraint().getName() + ")" : "Unsupport")))) +
                                    "\nYaw:" + (transform != null ? transform.getYaw() : "/") +
                                    "\nPitch:" + (transform != null ? transform.getPitch() : "/") +
                                    "\nRoll:" + (transform != null ? transform.getRoll() : "/") +
                                    "\nHorizontal:" + (horizontalAngle != null ? horizontalAngle : "/") +
                                    "\nVertical:" + (verticalAngle != null ? verticalAngle : "/") +
                                    "\nFov:" + (transform != null ? "X:" + new DecimalFormat("#.##").format(FovDistanceUtils.convertYFovToXFov(Math.toDegrees(transform.getFov()), mVideoParams.getConstraintRatio()[0], mVideoParams.getConstraintRatio()[1])) + ", Y:" + new DecimalFormat("#.##").format(Math.toDegrees(transform.getFov())) : "/") +
                                    "\nDistance:" + (transform != null ? FovDistanceUtils.convertBmgDistanceToRajawaliDistance(transform.getDistance()) : "/"));
                        }
                    }
                }
            }
        }, new Handler(Looper.getMainLooper()));
        mRender.register(mLifecycle);
        mRender.setFps(30.0);
        mRender.setEndBehaviour(mPlayVideoParams.isLooping() ? BMGPreviewerSession.EndBehaviour.LOOP :
                BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
        mRender.bindView(mGraphicView);
    }

    /**
     * Uses the graphic view's measured size, which decides the watermark's size.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos() {
        return getClipFilterInfos(mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight());
    }

    /**
     * Merges the render option filters with the watermark filter; the watermark slot is null when
     * the watermark is disabled for these params.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int width, int height) {
        return FilterInfoUtils.mergeFilterInfos(
                mRenderOptionDelegate.getFilterInfoArray(),
                mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark()) ?
                        mWatermarkDelegate.getWatermarkFilterInfo(width, height, mPlayVideoParams.isApplyWatermark()) : null);
    }

    private void bindRenderer(int playId) {
        mRenderPlayId = playId;
    }

    /**
     * Both ids are -1 after resetParams, and mRenderPlayId stays -1 until bindResources, so
     * callbacks arriving before binding or after teardown fail. With play id 7 bound, callbacks
     * pass; destroyResources sets both to -1, so a late onFrameRender returns at once.
     */
    private boolean isPlayIdMatched() {
        boolean matched = mPlayId >= 0 && mRenderPlayId == mPlayId;
        if (!matched) {
            sLogger.w("playId is not matched, maybe player is destroyed?");
        }
        return matched;
    }

    /**
     * Gesture flags come from the play params. Horizontal, vertical and zoom are forced off
     * without camera support, and that conflict is only logged. The head tracker starts with
     * animation frequency 0; enterViewFinder turns it on.
     */
    private void createController() {
        mGestureController = new GestureController(getContext());
        forceGestureControllerEnabled(null);
        if (!applyCamera() &&
                (isGestureHorizontalEnabled() || isGestureVerticalEnabled() || isGestureZoomEnabled())) {
            sLogger.e("camera is not supported, but gesture horizontal/vertical/zoom is enabled, ignored!");
        }
        mGestureController.setOnGestureChangeListener(getOnGestureChangeListener());
        mHeadTrackerController = new HeadTrackerController(getContext(), 0);
        mHeadTrackerController.setAnimationFrequency(0);
    }

    /**
     * null restores every flag from the params, with horizontal, vertical and zoom also requiring
     * camera support; true or false forces all four. seekTo passes false to freeze gestures while
     * seeking, and onSeek passes null to restore them.
     */
    private void forceGestureControllerEnabled(Boolean enabled) {
        mGestureController.setEnabled(enabled == null ? isGestureEnabled() : enabled);
        mGestureController.setHorizontalEnabled(enabled == null ? (applyCamera() && isGestureHorizontalEnabled()) : enabled);
        mGestureController.setVerticalEnabled(enabled == null ? (applyCamera() && isGestureVerticalEnabled()) : enabled);
        mGestureController.setZoomEnabled(enabled == null ? (applyCamera() && isGestureZoomEnabled()) : enabled);
    }

    /**
     * A new BaseCameraController is created per bind and shared by the gesture controller, the
     * pivot point delegate and getClipRenderInfo, so all of them act on one camera. Gesture fov
     * and distance limits come from the video's constraint.
     */
    private void bindController() {
        if (applyCamera()) {
            mCameraDelegate.setCameraController(new BaseCameraController());
            mGestureController.setCameraController(mCameraDelegate.getCameraController());
            mGestureController.setFovDistanceConstraint(mVideoParams.getConstraint().getMinFov(),
                    mVideoParams.getConstraint().getMaxFov(), mVideoParams.getConstraint().getMinDistance(),
                    mVideoParams.getConstraint().getMaxDistance());
            mCameraDelegate.updateCameraAspectIfNeeded();
            if (applyPivotPoint()) {
                mPivotPointDelegate.setBaseCameraController(mCameraDelegate.getCameraController());
            }
        }
    }

    /**
     * Picks one camera source per frame, in priority order. Smart tracking sets nothing and leaves
     * the camera to the tracker. View finder uses the head tracker plus gestures. Next come the
     * constraint switching animation, then free capture keyframes when enabled and allowed, and
     * otherwise plain gestures.
     */
    private void updateEulerToCamera() {
        if (!applyCamera() || mCameraDelegate.getCameraController() == null) {
            return;
        }
        if (mIsSmartTracking) {
            return;
        }
        if (mIsViewFindering) {
            // In view finder, yaw and pitch come from the head tracker's quaternion. The
            // horizontal angle is the accumulated gesture yaw plus the current drag, and vertical
            // is fixed at 0.
            float[] gestureRotate = mGestureController.getRotate();
            Vector3f eulerAngles = mHeadTrackerController.getQuaternion().getEulerAnglesYXZ(new Vector3f());
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            float yaw = eulerAngles.y();
            float pitch = eulerAngles.x();
            mCameraDelegate.setYawPitchRoll(yaw, pitch, 0);
            mCameraDelegate.setHorizontalVertical(GeneralParamsUtils.formatEuler(mViewFinderGestureYaw + gestureRotate[0], 0), 0, mRevertHorizontal);
        } else {
            // A non-negative percent means a switching animation is running. The fov and distance
            // limits are pinned to the animated values so the gesture controller holds them
            // exactly. At 1 or more, the constraint's real limits are restored and handed to free
            // capture.
            float animationPercent = mAnimationDelegate.getAnimationPercent();
            if (animationPercent >= 0) {
                synchronized (VideoPlayerView.this) {
                    Transform transform = mAnimationDelegate.getAnimationTransform(animationPercent);
                    sLogger.d("animating: " + transform.getDistance());
                    mGestureController.setFovDistanceConstraint(transform.getFov(), transform.getFov(), transform.getDistance(), transform.getDistance());
                    mGestureController.setFov(transform.getFov());
                    mGestureController.setDistance(transform.getDistance());
                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                    mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                    if (animationPercent >= 1) {
                        Constraint constraint = mVideoParams.getConstraint();
                        if (constraint != null) {
                            mGestureController.setFovDistanceConstraint(constraint.getMinFov(), constraint.getMaxFov(), constraint.getMinDistance(), constraint.getMaxDistance());
                            mFreeCaptureDelegate.setConstraint(constraint);
                        }
                    }
                }
            } else if (applyCamera() && applyFreeCapture() && mApplyViewAngle) {
                // The free capture branch runs only once mApplyViewAngle has turned true. While a
                // gesture is in progress, the controller's angles still drive the camera.
                if (mIsScrollingOrFlinging) {
                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                    mCameraDelegate.setHorizontalVertical(mGestureController.getRotate()[0], mGestureController.getRotate()[1], mRevertHorizontal);
                } else {
                    // With no gesture end state, a keyframe transform for this time is applied
                    // directly. Without a keyframe, the view is reapplied only when the play state
                    // index changes, so a user's gesture stays put within one state. Moving from
                    // index 3 to 4 reapplies, and -2 forces the next frame to reapply.
                    if (mScrollingOrFlingingEndState == null) {
                        Transform transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, false);
                        if (transform != null) {
                            mGestureController.setFov(transform.getFov());
                            mGestureController.setDistance(transform.getDistance());
                            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                            mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                        } else {
                            int lastPlayStateIndex = mFreeCaptureDelegate.getPlayStateIndex(mFrameSrcTimestamp);
                            boolean playStateChanged = mLastPlayStateIndex != lastPlayStateIndex;
                            mLastPlayStateIndex = lastPlayStateIndex;
                            if (playStateChanged) {
                                transform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, true);
                                mGestureController.setFov(transform.getFov());
                                mGestureController.setDistance(transform.getDistance());
                                mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                                mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
                            }
                        }
                    } else {
                        // Blends from a settled gesture back to the keyframe. The start is the
                        // first frame after settling; the end is 300 media ms later, clamped to
                        // the total duration and converted to source time. startTransform is the
                        // keyframe at that end. Within the window, percent = elapsed media ms /
                        // 300, so a frame 150 ms in shows half gesture state and half keyframe.
                        // Past the window, the keyframe applies and gesture state is cleared.
                        Transform endTransform = mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, false);
                        if (endTransform != null) {
                            if (mGestureAnimationStartTime < 0) {
                                mGestureAnimationStartTime = mFrameSrcTimestamp;
                            }
                            long endTime = Math.min(convertSrcTimeToMediaTime(mGestureAnimationStartTime) + VideoPlayerView.SCROLL_ANIMATION_DURATION,
                                    getVideoTotalDuration());
                            long start = mGestureAnimationStartTime;
                            long end = convertMediaTimeToSrcTime(endTime);
                            Transform startTransform = mFreeCaptureDelegate.getTransform(end, true);
                            if (mFrameSrcTimestamp >= start && mFrameSrcTimestamp <= end) {
                                if (mScrollingOrFlingingEndState != null) {
                                    float percent = (convertSrcTimeToMediaTime(mFrameSrcTimestamp) -
                                            convertSrcTimeToMediaTime(mGestureAnimationStartTime)) * 1.0F / SCROLL_ANIMATION_DURATION;
                                    // The end state's yaw and pitch are passed through formatEuler
                                    // against the target's before mixing, and the result is
                                    // written back into the stored end state.
                                    mScrollingOrFlingingEndState.setYaw(GeneralParamsUtils.formatEuler(mScrollingOrFlingingEndState.getYaw(), startTransform.getYaw()));
                                    mScrollingOrFlingingEndState.setPitch(GeneralParamsUtils.formatEuler(mScrollingOrFlingingEndState.getPitch(), startTransform.getPitch()));
                                    mGestureController.setFov(startTransform.getFov() * percent + mScrollingOrFlingingEndState.getFov() * (1 - percent));
                                    mGestureController.setDistance(startTransform.getDistance() * percent + mScrollingOrFlingingEndState.getDistance() * (1 - percent));
                                    mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                                    mCameraDelegate.setYawPitchRoll(
                                            startTransform.getYaw() * percent + mScrollingOrFlingingEndState.getYaw() * (1 - percent),
                                            startTransform.getPitch() * percent + mScrollingOrFlingingEndState.getPitch() * (1 - percent),
                                            startTransform.getRoll() * percent + mScrollingOrFlingingEndState.getRoll() * (1 - percent));
                                }
                            } else {
                                mGestureController.setFov(startTransform.getFov());
                                mGestureController.setDistance(startTransform.getDistance());
                                mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                                mCameraDelegate.setYawPitchRoll(startTransform.getYaw(), startTransform.getPitch(), startTransform.getRoll());
                                resetUserGesture();
                            }
                        }
                    }
                }
            } else {
                // Cameras without free capture, or frames before the view angle is enabled, just
                // follow the gesture controller.
                mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                mCameraDelegate.setHorizontalVertical(mGestureController.getRotate()[0], mGestureController.getRotate()[1], mRevertHorizontal);
            }
        }
    }

    /**
     * Tears down everything first, previous parameters included. The Previewer2 is built from the
     * main source. destroyResources nulled the proxy delegate, so applyProxy is false here and the
     * mapping uses the original urls.
     */
    public void setParams(IVideoParams videoParams, IPlayVideoParams playVideoParams) {
        sLogger.fi("[setParams]");
        destroyResources(true);
        mVideoParams = videoParams;
        mPlayVideoParams = playVideoParams;
        mPreviewer2 = new Previewer2(null);
        mPreviewer2.setSource(PreviewerUtil.getPreviewerSource(getSource(true)));
    }

    public IPlayVideoParams getPlayVideoParams() {
        return mPlayVideoParams;
    }

    /**
     * Refuses to run without both params, while resources exist, or while already loading.
     * Delegates are created on the main thread before the prepare thread starts, because the proxy
     * step uses mProxyDelegate. On that thread the steps run in order, each only if the play is
     * not canceled and every earlier step returned 0. The result is posted to the main thread,
     * which reports a failure or creates and binds resources and starts the render.
     */
    @Override
    public void play() {
        sLogger.fi("[play]");
        if (mVideoParams == null) {
            sLogger.fe("play, but videoParams is null!");
            return;
        }
        if (mPlayVideoParams == null) {
            sLogger.fe("play, but playVideoParams is null!");
            return;
        }
        if (mIsResourcesAvailable) {
            sLogger.fe("play, but resources already created!");
            return;
        }
        if (isLoading()) {
            return;
        }
        setLoading(true);
        calculateLoadingViewSize();
        mPlayId = EventIdUtils.getEventId();
        IVideoParams videoParams = mVideoParams;
        IPlayVideoParams playVideoParams = mPlayVideoParams;
        int playId = mPlayId;
        createDelegates();
        Thread prepareThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A one-element array serves as a mutable result holder that the anonymous classes
                // can write to.
                int[] loadExtraErrorCode = new int[]{0};
                if (!isCanceled(playId) && loadExtraErrorCode[0] == 0) {
                    loadExtraErrorCode[0] = LoadExtraUtils.loadExtraData(videoParams,
                            getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && loadExtraErrorCode[0] == 0) {
                    loadExtraErrorCode[0] = LoadExtraUtils.loadStabilizer(videoParams, false,
                            new ILoadStabilizerListener() {
                                @Override
                                public void onStabilizerLoadProgress(long delta, long total) {
                                    sLogger.d(Arrays.toString(videoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + delta + " / " + total);
                                    if (mVideoPlayerViewListener != null) {
                                        // The fraction uses float division, so a total of 0 gives
                                        // infinity or NaN instead of an exception.
                                        mVideoPlayerViewListener.onCalculateAntiShakeDataProgress(delta * 1.0F / total);
                                    }
                                }
                            }, getClass().getSimpleName() + mId, -10000, -10001);
                }
                if (!isCanceled(playId) && loadExtraErrorCode[0] == 0 && playVideoParams.isNeedLoadGpsInfo()) {
                    loadExtraErrorCode[0] = LoadExtraUtils.loadGpsData(videoParams, getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && loadExtraErrorCode[0] == 0 && playVideoParams.isApplyProxy()) {
                    loadExtraErrorCode[0] = LoadExtraUtils.prepareProxy(videoParams, mProxyDelegate, getClass().getSimpleName() + mId, -10001);
                }
                if (!isCanceled(playId) && loadExtraErrorCode[0] == 0 && videoParams.getOptimizationRunnable() != null) {
                    loadExtraErrorCode[0] = videoParams.getOptimizationRunnable().run();
                }
                // Before touching views, the posted block checks cancellation again, since
                // destroyResources or another play may have run while the thread worked.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isCanceled(playId)) {
                        sLogger.w("playId is not matched, maybe player is destroyed?");
                        setLoading(false);
                        return;
                    }
                    if (loadExtraErrorCode[0] != 0) {
                        sLogger.e("load info failed!");
                        setLoading(false);
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(loadExtraErrorCode[0], VideoPlayerView.this.getClass().getSimpleName(), "load info failed!");
                        }
                        return;
                    }
                    if (!mIsResourcesAvailable) {
                        createResources();
                    }
                    bindResources(playId);
                    playInner();
                });
            }

            // Canceled when destroyResources reset mPlayId to -1, or when a later play() replaced
            // it with a new id.
            private boolean isCanceled(int playId) {
                boolean canceled = mPlayId < 0 || playId != mPlayId;
                return canceled;
            }
        });
        // run the preparation at the highest thread priority
        prepareThread.setPriority(Thread.MAX_PRIORITY);
        prepareThread.start();
    }

    /**
     * The extra view delegate receives the dashboard, float text and pivot point delegates and
     * coordinates their updates. The free capture delegate exists only when the camera is
     * supported, which keeps applyFreeCapture false otherwise.
     */
    private void createDelegates() {
        mWatermarkDelegate = new WatermarkDelegate(mVideoParams);
        mProxyDelegate = new ProxyDelegate();
        mProxyDelegate.setProxyDelegateCallback(new ProxyDelegate.IProxyDelegateCallback() {
            @Override
            public void onPrepareProxyFileProgress(double progress) {
                if (mVideoPlayerViewListener != null) {
                    mVideoPlayerViewListener.onGenerateProxyFileProgress((float) progress);
                }
            }
        });
        mProxyDelegate.setProxyParams(mVideoParams);
        mRenderOptionDelegate = new RenderOptionDelegate(mVideoParams, mVideoParams);
        mCameraDelegate = new CameraDelegate();
        mCameraDelegate.setCameraParams(mVideoParams);
        if (applyCamera()) {
            mFreeCaptureDelegate = new FreeCaptureDelegate();
            mFreeCaptureDelegate.setFreeCaptureParams(mVideoParams);
        }
        mDashBoardDelegate = new DashBoardDelegate();
        mDashBoardDelegate.setDashBoardParams(mVideoParams);
        mDashBoardDelegate.setTimeConvertListener(this);
        mPivotPointDelegate = new PivotPointDelegate();
        mPivotPointDelegate.setPivotPointParams(mVideoParams);
        mPivotPointDelegate.setTimeConvertListener(this);
        mPivotPointDelegate.setPositionConvertListener(this);
        mPivotPointDelegate.setDisplayGridMaskOnPause(mPlayVideoParams.isDisplayGridMaskOnPause());
        mFloatTextDelegate = new FloatTextDelegate();
        mFloatTextDelegate.setFloatTextParams(mVideoParams);
        mExtraViewDelegate = new ExtraViewDelegate();
        mExtraViewDelegate.setExtraViewParams(mVideoParams);
        mExtraViewDelegate.setDashboardDelegate(mDashBoardDelegate);
        mExtraViewDelegate.setFloatTextDelegate(mFloatTextDelegate);
        mExtraViewDelegate.setPivotPointDelegate(mPivotPointDelegate);
        mAnimationDelegate = new AnimationDelegate();
    }

    /**
     * Restores a saved camera first. The render then starts at the trim start in media time plus
     * the saved play position: a trim start mapping to media 2000 ms with a saved position of 500
     * gives 2500. The sub-stream source and options are null when sub-stream seeking is not used.
     */
    private void playInner() {
        Transform cameraTransform = mPlayVideoParams.getRestoreCameraTransform();
        if (cameraTransform != null) {
            mGestureController.setFov(cameraTransform.getFov());
            mGestureController.setDistance(cameraTransform.getDistance());
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setYawPitchRoll(cameraTransform.getYaw(), cameraTransform.getPitch(), cameraTransform.getRoll());
        }
        mRender.rebuildRenderWithSource(getSource(true), getOptions(true),
                convertSrcTimeToMediaTime(mVideoParams.getTrimStart()) + mPlayVideoParams.getRestorePlayPosition(),
                getSource(false), getOptions(false));
    }

    /**
     * Builds one clip. It uses proxy urls when a proxy applies, otherwise the normal urls for the
     * main stream or the lrv urls for the sub-stream. The sub-stream gets no audio, no background
     * music, no mute speed threshold and only the first extra info position. Returns null for the
     * sub-stream when it is not used.
     */
    private BMGPreviewerSource getSource(boolean main) {
        if (!main && !useSubStreamSeek()) {
            return null;
        }
        mVideoParams.loadExtraData();
        boolean applyProxy = applyProxy();
        BMGSourceClip[] bmgSourceClips = new BMGSourceClip[1];
        String[] urls;
        if (applyProxy) {
            urls = mProxyDelegate.getProxyUrls();
        } else {
            urls = main ? mVideoParams.getUrlsForPlay() : mVideoParams.getLrvUrlsForPlay();
        }
        bmgSourceClips[0] = BMGUtils.prepareBMGSourceClip(
                urls,
                mVideoParams.isVideo(),
                applyProxy ? mProxyDelegate.getProxyFps() : mVideoParams.getFps(),
                applyProxy ? mProxyDelegate.getProxyDurationInMs() : mVideoParams.getDurationInMs(),
                main ? mVideoParams.hasAudio() : false,
                mVideoParams.getSourceVolume(),
                mVideoParams.getSpeedSectionList(),
                mVideoParams.getSpeedFactor(),
                mVideoParams.getTrimStart(),
                mVideoParams.getTrimEnd(), 0L,
                main ? mPlayVideoParams.getMuteBgmWhenSpeedMoreThan() : 0.0F,
                main ? mVideoParams.getExtraInfoPos() : new long[]{mVideoParams.getExtraInfoPos()[0]},
                false);
        BMGPreviewerSource.EntireBgmSourceClip entireBgmSourceClip =
                main && mVideoParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(
                        mVideoParams.getBgmUrl(),
                        mVideoParams.getBgmDuration(),
                        mVideoParams.getBgmOffset()) : null;
        return BMGPreviewerSourceBuilder.buildPreviwerSouce(bmgSourceClips, entireBgmSourceClip,
                mVideoParams.containsBgmData() ? mVideoParams.getBgmWeight() : 0.0,
                FrameworksPathUtils.getCacheCutSceneVideoPath());
    }

    /**
     * Options are numeric keys set to booleans. The main and sub-stream sets match, except that
     * the sub-stream also sets key 2. Key 7 follows whether the media is not local.
     */
    public Options getOptions(boolean main) {
        if (!main && !useSubStreamSeek()) {
            return null;
        }
        Options options = new Options();
        options.setBool(7, !mVideoParams.isLocal());
        options.setBool(8, true);
        options.setBool(24, true);
        if (!main) {
            options.setBool(2, true);
        }
        return options;
    }

    /**
     * Requires lrv urls, no proxy and media that is not local.
     */
    private boolean useSubStreamSeek() {
        return !applyProxy() && mVideoParams.getLrvUrlsForPlay() != null && mVideoParams.getLrvUrlsForPlay().length != 0 && !mVideoParams.isLocal();
    }

    /**
     * Stored in the play params only, so it takes effect at the next setLoading(true); ignored
     * before setParams.
     */
    public void setLoadingImageResId(int resId) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLoadingImageResId(resId);
        }
    }

    public void setLoadingBackgroundColor(int color) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLoadingBackgroundColor(color);
        }
    }

    /**
     * Stored for later plays and passed to the live delegate if one exists.
     */
    public void setForceGridMaskDisplay(boolean forceGridMaskDisplay) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setForceGridMaskDisplay(forceGridMaskDisplay);
        }
        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.setForceGridMaskDisplay(forceGridMaskDisplay);
        }
    }

    public void setVolume(float volume) {
        if (mRender != null) {
            mRender.setVolume(volume);
        }
    }

    /**
     * A resource id of -1 keeps whatever image is already set.
     */
    private void setLoading(boolean loading) {
        sLogger.d("setLoading " + loading);
        if (loading) {
            if (mPlayVideoParams.getLoadingImageResId() != -1) {
                mLoadingImageView.setImageResource(mPlayVideoParams.getLoadingImageResId());
            }
            mLoadingImageView.setBackgroundColor(mPlayVideoParams.getLoadingBackgroundColor());
            mLoadingImageView.setVisibility(VISIBLE);
        } else {
            mLoadingImageView.setVisibility(GONE);
        }
        mIsLoading = loading;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadingStatusChanged();
        }
    }

    /**
     * Takes effect at once when the render exists; otherwise onPrepared applies it.
     */
    public void setCustomizedPlayRange(long rangeStart, long rangeEnd) {
        mCustomizedPlayRangeStart = rangeStart;
        mCustomizedPlayRangeEnd = rangeEnd;
        updatePlayRange();
    }

    public void setPlayRangeEnabled(boolean playRangeEnabled) {
        mIsPlayRangeEnabled = playRangeEnabled;
        updatePlayRange();
    }

    /**
     * The render takes its range in media time, hence clip index 1.
     */
    private void updatePlayRange() {
        if (mRender == null) {
            return;
        }
        long[] playRange = getCurrentPlayRange(1);
        mRender.setPlayRange(new BMGPreviewerSession.PlayRange(playRange[0], playRange[1]));
    }

    /**
     * Clip index 0 returns source file time; any other index returns media time. When enabled,
     * non-negative custom ends win over the trim points. When disabled, the range runs from 0 to
     * the full duration. With trim 1000–9000 and a custom start of 3000 media ms, index 1 gives
     * {3000, media time of 9000}. Index 0 gives the source time of 3000 and 9000.
     */
    private long[] getCurrentPlayRange(int clipIndex) {
        if (mIsPlayRangeEnabled) {
            if (clipIndex == 0) {
                return new long[]{
                        mCustomizedPlayRangeStart >= 0 ? convertMediaTimeToSrcTime(mCustomizedPlayRangeStart) : mVideoParams.getTrimStart(),
                        mCustomizedPlayRangeEnd >= 0 ? convertMediaTimeToSrcTime(mCustomizedPlayRangeEnd) : mVideoParams.getTrimEnd()};
            } else {
                return new long[]{
                        mCustomizedPlayRangeStart >= 0 ? mCustomizedPlayRangeStart : convertSrcTimeToMediaTime(mVideoParams.getTrimStart()),
                        mCustomizedPlayRangeEnd >= 0 ? mCustomizedPlayRangeEnd : convertSrcTimeToMediaTime(mVideoParams.getTrimEnd())};
            }
        } else {
            if (clipIndex == 0) {
                return new long[]{0, mVideoParams.getDurationInMs()};
            } else {
                return new long[]{0, convertSrcTimeToMediaTime(mVideoParams.getDurationInMs())};
            }
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * True while either a main or a sub-stream seek is pending.
     */
    public boolean isSeeking() {
        return mSeekId >= 0 || mSubStreamSeekId >= 0;
    }

    public Transform getCameraTransform() {
        return mCameraDelegate != null ? mCameraDelegate.getTransform() : null;
    }

    /**
     * Fov and distance go through the gesture controller first, so the camera takes the
     * controller's values and later gestures continue from them. Does nothing before the delegates
     * exist.
     */
    public void setCameraTransform(Transform transform) {
        if (mCameraDelegate != null) {
            mGestureController.setFov(transform.getFov());
            mGestureController.setDistance(transform.getDistance());
            mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
            mCameraDelegate.setYawPitchRoll(transform.getYaw(), transform.getPitch(), transform.getRoll());
        }
    }

    /**
     * Clamps to the current media-time play range, then freezes gestures until onSeek. With range
     * 1000–9000, 12000 becomes 9000 and -5 becomes 1000. With a prepared sub-stream, the first
     * seek of a burst records whether playback ran and pauses. Repeated seeks only replace the id
     * and position, so only the latest one triggers the main seek.
     */
    public void seekTo(long positionInMs) {
        if (mRender != null) {
            long[] playRange = getCurrentPlayRange(1);
            if (positionInMs < playRange[0]) {
                sLogger.e("seek position(" + positionInMs + ") < minSeekPosition(" + playRange[0] + "), format it to minSeekPosition");
                positionInMs = playRange[0];
            }
            if (positionInMs > playRange[1]) {
                sLogger.e("seek position(" + positionInMs + ") > maxSeekPosition(" + playRange[1] + "), format it to maxSeekPosition");
                positionInMs = playRange[1];
            }
            forceGestureControllerEnabled(false);
            if (useSubStreamSeek() && mIsSubStreamPrepared) {
                if (mSubStreamSeekId < 0) {
                    mSubStreamSeekPaused = isPlaying();
                    pause();
                }
                mSubStreamSeekId = mRender.seekSubStream(positionInMs);
                mSubStreamSeekPosition = positionInMs;
                sLogger.d("subStreamSeekTo " + positionInMs + ", subStreamSeekId is " + mSubStreamSeekId);
            } else {
                mSeekId = mRender.seek(positionInMs);
                sLogger.d("seekTo " + positionInMs + ", seekId is " + mSeekId);
            }
        }
        // Forces the free capture view angle to be reapplied on the next frame, even when there is
        // no render.
        mLastPlayStateIndex = -2;
    }

    @Override
    public void pause() {
        sLogger.fi("pause");
        // Only an actual pause triggers a play state notification.
        if (mRender != null && mRender.isPlaying()) {
            mRender.pause();
            onPlayStateChanged();
        }
    }

    /**
     * Restarts from the trim start when playback completed or the position is at or past the trim
     * end. It seeks there and lets the seek callback resume, via mSubStreamSeekPaused for a
     * sub-stream seek or mResumeOnSeekId for a main seek. A position of 9000 with a trim end of
     * 9000 media ms triggers that seek.
     */
    @Override
    public void resume() {
        sLogger.fi("resume");
        if (mRender != null) {
            boolean shouldSeekBeforeResume = mIsPlayComplete ||
                    getVideoCurrentPosition() >= convertSrcTimeToMediaTime(mVideoParams.getTrimEnd());
            if (shouldSeekBeforeResume) {
                seekTo(convertSrcTimeToMediaTime(mVideoParams.getTrimStart()));
                if (mSubStreamSeekId >= 0) {
                    mSubStreamSeekPaused = true;
                } else {
                    mResumeOnSeekId = mSeekId;
                }
            } else {
                mRender.start();
                onPlayStateChanged();
            }
        }
    }

    public boolean isPlaying() {
        return mRender != null ? mRender.isPlaying() : false;
    }

    /**
     * The listener hears at once. The main-thread post enables the free capture view angle and
     * refreshes overlays so they reflect the new playing state.
     */
    private void onPlayStateChanged() {
        if (mVideoPlayerViewListener != null) {
            mVideoPlayerViewListener.onPlayStateChanged();
        }
        post(() -> {
            mApplyViewAngle = true;
            synchronized (VideoPlayerView.this) {
                updateExtraView();
            }
        });
    }

    /**
     * Nothing is reported before onPrepared.
     */
    private void onProgressChanged() {
        if (mIsPrepared) {
            long currentPosition = getVideoCurrentPosition();
            long duration = getVideoTotalDuration();
            if (mVideoPlayerViewListener != null) {
                mVideoPlayerViewListener.onProgressChanged(currentPosition, duration);
            }
        }
    }

    public long getCurrentFrameTime() {
        return mFrameSrcTimestamp;
    }

    /**
     * Synchronized on the view, like the render teardown in destroyResources, so terminate cannot
     * run while this reads the render. Returns 0 without a render.
     */
    @Override
    public synchronized long getVideoCurrentPosition() {
        return mRender != null ? (long) mRender.getPlaybackProgress().getClockTime() : 0;
    }

    public synchronized long getVideoTotalDuration() {
        return getVideoTotalDuration(false);
    }

    /**
     * With a render, the untrimmed value is the render's duration. The trimmed value compares that
     * duration with the trim points in media time: duration 10000 with trim 1000–8000 gives 7000,
     * and duration 5000 gives 4000. Without a render the value comes from the params, and it is 0
     * without params.
     */
    public synchronized long getVideoTotalDuration(boolean trimmed) {
        if (mRender != null) {
            long duration = (long) mRender.getDuration();
            if (trimmed) {
                long trimStart = convertSrcTimeToMediaTime(mVideoParams.getTrimStart());
                long trimEnd = convertSrcTimeToMediaTime(mVideoParams.getTrimEnd());
                if (duration > trimEnd) {
                    return trimEnd - trimStart;
                } else if (duration < trimStart) {
                    return trimStart;
                } else {
                    return duration - trimStart;
                }
            } else {
                return duration;
            }
        } else if (mVideoParams != null) {
            if (trimmed) {
                return convertSrcTimeToMediaTime(mVideoParams.getTrimEnd()) - convertSrcTimeToMediaTime(mVideoParams.getTrimStart());
            } else {
                return convertSrcTimeToMediaTime(mVideoParams.getDurationInMs());
            }
        } else {
            sLogger.e("getVideoTotalDuration, but mVideoParams is null!");
            return 0;
        }
    }

    /**
     * Maps through the Previewer2 built from the main source, so speed sections and trimming are
     * reflected. Returns 0 before setParams, after a full teardown, or when the mapping fails.
     */
    @Override
    public long convertMediaTimeToSrcTime(long mediaTimeInMs) {
        if (mPreviewer2 == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return 0;
        }
        Previewer2.SrcPosition srcPosition = mPreviewer2.mapMediaTimeToSrcTime(mediaTimeInMs);
        if (srcPosition == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return 0;
        } else {
            return (long) srcPosition.clipSrcTimeMs;
        }
    }

    @Override
    public long convertSrcTimeToMediaTime(long originFileTimeStampInMs) {
        if (mPreviewer2 == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        }
        // The source holds a single clip, so index 0 is used.
        Previewer2.MediaPosition mediaPosition = mPreviewer2.mapSrcTimeToMediaTime(0, originFileTimeStampInMs);
        if (mediaPosition == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        } else {
            return (long) mediaPosition.mediaTimeMs;
        }
    }

    /**
     * Returns the origin when there is no camera delegate.
     */
    public double[] screenPointToSpherePoint(double[] screenPoint) {
        if (mCameraDelegate != null) {
            return mCameraDelegate.screenPointToSpherePoint(screenPoint);
        } else {
            sLogger.e("screenPointToSpherePoint, but mCameraDelegate is null");
            return new double[]{0, 0, 0};
        }
    }

    /**
     * Returns {0, 0} when there is no camera delegate; the pivot point delegate calls this through
     * its position listener.
     */
    @Override
    public double[] spherePointToScreenPoint(double[] spherePoint) {
        if (mCameraDelegate != null) {
            return mCameraDelegate.spherePointToScreenPoint(spherePoint);
        } else {
            sLogger.e("spherePointToScreenPoint, but mCameraDelegate is null");
            return new double[]{0, 0};
        }
    }

    public IVideoParams getVideoParams() {
        return mVideoParams;
    }

    @Override
    public void destroyResources() {
        destroyResources(false);
    }

    /**
     * The render play id is cleared first, so callbacks arriving during teardown are dropped, and
     * pending scroll-end messages are removed. The render is terminated under the monitor shared
     * with the synchronized getters. Then the releasable is unregistered, views removed,
     * controllers destroyed, stabilizer loading canceled, delegates reset and nulled, and play
     * state reset. The loading view stays.
     */
    @Override
    public void destroyResources(boolean destroyParams) {
        sLogger.d("destroyResources, thread name: " + Thread.currentThread().getName() + ", thread id: " + Thread.currentThread().getId());
        mRenderPlayId = -1;
        if (mScrollHandler != null) {
            mScrollHandler.removeCallbacksAndMessages(null);
        }
        synchronized (this) {
            if (mRender != null) {
                mRender.terminate();
                mRender = null;
            }
        }
        if (mVideoParams != null) {
            if (mWorkPlayerReleasableImpl != null) {
                mVideoParams.removeReference(mWorkPlayerReleasableImpl);
            }
            mWorkPlayerReleasableImpl = null;
        }
        if (mDashBoardView != null) {
            removeView(mDashBoardView);
            mDashBoardView = null;
        }
        if (mFloatTextView != null) {
            removeView(mFloatTextView);
            mFloatTextView = null;
        }
        if (mViewContainer != null) {
            removeView(mViewContainer);
            mViewContainer = null;
        }
        if (mGridMaskView != null) {
            removeView(mGridMaskView);
            mGridMaskView = null;
        }
        if (mPivotPointView != null) {
            removeView(mPivotPointView);
            mPivotPointView = null;
        }
        if (mSmartTrackCoverView != null) {
            removeView(mSmartTrackCoverView);
            mSmartTrackCoverView = null;
        }
        if (mGraphicView != null) {
            removeView(mGraphicView);
            mGraphicView.destroy();
            mGraphicView = null;
        }
        if (mDebugView != null) {
            removeView(mDebugView);
            mDebugView = null;
        }
        if (mGestureController != null) {
            mGestureController.destroy();
            mGestureController = null;
        }
        if (mHeadTrackerController != null) {
            mHeadTrackerController.destroy();
            mHeadTrackerController = null;
        }
        if (mVideoParams != null) {
            mVideoParams.cancelStabilizer();
        }
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate = null;
        }
        if (mProxyDelegate != null) {
            mProxyDelegate.cancelProxyFile();
            mProxyDelegate.reset();
            mProxyDelegate = null;
        }
        if (mRenderOptionDelegate != null) {
            mRenderOptionDelegate = null;
        }
        if (mCameraDelegate != null) {
            mCameraDelegate.reset();
            mCameraDelegate = null;
        }
        if (mFreeCaptureDelegate != null) {
            mFreeCaptureDelegate.reset();
            mFreeCaptureDelegate = null;
        }
        if (mPivotPointDelegate != null) {
            mPivotPointDelegate.reset();
            mPivotPointDelegate = null;
        }
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.reset();
            mDashBoardDelegate = null;
        }
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.reset();
            mFloatTextDelegate = null;
        }
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate = null;
        }
        if (mAnimationDelegate != null) {
            mAnimationDelegate = null;
        }
        resetParams();
        if (destroyParams) {
            destroyParams();
        }
    }

    /**
     * The Previewer2 is released with free(); afterwards both time converters return 0.
     */
    private void destroyParams() {
        mVideoParams = null;
        mPlayVideoParams = null;
        if (mPreviewer2 != null) {
            mPreviewer2.free();
            mPreviewer2 = null;
        }
    }

    /**
     * Listeners, the custom play range, view finder state, gesture blend state and mApplyViewAngle
     * are left untouched here.
     */
    private void resetParams() {
        mPlayId = -1;
        mRenderPlayId = -1;
        mIsLoading = false;
        mIsPrepared = false;
        mIsSubStreamPrepared = false;
        mIsResourcesAvailable = false;
        mIsPlayComplete = false;
        mFps = "NA";
        mSeekId = -1;
        mSubStreamSeekId = -1;
        mSubStreamSeekPosition = -1;
        mSubStreamSeekPaused = false;
        mResumeOnSeekId = -1;
        mLogFrameAfterSeek = false;
        mLastPlayStateIndex = -2;
        mFrameSrcTimestamp = -1;
        mNeedStartTrackAfterFrameRender = false;
        mRenderThreadId = -1;
        mRevertHorizontal = false;
        mIsSmartTracking = false;
    }

    /**
     * Pivot point and grid mask show only when isInstaMedia() is false or the stab type is not -1.
     * Dashboard and float text depend only on their apply checks.
     */
    private void updateExtraView() {
        if (mExtraViewDelegate != null) {
            mExtraViewDelegate.updateExtraView(mFrameSrcTimestamp,
                    isPlaying(),
                    applyDashBoard(),
                    applyFloatText(),
                    applyPivotPoint() && (!mVideoParams.isInstaMedia() || mVideoParams.getStabType() != -1),
                    applyGridMask() && (!mVideoParams.isInstaMedia() || mVideoParams.getStabType() != -1));
        }
    }

    public boolean isLooping() {
        return mPlayVideoParams != null ? mPlayVideoParams.isLooping() : false;
    }

    /**
     * Updates the render at once when it exists; otherwise only the params change.
     */
    public void setLooping(boolean looping) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setLooping(looping);
            if (mRender != null) {
                mRender.setEndBehaviour(mPlayVideoParams.isLooping() ? BMGPreviewerSession.EndBehaviour.LOOP :
                        BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
            }
        }
    }

    /**
     * The offset is stored in the params, then the render option delegate recomputes the render
     * model's offset for the render.
     */
    public void setOffset(String offset) {
        if (mRender == null) {
            return;
        }

        if (mVideoParams != null) {
            mVideoParams.setOffsetForPlay(offset);
        }

        RenderModelType renderModelType = mRenderOptionDelegate.getRenderModelType(mPlayVideoParams.getRenderModelType());
        mRender.onUpdateOffset(renderModelType.getOffset());
    }

    public String getOffset() {
        return mVideoParams != null ? mVideoParams.getOffsetForPlay() : null;
    }

    /**
     * Works only while rendering with a loaded stabilizer. A value of -1 means stabilization is
     * off, which is how isStabEnabled reads it.
     */
    public void setStabType(int stabType) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams.getStabilizer() == null) {
            return;
        }
        mVideoParams.setStabType(stabType);
        mVideoParams.updateStabilizer(stabType);
    }

    public int getStabType() {
        return mVideoParams.getStabType();
    }

    public boolean isStabEnabled() {
        return mVideoParams.getStabType() != -1;
    }

    public void setLogoEnabled(boolean enabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setLogoEnabled(enabled);
        }
        mRender.updateLogo(mRenderOptionDelegate.getLogoInfo(enabled));
    }

    public boolean isLogoEnabled() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.isLogoEnabled() : false;
    }

    /**
     * Filter setters store the value in the params and resend the whole merged list from
     * getClipFilterInfos, watermark included.
     */
    public void setLutFilter(LutFilter lutFilter) {
        if (mRender == null) {
            return;
        }
        mVideoParams.setLutFilter(lutFilter);
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public LutFilter getLutFilter() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getLutFilter() : LutFilterOriginal.getInstance();
    }

    public void setStyleFilter(StyleFilter styleFilter) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setStyleFilter(styleFilter);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public StyleFilter getStyleFilter() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getStyleFilter() : StyleFilterOriginal.getInstance();
    }

    /**
     * Intensity is pushed to the render directly rather than by resending the filter list.
     */
    public void setStyleFilterIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setStyleFilterIntensity(intensity);
        }
        mRender.updateLutStyleFilterIntensity(intensity);
    }

    public float getStyleFilterIntensity() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getStyleFilterIntensity() : 1;
    }

    public void setBeautyFilterLevel(int level) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setBeautyFilterLevel(level);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public int getBeautyFilterLevel() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getBeautyFilterLevel() : 0;
    }

    public void setColorControlFilterContrastIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setContrastIntensity(intensity);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public float getColorControlFilterContrastIntensity() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getColorControlFilterContrastIntensity() : 0;
    }

    public void setSharpnessFilterIntensity(float intensity) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setSharpnessIntensity(intensity);
        }
        mRender.onFilterChanged(getClipFilterInfos());
    }

    public float getSharpnessFilterIntensity() {
        return mRenderOptionDelegate != null ? mRenderOptionDelegate.getSharpnessFilterIntensity() : 0;
    }

    /**
     * Changing the fit mode updates the render's content mode, the camera aspect and overlay
     * sizes, and forces the free capture view angle to be reapplied.
     */
    public void setFitMode(int mode) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setFitMode(mode);
            mRender.onContentModeChanged(mRenderOptionDelegate.getFitMode());
            mCameraDelegate.updateCameraAspectIfNeeded();
            calculateDelegateViewSize();
            mLastPlayStateIndex = -2;
        }
    }

    public int getFitMode() {
        return mVideoParams.getFitMode();
    }

    public void setColorAdjustEnabled(boolean enabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setColorAdjustEnabled(enabled);
        }
        mRender.onColorAdjustInternal(enabled);
    }

    public boolean isColorAdjustEnabled() {
        return mVideoParams != null ? mVideoParams.isColorAdjustEnabled() : false;
    }

    /**
     * Without params, getBlendAngleRad reports -1.
     */
    public void setBlendAngleRad(float angleRad) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setBlendAngleRad(angleRad);
        }
        mRender.onBlendAngleRadChange(angleRad);
    }

    public float getBlendAngleRad() {
        return mVideoParams != null ? mVideoParams.getBlendAngleRad() : -1;
    }

    private void setImageFusion(boolean enabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setImageFusion(enabled);
        }
        mRender.onImageFusionEnable(enabled);
    }

    private boolean getImageFusion() {
        return mVideoParams != null ? mVideoParams.isImageFusion() : false;
    }

    private void setDynamicStitch(boolean enabled) {
        if (mRender == null) {
            return;
        }
        if (mVideoParams != null) {
            mVideoParams.setDynamicStitch(enabled);
        }
    }

    private boolean getDynamicStitch() {
        return mVideoParams != null ? mVideoParams.isDynamicStitch() : false;
    }

    /**
     * Only stored in the params; nothing is sent to a running render here.
     */
    public void setMotionBlur(boolean enabled) {
        if (mVideoParams != null) {
            mVideoParams.setMotionBlur(enabled);
        }
    }

    public boolean isMotionBlur() {
        return mVideoParams != null ? mVideoParams.isMotionBlur() : false;
    }

    /**
     * Reads the play params directly, so it needs setParams first.
     */
    public boolean isGestureEnabled() {
        return mPlayVideoParams.isGestureEnabled();
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureEnabled(gestureEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setEnabled(gestureEnabled);
        }
    }

    /**
     * Horizontal, vertical and zoom gestures need camera support, and their setters ignore the
     * call without it.
     */
    public boolean isGestureHorizontalEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureHorizontalEnabled();
    }

    public void setGestureHorizontalEnabled(boolean gestureHorizontalEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureHorizontalEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureHorizontalEnabled(gestureHorizontalEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setHorizontalEnabled(gestureHorizontalEnabled);
        }
    }

    public boolean isGestureVerticalEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureVerticalEnabled();
    }

    public void setGestureVerticalEnabled(boolean gestureVerticalEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureVerticalEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureVerticalEnabled(gestureVerticalEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setVerticalEnabled(gestureVerticalEnabled);
        }
    }

    public boolean isGestureZoomEnabled() {
        return applyCamera() && mPlayVideoParams.isGestureZoomEnabled();
    }

    public void setGestureZoomEnabled(boolean gestureZoomEnabled) {
        if (!applyCamera()) {
            sLogger.e("setGestureZoomEnabled, but camera is not supported, ignored!");
            return;
        }
        if (mPlayVideoParams != null) {
            mPlayVideoParams.setGestureZoomEnabled(gestureZoomEnabled);
        }
        if (mGestureController != null) {
            mGestureController.setZoomEnabled(gestureZoomEnabled);
        }
    }

    /**
     * Lets callers feed synthetic events into the same gesture path as real touches.
     */
    public void onFakeTouchEvent(MotionEvent motionEvent) {
        if (mGestureController != null) {
            mGestureController.onUpdate(motionEvent);
        }
    }

    public void setPivotMode(boolean gestureZoomEnabled) {
        if (mGestureController != null) {
            mGestureController.setPivotMode(gestureZoomEnabled);
        }
    }

    /**
     * Each gesture event keeps the camera in step and drives the settle detection, then is
     * forwarded to mGestureListener if one is set.
     */
    private GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        return new GestureController.OnGestureChangeListener() {
            // On touch-down the controller is aligned with the camera. In view finder the current
            // drag is folded into the accumulated yaw; otherwise
            // synchronizeHorizontalVerticalToYawPitchRoll runs with the controller. The
            // reversed-horizontal flag then comes from the pitch: 2.0 rad is past π/2, so drags
            // reverse.
            @Override
            public boolean onDown(MotionEvent event) {
                if (applyCamera()) {
                    if (mIsViewFindering) {
                        mViewFinderGestureYaw += mGestureController.getRotate()[0];
                        mGestureController.setRotate(new float[] {0, 0});
                    } else {
                        mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(mGestureController);
                    }
                    double pitch = GeneralParamsUtils.formatEuler(mCameraDelegate.getPitch(), 0);
                    mRevertHorizontal = pitch > -Math.PI / 2 && pitch <= Math.PI / 2 ? false : true;
                }
                if (mGestureListener != null) {
                    return mGestureListener.onDown(event);
                } else {
                    return false;
                }
            }

            @Override
            public void onActionUp() {
                if (applyCamera()) {
                    detectScrollingOrFlingingEnd();
                }
                if (mGestureListener != null) {
                    mGestureListener.onUp();
                }
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (mGestureListener != null) {
                    return mGestureListener.onTap(event);
                } else {
                    return false;
                }
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mGestureListener != null) {
                    mGestureListener.onLongPress(event);
                }
            }

            // Scroll, fling and zoom events mark a gesture in progress, and their end events
            // schedule the debounced settle.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onScroll();
                }
                return false;
            }

            @Override
            public void onFlingAnimation() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimation();
                }
            }

            @Override
            public void onFlingAnimationEnd() {
                detectScrollingOrFlingingEnd();
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimationEnd();
                }
            }

            @Override
            public void onZoom() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onZoom();
                }
            }

            @Override
            public void onZoomAnimation() {
                detectScrollingOrFlingingStart();
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimation();
                }
            }

            @Override
            public void onZoomAnimationEnd() {
                detectScrollingOrFlingingEnd();
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimationEnd();
                }
            }

            private void detectScrollingOrFlingingStart() {
                if (!mIsScrollingOrFlinging) {
                    mIsScrollingOrFlinging = true;
                }
                if (mScrollHandler != null) {
                    mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                }
            }

            // Debounces the gesture end by 100 ms. Any start event in between removes the message,
            // so only a quiet 100 ms lets ScrollHandler capture the end state.
            private void detectScrollingOrFlingingEnd() {
                if (mScrollHandler != null) {
                    mScrollHandler.removeMessages(ScrollHandler.MSG_SCROLLING_END);
                    mScrollHandler.sendEmptyMessageDelayed(ScrollHandler.MSG_SCROLLING_END, 100);
                }
            }
        };
    }

    /**
     * The head tracker exists only after preparation.
     */
    public void setHeadTrackerEnabled(boolean enabled) {
        mHeadTrackerController.setEnabled(enabled);
    }

    public boolean isHeadTrackerEnabled() {
        return mHeadTrackerController.isEnabled();
    }

    private boolean applyCamera() {
        return mCameraDelegate != null && mCameraDelegate.supportCamera();
    }

    private boolean applyFreeCapture() {
        return mFreeCaptureDelegate != null && mFreeCaptureDelegate.supportFreeCapture();
    }

    private boolean applyDashBoard() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyDashboard() &&
                mDashBoardDelegate != null && mDashBoardDelegate.supportDashBoard();
    }

    private boolean applyPivotPoint() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyPivotPoint() &&
                mPivotPointDelegate != null && mPivotPointDelegate.supportPivotPoint();
    }

    private boolean applyGridMask() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyGridMask() &&
                applyPivotPoint();
    }

    private boolean applyFloatText() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyFloatText() &&
                mFloatTextDelegate != null && mFloatTextDelegate.supportFloatText();
    }

    private boolean applyProxy() {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyProxy() &&
                mProxyDelegate != null && mProxyDelegate.supportProxy();
    }

    @Override
    public void setBasePlayerViewListener(IBasePlayerViewListener listener) {
        mBasePlayerViewListener = listener;
    }

    public void setVideoPlayerViewListener(IVideoPlayerViewListener listener) {
        mVideoPlayerViewListener = listener;
    }

    @Override
    public void setGestureListener(IGestureListener gestureListener){mGestureListener = gestureListener;}

    public void setTrackImageListener(ITrackImageListener listener) {
        mTrackImageListener = listener;
    }

    public void setOnFloatTextClickListener(IOnFloatTextClickListener listener) {
        mOnFloatTextClickListener = listener;
    }

    public void switchToCenter(float[] eye) {
        if (eye == null) {
            return;
        }

        if (!applyCamera() || mCameraDelegate.getCameraController() == null) {
            sLogger.w("switchToCenter, but camera is not supported");
            return;
        }
    }

    /**
     * Enables head tracking and disables vertical drags. Roll is locked at 0, pitch is left free,
     * and the accumulated yaw starts at 0.
     */
    public void enterViewFinder() {
        mIsViewFindering = true;
        mViewFinderGestureYaw = 0;
        setHeadTrackerEnabled(true);
        setGestureVerticalEnabled(false);
        mHeadTrackerController.lockRoll(0);
        mHeadTrackerController.unlockPitchRoll();
    }

    /**
     * Pins pitch and roll to the given radians until leaveViewFinderLittleStarMode or
     * leaveViewFinder unlocks them.
     */
    public void enterViewFinderLittleStarMode(double pitchRad, double rollRad) {
        mHeadTrackerController.lockPitchRoll(pitchRad, rollRad);
    }

    public void leaveViewFinderLittleStarMode() {
        mHeadTrackerController.unlockPitchRoll();
    }

    /**
     * Undoes enterViewFinder in reverse and re-enables vertical drags.
     */
    public void leaveViewFinder() {
        mHeadTrackerController.unlockPitchRoll();
        setGestureVerticalEnabled(true);
        setHeadTrackerEnabled(false);
        mViewFinderGestureYaw = 0;
        mIsViewFindering = false;
    }

    public void setGestureFov(double fov) {
        mGestureController.setFov((float) fov);
    }

    public void setGestureDistance(double distance) {
        mGestureController.setDistance((float) distance);
    }

    public double getHeadTrackerPitch() {
        return mHeadTrackerController.getCurrentPitchOfHeadTrackerOrientation();
    }

    public double getHeadTrackerRoll() {
        return mHeadTrackerController.getCurrentRollOfHeadTrackerOrientation();
    }

    /**
     * Skeleton detection off, with an empty skeleton cache path.
     */
    public void startSmartTrack(float[] eye, String mnnPath, String namePath, String skeletonMnnPath) {
        startSmartTrack(eye, mnnPath, namePath, skeletonMnnPath, false, "");
    }

    /**
     * Marks tracking at once, so updateEulerToCamera stops moving the camera. With no rendered
     * frame yet, the call is stored and replayed after the next frame. Otherwise the fov limits
     * are 35° to 80° in radians with head threshold 0.3. With skeleton detection the threshold is
     * 0.5 and the limits are bounded by the current fov; a current 60° gives 60° for both.
     * Playback resumes afterwards.
     */
    public void startSmartTrack(float[] eye, String mnnPath, String namePath, String skeletonMnnPath, boolean detectSkeleton, String skeletonCachePath) {
        mIsSmartTracking = true;
        if (mFrameSrcTimestamp == -1) {
            mNeedStartTrackAfterFrameRender = true;
            mSmartTrackRunnable = () -> startSmartTrack(eye, mnnPath, namePath, skeletonMnnPath, detectSkeleton, skeletonCachePath);
        } else {
            mNeedStartTrackAfterFrameRender = false;
            mSmartTrackRunnable = null;

            LongTrackInfo info = new LongTrackInfo();
            info.screenX = eye[0];
            info.screenY = eye[1];
            info.minFov = (float) Math.toRadians(35.0);
            info.maxFov = (float) Math.toRadians(80.0);
            info.curentFov = getCameraTransform().getFov();
            info.mnnPath = mnnPath;
            info.namePath = namePath;
            info.headThreshold = 0.3f;
            info.detectSkeleton = detectSkeleton;

            if (detectSkeleton) {
                info.headThreshold = 0.5f;
                info.minFov = Math.max((float) Math.toRadians(35.0), getCameraTransform().getFov());
                info.maxFov = Math.min((float) Math.toRadians(80.0), getCameraTransform().getFov());
                info.skeletonMnnPath = skeletonMnnPath;
                info.skeletonCachePath = skeletonCachePath;
            }
            // Tracker updates bring a rectangle in graphic-view fractions {left, top, right,
            // bottom}, and the cover is placed over it with 5 dp padding per side. For {0.25,
            // 0.25, 0.75, 0.75} in a 1000 x 800 view, the cover is 500 + 10 dp by 400 + 10 dp, at
            // x = 250 - 5 dp plus the view's x. Updates after tracking stopped are ignored.
            mRender.startTrack(info, mCameraDelegate.getCameraController(), (state, data) -> post(() -> {
                if (mIsSmartTracking) {
                    // state 2: the tracked target is lost
                    if (state == 2) {
                        mSmartTrackCoverView.setVisibility(INVISIBLE);
                    } else {
                        float[] rect = (float[]) data;
                        mSmartTrackCoverView.setVisibility(VISIBLE);
                        ViewGroup.LayoutParams layoutParams = mSmartTrackCoverView.getLayoutParams();
                        layoutParams.width = (int) ((rect[2] - rect[0]) * mGraphicView.getWidth() + FrameworksSystemUtils.dp2px(10.0F));
                        layoutParams.height = (int) ((rect[3] - rect[1]) * mGraphicView.getHeight() + FrameworksSystemUtils.dp2px(10.0F));
                        mSmartTrackCoverView.setLayoutParams(layoutParams);
                        mSmartTrackCoverView.setX(rect[0] * mGraphicView.getWidth() + mGraphicView.getX() - FrameworksSystemUtils.dp2px(5.0F));
                        mSmartTrackCoverView.setY(rect[1] * mGraphicView.getHeight() + mGraphicView.getY() - FrameworksSystemUtils.dp2px(5.0F));
                    }
                }
            }));
            resume();
        }
    }

    /**
     * Pauses, stops the tracker, hides the cover and drops any deferred start.
     */
    public void stopSmartTrack() {
        pause();
        mRender.stopTrack();
        mSmartTrackCoverView.setVisibility(GONE);
        mIsSmartTracking = false;
        mNeedStartTrackAfterFrameRender = false;
        mSmartTrackRunnable = null;
    }

    /**
     * With free capture, returns the keyframe transform at the current frame; without it, the
     * delegate's normal transform. Returns null without camera support.
     */
    public Transform getViewAngle() {
        if (applyCamera()) {
            if (applyFreeCapture() ) {
                return mFreeCaptureDelegate.getTransform(mFrameSrcTimestamp, true);
            }
            else{
                return mFreeCaptureDelegate.getTransformNormal();
            }
        }
        return null;
    }

    /**
     * Applies the view angle through the gesture controller, like setCameraTransform, then clears
     * any pending gesture blend.
     */
    public void resetViewAngle() {
        if (applyCamera()) {
            Transform viewAngle = getViewAngle();
            if (viewAngle != null) {
                if (mGestureController != null) {
                    mGestureController.setFov(viewAngle.getFov());
                    mGestureController.setDistance(viewAngle.getDistance());
                }
                if (mCameraDelegate != null) {
                    if (mGestureController != null) {
                        mCameraDelegate.setFovDistance(mGestureController.getFov(), mGestureController.getDistance());
                        mCameraDelegate.setYawPitchRoll(viewAngle.getYaw(), viewAngle.getPitch(), viewAngle.getRoll());
                    }
                }
            }
        } else {
            sLogger.w("resetViewAngle, but camera is not supported");
        }
        resetUserGesture();
    }

    /**
     * Clearing both fields hands the camera back to the free capture keyframes on the next frame.
     */
    private void resetUserGesture() {
        if (applyCamera() && applyFreeCapture()) {
            mGestureAnimationStartTime = -1;
            mScrollingOrFlingingEndState = null;
        }
    }

    /**
     * For files whose type is not UNPANORAMA, the constraint and the stabilizer's fov/distance are
     * updated first. With switching animation, the camera decelerates from its current transform
     * to the constraint's default pitch, distance and fov, keeping the yaw; updateEulerToCamera
     * applies the real limits when it ends. Without animation, the limits apply at once and the
     * view angle resets.
     */
    public void setConstraint(Constraint constraint) {
        if (!applyCamera()) {
            sLogger.w("setConstraint, but camera is not supported");
            return;
        }
        if (mVideoParams != null) {
            if(mVideoParams.getFileType() != FileType.UNPANORAMA) {
                mVideoParams.setConstraint(constraint);
                mVideoParams.updateStabilizerByFovAndDistanceIfNeeded();
                mCameraDelegate.updateScale();
            }
        }
        if (mPlayVideoParams.isWithSwitchingAnimation()) {
            mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(mGestureController);
            Transform startTransform = getCameraTransform();
            synchronized (VideoPlayerView.this) {
                mAnimationDelegate.startAnimation(startTransform, new Transform(mCameraDelegate.getTransform().getYaw(),
                        constraint.getDefaultPitch(), constraint.getDefaultDistance(), constraint.getDefaultFov()),
                        new DecelerateInterpolator());
            }
        } else {
            mGestureController.setFovDistanceConstraint(constraint.getMinFov(),
                    constraint.getMaxFov(), constraint.getMinDistance(),
                    constraint.getMaxDistance());
            mFreeCaptureDelegate.setConstraint(constraint);
            resetViewAngle();
        }
        mLastPlayStateIndex = -2;
    }

    /**
     * Free capture exists only with camera support.
     */
    public void setRecordList(List<Record> recordList) {
        if (mVideoParams != null) {
            mVideoParams.setRecordList(recordList);
        }
        if (applyCamera()) {
            mFreeCaptureDelegate.setRecordList(recordList);
        }
    }

    public int[] getScreenRatio() {
        return mVideoParams != null ? mVideoParams.getScreenRatio() : new int[] {-1, -1};
    }

    /**
     * Updates the camera aspect and stabilizer, then resizes the loading view, graphic view and
     * overlays, and forces the view angle to be reapplied.
     */
    public void setScreenRatio(int[] screenRatio) {
        if (mVideoParams != null) {
            mVideoParams.setScreenRatio(screenRatio);
            mCameraDelegate.updateCameraAspectIfNeeded();
            mVideoParams.updateStabilizerByFovAndDistanceIfNeeded();
        }
        if (mFreeCaptureDelegate != null) {
            mFreeCaptureDelegate.setScreenRatio(screenRatio);
        }
        calculateLoadingViewSize();
        calculateViewsSize();
        mLastPlayStateIndex = -2;
    }

    public void setDashBoardSpeedEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardSpeedEnabled(enabled);
        }
    }

    public void setDashBoardElevationEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardElevationEnabled(enabled);
        }
    }

    public void setDashBoardDirectionEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardDirectionEnabled(enabled);
        }
    }

    public void setDashBoardDistanceEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardDistanceEnabled(enabled);
        }
    }

    public void setDashBoardGradeEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardGradeEnabled(enabled);
        }
    }

    public void setDashBoardTrackEnabled(boolean enabled) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardTrackEnabled(enabled);
        }
    }

    public void setDashBoardUnitSystem(UnitSystem unitSystem) {
        if (mDashBoardDelegate != null) {
            mDashBoardDelegate.setDashBoardUnitSystem(unitSystem);
        }
    }

    public void setFloatTextData(List<FloatTextData> floatTextData) {
        if (mFloatTextDelegate != null) {
            mFloatTextDelegate.setFloatTextData(floatTextData);
        }
    }

    /**
     * Kept on the view so the setting survives delegate recreation; bindViews reapplies it.
     */
    private boolean mIsFloatTextClickEnabled = false;
    public void setFloatTextClickEnable(boolean isFloatTextClickEnabled) {
        mIsFloatTextClickEnabled = isFloatTextClickEnabled;
        if(mFloatTextDelegate != null) {
            mFloatTextDelegate.setFloatTextClickEnable(mIsFloatTextClickEnabled);
        }
    }

    private int getRenderBackgroundColor() {
        return 0;
    }

    /**
     * Holds the view weakly, so a pending delayed message does not keep a destroyed view alive.
     */
    private static class ScrollHandler extends Handler {

        private static final int MSG_SCROLLING_END = 1000;

        private WeakReference<VideoPlayerView> mWeakPlayer;

        private ScrollHandler(VideoPlayerView player) {
            mWeakPlayer = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            // The gesture has settled: the camera's current transform becomes the blend start
            // state and the blend clock is reset. In view finder the drag is folded into the
            // accumulated yaw; otherwise the controller is synchronized with the camera again.
            if (msg.what == MSG_SCROLLING_END) {
                VideoPlayerView player = mWeakPlayer.get();
                if (player != null) {
                    player.mIsScrollingOrFlinging = false;
                    player.mGestureAnimationStartTime = -1;
                    player.mScrollingOrFlingingEndState = player.mCameraDelegate.getTransform();
                    if (player.mIsViewFindering) {
                        player.mViewFinderGestureYaw += player.mGestureController.getRotate()[0];
                        player.mGestureController.setRotate(new float[] {0, 0});
                    } else {
                        player.mCameraDelegate.synchronizeHorizontalVerticalToYawPitchRoll(player.mGestureController);
                    }
                }
            }
        }
    }
}
