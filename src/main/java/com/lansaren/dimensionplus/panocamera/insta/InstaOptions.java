/*
 * Extends Options with an HDR string and an exposure bracket; the bracket has a getter and setter,
 * while hdr can only be set here.
 */
package com.lansaren.dimensionplus.panocamera.insta;

import com.lansaren.android.module.device.osc.imp.Options;

public class InstaOptions extends Options {
    private String hdr;
    private ExposureBracket exposureBracket;

    public ExposureBracket getExposureBracket() {
        return exposureBracket;
    }

    public void setExposureBracket(ExposureBracket exposureBracket) {
        this.exposureBracket = exposureBracket;
    }

    public void setHdr(String hdr) {
        this.hdr = hdr;
    }

}
