/*
 * Presents one media item that may exist as a local copy, a camera copy, or both, behind the
 * single IWork interface. Reads go to one side only: getWorkByPriority picks the local work when
 * present and the camera work otherwise. Each getter without an index resolves it from that chosen
 * work: 0 when the work forces index 0, otherwise its current index. Writes go through
 * getWorksForModify, which lists each present side that the WorkApplyStrategy allows, so one call
 * can update both copies. Replacing either side recomputes validity and posts a
 * WorkValidChangeEvent, and saving posts a WorkUpdateEvent once every started save has reported
 * back.
 */
package com.melsatra.sdk.model.work;

import android.location.Location;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.arvbmg.render.gyro.BMGSequenceStabilizer;
import com.melsatra.arvbmg.render.gyro.BMGSingleGyroStabilizer;
import com.melsatra.graphicpath.render.source.AssetInfo;
import com.melsatra.graphicpath.render.source.ExtraInfoAsset;
import com.melsatra.insbase.nativeref.NativeBuffer;
import com.melsatra.sdk.asset.AssetConstants;
import com.melsatra.sdk.asset.Euler;
import com.melsatra.sdk.asset.Gps;
import com.melsatra.sdk.asset.WindowCropInfo;
import com.melsatra.sdk.event.WorkUpdateEvent;
import com.melsatra.sdk.event.WorkValidChangeEvent;
import com.melsatra.sdk.log.Logger;
import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.IWork;
import com.melsatra.sdk.model.gps.GpsData;
import com.melsatra.sdk.model.lutfilter.LutFilter;
import com.melsatra.sdk.model.lutfilter.LutFilterOriginal;
import com.melsatra.sdk.model.stylefilter.StyleFilter;
import com.melsatra.sdk.model.stylefilter.StyleFilterOriginal;
import com.melsatra.sdk.model.work.utils.WorkKeyParseUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Neither wrapped work is required. With both missing, every getter returns a fixed default (0,
 * -1, false, null, a one-blank array and so on) and every setter and save does nothing.
 */
public class PairWork implements IWork {

    /**
     * Used only to log each save callback in saveInner.
     */
    private static final Logger sLogger = Logger.getLogger(PairWork.class);

    /**
     * May be null. Reads prefer it over the camera work whenever it is set.
     */
    private LocalWork mLocalWork;
    /**
     * May be null. Read only when the local work is absent, but still written when the strategy
     * applies camera writes.
     */
    private CameraWork mCameraWork;
    /**
     * Dereferenced by getWorksForModify whenever a side is present, so every write and save needs
     * it set if either work exists. With both sides null it is never consulted.
     */
    private WorkApplyStrategy mWorkApplyStrategy;

    /**
     * Starts true and is recomputed only by onWorkChanged. A pair constructed with both sides null
     * therefore still reports valid until a setter replaces a side.
     */
    private boolean mIsValid = true;

    /**
     * Stores the arguments as given, without posting an event or recomputing validity.
     * getWrappedLocalWork and getWrappedCameraWork use it to build one-sided pairs that share this
     * pair's strategy.
     */
    public PairWork(LocalWork localWork, CameraWork cameraWork, WorkApplyStrategy workApplyStrategy) {
        mCameraWork = cameraWork;
        mLocalWork = localWork;
        mWorkApplyStrategy = workApplyStrategy;
    }

    /**
     * Orders newest first: a larger creation time sorts earlier, and equal times fall back to the
     * shorter name first. Example: creation times 200 and 100 give -1 for the 200 pair, so it
     * comes first. At equal times, names of length 8 and 12 give a negative result for the
     * 8-character pair.
     */
    @Override
    public int compareTo(IWork another) {
        // Each call to getCreationTime resolves the priority work and its default index again, so
        // both sides of the comparison always use whichever work currently wins.
        if (getCreationTime() > another.getCreationTime()) {
            return -1;
        } else if (getCreationTime() == another.getCreationTime()) {
            // Ties compare only name lengths, not the names themselves. Two pairs with equal times
            // and equal-length names compare as 0 even when the names differ.
            return Integer.compare(this.getName().length(), another.getName().length());
        } else {
            return 1;
        }
    }

    /**
     * Prints both wrapped works and the hex hash code, so two pairs over the same works can be
     * told apart in logs.
     */
    @Override
    public String toString() {
        return "[hash=" + Integer.toHexString(hashCode()) + ", mLocalWork: " + mLocalWork + ", mCameraWork: " + mCameraWork + "]";
    }

