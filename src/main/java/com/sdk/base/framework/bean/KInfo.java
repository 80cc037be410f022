/*
 * Mutable holder for one card's fields, read and written through plain getters and setters or
 * directly, since the fields are public. toString renders all of them through
 * BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.util.BeanFormatter;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class KInfo {
    public String m;// 卡类型
    /**
     * Both flags stay false and the string fields stay null until they are set, so a fresh
     * instance reports failure with no data.
     */
    public boolean idfs;// 卡识别是否成功
    public boolean idfd;// 卡识别是否有数据
    public String ie;// 卡imei
    public String is;// 卡imsi
    public String cn;// 卡运营商
    public String ic;// 卡iccid
    /**
     * Stays 0 until setSid is called, and an explicit 0 looks the same as one that was never set.
     */
    public int sid;// 卡电话卡槽位

    public String getCn() {
        return this.cn;
    }

    public String getIc() {
        return this.ic;
    }

    public String getIe() {
        return this.ie;
    }

    public String getIs() {
        return this.is;
    }

    public String getM() {
        return this.m;
    }

    public int getSid() {
        return this.sid;
    }

    public boolean isIdfd() {
        return this.idfd;
    }

    public boolean isIdfs() {
        return this.idfs;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setIc(String ic) {
        this.ic = ic;
    }

    public void setIdfd(boolean idfd) {
        this.idfd = idfd;
    }

    public void setIdfs(boolean idfs) {
        this.idfs = idfs;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public void setIs(String is) {
        this.is = is;
    }

    public void setM(String m) {
        this.m = m;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    @Override
    public String toString() {
        // Paired trace markers with the same id wrap the formatter call, and the exit marker is
        // recorded before the return.
        AppMethodBeat.i(130185);
        String result = BeanFormatter.format(this);
        AppMethodBeat.o(130185);
        return result;
    }
}
