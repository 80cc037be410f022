/*
 * Turns a timeline of camera records (pivot points, smart-track and viewfinder segments) into an
 * ordered list of play states for playback. preparePlayStateList first clones each record's points
 * and smooths those of smart-track and viewfinder records. It then passes each copy through an
 * IRecordConverter and walks adjacent pairs, from an empty slot before the first record to one
 * after the last. For each pair it emits the front record's own state plus the transition or pivot
 * states that bridge the gap. getFrontStatePoint reads back the list being built so a new
 * transition starts from the pose last reached, and mergePoints finally folds consecutive pivot
 * states into one.
 */
package com.melsatra.sdk.ui.player.utils;

import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.viewconstraint.Constraint;
import com.melsatra.sdk.ui.player.params.Record;
import com.melsatra.sdk.ui.player.params.playstate.PivotPointState;
import com.melsatra.sdk.ui.player.params.playstate.PlayState;
import com.melsatra.sdk.ui.player.params.playstate.SmartTrackState;
import com.melsatra.sdk.ui.player.params.playstate.StatePoint;
import com.melsatra.sdk.ui.player.params.playstate.TransformUtils;
import com.melsatra.sdk.ui.player.params.playstate.TransitionState;
import com.melsatra.sdk.ui.player.params.playstate.ViewFinderState;

import java.util.ArrayList;
import java.util.List;

public class PlayStateUtils {

    private static final Logger sLogger = Logger.getLogger(PlayStateUtils.class);