    /**
     * Two pairs are equal when their local sides are equal (or both null) and their camera sides
     * are equal (or both null). The apply strategy and the validity flag play no part.
     */
    @Override
    public boolean equals(Object obj) {
        // The instanceof test also rejects null, so no separate null check is needed.
        if (!(obj instanceof PairWork)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        PairWork another = (PairWork) obj;

        CameraWork tempCameraWork = mCameraWork;
        // The four branches cover each null combination of this pair's sides, so equals is only
        // called on a non-null reference. A null side on this pair must be matched by a null side
        // on the other pair, checked with ==.
        if (mLocalWork == null) {
            if (tempCameraWork == null) {
                return another.getLocalWork() == null && another.getCameraWork() == null;
            } else {
                return another.getLocalWork() == null && tempCameraWork.equals(another.getCameraWork());
            }
        } else {
            if (tempCameraWork == null) {
                return mLocalWork.equals(another.getLocalWork()) && another.getCameraWork() == null;
            } else {
                return mLocalWork.equals(another.getLocalWork()) && tempCameraWork.equals(another.getCameraWork());
            }
        }
    }

    /* package */ void setLocalWork(LocalWork localWork) {
        // Identity comparison: setting the same instance again posts nothing. An equal but
        // distinct instance still counts as a change and posts a validity event.
        if (mLocalWork != localWork) {
            mLocalWork = localWork;
            onWorkChanged();
        }
    }

    /* package */ LocalWork getLocalWork() {
        return mLocalWork;
    }

    /* package */ void setCameraWork(CameraWork cameraWork) {
        // Same identity rule as setLocalWork. Only a different reference triggers onWorkChanged.
        if (mCameraWork != cameraWork) {
            mCameraWork = cameraWork;
            onWorkChanged();
        }
    }

    /* package */ CameraWork getCameraWork() {
        return mCameraWork;
    }

    /**
     * Valid means at least one side is present. The event is posted on every call, whether or not
     * validity actually flipped, and it carries this pair so subscribers can see which item
     * changed.
     */
    private void onWorkChanged() {
        if (mLocalWork != null || mCameraWork != null) {
            mIsValid = true;
        } else {
            mIsValid = false;
        }

        // The constant -111 is passed to the event constructor as given. The pair is attached
        // afterwards with setWork, before posting to the default EventBus.
        WorkValidChangeEvent workValidChangeEvent = new WorkValidChangeEvent(-111);
        workValidChangeEvent.setWork(this);
        EventBus.getDefault().post(workValidChangeEvent);
    }

    // Local work takes precedence over camera work for reads
    private Work getWorkByPriority() {
        // Returns null when both sides are absent, which is why every caller below checks for null
        // before delegating.
        return mLocalWork != null
                ? mLocalWork
                : mCameraWork;
    }

    /**
     * Builds a fresh list on each call, local first then camera. With both sides absent or
     * excluded, the list is empty and callers do nothing. Example: both present with a strategy
     * that applies only camera gives a list holding just the camera work.
     */
    private List<Work> getWorksForModify() {
        List<Work> workList = new ArrayList<>();

        // The strategy is asked only about sides that exist, so a missing side never reaches it.
        if (mLocalWork != null && mWorkApplyStrategy.isApplyLocal()) {
            workList.add(mLocalWork);
        }

        if (mCameraWork != null && mWorkApplyStrategy.isApplyCamera()) {
            workList.add(mCameraWork);
        }

        return workList;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * Built from both sides' own keys, local first, with an empty string for an absent side. How
     * the two parts are joined into the final string is decided by WorkKeyParseUtil.
     */
    @Override
    public String getSerializedKey() {
        return WorkKeyParseUtil.generatePairWorkKey(
                new WorkKeyParseUtil.PairWorkInfo(
                        containLocalWork() ? getLocalWork().getSerializedKey() : "",
                        containCameraWork() ? getCameraWork().getSerializedKey() : ""
                )
        );
    }

    @Override
    public boolean containLocalWork() {
        return mLocalWork != null;
    }

    @Override
    public boolean containCameraWork() {
        return mCameraWork != null;
    }

    /**
     * Returns a new local-only pair on each call, sharing the same local work and strategy. Two
     * calls give distinct objects that are still equal under equals. Returns null when there is no
     * local work.
     */
    @Override
    public IWork getWrappedLocalWork() {
        return !containLocalWork() ? null : new PairWork(mLocalWork, null, mWorkApplyStrategy);
    }

    /**
     * Mirror of getWrappedLocalWork for the camera side. The resulting pair reads from the camera
     * work, since its local side is null.
     */
    @Override
    public IWork getWrappedCameraWork() {
        return !containCameraWork() ? null : new PairWork(null, mCameraWork, mWorkApplyStrategy);
    }

    /**
     * Returns -1 when there is no work at all. Otherwise the local side's size is used even when a
     * camera copy also exists.
     */
    @Override
    public long getTotalSize() {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getTotalSize();
    }

    /**
     * With no work, returns a one-element array holding an empty string rather than an empty
     * array, so a loop over the result sees one blank path.
     */
    @Override
    public String[] getUrlsForDelete() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getUrlsForDelete();
    }

    /**
     * Same fallback as getUrlsForDelete: one blank entry when there is no work.
     */
    @Override
    public String[] getLrvUrlsForDelete() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getLrvUrlsForDelete();
    }

