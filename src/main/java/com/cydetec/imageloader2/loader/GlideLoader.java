/*
 * Turns a per-request SingleConfig into Glide calls, and exposes Glide's cache and lifecycle
 * controls behind the ILoader interface. request is the main path. It checks that the context is
 * usable and handles the pause/resume flags. It then picks a load source and builds RequestOptions
 * (placeholders, errors, scale, transformations, caching, priority). Finally it preloads, loads
 * into an ImageView, or, for bitmap-style requests, loads into a Target whose callbacks turn the
 * Drawable into Bitmap listener calls. getShapeModeAndBlur relies on statisticsCount sizing its
 * transformation array exactly, so the two must change together. The cache and memory helpers go
 * through the application context in GlobalConfig and do nothing while it is null.
 */
package com.cydetec.imageloader2.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.cache.SafeKeyGenerator;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.cydetec.imageloader2.config.GlobalConfig;
import com.cydetec.imageloader2.config.SingleConfig;
import com.cydetec.imageloader2.imagei.ILoadListener;
import com.cydetec.imageloader2.transform.PhotoCircleTransformation;
import com.cydetec.imageloader2.utils.DownLoadImageService;
import com.cydetec.imageloader2.utils.ImageUtil;
import com.cydetec.imageloader2.utils.LJImageLog;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

/**
 * A stateless process-wide loader: every per-load setting arrives in the SingleConfig argument, so
 * one instance serves all callers.
 */
public class GlideLoader implements ILoader {

    /**
     * volatile so that a thread passing the unsynchronized first check in getInstance sees a fully
     * constructed object, as double-checked locking requires.
     */
    private static volatile ILoader sInstance;

    private GlideLoader() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static ILoader getInstance() {
        if (sInstance == null) {
            synchronized (GlideLoader.class) {
                if (sInstance == null) {
                    sInstance = new GlideLoader();
                }
            }
        }
        return sInstance;
    }

    /**
     * Glide scales its memory cache and bitmap pool sizes by the given MemoryCategory, so this
     * changes the memory budget for all later loads.
     */
    @Override
    public void init(Context context, MemoryCategory level) {
        Glide.get(context)
                .setMemoryCategory(level);
    }

