package com.lansaren.android.view.frameanimation;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds frame lists for {@link FrameAnimationView} from a folder of images in the app's assets
 * (or on disk): the files of the folder in name order are the frames.
 */
public class FrameAnimationUtil {

    private FrameAnimationUtil() {
    }

    public static FrameAnimation createAnimation(Context context, String assetsDir) {
        return new FrameAnimation(getPathList(context, assetsDir));
    }

    public static List<FrameAnimation.PathData> loadFrames(Context context, String assetsDir) {
        return getPathList(context, assetsDir);
    }

    /** The frames of one assets folder, in file name order; empty when the folder is missing. */
    public static List<FrameAnimation.PathData> getPathList(Context context, String assetsDir) {
        List<FrameAnimation.PathData> list = new ArrayList<>();
        String[] names = null;
        try {
            names = context.getAssets().list(assetsDir);
        } catch (IOException ignored) {
        }
        if (names != null && names.length > 0) {
            Arrays.sort(names);
            for (String name : names) {
                list.add(new FrameAnimation.PathData(assetsDir + "/" + name, FrameAnimation.PathData.FROM_ASSETS));
            }
            return list;
        }
        File dir = new File(assetsDir);
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                list.add(new FrameAnimation.PathData(file.getAbsolutePath(), FrameAnimation.PathData.FROM_FILE));
            }
        }
        return list;
    }

    /** The frames of several assets folders played one after another. */
    public static List<FrameAnimation.PathData> loadMergedFrames(Context context, String... assetsDirs) {
        List<FrameAnimation.PathData> list = new ArrayList<>();
        for (String dir : assetsDirs) {
            list.addAll(getPathList(context, dir));
        }
        return list;
    }
}