    /**
     * Only the priority side's raw paths are returned, so deleting a pair with both sides present
     * targets the local copy's raw files.
     */
    @Override
    public String[] getRawUrlsForDelete() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getRawUrlsForDelete();
    }

    /**
     * Writes only to the priority side, unlike the setters further down that go through the apply
     * strategy. The camera side keeps its raw URLs whenever a local work exists.
     */
    @Override
    public void setRawUrls(String[] rawUrls) {
        Work w = getWorkByPriority();

        if (w == null)
            return;

        w.setRawUrls(rawUrls);
    }

    /**
     * Returns null, not the one-blank array used by getUrls, when no work exists.
     */
    @Override
    public String[] getRawUrls() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getRawUrls();
    }

    @Override
    public String[] getUrls() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getUrls();
    }

    /**
     * This index is the default used by every accessor without an index argument, unless the
     * priority work forces index 0.
     */
    @Override
    public int getIndex() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getIndex();
    }

    @Override
    public void setIndex(int index) {
        // Only the priority side's index moves. When both sides exist, the camera work keeps its
        // own index, so the two can disagree.
        Work w = getWorkByPriority();

        if (w == null)
            return;

        w.setIndex(index);
    }

    /**
     * Defaults to 1 with no work, so a loop bounded by the count still runs once.
     */
    @Override
    public int getCount() {
        Work w = getWorkByPriority();

        return w == null ? 1 : w.getCount();
    }

    /**
     * Default index rule, repeated by every accessor without an index below: use 0 when the
     * priority work forces index 0, otherwise its current index.
     */
    @Override
    public boolean isExtraDataLoaded() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isExtraDataLoaded(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    /**
     * The index is passed through unchecked. Range handling is left to the wrapped work.
     */
    @Override
    public boolean isExtraDataLoaded(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isExtraDataLoaded(index);
    }

    /**
     * Loads extra data into the priority side only. With no work this returns without doing
     * anything.
     */
    @Override
    public void loadExtraData() {
        Work w = getWorkByPriority();

        if (w == null)
            return;

        w.loadExtraData(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public void loadExtraData(int index) {
        Work w = getWorkByPriority();

        if (w == null)
            return;

        w.loadExtraData(index);
    }

    /**
     * Null is returned both when there is no work and whenever the wrapped work itself yields
     * null, so callers cannot tell the two apart.
     */
    @Override
    public byte[] loadThumbnail() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadThumbnail(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadThumbnail(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadThumbnail(index);
    }

    /**
     * Same delegation as loadThumbnail, for the extended thumbnail bytes.
     */
    @Override
    public byte[] loadThumbnailExt() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadThumbnailExt(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadThumbnailExt(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadThumbnailExt(index);
    }

    /**
     * Null when there is no work. Otherwise the priority side's bytes for the resolved index.
     */
    @Override
    public byte[] loadTimeLapse() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadTimeLapse(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadTimeLapse(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadTimeLapse(index);
    }

    @Override
    public byte[] loadExposure() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadExposure(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadExposure(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadExposure(index);
    }

    /**
     * Raw GPS bytes from the priority side. getGps further down returns the parsed Gps object
     * instead.
     */
    @Override
    public byte[] loadGps() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadGps(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadGps(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadGps(index);
    }

    @Override
    public byte[] loadAAA() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadAAA(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadAAA(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadAAA(index);
    }

    @Override
    public byte[] loadAnchor() {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadAnchor(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public byte[] loadAnchor(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.loadAnchor(index);
    }

    /**
     * The codec flag and effectiveOffini are forwarded unchanged. Only the index is resolved here.
     */
    @Override
    public BMGSequenceStabilizer getSequenceStabilizer(boolean isH265, NativeBuffer effectiveOffini) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSequenceStabilizer(w.isForceIndexTo0() ? 0 : w.getIndex(), isH265, effectiveOffini);
    }

    @Override
    public BMGSequenceStabilizer getSequenceStabilizer(int index, boolean isH265, NativeBuffer effectiveOffini) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSequenceStabilizer(index, isH265, effectiveOffini);
    }

    /**
     * Uses the default index rule, so a work that forces index 0 always yields the stabilizer for
     * item 0.
     */
    @Override
    public BMGSingleGyroStabilizer getSingleStabilizer() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSingleStabilizer(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public BMGSingleGyroStabilizer getSingleStabilizer(int mode) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSingleStabilizer(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    /**
     * The short-circuit && returns false without touching any work when both sides are absent.
     */
    @Override
    public boolean adjustStabilizerByFovAndDistance() {
        Work w = getWorkByPriority();

        return w != null && w.adjustStabilizerByFovAndDistance(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean adjustStabilizerByFovAndDistance(int index) {
        Work w = getWorkByPriority();

        return w != null && w.adjustStabilizerByFovAndDistance(index);
    }

    /**
     * Same short-circuit pattern: false with no work, otherwise the priority side's result for the
     * resolved index.
     */
    @Override
    public boolean updateStabilizerByFrameTimestampInMs() {
        Work w = getWorkByPriority();

        return w != null && w.updateStabilizerByFrameTimestampInMs(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean updateStabilizerByFrameTimestampInMs(int index) {
        Work w = getWorkByPriority();

        return w != null && w.updateStabilizerByFrameTimestampInMs(index);
    }

    /**
     * Returns 0 when there is no work, which cannot be told apart from a genuine zero timestamp.
     */
    @Override
    public long getFirstFrameTimeStamp() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstFrameTimeStamp(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getFirstFrameTimeStamp(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstFrameTimeStamp(index);
    }

    @Override
    public long getFirstGpsTimeStamp() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstGpsTimeStamp(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getFirstGpsTimeStamp(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstGpsTimeStamp(index);
    }

    /**
     * gpsDatas is forwarded untouched to the priority work together with the resolved index.
     * Returns 0 with no work.
     */
    @Override
    public long getFirstGpsTimeStampFormatted(List<GpsData> gpsDatas) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstGpsTimeStampFormatted(w.isForceIndexTo0() ? 0 : w.getIndex(), gpsDatas);
    }

    @Override
    public long getFirstGpsTimeStampFormatted(int index, List<GpsData> gpsDatas) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFirstGpsTimeStampFormatted(index, gpsDatas);
    }

    /**
     * Returns an empty string when there is no work.
     */
    @Override
    public String getIdenticalKey() {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getIdenticalKey(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getIdenticalKey(int index) {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getIdenticalKey(index);
    }

    /**
     * The index is resolved once from the priority side and then used for every side being saved.
     * With both sides present and applied, the camera work is saved at the local work's index.
     * With no work it returns before creating a listener.
     */
    @Override
    public void save() {
        Work w = getWorkByPriority();

        if (w == null)
            return;

        saveInner(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    /**
     * Skips the no-work check. saveInner then builds an empty list and starts no save.
     */
    @Override
    public void save(int index) {
        saveInner(index);
    }

    /**
     * Starts a save on each side selected by the strategy and reports the combined outcome through
     * one shared callback. No event is posted if the list is empty or every save fails.
     */
    private void saveInner(int index) {
        // Final so the anonymous listener can compare its callback count against the number of
        // saves actually started.
        final List<Work> works = getWorksForModify();

        // One listener instance is shared by every save started below, so its counters add up
        // across sides.
        Work.ISaveListener listener = new Work.ISaveListener() {

            // Counts callbacks received, successful or not.
            private int finishCount = 0;
            // Becomes true on the first zero error code and is never reset.
            private boolean isSuccess = false;

            @Override
            public void onSaveResult(Work work, int errorCode) {
                sLogger.d("work save result, work: " + work.toString() + ", errorCode: " + errorCode);

                ++finishCount;

                // Only errorCode 0 counts as success. Any other value leaves isSuccess as it was.
                if (errorCode == 0) {
                    isSuccess = true;
                }

                // Example: with two sides, the first returns error 1 and the second returns 0.
                // After the first callback finishCount is 1, which is below 2. After the second it
                // is 2 and isSuccess is true, so the event posts. If both fail, nothing is posted.
                if (finishCount >= works.size() && isSuccess) {
                    // Post the update once every work has reported and at least one succeeded
                    WorkUpdateEvent workUpdateEvent = new WorkUpdateEvent(-110);
                    // The outer pair is attached, not the side that reported, so subscribers
                    // receive the same object that was asked to save.
                    workUpdateEvent.setWork(PairWork.this);
                    workUpdateEvent.setIsWorkInnerChanged(true);

                    EventBus.getDefault().post(workUpdateEvent);
                }

            }
        };

        // Saves are started in list order, local before camera. When each callback arrives is up
        // to the wrapped work.
        for (int i = 0; i < works.size(); ++i) {
            works.get(i).save(index, listener);
        }
    }

    /**
     * compareTo uses this to break creation-time ties. It returns an empty string (length 0) with
     * no work, so an empty pair sorts before a named pair with the same time.
     */
    @Override
    public String getName() {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getName(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getName(int index) {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getName(index);
    }

    /**
     * Returns an empty string when there is no work.
     */
    @Override
    public String getUrlForParse() {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getUrlForParse(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getUrlForParse(int index) {
        Work w = getWorkByPriority();

        return w == null ? "" : w.getUrlForParse(index);
    }

    /**
     * One blank entry when there is no work, matching the other URL-array getters except the raw
     * ones.
     */
    @Override
    public String[] getUrlsForPlay() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getUrlsForPlay(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String[] getUrlsForPlay(int index) {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getUrlsForPlay(index);
    }

    /**
     * Same one-blank fallback as getUrlsForPlay, for the low-resolution paths.
     */
    @Override
    public String[] getLrvUrlsForPlay() {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getLrvUrlsForPlay(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String[] getLrvUrlsForPlay(int index) {
        Work w = getWorkByPriority();

        return w == null ? new String[]{""} : w.getLrvUrlsForPlay(index);
    }

    /**
     * Returns false with no work, so isVideo and isPhoto can both be false for an empty pair.
     */
    @Override
    public boolean isVideo() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isVideo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isVideo(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isVideo(index);
    }

    @Override
    public boolean isPhoto() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isPhoto(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isPhoto(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isPhoto(index);
    }

    @Override
    public boolean isMJpeg() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isMJpeg(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isMJpeg(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isMJpeg(index);
    }

    @Override
    public boolean isInstaMedia() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isInstaMedia(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isInstaMedia(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isInstaMedia(index);
    }

    /**
     * With no work the file type is FileType.UNPANORAMA rather than null, so callers can switch on
     * it without a null check.
     */
    @Override
    public FileType getFileType() {
        Work w = getWorkByPriority();

        return w == null ? FileType.UNPANORAMA : w.getFileType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public FileType getFileType(int index) {
        Work w = getWorkByPriority();

        return w == null ? FileType.UNPANORAMA : w.getFileType(index);
    }

    /**
     * False when there is no work. Otherwise the priority side's flag for the resolved index.
     */
    @Override
    public boolean isRaw() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isRaw(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isRaw(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isRaw(index);
    }

    @Override
    public boolean isLog() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isLog(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isLog(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isLog(index);
    }

    @Override
    public boolean isWideAngle() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isWideAngle(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isWideAngle(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isWideAngle(index);
    }

    @Override
    public boolean isBulletTime() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isBulletTime(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isBulletTime(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isBulletTime(index);
    }

    /**
     * Read from the priority side only, so a camera copy's flag is ignored whenever a local copy
     * exists.
     */
    @Override
    public boolean isDualStream() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isDualStream(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isDualStream(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isDualStream(index);
    }

    @Override
    public boolean isBurst() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isBurst(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isBurst(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isBurst(index);
    }

    @Override
    public boolean isSuperNight() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isSuperNight(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isSuperNight(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isSuperNight(index);
    }

    @Override
    public boolean isTimeShift() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isTimeShift(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isTimeShift(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isTimeShift(index);
    }

    /**
     * False with no work, so callers can test it before calling loadTimeLapse.
     */
    @Override
    public boolean hasTimeLapseList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasTimeLapseList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasTimeLapseList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasTimeLapseList(index);
    }

    @Override
    public boolean hasExposureList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasExposureList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasExposureList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasExposureList(index);
    }

    @Override
    public boolean hasGpsList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasGpsList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasGpsList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasGpsList(index);
    }

    @Override
    public boolean hasAAAList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAAAList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasAAAList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAAAList(index);
    }

    @Override
    public boolean hasAnchorList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAnchorList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasAnchorList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAnchorList(index);
    }

    /**
     * The key is forwarded as given. Null is returned both when there is no work and when the
     * wrapped work has no value for the key.
     */
    @Override
    public String getExifMetadata(String key) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getExifMetadata(w.isForceIndexTo0() ? 0 : w.getIndex(), key);
    }

    @Override
    public String getExifMetadata(int index, String key) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getExifMetadata(index, key);
    }

    /**
     * Same fallback as getExifMetadata: null with no work, otherwise the priority side's value for
     * the key.
     */
    @Override
    public String getXmpMetadata(String key) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getXmpMetadata(w.isForceIndexTo0() ? 0 : w.getIndex(), key);
    }

    @Override
    public String getXmpMetadata(int index, String key) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getXmpMetadata(index, key);
    }

    /**
     * Returns 0 with no work, the same value a real zero position would give.
     */
    @Override
    public long getExtraInfoPos() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraInfoPos(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getExtraInfoPos(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraInfoPos(index);
    }

    /**
     * Here the single int is the frame index, not the work index, and the work index is still
     * resolved from the priority side. Example: getExtraFramePos(5) on a work at index 2 that does
     * not force index 0 asks for frame 5 of item 2.
     */
    @Override
    public long getExtraFramePos(int frameIndex) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraFramePos(w.isForceIndexTo0() ? 0 : w.getIndex(), frameIndex);
    }

    @Override
    public long getExtraFramePos(int index, int frameIndex) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraFramePos(index, frameIndex);
    }

    /**
     * Returns 0 with no work.
     */
    @Override
    public long getExtraInfoSize() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraInfoSize(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getExtraInfoSize(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraInfoSize(index);
    }

    /**
     * As with getExtraFramePos, the argument is the frame index and the work index comes from the
     * default index rule.
     */
    @Override
    public long getExtraFrameSize(int frameIndex) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraFrameSize(w.isForceIndexTo0() ? 0 : w.getIndex(), frameIndex);
    }

    @Override
    public long getExtraFrameSize(int index, int frameIndex) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraFrameSize(index, frameIndex);
    }

    /**
     * False with no work, so callers can check it before loadThumbnail.
     */
    @Override
    public boolean hasThumbnail() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasThumbnail(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasThumbnail(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasThumbnail(index);
    }

    @Override
    public boolean hasThumbnailExt() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasThumbnailExt(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasThumbnailExt(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasThumbnailExt(index);
    }

    @Override
    public boolean hasGyroList() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasGyroList(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasGyroList(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasGyroList(index);
    }

    @Override
    public boolean isHDRPhoto() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isHDRPhoto(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isHDRPhoto(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isHDRPhoto(index);
    }

    @Override
    public boolean isHDRVideo() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isHDRVideo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isHDRVideo(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isHDRVideo(index);
    }

    @Override
    public boolean isIntervalShooting() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isIntervalShooting(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isIntervalShooting(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isIntervalShooting(index);
    }

    /**
     * False with no work. Otherwise the priority side's answer for the resolved index.
     */
    @Override
    public boolean isTimeLapse() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isTimeLapse(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isTimeLapse(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isTimeLapse(index);
    }

    @Override
    public boolean isStaticTimeLapse() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isStaticTimeLapse(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isStaticTimeLapse(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isStaticTimeLapse(index);
    }

    @Override
    public boolean isSlowMo() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isSlowMo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isSlowMo(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isSlowMo(index);
    }

    /**
     * Returns -1 with no work rather than 0.
     */
    @Override
    public int getIntervalShootingMaxSize() {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getIntervalShootingMaxSize(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getIntervalShootingMaxSize(int index) {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getIntervalShootingMaxSize(index);
    }

    /**
     * Returns null with no work, unlike the other play-URL getters, which return one blank entry.
     */
    @Override
    public String[] getRawUrlsForPlay() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getRawUrlsForPlay(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String[] getRawUrlsForPlay(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getRawUrlsForPlay(index);
    }

    /**
     * Each selected side resolves its own default index, so local and camera can be written at
     * different indices. Returns this for chaining even when no side was written.
     */
    @Override
    public IWork setEuler(Euler euler) {
        List<Work> works = getWorksForModify();

        // Example: local at index 3, camera forcing index 0, both applied. The local work gets
        // setEuler(3, euler) and the camera work gets setEuler(0, euler).
        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setEuler(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), euler);
        }

        return this;
    }

    /**
     * The explicit index is written to every selected side, whatever each side's own current index
     * is.
     */
    @Override
    public IWork setEuler(int index, Euler euler) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setEuler(index, euler);
        }

        return this;
    }

    /**
     * Read back from the priority side only. After a write that the strategy sent only to the
     * camera, this still reports the local side's value.
     */
    @Override
    public boolean isEulerEnabled() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isEulerEnabled(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isEulerEnabled(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isEulerEnabled(index);
    }

    @Override
    public boolean needLogo() {
        Work w = getWorkByPriority();

        return w == null ? false : w.needLogo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean needLogo(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.needLogo(index);
    }

    @Override
    public boolean isLogoEnabled() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isLogoEnabled(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isLogoEnabled(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isLogoEnabled(index);
    }

    /**
     * Each selected side resolves its own default index, as in setEuler.
     */
    @Override
    public IWork setLogoEnabled(boolean needLogo) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setLogoEnabled(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), needLogo);
        }

        return this;
    }

    @Override
    public IWork setLogoEnabled(int index, boolean needLogo) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setLogoEnabled(index, needLogo);
        }

        return this;
    }

    /**
     * Defaults to the shared LutFilterOriginal instance, not null, so callers can use the result
     * directly.
     */
    @Override
    public LutFilter getLutFilter() {
        Work w = getWorkByPriority();

        return w == null ? LutFilterOriginal.getInstance() : w.getLutFilter(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public LutFilter getLutFilter(int index) {
        Work w = getWorkByPriority();

        return w == null ? LutFilterOriginal.getInstance() : w.getLutFilter(index);
    }

    /**
     * The same filter object is handed to every selected side. Whether a side copies it is up to
     * that work.
     */
    @Override
    public IWork setLutFilter(LutFilter lutFilter) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setLutFilter(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), lutFilter);
        }

        return this;
    }

    @Override
    public IWork setLutFilter(int index, LutFilter lutFilter) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setLutFilter(index, lutFilter);
        }

        return this;
    }

    /**
     * Defaults to the shared StyleFilterOriginal instance with no work.
     */
    @Override
    public StyleFilter getStyleFilter() {
        Work w = getWorkByPriority();

        return w == null ? StyleFilterOriginal.getInstance() : w.getStyleFilter(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public StyleFilter getStyleFilter(int index) {
        Work w = getWorkByPriority();

        return w == null ? StyleFilterOriginal.getInstance() : w.getStyleFilter(index);
    }

    @Override
    public IWork setStyleFilter(StyleFilter styleFilter) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStyleFilter(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), styleFilter);
        }

        return this;
    }

    @Override
    public IWork setStyleFilter(int index, StyleFilter styleFilter) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStyleFilter(index, styleFilter);
        }

        return this;
    }

    /**
     * Returns 0.0f with no work.
     */
    @Override
    public float getStyleFilterIntensity() {
        Work w = getWorkByPriority();

        return w == null ? 0.0f : w.getStyleFilterIntensity(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public float getStyleFilterIntensity(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0.0f : w.getStyleFilterIntensity(index);
    }

    /**
     * Written to each side the strategy selects, each at its own default index. Reads then come
     * back from the priority side only.
     */
    @Override
    public IWork setStyleFilterIntensity(float intensity) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStyleFilterIntensity(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), intensity);
        }

        return this;
    }

    @Override
    public IWork setStyleFilterIntensity(int index, float intensity) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStyleFilterIntensity(index, intensity);
        }

        return this;
    }

    /**
     * Returns 0 with no work.
     */
    @Override
    public int getBeautyFilterLevel() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getBeautyFilterLevel(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getBeautyFilterLevel(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getBeautyFilterLevel(index);
    }

    @Override
    public IWork setBeautyFilterLevel(int level) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setBeautyFilterLevel(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), level);
        }

        return this;
    }

    @Override
    public IWork setBeautyFilterLevel(int index, int level) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setBeautyFilterLevel(index, level);
        }

        return this;
    }

    @Override
    public boolean isAntiShakeEnabled() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isAntiShakeEnabled(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isAntiShakeEnabled(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isAntiShakeEnabled(index);
    }

    /**
     * Returns -1 with no work, distinct from the 0 default used by most int getters here.
     */
    @Override
    public int getStabType() {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getStabType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getStabType(int index) {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getStabType(index);
    }

    /**
     * Each selected side gets the value at its own default index.
     */
    @Override
    public IWork setStabType(int stabType) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStabType(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), stabType);
        }

        return this;
    }

    @Override
    public IWork setStabType(int index, int stabType) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setStabType(index, stabType);
        }

        return this;
    }

    /**
     * Defaults to StabilizingType.NO when there is no work.
     */
    @Override
    public ClipRenderInfo.StabilizingType getStabilizingType() {
        Work w = getWorkByPriority();

        return w == null ? ClipRenderInfo.StabilizingType.NO : w.getStabilizingType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public ClipRenderInfo.StabilizingType getStabilizingType(int index) {
        Work w = getWorkByPriority();

        return w == null ? ClipRenderInfo.StabilizingType.NO : w.getStabilizingType(index);
    }

    @Override
    public boolean isRemovePurpleBoundary() {
        Work w = getWorkByPriority();

        return w == null ? false : w.isRemovePurpleBoundary(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean isRemovePurpleBoundary(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isRemovePurpleBoundary(index);
    }

    /**
     * Same fan-out as the other setters: every side the strategy allows, each at its own default
     * index.
     */
    @Override
    public IWork setRemovePurpleBoundary(boolean isEnable) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setRemovePurpleBoundary(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), isEnable);
        }

        return this;
    }

    @Override
    public IWork setRemovePurpleBoundary(int index, boolean isEnable) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setRemovePurpleBoundary(index, isEnable);
        }

        return this;
    }

    /**
     * Returns 0 with no work.
     */
    @Override
    public int getBitrate() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getBitrate(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getBitrate(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getBitrate(index);
    }

    /**
     * Width, height and rotation getters all return 0 with no work, so a caller dividing by them
     * must check first.
     */
    @Override
    public int getWidthOrigin() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getWidthOrigin(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getWidthOrigin(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getWidthOrigin(index);
    }

    @Override
    public int getHeightOrigin() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getHeightOrigin(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getHeightOrigin(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getHeightOrigin(index);
    }

    @Override
    public int getWidth() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getWidth(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getWidth(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getWidth(index);
    }

    @Override
    public int getHeight() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getHeight(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getHeight(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getHeight(index);
    }

    @Override
    public int getRotateDegree() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getRotateDegree(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getRotateDegree(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getRotateDegree(index);
    }

    @Override
    public int getFovType() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFovType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getFovType(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getFovType(index);
    }

    /**
     * Returns null with no work.
     */
    @Override
    public String getSerial() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSerial(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getSerial(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getSerial(index);
    }

    /**
     * The serial string is passed to every selected side as given, each at its own default index.
     */
    @Override
    public IWork setSerial(String serial) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setSerial(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), serial);
        }

        return this;
    }

    @Override
    public IWork setSerial(int index, String serial) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setSerial(index, serial);
        }

        return this;
    }

    /**
     * Parsed GPS from the priority side, or null with no work.
     */
    @Override
    public Gps getGps() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getGps(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public Gps getGps(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getGps(index);
    }

    /**
     * Takes an Android Location, while getGps returns the SDK Gps type. Any conversion happens
     * inside each work.
     */
    @Override
    public IWork setGps(Location gps) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setGps(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), gps);
        }

        return this;
    }

    @Override
    public IWork setGps(int index, Location gps) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setGps(index, gps);
        }

        return this;
    }

    /**
     * False with no work. Otherwise the priority side's answer.
     */
    @Override
    public boolean hasOffset() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasOffset(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasOffset(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasOffset(index);
    }

    /**
     * Returns null with no work.
     */
    @Override
    public String getOffset() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getOffset(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getOffset(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getOffset(index);
    }

    @Override
    public String getMediaOffset() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getMediaOffset(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getMediaOffset(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getMediaOffset(index);
    }

    /**
     * Written to every selected side at its own default index.
     */
    @Override
    public IWork setMediaOffset(String mediaOffset) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setMediaOffset(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), mediaOffset);
        }

        return this;
    }


    @Override
    public IWork setMediaOffset(int index, String mediaOffset) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setMediaOffset(index, mediaOffset);
        }

        return this;
    }

    /**
     * Returns null with no work. Otherwise read from the priority side only.
     */
    @Override
    public String getOriginalOffset() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getOriginalOffset(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getOriginalOffset(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getOriginalOffset(index);
    }

    /**
     * Written to every selected side. The value is passed on unchanged.
     */
    @Override
    public IWork setOriginalOffset(String originalOffset) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setOriginalOffset(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), originalOffset);
        }

        return this;
    }

    @Override
    public IWork setOriginalOffset(int index, String originalOffset) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setOriginalOffset(index, originalOffset);
        }

        return this;
    }

    /**
     * Returns a new empty list with no work, so the result can be iterated without a null check.
     */
    @Override
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates() {
        Work w = getWorkByPriority();

        return w == null ? new ArrayList<AssetConstants.OffsetConvertState>() : w.getOffsetConvertStates(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public ArrayList<AssetConstants.OffsetConvertState> getOffsetConvertStates(int index) {
        Work w = getWorkByPriority();

        return w == null ? new ArrayList<AssetConstants.OffsetConvertState>() : w.getOffsetConvertStates(index);
    }

    /**
     * The same list reference goes to every selected side. Whether a side copies it is up to that
     * work.
     */
    @Override
    public IWork setOffsetConvertStates(List<AssetConstants.OffsetConvertState> offsetConvertStates) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setOffsetConvertStates(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), offsetConvertStates);
        }

        return this;
    }

    @Override
    public IWork setOffsetConvertStates(int index, List<AssetConstants.OffsetConvertState> offsetConvertStates) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setOffsetConvertStates(index, offsetConvertStates);
        }

        return this;
    }

    /**
     * Returns null with no work.
     */
    @Override
    public String getCameraType() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getCameraType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getCameraType(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getCameraType(index);
    }

    /**
     * Returns -1 with no work.
     */
    @Override
    public int getCameraLensType() {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getCameraLensType(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public int getCameraLensType(int index) {
        Work w = getWorkByPriority();

        return w == null ? -1 : w.getCameraLensType(index);
    }

    /**
     * Written to each selected side, including a local work when the strategy applies local
     * writes.
     */
    @Override
    public IWork setIP(String ip) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setIP(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), ip);
        }

        return this;
    }

    @Override
    public IWork setIP(int index, String ip) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setIP(index, ip);
        }

        return this;
    }

    /**
     * Drives compareTo. It returns 0 with no work, so an empty pair sorts after every pair with a
     * positive creation time: 0 against 100 takes the last branch and returns 1.
     */
    @Override
    public long getCreationTime() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getCreationTime(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getCreationTime(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getCreationTime(index);
    }

    @Override
    public WindowCropInfo getWindowCropInfo() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getWindowCropInfo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public WindowCropInfo getWindowCropInfo(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getWindowCropInfo(index);
    }

    @Override
    public boolean inputGyroBySegment() {
        Work w = getWorkByPriority();

        return w == null ? false : w.inputGyroBySegment(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean inputGyroBySegment(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.inputGyroBySegment(index);
    }

    /**
     * Returns 0.0 with no work.
     */
    @Override
    public double getFps() {
        Work w = getWorkByPriority();

        return w == null ? 0.0 : w.getFps(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public double getFps(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0.0 : w.getFps(index);
    }

    /**
     * The comparison is left entirely to the wrapped work. False with no work.
     */
    @Override
    public boolean isFps(double fps) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isFps(w.isForceIndexTo0() ? 0 : w.getIndex(), fps);
    }

    @Override
    public boolean isFps(int index, double fps) {
        Work w = getWorkByPriority();

        return w == null ? false : w.isFps(index, fps);
    }

    /**
     * Returns 0 with no work.
     */
    @Override
    public long getDurationInS() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getDurationInS(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getDurationInS(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getDurationInS(index);
    }

    /**
     * Returns 0 with no work. The value comes from the priority side's own millisecond duration,
     * not from getDurationInS.
     */
    @Override
    public long getDurationInMs() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getDurationInMs(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getDurationInMs(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getDurationInMs(index);
    }

    /**
     * Returns 0 with no work.
     */
    @Override
    public long getExtraDurationInMs() {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraDurationInMs(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public long getExtraDurationInMs(int index) {
        Work w = getWorkByPriority();

        return w == null ? 0 : w.getExtraDurationInMs(index);
    }

    /**
     * False with no work.
     */
    @Override
    public boolean hasAudio() {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAudio(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public boolean hasAudio(int index) {
        Work w = getWorkByPriority();

        return w == null ? false : w.hasAudio(index);
    }

    /**
     * Returns null with no work.
     */
    @Override
    public String getFwVersion() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getFwVersion(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public String getFwVersion(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.getFwVersion(index);
    }

    /**
     * The version string goes to each selected side at its own default index.
     */
    @Override
    public IWork setFwVersion(String version) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setFwVersion(works.get(i).isForceIndexTo0() ? 0 : works.get(i).getIndex(), version);
        }

        return this;
    }

    @Override
    public IWork setFwVersion(int index, String version) {
        List<Work> works = getWorksForModify();

        for (int i = 0; i < works.size(); ++i) {
            works.get(i).setFwVersion(index, version);
        }

        return this;
    }

    /**
     * Returns null with no work, whereas the index overload below returns a new AssetInfo.
     */
    @Override
    public AssetInfo getAssetInfo() {
        Work w = getWorkByPriority();

        return w == null ? null : w.getAssetInfo(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    /**
     * With no work, returns a new AssetInfo built by its no-argument constructor rather than null.
     */
    @Override
    public AssetInfo getAssetInfo(int index) {
        Work w = getWorkByPriority();

        return w == null ? new AssetInfo() : w.getAssetInfo(index);
    }

    /**
     * Returns null with no work. Otherwise delegates to the priority side at the resolved index.
     */
    @Override
    public ExtraInfoAsset copyExtraMetaData() {
        Work w = getWorkByPriority();

        return w == null ? null : w.copyExtraMetaData(w.isForceIndexTo0() ? 0 : w.getIndex());
    }

    @Override
    public ExtraInfoAsset copyExtraMetaData(int index) {
        Work w = getWorkByPriority();

        return w == null ? null : w.copyExtraMetaData(index);
    }

}
