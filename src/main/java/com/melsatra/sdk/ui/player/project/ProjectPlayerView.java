/*
 * Plays a multi-clip project in a FrameLayout through a session renderer, with cut scenes between
 * neighbouring clips, optional background music, per-clip filters, stabilizer, camera angles and
 * overlay views. setParams stores the project and a Previewer2 that maps between media time and
 * source time. play() loads each clip's extra data on a worker thread, then on the main thread
 * creates views, renderer and controller and binds them to a play id. Renderer callbacks return
 * early unless that id still matches. They keep mClipIndexList and mFrameSrcTimestampList as
 * parallel lists of the clips on screen and their timestamps, which drive camera angles, overlays
 * and live setting changes.
 */
package com.melsatra.sdk.ui.player.project;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.melsatra.arvbmg.previewer.BMGPreviewerSession;
import com.melsatra.arvbmg.previewer.BMGPreviewerSessionRender;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSourceBuilder;
import com.melsatra.arvbmg.previewer.BMGSessionRender;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.camera.GestureController;
import com.melsatra.arvbmg.render.gyro.BMGStabilizer;
import com.melsatra.arvbmg.render.lottie.transform.LottieUpdateInfo;
import com.melsatra.arvbmg.util.PreviewerUtil;
import com.melsatra.graphicpath.insmedia.previewer2.Options;
import com.melsatra.graphicpath.insmedia.previewer2.Previewer2;
import com.melsatra.graphicpath.render.base.BaseCameraController;
import com.melsatra.graphicpath.render.engine.Transform;
import com.melsatra.graphicpath.render.rendermodel.RenderModelType;
import com.melsatra.graphicpath.ui.GraphicView;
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
import com.melsatra.sdk.ui.player.delegate.CameraDelegate;
import com.melsatra.sdk.ui.player.delegate.CutSceneDelegate;
import com.melsatra.sdk.ui.player.delegate.ExtraViewDelegate;
import com.melsatra.sdk.ui.player.delegate.FloatTextDelegate;
import com.melsatra.sdk.ui.player.delegate.FreeCaptureDelegate;
import com.melsatra.sdk.ui.player.delegate.ProxyDelegate;
import com.melsatra.sdk.ui.player.delegate.RenderOptionDelegate;
import com.melsatra.sdk.ui.player.delegate.WatermarkDelegate;
import com.melsatra.sdk.ui.player.listener.IBasePlayerViewListener;
import com.melsatra.sdk.ui.player.listener.IGestureListener;
import com.melsatra.sdk.ui.player.listener.IProjectPlayerViewListener;
import com.melsatra.sdk.ui.player.params.CutScene;
import com.melsatra.sdk.ui.player.params.Record;
import com.melsatra.sdk.ui.player.utils.BMGUtils;
import com.melsatra.sdk.ui.player.utils.FilterInfoUtils;
import com.melsatra.sdk.ui.player.utils.LoadExtraUtils;
import com.melsatra.sdk.ui.player.video.IPlayVideoParams;
import com.melsatra.sdk.ui.player.video.IVideoParams;
import com.melsatra.sdk.ui.player.widget.text.FloatTextView;
import com.melsatra.sdk.util.EventIdUtils;
import com.melsatra.sdk.util.FovDistanceUtils;
import com.melsatra.sdk.util.FrameworksPathUtils;
import com.melsatra.sdk.util.FrameworksSystemUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class ProjectPlayerView extends FrameLayout implements IVideoPlayer, LifecycleObserver {

    private static final Logger sLogger = Logger.getLogger(ProjectPlayerView.class);

    private static final boolean CLIP_VIEW_ANGLE_DEBUG = false;

    /**
     * Per-view id drawn once in initView and appended to the class name to label the work
     * references and load calls this view makes.
     */
    private int mId;
    private Lifecycle mLifecycle;
    private IProjectParams mProjectParams;
    private IPlayVideoParams mPlayVideoParams;
    private Previewer2 mPreviewer2;
    /**
     * Customized play range in media ms. A negative value on either end hands that end back to the
     * project bounds in getCurrentPlayRangeMedia and getCurrentPlayRangeSrc, and both ends are
     * ignored while mIsPlayRangeEnabled is false.
     */
    private long mCustomizedPlayRangeStart = -1;
    private long mCustomizedPlayRangeEnd = -1;
    private boolean mIsPlayRangeEnabled = false;

    /**
     * Generation id of the current play() call. It is volatile because the loading thread reads it
     * to detect cancellation; -1 after resetParams means no play is live.
     */
    private volatile int mPlayId;
    private boolean mIsLoading;
    /**
     * Set by onPrepared; until then onProgressChanged reports nothing.
     */
    private boolean mIsPrepared;
    private boolean mIsBlocked;
    /**
     * True from createResources until resetParams. play() returns early while it is set, and
     * onResume starts a rebuild when it is not.
     */
    private boolean mIsResourcesAvailable;
    /**
     * Set by onComplete and cleared by any onSeek of the current play; resume() reads it to choose
     * between restarting through a seek and a plain start.
     */
    private boolean mIsPlayComplete;
    /**
     * Last fps reported by the renderer, formatted to at most two decimals for the debug text;
     * "NA" until the first report.
     */
    private String mFps;

    /**
     * Id of the thread that first ran onRenderBefore for this play, -1 until then and again after
     * resetParams.
     */
    private long mRenderThreadId;
    /**
     * Play id the renderer callbacks were armed with by bindRenderer; isPlayIdMatched compares it
     * with mPlayId.
     */
    private int mRenderPlayId;

    // 跳转到某个时间戳的跳转记录
    private int mSeekId; // 正在跳转中的跳转记录
    private int mResumeOnSeekId; // 用于跳转结束后自动开始播放

    // 是否因moreInfo未加载而自动暂停
    private boolean mIsPausedByLoadMoreInfo;

    // 根据引擎回调所计算到的状态
    @Nullable
    private List<Long> mFrameSrcTimestampList;
    /**
     * Indices of the clips on screen: one entry during a single clip, two (earlier clip, then
     * later clip) during a cut scene. mFrameSrcTimestampList holds the matching source timestamps
     * at the same positions, and readers skip their work while the two sizes differ.
     */
    @Nullable
    private List<Integer> mClipIndexList;
    /**
     * Index of the clip whose extra data is being loaded, -1 when none; getVideoParamsLoadMoreInfo
     * treats out-of-range values as none.
     */
    private int mClipIndexLoadMoreInfo;
    /**
     * Clip that getClipRenderInfo is waiting on for its extra data, -1 when none.
     */
    private int mClipIndexWaitForLoadMoreInfo;
    /**
     * Clips still waiting to load extra data, refilled by resetLoadMoreInfoQueue with the clip
     * about to play and the one after it.
     */
    private Queue<IVideoParams> mLoadMoreInfoQueue;

    // 等待moreInfo加载完成
    private CountDownLatch mWaitForLoadMoreInfoLatch;

    // controller
    private GestureController mGestureController;

    // view
    private GraphicView mGraphicView;
    private FloatTextView mFloatTextView;
    /**
     * Two debug text views, one per possible entry of mClipIndexList, pinned bottom-left and
     * bottom-right.
     */
    private TextView[] mDebugView;

    // renderer
    private BMGPreviewerSessionRender mRender;
    /**
     * One work reference per clip at that clip's index, registered on the clip's params in
     * createRenderer and removed again in destroyResources.
     */
    private List<IWorkReferenceReleasable> mWorkPlayerReleasableImplList;

    // listener
    private IBasePlayerViewListener mBasePlayerViewListener;
    private IProjectPlayerViewListener mProjectPlayerViewListener;
    private IGestureListener mGestureListener;

    // delegate
    private WatermarkDelegate mWatermarkDelegate;
    /**
     * Each list below holds one delegate per clip at the clip's index, built in createDelegates;
     * mFreeCaptureDelegateList holds null for clips without camera support. mCutSceneDelegateList
     * instead holds one entry per cut scene and is looked up by the index of the clip before the
     * cut scene.
     */
    private List<ProxyDelegate> mProxyDelegateList;
    private List<RenderOptionDelegate> mRenderOptionDelegateList;
    private List<CameraDelegate> mCameraDelegateList;
    private List<FreeCaptureDelegate> mFreeCaptureDelegateList;
    private List<FloatTextDelegate> mFloatTextDelegateList;
    private List<ExtraViewDelegate> mExtraViewDelegateList;
    private List<CutSceneDelegate> mCutSceneDelegateList;

    /**
     * Every constructor ends in initView, so a fresh view has its id and all play state at reset
     * values before any params are set.
     */
    public ProjectPlayerView(Context context) {
        super(context);
        initView();
    }

    public ProjectPlayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProjectPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProjectPlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Draws the view id and puts all play state to reset values; the visible-clip lists stay null
     * until play() creates them.
     */
    private void initView() {
        mId = EventIdUtils.getEventId();
        resetParams();
    }

    /**
     * Registers this view for ON_RESUME and ON_DESTROY. createRenderer also hands mLifecycle to
     * the renderer, so set it before play().
     */
    public void setLifecycle(Lifecycle lifecycle) {
        mLifecycle = lifecycle;
        mLifecycle.addObserver(this);
    }

    /**
     * When params are kept but resources were torn down, for example by destroyResources(),
     * returning to the foreground starts a new play() that rebuilds them.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onResume() {
        if (mProjectParams != null && mPlayVideoParams != null) {
            if (!mIsResourcesAvailable) {
                // 资源不可用时重新创建资源
                play();
            }
        }
    }

    /**
     * Full teardown including params and Previewer2, then detaches, so later lifecycle events no
     * longer reach this view.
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
     * Views come first because createRenderer binds the renderer to mGraphicView and
     * calculateGraphicViewSize sizes it; the controller is created last. Resources count as
     * available only after all four steps.
     */
    private void createResources() {
        // 创建资源
        sLogger.d("createResources");

        createViews();
        calculateGraphicViewSize();
        createRenderer();
        createController();

        mIsResourcesAvailable = true;
    }

    /**
     * Links the new parts to this play's delegates. bindRenderer sets mRenderPlayId, and renderer
     * callbacks pass isPlayIdMatched only from that point on.
     */
    private void bindResources(int playId) {

        // 绑定资源
        sLogger.d("bindResources");

        bindViews();
        calculateDelegateViewSize();
        bindRenderer(playId);
        bindController();
    }

    /**
     * The render view goes in at index 0 so the float text and debug views added afterwards draw
     * above it. Every touch on it is passed to the gesture controller and consumed.
     */
    private void createViews() {
        // Bmg render view
        mGraphicView = new GraphicView(getContext());
        mGraphicView.setBackgroundColor(getGraphicViewBackgroundColor());
        mGraphicView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mGraphicView.setOnTouchListener((v, event) -> {
            mGestureController.onUpdate(event);
            return true;
        });
        addView(mGraphicView, 0);

        // Float text view
        mFloatTextView = new FloatTextView(getContext());
        mFloatTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mFloatTextView);

        // Debug view
        mDebugView = new TextView[2];
        // Debug views are 120 by 160 dp with white 8sp text; the first sits bottom-left and the
        // second bottom-right.
        for (int i = 0; i < mDebugView.length; i++) {
            mDebugView[i] = new TextView(getContext());
            mDebugView[i].setTextSize(8);
            mDebugView[i].setTextColor(Color.parseColor("#FFFFFF"));
            mDebugView[i].setLayoutParams(new LayoutParams(
                    FrameworksSystemUtils.dp2px(120),
                    FrameworksSystemUtils.dp2px(160),
                    Gravity.BOTTOM | (i == 0 ? Gravity.LEFT : Gravity.RIGHT)
            ));
            addView(mDebugView[i]);
        }
    }

    /**
     * All clips share the single float text view, handed to each clip's float text delegate.
     */
    private void bindViews() {
        // Float text
        for (FloatTextDelegate floatTextDelegate : mFloatTextDelegateList) {
            floatTextDelegate.setFloatTextView(mFloatTextView);
        }
    }

    /**
     * The render view is sized first; extra views are then sized from the same layout computation.
     */
    private void calculateViewsSize() {
        calculateGraphicViewSize();
        calculateDelegateViewSize();
    }

    /**
     * Re-applies the aspect-fit layout to the render view and, if a clip is on screen, resends the
     * first visible clip's filters so the watermark filter, which takes a width and height, is
     * rebuilt for the new size.
     */
    private void calculateGraphicViewSize() {
        if (mGraphicView == null) {
            return;
        }

        mGraphicView.setLayoutParams(getGraphicViewLayoutParams());
        ViewGroup.LayoutParams graphicViewLayoutParams = mGraphicView.getLayoutParams();

        // 尺寸改变后以新尺寸刷新滤镜信息
        if (mRender != null && mClipIndexList != null && mClipIndexList.size() > 0) {
            // Uses the width and height of the layout just computed rather than the measured size,
            // which only changes after the next measure.
            mRender.onFilterChanged(getClipFilterInfos(mClipIndexList.get(0), graphicViewLayoutParams.width, graphicViewLayoutParams.height));
        }
    }

    /**
     * Synchronized because renderer callbacks rewrite mClipIndexList under the same lock. Each
     * visible clip's extra view delegate is resized to the render view's aspect-fit bounds.
     */
    private synchronized void calculateDelegateViewSize() {
        if (mClipIndexList != null) {
            for (int clipIndex : mClipIndexList) {
                ExtraViewDelegate application = mExtraViewDelegateList.get(clipIndex);
                if (application == null) {
                    continue;
                }
                application.updateExtraViewSize(getGraphicViewLayoutParams(), false, true, false);
            }
        }
    }

    @NonNull
    private LayoutParams getGraphicViewLayoutParams() {
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                Gravity.CENTER
        );
        int[] ratio = mProjectParams != null ? mProjectParams.getScreenRatio() : null;
        if (ratio == null) {
            layoutParams.width = getMeasuredWidth();
            layoutParams.height = getMeasuredHeight();
        } else {
            int width = getWidth();
            int height = getHeight();
            if (width / ratio[0] * ratio[1] > height) {
                layoutParams.width = height * ratio[0] / ratio[1];
                layoutParams.height = height;
            } else {
                layoutParams.width = width;
                layoutParams.height = width * ratio[1] / ratio[0];
            }
        }
        layoutParams.gravity = Gravity.CENTER;
        return layoutParams;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        sLogger.d("onSizeChanged, width: " + oldw + " to " + w + ", height: " + oldh + " to " + h);

        if (mIsResourcesAvailable) {
            calculateViewsSize();
            measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
            );
        }
    }

    /**
     * Registers a work reference per clip, then builds the session renderer with two callback
     * sets: session events such as prepared, seek, complete and failure, and per-frame hooks that
     * supply clip render info, cut-scene setup and frame timestamps. Most callbacks return early
     * unless isPlayIdMatched holds.
     */
    private void createRenderer() {
        // 创建引用对象
        mWorkPlayerReleasableImplList = new ArrayList<>();
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            // When this reference's runnable runs, the base listener gets a fixed error code and
            // teardown with params recycle is posted to the UI thread instead of running in place.
            IWorkReferenceReleasable workPlayerReleasableImpl = new ReleasableImpl(
                    getClass().getSimpleName() + mId + '_' + "player",
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mBasePlayerViewListener != null) {
                                mBasePlayerViewListener.onFail(
                                        -10001,
                                        ProjectPlayerView.this.getClass().getSimpleName(),
                                        "terminated by work reference releasable"
                                );
                            }
                            post(() -> destroyResources(true));
                        }
                    }
            );
            videoParams.addReference(workPlayerReleasableImpl);
            mWorkPlayerReleasableImplList.add(workPlayerReleasableImpl);
        }
        mRender = new BMGPreviewerSessionRender(
                getContext().getApplicationContext(),
                new BMGSessionRender.Callbacks() {
                    @Override
                    public void onPrepared() {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onPrepared");

                        mIsPrepared = true;

                        updatePlayRange();

                        setLoading(false);

                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onLoadingFinish();
                        }

                        // 自动开始
                        if (mPlayVideoParams.isAutoPlayAfterPrepared()) {
                            mRender.start();
                        }

                        // onPlayStateChanged
                        onPlayStateChanged();

                        // onProgressChanged
                        if (!mFrameSrcTimestampList.isEmpty()) {
                            onProgressChanged();
                        }
                    }

                    @Override
                    public void onLifecycleResume() {

                    }

                    @Override
                    public void onLifecyclePause() {

                    }

                    @Override
                    public void onLifecycleDestroy() {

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
                    public void onReBuffer(int level, int per) {
                        if (level == 500) {
                            sLogger.d("buffer start~");
                        } else if (level == 502) {
                            sLogger.d("buffer end~");
                        }
                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onReBuffer(level, per);
                        }
                    }

                    @Override
                    public void onFpsNotify(double fps) {
                        mFps = new DecimalFormat("#.##").format(fps);
                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onFpsNotify(fps);
                        }
                    }

                    @Override
                    public void onFail(int error, String msg, String ext) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.e("onFail, errorCode is " + error + ", domain is " + msg + ", desc is " + ext);

                        setLoading(false);

                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(error, msg, ext);
                        }
                    }

                    @Override
                    public void onSeek(int trackIndex, int seekId, String msg, String ext) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onSeek, seekId is " + seekId);

                        mIsPlayComplete = false;

                        if (mSeekId != seekId) {
                            return;
                        }
                        sLogger.d("onSeek, seekId matched");

                        post(() -> {
                            synchronized (ProjectPlayerView.this) {
                                updateExtraView();
                            }
                        });

                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onSeekComplete();
                        }

                        // 用于处理完成播放后再播放
                        if (mResumeOnSeekId == seekId) {
                            sLogger.d("onSeek, resume after seek");
                            mResumeOnSeekId = -1;
                            resume();
                        }

                        mSeekId = -1;
                    }

                    @Override
                    public void onComplete(int trackIndex) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        sLogger.d("onComplete");

                        mIsPlayComplete = true;
                        onPlayStateChanged();

                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onCompletion();
                        }
                    }

                    @Override
                    public void onSubStreamPrepared() {

                    }

                    @Override
                    public void onSubStreamSeek(int trackIndex, int seekId, String msg, String ext) {

                    }

                    @Override
                    public void onSubStreamReBuffer(int level, int per) {

                    }

                    @Override
                    public void onSubStreamFail(int error, String msg, String ext) {

                    }
                },
                new BMGSessionRender.PreviewerRenderCallback() {
                    @Override
                    public void onRenderNotify(int event, int clipIndex, int key) {

                    }

                    @Override
                    public void onRenderBefore() {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        // Recorded once per play; resetParams puts it back to -1.
                        if (mRenderThreadId < 0) {
                            mRenderThreadId = Thread.currentThread().getId();
                        }

                        try {
                            updateEulerToCamera();
                            post(() -> {
                                synchronized (ProjectPlayerView.this) {
                                    updateExtraView();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public ClipRenderInfo onGetClipRenderInfo(int clipIndex) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return null;
                        }

                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onPlayClip(clipIndex);
                        }

                        sLogger.d("onGetClipRenderInfo, clipIndex: " + clipIndex);
                        synchronized (ProjectPlayerView.this) {
                            // The one-entry list leaves mFrameSrcTimestampList at its old size
                            // until the next frame, so readers that compare sizes skip that gap.
                            mClipIndexList.clear();
                            mClipIndexList.add(clipIndex);
                        }
                        // Extra view sizes follow the new visible clip on the UI thread.
                        post(() -> calculateDelegateViewSize());

                        return getClipRenderInfo(clipIndex);
                    }

                    @Override
                    public void onTrackStart(String track, boolean isVideo) {

                    }

                    @Override
                    public BMGSessionRender.LottieSetupInfo onLottieSetup(int prevClipIndex, int nextClipIndex, double frameMediaTime) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return null;
                        }

                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onPlayCutScene(prevClipIndex, nextClipIndex);
                        }

                        sLogger.d("onLottieSetup, prevClipIndex: " + prevClipIndex + ", nextClipIndex: " + nextClipIndex +
                                ", frameMediaTime: " + frameMediaTime
                        );
                        synchronized (ProjectPlayerView.this) {
                            mClipIndexList.clear();
                            mClipIndexList.add(prevClipIndex);
                            mClipIndexList.add(nextClipIndex);
                        }

                        BMGSessionRender.LottieSetupInfo info = mCutSceneDelegateList.get(prevClipIndex).getLottieSetupInfo(
                                mProjectParams.getVideoParamsList().get(prevClipIndex),
                                mProjectParams.getVideoParamsList().get(nextClipIndex),
                                mGraphicView.getMeasuredWidth(),
                                mGraphicView.getMeasuredHeight()
                        );

                        // 设置prev和next的渲染模式
                        info.mClipRenderInfos = new ClipRenderInfo[2];
                        info.mClipRenderInfos[0] = getClipRenderInfo(prevClipIndex);
                        info.mClipRenderInfos[1] = getClipRenderInfo(nextClipIndex);

                        // The cut scene carries only the watermark filter, not either clip's own
                        // filters.
                        info.mFilterInfos = getCutSceneFilterInfos();
                        return info;
                    }

                    @Override
                    public LottieUpdateInfo onLottieUpdate(int prevClipIndex, int nextClipIndex, double frameMediaTime) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return null;
                        }

                        CutSceneDelegate application = mCutSceneDelegateList.get(prevClipIndex);

                        return application.getLottieUpdateInfo(
                                frameMediaTime,
                                mRender.getClipEndTimeMsExcludeEndCutscenes(prevClipIndex)
                        );
                    }

                    @Override
                    public void onFrameRender(int clipIndex, double videoSourceTimeMs, double videoTimeMs, double mediaTimeMs) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        int srcSize = mFrameSrcTimestampList.size();
                        if (srcSize == 0 || srcSize == 2) {
                            sLogger.d("onFrameRender, cut scene to single clip");
                        }

                        renderFrame(clipIndex, videoSourceTimeMs, videoTimeMs);

                        onProgressChanged();
                    }

                    @Override
                    public void onCutSceneFrameRender(int prevClipIndex, double prevVideoSourceTimeMs, double prevVideoTimeMs, double prevMediaTimeMs,
                                                      int nextClipIndex, double nextVideoSourceTimeMs, double nextVideoTimeMs, double nextMediaTimeMs) {
                        // 检测状态是否匹配
                        if (!isPlayIdMatched()) {
                            return;
                        }

                        // Size 0 or 1 here means the previous frame came before start or from a
                        // single clip.
                        int srcSize = mFrameSrcTimestampList.size();
                        if (srcSize == 0 || srcSize == 1) {
                            sLogger.d("onFrameRender, single clip to cut scene");
                        }

                        synchronized (ProjectPlayerView.this) {
                            // Both clip ranges are narrowed by the current play range so the
                            // formatted timestamps stay inside the part actually played.
                            SrcPosition[] thisPlayRange = getCurrentPlayRangeSrc();

                            long[] prevRange = getClipRange(prevClipIndex, thisPlayRange);
                            long[] nextRange = getClipRange(nextClipIndex, thisPlayRange);
                            mFrameSrcTimestampList.clear();
                            // Video clips use the source time, as single-clip frames do, prev
                            // first, matching the order set in mClipIndexList by onLottieSetup.
                            mFrameSrcTimestampList.add(FreeCaptureDelegate.getFrameTimestampFormatted(
                                    (long) (mProjectParams.getVideoParamsList().get(prevClipIndex).isVideo() ? prevVideoSourceTimeMs : prevVideoTimeMs),
                                    prevRange[0],
                                    prevRange[1]
                            ));
                            mFrameSrcTimestampList.add(FreeCaptureDelegate.getFrameTimestampFormatted(
                                    (long) (mProjectParams.getVideoParamsList().get(nextClipIndex).isVideo() ? nextVideoSourceTimeMs : nextVideoTimeMs),
                                    nextRange[0],
                                    nextRange[1]
                            ));
                        }

                        onProgressChanged();
                    }

                    @Override
                    public void onTrackUpdate(int clipIndex, float videoSourceTimeMs, float[] vector, float[] matrix) {

                    }

                    @Override
                    public void onStopTrack(long time) {

                    }

                    // Builds the renderer setup for one clip from its delegates and params. If the
                    // clip's gyro-based extra data is not loaded, the view is marked blocked, a
                    // running playback is paused and flagged as paused for that reason, and after
                    // the load queue is reset the calling thread waits on a fresh latch.
                    private ClipRenderInfo getClipRenderInfo(int clipIndex) {
                        boolean moreInfoLoaded = isMoreInfoLoaded(mProjectParams.getVideoParamsList().get(clipIndex));
                        if (!moreInfoLoaded) {
                            sLogger.w("get clip render info " + clipIndex + ", but clip render info is not ready, wait...");
                            setBlocked(true);
                            mClipIndexWaitForLoadMoreInfo = clipIndex;
                            if (isPlaying()) {
                                mIsPausedByLoadMoreInfo = true;
                                pause();
                            }
                        }

                        // Runs on every request, not only when data is missing, queuing this clip
                        // and the one after it (range 2) so the next clip's data starts loading
                        // before its turn.
                        resetLoadMoreInfoQueue(clipIndex, 2);

                        if (!moreInfoLoaded) {
                            mWaitForLoadMoreInfoLatch = new CountDownLatch(1);
                            try {
                                // Blocks until the latch reaches zero; an interrupt ends the wait
                                // early and the info is then built anyway.
                                mWaitForLoadMoreInfoLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sLogger.w("clip render info got, continue...");
                        }

                        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
                        CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
                        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);

                        // 渲染初始化
                        ClipRenderInfo info = new ClipRenderInfo();

                        // The model type from option index 0 decides camera facing support,
                        // blending and the offset set below.
                        RenderModelType renderModelType = renderOptionDelegate.getRenderModelType(0);
                        info.setModelType(renderModelType.getType());
                        if (cameraDelegate.supportCameraFacing(renderModelType.getType())) {
                            info.setCameraFacing(videoParams.getCameraFacing());
                        }

                        // 非全景且开启了旋转时，设置平面旋转角度
                        if (videoParams.isRotateEnabled() && videoParams.getFileType() == FileType.UNPANORAMA) {
                            info.setPlaneRotationDegreee(videoParams.getRotateDegree());
                        }

                        // Colour adjust and blend angle apply only when the delegate says this
                        // file type and model type need blending; a negative blend angle leaves
                        // the renderer's own value.
                        if (renderOptionDelegate.needBlend(videoParams.getFileType(), renderModelType.getType())) {
                            info.setColorAdjust(videoParams.isColorAdjustEnabled());
                            if (videoParams.getBlendAngleRad() >= 0) {
                                info.setBlendAngleRad(videoParams.getBlendAngleRad());
                            }
                        }

                        info.setImageFusion(videoParams.isImageFusion());
                        info.setContentMode(renderOptionDelegate.getFitMode());
                        info.setImageLayout(renderOptionDelegate.getImageLayout(false));

                        // Hands over the controller bindController gave camera-capable clips, so
                        // the angles updateEulerToCamera sets reach this clip's render.
                        info.setBaseCameraController(cameraDelegate.getCameraController());

                        // 防抖
                        BMGStabilizer stabilizer = videoParams.getStabilizer();
                        // Without a stabilizer the clip renders unstabilized; the stabilizing type
                        // is only sent together with an actual stabilizer.
                        if (stabilizer != null) {
                            info.setStabilizer(stabilizer);
                            info.setStabilizingType(videoParams.getStabilizingType());
                        }

                        // 动态拼接
                        info.setDynamicStitchType(ClipRenderInfo.DynamicStitchType.OFF);

                        // 偏移
                        info.setOffset(renderModelType.getOffset());

                        // 更新LOGO信息
                        info.setLogoInfo(
                                renderOptionDelegate.getLogoInfo(
                                        renderOptionDelegate.isLogoEnabled()
                                )
                        );

                        // 更新滤镜信息
                        info.setFilterInfos(getClipFilterInfos(clipIndex));

                        info.setSphereSlices(50);
                        info.setSphereStacks(25);

                        return info;
                    }

                    // Turns the engine time into a clip source timestamp: video clips use the
                    // source time, other clips the video time, and FreeCaptureDelegate formats it
                    // against the clip's narrowed range. The list is replaced under the lock, so
                    // readers holding it see either the old or the new single entry.
                    private void renderFrame(int clipIndex, double videoSourceTimeMs, double videoTimeMs) {
                        synchronized (ProjectPlayerView.this) {
                            SrcPosition[] thisPlayRange = getCurrentPlayRangeSrc();

                            long[] range = getClipRange(clipIndex, thisPlayRange);
                            long frameSrcTimestamp = FreeCaptureDelegate.getFrameTimestampFormatted(
                                    (long) (mProjectParams.getVideoParamsList().get(clipIndex).isVideo() ? videoSourceTimeMs : videoTimeMs),
                                    range[0],
                                    range[1]
                            );
                            mFrameSrcTimestampList.clear();
                            mFrameSrcTimestampList.add(frameSrcTimestamp);
                        }
                    }

                    // Narrows the clip's trim range to the play range where the range starts or
                    // ends in this clip. Example: clip 2 trimmed to 1000–9000 ms with the play
                    // range starting in clip 2 at 3000 and ending in clip 4 gives [3000, 9000]; a
                    // clip wholly inside the range keeps its trim.
                    private long[] getClipRange(int clipIndex, SrcPosition[] thisPlayRange) {
                        // 以播放范围限制clip的裁剪范围
                        long trimStart = mProjectParams.getVideoParamsList().get(clipIndex).getTrimStart();
                        long trimEnd = mProjectParams.getVideoParamsList().get(clipIndex).getTrimEnd();
                        if (clipIndex == thisPlayRange[0].mIndex) {
                            long maxTrimStart = thisPlayRange[0].mPosition;
                            trimStart = Math.max(trimStart, maxTrimStart);
                        }
                        if (clipIndex == thisPlayRange[1].mIndex) {
                            long minTrimEnd = thisPlayRange[1].mPosition;
                            trimEnd = Math.min(trimEnd, minTrimEnd);
                        }

                        return new long[] {trimStart, trimEnd};
                    }

                    // Fills one debug view per visible clip with fps, file type, rotation,
                    // constraint mode and camera transform. It returns early once resources are
                    // gone; the views are blanked before the check for a recorded timestamp, so
                    // they stay empty until one exists.
                    private void updateDebugView() {
                        if (!mIsResourcesAvailable) {
                            return;
                        }

                        synchronized (ProjectPlayerView.this) {
                            if (mClipIndexList == null) {
                                return;
                            }

                            if (mDebugView != null) {
                                for (TextView view : mDebugView) {
                                    if (view != null) {
                                        view.setText("");
                                    }
                                }
                            }

                            if (mProjectParams == null || mFrameSrcTimestampList == null || mFrameSrcTimestampList.size() == 0) {
                                return;
                            }

                            for (int i = 0; i < mClipIndexList.size(); i++) {
                                IVideoParams videoParams = mProjectParams.getVideoParamsList().get(mClipIndexList.get(i));
                                List<Record> records = videoParams.getRecordList();
                                Record currRecord = null, prevRecord = null, nextRecord = null;
                                // Walks the clip's records to place the timestamp. Example with
                                // records spanning 0–2000 and 5000–8000 ms and a timestamp of
                                // 3000: the first ends before it and becomes prevRecord; the
                                // second starts after it, becomes nextRecord and ends the walk, so
                                // the mode reads the first's name "to" the second's. A timestamp
                                // after a record's first point and at or before its last makes
                                // that record current.
                                for (int recordIndex = 0; recordIndex < records.size(); recordIndex++) {
                                    Record record = records.get(recordIndex);
                                    if (record != null) {
                                        long editedElapsedTimeMs = mFrameSrcTimestampList.get(i);
                                        if (editedElapsedTimeMs > record.getLastPoint().getTime()) {
                                            prevRecord = record;
                                        }
                                        if (editedElapsedTimeMs <= record.getFirstPoint().getTime()) {
                                            nextRecord = record;
                                            break;
                                        } else if (editedElapsedTimeMs > record.getFirstPoint().getTime() && editedElapsedTimeMs <= record.getLastPoint().getTime()) {
                                            currRecord = record;
                                            break;
                                        }
                                    }
                                }

                                // The transform is read only when the camera delegate list covers
                                // this clip index; otherwise every transform line shows "/".
                                final Transform transform = mCameraDelegateList != null && mCameraDelegateList.size() > mClipIndexList.get(i) ?
                                        mCameraDelegateList.get(mClipIndexList.get(i)).getTransform() : null;
                                if (mDebugView != null && mDebugView[i] != null) {
                                    // The horizontal fov is derived in degrees from the vertical
                                    // fov and the clip's constraint ratio; distance is converted
                                    // by FovDistanceUtils before display.
                                    mDebugView[i].setText(
                                            "Fps:" + mFps + "(" + new DecimalFormat("#.##").format(videoParams.getFps()) + ")" +
                                                    "\nFileType:" + videoParams.getFileType() +
                                                    "\nRotate:" + videoParams.getRotateDegree() + "(" + (videoParams.isRotateEnabled() ? "enabled" : "disabled") + ")" +
                                                    "\nMode:" + (currRecord != null ? currRecord.getConstraintName() :
                                                    (prevRecord != null ? prevRecord.getConstraintName() : (videoParams.getConstraint() != null ? "Null(" + videoParams.getConstraint().getName() + ")" : "Unsupport")) +
                                                            " to " + (nextRecord != null ? nextRecord.getConstraintName() : (videoParams.getConstraint() != null ? "Null(" + videoParams.getConstraint().getName() + ")" : "Unsupport"))) +
                                                    "\nYaw:" + (transform != null ? transform.getYaw() : "/") +
                                                    "\nPitch:" + (transform != null ? transform.getPitch() : "/") +
                                                    "\nRoll:" + (transform != null ? transform.getRoll() : "/") +
                                                    "\nFov:" + (transform == null ? "/" :
                                                    "X:" + new DecimalFormat("#.##").format(FovDistanceUtils.convertYFovToXFov(Math.toDegrees(transform.getFov()), videoParams.getConstraintRatio()[0], videoParams.getConstraintRatio()[1])) +
                                                            ", Y:" + new DecimalFormat("#.##").format(Math.toDegrees(transform.getFov()))
                                            ) +
                                                    "\nDistance:" + (transform != null ? FovDistanceUtils.convertBmgDistanceToRajawaliDistance(transform.getDistance()) : "/")
                                    );
                                }
                            }
                        }
                    }
                },
                new Handler(Looper.getMainLooper())
        );
        mRender.register(mLifecycle);
        // The renderer runs at 30 fps and, at the end, loops or holds the last frame depending on
        // isLooping; it draws into mGraphicView.
        mRender.setFps(30);
        mRender.setEndBehaviour(mPlayVideoParams.isLooping() ?
                BMGPreviewerSession.EndBehaviour.LOOP :
                BMGPreviewerSession.EndBehaviour.PAUSE_ON_LAST_FRAME);
        mRender.bindView(mGraphicView);
    }

    /**
     * Sizes the watermark from the render view's current measured size.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex) {
        return getClipFilterInfos(clipIndex, mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight());
    }

    /**
     * Merges the clip's own filters from its render option delegate with the watermark filter. The
     * watermark is added only when the delegate reports it enabled for the apply-watermark
     * setting; otherwise null is merged in its place.
     */
    private ClipRenderInfo.FilterInfo[] getClipFilterInfos(int clipIndex, int viewWidth, int viewHeight) {
        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
        return FilterInfoUtils.mergeFilterInfos(
                renderOptionDelegate.getFilterInfoArray(),
                mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark()) ?
                        mWatermarkDelegate.getWatermarkFilterInfo(viewWidth, viewHeight, mPlayVideoParams.isApplyWatermark())
                        : null
        );
    }

    private ClipRenderInfo.FilterInfo[] getCutSceneFilterInfos() {
        return FilterInfoUtils.getFilterInfos(
                mWatermarkDelegate.isWatermarkEnabled(mPlayVideoParams.isApplyWatermark()) ?
                        mWatermarkDelegate.getWatermarkFilterInfo(mGraphicView.getMeasuredWidth(), mGraphicView.getMeasuredHeight(), mPlayVideoParams.isApplyWatermark())
                        : null
        );
    }

    /**
     * Arms the renderer callbacks for this play id; destroyResources disarms them by setting
     * mRenderPlayId to -1.
     */
    private void bindRenderer(int playId) {
        mRenderPlayId = playId;
    }

    /**
     * Passes only when a play is live (mPlayId >= 0) and the renderer was armed for that same
     * play. Example: after destroyResources both ids are -1, so every later callback logs and
     * returns.
     */
    private boolean isPlayIdMatched() {
        boolean idMatched = mPlayId >= 0 && mRenderPlayId == mPlayId;
        if (!idMatched) {
            sLogger.w("playId is not matched, maybe player is destroyed?");
        }
        return idMatched;
    }

    /**
     * Opaque black shows behind the rendered content inside the render view.
     */
    private int getGraphicViewBackgroundColor() {
        return Color.parseColor("#000000");
    }

    /**
     * With horizontal, vertical and zoom handling switched off, the controller here serves to pass
     * touch events on to mGestureListener.
     */
    private void createController() {
        mGestureController = new GestureController(getContext());
        mGestureController.setEnabled(true);
        mGestureController.setHorizontalEnabled(false);
        mGestureController.setVerticalEnabled(false);
        mGestureController.setZoomEnabled(false);
        mGestureController.setOnGestureChangeListener(getOnGestureChangeListener());
    }

    /**
     * Gives each camera-capable clip its own new BaseCameraController and refreshes its aspect; it
     * relies on createDelegates having filled mCameraDelegateList.
     */
    private void bindController() {
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            if (applyCamera(i)) {
                mCameraDelegateList.get(i).setCameraController(new BaseCameraController());
                mCameraDelegateList.get(i).updateCameraAspectIfNeeded();
            }
        }
    }

    /**
     * For each visible clip with a camera controller and free capture support, the free capture
     * transform at that clip's timestamp sets fov, distance and yaw, pitch and roll. Everything is
     * skipped while the two visible lists differ in size, as they do between onLottieSetup or
     * onGetClipRenderInfo changing the clip list and the next frame writing timestamps.
     */
    private void updateEulerToCamera() {
        if (mClipIndexList == null) {
            return;
        }

        if (mFrameSrcTimestampList == null) {
            return;
        }

        if (mClipIndexList.size() != mFrameSrcTimestampList.size()) {
            sLogger.e("onRenderBefore, but clip size does not equals with frame src time stamp size!");
            return;
        }

        for (int i = 0; i < mClipIndexList.size(); i++) {
            int thisClipIndex = mClipIndexList.get(i);
            long thisFrameSrcTimestamp = mFrameSrcTimestampList.get(i);

            if (applyCamera(thisClipIndex) && mCameraDelegateList.get(thisClipIndex).getCameraController() != null) {
                if (applyFreeCapture(thisClipIndex)) {
                    Transform transform = mFreeCaptureDelegateList.get(thisClipIndex).getTransform(
                            thisFrameSrcTimestamp, true
                    );
                    mCameraDelegateList.get(thisClipIndex).setFovDistance(
                            transform.getFov(),
                            transform.getDistance()
                    );
                    mCameraDelegateList.get(thisClipIndex).setYawPitchRoll(
                            transform.getYaw(),
                            transform.getPitch(),
                            transform.getRoll()
                    );
                }
            }
        }
    }

    /**
     * Replaces the project: full teardown with params recycle, then a new Previewer2 over the
     * project source for time mapping. Teardown leaves mProxyDelegateList null, so getSource here
     * uses each clip's own URLs, fps and durations, not proxies. play() must follow to start
     * playback.
     */
    public void setParams(IProjectParams projectParams, @NonNull IPlayVideoParams playVideoParams) {
        destroyResources(true);

        mProjectParams = projectParams;
        mPlayVideoParams = playVideoParams;
        mPreviewer2 = new Previewer2(null);
        mPreviewer2.setSource(PreviewerUtil.getPreviewerSource(getSource()));
    }

    /**
     * Starts a new play generation. It returns without effect if params are missing or empty,
     * resources already exist, or a load is running. Otherwise it marks loading and creates the
     * per-clip delegates on this thread. A max-priority worker then loads each clip's extra data,
     * stabilizer, proxy and optimization, and the outcome is handled on the main thread.
     */
    @Override
    public void play() {
        // 检测params
        if (mProjectParams == null || mProjectParams.getVideoParamsList() == null || mProjectParams.getVideoParamsList().size() == 0) {
            sLogger.e("play, but projectParams is null or videoParamsList is empty!");
            return;
        }

        // 检测playVideoParams
        if (mPlayVideoParams == null) {
            sLogger.e("play, but playVideoParams is null!");
            return;
        }

        // 检查资源
        if (mIsResourcesAvailable) {
            sLogger.e("play, but resources already created!");
            return;
        }

        // 检测状态
        if (isLoading()) {
            // 正在加载中
            return;
        }

        setLoading(true);

        // The locals pin this generation so the worker compares its own id with mPlayId; teardown
        // sets mPlayId to -1 and a later play() draws a new one, and either cancels this load.
        mPlayId = EventIdUtils.getEventId();
        IProjectParams projectParams = mProjectParams;
        IPlayVideoParams playVideoParams = mPlayVideoParams;
        int playId = mPlayId;
        createDelegates();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Single-element array so the posted lambda can read the error the loop writes.
                // The first non-zero code skips every later step for this and all later clips,
                // though the loop still runs to its end.
                int[] loadError = {0};
                for (int i = 0; i < projectParams.getVideoParamsList().size(); i++) {
                    IVideoParams videoParams = projectParams.getVideoParamsList().get(i);

                    // LOAD_MORE_INFO
                    if (!isCanceled(playId) && loadError[0] == 0) {
                        loadError[0] = LoadExtraUtils.loadExtraData(videoParams, getClass().getSimpleName() + mId, -10001);
                    }

                    // GYRO_PREPARE
                    if (!isCanceled(playId) && loadError[0] == 0) {
                        // Copied to a local the progress callback can capture, so it reports this
                        // clip's index.
                        int name = i;
                        loadError[0] = LoadExtraUtils.loadStabilizer(
                                videoParams,
                                false,
                                new ILoadStabilizerListener() {
                                    @Override
                                    public void onStabilizerLoadProgress(long cur, long total) {
                                        sLogger.d(Arrays.toString(videoParams.getUrlsForPlay()) + " onStabilizerLoadProgress: " + cur + " / " + total);
                                        if (mProjectPlayerViewListener != null) {
                                            // Progress is sent as a fraction of total; 30 of 120
                                            // gives 0.25.
                                            mProjectPlayerViewListener.onCalculateAntiShakeDataProgress(name, cur * 1.0f / total);
                                        }
                                    }
                                },
                                getClass().getSimpleName() + mId,
                                -10000,
                                -10001
                        );
                    }

                    // PROXY
                    if (!isCanceled(playId) && loadError[0] == 0 && playVideoParams.isApplyProxy()) {
                        // Proxy preparation uses this clip's proxy delegate, which reports its own
                        // progress through the callback set in createDelegates.
                        loadError[0] = LoadExtraUtils.prepareProxy(videoParams, mProxyDelegateList.get(i), getClass().getSimpleName() + mId, -10001);
                    }

                    // OPTIMIZATION
                    if (!isCanceled(playId) && loadError[0] == 0 && videoParams.getOptimizationRunnable() != null) {
                        loadError[0] = videoParams.getOptimizationRunnable().run();
                    }
                }

                // On the main thread: a cancelled generation only clears loading; a load error
                // clears loading and reports the code. Otherwise resources are created if absent,
                // armed with this play id, and the source is handed to the renderer.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    if (isCanceled(playId)) {
                        sLogger.w("playId is not matched, maybe player is destroyed?");
                        setLoading(false);
                        return;
                    }

                    if (loadError[0] != 0) {
                        sLogger.e("load info failed!");
                        setLoading(false);
                        if (mBasePlayerViewListener != null) {
                            mBasePlayerViewListener.onFail(loadError[0], ProjectPlayerView.this.getClass().getSimpleName(), "load info failed!");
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

            private boolean isCanceled(int playId) {
                return mPlayId < 0 || playId != mPlayId;
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * Creates fresh visible-clip state and one delegate of each kind per clip, plus one cut-scene
     * delegate per cut scene. The delegate lists are built under the lock that renderer callbacks
     * and the public getters take when reading them.
     */
    private void createDelegates() {
        // List
        mClipIndexList = new ArrayList<>();
        mClipIndexLoadMoreInfo = -1;
        mLoadMoreInfoQueue = new ConcurrentLinkedQueue<>();
        mFrameSrcTimestampList = new ArrayList<>();

        synchronized (this) {
            mWatermarkDelegate = new WatermarkDelegate(mProjectParams);

            mProxyDelegateList = new ArrayList<>();
            mRenderOptionDelegateList = new ArrayList<>();
            mCameraDelegateList = new ArrayList<>();
            mFreeCaptureDelegateList = new ArrayList<>();
            mFloatTextDelegateList = new ArrayList<>();
            mExtraViewDelegateList = new ArrayList<>();
            List<IVideoParams> videoParamsList = mProjectParams.getVideoParamsList();
            for (int i = 0; i < videoParamsList.size(); i++) {
                IVideoParams videoParams = videoParamsList.get(i);

                ProxyDelegate proxyDelegate = new ProxyDelegate();
                int index = i;
                // The callback keeps the captured index so the listener can tell which clip's
                // proxy file is being generated.
                proxyDelegate.setProxyDelegateCallback(new ProxyDelegate.IProxyDelegateCallback() {
                    @Override
                    public void onPrepareProxyFileProgress(double progress) {
                        if (mProjectPlayerViewListener != null) {
                            mProjectPlayerViewListener.onGenerateProxyFileProgress(index, (float) progress);
                        }
                    }
                });
                proxyDelegate.setProxyParams(videoParams);
                mProxyDelegateList.add(proxyDelegate);

                mRenderOptionDelegateList.add(new RenderOptionDelegate(videoParams, videoParams));

                CameraDelegate cameraDelegate = new CameraDelegate();
                cameraDelegate.setCameraParams(videoParams);
                mCameraDelegateList.add(cameraDelegate);

                // Free capture exists only for camera-capable clips; the others get a null slot so
                // indices still match clips.
                if (applyCamera(i)) {
                    FreeCaptureDelegate freeCaptureDelegate = new FreeCaptureDelegate();
                    freeCaptureDelegate.setFreeCaptureParams(videoParams);
                    mFreeCaptureDelegateList.add(freeCaptureDelegate);
                } else {
                    mFreeCaptureDelegateList.add(null);
                }

                FloatTextDelegate floatTextDelegate = new FloatTextDelegate();
                floatTextDelegate.setFloatTextParams(videoParams);
                mFloatTextDelegateList.add(floatTextDelegate);

                ExtraViewDelegate extraViewDelegate = new ExtraViewDelegate();
                extraViewDelegate.setExtraViewParams(videoParams);
                // The extra view delegate shares this clip's float text delegate.
                extraViewDelegate.setFloatTextDelegate(floatTextDelegate);
                mExtraViewDelegateList.add(extraViewDelegate);
            }

            mCutSceneDelegateList = new ArrayList<>();
            for (CutScene cutScene : mProjectParams.getCutSceneList()) {
                CutSceneDelegate cutSceneDelegate = new CutSceneDelegate();
                cutSceneDelegate.setCutScene(cutScene);
                mCutSceneDelegateList.add(cutSceneDelegate);
            }
        }
    }

    /**
     * Network mode is on if any clip is not local; the option keys are passed to the renderer as
     * they stand. The rebuild starts from the restore position in the play params.
     */
    private void playInner() {
        // 设置播放源
        boolean networkMode = false;
        for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
            networkMode |= !videoParams.isLocal();
        }
        Options options = new Options();
        options.setBool(7, networkMode);
        options.setBool(8, true);
        options.setBool(24, true);
        mRender.rebuildRenderWithSource(
                getSource(),
                options,
                mPlayVideoParams.getRestorePlayPosition(),
                null,
                null
        );
    }

    /**
     * Loads each clip's extra data, then builds one source clip per clip, taking URLs, fps and
     * duration from the proxy when applyProxy holds. Each clip but the last carries the duration
     * of the cut scene at its own index and the last carries 0, so three clips use cut scenes 0
     * and 1. Background music and its weight are added only when the project has music data.
     */
    private BMGPreviewerSource getSource() {
        // 加载视频信息
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            videoParams.loadExtraData();
        }

        BMGSourceClip[] sourceClipList = new BMGSourceClip[mProjectParams.getVideoParamsList().size()];
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            boolean applyProxy = applyProxy(i);
            sourceClipList[i] = BMGUtils.prepareBMGSourceClip(
                    applyProxy ? mProxyDelegateList.get(i).getProxyUrls() : videoParams.getUrlsForPlay(),
                    videoParams.isVideo(),
                    applyProxy ? mProxyDelegateList.get(i).getProxyFps() : videoParams.getFps(),
                    applyProxy ? mProxyDelegateList.get(i).getProxyDurationInMs() : videoParams.getDurationInMs(),
                    videoParams.hasAudio(),
                    videoParams.getSourceVolume(),
                    videoParams.getSpeedSectionList(),
                    videoParams.getSpeedFactor(),
                    videoParams.getTrimStart(),
                    videoParams.getTrimEnd(),
                    i < mProjectParams.getVideoParamsList().size() - 1 ? mProjectParams.getCutSceneList().get(i).getDuration() : 0,
                    Float.MAX_VALUE,
                    videoParams.getExtraInfoPos(),
                    true
            );
        }

        return BMGPreviewerSourceBuilder.buildPreviwerSouce(
                sourceClipList,
                mProjectParams.containsBgmData() ? BMGUtils.prepareEntireBgmSourceClip(
                        mProjectParams.getBgmUrl(),
                        mProjectParams.getBgmDuration(),
                        mProjectParams.getBgmOffset()
                ) : null,
                mProjectParams.containsBgmData() ? mProjectParams.getBgmWeight() : 0,
                FrameworksPathUtils.getCacheCutSceneProjectPath()
        );
    }

    /**
     * Notifies the base listener on every call, whether or not the value changed.
     */
    private void setLoading(boolean loading) {
        sLogger.d("setLoading " + loading);
        mIsLoading = loading;
        if (mBasePlayerViewListener != null) {
            mBasePlayerViewListener.onLoadingStatusChanged();
        }
    }

    /**
     * Negative values leave that end to the project bounds. The range reaches the renderer at once
     * if it exists, and otherwise when onPrepared applies it.
     */
    public void setCustomizedPlayRange(long customizedPlayRangeStart, long customizedPlayRangeEnd) {
        mCustomizedPlayRangeStart = customizedPlayRangeStart;
        mCustomizedPlayRangeEnd = customizedPlayRangeEnd;
        updatePlayRange();
    }

    public void setPlayRangeEnabled(boolean playRangeEnabled) {
        mIsPlayRangeEnabled = playRangeEnabled;
        updatePlayRange();
    }

    /**
     * Does nothing before createRenderer, but onPrepared calls it again once the renderer is
     * ready.
     */
    private void updatePlayRange() {
        if (mRender == null) {
            return;
        }

        long[] range = getCurrentPlayRangeMedia();

        mRender.setPlayRange(new BMGPreviewerSession.PlayRange(range[0], range[1]));
    }

    @NonNull
    private long[] getCurrentPlayRangeMedia() {
        int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
        IVideoParams lastVideoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
        long endTimeMs;
        if (mIsPlayRangeEnabled) {
            long[] values = new long[2];
            values[0] = mCustomizedPlayRangeStart < 0 ? 0 : mCustomizedPlayRangeStart;
            values[1] = mCustomizedPlayRangeEnd < 0 ? convertSrcTimeToMediaTime(new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd())) : mCustomizedPlayRangeEnd;
            return values;
        } else {
            endTimeMs = convertSrcTimeToMediaTime(new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd()));
            return new long[]{0, endTimeMs};
        }
    }

    @NonNull
    private SrcPosition[] getCurrentPlayRangeSrc() {
        int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
        IVideoParams lastVideoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
        SrcPosition startSrcPosition, endSrcPosition;
        if (mIsPlayRangeEnabled) {
            SrcPosition[] positions = new SrcPosition[2];
            positions[0] = mCustomizedPlayRangeStart >= 0 ? convertMediaTimeToSrcTime(mCustomizedPlayRangeStart) : new SrcPosition(0, 0);
            positions[1] = mCustomizedPlayRangeEnd >= 0 ? convertMediaTimeToSrcTime(mCustomizedPlayRangeEnd) : new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd());
            return positions;
        } else {
            startSrcPosition =  new SrcPosition(0, 0);
            endSrcPosition = new SrcPosition(lastClipIndex, lastVideoParams.getTrimEnd());
            return new SrcPosition[]{startSrcPosition, endSrcPosition};
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * True from seekTo until the matching onSeek resets mSeekId to -1.
     */
    public boolean isSeeking() {
        return mSeekId >= 0;
    }

    /**
     * Set true by getClipRenderInfo when a clip waits for its extra data; the project listener is
     * told on each change.
     */
    private void setBlocked(boolean block) {
        mIsBlocked = block;
        if (mProjectPlayerViewListener != null) {
            mProjectPlayerViewListener.onBlockStatusChanged();
        }
    }

    public boolean isBlocked() {
        return mIsBlocked;
    }

    @NonNull
    public List<Transform> getCameraTransform() {
        List<Transform> transformList = new ArrayList<>();
        synchronized (this) {
            if (mClipIndexList != null) {
                for (int clipIndex : mClipIndexList) {
                    CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
                    transformList.add(cameraDelegate != null ? cameraDelegate.getTransform() : null);
                }
            }
        }

        return transformList;
    }

    /**
     * Clamps to the current play range and keeps the returned seek id, which onSeek matches.
     * Example: with range [0, 12000] a request for 15000 seeks to 12000. Does nothing before the
     * renderer exists.
     */
    public void seekTo(long mediaTime) {
        if (mRender == null) {
            return;
        }

        long[] range = getCurrentPlayRangeMedia();
        long minSeekPosition = range[0];
        long maxSeekPosition = range[1];

        if (mediaTime < minSeekPosition) {
            sLogger.e("seek position(" + mediaTime + ") < minSeekPosition(" + minSeekPosition + "), format it to minSeekPosition");
            mediaTime = minSeekPosition;
        }
        if (mediaTime > maxSeekPosition) {
            sLogger.e("seek position(" + mediaTime + ") > maxSeekPosition(" + maxSeekPosition + "), format it to maxSeekPosition");
            mediaTime = maxSeekPosition;
        }

        mSeekId = mRender.seek(mediaTime);
        sLogger.d("seekTo " + mediaTime + ", seekId is " + mSeekId);
    }

    @Override
    public void pause() {
        if (mRender != null) {
            mRender.pause();
            onPlayStateChanged();
        }
    }

    @Override
    public void resume() {
        if (mRender != null) {
            if (mIsPlayComplete) {
                seekTo(0);
                mResumeOnSeekId = mSeekId;
            } else {
                mRender.start();
                onPlayStateChanged();
            }
        }
    }

    public boolean isPlaying() {
        if (mRender != null) {
            return mRender.isPlaying();
        }
        return false;
    }

    /**
     * Tells the listener first, then refreshes extra views on the UI thread under the lock, since
     * renderer callbacks may change the visible lists.
     */
    private void onPlayStateChanged() {
        if (mProjectPlayerViewListener != null) {
            mProjectPlayerViewListener.onPlayStateChanged();
        }
        post(() -> {
            synchronized (ProjectPlayerView.this) {
                updateExtraView();
            }
        });
    }

    /**
     * Reports the renderer clock position and total duration, but only after onPrepared.
     */
    private void onProgressChanged() {
        if (!mIsPrepared) {
            return;
        }

        long currentPosition = getVideoCurrentPosition();
        long duration = getVideoTotalDuration();

        if (mProjectPlayerViewListener != null) {
            mProjectPlayerViewListener.onProgressChanged(currentPosition, duration);
        }
    }

    /**
     * The renderer clock time in ms, truncated to long; 0 without a renderer.
     */
    public synchronized long getVideoCurrentPosition() {
        if (mRender != null) {
            return (long) mRender.getPlaybackProgress().getClockTime();
        }
        return 0;
    }

    /**
     * Prefers the renderer's duration. Without a renderer it maps the last clip's trim end through
     * Previewer2, and it returns 0 when no params are set.
     */
    public synchronized long getVideoTotalDuration() {
        if (mRender != null) {
            return (long) mRender.getDuration();
        } else {
            if (mProjectParams != null) {
                int lastClipIndex = mProjectParams.getVideoParamsList().size() - 1;
                IVideoParams videoParams = mProjectParams.getVideoParamsList().get(lastClipIndex);
                return convertSrcTimeToMediaTime(new SrcPosition(lastClipIndex, videoParams.getTrimEnd()));
            }
        }
        sLogger.e("getVideoTotalDuration, but mProjectParams is null!");
        return 0;
    }

    /**
     * Media-time span of a clip's trimmed part, both ends mapped through Previewer2, so it works
     * before play() starts.
     */
    public long[] getClipPositionRange(int clipIndex) {
        IVideoParams videoParamsOrigin = mProjectParams.getVideoParamsList().get(clipIndex);
        long meidaTrimStart = convertSrcTimeToMediaTime(new SrcPosition(clipIndex, videoParamsOrigin.getTrimStart()));
        long mediaTrimEnd = convertSrcTimeToMediaTime(new SrcPosition(clipIndex, videoParamsOrigin.getTrimEnd()));
        return new long[]{meidaTrimStart, mediaTrimEnd};
    }

    /**
     * Media-time span of the cut scene after a clip: it starts where the clip ends without its
     * trailing cut scene and lasts the cut scene's duration, so a clip ending at 8000 with a 1500
     * ms cut scene gives [8000, 9500]. The renderer is asked first and Previewer2 otherwise. An
     * end of 0 or less gives [0, 0], and a clip with no cut scene at its index gives [end, end].
     */
    public long[] getCutScenePositionRange(int clipIndex) {
        long mediaTrimEnd;
        if (mRender != null) {
            mediaTrimEnd = (long) mRender.getClipEndTimeMsExcludeEndCutscenes(clipIndex);
        } else if (mPreviewer2 != null) {
            mediaTrimEnd = (long) mPreviewer2.getClipEndTimeMsExcludeEndCutscenes(clipIndex);
        } else {
            mediaTrimEnd = -1;
        }

        if (mediaTrimEnd > 0) {
            CutScene cutScene = null;
            if (clipIndex < mProjectParams.getCutSceneList().size()) {
                cutScene = mProjectParams.getCutSceneList().get(clipIndex);
            }
            if (cutScene != null) {
                return new long[] {
                        mediaTrimEnd,
                        mediaTrimEnd + cutScene.getDuration()
                };
            } else {
                sLogger.w("getClipCutScenePositionRange, but no cutScene!");
                return new long[] {
                        mediaTrimEnd,
                        mediaTrimEnd
                };
            }
        } else {
            return new long[] {
                    0,
                    0
            };
        }
    }

    /**
     * Maps project media time to a clip index and source time through Previewer2, and falls back
     * to clip 0 at 0 ms when no mapping is available.
     */
    public SrcPosition convertMediaTimeToSrcTime(long mediaTime) {
        if (mPreviewer2 == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return new SrcPosition(0, 0);
        }
        Previewer2.SrcPosition previewer2SrcPostions = mPreviewer2.mapMediaTimeToSrcTime(mediaTime);
        if (previewer2SrcPostions == null) {
            sLogger.e("convertMediaTimeToSrcTime called before setParams or after destroyResources(true)");
            return new SrcPosition(0, 0);
        } else {
            return new SrcPosition(previewer2SrcPostions.clipIndex, (long) previewer2SrcPostions.clipSrcTimeMs);
        }
    }

    /**
     * Reverse mapping through Previewer2; it returns 0 when no mapping is available, so 0 can mean
     * either the start or no result.
     */
    public long convertSrcTimeToMediaTime(SrcPosition position) {
        if (mPreviewer2 == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        }
        Previewer2.MediaPosition mediaPosition = mPreviewer2.mapSrcTimeToMediaTime(position.mIndex, position.mPosition);
        if (mediaPosition == null) {
            sLogger.e("convertSrcTimeToMediaTime called before setParams or after destroyResources(true)");
            return 0;
        } else {
            return (long) mediaPosition.mediaTimeMs;
        }
    }

    @NonNull
    public List<IVideoParams> getVideoParamsPlaying() {
        final List<IVideoParams> list = new ArrayList<>();
        synchronized (this) {
            if (mClipIndexList != null) {
                for (int clipIndex : mClipIndexList) {
                    list.add(mProjectParams.getVideoParamsList().get(clipIndex));
                }
            }
        }
        return list;
    }

    @Nullable
    public IProjectParams getProjectParams() {
        return mProjectParams;
    }

    @Nullable
    public IPlayVideoParams getPlayVideoParams() {
        return mPlayVideoParams;
    }

    @Override
    public void destroyResources() {
        destroyResources(false);
    }

    @Override
    public void destroyResources(boolean withParamsRecycle) {
        sLogger.d("destroyResources, thread name: " + Thread.currentThread().getName() + ", thread id: " + Thread.currentThread().getId());

        // Disarmed first so any callback arriving during the rest of teardown returns early.
        mRenderPlayId = -1;

        // Clears the load queue and cancels the stabilizer of the clip now loading.
        stopLoadMoreInfo(true);

        synchronized (this) {
            if (mRender != null) {
                // Terminated under the lock the callbacks take, so a callback section holding it
                // finishes before the renderer is dropped.
                mRender.terminate();
                mRender = null;
            }
        }
        if (mProjectParams != null && mProjectParams.getVideoParamsList() != null) {
            for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
                // The reference list is indexed like the clip list, and it is null when resources
                // were never created for these params.
                if (mWorkPlayerReleasableImplList != null && mWorkPlayerReleasableImplList.get(i) != null) {
                    mProjectParams.getVideoParamsList().get(i).removeReference(mWorkPlayerReleasableImplList.get(i));
                }
            }
            mWorkPlayerReleasableImplList = null;
        }

        // view
        if (mGraphicView != null) {
            removeView(mGraphicView);
            mGraphicView.destroy();
            mGraphicView = null;
        }
        if (mFloatTextView != null) {
            removeView(mFloatTextView);
            mFloatTextView = null;
        }
        if (mDebugView != null) {
            for (int i = 0; i < mDebugView.length; i++) {
                if (mDebugView[i] != null) {
                    removeView(mDebugView[i]);
                    mDebugView[i] = null;
                }
            }
        }

        // controller
        if (mGestureController != null) {
            mGestureController.destroy();
            mGestureController = null;
        }

        // 取消防抖数据加载
        if (mProjectParams != null) {
            for (IVideoParams videoParams : mProjectParams.getVideoParamsList()) {
                videoParams.cancelStabilizer();
            }
        }

        // delegate
        if (mWatermarkDelegate != null) {
            mWatermarkDelegate = null;
        }
        if (mProxyDelegateList != null) {
            for (ProxyDelegate proxyDelegate : mProxyDelegateList) {
                // Cancels any proxy file still being generated before resetting the delegate.
                if (proxyDelegate != null) {
                    proxyDelegate.cancelProxyFile();
                    proxyDelegate.reset();
                }
            }
            mProxyDelegateList.clear();
            mProxyDelegateList = null;
        }
        if (mRenderOptionDelegateList != null) {
            mRenderOptionDelegateList.clear();
            mRenderOptionDelegateList = null;
        }
        if (mCameraDelegateList != null) {
            for (CameraDelegate cameraDelegate : mCameraDelegateList) {
                if (cameraDelegate != null) {
                    cameraDelegate.reset();
                }
            }
            mCameraDelegateList.clear();
            mCameraDelegateList = null;
        }
        if (mFreeCaptureDelegateList != null) {
            for (FreeCaptureDelegate freeCaptureDelegate : mFreeCaptureDelegateList) {
                if (freeCaptureDelegate != null) {
                    freeCaptureDelegate.reset();
                }
            }
            mFreeCaptureDelegateList.clear();
            mFreeCaptureDelegateList = null;
        }
        if (mFloatTextDelegateList != null) {
            for (FloatTextDelegate floatTextDelegate : mFloatTextDelegateList) {
                if (floatTextDelegate != null) {
                    floatTextDelegate.reset();
                }
            }
            mFloatTextDelegateList.clear();
            mFloatTextDelegateList = null;
        }
        if (mExtraViewDelegateList != null) {
            mExtraViewDelegateList.clear();
            mExtraViewDelegateList = null;
        }
        if (mCutSceneDelegateList != null) {
            mCutSceneDelegateList.clear();
            mCutSceneDelegateList = null;
        }

        // other
        resetParams();

        // With params gone, play() and onResume stay idle until setParams supplies new ones.
        if (withParamsRecycle) {
            destroyParams();
        }
    }

    /**
     * Frees the Previewer2 used for time mapping; the conversion methods then return their
     * fallbacks until the next setParams.
     */
    private void destroyParams() {
        mProjectParams = null;
        mPlayVideoParams = null;
        if (mPreviewer2 != null) {
            mPreviewer2.free();
            mPreviewer2 = null;
        }
    }

    /**
     * Synchronized because it clears the visible lists that renderer callbacks rewrite under the
     * same lock. Setting mPlayId to -1 makes isPlayIdMatched fail and cancels the loading thread.
     */
    private synchronized void resetParams() {
        mPlayId = -1;
        mRenderPlayId = -1;
        mIsLoading = false;
        mIsPrepared = false;
        mIsBlocked = false;
        mIsResourcesAvailable = false;
        mIsPlayComplete = false;
        mIsPausedByLoadMoreInfo = false;
        mFps = "NA";
        mSeekId = -1;
        mResumeOnSeekId = -1;

        mRenderThreadId = -1;

        // List
        if (mClipIndexList != null) {
            mClipIndexList.clear();
            mClipIndexList = null;
        }
        mClipIndexLoadMoreInfo = -1;
        mClipIndexWaitForLoadMoreInfo = -1;
        mLoadMoreInfoQueue = null;
        if (mFrameSrcTimestampList != null) {
            mFrameSrcTimestampList.clear();
            mFrameSrcTimestampList = null;
        }
    }

    /**
     * Callers hold the lock. With one visible clip its delegate gets that clip's timestamp; during
     * a cut scene each of the two delegates gets -1 instead. It skips while the two lists differ
     * in size.
     */
    private void updateExtraView() {
        if (mClipIndexList == null) {
            return;
        }
        if (mFrameSrcTimestampList == null) {
            return;
        }
        if (mClipIndexList.size() != mFrameSrcTimestampList.size()) {
            return;
        }
        for (int i = 0; i < mClipIndexList.size(); i++) {
            int thisClipIndex = mClipIndexList.get(i);
            long thisFrameSrcTimestamp = mFrameSrcTimestampList.get(i);
            ExtraViewDelegate extraViewDelegate = mExtraViewDelegateList.get(thisClipIndex);
            if (extraViewDelegate != null) {
                if (mFrameSrcTimestampList.size() == 1) {
                    extraViewDelegate.updateExtraView(thisFrameSrcTimestamp, isPlaying(), false, true, false, false);
                } else {
                    extraViewDelegate.updateExtraView(-1, isPlaying(), false, false, false, false);
                }
            }
        }
    }

    // 各项参数改变
    public void setOffset(int clipIndex, String offset) {
        // Stores the offset on the clip's params; the renderer is told only if that clip is on
        // screen, with the offset read back through the clip's render option delegate. Does
        // nothing before the renderer exists.
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setOffsetForPlay(offset);
        }

        // The renderer is created after mClipIndexList and dropped before it, so the mRender check
        // above keeps this list non-null here.
        if (mClipIndexList.contains(clipIndex)) {
            RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
            // 更新偏移
            RenderModelType renderModelType = renderOptionDelegate.getRenderModelType(0);
            mRender.onUpdateOffset(renderModelType.getOffset());
        } else {
            sLogger.d("setOffset, but not current playing clip, so do not update Render");
        }
    }

    public String getOffset(int clipIndex) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            return videoParams.getOffsetForPlay();
        } else {
            return null;
        }
    }

    /**
     * Ignored for clips without a stabilizer. The type is stored on the params, and the stabilizer
     * is updated with it only for a clip on screen.
     */
    public void setStabType(int clipIndex, int stabType) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams.getStabilizer() == null) {
            return;
        }

        videoParams.setStabType(stabType);

        if (mClipIndexList.contains(clipIndex)) {
            videoParams.updateStabilizer(stabType);
        } else {
            sLogger.d("setStabType, but not current playing clip, so do not update Render");
        }
    }

    public int getStabType(int clipIndex) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        return videoParams.getStabType();
    }

    /**
     * A stab type of -1 means stabilization is off.
     */
    public boolean isStabEnabled(int clipIndex) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        return videoParams.getStabType() != -1;
    }

    /**
     * Stores the flag on the params and, for a clip on screen, pushes new logo info to the
     * renderer; does nothing before the renderer exists.
     */
    public void setLogoEnabled(int clipIndex, boolean enabled) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setLogoEnabled(enabled);
        }

        if (mClipIndexList.contains(clipIndex)) {
            // 更新LOGO信息
            RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
            mRender.updateLogo(renderOptionDelegate.getLogoInfo(enabled));
        } else {
            sLogger.d("setLogoEnabled, but not current playing clip, so do not update Render");
        }
    }

    public boolean isLogoEnabled(int clipIndex) {
        // Reads the flag through the render option delegate; false when the delegate slot is null.
        if (mRenderOptionDelegateList.get(clipIndex) != null) {
            return mRenderOptionDelegateList.get(clipIndex).isLogoEnabled();
        }

        return false;
    }

    /**
     * For a clip on screen, the full merged filter list is resent, watermark included and sized to
     * the render view's measured size.
     */
    public void setLutFilter(int clipIndex, LutFilter filter) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setLutFilter(filter);
        }

        if (mClipIndexList.contains(clipIndex)) {
            // 更新滤镜信息
            mRender.onFilterChanged(getClipFilterInfos(clipIndex));
        } else {
            sLogger.d("setLutFilter, but not current playing clip, so do not update Render");
        }
    }

    public LutFilter getLutFilter(int clipIndex) {
        // Falls back to the LutFilterOriginal instance when the delegate slot is null.
        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
        if (renderOptionDelegate != null) {
            return renderOptionDelegate.getLutFilter();
        }
        return LutFilterOriginal.getInstance();
    }

    public void setStyleFilter(int clipIndex, StyleFilter filter) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setStyleFilter(filter);
        }

        if (mClipIndexList.contains(clipIndex)) {
            // 更新滤镜信息
            mRender.onFilterChanged(getClipFilterInfos(clipIndex));
        } else {
            sLogger.d("setStyleFilter, but not current playing clip, so do not update Render");
        }
    }

    public StyleFilter getStyleFilter(int clipIndex) {
        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
        if (renderOptionDelegate != null) {
            return renderOptionDelegate.getStyleFilter();
        }
        return StyleFilterOriginal.getInstance();
    }

    /**
     * Intensity uses its own renderer call instead of resending the filter list.
     */
    public void setStyleFilterIntensity(int clipIndex, float intensity) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setStyleFilterIntensity(intensity);
        }

        if (mClipIndexList.contains(clipIndex)) {
            // 更新滤镜信息
            mRender.updateLutStyleFilterIntensity(intensity);
        } else {
            sLogger.d("setStyleFilterIntensity, but not current playing clip, so do not update Render");
        }
    }

    public float getStyleFilterIntensity(int clipIndex) {
        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
        if (renderOptionDelegate != null) {
            return renderOptionDelegate.getStyleFilterIntensity();
        }
        // Default intensity when the delegate slot is null.
        return 1;
    }

    public void setBeautyFilterLevel(int clipIndex, int level) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setBeautyFilterLevel(level);
        }

        if (mClipIndexList.contains(clipIndex)) {
            // 更新滤镜信息
            mRender.onFilterChanged(getClipFilterInfos(clipIndex));
        } else {
            sLogger.d("setBeautyFilterLevel, but not current playing clip, so do not update Render");
        }
    }

    public int getBeautyFilterLevel(int clipIndex) {
        RenderOptionDelegate renderOptionDelegate = mRenderOptionDelegateList.get(clipIndex);
        if (renderOptionDelegate != null) {
            return renderOptionDelegate.getBeautyFilterLevel();
        }
        return 0;
    }

    /**
     * Unlike the other setters, it pushes the content mode to the renderer whichever clip is on
     * screen, then refreshes that clip's camera aspect and resizes the extra views.
     */
    public void setFitMode(int clipIndex, int fitMode) {
        if (mRender == null) {
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setFitMode(fitMode);
            // 更新ContentMode
            mRender.onContentModeChanged(mRenderOptionDelegateList.get(clipIndex).getFitMode());
            // 更新cameraAspect
            mCameraDelegateList.get(clipIndex).updateCameraAspectIfNeeded();

            // 刷新附加视图尺寸
            calculateDelegateViewSize();
        }
    }

    public int getFitMode(int clipIndex) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        return videoParams.getFitMode();
    }

    /**
     * Stored on the params only; no renderer update happens here.
     */
    public void setMotionBlur(int clipIndex, boolean enabled) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setMotionBlur(enabled);
        }
    }

    public boolean isMotionBlur(int clipIndex) {
        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        return videoParams.isMotionBlur();
    }

    /**
     * Adapts gesture controller events to mGestureListener. Down and single tap return the
     * listener's answer, scroll returns false, show-press is ignored, and each callback does
     * nothing without a listener.
     */
    private GestureController.OnGestureChangeListener getOnGestureChangeListener() {
        return new GestureController.OnGestureChangeListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                if (mGestureListener != null) {
                    return mGestureListener.onDown(event);
                }
                return false;
            }

            @Override
            public void onActionUp() {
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
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (mGestureListener != null) {
                    mGestureListener.onLongPress(event);
                }
            }

            @Override
            public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
                if (mGestureListener != null) {
                    mGestureListener.onScroll();
                }
                return false;
            }

            @Override
            public void onZoomAnimation() {
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimation();
                }
            }

            @Override
            public void onZoom() {
                if (mGestureListener != null) {
                    mGestureListener.onZoom();
                }
            }

            @Override
            public void onZoomAnimationEnd() {
                if (mGestureListener != null) {
                    mGestureListener.onZoomAnimationEnd();
                }
            }

            @Override
            public void onFlingAnimation() {
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimation();
                }
            }

            @Override
            public void onFlingAnimationEnd() {
                if (mGestureListener != null) {
                    mGestureListener.onFlingAnimationEnd();
                }
            }
        };
    }

    /**
     * False before createDelegates and after teardown, since the list is null then.
     */
    private boolean applyCamera(int clipIndex) {
        return mCameraDelegateList != null && mCameraDelegateList.get(clipIndex) != null && mCameraDelegateList.get(clipIndex).supportCamera();
    }

    private boolean applyFreeCapture(int clipIndex) {
        return mFreeCaptureDelegateList != null && mFreeCaptureDelegateList.get(clipIndex) != null && mFreeCaptureDelegateList.get(clipIndex).supportFreeCapture();
    }

    /**
     * A proxy is used only when the play params ask for it and this clip's proxy delegate supports
     * one; after teardown the list is null, so this is false.
     */
    private boolean applyProxy(int clipIndex) {
        return mPlayVideoParams != null && mPlayVideoParams.isApplyProxy() && mProxyDelegateList != null && mProxyDelegateList.get(clipIndex) != null && mProxyDelegateList.get(clipIndex).supportProxy();
    }

    @Override
    public void setBasePlayerViewListener(IBasePlayerViewListener basePlayerViewListener) {
        mBasePlayerViewListener = basePlayerViewListener;
    }

    public void setProjectPlayerViewListener(IProjectPlayerViewListener projectPlayerViewListener) {
        mProjectPlayerViewListener = projectPlayerViewListener;
    }

    @Override
    public void setGestureListener(IGestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    /**
     * Refills the extra-data load queue with up to range clips from clipIndex that still lack
     * their data. Example with five clips, clipIndex 3 and range 2: clips 3 and 4 are checked. If
     * clip 3 is the one loading now, it is dropped from the list and its load continues; otherwise
     * the current load is cancelled before the rest are queued.
     */
    private void resetLoadMoreInfoQueue(int clipIndex, int range) {
        List<IVideoParams> player = new ArrayList<>();
        for (int i = clipIndex; i < clipIndex + range; i++) {
            final List<IVideoParams> list = mProjectParams.getVideoParamsList();
            if (i >= list.size()) {
                sLogger.d("reach mProjectParams.getVideoParamsList() size limit, break");
                break;
            }

            IVideoParams videoParams = list.get(i);
            if (!isMoreInfoLoaded(videoParams)) {
                player.add(videoParams);
            } else {
                sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is skipped (already loaded)");
            }
        }

        IVideoParams videoParamsRunning = getVideoParamsLoadMoreInfo();

        // 若待加载的首位正在加载中，则将其从待加载列表中移除
        boolean canceled = false;
        if (player.size() > 0 && player.get(0) == videoParamsRunning) {
            IVideoParams videoParams = player.get(0);
            player.remove(videoParams);
            sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is to be loaded but already loading, skipped");
            canceled = true;
        }

        // 清空上一队列
        stopLoadMoreInfo(!canceled);

        // 遍历并入队
        for (int i = 0; i < player.size(); i++) {
            IVideoParams videoParams = player.get(i);
            mLoadMoreInfoQueue.offer(videoParams);
            sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " is offered to queue");
        }

        getVideoParamsLoadMoreInfo();
    }

    /**
     * Clears queued clips; when currently is true it also cancels the stabilizer of the clip now
     * loading and clears its index.
     */
    private void stopLoadMoreInfo(boolean currently) {
        if (mLoadMoreInfoQueue != null) {
            mLoadMoreInfoQueue.clear();
        }
        sLogger.d("queue is cleared");

        if (currently) {
            IVideoParams videoParams = getVideoParamsLoadMoreInfo();
            if (videoParams != null) {
                sLogger.d("clipIndex: " + mProjectParams.getVideoParamsList().indexOf(videoParams) + " stop executing");
                videoParams.cancelStabilizer();
                mClipIndexLoadMoreInfo = -1;
            }
        }
    }

    /**
     * Returns null when no load is running or the stored index lies outside the clip list.
     */
    private IVideoParams getVideoParamsLoadMoreInfo() {
        if (mClipIndexLoadMoreInfo >= 0 && mClipIndexLoadMoreInfo <= mProjectParams.getVideoParamsList().size() - 1) {
            return mProjectParams.getVideoParamsList().get(mClipIndexLoadMoreInfo);
        }
        return null;
    }

    /**
     * A clip without gyro data needs nothing more, so it counts as loaded.
     */
    private boolean isMoreInfoLoaded(IVideoParams videoParams) {
        return !videoParams.hasGyroList() || videoParams.isStabilizerLoaded();
    }

    /**
     * For a free capture clip it returns the transform at the timestamp stored at the clip's
     * position in the visible lists, so the clip must be on screen. Other camera clips get the
     * free capture delegate's normal transform, and clips without camera support get null.
     */
    public Transform getViewAngle(int clipIndex) {
        if (applyCamera(clipIndex)) {
            if (applyFreeCapture(clipIndex)) {
                long frameSrcTimestamp = mFrameSrcTimestampList.get(mClipIndexList.indexOf(clipIndex));
                return mFreeCaptureDelegateList.get(clipIndex).getTransform(frameSrcTimestamp, true);
            } else {
                return mFreeCaptureDelegateList.get(clipIndex).getTransformNormal();
            }
        }
        return null;
    }

    /**
     * Moves a visible clip's camera to its current view angle. It is skipped while the visible
     * lists differ in size, and it does nothing when the clip is not on screen.
     */
    private void resetViewAngle(int clipIndex) {
        if (applyCamera(clipIndex) && mFreeCaptureDelegateList.get(clipIndex) != null) {
            int clipSize = mClipIndexList.size();
            int timestampSize = mFrameSrcTimestampList.size();
            if (clipSize != timestampSize) {
                sLogger.w("resetViewAngle, but clip list size is " + clipSize + ", frameSrcTimestamp list size is " + timestampSize + "(not equals)");
                return;
            }
            if (mClipIndexList.indexOf(clipIndex) != -1) {
                Transform transform = getViewAngle(clipIndex);
                if (transform != null) {
                    CameraDelegate cameraDelegate = mCameraDelegateList.get(clipIndex);
                    if (cameraDelegate != null) {
                        cameraDelegate.setFovDistance(
                                transform.getFov(),
                                transform.getDistance()
                        );
                        cameraDelegate.setYawPitchRoll(
                                transform.getYaw(),
                                transform.getPitch(),
                                transform.getRoll()
                        );
                    }
                }
            }
        } else{
            sLogger.w("resetViewAngle, but free capture is not supported");
        }
    }

    /**
     * Stores the constraint and refreshes the stabilizer and camera scale from it. It then passes
     * the constraint to free capture and moves the camera to the resulting angle; clips without
     * camera support are left unchanged.
     */
    public void setConstraint(int clipIndex, Constraint constraint) {
        if (!applyCamera(clipIndex)) {
            sLogger.w("setConstraint, but camera is not supported");
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setConstraint(constraint);
            videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            mCameraDelegateList.get(clipIndex).updateScale();
        }

        mFreeCaptureDelegateList.get(clipIndex).setConstraint(constraint);
        resetViewAngle(clipIndex);
    }

    /**
     * Refreshes the camera aspect for the new ratio; free capture and the view angle are left as
     * they are.
     */
    public void setConstraintRatio(int clipIndex, int[] ratio) {
        if (!applyCamera(clipIndex)) {
            sLogger.w("setConstraintRatio, but camera is not supported");
            return;
        }

        IVideoParams videoParams = mProjectParams.getVideoParamsList().get(clipIndex);
        if (videoParams != null) {
            videoParams.setConstraintRatio(ratio);
            mCameraDelegateList.get(clipIndex).updateCameraAspectIfNeeded();
        }
    }

    /**
     * Applies the ratio to the project and every clip, refreshing camera aspects, stabilizers and
     * free capture. It then recomputes the render and extra view sizes so
     * getGraphicViewLayoutParams fits the new ratio.
     */
    public void setScreenRatio(int[] ratio) {
        mProjectParams.setScreenRatio(ratio);
        for (int i = 0; i < mProjectParams.getVideoParamsList().size(); i++) {
            IVideoParams videoParams = mProjectParams.getVideoParamsList().get(i);
            if (videoParams != null) {
                videoParams.setScreenRatio(ratio);
                mCameraDelegateList.get(i).updateCameraAspectIfNeeded();
                videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            }

            FreeCaptureDelegate freeCaptureDelegate = mFreeCaptureDelegateList.get(i);
            if (freeCaptureDelegate != null) {
                freeCaptureDelegate.setScreenRatio(ratio);
            }
        }

        calculateViewsSize();
    }

    /**
     * Colour int 0, which is fully transparent.
     */
    private int getRenderBackgroundColor() {
        return 0;
    }
}
