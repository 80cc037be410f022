/*
 * Defines five fixed instances, a to e, each built from an integer and two flags, and lists them
 * in f. The integers run from 0 to 4 in the same order as f, so f[x.g] is x for each constant. a,
 * d and e carry the same two flags and differ only in g.
 */
package com.scwang.smartrefresh.layout.constant;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 移动样式
 */
@SuppressWarnings("WeakerAccess")
public class SpinnerStyle {
    static {
        AppMethodBeat.i(70556);
    }

    public final static SpinnerStyle a = new SpinnerStyle(0,true,false);
    @Deprecated
    public final static SpinnerStyle b = new SpinnerStyle(1,true,true);
    public final static SpinnerStyle c = new SpinnerStyle(2,false,false);

    public final static SpinnerStyle d = new SpinnerStyle(3,true,false);

    public final static SpinnerStyle e = new SpinnerStyle(4,true,false);

    public final static SpinnerStyle[] f = {a, b, c, d, e};

    static {
        AppMethodBeat.o(70556);
    }

    public final boolean h;
    public final boolean i;
    public final int g;

    public SpinnerStyle(int g, boolean h, boolean i) {
        this.g = g;
        this.h = h;
        this.i = i;
    }
}