    /**
     * Looks up the on-disk file Glide cached for the config's URL. It returns null when the URL is
     * empty, when nothing is cached under its key, or when opening or reading the cache throws.
     */
    @Override
    public File getCacheFile(final SingleConfig config) {
        final String url = config.getUrl();
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The key pairs the raw URL with the empty signature, and SafeKeyGenerator hashes it into
        // the file-safe string used as the DiskLruCache entry name.
        OriginalKey originalKey = new OriginalKey(url, EmptySignature.obtain());
        SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
        String safekey = safeKeyGenerator.getSafeKey(originalKey);
        DiskLruCache diskLruCache = null;
        try {
            // Opens the cache directory by name under the app cache dir, with app version 1, one
            // value per entry and a 250 MiB limit (1024 * 1024 * 250 bytes). The cache is closed
            // again in the finally block, even after a hit has been returned.
            diskLruCache = DiskLruCache.open(new File(
                    config.getContext()
                            .getCacheDir(),
                    "image_manager_disk_cache"), 1, 1, 1024 * 1024 * 250);
            // A null Value means no entry for the key; with one value per entry the file sits at
            // index 0.
            DiskLruCache.Value value = diskLruCache.get(safekey);
            if (value != null) {
                return value.getFile(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (diskLruCache != null) {
                try {
                    diskLruCache.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns false only when a foreground call targets an Activity already destroyed. A null
     * context, a background thread or a non-Activity context all pass, so the load goes ahead.
     */
    private boolean assertNotDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        //如果是运行在子线程, 则不处理
        if (Util.isOnBackgroundThread()) {
            return true;
        }

        if (!(context instanceof Activity)) {
            //其他Context, 比如Application, Service等类型,不处理,继续加载
            return true;
        }

        Activity activity = (Activity) context;
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older devices a
        // destroyed Activity is not detected and the check passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                LJImageLog.e("GlideLoader", "assertNotDestroyed " + "You cannot start a load for a destroyed activity");
                return false;
            }
        }
        return true;
    }

    /**
     * Entry point for one load. Pause and resume requests return before any source lookup. The
     * remaining work splits on isAsBitmap: that branch delivers results to listeners through a
     * Target, and the other applies view-oriented options and loads into an ImageView or preloads.
     */
    @Override
    public void request(final SingleConfig config) {

        if (!assertNotDestroyed(config.getContext())) {
            return;
        }
        // The RequestManager is tied to the context's lifecycle, so requests made through it stop
        // and resume with that Activity or Fragment.
        RequestManager with = Glide.with(config.getContext());
        // 暂停/恢复 Request
        if (config.bePauseRequests) {
            // Pausing or resuming is the whole request: no image is loaded even if a source is set
            // in the same config.
            with.pauseRequests();
            return;
        }
        if (config.beResumeRequests) {
            with.resumeRequests();
            return;
        }
        LJImageLog.e("@@@###", config.getUrl());

        // Bitmap-style path: still loads a Drawable, but the Target callbacks convert it to a
        // Bitmap for the listeners. Only transformations and the disk cache strategy are applied
        // here; no placeholder, error, scale, size, thumbnail or priority settings are used.
        if (config.isAsBitmap()) {
            RequestBuilder<Drawable> request = getDrawableTypeRequest(config, with.asDrawable());
            // getDrawableTypeRequest returns null when the config names no source, and the load is
            // then dropped without calling any listener.
            if (request == null) {
                return;
            }
            Target target = createTarget(config);
            RequestOptions diskCacheStrategy = getShapeModeAndBlur(config, new RequestOptions());
            // A strategy set in the config replaces Glide's default disk caching for this load
            // only.
            if (config.getDiskCacheStrategy() != null) {
                diskCacheStrategy = diskCacheStrategy.diskCacheStrategy(config.getDiskCacheStrategy());
            }
            request.apply(diskCacheStrategy).into(target);
        } else {
            // View path: options are built in a fixed order, and later calls win. An explicit disk
            // cache strategy replaces the NONE set by skipCache, and preload or beloadFromPreload
            // then force DATA on top of both.
            RequestBuilder<Drawable> request = getDrawableTypeRequest(config, with.asDrawable());
            if (request == null) {
                return;
            }
            RequestOptions option = new RequestOptions();
            // skipCache bypasses both caches: skipMemoryCache(true) stops memory lookups and
            // stores, and DiskCacheStrategy.NONE disables disk caching.
            boolean skipCache = config.skipCache();
            if (skipCache) {
                option = option.skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            // The placeholder falls back in this order: the config's drawable, then its resource
            // id (only if positive), then the loader-wide default. If none is set, no placeholder
            // is shown.
            boolean shouldSetPlaceHolder = ImageUtil.shouldSetPlaceHolder(config);
            if (shouldSetPlaceHolder) {
                Drawable placeHolderDrawable = config.getPlaceHolderDrawable();
                if (placeHolderDrawable != null) {
                    option = option.placeholder(placeHolderDrawable);
                } else if (config.getPlaceHolderResId() > 0) {
                    option = option.placeholder(config.getPlaceHolderResId());
                } else if (LJImageLoader.mDefaultPlaceHolder != null) {
                    option = option.placeholder(LJImageLoader.mDefaultPlaceHolder);
                }
            }

            // The error image checks the resource id before the drawable, which is the reverse of
            // the placeholder order. So a config with both set shows the resource.
            if (config.getErrorResId() > 0) {
                option = option.error(config.getErrorResId());
            } else if (config.getErrorDrawable() != null) {
                option = option.error(config.getErrorDrawable());
            } else if (LJImageLoader.mDefaultErrorHolder != null) {
                option = option.error(LJImageLoader.mDefaultErrorHolder);
            }
            // Scale mode is applied before the shape transformations. Because Glide's transforms()
            // replaces earlier transformations, when effects or shapes are present they decide the
            // final cropping.
            option = setScaleMode(config, option);
            option = getShapeModeAndBlur(config, option);

            // A non-zero thumbnail value is passed as Glide's size multiplier, so 0.25f first
            // shows the same image decoded at a quarter of the target size. Otherwise a separate
            // thumbnail URL is loaded as a second, smaller request.
            if (config.getThumbnail() != 0) {
                request = request.thumbnail(config.getThumbnail());
            } else if (!TextUtils.isEmpty(config.getThumbnailUrl())) {
                try {
                    // Uri.parse errors or request-building failures only skip the thumbnail; the
                    // main load still proceeds.
                    Uri parse = Uri.parse(config.getThumbnailUrl());
                    request.thumbnail(Glide.with(config.getContext())
                            .load(parse));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // override
            if (config.getoWidth() != 0 && config.getoHeight() != 0) {
                // Override is applied only when both dimensions are non-zero. For example, 200 by
                // 0 leaves Glide to size from the target view.
                option = option.override(config.getoWidth(), config.getoHeight());
            }
            if (config.getDiskCacheStrategy() != null) {
                option = option.diskCacheStrategy(config.getDiskCacheStrategy());
            }
            // dontAnimate
            if (config.isDonoAniamtion()) {
                option = option.dontAnimate();
            }
            // setPriority always sets a priority, so every view-path load has one even when the
            // config leaves it at 0.
            option = setPriority(config, option);
            ILoadListener loadListener = config.getLoadListener();
            // The listener wrapper is attached to the builder, so it fires for preloads as well as
            // ImageView loads.
            if (loadListener != null) {
                request = request.listener(new LoadListener(config.getLoadListener()));
            }
            // Preloading caches the original source bytes (DATA). A later load of the same source
            // with beloadFromPreload also uses DATA, so it can decode from those bytes and apply
            // its own size and transformations.
            if (config.intoPreload) {
                //预加载
                RequestOptions requestOptions = option.diskCacheStrategy(DiskCacheStrategy.DATA);
                // With both override dimensions set, the preload decodes at that size. Otherwise
                // it preloads at the original size.
                if (config.getoWidth() != 0 && config.getoHeight() != 0) {
                    request.apply(requestOptions).preload(config.getoWidth(), config.getoHeight());
                } else {
                    request.apply(requestOptions).preload();
                }
            } else {
                // Only an ImageView target receives the request in this branch; for any other
                // target type nothing is loaded.
                if (config.getTarget() instanceof ImageView) {
                    if (config.beloadFromPreload) {
                        option = option.diskCacheStrategy(DiskCacheStrategy.DATA);
                    }
                    // Throwable is caught so that errors from into(), such as a load started on a
                    // background thread, are logged instead of crashing the caller.
                    try {
                        request.apply(option)
                                .into(((ImageView) config.getTarget()));
                    } catch (Throwable e) {
                        LJImageLog.w("GlideLoader", "request e:" + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Builds the Target for bitmap-style loads. With no view in the config it returns a
     * free-standing SimpleTarget sized by getWidth/getHeight. With a view it returns a
     * CustomViewTarget that takes its size from that view and clears the load with the view's
     * lifecycle.
     */
    private Target createTarget(final SingleConfig config) {
        if (config.getTarget() == null) {
            // Each lifecycle callback is forwarded to the extended bitmap listener only when one
            // is set; results and failures go through the shared doResourceReady and doLoadFailed
            // helpers.
            return new SimpleTarget<Drawable>(config.getWidth(), config.getHeight()) {

                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
                    doResourceReady(config, resource, glideAnimation);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onLoadCleared(placeholder);
                    }
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onLoadStarted(placeholder);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    doLoadFailed(config, errorDrawable);
                }

                @Override
                public void onStart() {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onStart();
                    }
                }

                @Override
                public void onStop() {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onStop();
                    }
                }

                @Override
                public void onDestroy() {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onDestroy();
                    }
                }
            };
        } else {
            // CustomViewTarget does not set the drawable on the view; the view only supplies size
            // and lifecycle, and the image reaches the caller through the listeners.
            return new CustomViewTarget<View, Drawable>(config.getTarget()) {
                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    doLoadFailed(config, errorDrawable);
                }

                @Override
                public void onResourceReady(Drawable resource, Transition transition) {
                    doResourceReady(config, resource, transition);
                }

                @Override
                protected void onResourceCleared(Drawable placeholder) {
                    if (config.getBitmapListenerEx() != null) {
                        config.getBitmapListenerEx()
                                .onLoadCleared(placeholder);
                    }
                }
            };
        }
    }

    /**
     * Only one failure listener is notified, in priority order: drawable listener, then extended
     * bitmap listener (given a generic Exception plus the error drawable), then plain bitmap
     * listener. With none set, the failure is silent.
     */
    private void doLoadFailed(SingleConfig config, Drawable errorDrawable) {
        if (config.getDrawableListener() != null) {
            config.getDrawableListener()
                    .onFail();
        } else if (config.getBitmapListenerEx() != null) {
            config.getBitmapListenerEx()
                    .onLoadFailed(new Exception("onLoadFailed"), errorDrawable);
        } else if (config.getBitmapListener() != null) {
            config.getBitmapListener()
                    .onFail();
        }
    }

    /**
     * Uses the same listener priority as doLoadFailed. A drawable listener gets the Drawable
     * unchanged. Otherwise the Drawable is reduced to a Bitmap for the first bitmap listener that
     * is set.
     */
    private void doResourceReady(SingleConfig config, Drawable resource, Transition<? super Drawable> transition) {
        if (config.getDrawableListener() != null) {
            config.getDrawableListener()
                    .onSuccess(resource);
        } else {
            // An animated GIF reaches bitmap listeners as its first frame only.
            if (resource instanceof GifDrawable) {
                GifDrawable drawable = (GifDrawable) resource;
                if (config.getBitmapListenerEx() != null) {
                    config.getBitmapListenerEx()
                            .onSuccess(drawable.getFirstFrame());
                } else if (config.getBitmapListener() != null) {
                    config.getBitmapListener()
                            .onSuccess(drawable.getFirstFrame());
                }
            } else if (resource instanceof BitmapDrawable) {
                if (config.getBitmapListenerEx() != null) {
                    config.getBitmapListenerEx()
                            .onSuccess(((BitmapDrawable) resource).getBitmap());
                } else if (config.getBitmapListener() != null) {
                    config.getBitmapListener()
                            .onSuccess(((BitmapDrawable) resource).getBitmap());
                }
            } else {
                // Drawables that are neither GIF nor BitmapDrawable, such as vector or shape
                // drawables, are converted with ImageUtil.drawableToBitmap. This happens even when
                // no bitmap listener is set.
                Bitmap bitmap = ImageUtil.drawableToBitmap(resource);
                if (config.getBitmapListenerEx() != null) {
                    config.getBitmapListenerEx()
                            .onSuccess(bitmap);
                } else if (config.getBitmapListener() != null) {
                    config.getBitmapListener()
                            .onSuccess(bitmap);
                }
            }
        }
    }

    // 设置RequestOptions缩放模式
    private RequestOptions setScaleMode(SingleConfig config, RequestOptions option) {
        // Mode 1 is center crop, 2 is fit center and 3 is center inside. Any other value, 0
        // included, leaves the options unchanged, so Glide's default scaling for the target is
        // used.
        switch (config.getScaleMode()) {
            case 1:
                option = option.centerCrop();
                break;
            case 2:
                option = option.fitCenter();
                break;
            case 3:
                option = option.centerInside();
                break;
        }
        return option;
    }

    // 设置RequestOptions请求优先级
    private RequestOptions setPriority(SingleConfig config, RequestOptions option) {
        // Maps 1, 2 and 3 to LOW, NORMAL and HIGH.
        switch (config.getPriority()) {
            case 1:
                option = option.priority(Priority.LOW);
                break;
            case 2:
                option = option.priority(Priority.NORMAL);
                break;
            case 3:
                option = option.priority(Priority.HIGH);
                break;
            // Every other value, including an unset 0, gives IMMEDIATE, the highest Glide
            // priority.
            default:
                option = option.priority(Priority.IMMEDIATE);
                break;
        }
        return option;
    }

    /**
     * Selects exactly one load source by fixed precedence: URL, GlideUrl, file path, content URI,
     * resource id, resource drawable, File, InputStream, assets path, raw path. The first one
     * present wins, so a config with both a URL and a file path loads the URL. Returns null when
     * none is set.
     */
    private RequestBuilder<Drawable> getDrawableTypeRequest(SingleConfig config, RequestBuilder with) {
        if (!TextUtils.isEmpty(config.getUrl())) {
            with = with.load(ImageUtil.appendUrl(config.getUrl()));
        } else if (config.getGlideUrl() != null) {
            with = with.load(config.getGlideUrl());
        } else if (!TextUtils.isEmpty(config.getFilePath())) {
            with = with.load(ImageUtil.appendUrl(config.getFilePath()));
        } else if (!TextUtils.isEmpty(config.getContentProvider())) {
            with = with.load(Uri.parse(config.getContentProvider()));
        } else if (config.getResId() > 0) {
            with = with.load(config.getResId());
        } else if (config.getResDrawable() != null) {
            with = with.load(config.getResDrawable());
        } else if (config.getFile() != null) {
            with = with.load(config.getFile());
        } else if (config.getInputStream() != null) {
            // The whole stream is read into a byte array before Glide sees it, so the image is
            // held in memory once as raw bytes.
            with = with.load(ImageUtil.input2byte(config.getInputStream()));
        } else if (!TextUtils.isEmpty(config.getAssertspath())) {
            with = with.load(config.getAssertspath());
        } else if (!TextUtils.isEmpty(config.getRawPath())) {
            with = with.load(config.getRawPath());
        } else {
            return null;
        }
        return with;
    }

    // 设置 center-rect-round  rect-round  circle  模糊  彩色过滤
    private RequestOptions getShapeModeAndBlur(SingleConfig config, RequestOptions option) {
        // Fills the array in a fixed order, and Glide applies the transformations in array order:
        // colour and GPU effects first, then center crop with rounded corners, then the shape, and
        // last the custom transform. For example, blur + centerCropRectRound + shape 2 gives
        // [Blur, CenterCrop, RoundedCorners, CropCircle].
        int index = 0;
        // statisticsCount must predict exactly how many slots the branches below fill. One too few
        // overflows the array; one too many leaves a null entry handed to Glide.
        Transformation[] transformations = new Transformation[statisticsCount(config)];
        if (config.isNeedBlur()) {
            //模糊效果
            transformations[index++] = new BlurTransformation(config.getBlurRadius());
        }
        //亮度
        if (config.isNeedBrightness()) {
            transformations[index++] = new BrightnessFilterTransformation(config.getBrightnessLeve());
        }

        //灰色，像素层的变色效果
        if (config.isNeedGrayscale()) {
            transformations[index++] = new GrayscaleTransformation();
        }

        //彩色过滤效果
        if (config.isNeedFilteColor()) {
            transformations[index++] = new ColorFilterTransformation(config.getFilteColor());
        }
        //旋涡效果
        if (config.isNeedSwirl()) {
            transformations[index++] = new SwirlFilterTransformation(0.5f, 1.0f, new PointF(0.5f, 0.5f));
        }
        //卡通效果
        if (config.isNeedToon()) {
            transformations[index++] = new ToonFilterTransformation();
        }
        //怀旧效果
        if (config.isNeedSepia()) {
            transformations[index++] = new SepiaFilterTransformation();
        }
        //反差效果,对比
        if (config.isNeedContrast()) {
            transformations[index++] = new ContrastFilterTransformation(config.getContrastLevel());
        }
        //反色
        if (config.isNeedInvert()) {
            transformations[index++] = new InvertFilterTransformation();
        }
        //Pixel取样,马赛克
        if (config.isNeedPixelation()) {
            transformations[index++] = new PixelationFilterTransformation(config.getPixelationLevel());
        }
        //Sketch,素描
        if (config.isNeedSketch()) {
            transformations[index++] = new SketchFilterTransformation();
        }

        //Vignette,晕影
        if (config.isNeedVignette()) {
            transformations[index++] = new VignetteFilterTransformation(new PointF(0.5f, 0.5f),
                    new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 0.75f);
        }

        //中心裁剪圆角
        if (config.isNeedCenterCropRectRound()) {
            // The rounded-corner radius comes from config.getCenterCropRectRoundRadius() with a
            // margin of 0 on all corners. This transformation uses the two slots that
            // statisticsCount reserves for this option.
            RoundedCornersTransformation fIntRound = new RoundedCornersTransformation(config.getCenterCropRectRoundRadius(), 0, RoundedCornersTransformation.CornerType.ALL);
            // CenterCrop 放在 RoundedCornersTransformation 前面
            transformations[index++] = new CenterCrop();
            transformations[index++] = fIntRound;
        }
        // Shape modes 1 to 4 fill one slot: rounded rectangle, circle crop, square crop, or
        // PhotoCircleTransformation. Other values add nothing, which matches statisticsCount
        // counting only 1 to 4.
        switch (config.getShapeMode()) {
            case 1:
                transformations[index++] = new RoundedCornersTransformation(config.getRectRoundRadius(), 0, RoundedCornersTransformation.CornerType.ALL);
                break;
            case 2:
                transformations[index++] = new CropCircleTransformation();
                break;
            case 3:
                transformations[index++] = new CropSquareTransformation();
                break;
            case 4:
                transformations[index++] = new PhotoCircleTransformation(config.getContext());
                break;
        }
        // 自定义transform  最后添加,最上面效果
        if (config.getTransform() != null) {
            transformations[index++] = config.getTransform();
        }
        // When no effect or shape is requested the array is empty and the options are returned
        // unchanged, so any scale mode set earlier stays in force.
        if (transformations.length != 0) {
            option = option.transforms(transformations);
        }
        return option;
    }

    /**
     * Counts the slots getShapeModeAndBlur will fill, with one per enabled effect, one for shape
     * modes 1 to 4 and one for a custom transform. centerCropRectRound adds two, because it
     * contributes both CenterCrop and RoundedCornersTransformation. Example: blur + sepia +
     * centerCropRectRound + shape 3 gives 5.
     */
    private int statisticsCount(SingleConfig config) {
        int count = 0;
        if (config.getShapeMode() == 2 ||
                config.getShapeMode() == 1 ||
                config.getShapeMode() == 3 ||
                config.getShapeMode() == 4) {
            count++;
        }

        if (config.isNeedBlur()) {
            count++;
        }
        if (config.isNeedFilteColor()) {
            count++;
        }

        if (config.isNeedCenterCropRectRound()) {
            count++;
            count++;
        }
        if (config.isNeedBrightness()) {
            count++;
        }
        if (config.isNeedGrayscale()) {
            count++;
        }
        if (config.isNeedSwirl()) {
            count++;
        }
        if (config.isNeedToon()) {
            count++;
        }
        if (config.isNeedSepia()) {
            count++;
        }
        if (config.isNeedContrast()) {
            count++;
        }
        if (config.isNeedInvert()) {
            count++;
        }
        if (config.isNeedPixelation()) {
            count++;
        }
        if (config.isNeedSketch()) {
            count++;
        }

        if (config.isNeedVignette()) {
            count++;
        }
        if (config.getTransform() != null) {
            count++;
        }
        return count;
    }

    /**
     * Recursive pause also stops requests of the child fragments managed under the application
     * context's RequestManager.
     */
    @Override
    public void pause() {
        if (GlobalConfig.context != null) {
            Glide.with(GlobalConfig.context)
                    .pauseRequestsRecursive();
        }
    }

    @Override
    public void resume() {
        if (GlobalConfig.context != null) {
            Glide.with(GlobalConfig.context)
                    .resumeRequestsRecursive();
        }
    }

    /**
     * Glide requires clearDiskCache to run off the main thread. This method adds no thread switch,
     * so the caller must supply one.
     */
    @Override
    public void clearDiskCache() {
        if (GlobalConfig.context != null) {
            Glide.get(GlobalConfig.context)
                    .clearDiskCache();
        }
    }

    /**
     * Cancels any Glide request bound to this view and releases the resource it holds, so the view
     * can be reused or dropped.
     */
    @Override
    public void clearMomoryCache(View view) {
        Glide.with(view).clear(view);
    }

    @Override
    public void clearMomory() {
        // Glide expects clearMemory on the main thread; it empties the memory cache and bitmap
        // pool.
        if (GlobalConfig.context != null) {
            Glide.get(GlobalConfig.context)
                    .clearMemory();
        }
    }

    /**
     * The level is a ComponentCallbacks2 trim level, passed straight through; Glide trims its
     * caches more at higher levels.
     */
    @Override
    public void trimMemory(int level) {
        if (GlobalConfig.context != null) {
            Glide.get(GlobalConfig.context)
                    .onTrimMemory(level);
        }
    }

    /**
     * onLowMemory makes Glide clear its memory cache, bitmap pool and array pool at once.
     */
    @Override
    public void clearAllMemoryCaches() {
        if (GlobalConfig.context != null) {
            Glide.get(GlobalConfig.context)
                    .onLowMemory();
        }
    }

    /**
     * Each call starts a new unpooled thread that runs the service's download and save work off
     * the caller's thread.
     */
    @Override
    public void saveImageIntoGallery(DownLoadImageService service) {
        new Thread(service).start();
    }

    /**
     * Always answers false, whatever the URL; getCacheFile is the method that actually checks the
     * disk cache.
     */
    @Override
    public boolean isCached(String url) {
        return false;
    }

    /**
     * Adapts Glide's RequestListener to ILoadListener. Its boolean results pass through to Glide,
     * where true means the event was handled and the target is not notified.
     */
    class LoadListener implements RequestListener<Drawable> {

        private ILoadListener mLoadListener;

        public LoadListener(ILoadListener loadListener) {
            mLoadListener = loadListener;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Only String models are forwarded. For other models (Uri, File, resource id, bytes)
            // it returns false, so Glide continues its normal failure handling and the listener is
            // not called.
            if (model instanceof String) {
                return mLoadListener.onException(e, (String) model);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            // As with failures, only String models reach the listener. Returning false lets Glide
            // deliver the resource to the target as usual.
            if (model instanceof String) {
                return mLoadListener.onResourceReady(resource, (String) model);
            }
            return false;
        }
    }
}
