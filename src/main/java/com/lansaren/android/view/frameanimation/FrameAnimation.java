package com.lansaren.android.view.frameanimation;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame animation: the ordered list of frame images (in the app's assets or on disk) that a
 * {@link FrameAnimationView} plays, with the repeat and scale modes and the listener it reports to.
 */
public class FrameAnimation {

    public enum RepeatMode {
        /** play once, stop on the last frame */
        ONCE,
        /** loop from the first frame again */
        INFINITE,
        /** play forward then backward once */
        REVERSE_ONCE,
        /** play forward and backward in a loop */
        REVERSE_INFINITE
    }

    public enum ScaleType {
        FIT_XY, FIT_START, FIT_CENTER, FIT_END, CENTER, CENTER_INSIDE, CENTER_CROP, MATRIX
    }

    public interface FrameAnimationListener {
        void onAnimationStart();

        void onAnimationEnd();

        /**
         * @param progress   played part of one pass, 0..1
         * @param frame      index of the frame drawn, counted from the start of the animation
         * @param frameCount number of frames in one pass
         */
        void onProgress(float progress, int frame, int frameCount);
    }

    /** One frame image: a path in the assets or on disk. */
    public static class PathData {
        public static final int FROM_ASSETS = 0;
        public static final int FROM_FILE = 1;

        private final String path;
        private final int type;

        public PathData(String path, int type) {
            this.path = path;
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }
    }

    private final List<PathData> frames = new ArrayList<>();

    public FrameAnimation(List<PathData> frames) {
        if (frames != null) {
            this.frames.addAll(frames);
        }
    }

    public List<PathData> getFrames() {
        return frames;
    }

    public int getFrameCount() {
        return frames.size();
    }
}
