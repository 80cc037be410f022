/*
 * Converts anchor timestamps from camera time to millisecond offsets from the start of the video,
 * editing the given AnchorData objects in place and returning the same list. Ordinary video
 * subtracts the first video timestamp, while time-lapse video maps each timestamp to the index of
 * the nearest frame in the time-lapse list and scales that index by the frame rate. Entries whose
 * values are all at or before the start are dropped, negative values in the remaining entries are
 * raised to 0, and each converted record is then marked as video time.
 */
package com.melsatra.sdk.model.anchor;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.timelapse.TimeLapseData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnchorDataUtils {

    private static final Logger sLogger = Logger.getLogger(AnchorDataUtils.class);

    /**
     * 偏移 anchorData 中视频时间
     * 比如视频首毫秒时间戳为 2500
     * 类型为 TIMESTAMP_TYPE_CAMERA 的 anchorData 中 102345 需要变换到视频时间格式 99845
     */
    public static List<AnchorData> convertAnchorDataList(List<AnchorData> anchorDataList, long firstVideoTime, boolean timeLapse, double frameRate, List<TimeLapseData> timelapseDataList) {

        // Records already in video time are skipped, so calling this again on the same list does
        // not shift them twice.
        for (AnchorData anchorData : anchorDataList) {
            if (anchorData.getTimestampType() != AnchorData.TIMESTAMP_TYPE_CAMERA) {
                // 类型不需要变换直接跳过
                continue;
            }
            // 1 确定各个时间戳距离视频首时间戳的时间长度
            List<Long[]> offsetTimeList = new ArrayList<>();
            if (timeLapse) {
                // 延时摄影
                if (timelapseDataList == null || timelapseDataList.size() == 0) {
                    sLogger.e("can't convertAnchorDataList for time lapse video because timelapseDataList is empty");
                    // This early return leaves records converted earlier in this loop in video
                    // time and the remaining records in camera time.
                    return anchorDataList;
                }
                // 1.1 延时摄影时先找到和 anchorData 时间戳最近的帧
                for (Long[] points : anchorData.getTimestampList()) {
                    Long[] offsetTime = new Long[points.length];
                    // 1.2 根据帧的时间戳和帧率确定时间戳距离视频首时间戳的时间长度（单位：毫秒）
                    // offset = 1000 * frameIndex / frameRate
                    for (int i = 0; i < points.length; i++) {
                        int frameIndex = findNearestTimestampIndex(points[i], timelapseDataList);
                        // frameIndex * 1000 is computed as an int before the division by the
                        // double rate: index 60 at 30 fps gives 60000 / 30.0 = 2000 ms.
                        offsetTime[i] = (long) (frameIndex * 1000 / frameRate);
                    }
                    offsetTimeList.add(offsetTime);
                }
            } else {
                // 非延时摄影直接使用差值时间戳计算
                for (Long[] points : anchorData.getTimestampList()) {
                    Long[] offsetTime = new Long[points.length];
                    for (int i = 0; i < points.length; i++) {
                        // With a first video time of 2500, camera time 102345 becomes 99845.
                        offsetTime[i] = points[i] - firstVideoTime;
                    }
                    offsetTimeList.add(offsetTime);
                }
            }
            // 2 移除视频时间不为正数的高光点
            for (Iterator<Long[]> iterator = offsetTimeList.iterator(); iterator.hasNext(); ) {
                Long[] offsetTimes = iterator.next();
                // Zero counts as not positive, so a single-point entry exactly at the video start
                // (offset 0) is removed as well.
                boolean isAllNegative = true;
                for (long offsetTime : offsetTimes) {
                    if (offsetTime > 0) {
                        isAllNegative = false;
                        break;
                    }
                }

                // [-a, -b] 全不为正数表示都在片头之前，移除
                if (isAllNegative) {
                    sLogger.d("remove anchorData, type: " + anchorData.getType() + ", time at: " + Arrays.toString(offsetTimes));
                    iterator.remove();
                } else {
                    // [-a, b] 之类的把负数改为 0
                    for (int i = 0; i < offsetTimes.length; i++) {
                        long time = offsetTimes[i];
                        if (time < 0) {
                            sLogger.d("format anchorData, type: " + anchorData.getType() + ", time at: " + Arrays.toString(offsetTimes) + ", from " + time + " to 0");
                            offsetTimes[i] = 0L;
                        }
                    }
                }
            }
            // 3 为 anchorData 设置相对视频的新时间
            anchorData.setTimestampList(offsetTimeList);
            // 4 设置 anchorData 类型已更新为 TIMESTAMP_TYPE_VIDEO
            anchorData.setTimestampType(AnchorData.TIMESTAMP_TYPE_VIDEO);
        }
        return anchorDataList;
    }

    /**
     * Keys a map by absolute distance to each frame timestamp and returns the index stored under
     * the smallest key. Equal distances overwrite one another, so a tie goes to the later frame:
     * with frames 100, 200, 300 and anchor 250, both 200 and 300 are 50 away and index 2 is
     * returned. The list must be non-empty, which the caller checks first.
     */
    private static int findNearestTimestampIndex(long anchorTimestamp, List<TimeLapseData> timelapseDataList) {
        Map<Long, Integer> map = new HashMap<>();
        for (int i = 0; i < timelapseDataList.size(); i++) {
            TimeLapseData lapseData = timelapseDataList.get(i);
            long timestamp = lapseData.getTimestamp();
            long diff = Math.abs(anchorTimestamp - timestamp);
            map.put(diff, i);
        }
        Object[] keys = map.keySet().toArray();
        Arrays.sort(keys);
        // 时间戳差值最小的就是最接近的
        int index = map.get(keys[0]);
        return index;
    }

}
