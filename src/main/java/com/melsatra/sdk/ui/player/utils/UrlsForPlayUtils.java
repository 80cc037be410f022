/*
 * Picks which URL array to play or edit from, for a video's params or a work: the lrv URLs when
 * useLrv is set and they exist, otherwise getUrlsForPlay. Both overloads follow the same rule and
 * log which choice was made.
 */
package com.melsatra.sdk.ui.player.utils;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.IWork;
import com.melsatra.sdk.ui.player.video.IVideoParams;

public class UrlsForPlayUtils {

    private static final Logger sLogger = Logger.getLogger(UrlsForPlayUtils.class);

    /**
     * 播放和编辑时选择合适的Urls：lrv or not
     */
    public static String[] getUrlsPrior(IVideoParams videoParams, boolean useLrv) {
        if (useLrv) {
            String[] lrvUrlsForPlay = videoParams.getLrvUrlsForPlay();
            // A null or empty lrv array counts as absent; with useLrv true and an empty array, the
            // regular URLs are returned.
            if (lrvUrlsForPlay != null && lrvUrlsForPlay.length > 0) {
                sLogger.d("getUrlsPrior, use lrv urls, and lrv urls exist");
                return lrvUrlsForPlay;
            } else {
                sLogger.d("getUrlsPrior, use lrv urls, but lrv urls do not exist, use urls instead");
                return videoParams.getUrlsForPlay();
            }
        } else {
            sLogger.d("getUrlsPrior, use urls");
            return videoParams.getUrlsForPlay();
        }
    }

    /**
     * 播放和编辑时选择合适的Urls：lrv or not
     */
    public static String[] getUrlsPrior(IWork work, boolean useLrv) {
        if (useLrv) {
            String[] lrvUrlsForPlay = work.getLrvUrlsForPlay();
            // Same fallback as the IVideoParams overload: a null or empty lrv array returns
            // getUrlsForPlay.
            if (lrvUrlsForPlay != null && lrvUrlsForPlay.length > 0) {
                sLogger.d("getUrlsPrior, use lrv urls, and lrv urls exist");
                return lrvUrlsForPlay;
            } else {
                sLogger.d("getUrlsPrior, use lrv urls, but lrv urls do not exist, use urls instead");
                return work.getUrlsForPlay();
            }
        } else {
            sLogger.d("getUrlsPrior, use urls");
            return work.getUrlsForPlay();
        }
    }

}
