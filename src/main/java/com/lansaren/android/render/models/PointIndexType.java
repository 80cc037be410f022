/*
 * Enumerates point index states, each with an int code; no state uses 1.
 */
package com.lansaren.android.render.models;

public enum PointIndexType {

    BLUE(0),
    YELLOW(2),
    YELLOW_NO_INDEX(3),
    YELLOW_LOADING(4);

    public int value = 0;

    PointIndexType(int value){
        this.value = value;
    }

}
