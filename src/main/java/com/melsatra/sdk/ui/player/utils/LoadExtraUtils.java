/*
 * Runs single load steps on image or video params: extra data, thumbnails, stabilizer, GPS, AAA,
 * exposure and the proxy file. Each step is wrapped in a ReleasableImpl that is added as a
 * reference on the params before the step and removed after it. Every method returns an int code.
 * It is 0 when the step is skipped for lack of data or ends without release, and the caller's
 * whenReleasedReturn when the ReleasableImpl reports its reference released. The stabilizer
 * loaders also return the caller's whenFailedReturn when loading fails.
 */
package com.melsatra.sdk.ui.player.utils;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.listener.ILoadStabilizerListener;
import com.melsatra.sdk.ui.player.ReleasableImpl;
import com.melsatra.sdk.ui.player.delegate.ProxyDelegate;
import com.melsatra.sdk.ui.player.image.IImageParams;
import com.melsatra.sdk.ui.player.video.IVideoParams;

public class LoadExtraUtils {

    private static final Logger sLogger = Logger.getLogger(LoadExtraUtils.class);

    /**
     * The ReleasableImpl here has no cancel action; extra data is loaded unconditionally, unlike
     * the thumbnail and data loaders, which first check a has* flag.
     */
    public static int loadExtraData(IImageParams imageParams, String debugTag, int whenReleasedReturn) {
        ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadExtraData", null);
        imageParams.addReference(releasableImpl);
        imageParams.loadExtraData();
        imageParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, whenReleasedReturn);
    }

    public static int loadThumbnail(IImageParams imageParams, String debugTag, int whenReleasedReturn) {
        // Without a thumbnail nothing is registered or loaded, and 0 comes back, the same code as
        // a load that ended normally.
        if (imageParams.hasThumbnail()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadThumbnail", null);
            imageParams.addReference(releasableImpl);
            imageParams.loadThumbnail();
            imageParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadStabilizer(IImageParams imageParams, ILoadStabilizerListener listener, String debugTag, int whenFailedReturn, int whenReleasedReturn) {
        if (imageParams.hasGyroList()) {
            // The Runnable given to ReleasableImpl calls cancelStabilizer, whereas loaders without
            // a cancel step pass null.
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadStabilizer", new Runnable() {
                @Override
                public void run() {
                    imageParams.cancelStabilizer();
                }
            });
            imageParams.addReference(releasableImpl);
            // Images always pass false; the video overload passes inputGyroBySegment() instead.
            imageParams.createStabilizer(false);
            boolean success = imageParams.loadStabilizer(listener);
            imageParams.removeReference(releasableImpl);

            // On failure whenFailedReturn is returned without the release check, and the update
            // calls below are skipped.
            if (!success) {
                return whenFailedReturn;
            }

            // These updates run after the reference is removed and before the release check, so
            // they are applied even when whenReleasedReturn is returned next.
            imageParams.updateStabilizer(imageParams.getStabType());
            imageParams.updateStabilizerByFovAndDistanceIfNeeded();
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadExtraData(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadExtraData", null);
        videoParams.addReference(releasableImpl);
        videoParams.loadExtraData();
        videoParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, whenReleasedReturn);
    }

    public static int loadThumbnail(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        if (videoParams.hasThumbnail()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadThumbnail", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadThumbnail();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadThumbnailExt(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        if (videoParams.hasThumbnailExt()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadThumbnailExt", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadThumbnailExt();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadStabilizer(IVideoParams videoParams, boolean inputByFrameTimestampInMs, ILoadStabilizerListener listener, String debugTag, int whenFailedReturn, int whenReleasedReturn) {
        if (videoParams.hasGyroList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadStabilizer", new Runnable() {
                @Override
                public void run() {
                    videoParams.cancelStabilizer();
                }
            });
            videoParams.addReference(releasableImpl);
            videoParams.createStabilizer(videoParams.inputGyroBySegment());
            boolean success = videoParams.loadStabilizer(listener);
            videoParams.removeReference(releasableImpl);

            if (!success) {
                return whenFailedReturn;
            }

            videoParams.updateStabilizer(videoParams.getStabType());
            videoParams.updateStabilizerByFovAndDistanceIfNeeded();
            // The frame-timestamp update runs last, after the stab-type and FOV/distance updates,
            // and only when the caller requests it.
            if (inputByFrameTimestampInMs) {
                videoParams.updateStabilizerByFrameTimestampInMs();
            }
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    /**
     * The GPS, AAA and exposure loaders share one pattern: a has* check, then a load wrapped by a
     * ReleasableImpl with no cancel action, whose tag suffix names the step.
     */
    public static int loadGpsData(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        if (videoParams.hasGpsList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadGps", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadGps();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadAAAData(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        if (videoParams.hasAAAList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadAAA", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadAAA();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int loadExposureData(IVideoParams videoParams, String debugTag, int whenReleasedReturn) {
        if (videoParams.hasExposureList()) {
            ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_loadExposure", null);
            videoParams.addReference(releasableImpl);
            videoParams.loadExposure();
            videoParams.removeReference(releasableImpl);
            return checkReleased(releasableImpl, whenReleasedReturn);
        }
        return 0;
    }

    public static int prepareProxy(IVideoParams videoParams, final ProxyDelegate proxyDelegate, final String debugTag, int whenReleasedReturn) {
        // The cancel action targets the ProxyDelegate while the reference sits on videoParams;
        // proxy preparation has no has* check.
        ReleasableImpl releasableImpl = new ReleasableImpl(debugTag + "_generateProxy", new Runnable() {
            @Override
            public void run() {
                proxyDelegate.cancelProxyFile();
            }
        });
        videoParams.addReference(releasableImpl);
        proxyDelegate.prepareProxyFile();
        videoParams.removeReference(releasableImpl);
        return checkReleased(releasableImpl, whenReleasedReturn);
    }

    /**
     * Returns whenReleasedReturn when isReferenceReleased() is true, otherwise 0, so a
     * whenReleasedReturn of 0 makes a released step indistinguishable from one that ended
     * normally.
     */
    private static int checkReleased(ReleasableImpl releasableImpl, int whenReleasedReturn) {
        return releasableImpl.isReferenceReleased() ? whenReleasedReturn : 0;
    }

}
