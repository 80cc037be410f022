/*
 * Report payload that extends DigData with a typed list of DigPostItemData entries; every override
 * here only forwards to DigData's implementation between Matrix trace markers, so package name,
 * flavor, uuid and udid behave exactly as in the parent.
 */
package com.cydetec.common.dig;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

/**
 * T is bounded by DigPostItemData, so a payload holds items of one chosen item type.
 */
public class DigPostData<T extends DigPostItemData> extends DigData {

    /**
     * Stored and returned by reference with no copying; null until setList is called.
     */
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    @Override
    public void setPkgName(String pkgName) {
        AppMethodBeat.i(33663);
        super.setPkgName(pkgName);
        AppMethodBeat.o(33663);
    }

    @Override
    public String getPkgName() {
        AppMethodBeat.i(33666);
        String pkgName = super.getPkgName();
        AppMethodBeat.o(33666);
        return pkgName;
    }

    @Override
    public String initFlavor() {
        AppMethodBeat.i(33668);
        String flavor = super.initFlavor();
        AppMethodBeat.o(33668);
        return flavor;
    }

    @Override
    public void setFlavor(String flavor) {
        AppMethodBeat.i(33670);
        super.setFlavor(flavor);
        AppMethodBeat.o(33670);
    }

    @Override
    public String getFlavor() {
        AppMethodBeat.i(33674);
        String flavor = super.getFlavor();
        AppMethodBeat.o(33674);
        return flavor;
    }

    @Override
    public void setUuid(String uuid) {
        AppMethodBeat.i(33678);
        super.setUuid(uuid);
        AppMethodBeat.o(33678);
    }

    @Override
    public String getUuid() {
        AppMethodBeat.i(33681);
        String uuid = super.getUuid();
        AppMethodBeat.o(33681);
        return uuid;
    }

    @Override
    public void setUdid(String udid) {
        AppMethodBeat.i(33685);
        super.setUdid(udid);
        AppMethodBeat.o(33685);
    }

    @Override
    public String getUdid() {
        AppMethodBeat.i(33690);
        String udid = super.getUdid();
        AppMethodBeat.o(33690);
        return udid;
    }
}
