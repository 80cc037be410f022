/*
 * Converts video, photo and BGM files into clip objects for two engines: a previewer
 * (BMGSourceClip subtypes) and an exporter (ExporterClip). For video, prepareTimeScales builds
 * speed segments over [0, duration] from the sorted speed sections and the source speed. It then
 * splits segments at the trim points and, when the duration limit is on, drops segments outside
 * the trim range. The ICallback passed in decides whether each segment is a previewer
 * ClipTimeScale or an ExporterTimeScale, so one algorithm serves both engines. Each segment's
 * factor is the reciprocal of a speed, so 2x speed gives 0.5.
 */
package com.melsatra.sdk.ui.player.utils;

import com.melsatra.arvbmg.exporter.ExporterClip;
import com.melsatra.arvbmg.exporter.ExporterClip.ExporterTimeScale;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource.ClipTimeScale;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource.EntireBgmSourceClip;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource.FileSourceClip;
import com.melsatra.arvbmg.previewer.BMGPreviewerSource.ImageSourceClip;
import com.melsatra.arvbmg.previewer.BMGSourceClip;
import com.melsatra.sdk.ui.player.params.SpeedSection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class BMGUtils {

    /**
     * 预览时慢速片段使用的 repeatToFps
     */
    private static int PREVIEWER_REPEAT_TO_FPS = 30;

    /**
     * 将传入的视频/照片文件，转换成预览引擎用的SourceClip
     *
     * @param paths 视频/照片文件列表
     * @return 预览引擎用的SourceClip
     */
    public static BMGSourceClip prepareBMGSourceClip(
            String[] paths,
            boolean isVideo, double imageDuration, long duration,
            boolean useOriginalAudio, float alAudioVolume,
            List<SpeedSection> speedSections, float sourceSpeed,
            long trimIn, long trimOut,
            long timelineStart, float rate, long[] stabilizationData, boolean enableDurationLimit) {

        // trimDuration is {trimIn, trimOut} after clamping, or {0, duration} when
        // enableDurationLimit is false; the time scales below are still split at trimIn and
        // trimOut either way, and only the dropping step depends on the flag.
        long[] trimDuration = prepareTrimRange(duration, trimIn, trimOut, enableDurationLimit);
        if (isVideo) {
            // 拼出来一系列factor
            List<Object> timeScaleList = prepareTimeScales(
                    duration, speedSections, sourceSpeed, trimIn, trimOut, enableDurationLimit,
                    new ICallback() {
                        @Override
                        public Object createTimeScale(double startTimeInSrc, double endTimeInSrc, double scale) {
                            // The fourth argument is true only when scale is at most 1/16: speed
                            // 16 gives scale 0.0625, and 0.0625 * 16 = 1, so true; speed 2 gives
                            // 0.5 * 16 = 8, so false. Every previewer segment gets repeatToFps 30.
                            return new ClipTimeScale(startTimeInSrc, endTimeInSrc, scale, (scale * 16) <= 1, PREVIEWER_REPEAT_TO_FPS);
                        }

                        @Override
                        public double getStartTimeInSrc(Object timeScale) {
                            return ((ClipTimeScale) timeScale).getStartTimeInSrc();
                        }

                        @Override
                        public double getEndTimeInSrc(Object timeScale) {
                            return ((ClipTimeScale) timeScale).getEndTimeInSrc();
                        }

                        @Override
                        public double getScale(Object timeScale) {
                            return ((ClipTimeScale) timeScale).getScale();
                        }
                    }
            );
            // Each element can be cast because every segment, split or kept unchanged, was made by
            // the callback above.
            ClipTimeScale[] timeScales = new ClipTimeScale[timeScaleList.size()];
            for (int i = 0; i < timeScaleList.size(); i++) {
                timeScales[i] = (ClipTimeScale) timeScaleList.get(i);
            }
            // All paths go into one clip, and the rate is passed inverted: rate 2 gives 0.5f, and
            // rate 0 gives float Infinity rather than an exception.
            return new FileSourceClip(Arrays.asList(paths),
                    trimDuration[0],
                    trimDuration[1], duration, 1f / rate, useOriginalAudio, timeScales, timelineStart, 0, alAudioVolume, 0, 0, stabilizationData);
        } else {
            // A photo uses only paths[0] and gets trimDuration[1] (the clamped trimOut or
            // duration) together with imageDuration; trimDuration[0] is not used on this path.
            return new ImageSourceClip(paths[0], trimDuration[1], imageDuration, timelineStart, stabilizationData);
        }
    }

    /**
     * 将传入的视频/照片文件，转换成导出引擎用的ExporterClip
     *
     * @param paths 视频/照片文件列表
     * @return 导出引擎用的ExporterClip
     */
    public static ExporterClip prepareExporterClip(
            String[] paths, boolean isVideo, long duration,
            boolean useOriginalAudio, float alAudioVolume,
            List<SpeedSection> speedSections, float sourceSpeed,
            long trimIn, long trimOut,
            long timelineStart, long[] stabilizationData, int clip_mode, boolean enableDurationLimit) {

        long[] trimDuration = prepareTrimRange(duration, trimIn, trimOut, enableDurationLimit);

        if (isVideo) {
            // 拼出来一系列factor
            List<Object> timeScaleList = prepareTimeScales(
                    duration, speedSections, sourceSpeed, trimIn, trimOut, enableDurationLimit,
                    new ICallback() {
                        @Override
                        public Object createTimeScale(double startTimeInSrc, double endTimeInSrc, double scale) {
                            ExporterClip.ExporterTimeScale exporterTimeScale = new ExporterClip.ExporterTimeScale();
                            // The casts drop any fractional part of a boundary, so 1000.9 becomes
                            // 1000; repeatToFps is 0 here, unlike the previewer's 30.
                            exporterTimeScale.startTimeMs = (long) startTimeInSrc;
                            exporterTimeScale.endTimeMs = (long) endTimeInSrc;
                            exporterTimeScale.factor = scale;
                            exporterTimeScale.repeatToFps = 0;
                            return exporterTimeScale;
                        }

                        @Override
                        public double getStartTimeInSrc(Object timeScale) {
                            return ((ExporterTimeScale) timeScale).startTimeMs;
                        }

                        @Override
                        public double getEndTimeInSrc(Object timeScale) {
                            return ((ExporterTimeScale) timeScale).endTimeMs;
                        }

                        @Override
                        public double getScale(Object timeScale) {
                            return ((ExporterTimeScale) timeScale).factor;
                        }
                    }
            );

            ExporterTimeScale[] exporterTimeScales = new ExporterTimeScale[timeScaleList.size()];
            for (int i = 0; i < timeScaleList.size(); i++) {
                exporterTimeScales[i] = (ExporterTimeScale) timeScaleList.get(i);
            }

            // On this path stabilizationData must be non-null with at least one element, because
            // its first value is read; the audio flag passed is the negation of useOriginalAudio.
            ExporterClip videoClip = ExporterClip.createExporterVideoClip(paths,
                    trimDuration[0],
                    trimDuration[1], exporterTimeScales,
                    timelineStart, !useOriginalAudio,
                    true, clip_mode, stabilizationData[0], false, 0, 0);
            videoClip.setAudioVolume(alAudioVolume);
            return videoClip;
        } else {
            // Only paths[0] is used, and the image clip gets trimDuration[1] with no time scales.
            return ExporterClip.createExporterImageClip(paths[0], trimDuration[1],
                    timelineStart, clip_mode);
        }

    }

    /**
     * offset is passed as both the third and the fourth constructor argument.
     */
    public static EntireBgmSourceClip prepareEntireBgmSourceClip(String bgmPath, long offset, long totalLength) {
        return new EntireBgmSourceClip(bgmPath, totalLength, offset, offset);
    }

    /**
     * 将传入的BGM文件，转换成导出引擎用的ExporterClip
     *
     * @param path BGM文件地址
     * @return 导出引擎用的BGM ExporterClip
     */
    public static ExporterClip prepareBgmExporterClip(String path, long trimOut, long offset) {
        // The factory receives offset before trimOut, the reverse of this method's parameter
        // order.
        return ExporterClip.createExporterBGMClip(path, offset, trimOut, true, false, 0, 0);
    }

    /**
     * 只生成导出引擎用的 ExporterTimeScale 数组
     */
    public static ExporterTimeScale[] prepareExporterTimeScale(long duration,
                                                               List<SpeedSection> speedSections, float sourceSpeed,
                                                               long trimIn, long trimOut,
                                                               boolean enableDurationLimit) {
        // 拼出来一系列factor
        List<Object> timeScaleList = prepareTimeScales(duration, speedSections, sourceSpeed,
                trimIn, trimOut, enableDurationLimit,
                new ICallback() {
                    @Override
                    public Object createTimeScale(double startTimeInSrc, double endTimeInSrc, double scale) {
                        ExporterClip.ExporterTimeScale exporterTimeScale = new ExporterClip.ExporterTimeScale();
                        exporterTimeScale.startTimeMs = (long) startTimeInSrc;
                        exporterTimeScale.endTimeMs = (long) endTimeInSrc;
                        exporterTimeScale.factor = scale;
                        exporterTimeScale.repeatToFps = 0;
                        return exporterTimeScale;
                    }

                    @Override
                    public double getStartTimeInSrc(Object timeScale) {
                        return ((ExporterTimeScale) timeScale).startTimeMs;
                    }

                    @Override
                    public double getEndTimeInSrc(Object timeScale) {
                        return ((ExporterTimeScale) timeScale).endTimeMs;
                    }

                    @Override
                    public double getScale(Object timeScale) {
                        return ((ExporterTimeScale) timeScale).factor;
                    }
                }
        );

        // Yields the same ExporterTimeScale array that prepareExporterClip hands to its video
        // clip, for callers that need only the segments.
        ExporterTimeScale[] exporterTimeScales = new ExporterTimeScale[timeScaleList.size()];
        for (int i = 0; i < timeScaleList.size(); i++) {
            exporterTimeScales[i] = (ExporterTimeScale) timeScaleList.get(i);
        }

        return exporterTimeScales;
    }

    /**
     * Example with duration 10000, sourceSpeed 1 and one section [2000,4000] at speed 2: the loop
     * yields [0,2000] at 1.0, [2000,4000] at 0.5 and the tail [4000,10000] at 1.0, and the trim
     * steps below then act on that list.
     */
    public static List<Object> prepareTimeScales(long duration,
                                                 List<SpeedSection> speedSections, float sourceSpeed,
                                                 long trimIn, long trimOut, boolean enableDurationLimit, ICallback callback) {
        if (speedSections != null) {
            // The sort is in place, so the caller's list is reordered; the gap filling below
            // depends on ascending order from SpeedSection's natural ordering.
            Collections.sort(speedSections);
        }
        // 拼出来一系列factor
        List<Object> timeScaleList = new ArrayList<>();

        // With no sections the whole source is one segment at factor 1/sourceSpeed; sourceSpeed 0
        // gives double Infinity, not an exception.
        if (speedSections == null || speedSections.size() == 0) {
            timeScaleList.add(callback.createTimeScale(0, duration, 1.0 / sourceSpeed));
        } else {
            long previousEndTime = 0;
            for (int i = 0; i < speedSections.size(); i++) {
                // 填充两个测速点之间的片段拍摄倍速
                if (speedSections.get(i).getStartTime() > previousEndTime) {
                    // A filler is added only when a section starts strictly after the previous
                    // end; a section starting at or before previousEndTime adds none.
                    timeScaleList.add(callback.createTimeScale(previousEndTime,
                            speedSections.get(i).getStartTime(), 1.0 / sourceSpeed));
                }
                // 测速片段
                timeScaleList.add(callback.createTimeScale(speedSections.get(i).getStartTime(),
                        speedSections.get(i).getEndTime(), 1.0 / speedSections.get(i).getSpeed()));
                // After the loop this holds the last section's end, so the tail filler covers only
                // the time after the final section.
                previousEndTime = speedSections.get(i).getEndTime();
            }
            // 填充最后一个测速片段的结尾
            if (previousEndTime < duration) {
                timeScaleList.add(callback.createTimeScale(previousEndTime, duration, 1.0 / sourceSpeed));
            }
        }

        // 处理修剪后的factor
        timeScaleList = trimTimeScaleList(timeScaleList, duration, trimIn, trimOut, callback);

        // 根据修剪后的范围，剪掉超出范围的Factor节点
        if (enableDurationLimit) {
            // This runs after splitting, so whole pieces are dropped right at the trim points.
            // With trimIn 1000 and trimOut 8000, [0,10000] becomes [0,1000], [1000,8000] and
            // [8000,10000], and only [1000,8000] survives. It uses the clamped trimIn and trimOut,
            // the same range the clip is given.
            long[] trimRange = prepareTrimRange(duration, trimIn, trimOut, true);
            // Removing through the iterator lets the list shrink while it is walked; a segment
            // that only touches the range, such as one ending exactly at trimIn, is dropped too.
            Iterator<Object> it = timeScaleList.iterator();
            while (it.hasNext()) {
                Object timeScale = it.next();
                if (callback.getStartTimeInSrc(timeScale) >= trimRange[1] ||
                        callback.getEndTimeInSrc(timeScale) <= trimRange[0]) {
                    it.remove();
                }
            }
        }

        return timeScaleList;
    }

    /**
     * 在 trimIn / trimOut 处切开跨越剪辑点的 factor 片段
     */
    private static List<Object> trimTimeScaleList(List<Object> list, long srcDuration, double trimIn, double trimOut, ICallback callback) {

        // These clamps match prepareTrimRange with the limit on, so the split points equal the
        // range used later for dropping.
        if (trimIn < 0 || trimIn > srcDuration) {
            trimIn = 0;
        }

        if (trimOut < 0 || trimOut > srcDuration) {
            trimOut = srcDuration;
        }

        List<Object> result = new ArrayList<>();
        // Comparisons are strict, so a trim point lying on a segment boundary causes no split, and
        // that segment is copied as is.
        for (int i = 0; i < list.size(); i++) {
            /**
             * 包含TrimIn
             */
            if (callback.getStartTimeInSrc(list.get(i)) < trimIn && trimIn < callback.getEndTimeInSrc(list.get(i))) {
                // start /<----<trimIn>------------------------<>--------/  end
                if (callback.getStartTimeInSrc(list.get(i)) < trimOut && trimOut < callback.getEndTimeInSrc(list.get(i))) {
                    // 全部剪断，包含
                    //        |<--------<trimIn><trimOut>------------>|
                    result.add(callback.createTimeScale(callback.getStartTimeInSrc(list.get(i)), trimIn, callback.getScale(list.get(i))));
                    // For example, a segment [4000,10000] at 0.5 with trimIn 5000 and trimOut 9000
                    // becomes [4000,5000], [5000,9000] and [9000,10000], each at 0.5.
                    result.add(callback.createTimeScale(trimIn, trimOut, callback.getScale(list.get(i))));
                    result.add(callback.createTimeScale(trimOut, callback.getEndTimeInSrc(list.get(i)), callback.getScale(list.get(i))));
                } else {
                    // 2段剪断
                    //        |<--------<trimIn>------------------------>|
                    result.add(callback.createTimeScale(callback.getStartTimeInSrc(list.get(i)), trimIn, callback.getScale(list.get(i))));
                    // This branch is taken when trimOut lies outside the segment or on its edge:
                    // [0,4000] with trimIn 1000 and trimOut 8000 gives [0,1000] and [1000,4000].
                    result.add(callback.createTimeScale(trimIn, callback.getEndTimeInSrc(list.get(i)), callback.getScale(list.get(i))));
                }
            } else
                /**
                 * 包含trimOut
                 */
                // .... /-------<trimIn>-------<><trimOut>-------> ....
                if (callback.getStartTimeInSrc(list.get(i)) < trimOut && trimOut < callback.getEndTimeInSrc(list.get(i))) {
                    // 2段剪断
                    result.add(callback.createTimeScale(callback.getStartTimeInSrc(list.get(i)), trimOut, callback.getScale(list.get(i))));
                    // This branch is reached only when trimIn is not strictly inside the segment:
                    // [4000,10000] with trimIn 1000 and trimOut 8000 gives [4000,8000] and
                    // [8000,10000].
                    result.add(callback.createTimeScale(trimOut, callback.getEndTimeInSrc(list.get(i)), callback.getScale(list.get(i))));
                } else {
                    // ... |-------------<>-------------> ... 或者 ... <-------------<>-------------| ...
                    // 不在剪切范围内
                    result.add(list.get(i));
                }
        }

        return result;
    }

    /**
     * Each bound is checked on its own: with duration 10000, trimIn -5 and trimOut 12000 become 0
     * and 10000, while 3000 and 7000 stay unchanged; with the limit off the inputs are ignored and
     * {0, duration} is returned.
     */
    private static long[] prepareTrimRange(long duration, long trimIn, long trimOut, boolean enableDurationLimit) {
        if (enableDurationLimit) {
            if (trimIn < 0 || trimIn > duration) {
                trimIn = 0;
            }
            if (trimOut < 0 || trimOut > duration) {
                trimOut = duration;
            }
        } else {
            trimIn = 0;
            trimOut = duration;
        }
        return new long[]{trimIn, trimOut};
    }

    /**
     * Lets prepareTimeScales create and read segments without knowing their concrete type; each
     * Object handed to a getter must come from the same callback's createTimeScale, since the
     * getters cast to that type.
     */
    public interface ICallback {
        Object createTimeScale(double start, double end, double scale);

        double getStartTimeInSrc(Object timeScale);

        double getEndTimeInSrc(Object timeScale);

        double getScale(Object timeScale);
    }
}