    /**
     * startTime and endTime bound the draft: a leading state is added only when the first record
     * starts after startTime, and a trailing viewfinder ease-out only when the last record ends
     * before endTime, clipped to it. The gap between two records is handled in one of four ways,
     * chosen by whether each side is a pivot point.
     */
    public static List<PlayState> preparePlayStateList(List<Record> recordList,
                                                       long startTime, long endTime, double viewfinderTransitionRatio,
                                                       int[] azimuths,
                                                       Constraint constraint, IRecordConverter recordConverter) {
        List<Record> smoothedList = new ArrayList<>();

        // 复制一份，平滑用
        for (Record record : recordList) {
            if (null == record) {
                sLogger.e("RecordList contains null??? ignored~");
                continue;
            }
            // Points are cloned so that smoothing and the later steps work on copies rather than
            // on the caller's records.
            ArrayList<StatePoint> smoothedPointList = new ArrayList<>();
            for (StatePoint statePoint : record.getPointList()) {
                smoothedPointList.add(statePoint.clone());
            }
            // Only smart-track and viewfinder paths are smoothed; pivot records keep their points
            // as recorded.
            if (record.getType() == Record.Type.SMARTTRACK || record.getType() == Record.Type.VIEWFINDER) {
                smoothedPointList = TransformUtils.smoothStatePoints(smoothedPointList);
            }
            smoothedList.add(new Record(record.getId(), record.getType(), record.getRatios(),
                    record.getConstraintName(), smoothedPointList, record.getInterpolator()));
        }

        List<PlayState> playStateList = new ArrayList<>();
        // 为防止传空
        if (null == recordConverter) {
            sLogger.e("recordConverter is null!");
            // The fallback converter returns a new Record that reuses the smoothed point list, so
            // the loop below always has a converter to call.
            recordConverter = new IRecordConverter() {
                @Override
                public Record convert(Record record, int[] azimuths, Constraint constraint) {
                    // 必须重新new一个Record
                    return new Record(record.getId(), record.getType(), record.getRatios(),
                            record.getConstraintName(), record.getPointList(), record.getInterpolator());
                }
            };
        }
        List<Record> modifiedRecordList = new ArrayList<>();
        for (int i = 0; i < smoothedList.size(); i++) {
            modifiedRecordList.add(recordConverter.convert(
                    smoothedList.get(i),
                    azimuths,
                    constraint));
        }

        // Starting at -1 and stopping at size-1 also visits the two ends; with three records the
        // pairs are (null,r0), (r0,r1), (r1,r2), (r2,null). Each record's own state is added once,
        // when it is the front of a pair.
        for (int i = -1; i < modifiedRecordList.size(); i++) {
            // i小于0或者大于size的情况，表示两端的情况，只处理一侧
            Record front = getRecord(modifiedRecordList, i);
            Record back = getRecord(modifiedRecordList, i + 1);
            // front back都存在的处理方式
            if (front != null && back != null) {
                playStateList.add(getPlayState(front));
                // pivot接pivot，不插入过渡点
                if (front.getType() == Record.Type.PIVOTPOINT && back.getType() == Record.Type.PIVOTPOINT) {
                    continue;
                }
                // pivot接其他，需要插入过渡点
                else if (front.getType() == Record.Type.PIVOTPOINT && back.getType() != Record.Type.PIVOTPOINT) {
                    // The gap runs from the last point of front to the first point of back.
                    long duration = getDurationTime(front, back);
                    long minTransDuration = getMinTransitionTime(viewfinderTransitionRatio);
                    // Example with ratio 1.0, so the minimum is 500 ms: a 2000 ms gap gets a
                    // transition over the last 500 ms before back begins, while a 300 ms gap only
                    // gets a pivot state at back's first point.
                    if (duration > minTransDuration) {
                        // 插入过渡状态
                        long transStartTime = back.getFirstPoint().getTime() - getMinTransitionTime(viewfinderTransitionRatio);
                        // 获取TransitionState需要前面的playstate
                        StatePoint transStartPoint = getFrontStatePoint(playStateList, transStartTime);
                        playStateList.add(buildTranState(transStartPoint, back.getFirstPoint()));
                    } else {
                        // 时长不够，创建点状态
                        PivotPointState pivotPointState = new PivotPointState();
                        pivotPointState.addPoint(back.getFirstPoint());
                        playStateList.add(pivotPointState);
                    }
                }
                // 后面接pivot
                else if (front.getType() != Record.Type.PIVOTPOINT && back.getType() == Record.Type.PIVOTPOINT) {
                    // A pivot follows a moving segment, so a pivot state is built holding the pose
                    // the segment ends in.
                    PivotPointState pivotPointState = new PivotPointState();
                    long duration = getDurationTime(front, back);
                    long minTransDuration = getMinTransitionTime(viewfinderTransitionRatio);
                    if (duration > minTransDuration) {
                        // A viewfinder front first eases back to the default fov and distance,
                        // keeping its yaw, over one minimum transition. The pivot then takes its
                        // pose from that just-added transition at its end time.
                        if (front.getType() == Record.Type.VIEWFINDER) {
                            // 前面的是取景，需要加个过渡
                            long tranEndTime = front.getLastPoint().getTime() + getMinTransitionTime(viewfinderTransitionRatio);
                            playStateList.add(buildTranState(front.getLastPoint(), buildViewFinderTranEndPoint(front.getLastPoint(), tranEndTime, constraint)));
                            pivotPointState.addPoint(getFrontStatePoint(playStateList, tranEndTime));
                        } else {
                            // 前面是SMARTTRACK，直接插入点状态
                            pivotPointState.addPoint(front.getLastPoint());
                        }
                        playStateList.add(pivotPointState);
                    } else {
                        // When the gap is too short for an ease-out, the pivot simply holds
                        // front's last point.
                        pivotPointState.addPoint(front.getLastPoint());
                        playStateList.add(pivotPointState);
                    }
                }
                // 前后都是其他
                else {
                    // Both sides are moving segments. The gap must exceed one minimum transition,
                    // or two when front is a viewfinder that needs its own ease-out before the
                    // ease-in. For example, with ratio 1.0 a viewfinder front needs more than 1000
                    // ms.
                    long twoMinTransDuration = 0;
                    if (front.getType() == Record.Type.VIEWFINDER) {
                        twoMinTransDuration += getMinTransitionTime(viewfinderTransitionRatio);
                    }
                    twoMinTransDuration += getMinTransitionTime(viewfinderTransitionRatio);
                    long duration = getDurationTime(front, back);
                    if (duration > twoMinTransDuration) {
                        if (front.getType() == Record.Type.VIEWFINDER) {
                            long tranEndTime = front.getLastPoint().getTime() + getMinTransitionTime(viewfinderTransitionRatio);
                            playStateList.add(buildTranState(front.getLastPoint(), buildViewFinderTranEndPoint(front.getLastPoint(), tranEndTime, constraint)));
                        }
                        // The ease-in starts one minimum transition before back, from the pose
                        // last reached: front's last point, or the end of the viewfinder ease-out.
                        long transStartTime = back.getFirstPoint().getTime() - getMinTransitionTime(viewfinderTransitionRatio);
                        playStateList.add(buildTranState(getFrontStatePoint(playStateList, transStartTime),
                                back.getFirstPoint()));
                    } else {
                        // Otherwise a single transition spans the whole gap, straight from front's
                        // last point to back's first point.
                        playStateList.add(buildTranState(front.getLastPoint(), back.getFirstPoint()));
                    }
                }
            } else if (front == null && back != null) {
                // 草稿开始时间在第一个点之前时，在开头添加状态
                if (back.getFirstPoint().getTime() <= startTime) {
                    continue;
                }
                switch (back.getType()) {
                    case PIVOTPOINT:
                        // 在开始的时候插入点状态
                        PivotPointState pivotPointState = new PivotPointState();
                        // A default forward pose at startTime; index 0 keeps it ahead of every
                        // state added later.
                        pivotPointState.addPoint(buildNormalPoint(startTime, constraint));
                        playStateList.add(0, pivotPointState);
                        break;
                    case SMARTTRACK:
                    case VIEWFINDER:
                        // 判断是否超出范围
                        long duration = back.getFirstPoint().getTime() - getMinTransitionTime(viewfinderTransitionRatio);
                        duration = Math.max(duration, startTime);
                        playStateList.add(0, buildTranState(buildNormalPoint(duration, constraint), back.getFirstPoint()));
                        break;
                }
            } else if (front != null) {
                playStateList.add(getPlayState(front));
                // 草稿结束时间在最后一个点之后时，取景需要在后面添加过渡状态
                if (front.getLastPoint().getTime() >= endTime) {
                    continue;
                }
                // Only a viewfinder gets a trailing ease-out; pivot and smart-track records end as
                // they are.
                switch (front.getType()) {
                    case PIVOTPOINT:
                        break;
                    case SMARTTRACK:
                        break;
                    case VIEWFINDER:
                        // 判断是否超出范围
                        long duration = front.getLastPoint().getTime() + getMinTransitionTime(viewfinderTransitionRatio);
                        duration = Math.min(duration, endTime);
                        playStateList.add(buildTranState(front.getLastPoint(), buildViewFinderTranEndPoint(front.getLastPoint(), duration, constraint)));
                        break;
                }
            }
        }
        // 对playstate中的pivot点进行合并处理
        return mergePoints(playStateList);
    }


