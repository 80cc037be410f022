/*
 * Builds the setSteeringPosition request with two integer fields, steeringPosition and actionTime,
 * both 0 by default and read when buildBody formats the body.
 */
package com.bralelor.camera.library.command2;

import java.util.Locale;

public class SetSteeringPositionCommand extends JsonCommand {


    public int steeringPosition = 0;
    public int actionTime = 0;
    @Override
    public String extraParams() {

        return  String.format(Locale.US, ", \"steeringPosition\":%d, \"actionTime\":%d", steeringPosition, actionTime);
    }

    @Override
    public String getId() {
        return "setSteeringPosition";
    }
}
