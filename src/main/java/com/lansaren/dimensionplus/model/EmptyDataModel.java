/*
 * Fieldless model marked @Keep, with only a public no-argument constructor.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.Keep;

@Keep
public class EmptyDataModel {
    public EmptyDataModel() {
    }
}