    /**
     * 把超出录制范围外的实体丢弃
     */
    private static List<Record> getRecordListAfterTrim(List<Record> records,
                                                       long startTime, long endTime) {
        // A record is kept if it starts inside [startTime, endTime], or starts before startTime
        // and ends at or after it; the input order is kept.
        List<Record> realRecords = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            Record record = records.get(i);
            if ((record.getStartTime() >= startTime && record.getStartTime() <= endTime) ||
                    (record.getStartTime() <= startTime && record.getEndTime() >= startTime)) {
                realRecords.add(records.get(i));
            }
        }
        return realRecords;
    }

    /**
     * 通过索引获得对应实体,取不到返回null
     */
    private static Record getRecord(List<Record> records, int index) {
        // An out-of-range index gives null, which preparePlayStateList reads as the empty slot
        // before the first record or after the last.
        if (index < 0 || index >= records.size()) {
            return null;
        }
        return records.get(index);
    }

    /**
     * 将实体转换为播放状态
     */
    private static PlayState getPlayState(Record record) {
        // A pivot state takes only the first point of its record, while viewfinder and smart-track
        // states take the whole point list; the record's interpolator is copied to every kind.
        PlayState playState = null;
        switch (record.getType()) {
            case PIVOTPOINT:
                playState = new PivotPointState();
                playState.addPoint(record.getPointList().get(0));
                break;
            case VIEWFINDER:
                playState = new ViewFinderState();
                playState.setPointList(record.getPointList());
                break;
            case SMARTTRACK:
                playState = new SmartTrackState();
                playState.setPointList(record.getPointList());
                break;
        }
        playState.setInterpolator(record.getInterpolator());
        return playState;
    }

    /**
     * 获得时长，前后两条记录
     */
    private static long getDurationTime(Record front, Record back) {
        // The result is zero or negative when the records touch or overlap.
        return back.getFirstPoint().getTime() - front.getLastPoint().getTime();
    }

    /**
     * 构建PlayState过渡状态
     */
    private static TransitionState buildTranState(StatePoint frontPoint, StatePoint backPoint) {
        // Both endpoints are cloned so the transition owns its points.
        TransitionState transitionState = new TransitionState();
        transitionState.addPoint(frontPoint.clone());
        transitionState.addPoint(backPoint.clone());
        return transitionState;
    }

    /**
     * 构建前视
     */
    private static StatePoint buildNormalPoint(long time, Constraint constraint) {
        // All angles are zero and the distance and fov come from the constraint's defaults.
        StatePoint statePoint = new StatePoint();
        statePoint.setYaw(0);
        statePoint.setRoll(0);
        statePoint.setPitch(0);
        statePoint.setPreRoll(0);
        statePoint.setTime(time);
        statePoint.setDistance(constraint.getDefaultDistance());
        statePoint.setFov(constraint.getDefaultFov());
        return statePoint;
    }

    /**
     * 获得某一时间点，当前状态列表中最近的前状态点，如果时间点早于所有状态的最后点返回null
     *
     * @param playStateList 状态列表
     * @param time          时间点 ms
     */
    private static StatePoint getFrontStatePoint(List<PlayState> playStateList, long time) {
        // Scans from the newest state backward and uses the first one whose last point is at or
        // before time. It returns a new point with that pose retimed to time, or null if every
        // state ends later. Example: for states ending at 1000 and then 3000, a time of 2500
        // copies the pose at 1000, retimed to 2500.
        for (int i = playStateList.size() - 1; i >= 0; i--) {
            PlayState playState = playStateList.get(i);
            int s = playState.getPointList().size();
            StatePoint playStateLastPoint = playState.getPointList().get(s - 1);
            if (time >= playStateLastPoint.getTime()) {
                StatePoint point = new StatePoint();
                point.setFov(playStateLastPoint.getFov());
                point.setDistance(playStateLastPoint.getDistance());
                point.setTime(time);
                point.setPitch(playStateLastPoint.getPitch());
                point.setRoll(playStateLastPoint.getRoll());
                point.setYaw(playStateLastPoint.getYaw());
                point.setPreRoll(playStateLastPoint.getPreRoll());
                return point;
            }
        }
        return null;
    }

    /**
     * 构建vf过渡终点，默认视野和距离
     *
     * @param startPoint 开始点
     * @param time       过渡终点时间戳
     */
    private static StatePoint buildViewFinderTranEndPoint(StatePoint startPoint, long time, Constraint constraint) {
        // Only yaw is carried over from startPoint; roll, pitch and preRoll go to zero.
        StatePoint point = new StatePoint();
        point.setRoll(0);
        point.setYaw(startPoint.getYaw());
        point.setPitch(0);
        point.setPreRoll(0);
        point.setTime(time);
        point.setFov(constraint.getDefaultFov()); // 过渡回默认视野
        point.setDistance(constraint.getDefaultDistance());
        return point;
    }

    /**
     * 合并点，解决下面的
     * 连续两个pivotpoint的连接状态处理
     * 如果最后一个当前状态的时间等于添加状态的时间，会导致相同时间的两个状态
     * 将两个状态合成一个pivotpoint
     */
    private static List<PlayState> mergePoints(List<PlayState> playStateList) {
        // Each run of consecutive pivot states becomes the first state of the run, which gains the
        // first point of each later state. A state of another kind ends the run and is copied
        // through as is. The first pivot state's point list is changed in place.
        List<PlayState> mergeStateList = new ArrayList<>();
        for (int i = 0; i < playStateList.size(); i++) {
            PlayState item = playStateList.get(i);
            if (item instanceof PivotPointState) {
                // 为空则不用比较
                if (mergeStateList.size() <= 0) {
                    mergeStateList.add(playStateList.get(i));
                } else {
                    PlayState mergeStateLast = mergeStateList.get(mergeStateList.size() - 1);
                    if (mergeStateLast instanceof PivotPointState) {
                        int size = mergeStateLast.getPointList().size();
                        // 时间相同，新添加的点覆盖之前
                        long itemTime = item.getPointList().get(0).getTime();
                        // When the times are equal, the older point is dropped so the newer one
                        // wins and no two points share a time.
                        if (itemTime == mergeStateLast.getPointList().get(size - 1).getTime()) {
                            // 删除旧点
                            mergeStateLast.getPointList().remove(size - 1);
                        }
                        // 添加item
                        mergeStateLast.addPoint(item.getPointList().get(0));
                    } else {
                        // 上一个不是pivotpoint
                        mergeStateList.add(playStateList.get(i));
                    }
                }
            } else {
                // item不是pivotpoint
                mergeStateList.add(playStateList.get(i));
            }
        }
        return mergeStateList;
    }

    /**
     * 根据比例获取最短过渡时间,过渡时间最小为500.0 * ratio
     */
    private static int getMinTransitionTime(double ratio) {
        // For example, a ratio of 1.0 gives 500 ms and 0.5 gives 250; the int cast truncates, so
        // 0.3333 gives 166.
        return (int) (500.0 * ratio);
    }

    /**
     * Applied to each smoothed record together with the azimuths and constraint; the play states
     * are built from the Records it returns.
     */
    public interface IRecordConverter {

        Record convert(Record record, int[] azimuths, Constraint constraint);

    }

}
