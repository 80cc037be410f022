/*
 * Serializable holder for one boolean flag, which Gson reads from the JSON key is_allow and
 * exposes through getAllow and setAllow.
 */
package com.lansaren.dimensionplus.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CosValidate implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("is_allow")
    private boolean allow;

    public boolean getAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
