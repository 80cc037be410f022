/*
 * Classifies tracked event records by event name or event id, and picks the first click record out
 * of a page's record list. ReferClient uses parseLastClick to find the click to attribute to a
 * page. The other predicates are plain checks that treat a null record or an empty event as a
 * non-match.
 */
package com.cydetec.common.dig.refer.page;

import android.text.TextUtils;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.refer.evtid.PvEvt;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class PageUtil {

    public static boolean isClickEvent(DigPostItemData clickItem) {
        AppMethodBeat.i(31582);
        if (clickItem == null || TextUtils.isEmpty(clickItem.event)) {
            AppMethodBeat.o(31582);
            return false;
        }
        // Case-sensitive substring match, so an event of "ItemClick" counts but "click" does not.
        if (clickItem.event.contains("Click")) {
            AppMethodBeat.o(31582);
            return true;
        }
        AppMethodBeat.o(31582);
        return false;
    }

    public static boolean isPvEvent(DigPostItemData dpid) {
        AppMethodBeat.i(31595);
        if (dpid == null || TextUtils.isEmpty(dpid.event)) {
            AppMethodBeat.o(31595);
            return false;
        }
        String event = dpid.event;
        // Unlike the click check this needs an exact match, so a name that merely contains
        // AppViewScreen is not a page view.
        if ("AppViewScreen".equals(event)) {
            AppMethodBeat.o(31595);
            return true;
        }
        AppMethodBeat.o(31595);
        return false;
    }

    public static DigPostItemData parseLastClick(PageItem pageItem) {
        AppMethodBeat.i(31616);
        if (pageItem == null || pageItem.list == null) {
            AppMethodBeat.o(31616);
            return null;
        }

        List<DigPostItemData> list = pageItem.list;
        // Locks the list object itself, so the scan is consistent only with writers that also
        // synchronize on that list.
        synchronized (list) {
            // Scans from index 0 and returns the first click found, even if later entries are
            // clicks too; a list with no clicks yields null.
            for (int i = 0; i < pageItem.list.size(); i++) {
                DigPostItemData clickItem = pageItem.list.get(i);
                if (PageUtil.isClickEvent(clickItem)) {
                    AppMethodBeat.o(31616);
                    return clickItem;
                }
            }
        }
        AppMethodBeat.o(31616);
        return null;
    }

    public static boolean isPvCreate(DigPostItemData itemData) {
        AppMethodBeat.i(31570);
        if (itemData == null) {
            AppMethodBeat.o(31570);
            return false;
        }
        // The constant sits on the left of equals, so a null event id returns false instead of
        // throwing.
        if (PvEvt.PV_ON_CREATE.equals(itemData.getEventId())) {
            AppMethodBeat.o(31570);
            return true;
        }
        AppMethodBeat.o(31570);
        return false;
    }

    public static boolean isPvNewIntent(DigPostItemData itemData) {
        AppMethodBeat.i(31575);
        if (itemData == null) {
            AppMethodBeat.o(31575);
            return false;
        }
        if (PvEvt.PV_ON_NEW_INTENT.equals(itemData.getEventId())) {
            AppMethodBeat.o(31575);
            return true;
        }
        AppMethodBeat.o(31575);
        return false;
    }
}
