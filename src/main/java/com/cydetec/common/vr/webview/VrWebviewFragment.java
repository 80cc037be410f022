/*
 * Hosts a VR web page in a VrView and covers its first load with a cover image, a loading group
 * and, when a native cache exists, a native VR view. onCreate restores isFirst and registers the
 * feedback listener, and onViewCreated either adopts a VrView kept by the float window or starts a
 * new load. It then installs the PageCallback that feeds onPageFinished and routeUrl. The first
 * layout of the native container supplies viewWidth and viewHeight, which size the cover, the
 * merged bitmap and the loading dialog, and picks native VR or the cover. onCloseLoading ends the
 * first-load phase by clearing isFirst, after which page starts may show a loading dialog instead.
 */
package com.cydetec.common.vr.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.ChangeImageTransform;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ke.non_fatal_error.FeedbackListenerManager;
import com.ke.non_fatal_error.ImportantParamListener;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.R;
import com.cydetec.common.vr.base.VrConfig;
import com.cydetec.common.vr.cache.CacheManager;
import com.cydetec.common.vr.floatview.DebugService;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.AnimationHelper;
import com.cydetec.common.vr.util.BitmapUtils;
import com.cydetec.common.vr.util.MediaSaver;
import com.cydetec.common.vr.util.NativeVrHelper;
import com.cydetec.common.vr.util.NetworkUtils2;
import com.cydetec.common.vr.util.RouterLogger;
import com.cydetec.common.vr.util.UrlUtils;
import com.cydetec.common.vr.view.AbstractLoadingGroup;
import com.cydetec.common.vr.view.CircleLoadingGroup;
import com.cydetec.common.vr.view.HorizontalLoadingGroup;
import com.cydetec.common.vr.view.LoadingDialog;
import com.cydetec.common.vr.view.NativeVRView;
import com.cydetec.common.vr.view.ProgressLayout;
import com.cydetec.common.vr.view.gyroscope.GyroscopeBitmapTransform;
import com.cydetec.imageloader2.loader.GlideApp;
import com.tendcloud.dot.DotFragmentManager;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several methods call getActivity() or getArguments() without a null check, so they rely on the
 * fragment being attached and created with arguments; vrView must exist from onViewCreated until
 * onDestroy because every lifecycle callback forwards to it.
 */
public class VrWebviewFragment extends Fragment {

    /**
     * Container for the error overlay; it is hidden except after a failed load, and hidden again
     * when the next page starts.
     */
    protected FrameLayout stateLayout;
    /**
     * May be replaced in onViewCreated by the instance kept by FloatViewManager, so code must not
     * hold an older reference to it.
     */
    private VrView vrView;
    protected ProgressLayout progressLayout;
    private TextView titleView;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Set by onShowFileChooser and cleared once a result, possibly null, has been passed back to
     * the page.
     */
    private ValueCallback<Uri[]> uploadMessageArray;

    private LinearLayout warnLayout;
    private ImageView coverImage;

    private ViewGroup containerLayout;
    private ViewGroup webViewContainer;
    /**
     * Hosts the native VR view; its first global layout also provides viewWidth and viewHeight.
     */
    private ViewGroup vrNativeContainer;

    // 首次加载 Url 的时候，要显示封面以及 Loading
    private CircleLoadingGroup circleProgressGroup;
    /**
     * Chosen by getLoadingGroup instead of the circle group when a cover_url_ext argument is
     * present.
     */
    private HorizontalLoadingGroup horizontalLoadingGroup;
    /**
     * Source bounds from the launching intent; when present the cover starts at that rectangle and
     * grows to full size.
     */
    private Rect sourceBounds;
    /**
     * Measured size of vrNativeContainer; zero until the first global layout, and used later as
     * the full-screen size for the cover, the merged bitmap and the loading dialog.
     */
    private int viewWidth, viewHeight;
    /**
     * Size of the launch rectangle, used as the starting cover size and as the target size for
     * GyroscopeBitmapTransform.
     */
    private int coverWidth, coverHeight;
    // 加载进度 Dialog
    private LoadingDialog loadingDialog;

    // 封面延迟出现动画只会出现一次，这个标记记录首次加载默认加载的都是封面和Loading动画
    private boolean isFirst = true;
    /**
     * Read from "cover_url" (or "coverUrl") and "cover_url_ext" in initViews; an empty coverUrl
     * makes showDefaultCover skip the cover and show the web content directly.
     */
    private String coverUrl, coverUrlExt;
    private boolean useHorizontalLoading; // 是否使用新样式loading
    /**
     * initViews installs the back handler on the title's left container only while this is false.
     */
    private boolean titleLeftHidden = true;
    // 正在更改横竖屏时为 true
    private boolean orientationChanging = false;

