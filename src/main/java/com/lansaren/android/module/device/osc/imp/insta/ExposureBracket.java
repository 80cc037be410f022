/*
 * Pair of shot count and increment, both set at construction and left public for direct access.
 */
package com.lansaren.android.module.device.osc.imp.insta;

import androidx.annotation.Keep;

@Keep
public class ExposureBracket {
    public int shots;
    public int increment;
    public ExposureBracket(int shots, int increment) {
        this.shots = shots;
        this.increment = increment;
    }
}
