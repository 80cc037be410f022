/*
 * Mutable holder for system-level details with public fields and getter and setter pairs. toString
 * renders all four fields through BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.util.BeanFormatter;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 系统权限信息
 */
public class SInfo {
    public String n;// 系统权限名
    public String v;// 系统apk签名
    /**
     * Stays 0 until setC is called. Unset strings stay null.
     */
    public int c;// 系统versionCode
    public String cm;// 系统厂商名

    public int getC() {
        return this.c;
    }

    public String getCm() {
        return this.cm;
    }

    public String getN() {
        return this.n;
    }

    public String getV() {
        return this.v;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setCm(String cm) {
        this.cm = cm;
    }

    public void setN(String n) {
        this.n = n;
    }

    public void setV(String v) {
        this.v = v;
    }

    @Override
    public String toString() {
        AppMethodBeat.i(111782);
        String result = BeanFormatter.format(this);
        AppMethodBeat.o(111782);
        return result;
    }
}
