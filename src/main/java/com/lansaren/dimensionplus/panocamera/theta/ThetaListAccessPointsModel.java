/*
 * Response body whose results wrap a list of access points; Results is an inner, non-static class.
 */
package com.lansaren.dimensionplus.panocamera.theta;

import com.lansaren.dimensionplus.panocamera.CommandsResponseBody;

import java.util.List;

public class ThetaListAccessPointsModel extends CommandsResponseBody {

    public Results results;

    public class Results {
        public List<ThetaAccessPoint> accessPoints;
    }
}
