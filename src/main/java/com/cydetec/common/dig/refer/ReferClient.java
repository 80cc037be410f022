/*
 * Resolves the referring page for a refer string through PageClient and derives from that page the
 * click to attribute and the page's uicode. getRefClick and getRefUICode both go through
 * getRefPage, so an empty refer stops there with null and no lookup runs.
 */
package com.cydetec.common.dig.refer;

import android.text.TextUtils;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.refer.page.PageClient;
import com.cydetec.common.dig.refer.page.PageItem;
import com.cydetec.common.dig.refer.page.PageUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

public class ReferClient {

    //获取某个页面的上次点击
    public static DigPostItemData getRefClick(String referUrl) {
        AppMethodBeat.i(32726);
        if (TextUtils.isEmpty(referUrl)) {
            AppMethodBeat.o(32726);
            return null;
        }

        PageItem refPage;
        refPage = getRefPage(referUrl);
        // Takes the first click-type record of the page, and only when there is none does it fall
        // back to the page's getLast item, which need not be a click.
        DigPostItemData refClick = PageUtil.parseLastClick(refPage);
        if (refClick == null && refPage != null) {
            refClick = refPage.getLast();
        }
        AppMethodBeat.o(32726);
        return refClick;
    }

    /**
     * 获取refer页面
     */
    public static PageItem getRefPage(String refer) {
        AppMethodBeat.i(32721);
        if (TextUtils.isEmpty(refer)) {
            AppMethodBeat.o(32721);
            return null;
        }
        PageItem refItem = null;
        refItem = PageClient.findRefPage(refer);
        AppMethodBeat.o(32721);
        return refItem;
    }

    public static String getRefUICode(String refer) {
        AppMethodBeat.i(32715);
        // Stays empty when no page is found; a found page passes its uicode through unchanged.
        String uiCode = "";
        PageItem refPage = getRefPage(refer);
        if (refPage != null) {
            uiCode = refPage.uicode;
        }
        AppMethodBeat.o(32715);
        return uiCode;
    }
}
