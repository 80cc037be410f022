/*
 * Declares what a dashboard overlay reads from its source: whether dashboard and GPS data exist,
 * the raw GPS bytes and first timestamp, file type, screen ratio, duration and trim bounds. Each
 * gauge (direction, track, grade, distance, elevation, speed) and the unit system has a getter and
 * a setter, so callers can read and change them. The interface holds no state itself.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.model.FileType;
import com.melsatra.sdk.model.gps.GpsData;
import com.melsatra.sdk.ui.player.params.UnitSystem;

import java.util.List;

public interface IDashBoardParams {

    boolean containsDashBoardData();

    boolean hasGpsList();

    byte[] loadGps();

    long getFirstGpsTimeStamp();

    /**
     * Unlike getFirstGpsTimeStamp, this variant is given the GPS list to work from as an argument.
     */
    long getFirstGpsTimeStampFormatted(List<GpsData> gpsDataList);

    FileType getFileType();

    int[] getScreenRatio();

    long getDurationInMs();

    long getTrimStart();

    long getTrimEnd();

    boolean isDashBoardDirectionOn();

    void setDashBoardDirectionOn(boolean dashBoardDirectionOn);

    boolean isDashBoardTrackOn();

    void setDashBoardTrackOn(boolean dashBoardTrackOn);

    boolean isDashBoardGradeOn();

    void setDashBoardGradeOn(boolean dashBoardGradeOn);

    boolean isDashBoardDistanceOn();

    void setDashBoardDistanceOn(boolean dashBoardDistanceOn);

    boolean isDashBoardElevationOn();

    void setDashBoardElevationOn(boolean dashBoardElevationOn);

    boolean isDashBoardSpeedOn();

    void setDashBoardSpeedOn(boolean dashBoardSpeedOn);

    UnitSystem getDashBoardUnitSystem();

    void setDashBoardUnitSystem(UnitSystem dashBoardUnitSystem);

}