    /**
     * Registered in onCreate and removed in onDestroy; returns JSON built from the page URL, or an
     * empty string when there is no view or no URL yet.
     */
    private ImportantParamListener paramListener = new ImportantParamListener() {
        @Override
        public String paramJson() {
            if (vrView != null && !TextUtils.isEmpty(vrView.getUrl()))
                return VrConfig.buildParamJson(vrView.getUrl());
            return "";
        }
    };
    /**
     * Set in onCreate; onDestroy turns the elapsed milliseconds into seconds, for example 12500 ms
     * becomes 12.5.
     */
    private long startTime;
    /**
     * True only while the native VR view is the chosen first-load display; showDefaultCover resets
     * it, and onDestroy reports the final value.
     */
    private boolean showNativeVr;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        VrLog.d("onCreateView ");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cl_vr_webview_layout2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DotFragmentManager.onViewCreated(this, view, savedInstanceState);
        vrView = view.findViewById(R.id.vrView);
        webViewContainer = view.findViewById(R.id.webView_container);
        circleProgressGroup = view.findViewById(R.id.circleProgressGroup);
        horizontalLoadingGroup = view.findViewById(R.id.horizontalLoadingGroup);
        // Runs before any load starts because it reads the cover arguments and registers the
        // layout listener that chooses native VR or the cover.
        initViews(view);
        // The cached VrView is read into a local before release() is called on the manager, and
        // the local reference is what the swap below uses.
        VrView cacheVr = FloatViewManager.getInstance().getCachedVrView();
        FloatViewManager.getInstance().release();
        if (cacheVr != null) {//如果存在缓存则重新赋值
            VrView vrViewCache = cacheVr;
            // The second argument is another key to look up, not a literal default, so this branch
            // is taken only when the "from_small" argument holds the string "true".
            String fromSmall = getArgumentOrDefault("from_small", "false");
            if ("true".equals(fromSmall)) {//从小窗过来
                vrViewCache.setContext(getContext());
                webViewContainer.setVisibility(View.VISIBLE);
                // The cached view takes the placeholder's slot and layout params, so the page it
                // already loaded keeps running without a reload.
                ViewGroup parent = (ViewGroup) vrView.getParent();
                parent.removeView(vrView);
                parent.addView(vrViewCache, vrView.getLayoutParams());
                vrView = vrViewCache;
                vrView.setInSmallMode(false);
                hideStateLayout();
                // Replays the success path for the adopted view, which restarts any video elements
                // on the page.
                onPageFinished(true);
            } else {
                // The URL comes from "key_url"; the second value is read from "htmlUrlString" or
                // else "htmlurlstring".
                vrView.loadContent(getArgumentOrDefault("key_url", ""), getArgumentOrDefault("htmlUrlString", "htmlurlstring"));
            }
        } else {
            vrView.loadContent(getArgumentOrDefault("key_url", ""), getArgumentOrDefault("htmlUrlString", "htmlurlstring"));
        }
        VrLog.d("onViewCreated ");
        // Installed after the swap, so when a cached view was adopted the callback is attached to
        // that view and not the inflated placeholder.
        vrView.setCallBack(new VrView.PageCallback() {
            @Override
            public void onPageStarted(String url) {
                // Hiding the error overlay on every start means a retry clears the previous error
                // screen.
                VrWebviewFragment.this.hideStateLayout();
                // During the first load the cover and loading group already show progress; later
                // loads open the dialog only when the URL carries loadingType=2, for example
                // ...?loadingType=2.
                if (!isFirst) {
                    Uri uri = Uri.parse(url);
                    String loadingType = uri.getQueryParameter("loadingType");
                    //pano type = 2 的特殊加载动画
                    if (TextUtils.equals(loadingType, "2")) {
                        showLoadingDialog(loadingType);
                    }
                }
            }

            @Override
            public void onLoadFinished(String url, boolean success) {
                VrWebviewFragment.this.onPageFinished(success);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the app shows the chooser and will call
                // filePathCallback itself, which happens in onActivityResult.
                uploadMessageArray = filePathCallback;
                openFileChooser();
                return true;
            }

            @Override
            public void onError(int errorCode) {

            }

            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                // Entering full screen forces landscape and sets the full-screen and
                // keep-screen-on flags; leaving restores portrait and clears both flags.
                Activity activity = getActivity();
                if (fullScreen) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    // OR sets only these bits and AND with the complement clears only them, so
                    // other window flags keep their values; setAttributes is needed for the change
                    // to take effect.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // Low-profile mode dims the system bars; the exit branch resets visibility
                        // to SYSTEM_UI_FLAG_VISIBLE.
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    activity.getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }

            @Override
            public void onBridgeAction(Uri data, String callback) {
                // Only the "/webviewMinimize" path is acted on; other paths are ignored, and any
                // exception is only printed so a bridge call cannot crash the page.
                if (data == null) {
                    return;
                }
                try {
                    if ("/webviewMinimize".equals(data.getPath())) {
                        minimizeToFloat(callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRouteUrl(String url, final PageData data) {
                routeUrl(url, data);
            }
        });
    }

    private void hideStateLayout() {
        setStateLayoutVisibility(View.GONE);
    }

    /**
     * Returns the string under key1, or the string under key2 when the first is missing or empty,
     * and null when there are no arguments or neither key is set. For example {"coverUrl": "x"}
     * with ("cover_url", "coverUrl") gives "x".
     */
    private String getArgumentOrDefault(String key1, String key2) {
        String imposable = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            imposable = arguments.getString(key1);
            if (TextUtils.isEmpty(imposable)) {
                imposable = arguments.getString(key2);
            }
        }
        return imposable;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // isFirst survives re-creation so a restored fragment does not replay the cover sequence
        // after the first load has ended.
        outState.putBoolean("is_first", isFirst);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isFirst = savedInstanceState.getBoolean("is_first");
        }
        // Paired with removeListener in onDestroy so the listener lives exactly as long as the
        // fragment.
        FeedbackListenerManager.registerFeedbackListener(paramListener);
        startTime = System.currentTimeMillis();
    }

    /**
     * Builds the error overlay, reads the cover arguments, and defers the choice between native VR
     * and the cover until the container has been laid out.
     */
    protected void initViews(View view) {
        stateLayout = view.findViewById(R.id.state_layout);
        // The ProgressLayout is created in code, filled white, sized to match its parent and added
        // to stateLayout, which starts hidden.
        progressLayout = new ProgressLayout(getContext());
        progressLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        stateLayout.addView(progressLayout);
        setStateLayoutVisibility(View.GONE);

        coverImage = view.findViewById(R.id.iv_cover);
        warnLayout = view.findViewById(R.id.warn_layout);
        titleView = view.findViewById(R.id.base_title_center_title);
        containerLayout = view.findViewById(R.id.container_layout);
        vrNativeContainer = view.findViewById(R.id.vr_native);


        coverUrlExt = getArguments() != null ? getArguments().getString("cover_url_ext") : null;
        // Any non-empty cover_url_ext switches both the loading group style and the cover path
        // that merges an extra image.
        useHorizontalLoading = !TextUtils.isEmpty(coverUrlExt);
        coverUrl = getArgumentOrDefault("cover_url", "coverUrl");
        // The cover URL is normalised through UrlUtils only when needsFix reports it.
        if (UrlUtils.needsFix(coverUrl)) {
            coverUrl = UrlUtils.fixUrl(coverUrl);
        }
        // The first layout is awaited so that the container's width and height are non-zero before
        // the cover or native view is sized.
        vrNativeContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Without arguments it returns before unregistering, so the listener stays
                // attached and runs again on later layouts.
                if (getArguments() == null) {
                    return;
                }
                // Removed first so the choice below runs only once.
                vrNativeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                viewWidth = vrNativeContainer.getWidth();
                viewHeight = vrNativeContainer.getHeight();
                // The URL is resolved from the same arguments passed to loadContent, so the native
                // cache is looked up for the page being loaded.
                String url = vrView.resolveUrl(getArgumentOrDefault("key_url", ""), getArgumentOrDefault("htmlUrlString", "htmlurlstring"));
                boolean hasCache = NativeVrHelper.hasNativeCache(getContext(), url);
                VrLog.d("%s showNativeVr = %S", "vr_cache", hasCache);
                showNativeVr = false;
                if (hasCache) {
                    showNativeVr = true;
                    displayNativeVr();
                } else {
                    showDefaultCover();
                }
            }
        });
        if (!titleLeftHidden) {
            View titleLeft = view.findViewById(R.id.base_title_left_container);
            if (titleLeft != null) {
                titleLeft.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back steps through the web history first and finishes the activity only
                        // when there is no history.
                        if (vrView.canGoBack()) {
                            vrView.goBack();
                        } else {
                            getActivity().finish();
                        }
                    }
                }));
            }
        }
    }

    /**
     * Hands the container to NativeVrHelper; onLoadStart reports a native failure to VrConfig and
     * falls back to the cover, while onLoadEnd binds the activity and starts rendering. Both
     * reactions are posted to the container so the view changes run on its UI thread.
     */
    private void displayNativeVr() {
        NativeVrHelper.showNativeVr(getContext(), getActivity(), vrNativeContainer, new NativeVRView.Listener() {
            @Override
            public void onSceneChanged(String sceneName) {

            }

            @Override
            public void onLoadStart() {
                VrLog.d("%s onLoadTextureFail", "vr_cache");
                VrConfig.getInstance().onNativeVrFail();
                vrNativeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultCover();
                    }
                });
            }

            @Override
            public void onLoadEnd() {
                vrNativeContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        NativeVrHelper.bindActivity(vrNativeContainer, getActivity());
                        NativeVrHelper.startRender(vrNativeContainer);
                    }
                });
            }
        });
        // Reported as soon as the native view is requested, before its load succeeds or fails.
        VrConfig.getInstance().onNativeVrShow();
    }

    /**
     * @param visibility View.GONE , View.VISIBLE
     */
    private void setStateLayoutVisibility(int visibility) {
        // Accepts only GONE and VISIBLE; INVISIBLE is ignored, as is any call made before
        // initViews found the layout.
        if (stateLayout != null && (visibility == View.GONE || visibility == View.VISIBLE))
            stateLayout.setVisibility(visibility);
    }

    /**
     * Reached from the layout listener and from the native VR fallback; it resets showNativeVr and
     * hides the native container before choosing the cover.
     */
    private void showDefaultCover() {
        updateLogo();
        showNativeVr = false;
        if (vrNativeContainer != null)
            vrNativeContainer.setVisibility(View.GONE);
        // getArguments() is dereferenced here; the layout listener returns earlier when it is
        // null. With show_default_cover on the first load, the bundled vrbg image fills the view
        // instead of coverUrl.
        if (getArguments().getBoolean("show_default_cover", false) && isFirst) {
            showCoverPlaceholder();
            warnLayout.setVisibility(View.VISIBLE);
            getLoadingGroup().show();
            return;
        }
        // On the first load with a cover URL the cover stays visible, because shouldHideCover
        // returns false, until onCloseLoading removes it; later calls with a cover URL change
        // nothing.
        if (!TextUtils.isEmpty(coverUrl)) {
            if (isFirst) {
                warnLayout.setVisibility(View.VISIBLE);
                loadCoverImage(new CoverCallback() {
                    @Override
                    public void onPrepare() {

                    }

                    @Override
                    public boolean shouldHideCover() {
                        return false;
                    }
                });
                getLoadingGroup().show();
            }
        } else {
            // 如果不传cover_url的话,就直接加载body
            webViewContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires Android 6.0 (API 23); on grant, the view is marked as small mode and the activity
     * finishes with no animation, so onDestroyView hands the same VrView to the float window. On
     * denial the float view is hidden and result 0 is passed to notifyResult.
     */
    void minimizeToFloat(final String callback) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            FloatViewManager.getInstance().requestPermission(getActivity(), new FloatViewManager.Callback() {
                @Override
                public void onGranted() {
                    // The permission result can arrive after the fragment has detached, so nothing
                    // is done without a context.
                    if (getContext() == null) {
                        return;
                    }
                    // The bridge callback name is kept by FloatViewManager for later reporting.
                    FloatViewManager.getInstance().setCallback(callback);
                    vrView.setInSmallMode(true);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, 0);
                    FloatViewManager.getInstance().hideFloatView();
                }

                @Override
                public void onDenied() {
                    FloatViewManager.getInstance().hideFloatView();
                    FloatViewManager.getInstance().notifyResult(0, vrView);
                }
            });
        } else {
            Toast.makeText(getActivity(), "6.0 以下 Android 系统不支持小窗功能", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With launch bounds the cover is placed at that rectangle with a MATRIX scale type and then
     * grown by animateCover; for bounds (100,200,400,500) it starts at 300x300. Without bounds it
     * is loaded directly at view size with center crop.
     */
    private void loadCoverImage(final CoverCallback callback) {
        sourceBounds = getActivity().getIntent().getSourceBounds();
        final Context context = getActivity().getApplicationContext();
        if (sourceBounds != null) {
            coverWidth = sourceBounds.right - sourceBounds.left;
            coverHeight = sourceBounds.bottom - sourceBounds.top;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(coverWidth, coverHeight);
            params.setMargins(sourceBounds.left, sourceBounds.top, sourceBounds.right, sourceBounds.bottom);
            coverImage.setLayoutParams(params);
            coverImage.setScaleType(ImageView.ScaleType.MATRIX);
            // These offsets are added to the centering translation computed in loadCoverBitmap.
            final float offsetX = getArguments().getFloat("OFFSET_X", 0.0f);
            final float offsetY = getArguments().getFloat("OFFSET_Y", 0.0f);
            // With an extra image, that image is loaded first through GyroscopeBitmapTransform and
            // then merged onto the main cover; otherwise the main cover is loaded alone.
            if (!TextUtils.isEmpty(coverUrlExt)) {
                SimpleTarget<BitmapDrawable> target = new SimpleTarget<BitmapDrawable>() {
                    @Override
                    public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                        Bitmap bitmap = resource.getBitmap();
                        loadCoverBitmap(offsetX, offsetY, context, bitmap, true);
                    }
                };
                GlideApp.with(context).load(coverUrlExt).apply(RequestOptions.bitmapTransform(
                        new GyroscopeBitmapTransform(coverWidth, coverHeight, coverUrl))).into(target);
            } else {
                loadCoverBitmap(offsetX, offsetY, context, null, false);
            }
            // The grow animation is posted immediately and does not wait for Glide to deliver
            // either bitmap.
            animateCover(callback);
        } else {                    // 无起始尺寸
            // Without launch bounds there is no animation, so the callback is consulted at once to
            // keep or hide the cover.
            callback.onPrepare();
            if (!callback.shouldHideCover()) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                coverImage.setLayoutParams(params);
                coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideApp.with(getActivity()).load(coverUrl).into(coverImage);
            } else {
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A logo_url (or logoUrl) argument takes precedence; otherwise the bundled decoration is used
     * only when cover_url_ext is set, and nothing changes when neither is present.
     */
    private void updateLogo() {
        String currentLogoUrl = getArgumentOrDefault("logo_url", "logoUrl");
        if (!TextUtils.isEmpty(currentLogoUrl)) {
            if (UrlUtils.needsFix(currentLogoUrl)) {
                currentLogoUrl = UrlUtils.fixUrl(currentLogoUrl);
            }
            getLoadingGroup().loadLogo(currentLogoUrl);
        } else if (!TextUtils.isEmpty(coverUrlExt)) {//额外图
            getLoadingGroup().setLogoResource(R.drawable.vrlogo_prirevio_decoration);
        }
    }

    /**
     * Loads coverUrl at cover size. A non-null coverBmp is merged over it at the full view size,
     * and without a placeholder the bitmap is centred in the cover box by translation. For a
     * 300x300 box and a 400x200 bitmap, transX is (300-400)*0.5+0.5 = -49.5, cast to -49, and
     * transY is 50.5, cast to 50, before the offsets are added.
     */
    private void loadCoverBitmap(final float offsetX, final float offsetY, final Context context, final Bitmap coverBmp, final boolean hasPlaceholder) {
        SimpleTarget<BitmapDrawable> target = new SimpleTarget<BitmapDrawable>() {
            @Override
            public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                Bitmap bitmap = coverBmp;
                Bitmap mainBitmap = resource.getBitmap();
                if (bitmap != null) {
                    mainBitmap = BitmapUtils.mergeBitmap(mainBitmap, coverBmp,
                            viewWidth,
                            viewHeight);
                }
                coverImage.setImageBitmap(mainBitmap);
                if (!hasPlaceholder) {
                    // setTranslate replaces the whole matrix with a translation, so under the
                    // MATRIX scale type the bitmap is drawn at its natural pixel size.
                    Matrix matrix = coverImage.getImageMatrix();
                    int bitmapWidth = mainBitmap.getWidth();
                    int bitmapHeight = mainBitmap.getHeight();
                    float transX = 0;
                    float transY = 0;

                    transX = (coverWidth - bitmapWidth) * 0.5f + 0.5f;
                    transY = (coverHeight - bitmapHeight) * 0.5f + 0.5f;
                    matrix.setTranslate((int) transX + offsetX, (int) transY + offsetY);
                    coverImage.setImageMatrix(matrix);
                }
            }
        };
        // Only the merged path shows the bundled vrbg placeholder while the main cover loads.
        if (hasPlaceholder) {
            GlideApp.with(context).load(coverUrl).placeholder(R.drawable.vrbg).apply(RequestOptions.bitmapTransform(
                    new GyroscopeBitmapTransform(coverWidth, coverHeight, coverUrl))).into(target);
        } else {
            GlideApp.with(context).load(coverUrl).apply(RequestOptions.bitmapTransform(
                    new GyroscopeBitmapTransform(coverWidth, coverHeight, coverUrl))).into(target);
        }
    }

    /**
     * The choice depends only on useHorizontalLoading from initViews, so every show, progress,
     * dismiss and release call reaches the same group.
     */
    private AbstractLoadingGroup getLoadingGroup() {
        return useHorizontalLoading ? horizontalLoadingGroup : circleProgressGroup;
    }

    // （首次加载，没有起始尺寸）全屏大小封面
    private void showCoverPlaceholder() {
        // Relies on viewWidth and viewHeight already measured by the layout listener.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
        coverImage.setLayoutParams(params);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setImageResource(R.drawable.vrbg);
    }

    /**
     * 是否有过渡动画 - 封面从中间小尺寸扩散至大尺寸
     */
    public void animateCover(final CoverCallback callback) {
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    ChangeImageTransform imageTransform = new ChangeImageTransform();
                    AutoTransition autoTransition = new AutoTransition();
                    imageTransform.setDuration(500);
                    autoTransition.setDuration(500);

                    TransitionSet transitionSet = new TransitionSet();
                    transitionSet.addTransition(autoTransition);
                    transitionSet.addTransition(imageTransform);

                    transitionSet.addListener(new android.transition.Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(android.transition.Transition transition) {
                        }

                        @Override
                        public void onTransitionEnd(android.transition.Transition transition) {
                            callback.onPrepare();
                            if (callback.shouldHideCover()) {
                                coverImage.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onTransitionCancel(android.transition.Transition transition) {
                        }

                        @Override
                        public void onTransitionPause(android.transition.Transition transition) {
                        }

                        @Override
                        public void onTransitionResume(android.transition.Transition transition) {
                        }
                    });

                    TransitionManager.beginDelayedTransition(containerLayout, transitionSet);
                    coverImage.setLayoutParams(params);
                    coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    callback.onPrepare();
                    if (!callback.shouldHideCover()) {
                        coverImage.setLayoutParams(params);
                        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        coverImage.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds the dialog lazily, once, sized to the measured view, and reuses it until it is
     * dismissed; every call resets progress to 0 before showing it.
     */
    private void showLoadingDialog(String loadingUri) {
        //目前pano类型为2的时候才有 覆盖动画
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(getActivity())
                    .setOnCloseListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closing by the user dismisses the dialog, drops the reference so the
                            // next call builds a new one, and steps back in the web history when
                            // possible.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.hide();
                                loadingDialog.dismiss();
                                loadingDialog = null;
                                if (vrView != null && vrView.canGoBack()) {
                                    vrView.goBack();
                                }
                            }
                        }
                    }).build();
            getActivity().getWindowManager().getDefaultDisplay();
            Window window = loadingDialog.getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog window takes the container's measured size rather than the display size.
            params.height = viewHeight;
            params.width = viewWidth;
            loadingDialog.getWindow().setAttributes(params);
        }
        loadingDialog.setProgress(0f);
        loadingDialog.show();
    }

    /**
     * Progress updates are ignored when no dialog is showing.
     */
    private void setLoadingProgress(float progress) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setProgress(progress);
        }
    }

    /**
     * The reference is cleared so the next showLoadingDialog builds a fresh dialog.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Fragment & Webview Lifecycle
    // ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroyView() {
        // The native view is released and the float view hidden; if minimizeToFloat put vrView
        // into small mode, its callback is cleared so this destroyed fragment gets no more events,
        // and the same vrView is shown in the float window attached to the activity.
        super.onDestroyView();
        if (vrNativeContainer != null)
            NativeVrHelper.releaseNativeVr(vrNativeContainer);
        vrView.onDestroyView();
        FloatViewManager.getInstance().hideFloatView();
        if (vrView.isInSmallMode()) {
            vrView.setCallBack(null);
            if (VrConfig.isDebug()) {
                // The debug service starts only in debug builds of the VR config.
                getContext().startService(new Intent(getContext(), DebugService.class));
            }
            FloatViewManager.getInstance().showFloatView(vrView, getArgumentOrDefault("key_url", ""), true);
            FloatViewManager.getInstance().attachActivity(getActivity());
        }
    }

    /**
     * Failure ends the loading phase, shows the overlay with a load error or a network error
     * depending on connectivity, and retry reloads the view. Success only starts playback; the
     * cover stays until the page asks to close loading through the bridge.
     */
    protected void onPageFinished(boolean isSuccess) {
        if (!isSuccess) {
            setStateLayoutVisibility(View.VISIBLE);
            onCloseLoading();
            if (NetworkUtils2.isConnected(getContext())) {
                progressLayout.showLoadError();
            } else {
                progressLayout.showNetworkError();
            }
            progressLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vrView.reload();
                }
            });
        } else {
            // Injected script calls play() on every video element present when the page finishes.
            vrView.getWebView().loadUrl("javascript:(function() { " +
                    "var videos = document.getElementsByTagName('video'); " +
                    "for(var i=0;i<videos.length;i++){" +
                    "videos[i].play();" +
                    "}})()");
        }
    }

    /**
     * Accepts any openable MIME type and starts the chooser on the activity with request code
     * 18110, so the activity's onActivityResult receives the result and must pass it to this
     * fragment, where the same code is matched.
     */
    private void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        getActivity().startActivityForResult(
                Intent.createChooser(i, "Image Chooser"),
                18110);
    }

    /**
     * Stores the text as a plain-text clip labelled "Label" on the primary clipboard.
     */
    private void copyToClipboard(Activity activity, String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Scans every installed package for an exact name match; returns true on the first match and
     * false when the list is null or no entry matches.
     */
    private static boolean isWeixinInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                String packageName = packages.get(i).packageName;
                if (packageName.equals("com.tencent.mm"))
                    return true;
            }
        }
        return false;
    }

    /**
     * The value is passed to setRequestedOrientation as an ActivityInfo orientation constant, for
     * example "1" gives portrait; orientationChanging is true only during that call, and a
     * non-numeric value leaves the orientation unchanged.
     */
    private void setOrientationFromString(String value) {
        final Activity activity = getActivity();
        if (activity != null && !TextUtils.isEmpty(value)) {
            try {
                int orientation = Integer.parseInt(value);
                orientationChanging = true;
                activity.setRequestedOrientation(orientation);
                orientationChanging = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                orientationChanging = false;
            }
        }
    }

    /**
     * Same back rule as the title button, but it tolerates a missing view or a detached activity.
     */
    private void goBackOrFinish() {
        if (vrView != null && vrView.canGoBack()) {
            vrView.goBack();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Dispatches bridge URLs. Custom-scheme URLs with host "common" are handled by path and always
     * return, while phonenum, LJVRCloseLoading, vrExplain and vrIM hosts are handled next.
     * Anything left goes to the configured route handler, then to data.openUrl, and is logged as
     * not routable. A URL with no scheme is only logged.
     */
    private void routeUrl(String url, final PageData data) {
        Uri uri = Uri.parse(url);
        // Every route is reported to VrConfig before dispatch, whether or not it is handled.
        if (vrView != null)
            VrConfig.getInstance().onRoute(uri.getPath(), "", url, vrView.getUrl());
        if (uri != null && uri.getScheme() != null) {
            VrLog.d("doActionUrl url = %s", url);
            if (uri.getScheme().startsWith("cydetec") || VrConfig.isVrScheme(uri)) {
                if (TextUtils.equals("common", uri.getHost())) {
                    switch (uri.getPath()) {
                        case "/setOrientation":
                            setOrientationFromString(uri.getQueryParameter("orientation"));
                            break;
                        case "/closeLoading":
                            onCloseLoading();
                            break;
                        case "/goBack":
                            goBackOrFinish();
                            break;
                        case "/keepScreenLight":
                            // Defaults to 1 because parseInt throws NumberFormatException on null,
                            // so a missing or non-numeric keepLight keeps the screen on.
                            int keepLight = 1;
                            try {
                                String lightStr = uri.getQueryParameter("keepLight");
                                keepLight = Integer.parseInt(lightStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            setKeepScreenOn(keepLight);
                            break;
                        case "/enableNativeCache":
                            // getBooleanQueryParameter gives false when the parameter is missing
                            // or is "false" or "0", ignoring case, and true for any other value.
                            VrConfig.setNativeCacheEnabled(uri.getBooleanQueryParameter("enable", false));
                            break;
                        case "/clearNativeCache":
                            CacheManager.getInstance().clearCache();
                            break;
                        case "/saveMedia":
                            String urlMp4 = uri.getQueryParameter("url");
                            String md5Mp4 = uri.getQueryParameter("md5");
                            FragmentActivity activity = getActivity();
                            // Saving needs both url and md5 and an attached activity; otherwise
                            // the request is dropped silently.
                            if (!TextUtils.isEmpty(urlMp4) && !TextUtils.isEmpty(md5Mp4) && activity != null) {
                                MediaSaver.getInstance().saveMedia(urlMp4, md5Mp4, activity);
                            }
                            break;
                        case "/copyString":
                            String str = uri.getQueryParameter("str");
                            FragmentActivity activity1 = getActivity();
                            if (!TextUtils.isEmpty(str) && activity1 != null) {
                                copyToClipboard(activity1, str);
                            }
                            break;
                        case "/openWeiXin":
                            final Activity activity2 = getActivity();
                            if (activity2 != null) {
                                // The package is checked before the media is saved and again once
                                // it is saved; if the url or md5 is missing, nothing happens and
                                // no message is shown.
                                if (isWeixinInstalled(activity2)) {
                                    String urlWxImg = uri.getQueryParameter("url");
                                    String md5WxImg = uri.getQueryParameter("md5");
                                    if (!TextUtils.isEmpty(urlWxImg) && !TextUtils.isEmpty(md5WxImg)) {
                                        MediaSaver.getInstance().saveMediaForShare(urlWxImg, md5WxImg, activity2, new MediaSaver.SaveCallback() {

                                            @Override
                                            public void onSaved() {
                                                if (isWeixinInstalled(activity2)) {
                                                    openWeChat(activity2);
                                                } else {
                                                    Toast.makeText(activity2, VrWebviewFragment.this.getString(R.string.cl_wx_first), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(activity2, getString(R.string.cl_wx_first), Toast.LENGTH_SHORT).show();
                                }
                            }
                            break;
                        case "/playVideo":
                            // The injected script calls play() on every audio element on the page.
                            vrView.getWebView().loadUrl("javascript:(function() { " +
                                    "var videos = document.getElementsByTagName('audio'); " +
                                    "for(var i=0;i<videos.length;i++){" +
                                    "videos[i].play();" +
                                    "}})()");
                            break;
                        case "/webReady":
                            String urlResult = uri.getQueryParameter("funcName");
                            // When a native view exists, it is hidden and removed first, then its
                            // route-back string is passed to the page function named by funcName.
                            // JSONObject.quote turns that string into a valid quoted JavaScript
                            // literal. The early returns have the same effect as break, since the
                            // switch is followed by return.
                            NativeVRView nativeVRView = NativeVrHelper.getNativeVrView(vrNativeContainer);
                            if (nativeVRView == null) {
                                return;
                            }
                            NativeVrHelper.setNativeVrVisible(vrNativeContainer, false);
                            NativeVrHelper.removeNativeVrView(vrNativeContainer);
                            String vRRouteResult = nativeVRView.getRouteBackBeanStr();
                            if (TextUtils.isEmpty(vRRouteResult)) {
                                return;
                            }
                            vrView.load("javascript:" + urlResult + "(" + JSONObject.quote(vRRouteResult) + ")");

                            break;
                        case "/startwebview":
                        // Both spellings of the path are accepted.
                        case "/startWebview":
                            //拿出 htmlurlstring .
                            String htmlurlstring = uri.getQueryParameter("htmlurlstring");
                            Context context = getContext();
                            if (!TextUtils.isEmpty(htmlurlstring) && context != null) {
                                data.startWebview(context, htmlurlstring);
                            }
                            break;
                        case "/startvrwebview":
                        case "/startVrWebview":
                            String vrhtmlurlstring = uri.getQueryParameter("htmlurlstring");
                            if (!TextUtils.isEmpty(vrhtmlurlstring)) {
                                VrConfig.getInstance().openVrWebview(getActivity(), vrhtmlurlstring);
                            }
                            break;
                        case "/loadProgress":
                            String progressStr = uri.getQueryParameter("progress");
                            // Defaults to 0 because Integer.valueOf throws on null or non-numeric
                            // text; for example progress=45 sets both the loading group and any
                            // showing dialog to 45.
                            Integer progress = 0;
                            try {
                                progress = Integer.valueOf(progressStr);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            getLoadingGroup().setProgress(progress);
                            setLoadingProgress(progress);
                            break;
                        case "/setPreloadData":
                            String str0 = uri.getQueryParameter("preload");
                            if (!TextUtils.isEmpty(str0)) {
                                try {
                                    // Parsing only validates the JSON; invalid input is logged and
                                    // nothing is saved.
                                    JSONObject jsonObject = new JSONObject(str0);
                                    String preloadKey = NativeVrHelper.getCacheKey(vrView.getUrl());
                                    Integer preloadLevel = NativeVrHelper.getCacheIndex(vrView.getUrl());
                                    long result = VrConfig.getPreloadStore().save(preloadKey, preloadLevel, str0);
                                    if (preloadLevel != null)
                                        preloadKey += preloadLevel;
                                    VrLog.d("%s set preload Data cahce_id %s result %s", "vr_cache", preloadKey, result);
                                    CacheManager.getInstance().savePreloadData(str0, getContext());
                                    CacheManager.getInstance().preload();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    VrLog.d("%s set preload Data error %s", "vr_cache", e.getMessage());
                                }
                            }
                            break;
                    }
                    return;
                }
                if (TextUtils.equals("phonenum", uri.getHost()) && TextUtils.equals("/customerservices", uri.getPath())) {
                    String tel = uri.getQueryParameter("telephone");
                    if (!TextUtils.isEmpty(tel)) {
                        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in;
                        // NEW_TASK allows it to start outside the current task.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    return;
                }
                // A second way for the page to end the loading phase, equal to the "/closeLoading"
                // path.
                if (TextUtils.equals("LJVRCloseLoading", uri.getHost())) {
                    onCloseLoading();
                    return;
                }
                if (TextUtils.equals("vrExplain", uri.getHost())) {
                    // Without a configured handler, these hosts fall through to the general route
                    // handler below.
                    if (VrConfig.getExplainHandler() != null) {
                        VrConfig.getExplainHandler().handle(getActivity(), vrView.getWebView(), url, null, vrView);
                        return;
                    }
                } else if (TextUtils.equals("vrIM", uri.getHost())) {
                    if (VrConfig.getImHandler() != null) {
                        VrConfig.getImHandler().handle(getActivity(), vrView.getWebView(), url, null, vrView);
                        return;
                    }
                }
            }

            // A route handler that returns true consumes the URL; otherwise the URL is passed to
            // data.openUrl and still logged as not routable by the VR page.
            if (VrConfig.getRouteHandler() != null &&
                    VrConfig.getRouteHandler().handle(getActivity(), vrView.getWebView(), url, null, vrView)) {
                return;
            }

            data.openUrl(getContext(), url);
            RouterLogger.logError("canNotRouterByVr", "VrWebviewActivity", url, "");
        } else {
            RouterLogger.logError("canNotRouterByVr", "VrWebviewActivity", url, "");
        }
    }

    // //////////////////////////////////////////////////
    //             其他私有方法
    // //////////////////////////////////////////////////

    private void setKeepScreenOn(int i) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (i == 1) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * onPrepare runs once the cover has reached its final size, and shouldHideCover then decides
     * whether it is hidden at that point.
     */
    private interface CoverCallback {
        void onPrepare();

        boolean shouldHideCover();
    }

    private void openWeChat(Activity activity) {
        String pkg = "com.tencent.mm";
        // The package's launch intent is used only for its component, which a new MAIN/LAUNCHER
        // intent with NEW_TASK then starts.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        Intent mIntent = new Intent(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setComponent(intent.getComponent());
        startActivity(mIntent);
    }

    /**
     * 加载完成，处理逻辑
     */
    private void onCloseLoading() {
        // The first call ends the first-load phase: the cover is hidden or animated away, the
        // native view and loading group are released, the web content is shown and orientation
        // follows the sensor. Later calls only dismiss the loading dialog.
        if (isFirst) {
            //封面动画
            //由大变小 or 直接隐藏
            if (TextUtils.isEmpty(coverUrlExt)) {
                coverImage.setVisibility(View.GONE);
                releaseCover();
            } else {//额外映射图变大，再由大变小
                AnimationHelper.playCoverAnimation(getActivity(), coverImage, 900, new AnimationHelper.AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        coverImage.setVisibility(View.GONE);
                        releaseCover();
                    }
                });
            }
            // The native view is released so the web view below can take over the screen.
            NativeVrHelper.releaseNativeVr(vrNativeContainer);
            getLoadingGroup().dismiss();
            warnLayout.setVisibility(View.GONE);
            // From here on, page starts may open the loading dialog, and pause or resume no longer
            // touches the native view.
            isFirst = false;
            webViewContainer.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Runs only after the cover is hidden, because it recycles the image view's bitmap before
     * releasing the loading group.
     */
    private void releaseCover() {
        BitmapUtils.recycleImageView(coverImage);
        getLoadingGroup().release();
    }

    // //////////////////////////////////////////////////
    //        Fragment & Webview Lifecycle
    // //////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();
        // vrView follows the fragment's start and stop.
        vrView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        vrView.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Visibility is reported to DotFragmentManager only when the user-visible hint is set,
        // mirroring onResume.
        if (getUserVisibleHint())
            DotFragmentManager.onVisibilityChangedToUser(this, false, false);
        vrView.onPause();
        MediaSaver.getInstance().onPause();
        // The native view is paused and resumed only during the first-load phase; onCloseLoading
        // releases it afterwards.
        if (isFirst) {
            NativeVrHelper.pause(vrNativeContainer);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint())
            DotFragmentManager.onVisibilityChangedToUser(this, true, false);

        vrView.onResume();
        MediaSaver.getInstance().onResume();
        if (isFirst) {
            NativeVrHelper.resume(vrNativeContainer);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown releases MediaSaver, destroys vrView and unregisters the feedback listener,
        // then reports the time spent in seconds together with showNativeVr.
        MediaSaver.getInstance().release();
        if (vrView != null) {
            vrView.onDestroy();
        }
        orientationChanging = false;
        FeedbackListenerManager.removeListener(paramListener);
        long duration = System.currentTimeMillis() - startTime;
        VrConfig.getInstance().onPageExit(duration / 1000f, showNativeVr);
    }

    /**
     * 处理文件选择，回调的逻辑
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18110 && null != uploadMessageArray) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                        uploadMessageArray.onReceiveValue(results);
                        uploadMessageArray = null;
                        return;
                    }
                }
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 18110) {
            if (null == uploadMessage && null == uploadMessageArray)
                return;
            // result is null for a cancelled or empty reply and is used only by the single-URI
            // callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            vrView.onActivityResult(requestCode, resultCode, intent);
            FloatViewManager.getInstance().onActivityResult(getActivity(), requestCode, resultCode, intent);
        }
    }

    /**
     * Not a Fragment override: the host activity must call it, and the return value is vrView's
     * decision whether the key was consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return vrView.onKeyDown(keyCode, event);
    }

    /**
     * Visibility is reported here only when the fragment is resumed; before that, onResume and
     * onPause report it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed())
            DotFragmentManager.onVisibilityChangedToUser(this, isVisibleToUser, true);
    }

}
